/*
 * Checks drawing helpers on the running game's classes: sprite-set lookup, a gradient fill, widget
 * painting and a motion curve's playback. pixel reads one RGB value with alpha masked off, so
 * colours compare as 0xRRGGBB.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the screens draw by: sprite sets, gradients, buttons' images and motion. */
public class DrawingRulesTest {
  @BeforeClass
  public static void startPhone() throws Exception {
    Phone.start(true);
    Phone.waitFor(22, 20);
  }

  private static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  @Test
  public void aFlagHeldByOneSpriteGivesAOneFrameSet() {
    assertEquals(1, ResourceCache.indicesMatching(8).length);
  }

  @Test
  public void verticalGradientRunsAcrossTheWidthFromOuterToInner() {
    Image image = Image.createImage(20, 20);
    GameUtil.fillGradientRect(image.getGraphics(), 0, 10, 20, 2, 0x000000, 0xFFFFFF, 100, Graphics.TOP);
    // The left edge keeps the start colour black; 242 at the right edge is 0xF2 in each channel.
    assertEquals(0x000000, pixel(image, 0, 8));
    assertEquals(0xF2F2F2, pixel(image, 19, 8)); // 255 * 19 / 20
  }

  @Test
  public void buttonsDrawWithAFirstImageAndIconOrDisabledWithTwoImages() {
    Image image = Image.createImage(176, 220);
    Image first = ResourceCache.getImage(70);
    // Image 70 with icon 75 paints image 70 at (1,1); images 71 and 70, made inactive, paint image
    // 71 there.
    Widget withIcon = new Widget(0, 0, 70, -1, 75);
    withIcon.paint(image.getGraphics());
    assertEquals(pixel(first, 1, 1), pixel(image, 1, 1));
    Widget twoImages = new Widget(0, 0, 71, 70, -1);
    twoImages.setActive(false);
    twoImages.paint(image.getGraphics());
    assertEquals(pixel(ResourceCache.getImage(71), 1, 1), pixel(image, 1, 1));
  }

  @Test
  public void motionCurveRestartsForwardAfterPlayingEitherWay() {
    // The first step is kept so each restart(false), after a forward or a reversed run, can be
    // checked to replay it and clear reversed.
    MotionCurve curve = new MotionCurve();
    curve.precompute(0, 100);
    int first = curve.advance();
    while (!curve.isFinished()) {
      curve.advance();
    }
    curve.restart(false); // as the dialog does before it closes
    assertEquals(first, curve.advance());
    curve.restart(true);
    while (!curve.isFinished()) {
      curve.advance();
    }
    curve.restart(false);
    assertFalse(curve.reversed);
    assertEquals(first, curve.advance());
  }
}
