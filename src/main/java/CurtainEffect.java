/*
 * A full-screen curtain wipe drawn one step per call.
 */
import javax.microedition.lcdui.Graphics;

public final class CurtainEffect {

    static boolean draw(Graphics g, boolean a, boolean opening, int c, int x, int y, int w, int h, int color, int step, int steps) {
        return false;
    }
}
