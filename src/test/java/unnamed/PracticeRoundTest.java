/*
 * Plays from the shop by moving and picking until state 13, then checks a positive score, one of
 * the four hearts spent, gold still 75 and a drawn screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PracticeRoundTest {
  @Test
  public void practiceRoundPlaysToTheResultsAndSpendsAHeart() throws Exception {
    Phone.start(true);
    Phone.firstRunToShop();
    assertEquals(1, Board.getMode());
    assertEquals(4, GameProgress.getValue(3));
    Phone.press(Phone.FIRE);
    Phone.waitFor(5, 10);
    Phone.playUntil(13, 90);
    assertTrue(Board.getScore() > 0);
    assertEquals(3, GameProgress.getValue(3));
    assertEquals(75, GameProgress.getValue(2));
    assertTrue(Phone.screenDrawn());
  }
}
