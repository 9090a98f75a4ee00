/*
 * A new game: the opening cartoon on map 67, then walking, a blocked tile, a door there and back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameWalkAndDoors() throws Exception {
        GameHarness.toTitle();
        GameHarness.newGame();
        Sprite2 player = (Sprite2) GameHarness.get("player");
        assertEquals(67, GameHarness.getInt("currentMap"));
        assertEquals(224, player.posX);
        assertEquals(224, player.posY);

        // Walking up moves the player until the wall on row 10 stops it.
        GameHarness.hold(GameHarness.UP, 3000);
        player = (Sprite2) GameHarness.get("player");
        assertTrue("walked up", player.posY < 224);
        assertTrue("the wall on row 10 stops the player", player.posY >= 11 * 16);

        // Down to the south door: map 6 loads at its target tile.
        GameHarness.hold(GameHarness.DOWN, 6000);
        assertTrue(GameHarness.waitForFreePlay(20000));
        assertEquals(6, GameHarness.getInt("currentMap"));
        player = (Sprite2) GameHarness.get("player");
        assertEquals(5 * 16, HeroData.startPosition[0]);
        assertEquals(3 * 16, HeroData.startPosition[1]);

        // Up to the north door of map 6: back on map 67.
        GameHarness.hold(GameHarness.UP, 3000);
        assertTrue(GameHarness.waitForFreePlay(20000));
        assertEquals(67, GameHarness.getInt("currentMap"));

        // The east door leads to the world map.
        GameHarness.walk(GameHarness.UP, 1, 232);
        GameHarness.walk(GameHarness.RIGHT, 0, 10000);
        assertTrue(GameHarness.waitForFreePlay(20000));
        assertEquals(70, GameHarness.getInt("currentMap"));

        // Region zone 5 opens at chapter 9: at chapter 3 it refuses.
        GameHarness.walk(GameHarness.DOWN, 1, 184);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("时机未到", ((String[]) GameHarness.get("dialogLines"))[0]);
        assertTrue(GameHarness.waitForFreePlay(5000));
        // Zone 6 travels to map 6.
        GameHarness.walk(GameHarness.RIGHT, 0, 150);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitForFreePlay(20000));
        assertEquals(6, GameHarness.getInt("currentMap"));

        // Map 6's east door refuses before chapter 8, and the player is pushed back off it.
        GameHarness.walk(GameHarness.DOWN, 1, 10 * 16 + 8);
        GameHarness.walk(GameHarness.RIGHT, 0, 22 * 16);
        assertEquals("还有事情没干完", ((String[]) GameHarness.get("dialogLines"))[0]);
        int atDoor = ((Sprite2) GameHarness.get("player")).posX;
        assertTrue(GameHarness.waitForFreePlay(10000));
        assertEquals(6, GameHarness.getInt("currentMap"));
        assertTrue(((Sprite2) GameHarness.get("player")).posX < atDoor);
    }
}
