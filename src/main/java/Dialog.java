/*
 * The party menu of subState 12, opened by the left soft key on the map.
 */
import javax.microedition.lcdui.Graphics;

public final class Dialog {

    Dialog(GameCanvas canvas) {
    }

    void update() {
    }

    void draw(Graphics g) {
    }
}
