/*
 * One-shot animation of image set 25 at a random point inside the given rectangle. init picks the
 * position and a random frame delay and sets bBurst. advance steps through the frames until the
 * last one has shown. draw always paints the current frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation {	
	private int x, y;
	private Image[] frames;
	private int maxHeight, nFrames, iFrame, iDelay, iCurrentCnt;
	public boolean bBurst;

	public final void init(int x, int y, int width, int height) {
		this.x = GameUtil.randomInRange(x, x + width);
		this.y = GameUtil.randomInRange(y, y + height);
		frames = ImageBank.getImageSet(25);
		nFrames = frames.length;
		
		maxHeight = 0;
		for(int i = 0; i < frames.length; ++i) {
			if(maxHeight < frames[i].getHeight()) {
				maxHeight = frames[i].getHeight();
			}
		}
		
		iDelay = GameUtil.randomInRange(2, 4);
		bBurst = true;
	}

	public final void advance() {
		if(!bBurst) {
			return;
		}
		
		// A frame lasts iDelay + 2 calls, so a delay of 2 shows each frame for four calls.
		if(iCurrentCnt > iDelay) {
			iCurrentCnt = 0;
			if (++iFrame >= nFrames) {
				bBurst = false;
				iFrame = 0;
			}
		} else {
			++iCurrentCnt;
		}
	}

	public final void draw(Graphics buffer) {
		GameScreen.drawImage(buffer, frames[iFrame], x, y, 0);
	}
}
