/*
 * Plays one sound at a time through a single static MIDP media Player, using file names that
 * loadSounds builds once from base names and type codes. The index and loop flag of the last
 * requested sound are kept even while the volume is zero, so raising the volume through setVolume
 * starts that sound again.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	private static String[] soundFilenames;
	private static int[] soundTypesList;
	private static int currentSoundIdx = -1;
	private static boolean doLoop;
	private static boolean isPlaying;
	private static Player player;
	private static int j2meVolume = 0; // (0%-100%)

	public static int getMaxVolume() {
		return 100;
	}

	/**
	 * soundTypes must be at least as long as soundFiles. Type 0 gets the .none suffix, and codes
	 * above 4 leave the name null.
	 */
	public static void loadSounds(String[] soundFiles, int[] soundTypes) {
		String postfix = null;

		soundFilenames = new String[soundFiles.length];
		SoundPlayer.soundTypesList = soundTypes;

		for (int i = 0; i < soundFilenames.length; i++) {
			switch (soundTypesList[i]) {
			case 0:
				postfix = ".none";
				break;
			case 1:
				postfix = ".mid";
				break;
			case 2:
				postfix = ".mp3";
				break;
			case 3:
				postfix = ".wav";
				break;
			case 4:
				postfix = ".amr";
				break;
			default:
			}

			if (postfix != null) {
				soundFilenames[i] = new String(soundFiles[i] + postfix);
				postfix = null;
			}
		}
	}

	public final void setVolume(int newVolume) {
		j2meVolume = newVolume;

		if (isPlaying && player != null) {
			// A zero or negative level stops playback but keeps the index, so a later positive
			// level replays the sound through the branch below.
			if (newVolume <= 0) {
				restart();
			} else {
				VolumeControl vc;
				if ((vc = (VolumeControl) ((Controllable) player)
						.getControl("VolumeControl")) != null) {
					vc.setLevel(j2meVolume);
				}
			}
		} else if (currentSoundIdx > -1) {
			play(currentSoundIdx, doLoop);
		}
	}

	private static void applyVolume() {
		VolumeControl vc;
		if ((vc = (VolumeControl) ((Controllable) player)
				.getControl("VolumeControl")) != null) {
			vc.setLevel(j2meVolume);
		}
	}

	public final void play(int soundFileIdx, boolean loop) {
		try {
			stop();
			currentSoundIdx = soundFileIdx;
			doLoop = loop;

			// stop has already run, so a muted or undefined sound leaves nothing playing but still
			// records the index and loop flag.
			if (j2meVolume <= 0) {
				return;
			}

			// don't play the sound if it isn't defined
			if (soundTypesList[soundFileIdx] == 0) {
				return;
			}

			isPlaying = true;
			player = null;

			// load sound file
			InputStream is = SoundManager.getResource("/"
					+ soundFilenames[soundFileIdx]);
			switch (soundTypesList[soundFileIdx]) {
			case 1:
				player = Manager.createPlayer(is, "audio/midi");
				break;
			case 2:
				player = Manager.createPlayer(is, "audio/mpeg");
				break;
			case 3:
				player = Manager.createPlayer(is, "audio/x-wav");
				break;
			case 4:
				player = Manager.createPlayer(is, "audio/amr");
				break;
			}

			// determine number of times the sound will be played
			player.setLoopCount((loop) ? -1 : 1);

			// Realize and prefetch acquire resources before start, and the volume is applied
			// before anything is heard; any failure is swallowed.
			player.realize();
			player.prefetch();
			applyVolume();
			player.start();
		} catch (Exception e) {
		}
	}

	public static void stop() {
		if (player == null) {
			return;
		}

		// release sound if not null
		try {
			player.stop();
			player.deallocate();
			player.close();
			player = null;
		} catch (Exception e) {
		}

		isPlaying = false;
		currentSoundIdx = -1;
	}

	/**
	 * Stops playback while keeping the index, which setVolume relies on to resume later.
	 */
	private void restart() {
		int prevSound = currentSoundIdx;
		stop();
		currentSoundIdx = prevSound;
	}
}
