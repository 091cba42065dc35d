/*
 * Runs the game's frame loop on its own thread. Each pass checks that the canvas is shown and
 * honours a pause request. It then sleeps unless GameController is loading, may stop the game
 * after an overlong frame, updates the controller with the previous frame's milliseconds and
 * repaints synchronously. The static flags are shared with GameScreen. When m_running turns false
 * or a RuntimeException escapes, it opens any exit URL, shuts GameController down and tells the
 * MIDlet it is destroyed.
 */
package unnamed;

import game.MinerJewels;

public final class GameLoop extends Thread {
	public static boolean pauseRequested = false;
	public static boolean idleTimerEnabled = false;
	public static boolean idleTimerReset = false;
	public static boolean clearSoftKeys = false;

	@Override
	public final void run() {
		int idleThreshold = 2000;
		
		GameScreen.m_running = true;
		GameController.getInstance();
		GameScreen.m_deltaTime = 0;
		GameScreen.m_lastUpdateTime = System.currentTimeMillis();

		try {
		
			while (GameScreen.m_running) {
			
				if (!GameScreen.m_canvas.isShown()) {
					GameScreen.stopGame();
				} else {
				
					if (GameScreen.m_paused) {
						GameScreen.updatePausedState();
					}
					if (pauseRequested) {
						pauseRequested = false;
						GameScreen.resetGameState();
					}
				}
				
				if (!GameController.isLoading()) {
					try {
						Thread.sleep(GameScreen.OFF_MILLISECONDS_TO_FRAMERATE);
					} catch (InterruptedException ex) {
					}
				}
				
				// A frame longer than 2000 ms stops the game, and setting idleTimerReset skips
				// exactly one such check.
				if (idleTimerEnabled) {
					if (!idleTimerReset) {
						if (GameScreen.m_deltaTime > idleThreshold && !idleTimerReset) {
							GameScreen.stopGame();
						}
					} else {
						idleTimerReset = false;
					}
				}
				
				GameController.update(GameScreen.m_deltaTime);

				if (GameScreen.needRedraw) {
					GameScreen.needRedraw = false;
				}
				if (clearSoftKeys) {
					GameScreen.m_keyState &= ~(GameScreen.FLAG_SOFTKEY1 | GameScreen.FLAG_SOFTKEY2);
				}
				GameScreen.repaintCanvas();
				long now;
				GameScreen.m_deltaTime = (int) ((now = System.currentTimeMillis()) - GameScreen.m_lastUpdateTime);
				GameScreen.m_lastUpdateTime = now;
			}
			
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
		
		if (GameScreen.getExitUrl() != null) {
			try {
				MinerJewels.getInstance().platformRequest(GameScreen.getExitUrl());
			} catch (Exception ex) {
			}
		}
		
		GameController.shutdown();
		MinerJewels.getInstance().notifyDestroyed();
		
	} // run()
	
}
