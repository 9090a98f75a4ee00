/*
 * Battles from the map (J22): touching the patrolling enemy on map 6 flashes into a battle of the
 * party against spawn row 6, fought with a skill, an item and attacks; a win gives experience and
 * money and returns to the player's spot; the beaten enemy comes back after its respawn time; a
 * random encounter lost goes to the title.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

public class BattleTest {

    @Test
    public void contactWinRespawnAndRandomEncounterLoss() throws Exception {
        GameHarness.toTitle();
        GameHarness.newGame();
        GameHarness.hold(GameHarness.DOWN, 6000);
        assertTrue(GameHarness.waitForFreePlay(20000));
        assertEquals(6, GameHarness.getInt("currentMap"));
        Sprite2 enemy = enemy();

        // Walk right above the enemy, then down into it: it is recorded and the screen flashes.
        GameHarness.hold(GameHarness.RIGHT, 1200);
        GameHarness.display.keyPressed(GameHarness.DOWN);
        long end = System.currentTimeMillis() + 5000;
        while (!((Boolean) GameHarness.get("battleFlash")).booleanValue() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        GameHarness.display.keyReleased(GameHarness.DOWN);
        assertTrue("contact starts the flash", ((Boolean) GameHarness.get("battleFlash")).booleanValue());
        assertFalse(enemy.active);
        assertEquals(enemy.index, ((int[][]) GameHarness.get("defeatedEnemies"))[0][0]);
        int spotX = HeroData.startPosition[0], spotY = HeroData.startPosition[1];
        assertTrue(GameHarness.waitForState(46, 11, 5000));

        // The party is MapTables.activeIds (hero 0); two enemies of row 6: ids 0 or 1, level 1 to 3.
        Object scene = GameHarness.get("scene");
        assertArrayEquals(new int[] {0}, (int[]) field(scene, "heroIds"));
        int[][] enemies = (int[][]) field(scene, "enemies");
        assertEquals(2, enemies.length);
        int money = 0;
        for (int j = 0; j < 2; j++) {
            assertTrue(enemies[j][0] == 0 || enemies[j][0] == 1);
            assertTrue(enemies[j][1] >= 1 && enemies[j][1] <= 3);
            money += 10 + 5 * enemies[j][1];
        }
        HeroData game = GameCanvas.game;
        int level = game.getLevel(0), exp = game.exp, gold = game.money, mp = game.getMp(0);

        // Round 1: the first skill on the first enemy costs its 真气. Round 2: a herb from the bag.
        waitForCommand(scene);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        waitForCommand(scene);
        assertEquals(mp - game.learnedSkills[0][0].mpCost, game.getMp(0));
        game.inventory.addItem(0, 1);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        waitForCommand(scene);
        assertEquals(0, game.inventory.getItemCount(0));

        // Attack until the battle ends: experience and money grow, and the map is back with the
        // player where the contact was.
        fight();
        assertTrue(GameHarness.waitForFreePlay(20000));
        assertEquals(gold + money, game.money);
        assertTrue("experience", game.getLevel(0) > level || game.exp > exp);
        assertEquals(6, GameHarness.getInt("currentMap"));
        Sprite2 player = (Sprite2) GameHarness.get("player");
        assertEquals(spotX, player.posX);
        assertEquals(spotY, player.posY);

        // The reloaded map keeps the enemy away (from defeatedEnemies) until its 300 ticks are up.
        enemy = enemy();
        assertFalse(enemy.active);
        GameHarness.hold(GameHarness.LEFT, 1000);
        end = System.currentTimeMillis() + 25000;
        while (!enemy.active && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue("the enemy respawns", enemy.active);
        assertNull(GameHarness.get("defeatedEnemies"));

        // Walking on map 6 meets a random group (the step count starts again); with 1 hp left the
        // party is beaten and the game goes to the title.
        game.setHp(0, 1);
        for (int i = 0; i < 40 && !((Boolean) GameHarness.get("battleFlash")).booleanValue(); i++) {
            GameHarness.hold(i % 2 == 0 ? GameHarness.LEFT : GameHarness.RIGHT, 600);
        }
        assertTrue(GameHarness.waitForState(46, 11, 5000));
        assertTrue(enemy.active);
        assertFalse(((Boolean) GameHarness.get("isDirty")).booleanValue());
        assertEquals(0, GameHarness.getInt("encounterStepCount"));
        assertEquals(2, ((int[][]) field(GameHarness.get("scene"), "enemies")).length);
        fight();
        assertTrue(GameHarness.waitForState(3, 4, 20000));
    }

    /** The patrolling enemy (type 63) of the loaded map. */
    static Sprite2 enemy() throws Exception {
        Sprite2[] sprites = (Sprite2[]) GameHarness.get("sprites");
        int i = 0;
        while (sprites[i] == null || sprites[i].type != 63) {
            i++;
        }
        return sprites[i];
    }

    /** Waits until the battle asks the hero for a command (phase 0). */
    static void waitForCommand(Object scene) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (((Integer) field(scene, "phase")).intValue() != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(0, ((Integer) field(scene, "phase")).intValue());
    }

    /** Presses fire (attack the first standing enemy) until the battle is over. */
    static void fight() throws Exception {
        for (int i = 0; i < 200 && GameHarness.getInt("screenState") == 46; i++) {
            GameHarness.press(GameHarness.FIRE);
        }
        assertTrue("the battle ended", GameHarness.getInt("screenState") != 46);
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
