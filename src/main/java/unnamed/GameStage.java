/*
 * Runs a modal overlay that fades in a darkening backdrop, slides a board image down into view,
 * waits for input, then slides out and runs a deferred game action. state2 goes 1 (fading and
 * scrolling in), 2 (fade done, still scrolling), 3 (waiting), 4 (closing); 0 is closed. show
 * builds the content: for menuType 0, wrapped text, an optional icon and one button; for menuType
 * 1, four buttons in MainMenu list 3. update advances the frames and the scroller each tick, and
 * paint draws from the same static fields. requestClose records an action that update performs
 * once a short countdown ends.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameStage extends MainMenu
{

  /**
   * Full teardown: state 0 and active false make paint and update skip the overlay. Board images
   * 83 and 84 are unloaded. The fade frames and exitMenu are left as they are.
   */
  public static void resetStage()
  {
    GameStage.active = false;

    GameStage.setState2(0);

    GameStage.scroller = null;
    GameStage.items = null;
    GameStage.menu = null;

    ResourceCache.unload(83, false);
    ResourceCache.unload(84, false);

    MainMenu.resetList(-2);

    GameScreen.runGarbageCollection();
  }

  /**
   * Reactivates the widget handed to openWithCallback. exitMenu is never cleared, so a later close
   * reactivates that same widget again.
   */
  private static void close()
  {
    GameStage.setState2(0);
    GameStage.active = false;

    GameStage.resetStage();

    if(GameStage.exitMenu != null) GameStage.exitMenu.setActive(true);
  }

  /**
   * Only state 1 has a side effect, setting active. Other states leave active as it is, so close
   * and resetStage clear it themselves.
   */
  private static void setState2(int i_state)
  {
    GameStage.state2 = i_state;
    switch(GameStage.getState2())
    {
      case 1: GameStage.active = true; break;
    }
  }

  public static final boolean isOpen()
  {
    return GameStage.getState2() != 0;
  }

  public static final boolean isWaiting()
  {
    return GameStage.getState2() == 3;
  }

  /**
   * Ignored unless the overlay is waiting (state 3), so requests made while opening or closing are
   * dropped. The action runs five update ticks later, while the closing slide plays.
   */
  public static void requestClose(int i_action)
  {
    // start closing and run the action after a short delay
    if(GameStage.isWaiting() && GameStage.getState2() != 1)
    {
      GameStage.setState2(4);
      GameStage.pendingAction = i_action;
      GameStage.delay3 = 5;
    }
  }

  private static int getState2()
  {
    return GameStage.state2;
  }

  /**
   * The backdrop frame is drawn for states 1 to 4. Everything else is placed relative to scrollY,
   * the board's top edge, and only once a scroller exists.
   */
  public static void paint(Graphics g)
  {
    if(!GameStage.active) return;

    switch(GameStage.getState2())
    {
      case 1:
      case 2:
      case 3:
      case 4:
        if(GameStage.frames != null && GameStage.frames[GameStage.frameIndex2] != null)
        {
          GameScreen.drawImage(g, GameStage.frames[GameStage.frameIndex2], 0, 0, 0);
        }
        break;
    }

    if(GameStage.scroller == null) return;

    // Logo and title are both centred horizontally. The title sits its own height above the logo,
    // then is moved down by 10% of the board height.
    int logo_width = ResourceCache.getWidth(84),
        logo_x = GameScreen.getScreenWidth() - logo_width >> 1, logo_y = GameStage.scrollY,
        title_width = ResourceCache.getWidth(83), title_y = logo_y - ResourceCache.getHeight(83),
        title_x = GameScreen.getScreenWidth() - title_width >> 1;

    GameScreen.drawImage(g, ResourceCache.getImage(84), logo_x, logo_y, 0);

    GameScreen.drawImage(g, ResourceCache.getImage(83), title_x, title_y + GameUtil.percentOf(10, ResourceCache.getHeight(84)), 0);
    MainMenu.drawTitle(g, GameStage.scrollY + (ResourceCache.getHeight(67) >> 1), GameStage.title);

    switch(GameStage.menuType)
    {
      case 0:
        // Content starts 23% of the board height below its top edge.
        int yoff = 0, y = GameStage.scrollY + GameUtil.percentOf(23, ResourceCache.getHeight(84)), w, h;

        if(GameStage.iconId != -1)
        {
          w = ResourceCache.getWidth(GameStage.iconId); h = ResourceCache.getHeight(GameStage.iconId);
          int x_ico = GameScreen.getScreenWidth() - w >> 1;

          GameScreen.drawSprite(g, GameStage.iconId, x_ico, y, 0);
          y += h + (GameStage.font.getLineHeight() >> 2);
        }
        else
        {
          // With no icon, the text block is centred in the upper half of the board. For example, a
          // 200-pixel board and 3 lines of 16 give (100 - 48) >> 1 = 26.
          y += (ResourceCache.getHeight(84) >> 1) - GameStage.items.size() * GameStage.font.getLineHeight() >> 1;
        }

        if(GameStage.items != null)
        {
          for(int i = 0; i < GameStage.items.size (); ++ i)
          {
            String o_item = (String)GameStage.items.elementAt(i);
            int x_item = (GameScreen.getScreenWidth() - GameStage.font.getStringWidth (o_item) >> 1);

            GameStage.font.drawString(g, o_item, x_item, y + yoff);

            yoff += GameStage.font.getLineHeight();
          }
        }

        if(GameStage.menu != null)
        {
          // The single button is placed 70% of the way down the board.
          y = GameUtil.percentOf(70, ResourceCache.getHeight(84)) + GameStage.scrollY;

          GameStage.menu.setPosition(-2, y);
          GameStage.menu.paint(g);
        }

        break;
      case 1:
        // The button list is sized from asset 71 and starts 12% down the board.
        w = ResourceCache.getWidth(71); h = ResourceCache.getHeight(71);

        y = GameStage.scrollY + GameUtil.percentOf(12, ResourceCache.getHeight(84));

        FocusNavigator.layoutAndPaint(g, MainMenu.getList(3), 2, -2, y, w, h, 0, 0);
        break;
    }
  }

  /**
   * Also cancels any pending action, and clears framesReady so the next show rebuilds the frames.
   */
  public static void clearFrames()
  {
    GameStage.pendingAction = -1;
    GameStage.delay3 = 0;
    GameStage.framesReady = false;

    if(GameStage.frames != null)
    {
      for(int i = 0; i < GameStage.frames.length; ++ i) GameStage.frames[i] = null;
      GameStage.frames = null;
      GameScreen.runGarbageCollection();
    }
  }

  /**
   * Builds quality/25 full-screen ARGB images, each solid black with alpha rising by 25 per frame.
   * show passes 186, giving 7 frames with alphas 0, 25, …, 150. framesReady makes repeat calls
   * free until clearFrames.
   */
  public static void loadFrames(int quality)
  {
    if(GameStage.framesReady) return;

    int frameCount = quality / 25, colors[] = new int[GameScreen.getScreenWidth() * GameScreen.getScreenHeight()];

    GameStage.alpha = 0; GameStage.frameIndex2 = 0;

    GameStage.frames = new Image[frameCount];

    for(int i = 0; i < frameCount; ++ i)
    {
      for(int p = 0; p < colors.length; ++ p) colors[p] = GameStage.alpha << 24;

      GameStage.frames[i] = Image.createRGBImage(colors, GameScreen.getScreenWidth(), GameScreen.getScreenHeight(), true);
      GameStage.alpha += 25;
    }

    GameStage.framesReady = true;
  }

  /**
   * The pending-action check runs before the active test, so an action queued by requestClose
   * still fires after close has deactivated the overlay.
   */
  public static void update()
  {
    if(GameStage.delay3 > 0) --GameStage.delay3;
    else
    {
      if(GameStage.pendingAction != -1)
      {
        GameScreen.setBusy(false);

        // Only codes 11, 9, 8 and 10 do anything. Any other code is simply cleared.
        switch(GameStage.pendingAction)
        {
          case 11:
            GameProgress.resetSession();

            Board.release();
            GameController.setState(9);
            break;
          case 9:
            Board.reset();
            GameController.setState(5);
            break;
          case 8:
            GameController.setState(5);

            Board.setMenuVisible(true);

            break;
          case 10:
            GameProgress.resetSession();

            GameController.quitToMenu();
            break;
        }

        GameStage.pendingAction = -1;
      }
    }

    if(!GameStage.active) return;

    switch(GameStage.getState2())
    {
      case 1:
        // With 7 frames, the index reaches 6 (the last frame) and the fade-in ends with state 2.
        if(++GameStage.frameIndex2 >= GameStage.frames.length - 1) setState2(2);
        break;
      case 4:
        // Closing steps the backdrop back down. Reaching frame 0 closes the overlay even if the
        // scroller is still moving.
        if(--GameStage.frameIndex2 <= 0) GameStage.close();
        break;
    }

    switch(GameStage.getState2())
    {
      case 1:
      case 2:
        // Two scroller steps per tick while opening and three while closing, so the slide-out is
        // faster. Only the last value is kept.
        for(int i = 2; i > 0; -- i) GameStage.scrollY = GameStage.scroller.advance();

        if(GameStage.scroller.isFinished())
        {
          setState2(3);
          // After the restart, state 4 steps the same scroller until isFinished holds again.
          GameStage.scroller.restart(false);
        }

        break;
      case 4:
        for(int i = 3; i > 0; -- i) GameStage.scrollY = GameStage.scroller.advance();

        if(GameStage.scroller.isFinished()) GameStage.close();
        break;
    }

    switch(GameStage.menuType)
    {
      case 0:
        if(isWaiting())
        {
          // In the waiting state, the centre key presses the button by selecting and releasing it.
          // resetKeys keeps that same key from being read again on the next tick.
          if(GameScreen.keyToBitmask(GameScreen.getLastKeyCode()) == GameScreen.FLAG_CENTER)
          {
            if(GameStage.menu != null)
            {
              GameStage.menu.setSelected(true);
              GameStage.menu.release();
            }

            GameScreen.resetKeys();
          }
        }

        break;
    }
  }

  /**
   * Only menuType 0 reacts to the pointer, and only while waiting and not closing.
   */
  public static void pointerPressed(int status, int x, int y)
  {
    if(GameStage.isWaiting())
    {
      switch (GameStage.menuType)
      {
        case 0:
          if(!GameStage.active || GameStage.getState2() == 4 || GameStage.menu == null) return;

          if(!GameStage.menu.visible) return;

          GameStage.menu.handlePointer(status, x, y);

          if(GameStage.menu.selected) GameStage.menu.release();

          break;
      }
    }
  }

  /**
   * The given widget is deactivated while the overlay is open, and close reactivates it.
   */
  public static void openWithCallback(int i_menu_type, int i_icon, String i_text, String i_title, Widget i_menu)
  {
    if(i_menu != null)
    {
      GameStage.exitMenu = i_menu;
      GameStage.exitMenu.setActive(false);
    }

    GameStage.show(i_menu_type, i_icon, i_text, i_title);
  }

  /**
   * scrollY starts one screen height above the top so the board enters from above. The state is
   * set to 1 last, once all content exists.
   */
  public static void show(int i_menu_type, int i_icon, String i_text, String i_title)
  {
    GameStage.loadFrames(186);
    GameStage.menuType = i_menu_type;
    GameStage.title = i_title;

    // preload the board and logo images
    ResourceCache.getImage(83);
    ResourceCache.getImage(84);

    int logo_width = ResourceCache.getWidth(84);

    GameStage.scrollY = - GameScreen.getScreenHeight();

    switch(GameStage.menuType)
    {
      case 0:
        GameStage.items = new Vector(); GameStage.iconId = i_icon;

        GameStage.font = BitmapFont.get(2);

        // The text is wrapped with font 2 to 80% of the board width, one item per line.
        GameUtil.wrapTextLines(GameStage.items, GameStage.font, i_text, GameUtil.percentOf (80, logo_width));

        BitmapFont font4 = BitmapFont.get(0);

        GameStage.menu = new Widget(0, 0, 71, -1, -1, 15, font4, 16);
        GameStage.menu.highlighted = true;

        break;
      case 1:
        MainMenu.resetList(3);

        BitmapFont font3 = BitmapFont.get(0);

        MainMenu.addWidget(new Widget(0, 0, 71, -1, -1, 8, font3, 16), 3);
        MainMenu.addWidget(new Widget(0, 0, 71, -1, -1, 9, font3, 17), 3);
        MainMenu.addWidget(new Widget(0, 0, 71, -1, -1, 11, font3, 10), 3);
        MainMenu.addWidget(new Widget(0, 0, 71, -1, -1, 10, font3, 18), 3);

        FocusNavigator.select(MainMenu.getList(3), 0);

        break;
    }

    GameStage.scroller = new MotionCurve();

    int logo_height = ResourceCache.getHeight(84);

    // Despite the name, this is the vertically centred top edge, e.g. screen 320 and board 200
    // give 60. It and four times the board height configure the scroller.
    GameStage.boardX = GameScreen.getScreenHeight() - logo_height >> 1;

    GameStage.scroller.precompute(GameStage.boardX, logo_height << 2);
    GameStage.frameIndex2 = 0;

    setState2(1);
  }

  private static boolean active = false;

  private static MotionCurve scroller;

  /**
   * scrollY is refreshed from the scroller every tick and anchors all painted positions.
   */
  private static int scrollY,
                     boardX,
                     menuType,
                     iconId;

  private static String title;

  private static Vector items;

  private static BitmapFont font;
  private static Widget menu,
                        exitMenu;

  private static boolean framesReady = false;

  private static Image frames[];
  /**
   * pendingAction is -1 when nothing is queued, and delay3 counts update ticks before the action
   * runs.
   */
  private static int frameIndex2,
                     alpha,
                     pendingAction,
                     delay3;

  private static int state2 = 0;

}
