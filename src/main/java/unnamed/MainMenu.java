/*
 * Builds, paints and drives the game's menu screens from static state. initScreen rebuilds the
 * widget lists for the current GameController state. The paint methods draw that state's sprites
 * and text, and handlePointer and handleNavigation pass input to the lists through FocusNavigator.
 * Widgets sit in static Vectors picked by an integer mode; resetList creates or clears them and
 * addWidget fills them. A command stored by setPendingCommand is read once by the next initScreen
 * through takePendingCommand. Help pages are measured by setupScroll with a null Graphics, then
 * drawn and scrolled by paintHelpPage and updateScroll, which share scrollOffset, selectionY and
 * the stored clip size.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static. An instance exists only so that it can be the ItemCallback listener of the
 * language buttons built for state 22.
 */
public class MainMenu extends GameController implements ItemCallback {
    /**
     * List for mode 1: the widgets that handlePointer, handleNavigation and paintHelpPage hand to
     * FocusNavigator.
     */
    private static Vector mainItems;
    /**
     * List for mode 2. It holds the header icons or the bottom buttons, and setActive and
     * setInteractive look up widget id 32 here.
     */
    private static Vector extraItems;
    private static Vector optionItems;
    private static Vector infoItems;
    private static Vector rankItems;
    /**
     * Horizontal spacing, set by initScreen to 2 percent of screen width before any layout that
     * reads it, such as rowStartX and the bottom button spacing.
     */
    private static int margin;
    /**
     * Created lazily in state 22 so the language buttons have a listener; cleared by
     * clearInstance.
     */
    private static MainMenu instance;
    /**
     * -1 means no command is waiting; takePendingCommand restores -1 after each read.
     */
    private static int pendingCommand = -1;
    private static String language;
    /**
     * Percentage of screen height, read by createItem, setupScroll, paintHelpPage and updateScroll
     * as the line above which the scrolling page ends.
     */
    public static int anchorY;
    /**
     * Wrapped lines cached by drawTitle for cachedText. The string is compared by reference, so an
     * equal but different String object triggers a re-wrap.
     */
    private static Vector textLines;
    private static String cachedText;
    /**
     * Value shown by the header progress fill. tickAnimation moves it one step at a time toward
     * target while animating is set.
     */
    private static int frame;
    private static int target;
    /**
     * Ticks waited since the last step of frame, counting 0, 1, 2 before each step.
     */
    private static int tickDelay;
    private static boolean animating;
    private static Image[] iconImages;
    /**
     * Vertical offset of the help page body. setupScroll resets it to 0, and updateScroll only
     * moves it to values at or below 0, so content moves up as it scrolls.
     */
    private static int scrollOffset;
    /**
     * Top of the clipped help body, recomputed on every paintHelpPage and read by updateScroll for
     * its bounds.
     */
    private static int selectionY;
    /**
     * Pointer y at the start of the current drag step; updateScroll subtracts the new pointer y
     * from it to get the scroll delta.
     */
    private static int pointerY;
    /**
     * Drives the scroll arrow bounce. paintHelpPage turns its position into pixels by shifting
     * right by 12, and updateScroll steps it.
     */
    private static MotionCurve arrowBounce;
    /**
     * Set while both arrows are needed and the bounce has reached zero, which stops both arrows
     * from bouncing.
     */
    private static boolean arrowsClamped;
    private static boolean showBottomArrow;
    private static boolean showTopArrow;
    /**
     * -1 when no help page is set up, otherwise 0 to 3 for the page that setupScroll measured.
     */
    private static int helpPage;
    /**
     * Width and measured height of the help page body, stored by setClipBounds.
     */
    private static int clipWidth;
    private static int clipHeight;

    /**
     * Clears every list, first with mode -1 and then with -2, and then drops the instance.
     * resetList(-1) does not touch rankItems.
     */
    public static final void release() {
        resetList(-1);
        resetList(-2);
        clearInstance();
    }

    // Clears the menu instance before running the game GC.
    public static void clearInstance() {
        instance = null;
        GameScreen.runGarbageCollection();
    }

    /**
     * Modes 0, 7 and any other value return null. Modes 4 and 5 hand out Vectors held in
     * GameProgress, so widgets added there are shared with that class.
     */
    public static final Vector getList(int mode) {
        switch (mode) {
            case 1:
                return mainItems;
            case 2:
                return extraItems;
            case 3:
                return optionItems;
            case 4:
                return GameProgress.ownedItems;
            case 5:
                return GameProgress.saleItems;
            case 6:
                return infoItems;
            case 8:
                return rankItems;
            default:
                return null;
        }
    }

    // Adds a widget to the list for the given mode; modes 0, 4 and 5 also add it to the main list.
    public static final void addWidget(Widget widget, int mode) {
        Vector v;

        // The target Vector must already have been created by resetList. If it is null, addElement
        // throws NullPointerException, and for modes 0, 4 and 5 this happens after the widget was
        // already added to mainItems.
        switch (mode) {
            // Mode 0 puts the widget in both list 1 and list 2. It is then navigated and painted
            // with list 1 and can also be found through list 2.
            case 0:
                mainItems.addElement(widget);
                v = extraItems;
                break;
            case 1:
                v = mainItems;
                break;
            case 2:
                v = extraItems;
                break;
            case 3:
                v = optionItems;
                break;
            case 4:
                mainItems.addElement(widget);
                v = GameProgress.ownedItems;
                break;
            case 5:
                mainItems.addElement(widget);
                v = GameProgress.saleItems;
                break;
            case 6:
                v = infoItems;
                break;
            case 8:
                v = rankItems;
                break;
            default:
                // An unknown mode adds the widget to no list.
                return;
        }
        v.addElement(widget);
    }

    /**
     * Negative modes and 7 release lists, while 0 to 6 and 8 replace lists with new empty Vectors.
     * Creating a list drops any widgets it held.
     */
    public static void resetList(int mode) {
        switch (mode) {
            case -2:
                optionItems = null;
                break;
            case -1:
                // Each Vector is emptied before its field is nulled, so other references to the
                // same Vector, such as those held through GameProgress, also see it empty.
                if (mainItems != null) {
                    mainItems.removeAllElements();
                    mainItems = null;
                }
                if (extraItems != null) {
                    extraItems.removeAllElements();
                    extraItems = null;
                }
                if (infoItems != null) {
                    infoItems.removeAllElements();
                    infoItems = null;
                }
                if (GameProgress.ownedItems != null) {
                    GameProgress.ownedItems.removeAllElements();
                    GameProgress.ownedItems = null;
                }
                if (GameProgress.saleItems != null) {
                    GameProgress.saleItems.removeAllElements();
                    GameProgress.saleItems = null;
                }
                if (optionItems != null) {
                    optionItems.removeAllElements();
                    optionItems = null;
                }
                // Mode -1 returns after its own collection; rankItems is left untouched by this
                // mode.
                GameScreen.runGarbageCollection();
                return;
            // Mode 0 resets both lists that addWidget fills for mode 0.
            case 0:
                mainItems = new Vector();
                extraItems = new Vector();
                return;
            case 1:
                mainItems = new Vector();
                return;
            case 2:
                extraItems = new Vector();
                return;
            case 3:
                optionItems = new Vector();
                return;
            case 4:
                GameProgress.ownedItems = new Vector();
                return;
            case 5:
                GameProgress.saleItems = new Vector();
                return;
            case 6:
                infoItems = new Vector();
                return;
            // Mode 7 only drops rankItems, then breaks out to the garbage collection below, as
            // mode -2 does.
            case 7:
                rankItems = null;
                break;
            case 8:
                rankItems = new Vector();
                return;
            default:
                return;
        }
        GameScreen.runGarbageCollection();
    }

    /**
     * Maps widget command codes to actions. Codes not listed, and code 31 once it has opened its
     * stage, return with no further effect.
     */
    public static void onMenuCommand(int cmd) {
        switch (cmd) {
            case 4:
                // The pending value 14 is left for the next screen that calls takePendingCommand.
                setPendingCommand(14);
                GameController.setState(16);
                return;
            case 5:
                // Any exception from opening the link is swallowed, so the menu stays in its
                // current state.
                try {
                    GameScreen.openUrl("http://m.moregames.example");
                    return;
                } catch (Exception e) {
                    return;
                }
            case 6:
                GameController.setState(20);
                return;
            // Frees the help page sprites through resetState before going back to state 9.
            case 14:
                resetState();
                GameController.setState(9);
                return;
            case 25:
                // Replays the key code stored in slot 3 as a soft key press; code 26 does the same
                // with slot 4.
                GameScreen.handleSoftKey(GameScreen.keyCodeAt(3));
                return;
            case 26:
                GameScreen.handleSoftKey(GameScreen.keyCodeAt(4));
                return;
            // Codes 27, 28 and 29 are the widget ids that initScreen gives the pages of states 16,
            // 17 and 18, and they lead to states 17, 18 and 19.
            case 27:
                GameController.setState(17);
                return;
            case 28:
                GameController.setState(18);
                return;
            case 29:
                GameController.setState(19);
                return;
            case 31:
                GameStage.show(0, -1, ResourceCache.getString(103), ResourceCache.getString(35));
                break;
            default:
                break;
        }
    }

    /**
     * While an open stage waits for input, the press goes to the stage and to list 3. Otherwise it
     * goes to list 1, but only while the controller is running.
     */
    public static void handlePointer(int status, int x, int y) {
        if (GameController.isMenuScreen()) {
            if (GameStage.isOpen() && GameStage.isWaiting()) {
                GameStage.pointerPressed(status, x, y);

                FocusNavigator.dispatchInput(getList(3), status, x, y);
            }

            // GameStage.isOpen is read again here, so a press that closed the stage in the branch
            // above also reaches list 1.
            if (!GameStage.isOpen() && GameController.isRunning() && GameController.isMenuScreen()) {
                FocusNavigator.dispatchInput(getList(1), status, x, y);
            }
        }
    }

    public static void handleNavigation() {
        if (GameController.isMenuScreen()) {
            // Key navigation follows the same split as handlePointer: list 3 while the stage
            // waits, list 1 when no stage is open.
            if (GameStage.isOpen() && GameStage.isWaiting())
                FocusNavigator.handleNavigation(getList(3));
            if (!GameStage.isOpen())
                FocusNavigator.handleNavigation(getList(1));
        }
    }

    public static int getBackgroundHighHeight() {
        return ResourceCache.getHeight(77);
    }

    /**
     * Places sprite 77 flush with the screen bottom, or a quarter of the way down the free space
     * on the language screen. Example: screen height 320 and sprite height 120 give 200, or 50 on
     * the language screen.
     */
    public static final int getBackgroundHighY() {
        int total_height = GameScreen.getScreenHeight() - getBackgroundHighHeight();
        if (GameController.isLanguageScreen())
            return total_height >> 2;
        return total_height;
    }

    /**
     * Returns the y used for sprite 77. It returns 0 in states 7, 8 and 10, and also when an
     * exception stops the drawing before sy is set, since exceptions are swallowed.
     */
    public static int paintFrame(Graphics g) {
        int sy = 0;

        try {
            GameController.paintBackground(g);
            switch (GameController.getState()) {
                case 7:
                case 8:
                case 10:
                    break;
                default:
                    sy = getBackgroundHighY();
                    GameScreen.drawSprite(g, 77, ResourceCache.centerX(77), sy, 0);
                    break;
            }
        } catch (Exception e1) {
        }

        return sy;
    }

    // Creates the two corner icons of the header bar.
    private static void createHeaderIcons() {
        // Replaces list 2, so the header icons from an earlier layout are no longer found there.
        resetList(2);

        // Both icons share a y of 15 percent of the header height, at 5 and 90 percent of the
        // screen width.
        int icon_y = GameUtil.percentOf(15, ResourceCache.getHeight(69));
        Widget icon = new Widget(GameUtil.percentOf(5, GameScreen.getScreenWidth()), icon_y, 76, -1, -1,
                2);
        addWidget(icon, 0);

        // The first icon (id 2) is hidden. Its touch margin is the sprite width, so it still
        // counts as a target for touch handling.
        icon.visible = false;
        icon.touchMargin = ResourceCache.getWidth(76);

        icon = new Widget(GameUtil.percentOf(90, GameScreen.getScreenWidth()), icon_y, 76, -1, -1,
                32);
        addWidget(icon, 0);
        icon.touchMargin = ResourceCache.getWidth(76);

        // Links the two icons as focus neighbours, then activates the id 32 icon through
        // setActive.
        FocusNavigator.linkNeighbors(getList(2));

        setActive(true);
    }

    private static void setActive(boolean s) {
        Widget icon;
        // Lookup is by widget id 32 in list 2; nothing happens when no such widget is there.
        icon = FocusNavigator.findById(getList(2), 32);
        if (icon != null) {
            icon.setActive(s);
        }
    }

    public static void setInteractive(boolean s) {
        Widget icon;

        icon = FocusNavigator.findById(getList(2), 32);
        if (icon != null) {
            // Inverted flag: passing true hides the icon and passing false shows it.
            icon.visible = !s;
        }
    }

    /**
     * Subtraction binds before the shift, so this is (width - (col_count + margin) * sep) / 2.
     * initScreen passes a button width and a count of 3. Example: width 240, button 40, margin 4
     * give (240 - 132) >> 1 = 54.
     */
    public static int rowStartX(int col_count, int sep) {
        return GameScreen.getScreenWidth() - (col_count + margin) * sep >> 1;
    }

    public static void setPendingCommand(int cmd) {
        pendingCommand = cmd;
    }

    // Returns the pending command and clears it.
    public static int takePendingCommand() {
        int cmd = pendingCommand;
        // Resetting to -1 makes the command one-shot: a second read before another
        // setPendingCommand returns -1.
        pendingCommand = -1;
        return cmd;
    }

    /**
     * Adds to list 1 a widget on sprite 70, centered horizontally with frame_height holding the
     * centering x, at anchorY percent of screen height, using font 0.
     */
    public static Widget createItem(int id, int pos) {
        Widget icon;
        int top_y_in_bottom = GameUtil.percentOf(anchorY, GameScreen.getScreenHeight());
        int frame_height = ResourceCache.centerX(70);
        int q_font = 0;

        icon = new Widget(frame_height, top_y_in_bottom, 70, -1, -1, id,
                BitmapFont.get(q_font), pos);
        addWidget(icon, 1);
        return icon;
    }

    public static Widget addTitleItem(int icon_id) {
        int logo_y = GameUtil.percentOf(12, GameScreen.getScreenHeight());

        Widget logo;

        // Centers sprite 75 inside the left quarter of the screen. Example: width 240 and sprite
        // 40 give (60 - 40) >> 1 = 10.
        int logo_x = ((GameScreen.getScreenWidth() >> 2) - ResourceCache.getWidth(75)) >> 1;
        logo = new Widget(logo_x, logo_y, 75, -1, -1, icon_id);
        addWidget(logo, 1);

        // The touch margin is an eighth of the sprite width, added around the logo for touch
        // handling.
        logo.touchMargin = ResourceCache.getWidth(75) >> 3;
        return logo;
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static String getLanguage() {
        return language;
    }

    // Builds the widgets of the current screen state.
    public static void initScreen() {
        try {
            int extra_item = 0;

            // Set before any widget is built, because rowStartX and the bottom button spacing
            // below read it.
            margin = GameUtil.percentOf(2, GameScreen.getScreenWidth());

            // List 1 is rebuilt from scratch, and createHeaderIcons adds its two icons to it
            // through mode 0. In list 1 these icons always take indexes 0 and 1, so screen widgets
            // start at index 2.
            resetList(1);
            createHeaderIcons();

            switch (GameController.getState()) {
                case 9:
                case 13: {
                    BitmapFont q_font = BitmapFont.get(2);

                    if (GameController.getState() == 13) {
                        // Consumes the pending command as the title widget id.
                        addTitleItem(takePendingCommand());
                    }

                    // The item with id 31 is placed with the same offset formula paintMainMenu
                    // passes to drawSubtitle, so the widget lines up with the drawn percentage
                    // text.
                    if (GameController.getState() == 9 || Board.getMode() == 1) {
                        int icon_ay = GameUtil.percentOf(24, GameScreen.getScreenHeight());
                        int panel_h = ResourceCache.getHeight(85);
                        // Moves down to the panel height minus 31 percent of it and minus one line
                        // of font 2, as paintMainMenu and paintResults do.
                        icon_ay += (panel_h - GameUtil.percentOf(31, panel_h) - BitmapFont.get(2).getLineHeight());

                        String msg = new StringBuffer().append(ResourceCache.getString(35)).append(" ")
                                .append(GameProgress.getValue(4)).append("%").toString();
                        int item_row_bx = ResourceCache.getHeight(90) << 1;
                        int icon_w = ResourceCache.getWidth(90);
                        int item_row_bxb = icon_w + q_font.getStringWidth(msg) + (icon_w >> 1);
                        // Centers the icon and the text as one block of icon width, plus text
                        // width, plus half an icon width.
                        int icon_x = (GameScreen.getScreenWidth() - item_row_bxb) >> 1;
                        // Centers the icon in a band twice its own height.
                        icon_ay += (item_row_bx - ResourceCache.getHeight(90)) >> 1;

                        Widget item = new Widget(icon_x, icon_ay, 90, -1, -1, 31);
                        addWidget(item, 1);
                        item.touchMargin = ResourceCache.getWidth(90) >> 1;
                        // Remembers that one more widget sits before the score buttons in state
                        // 13, which shifts the index selected later.
                        extra_item = 1;
                    }

                    boolean landscape = GameScreen.isLandscape();
                    // The row's top is at 68 percent of screen height in landscape and 60 percent
                    // in portrait. Small square screens use 62 percent instead.
                    int icon_by_top = GameUtil.percentOf(landscape ? 68 : 60,
                            GameScreen.getScreenHeight());

                    if (GameScreen.isSmallScreen() && GameScreen.getScreenWidth() == GameScreen.getScreenHeight())
                        icon_by_top = GameUtil.percentOf(62, GameScreen.getScreenHeight());
                    int icon_h_calib = ResourceCache.getHeight(71);
                    int icon_w_calib = ResourceCache.getWidth(71);

                    // Gap between the two score buttons.
                    int gap = (landscape ? icon_w_calib : icon_h_calib) >> (landscape ? 4 : 2);

                    ItemRow[] item_row = new ItemRow[2];
                    item_row[0] = new ItemRow();
                    item_row[1] = new ItemRow();

                    // The same Drawable array is filled twice: once for the one-label first row,
                    // then overwritten for the second row's label, sprite 68 and "x10" text.
                    Drawable[] item_row2 = new Drawable[3];
                    item_row2[0] = new TextLabel(11, q_font);
                    ItemRow.addAllItems(item_row[0], item_row2);

                    item_row2[0] = new TextLabel(12, q_font);
                    item_row2[1] = new ImageSprite(68);
                    item_row2[2] = new TextLabel("x10");
                    ItemRow.addAllItems(item_row[1], item_row2);

                    // Landscape centers two buttons plus the gap between them; the addition binds
                    // before the shift. Example: width 320, button width 100 and gap 100 >> 4 = 6
                    // give (320 - 212) >> 1 = 54. Portrait passes -2 as the x.
                    int icon_bg_ax = !landscape ? -2
                            : GameScreen.getScreenWidth() - (icon_w_calib + gap << 1) >> 1;

                    addWidget(new Widget(item_row, icon_bg_ax, icon_by_top, 70, -1, -1, 0), 1);
                    // Portrait stacks the second button one button height plus gap lower, while
                    // landscape moves it one width plus gap to the right.
                    if (!landscape) {
                        icon_by_top += icon_h_calib + gap;
                    } else {
                        icon_bg_ax += icon_w_calib + gap;
                    }

                    item_row = new ItemRow[2];
                    item_row[0] = new ItemRow();
                    item_row[1] = new ItemRow();

                    item_row2 = new Drawable[1];
                    item_row2[0] = new TextLabel(13, q_font);
                    ItemRow.addAllItems(item_row[0], item_row2);

                    item_row2[0] = new TextLabel(14, q_font);
                    ItemRow.addAllItems(item_row[1], item_row2);

                    addWidget(new Widget(item_row, icon_bg_ax, icon_by_top, 71,
                            -1, -1, 1), 1);

                    int bar_h = ResourceCache.getHeight(78);
                    int more_btn_bax = GameUtil.percentOf(86, GameScreen.getScreenHeight());
                    // The bar starts at 86 percent of height but is pulled up if it would overrun
                    // the screen. Example: height 320 and bar 50 give 275, which is capped to 270.
                    if (GameScreen.getScreenHeight() - bar_h < more_btn_bax)
                        more_btn_bax = GameScreen.getScreenHeight() - bar_h;
                    // Sprite 73 buttons are centered vertically inside the bar.
                    int icon_y = more_btn_bax + (bar_h - ResourceCache.getHeight(73) >> 1);

                    // List 2 is replaced here, so it then holds only the three bottom buttons,
                    // while the header icons stay in list 1. The setActive and setInteractive
                    // lookups of id 32 then find nothing in these states.
                    resetList(2);
                    int btn_w = ResourceCache.getWidth(73);
                    // Three equal columns of button width plus margin are centered. The text
                    // widget and the sprite 74 button follow at one and two column steps.
                    int more_btn_x = rowStartX(btn_w, 3);
                    addWidget(new Widget(more_btn_x, icon_y, 73, -1, -1, 4), 0);

                    String pick;
                    if ((pick = ResourceCache.getString(106)) == null) {
                        // Falls back to a fixed label when string 106 is missing. The same label
                        // is forced on 240-pixel-wide screens with language "fr", which needs
                        // setLanguage to have been called first.
                        pick = "More Games";
                    }

                    if (GameScreen.getScreenWidth() == 240 && getLanguage().equals("fr")) {
                        pick = "More Games";
                    }

                    Widget item = new Widget(more_btn_x + btn_w + margin, icon_y, -1, -1, -1, 5, q_font, pick);
                    addWidget(item, 0);
                    // The text button is shown only when the play command is at or above the stop
                    // command.
                    item.visible = SoundManager.getPlayCommand() >= SoundManager.stopCommand;
                    item.setTouchOffset(4, -1);
                    item.altFont = BitmapFont.get(3);

                    addWidget(new Widget(more_btn_x + (btn_w << 1) + (margin << 1), icon_y, 74, -1, -1, 6), 0);

                    // Selects the first score button. In state 9 it is at index 3, after the two
                    // header icons and the id 31 item. In state 13 the title item comes first,
                    // plus the id 31 item when board mode is 1, giving 3 + extra_item.
                    int home_btn_bax = GameController.getState() == 13 ? 3 + extra_item : 3;
                    FocusNavigator.select(getList(1), home_btn_bax);
                    FocusNavigator.linkNeighbors(getList(2));
                    // Landscape also links list 1 neighbours so focus can move across the
                    // side-by-side buttons.
                    if (landscape) {
                        FocusNavigator.linkNeighbors(getList(1));
                    }
                    break;
                }

                case 10: {
                    BitmapFont q_font = BitmapFont.get(0);
                    ResourceCache.getWidth(71);
                    int icon_by_top = ResourceCache.getHeight(71);
                    // Places the single button one and a half button heights above the screen
                    // bottom. Example: height 320 and button 40 give 260.
                    int icon_y = GameScreen.getScreenHeight() - icon_by_top - (icon_by_top >> 1);

                    addWidget(new Widget(-2, icon_y, 71, -1, -1, 12,
                            q_font, 20), 1);
                    setActive(false);

                    // Index 2 is the first widget after the two header icons.
                    FocusNavigator.select(getList(1), 2);
                    break;
                }

                case 11: {
                    BitmapFont q_font = BitmapFont.get(0);

                    // State 11 builds the title from the pending command and a button with id 16
                    // at 85 percent height. Selecting index 3 focuses that button.
                    addTitleItem(takePendingCommand());
                    int icon_x = ResourceCache.centerX(70);
                    int icon_y = GameUtil.percentOf(85, GameScreen.getScreenHeight());
                    addWidget(new Widget(icon_x, icon_y, 70, -1, -1,
                            16, q_font, 30), 0);
                    setActive(false);

                    FocusNavigator.select(getList(1), 3);
                    break;
                }

                case 12:
                    addTitleItem(takePendingCommand());
                    FocusNavigator.select(getList(1), 2);
                    break;

                case 14:
                    setActive(false);
                    // State 14 deactivates the id 32 icon and leaves the rest of the layout to
                    // GameProgress.buildLayout.
                    GameProgress.buildLayout();
                    break;

                case 15:
                case 21:
                    // States 15 and 21 take the widget id from the pending command.
                    createItem(takePendingCommand(), 16);
                    setActive(false);
                    FocusNavigator.select(getList(1), 2);
                    break;

                case 16:
                    // Each of states 16 to 18 builds one fixed-id item on sprite 70 at the anchorY
                    // line, with index 2 focused.
                    createItem(27, 16);
                    FocusNavigator.linkNeighbors(getList(1));
                    FocusNavigator.select(getList(1), 2);
                    setActive(false);
                    break;

                case 17:
                    createItem(28, 16);
                    FocusNavigator.linkNeighbors(getList(1));
                    FocusNavigator.select(getList(1), 2);
                    setActive(false);
                    break;

                case 18:
                    createItem(29, 16);
                    FocusNavigator.linkNeighbors(getList(1));
                    FocusNavigator.select(getList(1), 2);
                    setActive(false);
                    break;

                case 19:
                    // State 19 also reads its id from the pending command, and passes 99 where the
                    // other states pass 16.
                    createItem(takePendingCommand(), 99);
                    FocusNavigator.linkNeighbors(getList(1));
                    FocusNavigator.select(getList(1), 2);
                    setActive(false);
                    break;

                case 20:
                    addTitleItem(14);
                    FocusNavigator.select(getList(1), 2);
                    break;

                case 22: {
                    // Passing true hides the id 32 icon during language selection.
                    setInteractive(true);

                    int icon_bg_ax = ResourceCache.centerX(71);
                    // Stacks one row per language and centers the stack inside the sprite 77 area.
                    // Example: area at y 120, height 200, 4 rows of 30 give 120 + ((200 - 120) >>
                    // 1) = 160.
                    int icon_y = getBackgroundHighY()
                            + (getBackgroundHighHeight() - ResourceCache.getLangCount() * ResourceCache.getHeight(71) >> 1);

                    BitmapFont q_font = BitmapFont.get(0);
                    if (instance == null) {
                        instance = new MainMenu();
                    }

                    for (int i = 0; i < ResourceCache.getLangCount(); i++) {
                        String code = ResourceCache.getLangKeys()[i];

                        Widget item = new Widget(icon_bg_ax, icon_y, 71, -1, -1,
                                -1, q_font, code);
                        addWidget(item, 0);

                        // Each button reports to the shared instance, and setAction stores the
                        // language index i as the code that onItemChanged later receives.
                        item.listener = instance;
                        item.setAction(-1, -1, i);
                        icon_y += ResourceCache.getHeight(71);
                    }

                    FocusNavigator.select(getList(1), 2);
                    break;
                }

                case 23: {
                    addTitleItem(14);
                    setActive(false);
                    BitmapFont q_font = BitmapFont.get(2);

                    int temp_y = GameUtil.percentOf(80, GameScreen.getScreenHeight());
                    addWidget(new Widget(-2, temp_y, 70, -1, -1,
                            3, q_font, 30), 0);

                    FocusNavigator.select(getList(1), 3);
                    // Returning here has the same effect as the break used by the other cases.
                    return;
                }

                default:
                    return;
            }
        } catch (Exception e1) {
        }

    }

    /**
     * Draws only the text; the sprite 90 icon beside it comes from the id 31 widget built in
     * initScreen.
     */
    private static void drawSubtitle(Graphics g, int top_y) {
        BitmapFont q_font = BitmapFont.get(2);
        String msg = new StringBuffer().append(ResourceCache.getString(35)).append(" ")
                .append(GameProgress.getValue(4)).append("%")
                .toString();
        int item_bx = ResourceCache.getHeight(90) << 1;
        int item_bah = ResourceCache.getWidth(90) + q_font.getStringWidth(msg);

        // Centers icon width plus text width, then draws the text just right of the icon's slot.
        int offset_x = (GameScreen.getScreenWidth() - item_bah) >> 1;
        ResourceCache.getHeight(90);
        // Centers one text line in a band twice the sprite 90 height, measured from top_y.
        int offset_y = item_bx - q_font.getLineHeight() >> 1;
        q_font.drawString(g, msg, offset_x + ResourceCache.getWidth(90), offset_y + top_y);
    }

    private static void drawFooter(Graphics g) {
        BitmapFont q_font = BitmapFont.get(2);
        // Banner y is 47 percent of height in landscape and 43 percent otherwise. The two text
        // lines start 19 percent into the banner and are one pixel closer than a full line height.
        int logo_y = GameUtil
                .percentOf(GameScreen.isLandscape() ? 47 : 43, GameScreen.getScreenHeight());

        GameScreen.drawSprite(g, 78, ResourceCache.centerX(78), logo_y, 0);
        int msg_y = logo_y + GameUtil.percentOf(19, ResourceCache.getHeight(78));
        String msg = new StringBuffer().append(ResourceCache.getString(36)).append(": ")
                .append(GameProgress.getValue(5)).toString();
        q_font.drawString(g, msg, q_font.getCenteredX(msg), msg_y);
        msg_y += q_font.getLineHeight() - 1;
        msg = new StringBuffer().append(ResourceCache.getString(37))
                .append(GameProgress.getTimerText()).toString();

        int icon_ax = q_font.getCenteredX(msg);
        q_font.drawString(g, msg, icon_ax, msg_y);

        // The divider is drawn only in portrait, and drawDivider then also skips small screens.
        if (GameScreen.getScreenWidth() < GameScreen.getScreenHeight()) {
            drawDivider(g, GameUtil.percentOf(57, GameScreen.getScreenHeight()));
        }
    }

    public static void paintMainMenu(Graphics g) {
        int logo_y = GameUtil.percentOf(24, GameScreen.getScreenHeight());
        GameScreen.drawSprite(g, 85, ResourceCache.centerX(85), logo_y, 0);

        BitmapFont q_font = BitmapFont.get(0);

        String message = ResourceCache.getString(34);

        int body_x = q_font.getCenteredX(message);
        // Label offset inside the panel is 6 percent of its height in landscape and 12 percent
        // otherwise. The score is drawn one line below the label.
        int body_y = GameUtil.percentOf(GameScreen.getScreenWidth() > GameScreen.getScreenHeight() ? 6 : 12,
                ResourceCache.getHeight(85));
        body_y = logo_y + body_y;

        q_font.drawString(g, message, body_x, body_y);
        body_y += q_font.getLineHeight();
        message = new StringBuffer().append("").append(Board.getScore()).toString();

        q_font.drawString(g, message, q_font.getCenteredX(message), body_y);
        logo_y = GameUtil.percentOf(24, GameScreen.getScreenHeight());
        int offset_y = ResourceCache.getHeight(85);

        // Same offset initScreen uses for the id 31 item, so the subtitle text sits beside that
        // widget's icon.
        offset_y = offset_y - GameUtil.percentOf(31, offset_y) - BitmapFont.get(2).getLineHeight();
        drawSubtitle(g, logo_y + offset_y);

        drawFooter(g);
    }

    /**
     * Draws the panel with the heading and level number. Board mode 1 adds the subtitle, dividers
     * and a gold row; mode 2 adds an xp row and the footer; other modes draw nothing more.
     */
    public static void paintResults(Graphics g) {
        Image pan = ResourceCache.getImage(85);
        int logo_y = GameUtil.percentOf(24, GameScreen.getScreenHeight());
        GameScreen.drawImage(g, pan,
                (GameScreen.getScreenWidth() - ResourceCache.getWidth(85)) >> 1, logo_y, 0);

        BitmapFont q_font = BitmapFont.get(0);

        String message = ResourceCache.getString(41);

        int body_y = GameUtil.percentOf(15, ResourceCache.getHeight(85));
        body_y = logo_y + body_y;

        q_font.drawString(g, message, q_font.getCenteredX(message), body_y);
        body_y += q_font.getLineHeight();
        message = new StringBuffer().append("").append(Board.getLevel()).toString();

        q_font.drawString(g, message, q_font.getCenteredX(message), body_y);

        ItemRow item_row;
        Drawable[] item_row2;

        switch (Board.getMode()) {
            case 1: {
                logo_y = GameUtil.percentOf(24, GameScreen.getScreenHeight());
                int offset_y = ResourceCache.getHeight(85);

                offset_y = offset_y - GameUtil.percentOf(31, offset_y) - BitmapFont.get(2).getLineHeight();
                drawSubtitle(g, logo_y + offset_y);

                drawDivider(g, GameUtil.percentOf(44, GameScreen.getScreenHeight()));

                // A new row is built each frame. clearItems is called after painting to empty the
                // Drawable array.
                item_row = new ItemRow();
                item_row2 = new Drawable[3];
                item_row2[0] = new TextLabel(40, 0);
                item_row2[1] = new ImageSprite(68);
                item_row2[2] = new TextLabel(new StringBuffer().append("x").append(Board.getGoldWon()).toString(),
                        0);

                ItemRow.addAllItems(item_row, item_row2);
                logo_y = GameUtil.percentOf(47, GameScreen.getScreenHeight());
                item_row.paintRow(g, item_row.getCenteredX(), logo_y);

                ItemRow.clearItems(item_row2);

                drawDivider(g, GameUtil.percentOf(54, GameScreen.getScreenHeight()));
                break;
            }

            case 2: {
                item_row = new ItemRow();

                String msg = new StringBuffer().append(ResourceCache.getString(40)).append(" ")
                        .toString();
                item_row2 = new Drawable[3];
                item_row2[0] = new TextLabel(msg, 0);
                item_row2[1] = new ImageSprite(94);
                item_row2[2] = new TextLabel(new StringBuffer().append("x").append(Board.getXpWon()).toString(), 0);
                ItemRow.addAllItems(item_row, item_row2);

                logo_y = GameUtil.percentOf(24, GameScreen.getScreenHeight());
                // In mode 2 the xp row sits 64 percent down the panel.
                int icon_h_calib = GameUtil.percentOf(64, ResourceCache.getHeight(85));
                logo_y = logo_y + icon_h_calib;
                item_row.paintRow(g, item_row.getCenteredX(), logo_y);
                ItemRow.clearItems(item_row2);

                drawFooter(g);
                return;
            }

            default:
                break;
        }
    }

    /**
     * Only states 9 and 13 draw the bar, and only in portrait on screens that are not small, at
     * the same 86 percent line initScreen uses for the bottom buttons.
     */
    public static void paintLowerBar(Graphics g) {
        switch (GameController.getState()) {
            case 9:
            case 13:
                if (!GameScreen.isLandscape() && !GameScreen.isSmallScreen()) {
                    int logo2_y = GameUtil.percentOf(86, GameScreen.getScreenHeight());
                    GameScreen.drawSprite(g, 78, ResourceCache.centerX(78), logo2_y, 0);
                }
                break;
            default:
                break;
        }
    }

    // Returns bounds of the heart row without drawing it.
    public static int[] measureHearts(int count) {
        // Nothing is drawn and g is null: with add false the loop only advances x. Only slots 0
        // and 1 are set. Example: x starts at 59 percent of 240 = 141, so 3 hearts of width 20
        // return x = 201 and y = 2 percent of height.
        return drawHearts(null, GameUtil.percentOf(2, GameScreen.getScreenHeight()), count, 4 - count,
                false);
    }

    // Draws heart slots; the slot at index count is partly filled by the remaining minutes.
    public static int[] drawHearts(Graphics g, int top_y, int count, int empty, boolean add) {
        int item_x = GameUtil.percentOf(59, GameScreen.getScreenWidth());

        int[] ret_val = null;
        int item_y = top_y;

        // Drawing covers count + empty slots, while measuring stops after count slots.
        int end_idx = add ? count + empty : count;

        for (int i = 0; i < end_idx; i++) {
            if (add) {
                if (i == count) {
                    GameScreen.drawSprite(g, 101, item_x, item_y, 0);

                    int item_h = ResourceCache.getHeight(101);
                    // Sprite 102 covers the top of the slot at index count, with its hidden part
                    // at (9 - minutes) * 9 percent of the sprite height. Example: minutes 4 hide
                    // 45 percent, so a 20-pixel heart shows 11 pixels of sprite 102. Minutes 0
                    // hide 81 percent and 9 hide nothing.
                    int clip_h = GameUtil.percentOf((9 - GameProgress.getMinutes()) * 9, item_h);

                    // The clip is pushed before setClip and popped after, so the partial sprite
                    // does not narrow later drawing.
                    GameScreen.pushClip(g);

                    g.setClip(item_x, item_y, ResourceCache.getWidth(101), item_h - clip_h);
                    GameScreen.drawSprite(g, 102, item_x, item_y, 0);
                    GameScreen.popClip(g);
                } else if (i < count) {
                    GameScreen.drawSprite(g, 101, item_x, item_y, 0);
                } else if (i > count) {
                    GameScreen.drawSprite(g, 102, item_x, item_y, 0);
                }
            }

            // x advances by the heart width on every slot, including the slots skipped when
            // measuring.
            item_x = item_x + ResourceCache.getWidth(101);
        }

        if (!add) {
            ret_val = new int[4];
            ret_val[0] = item_x;
            ret_val[1] = item_y;
        }

        return ret_val;
    }

    // Draws the title banner with the screen's text, wrapping it into lines when needed.
    public static void drawTitle(Graphics g, int top_y, String text) {
        int text_id;

        // Picks the resource text for each state that shows a title. Other states return before
        // anything is drawn.
        switch (GameController.getState()) {
            case 9:
                text_id = 10;
                break;
            case 11:
                text_id = 27;
                break;
            case 12:
                text_id = 26;
                break;
            case 13:
                text_id = 39;
                break;
            case 14:
                text_id = 38;
                break;
            case 15:
                text_id = 45;
                break;
            case 20:
                text_id = 95;
                break;
            case 21:
                text_id = 96;
                break;
            case 23:
                text_id = 105;
                break;
            default:
                return;
        }

        if (top_y == -1) {
            // -1 means the default top at 12 percent of screen height.
            top_y = GameUtil.percentOf(12, GameScreen.getScreenHeight());
        }

        BitmapFont q_font = BitmapFont.get(0);

        int help_w = ResourceCache.getWidth(67);
        int help_body = ResourceCache.getHeight(67);
        int instructions_x = ResourceCache.centerX(67);

        GameScreen.drawSprite(g, 67, instructions_x, top_y, 0);

        if (text == null)
            text = ResourceCache.getString(text_id);

        // Re-wraps only when a different String object arrives. Text is wrapped to 80 percent of
        // the banner width.
        if (cachedText != text) {
            cachedText = text;
            textLines = new Vector();
            GameUtil.wrapTextLines(textLines, q_font, text, GameUtil.percentOf(80, help_w));
        }

        if (textLines != null && textLines.size() > 0) {
            // Centers the lines in the banner at one pixel less than line height each, then raises
            // them by 15 percent of the banner height. Example: banner 60 and line height 13 with
            // two lines give (60 - 24) >> 1 = 18, minus 9 = 9.
            int instructions_y = top_y + (help_body
                    - (q_font.getLineHeight() - 1) * textLines.size() >> 1);
            instructions_y -= GameUtil.percentOf(15, help_body);

            GameUtil.drawCentered(g, textLines, q_font, instructions_y, instructions_x, help_w);
            return;
        }

        // Fallback when wrapping produced no lines: one line centered in the banner both ways.
        q_font.drawString(g, text, instructions_x + (help_w - q_font.getStringWidth(text) >> 1),
                top_y + (help_body - q_font.getLineHeight() >> 1));
    }

    // Draws the in-game header: progress bar, title, points, stars and timer.
    public static void paintHeader(Graphics g) {
        try {
            BitmapFont q_font = BitmapFont.get(2);

            GameScreen.drawSprite(g, 69, 0, 0, 0);
            drawLevelStar(g, q_font, GameUtil.percentOf(43, GameScreen.getScreenWidth()),
                    GameUtil.percentOf(5, ResourceCache.getHeight(69)), 1);

            drawTitle(g, -1, null);

            // Shown gold and hearts subtract amounts GameProgress has reserved, so reserved values
            // are not displayed as available.
            int points_ay = GameProgress.getValue(2);
            if (GameProgress.hasReservation()) {
                points_ay -= GameProgress.getReservedGold();
            }
            String msg = new StringBuffer().append("").append(points_ay).toString();
            int points_y_in_bottom = 14;
            // On large screens the points text sits 18 percent down the header instead of 14
            // percent.
            if (GameScreen.isLargeScreen()) {
                points_y_in_bottom = 18;
            }

            int offset_y = GameUtil.percentOf(points_y_in_bottom,
                    ResourceCache.getHeight(69));

            q_font.drawString(g, msg, GameUtil.percentOf(13, GameScreen.getScreenWidth()), offset_y);

            int stars = GameProgress.getValue(3);
            if (GameProgress.hasReservation()) {
                stars -= GameProgress.getReservedHearts();
            }
            offset_y = GameUtil.percentOf(18, ResourceCache.getHeight(69));

            drawHearts(g, offset_y, stars, 4 - stars, true);

            int count_y_in_bottom = ResourceCache.getHeight(101);
            // The timer goes below the hearts plus 5 percent of a heart, but never above the
            // bottom of the header icons. Example: hearts at 10, heart height 20, icon height 30
            // give 31, which is raised to 40.
            int count_y = offset_y + (count_y_in_bottom + GameUtil.percentOf(5, count_y_in_bottom));
            int count_y_3s = GameUtil.percentOf(18, ResourceCache.getHeight(69));
            count_y_in_bottom = count_y_3s + ResourceCache.getHeight(76);
            if (count_y < count_y_in_bottom) {
                count_y = count_y_in_bottom;
            }

            // The timer shows only while fewer than 4 hearts remain. It is right aligned with a
            // quarter of the widest glyph as padding.
            if (stars < 4) {
                msg = new StringBuffer().append(ResourceCache.getString(25)).append(":")
                        .append(GameProgress.getTimerText())
                        .toString();
                q_font.drawString(g, msg, GameScreen.getScreenWidth() - q_font.getStringWidth(msg) - (q_font.maxAdvance >> 2),
                        count_y);
            }
        } catch (Exception e1) {
        }

    }

    // Starts animating the progress frame toward the given value.
    public static void startAnimation(int val) {
        // Only forward moves start an animation; a value at or below frame is ignored, and
        // setFrame must be used to jump down.
        if (val > frame) {
            target = val;
            tickDelay = 0;
            animating = true;
        }
    }

    /**
     * Sets the displayed value directly and leaves target and animating as they are.
     */
    public static void setFrame(int val) {
        frame = val;
    }

    // Advances the progress frame by one every third tick until the target is reached.
    public static void tickAnimation() {
        if (animating) {
            // Example: from frame 5 to target 8 takes 9 ticks, three per step, and the tenth tick
            // clears animating.
            if (target > frame) {
                if (tickDelay < 2) {
                    tickDelay++;
                    return;
                }
                tickDelay = 0;
                frame++;
                return;
            }

            animating = false;
        }
    }

    // Draws the progress bar and the remaining count; mode 1 also draws the fill.
    private static void drawLevelStar(Graphics g, BitmapFont q_font, int bx,
            int bay, int f) {
        int w_p = ResourceCache.getWidth(100);
        int end = ResourceCache.getHeight(100);

        GameScreen.drawSprite(g, 100, bx, bay, 0);

        int icon_y_in_bottom;

        switch (f) {
            case 1: {
                int total = Board.getNextThreshold();
                icon_y_in_bottom = Board.getNextThreshold() - frame;
                end = ResourceCache.getHeight(99);
                // The empty share is (threshold - frame) * 100 / threshold percent of the fill
                // height, and the clip starts that far down. Example: threshold 50, frame 20, fill
                // height 40 give 60 percent, so 24 pixels are hidden and the bottom 16 show. A
                // threshold of 0 throws ArithmeticException.
                icon_y_in_bottom = GameUtil.percentOf(icon_y_in_bottom * 100 / total, end);
                GameScreen.pushClip(g);

                g.setClip(bx, bay + icon_y_in_bottom, w_p, end - icon_y_in_bottom);

                GameScreen.drawSprite(g, 99, bx, bay, 0);
                GameScreen.popClip(g);
                break;
            }
            default:
                break;
        }
        String sfx = new StringBuffer().append("").append(Board.getLevel()).toString();

        // The level number is centered on the frame, then shifted left by a sixteenth of its width
        // except on large screens. Its vertical centering uses sprite 99's height in mode 1 and
        // sprite 100's otherwise.
        icon_y_in_bottom = w_p >> 4;
        if (GameScreen.isLargeScreen()) {
            icon_y_in_bottom = 0;
        }
        q_font.drawString(g, sfx, bx + (w_p - q_font.getStringWidth(sfx) >> 1) - icon_y_in_bottom,
                bay + (end - q_font.getLineHeight() >> 1));
    }

    public static void paintNewHighScore(Graphics g) {
        BitmapFont q_font = BitmapFont.get(0);

        // The level value is drawn 75 percent down sprite 81, under the string 19 heading at 19
        // percent of screen height.
        int logo_y = GameUtil.percentOf(26, GameScreen.getScreenHeight());
        GameScreen.drawSprite(g, 81, ResourceCache.centerX(81), logo_y, 0);

        BattleScreen.drawParticles(g);

        String message = ResourceCache.getString(19);

        q_font.drawString(g, message, q_font.getCenteredX(message),
                GameUtil.percentOf(19, GameScreen.getScreenHeight()));
        message = new StringBuffer().append("").append(Board.getLevel()).toString();

        int body_y = logo_y + GameUtil.percentOf(75, ResourceCache.getHeight(81));
        q_font.drawString(g, message, q_font.getCenteredX(message), body_y);
    }

    // Draws the divider line and returns its height; skipped on landscape and small screens.
    public static int drawDivider(Graphics g, int top_y) {
        // Returning 0 when nothing is drawn lets callers add the result to their y without
        // checking the screen type.
        if (GameScreen.isLandscape()) {
            return 0;
        }
        if (GameScreen.isSmallScreen()) {
            return 0;
        }

        GameScreen.drawSprite(g, 82, ResourceCache.centerX(82), top_y, 0);
        return ResourceCache.getHeight(82);
    }

    public static int drawWrappedText(Graphics g, int target_width, int top_y, String text) {
        Vector lines = new Vector();

        BitmapFont q_font = BitmapFont.get(2);

        // Wraps to 95 percent of the given width and starts 39 percent of the sprite 85 height
        // below top_y. It returns what drawLines returns, which paintNoHearts uses as its next y.
        GameUtil.wrapTextLines(lines, q_font, text,
                GameUtil.percentOf(95, target_width));
        return GameUtil.drawLines(g, lines, q_font, top_y
                + GameUtil.percentOf(39, ResourceCache.getHeight(85)));
    }

    public static int drawTextBlock(Graphics g, BitmapFont font, int target_width, int top_y, String text) {
        Vector instructions = new Vector();
        GameUtil.wrapTextLines(instructions, font, text, target_width);
        return GameUtil.drawLines(g, instructions, font, top_y);
    }

    public static void paintNoGold(Graphics g) {
        int cx = ResourceCache.getWidth(87);
        int cy = ResourceCache.getHeight(87);

        int bgW = ResourceCache.getWidth(89);
        int bgH = ResourceCache.getHeight(89);

        int offset_x = (GameScreen.getScreenWidth() - bgW) >> 1;

        int offset_y = GameUtil.percentOf(30, GameScreen.getScreenHeight());
        GameScreen.drawSprite(g, 89, offset_x, offset_y, 0);

        // Centers sprite 87 over sprite 89 by shifting half the size difference. Example: widths
        // 80 and 60 move it 10 pixels left.
        GameScreen.drawSprite(g, 87, offset_x - (cx - bgW >> 1), offset_y - (cy - bgH >> 1), 0);

        offset_y = GameUtil.percentOf(46, GameScreen.getScreenHeight());

        int screen_w = GameScreen.getScreenWidth();

        BitmapFont q_font = BitmapFont.get(0);

        String msg = ResourceCache.getString(31);

        q_font.drawString(g, msg, q_font.getCenteredX(msg), offset_y);
        String credits2_line1 = ResourceCache.getString(32);

        // The body text is wrapped to 90 percent of the screen width, starting below the string 31
        // heading at 46 percent height.
        drawWrappedText(g, GameUtil.percentOf(90, screen_w), offset_y, credits2_line1);
    }

    public static void paintNoHearts(Graphics g) {
        int borderW = ResourceCache.getWidth(87);
        int borderH = ResourceCache.getHeight(87);

        int finalBorderW = ResourceCache.getWidth(86);
        int finalBorderH = ResourceCache.getHeight(86);

        int finalBorderX = (GameScreen.getScreenWidth() - finalBorderW) >> 1;
        int finalBorderY = GameUtil.percentOf(26, GameScreen.getScreenHeight());
        GameScreen.drawSprite(g, 86, finalBorderX, finalBorderY, 0);

        // Centers sprite 87 over sprite 86 the same way paintNoGold does.
        finalBorderX -= (borderW - finalBorderW) >> 1;
        finalBorderY -= (borderH - finalBorderH) >> 1;
        GameScreen.drawSprite(g, 87, finalBorderX, finalBorderY, 0);

        // Takes the taller of the two sprites so the text starts below both.
        if (borderH < ResourceCache.getHeight(86)) {
            borderH = ResourceCache.getHeight(86);
        }

        finalBorderY += borderH;

        BitmapFont q_font = BitmapFont.get(0);

        finalBorderY += ResourceCache.getHeight(82);
        String help_title = ResourceCache.getString(28);
        q_font.drawString(g, help_title, q_font.getCenteredX(help_title), finalBorderY);
        String instructions_credits3 = ResourceCache.getString(29);

        int row_w = drawWrappedText(g, GameUtil.percentOf(90, GameScreen.getScreenWidth()), finalBorderY, instructions_credits3);

        // y restarts from the bottom returned by drawWrappedText, plus one divider height of
        // spacing.
        finalBorderY = row_w + ResourceCache.getHeight(82);
        finalBorderY += drawDivider(g, finalBorderY);

        ItemRow item_row = new ItemRow();
        Drawable[] item_row2 = new Drawable[4];
        String label = "x4 = ";
        item_row2[0] = new ImageSprite(88);
        item_row2[1] = new TextLabel(label, 1);
        item_row2[2] = new ImageSprite(89);
        item_row2[3] = new TextLabel("20", 1);
        // row_w is reused as the loop index once its value has been used.
        for (row_w = 0; row_w < item_row2.length; row_w++)
            item_row.addItem(item_row2[row_w]);

        item_row.paintRow(g, item_row.getCenteredX(), finalBorderY);
        finalBorderY += item_row.maxHeight;

        ItemRow.clearItems(item_row2);

        drawDivider(g, finalBorderY);
    }

    public static void paintLevelUp(Graphics g) {
        int bar_bx = (GameScreen.getScreenWidth() - ResourceCache.getWidth(99)) >> 1;
        int bar_bay = GameUtil.percentOf(25, GameScreen.getScreenHeight());

        // Mode 2 draws the frame and level number without the fill.
        drawLevelStar(g, BitmapFont.get(2), bar_bx, bar_bay, 2);

        GameScreen.drawSprite(g, 85, (GameScreen.getScreenWidth() - ResourceCache.getWidth(85)) >> 1,
                GameUtil.percentOf(36, GameScreen.getScreenHeight()), 0);

        String message = ResourceCache.getString(46);

        BitmapFont q_font = BitmapFont.get(0);

        int body_y = GameUtil.percentOf(40, GameScreen.getScreenHeight());
        q_font.drawString(g, message, q_font.getCenteredX(message), body_y);

        body_y += q_font.getLineHeight();

        q_font = BitmapFont.get(1);
        // The bonus percentage comes from the board's total xp and is drawn in font 1 under the
        // string 46 heading.
        message = new StringBuffer().append("").append(Board.getBonusPercentFor(Board.getXpTotal())).append("%")
                .toString();
        q_font.drawString(g, message, q_font.getCenteredX(message), body_y);

        int x_total = GameUtil.percentOf(58, GameScreen.getScreenHeight());
        // The divider's height is added to y, which stays the same where drawDivider skips
        // drawing.
        body_y = x_total + drawDivider(g, x_total);

        q_font = BitmapFont.get(2);
        int[] int_wh_ay_bx = drawCountRow(g, q_font, 1, body_y);

        // Adds an eighth of the bottom y that drawCountRow returns in slot 1.
        body_y += int_wh_ay_bx[1] >> 3;

        ItemRow item_row = new ItemRow();
        Drawable[] item_row2 = new Drawable[3];
        item_row2[0] = new TextLabel(new StringBuffer().append(ResourceCache.getString(100))
                .append(" ").toString(), q_font);
        item_row2[1] = new ImageSprite(94);
        item_row2[2] = new TextLabel(new StringBuffer().append("x").append(Board.getNextThreshold()).append(" ")
                .toString(), 2);
        ItemRow.addAllItems(item_row, item_row2);

        item_row.paintRow(g, item_row.getCenteredX(), body_y);
        body_y += item_row.maxHeight;

        message = ResourceCache.getString(101);
        q_font.drawString(g, message, q_font.getCenteredX(message), body_y);

        body_y += q_font.getLineHeight() + (q_font.getLineHeight() >> 1);

        ItemRow.clearItems(item_row2);

        drawDivider(g, body_y);
    }

    // Draws a centered "label, icon, xcount" row and returns {x, bottom, right, height}.
    private static int[] drawCountRow(Graphics g, BitmapFont b_font, int count, int body_y) {

        // Width and height are read before painting, so the returned edges match the drawn row.
        ItemRow item_row = new ItemRow();
        Drawable[] item_row2 = new Drawable[3];
        String label = ResourceCache.getString(47);
        item_row2[0] = new TextLabel(label, b_font);
        item_row2[1] = new ImageSprite(68);
        item_row2[2] = new TextLabel(new StringBuffer().append("x").append(count)
                .toString(), b_font);
        ItemRow.addAllItems(item_row, item_row2);
        int row_x = item_row.getCenteredX();
        int j = row_x + item_row.totalWidth;
        int q = item_row.maxHeight;
        item_row.paintRow(g, row_x, body_y);
        body_y += q;
        ItemRow.clearItems(item_row2);

        int[] wh_ay_bx = new int[4];
        wh_ay_bx[1] = body_y;
        wh_ay_bx[2] = j;
        wh_ay_bx[0] = row_x;
        wh_ay_bx[3] = q;
        return wh_ay_bx;
    }

    public static void paintStageComplete(Graphics g) {
        // The stage index selects entries in Tables.stageGold and Tables.stageXp, so it must be
        // within those tables.
        int frame_idx = GameProgress.getStage();

        BitmapFont q_font = BitmapFont.get(0);
        String help_title = ResourceCache.getString(98);
        int i_y = GameUtil.percentOf(28, GameScreen.getScreenHeight());
        int sr_y = GameUtil.percentOf(80, GameScreen.getScreenWidth());
        // Wraps the heading to 80 percent of the screen width minus three widest glyphs.
        drawTextBlock(g, q_font, sr_y - 3 * q_font.maxAdvance, i_y, help_title);

        GameScreen.drawSprite(g, 85, (GameScreen.getScreenWidth() - ResourceCache.getWidth(85)) >> 1,
                GameUtil.percentOf(41, GameScreen.getScreenHeight()), 0);

        String message = new StringBuffer().append(ResourceCache.getString(97))
                .append(" ").append(Board.getLevel())
                .toString();

        q_font = BitmapFont.get(0);

        int body_y = GameUtil.percentOf(48, GameScreen.getScreenHeight());
        q_font.drawString(g, message, q_font.getCenteredX(message), body_y);

        drawDivider(g, GameUtil.percentOf(64, GameScreen.getScreenHeight()));

        int logo_y = GameUtil.percentOf(68, GameScreen.getScreenHeight());

        q_font = BitmapFont.get(0);
        int[] int_wh_ay_bx = drawCountRow(g, q_font, Tables.stageGold[frame_idx], logo_y);
        body_y = logo_y + q_font.getLineHeight();
        message = new StringBuffer().append("x").append(Tables.stageXp[frame_idx]).toString();

        ItemRow item_row = new ItemRow();
        Drawable[] item_row2 = new Drawable[3];

        item_row2[0] = new ImageSprite(94);
        item_row2[1] = new TextLabel(message, 0);
        ItemRow.addAllItems(item_row, item_row2);

        // Right-aligns the xp row with the right edge of the gold row, one line below its top.
        // Example: right edge 200 and row width 50 give x 150.
        item_row.paintRow(g, int_wh_ay_bx[2] - item_row.totalWidth, body_y);
        ItemRow.clearItems(item_row2);

        drawDivider(g, GameUtil.percentOf(80, GameScreen.getScreenHeight()));
    }

    public static int getContentHeight() {
        return getBackgroundHighY();
    }

    /**
     * Frees what the help pages and scroll arrows load, and drops arrowBounce. setupScroll calls
     * this first, so each page set-up builds a new bounce curve.
     */
    public static void resetState() {
        clearHelpPage();

        ResourceCache.unload(109, false);
        ResourceCache.unload(110, false);
        ResourceCache.unload(111, false);
        ResourceCache.unload(112, false);
        ResourceCache.unload(113, false);
        ResourceCache.unload(114, false);
        ResourceCache.unload(115, false);
        ResourceCache.unload(116, false);
        ResourceCache.unload(91, false);
        ResourceCache.unload(92, false);
        ResourceCache.unload(93, false);

        // Each slot is nulled before the array itself is dropped.
        if (iconImages != null) {
            for (int k = 0; k < iconImages.length; k++)
                iconImages[k] = null;
            iconImages = null;
        }

        arrowBounce = null;
        GameScreen.runGarbageCollection();
    }

    // Lays out (and draws, when g is not null) the first help page; returns its bottom.
    private static int drawOptions(Graphics g, int x, int y, int width) {
        BitmapFont font = BitmapFont.get(2);
        ItemRow row = new ItemRow();
        // The page is a row of text, sprite 68 and "x10", then strings 81, 82 and 83 as centered
        // blocks. Each block is followed by one line height of spacing, and string 82 uses font 0
        // at the full width.
        row.addItem(new TextLabel(80, 0));
        row.addItem(new ImageSprite(68));
        row.addItem(new TextLabel("x10", 0));

        Vector lines = new Vector();
        GameUtil.wrapTextLines(lines, font, ResourceCache.getString(81), GameUtil.percentOf(95, width));

        Vector lines2 = new Vector();
        GameUtil.wrapTextLines(lines2, font, ResourceCache.getString(83), GameUtil.percentOf(95, width));

        BitmapFont font2 = BitmapFont.get(2);
        int textY;
        int textY2;
        // This is (2x + width - rowWidth) / 2, which centers the row inside x to x + width.
        // Example: x 10, width 200, row 80 give 70.
        int rowX = x + x + (width - row.totalWidth) >> 1;
        int rowY = y;

        if (g != null) {
            row.paintRow(g, rowX, rowY);
        }

        // g is passed through to drawCentered even on the measuring pass, where setupScroll calls
        // this with g null.
        textY = GameUtil.drawCentered(g, lines, font2, (rowY + row.maxHeight) + (font2.getLineHeight() >> 1), x,
                width) + font2.getLineHeight();

        Vector lines3 = new Vector();
        BitmapFont font3 = BitmapFont.get(0);

        GameUtil.wrapTextLines(lines3, font3, ResourceCache.getString(82), width);

        textY2 = GameUtil.drawCentered(g, lines3, font3, textY, x, width) + font3.getLineHeight();

        BitmapFont font4 = BitmapFont.get(2);

        return GameUtil.drawCentered(g, lines2, font4, textY2, x, width) + font4.getLineHeight();
    }

    /**
     * Lays out sprites 109 and 110 stacked, text 84, a text-sprite 91-text row, then text 87,
     * using the widest glyph of font 2 as padding. Returns the bottom y.
     */
    private static int drawSpeedRows(Graphics g, int x, int y, int width) {
        BitmapFont font = BitmapFont.get(2);
        int textY2;
        int pad = font.maxAdvance;
        Vector lines = new Vector();
        GameUtil.wrapTextLines(lines, font, ResourceCache.getString(84), GameUtil.percentOf(95, width));

        Vector textY = new Vector();

        ItemRow row = new ItemRow();
        row.addItem(new TextLabel(new StringBuffer().append(ResourceCache.getString(85))
                .append(" ").toString(), font));
        row.addItem(new ImageSprite(91));
        row.addItem(new TextLabel(new StringBuffer().append(" ").append(ResourceCache.getString(86))
                .toString(), font));

        GameUtil.wrapTextLines(textY, font, ResourceCache.getString(87),
                GameUtil.percentOf(95, width));

        int rowY = y + pad;
        ResourceCache.getWidth(109);
        // drawSprite also receives the null Graphics of the measuring pass from setupScroll.
        GameScreen.drawSprite(g, 109, ResourceCache.centerX(109), rowY, 0);
        rowY += ResourceCache.getHeight(109);

        ResourceCache.getWidth(110);
        GameScreen.drawSprite(g, 110, ResourceCache.centerX(110), rowY, 0);
        rowY += pad;
        rowY += ResourceCache.getHeight(110);

        textY2 = GameUtil.drawCentered(g, lines, BitmapFont.get(2), rowY, x, width) + pad;
        // Uses the same centering formula as drawOptions.
        int rowX = x + x + (width - row.totalWidth) >> 1;

        if (g != null) {
            row.paintRow(g, rowX, textY2);
        }
        textY2 += row.maxHeight;
        textY2 += pad;

        return GameUtil.drawCentered(g, textY, BitmapFont.get(2), textY2, x, width) + font.getLineHeight();
    }

    /**
     * Lays out three rows, each a sprite at x + pad with wrapped text to its right in the
     * remaining width. Returns the bottom y plus one line height.
     */
    private static int drawColorRows(Graphics g, int x, int y, int width) {
        BitmapFont font = BitmapFont.get(2);
        int textY1;
        int pad = font.maxAdvance;
        Vector textY = new Vector();
        Vector lines2 = new Vector();
        Vector lines3 = new Vector();

        GameUtil.wrapTextLines(textY, font, ResourceCache.getString(88),
                width - pad - ResourceCache.getWidth(111) - pad);

        GameUtil.wrapTextLines(lines2, font, ResourceCache.getString(89), width - pad - ResourceCache.getWidth(112));

        GameUtil.wrapTextLines(lines3, font, ResourceCache.getString(90), width - pad - ResourceCache.getWidth(113));

        int rowY = y + pad;
        GameScreen.drawSprite(g, 111, x + pad, rowY, 0);
        textY1 = GameUtil.drawCentered(g, textY, BitmapFont.get(2), rowY, x + pad + ResourceCache.getWidth(111),
                width - pad - ResourceCache.getWidth(111));

        int imageBottom = rowY + ResourceCache.getHeight(111);
        // A row ends at whichever is lower, the sprite bottom or the text bottom, so tall text
        // cannot overlap the next sprite.
        rowY = imageBottom > textY1 ? imageBottom : textY1;

        // Two paddings separate consecutive rows.
        rowY += pad;
        rowY += pad;

        GameScreen.drawSprite(g, 112, x + pad, rowY, 0);
        textY1 = GameUtil.drawCentered(g, lines2, BitmapFont.get(2), rowY, x + pad + ResourceCache.getWidth(112),
                width - pad - ResourceCache.getWidth(112));

        imageBottom = rowY + ResourceCache.getHeight(112);
        rowY = imageBottom > textY1 ? imageBottom : textY1;

        rowY += pad;
        rowY += pad;

        GameScreen.drawSprite(g, 113, x + pad, rowY, 0);
        textY1 = GameUtil.drawCentered(g, lines3, BitmapFont.get(2), rowY, x + pad + ResourceCache.getWidth(113),
                width - pad - ResourceCache.getWidth(113));

        imageBottom = rowY + ResourceCache.getHeight(113);
        rowY = imageBottom > textY1 ? imageBottom : textY1;
        return rowY + font.getLineHeight();
    }

    /**
     * Same three-row layout as drawColorRows, using sprites 114 to 116 and strings 91 to 93.
     */
    private static int drawRowsBlock(Graphics g, int x, int y, int width) {
        BitmapFont font = BitmapFont.get(2);
        int textY1;
        int pad = font.maxAdvance;
        Vector textY = new Vector();
        Vector lines2 = new Vector();
        Vector lines3 = new Vector();

        GameUtil.wrapTextLines(textY, font, ResourceCache.getString(91), width - pad - ResourceCache.getWidth(114));

        GameUtil.wrapTextLines(lines2, font, ResourceCache.getString(92), width - pad - ResourceCache.getWidth(115));

        GameUtil.wrapTextLines(lines3, font, ResourceCache.getString(93), width - pad - ResourceCache.getWidth(116));

        int rowY = y + pad;
        GameScreen.drawSprite(g, 114, x + pad, rowY, 0);
        textY1 = GameUtil.drawCentered(g, textY, BitmapFont.get(2), rowY, x + pad + ResourceCache.getWidth(114),
                width - pad - ResourceCache.getWidth(114));

        int imageBottom = rowY + ResourceCache.getHeight(114);
        rowY = imageBottom > textY1 ? imageBottom : textY1;

        rowY += pad;
        rowY += pad;

        GameScreen.drawSprite(g, 115, x + pad, rowY, 0);
        textY1 = GameUtil.drawCentered(g, lines2, BitmapFont.get(2), rowY, x + pad + ResourceCache.getWidth(115),
                width - pad - ResourceCache.getWidth(115));

        imageBottom = rowY + ResourceCache.getHeight(115);
        rowY = imageBottom > textY1 ? imageBottom : textY1;

        rowY += pad;
        rowY += pad;

        GameScreen.drawSprite(g, 116, x + pad, rowY, 0);
        textY1 = GameUtil.drawCentered(g, lines3, BitmapFont.get(2), rowY, x + pad + ResourceCache.getWidth(116),
                width - pad - ResourceCache.getWidth(116));

        imageBottom = rowY + ResourceCache.getHeight(116);
        rowY = imageBottom > textY1 ? imageBottom : textY1;
        return rowY + font.getLineHeight();
    }

    /**
     * Only stores the size that paintHelpPage and updateScroll read. It returns null, and no
     * caller uses the result.
     */
    private static Graphics setClipBounds(int width, int height) {
        clipWidth = width;
        clipHeight = height;

        return null;
    }

    // Marks that no help page is shown.
    public static void clearHelpPage() {
        helpPage = -1;
    }

    // Measures the help page for the given state and prepares scrolling.
    public static void setupScroll(int sub_state) {
        setInteractive(true);
        resetState();
        pointerY = 0;
        scrollOffset = 0;

        // resetState has just nulled the curve, so a new one starting at position 25600 is always
        // made here.
        if (arrowBounce == null) {
            arrowBounce = new MotionCurve(25600);
            arrowBounce.setPosition(25600);
        }

        // Page width is the sprite 77 width less 18 percent.
        int stall_x = ResourceCache.getWidth(77) - GameUtil.percentOf(18, ResourceCache.getWidth(77));
        // The bottom limit is anchorY percent of screen height minus a quarter of the sprite 70
        // height, the same limit paintHelpPage and updateScroll use.
        int by = GameUtil.percentOf(anchorY, GameScreen.getScreenHeight());
        by -= GameUtil.percentOf(25, ResourceCache.getHeight(70));
        int min_h;
        int page;

        switch (sub_state) {
            case 16: {
                int icon_height = drawOptions(null, 0, 0, stall_x);
                // The stored height is at least the visible area from the title line to the bottom
                // limit. Example: height 320, anchorY 80, sprite 70 height 40 give 246; with a
                // title y of 102 that is 144.
                min_h = by - getTitleY();
                if (icon_height < min_h) {
                    icon_height = min_h;
                }
                setClipBounds(stall_x, icon_height);
                page = 0;
                break;
            }

            case 17: {
                int icon_height = drawSpeedRows(null, 0, 0, stall_x);
                min_h = by - getTitleY();
                if (icon_height < min_h) {
                    icon_height = min_h;
                }
                setClipBounds(stall_x, icon_height);
                page = 1;
                break;
            }

            case 18: {
                int icon_height = drawColorRows(null, 0, 0, stall_x);
                min_h = by - getTitleY();
                if (icon_height < min_h) {
                    icon_height = min_h;
                }
                setClipBounds(stall_x, icon_height);
                page = 2;
                break;
            }
            case 19: {
                int icon_height = drawRowsBlock(null, 0, 0, stall_x);
                min_h = by - getTitleY();
                if (icon_height < min_h) {
                    icon_height = min_h;
                }
                setClipBounds(stall_x, icon_height);
                page = 3;
                break;
            }
            default:
                return;
        }

        helpPage = page;
    }

    private static int getLinkHeight() {
        return ResourceCache.getHeight(69);
    }

    private static void drawMessageBox(Graphics g, String text) {
        BitmapFont c_font = BitmapFont.get(1);

        // Centers a box 85 percent of the screen wide and 1.25 lines tall within the header
        // height. The text is then centered inside it; for a 16-pixel line the box is 20 tall and
        // the text starts 2 pixels down.
        int y = getLinkHeight() - c_font.getLineHeight() >> 1;
        int h = c_font.getLineHeight() + (c_font.getLineHeight() >> 2);
        int w = GameUtil.percentOf(85, GameScreen.getScreenWidth());

        int x = GameScreen.getScreenWidth() - w >> 1;

        g.setColor(16371336);
        g.fillRect(x, y, w, h);
        g.setColor(6566144);
        g.drawRect(x, y, w, h);
        y += h - c_font.getLineHeight() >> 1;

        c_font.drawString(g, text, c_font.getCenteredX(
                text), y);
    }

    private static void drawCenteredText(Graphics g, String text, int center_y) {
        BitmapFont q_font = BitmapFont.get(2);

        Vector lines = new Vector();
        // Wraps to 98 percent of screen width and moves the start down by half the block height.
        GameUtil.wrapTextLines(lines, q_font, text, GameUtil.percentOf(98,
                GameScreen.getScreenWidth()));

        if (lines.size() > 0) {
            center_y += lines.size() * q_font.getLineHeight() >> 1;
            GameUtil.drawLines(g, lines, q_font, center_y);
        }
    }

    private static int getTitleY() {
        // 30 percent of the screen height plus half a line of font 2.
        int base_y = GameUtil.percentOf(30, GameScreen.getScreenHeight());
        return base_y + (BitmapFont.get(2).getLineHeight() >> 1);
    }

    // Draws the scrolling help page with its header, clipped body and scroll arrows.
    public static void paintHelpPage(Graphics g) {
        if (helpPage != -1) {
            // The heading text goes 3 percent of screen height below the sprite 77 top.
            int body_y = getContentHeight() + GameUtil.percentOf(3, GameScreen.getScreenHeight());

            switch (GameController.getState()) {
                case 16:
                    drawMessageBox(g, ResourceCache.getString(74));
                    drawCenteredText(g, ResourceCache.getString(76), body_y);
                    break;
                case 17:
                    drawMessageBox(g, ResourceCache.getString(74));
                    drawCenteredText(g, ResourceCache.getString(77), body_y);
                    break;
                case 18:
                    drawMessageBox(g, ResourceCache.getString(75));
                    drawCenteredText(g, ResourceCache.getString(78), body_y);
                    break;
                case 19:
                    drawMessageBox(g, ResourceCache.getString(74));
                    drawCenteredText(g, ResourceCache.getString(79), body_y);
                    break;
                default:
                    break;
            }

            // The body starts two lines of font 2 below that, and selectionY half a line lower
            // still.
            body_y += BitmapFont.get(2).getLineHeight() << 1;
            int clip_w = clipWidth;
            int clip_h = clipHeight;
            int bounce = body_y + (BitmapFont.get(2).getLineHeight() >> 1);

            selectionY = bounce;
            int frame_x = GameScreen.getScreenWidth() - clip_w >> 1;
            // Bottom limit, computed as in setupScroll, so the visible height matches the minimum
            // measured there.
            int frame_bx = GameUtil.percentOf(anchorY, GameScreen.getScreenHeight())
                    - GameUtil.percentOf(25, ResourceCache.getHeight(70));
            int frame_h = frame_bx - selectionY;

            GameScreen.pushClip(g);
            // The clip is inset by one pixel on each side and restored by popClip after the page
            // is drawn.
            g.setClip(frame_x + 1, selectionY + 1, clip_w - 2, frame_h - 2);

            switch (GameController.getState()) {
                case 16:
                    // Content is drawn at selectionY + scrollOffset; a negative offset moves it up
                    // under the clip.
                    drawOptions(g, frame_x, selectionY + scrollOffset, clip_w);
                    break;
                case 17:
                    drawSpeedRows(g, frame_x, selectionY + scrollOffset, clip_w);
                    break;
                case 18:
                    drawColorRows(g, frame_x, selectionY + scrollOffset, clip_w);
                    break;
                case 19:
                    drawRowsBlock(g, frame_x, selectionY + scrollOffset, clip_w);
                    break;
                default:
                    break;
            }
            GameScreen.popClip(g);

            if (arrowBounce != null) {
                // Converts the curve position to pixels by shifting right by 12; the starting
                // position 25600 gives 6.
                bounce = arrowBounce.position >> 10 >> 2;
            }

            // The top arrow is needed once the page has scrolled; the bottom arrow is needed while
            // the content bottom is below the limit.
            boolean draw_top = scrollOffset < 0;
            boolean draw_bottom = selectionY + scrollOffset + clip_h > frame_bx;

            // With only one arrow needed, that arrow bounces and the other stays still.
            if (draw_top && !draw_bottom) {
                showTopArrow = true;
                showBottomArrow = false;
            }

            if (draw_bottom && !draw_top) {
                showTopArrow = false;
                showBottomArrow = true;
            }

            // With both arrows needed, bouncing stops when the bounce value reaches 0. It stays
            // stopped until only one direction remains and the value is 0 again.
            if (draw_top && draw_bottom && bounce == 0) {
                showBottomArrow = false;
                showTopArrow = false;
                arrowsClamped = true;
            }

            if ((!draw_top || !draw_bottom) && bounce == 0) {
                arrowsClamped = false;
            }

            if (arrowsClamped) {
                bounce = 0;
            }

            int top_offset = 0;
            int bottom_offset = 0;

            if (draw_top) {
                if (showTopArrow) {
                    top_offset = bounce;
                }
                GameScreen.drawSprite(g, 93, 1, top_offset + selectionY, 0);
            }

            if (draw_bottom) {
                if (showBottomArrow) {
                    bottom_offset = bounce;
                }
                // The bottom arrow is aligned so sprite 92 ends at the bottom limit; both arrows
                // sit at x 1.
                GameScreen.drawSprite(g, 92, 1, bottom_offset + frame_bx - ResourceCache.getHeight(92), 0);
            }

        }

        // List 1 widgets are painted in every case, including when no help page is set up.
        FocusNavigator.layoutAndPaint(g, getList(1), -1, -1, -1, -1, -1, 0, 0);
    }

    // Scrolls the help page by touch drag or by the up/down keys.
    public static void updateScroll() {

        if (helpPage != -1) {

            if (arrowBounce != null) {
                // The bounce curve advances once per update call.
                arrowBounce.step();
            }

            int clip_h = clipHeight;
            BitmapFont q_font = BitmapFont.get(2);

            int clip_y2 = GameUtil.percentOf(anchorY, GameScreen.getScreenHeight());
            clip_y2 -= GameUtil.percentOf(25, ResourceCache.getHeight(70));

            // A tap or select records the pointer y as the drag start.
            if (TouchInput.consumeTap() || TouchInput.consumeSelect()) {
                pointerY = TouchInput.getTargetY();
            }

            // Only drags that start above the anchorY line scroll, leaving the buttons below it to
            // their own handling. The delta is the previous y minus the current y, so it is
            // negative when the finger moves down.
            if (pointerY < GameUtil.percentOf(anchorY, GameScreen.getScreenHeight())
                    && TouchInput.consumeMode() == TouchInput.POINTER_STATUS_DRAGGED) {

                int drag_middle_y = pointerY - TouchInput.getTargetY();
                // Moving down scrolls back toward the top, capped at an offset of 0.
                if (drag_middle_y < 0) {
                    int base = 0;
                    if (scrollOffset < 0) {
                        base = scrollOffset + Math.abs(drag_middle_y);
                        if (base > 0) {
                            base = 0;
                        }
                    }

                    scrollOffset = base;
                } else if (selectionY + scrollOffset + clip_h > clip_y2) {

                    int base;
                    int offset;
                    // Moving up scrolls further, but no further than the point where the content
                    // bottom meets the limit. Example: limit 246, height 300, selectionY 120 give
                    // a minimum of -174, so offset -160 with a drag of 20 becomes -174 rather than
                    // -180.
                    if (scrollOffset - drag_middle_y < clip_y2
                            - clip_h - selectionY) {
                        base = clip_y2 - clip_h;
                        offset = selectionY;
                    } else {
                        base = scrollOffset;
                        offset = drag_middle_y;
                    }

                    scrollOffset = base - offset;

                }
                // The start point follows the pointer, so each update scrolls only by the movement
                // since the last one.
                pointerY = TouchInput.getTargetY();
            }

            int key_code1 = GameScreen.getLastKeyCode();

            // The center key reaches list 1 navigation, and keys are reset so the press is not
            // handled twice.
            if (GameScreen.keyToBitmask(key_code1) == GameScreen.FLAG_CENTER) {
                FocusNavigator.handleNavigation(getList(1));
                GameScreen.resetKeys();
            }

            if (GameScreen.keyToBitmask(key_code1) == GameScreen.FLAG_DOWN) {

                if (selectionY + scrollOffset + clip_h > clip_y2) {
                    int base;
                    int offset;
                    // The down key scrolls by two lines of font 2, clamped to the same minimum as
                    // dragging.
                    if (scrollOffset - (q_font.getLineHeight() << 1) < clip_y2 - clip_h - selectionY) {
                        base = clip_y2 - clip_h;
                        offset = selectionY;
                    } else {
                        base = scrollOffset;
                        offset = q_font.getLineHeight() << 1;
                    }

                    scrollOffset = base - offset;
                }

                GameScreen.resetKeys();
            }

            if (GameScreen.keyToBitmask(key_code1) == GameScreen.FLAG_UP) {
                // The up key scrolls back two lines, and the check below caps the offset at 0.
                if (scrollOffset < 0) {
                    scrollOffset += q_font.getLineHeight() << 1;
                }

                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }

                GameScreen.resetKeys();
            }

        }

    }

    // Draws the level rows; after the first row, rows with a value below 1 end the list.
    public static void paintTopScores(Graphics g) {
        int r_img_x = GameUtil.percentOf(20, GameScreen.getScreenWidth());
        int r_y = 0;
        boolean pastFirst = false;

        // The first pass adds up divider, row and divider heights for the rows that will be drawn.
        // Index 0 always counts, and the first later value below 1 stops the count.
        for (int i = 0; i < Board.highScores.length && (!pastFirst || Board.highScores[i] >= 1); pastFirst = true, i++) {
            r_y += ResourceCache.getHeight(82);
            r_y += Board.getScoreRowHeight();
            r_y += ResourceCache.getHeight(82);
        }

        // Centers the total height, then moves down one and a half rows. Example: height 320 and
        // three rows of 10 + 30 + 10 give 85 + 45 = 130.
        int r_img_y = (GameScreen.getScreenHeight() - r_y >> 1) + Board.getScoreRowHeight() + (Board
                .getScoreRowHeight() >> 1);
        pastFirst = false;

        r_y = r_img_y + drawDivider(g, r_img_y);

        for (int i = 0; i < Board.highScores.length; i++) {
            if (pastFirst && Board.highScores[i] < 1) {
                return;
            }

            // A score key of 0 means no sprite for that row; the value is still drawn.
            if (Board.scoreKeys[i] != 0)
                GameScreen.drawSprite(g, Board.scoreKeys[i], r_img_x, r_y, 0);

            BitmapFont q_font = BitmapFont.get(0);

            String amount = new StringBuffer().append("").append(Board.highScores[i])
                    .toString();

            // Centers the value text inside the row height.
            int text_ay = (Board.getScoreRowHeight() - q_font.getLineHeight()) >> 1;

            q_font.drawString(g, amount, q_font.getCenteredX(amount), r_y + text_ay);
            r_y += Board.getScoreRowHeight();
            r_y += drawDivider(g, r_y);
            pastFirst = true;
        }

    }

    /**
     * Acts only on a selection with a non-null item. code is the index given by setAction in state
     * 22 and is passed to enterStateWith with a delay of 1; column and row are not read.
     */
    public final void onItemChanged(Widget item, int column, int row, int code, boolean selected) {
        if (item != null && selected) {
            GameController.enterStateWith(code);
            GameController.setDelay(1);
        }

    }

    public static void paintRefillHearts(Graphics g) {
        BitmapFont q_font = BitmapFont.get(0);
        int offset_y = GameUtil.percentOf(30, GameScreen.getScreenHeight());
        Vector instructions = new Vector();
        GameUtil.wrapTextLines(instructions, q_font, ResourceCache.getString(104),
                GameUtil.percentOf(80, GameScreen.getScreenWidth()));

        GameUtil.drawLines(g, instructions, q_font, offset_y);

        int y_ax = GameUtil.percentOf(50, GameScreen.getScreenHeight());
        y_ax += drawDivider(g, y_ax);

        y_ax += ResourceCache.getHeight(82);

        ItemRow item_row = new ItemRow();
        Drawable[] item_row2 = new Drawable[4];

        // Missing hearts are 4 minus the stored count, priced at 5 each. Example: 1 heart gives
        // "x3 = " and 15.
        int star_dx = GameProgress.getValue(3);
        star_dx = 4 - star_dx;
        String label = new StringBuffer().append("x").append(star_dx)
                .append(" = ").toString();

        item_row2[0] = new ImageSprite(88);
        item_row2[1] = new TextLabel(label, 1);
        item_row2[2] = new ImageSprite(89);
        item_row2[3] = new TextLabel(new StringBuffer().append("").append(5 * star_dx).toString(), 1);
        // offset_y is reused as the loop index, then overwritten with the row's centered x.
        for (offset_y = 0; offset_y < item_row2.length; offset_y++)
            item_row.addItem(item_row2[offset_y]);

        offset_y = item_row.getCenteredX();
        item_row.paintRow(g, offset_y, y_ax);
        y_ax += item_row.maxHeight;
        ItemRow.clearItems(item_row2);
        drawDivider(g, y_ax + ResourceCache.getHeight(82));
    }

}
