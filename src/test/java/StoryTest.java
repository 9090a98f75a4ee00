/*
 * The story jobs of a new game: talking to an NPC, a treasure chest, a cutscene run to its end, a
 * choice, a subtitle, a side task and the boatman's talk. Each test reloads a map with the player
 * beside the NPC.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.toTitle();
        GameHarness.newGame();
    }

    /**
     * Loads map with the player at x, y facing dir (0 up, 1 down, 2 left, 3 right), in free play,
     * and waits until the NPC or chest in front of him is his target.
     */
    private static void placeAt(int map, int x, int y, int dir) throws Exception {
        GameHarness.set("currentMap", Integer.valueOf(map));
        GameHarness.set("playerFacing", Integer.valueOf(dir));
        HeroData.startPosition[0] = x;
        HeroData.startPosition[1] = y;
        HeroData.startPosition[2] = dir + 4;
        GameHarness.canvas.setState(7);
        assertTrue(GameHarness.waitForFreePlay(20000));
        long end = System.currentTimeMillis() + 5000;
        while (!((Sprite2) GameHarness.get("player")).interacting) {
            assertTrue("something to talk to in front", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Waits for a talk and presses 5 until it closes. */
    private static void closeTalk() throws Exception {
        assertTrue("a talk opens", GameHarness.waitForState(8, 10, 10000));
        for (int i = 0; i < 10 && GameHarness.getInt("subState") == 10; i++) {
            GameHarness.press(GameHarness.FIRE);
        }
        assertTrue("the talk closes", GameHarness.getInt("subState") != 10);
    }

    /** Waits for the choice list of question id, moves down rows times and presses 5. */
    private static void choose(int id, int rows) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!(GameHarness.getInt("subState") == 17 && GameHarness.getInt("dialogKind") == id)) {
            assertTrue("question " + id + " shows", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        for (int i = 0; i < rows; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.FIRE);
    }

    /** Waits until a script and the reward message its end shows are over. */
    private static void waitForScriptEnd() throws Exception {
        assertTrue(GameHarness.waitForFreePlay(20000));
        Thread.sleep(200);
        assertTrue(GameHarness.waitForFreePlay(10000));
    }

    private static String joined(String field) throws Exception {
        StringBuffer text = new StringBuffer();
        String[] lines = (String[]) GameHarness.get(field);
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    @Test
    public void test1TalkShowsTheSayLine() throws Exception {
        // NPC 5 stands at 296,200.
        placeAt(67, 296 - 16, 200, 3);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitForState(8, 10, 5000));
        assertEquals(5, GameHarness.getInt("speakerId"));
        assertEquals(Localizer.loadSay("/say/5.say", 0), joined("hints"));
        closeTalk();
        assertTrue(GameHarness.waitForFreePlay(5000));
    }

    @Test
    public void test2ChestPaysOnce() throws Exception {
        // The chest on map 67 stands at 168,232 and holds 100 money.
        placeAt(67, 168 + 18, 232, 2);
        int money = GameCanvas.game.money;
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitForState(8, 15, 5000));
        assertEquals("获得金钱100", ((MessageBox) GameHarness.get("messageBox")).text);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitForFreePlay(5000));
        assertEquals(money + 100, GameCanvas.game.money);
        assertTrue(((boolean[][]) GameHarness.get("eventTriggered"))[67][0]);

        // Opened once: neither now nor after the map is loaded again does it open.
        GameHarness.press(GameHarness.FIRE);
        Thread.sleep(300);
        assertEquals(11, GameHarness.getInt("subState"));
        placeAt(67, 168 + 18, 232, 2);
        GameHarness.press(GameHarness.FIRE);
        Thread.sleep(300);
        assertEquals(11, GameHarness.getInt("subState"));
        assertEquals(money + 100, GameCanvas.game.money);
    }

    @Test
    public void test3CutsceneRunsToItsEnd() throws Exception {
        // The Northern Dipper (53, at 328,264) teaches once Mr. Tao's task is done: cutscene 106
        // talks, moves the player and the immortal, waits, animates, flashes, spotlights, and
        // ends with the skill.
        MapTables.npcStates[53] = 0;
        placeAt(67, 328 - 16, 264, 3);
        GameHarness.press(GameHarness.FIRE);
        closeTalk();
        assertTrue(TaskPanel.revealed[3]);
        closeTalk();
        waitForScriptEnd();
        assertEquals(2, MapTables.npcStates[53]);
        assertTrue(TaskPanel.claimed[3]);
        assertTrue(GameCanvas.game.advanced);
        // The last walk of the script left the player on tile 20,18.
        Sprite2 player = (Sprite2) GameHarness.get("player");
        assertEquals(20, player.posX / 16);
        assertEquals(18, player.posY / 16);
    }

    @Test
    public void test4ChoiceTakesItsBranch() throws Exception {
        // Mr. Tao (45, at 104,296) asks for help in cutscene 104: "no" leaves the task closed,
        // "yes" opens it and sends the player after the grandsons.
        MapTables.npcStates[45] = 0;
        placeAt(67, 104 - 16, 296, 3);
        GameHarness.press(GameHarness.FIRE);
        closeTalk();
        choose(15, 1);
        waitForScriptEnd();
        assertEquals(0, MapTables.npcStates[45]);
        assertFalse(TaskPanel.revealed[2]);

        GameHarness.press(GameHarness.FIRE);
        closeTalk();
        choose(15, 0);
        waitForScriptEnd();
        assertEquals(1, MapTables.npcStates[45]);
        assertEquals(0, MapTables.npcStates[43]);
        assertEquals(0, MapTables.npcStates[44]);
        assertTrue(TaskPanel.revealed[2]);
    }

    @Test
    public void test5SubtitleShowsAndIsSkipped() throws Exception {
        // With both grandsons home, Mr. Tao's cutscene 105 shows story2.say as a subtitle, then a
        // message whose row carries reward code 95 (2000 money), then gives the jade.
        MapTables.npcStates[45] = 1;
        MapTables.npcStates[43] = 2;
        MapTables.npcStates[44] = 2;
        placeAt(67, 104 - 16, 296, 3);
        int money = GameCanvas.game.money;
        GameHarness.press(GameHarness.FIRE);
        closeTalk();
        assertTrue(GameHarness.waitForState(8, 16, 5000));
        assertEquals(Localizer.loadSay("/say/story2.say", 0), joined("storyLines"));
        Thread.sleep(500);
        assertEquals("the subtitle waits for the key", 16, GameHarness.getInt("subState"));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        waitForScriptEnd();
        assertEquals(money + 2000, GameCanvas.game.money);
        assertEquals(1, GameCanvas.game.inventory.getItemCount(26));
        assertTrue(TaskPanel.claimed[2]);
        assertEquals(0, MapTables.npcStates[53]);
    }

    @Test
    public void test6TaskIsRevealedAndClaimed() throws Exception {
        // The pharmacy owner (52, at 136,264 on map 6) asks two questions in cutscene 103.
        placeAt(6, 136 - 16, 264, 3);
        GameHarness.press(GameHarness.FIRE);
        closeTalk();
        assertTrue(TaskPanel.revealed[1]);
        assertFalse(TaskPanel.claimed[1]);
        choose(13, 1);
        choose(14, 0);
        closeTalk();
        waitForScriptEnd();
        assertTrue(TaskPanel.claimed[1]);
        assertEquals(1, GameCanvas.game.inventory.getItemCount(23));
        assertEquals(-1, MapTables.npcStates[52]);

        // Afterwards he only talks.
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitForState(8, 10, 5000));
        assertFalse(((Boolean) GameHarness.get("scriptRunning")).booleanValue());
        assertEquals(Localizer.loadSay("/say/52.say", 4), joined("hints"));
        closeTalk();
    }

    @Test
    public void test7BoatmanTalkClosesWithoutTickets() throws Exception {
        // The boatman (50, at 424,296) without both ticket halves only talks, and the talk closes.
        placeAt(67, 424 - 16, 296, 3);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitForState(8, 10, 5000));
        assertEquals(Localizer.loadSay("/say/50.say", 0), joined("hints"));
        closeTalk();
        assertTrue(GameHarness.waitForFreePlay(5000));
        assertEquals(67, GameHarness.getInt("currentMap"));
    }
}
