/*
 * Starting the MIDlet reaches controller state 2 within five seconds with GameScreen.m_running
 * set.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
  @Test
  public void midletStartsItsLoopAndShowsTheFirstSplash() throws Exception {
    Phone.start(true);
    Phone.waitFor(2, 5);
    assertTrue(GameScreen.m_running);
  }
}
