/*
 * A scene effect placed by the map: an animated Sprite at a world point, and on the world map a
 * set of numbered zones the player can stand in.
 */
public final class Effect {

    Sprite animation;
    int x, y, size;
    boolean active = true, visible = true;

    Effect(Sprite animation, int frame) {
        this.animation = animation;
        // The culling square centred on x, y holds every frame of the sprite.
        size = Math.max(animation.frameWidth, animation.frameHeight);
        animation.setAction(frame);
    }

    void setFrame(int frame) {
        animation.setAction(frame);
    }

    /**
     * Whether the player's box, placed with its top-left corner at px, py, overlaps the sprite's
     * zone numbered zone, taken relative to this effect's x, y. A zone the sprite lacks never hits.
     */
    boolean hits(int px, int py, Sprite2 player, int zone) {
        for (int i = 0; i < animation.zones.length; i++) {
            short[] z = animation.zones[i];
            if (z[0] == zone) {
                int zx = x + z[1];
                int zy = y + z[2];
                return px < zx + z[3] && px + player.width > zx
                        && py < zy + z[4] && py + player.height > zy;
            }
        }
        return false;
    }
}
