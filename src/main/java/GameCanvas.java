/*
 * Holds the state of a full-screen MIDP canvas whose Runnable side is driven through the thread
 * kept in gameThread. Static flags hold key input and screen state, and every instance shares
 * them. Instance fields hold the image caches, fixed 100-slot sprite and effect pools, tile
 * layers, dialog data and shop state. Five static tables of 40 rows give per-map spawn data that
 * is read by row index. Three 14-long arrays give shop data. A static initializer builds route
 * tables only as locals.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Because the class implements Runnable it must define run(). Being final, it cannot be subclassed
 * to change that behaviour.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /*Screen width*/
    public static int screenWidth = 240;

    /*Screen height*/
    public static int screenHeight = 320;

    /**
     * This is public and static, so any class can flip it, and one value covers every instance of
     * the canvas.
     */
    public static boolean paused2 = false;

    private String hintTexts[] = null;

    private String aboutLines[] = null;


    private int selectedIndex = 0;


    private int scrollOffset = 0;

    private boolean soundEnabled = false;

    private int menuIndex = 0;

    public int mapId2 = 0;

    private int pendingAction = 0;

    private static int cursorY = 0;

    private int hintIndex;

    private String hints[] = null;

    private int menuIndex2 = 0;

    private boolean loading = false;


    /**
     * Both start at -1, below any non-negative index, and being static they keep their value even
     * if a new canvas instance is created.
     */
    private static int screenState = -1;
    private static int subState = -1;

    public static int mode = 0;

    private iApp app = null;

    private Thread gameThread = null;

    /**
     * These are package-private statics that start false, so other classes in the same package can
     * set or clear input state directly.
     */
    static boolean okPressed = false, backPressed = false, actionPressed = false, upPressed = false, downPressed = false, leftPressed = false, event3 = false;

    private static boolean keyStar = false, fading = false, anyKeyPressed = false;

    static boolean autoPlay = false;

    private static boolean bagOpen = false, key3 = false, helpOpen = false, battleOpen = false;


    private int spriteCount;

    private static int effectCount;

    /**
     * This counts the filled slots shared by imageNames and imageCache. Both are fixed at 100
     * entries and nothing shown grows them, so the count cannot usefully exceed 100.
     */
    private static int imageCount = 0;

    /**
     * Slot i of this array is paired with slot i of imageCache, so the two must be written and
     * cleared together.
     */
    private static String[] imageNames = new String[100];

    private static Image[] imageCache = new Image[100];

    private Sprite2 player = null;

    /**
     * The sprite and effect pools are fixed at 100 slots, and unused slots stay null. The player
     * reference is kept apart from the pool and is null until assigned.
     */
    private Sprite2[] sprites = new Sprite2[100];

    private Effect[] effects = new Effect[100];

    private static Font font;

    public static int charWidth = 0;



    private MenuScreen menu;

    private Image bgImage;

    private Image logoImage;

    private Image menuLogo;


    private Image backgroundImage;

    private Image logoFirst;

    private Image logoSecond;

    private Image splashImage;

    private Image copyrightImage;

    private Image logo51Image;

    private Image logo52Image;

    private Image logo50Image;

    static Image backgroundImage2 = null;

    private static Sprite effectSprite = null;

    private static Image[] iconImages = null;

    private Image frontImage = null, backImage = null, frontImageSrc = null, backImageSrc = null;


    private Image[] animFramesA = null, animFramesB = null;


    private Sprite attackSprite = null, flashSprite = null, comboSprite = null;


    private Image bufferImage = null;


    private boolean cgShowing = false;


    private int currentScreen = -1;


    private int cgFrame = 0;


    int fogColor = 0x5C4838;

    static int alphaLevel = 0;

    private int textSpeed = 1;


    private String[] creditLines = null, hintLines = null;


    private int[] levelOrder;

    int savedRecordValue;

    private int creditIndex, animTimer;

    private Image[] creditImages;

    private int currentPage = 0;

    private String[] menuItems;


    private int menuIndex3 = 0;


    private static boolean paused = false, dialogConfirm = false;


    private boolean blocked = false;


    private int dirIndex = 0;


    private boolean dirVisible = false;


    private boolean chasing;

    private int chaseStartX, chaseStartY, chaseDistance;


    private boolean escorting = false;


    private boolean cutscenePlaying = false;


    private int[] attackFrames;


    private boolean actionPending = false;


    private int actionChoice = 0;


    private String dialogText = null;


    /**
     * The java.util.Vector fields have no initializer, so they are null until created. Vector
     * methods are synchronized.
     */
    private Vector messageList;


    private Vector eventList;

    private int itemsPerPage;


    private boolean hasInfoPages;


    private int categoryIndex = 0;

    private boolean hasAboutPages;

    private int aboutPage = 0, infoPage = 0;

    private Image exitImage = null;


    private boolean isRunning = false;


    private byte pulseLevel;


    private String[] mainMenuLabels;

    private boolean isGameOver = false;


    private int cameraX, cameraY;


    private Image hudImage = null;


    private int hudX;
    private Image backgroundTile = null;

    private Image cursorImageAlt = null;


    private Graphics bufferGraphics = null, scratchGraphics = null;


    private int mapCols, mapRows, tileWidth, tileHeight, posZ;


    /**
     * Java bytes are signed, so any tile value above 127 stored here reads back negative unless
     * masked with 0xFF.
     */
    private byte[][][] baseLayer, overlayLayer;


    private int[][] collisionMap;


    private int tileSize;


    private boolean cameraReset;


    private int viewColumns, viewRows, lastTileX, lastTileY;


    /**
     * One static Player is shared by all instances. currentMusic starts at -1, which no track
     * index can equal before a track is chosen.
     */
    private static Player bgmPlayer = null;


    private static int currentMusic = -1;


    private int timeLimit;


    private boolean[] archiveUsed;


    private int[] hintOffsets;


    static BattleScene scene;


    private EventHandler eventHandler;


    boolean cutsceneFlag;


    private boolean dataLoaded = false;


    private int cursor = 0;


    private int[][] gridCells;

    /**
     * This table and the four below all have 40 rows, one row per map index, so one index reads
     * all five. Rows hold two or three ids. Rows 10, 14, 20 and 24 are {0, 0}, and rows 37 to 39
     * are {-1, -1}, matching the zero and -1 rows of the neighbouring tables.
     */
    private static int[][] spawnIdTable = new int[][]{
            {0, 6, 7},
            {8, 16},
            {1, 8, 12},
            {6, 7, 12},
            {1, 5, 18},
            {0, 8, 12},
            {0, 1},
            {3, 5},
            {16, 18},
            {1, 3},
            {0, 0},
            {6, 7},
            {10, 14},
            {8, 12},
            {0, 0},
            {10, 11},
            {10, 14},
            {10, 11, 14},
            {3, 12},
            {1, 16},
            {0, 0},
            {6, 7, 11},
            {5, 16},
            {6, 7, 18},
            {0, 0},
            {12, 16},
            {6, 8},
            {7, 8},
            {1, 8},
            {3, 7, 16},
            {0, 6, 12},
            {10, 11},
            {10, 14, 16},
            {6, 7, 14},
            {0, 8, 18},
            {6, 7, 12},
            {0, 5, 16},
            {-1, -1},
            {-1, -1},
            {-1, -1},
    };

    /**
     * Every row has equal lower and upper values, for example row 0 is {3, 3} and row 6 is {2, 2},
     * so the count comes out the same wherever it is picked between the bounds.
     */
    private static int[][] spawnCountRange = new int[][]{
            {3, 3},
            {3, 3},
            {3, 3},
            {3, 3},
            {3, 3},
            {3, 3},
            {2, 2},
            {2, 2},
            {2, 2},
            {2, 2},
            {0, 0},
            {2, 2},
            {2, 2},
            {2, 2},
            {0, 0},
            {2, 2},
            {2, 2},
            {2, 2},
            {2, 2},
            {2, 2},
            {0, 0},
            {3, 3},
            {3, 3},
            {3, 3},
            {0, 0},
            {2, 2},
            {2, 2},
            {2, 2},
            {3, 3},
            {3, 3},
            {3, 3},
            {3, 3},
            {3, 3},
            {3, 3},
            {3, 3},
            {3, 3},
            {3, 3},
            {-1, -1},
            {-1, -1},
            {-1, -1},
    };

    /**
     * These counts are stored apart from spawnCountRange and do not always match it. Row 17 holds
     * 3 here but {2, 2} there, so editing one table leaves the other unchanged.
     */
    private static int[] monsterCounts = new int[]{
            3, 2, 3, 3, 3, 3, 2, 2, 2, 2, 0, 2, 2, 2, 0, 2, 2, 3, 2, 2, 0, 3, 2, 3, 0, 2, 2, 2, 2, 3, 3, 2, 3, 3, 3, 3, 3, 0, 0, 0
    };
    /**
     * Each pair is ascending. Most pairs span two steps, like {50, 52}, but some span one, like
     * {7, 8} at row 8 and {23, 24} at row 16.
     */
    private static int[][] spawnRange = new int[][]{
            {50, 52}, {53, 55}, {56, 58}, {90, 92}, {93, 95}, {96, 98}, {1, 3}, {4, 6}, {7, 8}, {8, 9}, {0, 0}, {10, 12}, {13, 15}, {15, 17}, {0, 0}, {20, 22}, {23, 24}, {25, 27}, {28, 29}, {27, 28}, {0, 0}, {70, 72}, {73, 75}, {77, 79}, {0, 0}, {30, 32}, {33, 35}, {36, 38}, {40, 42}, {43, 45}, {46, 48}, {60, 62}, {63, 65}, {66, 68}, {80, 82}, {83, 85}, {86, 88}, {-1, -1}, {-1, -1}, {-1, -1}};


    /**
     * The types run in blocks over consecutive rows, and those blocks match the number blocks in
     * spawnRange. Rows 0 to 2 are 5 where spawnRange covers 50 to 58, and rows 3 to 5 are 9 where
     * it covers 90 to 98.
     */
    private static int[] spawnType = new int[]{
            5, 5, 5, 9, 9, 9, 0, 0, 0, 0, 0, 1, 1, 1, 0, 2, 2, 2, 2, 2, 0, 7, 7, 7, 0, 3, 3, 3, 4, 4, 4, 6, 6, 6, 8, 8, 8, 0, 0, 0
    };

    boolean isDirty = false;


    boolean running, inMenu2 = false;


    int battleType;


    private MenuPanel menuPanel;

    public static int clockTick = 0;

    private Dialog dialog;

    public Image[] iconImages2, battleSprites, bannerImages, bossImages;

    public static Image arrowImage = null;

    public Image[] backImages, itemFrames, buttonImages;

    public Image bgFrameImage, coinImage, buttonImage;

    public Image arrowImage2, cursorImage, frameImage;

    public Image[] bossFrames, monsterImages, bgFrames;

    public Image buttonImage2, cornerImages[];

    public static Image[] tileImages = null;

    public static Image finishImage = null;

    static int loadProgress = 0;


    private MessageBox messageBox;


    private int lastItemId;


    private boolean[][] eventTriggered;


    private int lastX;


    private int[][] cartoonFrames;

    private int blinkTick;


    private boolean isBusy;


    private boolean drawOverlay;

    private static boolean cgMode = false;


    private int highlightKind;


    private int mapId;


    private boolean isEventRunning;


    private int eventStep;


    private boolean eventFired;

    private int activeType;


    private boolean inMenu, eventLocked;


    private boolean autoPlay3;


    private boolean isLocked;


    private int eventIndex, eventId;


    private boolean cameraFollowing;


    private int cameraTargetX, cameraTargetY;


    /**
     * This final field has no initializer, so every constructor must assign it exactly once or the
     * class will not compile.
     */
    private final String labels[];


    private String[] dialogLines;

    private String currentName;

    private int dialogIndex;


    private boolean dialogOpen;

    static int chapter = 0;


    private Image[] cgImages;

    private int[] dialogParams;

    private int effectOffset;


    private Sprite currentSprite;


    private int dialogSpeaker, dialogKind, cursorIndex;


    private String[][] dialogLines2;


    private String[] dialogTitle;

    private int choiceIndex;


    /**
     * There are 37 entries, the same count as the non-negative rows 0 to 36 of the spawn tables.
     * The reference is final, but the array elements can still be overwritten.
     */
    private final static String[] glyphsLow = {"\u5c0f\u84ec\u83b1\u4e00", "\u5c0f\u84ec\u83b1\u4e8c", "\u5c0f\u84ec\u83b1\u4e09",
            "\u84ec\u83b1\u7981\u5730\u4e00", "\u84ec\u83b1\u7981\u5730\u4e8c", "\u84ec\u83b1\u7981\u5730\u4e09",
            "\u9752\u57ce\u5c71\u4e00", "\u9752\u57ce\u5c71\u4e8c", "\u9752\u57ce\u5c71\u4e09",
            "\u9752\u57ce\u5c71\u56db", "\u4e5d\u59e8\u623f\u95f4", "\u9752\u4e18\u57ce\u4e00",
            "\u9752\u4e18\u57ce\u4e8c", "\u9752\u4e18\u57ce\u4e09", "\u516c\u4e3b\u623f\u95f4",
            "\u8700\u5c71\u4e00", "\u8700\u5c71\u4e8c", "\u8700\u5c71\u4e09", "\u8700\u5c71\u540e\u5c71\u4e00",
            "\u8700\u5c71\u540e\u5c71\u4e8c", "\u8700\u5c71\u5927\u6bbf", "\u8700\u5c71\u7981\u5730\u4e00",
            "\u8700\u5c71\u7981\u5730\u4e8c", "\u8700\u5c71\u7981\u5730\u4e09", "\u65e0\u971c\u57ce",
            "\u768b\u6d82\u5c71\u4e00", "\u768b\u6d82\u5c71\u4e8c", "\u768b\u6d82\u5c71\u4e09",
            "\u4e00\u7ebf\u8c37\u4e00", "\u4e00\u7ebf\u8c37\u4e8c", "\u4e00\u7ebf\u8c37\u4e09",
            "\u4e03\u5915\u57ce\u4e00", "\u4e03\u5915\u57ce\u4e8c", "\u4e03\u5915\u57ce\u4e09",
            "\u67af\u9aa8\u5c71\u4e00", "\u67af\u9aa8\u5c71\u4e8c", "\u67af\u9aa8\u5c71\u4e09"};

    /**
     * There are 11 entries, and only indexes 8 and 9 hold text.
     */
    private final static String[] glyphsHigh = {"", "", "", "", "", "", "", "", "\u65e0\u971c\u57ce\u7ed3\u754c", "\u5357\u5317\u4e4b\u6781", ""};
    private String shopPrices[];

    private int shopCount;

    private static int shopIndex = 0;

    public int scrollX, scrollY;

    private SessionState playerData;

    private String serviceCode;

    private String smsCode;

    /**
     * There are 14 entries, the same length as shopStates and stageLevels. A single shop index in
     * 0 to 13 therefore stays in bounds for all three arrays.
     */
    private final static String[] shopTexts = {
            "\u60f3\u8981\u81ea\u7531\u81ea\u5728\u4e0d\u53d7\u654c\u4eba\u5e72\u6270\u5417\uff1f\u8d2d\u4e70\u5fa1\u5251\u98de\u884c\uff0c\u8de8\u969c\u788d\uff0c\u4e0d\u9047\u654c\u3002\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
            " ",
            "\u8981\u7ecf\u9a8c\u52a0\u500d\u5417\uff1f\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
            " ", " ",
            "\u94b1\u4e0d\u662f\u4e07\u80fd\u7684\uff0c\u6ca1\u6709\u94b1\u662f\u4e07\u4e07\u4e0d\u80fd\u7684\u3002\u5728\u6b64\u8d2d\u4e705000\u91d1\u5e01\u3002\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
            " ",
            "\u671d\u4e91\u8eab\u8d1f\u56fd\u4ec7\u5bb6\u6068\uff0c\u6bc5\u7136\u51fa\u6d77\u5bfb\u7236\uff0c\u4ed6\u80fd\u987a\u5229\u627e\u5230\u7236\u4eb2\u5417\uff1f\u7b49\u5f85\u4ed6\u7684\u53c8\u662f\u600e\u4e48\u6837\u7684\u5192\u9669\u4e4b\u65c5\uff1f\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
            " ", " ",
            "\u60f3\u5feb\u901f\u89e3\u51b3\u6218\u6597\u79d2\u6740\u5730\u65b9\u602a\u7269\u5417\uff1f\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
            "\u5728\u6b64\u590d\u6d3b\u6240\u6709\u961f\u5458\u518d\u6b21\u6311\u6218\u3002\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
            "\u6253\u602a\u592a\u7d2f\uff0c\u8fde\u534710\u7ea7\u3002\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
            "\u60f3\u8981\u6316\u5b9d\u5417\uff1f\u5728\u6b64\u8d2d\u4e705\u4e2a\u94f2\u5b50\u3002\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\u3002\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09"
    };

    /**
     * The states are static and start at 0, so they are shared across instances and reset only
     * when the class is loaded again.
     */
    private static int[] shopStates = new int[14];

    /**
     * Every one of the 14 entries is 1.
     */
    private final static int[] stageLevels = {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    private boolean shopBusy;

    private String shopMessage;

    static {
        /*Leftover tables that nothing reads*/
        int[][] mapPoints = {{70, 265}, {70, 190}, {153, 190}, {200, 257}, {297, 257}, {256, 144}, {344, 144}, {312, 43},
                {175, 43}, {48, 73}, {326, 300}, {245, 370}, {100, 370}};
        // Across the four groups, each index from 0 to 12 appears exactly once. The groups
        // therefore split all 13 entries of mapPoints with no overlap.
        int[][] routeGroups = {{9, 8, 7}, {1, 2, 5, 6}, {0, 3, 4}, {12, 11, 10}};
        // The rows have lengths 3, 4, 3 and 3, the same shape as routeGroups. These are locals of
        // the static initializer, so they become unreachable once class initialization finishes.
        int[][] regionTiles = {{43, 40, 39}, {5, 6, 33, 36}, {4, 17, 20}, {29, 26, 24}};
    }

}
