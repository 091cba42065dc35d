/*
 * Runs the start path twice over one record store: the first run, after choosing a language and
 * pressing a key, reaches state 16, and after restart state 9.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartPathTest {
  private static void chooseEnglishAndPressAKey(int next) throws Exception {
    Phone.waitFor(22, 20);
    assertTrue(Phone.screenDrawn());
    Phone.press(Phone.FIRE);
    Phone.waitFor(8, 5);
    Phone.press(Phone.FIRE);
    Phone.waitFor(next, 5);
    assertTrue(Phone.screenDrawn());
  }

  @Test
  public void firstRunShowsTheHelpAndALaterRunTheMainMenu() throws Exception {
    Phone.start(false);
    chooseEnglishAndPressAKey(16);
    Phone.restart();
    chooseEnglishAndPressAKey(9);
  }
}
