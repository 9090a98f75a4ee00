/*
 * Resources, text and drawing helpers shared by every screen.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Localizer {

    static int charWidth = Font.getFont(0, 0, 8).charWidth('\u4f1f');
    static int lineHeight = 20;

    private static Random rnd = new Random();

    /**
     * Returns null when the image cannot be read: the constructor loads its images without a try,
     * so a missing file shows up only where the image is drawn.
     */
    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Entry index of the text table named table, stored as the resource /table in the .say format.
     */
    static String getText(String table, int index) {
        return loadSay("/" + table, index);
    }

    /**
     * Entry number entry of a .say file: an unsigned 16-bit entry count, then every entry as
     * written by DataOutputStream.writeUTF. A missing file or entry is printed and gives "".
     */
    static String loadSay(String path, int entry) {
        InputStream in = Localizer.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println("missing " + path);
            return "";
        }
        try {
            DataInputStream dis = new DataInputStream(in);
            int count = dis.readUnsignedShort();
            if (entry < 0 || entry >= count) {
                System.out.println(path + " has no entry " + entry);
                return "";
            }
            for (int i = 0; i < entry; i++) {
                dis.readUTF();
            }
            return dis.readUTF();
        } catch (Exception e) {
            System.out.println(path + " entry " + entry + ": " + e);
            return "";
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Splits text into lines no wider than width pixels. Each '\n' ends a line. Every other
     * character takes one CJK glyph width (or its own width if wider), because the dialog and tip
     * drawers place each character one charWidth after the last. An '@' takes no width and stays
     * on the line of the character it marks. A line always gets at least one character.
     */
    static String[] wrap(String text, int width) {
        Font font = Font.getFont(0, 0, 8);
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line = new StringBuffer();
                lineWidth = 0;
                i++;
                continue;
            }
            // One unit is a character together with the '@' markers in front of it.
            int end = i;
            while (end < text.length() && text.charAt(end) == '@') {
                end++;
            }
            int w = 0;
            if (end < text.length() && text.charAt(end) != '\n') {
                w = Math.max(charWidth, font.charWidth(text.charAt(end)));
                end++;
            }
            if (lineWidth + w > width && line.length() > 0) {
                lines.addElement(line.toString());
                line = new StringBuffer();
                lineWidth = 0;
            }
            line.append(text.substring(i, end));
            lineWidth += w;
            i = end;
        }
        if (line.length() > 0 || lines.size() == 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** A random number from lo to hi, both included. */
    static int random(int lo, int hi) {
        return lo + rnd.nextInt(hi - lo + 1);
    }

    static void resetClip(Graphics g) { g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight); }

    /**
     * Draws the whole image turned by a MIDP Sprite.TRANS_* code with its top-left corner at x, y.
     */
    static void drawTransformed(Graphics g, Image img, byte transform, int x, int y) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws s in the outline colour one pixel off in each direction, then in the fill colour. */
    static void drawOutlinedString(Graphics g, String s, int x, int y, int outline, int fill, int anchor) {
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(fill);
        g.drawString(s, x, y, anchor);
    }
}
