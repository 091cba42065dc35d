package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveTest {
  @Test
  public void profileSavedInOneRunIsFoundInTheNext() throws Exception {
    Phone.start(false);
    Phone.firstRunToShop();
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE); // buys the first item
    int[] saved = ((int[]) Phone.field("unnamed.GameProgress", "values")).clone();
    assertEquals(75 - LevelTables.delays[0], saved[2]);
    Phone.restart();
    Phone.waitFor(22, 20);
    Phone.press(Phone.FIRE);
    Phone.waitFor(8, 5);
    Phone.press(Phone.FIRE);
    Phone.waitFor(9, 5); // the first-run flag came back too
    int[] loaded = (int[]) Phone.field("unnamed.GameProgress", "values");
    assertEquals(saved[2], loaded[2]); // gold
    assertEquals(saved[3], loaded[3]); // hearts
    assertEquals(2, loaded[14]); // the bought item in the first slot
  }
}
