/*
 * Checks the board's rules on the running game: each test lays out a fixed practice board, changes
 * a few cells, picks one by touching it and checks kinds, score, tension, mode and board state.
 * Cleared cells read -1 or 18 until the refill.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Board's rules, ticked by the test while the controller waits on the language screen. */
public class BoardRulesTest {
  /**
   * The system class loader lets Board be called directly; all tests share this game.
   */
  @BeforeClass
  public static void startPhone() throws Exception {
    Phone.start(true);
    Phone.waitFor(22, 20);
  }

  private static int boardState() throws Exception {
    return (Integer) Phone.field("unnamed.Board", "state");
  }

  /**
   * Stops once the state matches; fails after 300 ticks if it never does.
   */
  private static void tickUntil(int state) throws Exception {
    for (int i = 0; i < 300 && boardState() != state; i++) {
      Board.tick(0);
    }
    assertEquals(state, boardState());
  }

  /** A practice board in play, laid out with no group but a spare one in the bottom right. */
  @Before
  public void newBoard() throws Exception {
    // Play resumes at state 1 before the loops overwrite every dealt cell.
    Board.setMode(1);
    Board.reset();
    tickUntil(1);
    // (x + 2y) % 5 makes row neighbours differ by one and column neighbours by two, so no touching
    // cells match; column 0 reads 0, 2, 4, 1, 3, 0, 2, 4.
    for (int x = 0; x < 7; x++) {
      for (int y = 0; y < 8; y++) {
        Board.cells[x][y].type = (byte) ((x + 2 * y) % 5);
      }
    }
    for (int y = 5; y < 8; y++) {
      Board.cells[6][y].type = 1;
    }
  }

  /**
   * Touches one pixel inside the cell's drawn corner.
   */
  private static void pick(int x, int y) {
    Board.handleTouch(Board.cells[x][y].drawX + 1, Board.cells[x][y].drawY + 1, 3);
  }

  private static void assertRefilled() throws Exception {
    tickUntil(1);
    for (int x = 0; x < 7; x++) {
      for (int y = 0; y < 8; y++) {
        assertTrue(Board.cells[x][y].type >= 0 && Board.cells[x][y].type != 18);
      }
    }
  }

  @Test
  public void groupOfThreeScoresByItsKindAndTheColumnDropsAndRefills() throws Exception {
    Board.cells[0][3].type = 0;
    Board.cells[0][4].type = 5; // the alternate of kind 0 matches it and weighs 8
    Board.cells[0][5].type = 0;
    pick(0, 4);
    // 3 cells × 100 × weight 8 = 2400.
    assertEquals(3 * 100 * 8, Board.getScore());
    assertTrue(Board.cells[0][3].selected && Board.cells[0][4].selected && Board.cells[0][5].selected);
    assertRefilled();
    assertEquals(0, Board.cells[0][3].type); // the three above dropped into the gap
    assertEquals(2, Board.cells[0][4].type);
    assertEquals(4, Board.cells[0][5].type);
  }

  @Test
  public void lonePickScoresNothingAndDrainsTension() throws Exception {
    // Tension 20 drains to 16 after a pick with no match.
    Phone.set("unnamed.Board", "tension", 20);
    pick(2, 2);
    assertEquals(0, Board.getScore());
    assertEquals(16, Phone.field("unnamed.Board", "tension"));
    assertEquals(ResourceCache.getString(70), Phone.field("unnamed.Board", "bonusText"));
  }

  @Test
  public void lineSpecialClearsItsKindAndItsAlternate() throws Exception {
    Board.cells[1][1].type = 7; // the alternate of kind 2
    Board.cells[3][3].type = 12; // LIGHTNINGS_UP clears kind 2
    pick(3, 3);
    // The special reads -1, the cells it clears read 18, and the board goes to state 4.
    assertEquals(-1, Board.cells[3][3].type);
    assertEquals(18, Board.cells[1][1].type);
    assertEquals(18, Board.cells[0][1].type); // (0 + 2) % 5 == 2
    assertEquals(0, Board.cells[0][0].type);
    assertEquals(4, boardState());
    assertRefilled();
  }

  @Test
  public void plusClearsItsThreeByThreeArea() throws Exception {
    Board.cells[3][4].type = 17;
    pick(3, 4);
    // The 3 × 3 centred on the plus at (3,4).
    for (int x = 2; x <= 4; x++) {
      for (int y = 3; y <= 5; y++) {
        assertEquals(18, Board.cells[x][y].type);
      }
    }
    assertEquals(4, Board.cells[1][4].type); // (1 + 8) % 5, outside the area
    assertRefilled();
  }

  @Test
  public void bombSweepsItsRowAndColumns() throws Exception {
    Board.cells[3][4].type = 16;
    pick(3, 4);
    // Row 4 and column 3 read -1, and the state is 5, not the 4 of a line clear.
    for (int x = 0; x < 7; x++) {
      assertEquals(-1, Board.cells[x][4].type);
    }
    for (int y = 0; y < 8; y++) {
      assertEquals(-1, Board.cells[3][y].type);
    }
    assertEquals(5, boardState());
    assertEquals((7 + 7 + 8 - 2) * 100, Board.getScore()); // where the lines cross, a cell counts once
    assertRefilled();
  }

  @Test
  public void starClearsTheBottomRowAndAColumnAndPlayGoesOn() throws Exception {
    Board.cells[3][4].type = 20;
    pick(3, 4);
    for (int x = 0; x < 7; x++) {
      assertEquals(-1, Board.cells[x][7].type);
    }
    // The star's other column is not fixed, so the test counts columns of only -1 or special cells
    // and scores from the cleared cells found.
    int columns = 0;
    int clearedCells = 0;
    for (int x = 0; x < 7; x++) {
      boolean cleared = true;
      for (int y = 0; y < 8; y++) {
        cleared &= Board.cells[x][y].type == -1 || Board.cells[x][y].isSpecial();
        clearedCells += Board.cells[x][y].type == -1 ? 1 : 0;
      }
      columns += cleared ? 1 : 0;
    }
    assertTrue(columns >= 1);
    assertEquals((clearedCells - 1) * 100, Board.getScore()); // each cleared cell but the star, once
    assertEquals(1, Board.getMode());
    assertRefilled();
  }

  @Test
  public void matchPastTensionLimitStartsFeverThatEndsAfterItsTime() throws Exception {
    // Tension 105 and a three of kind 0 activate BattleScreen and reset tension to 0.
    Phone.set("unnamed.Board", "tension", 105);
    Board.cells[0][3].type = 0;
    Board.cells[0][4].type = 0;
    Board.cells[0][5].type = 0;
    pick(0, 4);
    assertTrue(BattleScreen.isActive());
    assertEquals(0, Phone.field("unnamed.Board", "tension"));
    Board.tick(0);
    assertTrue(BattleScreen.isActive());
    // A deadline already past lets the next tick end it without waiting.
    Phone.set("unnamed.BattleScreen", "deadline", GameController.currentSeconds() - 1);
    Board.tick(0);
    assertFalse(BattleScreen.isActive());
  }
}
