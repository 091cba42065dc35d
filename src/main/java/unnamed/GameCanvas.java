package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Реализация холста
 *
 */
public final class GameCanvas extends Canvas {
	
	/**
	 * Ширина холста в пикселях
	 */
	public int width = 0;
	
	/**
	 * Высота холста в пикселях
	 */
	public int height = 0;
	
	/**
	 * Конструктор
	 */
	public GameCanvas() {
		setFullScreenMode( true );
		
		width = getWidth();
		height = getHeight();
		
		GameScreen.setScreenSize( getWidth(), getHeight() );
	}
	
	/**
	 * Перерисовать сцену
	 */
	public final void paint( Graphics g ) {
		GameScreen.paint( g );
	}
	
	/**
	 * Нажатие на клавишу
	 * @param keyCode
	 */
	public final void keyPressed( int keyCode ) {
		GameScreen.onKeyPressed( keyCode );
	}
	
	/**
	 * Событие при отпускании клавиши
	 * @param keyCode
	 */
	public final void keyReleased( int keyCode ) {
		GameScreen.onKeyReleased( keyCode );
	}
	
	/**
	 * Событие при сокрытии холста
	 */
	public final void hideNotify() {
		GameScreen.stopIfRunning();
	}
	
	/**
	 * Событие при отображении холста
	 */
	public final void showNotify() {
		GameScreen.resetIfDisplayed();
	}
	
	/**
	 * Событие при изменении размеров холста
	 */
	public final void sizeChanged( int w, int h ) {
		GameScreen.setScreenSize( w, h );
	}
	
	/* 
	 * Events for touch screens
	 */
	
	/**
	 * Событие нажатия на сенсорный экран
	 */
	public final void pointerPressed( int x, int y )
	{
		TouchInput.pointerPressed( x, y );
	}

	/**
	 * Событие отпускания сенсорного экрана
	 */
	public final void pointerReleased( int x, int y )
	{
		TouchInput.pointerReleased( x, y );
	}

	/**
	 * Событие перемещения по сенсорному экрану
	 */
	public final void pointerDragged( int x, int y )
	{
		TouchInput.pointerDragged( x, y );
	}
}
