/*
 * Resources, text and drawing helpers shared by every screen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Localizer {

    static int charWidth = Font.getFont(0, 0, 8).charWidth('\u4f1f');
    static int lineHeight = 20;

    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    static String getText(String table, int index) { return ""; }
    static String loadSay(String path, int entry) { return ""; }
    static String[] wrap(String text, int width) { return new String[] {text}; }
    static int random(int lo, int hi) { return lo; }
    static void resetClip(Graphics g) { g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight); }
    static void drawTransformed(Graphics g, Image img, byte transform, int x, int y) { }
    static void drawOutlinedString(Graphics g, String s, int x, int y, int outline, int fill, int anchor) { }
}
