/*
 * Starting from the first run's 75 gold and 4 hearts, a paid round runs in mode 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PaidRoundTest {
  @Test
  public void playFromTheMenuSpendsTenGoldAndAHeart() throws Exception {
    Phone.start(true);
    Phone.firstRunToPaidRound();
    assertEquals(2, Board.getMode());
    assertEquals(65, GameProgress.getValue(2));
    assertEquals(3, GameProgress.getValue(3));
  }
}
