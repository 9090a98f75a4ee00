/*
 * The system menu's save and load, the title's continue, pause, and the sword-flight purchase
 * check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class SaveLoadTest {

    private static Sprite2 player() throws Exception {
        return (Sprite2) GameHarness.get("player");
    }

    private static HeroData game() throws Exception {
        return (HeroData) GameHarness.get("game");
    }

    /** Right soft key on the map, then down to the entry and OK. */
    private static void systemMenu(int entry) throws Exception {
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertTrue(GameHarness.waitForState(8, 13, 5000));
        for (int i = 0; i < entry; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.FIRE);
    }

    @Test
    public void saveLoadContinuePauseAndFlight() throws Exception {
        GameHarness.toTitle();
        // Continue with no save: the empty slot says so.
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("没有存档", ((String[]) GameHarness.get("dialogLines"))[0]);
        assertTrue(GameHarness.waitForState(3, 4, 5000));
        GameHarness.press(GameHarness.LEFT);
        GameHarness.newGame();

        // Unpaid, key 9 leaves the player walking.
        GameHarness.press(57);
        Thread.sleep(300);
        assertFalse("flight needs a purchase", ((Boolean) GameHarness.get("cutscenePlaying")).booleanValue());

        GameHarness.hold(GameHarness.RIGHT, 600);
        game().inventory.addItem(3, 2);
        int savedX = player().posX;
        int savedY = player().posY;
        systemMenu(1);                       // 保存进度, slot 1
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(10, GameHarness.getInt("currentScreen"));
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertTrue(GameHarness.waitForFreePlay(5000));

        // Change the game, then load it back from the system menu.
        GameHarness.hold(GameHarness.LEFT, 800);
        game().inventory.removeItem(3, 2);
        assertTrue(player().posX != savedX);
        systemMenu(2);                       // 读取进度, slot 1
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitForFreePlay(20000));
        assertEquals(67, GameHarness.getInt("currentMap"));
        assertEquals(3, GameHarness.getInt("chapter"));
        assertEquals(savedX, player().posX);
        assertEquals(savedY, player().posY);
        assertEquals(2, game().inventory.getItemCount(3));
        assertEquals(0, MapTables.activeIds[0]);

        // Pause when the canvas is hidden; 5 resumes.
        Method hide = GameCanvas.class.getDeclaredMethod("hideNotify");
        hide.setAccessible(true);
        hide.invoke(GameHarness.canvas);
        assertTrue(((Boolean) GameHarness.get("paused")).booleanValue());
        GameHarness.press(53);
        assertFalse(((Boolean) GameHarness.get("paused")).booleanValue());

        // A paid purchase record, written here by the test alone, lets key 9 start the flight
        // once the game reads the record again on a load.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 14; i++) {
            out.writeInt(1);
        }
        out.writeInt(1);
        out.writeInt(1);
        out.writeBoolean(true);
        RecordStore sms = RecordStore.openRecordStore("sms", true);
        sms.addRecord(bytes.toByteArray(), 0, bytes.size());
        sms.closeRecordStore();
        systemMenu(2);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitForFreePlay(20000));
        GameHarness.press(57);
        Thread.sleep(300);
        assertTrue("a paid record allows flight", ((Boolean) GameHarness.get("cutscenePlaying")).booleanValue());

        // Quit to the title, then continue from slot 1.
        systemMenu(5);
        assertTrue(GameHarness.waitForState(8, 103, 5000));
        GameHarness.press(GameHarness.LEFT_SOFT);
        assertTrue(GameHarness.waitForState(3, 4, 20000));
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.waitForFreePlay(20000));
        assertEquals(savedX, player().posX);
        assertEquals(2, game().inventory.getItemCount(3));
    }
}
