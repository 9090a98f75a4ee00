/*
 * The start: iApp shows the canvas, the intro stops on the sound prompt, and either soft key
 * leads through the loading screen to the title menu.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void introAndSoundPromptLeadToTheTitleMenu() throws Exception {
        GameHarness.start();
        long end = System.currentTimeMillis() + 20000;
        while (IntroScreen.frame != 20 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("the intro stops on the sound prompt", IntroScreen.frame == 20 && IntroScreen.soundPromptShown);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertTrue("the title menu shows", GameHarness.waitForState(3, 4, 20000));
    }
}
