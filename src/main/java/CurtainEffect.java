/*
 * A full-screen curtain wipe drawn one step per call.
 */
import javax.microedition.lcdui.Graphics;

public final class CurtainEffect {

    /** Calls made so far in the running wipe; 0 when no wipe runs. */
    private static int frame = 0;

    /**
     * Draws one step of a curtain of colour over x, y, w, h, split into panelCount panels that each close
     * from their left edge. Opening starts fully covered and uncovers over steps calls; closing
     * does the reverse and ends fully covered. Returns true while the wipe runs and false on its
     * last call, which also resets it for the next use. Both callers pass a = true and step = 3;
     * this wipe does not need them.
     */
    static boolean draw(Graphics g, boolean a, boolean opening, int panelCount, int x, int y, int w, int h, int color, int step, int steps) {
        frame++;
        int done = frame < steps ? frame : steps;
        int panelWidth = (w + panelCount - 1) / panelCount;
        int covered = opening ? panelWidth * (steps - done) / steps : panelWidth * done / steps;
        g.setColor(color);
        for (int i = 0; i < panelCount; i++) {
            g.fillRect(x + i * panelWidth, y, covered, h);
        }
        if (frame >= steps) {
            frame = 0;
            return false;
        }
        return true;
    }
}
