/*
 * Static bomb effect. explodeBomb clears a cross of cells on Board and starts the animation.
 * advanceAnimation steps through image set 19 once every two calls until the last frame.
 * drawAnimation tiles the current frame as two horizontal strips at pos and one rotated vertical
 * strip at fx. init must run before explodeBomb, which writes into pos, and stop releases pos.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShuffleAnimation {

	private static boolean bAnimating = false;
	private static int iAnimationIndex = 0, iDelay = 0;
	private static int[] pos; // y of the horizontal sprite rows
	private static int fx; // x of the vertical sprite column

	public static void init() {
		iAnimationIndex = 0;
		pos = new int[2];
	}

	public static void stop() {
		setAnimating(false);
		pos = null;
		GameScreen.runGarbageCollection();
	}

	private static boolean isAnimating() {
		return bAnimating;
	}

	private static void setAnimating(boolean mode) {
		bAnimating = mode;
	}

	public static Gem explodeBomb(Jewel evtObj) {
		Gem result;
		Image[] anim;
		int nJewels = -1, nRow = -1, jewel_x = 0, iDrawSize = 0;

		iDrawSize = (anim = ImageBank.getImageSet(19))[0].getHeight();
		result = new Gem();

		if (evtObj != null) {
			iDelay = iAnimationIndex = 0;
			// Centres the larger effect frame on the jewel, e.g. a 40-pixel frame over a 30-pixel
			// jewel starts 5 pixels higher.
			pos[0] = evtObj.drawY - (((iDrawSize - Jewel.getMaxHeight()) >> 1));
			fx = evtObj.drawX - (((iDrawSize - Jewel.getMaxWidth()) >> 1));

			// find origin gem
			for (int r = 0; r < 7; ++r) {
				for (int c = 0; c < 8; ++c) {
					if (Board.cells[r][c] == evtObj) {
						nJewels = c;
						nRow = r;
						break;
					}
				}
				if (nRow >= 0) {
					break;
				}
			}

			// If evtObj is not on the 7x8 board, nRow stays -1 and this indexing throws.
			Board.cells[nRow][nJewels].type = -1;

			// destroy jewels from base column
			for (int i = 0; i < 7; ++i) {
				if (!Board.cells[i][nJewels].isSpecial()) {
					Board.cells[i][nJewels].type = -1;
					++result.count;
				}
			}

			// pick another, random column
			while ((jewel_x = GameUtil.randomInRange(0, 8)) == nJewels) {
			}
			evtObj = Board.cells[0][jewel_x];
			pos[1] = evtObj.drawY - (((iDrawSize - Jewel.getMaxHeight()) >> 1));

			// destroy gems from random column
			for (int i = 0; i < 7; ++i) {
				if (!Board.cells[i][jewel_x].isSpecial()) {
					Board.cells[i][jewel_x].type = -1;
					++result.count;
				}
			}

			// destroy remaining gems in base row
			for (int i = 0; i < 8; ++i) {
				// Skipping cells already set to -1 keeps cells shared with the two cleared columns
				// from being counted twice.
				if (!Board.cells[nRow][i].isSpecial() && Board.cells[nRow][i].type != -1) {
					Board.cells[nRow][i].type = -1;
					++result.count;
				}
			}

			Board.enterWait(5);
			setAnimating(true);
		}
		return result;
	}

	public static void advanceAnimation() {
		Image[] rc;

		if (!isAnimating()) {
			return;
		}

		if (iDelay > 0) {
			iDelay = 0;
			if ((rc = ImageBank.getImageSet(19)) != null) {
				if (iAnimationIndex >= rc.length - 1) {
					iAnimationIndex = 0;
					setAnimating(false);
				} else {
					++iAnimationIndex;
				}
			}
		} else {
			++iDelay;
		}
	}

	public static void drawAnimation(Graphics buffer) {
		Image[] anim;

		if (!isAnimating() || (anim = ImageBank.getImageSet(19)) == null) {
			return;
		}

		int r, fy;
		final int TRANS_ROT90 = 5;

		Image jewel = anim[iAnimationIndex];

		for (int i = 0; i < pos.length; ++i) {
			fy = pos[i];
			r = Board.getBoardX();
			// Draws at least once, then repeats one frame width further right until the next x
			// would reach the screen width minus half a frame.
			do {
				GameScreen.drawImage(buffer, jewel, r, fy, 0);
			}
			while ((r += jewel.getWidth()) < GameScreen.getScreenWidth() - (jewel.getWidth() >> 1));
		}

		fy = Board.getBoardY();
		do {
			// TRANS_ROT90 turns the frame on its side, so the vertical strip advances by the frame
			// width.
			buffer.drawRegion(jewel, 0, 0, jewel.getWidth(), jewel.getHeight(), TRANS_ROT90, fx, fy, 0);
		}

		while ((fy += jewel.getWidth()) < GameScreen.getScreenHeight() - (jewel.getWidth() >> 1));
	}

}
