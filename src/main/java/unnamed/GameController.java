/*
 * Runs the program as a state machine held in one static int. update runs per-frame logic for the
 * current state, paint draws the matching screen, and setState calls leaveState with the old state
 * before enterState with the new one. getInstance creates the single instance; starting from state
 * 0, it also resets shared data, builds the loading bar and the pressFireBlink curve, and moves to
 * state 1 or 2. A simulated key press set by setPending is fed to GameScreen over three update
 * calls. A queued action runs after a frame countdown, spends resources, and starts a marker along
 * a plotted path that switches to state 14 when it arrives.
 */
package unnamed;

import game.MinerJewels;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameController {

    public static boolean dirty = false;
    private static GameController instance;
    private static ProgressBar loadingBar;
    /**
     * pendingIndex is the key code being simulated, and pendingStep counts its stages (0 press, 1
     * release, 2 clear); pendingActive switches the sequence on.
     */
    private static int pendingIndex, pendingStep;
    private static boolean pendingActive;
    private static boolean busy;
    /**
     * Three stored ints. Slot 0 decides in leaveTitleScreen whether the first pass goes through
     * state 16, and slot 1 is turned into the language on entering state 8.
     */
    private static int[] slots;
    /**
     * Millisecond time after which splash states 1 to 3 move on; it is set three seconds ahead on
     * entry.
     */
    private static long deadline;
    private static MotionCurve pressFireBlink;
    /**
     * xs and ys hold the marker path points. The three splash arrays are read at frameIndex.
     */
    private static int[] xs, ys, splashImages, splashColors, splashNextStates;
    /**
     * heartStep indexes xs and ys and grows by heartSpeed on each update. delay counts
     * title-screen frames that ignore input, and pathLength is the number of path points.
     */
    private static int heartStep, delay, pathLength, heartSpeed;
    private static boolean heartMoving;
    private static int frameIndex;
    private static int state;
    /**
     * Set to 1 or 2 by runAction and handed to Board.setMode when the marker arrives.
     */
    private static int roundMode;
    /**
     * -1 means no action is queued; pendingDelay counts the update calls left before pendingItem
     * and pendingCode are run.
     */
    private static int pendingCode;
    private static int pendingDelay;
    private static Widget pendingItem;

    public static void reset() {
        // Only the instance is dropped; the other static fields keep their values until resetAll
        // or shutdown.
        instance = null;
        GameScreen.runGarbageCollection();
    }

    // splash images, their background colours and the state that follows each
    private static void initSplashScreens() {
        splashImages = new int[2];
        splashColors = new int[2];
        splashNextStates = new int[2];
        splashImages[0] = 63;
        splashImages[1] = 64;
        splashColors[0] = -98261;
        splashColors[1] = -1;
        // Entry 0 leads to state 2 and entry 1 to state 7, so two splash images are shown before
        // loading state 7.
        splashNextStates[0] = 2;
        splashNextStates[1] = 7;
    }

    private static void releaseSplashScreens() {
        // A null splashImages, as after an earlier release, only skips the loop; the background
        // image 66 is still unloaded and all three arrays are nulled.
        if(splashImages != null) {
            for(int i = 0; i < splashImages.length; i++) {
                ResourceCache.unload(splashImages[i], false);
            }
        }
        ResourceCache.unload(66, true);
        splashImages = null;
        splashColors = null;
        splashNextStates = null;
        GameScreen.runGarbageCollection();
    }

    public static int[] getSlots() {
        // Allocated on first use, so getSlot and setSlot work even after resetAll set slots to
        // null.
        if(slots == null) {
            allocSlots();
        }
        return slots;
    }

    public static void allocSlots() {
        slots = new int[3];
    }

    public static void setSlot(int index, int value) {
        int ai[];
        // Out-of-range indexes are ignored here, and getSlot returns -1 for them, so a stored -1
        // cannot be told apart from a bad index.
        if((ai = getSlots()) != null && index > -1 && index < ai.length) {
            ai[index] = value;
        }
    }

    public static int getSlot(int index) {
        int ai[];
        if((ai = getSlots()) != null && index > -1 && index < ai.length) {
            return ai[index];
        }
        else {
            return -1;
        }
    }

    public static int currentSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }


    /**
     * Gives whole minutes since the epoch, not a 0-59 value, while seconds gives the 0-59
     * remainder.
     */
    public static int minutes() {
        return Math.abs(currentSeconds() / 60);
    }

    public static int seconds() {
        return Math.abs(currentSeconds() % 60);
    }

    private static long deadlineFromNow() {
        // Three seconds from now; used as the splash deadline.
        return System.currentTimeMillis() + 3000L;
    }

    public static int getMenuImageFlags() {
        return 80;
    }

    public static void quitToMenu() {
        // Any exception skips the remaining steps, including reset.
        try {
            GameScreen.setBusy(false);
            MinerJewels.restoreScreen();
            GameProgress.saveHeartTimer();
            setBusy(false);
            GameScreen.m_running = false;
            reset();
            return;
        } catch(Exception _ex) {
            return;
        }
    }

    public static void shutdown() {
        // setState(0) runs first so leaveState cleans up the current state; enterState has no case
        // for 0. After that every subsystem and the resource cache are released.
        try {
            clearPendingAction();
            setState(0);
            Board.release();
            GameProgress.release();
            MainMenu.release();
            GameStage.clearFrames();
            GameStage.resetStage();
            releaseSplashScreens();
            SoundManager.requestStop();
            SoundManager.stopAudio();
            ResourceCache.clearAll();
            System.gc();
            return;
        }
        catch(Exception _ex) {
            return;
        }
    }

    public static final void setBusy(boolean b) {
        busy = b;
        return;
    }

    public static boolean isRunning() {
        // Reports the busy flag, except in states 0 and 7, where it is false. busy is set on
        // entering state 7, so it reads true from the state after loading.
        return getState() != 7 && getState() != 0 ? busy : false;
    }

    public static boolean isPaused() {
        return getState() == 6;
    }

    public static final boolean isMenuScreen() {
        // True for every state except 4 and 5, including paused state 6, so paintAll checks
        // isPaused separately.
        return getState() != 5 && getState() != 4;
    }

    public static final boolean isPlaying() {
        return getState() == 5;
    }

    public static final boolean isHelpPage() {
        switch(getState()) {
            case 16:
            case 17:
            case 18:
            case 19: 
                return true;
            default:
                return false;
        }
    }

    public static final boolean isLanguageScreen() {
        return getState() == 22;
    }

    public static int getState() {
        return state;
    }

    public static void setState(int newState) {
        // leaveState sees the old value and enterState the new one; setting the same state again
        // still runs both hooks. Both hooks return at once when GameScreen.m_running is false, and
        // then only the field changes.
        try {
            leaveState(state);
            state = newState;
            enterState(state);
            return;
        }
        catch(Exception _ex) {
            return;
        }
    }

    public static GameController getInstance() {
        System.gc();
        if(instance == null) {
            instance = new GameController();
            GameUtil.seedRandom((int) System.currentTimeMillis());
            // Startup setup runs only when no state has been set yet. The loading bar length is
            // the number of resources matching 16 plus those matching 64. The first state is 1
            // when SoundManager's play command is at or above its stop command, and 2 otherwise.
            if(getState() == 0) {
                resetAll();
                int j = ResourceCache.countMatching(16) + ResourceCache.countMatching(64);
                MainMenu.anchorY = 84;
                if(GameScreen.isLargeScreen()) {
                    MainMenu.anchorY = 85;
                }
                loadingBar = ProgressBar.create(j, getBackgroundImage());
                pressFireBlink = new MotionCurve();
                pressFireBlink.setHold(6, -1);
                allocSlots();
                GameProgress.init();
                MainMenu.clearHelpPage();
                setState(SoundManager.getPlayCommand() >= SoundManager.stopCommand ? 1 : 2);
            }
            TouchInput.resetSelection();
        }
        System.gc();
        return instance;
    }

    public static void resetAll() {
        // Clears the cache before allocate, sets pendingCode to -1 through clearPendingAction, and
        // empties all marker path and loading data.
        setBusy(false);
        ResourceCache.clearAll();
        clearPendingAction();
        ResourceCache.allocate();
        pendingIndex = 0;
        pendingStep = 0;
        pendingActive = false;
        loadingBar = null;
        pressFireBlink = null;
        slots = null;
        delay = 0;
        xs = null;
        ys = null;
        heartStep = 0;
        pathLength = 0;
        heartSpeed = 0;
        heartMoving = false;
        GameScreen.runGarbageCollection();
    }

    private static void leaveTitleScreen() {
        // On the first run (slot 0 still 0), it goes to help state 16 with pending menu command 1,
        // then marks slot 0 and saves, so later runs go straight to state 9.
        if(getSlot(0) == 0) {
            MainMenu.setPendingCommand(1);
            setState(16);
            setSlot(0, 1);
            GameProgress.save();
            return;
        }
        else {
            setState(9);
            return;
        }
    }

    public static void advanceLoadingBar() {
        if(loadingBar != null) {
            loadingBar.advance();
        }
    }

    public static void pause() {
        // Only state 5 can be paused.
        if(!isPaused() && isPlaying()) {
            setState(6);
        }
    }

    public static void enterLevel() {
        // The bar is sized from the resources that match Board's game code, and the load count is
        // reset before state 4 starts loading them.
        loadingBar = ProgressBar.create(ResourceCache.countMatching(Board.getGameCode()), null);
        ResourceCache.resetLoadCount();
        setState(4);
    }

    public static void setPending(int index) {
        // update calls onKeyPressed on the next call, onKeyReleased on the one after, and clears
        // the flag on the third.
        pendingIndex = index;
        pendingStep = 0;
        pendingActive = true;
        return;
    }

    public static void clearPending() {
        pendingStep = 0;
        pendingActive = false;
    }

    public static void setDelay(int delay) {
        GameController.delay = delay;
        return;
    }

    private static void updateSplash() {
        int keyCode = GameScreen.getLastKeyCode();
        boolean flag = false;
        switch(getState()) {
            case 1: {
                // In state 1 frameIndex is 0, so this always leads to state 2.
                if(deadline < System.currentTimeMillis()) {
                    setState(splashNextStates[frameIndex]);
                    return;
                }
                break;
            }
            case 2:
            case 3: {
                if(deadline < System.currentTimeMillis()) {
                    flag = true;
                }
                if(GameScreen.keyToBitmask(keyCode) == GameScreen.FLAG_CENTER) {
                    flag = true;
                    GameScreen.resetKeys();
                }
                if(TouchInput.consumeSelect()) {
                    flag = true;
                }
                // The unload and increment happen after setState because enterState(2) resets
                // frameIndex to 0 and rebuilds the arrays. From state 2 with frameIndex 0, the
                // target is 2 again: the state restarts, image 0 is unloaded, and frameIndex
                // becomes 1. The next trigger then moves to state 7.
                if(flag) {
                    setState(splashNextStates[frameIndex]);
                    if(splashImages != null) {
                        ResourceCache.unload(splashImages[frameIndex], true);
                    }
                    frameIndex++;
                }
                break;
            }
            case 8: {
                if(pressFireBlink != null) {
                    pressFireBlink.tickHold();
                }
                // While delay is above 0, each frame counts it down and discards pending keys and
                // touch selection, so input from the previous screen cannot skip the title.
                if(delay == 0) {
                    if(GameScreen.keyToBitmask(keyCode) == GameScreen.FLAG_CENTER) {
                        leaveTitleScreen();
                        GameScreen.resetKeys();
                    }
                    if(TouchInput.consumeSelect()) {
                        leaveTitleScreen();
                        return;
                    }
                } else {
                    delay--;
                    GameScreen.resetKeys();
                    TouchInput.clearMode();
                    TouchInput.clearSelect();
                    return;
                }
                break;
            }
        }
    }

    public static void onItemActivated(Widget item, int index) {
        // The index goes to GameStage, Board, GameProgress and MainMenu in that order; only 0 and
        // 1 also queue an action.
        GameStage.requestClose(index);
        Board.onCommand(index);
        GameProgress.onEvent(index);
        MainMenu.onMenuCommand(index);
        switch(index) {
            case 0:
            case 1: {
                queueAction(item, index, 2);
                break;
            }
            default:
                return;
        }
    }

    private static void queueAction(Widget item, int code, int duration) {
        // A new request is dropped while a countdown is running or when code is -1.
        if(pendingDelay == 0 && code != -1) {
            pendingCode = code;
            pendingDelay = duration;
            pendingItem = item;
        }
    }

    private static void runPending() {
        // With duration 2, successive calls count pendingDelay 2 to 1 to 0; the third call runs
        // the action and sets pendingCode back to -1.
        if(pendingCode != -1) {
            if(pendingDelay > 0) {
                pendingDelay--;
            } else {
                runAction(pendingItem, pendingCode);
                clearPendingAction();
            }
        }
    }

    private static void clearPendingAction() {
        pendingCode = -1;
        pendingDelay = 0;
        pendingItem = null;
    }

    private static void runAction(Widget item, int code) {
        int i;
        // Both codes first deactivate MainMenu list 1. Code 0 needs spendGold(10, ...) to succeed,
        // no marker already moving, and a heart, and it starts mode 2. Code 1 needs only a heart
        // and starts mode 1.
        switch(code) {
            case 0: {
                FocusNavigator.setAllActive(MainMenu.getList(1), false);
                if(!GameProgress.spendGold(10, false, 14)) {
                    return;
                }
                if(!isHeartMoving() && GameProgress.spendHeart(false)) {
                    i = 2;
                    break;
                } else {
                    return;
                }
            }
            case 1: {
                FocusNavigator.setAllActive(MainMenu.getList(1), false);
                if(!GameProgress.spendHeart(false)) {
                    return;
                }
                i = 1;
                break;
            }
            default: {
                return;
            }
        }
        startLevel(item, i);
    }

    public static void startLevel(Widget item, int mode) {
        // The path starts at the item's centre, e.g. x 20 and width 40 give 40.
        if(item != null) {
            heartMoving = false;
            roundMode = mode;
            plotHeartPath(item.getX() + (item.getWidth() >> 1), item.getY() + (item.getHeight() >> 1));
        }
    }

    // builds the path the marker travels from the item's centre to its target row
    private static void plotHeartPath(int startX, int startY) {
        // The target point comes back in ai[0] and ai[1] for GameProgress value 3 minus 1.
        int ai[] = MainMenu.measureHearts(GameProgress.getValue(3) - 1);
        GameUtil.resetPointCount();
        // plotLine runs twice: the counting pass with null arrays returns the point count, which
        // sizes xs and ys for the filling pass.
        pathLength = GameUtil.plotLine(true, null, null, ai[0], ai[1], startX, startY);
        xs = new int[pathLength];
        ys = new int[pathLength];
        GameUtil.plotLine(false, xs, ys, ai[0], ai[1], startX, startY);
        // The step is percentOf(8, screen height), halved when startY minus the target y is below
        // half the screen height. For example, height 320, startY 200 and target 100 give a
        // distance of 100, which is below 160, so the step is halved.
        heartSpeed = startY - ai[1] < GameScreen.getScreenHeight() >> 1 ? GameUtil.percentOf(8, GameScreen.getScreenHeight()) >> 1 : GameUtil.percentOf(8, GameScreen.getScreenHeight());
        heartStep = 0;
        heartMoving = true;
        boolean flag;
        int i;
        // Mode 1 reserves with 0 and mode 2 with 10; any other mode returns before setReservation,
        // with the marker already moving.
        switch(roundMode) {
            case 1: {
                flag = true;
                i = 0;
                break;
            }
            case 2: {
                flag = true;
                i = 10;
                break;
            }
            default: {
                return;
            }
        }
        GameProgress.setReservation(flag, i, 1);
    }

    public static final boolean isHeartMoving() {
        return heartMoving;
    }

    private static final void moveHeart() {
        if(isHeartMoving()) {
            // Steps jump by heartSpeed, so heartStep may pass the last index, and the check is >=.
            // With pathLength 0 the first call finishes at once. On arrival the board mode is set,
            // state 14 is entered and the path arrays are dropped.
            if(heartStep >= pathLength - 1) {
                Board.setMode(roundMode);
                MainMenu.resetState();
                setState(14);
                heartMoving = false;
                ys = null;
                xs = null;
                GameScreen.runGarbageCollection();
            } else {
                heartStep += heartSpeed;
            }
        }
    }

    private static final void paintHeart(Graphics g) {
        // Drawing stops as soon as heartStep is no longer below the last index, so it never reads
        // past xs or ys.
        if(isHeartMoving() && heartStep < pathLength - 1) {
            GameScreen.drawSprite(g, 101, xs[heartStep], ys[heartStep], 0);
        }
    }

    public static void paintBackground(Graphics g) {
        int i = 0;
        int j = 0;
        // When the screen is narrower than tile 65, the screen is filled black first.
        if(GameScreen.getScreenWidth() < ResourceCache.getWidth(65)) {
            g.setColor(0);
            g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
            ResourceCache.centerX(65);
        }
        // Tiles image 65 from the top-left corner across and down. The do-while loops always draw
        // at least one tile, even when it is larger than the screen.
        do {
            j = 0;
            do {
                GameScreen.drawSprite(g, 65, j, i, 0);
            } while((j += ResourceCache.getWidth(65)) <= GameScreen.getScreenWidth());
        } while((i += ResourceCache.getHeight(65)) <= GameScreen.getScreenHeight());
    }

    public static void notifyLevel() {
        // Forwards to GameProgress only in state 14.
        switch(getState()) {
            case 14: {
                GameProgress.notifyLevel();
                break;
            }
            default: {
                return;
            }
        }
    }

    public static boolean isLoading() {
        return getState() == 4 || getState() == 7;
    }

    public static void update(int elapsed) {
        try {
            // Nothing runs while GameScreen.m_running is false. After that, each call handles
            // touch mode, the simulated key press and the per-state logic. It then runs the timer,
            // stage, menu navigation, marker motion and queued action, in that order. An exception
            // ends the frame and skips the steps left.
            if(!GameScreen.m_running) {
                return;
            }
            TouchInput.processMode();
            if(pendingActive) {
                switch(pendingStep) {
                    case 0: { 
                        GameScreen.onKeyPressed(pendingIndex);
                        pendingStep++;
                        break;
                    }
                    case 1: { 
                        GameScreen.onKeyReleased(pendingIndex);
                        pendingStep++;
                        break;
                    }
                    case 2: 
                        clearPending();
                        break;
                }
            }
            if(!GameScreen.isHighResolution()) {
                GameScreen.refreshSize();
            }
            switch(getState()) {
                case 1:
                case 2:
                case 3: 
                    updateSplash();
                    break;
                case 4: 
                    try {
                        ResourceCache.loadNextImage(Board.getGameCode(), 5);
                    }
                    catch(Exception _ex) { break; }
                    break;
                case 5: 
                    try {
                        Board.tick(elapsed);
                    }
                    catch(Exception _ex) { break; }
                    break;
                case 7: 
                    if(isDebug()) {
                        ResourceCache.loadNextImage(getMenuImageFlags(), 8);
                    } else {
                        ResourceCache.loadNextImage(getMenuImageFlags(), 22);
                    }
                    break;
                case 8: 
                    updateSplash();
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                    MainMenu.updateScroll();
                    break;
            }
            GameProgress.updateTimer();
            GameStage.update();
            MainMenu.handleNavigation();
            moveHeart();
            runPending();
        }
        catch(Exception _ex) {
            return;
        }
    }

    public static void paint(Graphics g) {
        paintAll(g);
        return;
    }

    private static void paintAll(Graphics g) {
        if(g == null) {
            return;
        }
        // Clears to black at startup, when not running, or when the screen has stopped; after the
        // clear, a stopped screen draws nothing else.
        if(getState() == 0 || !isRunning() || !GameScreen.m_running) {
            g.setColor(0);
            g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
        }
        if(!GameScreen.m_running) {
            return;
        }
        try {
            // The menu frame and header go underneath the state's own screen; help pages and the
            // language screen skip the header.
            if(isMenuScreen() && !isPaused()) {
                if(isRunning()) {
                    MainMenu.paintFrame(g);
                    if(!isHelpPage() && !isLanguageScreen()) {
                        MainMenu.paintHeader(g);
                    }
                    MainMenu.tickAnimation();
                }
            }
        }
        catch(Exception _ex) { }
        switch(getState()) {
            case 1:
            case 2:
            case 3: {
                paintSplash(g);
                break;
            }
            case 4:
            case 7: 
                try {
                    if(loadingBar != null) {
                        loadingBar.paint(g);
                    }
                    break;
                }
                catch(Exception _ex) { break; }
            case 5:
            case 6: 
                try {
                    Board.render(g);
                    break;
                }
                catch(Exception _ex) { break; }
            case 8: 
                paintTitleScreen(g);
                break;
            case 9: 
                MainMenu.paintMainMenu(g);
                break;
            case 10: 
                MainMenu.paintNewHighScore(g);
                break;
            case 11: 
                MainMenu.paintNoHearts(g);
                break;
            case 12: 
                MainMenu.paintNoGold(g);
                break;
            case 13: 
                MainMenu.paintResults(g);
                break;
            case 14: 
                GameProgress.drawScreen(g, 1);
                break;
            case 15: 
                MainMenu.paintLevelUp(g);
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                MainMenu.paintHelpPage(g);
                break;
            case 20: 
                MainMenu.paintTopScores(g);
                break;
            case 21: 
                MainMenu.paintStageComplete(g);
                break;
            case 23: 
                MainMenu.paintRefillHearts(g);
                break;
        }
        // The lower bar and button list are drawn over the state's screen. The -1 start makes
        // layoutAndPaint leave widget positions unchanged.
        try {
            if(isMenuScreen() && !isPaused()) {
                if(isRunning()) {
                    MainMenu.paintLowerBar(g);
                    if(!isHelpPage()) {
                        FocusNavigator.layoutAndPaint(g, MainMenu.getList(1), -1, -1, -1, -1, -1, 0, 0);
                    }
                }
            }
        }
        catch(Exception _ex) { }
        try {
            switch(getState()) {
                case 14: 
                    GameProgress.drawScreen(g, 2);
                    break;
            }
        }
        catch(Exception _ex) { }
        // The marker, stage and palette cycle come last, so they sit above every screen.
        paintHeart(g);
        GameStage.paint(g);
        Widget.cyclePalette();
    }

    private static void paintSplash(Graphics g) {
        // State 1 is plain black. In states 2 and 3 the current image is centred on its colour,
        // e.g. a 100-wide image on a 240-wide screen is drawn at x 70. An id of -1 skips drawing.
        if(getState() == 1) {
            g.setColor(0);
            g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
            return;
        }
        int id;
        if((id = splashImages[frameIndex]) != -1) {
            g.setColor(splashColors[frameIndex]);
            g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
            GameScreen.drawSprite(g, id, GameScreen.getScreenWidth() - ResourceCache.getWidth(id) >> 1, GameScreen.getScreenHeight() - ResourceCache.getHeight(id) >> 1, 0);
        }
    }

    public static Image getBackgroundImage() {
        return ResourceCache.getImage(66);
    }

    private static void paintTitleScreen(Graphics g) {
        BitmapFont font = BitmapFont.get(0);
        String text = ResourceCache.getString(9);
        int i = font.getLineHeight();
        int textWidth = font.getStringWidth(text);
        GameScreen.drawImage(g, getBackgroundImage(), 0, 0, 0);
        // The text is drawn only while pressFireBlink is holding. It is centred horizontally, one
        // and a half line heights above the bottom, and raised another 80 on large screens: line
        // height 16 on a 320-high screen gives y 296.
        if(pressFireBlink != null && pressFireBlink.isHolding()) {
            int j = 0;
            if(GameScreen.isLargeScreen()) {
                j = 80;
            }
            font.drawString(g, text, GameScreen.getScreenWidth() - textWidth >> 1, GameScreen.getScreenHeight() - i - (i >> 1) - j);
        }
    }

    private static final boolean isDebug() {
        return false;
    }

    public static void enterStateWith(int value) {
        // Slot 1 is stored before setState, because entering state 8 reads it to choose the
        // language; progress is saved afterwards.
        setSlot(1, value);
        setState(8);
        GameProgress.save();
    }

    // called for the state being left
    private static void leaveState(int command) {
        try {
            if(!GameScreen.m_running) {
                return;
            }
            // Every state change deactivates MainMenu list 1 and resets the lists before the
            // per-state cleanup.
            FocusNavigator.setAllActive(MainMenu.getList(1), false);
            MainMenu.resetList(-1);
            switch(command) {
                case 7: {
                    GameStage.resetStage();
                    break;
                }
                case 8: {
                    // Leaving the title state releases the splash data and the background image it
                    // drew.
                    releaseSplashScreens();
                    break;
                }
                case 9: {
                    break;
                }
                case 16:
                case 17:
                case 18:
                case 19: 
                    MainMenu.setInteractive(false);
                    break;
            }
        }
        catch(Exception _ex) {
            return;
        }
    }

    // called for the state being entered
    private static void enterState(int command) {
        try {
            if(!GameScreen.m_running) {
                return;
            }
            switch(command) {
                case 1:
                case 2: {
                    // States 1 and 2 restart the splash sequence; updateSplash depends on this
                    // reset happening before it increments frameIndex.
                    frameIndex = 0;
                    deadline = deadlineFromNow();
                    initSplashScreens();
                    break;
                }
                case 3: {
                    deadline = deadlineFromNow();
                    break;
                }
                case 5: {
                    try {
                        Board.startGame();
                    }
                    catch(Exception _ex) { break; }
                    break;
                }
                case 4: {
                    ResourceCache.unloadMatching(16);
                    break;
                }
                case 6: {
                    GameStage.show(1, -1, null, ResourceCache.getString(15));
                    break;
                }
                case 7: {
                    GameStage.clearFrames();
                    GameStage.loadFrames(186);
                    // Setting busy here is what makes isRunning true once loading ends.
                    setBusy(true);
                    ResourceCache.ensureLoaded(65);
                    break;
                }
                case 8: {
                    BitmapFont.initFonts();
                    // The language comes from slot 1 through getLangValue before its strings are
                    // loaded.
                    MainMenu.setLanguage(ResourceCache.getLangValue(getSlot(1)));
                    ResourceCache.loadLanguage(MainMenu.getLanguage());
                    break;
                }
                case 21:
                case 23:
                case 9: 
                case 11:
                case 12:
                case 13:
                case 15: 
                    MainMenu.initScreen();
                    break;
                case 10: {
                    BattleScreen.init(ResourceCache.getImage(79));
                    MainMenu.initScreen();
                    break;
                }
                case 14: {
                    GameProgress.resetScroll();
                    MainMenu.initScreen();
                    break;
                }
                case 16:
                case 17:
                case 18:
                case 19: {
                    MainMenu.initScreen();
                    MainMenu.setupScroll(command);
                    break;
                }
                case 20: {
                    MainMenu.initScreen();
                    break;
                }
                case 22: {
                    BitmapFont.initFonts();
                    MainMenu.initScreen();
                    break;
                }
            }
            // Sounds play after the screen setup above, and only for states 10, 21 and 15.
            switch(command) {
                case 10:
                case 21: {
                    SoundManager.playEffect(2, false);
                    break;
                }
                case 15: {
                    SoundManager.playEffect(3, false);
                    break;
                }
            }
        }
        catch(Exception _ex) {
            return;
        }
    }

}
