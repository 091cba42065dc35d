/*
 * Calls progress and board rules directly while the game waits on state 22: XP to level and bonus,
 * the heart countdown, stage advancing and the top-five scores. Values are set by index with
 * setValue and private fields by reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The profile's rules, called while the controller runs its menus. */
public class ProgressRulesTest {
  @BeforeClass
  public static void startPhone() throws Exception {
    Phone.start(true);
    Phone.waitFor(22, 20);
  }

  @Test
  public void xpTotalsGiveLevelAndBonusPercent() throws Exception {
    // A threshold counts once reached: 4 reaches only 2 for infoValues[1] = 2, 5 reaches 2 and 5
    // for 4, and 100000 all 19.
    assertEquals(0, Board.getBonusPercentFor(0));
    assertEquals(2, Board.getBonusPercentFor(4));
    assertEquals(4, Board.getBonusPercentFor(5));
    assertEquals(Tables.infoValues[Tables.thresholds.length], Board.getBonusPercentFor(100000));
    // XP 12 reaches 2, 5 and 10, giving levelValues[3] = 4 and 3 in value 7.
    GameProgress.setValue(6, 12, false);
    GameProgress.setValue(7, 0, false);
    Board.loadState();
    Board.onCommand(30); // the level check after a paid round
    assertEquals(Tables.levelValues[3], Board.getLevel());
    assertEquals(3, GameProgress.getValue(7));
    assertEquals(15, Board.getNextThreshold()); // the XP total that gives level 5
    Phone.waitFor(15, 5);
  }

  @Test
  public void heartComesBackWhenItsCountdownRunsOut() throws Exception {
    GameProgress.setValue(13, 0, false);
    GameProgress.setValue(3, 3, true);
    Phone.set("unnamed.GameProgress", "timerRunning", false);
    Thread.sleep(500); // the countdown starts at 10:00
    assertTrue(GameProgress.getMinutes() >= 9);
    // Zeroing the countdown runs it out; within the next 1.5 s a heart comes back and value 13
    // clears.
    Phone.set("unnamed.GameProgress", "seconds", 0);
    Phone.set("unnamed.GameProgress", "minutes", 0);
    Thread.sleep(1500);
    assertEquals(4, GameProgress.getValue(3));
    assertEquals(0, GameProgress.getValue(13));
  }

  @Test
  public void heartCountdownResumesFromTheSavedTime() throws Exception {
    // GameController.minutes counts whole minutes since the epoch, within one.
    assertEquals(System.currentTimeMillis() / 60000, GameController.minutes(), 1);
    GameProgress.setValue(3, 2, false);
    // Left 4 minutes ago with 9:30 to go, the countdown resumes near 5:30 and no heart is returned
    // yet.
    GameProgress.setValue(8, GameController.minutes() - 4, false);
    GameProgress.setValue(9, GameController.seconds(), false);
    GameProgress.setValue(11, 9, false);
    GameProgress.setValue(12, 30, false); // 9:30 left when the game was left
    GameProgress.setValue(13, 1, false);
    Phone.set("unnamed.GameProgress", "timerRunning", false);
    Thread.sleep(500);
    assertEquals(5, GameProgress.getMinutes());
    int seconds = (Integer) Phone.field("unnamed.GameProgress", "seconds");
    assertTrue(seconds >= 28 && seconds <= 30); // 5:30, then a second or two less
    assertEquals(2, GameProgress.getValue(3));
  }

  @Test
  public void stageAdvancesOnlyOnAScoreAboveItsTarget() throws Exception {
    // Equal to the target does not advance; one more advances to stage 1; from the last stage,
    // index 9, no score advances.
    GameProgress.setValue(1, 0, false);
    Phone.set("unnamed.Board", "score", Tables.stageTargets[0]);
    assertFalse(GameProgress.advanceStageIfBeaten());
    Phone.set("unnamed.Board", "score", Tables.stageTargets[0] + 1);
    assertTrue(GameProgress.advanceStageIfBeaten());
    assertEquals(1, GameProgress.getStage());
    GameProgress.setValue(1, Tables.stageTargets.length - 1, false);
    Phone.set("unnamed.Board", "score", Integer.MAX_VALUE);
    assertFalse(GameProgress.advanceStageIfBeaten());
  }

  @Test
  public void paidScoreEntersTheTopFiveOrOpensTheHighScoreScreen() throws Exception {
    // 700 enters between 900 and 500 and leads to state 13; 1000 beats them all and leads to state
    // 10.
    Board.highScores = new int[] {900, 500, 0, 0, 0};
    Board.setMode(2);
    Phone.set("unnamed.Board", "score", 700);
    Board.onCommand(22); // the end of a paid round
    assertArrayEquals(new int[] {900, 700, 500, 0, 0}, Board.highScores);
    Phone.waitFor(13, 5);
    Phone.set("unnamed.Board", "score", 1000);
    Board.onCommand(22);
    assertArrayEquals(new int[] {1000, 900, 700, 500, 0}, Board.highScores);
    Phone.waitFor(10, 5);
  }
}
