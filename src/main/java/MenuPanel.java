/*
 * The shop and VIP panels of subStates 30 and 31.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel {

    MenuPanel(GameCanvas canvas, Image[] panelTiles, int mode) {
    }

    void update() {
    }

    void updateSecondary() {
    }

    void draw(Graphics g) {
    }

    void drawOverlay(Graphics g) {
    }

    void close() {
    }
}
