/*
 * Draws a one-shot burst of copies of one image. start picks a random origin in the upper middle
 * of the screen and a random offset for each particle. Each draw call then advances one frame
 * until duration frames have passed, and the burst goes idle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ParticleBurst {
  public boolean idle = true;
  private int particleCount;
  private int duration;

  private int gravity;
  private int originX, originY;
  private int[] offsetX;
  private int[] offsetY;
  private int frame;

  public ParticleBurst(int gravity) {
    this.gravity = gravity;
  }

  public final void start(int distance, int count, int duration) {
    this.particleCount = count;
    this.duration = duration;
    offsetX = new int[particleCount];
    offsetY = new int[particleCount];
    originX = GameUtil.randomInRange(0, GameScreen.getScreenWidth()/2)+GameScreen.getScreenWidth()/4;
    originY = GameUtil.randomInRange(GameScreen.getScreenHeight()>>4, GameScreen.getScreenHeight()>>2);

    for(int i = 0; i < particleCount; i++) {
      // offsetX is shifted by half the distance so particles spread both ways; offsetY only by an
      // eighth, so the spread leans upward.
      offsetX[i] = GameUtil.randomInRange(0, distance)-distance/2;
      offsetY[i] = GameUtil.randomInRange(0, distance*7/8)-distance/8;
    }

    this.frame = 0;
    this.idle = false;
  }

  public final void draw(Graphics g, Image img) {
    if(idle) return;
    if(this.frame >= duration) { 
      this.idle = true;
      return;
    }

    for(int i = 0; i < this.particleCount; i++) {
      // scale is frame/100 with 10 fractional bits: frame 50 gives 512, which puts each particle
      // at half its offset.
      int scale = (this.frame<<10)/100;
      int x = (offsetX[i]*scale)>>10;
      int y = (offsetY[i]*scale)>>10;
      // Gravity grows with scale squared, and y is subtracted from originY, so a positive y is
      // drawn upward and particles arc down.
      y -= (((gravity*scale*scale)>>10)>>10);

      GameScreen.drawImage(g, img, originX+x, originY-y, 0);

      if(this.frame >= duration/2) {
        for(int z = 0; z < 3; z++) { // tails length
          // Tails restart from the origin at double speed in the second half, adding three copies
          // per particle.
          scale = (((this.frame-duration/2)*2+z)<<10)/100;
          x = (offsetX[i]*scale)>>10;
          y = (offsetY[i]*scale)>>10;
          y -= (((gravity*scale*scale)>>10)>>10);

          GameScreen.drawImage(g, img, originX+x, originY-y, 0);
        }
      }
    }

    this.frame++;
  }
}
