/*
 * Runs a timed match game on a 7-by-8 grid of Jewel cells, with all of its state held in static
 * fields. tick advances a numbered state machine and reads keys, render draws according to the
 * same state, and handleTouch and handleKeys both feed selectCell. startGame must run before tick,
 * render or input do anything, and release tears the board down again. Selecting three or more
 * connected jewels of the same type marks them for clearing, after which the columns drop and
 * refill; special cells instead clear lines, areas or types. When the countdown reaches zero,
 * states 7 to 10 show the results, pour a percentage bonus into the score and hand off to the
 * profile and score screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so only one board exists at a time; cells and matchMarks are indexed
 * [x][y], with x running 0..6 across and y running 0..7 down.
 */
public final class Board {
  private static final int MAX_ROWS = 7;
  private static final int MAX_COL = 8;
  /**
   * Id of the MainMenu list that holds the in-game overlay widgets; createMenu fills it and
   * drawOverlay and handlePointer use it.
   */
  private static final int GAME_OVERLAYS_GAMEPLAY = 8;
  /**
   * Marks an empty cell; dropColumns moves these to the top of their column, where the cascade
   * refills them.
   */
  private static final byte NO_JEWEL = (byte) -1;
  /**
   * floodMark writes this into matchMarks for every cell of the connected group; it differs from
   * every jewel type, so a marked cell stops later runs.
   */
  private static final byte MARK_MATCH = (byte) -2;
  /**
   * The line specials; activateSpecial maps these five to clearType with kinds 0 to 4.
   */
  private static final byte LASERS_HOR = (byte) 10;
  private static final byte LASERS_VER = (byte) 11;
  private static final byte LIGHTNINGS_UP = (byte) 12;
  private static final byte LIGHTNINGS_RIGHT = (byte) 13;
  private static final byte LIGHTNINGS_DOWN = (byte) 14;
  private static final byte BOMB = (byte) 16;
  private static final byte PLUS = (byte) 17;
  /**
   * Temporary type for cells being cleared by a special; it is drawn with image set 18 and becomes
   * NO_JEWEL once that animation has played.
   */
  private static final byte HEX = (byte) 18;
  private static final byte STAR = (byte) 20;
  /**
   * Copy of the cell types that findMatch takes before floodMark overwrites matchMarks, so the
   * group's original types can still be read afterwards.
   */
  public static byte[][] backupTypes;
  /**
   * Board snapshot from the last accepted group pick; selectCell ignores a pick when both the
   * board and the position match it.
   */
  private static byte[][] lastTypes;
  /**
   * Board snapshot from the last special activation, used for the same repeat check as lastTypes
   * but kept separate from it.
   */
  private static byte[][] lastSwapTypes;
  /**
   * Vertical offset per column while the board slides in during state 2; it is also reallocated
   * whenever a refill starts.
   */
  private static int[] fallOffsets;
  /**
   * Number of empty cells per column as counted by dropColumns; that many top cells get new types
   * and drop in during state 3.
   */
  private static int[] clearCounts;
  /**
   * Pixel height above its resting place for each refilled cell; updateCascade lowers these toward
   * zero.
   */
  private static int[][] dropOffsets;
  /**
   * Current state: 1 accepts picks, 2 slides the board in, 3 drops the refills, 4 plays the
   * special animation, 5 waits, and 6 delays a clear; 7 and above are the end of the round.
   */
  private static int state;
  /**
   * Height of the area above the HUD strip; the HUD image is drawn at this y.
   */
  private static int boardHeight;
  /**
   * Top of the tension bar, centred vertically in the board area.
   */
  private static int panelY;
  /**
   * Counter with two uses: the column being animated in state 2, and the frames left before
   * finishClear acts in state 6.
   */
  private static int columnIndex;
  /**
   * Frame counter shared by the special animation, the state 5 wait and the hint animation.
   */
  public static int animTick;
  /**
   * Fill of the tension bar. Each match adds 10 (15 with power-up 2), the bar drains by 2 per
   * second, and going past 110 starts BattleScreen (the fever).
   */
  private static int tension;
  /**
   * Last second at which tension was drained.
   */
  private static int timeMark;
  private static int boardX;
  private static int gridY;
  private static int scoreX;
  private static int scoreY;
  /**
   * Key-driven cursor position: cursorCol is the first index (0..6) and cursorRow the second
   * (0..7).
   */
  private static int cursorCol;
  private static int cursorRow;
  private static int lastSelX;
  private static int lastSelY;
  /**
   * Type of the last cleared group; updateCascade avoids this type when it picks the refill type.
   */
  private static byte lastType;
  private static boolean initialized = false;
  /**
   * Drives the vertical position of the status and result text; precompute starts a new motion
   * from mid-screen.
   */
  private static MotionCurve timer;
  /**
   * Blink timing for highlighted groups; it is null while no highlight is showing.
   */
  private static MotionCurve clearAnim;
  private static int score;
  private static int level;
  private static int goldWon;
  private static int bonusPercent;
  private static int xpTotal;
  private static int xpWon;
  /**
   * The two cells recoloured by updateHint to make a match possible; non-null only while their
   * animation plays.
   */
  private static Jewel[] hintCells;
  private static boolean noMovesLeft = false;
  /**
   * Limits the low-time warning sound to once per round.
   */
  private static boolean warningShown = false;
  private static BitmapFont labelFont;
  private static BitmapFont titleFont;
  /**
   * Game mode; modes 1 and 2 take different profile and end-of-round paths.
   */
  private static int mode = 2;
  /**
   * Rectangle (x, y, width, height) passed to each particle's init during the bonus.
   */
  private static int[] barPositions;
  private static boolean particlesActive = false;
  private static FrameAnimation[] particles;
  private static int hudY;
  private static Widget menuButton;
  /**
   * Second at which movesLeft last counted down.
   */
  private static int lastTickTime;
  /**
   * Seconds remaining, reduced by one per elapsed second in tickMoves; the end states also reuse
   * it for short 2-second waits.
   */
  private static int movesLeft;
  /**
   * Second after which updateState shows playable groups again; clearSelection can push it 4
   * seconds ahead.
   */
  private static int hintEnd;
  private static boolean selectionActive;
  /**
   * False until updateCascade has set up a refill; once true, later calls advance the drop
   * instead.
   */
  private static boolean cascadeActive;
  /**
   * Largest per-column refill count; each extra row speeds the drop by half a jewel height per
   * frame.
   */
  private static int maxClear;
  /**
   * Flash state per cell: 1 means queued, 2 means playing image set 24, and 0 means idle;
   * flashFrames holds the frame being played.
   */
  private static byte[][] flashStates;
  private static byte[][] flashFrames;
  /**
   * Frame, delay and direction of the cursor jewel's pulse in drawSelectedTile.
   */
  private static int animFrame;
  private static int animDelay;
  private static boolean animReverse;
  /**
   * Set once showMatches has run; clearSelection resets it so that the next showMatches computes
   * the groups again.
   */
  private static boolean markersDirty = false;
  private static String scoreText;
  private static String bonusText;
  private static String popupText;
  private static int popupX;
  private static int popupY;
  /**
   * Time in milliseconds at which the popup hides.
   */
  private static long popupUntil;
  private static boolean popupVisible;
  private static MotionCurve popupMotion;
  /**
   * Sounds indexed by tension level: tension 10 to 19 plays the first entry, and 100 or more plays
   * the last.
   */
  private static final int[] soundIds = {7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
  /**
   * Bonus not yet added to the score; bonusShown keeps the starting figure for display, and
   * bonusStep is the amount moved each frame.
   */
  private static int pendingBonus;
  private static int bonusShown;
  private static int bonusStep;
  private static boolean bonusPending;
  /**
   * The five best scores, highest first; scoreKeys holds the resource ids read by getScoreRowHeight.
   */
  public static int[] highScores;
  public static int[] scoreKeys;
  private static int scoreRowHeight;

  /**
   * Fixed tag passed to ResourceCache.unloadMatching in release.
   */
  public static int getGameCode() {
    return 12064;
  }

  /**
   * Clearing initialized first makes startGame rebuild the round instead of returning early.
   */
  public static void reset() {
    initialized = false;
    startGame();
  }

  /**
   * Drops the board arrays, images, effects and overlay list so their memory can be reclaimed; it
   * does nothing unless startGame has run.
   */
  public static void release() {
    if (initialized) {
      initialized = false;
      fallOffsets = null;
      clearCounts = null;
      dropOffsets = (int[][]) null;
      matchMarks = (byte[][]) null;
      lastTypes = (byte[][]) null;
      lastSwapTypes = (byte[][]) null;
      flashStates = (byte[][]) null;
      backupTypes = (byte[][]) null;
      flashFrames = (byte[][]) null;
      menuButton = null;
      MainMenu.resetList(7);
      if (cells != null) {
        for (int row = 0; row < MAX_ROWS; row++) {
          for (int col = 0; col < MAX_COL; col++) {
            cells = (Jewel[][]) null;
          }
        }
      }
      clearParticles();
      ImageBank.unloadImages();
      timer = null;
      clearAnim = null;
      BattleScreen.stopAnimation();
      ShuffleAnimation.stop();
      BattleScreen.release();
      popupMotion = null;
      hintCells = null;
      noMovesLeft = false;
      warningShown = false;
      cascadeActive = false;
      maxClear = 0;
      // Frees the resources tagged with this game's code, then asks for a garbage collection.
      ResourceCache.unloadMatching(getGameCode());
      GameScreen.runGarbageCollection();
    }
  }

  /**
   * Restarts the countdown at moves seconds and restarts the tension-drain clock; outside the end
   * states it also clears the highlights with the usual 4-second delay.
   */
  private static void setMoves(int moves) {
    movesLeft = moves;
    lastTickTime = GameController.currentSeconds();
    resetTimer();
    if (!isBonusPhase()) {
      clearSelection(false);
    }
  }

  private static void resetTimer() {
    timeMark = GameController.currentSeconds();
  }

  /**
   * Subtracts at most one per call, and only after the clock has passed lastTickTime, so the
   * repeated calls in updateState cost nothing extra; the value never drops below zero.
   */
  private static int tickMoves() {
    if (lastTickTime < GameController.currentSeconds()) {
      lastTickTime = GameController.currentSeconds();
      if (movesLeft > 0) {
        movesLeft--;
      }
    }
    return movesLeft;
  }

  /**
   * Hides all highlights and the blink. With instant set, hintEnd stays at the current second;
   * otherwise it moves 4 seconds ahead. Needs cells to be built.
   */
  public static void clearSelection(boolean instant) {
    hintEnd = !instant ? GameController.currentSeconds() + 4 : GameController.currentSeconds();
    markersDirty = false;
    for (int row = 0; row < MAX_ROWS; row++) {
      for (int col = 0; col < MAX_COL; col++) {
        cells[row][col].highlighted = false;
      }
    }
    clearAnim = null;
  }

  /**
   * Turns on persistent highlighting and shows the playable groups at once.
   */
  private static void beginSelection() {
    selectionActive = true;
    showMatches();
  }

  /**
   * Runs once per tick before the per-state work. In play it refreshes highlights, steps the blink
   * and drains tension; in every state it watches the countdown and moves the end-of-round states
   * forward.
   */
  private static void updateState() {
    // While persistent highlighting is on, hintEnd is held at the current second, so the timed
    // refresh below does not fire.
    if (selectionActive) {
      hintEnd = GameController.currentSeconds();
    }
    switch (getState()) {
      case 1:
        // Once the delay set by clearSelection has passed, the playable groups are highlighted
        // again.
        if (hintEnd < GameController.currentSeconds()) {
          showMatches();
        }

        if (clearAnim != null) {
          clearAnim.tickHold();
          // When the blink has finished its repeats, the highlight is cleared and the 4-second
          // wait starts over.
          if (clearAnim.isRepeatDone()) {
            clearSelection(false);
          }
        }

        // Tension drains by 2 per elapsed second and stops at 0; for example, 15 becomes 13 after
        // one second.
        if (timeMark < GameController.currentSeconds()) {
          timeMark = GameController.currentSeconds();
          if (tension > 0) {
            tension -= 2;
            if (tension < 0) {
              tension = 0;
            }
          }
        }

        BattleScreen.update();
        break;
      // Highlights are cleared in every state other than play.
      default:
        clearSelection(false);
        break;
    }
    switch (getState()) {
      case 1:
      case 3:
      case 4:
      case 5:
      case 6:
        // Time is up: the status text restarts from mid-screen, fever stops, and state 7 holds for
        // a 2-second countdown.
        if (tickMoves() <= 0) {
          timer.precompute(GameScreen.getScreenHeight() >> 1, GameScreen.getScreenHeight() >> 1);
          BattleScreen.stopAnimation();
          setState(7);
          setMoves(2);
        }
        // With 10 seconds or less left, the warning sound is played once, and only when the
        // play-command check passes.
        if (tickMoves() <= 10 && !warningShown) {
          if (SoundManager.getPlayCommand() >= SoundManager.stopCommand) {
            SoundManager.playEffect(27, false);
          }
          warningShown = true;
          return;
        }
        break;
      case 7:
        // After the 2-second pause in state 7, the results are settled. Mode 2 turns each full
        // 10000 points into one gem added to the stored total in profile value 6; for example, a
        // score of 25300 gives 2 gems.
        if (tickMoves() <= 0) {
          GameProgress.resetSession();
          switch (getMode()) {
            case 2:
              {
                int gems = getScore() / 10000;
                addXp(gems);
                int points = gems + getXpTotal();
                GameProgress.setValue(6, points, true);
                setXpTotal(points);
                MainMenu.startAnimation(points);
                break;
              }
            default:
              break;
          }
          // The XP total selects a bucket whose info value becomes the bonus percent, shown later
          // followed by '%'; pendingBonus comes from it and the score through GameUtil.percentOf.
          setBonusPercent(getBonusPercentFor(getXpTotal()));
          pendingBonus = GameUtil.percentOf(getBonusPercent(), getScore());
          bonusShown = pendingBonus;
          timer.precompute(GameScreen.getScreenHeight() >> 1, GameScreen.getScreenHeight() >> 1);
          setState(8);
          return;
        }
        break;
      // After state 9's 2-second wait, the timer is restarted while timer.reversed is false,
      // particles are removed and drawBonus may start moving the bonus; once the motion finishes,
      // state 10 waits another 2 seconds.
      case 9:
        if (tickMoves() <= 0) {
          if (!timer.reversed) {
            timer.restart(true);
            clearParticles();
            bonusPending = true;
          }
          if (timer.isFinished()) {
            setMoves(2);
            setState(10);
            return;
          }
        }
        break;
      case 10:
        // After state 10's wait, onLevelAction chooses the next screen according to the mode.
        if (tickMoves() <= 0) {
          onLevelAction();
        }
        break;
      default:
        break;
    }
  }

  private static int getState() {
    return state;
  }

  private static void setState(int stateValue) {
    playStateSound(stateValue);
    state = stateValue;
  }

  /**
   * States 7 and above end the round; input, hints and the overlay are disabled in them.
   */
  private static boolean isBonusPhase() {
    if (getState() >= 7) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Draws a random type with GameUtil.randomInRange. Mode 100 and unknown modes use bounds 0 and
   * 5, and 101 uses bounds 10 and 15, starting at LASERS_HOR. Mode 102 widens the upper bound to
   * 10 only when GameProgress.rollFor(3) passes and countSpecials returns 0.
   */
  private static final byte pickTileType(byte spawnMode) {
    int minValue = 0;
    int maxValue;
    switch (spawnMode) {
      case 101:
        minValue = 10;
        maxValue = 15;
        break;

      case 102:
        if (!GameProgress.rollFor(3) || countSpecials() >= 1) {
          minValue = 0;
          maxValue = 5;
        } else {
          minValue = 0;
          maxValue = 10;
        }
        break;

      default:
        minValue = 0;
        maxValue = 5;
        break;
    }
    return (byte) GameUtil.randomInRange(minValue, maxValue);
  }

  public static final void setMode(int modeValue) {
    mode = modeValue;
  }

  public static final int getMode() {
    return mode;
  }

  public static final int getBoardX() {
    return boardX;
  }

  public static final int getBoardY() {
    return gridY;
  }

  /**
   * Builds a fresh round: lays out the screen from image and font sizes, settles pending profile
   * state, creates the board and enters state 2 so the columns slide in. It returns at once if a
   * round is already set up; reset clears that guard.
   */
  public static void startGame() {
    if (initialized) {
      return;
    }

    score = 0;
    noMovesLeft = false;
    warningShown = false;
    bonusPending = false;
    xpWon = 0;
    goldWon = 0;
    cascadeActive = false;
    maxClear = 0;
    Jewel.computeMaxSize();
    labelFont = BitmapFont.get(0);
    titleFont = BitmapFont.get(1);

    // The board area is the screen above the HUD image (6), minus 80 pixels when a bottom bar is
    // shown, but never less than the height of image 0 plus one line of text.
    int hudHeight = ResourceCache.getHeight(6);
    boardHeight = GameScreen.getScreenHeight() - hudHeight;
    if (GameScreen.isLargeScreen()) {
      boardHeight -= 80;
    }

    if (boardHeight - ResourceCache.getHeight(0) - labelFont.getLineHeight() < 0) {
      boardHeight = ResourceCache.getHeight(0) + labelFont.getLineHeight();
    }

    // gridY = (2*boardHeight + hudHeight - 8*jewelHeight)/2; for example, boardHeight 240, HUD 80
    // and jewel 30 give (480+80-240)/2 = 160.
    gridY = (boardHeight << 1) + (hudHeight - MAX_COL * Jewel.getMaxHeight());
    gridY = gridY >> 1;

    // Centres the board, seven jewels wide, across the screen; for example, screen 240 and jewel
    // 30 give (240-210)/2 = 15.
    boardX = GameScreen.getScreenWidth() - MAX_ROWS * Jewel.getMaxWidth();
    boardX = boardX >> 1;

    // The score box sits at percentOf(84, screenWidth) across and is centred vertically in the
    // board area, clamped to 0.
    scoreX = GameUtil.percentOf(84, GameScreen.getScreenWidth());
    scoreY = boardHeight - ResourceCache.getHeight(4);
    scoreY = scoreY >> 1;
    if (scoreY < 0) {
      scoreY = 0;
    }

    panelY = boardHeight - ResourceCache.getHeight(0);
    panelY = panelY >> 1;

    // Mode 2 applies the pending stored value with code 14 before clearing it, while mode 1 only
    // clears it; both then mark the profile changed and save.
    switch (getMode()) {
      case 2:
        if (GameProgress.hasReservation()) {
          int spent = GameProgress.getReservedGold();
          GameProgress.setReservation(false, 0, 0);
          GameProgress.spendGold(spent, true, 14);
          GameProgress.spendHeart(true);
          GameProgress.save();
        }
        break;

      case 1:
        if (GameProgress.hasReservation()) {
          GameProgress.setReservation(false, 0, 0);
          GameProgress.spendHeart(true);
          GameProgress.save();
        }
        break;
    }

    GameProgress.setInstance(false);
    MainMenu.resetList(-2);
    MainMenu.clearInstance();
    createMenu();
    // The board arrays are allocated fresh each round.
    cells = new Jewel[MAX_ROWS][MAX_COL];
    matchMarks = new byte[MAX_ROWS][MAX_COL];
    lastTypes = new byte[MAX_ROWS][MAX_COL];
    lastSwapTypes = new byte[MAX_ROWS][MAX_COL];
    backupTypes = new byte[MAX_ROWS][MAX_COL];

    // x picks which second-index line receives the run of jewelType, and y is the first index at
    // which the run starts; jewelCountMax limits the run to 4 cells.
    int jewelCountMax = 4;
    int x = GameUtil.randomInRange(0, 7);
    int y = GameUtil.randomInRange(jewelCountMax, 3);
    int jewelCount = 0;

    // Re-rolls until Jewel.isBasicType is false, which gives the type for the run.
    byte jewelType = pickTileType((byte) 100);
    while (Jewel.isBasicType(jewelType)) {
      jewelType = pickTileType((byte) 100);
    }

    // One column gets a short run of the same special jewel at its bottom.
    boolean found = false;
    for (int yy = 0; yy < MAX_COL; yy++) {
      for (int xx = 0; xx < MAX_ROWS; xx++) {
        cells[xx][yy] = new Jewel();
        cells[xx][yy].cellWidth = Jewel.getMaxWidth();
        cells[xx][yy].cellHeight = Jewel.getMaxHeight();
        // In the chosen line, cells before index y get no type here; once the run count is used
        // up, found stops further placement.
        if (yy == x && !found) {
          if (jewelCountMax > 0) {
            if (xx >= y) {
              cells[xx][yy].type = jewelType;
              jewelCountMax--;
            }
          } else {
            found = true;
          }
        } else {
          cells[xx][yy].type = pickTileType((byte) 100);
        }
        // Positions come from the jewel size: the first index times the width across, and the
        // second index times the height down.
        cells[xx][yy].setX(Jewel.getMaxWidth() * xx + getBoardX());
        cells[xx][yy].setY(Jewel.getMaxHeight() * yy + getBoardY());
      }
    }

    resetFlashes();
    // Number of image sets to preload: 5, or 3 on low-memory devices.
    int maxJewels = 5;
    if (GameScreen.isLowMemory()) {
      maxJewels -= 2;
    }
    ImageBank.loadImages(maxJewels);
    fallOffsets = new int[MAX_ROWS];
    columnIndex = 0;
    animTick = 0;
    timeMark = 0;
    tension = 0;
    cursorCol = 3;
    cursorRow = 4;
    lastSelY = -1;
    lastSelX = -1;
    lastType = -1;
    // The status text motion starts from mid-screen, using hold settings 1 and 2.
    popupMotion = new MotionCurve();
    timer = new MotionCurve();
    timer.precompute(GameScreen.getScreenHeight() >> 1, GameScreen.getScreenHeight() >> 1);
    timer.setHold(1, 2);
    BattleScreen.reset();
    ShuffleAnimation.init();
    // The countdown length comes from the profile, and setState(2) plays the start sound.
    setMoves(GameProgress.getTimeLimit());
    setState(2);
    clearSelection(false);
    // Every column starts almost a full screen above its place, at offset -(screenHeight -
    // jewelHeight/2); for example, -(320-15) = -305.
    if (getState() == 2) {
      for (int i = 0; i < fallOffsets.length; i++) {
        fallOffsets[i] = -(GameScreen.getScreenHeight() - (Jewel.getMaxHeight() >> 1));
      }
    }
    // Set last so that tick and render ignore the board until it is complete.
    initialized = true;
  }

  /**
   * Zeroes the scratch marks, returning at once when the array has not been allocated.
   */
  private static void clearMatchMarks() {
    if (matchMarks == null) {
      return;
    }
    for (int x = 0; x < MAX_ROWS; x++) {
      for (int y = 0; y < MAX_COL; y++) {
        matchMarks[x][y] = 0;
      }
    }
  }

  /**
   * Puts every cell back at its resting y after animations have shifted it; x is left unchanged.
   */
  private static void repositionCells() {
    for (int x = 0; x < MAX_ROWS; x++) {
      for (int y = 0; y < MAX_COL; y++) {
        cells[x][y].setY(Jewel.getMaxHeight() * y + getBoardY());
      }
    }
  }

  /**
   * State 2 slides the columns in one at a time, moving the current one by 4.5 jewel heights per
   * frame. With height 30 the speed is 135, so an offset of -305 goes to -170, then -35, and is
   * then snapped to 0. After the last column, the countdown restarts, highlighting turns on and
   * play begins in state 1.
   */
  private static void animateFall() {
    int speed = (Jewel.getMaxHeight() << 2) + (Jewel.getMaxHeight() >> 1);
    if (fallOffsets == null) {
      return;
    }
    if (fallOffsets[columnIndex] + speed >= 0) {
      fallOffsets[columnIndex] = 0;
      columnIndex++;
      if (columnIndex >= fallOffsets.length) {
        fallOffsets = null;
        repositionCells();
        setMoves(GameProgress.getTimeLimit());
        beginSelection();
        setState(1);
      }
      return;
    }
    fallOffsets[columnIndex] += speed;
  }

  /**
   * State 3 works in two phases. The first call gives types to the emptied top cells and lifts
   * them by the deepest gap; later calls lower them each frame until all have landed, and then
   * play resumes.
   */
  private static void updateCascade() {
    try {
      int maxDrop = 0;
      int step = Jewel.getMaxHeight();
      int specialsLeft = 0;

      // The refill type for the first few emptied cells is chosen so that it differs from
      // lastType.
      byte jewelType = pickTileType((byte) 100);
      while (jewelType == lastType) {
        while (Jewel.isBasicType(jewelType = pickTileType((byte) 100))) {
        }
      }

      // Up to specialsLeft emptied cells, counted across all columns, get that type; the rest get
      // random basic-range types.
      specialsLeft = GameUtil.randomInRange(0, 5);
      // Drop speed grows with the deepest gap; for example, height 30 and maxClear 3 give 30 +
      // 15*3 = 75 pixels per frame.
      int dropStep = step + (Jewel.getMaxHeight() >> 1) * maxClear;
      if (!cascadeActive) {
        for (int i = 0; i < MAX_ROWS; i++) {
          if (maxDrop < clearCounts[i]) {
            maxDrop = clearCounts[i];
          }
        }
        maxClear = maxDrop;

        for (int x = 0; x < MAX_ROWS; x++) {
          if (clearCounts[x] != 0) {
            for (int y = 0; y < clearCounts[x]; y++) {
              // Every refilled cell starts maxDrop heights up and all of them drop at the same
              // speed, so they land together; maxDrop 3 at height 30 lifts each by 90.
              dropOffsets[x][y] = maxDrop * Jewel.getMaxHeight();
              if (specialsLeft > 0) {
                cells[x][y].type = jewelType;
                specialsLeft--;
              } else {
                cells[x][y].type = pickTileType((byte) 100);
              }
            }
            cascadeActive = true;
          }
        }
        // Setup ends here, and the drop begins on the next frame.
        return;
      }

      boolean falling = false;
      for (int x = 0; x < MAX_ROWS; x++) {
        if (clearCounts[x] != 0) {
          for (int y = 0; y < clearCounts[x]; y++) {
            dropOffsets[x][y] -= dropStep;
            // Cells keep falling while any offset is still positive; an offset may overshoot below
            // 0 on the last step, but it is not used afterwards.
            if (dropOffsets[x][y] > 0) {
              falling = true;
            }
          }
        }
      }
      if (falling) {
        return;
      }

      // Everything has landed: positions are restored, play resumes and the refill bookkeeping is
      // dropped; if no group of 3 is left, the no-move check runs.
      repositionCells();
      setState(1);
      dropOffsets = (int[][]) null;
      clearCounts = null;
      fallOffsets = null;
      cascadeActive = false;
      if (countLargestMatch() < 3) {
        checkNoMoves(false);
      }
    } catch (Exception err) {
      return;
    }
  }

  /**
   * State 4 counts frames through image set 18. When the set has played through, every HEX cell is
   * emptied and the refill begins in state 3.
   */
  private static void advanceSpecialAnim() {
    animTick++;
    if (animTick >= ImageBank.getImageSet(18).length) {
      for (int x = 0; x < MAX_ROWS; x++) {
        for (int y = 0; y < MAX_COL; y++) {
          if (cells[x][y].type == HEX) {
            cells[x][y].type = NO_JEWEL;
          }
        }
      }
      dropColumns();
      columnIndex = 0;
      fallOffsets = new int[MAX_ROWS];
      setState(3);
    }
  }

  /**
   * State 5 counts animTick down to 0, using the delay set by enterWait, and then starts the same
   * refill.
   */
  private static void waitAndRefill() {
    if (animTick > 0) {
      animTick--;
      return;
    }
    dropColumns();
    columnIndex = 0;
    fallOffsets = new int[MAX_ROWS];
    setState(3);
  }

  /**
   * Public entry point that clears the marks and then waits delay frames in state 5 before
   * refilling.
   */
  public static void enterWait(int delay) {
    clearMatchMarks();
    setState(5);
    animTick = delay;
  }

  /**
   * State 6 first waits columnIndex frames (2 after a pick) so the flashes can start. It then
   * empties the cells marked pendingClear, may place a special, compacts the columns, restarts the
   * tension clock and starts the refill.
   */
  private static void finishClear() {
    if (columnIndex > 0) {
      columnIndex--;
      return;
    }

    for (int x = 0; x < MAX_ROWS; x++) {
      for (int y = 0; y < MAX_COL; y++) {
        if (cells[x][y].selected) {
          cells[x][y].selected = false;
          cells[x][y].type = NO_JEWEL;
        }
      }
    }

    spawnSpecial();
    dropColumns();
    columnIndex = 0;
    fallOffsets = new int[MAX_ROWS];
    clearMatchMarks();
    resetTimer();
    setState(3);
  }

  /**
   * Draws frame image 3 centred across, then fill image 0 clipped to a width that grows with
   * percent out of targetWidth; percent is capped at targetWidth first.
   */
  private static void drawScoreBar(Graphics g, int targetWidth, int percent) {
    if (percent > targetWidth) {
      percent = targetWidth;
    }

    int barX = panelY;
    int progressWidth = GameUtil.percentOf(percent * 100 / targetWidth, ResourceCache.getWidth(0));
    int barOffset = GameScreen.getScreenWidth() - ResourceCache.getWidth(3);
    barOffset = barOffset >> 1;

    GameScreen.drawSprite(g, 3, barOffset, barX, 0);
    GameScreen.pushClip(g);

    // The fill starts at percentOf(28, ...) and percentOf(36, ...) of the frame image's width and
    // height.
    int fillX = barOffset + GameUtil.percentOf(28, ResourceCache.getWidth(3));
    int fillY = barX + GameUtil.percentOf(36, ResourceCache.getHeight(3));
    g.setClip(fillX, fillY, progressWidth, ResourceCache.getHeight(3));
    GameScreen.drawSprite(g, 0, fillX, fillY, 0);
    GameScreen.popClip(g);
  }

  /**
   * Resets the clip to the full screen; paints the background, HUD, tension bar and score box;
   * then writes the remaining seconds centred in the box, showing 0 during the end states.
   */
  private static void drawHud(Graphics g) {
    Graphics graphics = g;
    graphics.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
    GameController.paintBackground(graphics);

    GameScreen.drawSprite(graphics, 6, ResourceCache.centerX(6), boardHeight, 0);
    // Tension is drawn against a maximum of 110, the level past which fever starts.
    drawScoreBar(graphics, 110, tension);
    GameScreen.drawSprite(graphics, 4, scoreX, scoreY, 0);

    int moves = movesLeft;
    if (isBonusPhase()) {
      moves = 0;
    }

    if (labelFont == null) {
      return;
    }

    String label = "" + moves;
    int textX = scoreX + ((ResourceCache.getWidth(4) - labelFont.getStringWidth(label)) >> 1);
    int textY = scoreY + ((ResourceCache.getHeight(4) - labelFont.getLineHeight()) >> 1);
    labelFont.drawString(graphics, label, textX, textY);
  }

  /**
   * Only in play, and only while clearAnim exists, highlighted cells draw their highlight, with
   * its look taken from clearAnim.isHolding.
   */
  private static void drawSelection(Graphics g) {
    Graphics graphics = g;
    switch (getState()) {
      case 1:
        for (int x = 0; x < MAX_ROWS; x++) {
          for (int y = 0; y < MAX_COL; y++) {
            if (cells[x][y].highlighted && clearAnim != null) {
              cells[x][y].drawHighlight(graphics, clearAnim.isHolding());
            }
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Draws one frame of an image set at the cell's drawn position. Frames past the end repeat the
   * last one, so frame 9 of a 6-frame set draws frame 5. A missing set draws nothing.
   */
  public static void drawTileImage(Graphics g, int resId, Jewel cell, int frame) {
    Graphics graphics = g;
    Image[] images = ImageBank.getImageSet(resId);
    if (images == null) {
      return;
    }
    int index = frame;
    if (index > images.length - 1) {
      index = images.length - 1;
    }
    GameScreen.drawImage(graphics, images[index], cell.drawX, cell.drawY, 0);
  }

  /**
   * In play and the end states, every cell draws itself and HEX cells add the special animation at
   * animTick. In state 3, each cell is drawn raised by its drop offset and then put back, so cell
   * positions stay at rest between frames.
   */
  private static void drawBoard(Graphics g) {
    switch (getState()) {
      case 1:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        for (int x = 0; x < MAX_ROWS; x++) {
          for (int y = 0; y < MAX_COL; y++) {
            Jewel cell = cells[x][y];
            cell.draw(g);
            if (cell.type == HEX) {
              drawTileImage(g, HEX, cell, animTick);
            }
            BattleScreen.drawHitAnimation(g, cell);
          }
        }
        break;
      case 3:
        try {
          if (dropOffsets != null) {
            for (int x = 0; x < MAX_ROWS; x++) {
              for (int y = 0; y < MAX_COL; y++) {
                Jewel cell = cells[x][y];
                int baseY = Jewel.getMaxHeight() * y;
                cell.setY(baseY + getBoardY() - dropOffsets[x][y]);
                cell.draw(g);
                cell.setY(baseY + getBoardY());
                BattleScreen.drawHitAnimation(g, cell);
              }
            }
          }
        } catch (Exception e2) {
        }
        break;
      default:
        break;
    }
    BattleScreen.paintFeverFrame(g);
  }

  /**
   * Allocates the flash grids on first use and zeroes them; release drops them, so the next call
   * allocates them again.
   */
  public static void resetFlashes() {
    if (flashStates == null) {
      flashStates = new byte[MAX_ROWS][MAX_COL];
    }
    if (flashFrames == null) {
      flashFrames = new byte[MAX_ROWS][MAX_COL];
    }
    for (int x = 0; x < MAX_ROWS; x++) {
      for (int y = 0; y < MAX_COL; y++) {
        flashStates[x][y] = 0;
        flashFrames[x][y] = 0;
      }
    }
  }

  /**
   * Advances each cell's flash: state 1 waits one frame and becomes 2, and state 2 draws
   * flashFrames of set 24 and steps it, returning to 0 after the last frame. Nothing draws or
   * advances while fever is active.
   */
  private static void drawFlashes(Graphics g) {
    if (BattleScreen.isActive()) {
      return;
    }
    if (flashStates == null || flashFrames == null || ImageBank.getImageSet(24) == null) {
      return;
    }
    for (int x = 0; x < MAX_ROWS; x++) {
      for (int y = 0; y < MAX_COL; y++) {
        if (flashStates[x][y] == 2) {
          drawTileImage(g, 24, cells[x][y], flashFrames[x][y]);
          flashFrames[x][y]++;
          if (flashFrames[x][y] >= ImageBank.getImageSet(24).length) {
            flashFrames[x][y] = 0;
            flashStates[x][y] = 0;
          }
        } else if (flashStates[x][y] == 1) {
          flashStates[x][y] = 2;
        }
      }
    }
  }

  /**
   * Draws the large centred message: text 1 while the board slides in, text 3 at time-out at the
   * timer's position, and text 2 in play only while the timer holds at mid-screen.
   */
  private static void drawStatus(Graphics g) {
    String text = null;
    int y = 0;
    switch (getState()) {
      case 1:
      case 4:
      case 5:
      case 6:
      case 7:
        // State 7 breaks out of the switch before reaching the play branch.
        if (getState() == 7) {
          text = ResourceCache.getString(3);
          y = timer.advance();
          break;
        }
        text = ResourceCache.getString(2);
        timer.tickHold();
        if (timer.isHolding()) {
          y = GameScreen.getScreenHeight() >> 1;
          break;
        }
        return;
      case 2:
        // During the opening slide, the cells are drawn here with each column offset by its
        // fallOffsets entry; drawBoard draws nothing in state 2.
        for (int x = 0; x < MAX_ROWS; x++) {
          for (int yy = 0; yy < MAX_COL; yy++) {
            Jewel cell = cells[x][yy];
            int baseY = Jewel.getMaxHeight() * yy + getBoardY();
            cell.setY(baseY + fallOffsets[x]);
            cell.draw(g);
          }
        }
        text = ResourceCache.getString(1);
        y = timer.advance();
        break;
      default:
        return;
    }

    titleFont.drawString(g, text, titleFont.getCenteredX(text), y);
  }

  /**
   * Draws one frame in layers: HUD and board first, then the layers for the current state, then
   * the status text, flashes and overlay menu last so they sit on top. Nothing is drawn before
   * startGame.
   */
  public static void render(Graphics g) {
    if (!initialized) {
      return;
    }
    Graphics graphics = g;
    switch (getState()) {
      case 1:
        drawHud(graphics);
        drawBoard(graphics);
        // The cursor jewel is drawn only when the sound play command is below the stop command;
        // the same comparison gates the warning sound in updateState.
        if (SoundManager.getPlayCommand() < SoundManager.stopCommand) {
          drawSelectedTile(graphics);
        }
        drawSelection(graphics);
        drawPopup(graphics);
        drawHint(graphics);
        ShuffleAnimation.drawAnimation(graphics);
        BattleScreen.drawStarSweep(graphics);
        break;
      case 2:
        drawHud(graphics);
        drawBoard(graphics);
        break;
      case 3:
        drawHud(graphics);
        drawBoard(graphics);
        drawPopup(graphics);
        drawHint(graphics);
        ShuffleAnimation.drawAnimation(graphics);
        BattleScreen.drawStarSweep(graphics);
        break;
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        drawHud(graphics);
        drawBoard(graphics);
        drawPopup(graphics);
        drawHint(graphics);
        ShuffleAnimation.drawAnimation(graphics);
        BattleScreen.drawStarSweep(graphics);
        drawBonus(graphics);
        break;
      default:
        break;
    }

    drawStatus(graphics);
    drawFlashes(graphics);
    drawOverlay(graphics);
  }

  /**
   * One frame of logic, in this order: countdown and state changes, effects and hints outside the
   * end states, bonus particles, the current state's step, and finally key input.
   */
  public static void tick(int keyState) {
    if (!initialized) {
      return;
    }
    updateState();
    if (!isBonusPhase()) {
      updateHint();
      BattleScreen.checkTimeout();
      ShuffleAnimation.advanceAnimation();
      BattleScreen.finishIfDone();
    }
    if (isBonusActive()) {
      updateParticles();
    }
    switch (getState()) {
      case 2:
        animateFall();
        break;
      case 3:
        updateCascade();
        break;
      case 4:
        advanceSpecialAnim();
        break;
      case 5:
        waitAndRefill();
        break;
      case 6:
        finishClear();
        break;
      case 8:
        startBonusPhase();
        break;
      default:
        break;
    }

    handleKeys();
  }

  /**
   * Counts the group that is connected to a cell and shares its type, using floodMark on a copy of
   * the board in matchMarks. Empty or special start cells give an empty Gem. With countBasic set,
   * value counts the group cells whose original type is basic, and kind is the first such type.
   */
  private static Gem findMatch(int col, int row, boolean countBasic) {
    Gem result = new Gem();
    if (col >= 0 && col <= 7 && row >= 0 && row <= 8) {
      byte type = cells[col][row].type;
      boolean special = cells[col][row].isSpecial();
      if (type != NO_JEWEL && !special) {
        for (int x = 0; x < MAX_ROWS; x++) {
          for (int y = 0; y < MAX_COL; y++) {
            // Both copies are needed: floodMark overwrites matchMarks with MARK_MATCH, so
            // backupTypes keeps the types for the value count.
            matchMarks[x][y] = cells[x][y].type;
            backupTypes[x][y] = matchMarks[x][y];
          }
        }
        floodMark(col, row, type);
        for (int x = 0; x < MAX_ROWS; x++) {
          for (int y = 0; y < MAX_COL; y++) {
            if (matchMarks[x][y] == MARK_MATCH) {
              result.count++;
              if (countBasic && Jewel.isBasicType(backupTypes[x][y])) {
                if (result.kind == -1) {
                  result.kind = backupTypes[x][y];
                }
                result.value++;
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Handles a pick. A group of 3 or more is scored, raises tension and is queued for clearing in
   * state 6; otherwise the cell is tried as a special. Picks are ignored in the end states and
   * while a dialog is open.
   */
  private static void selectCell(int col, int row, boolean fromInput) {
    int bestRow = col;
    int bestCol = row;
    int matchCount = 0;

    if (isBonusPhase()) {
      return;
    }
    if (GameStage.isOpen()) {
      return;
    }

    if (!selectionActive) {
      clearSelection(false);
    }

    Gem count = findMatch(bestRow, bestCol, fromInput);
    matchCount = count.count;

    int matchValue = count.value;

    if (matchCount >= 3) {
      if (selectionActive) {
        selectionActive = false;
        clearSelection(false);
      }

      // Remembered so that the refill avoids this type.
      lastType = cells[bestRow][bestCol].type;
      // Ignore a repeated selection on an unchanged board.
      boolean changed = false;
      for (int y = 0; y < MAX_COL; y++) {
        for (int x = 0; x < MAX_ROWS; x++) {
          if (lastTypes[x][y] != cells[x][y].type || lastSelX != bestRow || lastSelY != bestCol) {
            changed = true;
            break;
          }
        }
        if (changed) {
          break;
        }
      }

      if (!changed) {
        return;
      }

      // The snapshot is taken only for accepted picks.
      for (int y = 0; y < MAX_COL; y++) {
        for (int x = 0; x < MAX_ROWS; x++) {
          lastTypes[x][y] = cells[x][y].type;
        }
      }

      lastSelX = bestRow;
      lastSelY = bestCol;

      BattleScreen.markAdjacent(count);
      // Outside fever, each match adds 10 tension, or 15 with power-up 2; from 105, a plain match
      // reaches 115, which resets tension to 0 and starts fever. During fever the device vibrates
      // instead.
      if (!BattleScreen.isActive()) {
        tension += 10;
        if (GameProgress.hasPowerUp(2)) {
          tension += 5;
        }

        // The tension sound plays when the play-command check passes or when the group had no
        // basic cells.
        if (SoundManager.getPlayCommand() >= SoundManager.stopCommand || matchValue == 0) {
          playScoreSound(tension);
        }

        if (tension > 110) {
          tension = 0;
          BattleScreen.start();
        }
      } else {
        GameScreen.vibrate();
      }

      showPopup(count, bestRow, bestCol, false);
      for (int x = 0; x < MAX_ROWS; x++) {
        for (int y = 0; y < MAX_COL; y++) {
          // Special cells inside the group are not cleared; the rest are flagged for finishClear
          // and start their flash.
          if (matchMarks[x][y] == MARK_MATCH && !cells[x][y].isSpecial()) {
            cells[x][y].selected = true;
            cells[x][y].active = true;
            flashStates[x][y] = 1;
          }
        }
      }

      BattleScreen.resetAnimation();
      // Two frames of delay before finishClear empties the flagged cells.
      columnIndex = 2;
      setState(6);
    } else {
      // With fewer than 3, the cell is tried as a special; if nothing fires, the fever animation
      // stops.
      if (!activateSpecial(bestRow, bestCol)) {
        BattleScreen.stopAnimation();
      }
    }

    // With persistent highlighting on, the groups are shown again; showMatches returns early
    // unless clearSelection has run since its last call.
    if (selectionActive) {
      showMatches();
    }
  }

  /**
   * Fires the special at the cell according to its type: the line specials empty their cell and
   * turn one kind into HEX, BOMB goes to ShuffleAnimation, PLUS clears the area around it, and STAR
   * places BattleScreen ships. Returns whether one fired.
   */
  private static boolean activateSpecial(int col, int row) {
    boolean specialTriggered = false;
    try {
      Jewel cell = cells[col][row];
      Gem result = null;
      byte type = cell.type;

      // This repeat check uses its own snapshot but shares lastSelX and lastSelY with group picks.
      if (cell.isSpecial()) {
        // Ignore a repeated activation on an unchanged board.
        boolean changed = false;
        for (int y = 0; y < MAX_COL; y++) {
          for (int x = 0; x < MAX_ROWS; x++) {
            if (cells[x][y].type != lastSwapTypes[x][y] || lastSelX != col || lastSelY != row) {
              changed = true;
              break;
            }
          }
          if (changed) {
            break;
          }
        }

        if (!changed) {
          return false;
        }

        for (int y = 0; y < MAX_COL; y++) {
          for (int x = 0; x < MAX_ROWS; x++) {
            lastSwapTypes[x][y] = cells[x][y].type;
          }
        }

        lastSelX = col;
        lastSelY = row;
      }

      switch (type) {
        case LASERS_HOR:
          SoundManager.playEffect(22, false);
          cell.type = NO_JEWEL;
          result = clearType((byte) 0);
          specialTriggered = true;
          break;
        case LASERS_VER:
          SoundManager.playEffect(22, false);
          cell.type = NO_JEWEL;
          result = clearType((byte) 1);
          specialTriggered = true;
          break;
        case LIGHTNINGS_UP:
          SoundManager.playEffect(22, false);
          cell.type = NO_JEWEL;
          result = clearType((byte) 2);
          specialTriggered = true;
          break;
        case LIGHTNINGS_RIGHT:
          SoundManager.playEffect(22, false);
          cell.type = NO_JEWEL;
          result = clearType((byte) 3);
          specialTriggered = true;
          break;
        case LIGHTNINGS_DOWN:
          SoundManager.playEffect(22, false);
          cell.type = NO_JEWEL;
          result = clearType((byte) 4);
          specialTriggered = true;
          break;
        case BOMB:
          SoundManager.playEffect(24, false);
          result = blastSpecial(col, row);
          specialTriggered = true;
          break;
        case PLUS:
          SoundManager.playEffect(21, false);
          result = clearArea(col, row);
          specialTriggered = true;
          break;
        case STAR:
          SoundManager.playEffect(26, false);
          result = BattleScreen.fireStar(cell);
          specialTriggered = true;
          break;
        default:
          break;
      }

      // For a non-special cell, showPopup gets null with fill set, so it shows text 70 and drains
      // 4 tension instead of scoring.
      showPopup(result, col, row, !specialTriggered);
    } catch (Exception e2) {
    }
    return specialTriggered;
  }

  /**
   * Turns every cell whose type equals type, or Jewel.toAlternateType(type), into HEX and counts
   * them, then starts the state 4 animation. type is compared directly with cell types, so
   * LASERS_HOR clears cells of type 0 and its alternate.
   */
  private static Gem clearType(byte type) {
    try {
      Gem count = new Gem();
      for (int x = 0; x < MAX_ROWS; x++) {
        for (int y = 0; y < MAX_COL; y++) {
          byte cellType = cells[x][y].type;
          if (cellType == type || cellType == Jewel.toAlternateType(type)) {
            cells[x][y].type = HEX;
            count.count++;
          }
        }
      }

      clearMatchMarks();
      animTick = 0;
      setState(4);
      return count;
    } catch (Exception err) {
      return null;
    }
  }

  /**
   * Delegates to ShuffleAnimation with the bomb cell; the Gem it returns feeds the popup.
   */
  private static Gem blastSpecial(int x, int y) {
    return ShuffleAnimation.explodeBomb(cells[x][y]);
  }

  /**
   * Marks the cell and up to 8 neighbours as HEX, skipping special neighbours and staying within
   * 0..6 across and 0..7 down. A corner cell at (0,0) marks itself and 3 others, for a count of 4.
   */
  private static Gem clearArea(int x, int y) {
    try {
      Gem count = new Gem();
      cells[x][y].type = HEX;
      count.count++;

      if (x > 0) {
        if (!cells[x - 1][y].isSpecial()) {
          cells[x - 1][y].type = HEX;
          count.count++;
        }
        if (y > 0 && !cells[x - 1][y - 1].isSpecial()) {
          cells[x - 1][y - 1].type = HEX;
          count.count++;
        }
        if (y < 7 && !cells[x - 1][y + 1].isSpecial()) {
          cells[x - 1][y + 1].type = HEX;
          count.count++;
        }
      }

      if (x < 6) {
        if (!cells[x + 1][y].isSpecial()) {
          cells[x + 1][y].type = HEX;
          count.count++;
        }
        if (y > 0 && !cells[x + 1][y - 1].isSpecial()) {
          cells[x + 1][y - 1].type = HEX;
          count.count++;
        }
        if (y < 7 && !cells[x + 1][y + 1].isSpecial()) {
          cells[x + 1][y + 1].type = HEX;
          count.count++;
        }
      }

      if (y > 0 && !cells[x][y - 1].isSpecial()) {
        cells[x][y - 1].type = HEX;
        count.count++;
      }
      if (y < 7 && !cells[x][y + 1].isSpecial()) {
        cells[x][y + 1].type = HEX;
        count.count++;
      }

      clearMatchMarks();
      setState(4);
      animTick = 0;
      return count;
    } catch (Exception err) {
      return null;
    }
  }

  /**
   * Counts empty cells per column into clearCounts, then shifts each column's types downward so
   * the gaps move to the top. Only types move; the Jewel objects and their x positions stay put.
   */
  private static void dropColumns() {
    try {
      cascadeActive = false;
      maxClear = 0;
      dropOffsets = new int[MAX_ROWS][MAX_COL];
      clearCounts = new int[MAX_ROWS];
      int[] emptyCounts = new int[MAX_ROWS];

      // The outer loop walks the second index and the inner loop the first, so the counts are kept
      // per first index, one for each empty cell.
      for (int x = 0; x < MAX_COL; x++) {
        for (int y = 6; y > -1; y--) {
          if (cells[y][x].isEmpty()) {
            emptyCounts[y]++;
            clearCounts[y]++;
          }
        }
      }

      // Shift each column down once per empty cell it holds.
      for (int x = 0; x < MAX_ROWS; x++) {
        if (emptyCounts[x] > 0) {
          int y = x;
          while (emptyCounts[x] > 0) {
            for (int yy = 7; yy > -1; yy--) {
              if (cells[y][yy].isEmpty()) {
                for (int yyy = yy; yyy > -1; yyy--) {
                  if (yyy - 1 > -1) {
                    cells[y][yyy].type = cells[y][yyy - 1].type;
                  }
                }
              }
            }
            // Each pass leaves the topmost cell empty for the refill.
            cells[y][0].type = NO_JEWEL;
            emptyCounts[x]--;
          }
        }
      }
    } catch (Exception err) {
    }
  }

  /**
   * True if any cell currently has this type; spawnSpecial uses it to keep each line special
   * unique on the board.
   */
  private static boolean hasType(int type) {
    for (int x = 0; x < MAX_ROWS; x++) {
      for (int y = 0; y < MAX_COL; y++) {
        if (cells[x][y].type == type) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * May place one special in the first empty cell after a clear. A random index into
   * LevelTables.sequence picks the candidate and is re-rolled while it is 1, 2 or 6; the matching
   * GameProgress.rollFor chance and a board-wide limit then decide whether it is placed.
   */
  private static void spawnSpecial() {
    try {
      boolean chance = false;
      int roll = 0;
      do {
        chance = false;
        int index = GameUtil.randomInRange(0, LevelTables.sequence.length);
        roll = index;
        switch (index) {
          case 1:
          case 2:
          case 6:
            chance = true;
            break;
        }

      } while (chance);

      int counter0 = 0;
      int counter1 = 0;
      int counter2 = 0;
      int counter3 = 0;
      int counter5 = 0;
      int targetCell = 0;
      int targetRow = 0;

      // An index past the end of the table places nothing.
      if (roll > LevelTables.sequence.length - 1) {
        return;
      }

      // Counts the existing cells of each kind for the limits used below.
      for (int i = 0; i < MAX_ROWS; i++) {
        for (int y = 0; y < MAX_COL; y++) {
          Jewel cellRef = cells[i][y];
          if (cellRef.isWildcard()) {
            counter0++;
          }
          if (cellRef.isBomb()) {
            counter1++;
          }
          if (cellRef.isPowerType()) {
            counter2++;
          }
          if (cellRef.isStar()) {
            counter5++;
          }
          if (cellRef.isBasic()) {
            counter3++;
          }
        }
      }
      // With no empty cell both indices run past the board and the catch ends the spawn.
      boolean foundEmpty = false;
      for (targetCell = 0; targetCell < MAX_ROWS; targetCell++) {
        for (targetRow = 0; targetRow < MAX_COL; targetRow++) {
          if (cells[targetCell][targetRow].isEmpty()) {
            foundEmpty = true;
            break;
          }
        }
        if (foundEmpty) {
          break;
        }
      }

      // Index 0 places PLUS if there are fewer than 2 wildcards; 3 places a mode 102 type if no
      // cell is basic; 4 places STAR if there is no star; 5 places BOMB if there is no power type;
      // 7 places a mode 101 type if there are fewer than 2 bombs and that type is absent.
      switch (roll) {
        case 0:
          if (GameProgress.rollFor(0) && counter0 < 2) {
            cells[targetCell][targetRow].type = PLUS;
          }
          break;
        case 3:
          if (GameProgress.rollFor(3) && counter3 < 1) {
            cells[targetCell][targetRow].type = pickTileType((byte) 102);
          }
          break;
        case 4:
          if (GameProgress.rollFor(4) && counter5 < 1) {
            cells[targetCell][targetRow].type = STAR;
          }
          break;
        case 5:
          if (GameProgress.rollFor(5) && counter2 < 1) {
            cells[targetCell][targetRow].type = BOMB;
          }
          break;
        case 7:
          if (GameProgress.rollFor(7) && counter1 < 2) {
            byte type = pickTileType((byte) 101);
            if (!hasType(type)) {
              cells[targetCell][targetRow].type = type;
            }
          }
          break;
        default:
          break;
      }
    } catch (Exception err) {
    }
  }

  /**
   * Recursive flood fill over matchMarks. From the cell it walks each of four directions while the
   * next cell still holds type or its alternate, marking each step MARK_MATCH and recursing from
   * there. Each step is marked before recursing, so marked cells stop later walks and the
   * recursion ends.
   */
  private static void floodMark(int x, int y, byte type) {
    try {
      int count = 0;
      // Empty cells and already-marked values never start a fill.
      if (type == NO_JEWEL || type == MARK_MATCH) {
        return;
      }
      int x0 = x;
      int y0 = y;
      while (countRun(3, type, x0, y0) > 0) {
        matchMarks[--x0][y0] = MARK_MATCH;
        floodMark(x0, y0, type);
      }
      x0 = x;
      y0 = y;
      while (countRun(1, type, x0, y0) > 0) {
        matchMarks[x0][--y0] = MARK_MATCH;
        floodMark(x0, y0, type);
      }
      x0 = x;
      y0 = y;
      while (countRun(2, type, x0, y0) > 0) {
        matchMarks[x0][++y0] = MARK_MATCH;
        floodMark(x0, y0, type);
      }
      x0 = x;
      y0 = y;

      while (countRun(4, type, x0, y0) > 0) {
        x0++;
        matchMarks[x0][y0] = MARK_MATCH;
        floodMark(x0, y0, type);
      }

      matchMarks[x][y] = MARK_MATCH;
    } catch (Exception err) {
    }
  }

  // Directions 1 and 2 walk the second index down and up, 3 and 4 the first.
  private static int countRun(int direction, byte type, int x, int y) {
    // Counts the consecutive cells in matchMarks, starting next to the given cell, that hold type
    // or its alternate; floodMark only checks whether the count is above 0. MARK_MATCH or any
    // other value stops the run.
    int count = 0;
    switch (direction) {
      case 1:
        for (int yy = y - 1; yy >= 0; yy--) {
          if (matchMarks[x][yy] != type && matchMarks[x][yy] != Jewel.toAlternateType(type)) {
            break;
          }
          count++;
        }
        break;
      case 2:
        for (int yy = y + 1; yy < MAX_COL; yy++) {
          if (matchMarks[x][yy] != type && matchMarks[x][yy] != Jewel.toAlternateType(type)) {
            break;
          }
          count++;
        }
        break;
      case 3:
        for (int xx = x - 1; xx >= 0; xx--) {
          if (matchMarks[xx][y] != type && matchMarks[xx][y] != Jewel.toAlternateType(type)) {
            break;
          }
          count++;
        }
        break;
      case 4:
        for (int xx = x + 1; xx < MAX_ROWS; xx++) {
          if (matchMarks[xx][y] != type && matchMarks[xx][y] != Jewel.toAlternateType(type)) {
            break;
          }
          count++;
        }
        break;
      default:
        break;
    }
    return count;
  }

  /**
   * Only a pointer release picks. It finds the first cell whose jewel-sized drawn rectangle contains
   * the point, moves the cursor there and selects that cell; other pointer statuses and misses are
   * ignored.
   */
  public static void handleTouch(int x, int y, int status) {
    switch (status) {
      case TouchInput.POINTER_STATUS_RELEASED:
        int selectCol = 0;
        int selectRow = 0;
        boolean found = false;
        int[] pointerRectangle = new int[4];
        for (int i = 0; i < MAX_ROWS; i++) {
          if (found) {
            break;
          }
          for (int k = 0; k < MAX_COL; k++) {
            if (found) {
              break;
            }
            GameUtil.setRect(pointerRectangle, cells[i][k].drawX, cells[i][k].drawY, Jewel.getMaxWidth(), Jewel.getMaxHeight());
            if (GameUtil.rectContains(pointerRectangle, x, y)) {
              found = true;
              cursorCol = i;
              cursorRow = k;
              selectCell(i, k, true);
            }
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Reads the key state once per tick. Game key 64 leaves through command 7; 4 and 8 move the
   * cursor across 0..6 with wrap-around; 1 and 2 move it through 0..7 with wrap-around; and 16
   * picks. Each recognised key clears the key state, even in the end states where the move itself
   * is blocked.
   */
  private static void handleKeys() {
    int keysPressed = GameScreen.getLastKeyCode();
    if (!isBonusPhase() && GameScreen.keyToBitmask(keysPressed) == GameScreen.FLAG_SOFTKEY1) {
      onCommand(7);
      GameScreen.resetKeys();
    }

    if (GameScreen.keyToBitmask(keysPressed) == GameScreen.FLAG_LEFT) {
      if (!isBonusPhase()) {
        cursorCol = cursorCol > 0 ? cursorCol - 1 : 6;
      }
      GameScreen.resetKeys();
    }
    if (GameScreen.keyToBitmask(keysPressed) == GameScreen.FLAG_RIGHT) {
      if (!isBonusPhase()) {
        cursorCol = cursorCol < 6 ? cursorCol + 1 : 0;
      }
      GameScreen.resetKeys();
    }
    if (GameScreen.keyToBitmask(keysPressed) == GameScreen.FLAG_UP) {
      if (!isBonusPhase()) {
        cursorRow = cursorRow > 0 ? cursorRow - 1 : 7;
      }
      GameScreen.resetKeys();
    }
    if (GameScreen.keyToBitmask(keysPressed) == GameScreen.FLAG_DOWN) {
      if (!isBonusPhase()) {
        cursorRow = cursorRow < 7 ? cursorRow + 1 : 0;
      }
      GameScreen.resetKeys();
    }
    if (GameScreen.keyToBitmask(keysPressed) == GameScreen.FLAG_CENTER) {
      if (!isBonusPhase()) {
        selectCell(cursorCol, cursorRow, true);
      }
      GameScreen.resetKeys();
    }
  }

  /**
   * Draws the cursor cell's own image set centred over the cell, so larger frames overhang evenly:
   * a 36-pixel frame on a 30-pixel cell shifts 3 pixels left and up. HEX cells are skipped.
   */
  private static void drawSelectedTile(Graphics g) {
    Graphics graphics = g;
    Jewel cell = cells[cursorCol][cursorRow];
    byte jewelType = cell.type;
    switch (jewelType) {
      case HEX:
        return;
      default:
        Image[] images = ImageBank.getImageSet(jewelType);
        if (images == null) {
          return;
        }
        Image image = images[animFrame];
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int drawX = cell.drawX;
        int drawY = cell.drawY;
        drawX -= imageWidth - Jewel.getMaxWidth() >> 1;
        drawY -= imageHeight - Jewel.getMaxHeight() >> 1;
        GameScreen.drawImage(graphics, image, drawX, drawY, 0);
        // Pulse the cursor jewel back and forth through its frames.
        if (animDelay > 0) {
          // The frame moves every second call, because animDelay alternates between 0 and 1, and
          // it bounces between 0 and the last index.
          if (!animReverse) {
            animFrame++;
            if (animFrame >= (images.length - 1)) {
              animReverse = true;
            }
          } else {
            animFrame--;
            if (animFrame <= 0) {
              animReverse = false;
            }
          }
          animDelay = 0;
        } else {
          animDelay++;
        }
    }
  }

  /**
   * Scans the cells in order and returns the size of the first group of 3 or more. If none exists,
   * it returns the last cell's group size, so callers only compare the result with 3. matchMarks
   * is left holding the last group tried, which showMatches reads for highlighting.
   */
  private static int countLargestMatch() {
    int maxMatch = 0;
    boolean found = false;
    for (int row = 0; row < MAX_ROWS; row++) {
      for (int col = 0; col < MAX_COL; col++) {
        Gem count = findMatch(row, col, false);
        maxMatch = count.count;
        if (maxMatch >= 3) {
          found = true;
          break;
        }
      }
      if (found) {
        break;
      }
    }
    return maxMatch;
  }

  /**
   * If a group of 3 exists, the highlights are cleared, instantly or after the delay; otherwise
   * noMovesLeft lets updateHint create a match.
   */
  private static void checkNoMoves(boolean instant) {
    int maxMatches = countLargestMatch();
    if (maxMatches >= 3) {
      clearSelection(instant);
    } else {
      noMovesLeft = true;
    }
  }

  // When no move is left, recolours two cells next to a random one to form a match.
  private static void updateHint() {
    // Up to 56 random tries: a base cell is drawn with randomInRange(0, 3) and (0, 4), then the
    // next two cells across (flip) or down get its type. Each of the three must be neither special
    // nor basic by Jewel's tests.
    if (noMovesLeft && hintCells == null) {
      hintCells = new Jewel[2];
      boolean found = false;
      int loopCounts = 0;
      while (!found && loopCounts < MAX_ROWS * MAX_COL) {
        loopCounts++;
        GameUtil.seedRandom(GameUtil.currentTimeSquared());
        int direction = GameUtil.randomInRange(0, 3);
        int position = GameUtil.randomInRange(0, 4);
        boolean flip = GameUtil.randomInRange(0, 10) > 5;
        Jewel baseCell = cells[direction][position];
        if (!baseCell.isSpecial() && !baseCell.isBasic()) {
          byte hintType = baseCell.type;
          direction += flip ? 1 : 0;
          position += flip ? 0 : 1;
          Jewel baseCell1 = cells[direction][position];
          if (!baseCell1.isSpecial() && !baseCell1.isBasic()) {
            hintCells[0] = cells[direction][position];
            hintCells[0].type = hintType;
            direction += flip ? 1 : 0;
            position += flip ? 0 : 1;
            Jewel baseCell2 = cells[direction][position];
            if (!baseCell2.isSpecial() && !baseCell2.isBasic()) {
              hintCells[1] = cells[direction][position];
              hintCells[1].type = hintType;
              found = true;
              animTick = 0;
            }
          }
        }
      }
    }

    // Once a hint exists, animTick runs through image set 18. Afterwards hintCells is cleared; if
    // a group of 3 now exists, play returns to normal, and otherwise another hint is tried on the
    // next tick.
    if (noMovesLeft && hintCells != null) {
      animTick++;
      if (animTick >= ImageBank.getImageSet(18).length) {
        hintCells = null;
        int maxMatch = countLargestMatch();
        if (maxMatch >= 3) {
          clearSelection(false);
          noMovesLeft = false;
        }
      }
    }
  }

  /**
   * Plays the HEX animation over each recoloured hint cell.
   */
  private static void drawHint(Graphics g) {
    Graphics graphics = g;
    if (hintCells != null && noMovesLeft) {
      for (int i = 0; i < hintCells.length; i++) {
        Jewel cell = hintCells[i];
        if (cell == null) {
          continue;
        }
        drawTileImage(graphics, HEX, cell, animTick);
      }
    }
  }

  /**
   * Highlights the group found by countLargestMatch, which leaves it in matchMarks; persistent
   * mode uses hold settings (3, -1) and the timed mode uses (2, 4). It runs only once until
   * clearSelection resets markersDirty, and without a group it falls through to the no-move check.
   */
  private static void showMatches() {
    if (markersDirty) {
      return;
    }
    markersDirty = true;
    int largestMatch = countLargestMatch();
    if (largestMatch >= 3) {
      clearAnim = new MotionCurve();
      if (selectionActive) {
        clearAnim.setHold(3, -1);
      } else {
        clearAnim.setHold(2, 4);
      }
      for (int y = 0; y < MAX_COL; y++) {
        for (int x = 0; x < MAX_ROWS; x++) {
          if (matchMarks[x][y] == MARK_MATCH) {
            cells[x][y].highlighted = true;
          }
        }
      }
    } else {
      checkNoMoves(true);
    }
  }

  /**
   * Sets up the floating text near the cell and adds the score. Counts 6-9 use text 4, 10-12 text
   * 5, 13-15 text 6, 16-17 text 7, and 18 or more text 8. The score rises by
   * count*100*weightOfKind: 7 cells with weight 2 add 1400 and show '+700 x2'.
   */
  private static void showPopup(Gem result, int index0, int index1, boolean fill) {
    int count = 0;
    String title = "";
    boolean populate = false;
    if (fill) {
      popupText = "";
      bonusText = ResourceCache.getString(70);
      populate = true;
      if (tension > 0) {
        tension -= 4;
        if (tension < 0) {
          tension = 0;
        }
      }
    }
    if (result != null) {
      count = result.count;
      if (count >= 6 && count <= 9) {
        title = ResourceCache.getString(4);
      }
      if (count >= 10 && count <= 12) {
        title = ResourceCache.getString(5);
      }
      if (count >= 13 && count <= 15) {
        title = ResourceCache.getString(6);
      }
      if (count >= 16 && count <= 17) {
        title = ResourceCache.getString(7);
      }
      if (count >= 18) {
        title = ResourceCache.getString(8);
      }
      bonusText = title;
      if (result.value > 0) {
        SoundManager.playEffect(23, false);
        popupText = "+" + count * 100 + " x" + result.weightOfKind();
      } else {
        popupText = "+" + count * 100;
      }
      score += count * (100 * result.weightOfKind());
      populate = true;
    }
    if (populate) {
      popupX = cells[index0][index1].drawX - (Jewel.getMaxWidth() >> 1);
      popupY = cells[index0][index1].drawY - (Jewel.getMaxHeight() >> 1);
      // The popup shows for 550 ms and rises along popupMotion, precomputed from 0 to
      // percentOf(35, screenHeight).
      popupUntil = System.currentTimeMillis() + 550L;
      popupMotion.precompute(0, GameUtil.percentOf(35, GameScreen.getScreenHeight()));
      popupVisible = true;
    }
  }

  private static int clampPopupX(int x, int width) {
    if (x < 1) {
      x = 0;
    }
    if (x + width > GameScreen.getScreenWidth() - 1 - width) {
      x = GameScreen.getScreenWidth() - 1 - width;
    }
    return x;
  }

  /**
   * Draws the two popup lines, each rising along popupMotion, and hides them once popupUntil has
   * passed; it then always writes the score centred above the tension bar.
   */
  private static void drawPopup(Graphics g) {
    try {
      if (popupVisible) {
        int size0 = labelFont.getStringWidth(popupText);
        int size1 = titleFont.getStringWidth(bonusText);
        int offset0 = 0;
        int offset1 = 0;
        if (size0 <= size1) {
          offset0 = size1 - size0 >> 1;
        } else {
          offset1 = size0 - size1 >> 1;
        }
        labelFont.drawString(g, popupText, clampPopupX(popupX + offset0, size0), popupY - popupMotion.advance());
        titleFont.drawString(g, bonusText, clampPopupX(popupX + offset1, size1), (popupY - popupMotion.advance()) + titleFont.getLineHeight() + 1);
        if (popupUntil < System.currentTimeMillis()) {
          popupVisible = false;
          popupUntil = 0L;
        }
      }
    } catch (Exception err) {
    }

    try {
      scoreText = "" + getScore();
      int textX = GameScreen.getScreenWidth() - ResourceCache.getWidth(3);
      textX = textX >> 1;
      int textY = panelY - labelFont.getLineHeight();
      int padding = labelFont.getLineHeight() >> 2;
      textY -= padding;
      int textLeft = textX - (labelFont.getStringWidth(scoreText) >> 1);
      textX = textLeft + (labelFont.maxAdvance >> 1);
      labelFont.drawString(g, scoreText, textX, textY);
    } catch (Exception e2) {
    }
  }

  /**
   * Counts the cells for which isBasic is true, skipping unbuilt ones; pickTileType widens its
   * range only when this count is 0.
   */
  private static int countSpecials() {
    int count = 0;
    for (int y = 0; y < MAX_ROWS; y++) {
      for (int x = 0; x < MAX_COL; x++) {
        if (cells[y][x] == null) {
          continue;
        }
        if (cells[y][x].isBasic()) {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Command 7 hides the menu and stops the game, 12 saves, 22 ends the level, and 30 checks for a
   * level change.
   */
  public static void onCommand(int command) {
    switch (command) {
      case 7:
        setMenuVisible(false);
        GameScreen.stopGame();
        return;
      case 12:
        saveScore();
        return;
      case 22:
        handleLevelEnd();
        return;
      case 30:
        checkLevelUp();
        break;
      default:
        break;
    }
  }

  /**
   * Paints the overlay widgets over the board, except in the end states.
   */
  private static void drawOverlay(Graphics graphics) {
    if (isBonusPhase()) {
      return;
    }
    FocusNavigator.layoutAndPaint(graphics, MainMenu.getList(GAME_OVERLAYS_GAMEPLAY), -1, -1, -1, -1, -1, 0, 0);
  }

  /**
   * Forwards pointer input to the overlay widgets, except in the end states or before startGame.
   */
  public static void handlePointer(int x, int y, int type) {
    if (isBonusPhase() || !initialized) {
      return;
    }
    FocusNavigator.dispatchInput(MainMenu.getList(GAME_OVERLAYS_GAMEPLAY), type, x, y);
  }

  public static void setMenuVisible(boolean value) {
    if (menuButton != null) {
      menuButton.setActive(value);
    }
  }

  /**
   * Rebuilds the overlay list with a single button using image 24, placed a quarter of that
   * image's width and height from the top left, and selects it.
   */
  private static void createMenu() {
    MainMenu.resetList(GAME_OVERLAYS_GAMEPLAY);
    int iconId = 24;
    int buttonY = ResourceCache.getHeight(iconId) >> 2;
    int buttonX = ResourceCache.getWidth(iconId) >> 2;
    menuButton = new Widget(buttonX, buttonY, 24, -1, -1, 7);
    MainMenu.addWidget(menuButton, GAME_OVERLAYS_GAMEPLAY);
    FocusNavigator.select(MainMenu.getList(GAME_OVERLAYS_GAMEPLAY), 0);
    menuButton.showFocusFrame = false;
  }

  /**
   * Only states 2 and 7 have entry sounds.
   */
  private static void playStateSound(int nextState) {
    int soundId = 0;
    switch (nextState) {
      case 2:
        soundId = 25;
        break;
      case 7:
        soundId = 20;
        break;
      default:
        return;
    }
    SoundManager.playEffect(soundId, false);
  }

  /**
   * Maps tension to soundIds by tension/10 - 1, clamped to the table: 10 picks index 0, 55 picks
   * index 4, and 150 picks index 9.
   */
  private static void playScoreSound(int tension) {
    int index = tension / 10 - 1;
    if (index < 0) {
      index = 0;
    }
    if (index > soundIds.length - 1) {
      index = soundIds.length - 1;
    }
    SoundManager.playEffect(soundIds[index], false);
  }

  /**
   * Reads the level (5), bonus percent (4) and XP total (6) from the profile; the level and bonus
   * percent setters write their values back.
   */
  public static void loadState() {
    setLevel(GameProgress.getValue(5));
    setBonusPercent(GameProgress.getValue(4));
    int score = GameProgress.getValue(6);
    setXpTotal(score);
    MainMenu.setFrame(score);
  }

  public static final int getScore() {
    return score;
  }

  public static final int getGoldWon() {
    return goldWon;
  }

  private static void addGold(int amount) {
    goldWon += amount;
    SoundManager.playEffect(1, false);
  }

  /**
   * Levels below 1 are raised to 1 and saved.
   */
  public static final int getLevel() {
    if (level < 1) {
      setLevel(1);
    }
    return level;
  }

  public static final void setLevel(int levelValue) {
    level = levelValue;
    GameProgress.setValue(5, levelValue, true);
  }

  private static int getBonusPercent() {
    return bonusPercent;
  }

  private static void setBonusPercent(int livesValue) {
    bonusPercent = livesValue;
    GameProgress.setValue(4, livesValue, true);
  }

  /**
   * Returns the index of the first threshold that is above the value, which is how many thresholds
   * the value meets; with thresholds 0, 100 and 500, a value of 250 gives 2.
   */
  private static int findBucket(int threshold) {
    int i = 0;
    for (i = 0; i < Tables.thresholds.length; i++) {
      if (threshold >= Tables.thresholds[i]) {
        continue;
      }
      break;
    }
    return i;
  }

  private static int getLevelFor(int threshold) {
    return Tables.levelValues[findBucket(threshold)];
  }

  public static final int getBonusPercentFor(int threshold) {
    return Tables.infoValues[findBucket(threshold)];
  }

  private static void setXpTotal(int score) {
    xpTotal = score;
  }

  public static final int getXpTotal() {
    return xpTotal;
  }

  public static final int getXpWon() {
    return xpWon;
  }

  private static void addXp(int amount) {
    xpWon += amount;
    SoundManager.playEffect(0, false);
  }

  /**
   * Returns the threshold after the current bucket, capped at the last entry.
   */
  public static final int getNextThreshold() {
    int nextIndex = findBucket(getXpTotal());
    if (nextIndex > Tables.thresholds.length - 1) {
      nextIndex = Tables.thresholds.length - 1;
    }
    return Tables.thresholds[nextIndex];
  }

  /**
   * Mode 1 ends the level directly, while mode 2 goes through awardStageReward.
   */
  private static void onLevelAction() {
    switch (getMode()) {
      case 1:
        handleLevelEnd();
        break;
      case 2:
        awardStageReward();
        return;
      default:
        break;
    }
  }

  /**
   * When the score beats the stage target, adds the stage's XP and gold, then passes to screen 21
   * with command 30 queued, which onCommand maps to checkLevelUp; otherwise the level check runs
   * straight away.
   */
  private static void awardStageReward() {
    if (GameProgress.advanceStageIfBeaten()) {
      int index = GameProgress.getStage();
      int score = getXpTotal();
      int increment = Tables.stageXp[index];
      score += increment;
      addXp(increment);
      GameProgress.setValue(6, score, true);
      setXpTotal(score);
      MainMenu.startAnimation(score);
      increment = Tables.stageGold[index];
      addGold(increment);
      MainMenu.setPendingCommand(30);
      GameController.setState(21);
      return;
    }
    checkLevelUp();
  }

  /**
   * Compares the bucket for the XP total with the one saved in profile value 7. When they
   * differ, the new level and bucket are saved, one gold is added, and screen 15 follows with
   * command 22 queued, which onCommand maps to handleLevelEnd.
   */
  private static void checkLevelUp() {
    int xpTotal = getXpTotal();
    int nextLevel = findBucket(xpTotal);
    int currentLevel = GameProgress.getValue(7);
    if (currentLevel != nextLevel) {
      setLevel(getLevelFor(xpTotal));
      GameProgress.setValue(7, nextLevel, true);
      int bonus = 1;
      addGold(bonus);
      MainMenu.setPendingCommand(22);
      GameController.setState(15);
      return;
    }
    handleLevelEnd();
  }

  /**
   * Adds one gold per full 20000 points (45000 gives 2), releases the board and records the
   * result. In mode 2, a score above the top entry is pushed first and opens screen 10; otherwise
   * the score is saved and inserted into the table.
   */
  private static void handleLevelEnd() {
    int scoreChunks = getScore() / 20000;
    if (scoreChunks > 0) {
      addGold(scoreChunks);
    }
    release();
    switch (getMode()) {
      case 1:
        saveScore();
        break;
      case 2:
        if (getScore() > getTopScore()) {
          pushScore(getScore());
          GameController.setState(10);
          return;
        }
        saveScore();
        recordScore(getScore());
        return;
      default:
        break;
    }
  }

  /**
   * Adds the gold won to profile value 2 and moves to screen 13 with command 14 queued.
   */
  private static void saveScore() {
    GameProgress.addValue(2, getGoldWon(), true);
    MainMenu.setPendingCommand(14);
    GameController.setState(13);
  }

  /**
   * State 8: once the result text's motion ends, the per-frame step is set to a quarter of the
   * pending bonus, at least 1 (1000 gives 250). A 2-second wait starts, 15 particles spawn in a
   * band around the text, and state 9 begins.
   */
  private static void startBonusPhase() {
    switch (getState()) {
      case 8:
        if (timer.isFinished()) {
          bonusStep = pendingBonus >> 2;
          if (bonusStep < 1) {
            bonusStep = 1;
          }
          setMoves(2);
          barPositions = new int[4];
          barPositions[0] = GameUtil.percentOf(20, GameScreen.getScreenWidth());
          // hudY is the text position that drawBonus last set from the timer.
          barPositions[1] = hudY - (titleFont.getLineHeight() << 1);
          barPositions[2] = GameUtil.percentOf(60, GameScreen.getScreenWidth());
          barPositions[3] = (titleFont.getLineHeight() << 1) + titleFont.getLineHeight();
          particles = new FrameAnimation[15];
          for (int i = 0; i < particles.length; i++) {
            particles[i] = new FrameAnimation();
            particles[i].init(barPositions[0], barPositions[1], barPositions[2], barPositions[3]);
          }
          particlesActive = true;
          setState(9);
        }
        break;
      default:
        break;
    }
  }

  /**
   * True only in state 9, after the timer's motion has finished and while particles are active.
   */
  private static final boolean isBonusActive() {
    if (timer != null) {
      if (getState() == 9 && timer.isFinished() && particlesActive) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Advances each particle and restarts any that has finished inside the same rectangle, so the
   * count stays at 15.
   */
  private static final void updateParticles() {
    try {
      if (particles == null) {
        return;
      }
      for (int i = 0; i < particles.length; i++) {
        if (particles[i] == null) {
          continue;
        }
        particles[i].advance();
        if (!particles[i].bBurst) {
          particles[i].init(barPositions[0], barPositions[1], barPositions[2], barPositions[3]);
        }
      }
    } catch (Exception err) {
    }
  }

  /**
   * Removes the particles and their rectangle; isBonusActive is false from then on.
   */
  private static void clearParticles() {
    particlesActive = false;
    if (particles != null) {
      for (int i = 0; i < particles.length; i++) {
        particles[i] = null;
      }
      particles = null;
    }
    barPositions = null;
  }

  /**
   * Draws the particles while the bonus is active, then text 71 with the bonus percent and '%' over the
   * starting bonus figure, then moves the pending bonus into the score.
   */
  private static void drawBonus(Graphics g) {
    Graphics graphics = g;
    if (isBonusActive()) {
      try {
        if (particles != null) {
          for (int i = 0; i < particles.length; i++) {
            if (particles[i] != null && particles[i].bBurst) {
              particles[i].draw(graphics);
            }
          }
        }
      } catch (Exception err) {
      }
    }

    switch (getState()) {
      case 8:
      case 9:
        String percentLabel = ResourceCache.getString(71);
        percentLabel = percentLabel + getBonusPercent() + "%";
        hudY = timer.advance();
        hudY = timer.advance();
        titleFont.drawString(graphics, percentLabel, titleFont.getCenteredX(percentLabel), hudY);
        hudY += titleFont.getLineHeight();
        percentLabel = "" + bonusShown;
        titleFont.drawString(graphics, percentLabel, titleFont.getCenteredX(percentLabel), hudY);
        break;
      default:
        break;
    }

    // Transfers the pending bonus into the score a step per frame.
    switch (getState()) {
      case 9:
      case 10:
        // The transfer runs only after state 9's wait has ended; a pending 1000 with step 250
        // moves 250 per frame over 4 frames.
        if (pendingBonus > 0 && bonusPending) {
          if (pendingBonus < bonusStep) {
            bonusStep = pendingBonus;
            bonusPending = false;
          }
          score += bonusStep;
          pendingBonus -= bonusStep;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Five score slots and three resource keys; the remaining keys stay 0 and getScoreRowHeight skips
   * them.
   */
  public static void initScores() {
    highScores = new int[5];
    scoreKeys = new int[5];
    scoreKeys[0] = 117;
    scoreKeys[1] = 118;
    scoreKeys[2] = 119;
    scoreRowHeight = 0;
    getScoreRowHeight();
  }

  /**
   * Computed only while scoreRowHeight is 0 or less, as the largest ResourceCache.getHeight among the
   * non-zero keys; later calls return the stored value.
   */
  public static int getScoreRowHeight() {
    try {
      if (scoreRowHeight <= 0) {
        for (int i = 0; i < scoreKeys.length; i++) {
          if (scoreKeys[i] == 0) {
            continue;
          }
          if (scoreRowHeight < ResourceCache.getHeight(scoreKeys[i])) {
            scoreRowHeight = ResourceCache.getHeight(scoreKeys[i]);
          }
        }
      }
    } catch (Exception err) {
    }
    return scoreRowHeight;
  }

  public static int getTopScore() {
    return highScores[0];
  }

  /**
   * Shifts every entry down one place, dropping the last, and puts score first.
   */
  private static void pushScore(int score) {
    for (int i = highScores.length - 2; i > -1; i--) {
      highScores[i + 1] = highScores[i];
    }
    highScores[0] = score;
  }

  /**
   * Appends score to a copy one entry longer, sorts it descending and keeps the top five; {900,
   * 500, 0, 0, 0} with 700 becomes {900, 700, 500, 0, 0}.
   */
  private static void recordScore(int score) {
    int[] scores = new int[highScores.length + 1];
    int i = 0;
    for (i = 0; i < highScores.length; i++) {
      scores[i] = highScores[i];
    }
    scores[i] = score;
    GameUtil.sortDescending(scores);
    for (int k = 0; k < highScores.length; k++) {
      highScores[k] = scores[k];
    }
  }

  /**
   * The board, built by startGame and dropped by release.
   */
  public static Jewel[][] cells;
  /**
   * Scratch grid for floodMark and highlighting: it holds types copied from cells, then MARK_MATCH
   * for the group found, and clearMatchMarks zeroes it.
   */
  public static byte[][] matchMarks;
}
