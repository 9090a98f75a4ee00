/*
 * Fixed battles (J23), fought with the fire key: a story battle, started by a cartoon's end mode 2
 * after a passage's level question, won plays its chapter's cartoon on the map, and a skill cast
 * there spends a mana dew before 真气; the divine beast's challenge on map 69, accepted at its
 * prompt and lost, goes back to the map, not to the title.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleSceneTest {

    @Test
    public void storyBattleContinuesItsCartoonAndALostChallengeReturnsToTheMap() throws Exception {
        GameHarness.toTitle();
        GameHarness.newGame();

        // Cartoon 3's first answer ends in chapter 4 on map 67, the player where he walked onto its
        // passage (placed there here). East of him the chapter-4 passage asks about level 6: no
        // pushes him back; yes plays cartoon 4, whose talk ends in mode 2 with story battle 5.
        GameHarness.set("chapter", Integer.valueOf(4));
        GameHarness.set("playerFacing", Integer.valueOf(3));
        HeroData.startPosition[0] = 140;
        HeroData.startPosition[1] = 80;
        HeroData.startPosition[2] = 7;
        GameHarness.canvas.setState(7);
        assertTrue(GameHarness.waitForFreePlay(20000));
        GameHarness.walk(GameHarness.RIGHT, 0, 400);
        assertTrue(GameHarness.waitForState(8, 14, 5000));
        assertTrue(((String[]) GameHarness.get("dialogLines"))[0].startsWith("人物未到6级"));
        int asked = ((Sprite2) GameHarness.get("player")).posX;
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertTrue(GameHarness.waitForFreePlay(5000));
        assertTrue("pushed back", ((Sprite2) GameHarness.get("player")).posX < asked);
        GameHarness.walk(GameHarness.RIGHT, 0, 400);
        assertTrue(GameHarness.waitForState(8, 14, 5000));
        // Level 30 makes the win sure.
        GameCanvas.game.updateLevel(0, 30);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitForState(8, 10, 10000));
        for (int i = 0; i < 10 && GameHarness.getInt("subState") == 10; i++) {
            GameHarness.press(GameHarness.FIRE);
        }
        assertTrue(GameHarness.waitForState(46, 11, 5000));
        assertEquals(5, GameHarness.getInt("battleType"));
        assertArrayEquals(new int[] {20, 6, 10}, ((int[][]) BattleTest.field(GameHarness.get("scene"), "enemies"))[0]);
        // The first skill, cast with a mana dew in the bag, spends the dew and leaves 真气 as it was.
        HeroData game = GameCanvas.game;
        game.inventory.addItem(23, 1);
        int mp = game.getMp(0);
        BattleTest.waitForCommand(GameHarness.get("scene"));
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        for (int i = 0; i < 100 && game.inventory.getItemCount(23) > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, game.inventory.getItemCount(23));
        assertEquals(mp, game.getMp(0));

        // The win plays the new chapter's cartoon 5 on the map: its talk, then free play in the
        // next chapter with the player shown again.
        BattleTest.fight();
        assertTrue(GameHarness.waitForState(8, 10, 20000));
        assertTrue("the chapter's cartoon runs", ((Boolean) GameHarness.get("scriptRunning")).booleanValue());
        assertFalse(((Boolean) GameHarness.get("isDirty")).booleanValue());
        assertEquals(5, GameHarness.getInt("chapter"));
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitForFreePlay(20000));
        assertEquals(6, GameHarness.getInt("chapter"));
        assertTrue(((Sprite2[]) GameHarness.get("sprites"))[0].visible);

        // Map 69, below the divine beast (type 47 at 152,104), facing it: it talks (cutscene 100)
        // and asks; fire accepts. Battle type 99 with beastChallenge; the beast beats the party.
        GameHarness.set("currentMap", Integer.valueOf(69));
        GameHarness.set("playerFacing", Integer.valueOf(0));
        HeroData.startPosition[0] = 152;
        HeroData.startPosition[1] = 104 + 16;
        HeroData.startPosition[2] = 4;
        GameHarness.canvas.setState(7);
        assertTrue(GameHarness.waitForFreePlay(20000));
        GameHarness.press(GameHarness.FIRE);
        long end = System.currentTimeMillis() + 10000;
        while (GameHarness.getInt("subState") != 14 && System.currentTimeMillis() < end) {
            GameHarness.press(GameHarness.FIRE);
        }
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitForState(46, 11, 5000));
        assertEquals(99, GameHarness.getInt("battleType"));
        assertTrue(((Boolean) GameHarness.get("beastChallenge")).booleanValue());
        assertArrayEquals(new int[] {20, 99, 10}, ((int[][]) BattleTest.field(GameHarness.get("scene"), "enemies"))[0]);
        BattleTest.fight();
        assertTrue(GameHarness.waitForFreePlay(20000));
        assertEquals(69, GameHarness.getInt("currentMap"));
        Sprite2 player = (Sprite2) GameHarness.get("player");
        assertEquals(152, player.posX);
        assertEquals(120, player.posY);
        assertFalse(((Boolean) GameHarness.get("beastChallenge")).booleanValue());
        assertFalse(((Boolean) GameHarness.get("isDirty")).booleanValue());
        // The beaten party stands up again with full hp.
        assertEquals(GameCanvas.game.getMaxHp(0), GameCanvas.game.getHp(0));
    }
}
