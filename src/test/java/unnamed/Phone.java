package unnamed;

import static org.junit.Assert.assertEquals;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/** Starts game.MinerJewels in MicroEmulator's headless mode inside the test JVM and drives it by keys. */
final class Phone {
  static final int SOFT1 = -6, LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5;

  static void start() {
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.MinerJewels"});
  }

  static void press(int key) throws InterruptedException {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    Thread.sleep(100);
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    Thread.sleep(150);
  }

  /** Waits until the controller is in the given state, failing after the given seconds. */
  static void waitFor(int state, int seconds) throws InterruptedException {
    for (int i = 0; i < seconds * 20 && GameController.getState() != state; i++) {
      Thread.sleep(50);
    }
    assertEquals(state, GameController.getState());
  }

  /** True when the emulator's screen holds more than one colour. */
  static boolean screenDrawn() throws InterruptedException {
    Thread.sleep(300);
    int[] pixels = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getData();
    for (int i = 1; i < pixels.length; i++) {
      if (pixels[i] != pixels[0]) {
        return true;
      }
    }
    return false;
  }
}
