package unnamed;

import game.MinerJewels;

import java.io.InputStream;

/**
 * Класс проигрывания звукового файла
 *
 */
public final class SoundManager {
	
	/**
	 * Команда проигрывания
	 */
	public static int playCommand = 1;
	
	/**
	 * Команда остановки
	 */
	public static int stopCommand = 2;
	
	/**
	 * Пустая команда
	 */
	public static int noCommand = 0;

	/**
	 * Получить команду проигрывания
	 * 
	 * @return команда проигрывания
	 */
	public static int getPlayCommand()
	{
		return playCommand;
	}
	
	/**
	 * Аудио-плеер
	 */
	private static SoundPlayer player;

	/**
	 * Поток обработки команд
	 */
	private static CommandThread thread;

	/**
	 * Получить поток для чтения ресурса
	 * 
	 * @param name
	 * @return
	 */
	public static InputStream getResource( String name )
	{
		Class cl = MinerJewels.getInstance().getClass();
		return cl.getResourceAsStream( name );
	}

public static int snapToLevel( int levelInfoValue )
{
	int foundValue = Settings.slotOne[ 0 ];
	
	//	Поиск по значениям
	for( int i = 0; i < 1; ++i ) {
		if ( levelInfoValue == Settings.slotOne[ i ] ) {
			foundValue = Settings.slotOne[ i ];
			break;
		}
	}
	
	//	Для максимального значения
	if ( levelInfoValue > Settings.slotOne[ 0 ] ) {
		foundValue = Settings.slotOne[ 0 ];
	}
	
	return foundValue;
}

public static int snapPairToLevel( int l1, int l2 )
{
	int foundL2 = Settings.slotTwo[ 0 ];
	
	//	Находим по 2й части пары значений
	for( int i = 0; i < 1; ++i ) {
		if ( l2 == Settings.slotTwo[ i ] ) {
			foundL2 = Settings.slotTwo[ i ];
			break;
		}
	}
	
	//	Для максимального значения
	if ( l2 > Settings.slotTwo[ 0 ] ) {
		foundL2 = Settings.slotTwo[ 0 ];
	}
	
	//	Находим по 1й части пары значений и проверяем
	//	не равна ли найденая 2я часть
	for( int i = 0; i < 1; ++i ) {
		if ( l1 == Settings.slotOne[ i ] ) {
			if ( foundL2 != Settings.slotTwo[ i ] ) {
				foundL2 = Settings.slotTwo[ i ];
			}
		}
	}
	
	return foundL2;
}

private static final String buildResourcePrefix()
{
	StringBuffer sb = new StringBuffer();
	
	int width = GameScreen.getScreenWidth();
	int height = GameScreen.getScreenHeight();	

	width = snapToLevel( width );
	height = snapPairToLevel( width, height );

	switch ( GameScreen.getOrientation() ) {
	case 0:
	case 2:
		sb.append( "r" ).append( width ).append( "x" ).append( height ).append( "_" );
		break;
	case 1:
		sb.append( "r" ).append( height ).append( "x" ).append( width ).append( "_" );
		break;
	default:
		sb.append( "r" );
		break;
	}

	return sb.toString();
}


	/**
	 * Убрать символ
	 * @param str
	 * 	- имя файла из которого нужно убрать символ
	 * @param removeCh
	 * 	- сам символ
	 * @return новое имя файла, в котором не будет литер removeCh  
	 */
	public static String removeChar( String str, char removeCh )
	{
		//	Имя файла для результата
		StringBuffer result = new StringBuffer();
		for ( int i = 0; i < str.length(); ++i ) {
			if ( str.charAt( i ) == removeCh ) {
				continue;
			}
			result.append( str.charAt( i ) );
		}
		return result.toString();
	}
	
	/**
	 * Привести путь ресурса к виду, пригодному для загрузки/чтения файла
	 * @param unnormalizedName 
	 * 	- исходное имя файла
	 * @param locPrefixPresent 
	 * 	- добавлять ли префикс разрешения экрана
	 * @return имя файла соответствующее стандарту
	 */
	public static String toResourcePath( String unnormalizedName, boolean locPrefixPresent ) {
		String result = unnormalizedName;

		if ( !GameUtil.resourceExists( result ) ) {

			//	Убираем символы /
			result = removeChar( result, '/' );
			//	убираем символ - и приводим все к нижнему регистру
			result = removeChar( result.toLowerCase(), '-' );
			
			//	Если необходимо, то добавляем первую часть (префикс) имени файла
			if ( locPrefixPresent ) {
				result = buildResourcePrefix() + result;
			}

			result = "/" + result;
		}

		return result;
	}

	private static void forwardToPlayer( int newVolume ) {
		if ( player != null ) {
			player.setVolume( newVolume );
		}
	}

	/**
	 * Проиграть звуковой файл
	 * @param id
	 * 		- идентификатор файла
	 * @param loop
	 * 		- нужно ли циклически проигрывать звук	
	 */
	public static void playEffect( int id, boolean loop ) {
		if ( id != -1 ) {
			if ( thread != null ) {
				thread.queueCommandWithArg( 1, id, loop );
			}
		}
	}

	/**
	 * Остановить проигрывание звука
	 */
	public static void requestStop() {
		if ( thread != null ) {
			thread.queueCommand( 2 );
		}
	}

	/**
	 * Начать поток для работы со звуком
	 * @return true - при успешном запуске, false - при ошибке
	 */
	public static boolean startAudio() {
		try {
			player = new SoundPlayer();

			int[] levels = new int[ SoundNames.names.length ];
			
			for( int i = 0; i < levels.length; ++i ) {
				levels[ i ] = 1;
			}

			SoundPlayer.loadSounds( SoundNames.names, levels );

			thread = new CommandThread();
			thread.init( player );
			thread.start();

			forwardToPlayer( getPlayerState() );

			return true;
		}
		catch( Exception e ) {
			return false;
		}
	}

	/**
	 * Остановить поток для работы со звуком
	 */
	public static void stopAudio() {
		if ( thread != null ) {
			thread.shutdown();
			thread = null;
			
			GameScreen.runGarbageCollection();
		}
	}

	private static int getPlayerState() {
		if ( player != null ) {
			return SoundPlayer.getMaxVolume();
		}

		return -1;
	}

	public static SoundPlayer getSoundPlayer() {
		return player;
	}

	/**
	 * Поток обработки звуковых команд
	 *
	 */
	private static class CommandThread extends Thread {
		
		/**
		 * Массив команд
		 */
		private int[] commands;
		
		/**
		 * Массив аргументов
		 */
		private int[] arguments;
		
		/**
		 * Флаг зацикливания проигрываемого звука
		 */
		private boolean[] flags;
		
		/**
		 * Является ли поток активным
		 */
		private boolean running = false;
		
		/**
		 * Аудио-плеер
		 */
		private SoundPlayer player;

		/**
		 * Инициализация оригинальными значениями
		 * @param player - аудио-плеер
		 */
		public final void init( SoundPlayer player ) {
			running = true;

			this.player = player;

			commands = new int[ 5 ];
			flags = new boolean[ 5 ];
			arguments = new int[ 5 ];

			for( int i = 0; i < 5; ++i ) {
				commands[ i ] = 0;
				arguments[ i ] = 0;
				flags[ i ] = false;
			}
		}

		/**
		 * Завершить работу со звуком
		 */
		public final void shutdown() {
			running = false;
		}

		/**
		 * Добавить команду в очередь
		 * @param command - команда
		 */
		public final void queueCommand( int command ) {
			for( int i = 0; i < 5; ++i ) {
				if ( commands[ i ] == 0 ) {
					commands[ i ] = command;
					break;
				}
			}
		}

		/**
		 * Добавить команду с аргументом в очередь
		 * @param command - команда
		 * @param argument - идентификатор файла
		 * @param flag - нужно ли зациклить звук
		 */
		public final void queueCommandWithArg( int command, int argument, boolean flag ) {
			for( int i = 0; i < 5; ++i ) {
				if ( commands[ i ] == 0 ) {
					arguments[ i ] = argument;
					flags[ i ] = flag;
					commands[ i ] = command;
					break;
				}
			}
		}

		/**
		 * Цикл обработки команд
		 */
		public final void run() {
			while ( running ) {
				if ( commands != null ) {
					for( int i = 0; i < commands.length; ++i ) {
						switch ( commands[ i ] ) {
						case 1:
							if ( SoundManager.getSoundPlayer() != null ) {
								SoundManager.getSoundPlayer().play( arguments[ i ], flags[ i ] );
							}

							commands[ i ] = 0;

							break;
						case 2:
							if ( player != null ) {
								SoundPlayer.stop();
								player = null;
								//	Запускаем сборку мусора 
								GameScreen.runGarbageCollection();
							}

							commands[ i ] = 0;

							break;
						default:
							break;
						}

						try {
							//	Блокируем поток на 7 миллисекунд
							sleep( 0x7L );
						}
						catch( InterruptedException e ) {}
					}
				}
			}

			commands = null;
			arguments = null;
			flags = null;

			//	Запускаем сборку мусора 
			GameScreen.runGarbageCollection();
		}
	}
}
