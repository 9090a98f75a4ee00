/*
 * The party menu of the left soft key, the medicine merchant's shop and the VIP screen of key 3,
 * each opened from free play on map 67 and closed back to it. The tests share one game and run in
 * name order: the merchant's test walks from the start position, the VIP one ends in a battle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /** Top-left corner of the centred 176 by 208 panels on the 240 by 320 screen. */
    private static final int X = 32, Y = 56;

    @BeforeClass
    public static void freePlay() throws Exception {
        GameHarness.toTitle();
        GameHarness.newGame();
    }

    /** A test that failed inside a menu leaves it, so the next one starts on the map. */
    @After
    public void backToMap() throws Exception {
        for (int i = 0; i < 4 && !GameHarness.waitForFreePlay(500); i++) {
            GameHarness.press(GameHarness.RIGHT_SOFT);
        }
    }

    private static Object dialog() throws Exception {
        return GameHarness.get("dialog");
    }

    private static int dialogInt(String name) throws Exception {
        Field f = Dialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(dialog());
    }

    /** Paints the open party menu on its own and returns the pixels of one rectangle. */
    private static int[] paintDialog(int x, int y, int w, int h) throws Exception {
        Image image = Image.createImage(240, 320);
        ((Dialog) dialog()).draw(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, x, y, w, h);
        return rgb;
    }

    /** Counts the pixels that differ from the page's background colour. */
    private static int marks(int[] rgb) {
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) != 0xDFD37F) {
                n++;
            }
        }
        return n;
    }

    /** The status page paints the hero's numbers; an item used on the hero changes them. */
    @Test
    public void partyMenuItemHealsTheHero() throws Exception {
        HeroData game = GameCanvas.game;
        game.inventory.addItem(0, 1);
        int held = game.inventory.getItemCount(0);
        game.setHp(0, 1);
        GameHarness.press(GameHarness.LEFT_SOFT);
        assertTrue(GameHarness.waitForState(8, 12, 2000));
        assertEquals(0, dialogInt("page"));
        // The 生命 line of the status page, at 50,90 in the panel.
        int[] hpLine = paintDialog(X + 50, Y + 90, 110, 16);
        assertTrue("hp painted", marks(hpLine) > 20);

        // Items page, first group, first item (雪莲草, 30% of max hp), on hero 0.
        for (int i = 0; i < 3; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("choosing the hero", 2, dialogInt("focus"));
        GameHarness.press(GameHarness.FIRE);
        assertEquals(1 + game.getMaxHp(0) * 30 / 100, game.getHp(0));
        assertEquals(held - 1, game.inventory.getItemCount(0));

        GameHarness.press(GameHarness.RIGHT_SOFT);
        for (int i = 0; i < 3; i++) {
            GameHarness.press(GameHarness.UP);
        }
        assertEquals(0, dialogInt("page"));
        int[] after = paintDialog(X + 50, Y + 90, 110, 16);
        assertFalse("the painted hp changed", Arrays.equals(hpLine, after));

        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertTrue(GameHarness.waitForFreePlay(2000));
        assertNull(dialog());
    }

    /**
     * Skills page, second skill of hero 0 (learn level 5): refused at level 1, learned at level 5,
     * then upgraded for its cost; the battle list (learnedSkills) offers it.
     */
    @Test
    public void partyMenuSkillLearnedAndUpgraded() throws Exception {
        HeroData game = GameCanvas.game;
        GameHarness.press(GameHarness.LEFT_SOFT);
        assertTrue(GameHarness.waitForState(8, 12, 2000));
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.DOWN);
        SkillCost skill = game.skills[0][1];
        GameHarness.press(GameHarness.FIRE);
        Field message = Dialog.class.getDeclaredField("message");
        message.setAccessible(true);
        assertEquals("人物等级不足", message.get(dialog()));
        assertEquals(-1, skill.level);

        game.updateLevel(0, 5);
        game.money = 610;
        GameHarness.press(GameHarness.FIRE);
        assertEquals("learned at its learn level", 0, skill.level);
        int cost = skill.upgradeCost;
        GameHarness.press(GameHarness.FIRE);
        assertEquals(1, skill.level);
        assertEquals(610 - cost, game.money);
        assertTrue("offered in battle", Arrays.asList(game.learnedSkills[0]).contains(skill));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertTrue(GameHarness.waitForFreePlay(2000));
    }

    /** A revealed task shows its name on the task tab instead of ？？？？. */
    @Test
    public void partyMenuTaskTab() throws Exception {
        GameHarness.press(GameHarness.LEFT_SOFT);
        assertTrue(GameHarness.waitForState(8, 12, 2000));
        GameHarness.press(GameHarness.UP);
        assertEquals(4, dialogInt("page"));
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameCanvas.game.taskPanel.active);
        GameHarness.press(GameHarness.DOWN);
        // Row 3 of the list is task 2.
        int[] hidden = paintDialog(X + 48, Y + 138, 110, 16);
        TaskPanel.markRevealed(2);
        int[] shown = paintDialog(X + 48, Y + 138, 110, 16);
        assertFalse("the task name replaces the placeholder", Arrays.equals(hidden, shown));

        // OK leaves the task panel through Navigation, back leaves the menu.
        GameHarness.press(GameHarness.LEFT_SOFT);
        assertFalse(GameCanvas.game.taskPanel.active);
        assertEquals(0, dialogInt("focus"));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertTrue(GameHarness.waitForFreePlay(2000));
    }

    /** Talking to the medicine merchant (tile 6,8 of map 67) opens his shop; buying costs money. */
    @Test
    public void merchantSellsForMoney() throws Exception {
        HeroData game = GameCanvas.game;
        int money = game.money;
        int held = game.inventory.getItemCount(0);
        // Up to the wall, left along row 11 to column 6, then up until he is one step ahead.
        GameHarness.hold(GameHarness.UP, 2500);
        GameHarness.walk(GameHarness.LEFT, 0, 6 * 16 + 8);
        GameHarness.walk(GameHarness.UP, 1, 9 * 16 + 6);
        GameHarness.press(GameHarness.FIRE);
        assertTrue("the merchant talks", GameHarness.waitForState(8, 10, 2000));
        for (int i = 0; i < 10 && GameHarness.getInt("subState") == 10; i++) {
            GameHarness.press(GameHarness.FIRE);
        }
        assertTrue("closing his text opens the shop", GameHarness.waitForState(8, 30, 2000));

        // The first of the stock is 雪莲草 at 30.
        GameHarness.press(GameHarness.FIRE);
        assertEquals(money - 30, game.money);
        assertEquals(held + 1, game.inventory.getItemCount(0));

        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertTrue(GameHarness.waitForFreePlay(2000));
    }

    /** Key 3 opens the VIP screen, back closes it; its first challenge is fixed battle 100. */
    @Test
    public void vipScreen() throws Exception {
        GameHarness.press(51);
        assertTrue(GameHarness.waitForState(8, 31, 2000));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertTrue(GameHarness.waitForFreePlay(2000));

        GameHarness.press(51);
        assertTrue(GameHarness.waitForState(8, 31, 2000));
        GameHarness.press(GameHarness.FIRE);
        assertTrue("the challenge starts a battle", GameHarness.waitForState(46, -1, 5000));
        assertEquals(100, GameHarness.getInt("battleType"));
        assertEquals("the VIP level is not raised here", 0, GameCanvas.game.pendingCount);
    }
}
