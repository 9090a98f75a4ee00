/*
 * A story passage: walking north past the chapter's passage on map 67 starts its cartoon; when it
 * ends in free play, the quest arrow points at the chapter's off-screen target.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PassageTest {

    @Test
    public void passageCartoonAndQuestArrow() throws Exception {
        GameHarness.toTitle();
        GameHarness.newGame();
        assertEquals(3, GameHarness.getInt("chapter"));
        // Round the chest and the west end of the wall on row 10, then north.
        GameHarness.walk(GameHarness.UP, 1, 200);
        GameHarness.walk(GameHarness.LEFT, 0, 140);
        GameHarness.walk(GameHarness.UP, 1, 0);
        assertTrue("the passage starts cartoon 3", ((Boolean) GameHarness.get("scriptRunning")).booleanValue());
        assertEquals(28, ((int[][]) GameHarness.get("script")).length);

        // Play it as a player: 5 through the talks, the right soft key past the pictures and the
        // subtitle, and the third answer of its choice, whose branch ends in free play.
        long end = System.currentTimeMillis() + 60000;
        while (((Boolean) GameHarness.get("scriptRunning")).booleanValue() && System.currentTimeMillis() < end) {
            int sub = GameHarness.getInt("subState");
            if (sub == 10) {
                GameHarness.press(GameHarness.FIRE);
            } else if (sub == 16 || ((Boolean) GameHarness.get("cgMode")).booleanValue()) {
                GameHarness.press(GameHarness.RIGHT_SOFT);
            } else if (sub == 17) {
                GameHarness.press(GameHarness.DOWN);
                GameHarness.press(GameHarness.DOWN);
                GameHarness.press(GameHarness.FIRE);
            } else {
                Thread.sleep(50);
            }
        }
        assertTrue(GameHarness.waitForFreePlay(10000));
        assertEquals(3, GameHarness.getInt("chapter"));
        assertTrue("the arrow shows", ((Boolean) GameHarness.get("targetOffScreen")).booleanValue());
        assertEquals("the target lies to the right", 3, GameHarness.getInt("targetDirection"));
    }
}
