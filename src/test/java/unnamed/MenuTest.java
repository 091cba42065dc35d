/*
 * Menu tests driven by taps and keys through Phone, all in one game that toMenu brings to the main
 * menu; the @After check needs state 9 and a painted screen after each. The shop's widget grids
 * are private, so shopWidget reads them by reflection to check or tap them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's screens, the shop and the hearts, each test starting and ending on the menu. */
public class MenuTest {
  /**
   * Fixed points on the 176 × 220 screen: help and cup on the bottom row, plus at the top right.
   */
  private static final int HELP_X = 59, CUP_X = 113, ROW_Y = 204, PLUS_X = 164, PLUS_Y = 12;

  @BeforeClass
  public static void toMenu() throws Exception {
    Phone.start(true);
    Phone.firstRunToShop();
    Phone.backIconToMenu();
  }

  @After
  public void backOnTheMenu() throws Exception {
    Phone.waitFor(9, 5);
    assertTrue(Phone.screenDrawn());
  }

  private static Widget shopWidget(String field, int x, int row) throws Exception {
    Field f = GameProgress.class.getDeclaredField(field);
    f.setAccessible(true);
    return ((Widget[][]) f.get(null))[x][row];
  }

  private static void tap(Widget w) throws Exception {
    Phone.tap(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
  }

  @Test
  public void helpPagesOpenInTurnAndLeadBackToTheMenu() throws Exception {
    // Help pages run as states 16 to 19; each must draw, give a negative scrollOffset on DOWN and
    // go on with FIRE, the last one back to the menu.
    Phone.tap(HELP_X, ROW_Y);
    for (int page = 16; page < 20; page++) {
      Phone.waitFor(page, 5);
      assertTrue(Phone.screenDrawn());
      Phone.press(Phone.DOWN);
      assertTrue((Integer) Phone.field("unnamed.MainMenu", "scrollOffset") < 0);
      Phone.press(Phone.FIRE);
    }
  }

  @Test
  public void shopBuysAnUnlockedItemIntoASlotAndItsXReturnsTheGold() throws Exception {
    // Practice opens the shop at state 14; UP and FIRE buy the first item for
    // LevelTables.delays[0] gold, putting 2 in value 14, and its corner X refunds the gold and
    // sets -1.
    Phone.tap(88, GameUtil.percentOf(72, 220) + 12); // Practice
    Phone.waitFor(14, 5);
    assertFalse(shopWidget("itemButtons", 1, 1).active); // needs level 5
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals(75 - LevelTables.delays[0], GameProgress.getValue(2));
    assertEquals(2, GameProgress.getValue(14));
    tap(shopWidget("cornerButtons", 0, 0));
    assertEquals(75, GameProgress.getValue(2));
    assertEquals(-1, GameProgress.getValue(14));
    // Found by id 21 in list 5; it moves the shop's scrollOffset to 1.
    tap(FocusNavigator.findById(MainMenu.getList(5), 21)); // the right arrow
    assertEquals(1, Phone.field("unnamed.GameProgress", "scrollOffset"));
    tap(shopWidget("cornerButtons", 0, 1)); // an item's 'i'
    Thread.sleep(1000);
    assertTrue(GameStage.isOpen());
    Phone.press(Phone.FIRE);
    Thread.sleep(1000);
    Phone.backIconToMenu();
  }

  @Test
  public void plusSellsMissingHeartsForGoldOrShowsWhyNot() throws Exception {
    Phone.tap(PLUS_X, PLUS_Y); // four hearts: the 'full' popup
    Thread.sleep(1000);
    assertTrue(GameStage.isOpen());
    Phone.press(Phone.FIRE);
    Thread.sleep(1000);
    assertFalse(GameStage.isOpen());

    GameProgress.setValue(3, 2, true);
    Phone.tap(PLUS_X, PLUS_Y);
    Phone.waitFor(23, 5);
    Phone.tap(88, 194); // Buy: two hearts at 5 gold each
    Phone.waitFor(9, 5);
    // Hearts back to 4 and 75 − 2 × 5 = 65 gold.
    assertEquals(4, GameProgress.getValue(3));
    assertEquals(65, GameProgress.getValue(2));

    // 3 gold cannot pay 5 for the missing heart, so Buy leads to state 12.
    GameProgress.setValue(3, 3, true);
    GameProgress.setValue(2, 3, true);
    Phone.tap(PLUS_X, PLUS_Y);
    Phone.waitFor(23, 5);
    Phone.tap(88, 194);
    Phone.waitFor(12, 5); // out of gold
    assertTrue(Phone.screenDrawn());
    Phone.backIconToMenu();

    // With no hearts, Practice leads to state 11 instead of the shop; its button buys all four: 75
    // − 4 × 5 = 55.
    GameProgress.setValue(3, 0, true);
    GameProgress.setValue(2, 75, true);
    Phone.tap(88, GameUtil.percentOf(72, 220) + 12); // Practice
    Phone.waitFor(11, 5); // out of hearts
    assertTrue(Phone.screenDrawn());
    Phone.tap(88, 205); // its buy button
    Phone.waitFor(9, 5);
    assertEquals(4, GameProgress.getValue(3));
    assertEquals(55, GameProgress.getValue(2));
  }

  @Test
  public void cupOpensTheTopScoresAndInfoIconItsPopup() throws Exception {
    Phone.tap(CUP_X, ROW_Y);
    Phone.waitFor(20, 5);
    assertTrue(Phone.screenDrawn());
    Phone.press(Phone.FIRE); // the back icon
    Phone.waitFor(9, 5);
    Phone.press(Phone.UP); // from Play to the 'i' icon
    Phone.press(Phone.FIRE);
    Thread.sleep(1000);
    assertTrue(GameStage.isOpen());
    Phone.press(Phone.FIRE);
    Thread.sleep(1000);
    assertFalse(GameStage.isOpen());
  }
}
