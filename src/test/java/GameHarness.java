/*
 * Starts the game from iApp in MicroEmulator without a display, as the phone would, and drives it
 * with key presses. Each test class runs in a JVM of its own (see pom.xml), so every class gets a
 * fresh game.
 */
import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

final class GameHarness {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static DisplayAccess display;
    static GameCanvas canvas;

    private GameHarness() {
    }

    /** Starts iApp and waits until its canvas is shown. */
    static GameCanvas start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "iApp"});
            }
        }).start();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            if (access != null && access.getDisplayAccess() != null
                    && access.getDisplayAccess().getCurrent() instanceof GameCanvas) {
                display = access.getDisplayAccess();
                canvas = (GameCanvas) display.getCurrent();
                return canvas;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the game did not show its canvas");
    }

    /** Presses and releases a key, giving the game loop time to see it. */
    static void press(int key) throws InterruptedException {
        display.keyPressed(key);
        Thread.sleep(200);
        display.keyReleased(key);
        Thread.sleep(150);
    }

    /** Holds a key down for the given time. */
    static void hold(int key, long millis) throws InterruptedException {
        display.keyPressed(key);
        Thread.sleep(millis);
        display.keyReleased(key);
        Thread.sleep(100);
    }

    /** Reads a field of the canvas (static or not) by name. */
    static Object get(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    static int getInt(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    static void set(String name, Object value) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(canvas, value);
    }

    /** Waits up to the given time until screenState and subState have these values. */
    static boolean waitForState(int screen, int sub, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (getInt("screenState") == screen && (sub < 0 || getInt("subState") == sub)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Starts the game and passes the intro with sound off, up to the title menu. */
    static void toTitle() throws Exception {
        start();
        long end = System.currentTimeMillis() + 20000;
        while (IntroScreen.frame != 20 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // A press the game loop did not see while the machine was busy is pressed again.
        for (int i = 0; i < 5 && IntroScreen.soundPromptShown; i++) {
            press(RIGHT_SOFT);
        }
        if (!waitForState(3, 4, 20000)) {
            throw new AssertionError("the title menu did not show");
        }
    }

    /** From the title menu, starts a new game and waits until its opening cartoon has ended. */
    static void newGame() throws Exception {
        for (int i = 0; i < 5 && getInt("screenState") == 3; i++) {
            press(FIRE);
            Thread.sleep(1000);
        }
        if (!waitForFreePlay(120000)) {
            throw new AssertionError("the new game did not reach free play");
        }
    }

    /**
     * Waits until the map is in free play: screen 8, subState 11, no script running, still so a
     * moment later (a script's end may be on its way to reload the map).
     */
    static boolean waitForFreePlay(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        int seen = 0;
        while (System.currentTimeMillis() < end) {
            if (getInt("screenState") == 8 && getInt("subState") == 11 && !((Boolean) get("scriptRunning")).booleanValue()
                    && !((Boolean) get("inputLocked")).booleanValue()) {
                if (++seen == 6) {
                    return true;
                }
            } else {
                seen = 0;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Holds a key until the player's x (axis 0) or y (axis 1) passes the value, the map changes,
     * a script starts or anything opens over the map.
     */
    static void walk(int key, int axis, int value) throws Exception {
        int map = getInt("currentMap");
        boolean lower = key == UP || key == LEFT;
        long end = System.currentTimeMillis() + 10000;
        display.keyPressed(key);
        try {
            while (System.currentTimeMillis() < end && getInt("currentMap") == map && getInt("subState") == 11
                    && !((Boolean) get("scriptRunning")).booleanValue()) {
                Sprite2 player = (Sprite2) get("player");
                if (player == null) {
                    break;
                }
                int v = axis == 0 ? player.posX : player.posY;
                if (lower ? v <= value : v >= value) {
                    break;
                }
                Thread.sleep(20);
            }
        } finally {
            display.keyReleased(key);
            Thread.sleep(200);
        }
    }

    /** Paints the current screen and returns its pixels, 240 by 320. */
    static int[] screen() {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        display.paint(g);
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }
}
