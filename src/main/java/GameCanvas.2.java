/*
 * A full-screen MIDP canvas that runs its own game loop on a background thread. It also holds the
 * menus, dialogs, camera, map, events and shop for the game. The constructor first resets every
 * field to a fixed starting value, then loads logo, menu and UI images through Localizer.loadImage
 * and measures the font. It then calls setState(0) and starts a Thread on this canvas before
 * finishInit runs. releaseResources drops image and sprite references so they can be reclaimed.
 * Static fields such as the screen size, font, charWidth, backgroundImage2 and effectSprite are
 * shared by every instance.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
  public static int screenWidth = 240;
  /**
   * Read once in the constructor to fix itemsPerPage. With 320, (320 - 60) / 22 = 11 by integer
   * division, so changing this value later does not change itemsPerPage.
   */
  public static int screenHeight = 320;
  public static boolean paused2 = false;
  /**
   * Starts as null and is assigned only near the end of the constructor. MenuScreen is built from
   * the constructor parameter, not from this field.
   */
  private iApp app = null;
  private Thread gameThread = null;
  static boolean leftPressed = false;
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
  /**
   * Static, so every construction reloads it for all instances, and releaseResources leaves it in
   * place.
   */
  static Image backgroundImage2 = null;
  private static Sprite effectSprite = null;
  /**
   * Static, so clearing it in releaseResources clears it for every instance.
   */
  private static Image[] iconImages = null;
  private Image frontImageSrc = null;
  private Image backImageSrc = null;
  private Image[] animFramesA = null;
  private Image[] animFramesB = null;
  private Sprite attackSprite = null;
  private Sprite flashSprite = null;
  private Sprite comboSprite = null;
  private Image bufferImage = null;
  /**
   * After construction this holds the 57-entry count table built in the constructor, not a
   * separate array.
   */
  private int levelOrder[];
  int savedRecordValue;
  private int creditIndex;
  private int animTimer;
  private Image[] creditImages;
  private int currentPage;
  /**
   * Six pause-menu labels, kept as escaped text and read by index.
   */
  private String[] menuItems = {
      "\u8fd4\u56de\u6e38\u620f", "\u4fdd\u5b58\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6",
      "\u6e38\u620f\u5e2e\u52a9", "\u97f3\u4e50\u5f00\u5173", "\u9000\u51fa\u6e38\u620f"
  };
  private int menuIndex3;
  private boolean blocked;
  private int dirIndex;
  private boolean dirVisible;
  private boolean chasing;
  private int chaseStartX;
  private int chaseStartY;
  private int chaseDistance;
  private boolean escorting;
  private boolean cutscenePlaying;
  /**
   * Four fixed values kept in ascending order.
   */
  private int attackFrames[] = {8, 10, 12, 14};
  private boolean actionPending;
  private int actionChoice;
  private String dialogText;
  private Vector messageList;
  private Vector eventList;
  private int itemsPerPage;
  private boolean hasInfoPages;
  private int categoryIndex;
  private boolean hasAboutPages;
  private int aboutPage;
  private int infoPage;
  private boolean isRunning;
	/**
	 * Seven main-menu labels, read by position.
	 */
	private String mainMenuLabels[] = 
{
		  "新游戏", "继续游戏", "更多游戏", "游戏帮助", "游戏关于", "游戏设置", "退出游戏"
		};
  private boolean isGameOver;
  private int cameraX;
  private int cameraY;
  private Image hudImage;
  private int hudX;
  private Image backgroundTile;
  private Image cursorImageAlt;
  private int mapCols;
  private int mapRows;
  private int tileWidth;
  private int tileHeight;
  private int posZ;
  private int tileSize;
  private boolean cameraReset;
  private int timeLimit;
  /**
   * One flag per slot for three slots. A new boolean array starts all false.
   */
  private boolean archiveUsed[] = new boolean[3];
  private int[] hintOffsets;
  boolean cutsceneFlag;
  private boolean dataLoaded;
  private int cursor;
  private int gridCells[][];
  boolean isDirty;
  boolean running;
	boolean inMenu2;
  int battleType;
  private MenuPanel menuPanel;
  private Dialog dialog;
  public Image[] iconImages2;
  public Image[] battleSprites;
  public Image[] bannerImages;
  public Image[] bossImages;
  public Image[] backImages;
  public Image[] itemFrames;
  public Image[] buttonImages;
  public Image bgFrameImage;
  public Image coinImage;
  public Image buttonImage;
  public Image arrowImage2;
  public Image cursorImage;
  public Image frameImage;
  public Image[] bossFrames;
  public Image[] monsterImages;
  public Image[] bgFrames;
  public Image buttonImage2;
  public Image[] extraFrames;
  private MessageBox messageBox;
  private int lastItemId;
  private boolean eventTriggered[][];
  private int cartoonFrames[][];
  private int blinkTick;
  private boolean isBusy;
  private boolean drawOverlay;
  private int highlightKind;
  private int mapId;
  private boolean isEventRunning;
  private int eventStep;
  private boolean eventFired;
  private int activeType;
  private boolean inMenu;
  private boolean eventLocked;
  private boolean autoPlay;
  private boolean isLocked;
  private int eventIndex;
  private int eventId;
  private boolean cameraFollowing;
  private int cameraTargetX;
  private int cameraTargetY;
	/**
	 * Table read by index. Empty strings still take up a slot, so every later entry keeps its
	 * fixed position.
	 */
	private final String labels[] = {
			"\u591c\u65e0\u5f71", "\u5a9a\u513f", "\u590f\u96ea", "\u7075\u6e58", "\u5deb\u5c0a",
			"\u591c\u714c", "\u4e5d\u59e8", "\u7389\u513f", "\u9053\u58eb", "\u5996\u602a\u7532",
			"\u5996\u602a\u4e59", "\u5c11\u5973", "\u5973\u5b69", "\u5c11\u5e74", "\u5434\u6b87",
			"\u7384\u771f\u5b50", "\u767e\u59d3\u7532", "\u767e\u59d3\u4e59", "\u7d2b\u591c\u53c9",
			"\u8700\u5c71\u5f1f\u5b50", "\u67ad\u9f99", "\u7537\u5b50", "\u5973\u5996", "\u96f7\u9f99\u9b54",
			"\u4e0a\u53e4\u795e\u517d", "\u9955\u992e", "\u5c0f\u65e0\u5f71", "", "\u5996\u602a\u4e19",
			"\u5996\u602a\u4e01", "\u8700\u5c71\u5f1f\u5b50\u4e59", "\u8700\u5c71\u5f1f\u5b50\u4e19",
			"\u8700\u5c71\u5f1f\u5b50\u4e01", "\u4f8d\u536b", "\u795e\u5668", "", "", "", "", "", "", "",
			"\u5927\u79cb", "\u5c0f\u83ab", "\u9676\u5148\u751f", "\u94c1\u86cb", "\u5317\u6597\u4ed9\u4eba",
			"\u5357\u6597\u4ed9\u4eba", "\u8239\u592b", "\u8239\u592b", "\u836f\u54c1\u5546",
			"\u836f\u5e97\u8001\u677f", "\u5317\u6597\u4ed9\u4eba", "\u5357\u6597\u4ed9\u4eba", "", "", ""
	};
  private String[] dialogLines;
  private String currentName;
  private int dialogIndex;
  private boolean dialogOpen;
  private Image cgImages[];
  /**
   * Three int parameters, zeroed at creation.
   */
  private int[] dialogParams = new int[3];
  private int effectOffset;
  private Sprite currentSprite;
  private int dialogSpeaker;
  private int dialogKind;
  private int cursorIndex;
  private String dialogLines2[][];
  private String[] dialogTitle;
  private int choiceIndex;
  private String[] shopPrices;
  private int shopCount;
  public int scrollX;
  public int scrollY;
  private SessionState playerData;
  private String serviceCode;
  private String smsCode;
  private String messageBuffer;

  public GameCanvas(iApp app)
  {
    // Local arrays that belong to this constructor alone. Nothing outside it can see them.
    int[] sizesA = { 40, 50, 30, 90, 80 };
    int[] sizesB = { 145, 110, 180, 125, 165 };

    // Entry 0 is never assigned and stays at Java's default of 0. Only indices 1 to 56 get
    // explicit values.
    int[] frameCounts = new int[57];
    frameCounts[1] = 67;
    frameCounts[2] = 67;
    frameCounts[3] = 6;
    frameCounts[4] = 8;
    frameCounts[5] = 8;
    frameCounts[6] = 10;
    frameCounts[7] = 9;
    frameCounts[8] = 70;
    frameCounts[9] = 11;
    frameCounts[10] = 14;
    frameCounts[11] = 14;
    frameCounts[12] = 70;
    frameCounts[13] = 20;
    frameCounts[14] = 20;
    frameCounts[15] = 19;
    frameCounts[16] = 20;
    frameCounts[17] = 24;
    frameCounts[18] = 27;
    frameCounts[19] = 27;
    frameCounts[20] = 24;
    frameCounts[21] = 20;
    frameCounts[22] = 14;
    frameCounts[23] = 11;
    frameCounts[24] = 11;
    frameCounts[25] = 70;
    frameCounts[26] = 30;
    frameCounts[27] = 30;
    frameCounts[28] = 70;
    frameCounts[29] = 2;
    frameCounts[30] = 14;
    frameCounts[31] = 17;
    frameCounts[32] = 20;
    frameCounts[33] = 20;
    frameCounts[34] = 31;
    frameCounts[35] = 33;
    frameCounts[36] = 33;
    frameCounts[37] = 31;
    frameCounts[38] = 31;
    frameCounts[39] = 17;
    frameCounts[40] = 20;
    frameCounts[41] = 23;
    frameCounts[42] = 23;
    frameCounts[43] = 20;
    frameCounts[44] = 20;
    frameCounts[45] = 10;
    frameCounts[46] = 6;
    frameCounts[47] = 34;
    frameCounts[48] = 36;
    frameCounts[49] = 36;
    frameCounts[50] = 2;
    frameCounts[51] = 3;
    frameCounts[52] = 5;
    frameCounts[53] = 5;
    frameCounts[54] = 5;
    frameCounts[55] = 2;
    frameCounts[56] = 2;

    // The field now refers to the same array object, not a copy, so later writes through
    // levelOrder change this table.
    levelOrder = frameCounts;
    savedRecordValue = 0;
    creditIndex = 0;
    animTimer = 0;
    creditImages = null;
    currentPage = 0;
    menuIndex3 = 0;
    blocked = false;
    dirIndex = 0;
    dirVisible = false;
    chasing = false;
    chaseStartX = 0;
    chaseStartY = 0;
    chaseDistance = 0;
    escorting = false;
    cutscenePlaying = false;
    actionPending = false;
    actionChoice = 0;
    dialogText = null;
    messageList = null;
    eventList = null;
    // number of 22-pixel list rows that fit between the 60 pixels of header and footer
    itemsPerPage = (screenHeight - 60) / 22;
    hasInfoPages = false;
    categoryIndex = 0;
    hasAboutPages = false;
    aboutPage = 0;
    infoPage = 0;
    isRunning = true;
    isGameOver = false;
    cameraX = 0;
    cameraY = 0;
    hudImage = null;
    hudX = 0;
    backgroundTile = null;
    cursorImageAlt = null;
    mapCols = 0;
    mapRows = 0;
    tileWidth = 0;
    tileHeight = 0;
    posZ = 0;
    // Tile size starts at 16, while the tile width and height fields above start at 0 until
    // something sets them.
    tileSize = 16;
    cameraReset = false;
    timeLimit = 100;
    hintOffsets = null;
    cutsceneFlag = false;
    dataLoaded = false;
    cursor = 0;
    gridCells = null;
    isDirty = false;
    running = false;
    inMenu2 = false;
    battleType = 0;
    menuPanel = null;
    dialog = null;
    iconImages2 = null;
    battleSprites = null;
    bannerImages = null;
    bossImages = null;
    backImages = null;
    itemFrames = null;
    buttonImages = null;
    bgFrameImage = null;
    coinImage = null;
    buttonImage = null;
    arrowImage2 = null;
    cursorImage = null;
    frameImage = null;
    bossFrames = null;
    monsterImages = null;
    bgFrames = null;
    buttonImage2 = null;
    extraFrames = null;
    messageBox = null;
    lastItemId = 0;
    eventTriggered = null;
    cartoonFrames = null;
    blinkTick = 0;
    isBusy = false;
    drawOverlay = false;
    // Unlike the other int fields, highlightKind and mapId start at -1 rather than 0.
    highlightKind = -1;
    mapId = -1;
    isEventRunning = false;
    eventStep = 0;
    eventFired = false;
    activeType = 0;
    inMenu = false;
    eventLocked = false;
    autoPlay = false;
    isLocked = false;
    eventIndex = 0;
    eventId = 0;
    cameraFollowing = false;
    cameraTargetX = 0; 
    cameraTargetY = 0;
    dialogLines = null;
    currentName = null;
    dialogIndex = 0;
    dialogOpen = false;
    cgImages = null;
    effectOffset = 0;
    currentSprite = null;
    dialogSpeaker = 0;
    dialogKind = 0;
    cursorIndex = 0;
    dialogLines2 = null;
    dialogTitle = null;
    choiceIndex = 0;
    shopPrices = null;
    shopCount = 0;
    // Both scroll values start at 1, not 0.
    scrollX = 1;
    scrollY = 1;
    playerData = null;

    serviceCode = "10086";
    smsCode = "10086";
    messageBuffer = "";

    // Built before any image is loaded or the font is measured, so the MenuScreen constructor
    // cannot rely on this canvas's images, font or charWidth.
    this.menu = new MenuScreen(app);

    // Full-screen mode gives the canvas the whole display. Layout here still uses the static
    // screenWidth and screenHeight rather than getWidth or getHeight.
    setFullScreenMode(true);

    bgImage = Localizer.loadImage("/Mobile/soundY.png");

    logoImage = Localizer.loadImage("/Mobile/logo2.png");

    menuLogo = Localizer.loadImage("/Mobile/logoMenu.png");

    backgroundImage = Localizer.loadImage("/Mobile/bg.png");

    logoFirst = Localizer.loadImage("/Mobile/logo0.png");

    logoSecond = Localizer.loadImage("/Mobile/logo1.png");

    logo51Image = Localizer.loadImage("/Mobile/logo51.png");

    logo52Image = Localizer.loadImage("/Mobile/logo52.png");

    logo50Image = Localizer.loadImage("/Mobile/logo50.png");

    splashImage = Localizer.loadImage("/Mobile/splogo.png");

    copyrightImage = Localizer.loadImage("/Mobile/cplogo.png");

    this.app = app;

    // Under MIDP constants this is the system face, plain style and small size. The font is
    // static, so every instance shares it.
    font = Font.getFont(0, 0, 8);
    // One glyph's width becomes the public static per-character width, so other classes can size
    // text by character count.
    charWidth = font.charWidth('\u4f1f');

    frontImageSrc = Localizer.loadImage("/ui/qdin.png");
    backImageSrc = Localizer.loadImage("/ui/fh.png");

    backgroundImage2 = Localizer.loadImage("/ajjx.png");
    // Static sprite built from a descriptor file and its image. It is replaced each time a canvas
    // is constructed.
    effectSprite = new Sprite("/sjt.sprite", "/sjt.png");

    // Overrides the 0 assigned earlier, so the canvas starts on page 1.
    currentPage = 1;

    // The state is set before the thread starts, so the first pass of the loop already sees state
    // 0.
    setState(0);
    // The canvas itself is the Runnable, so its run method becomes the body of this thread.
    this.gameThread = new Thread(this);
    this.gameThread.start();

    // Called after the thread has started, so the loop and finishInit can both be executing at the
    // same time.
    finishInit();
  }

  /**
   * Nulls these references so the images and sprites can be reclaimed once nothing else points to
   * them. Any later code that uses these fields must reload them or check for null first.
   */
  private void releaseResources()
  {
    this.backgroundTile = null;
    this.attackSprite = null;
    this.flashSprite = null;
    this.comboSprite = null;

    this.bufferImage = null;
    this.cursorImageAlt = null;
    // Unlike the instance fields around it, this static is shared, so clearing it affects every
    // canvas.
    iconImages = null;
    this.animFramesA = null;
    this.animFramesB = null;
  }
}
