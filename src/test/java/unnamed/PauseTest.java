/*
 * Opens a round from the shop, pauses it with SOFT1 into state 6, and checks that Resume keeps the
 * same cells array while Menu, two items down, reaches state 9 with cells null and menu list 1
 * built.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PauseTest {
  @Test
  public void pauseDialogResumesTheSameRoundAndLeavesToTheMenu() throws Exception {
    Phone.start(true);
    Phone.firstRunToShop();
    Phone.press(Phone.FIRE);
    Phone.waitFor(5, 10);
    Jewel[][] round = Board.cells;
    Phone.press(Phone.SOFT1);
    Phone.waitFor(6, 5);
    Thread.sleep(1500);
    Phone.press(Phone.FIRE); // Resume
    Phone.waitFor(5, 5);
    assertSame(round, Board.cells);
    Phone.press(Phone.SOFT1);
    Phone.waitFor(6, 5);
    Thread.sleep(1500);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE); // Menu
    Phone.waitFor(9, 5);
    assertNull(Board.cells);
    assertNotNull(MainMenu.getList(1));
  }
}
