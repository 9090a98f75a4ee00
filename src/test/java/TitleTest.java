/*
 * The title-screen jobs as a player reaches them from iApp: the menu, help, about, settings, more
 * games and exit. The game starts once; every test starts and ends on the title menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.media.Player;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

public class TitleTest {

    /** The platformRequest and notifyDestroyed calls the emulator saw, in order. */
    static final Vector calls = new Vector();
    static MIDletContext context;

    @BeforeClass
    public static void toTitle() throws Exception {
        // The first help category gets 14 lines, two pages, so help paging can be seen.
        StringBuffer text = new StringBuffer();
        for (int i = 1; i <= 14; i++) {
            text.append("第").append(i).append("行\n");
        }
        Chapters.helpTexts[0] = text.toString();
        GameHarness.toTitle();
        // The emulator records the app's end instead of acting on it, so the game stays up for
        // the next test.
        context = MIDletBridge.getMIDletContext();
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(TitleTest.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            calls.addElement("platformRequest");
                            return Boolean.FALSE;
                        }
                        if (m.getName().equals("notifyDestroyed")) {
                            calls.addElement("notifyDestroyed");
                            return null;
                        }
                        if (m.getName().equals("destroyMIDletContext")) {
                            return null;
                        }
                        return m.invoke(emulator, args);
                    }
                }));
    }

    /** Every test starts on the title menu, also after one that failed or ended the app. */
    @Before
    public void onTheMenu() throws Exception {
        GameHarness.set("subState", Integer.valueOf(4));
    }

    /** Moves right over the title menu to the entry and picks it with the left soft key (OK). */
    static void pick(int entry) throws Exception {
        for (int i = 0; i < 7 && GameHarness.getInt("titleMenuIndex") != entry; i++) {
            GameHarness.press(GameHarness.RIGHT);
        }
        assertEquals(entry, GameHarness.getInt("titleMenuIndex"));
        GameHarness.press(GameHarness.LEFT_SOFT);
    }

    /** True when something is drawn in the rectangle: text brings more than three colours. */
    static boolean drawn(int x, int y, int w, int h) {
        int[] rgb = GameHarness.screen();
        Hashtable colours = new Hashtable();
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                colours.put(Integer.valueOf(rgb[j * 240 + i] & 0xffffff), Boolean.TRUE);
            }
        }
        return colours.size() > 3;
    }

    /** Waits up to 5 s until the menu music (track 0) plays, or until no music plays. */
    static boolean menuMusic(boolean playing) throws Exception {
        for (int i = 0; i < 100; i++) {
            Player p = (Player) GameHarness.get("bgmPlayer");
            if ((p != null && p.getState() == Player.STARTED && GameHarness.getInt("currentMusic") == 0) == playing) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The calls seen since the last clear; the game is registered again, as the end removed it. */
    static String ended() {
        MIDletBridge.registerMIDletContext(context);
        String seen = calls.toString();
        calls.removeAllElements();
        return seen;
    }

    static int sub() throws Exception {
        return GameHarness.getInt("subState");
    }

    @Test
    public void menuMovesOverSevenEntriesAndPlaysMusicWithSound() throws Exception {
        int start = GameHarness.getInt("titleMenuIndex");
        for (int i = 0; i < 7; i++) {
            GameHarness.press(GameHarness.RIGHT);
        }
        assertEquals("seven entries, wrapping", start, GameHarness.getInt("titleMenuIndex"));
        GameHarness.press(52);
        assertEquals((start + 6) % 7, GameHarness.getInt("titleMenuIndex"));
        GameHarness.press(54);
        assertEquals(start, GameHarness.getInt("titleMenuIndex"));
        GameHarness.press(GameHarness.LEFT);
        assertEquals((start + 6) % 7, GameHarness.getInt("titleMenuIndex"));
        // 5 picks "Continue": the save list, and back returns.
        while (GameHarness.getInt("titleMenuIndex") != 1) {
            GameHarness.press(54);
        }
        GameHarness.press(53);
        assertEquals(5, sub());
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(4, sub());

        GameHarness.set("soundEnabled", Boolean.TRUE);
        assertTrue("the menu music plays with sound on", menuMusic(true));
        GameHarness.set("soundEnabled", Boolean.FALSE);
        assertTrue(menuMusic(false));
    }

    @Test
    public void helpPagesAndCategories() throws Exception {
        pick(3);
        assertEquals(1, sub());
        assertEquals(0, GameHarness.getInt("categoryIndex"));
        assertTrue("title", drawn(60, 8, 120, 16));
        assertTrue("text", drawn(20, 32, 200, 20));
        assertTrue("更多", drawn(18, 293, 40, 18));
        GameHarness.press(GameHarness.LEFT_SOFT);
        assertEquals(1, GameHarness.getInt("infoPage"));
        assertTrue("page 2 holds lines 12 to 14", drawn(20, 32, 200, 20));
        assertFalse(drawn(20, 32 + 3 * 22, 200, 22));
        GameHarness.press(GameHarness.LEFT_SOFT);
        assertEquals("the pages wrap", 0, GameHarness.getInt("infoPage"));

        GameHarness.press(GameHarness.RIGHT);
        assertEquals(1, GameHarness.getInt("categoryIndex"));
        assertFalse("one page, no 更多", drawn(18, 293, 40, 18));
        GameHarness.press(GameHarness.LEFT);
        GameHarness.press(GameHarness.LEFT);
        assertEquals("categories wrap", 2, GameHarness.getInt("categoryIndex"));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(4, sub());

        // Opening help again shows category 0 with its own two pages.
        pick(3);
        assertEquals(0, GameHarness.getInt("categoryIndex"));
        assertTrue("更多 again", drawn(18, 293, 40, 18));
        GameHarness.press(GameHarness.LEFT_SOFT);
        assertEquals(1, GameHarness.getInt("infoPage"));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(4, sub());
    }

    @Test
    public void aboutLinesAndPaging() throws Exception {
        String[] lines = (String[]) GameHarness.get("aboutLines");
        assertTrue(lines.length >= 6);
        pick(4);
        assertEquals(2, sub());
        assertFalse("one page", ((Boolean) GameHarness.get("hasAboutPages")).booleanValue());
        assertTrue("title", drawn(90, 8, 60, 16));
        assertTrue("the lines", drawn(20, 32, 200, lines.length * 22));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(4, sub());

        // Twelve lines take two pages: 翻页 shows and OK turns the page.
        String[] twelve = new String[12];
        for (int i = 0; i < 12; i++) {
            twelve[i] = lines[i % lines.length];
        }
        GameHarness.set("aboutLines", twelve);
        try {
            pick(4);
            assertTrue("翻页", drawn(18, 293, 40, 18));
            GameHarness.press(GameHarness.LEFT_SOFT);
            assertEquals(1, GameHarness.getInt("aboutPage"));
            assertFalse("one line on page 2", drawn(20, 32 + 22, 200, 22));
            GameHarness.press(GameHarness.RIGHT_SOFT);
            assertEquals(4, sub());
        } finally {
            GameHarness.set("aboutLines", lines);
        }
    }

    @Test
    public void settingsToggleSoundAndMenuMusic() throws Exception {
        pick(5);
        assertEquals(3, sub());
        assertTrue("title", drawn(60, 8, 120, 16));
        assertTrue("the sound line", drawn(40, 60, 160, 20));
        assertFalse(((Boolean) GameHarness.get("soundEnabled")).booleanValue());
        GameHarness.press(GameHarness.LEFT_SOFT);
        assertTrue(((Boolean) GameHarness.get("soundEnabled")).booleanValue());
        assertTrue("the menu music starts", menuMusic(true));
        GameHarness.press(GameHarness.FIRE);
        assertFalse(((Boolean) GameHarness.get("soundEnabled")).booleanValue());
        assertTrue("the menu music stops", menuMusic(false));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(4, sub());
    }

    @Test
    public void moreGamesRequestsThePlatformAndEnds() throws Exception {
        ended();
        pick(2);
        assertEquals("[platformRequest, notifyDestroyed]", ended());
    }

    @Test
    public void exitConfirmFarewellAndEnd() throws Exception {
        pick(6);
        assertEquals(100, sub());
        assertTrue("否 on the left", drawn(0, 285, 30, 30));
        assertTrue("是 on the right", drawn(210, 285, 30, 30));
        GameHarness.press(GameHarness.LEFT_SOFT);
        assertTrue("No returns to the menu", GameHarness.waitForState(3, 4, 1000));

        pick(6);
        ended();
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(101, sub());
        assertNotNull(GameHarness.get("exitImage"));
        assertTrue("the farewell text", drawn(60, 120, 120, 60));
        assertEquals("[]", ended());
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertTrue(ended().startsWith("[notifyDestroyed"));
    }
}
