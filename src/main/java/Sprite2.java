/*
 * An actor on the map: the player, an NPC, an enemy, a door or a scene object. It keeps a world
 * position (the centre of its box), a box, a facing, a speed and an animated Sprite.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite2 {

    static int startDirection = 5;
    static int animWalkDown = 1, animWalkLeft = 2, animWalkRight = 3;
    static int animStandUp = 4, animStandDown = 5, animStandLeft = 6, animStandRight = 7;
    static int animAltUp = 8, animAltDown = 10, animAltLeft = 12, animAltRight = 14;

    Sprite animator;
    int posX, posY, screenX, screenY, homeX, homeY;
    int width = 16, height = 16, frameWidth = 16, frameHeight = 16, headOffset = 32;
    int speedX = 4, speedY = 4, direction = 1, type, index, state, action;
    boolean visible = true, active = true, defaultActive = true;
    boolean showMarker, showMarkerAlt, inRange, interacting, frozen, waitingForAnim, triggered;
    int labelIndex, targetType, targetIndex, itemId, dialogIndex, eventId, subType, chapter;
    int targetId, targetX, targetY, targetMap, targetDir, patrolAxis, respawnTimer, panelMode;
    boolean scriptMoving, keepAnimation, cameraFollows;
    int moveDirection, moveDistance, moveStartX, moveStartY;
    boolean moving, arrived, blocking, actionDone, arrivedX, arrivedY;
    int startX, startY, dirChange, speed, actionStep, actionTick, moveTicksX, moveTicksY;

    Sprite2(int type) {
        this.type = type;
    }

    Sprite2(Sprite animator) {
        this.animator = animator;
    }

    Sprite2(int type, Sprite animator) {
        this.type = type;
        this.animator = animator;
    }

    Sprite2(int type, Sprite animator, int x, int y) {
        this.type = type;
        this.animator = animator;
        posX = x;
        posY = y;
    }

    void setAnimation(int action) {
        this.action = action;
    }

    boolean isActionDone() {
        return animator == null || animator.finished;
    }

    void update() {
    }

    void draw(Graphics g, int cameraX, int cameraY) {
    }

    void drawMarker(Graphics g, int x, int y) {
    }

    void setMode(int mode) {
    }

    void setEmote(int emote) {
    }

    void chase(Sprite2 target) {
    }

    void stepMove() {
    }

    boolean collides(int x, int y, Sprite2 other) {
        return false;
    }

    void face(byte dir) {
        direction = dir;
    }

    void moveWithin(int dir, int left, int top, int right, int bottom) {
    }

    void stepWithin(int dir, int left, int top, int right, int bottom) {
    }

    void scrollMove(int dir) {
    }

    void scrollStep(int dir) {
    }

    void startAction(int action) {
    }
}
