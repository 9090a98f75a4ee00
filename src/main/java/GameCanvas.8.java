/*
 * Runs one logic tick of a tile-based MIDP game on a Canvas, switching between a scripted-cutscene
 * path and a free-play path that are both driven by static key flags. Each tick first advances
 * active effects and sprites, points the on-screen arrow at a type-56 target sprite, and steps
 * script-moved actors 4 pixels toward their goal. It also runs patrolling type-63 enemies: contact
 * starts a transition, and the later respawn is tracked in defeatedEnemies. While scriptRunning is
 * set, the script row at scriptIndex is dispatched by its opcode, and many opcodes advance
 * scriptIndex so that following rows chain within the same tick. Otherwise player input is read,
 * stats and camera are updated, and enemies and encounters are processed. Auto-walking and timed
 * waits are resolved last on both paths, by synthesizing key presses and advancing scriptIndex.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * The fields hold the state that the tick changes. Input arrives as static booleans that
 * resetKeys() clears. inputLocked is the lock that scripted moves, auto-walks and transforms set
 * and that their arrival clears.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Default view size. The target-visibility test uses these with a 30-pixel inset, so changing
     * them moves the point at which the tracking arrow treats a target as visible.
     */
    public static int SCREEN_W = 240;
    public static int SCREEN_H = 320;
    /**
     * Set while a scripted actor moves, an auto-walk runs or alt mode is entered. Movement
     * arrival, push end, opcodes 4 and 19, and most script end modes clear it again.
     */
    public static boolean inputLocked = false;
    private String[] messageLines = null;
    private String[] choiceLines = null;
    private int textOffset = 0;
    private int textCount = 0;
    /**
     * Passed to openDialog when the player fires at a type-65 target.
     */
    public int selectedId = 0;
    private int menuIndex = 0;
    private static int menuCount = 0;
    private String[] promptLines = null;
    private int promptIndex = 0;
    private boolean promptVisible = false;
    private static int lastSubState = -1;
    /**
     * While this equals 10, the free-play path skips clamping, input and camera work, yet still
     * runs updateEnemies and checkEncounter.
     */
    private static int subState = -1;
    /**
     * When 1, patrolling enemies are forced to direction 2 or 0 before each step. Script opcodes
     * 16, 23 and 32 reset it to 0 when they advance.
     */
    public static int frameToggle = 0;
    // 按键状态
    static boolean leftSoftKey = false;
    static boolean rightSoftKey = false;
    static boolean firePressed = false;
    static boolean upPressed = false;
    static boolean downPressed = false;
    static boolean leftPressed = false;
    static boolean rightPressed = false;
    /**
     * The first five auxiliary keys only have their flags cleared by the input chain; no other
     * action follows them in the tick.
     */
    private static boolean auxKey1Pressed = false;
    private static boolean auxKey2Pressed = false;
    static boolean auxKey3Pressed = false;
    private static boolean auxKey4Pressed = false;
    private static boolean statusKeyPressed = false;
    private static boolean auxKey5Pressed = false;
    /**
     * Toggles alt mode in the input chain. Leaving is gated by canWalk(), entering by counters[0]
     * measured against stageLevels[0].
     */
    private static boolean transformKeyPressed = false;
    /**
     * Upper bound for every sprite loop. Slots below it may still be null and are skipped, and it
     * must stay within the 100-slot array.
     */
    private int spriteCount;
    /**
     * Number of effect slots scanned each tick; only non-null active entries have their impact
     * updated.
     */
    private static int effectCount;
    /**
     * The player is tracked separately from sprites[0]. The free-play path copies the player
     * position into sprites[0] before and after input, so the drawn sprite follows it.
     */
    private Sprite2 player = null;
    /**
     * Fixed capacity of 100 sprite slots and 100 effect slots. spriteCount and effectCount bound
     * how much of each array is scanned.
     */
    private Sprite2[] sprites = new Sprite2[100];
    private Effect[] effects = new Effect[100];
    public static int frameCount = 0;
    static Image backgroundImage = null;
    /**
     * Driven through show(index) with indices 0 to 11, chosen by the target's quadrant. A second
     * index is shown when the target is nearly aligned on the other axis.
     */
    private static ArrowIndicator arrow = null;
    /**
     * Cleared by the effect, dialog, CG and HUD-hiding opcodes. It is set again only when opcode
     * 23 ends a CG while a script runs.
     */
    private boolean hudVisible = false;
    private int cgFrame = 0;
    /**
     * Preset to 255 by effect types 10 and 16, and to 0 by effect type 13, before the effect
     * starts.
     */
    static int fadeAlpha = 0;
    private int[] levelMapIds;
    private int animTick;
    private int lastDirection;
    /**
     * Push bookkeeping. A push ends once the player has moved pushSteps * 5 pixels from
     * pushStartX/Y along the facing axis. The end also clears pushed and the input lock.
     */
    private boolean pushed;
    /**
     * Coarse direction to the tracked target: 0 up, 1 down, 2 left, 3 right, the same codes the
     * movement code uses.
     */
    private int targetDirection;
    /**
     * True when the tracked target lies outside the view inset by 30 pixels. Forced false on ticks
     * where no active type-56 sprite exists.
     */
    private boolean targetOffScreen;
    private boolean pushing;
    private int pushStartX;
    private int pushStartY;
    private int pushSteps;
    /**
     * Picks the alternate animation set for scripted moves. Opcode 20 sets it and opcode 21 clears
     * it.
     */
    private boolean altAnimation;
    /**
     * While set, enemy contact and chasing are ignored, movement uses canWalkAlt() at speed 8, and
     * the alternate walk animations play.
     */
    private boolean altMode;
    /**
     * Indexed by player.direction (0 to 3) to pick the animation shown on entering alt mode.
     */
    private int[] altModeAnims;
    /**
     * Camera offsets are the negated world scroll, so the visible world range on X runs from
     * -cameraX to -cameraX + SCREEN_W. Opcodes 4 and 19 zero both offsets and set cameraReset.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Divisor that turns the player's pixel position into auto-walk cells; the walk compares
     * target cells with posX / gridSize and posY / gridSize.
     */
    private int gridSize;
    /**
     * Pixel size of a map tile. Opcode 9 converts a sprite position to a cell with it, and the
     * level-exit spawn points are written as tile multiples.
     */
    private int tileSize;
    private boolean cameraReset;
    static HeroData hero;
    /**
     * While true, patrolling enemies and free-play input are skipped. It is set on enemy contact
     * and by script end mode 2.
     */
    boolean transitioning;
    // 已交战的敌人：{id, 复活计时}
    private int[][] defeatedEnemies;
    /**
     * Script end mode 2 sets these to request the next level: pendingLevel is set with
     * pendingLevelId = level, while levelLoaded and levelReady are cleared.
     */
    boolean pendingLevel;
    boolean levelLoaded;
    boolean levelReady;
    int pendingLevelId;
    public static int selectedSlot;
    public Image[] heroFrames;
    public Image[] npcFrames;
    public Image[] monsterFrames;
    public static Image shadowImage;
    public Image[] effectFrames;
    public Image[] iconFrames;
    public Image[] numberFrames;
    public Image dialogImage;
    public Image menuImage;
    public Image titleImage;
    public Image cursorImage;
    public Image arrowImage;
    public Image barImage;
    public Image[] itemFrames;
    public Image[] skillFrames;
    public Image[] buttonFrames;
    public Image logoImage;
    public Image[] panelFrames;
    public static Image[] tileFrames;
    // 剧本指令
    private int[][] script;
    /**
     * A timed wait from opcode 3 completes on the first tick in which waitTicks exceeds
     * waitDuration.
     */
    private int waitTicks;
    /**
     * Set when opcodes 18 and 34 show help or quest text, and cleared by opcodes 6 and 10.
     */
    private boolean tutorialMessage;
    /**
     * Marker state used by opcode 32. Opcode 16 shows the marker at whatever coordinates it last
     * held.
     */
    private boolean showMarker;
    private static boolean cgMode;
    private int markerX;
    private int markerY;
    private boolean waiting;
    private int waitDuration;
    /**
     * Cleared together with animWaitTicks when a sprite's animator reports finished in the
     * script-path sprite loop.
     */
    private boolean animWait;
    private int animWaitTicks;
    private boolean exitPending;
    /**
     * Selects the scripted path over free play for the whole tick. End modes 0, 1, 2, 3, 5 and 10
     * of opcode 10 clear it.
     */
    private boolean scriptRunning;
    /**
     * Index of the script row to dispatch. It is advanced by immediate opcodes, by auto-walk
     * arrival, by wait completion and by finished animations of sprites marked advancesScript.
     */
    private int scriptIndex;
    /**
     * Read only by script end mode 10, to decide which reward or prompt follows.
     */
    private int eventId;
    /**
     * Target cell of an automatic walk. The walk presses direction keys each tick until the
     * player's cell matches, column first and then row.
     */
    private boolean autoWalking;
    private int autoWalkCol;
    private int autoWalkRow;
    /**
     * While set, no script row is dispatched; sprites, auto-walk and waits still update.
     */
    private boolean waitingEffect;
    /**
     * Current level number. End modes 1, 2 and 3 increment it, and end mode 3 indexes levelMapIds
     * with the new value.
     */
    static int level;
    /**
     * Four CG images, loaded once by opcode 22 and only on level 3, from cg0.png to cg3.png.
     */
    private Image[] cgImages;
    /**
     * Three ints filled by opcodes 12 and 15. Slot 0 holds the effect type or dialog parameter,
     * slots 1 and 2 the two arguments; opcode 15 zeroes those two.
     */
    private int[] effectParams;
    private int dialogNpc;
    /**
     * question may be null (question id 5) while answers is set. An unknown id leaves both null
     * before state 17 is entered.
     */
    private int questionId;
    private int answerIndex;
    private String[][] answers;
    private String[] question;
    /**
     * Compared by end mode 10 for events 102, 103 and 104. Question ids 10, 13 and 15 of opcode 13
     * reset it to 0.
     */
    private int choiceResult;
    public int offsetX;
    public int offsetY;
    /**
     * Entering alt mode requires counters[0] to be at least stageLevels[0].
     */
    private static int[] counters;
    private static final int[] stageLevels;

    /**
     * Executes one frame in this order: effects, sprites, target tracking, scripted moves and
     * patrols, then either the script dispatcher or free-play input, then auto-walk and wait
     * completion. Sprite moves happen before the dispatcher can start new moves. Auto-walk runs
     * after input, so the keys it sets are read on the next tick.
     */
    private void updateLogic() {
        // Any exception aborts the rest of the tick after its stack trace is printed; state
        // already changed earlier in the tick stays changed.
        try {
            for (int i1 = 0; i1 < effectCount; i1++) {
                if (effects[i1] != null && effects[i1].active) {
                    effects[i1].impact.update();
                }
            }
            // Stays false when no active type-56 sprite is found, which lets the end of the tick
            // clear targetOffScreen.
            boolean trackingTarget = false;
            for (int i2 = 0; i2 < spriteCount; i2++) {
                if (sprites[i2] != null) {
                    if (sprites[i2].active) {
                        // 追踪目标精灵（类型56）的方位
                        if (sprites[i2].type == 56) {
                            trackingTarget = true;
                            Sprite2 target = sprites[i2];
                            if (target.active) {
                                // Worked example: with cameraX = -100 the view starts at world X
                                // 100, so the left bound is 130. A target at posX 120 with width
                                // 20 has a right edge of 130, which is not greater than 130, so it
                                // counts as off screen.
                                if (target != null && target.posX + target.width / 2 > -cameraX + 30
                                        && target.posY + target.width / 2 > -cameraY + 30
                                        && target.posX - target.width / 2 < -cameraX + SCREEN_W - 30
                                        && target.posY - target.height / 2 < -cameraY + SCREEN_H - 30) {
                                    targetOffScreen = false;
                                } else {
                                    targetOffScreen = true;
                                }
                                // Branches by quadrant. First: is the target left of the player
                                // (strictly smaller posX), or right or level? Then: is it above,
                                // or below or level? Within each quadrant, distanceX(target)
                                // against distanceY(target) picks a horizontal or vertical
                                // direction, and ties go to the vertical one.
                                if (target.posX < player.posX) {
                                    if (target.posY < player.posY) {
                                        if (distanceX(target) > distanceY(target)) {
                                            // When the horizontal branch wins for a target left of
                                            // and above the player, direction 2 and arrow 0 are
                                            // chosen. If the vertical gap is, say, 30 pixels,
                                            // which is under 40, arrow 2 is shown as well.
                                            targetDirection = 2;
                                            arrow.show(0);
                                            if (Math.abs(target.posY - player.posY) < 40) {
                                                arrow.show(2);
                                            }
                                        } else {
                                            targetDirection = 0;
                                            arrow.show(3);
                                            if (Math.abs(target.posX - player.posX) < 40) {
                                                arrow.show(5);
                                            }
                                        }
                                    } else if (distanceX(target) > distanceY(target)) {
                                        targetDirection = 2;
                                        arrow.show(1);
                                        if (Math.abs(target.posY - player.posY) < 40) {
                                            arrow.show(2);
                                        }
                                    } else {
                                        targetDirection = 1;
                                        arrow.show(9);
                                        if (Math.abs(target.posX - player.posX) < 40) {
                                            arrow.show(11);
                                        }
                                    }
                                } else if (target.posY < player.posY) {
                                    if (distanceX(target) > distanceY(target)) {
                                        targetDirection = 3;
                                        arrow.show(6);
                                        if (Math.abs(target.posY - player.posY) < 40) {
                                            arrow.show(8);
                                        }
                                    } else {
                                        targetDirection = 0;
                                        arrow.show(4);
                                        if (Math.abs(target.posX - player.posX) < 40) {
                                            arrow.show(5);
                                        }
                                    }
                                } else if (distanceX(target) > distanceY(target)) {
                                    targetDirection = 3;
                                    arrow.show(7);
                                    if (Math.abs(target.posY - player.posY) < 40) {
                                        arrow.show(8);
                                    }
                                } else {
                                    targetDirection = 1;
                                    arrow.show(10);
                                    if (Math.abs(target.posX - player.posX) < 40) {
                                        arrow.show(11);
                                    }
                                }
                            }
                        }
                        // Sprites waiting on an animation are not updated here. The script-path
                        // loop further down updates them and watches for the animation to finish.
                        if (!sprites[i2].waitingForAnim) {
                            sprites[i2].update();
                        }
                        // 剧本控制的移动
                        if (sprites[i2].scriptMoving) {
                            // Without keepAnimation, the walk or alt animation is set on every
                            // step and a standing or alt pose on arrival. With it, the sprite
                            // keeps its current animation.
                            if (!sprites[i2].keepAnimation) {
                                Sprite2 actor = sprites[i2];
                                if (actor.moveDirection == 0) {
                                    // Worked example: moveStartY 100 and moveDistance 32 give
                                    // eight moves down to 68, and the ninth tick sees a gap of 32
                                    // and stops. A distance of 30 also ends at 68, because steps
                                    // are whole 4-pixel moves.
                                    if (Math.abs(actor.posY - actor.moveStartY) >= actor.moveDistance) {
                                        actor.scriptMoving = false;
                                        // Arrival releases the input lock taken when the move
                                        // began, and clears the move bookkeeping so a later move
                                        // starts fresh.
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                        if (!altAnimation) {
                                            actor.setAnimation(Sprite2.animStandUp);
                                        } else {
                                            actor.setAnimation(Sprite2.animAltUp);
                                        }
                                    } else {
                                        actor.posY -= 4;
                                        if (!altAnimation) {
                                            actor.setAnimation(0);
                                        } else {
                                            actor.setAnimation(Sprite2.animAltUp);
                                        }
                                        // The camera follows through keepActorOnScreen, which
                                        // receives the player and the step direction.
                                        if (actor.cameraFollows) {
                                            keepActorOnScreen(player, 0);
                                        }
                                    }
                                }
                                if (actor.moveDirection == 1) {
                                    if (Math.abs(actor.posY - actor.moveStartY) >= actor.moveDistance) {
                                        actor.scriptMoving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                        if (!altAnimation) {
                                            actor.setAnimation(Sprite2.animStandDown);
                                        } else {
                                            actor.setAnimation(Sprite2.animAltDown);
                                        }
                                    } else {
                                        actor.posY += 4;
                                        if (!altAnimation) {
                                            actor.setAnimation(Sprite2.animWalkDown);
                                        } else {
                                            actor.setAnimation(Sprite2.animAltDown);
                                        }
                                        if (actor.cameraFollows) {
                                            keepActorOnScreen(player, 1);
                                        }
                                    }
                                }
                                if (actor.moveDirection == 2) {
                                    if (Math.abs(actor.posX - actor.moveStartX) >= actor.moveDistance) {
                                        actor.scriptMoving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                        if (!altAnimation) {
                                            actor.setAnimation(Sprite2.animStandLeft);
                                        } else {
                                            actor.setAnimation(Sprite2.animAltLeft);
                                        }
                                    } else {
                                        actor.posX -= 4;
                                        if (!altAnimation) {
                                            actor.setAnimation(Sprite2.animWalkLeft);
                                        } else {
                                            actor.setAnimation(Sprite2.animAltLeft);
                                        }
                                        if (actor.cameraFollows) {
                                            keepActorOnScreen(player, 2);
                                        }
                                    }
                                }
                                if (actor.moveDirection == 3) {
                                    if (Math.abs(actor.posX - actor.moveStartX) >= actor.moveDistance) {
                                        actor.scriptMoving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                        if (!altAnimation) {
                                            actor.setAnimation(Sprite2.animStandRight);
                                        } else {
                                            actor.setAnimation(Sprite2.animAltRight);
                                        }
                                    } else {
                                        actor.posX += 4;
                                        if (!altAnimation) {
                                            actor.setAnimation(Sprite2.animWalkRight);
                                        } else {
                                            actor.setAnimation(Sprite2.animAltRight);
                                        }
                                        if (actor.cameraFollows) {
                                            keepActorOnScreen(player, 3);
                                        }
                                    }
                                }
                            } else {
                                // Same stepping and arrival rules as above, but no animation is
                                // ever set; opcode 21 starts moves of this kind.
                                Sprite2 actor = sprites[i2];
                                if (actor.moveDirection == 0) {
                                    if (Math.abs(actor.posY - actor.moveStartY) >= actor.moveDistance) {
                                        actor.scriptMoving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                    } else {
                                        actor.posY -= 4;
                                        if (actor.cameraFollows) {
                                            keepActorOnScreen(player, 0);
                                        }
                                    }
                                }
                                if (actor.moveDirection == 1) {
                                    if (Math.abs(actor.posY - actor.moveStartY) >= actor.moveDistance) {
                                        actor.scriptMoving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                    } else {
                                        actor.posY += 4;
                                        if (actor.cameraFollows) {
                                            keepActorOnScreen(player, 1);
                                        }
                                    }
                                }
                                if (actor.moveDirection == 2) {
                                    if (Math.abs(actor.posX - actor.moveStartX) >= actor.moveDistance) {
                                        actor.scriptMoving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                    } else {
                                        actor.posX -= 4;
                                        if (actor.cameraFollows) {
                                            keepActorOnScreen(player, 2);
                                        }
                                    }
                                }
                                if (actor.moveDirection == 3) {
                                    if (Math.abs(actor.posX - actor.moveStartX) >= actor.moveDistance) {
                                        actor.scriptMoving = false;
                                        inputLocked = false;
                                        actor.moveStartX = 0;
                                        actor.moveStartY = 0;
                                        actor.moveDistance = 0;
                                    } else {
                                        actor.posX += 4;
                                        if (actor.cameraFollows) {
                                            keepActorOnScreen(player, 3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // 巡逻敌人（类型63）
                    if (sprites[i2].type == 63 && !transitioning && !scriptRunning) {
                        Sprite2 enemy = sprites[i2];
                        // Squared distance avoids a square root; under 900 means closer than 30
                        // pixels. Example: dx 20 and dy 20 give 800, so the enemy chases.
                        int distSq = (enemy.posX - player.posX) * (enemy.posX - player.posX)
                                + (enemy.posY - player.posY) * (enemy.posY - player.posY);
                        if (enemy.type == 63) {
                            if (enemy.active) {
                                // Contact is tested at the player position minus half the player's
                                // box size on each axis. Alt mode ignores contact.
                                if (enemy.collidesWith(player.posX - (player.boxWidth >> 1),
                                        player.posY - (player.boxHeight >> 1), player) && !altMode) {
                                    // Records the encounter by appending {id, timer} to
                                    // defeatedEnemies, copying the old rows into an array one row
                                    // longer. With two rows recorded, the new array has three, and
                                    // the new row sits at index 2.
                                    int enemyId = enemy.id;
                                    int timer = enemy.respawnTimer;
                                    if (defeatedEnemies != null) {
                                        int[][] copy = new int[defeatedEnemies.length][2];
                                        for (int i7 = 0; i7 < copy.length; i7++) {
                                            System.arraycopy(defeatedEnemies[i7], 0, copy[i7], 0, 2);
                                        }
                                        defeatedEnemies = null;
                                        defeatedEnemies = new int[copy.length + 1][2];
                                        for (int i7 = 0; i7 < copy.length; i7++) {
                                            System.arraycopy(copy[i7], 0, defeatedEnemies[i7], 0, 2);
                                        }
                                        defeatedEnemies[copy.length][0] = enemyId;
                                        defeatedEnemies[copy.length][1] = timer;
                                    } else {
                                        defeatedEnemies = new int[1][2];
                                        defeatedEnemies[0][0] = enemyId;
                                        defeatedEnemies[0][1] = timer;
                                    }
                                    // Contact deactivates the enemy, clears levelLoaded and
                                    // levelReady, and starts a transition. The chase check below
                                    // still runs in this same tick.
                                    enemy.active = false;
                                    levelLoaded = false;
                                    levelReady = false;
                                    transitioning = true;
                                    startTransition();
                                }
                                if (distSq < 900 && !altMode) {
                                    // Within 30 pixels the enemy chases at speed 5, stepping only
                                    // when canMove allows.
                                    enemy.speedX = 5;
                                    enemy.speedY = 5;
                                    enemy.chase(player);
                                    if (canMove(enemy)) {
                                        enemy.stepMove();
                                    }
                                } else {
                                    // Out of chase range the enemy patrols at speed 2. Axis 1
                                    // walks left or right (2 or 3), axis 2 walks up or down (0 or
                                    // 1), and it reverses when canMove refuses the step.
                                    enemy.speedX = 2;
                                    enemy.speedY = 2;
                                    if (enemy.patrolAxis == 1) {
                                        if (frameToggle == 1) {
                                            enemy.direction = 2;
                                        }
                                        if (canMove(enemy)) {
                                            enemy.stepMove();
                                        } else if (enemy.direction == 2) {
                                            enemy.direction = 3;
                                        } else if (enemy.direction == 3) {
                                            enemy.direction = 2;
                                        }
                                    } else if (enemy.patrolAxis == 2) {
                                        if (frameToggle == 1) {
                                            enemy.direction = 0;
                                        }
                                        if (canMove(enemy)) {
                                            enemy.stepMove();
                                        } else if (enemy.direction == 0) {
                                            enemy.direction = 1;
                                        } else if (enemy.direction == 1) {
                                            enemy.direction = 0;
                                        }
                                    }
                                    // 不离出生点超过30像素
                                    if (enemy.posX > enemy.homeX + 30) {
                                        enemy.direction = 2;
                                    }
                                    if (enemy.posX < enemy.homeX - 30) {
                                        enemy.direction = 3;
                                    }
                                    if (enemy.posY > enemy.homeY + 30) {
                                        enemy.direction = 0;
                                    }
                                    if (enemy.posY < enemy.homeY - 30) {
                                        enemy.direction = 1;
                                    }
                                    // The direction value doubles as the animation index.
                                    enemy.setAnimation(enemy.direction);
                                }
                            } else {
                                // Inactive enemies count their respawn timer up each tick and
                                // mirror it into the first defeatedEnemies row with a matching id.
                                enemy.respawnTimer++;
                                int enemyId = enemy.id;
                                int timer = enemy.respawnTimer;
                                if (defeatedEnemies != null) {
                                    for (int i7 = 0; i7 < defeatedEnemies.length; i7++) {
                                        if (defeatedEnemies[i7][0] == enemyId) {
                                            defeatedEnemies[i7][1] = timer;
                                            break;
                                        }
                                    }
                                }
                                // 复活
                                if (enemy.respawnTimer > 300) {
                                    enemy.respawnTimer = 0;
                                    enemy.active = true;
                                    enemy.posX = enemy.homeX;
                                    enemy.posY = enemy.homeY;
                                    int respawnId = enemy.id;
                                    if (defeatedEnemies != null) {
                                        int index = 0;
                                        boolean found = false;
                                        for (int i10 = 0; i10 < defeatedEnemies.length; i10++) {
                                            if (defeatedEnemies[i10][0] == respawnId) {
                                                found = true;
                                                index = i10;
                                                break;
                                            }
                                        }
                                        if (found) {
                                            // Removing the last row sets the array to null and
                                            // moves on to the next sprite.
                                            if (defeatedEnemies.length == 1) {
                                                defeatedEnemies = null;
                                                continue;
                                            }
                                            // Rebuilds the list without the found row: rows before
                                            // index are copied as they are, and later rows shift
                                            // down by one. Example: three rows with index 1 give
                                            // rest = {row 0, row 2}.
                                            int[][] rest = new int[defeatedEnemies.length - 1][2];
                                            for (int i10 = 0; i10 < rest.length; i10++) {
                                                if (i10 < index) {
                                                    System.arraycopy(defeatedEnemies[i10], 0, rest[i10], 0, 2);
                                                } else if (i10 >= index) {
                                                    System.arraycopy(defeatedEnemies[i10 + 1], 0, rest[i10], 0, 2);
                                                }
                                            }
                                            defeatedEnemies = null;
                                            defeatedEnemies = new int[rest.length][2];
                                            for (int i10 = 0; i10 < defeatedEnemies.length; i10++) {
                                                System.arraycopy(rest[i10], 0, defeatedEnemies[i10], 0, 2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // targetDirection keeps its last value when no target is tracked; only the off-screen
            // flag is reset.
            if (!trackingTarget) {
                targetOffScreen = false;
            }
            // Scripted path. Direction flags still move the player here, so an auto-walk, which
            // sets those flags, can move the player during a script.
            if (scriptRunning) {
                if (upPressed) {
                    player.face((byte) 0);
                    movePlayer(0);
                } else if (downPressed) {
                    player.face((byte) 1);
                    movePlayer(1);
                } else if (leftPressed) {
                    player.face((byte) 2);
                    movePlayer(2);
                } else if (rightPressed) {
                    player.face((byte) 3);
                    movePlayer(3);
                }
                // serviceRepaints waits for the pending paint to complete, so each script tick is
                // drawn before its command is dispatched.
                repaint();
                serviceRepaints();
                if (!waitingEffect) {
                    // Only the row equal to scriptIndex runs, but the loop keeps ascending, so an
                    // opcode that advances scriptIndex lets the next row run in the same tick.
                    // Example: rows with opcodes 5, 8 and 3, starting at index 0, set an
                    // animation, change visibility and start a wait, all in one tick.
                    for (int i2 = 0; i2 < script.length; i2++) {
                        if (scriptIndex == i2) {
                            switch (script[i2][0]) {
                                // Freezes every sprite of the given type, sets its mode to 3 and
                                // starts the talk. This opcode leaves scriptIndex unchanged.
                                case 0:
                                    {
                                        int actorType = script[i2][1];
                                        for (int i4 = 0; i4 < spriteCount; i4++) {
                                            if (sprites[i4] != null && sprites[i4].type == actorType) {
                                                sprites[i4].frozen = true;
                                                sprites[i4].setMode(3);
                                            }
                                        }
                                        talkTo(script[i2][1], script[i2][2]);
                                        break;
                                    }
                                case 1:
                                    triggerEvent(script[i2][1], script[i2][2], true);
                                    break;
                                case 2:
                                    {
                                        // Auto-walk to a pixel position, converted to cells by
                                        // dividing by 16 (x 100 gives column 6). The guard keeps
                                        // repeated dispatches from restarting the walk; arrival in
                                        // the auto-walk block advances the script.
                                        int targetX = script[i2][1];
                                        int targetY = script[i2][2];
                                        if (!autoWalking) {
                                            autoWalking = true;
                                            autoWalkCol = targetX / 16;
                                            autoWalkRow = targetY / 16;
                                            player.speedX = 4;
                                            player.speedY = 4;
                                            inputLocked = true;
                                        }
                                        break;
                                    }
                                case 3:
                                    {
                                        // Starts a timed wait only once. The wait check at the end
                                        // of the tick advances the script when the wait expires.
                                        int duration = script[i2][1];
                                        if (!waiting) {
                                            waiting = true;
                                            waitDuration = duration;
                                            waitTicks = 0;
                                        }
                                        break;
                                    }
                                case 4:
                                    {
                                        // Relocates the player by zeroing camera and position,
                                        // then replaying movePlayer right and down in steps of the
                                        // current speed. Example: targetX 50 with speedX 5 calls
                                        // movePlayer(3) ten times.
                                        int targetX = script[i2][1];
                                        int targetY = script[i2][2];
                                        cameraY = 0;
                                        cameraX = 0;
                                        player.posX = 0;
                                        player.posY = 0;
                                        player.tileX = 0;
                                        player.tileY = 0;
                                        cameraReset = true;
                                        for (int i8 = 0; i8 < targetX; i8 += player.speedX) {
                                            movePlayer(3);
                                        }
                                        for (int i8 = 0; i8 < targetY; i8 += player.speedY) {
                                            movePlayer(1);
                                        }
                                        inputLocked = false;
                                        player.direction = 1;
                                        if (scriptRunning) {
                                            scriptIndex++;
                                        }
                                        break;
                                    }
                                case 5:
                                    {
                                        // Sets the given animation on every sprite of the type,
                                        // then advances at once.
                                        int actorType = script[i2][1];
                                        int animation = script[i2][2];
                                        for (int i6 = 0; i6 < spriteCount; i6++) {
                                            if (sprites[i6] != null && sprites[i6].type == actorType) {
                                                sprites[i6].setAnimation(animation);
                                            }
                                        }
                                        if (scriptRunning) {
                                            scriptIndex++;
                                        }
                                        break;
                                    }
                                case 6:
                                    // Message index -2 shows no message; only the tutorial flag is
                                    // cleared. The script does not advance here.
                                    tutorialMessage = false;
                                    if (script[i2][1] != -2) {
                                        showMessage(Localizer.loadText("/say/ts.say", script[i2][1]), false);
                                    }
                                    break;
                                case 7:
                                    // Opcodes 7 and 30 call runAction with the same three
                                    // arguments and differ only in the final flag: true here,
                                    // false for 30.
                                    runAction(script[i2][1], script[i2][2], script[i2][3], true);
                                    break;
                                case 8:
                                    {
                                        // Visibility switch: 1 deactivates and 0 activates every
                                        // sprite of the type. Any other value changes nothing but
                                        // still advances.
                                        int actorType = script[i2][1];
                                        int hidden = script[i2][2];
                                        for (int i6 = 0; i6 < spriteCount; i6++) {
                                            if (sprites[i6] != null && sprites[i6].type == actorType) {
                                                if (hidden == 1) {
                                                    sprites[i6].active = false;
                                                }
                                                if (hidden == 0) {
                                                    sprites[i6].active = true;
                                                }
                                            }
                                        }
                                        if (scriptRunning) {
                                            scriptIndex++;
                                        }
                                        break;
                                    }
                                case 9:
                                    {
                                        // Auto-walks at speed 16 to the cell of the first sprite
                                        // of the type. If no such sprite exists, the previous
                                        // autoWalkCol and autoWalkRow stay in effect.
                                        int actorType = script[i2][1];
                                        if (!autoWalking) {
                                            for (int i4 = 0; i4 < spriteCount; i4++) {
                                                if (sprites[i4] != null && sprites[i4].type == actorType) {
                                                    autoWalkCol = sprites[i4].posX / tileSize;
                                                    autoWalkRow = sprites[i4].posY / tileSize;
                                                    break;
                                                }
                                            }
                                            autoWalking = true;
                                            player.speedX = 16;
                                            player.speedY = 16;
                                            inputLocked = true;
                                        }
                                        break;
                                    }
                                case 10:
                                    {
                                        // Ends the script. Type-88 sprites are always deactivated
                                        // first, then endMode selects what follows. 0 returns to
                                        // free play; 1 moves to the next level through scene 7; 2
                                        // requests a pending level load; 3 loads the next level
                                        // map directly; 5 starts a transition; 10 grants event
                                        // rewards. Other values do nothing further.
                                        int endMode = script[i2][1];
                                        tutorialMessage = false;
                                        endScene();
                                        for (int i4 = 0; i4 < spriteCount; i4++) {
                                            if (sprites[i4] != null && sprites[i4].type == 88) {
                                                sprites[i4].active = false;
                                            }
                                        }
                                        if (endMode == 0) {
                                            scriptRunning = false;
                                            inputLocked = false;
                                            scriptIndex = 0;
                                            for (int i4 = 0; i4 < spriteCount; i4++) {
                                                if (sprites[i4] != null) {
                                                    // End mode 0 restores each sprite's defaultActive
                                                    // state, which can reactivate type-88 sprites
                                                    // deactivated just above.
                                                    sprites[i4].active = sprites[i4].defaultActive;
                                                }
                                            }
                                        } else if (endMode == 1) {
                                            startTransition();
                                            // Spawn points for the next level are written before
                                            // level is incremented, so they are keyed on the level
                                            // being left.
                                            if (level == 29) {
                                                HeroData.spawnPoint[0] = 26 * tileSize;
                                                HeroData.spawnPoint[1] = 12 * tileSize;
                                            }
                                            if (level == 31) {
                                                HeroData.spawnPoint[0] = 11 * tileSize;
                                                HeroData.spawnPoint[1] = 14 * tileSize;
                                            }
                                            if (level == 33) {
                                                HeroData.spawnPoint[0] = 200;
                                                HeroData.spawnPoint[1] = 288;
                                            }
                                            showMarker = false;
                                            altMode = false;
                                            scriptRunning = false;
                                            inputLocked = false;
                                            scriptIndex = 0;
                                            level++;
                                            changeScene(7);
                                        } else if (endMode == 2) {
                                            showMarker = false;
                                            scriptRunning = false;
                                            inputLocked = false;
                                            scriptIndex = 0;
                                            startTransition();
                                            // Unlike mode 1, this defers the level change to the
                                            // transition through pendingLevel, and pendingLevelId
                                            // already holds the incremented level.
                                            pendingLevel = true;
                                            level++;
                                            pendingLevelId = level;
                                            levelLoaded = false;
                                            levelReady = false;
                                            transitioning = true;
                                        } else {
                                            if (endMode == 3) {
                                                for (int i4 = 0; i4 < spriteCount; i4++) {
                                                    if (sprites[i4] != null && sprites[i4].type == 88) {
                                                        sprites[i4].active = false;
                                                    }
                                                }
                                                altMode = false;
                                                scriptRunning = false;
                                                inputLocked = false;
                                                scriptIndex = 0;
                                                level++;
                                                showMarker = false;
                                                // Mode 3 loads the new level's map immediately. Its
                                                // break leaves the switch before exitPending is
                                                // cleared.
                                                prepareLevel(level);
                                                loadMap(levelMapIds[level], 6, 6, 1);
                                                break;
                                            }
                                            if (endMode != 4) {
                                                if (endMode == 5) {
                                                    startTransition();
                                                    showMarker = false;
                                                    altMode = false;
                                                    scriptRunning = false;
                                                    inputLocked = false;
                                                    scriptIndex = 0;
                                                } else if (endMode == 10) {
                                                    scriptRunning = false;
                                                    inputLocked = false;
                                                    scriptIndex = 0;
                                                    // Event 100 asks a fixed question through
                                                    // showMessageWithIndex. Events 102 to 104 first
                                                    // check choiceResult. Events 102 to 106 then set and
                                                    // save progress flags, update the quest log, and
                                                    // grant an item or a skill.
                                                    if (eventId == 100) {
                                                        showMessageWithIndex("\u662f\u5426\u6311\u6218\u795e\u517d\uff1f", true, 1);
                                                    }
                                                    if (eventId == 102 && choiceResult == 3) {
                                                        Progress.flags[54] = -1;
                                                        saveFlag(54);
                                                        QuestLog.complete(0);
                                                        showMessage("\u83b7\u5f97\u8239\u7968\uff08\u4e0a\uff09", false);
                                                        hero.inventory.add(24, 1);
                                                    }
                                                    if (eventId == 103 && choiceResult == 2) {
                                                        Progress.flags[52] = -1;
                                                        saveFlag(52);
                                                        QuestLog.complete(1);
                                                        showMessage("\u83b7\u5f97\u5c0f\u6cd5\u529b\u51dd\u9732", false);
                                                        hero.inventory.add(23, 1);
                                                    }
                                                    if (eventId == 104 && choiceResult == 1) {
                                                        QuestLog.advance(2);
                                                        // Event 104 advances the quest, increments flag 45
                                                        // and zeroes flags 43 and 44; only flag 45 is saved.
                                                        Progress.flags[45]++;
                                                        Progress.flags[43] = 0;
                                                        Progress.flags[44] = 0;
                                                        saveFlag(45);
                                                    }
                                                    if (eventId == 105) {
                                                        Progress.flags[45] = -1;
                                                        saveFlag(45);
                                                        Progress.flags[53] = 0;
                                                        saveFlag(53);
                                                        QuestLog.complete(2);
                                                        showMessage("\u83b7\u5f97\u901a\u7075\u5b9d\u7389", false);
                                                        hero.inventory.add(26, 1);
                                                    }
                                                    if (eventId == 106) {
                                                        Progress.flags[53] = 2;
                                                        saveFlag(53);
                                                        QuestLog.complete(3);
                                                        // Unlocking the skill discards skillList and
                                                        // rebuilds it by calling refreshSkill for every
                                                        // entry in skillIds.
                                                        hero.skillUnlocked = true;
                                                        hero.skillList = null;
                                                        for (int i4 = 0; i4 < hero.skillIds.length; i4++) {
                                                            hero.refreshSkill(hero.skillIds[i4]);
                                                        }
                                                        showMessage("\u83b7\u5f97\u5316\u751f\u4e24\u4eea\u6280\u80fd", false);
                                                    }
                                                }
                                            }
                                        }
                                        exitPending = false;
                                        break;
                                    }
                                case 11:
                                    {
                                        int actorType = script[i2][1];
                                        // Moves every sprite of the type to an absolute position,
                                        // then advances.
                                        int newX = script[i2][2];
                                        int newY = script[i2][3];
                                        for (int i8 = 0; i8 < spriteCount; i8++) {
                                            if (sprites[i8] != null && sprites[i8].type == actorType) {
                                                sprites[i8].posX = newX;
                                                sprites[i8].posY = newY;
                                            }
                                        }
                                        if (scriptRunning) {
                                            scriptIndex++;
                                        }
                                        break;
                                    }
                                case 12:
                                    {
                                        hudVisible = false;
                                        // Starts a screen effect and stops script dispatch through
                                        // waitingEffect. Effect types 10 and 16 start fully faded,
                                        // and 13 starts clear. The script does not advance here.
                                        int effectType = script[i2][1];
                                        int param1 = script[i2][2];
                                        int param2 = script[i2][3];
                                        if (effectType == 10 || effectType == 16) {
                                            fadeAlpha = 255;
                                        }
                                        if (effectType == 13) {
                                            fadeAlpha = 0;
                                        }
                                        waitingEffect = true;
                                        effectParams[0] = effectType;
                                        effectParams[1] = param1;
                                        effectParams[2] = param2;
                                        break;
                                    }
                                case 13:
                                    {
                                        // 问答
                                        int id = script[i2][1];
                                        // Builds the question and answer texts for the given id,
                                        // each wrapped to width 160, then enters state 17. Id 5
                                        // has answers but no question; ids 10, 13 and 15 also
                                        // reset choiceResult.
                                        questionId = id;
                                        answerIndex = 0;
                                        answers = null;
                                        question = null;
                                        switch (id) {
                                            case 5:
                                                question = null;
                                                answers = new String[3][];
                                                answers[0] = Localizer.wrap("\u6740\u4e86\u4ed6\uff0c\u4e0d\u7559\u540e\u60a3\u3002",
                                                        160);
                                                answers[1] = Localizer.wrap("\u5e08\u5f92\u4e00\u573a\uff0c\u653e\u4e86\u4ed6\u5427\u3002",
                                                        160);
                                                answers[2] = Localizer.wrap("\u4fdd\u9669\u8d77\u89c1\uff0c\u5e9f\u4e86\u4ed6\u7684\u4fee\u884c\u3002",
                                                        160);
                                                break;
                                            case 10:
                                                choiceResult = 0;
                                                question = Localizer.wrap("\u4ed9\u9b54\u503c\u6709\u4ec0\u4e48\u7528\uff1f", 160);
                                                answers = new String[3][];
                                                answers[0] = Localizer.wrap("\u6253\u9171\u6cb9\u7684\u3002", 160);
                                                answers[1] = Localizer.wrap("\u65e0\u5f71\u7684\u4ed9\u9b54\u7a0b\u5ea6\uff0c\u5f71\u54cd\u6700\u7ec8\u79d8\u5b9d\u5f00\u542f\u3002",
                                                        160);
                                                answers[2] = Localizer.wrap("\u88c5\u9970\uff0c\u6ca1\u6709\u4ec0\u4e48\u7279\u6b8a\u7528\u9014\u3002",
                                                        160);
                                                break;
                                            case 11:
                                                question = Localizer.wrap("\u54ea\u4e2a\u4e0d\u662f\u83b7\u5f97\u4ed9\u9b54\u503c\u7684\u65b9\u6cd5\uff1f",
                                                        160);
                                                answers = new String[3][];
                                                answers[0] = Localizer.wrap("\u5bf9\u7740\u624b\u673a\u5927\u558a\u6211\u8981\u4ed9\u9b54\u503c\u3002",
                                                        160);
                                                answers[1] = Localizer.wrap("\u5728\u7279\u6b8a\u573a\u666f\u6740\u602a\u6216\u5b8c\u6210\u5267\u60c5\u9009\u9879\u3002",
                                                        160);
                                                answers[2] = Localizer.wrap("\u5728\u836f\u54c1\u5546\u4eba\u5904\u8d2d\u4e70\u4ed9\u7f18\u679c\u6216\u8005\u9b54\u7f18\u679c\u3002",
                                                        160);
                                                break;
                                            case 12:
                                                question = Localizer.wrap("\u5f53\u4ed9\u503c\u589e\u957f\u7684\u65f6\u5019\uff0c\u9b54\u503c\u4f1a\u600e\u4e48\u6837\uff1f",
                                                        160);
                                                answers = new String[3][];
                                                answers[0] = Localizer.wrap("\u4e00\u8d77\u589e\u957f\u3002", 160);
                                                answers[1] = Localizer.wrap("\u4e00\u76f4\u4e0d\u53d8\u3002", 160);
                                                answers[2] = Localizer.wrap("\u5c06\u4f1a\u51cf\u5c11\u3002", 160);
                                                break;
                                            case 13:
                                                choiceResult = 0;
                                                question = Localizer.wrap("\u5934\u4e0a\u7684\u6807\u5fd7\u600e\u4e48\u624d\u80fd\u5f97\u5230\uff1f",
                                                        160);
                                                answers = new String[2][];
                                                answers[0] = Localizer.wrap("\u6253\u4f60\u4e00\u987f\uff0c\u76f4\u5230\u4f60\u7ed9\u6211\uff01",
                                                        160);
                                                answers[1] = Localizer.wrap("\u63093\u952e\u8fdb\u5165VIP\u754c\u9762\u6311\u6218\u6210\u529f\u3002",
                                                        160);
                                                break;
                                            case 14:
                                                question = Localizer.wrap("\u6cd5\u529b\u51dd\u9732\u6709\u4ec0\u4e48\u7528\u5904\uff1f",
                                                        160);
                                                answers = new String[2][];
                                                answers[0] = Localizer.wrap("\u4f7f\u7528\u6280\u80fd\u6d88\u8017\u51dd\u9732\u503c\u4e0d\u6d88\u8017\u9b54\u6cd5\u503c\u3002",
                                                        160);
                                                answers[1] = Localizer.wrap("\u53ef\u4ee5\u7528\u6765\u6253\u9171\u6cb9\u3002", 160);
                                                break;
                                            case 15:
                                                choiceResult = 0;
                                                question = Localizer.wrap("\u5e2e\u9676\u5148\u751f\u627e\u5b59\u5b50\uff1f", 160);
                                                answers = new String[2][];
                                                answers[0] = Localizer.wrap("\u597d\u3002", 160);
                                                answers[1] = Localizer.wrap("\u4e0d\u597d\u3002", 160);
                                                break;
                                            default:
                                                break;
                                        }
                                        setState(17);
                                        break;
                                    }
                                case 14:
                                    {
                                        // Only hides the HUD; scriptIndex is not advanced here.
                                        hudVisible = false;
                                        break;
                                    }
                                case 15:
                                    {
                                        // Opens an NPC dialog effect with one parameter, blocks
                                        // dispatch through waitingEffect and enters state 16.
                                        int npc = script[i2][1];
                                        int param = script[i2][2];
                                        hudVisible = false;
                                        dialogNpc = npc;
                                        animTick = 0;
                                        waitingEffect = true;
                                        effectParams[0] = param;
                                        effectParams[1] = 0;
                                        effectParams[2] = 0;
                                        setState(16);
                                        break;
                                    }
                                case 16:
                                    {
                                        // Shows the marker at its last coordinates. Advancing also
                                        // resets frameToggle.
                                        showMarker = true;
                                        if (scriptRunning) {
                                            scriptIndex++;
                                            frameToggle = 0;
                                        }
                                        break;
                                    }
                                case 17:
                                    // Opcodes 17 and 33 both call exitScene.
                                    exitScene();
                                    break;
                                case 18:
                                    // Selects actor 1 before showing the help text indexed by the
                                    // argument.
                                    selectActor(1);
                                    tutorialMessage = true;
                                    showMessage(Localizer.loadText("/say/help.say", script[i2][1]), false);
                                    break;
                                case 19:
                                    {
                                        // Centres on an actor by zeroing camera and player
                                        // position, finding the first sprite of the type and
                                        // teleporting there. With no match, the teleport target is
                                        // (0, 0).
                                        selectActor(script[i2][1]);
                                        int actorType = script[i2][1];
                                        int targetX = 0;
                                        int targetY = 0;
                                        cameraY = 0;
                                        cameraX = 0;
                                        player.posX = 0;
                                        player.posY = 0;
                                        player.tileX = 0;
                                        player.tileY = 0;
                                        cameraReset = true;
                                        for (int i6 = 0; i6 < spriteCount; i6++) {
                                            if (sprites[i6] != null && sprites[i6].type == actorType) {
                                                targetX = sprites[i6].posX;
                                                targetY = sprites[i6].posY;
                                                break;
                                            }
                                        }
                                        teleportTo(targetX, targetY);
                                        inputLocked = false;
                                        player.direction = 1;
                                        if (scriptRunning) {
                                            scriptIndex++;
                                        }
                                        break;
                                    }
                                case 20:
                                    {
                                        // Starts an alt-mode move with camera follow and walking
                                        // animation. Each matching sprite that is not already
                                        // moving advances scriptIndex once. If every matching
                                        // sprite is still moving, the row repeats next tick until
                                        // one finishes.
                                        int actorType = script[i2][1];
                                        int direction = script[i2][2];
                                        int distance = script[i2][3];
                                        altAnimation = true;
                                        altMode = true;
                                        for (int i8 = 0; i8 < spriteCount; i8++) {
                                            if (sprites[i8] != null && sprites[i8].type == actorType && !sprites[i8].scriptMoving) {
                                                sprites[i8].keepAnimation = false;
                                                sprites[i8].moveStartX = sprites[i8].posX;
                                                sprites[i8].moveStartY = sprites[i8].posY;
                                                selectActor(actorType);
                                                sprites[i8].moveDirection = direction;
                                                sprites[i8].moveDistance = distance;
                                                sprites[i8].cameraFollows = true;
                                                inputLocked = true;
                                                sprites[i8].scriptMoving = true;
                                                if (scriptRunning) {
                                                    scriptIndex++;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                case 21:
                                    {
                                        // Like opcode 20 but in normal mode: the sprite keeps its
                                        // animation, and the camera does not follow.
                                        int actorType = script[i2][1];
                                        int direction = script[i2][2];
                                        int distance = script[i2][3];
                                        altAnimation = false;
                                        altMode = false;
                                        for (int i10 = 0; i10 < spriteCount; i10++) {
                                            if (sprites[i10] != null && sprites[i10].type == actorType && !sprites[i10].scriptMoving) {
                                                sprites[i10].keepAnimation = true;
                                                sprites[i10].moveStartX = sprites[i10].posX;
                                                sprites[i10].moveStartY = sprites[i10].posY;
                                                sprites[i10].cameraFollows = false;
                                                sprites[i10].moveDirection = direction;
                                                sprites[i10].moveDistance = distance;
                                                inputLocked = true;
                                                sprites[i10].scriptMoving = true;
                                                if (scriptRunning) {
                                                    scriptIndex++;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                case 22:
                                    {
                                        // CG images are loaded only on level 3 and only once;
                                        // other levels just switch CG mode on.
                                        if (level == 3 && cgImages == null) {
                                            cgImages = new Image[4];
                                            for (int i3 = 0; i3 < cgImages.length; i3++) {
                                                cgImages[i3] = Localizer.loadImage(new StringBuffer("/cg/cg").append(i3).append(".png")
                                                        .toString());
                                            }
                                            animTick = 0;
                                            cgFrame = 0;
                                        }
                                        hudVisible = false;
                                        cgMode = true;
                                        break;
                                    }
                                case 23:
                                    {
                                        // Ends CG mode. Only while a script runs does it restore
                                        // the HUD and advance.
                                        cgMode = false;
                                        if (scriptRunning) {
                                            hudVisible = true;
                                            scriptIndex++;
                                            frameToggle = 0;
                                        }
                                        break;
                                    }
                                case 24:
                                    // Talks like opcode 0, but without freezing the sprites first.
                                    talkTo(script[i2][1], script[i2][2]);
                                    break;
                                case 25:
                                    runSpecialEvent();
                                    break;
                                case 30:
                                    runAction(script[i2][1], script[i2][2], script[i2][3], false);
                                    break;
                                case 31:
                                    triggerEvent(script[i2][1], script[i2][2], false);
                                    break;
                                case 32:
                                    {
                                        // Places the marker at script coordinates and advances,
                                        // resetting frameToggle.
                                        int x = script[i2][1];
                                        int y = script[i2][2];
                                        showMarker = true;
                                        markerX = x;
                                        markerY = y;
                                        if (scriptRunning) {
                                            scriptIndex++;
                                            frameToggle = 0;
                                        }
                                        break;
                                    }
                                case 33:
                                    exitScene();
                                    break;
                                case 34:
                                    // Quest text comes from rw.say, indexed by the argument.
                                    tutorialMessage = true;
                                    showMessage(Localizer.loadText("/say/rw.say", script[i2][1]), false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // Second sprite pass for the scripted path. A sprite waiting for an animation is
                // released once its animator reports finished, and advances the script if it is
                // marked advancesScript. Every active sprite is then updated here.
                for (int i2 = 0; i2 < spriteCount; i2++) {
                    if (sprites[i2] != null && sprites[i2].active) {
                        if (sprites[i2].waitingForAnim) {
                            Sprite2 actor = sprites[i2];
                            if (actor.animator != null && actor.animator.finished) {
                                actor.waitingForAnim = false;
                                animWait = false;
                                animWaitTicks = 0;
                                if (actor.advancesScript && scriptRunning) {
                                    scriptIndex++;
                                }
                            }
                        }
                        sprites[i2].update();
                    }
                }
            } else {
                // Free-play path: timers update first, then input runs only when a player exists
                // and no transition is under way.
                updateTimers();
                if (player != null && !transitioning) {
                    handleInput: {
                        if (subState != 10) {
                            // Immortal and demon points are clamped to the range 0 to 300 on every
                            // free-play tick.
                            if (hero.immortalPoints >= 300) {
                                hero.immortalPoints = 300;
                            }
                            if (hero.immortalPoints <= 0) {
                                hero.immortalPoints = 0;
                            }
                            if (hero.demonPoints >= 300) {
                                hero.demonPoints = 300;
                            }
                            if (hero.demonPoints <= 0) {
                                hero.demonPoints = 0;
                            }
                            sprites[0].posX = player.posX;
                            sprites[0].posY = player.posY;
                            // Worked example: pushSteps 3 from pushStartY 100 facing up ends the
                            // push once posY is 85 or less. The end clears the keys, so a held key
                            // does not push again.
                            if (pushing) {
                                if (player.direction == 0 && Math.abs(player.posY - pushStartY) >= pushSteps * 5) {
                                    pushing = false;
                                    inputLocked = false;
                                    pushStartX = 0;
                                    pushStartY = 0;
                                    pushSteps = 0;
                                    pushed = false;
                                    resetKeys();
                                }
                                if (player.direction == 1 && Math.abs(player.posY - pushStartY) >= pushSteps * 5) {
                                    pushing = false;
                                    inputLocked = false;
                                    pushStartX = 0;
                                    pushStartY = 0;
                                    pushSteps = 0;
                                    pushed = false;
                                    resetKeys();
                                }
                                if (player.direction == 2 && Math.abs(player.posX - pushStartX) >= pushSteps * 5) {
                                    pushing = false;
                                    inputLocked = false;
                                    pushStartX = 0;
                                    pushStartY = 0;
                                    pushSteps = 0;
                                    pushed = false;
                                    resetKeys();
                                }
                                if (player.direction == 3 && Math.abs(player.posX - pushStartX) >= pushSteps * 5) {
                                    pushing = false;
                                    inputLocked = false;
                                    pushStartX = 0;
                                    pushStartY = 0;
                                    pushSteps = 0;
                                    pushed = false;
                                    resetKeys();
                                }
                            }
                            lastDirection = player.direction;
                            // Only one key is honoured per tick, in this priority order. The two
                            // soft keys open states 12 and 13, and the status key opens state 31.
                            if (leftSoftKey) {
                                resetKeys();
                                setState(12);
                            } else if (rightSoftKey) {
                                resetKeys();
                                setState(13);
                            } else if (auxKey1Pressed) {
                                resetKeys();
                            } else if (auxKey2Pressed) {
                                resetKeys();
                            } else if (auxKey3Pressed) {
                                resetKeys();
                            } else if (auxKey4Pressed) {
                                resetKeys();
                            } else if (statusKeyPressed) {
                                resetKeys();
                                setState(31);
                            } else if (auxKey5Pressed) {
                                resetKeys();
                            } else if (transformKeyPressed) {
                                resetKeys();
                                // Leaving alt mode needs canWalk(); entering it needs counters[0]
                                // at or above stageLevels[0] and sets inputLocked. Both paths
                                // break out of handleInput, skipping the sprite sync and camera
                                // update, but enemies and encounters still run.
                                if (altMode && canWalk()) {
                                    sprites[0].setAnimation(player.direction + 4);
                                    altMode = false;
                                    break handleInput;
                                }
                                if (counters[0] >= stageLevels[0] && !altMode) {
                                    sprites[0].setAnimation(altModeAnims[player.direction]);
                                    inputLocked = true;
                                    altMode = true;
                                    break handleInput;
                                }
                            } else if (upPressed) {
                                // Direction keys turn the player and set the walk animation even
                                // when the move is blocked. Normal mode moves at speed 5 after
                                // canWalk(), alt mode at speed 8 after canWalkAlt().
                                player.face((byte) 0);
                                if (!altMode) {
                                    sprites[0].setAnimation(0);
                                    if (canWalk()) {
                                        player.speedX = 5;
                                        player.speedY = 5;
                                        movePlayer(0);
                                    }
                                } else {
                                    sprites[0].setAnimation(Sprite2.animAltUp);
                                    if (canWalkAlt()) {
                                        player.speedX = 8;
                                        player.speedY = 8;
                                        movePlayer(0);
                                    }
                                }
                            } else if (downPressed) {
                                player.face((byte) 1);
                                if (!altMode) {
                                    sprites[0].setAnimation(Sprite2.animWalkDown);
                                    if (canWalk()) {
                                        player.speedX = 5;
                                        player.speedY = 5;
                                        movePlayer(1);
                                    }
                                } else {
                                    sprites[0].setAnimation(Sprite2.animAltDown);
                                    if (canWalkAlt()) {
                                        player.speedX = 8;
                                        player.speedY = 8;
                                        movePlayer(1);
                                    }
                                }
                            } else if (leftPressed) {
                                player.face((byte) 2);
                                if (!altMode) {
                                    sprites[0].setAnimation(Sprite2.animWalkLeft);
                                    if (canWalk()) {
                                        player.speedX = 5;
                                        player.speedY = 5;
                                        movePlayer(2);
                                    }
                                } else {
                                    sprites[0].setAnimation(Sprite2.animAltLeft);
                                    if (canWalkAlt()) {
                                        player.speedX = 8;
                                        player.speedY = 8;
                                        movePlayer(2);
                                    }
                                }
                            } else if (rightPressed) {
                                player.face((byte) 3);
                                if (!altMode) {
                                    sprites[0].setAnimation(Sprite2.animWalkRight);
                                    if (canWalk()) {
                                        player.speedX = 5;
                                        player.speedY = 5;
                                        movePlayer(3);
                                    }
                                } else {
                                    sprites[0].setAnimation(Sprite2.animAltRight);
                                    if (canWalkAlt()) {
                                        player.speedX = 8;
                                        player.speedY = 8;
                                        movePlayer(3);
                                    }
                                }
                            } else if (firePressed) {
                                resetKeys();
                                // Fire acts on the player's current target. Type 65 opens a dialog
                                // unless its animation is already 1; other types start a talk only
                                // when they are 5 to 55 inclusive. Example: targetType 10 calls
                                // talkTo(10, 0), while 56, 63 or 64 do nothing.
                                if (player.hasTarget) {
                                    if (player.targetType == 65) {
                                        if (sprites[player.targetIndex].currentAnim != 1) {
                                            sprites[player.targetIndex].setAnimation(1);
                                            openDialog(selectedId, player.targetIndex);
                                            setState(15);
                                        }
                                    } else if (player.targetType != 63 && player.targetType != 64 && player.targetType != 56 && player.targetType != 1
                                            && player.targetType != 3 && player.targetType != 4 && player.targetType != 2 && player.targetType > 0
                                            && player.targetType <= 56) {
                                        talkTo(player.targetType, 0);
                                    }
                                }
                            } else {
                                // No key is held, so idle() runs.
                                idle();
                            }
                            // Re-syncs after the move so sprites[0] is at the new position before
                            // the camera is updated.
                            sprites[0].posX = player.posX;
                            sprites[0].posY = player.posY;
                            updateCamera();
                        }
                    }
                    // These run whenever a player exists and no transition is active, even when
                    // subState is 10.
                    updateEnemies();
                    checkEncounter();
                }
            }
            // 自动行走到目标格
            if (autoWalking) {
                int targetCol = autoWalkCol;
                int targetRow = autoWalkRow;
                if (targetCol > player.posX / gridSize) {
                    rightPressed = true;
                } else if (targetCol < player.posX / gridSize) {
                    leftPressed = true;
                } else {
                    rightPressed = false;
                    leftPressed = false;
                    if (targetRow > player.posY / gridSize) {
                        downPressed = true;
                    } else if (targetRow < player.posY / gridSize) {
                        upPressed = true;
                    } else {
                        resetKeys();
                        finishAutoWalk();
                        if (scriptRunning) {
                            scriptIndex++;
                        }
                    }
                }
            }
            // The comparison is strict: a duration of 10 completes when waitTicks reaches 11.
            // Outside a script, a finished wait still resets but advances nothing.
            if (waiting && waitTicks > waitDuration) {
                if (scriptRunning) {
                    scriptIndex++;
                }
                waitTicks = 0;
                waiting = false;
                waitDuration = 0;
            }
            return;
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
    }
}
