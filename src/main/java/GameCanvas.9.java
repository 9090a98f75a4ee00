/*
 * Loads a map scene and turns its records into actors, then drives scripted movement, dialog and
 * an exit screen for the game loop. loadLevel empties the sprite and effect arrays and loads UI
 * images and effect sprites. It then parses the scene file into parallel name and parameter
 * vectors and loads the tile map that the scene text names. Finally it asks loadMapObjects to
 * build sprites and effects from those records. The player's pixel position and action go through
 * HeroData.startFlags: enterMap and syncPlayerPosition write them, and the next loadMapObjects
 * reads them back. Movement helpers set paused2 and the static key flags so that actors move as if
 * keys were held.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameCanvas extends Canvas implements Runnable {
    // ==================== 画面常量 ====================
    /** 屏幕宽度 */
    public static int screenWidth = 240;
    /** 屏幕高度 */
    public static int screenHeight = 320;

    /**
     * State passed to setState by enterMap after the target position has been stored.
     */
    private static final int STATE_MAP_INIT = 7;
    /**
     * State that loadLevel enters as its last step, after paused2 is cleared.
     */
    private static final int STATE_GAMEPLAY = 8;
    /**
     * State that both message helpers pass to setState2 once the text and choice fields are set.
     */
    private static final int STATE_TALK = 14;

    /** 暂停状态 */
    public static boolean paused2 = false;
    private String[] hintTexts = null;
    /**
     * Holds the player's start tile column (start pixel X divided by 16); loadLevel uses it as the
     * column for the blocked-tile scan.
     */
    private int selectedIndex = 0;
    /**
     * Holds the player's start tile row (start pixel Y divided by 16); loadLevel uses it as the
     * row for the blocked-tile scan.
     */
    private int scrollOffset = 0;
    private int menuIndex = 0;
    /**
     * Current map number; it picks the scene file /map/map<N>.scene and the row of eventTriggered
     * read while loading.
     */
    public int mapId2 = 0;
    private int pendingAction = 0;
    private static int cursorY = 0;
    private int hintIndex;

    // ==================== 标志位 ====================
    private boolean loading = false;
    /** 子状态标记 */
    private static int subState = -1;
    /** iApp 主对象 */
    private iApp app = null;
    /** 游戏运行线程 */
    private Thread gameThread = null;

    // ==================== 按键状态 ====================
    /** 确认键状态 */
    static boolean okPressed = false;
    /** 返回键状态 */
    static boolean backPressed = false;
    /** 上方向键状态 */
    static boolean upPressed = false;
    /** 下方向键状态 */
    static boolean downPressed = false;
    /** 左方向键状态 */
    static boolean leftPressed = false;
    /**
     * Set by beginTransition for direction 3, alongside the up, down and left flags it sets for 0
     * to 2.
     */
    static boolean event3 = false;
    private static boolean keyStar = false;
    static boolean autoPlay2 = false;

    // ==================== 精灵对象 ====================
    /** 精灵数量 */
    private int spriteCount;
    /**
     * Next free slot in effects; loadLevel resets it to 0 and loadMapObjects post-increments it.
     */
    private static int effectCount;

    /** 玩家角色 Sprite2 实例 */
    private Sprite2 player = null;
    /**
     * Fixed 100 slots with spriteCount as the next free index; after a load, slot 0 holds the
     * player sprite. A map with more entries throws, and loadLevel's catch prints the error.
     */
    private Sprite2[] sprites = new Sprite2[100];

    /**
     * Scene effects from type-1 records, filled up to effectCount.
     */
    private Effect[] effects = new Effect[100];

    // ==================== 图片资源 ====================
    public static int charWidth = 0;
    static Image backgroundImage2 = null;
    /**
     * Two UI images loaded by loadLevel on every map load.
     */
    private Image[] animFramesA = null;
    /**
     * Nine UI images loaded by loadLevel, named xm0.png through xm8.png.
     */
    private Image[] animFramesB = null;
    /** 特效精灵 */
    private Sprite attackSprite = null;
    /** 闪光特效精灵 */
    private Sprite flashSprite = null;
    /**
     * Recreated from the battle sprite files on every map load.
     */
    private Sprite comboSprite = null;

    // ==================== 地图 ====================
    private Image bufferImage = null;

    // ==================== 屏幕状态 ====================
    /** 当前屏幕状态 */
    private int currentScreen = -1;
    int fogColor = 6047800;
    /**
     * Reset to 0 at the start of each map load.
     */
    static int alphaLevel = 0;

    // ==================== 游戏数据 ====================
    /** 玩家当前方向 */
    private int currentPage;
    private int dirIndex;

    /** 是否正在追踪 */
    private boolean chasing;
    /** 追踪起始 X */
    private int chaseStartX;
    /** 追踪起始 Y */
    private int chaseStartY;
    /** 追踪距离 */
    private int chaseDistance;

    /**
     * Cleared whenever moveActorsOfType starts moving actors.
     */
    private boolean escorting;
    /**
     * When true, updateAutoMove plays the attack actions instead of the walking action.
     */
    private boolean cutscenePlaying;
    /**
     * Four action indices, chosen by player.direction 0 to 3 in updateAutoMove.
     */
    private int[] attackFrames;
    /**
     * Set by the message helpers; showMessageWithIndex always sets it to true.
     */
    private boolean actionPending;
    /**
     * Choice index stored with a message; showMessage resets it to 0.
     */
    private int actionChoice;
    /**
     * While the scene file is parsed, receives the text before the first record; loadLevel uses it
     * as the .map file name and then clears it.
     */
    private String dialogText;
    /**
     * One 5-character name per scene record, kept in the same order as eventList.
     */
    private Vector messageList;
    /**
     * One int[12] parameter array per scene record, matching messageList by index.
     */
    private Vector eventList;
    private Image exitImage;
    /**
     * When set, loadLevel calls resetGame once and clears the flag.
     */
    private boolean isGameOver;
    /** 地图图块尺寸（像素） */
    private int tileSize;
    static HeroData game;
    boolean active;
    boolean waiting;
    public Image[] uiImages;
    public Image panelImage;
    public Image frameImage;
    public Image cursorImage;
    public Image boxImage;
    public Image[] digitImages;
    public Image[] faceImages;
    public Image[] iconImages;
    public Image arrowImage;
    /**
     * Indexed by [mapId2][n], where n counts type-2 records in file order.
     */
    private boolean[][] eventTriggered;
    /**
     * Hides the player sprite on load, selects scanBlocked over scanBlockedPadded, and makes
     * moveActorsOfType advance eventIndex.
     */
    private boolean autoPlay;
    private int eventIndex;
    /**
     * Holds the text of the message being shown.
     */
    private String currentName;
    /**
     * Compared with each NPC record's chapter value to decide whether that NPC is visible.
     */
    static int chapter;
    private int effectOffset;
    public int viewX;
    public int viewY;

    // ==================================================
    // ==================== 自动移动系统 ====================
    // ==================================================

    /**
     * 重置移动状态
     */
    private void resetMoveState2() {
        // Clears only the chase fields; the key flags and paused2 keep their values.
        chasing = false;
        chaseStartX = 0;
        chaseStartY = 0;
        chaseDistance = 0;
    }

    /**
     * 开始朝指定方向自动移动
     */
    private void beginTransition(int dir, int distance) {
        // Records where the move started, marks one step of distance, and pauses normal control
        // before simulating a key.
        chaseStartX = player.posX;
        chaseStartY = player.posY;
        chaseDistance = 1;
        paused2 = true;
        chasing = true;
        // Directions 0 to 3 press up, down, left and event3; any other value sets chasing but
        // presses no key.
        if (dir == 0) upPressed = true;
        if (dir == 1) downPressed = true;
        if (dir == 2) leftPressed = true;
        if (dir == 3) event3 = true;
    }

    // ==================================================
    // ==================== NPC 移动系统 ====================
    // ==================================================

    /**
     * 按精灵类型驱动 NPC 移动
     */
    private void moveActorsOfType(int type, int dirChange, int speed, boolean blocking) {
        escorting = false;
        cutscenePlaying = false;
        // Sprites that are already moving are skipped, so a second call does not restart them from
        // a new start point.
        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i] != null && sprites[i].type == type && !sprites[i].moving) {
                sprites[i].arrived = false;
                sprites[i].startX = sprites[i].posX;
                sprites[i].startY = sprites[i].posY;
                paused2 = true;
                sprites[i].blocking = blocking;
                sprites[i].dirChange = dirChange;
                sprites[i].speed = speed;
                sprites[i].moving = true;
                // With autoPlay on, eventIndex advances once per actor started; for example, two
                // idle actors of the matching type advance it by 2.
                if (autoPlay) eventIndex++;
            }
        }
    }

    // ==================================================
    // ==================== 精灵移动 ====================
    // ==================================================

    /**
     * 向指定方向移动精灵；越过屏幕中线时改为卷动地图
     */
    private void keepActorOnScreen(Sprite2 actor, int dir) {
        // Uses a fixed step of 4 pixels on both axes.
        final int spd = 4;
        actor.stepX = spd;
        actor.stepY = spd;
        int ax = actor.screenX;
        // The vertical test uses a point 30 pixels above screenY.
        int ay = actor.screenY - 30;
        // Screen centre; with 240x320 this is (120, 160).
        int cx = screenWidth >> 1;
        int cy = screenHeight >> 1;
        // Chooses between scrolling and moving. Example: dir 3 with ax = 130 is at or past cx =
        // 120, so scrollMapBy is tried. If it returns true the actor only walks in place; if it
        // returns false the actor moves itself inside the screen bounds. Other dir values count as
        // on screen.
        boolean onScreen = (dir == 3) ? (ax >= cx)
                : (dir == 2) ? (ax <= cx)
                : (dir == 1) ? (ay >= cy)
                : (dir == 0) ? (ay <= cy) : true;
        if (onScreen) {
            if (scrollMapBy(dir, actor.stepX, actor.stepY)) actor.walkInPlace(dir);
            else actor.move(dir, 0, 0, screenWidth, screenHeight);
        } else {
            actor.move(dir, 0, 0, screenWidth, screenHeight);
        }
    }

    // ==================================================
    // ==================== 更新 ====================
    // ==================================================

    /**
     * 所有精灵移动结束时推进事件序号
     */
    private void updateIdleCounter() {
        // Advances eventIndex by one on every call in which no sprite among the first spriteCount
        // is moving.
        boolean allDone = true;
        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i].moving) {
                allDone = false;
            }
        }
        if (allDone) eventIndex++;
    }

    /**
     * 同步主角坐标到 HeroData
     */
    public final void syncPlayerPosition() {
        // Saves slot 0's position and action so that the next loadMapObjects restores the player
        // there.
        HeroData.startFlags[0] = sprites[0].posX;
        HeroData.startFlags[1] = sprites[0].posY;
        HeroData.startFlags[2] = sprites[0].action;
    }

    /**
     * 更新主角动作
     */
    private void updateAutoMove() {
        // Outside cutscenes the action is the direction plus 4; for example, direction 2 gives
        // action 6.
        if (!cutscenePlaying) {
            sprites[0].setAction(player.direction + 4);
        } else {
            // If the current action is none of the four attack actions, it is set to the attack
            // action for the current direction plus one.
            if (sprites[0].action != attackFrames[0] && sprites[0].action != attackFrames[1] && sprites[0].action != attackFrames[2] && sprites[0].action != attackFrames[3])
                sprites[0].setAction(attackFrames[player.direction] + 1);
            // When the action is one of the attack actions and has finished, it moves to the next
            // action and control is unpaused.
            if ((sprites[0].action == attackFrames[0] || sprites[0].action == attackFrames[1] || sprites[0].action == attackFrames[2] || sprites[0].action == attackFrames[3]) && sprites[0].isActionDone()) {
                sprites[0].setAction(sprites[0].action + 1);
                paused2 = false;
            }
        }
    }

    /**
     * 更新同伴精灵（跟随主角）
     */
    private void updateFollowers() {
        // Every type-101 sprite is snapped to the player's position, one pixel lower.
        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i].type == 101) {
                sprites[i].posX = sprites[0].posX;
                sprites[i].posY = sprites[0].posY + 1;
            }
        }
    }

    /**
     * 显示文字消息框
     */
    private void showMessage(String text, boolean stepRel) {
        // Stores the text and the step flag, resets the choice to 0, then switches to the talk
        // state.
        actionPending = stepRel;
        currentName = text;
        actionChoice = 0;
        setState2(STATE_TALK);
    }

    /**
     * 显示文字消息框（带选择步骤）
     */
    private void showMessageWithIndex(String text, boolean stepRel, int index) {
        // The stepRel argument is not read here; actionPending is set to true regardless.
        actionPending = true;
        currentName = text;
        actionChoice = index;
        setState2(STATE_TALK);
    }

    // ==================================================
    // ==================== 坐标计算 ====================
    // ==================================================

    /**
     * 计算精灵与玩家的 X 轴距离平方
     */
    private int distanceSqX(Sprite2 actor) {
        // Squared X difference; for example, an actor at 50 and the player at 20 gives 900.
        return (actor.posX - player.posX) * (actor.posX - player.posX);
    }

    /**
     * 计算精灵与玩家的 Y 轴距离平方
     */
    private int distanceSqY(Sprite2 actor) {
        // Squared Y difference, computed the same way as distanceSqX.
        return (actor.posY - player.posY) * (actor.posY - player.posY);
    }

    // ==================================================
    // ==================== 工具方法 ====================
    // ==================================================

    /**
     * 加载地图上的精灵对象（NPC、物品、敌人等）
     */
    private void loadMapObjects(boolean loadAll) {
        // 主角（从 HeroData 恢复位置）
        int startX = HeroData.startFlags[0];
        // Start pixel position and action, as saved by enterMap or syncPlayerPosition.
        int startY = HeroData.startFlags[1];
        int startFrame = HeroData.startFlags[2];
        boolean replaced = false;
        // The player sprite is rebuilt from the npc01 files on every load and hidden when loadAll
        // is true.
        Sprite playerSprite = new Sprite("/npc/npc01.sprite", "/npc/npc01.png");
        Sprite2 npcPlayer = new Sprite2(1, playerSprite);
        npcPlayer.visible = true;
        if (loadAll) {
            npcPlayer.visible = false;
        } else {
            npcPlayer.visible = true;
        }
        npcPlayer.posX = startX;
        npcPlayer.posY = startY;
        npcPlayer.homeX = startX;
        npcPlayer.homeY = startY;
        npcPlayer.setAction(startFrame);
        // Reuses the slot of a hidden type-1 sprite if one exists. After loadLevel has cleared the
        // array, spriteCount is 0, so the player goes into slot 0. In a reused slot, index still
        // takes spriteCount and not the slot number.
        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i].type == 1 && !sprites[i].visible) {
                sprites[i] = npcPlayer;
                sprites[i].index = spriteCount;
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            npcPlayer.index = spriteCount;
            sprites[spriteCount++] = npcPlayer;
        }
        int idle = 0;
        // Start tile from pixel coordinates using 16-pixel tiles; for example, X 100 gives column
        // 6.
        selectedIndex = HeroData.startFlags[0] / 16;
        scrollOffset = HeroData.startFlags[1] / 16;
        String sceneName;
        Sprite spriteFile;
        // Each record is handled by its type in args[0]; a type outside 0 to 4 adds nothing.
        for (int msgIdx = 0; msgIdx < messageList.size(); msgIdx++) {
            sceneName = (String) messageList.elementAt(msgIdx);
            int[] args = (int[]) eventList.elementAt(msgIdx);
            // ==================== 类型0：背景贴图 ====================
            if (args[0] == 0) {
                int frame = args[5];
                // A position is two bytes combined as high * 128 + low; for example, 2 and 5 give
                // 261. The bytes are signed, so a value of 128 or more reads as negative.
                int eventX = (args[1] << 7) + args[2];
                int eventY = (args[3] << 7) + args[4];
                spriteFile = new Sprite("/scene/" + sceneName + ".sprite", "/scene/" + sceneName + ".png");
                Sprite2 bgSprite = new Sprite2(spriteFile);
                bgSprite.posX = eventX;
                bgSprite.posY = eventY;
                bgSprite.setAction(frame);
                bgSprite.visible = true;
                bgSprite.index = spriteCount;
                sprites[spriteCount++] = bgSprite;
            }
            // ==================== 类型1：背景效果 ====================
            if (args[0] == 1) {
                int frame = args[5];
                int eventX = (args[1] << 7) + args[2];
                int eventY = (args[3] << 7) + args[4];
                spriteFile = new Sprite("/scene/" + sceneName + ".sprite", "/scene/" + sceneName + ".png");
                Effect bgEffect = new Effect(spriteFile, frame);
                bgEffect.x = eventX;
                bgEffect.y = eventY;
                bgEffect.setAction(frame);
                bgEffect.visible = true;
                effects[effectCount++] = bgEffect;
            }
            // ==================== 类型2：触发事件 ====================
            if (args[0] == 2) {
                // Whether this type-2 record has been triggered decides the 1 or 0 passed to
                // addSceneObject; idle counts type-2 records, so the index follows file order.
                if (eventTriggered[mapId2][idle]) {
                    addSceneObject(sceneName, (args[1] << 7) + args[2], (args[3] << 7) + args[4], 1, args[6]);
                } else {
                    addSceneObject(sceneName, (args[1] << 7) + args[2], (args[3] << 7) + args[4], 0, args[6]);
                }
                idle++;
            }
            // ==================== 类型3：可交互场景物品 ====================
            if (args[0] == 3) {
                int frame = args[5];
                int eventX = (args[1] << 7) + args[2];
                int eventY = (args[3] << 7) + args[4];
                int subType = args[6];
                int range = args[7];
                int dialogX = (args[8] << 7) + args[9];
                int dialogY = (args[10] << 7) + args[11];
                spriteFile = new Sprite("/scene/" + sceneName + ".sprite", "/scene/" + sceneName + ".png");
                Sprite2 sceneObj = new Sprite2(spriteFile);
                // Interactive scene objects get type 64, a range in targetId and a second point in
                // targetX and targetY.
                sceneObj.type = 64;
                sceneObj.posX = eventX;
                sceneObj.posY = eventY;
                sceneObj.targetId = range;
                sceneObj.targetX = dialogX;
                sceneObj.targetY = dialogY;
                sceneObj.setAction(frame);
                sceneObj.visible = true;
                sceneObj.subType = subType;
                sceneObj.index = spriteCount;
                sprites[spriteCount++] = sceneObj;
            }
            // ==================== 类型4：NPC / 敌人 ====================
            if (args[0] == 4) {
                // Type 63 goes to addNpc, and types 0 and 1 add nothing here, since type 1 is the
                // player created above; any other type is looked up in MapTables.dialogIndexes.
                if (args[6] == 63) {
                    addNpc(sceneName, (args[1] << 7) + args[2], (args[3] << 7) + args[4], args[5], args[6], args[7]);
                } else if (args[6] == 1 || args[6] == 0) {
                    // 跳过
                } else {
                    int dialogIndex = MapTables.dialogIndexes[args[6]];
                    int chapterCount = args[7];
                    int eventId = args[6];
                    int frame = args[5];
                    int eventX = (args[1] << 7) + args[2];
                    int eventY = (args[3] << 7) + args[4];
                    String actualName = sceneName;
                    // Records named npc10 load the npc11 resources instead.
                    if (actualName.equals("npc10")) actualName = "npc11";
                    spriteFile = new Sprite("/npc/" + actualName + ".sprite", "/npc/" + actualName + ".png");
                    Sprite2 npcSprite = new Sprite2(eventId, spriteFile);
                    npcSprite.dialogIndex = dialogIndex;
                    npcSprite.posX = eventX;
                    npcSprite.posY = eventY;
                    npcSprite.homeX = eventX;
                    npcSprite.homeY = eventY;
                    npcSprite.setAction(frame);
                    // Types 88 and 56 get a 20x20 hit box and are visible only when the record's
                    // chapter equals the current chapter; they always start disabled.
                    if (npcSprite.type == 88) {
                        npcSprite.hitWidth = 20;
                        npcSprite.hitHeight = 20;
                        npcSprite.chapter = chapterCount;
                        if (chapterCount == chapter) {
                            npcSprite.visible = true;
                            npcSprite.enabled = false;
                        } else {
                            npcSprite.visible = false;
                            npcSprite.enabled = false;
                        }
                    } else if (npcSprite.type == 56) {
                        npcSprite.hitWidth = 20;
                        npcSprite.hitHeight = 20;
                        if (chapterCount == chapter) {
                            npcSprite.visible = true;
                            npcSprite.enabled = false;
                        } else {
                            npcSprite.visible = false;
                            npcSprite.enabled = false;
                        }
                    } else {
                        // Chapter 0 makes the NPC visible and enabled. Other types, except the
                        // listed ones, are visible but disabled when chapter > 1 and the record's
                        // value is at least chapter. For example, with chapter 3, a value of 4 is
                        // shown and a value of 2 is hidden. The listed types stay hidden.
                        if (chapterCount == 0) {
                            npcSprite.visible = true;
                            npcSprite.enabled = true;
                        } else if (npcSprite.type != 65 && npcSprite.type != 64 && npcSprite.type != 64 && npcSprite.type != 63 && npcSprite.type != 51) {
                            if (chapter > 1 && chapterCount >= chapter) {
                                npcSprite.visible = true;
                                npcSprite.enabled = false;
                            } else {
                                npcSprite.visible = false;
                                npcSprite.enabled = false;
                            }
                        } else {
                            npcSprite.visible = false;
                            npcSprite.enabled = false;
                        }
                    }
                    npcSprite.index = spriteCount;
                    sprites[spriteCount++] = npcSprite;
                }
            }
        }
    }

    // ==================================================
    // ==================== 地图加载 ====================
    // ==================================================

    /**
     * 加载当前场景（地图）
     */
    private void loadLevel() {
        try {
            String path;
            // Pauses control and clears both object arrays before any resource is loaded.
            loading = false;
            paused2 = true;
            alphaLevel = 0;
            currentScreen = 0;
            subState = 11;
            for (int i = 0; i < sprites.length; i++) sprites[i] = null;
            spriteCount = 0;
            for (int i = 0; i < effects.length; i++) effects[i] = null;
            effectCount = 0;
            repaintAndCount();
            animFramesA = new Image[2];
            animFramesA[0] = Localizer.loadImage("/game_ui/uichu.png");
            animFramesA[1] = Localizer.loadImage("/game_ui/xitong.png");
            animFramesB = new Image[9];
            for (int i = 0; i < animFramesB.length; i++)
                animFramesB[i] = Localizer.loadImage(new StringBuffer("/game_ui/xm").append(i).append(".png").toString());
            // A pending game over resets the game data before the map's objects are built.
            if (isGameOver) {
                isGameOver = false;
                resetGame();
            }
            repaintAndCount();
            attackSprite = null;
            attackSprite = new Sprite("/spr/texiao.sprite", "/spr/texiao.png");
            flashSprite = null;
            flashSprite = new Sprite("/spr/flash.sprite", "/spr/flash.png");
            comboSprite = null;
            comboSprite = new Sprite("/battle/shan.sprite", "/battle/shan.png");
            path = "/map/";
            dialogText = null;
            repaintAndCount();
            // The vectors are recreated because parseSceneFile only appends to them.
            messageList = new Vector();
            eventList = new Vector();
            // Map 12, for example, reads /map/map12.scene. This must run before loadMap, because
            // the parse sets dialogText, which names the .map file.
            parseSceneFile(new StringBuffer(String.valueOf(path)).append("map").append(mapId2).append(".scene").toString());
            loadImages();
            repaintAndCount();
            loadMap(new StringBuffer(String.valueOf(path)).append(dialogText).append(".map").toString());
            repaintAndCount();
            // Map 70 also loads a backdrop image, and below it forces facing direction 1.
            if (mapId2 == 70) {
                bufferImage = Localizer.loadImage("/scene/mapback.jpg");
            }
            loadMapObjects(autoPlay);
            repaintAndCount();
            // A positive pending count adds a type-101 sprite at 0,0 with action count minus one;
            // for example, a count of 2 gives action 1. updateFollowers then moves it onto the
            // player.
            if (game.pendingCount > 0) {
                int effectType = 101;
                Sprite effectFile = null;
                effectFile = new Sprite("/spr/vip.sprite", "/spr/vip.png");
                Sprite2 effectSprite = new Sprite2(effectType, effectFile, 0, 0);
                int effectX = 0;
                int effectY = 0;
                effectSprite.visible = true;
                effectSprite.posX = effectX;
                effectSprite.posY = effectY;
                effectSprite.setAction(game.pendingCount - 1);
                effectSprite.index = spriteCount;
                sprites[spriteCount++] = effectSprite;
            }
            int mx = selectedIndex;
            int my = scrollOffset;
            // The player is a separate Sprite2 that copies slot 0's position and is used for
            // distances and direction.
            player = new Sprite2(0);
            if (autoPlay) {
                scanBlocked(mx, my);
            } else {
                scanBlockedPadded(mx, my);
            }
            player.posX = sprites[0].posX;
            player.posY = sprites[0].posY;
            updateFollowers();
            if (mapId2 == 70) {
                player.direction = 1;
            } else {
                player.direction = currentPage;
            }
            // Folds directions 4 to 7 onto 0 to 3; for example, 5 becomes 1. Only one subtraction
            // is made.
            if (player.direction > 3) {
                player.direction -= 4;
            }
            updateAutoMove();
            repaintAndCount();
            effectOffset = 0;
            dialogText = null;
            repaintAndCount();
            resetMoveState();
            repaintAndCount();
            repaintAndCount();
            // Control is released only here, so an exception earlier in the load leaves paused2
            // true.
            paused2 = false;
            setState(STATE_GAMEPLAY);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 解析场景文件（地图事件、NPC 配置等）
     */
    private void parseSceneFile(String sceneFilePath) {
        StringBuffer currentText = new StringBuffer();
        byte[] tempByte = new byte[1];
        byte[] specialBytes = new byte[5];
        byte[] paramBytes = new byte[12];
        int[] zoneParams = new int[12];
        try {
            InputStream is = getClass().getResourceAsStream(sceneFilePath);
            boolean isReadingText = true;
            // available() is used as the file length. Each record consumes 18 bytes: the '<', a
            // 5-byte name and 12 parameter bytes.
            int fileLength = is.available();
            StringBuffer currentText2 = currentText;
            for (int i = 0; i < fileLength; i++) {
                is.read(tempByte);
                String charStr = new String(tempByte);
                // The first '<' closes the header text, which becomes dialogText. After that, text
                // reading stays off, so bytes between records are not kept as text.
                if (charStr.equals("<")) {
                    if (isReadingText) {
                        dialogText = currentText2.toString();
                    }
                    is.read(specialBytes);
                    i += 5;
                    String nameStr = new String(specialBytes);
                    messageList.addElement(nameStr);
                    isReadingText = false;
                    currentText2 = new StringBuffer();
                    is.read(paramBytes);
                    // Bytes are copied signed, so parameter values range from -128 to 127.
                    for (int j = 0; j < paramBytes.length; j++) zoneParams[j] = paramBytes[j];
                    i += 12;
                    eventList.addElement(zoneParams);
                    // Fresh arrays for each record, because the vectors hold references to the
                    // arrays just added.
                    specialBytes = new byte[5];
                    paramBytes = new byte[12];
                    zoneParams = new int[12];
                }
                if (isReadingText) {
                    // A '*' restarts the header buffer, so only the text after the last '*' is
                    // kept.
                    if (charStr.equals("*")) currentText2 = new StringBuffer();
                    else currentText2.append(new String(tempByte));
                }
            }
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 进入指定地图
     */
    private void enterMap(int mapId, int targetX, int targetY, int facingDir) {
        // Stored facing, which loadLevel later uses as the player's direction.
        currentPage = facingDir;
        // 转换为像素坐标（乘以图块尺寸）
        HeroData.startFlags[0] = targetX * tileSize;
        HeroData.startFlags[1] = targetY * tileSize;
        setState(STATE_MAP_INIT);
        mapId2 = mapId;
    }

    /**
     * Draws a black screen with an image, two text lines and two soft-key labels, then acts on the
     * OK or back key.
     */
    private void paintExitScreen(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(exitImage, 0, 0, 0);
        g.setColor(0xffffff);
        g.drawString("更多精彩游戏", screenWidth / 2, screenHeight / 2 - 30, Graphics.HCENTER | Graphics.TOP);
        g.drawString("尽在游戏频道", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString("  ", screenWidth / 2, screenHeight / 2 + 30, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xff0000);
        g.drawString("确定", 3, screenHeight - 30, 0);
        g.setColor(0x00ff00);
        g.drawString("退出", screenWidth - 40, screenHeight - 30, 0);
        // OK clears the key states, sends a platform request and then destroys the app; failures
        // are only printed.
        if (okPressed) {
            resetKeyStates();
            try {
                try {
                    ((MIDlet) app).platformRequest("   ");
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                app.destroyApp(false);
            } catch (MIDletStateChangeException e) {
                e.printStackTrace();
            }
        }
        // Back destroys the app without a platform request.
        if (backPressed) {
            try {
                app.destroyApp(false);
                return;
            } catch (MIDletStateChangeException e) {
                e.printStackTrace();
            }
        }

    }

}
