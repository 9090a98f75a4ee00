/*
 * A story passage: walking north past the chapter's passage on map 67 starts its cartoon.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PassageTest {

    @Test
    public void walkingIntoThePassageStartsItsCartoon() throws Exception {
        GameHarness.toTitle();
        GameHarness.newGame();
        assertEquals(3, GameHarness.getInt("chapter"));
        // Round the chest and the west end of the wall on row 10, then north.
        GameHarness.walk(GameHarness.UP, 1, 200);
        GameHarness.walk(GameHarness.LEFT, 0, 140);
        GameHarness.walk(GameHarness.UP, 1, 0);
        assertTrue("the passage starts cartoon 3", ((Boolean) GameHarness.get("autoPlay")).booleanValue());
        assertEquals(28, ((int[][]) GameHarness.get("script")).length);
    }
}
