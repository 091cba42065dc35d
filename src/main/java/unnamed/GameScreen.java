/*
 * Static hub for the display. startGame sets up audio, the key tables, the canvas and the GameLoop
 * thread. onKeyPressed and onKeyReleased then turn key codes via keyToBitmask into the shared
 * m_keyState bitmask, and paint hands a clipped Graphics to GameController. Screen size is read
 * lazily from application properties or recomputed by setScreenSize, which also sets the
 * m_orientation used by isSmallScreen. stopGame, resetKeys and resetGameState are teardown steps
 * shared by key handling and GameLoop.
 */
package unnamed;

import game.MinerJewels;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
  public static long m_lastUpdateTime = 0;
  private static Display m_display = null;
  public static GameCanvas m_canvas = null;
  private static int m_screenWidth = 0;
  private static int m_screenHeight = 0;
  private static int canvasWidth, canvasHeight;
  public static int m_deltaTime = 0;
  public static boolean needRedraw = true;
  private static int m_orientation = 0;
  public static int m_keyState = 0;
  private static int m_lastKey = 0;
  private static int m_keyReleased = 0;
  private static int m_keyPressed = 0;
  private static boolean m_vibrationEnabled = false;
  private static boolean m_isBusy = false;
  private static boolean m_alternateFire = false;
  private static boolean m_fireEnabled = false;
  public static boolean m_running = false;
  public static boolean m_paused = false;
  private static GameLoop m_gameLoop;
  private static String m_urlAfterExit = null;
  /**
   * Key table indexed by slot: 1 to 5 are left, right, up, down and fire, 6 to 15 the digits 1 to
   * 9 and 0, 16 and 17 the two softkeys, 18 '#', 19 '*', 20 back and 21 the extra key; slot 0
   * stays 0.
   */
  private static int[] m_keyCodes;
  private static final int MAX_CLIP_DEPTH = 8;
  /**
   * Saved clips for pushClip and popClip, each stored as left, top, right, bottom. A depth of -1
   * means empty, so only eight nested pushes fit before an ArrayIndexOutOfBoundsException.
   */
  private static final int[][] m_clipStack = new int[MAX_CLIP_DEPTH][4];
  private static int m_clipStackDepth = -1;
  /**
   * Code used for the back and extra slots when no usable code is configured; keyToBitmask
   * compares absolute values, so its sign does not matter.
   */
  private static final int KEY_BACK = -123456;
  /**
   * Bits combined in m_keyState, where a set bit means the key is currently held; bit 5 is not
   * assigned.
   */
  public static final int FLAG_UP = 1 << 0;
  public static final int FLAG_DOWN = 1 << 1;
  public static final int FLAG_LEFT = 1 << 2;
  public static final int FLAG_RIGHT = 1 << 3;
  public static final int FLAG_CENTER = 1 << 4;
  public static final int FLAG_SOFTKEY1 = 1 << 6;
  public static final int FLAG_SOFTKEY2 = 1 << 7;
  public static final int FLAG_EXTRA_KEY = 1 << 8;
  public static final int FLAG_BACK = 1 << 9;
  public static final int FLAG_POUND = 1 << 10;
  public static final int FLAG_STAR = 1 << 11;
  public static final int FLAG_ZERO = 1 << 12;
  /**
   * Milliseconds GameLoop sleeps per frame while not loading; the measured frame time also
   * includes update and repaint.
   */
  public static final int OFF_MILLISECONDS_TO_FRAMERATE = 30;

  /**
   * Installs the default key table. It must run before loadKeyConfig, which only overwrites slots.
   * It must also run before any keyToBitmask call, which reads m_keyCodes without a null check.
   */
  private static void initKeyCodes() {
    GameController.clearPending();
    m_keyCodes = new int[22];
    m_keyCodes[16] = 6;
    m_keyCodes[17] = 7;
    m_keyCodes[1] = 2;
    m_keyCodes[2] = 5;
    m_keyCodes[3] = 1;
    m_keyCodes[4] = 6;
    m_keyCodes[5] = 8;
    m_keyCodes[6] = '1';
    m_keyCodes[7] = '2';
    m_keyCodes[8] = '3';
    m_keyCodes[9] = '4';
    m_keyCodes[10] = '5';
    m_keyCodes[11] = '6';
    m_keyCodes[12] = '7';
    m_keyCodes[13] = '8';
    m_keyCodes[14] = '9';
    m_keyCodes[15] = '0';
    m_keyCodes[18] = '#';
    m_keyCodes[19] = '*';
    m_keyCodes[20] = KEY_BACK;
    m_keyCodes[21] = KEY_BACK;
  }

  /**
   * Returns 0 until the table exists; the absolute value means a softkey configured as -6 is
   * reported as 6.
   */
  public static int keyCodeAt(int bt) {
    if (m_keyCodes == null) {
      return 0;
    }
    return Math.abs(m_keyCodes[bt]);
  }

  /**
   * While the cached width is 0 it reads the MF-Screen-Width property, falling back to 176 when
   * the read throws or yields -1 or 0. If setScreenSize has filled the cache first, the property
   * is never read.
   */
  public static int getScreenWidth() {
    if (m_screenWidth == 0) {
      try {
        m_screenWidth = MinerJewels.instance.getIntProperty("MF-Screen-Width");
      } catch (Exception ex) {
      }
      if (m_screenWidth == -1 || m_screenWidth == 0) {
        m_screenWidth = 176;
      }
    }
    return m_screenWidth;
  }

  /**
   * Same lazy scheme as getScreenWidth, using MF-Screen-Height and a fallback of 220.
   */
  public static int getScreenHeight() {
    if (m_screenHeight == 0) {
      try {
        m_screenHeight = MinerJewels.instance.getIntProperty("MF-Screen-Height");
      } catch (Exception ex) {
      }
      if (m_screenHeight == -1 || m_screenHeight == 0) {
        m_screenHeight = 220;
      }
    }
    return m_screenHeight;
  }

  /**
   * Calls setScreenSize only when the canvas's live size differs from the width and height fields
   * stored on the canvas.
   */
  public static void refreshSize() {
    if (m_canvas.getWidth() != (m_canvas.width) || m_canvas.getHeight() != (m_canvas.height)) {
      setScreenSize(m_canvas.getWidth(), m_canvas.getHeight());
    }
  }

  /**
   * Orientation 0 or 2 counts as small below 240 wide or 260 tall, orientation 1 below 260 wide or
   * 240 tall. For example, 176x220 in orientation 2 is small, while 240x320 is not. m_orientation
   * starts at 0 and changes only in setScreenSize.
   */
  public static boolean isSmallScreen() {
    switch (m_orientation) {
      case 0:
      case 2:
        if (getScreenHeight() < 260 || getScreenWidth() < 240) {
          return true;
        }
        break;
      case 1:
        if (getScreenHeight() < 240 || getScreenWidth() < 260) {
          return true;
        }
        break;
    }
    return false;
  }

  /**
   * True only for small screens that are wider than tall, such as 220x176; a large landscape
   * screen returns false.
   */
  public static boolean isLandscape() {
    if (isSmallScreen()) {
      if (getScreenHeight() < getScreenWidth()) {
        return true;
      }
    }
    return false;
  }

  public final static boolean isHighResolution() {
    if (SoundManager.getPlayCommand() >= SoundManager.stopCommand) {
      return true;
    }
    return false;
  }

  /**
   * Keeps the raw canvas size. When isHighResolution holds, it snaps the width and then the height
   * (given the snapped width) through SoundManager. The results are copied to the canvas fields
   * only while GameController.dirty is set, and an exception keeps whatever was already cached.
   */
  public static void setScreenSize(int width, int height) {
    canvasHeight = height;
    canvasWidth = width;
    if (isHighResolution()) {
      try {
        m_screenWidth = SoundManager.snapToLevel(canvasWidth);
        m_screenHeight = SoundManager.snapPairToLevel(m_screenWidth, canvasHeight);
        if (GameController.dirty) {
          m_canvas.width = m_screenWidth;
          m_canvas.height = m_screenHeight;
        }
      } catch (Exception _ex) {
      }
    }
    // Orientation comes from the cached size, not the raw canvas size: 1 when wider, 2 when
    // taller, 0 when square.
    if (getScreenWidth() > getScreenHeight()) {
      m_orientation = 1;
    } else if (getScreenWidth() < getScreenHeight()) {
      m_orientation = 2;
    } else {
      m_orientation = 0;
    }
  }

  public static int getOrientation() {
    return m_orientation;
  }

  /**
   * Saves the current clip as edges rather than width and height; each push needs exactly one
   * popClip, innermost first.
   */
  public final static void pushClip(Graphics g) {
    int clip[] = m_clipStack[++m_clipStackDepth];
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    clip[0] = clipX;
    clip[2] = clipX + g.getClipWidth();
    clip[1] = clipY;
    clip[3] = clipY + g.getClipHeight();
  }

  /**
   * Restores and drops the most recent entry; with an empty stack it indexes -1 and throws.
   */
  public final static void popClip(Graphics g) {
    setClipRect(g, m_clipStack[m_clipStackDepth--]);
  }

  /**
   * Turns stored edges back into a size, e.g. edges 10, 20, 50, 60 become setClip(10, 20, 40, 40).
   */
  private static void setClipRect(Graphics g, int clip[]) {
    int clipX = clip[0];
    int clipY = clip[1];
    g.setClip(clipX, clipY, clip[2] - clipX, clip[3] - clipY);
  }

  public static void vibrate() {
    vibrateFor(150);
  }

  /**
   * Does nothing unless startGame enabled vibration; exceptions from the display are swallowed.
   */
  private static void vibrateFor(int length) {
    if (!m_vibrationEnabled) {
      return;
    }
    try {
      m_display.vibrate(length);
    } catch (Exception ex) {
    }
  }

  private static boolean checkVibrationSupport() {
    return true;
  }

  /**
   * Touch rectangles are cleared at the start of every paint, so TouchInput only hit-tests entries
   * added since this paint began.
   */
  public static void paint(Graphics g) {
    TouchInput.clearEvents();
    g.setClip(0, 0, getScreenWidth(), getScreenHeight());
    GameController.paint(g);
  }

  public static void runGarbageCollection() {
    System.gc();
  }

  public static void setBusy(boolean isBusy) {
    m_isBusy = isBusy;
  }

  /**
   * Maps a raw key code to FLAG bits, comparing absolute values so either sign matches. The order
   * matters: softkeys are tested first. The back slot then triggers side effects without
   * returning. Direction and fire come next, then the '*', '0', '#', extra and back slots.
   * Unmatched codes return 0.
   */
  public static int keyToBitmask(int keyCode) {
    if (Math.abs(keyCode) == Math.abs(m_keyCodes[16])) {
      return FLAG_SOFTKEY1;
    }
    if (Math.abs(keyCode) == Math.abs(m_keyCodes[17])) {
      return FLAG_SOFTKEY2;
    }

    // While m_isBusy is set the back key is swallowed. Otherwise it marks busy and then pauses an
    // active game or has GameController return to the menu. Busy stays set until setBusy(false) is
    // called.
    if (Math.abs(keyCode) == Math.abs(m_keyCodes[20])) {
      if (m_isBusy) {
        return 0;
      }
      setBusy(true);
      if (m_running && GameController.isRunning() && GameController.isPlaying()) {
        stopGame();
      } else {
        GameController.quitToMenu();
      }
    }
    // Alternate mode, turned on by setDefaultFlags, also accepts the digit slots and literal digit
    // characters for directions, e.g. '2' yields FLAG_UP.
    if (m_alternateFire) {
      if (Math.abs(keyCode) == Math.abs(m_keyCodes[5]) || Math.abs(keyCode) == Math.abs(m_keyCodes[10]) || keyCode == '5') {
        return FLAG_CENTER;
      }
      if (Math.abs(keyCode) == Math.abs(m_keyCodes[3]) || Math.abs(keyCode) == Math.abs(m_keyCodes[7]) || keyCode == '2') {
        return FLAG_UP;
      }
      if (Math.abs(keyCode) == Math.abs(m_keyCodes[4]) || Math.abs(keyCode) == Math.abs(m_keyCodes[13]) || keyCode == '8') {
        return FLAG_DOWN;
      }
      if (Math.abs(keyCode) == Math.abs(m_keyCodes[1]) || Math.abs(keyCode) == Math.abs(m_keyCodes[9]) || keyCode == '4') {
        return FLAG_LEFT;
      }
      if (Math.abs(keyCode) == Math.abs(m_keyCodes[2]) || Math.abs(keyCode) == Math.abs(m_keyCodes[11]) || keyCode == '6') {
        return FLAG_RIGHT;
      }
      // Diagonals return two bits at once, so onKeyPressed sets both direction flags, e.g. '1'
      // sets FLAG_UP and FLAG_LEFT together.
      if (m_fireEnabled) {
        // diagonals on the number keys
        if (Math.abs(keyCode) == Math.abs(m_keyCodes[6]) || keyCode == '1') {
          return FLAG_UP | FLAG_LEFT;
        }
        if (Math.abs(keyCode) == Math.abs(m_keyCodes[9]) || keyCode == '3') {
          return FLAG_UP | FLAG_RIGHT;
        }
        if (Math.abs(keyCode) == Math.abs(m_keyCodes[12]) || keyCode == '7') {
          return FLAG_DOWN | FLAG_LEFT;
        }
        if (Math.abs(keyCode) == Math.abs(m_keyCodes[14]) || keyCode == '9') {
          return FLAG_DOWN | FLAG_RIGHT;
        }
      }
    } else {
      if (Math.abs(keyCode) == Math.abs(m_keyCodes[5])) {
        return FLAG_CENTER;
      }
      if (Math.abs(keyCode) == Math.abs(m_keyCodes[3])) {
        return FLAG_UP;
      }
      if (Math.abs(keyCode) == Math.abs(m_keyCodes[4])) {
        return FLAG_DOWN;
      }
      if (Math.abs(keyCode) == Math.abs(m_keyCodes[1])) {
        return FLAG_LEFT;
      }
      if (Math.abs(keyCode) == Math.abs(m_keyCodes[2])) {
        return FLAG_RIGHT;
      }
    }
    if (Math.abs(keyCode) == Math.abs(m_keyCodes[19]) || keyCode == '*') {
      return FLAG_STAR;
    }
    if (Math.abs(keyCode) == Math.abs(m_keyCodes[15]) || keyCode == '0') {
      return FLAG_ZERO;
    }
    if (Math.abs(keyCode) == Math.abs(m_keyCodes[18]) || keyCode == '#') {
      return FLAG_POUND;
    }
    // Slot 21 is tested before slot 20. With the defaults both hold KEY_BACK, so the back key
    // returns FLAG_EXTRA_KEY, and FLAG_BACK is reached only when the two slots differ.
    if (Math.abs(keyCode) == Math.abs(m_keyCodes[21])) {
      return FLAG_EXTRA_KEY;
    }
    if (Math.abs(keyCode) == Math.abs(m_keyCodes[20])) {
      return FLAG_BACK;
    }

    return 0;
  }

  /**
   * Records the raw code and ORs its bits into m_keyState; a code mapping to 0 leaves the state
   * unchanged but still requests a redraw.
   */
  public final static void onKeyPressed(int keyCode) {
    m_lastKey = keyCode;
    m_keyPressed = keyToBitmask(keyCode);
    m_keyState |= m_keyPressed;
    needRedraw = true;
  }

  /**
   * Clears only this key's bits, so other keys still held stay set.
   */
  public final static void onKeyReleased(int keyCode) {
    m_keyReleased = keyToBitmask(keyCode);
    m_keyState &= ~m_keyReleased;
    needRedraw = true;
  }

  /**
   * Slot 0 is never assigned, so m_lastKey goes back to 0.
   */
  public static void resetKeys() {
    m_lastKey = m_keyCodes[0];
    m_keyReleased = 0;
    m_keyPressed = 0;
    m_keyState = 0;
    needRedraw = true;
    TouchInput.resetSelection();
  }

  /**
   * Queues the code in GameController instead of setting m_keyState bits.
   */
  public final static void handleSoftKey(int keyCode) {
    GameController.setPending(keyCode);
  }

  public final static int getLastKeyCode() {
    return m_lastKey;
  }

  public static void resetIfDisplayed() {
    if (m_display != null) {
      resetGameState();
    }
  }

  public static void stopIfRunning() {
    if (m_running) {
      stopGame();
    }
  }

  /**
   * Acts only while m_running and does not clear it, so GameLoop keeps running. When a game is
   * playing it also sets GameLoop.pauseRequested, so the loop calls resetGameState on its next
   * pass.
   */
  public final static void stopGame() {
    if (m_running) {
      if (GameController.isPlaying()) {
        GameLoop.pauseRequested = true;
        GameController.pause();
      }
      SoundManager.requestStop();
      resetKeys();
    }
  }

  public static void updatePausedState() {
    // Paused whenever there is no canvas or it is not shown.
    m_paused = (m_canvas == null || !m_canvas.isShown());
  }

  public static void resetGameState() {
    resetKeys();
    TouchInput.clearMode();
  }

  private static void setVibrationEnabled(boolean enabled) {
    m_vibrationEnabled = enabled;
  }

  // Token order: two softkeys, then left, right, up, down, fire; 'n' / 'c' keep the built-in value
  private static void loadKeyConfig(String filename) {
    // A missing or unreadable resource returns early and keeps the defaults from initKeyCodes.
    String config = null;
    try {
      config = GameUtil.readResourceText(filename);
    } catch (Exception ex) {
    }
    if (config == null) {
      return;
    }
    Vector<String> tokens = new Vector<String>();
    int pos = 0;
    String token = "";
    // Splits on spaces and newlines and skips carriage returns; runs of separators yield no empty
    // tokens.
    while (pos < config.length()) {
      if (config.charAt(pos) == '\r') {
        ++pos;
        continue;
      }
      if ((config.charAt(pos) == '\n') || (config.charAt(pos) == ' ')) {
        if (token.length() > 0) {
          tokens.addElement(token);
        }
        token = new String();
        ++pos;
        continue;
      }
      token = token + config.charAt(pos);
      ++pos;
    }
    if (token.length() > 0) {
      tokens.addElement(token);
    }
    int i = 0;

    // The first seven tokens are required. A missing or non-numeric token throws, and the
    // exception is swallowed, keeping the slots already assigned. A token starting with 'n' sets a
    // softkey to '*' or '#', and one starting with 'c' restores that direction's default. For
    // example, "-6 -7 c c c c c" gives softkeys -6 and -7 and the default directions.
    try {
      if (((String) tokens.elementAt(i)).charAt(0) == 'n') {
        m_keyCodes[16] = '*';
      } else {
        m_keyCodes[16] = Integer.parseInt((String) tokens.elementAt(i));
      }
      ++i;
      if (((String) tokens.elementAt(i)).charAt(0) == 'n') {
        m_keyCodes[17] = '#';
      } else {
        m_keyCodes[17] = Integer.parseInt((String) tokens.elementAt(i));
      }
      ++i;
      if (((String) tokens.elementAt(i)).charAt(0) == 'c') {
        m_keyCodes[1] = 2;
      } else {
        m_keyCodes[1] = Integer.parseInt((String) tokens.elementAt(i));
      }
      ++i;
      if (((String) tokens.elementAt(i)).charAt(0) == 'c') {
        m_keyCodes[2] = 5;
      } else {
        m_keyCodes[2] = Integer.parseInt((String) tokens.elementAt(i));
      }
      ++i;
      if (((String) tokens.elementAt(i)).charAt(0) == 'c') {
        m_keyCodes[3] = 1;
      } else {
        m_keyCodes[3] = Integer.parseInt((String) tokens.elementAt(i));
      }
      ++i;
      if (((String) tokens.elementAt(i)).charAt(0) == 'c') {
        m_keyCodes[4] = 6;
      } else {
        m_keyCodes[4] = Integer.parseInt((String) tokens.elementAt(i));
      }
      ++i;
      if (((String) tokens.elementAt(i)).charAt(0) == 'c') {
        m_keyCodes[5] = 8;
      } else {
        m_keyCodes[5] = Integer.parseInt((String) tokens.elementAt(i));
      }
      ++i;

      // Optional eighth and ninth tokens set the back and extra slots; an explicit 0 becomes
      // KEY_BACK.
      if (tokens.size() > i) {
        m_keyCodes[20] = Integer.parseInt((String) tokens.elementAt(i++));
      }
      if (m_keyCodes[20] == 0) {
        m_keyCodes[20] = KEY_BACK;
      }

      if (tokens.size() > i) {
        m_keyCodes[21] = Integer.parseInt((String) tokens.elementAt(i));
      }
      if (m_keyCodes[21] == 0) {
        m_keyCodes[21] = KEY_BACK;
      }
    } catch (Exception ex) {
    }
  }

  public final static String getExitUrl() {
    return m_urlAfterExit;
  }

  /**
   * Order matters. The key defaults must precede the config file that overrides them. m_canvas
   * must exist and be current before the GameLoop thread starts, because the loop reads it on its
   * first pass.
   */
  public static void startGame() {
    SoundManager.startAudio();
    m_display = MinerJewels.getDisplay();
    setDefaultFlags();
    initKeyCodes();
    loadKeyConfig("k.txt");
    TouchInput.clearMode();
    m_canvas = new GameCanvas();
    m_display.setCurrent(m_canvas);
    TouchInput.resetSelection();
    setVibrationEnabled(checkVibrationSupport());
    m_gameLoop = new GameLoop();
    m_gameLoop.start();
  }

  /**
   * serviceRepaints blocks until the pending paint has run, so GameLoop measures frame time only
   * after drawing has finished.
   */
  public static void repaintCanvas() {
    m_canvas.repaint();
    m_canvas.serviceRepaints();
  }

  /**
   * Defaults: softkey bits persist between frames, the idle timer is off, and alternate and
   * diagonal key mapping are on.
   */
  private static void setDefaultFlags() {
    GameLoop.clearSoftKeys = false;
    GameLoop.idleTimerEnabled = false;
    m_alternateFire = true;
    m_fireEnabled = true;
  }

  public final static void drawImage(Graphics parent, Image image, int x, int y, int anchor) {
    if (parent == null || image == null) {
      return;
    }
    parent.drawImage(image, x, y, anchor);
  }

  public final static void drawSprite(Graphics parent, int id, int x, int y, int anchor) {
    if (parent == null) {
      return;
    }
    // An id of -1 or an image missing from ResourceCache draws nothing.
    if (id != -1) {
      Image spr;
      if ((spr = ResourceCache.getImage(id)) != null) {
        parent.drawImage(spr, x, y, anchor);
      }
    }
  }

  public final static void drawSpriteRegion(Graphics parent, int id, int x, int y, int transform) {
    // Draws the whole cached image with the given transform; unlike drawSprite it has no null or
    // -1 check.
    parent.drawRegion(ResourceCache.getImage(id), 0, 0, ResourceCache.getWidth(id), ResourceCache.getHeight(id), transform, x, y, 0);
  }

  /**
   * Nearest-neighbour downscale. Each output pixel steps stepX source pixels, and an error term
   * spreads the width remainder, so one row's inner loop advances di by exactly the source width.
   * dx then skips the remaining whole rows, and dy spreads the height remainder the same way. For
   * example, scaling width 10 to 4 samples columns 0, 2, 5 and 7. nW and nH must be nonzero or the
   * division throws ArithmeticException.
   */
  public static Image downsampleImage(Image image, int nW, int nH) {
    int[] pixels = new int[image.getHeight() * image.getWidth()];
    image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    int[] newPixels = new int[nW * nH];
    int dx = image.getHeight() / nH * image.getWidth() - image.getWidth();
    int ddy = image.getHeight() % nH;
    int stepX = image.getWidth() / nW;
    int ddx = image.getWidth() % nW;
    int ty = 0;
    int di = 0;
    int dy = 0;
    for (int y = nH; y > 0; --y) {
      int dx1 = 0;
      for (int x = nW; x > 0; --x) {
        newPixels[ty++] = pixels[di];
        di += stepX;
        dx1 += ddx;// image.getWidth()%nW;
        if (dx1 >= nW) {
          dx1 -= nW;
          ++di;
        }
      } // for x
      di += dx;
      dy += ddy;// image.getHeight()%nH;
      if (dy >= nH) {
        dy -= nH;
        di += image.getWidth();
      }
    } // for y
    // processAlpha is true, so the sampled pixels keep their alpha channel.
    Image result = Image.createRGBImage(newPixels, nW, nH, true);
    return result;
  }

  /* Oeffnet einen Link */
  public final static boolean openUrl(String url) throws Exception {
    return MinerJewels.getInstance().platformRequest(url);
  }

  // little heap: Board preloads fewer pulse frames
  public static boolean isLowMemory() {
    // Compares total heap against 2 MiB, so a 1.5 MiB heap reports low memory.
    return Runtime.getRuntime().totalMemory() < 2 * 1024 * 1024;
  }

  public final static boolean isLargeScreen() {
    // Decided by height alone; width is ignored.
    if (getScreenHeight() > 900) {
      return true;
    }
    return false;
  }
}
