package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PaidRoundTest {
  @Test
  public void playFromTheMenuSpendsTenGoldAndAHeart() throws Exception {
    Phone.start(true);
    Phone.firstRunToShop();
    Phone.shopToMenu(); // gives back the heart the practice round reserved
    Phone.tap(88, GameUtil.percentOf(60, 220) + 18); // Play

    Phone.waitFor(14, 5);
    assertEquals(2, Board.getMode());
    Phone.press(Phone.FIRE);
    Phone.waitFor(5, 10);
    assertEquals(65, GameProgress.handleCommand(2));
    assertEquals(3, GameProgress.handleCommand(3));
  }
}
