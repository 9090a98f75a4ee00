/*
 * An animated image read from a .sprite descriptor and its PNG sheet: frames cut from the sheet,
 * actions made of timed steps, a body box, a head offset and numbered hit zones (the layout is
 * described in the descriptor format notes). The anchor passed to draw is the centre of the box.
 */
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    Image image;
    /** Per frame: clip x, y, w, h in the sheet, then dx, dy from the anchor. */
    short[][] frames;
    boolean[] loops;
    /** Per action: frame, ticks, frame, ticks, ... */
    short[][] steps;
    int boxWidth, boxHeight, headOffset;
    /** Per zone: id, x, y, w, h, relative to the anchor. */
    short[][] zones;
    /** Twice the farthest frame edge from the anchor on each axis, so the graphic fits centred. */
    int frameWidth, frameHeight;

    int action, step, tick;
    boolean finished;

    Sprite(String descriptor, String png) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(descriptor));
            frames = new short[in.readShort()][6];
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < 6; j++) {
                    frames[i][j] = in.readShort();
                }
                short[] f = frames[i];
                frameWidth = Math.max(frameWidth, 2 * Math.max(Math.abs(f[4]), Math.abs(f[4] + f[2])));
                frameHeight = Math.max(frameHeight, 2 * Math.max(Math.abs(f[5]), Math.abs(f[5] + f[3])));
            }
            int actionCount = in.readShort();
            loops = new boolean[actionCount];
            steps = new short[actionCount][];
            for (int i = 0; i < actionCount; i++) {
                loops[i] = in.readByte() == 1;
                steps[i] = new short[in.readShort() * 2];
                for (int j = 0; j < steps[i].length; j++) {
                    steps[i][j] = in.readShort();
                }
            }
            boxWidth = in.readShort();
            boxHeight = in.readShort();
            headOffset = in.readShort();
            zones = new short[in.readShort()][5];
            for (int i = 0; i < zones.length; i++) {
                for (int j = 0; j < 5; j++) {
                    zones[i][j] = in.readShort();
                }
            }
            in.close();
            image = GameCanvas.loadCachedImage(png);
        } catch (IOException e) {
            throw new RuntimeException(descriptor + ": " + e);
        }
    }

    /**
     * Chooses action newAction. It restarts when newAction differs from the current action, and also when the
     * current action has finished, so a one-shot sprite shared by several events plays again.
     */
    void setAction(int newAction) {
        if (newAction != action || finished) {
            action = newAction;
            step = 0;
            tick = 0;
            finished = false;
        }
    }

    /** One tick: the step moves on after its ticks; a non-looping action stops on its last step. */
    void update() {
        if (finished) {
            return;
        }
        short[] s = steps[action];
        if (++tick >= s[step * 2 + 1]) {
            tick = 0;
            if (step * 2 + 2 < s.length) {
                step++;
            } else if (loops[action]) {
                step = 0;
            } else {
                finished = true;
            }
        }
    }

    void draw(Graphics g, int x, int y) {
        short[] f = frames[steps[action][step * 2]];
        // Transform 0 is TRANS_NONE.
        g.drawRegion(image, f[0], f[1], f[2], f[3], 0, x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
    }
}
