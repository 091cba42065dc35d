package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndOfRoundTest {
  @Test
  public void paidRoundEndsWithBonusXpStageRewardLevelUpAndHighScore() throws Exception {
    Phone.start(true);
    Phone.firstRunToPaidRound();
    while ((Integer) Phone.field("unnamed.Board", "state") != 1) {
      Thread.sleep(50); // the board slides in
    }
    Phone.set("unnamed.Board", "score", 25300);
    Phone.set("unnamed.Board", "movesLeft", 0);
    Phone.waitFor(21, 20); // 25300 beats the first stage target, 10000
    assertEquals(25300 + 506, Board.getScore()); // bonus: 2% at 2 XP
    assertEquals(2 + Tables.stageXp[1], GameProgress.getValue(6));
    assertEquals(2 + Tables.stageXp[1], Board.getXpWon()); // the XP this round won
    assertEquals(1, GameProgress.getValue(1));
    Phone.press(Phone.FIRE);
    Phone.waitFor(15, 5); // 3 XP passes the first threshold
    assertEquals(2, Board.getLevel());
    Phone.press(Phone.FIRE);
    Phone.waitFor(10, 5); // a new high score
    assertEquals(25806, Board.getTopScore());
    Phone.press(Phone.FIRE);
    Phone.waitFor(13, 5);
    assertEquals(65 + Tables.stageGold[1] + 1 + 1, GameProgress.getValue(2));
  }
}
