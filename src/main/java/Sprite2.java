/*
 * An actor on the map: the player, an NPC, an enemy, a door or a scene object. It keeps a world
 * position (the centre of its box), a box, a facing, a speed and an animated Sprite.
 * Directions: 0 up, 1 down, 2 left, 3 right.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite2 {

    static int startDirection = 5;
    // Actions: 0-3 walk and 4-7 stand, by direction; 8, 10, 12, 14 start the alt (flying) mode
    // by direction and play once, and 9, 11, 13, 15 are the alt poses that follow them.
    static int animWalkDown = 1, animWalkLeft = 2, animWalkRight = 3;
    static int animStandUp = 4, animStandDown = 5, animStandLeft = 6, animStandRight = 7;
    static int animAltUp = 9, animAltDown = 11, animAltLeft = 13, animAltRight = 15;

    /** A cartoon move started by GameCanvas.moveActorsOfType covers one 16-pixel tile. */
    private static final int MOVE_DISTANCE = 16;
    /** Ticks an emote stays up after the last setEmote call. */
    private static final int EMOTE_TICKS = 10;

    Sprite animator;
    int posX, posY, screenX, screenY, homeX, homeY;
    int width = 16, height = 16, frameWidth = 16, frameHeight = 16, headOffset = 32;
    int speedX = 4, speedY = 4, direction = 1, type, index, state, action;
    boolean visible = true, active = true, defaultActive = true;
    boolean showMarker, emoteShown, interacting, frozen, waitingForAnim, triggered;
    int targetType, targetIndex, itemId, dialogIndex;
    int targetId, targetX, targetY, targetMap, targetDir, patrolAxis, respawnTimer, panelMode;
    boolean scriptMoving, keepAnimation, cameraFollows;
    int moveDirection, moveDistance, moveStartX, moveStartY;
    boolean moving, arrived, blocking, actionDone, arrivedX, arrivedY;
    int startX, startY, dirChange, speed, actionStep, actionTick, moveTicksX, moveTicksY;
    private int emoteTicks;

    Sprite2(int type) {
        this.type = type;
    }

    Sprite2(Sprite animator) {
        this(0, animator);
    }

    Sprite2(int type, Sprite animator) {
        this.type = type;
        this.animator = animator;
        width = animator.boxWidth;
        height = animator.boxHeight;
        frameWidth = animator.frameWidth;
        frameHeight = animator.frameHeight;
        headOffset = animator.headOffset;
    }

    Sprite2(int type, Sprite animator, int x, int y) {
        this(type, animator);
        posX = x;
        posY = y;
    }

    void setAnimation(int action) {
        this.action = action;
        if (animator != null) {
            animator.setAction(action);
        }
    }

    boolean isActionDone() {
        return animator == null || animator.finished;
    }

    /**
     * One tick: the animation advances (after a graphics swap the new Sprite takes over this
     * actor's action), a running cartoon move takes its step, and the markers time out.
     */
    void update() {
        if (animator != null) {
            if (animator.action != action) {
                animator.setAction(action);
            }
            animator.update();
        }
        if (moving) {
            // Walks in direction dirChange at speed pixels a tick; the last step is cut short so
            // the actor stops exactly one tile from startX, startY, then stands facing that way.
            int left = MOVE_DISTANCE - Math.abs(posX - startX) - Math.abs(posY - startY);
            shift(dirChange, Math.min(speed, left));
            direction = dirChange;
            if (left <= speed) {
                moving = false;
                arrived = true;
                setAnimation(dirChange + 4);
            } else {
                setAnimation(dirChange);
            }
        }
        if (emoteTicks > 0 && --emoteTicks == 0) {
            emoteShown = false;
        }
        // The talk mode marker stays up while the conversation keeps the actor frozen.
        if (showMarker && !frozen) {
            showMarker = false;
        }
    }

    void draw(Graphics g, int cameraX, int cameraY) {
        if (visible && animator != null) {
            animator.draw(g, posX + cameraX, posY + cameraY);
        }
    }

    /**
     * Draws the marker whose tip is at x, y above the head: a speech bubble while an emote or the
     * talk mode is up, otherwise a pointer.
     */
    void drawMarker(Graphics g, int x, int y) {
        if (emoteTicks > 0 || showMarker) {
            g.setColor(0xFFFFFF);
            g.fillRoundRect(x - 8, y - 12, 16, 10, 4, 4);
            g.fillTriangle(x - 2, y - 3, x + 2, y - 3, x, y);
            g.setColor(0);
            g.drawRoundRect(x - 8, y - 12, 16, 10, 4, 4);
            g.fillRect(x - 5, y - 8, 2, 2);
            g.fillRect(x - 1, y - 8, 2, 2);
            g.fillRect(x + 3, y - 8, 2, 2);
        } else {
            g.setColor(0xFFE000);
            g.fillTriangle(x - 5, y - 7, x + 5, y - 7, x, y);
        }
    }

    /** A mode other than 0 puts the talk marker over the actor while it stays frozen. */
    void setMode(int mode) {
        showMarker = mode != 0;
    }

    /** Shows an emote over the actor until setEmote has not been called for EMOTE_TICKS ticks. */
    void setEmote(int emote) {
        emoteTicks = EMOTE_TICKS;
        emoteShown = true;
    }

    /** Turns to face the target along the axis on which it is farther away. */
    void chase(Sprite2 target) {
        int dx = target.posX - posX;
        int dy = target.posY - posY;
        if (Math.abs(dx) > Math.abs(dy)) {
            direction = dx < 0 ? 2 : 3;
        } else {
            direction = dy < 0 ? 0 : 1;
        }
        setAnimation(direction);
    }

    /** Moves one step of speedX or speedY in the facing direction. */
    void stepMove() {
        shift(direction, direction < 2 ? speedY : speedX);
    }

    /** Whether other's box, placed with its top-left corner at x, y, overlaps this actor's box. */
    boolean collides(int x, int y, Sprite2 other) {
        int left = posX - (width >> 1);
        int top = posY - (height >> 1);
        return x < left + width && x + other.width > left
                && y < top + height && y + other.height > top;
    }

    void face(byte dir) {
        direction = dir;
    }

    /** Moves by speed on the screen and in the world, keeping the box inside left..bottom. */
    void moveWithin(int dir, int left, int top, int right, int bottom) {
        moveInside(dir, dir < 2 ? speedY : speedX, left, top, right, bottom);
    }

    /** Moves by one pixel on the screen and in the world, keeping the box inside left..bottom. */
    void stepWithin(int dir, int left, int top, int right, int bottom) {
        moveInside(dir, 1, left, top, right, bottom);
    }

    /** The map scrolls under the actor: only the world position advances, by speed. */
    void scrollMove(int dir) {
        shift(dir, dir < 2 ? speedY : speedX);
    }

    /** The map scrolls under the actor: only the world position advances, by one pixel. */
    void scrollStep(int dir) {
        shift(dir, 1);
    }

    /**
     * Plays action newAction for a cartoon (from its start, unless it is already the running action). The
     * script watches waitingForAnim and goes on once the animation has finished, if the actor is
     * blocking.
     */
    void startAction(int newAction) {
        setAnimation(newAction);
        waitingForAnim = true;
    }

    /** Moves the world position n pixels in direction dir. */
    private void shift(int dir, int n) {
        if (dir == 0) posY -= n;
        if (dir == 1) posY += n;
        if (dir == 2) posX -= n;
        if (dir == 3) posX += n;
    }

    /** Moves up to n pixels, as far as the box stays inside the rectangle on the screen. */
    private void moveInside(int dir, int n, int left, int top, int right, int bottom) {
        int room = 0;
        if (dir == 0) room = screenY - (height >> 1) - top;
        if (dir == 1) room = bottom - (screenY + (height >> 1));
        if (dir == 2) room = screenX - (width >> 1) - left;
        if (dir == 3) room = right - (screenX + (width >> 1));
        n = Math.max(0, Math.min(n, room));
        shift(dir, n);
        if (dir == 0) screenY -= n;
        if (dir == 1) screenY += n;
        if (dir == 2) screenX -= n;
        if (dir == 3) screenX += n;
    }
}
