/*
 * The battle's rules without the emulator: the damage formula, and the end of a fight setting won
 * (true = the party was beaten) and moving the canvas to state 47. The canvas and the hero data are
 * allocated without their constructors, which need the emulator's device.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

public class BattleSceneTest {

    @Test
    public void damageIsAttackLessHalfDefenseAtLeastOneAndCritDoubles() {
        assertEquals(40, BattleScene.damage(50, 20, false));
        assertEquals(80, BattleScene.damage(50, 20, true));
        assertEquals(1, BattleScene.damage(10, 500, false));
        assertEquals(2, BattleScene.damage(10, 500, true));
    }

    @Test
    public void aBeatenPartySetsWonAndABeatenEnemySideClearsIt() throws Exception {
        HeroData game = (HeroData) allocate(HeroData.class);
        game.slotData = new int[][] {{0, 1, 0, 0, 0, -1, -1, -1, -1}};
        assertTrue("hero 0 has no hp: the party lost", fight(game));
        game.slotData[0][2] = 100;
        assertFalse("no enemy standing: the party won", fight(game));
    }

    /** Runs a battle of hero 0 against no enemies until it ends; returns won. */
    private static boolean fight(HeroData game) throws Exception {
        GameCanvas canvas = (GameCanvas) allocate(GameCanvas.class);
        Field state = GameCanvas.class.getDeclaredField("screenState");
        state.setAccessible(true);
        state.setInt(null, 46);
        BattleScene scene = new BattleScene(canvas, new int[] {0}, new int[0][], true);
        scene.init(game, 1, 0);
        scene.loadHeroes();
        scene.loadEnemies();
        scene.layoutUnits();
        scene.start();
        for (int i = 0; i < 60; i++) {
            scene.update();
        }
        assertEquals(47, state.getInt(null));
        return scene.won;
    }

    private static Object allocate(Class c) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return ((sun.misc.Unsafe) f.get(null)).allocateInstance(c);
    }
}
