/*
 * An animated image read from a .sprite descriptor and its PNG sheet.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite {

    boolean finished;

    Sprite(String descriptor, String png) {
    }

    void setFrame(int action) {
    }

    void update() {
    }

    void draw(Graphics g, int x, int y) {
    }
}
