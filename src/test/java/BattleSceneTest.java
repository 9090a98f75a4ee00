/*
 * Fixed battles (J23), fought with the fire key: a story battle won plays its chapter's cartoon on
 * the map (started with the flags a script's end mode 2 sets), and a skill cast there spends a
 * mana dew before 真气; the divine beast's challenge on map 69, accepted at its prompt and lost,
 * goes back to the map, not to the title.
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

        // Story battle in chapter 2: isDirty, battleType = chapter and the flash, as a script's end
        // mode 2 sets them. The win plays cartoon 2 again, whose end moves on to chapter 3.
        GameHarness.set("chapter", Integer.valueOf(2));
        GameHarness.set("isDirty", Boolean.TRUE);
        GameHarness.set("battleType", Integer.valueOf(2));
        GameHarness.set("cutsceneFlag", Boolean.TRUE);
        assertTrue(GameHarness.waitForState(46, 11, 5000));
        assertEquals("one fixed enemy", 1, ((int[][]) BattleTest.field(GameHarness.get("scene"), "enemies")).length);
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
        BattleTest.fight();
        assertTrue(GameHarness.waitForState(8, -1, 20000));
        assertTrue("the chapter's cartoon runs", ((Boolean) GameHarness.get("autoPlay")).booleanValue());
        assertFalse(((Boolean) GameHarness.get("isDirty")).booleanValue());
        assertTrue(GameHarness.waitForFreePlay(60000));
        assertEquals(3, GameHarness.getInt("chapter"));

        // Map 69, below the divine beast (type 47 at 152,104), facing it: it talks (cutscene 100)
        // and asks; fire accepts. Battle type 99 with inMenu2; the beast beats the party.
        GameHarness.set("mapId2", Integer.valueOf(69));
        GameHarness.set("currentPage", Integer.valueOf(0));
        HeroData.startFlags[0] = 152;
        HeroData.startFlags[1] = 104 + 16;
        HeroData.startFlags[2] = 4;
        GameHarness.canvas.setState(7);
        assertTrue(GameHarness.waitForFreePlay(20000));
        GameHarness.press(GameHarness.FIRE);
        long end = System.currentTimeMillis() + 10000;
        while (!((Boolean) GameHarness.get("actionPending")).booleanValue() && System.currentTimeMillis() < end) {
            GameHarness.press(GameHarness.FIRE);
        }
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitForState(46, 11, 5000));
        assertEquals(99, GameHarness.getInt("battleType"));
        assertTrue(((Boolean) GameHarness.get("inMenu2")).booleanValue());
        assertArrayEquals(new int[] {20, 99, 10}, ((int[][]) BattleTest.field(GameHarness.get("scene"), "enemies"))[0]);
        BattleTest.fight();
        assertTrue(GameHarness.waitForFreePlay(20000));
        assertEquals(69, GameHarness.getInt("mapId2"));
        Sprite2 player = (Sprite2) GameHarness.get("player");
        assertEquals(152, player.posX);
        assertEquals(120, player.posY);
        assertFalse(((Boolean) GameHarness.get("inMenu2")).booleanValue());
        assertFalse(((Boolean) GameHarness.get("isDirty")).booleanValue());
        // The beaten party stands up again with full hp.
        assertEquals(GameCanvas.game.getMaxHp(0), GameCanvas.game.getHp(0));
    }
}
