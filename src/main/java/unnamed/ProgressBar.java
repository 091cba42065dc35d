/*
 * Shows a loading screen: a background (the given image, or the controller's background), then a
 * bar filled by the share of steps completed out of a fixed total. create works out the bar
 * geometry from the screen size and sets fixed colours through configure. advance adds one step
 * per call, and paint recomputes the percentage every frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar
{

  /**
   * Padding is percentOf(5, screen width). The bar sits padding from the left and 2×padding from
   * the bottom, 80 pixels higher on large screens, and spans the width minus both paddings. The
   * alignment codes 4 and 16 match no case in configure, so x and y are used as the top-left
   * corner.
   */
  public static ProgressBar create(int i_total, Image i_bg)
  {
    ProgressBar bar = new ProgressBar();

    int padding = GameUtil.percentOf (5, GameScreen.getScreenWidth());

    int _y_off = 0;

    if (GameScreen.isLargeScreen()) _y_off = 80;

    bar.configure (padding, 0, GameScreen.getScreenHeight() - (padding << 1) - _y_off,
                   0, 4, 16,
                   GameScreen.getScreenWidth() - (padding << 1), 0,
                   GameUtil.percentOf (4, GameScreen.getScreenHeight()), 0,
                   1, 0, 0, 0, 1,
                   16, 16, 16, 16,
                   245, 80,
                   1, 0);

    bar.image = i_bg;
    bar.total = i_total;
    bar.ready = true;

    return bar;
  }

  /**
   * A scale flag of 0 uses the value as pixels; any other value passes it through percentOf on the
   * matching screen dimension. Alignment codes 0 to 2 set bits, and any other code adds nothing.
   */
  private void configure (int i_x, int i_sx, int i_y, int i_sy, int i_al, int i_av, int i_width, int i_swidth, int i_height, int i_sheight, int i_rounded, int i_gr, int i_gg, int i_gb, int i_b, int i_br, int i_bg, int i_bb, int i_a, int i_ar, int i_ag, int i_ab, int i_grad)
  {
    this.ready = true;

    switch (i_sx)
    {
      case 0: this.x = i_x; break;
      default: this.x = GameUtil.percentOf (i_x, GameScreen.getScreenWidth()); break;
    }

    switch (i_sy)
    {
      case 0: this.y = i_y; break;
      default: this.y = GameUtil.percentOf (i_y, GameScreen.getScreenHeight()); break;
    }

    switch (i_swidth)
    {
      case 0: this.width = i_width; break;
      default: this.width = GameUtil.percentOf (i_width, GameScreen.getScreenWidth()); break;
    }

    switch (i_sheight)
    {
      case 0: this.height = i_height; break;
      default: this.height = GameUtil.percentOf (i_height, GameScreen.getScreenHeight()); break;
    }

    this.align = 0;

    switch (i_al)
    {
      case 0: this.align |= 1; break;
      case 1: this.align |= 4; break;
      case 2: this.align |= 8; break;
    }

    switch (i_av)
    {
      case 0: this.align |= 2; break;
      case 1: this.align |= 16; break;
      case 2: this.align |= 32; break;
    }

    // create passes 1 for both i_rounded and i_b, so fill and border are both on. Both colours are
    // packed from the same i_gr, i_gg, i_gb.
    this.fillEnabled = i_rounded != 0;
    this.fillColor = GameUtil.packRgb (i_gr, i_gg, i_gb);

    this.borderEnabled = i_b != 0;
    this.borderColor = GameUtil.packRgb (i_gr, i_gg, i_gb);

    // create passes 0 for i_ab, so this is true. The gradient runs from (i_br, i_bg, i_bb) to
    // (i_a, i_ar, i_ag).
    this.gradientHorizontal = i_ab == 0;

    this.gradientStart = GameUtil.packRgb (i_br, i_bg, i_bb);
    this.gradientEnd = GameUtil.packRgb (i_a, i_ar, i_ag);
  }

  /**
   * The background is repainted every frame under the bar. With total at 0 or less only the
   * background is drawn, which also avoids dividing by zero.
   */
  public final void paint(Graphics g)
  {
    if(!ready) return;

    int percent, xx = this.x, yy = this.y;

    if(this.image == null) GameController.paintBackground(g);
    else GameScreen.drawImage(g, image, 0, 0, 0);

    if(total <= 0) return;

    // Integer percent, e.g. 37 of 150 gives 3700/150 = 24. advance has no upper bound, so steps
    // past total give more than 100.
    percent = this.progress * 100 / this.total;

    // Bit 1 centres on x and bit 8 right-aligns; bits 2 and 0x20 do the same vertically.
    if((align & 1) != 0) xx -= this.width >> 1;
    else if((align & 8) != 0) xx -= this.width;

    if((align & 2) != 0) yy -= this.height >> 1;
    else if((align & 0x20) != 0) yy -= this.height;

    if(this.fillEnabled)
    {
      g.setColor (fillColor);
      g.fillRect (xx, yy, this.width, this.height);
    }

    if(this.gradientHorizontal)
    {
    }

    GameUtil.fillGradientRect(g, xx, yy, this.width, this.height, this.gradientStart, this.gradientEnd, percent, 8);

    if(this.borderEnabled)
    {
      g.setColor(borderColor);
      g.drawRect(xx, yy, this.width, this.height);
    }
  }

  /**
   * Called once per loaded item, so progress counts steps against the total given to create.
   */
  public final void advance()
  {
    ++this.progress;
  }

  private int   x, y;
  private int   width, height;
  private int   align;

  private int   fillColor;
  private boolean fillEnabled;
  private int   borderColor;
  private boolean borderEnabled;
  private int   gradientStart, gradientEnd;
  private boolean gradientHorizontal;

  private boolean ready = false;
  private int   total, progress;

  private Image   image;

}
