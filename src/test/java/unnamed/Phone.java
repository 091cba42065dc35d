package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts game.MinerJewels in MicroEmulator's headless mode inside the test JVM and drives it by
 * keys. With the system class loader a test can call the game's classes directly; otherwise each
 * start loads them anew, as a phone does, and the game is read through reflection.
 */
final class Phone {
  static final int SOFT1 = -6, LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5;

  static void start(boolean systemLoader) {
    System.setProperty("java.awt.headless", "true");
    Headless.main(systemLoader
        ? new String[] {"--rms", "memory", "--appclassloader", "system", "game.MinerJewels"}
        : new String[] {"--rms", "memory", "game.MinerJewels"});
  }

  /** Ends the running MIDlet and starts it again over the same record store. */
  static void restart() throws Exception {
    Thread loop = (Thread) field("unnamed.GameScreen", "m_gameLoop");
    MIDletBridge.getMIDletAccess().destroyApp(true);
    loop.join(15000);
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
  }

  static Object field(String className, String name) throws Exception {
    ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    Field f = loader.loadClass(className).getDeclaredField(name);
    f.setAccessible(true);
    return f.get(null);
  }

  static void set(String className, String name, Object value) throws Exception {
    ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    Field f = loader.loadClass(className).getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }

  static int state() throws Exception {
    return (Integer) field("unnamed.GameController", "state");
  }

  static void press(int key) throws InterruptedException {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    Thread.sleep(100);
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    Thread.sleep(150);
  }

  /** Waits until the controller is in the given state, failing after the given seconds. */
  static void waitFor(int state, int seconds) throws Exception {
    for (int i = 0; i < seconds * 20 && state() != state; i++) {
      Thread.sleep(50);
    }
    assertEquals(state, state());
    Thread.sleep(200);
  }

  /** On a first run: chooses English, presses a key and follows the help pages to the shop. */
  static void firstRunToShop() throws Exception {
    waitFor(22, 20);
    press(FIRE);
    waitFor(8, 5);
    press(FIRE);
    waitFor(16, 5);
    for (int page = 16; page < 20; page++) {
      press(FIRE);
    }
    waitFor(14, 5);
  }

  /** The back icon that addTitleItem puts on the shop and the notice screens leads to the main menu. */
  static void backIconToMenu() throws Exception {
    tap(ResourceCache.getWidth(75), GameUtil.percentOf(12, 220) + 10);
    waitFor(9, 5);
  }

  /** On a first run: from the menu's Play through the shop into a paid round. */
  static void firstRunToPaidRound() throws Exception {
    firstRunToShop();
    backIconToMenu(); // gives back the heart the practice round reserved
    tap(88, GameUtil.percentOf(60, 220) + 18); // Play
    waitFor(14, 5);
    press(FIRE);
    waitFor(5, 10);
  }

  /** Moves the cursor about and picks until the controller leaves the round for the given state. */
  static void playUntil(int state, int seconds) throws Exception {
    int[] moves = {LEFT, UP, RIGHT, DOWN, DOWN, RIGHT};
    for (int i = 0; i < seconds * 4 && state() != state; i++) {
      press(moves[i % moves.length]);
      press(FIRE);
    }
    waitFor(state, 10);
  }

  static void tap(int x, int y) throws InterruptedException {
    MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
    Thread.sleep(100);
    MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
    Thread.sleep(150);
  }

  /** Paints the current screen as the canvas does and tells whether it holds more than one colour. */
  static boolean screenDrawn() {
    Image image = Image.createImage(176, 220);
    MIDletBridge.getMIDletAccess().getDisplayAccess().paint(image.getGraphics());
    int[] pixels = new int[176 * 220];
    image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
    for (int i = 1; i < pixels.length; i++) {
      if (pixels[i] != pixels[0]) {
        return true;
      }
    }
    return false;
  }
}
