/*
 * A scene effect placed by the map: an animated Sprite at a world point, and on the world map a
 * set of numbered zones the player can stand in.
 */
public final class Effect {

    Sprite animation;
    int x, y, size = 64;
    boolean active = true, visible = true;

    Effect(Sprite animation, int frame) {
        this.animation = animation;
        animation.setFrame(frame);
    }

    void setFrame(int frame) {
        animation.setFrame(frame);
    }

    boolean hits(int px, int py, Sprite2 player, int zone) {
        return false;
    }
}
