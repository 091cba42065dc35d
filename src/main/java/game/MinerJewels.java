/*
 * MIDlet entry point that saves the display and the screen shown at launch, and reads application
 * properties with fallback defaults. It passes the lifecycle to GameScreen: the game starts only
 * on the first startApp, every startApp resets game state, pauseApp stops the game and destroyApp
 * clears its running flag.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class MinerJewels extends MIDlet {
  public static MinerJewels instance;

  private static Display display;
  public static String appName       = "";
  private static String lastProperty;

  /**
   * Screen that was current before the game took over; restoreScreen switches back to it.
   */
  private static Displayable previousDisplayable;

  public static MinerJewels getInstance() {
    return instance;
  }

  public static Display getDisplay() {
    return display;
  }

  /**
   * A missing property returns null, so toLowerCase throws; the catch leaves lastProperty as the
   * "" literal, and the method returns true. Any value other than "true", in any case, gives
   * false.
   */
  public final boolean getBooleanProperty(String name) {
    lastProperty = "";
    try {
      lastProperty = getAppProperty(name).toLowerCase();
    } catch(Exception e) {}

    if(lastProperty == "" || lastProperty == null)
      return true; // default

    return lastProperty.equals("true");
  }

  /**
   * Same lookup as getBooleanProperty, but a missing property gives -1, and a non-numeric value
   * makes parseInt throw NumberFormatException to the caller.
   */
  public final int getIntProperty(String name) {
    lastProperty = "";
    try {
      lastProperty = getAppProperty(name).toLowerCase();
    } catch(Exception e) {}
    if(lastProperty == "" || lastProperty == null)
      return -1; // default

    return Integer.parseInt(lastProperty);
  }

  public static void restoreScreen() {
    if(previousDisplayable != null)
      display.setCurrent(previousDisplayable);
  }

  public void startApp() {
    // Only the first start sets up the display and starts the game; a resume after pauseApp skips
    // to the reset below.
    if(instance == null) {
      instance = this;
      display = Display.getDisplay(this);
      previousDisplayable = display.getCurrent();

      try {
        getAppProperty("MIDlet-Version");
      } catch (Exception e) {}

      try {
        appName = getAppProperty("MIDlet-Name");
      } catch(Exception e) {}

      getBooleanProperty("MF-No-Sound-Support");
      GameScreen.startGame();
    }

    GameScreen.resetGameState();
  }

  public void pauseApp() {
    GameScreen.stopGame();
  }

  public void destroyApp(boolean unconditional) {
    GameScreen.m_running = false;
  }

  public static String getAppName() {
    // appName is null when the MIDlet-Name attribute is absent, so the fixed name is the fallback.
    if(appName != null) return appName;
    return "jewels";
  }
}
