/*
 * Holds the state of a full-screen MIDP canvas whose Runnable side is driven through the thread
 * kept in gameThread. Static flags hold key input and screen state, and every instance shares
 * them. Instance fields hold the image caches, fixed 100-slot sprite and effect pools, tile
 * layers, dialog data and shop state. Five static tables of 40 rows give per-map spawn data that
 * is read by row index. Three 14-long arrays give shop data. A static initializer builds route
 * tables only as locals.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
/**
 * Because the class implements Runnable it must define run(). Being final, it cannot be subclassed
 * to change that behaviour.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /*Screen width*/
   /**
    * Default screen size. Every layout below is computed from these two values, except the curtain
    * effects, which pass 240 and 320 directly.
    */
    /**
     * Defaults for the centring arithmetic; with 240 by 320 the 176 by 208 menu panel lands at x
     * 32, y 56.
     */
    /**
     * Default screen size in pixels, shared statically; drawWorld uses it for effect culling, the
     * label panel position and the overlay fill.
     */
   /**
    * Width used to wrap text: story pages wrap to 32 pixels less than this, and startDialog rounds
    * it down to whole character cells.
    */
    /**
     * Default canvas size in pixels; layout math such as text wrap widths, clip rectangles and
     * help paging is derived from these two values.
     */
    /**
     * Default view size. The target-visibility test uses these with a 30-pixel inset, so changing
     * them moves the point at which the tracking arrow treats a target as visible.
     */
    // ==================== 画面常量 ====================
    /** 屏幕宽度 */
    /**
     * Default screen size. Text wrapping widths and rows per page are derived from these values.
     */
	/**
	 * View size in pixels, used as the visible window for clamping the camera, testing what is on
	 * screen and bounding player moves.
	 */
    public static int screenWidth = 240;

    /*Screen height*/
  /**
   * Read once in the constructor to fix itemsPerPage. With 320, (320 - 60) / 22 = 11 by integer
   * division, so changing this value later does not change itemsPerPage.
   */
    /** 屏幕高度 */
    public static int screenHeight = 320;

    /**
     * This is public and static, so any class can flip it, and one value covers every instance of
     * the canvas.
     */
   /**
    * inputLocked is cleared on every frame that the hint panel (subState 10) or the cg view is drawn,
    * and it is set when a cg is skipped during scriptRunning.
    */
   /**
    * Set by startDialog; while true, subState 10 runs neither advanceText nor updateLogic.
    */
    /**
     * Set while a scripted actor moves, an auto-walk runs or alt mode is entered. Movement
     * arrival, push end, opcodes 4 and 19, and most script end modes clear it again.
     */
    /** 暂停状态 */
	/**
	 * While set, keyPressed drops every key; moveToActorType clears it.
	 */
	
	/**
	 * Only cleared here, by setSubState for states 11, 14, 16 and 17.
	 */
    public static boolean inputLocked = false;

    private String[] helpLines = null;

    //关于文本
    private String[] aboutLines = null;


    /**
     * Holds the player's start tile column (start pixel X divided by 16); loadLevel uses it as the
     * column for the blocked-tile scan.
     */
    private int startTileX = 0;


    /**
     * Holds the player's start tile row (start pixel Y divided by 16); loadLevel uses it as the
     * row for the blocked-tile scan.
     */
    private int startTileY = 0;

    // 选项值
    // 音乐开启
    private boolean soundEnabled = false;

    private int menuIndex = 0;

    /**
     * Passed to openDialog when the player fires at a type-65 target.
     */
    /**
     * Current map number; it picks the scene file /map/map<N>.scene and the row of eventTriggered
     * read while loading.
     */
    /**
     * Row index into the spawn tables for random encounters; zeroed by initNewGame and restored
     * from the save stream by loadGameSlot.
     */
    public int currentMap = 0;

    /**
     * Index of the highlighted main-menu entry into Chapters.menuItems, kept in range by
     * wraparound.
     */
    private int titleMenuIndex = 0;

    /**
     * Read by the loading screen both as the dot phase (loadingStep % 3) and as progress in tenths of
     * the screen width.
     */
    /**
     * Counter advanced once per repaintAndCount call and returned by it.
     */
    private static int loadingStep = 0;

   /**
    * Index of the first of the two dialogue lines on screen; advanceText moves it in steps of two.
    */
    private int hintIndex;

    private String[] hints = null;

   /**
    * The speaker type of the open dialogue, kept so that advanceText can choose a follow-up for ids 49,
    * 50 and 51 when the text closes.
    */
    private int speakerId = 0;

    // ==================== 标志位 ====================
    private boolean loading = false;


    /**
     * Both start at -1, below any non-negative index, and being static they keep their value even
     * if a new canvas instance is created.
     */
   /**
    * screenState picks the top-level screen in paint. The value -1 matches no case, so only the
    * shared overlays after the switch are drawn until a state is set.
    */
   /**
    * Top-level screen selector for run; subState below only matters for screens 3, 8 and 46.
    */
    /**
     * Top-level screen id set by setState; handleGameInput checks it for 3 to choose the next
     * state.
     */
    private static int screenState = -1;
   /**
    * subState picks the overlay within the current screen. The checks are separate ifs, so a
    * change made by one check is seen by the later checks in the same frame.
    */
    /**
     * Values 30 and 31 suppress the label panel in drawWorld.
     */
    /**
     * Secondary phase within a screen; setState sets it to 0 or 4, and the menu sets it to 103
     * from its last entry.
     */
    /**
     * While this equals 10, the free-play path skips clamping, input and camera work, yet still
     * runs updateEnemies and checkEncounter.
     */
    /** 子状态标记 */
    /**
     * Starts at -1. updateState turns the value 0 into the main-menu value 4, and the other values
     * select the menu branches below.
     */
	/**
	 * Sub state 17 is the one case in which direction keys still register during scriptRunning or
	 * talkOpen.
	 */
	
	/**
	 * Holds the last state passed to setSubState and starts at -1 before any call; it is assigned
	 * after the switch, so it reflects the new state.
	 */
    private static int subState = -1;

   /**
    * Frame counter. The pause screen advances it and wraps it from 1000 back to 0; other blinks
    * test it modulo small periods.
    */
   /**
    * Tick counter, bumped every 50 ms and wrapped to 0 after 999; startDialog and advanceText
    * reset it to 0.
    */
    /**
     * Reset to 0 on every setState; handleGameInput does its post-cartoon work only once this
     * passes 30.
     */
    /**
     * When 1, patrolling enemies are forced to direction 2 or 0 before each step. Script opcodes
     * 16, 23 and 32 reset it to 0 when they advance.
     */
	/**
	 * Reset to 0 by every setSubState call, and by hideOverlay while a script is auto-playing.
	 */
    public static int tickCount = 0;

  /**
   * Starts as null and is assigned only near the end of the constructor. MenuScreen is built from
   * the constructor parameter, not from this field.
   */
    /** iApp 主对象 */
    private iApp app = null;

    /** 游戏运行线程 */
    private Thread gameThread = null;

    /**
     * These are package-private statics that start false, so other classes in the same package can
     * set or clear input state directly.
     */
   /**
    * The key flags are static and stay set until resetKeyStates runs, so each branch that acts on
    * a key clears them first; otherwise the same press would fire again on the next frame.
    */
   /**
    * Key flags; handlers test them and call resetKeyStates at once, so a press is consumed by the
    * first branch that sees it.
    */
    /**
     * Latched key flags read by the handlers below; each is cleared through resetKeyStates after
     * use so that one press triggers one action.
     */
    // 按键状态
    // ==================== 按键状态 ====================
    /** 确认键状态 */
	/**
	 * These input flags are set by keyPressed and read by the game logic; nothing here clears
	 * them.
	 */
    // Key states
    static boolean okPressed = false;
    /** 返回键状态 */
    static boolean backPressed = false;
    static boolean actionPressed = false;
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
    static boolean rightPressed = false;

    /**
     * The first five auxiliary keys only have their flags cleared by the input chain; no other
     * action follows them in the tick.
     */
    private static boolean starPressed = false;
    private static boolean poundPressed = false;
    private static boolean anyKeyPressed = false;

    static boolean key0Pressed = false;

    /**
     * Toggles alt mode in the input chain. Leaving is gated by canMoveTo(), entering by counters[0]
     * measured against stageLevels[0].
     */
    private static boolean key1Pressed = false, key3 = false, key7Pressed = false, battleOpen = false;


    /**
     * Number of leading entries of sprites that drawWorld considers; the per-frame draw order
     * arrays are sized from it.
     */
    /**
     * Upper bound for every sprite loop. Slots below it may still be null and are skipped, and it
     * must stay within the 100-slot array.
     */
    // ==================== 精灵对象 ====================
    /** 精灵数量 */
	/**
	 * Number of leading entries of sprites that the loops scan; it must stay within the array's
	 * capacity of 100.
	 */
    private int spriteCount;

    /**
     * Number of leading entries of effects that drawWorld scans; null entries within that range
     * are skipped.
     */
    /**
     * Number of effect slots scanned each tick; only non-null active entries have their impact
     * updated.
     */
    /**
     * Next free slot in effects; loadLevel resets it to 0 and loadMapObjects post-increments it.
     */
    private static int effectCount;

    /**
     * This counts the filled slots shared by imageNames and imageCache. Both are fixed at 100
     * entries and nothing shown grows them, so the count cannot usefully exceed 100.
     */
    /**
     * cachedPaths and cachedImages are parallel arrays. The first cachedImageCount slots of each
     * hold a path and the image loaded from it.
     */
    private static int cachedImageCount = 0;

    /**
     * Slot i of this array is paired with slot i of imageCache, so the two must be written and
     * cleared together.
     */
    private static String[] cachedPaths = new String[100];

    private static Image[] cachedImages = new Image[100];

    /**
     * Its targetType picks the panel text (1-based, 0 shows none) and its interacting gates the marker
     * over type-1 sprites.
     */
    /**
     * The player is tracked separately from sprites[0]. The free-play path copies the player
     * position into sprites[0] before and after input, so the drawn sprite follows it.
     */
    /** 玩家角色 Sprite2 实例 */
    // 主角角色
    private Sprite2 player = null;

    /**
     * The sprite and effect pools are fixed at 100 slots, and unused slots stay null. The player
     * reference is kept apart from the pool and is null until assigned.
     */
    /**
     * Fixed capacity of 100; index 0 is routed differently from the rest in the draw passes.
     */
    /**
     * Fixed-capacity pools of 100 entries; spriteCount and effectCount track how many are in use,
     * and state 45 also nulls every slot.
     */
    /**
     * Fixed capacity of 100 sprite slots and 100 effect slots. spriteCount and effectCount bound
     * how much of each array is scanned.
     */
    /**
     * Fixed 100 slots with spriteCount as the next free index; after a load, slot 0 holds the
     * player sprite. A map with more entries throws, and loadLevel's catch prints the error.
     */
	/**
	 * Slot 0 receives the emote in checkInteraction, whatever actor it holds.
	 */
    // 精灵数组
    private Sprite2[] sprites = new Sprite2[100];

    /**
     * Scene effects from type-1 records, filled up to effectCount.
     */
	/**
	 * Trigger zones, of which the first effectCount are scanned by checkTriggers.
	 */
    private Effect[] effects = new Effect[100];

    /**
     * Used by drawHelpScreen to measure the title, so it must be assigned before that screen is
     * painted.
     */
    private static Font font;

    // ==================== 图片资源 ====================
    public static int charWidth = 0;



    private MenuScreen menu;

    private Image soundPromptImage;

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
    static Image keyHintImage = null;

    private static Sprite effectSprite = null;

  /**
   * Static, so clearing it in releaseResources clears it for every instance.
   */
    private static Image[] titleImages = null;

    private Image leftSoftKeyImage = null;
    private Image rightSoftKeyImage = null;
   /**
    * Source images that run copies into leftSoftKeyImage and rightSoftKeyImage, depending on the sub-state of
    * screen 3.
    */
    private Image okLabelImage = null;
    private Image backLabelImage = null;


    /**
     * Two UI images loaded by loadLevel on every map load.
     */
    private Image[] softKeyIcons = null;
    /**
     * Nine UI images loaded by loadLevel, named xm0.png through xm8.png.
     */
    private Image[] hudBarImages = null;


    /** 特效精灵 */
    private Sprite attackSprite = null;
    /** 闪光特效精灵 */
    private Sprite flashSprite = null;
    /**
     * Recreated from the battle sprite files on every map load.
     */
    private Sprite comboSprite = null;


    /**
     * Drawn at the camera offset only when currentMap is 70, after the tile buffer and before effects.
     */
    // ==================== 地图 ====================
    private Image worldMapBackdrop = null;


    /**
     * Set by enterCartoon, which starts a cartoon on a black screen.
     * Cleared by the effect, dialog, CG and HUD-hiding opcodes. It is set again only when opcode
     * 23 ends a CG while a script runs.
     */
    private boolean blackedOut = false;


    /**
     * 屏幕当前状态
     */
    /**
     * Menu sub-screen: 0 main list, 1 sound notice, 2 and 20 pick and confirm a save slot, 3 and
     * 30 pick and confirm a load slot, 10 and 11 result notices, 50 help pages.
     */
    // ==================== 屏幕状态 ====================
    /** 当前屏幕状态 */
    private int currentScreen = -1;


    private int cgFrame = 0;


    /**
     * Text colour for dialog lines drawn by drawDialogBox.
     */
    int dialogTextColor = 6047800;

   /**
    * Fade amount for drawRgbFade. Effect 13 raises it by 10 per frame until it reaches 255 or
    * more, and effect 10 lowers it by 10 until it reaches 0 or less.
    */
    /**
     * Read by drawRgbFade: the overlay alpha is 255 minus this value, so 0 gives opaque black.
     */
    /**
     * Preset to 255 by effect types 10 and 16, and to 0 by effect type 13, before the effect
     * starts.
     */
    /**
     * Reset to 0 at the start of each map load.
     */
    static int alphaLevel = 0;

    private int textSpeed = 1;


   /**
    * Wrapped lines of the current story page on screen 44; storyPage picks the page from
    * Chapters.storyPages (0 to 2), and -1 stops the page timer and skipping.
    */
    private String[] storyLines = null;
    private String[] tipLines = null;


  /**
   * After construction this holds the 57-entry count table built in the constructor, not a
   * separate array.
   */
    /**
     * Map id for each chapter; resetGame reads it with the starting chapter.
     */
    private int[] chapterMapIds;

    /**
     * Restored from the save stream in loadGameSlot; nothing else shown reads it.
     */
    int savedRecordValue;

   /**
    * Ticks spent on the current story page, compared against curItemFn.length * 22 + 80.
    */
    private int storyPage;
    private int storyScroll;

    private Image[] storyImages;

    // ==================== 游戏数据 ====================
    /** 玩家当前方向 */
    private int playerFacing;

  /**
   * Six pause-menu labels, kept as escaped text and read by index.
   */
    // 主菜单项
    private String[] menuItems = {
      "\u8fd4\u56de\u6e38\u620f", "\u4fdd\u5b58\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6",
      "\u6e38\u620f\u5e2e\u52a9", "\u97f3\u4e50\u5f00\u5173", "\u9000\u51fa\u6e38\u620f"
  };


    /**
     * Selected save slot (0 to 2) in the slot popup; the highlight moves two lines per slot.
     */
    private int saveSlot;


	/**
	 * Modal pause: keyPressed accepts only key 53 or -5 while it is set, and that key clears it.
	 */
    private static boolean paused = false;
	/**
	 * Read when a pause is dismissed: true turns soundEnabled on and is then reset; false turns
	 * sound off.
	 */
    private static boolean soundBeforePause = false;


    /**
     * Push bookkeeping. A push ends once the player has moved pushSteps * 5 pixels from
     * pushStartX/Y along the facing axis. The end also clears pushed and the input lock.
     */
	/**
	 * Set when a type-64 passage is refused because of a progress condition.
	 */
    private boolean blocked;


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


    /** 是否正在追踪 */
    private boolean pushing;

    /** 追踪起始 X */
    private int pushStartX;
    /** 追踪起始 Y */
    private int pushStartY;
    /** 追踪距离 */
    private int pushSteps;


    /**
     * Picks the alternate animation set for scripted moves. Opcode 20 sets it and opcode 21 clears
     * it.
     */
    /**
     * Cleared whenever moveActorsOfType starts moving actors.
     */
    private boolean altAnimation;


    /**
     * When true, sprite 0 and type-101 sprites skip the sorted pass and are drawn in a later pass,
     * so they sit above every other sprite.
     */
    /**
     * While set, enemy contact and pushing are ignored, movement uses checkNpcContact() at speed 8, and
     * the alternate walk animations play.
     */
    /**
     * When true, updateAutoMove plays the attack actions instead of the walking action.
     */
    /**
     * Restored from the save stream by loadGameSlot.
     */
    private boolean cutscenePlaying;


  /**
   * Four fixed values kept in ascending order.
   */
    /**
     * Indexed by player.direction (0 to 3) to pick the animation shown on entering alt mode.
     */
    /**
     * Four action indices, chosen by player.direction 0 to 3 in updateAutoMove.
     */
    private int attackFrames[] = {8, 10, 12, 14};


    // 对话框是否显示是/否选项
    /**
     * Set by the message helpers; showMessageWithIndex always sets it to true.
     */
    private boolean yesNoPrompt;


    /**
     * Choice index stored with a message; showMessage resets it to 0.
     */
    private int yesNoPromptId;


    /**
     * While the scene file is parsed, receives the text before the first record; loadLevel uses it
     * as the .map file name and then clears it.
     */
    private String mapFileName;


    /**
     * The java.util.Vector fields have no initializer, so they are null until created. Vector
     * methods are synchronized.
     */
    /**
     * One 5-character name per scene record, kept in the same order as sceneRecordParams.
     */
    private Vector sceneRecordNames;


    /**
     * One int[12] parameter array per scene record, matching sceneRecordNames by index.
     */
    private Vector sceneRecordParams;

    // 同一页面可以显示最大消息行数
    private int itemsPerPage;


    // 简介界面
    private boolean hasInfoPages;


    /**
     * Index into Chapters.helpTitles for the chapter screen's heading.
     */
    private int categoryIndex;

    // 关于界面
    private boolean hasAboutPages;

    /**
     * Page numbers for the about and chapter text; a page below length / itemsPerPage is full, and
     * the last page shows the remainder.
     */
    private int aboutPage;
    private int infoPage;

    private Image exitImage;


   /**
    * pulseGrowing and pulseLevel drive the pulsing menu arrows drawn in subState 4 of state 3.
    */
    private boolean pulseGrowing;


    private byte pulseLevel;


	/**
	 * Seven main-menu labels, read by position.
	 */
    private String mainMenuLabels[] = 
{
		  "新游戏", "继续游戏", "更多游戏", "游戏帮助", "游戏关于", "游戏设置", "退出游戏"
		};

    /**
     * When set, loadLevel calls resetGame once and clears the flag.
     */
    private boolean newGamePending;


    /**
     * Added to world coordinates to get screen coordinates, so -cameraX / tileSize is the first
     * visible tile column.
     */
    /**
     * Camera offsets are the negated world scroll, so the visible world range on X runs from
     * -cameraX to -cameraX + SCREEN_W. Opcodes 4 and 19 zero both offsets and set cameraReset.
     */
	/**
	 * Pixel offset of the map relative to the canvas; scrollMapBy keeps it between screenWidth
	 * minus the map width and 0, so it is zero or negative.
	 */
    private int cameraX;
    // 地图对于canvas的偏移位置
    private int cameraY;


    /**
     * Tile sheet used for every layer; tile ids number its cells row by row, with width / tileSize
     * cells per row.
     */
    private Image tileSheet;


    /**
     * Number of map layers drawn; every layer loop runs from 0 to layerCount - 1.
     */
	/**
	 * Holds the number of names read from the map header, not a coordinate.
	 */
    private int layerCount;
    /**
     * Tile buffer that drawWorld fills through bufferGraphics and blits to the screen; its
     * top-left cell shows tile lastTileX, lastTileY.
     */
	/**
	 * Created once, at the first loadMap, at (viewColumns + 1) * 16 by (viewRows + 1) * 16 pixels,
	 * and reused for later maps.
	 */
    private Image tileBuffer;

    /**
     * Strip image used to move the buffer by one tile; scratchGraphics is cleared and drawn into
     * before the strip is pasted back.
     */
    private Image stripBuffer;


    private Graphics bufferGraphics;
    private Graphics scratchGraphics;


	/**
	 * Map size in tiles, each read in loadMap as one unsigned byte, so 0 to 255.
	 */
    // map width in tiles
    private int mapCols;
    // map height in tiles
    private int mapRows;
    /**
     * Clip size for each tile draw; tile positions and sheet offsets use tileSize instead.
     */
    // actual tile pixel width
    private int tileWidth;
    // actual tile pixel height
    private int tileHeight;
	/**
	 * Counts the names in the map header while loadMap parses it; later it is also used to size
	 * the layer arrays.
	 */
    private int headerNameCount;


    /**
     * Java bytes are signed, so any tile value above 127 stored here reads back negative unless
     * masked with 0xFF.
     */
    /**
     * Tile id per cell, indexed [layer][col][row] and spanning mapCols by mapRows; a negative id
     * leaves the cell undrawn.
     */
	private byte[][][]	baseLayer;			// 地图第一层图块索引
    /**
     * Same shape as baseLayer; codes 1, 2 and 3 select a Localizer.drawTransformed mode, any other
     * value draws the tile plainly.
     */
	private byte[][][]	overlayLayer;		// 地图第二层图块索引


	private int[][]		collisionMap;		// 碰撞检测用的地图


    /**
     * Divisor that turns the player's pixel position into auto-walk cells; the walk compares
     * target cells with posX / gridSize and posY / gridSize.
     */
    /**
     * Pixel size of a map tile. Opcode 9 converts a sprite position to a cell with it, and the
     * level-exit spawn points are written as tile multiples.
     */
    /** 地图图块尺寸（像素） */
    private int tileSize;


    /**
     * Forces drawWorld to rebuild the whole buffer on its next call; drawWorld clears it
     * afterwards.
     */
    private boolean cameraReset;


    /**
     * Tiles spanning the screen; the buffer holds one extra column and row so a partly scrolled
     * edge tile is still covered.
     */
	private int			viewColumns;		// 可视区的横向图块数
	private int			viewRows;			// 可视区的纵向图块数
    /**
     * Buffer origin in tiles as of the last draw; compared with the camera's current tile to
     * choose which edge to redraw.
     */
    private int lastTileX;
    private int lastTileY;


    /**
     * One static Player is shared by all instances. currentMusic starts at -1, which no track
     * index can equal before a track is chosen.
     */
    /**
     * Only one player exists at a time; playMusic stops and releases it before creating the next
     * one, or drops it entirely when sound is off.
     */
    private static Player bgmPlayer;


    /**
     * Id of the track last started by playMusic, or -1 when nothing is playing or the last start
     * failed.
     */
    private static int currentMusic = -1;


    private int encounterSteps;


  /**
   * One flag per slot for three slots. A new boolean array starts all false.
   */
   /**
    * One flag per save slot, for three slots, read by the load list in subState 5.
    */
    // 存档是否有档
    /**
     * One flag per save slot (indices 0 to 2), read when loading to decide whether the chosen slot
     * holds data.
     */
    /**
     * One flag per save slot, indexed 0 to 2 by saveSlot. Only flagged slots can be loaded.
     */
    /**
     * One entry per save slot, set by checkSaveSlot; the caller must allocate it large enough for
     * every slot index it checks.
     */
    private boolean[] slotHasSave;


   /**
    * Highlight offsets for the two hint lines, indexes 0 and 1, passed to drawHighlightedText.
    */
   /**
    * How many characters of each of the two visible dialogue lines have been revealed.
    */
    private int[] revealedChars;//增加的画字波次


    // 战斗场景实例
    private BattleScene scene;




    /**
     * While true, patrolling enemies and free-play input are skipped. It is set on enemy contact
     * and by script end mode 2.
     */
    boolean battleFlash;


    private boolean dataLoaded;


    private int flashFrame = 0;


    // 已交战的敌人：{id, 复活计时}
    /**
     * Rows of the form {sprite index, state}, which addNpc matches against each new NPC's index.
     */
	/**
	 * Discarded after each contact with a type-64 actor.
	 */
    private int[][] defeatedEnemies;

    /**
     * This table and the four below all have 40 rows, one row per map index, so one index reads
     * all five. Rows hold two or three ids. Rows 10, 14, 20 and 24 are {0, 0}, and rows 37 to 39
     * are {-1, -1}, matching the zero and -1 rows of the neighbouring tables.
     */
    /**
     * The spawn tables are indexed first by currentMap: spawnIdTable rows list candidate enemy ids,
     * monsterCounts gives how many of them are usable, and spawnCountRange and spawnRange hold
     * min/max pairs passed to Localizer.random.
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

    /**
     * Script end mode 2 sets these to request the next level: isDirty is set with
     * battleType = level, while running and beastChallenge are cleared.
     */
    /**
     * Selects the branch in startBattle: true uses battleType for one scripted enemy, false rolls
     * a random group from the spawn tables.
     */
    boolean isDirty;


    boolean running;
    boolean beastChallenge;


    /**
     * Read only when isDirty is true.
     */
    int battleType;


    private MenuPanel menuPanel;

   /**
    * In menu sub-states 30 and 31, 0 keeps updating menuPanel and 1 closes it and returns to map
    * play.
    */
    public static int panelClosing;

    private Dialog dialog;

    public Image[] panelTiles;
    public Image[] menuHeaderImages;
    public Image[] portraitImages;
    public Image[] heroNameImages;

    public static Image arrowImage;

    public Image[] backImages;
    public Image[] bagGroupIcons;
    public Image[] buttonImages;

    public Image bgFrameImage;
    public Image coinImage;
    public Image levelImage;

    public Image yesImage;
    public Image cursorImage;
    public static Image moneyIcon;

    public Image[] pageIcons;
    public Image[] monsterImages;
    public Image[] equipSlotIcons;

    public Image buttonImage2;
    public Image cornerImages[];

    public static Image[] taskTabIcons;

    public static Image finishImage;

    static int marqueeOffset;


    private MessageBox messageBox;


	/**
	 * Item id copied from the type-65 actor the player last started an interaction with.
	 */
    private int lastItemId;


    /**
     * Per-event trigger flags, sized 70 by 5 in resetGame and written in full to every save.
     */
    /**
     * Indexed by [currentMap][n], where n counts type-2 records in file order.
     */
    /**
     * Always 70 rows of 5 flags; both loadGameSlot and initNewGame allocate it at that fixed size,
     * and the save stream stores it with no length prefix.
     */
	
	/**
	 * Indexed first by map and then by the ordinal of a type-65 sprite on that map; markSpriteDone
	 * sets the entries.
	 */
    private boolean[][] eventTriggered;


    private int encounterStepCount;


    /**
     * Cartoon event table; column 1 of row scriptIndex holds the event code that handleGameInput
     * maps to rewards and party changes.
     */
    // 剧本指令
	/**
	 * Each row holds the four values of one script step, filled by loadCartoonData.
	 */
    private int[][] script;

   /**
    * Counts 100 ms steps from 0 to 999, then wraps to 0.
    */
    /**
     * A timed wait from opcode 3 completes on the first tick in which waitTicks exceeds
     * waitDuration.
     */
    private int waitTicks;


    /**
     * Set when opcodes 18 and 34 show help or quest text, and cleared by opcodes 6 and 10.
     */
    private boolean isBusy;


    /**
     * When set, the frame ends with the screen blacked out and only highlighted sprites redrawn.
     */
    /**
     * Marker state used by opcode 32. Opcode 16 shows the marker at whatever coordinates it last
     * held.
     */
    private boolean drawOverlay;

    private static boolean cgMode;


    /**
     * Sprite type kept visible under the overlay; zero or less matches nothing.
     */
    private int highlightKind;


    private int secondHighlightKind;


    private boolean isEventRunning;


    private int eventStep;


    /**
     * Together with activeType, decides whether sprite 0 gets a marker in the cutscene pass: both
     * must hold and the types must match.
     */
    private boolean eventFired;

    private int activeType;


    // 是否在菜单界面
    private boolean talkOpen;
    private boolean eventLocked;


    /**
     * Hides types 63, 101, 65, 56 and 88, the label panel and the type-1 marker.
     */
   /**
    * When true, dialogue text comes straight from the .say entry given by spriteIdx, each closed
    * dialogue advances scriptIndex, and run stops forcing repaints in subState 11.
    */
    /**
     * Selects the scripted path over free play for the whole tick. End modes 0, 1, 2, 3, 5 and 10
     * of opcode 10 clear it.
     */
    /**
     * Hides the player sprite on load, selects scanBlocked over scanBlockedPadded, and makes
     * moveActorsOfType advance scriptIndex.
     */
    private boolean scriptRunning;


    private boolean inCutscene;


   /**
    * Position in the scripted event sequence; the choice branches in subState 17 jump it forward
    * by different amounts.
    */
    /**
     * Index of the script row to dispatch. It is advanced by immediate opcodes, by auto-walk
     * arrival, by wait completion and by finished animations of sprites marked advancesScript.
     */
	/**
	 * Position in the running script; it advances only while scriptRunning is true and is zeroed by
	 * stopSequence.
	 */
    private int scriptIndex;
    /**
     * Read only by script end mode 10, to decide which reward or prompt follows.
     */
    private int cutsceneNumber;


    /**
     * Target cell of an automatic walk. The walk presses direction keys each tick until the
     * player's cell matches, column first and then row.
     */
    private boolean autoWalking;


    private int walkTargetCol;
    private int walkTargetRow;


    /**
     * This final field has no initializer, so every constructor must assign it exactly once or the
     * class will not compile.
     */
	/**
	 * Table read by index. Empty strings still take up a slot, so every later entry keeps its
	 * fixed position.
	 */
    /**
     * Panel texts, indexed by player.targetType - 1.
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

    /**
     * Holds the text of the message being shown.
     */
    private String pendingMessage;

    private int effectFrame;


    /**
     * While set, no script row is dispatched; sprites, auto-walk and waits still update.
     */
    private boolean effectRunning;

    /**
     * Current level number. End modes 1, 2 and 3 increment it, and end mode 3 indexes chapterMapIds
     * with the new value.
     */
    /**
     * Compared with each NPC record's chapter value to decide whether that NPC is visible.
     */
    /**
     * isAlignedWith reports a passage only when this value equals the passage's targetId.
     */
	/**
	 * Story progress, compared against fixed thresholds to decide whether a trigger or passage may
	 * be used.
	 */
    static int chapter;


    /**
     * Four CG images, loaded once by opcode 22 and only on level 3, from cg0.png to cg3.png.
     */
    private Image[] cgImages;

  /**
   * Three int parameters, zeroed at creation.
   */
   /**
    * effectParams[0] is the effect id. Items 1 and 2 are the x and y offsets added to cameraX and
    * cameraY when an effect sprite is drawn.
    */
    /**
     * Three ints filled by opcodes 12 and 15. Slot 0 holds the effect type or dialog parameter,
     * slots 1 and 2 the two arguments; opcode 15 zeroes those two.
     */
    private int[] effectParams = new int[3];

   /**
    * Moves in steps of 5: effect 4 counts it up to 35, effect 9 counts it down to 0, and effect 17
    * pins it at 30.
    */
    private int effectOffset;


   /**
    * Holds the effect sprite between frames and is null while no sprite effect runs. Each sprite
    * case chooses a sprite and sets its frame only when this is null.
    */
    private Sprite currentSprite;


    /**
     * question may be null (question id 5) while answers is set. An unknown id leaves both null
     * before state 17 is entered.
     */
    private int subtitleId;
    private int dialogKind;
   /**
    * Selected row of the choice list in subState 17, clamped to 0..dialogLines2.length-1.
    */
    private int cursorIndex;


    private String[][] answers;


    private String[] question;

   /**
    * Counts the answers the player has picked; choice kinds 12 and 14 use it to decide how far
    * scriptIndex jumps.
    */
    /**
     * Compared by end mode 10 for events 102, 103 and 104. Question ids 10, 13 and 15 of opcode 13
     * reset it to 0.
     */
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
    private String[] shopPrices;

    private int shopCount;

    private static int shopIndex = 0;

    public int scrollX;
    public int scrollY;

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
    /*
     * A full-screen MIDP canvas that runs its own game loop on a background thread. It also holds the
     * menus, dialogs, camera, map, events and shop for the game. The constructor first resets every
     * field to a fixed starting value, then loads logo, menu and UI images through Localizer.loadImage
     * and measures the font. It then calls setState(0) and starts a Thread on this canvas before
     * loadRecords runs. releaseResources drops image and sprite references so they can be reclaimed.
     * Static fields such as the screen size, font, charWidth, keyHintImage and effectSprite are
     * shared by every instance.
     */
  public Image[] extraFrames;
  private String messageBuffer;

  public GameCanvas(iApp app)
  {
    slotHasSave = new boolean[3];
    counters = new int[14];
    // Local arrays that belong to this constructor alone. Nothing outside it can see them.
    int[] sizesA = { 40, 50, 30, 90, 80 };
    int[] sizesB = { 145, 110, 180, 125, 165 };

    // Entry 0 is never assigned and stays at Java's default of 0. Only indices 1 to 56 get
    // explicit values.
    int[] chapterMaps = new int[57];
    chapterMaps[1] = 67;
    chapterMaps[2] = 67;
    chapterMaps[3] = 6;
    chapterMaps[4] = 8;
    chapterMaps[5] = 8;
    chapterMaps[6] = 10;
    chapterMaps[7] = 9;
    chapterMaps[8] = 70;
    chapterMaps[9] = 11;
    chapterMaps[10] = 14;
    chapterMaps[11] = 14;
    chapterMaps[12] = 70;
    chapterMaps[13] = 20;
    chapterMaps[14] = 20;
    chapterMaps[15] = 19;
    chapterMaps[16] = 20;
    chapterMaps[17] = 24;
    chapterMaps[18] = 27;
    chapterMaps[19] = 27;
    chapterMaps[20] = 24;
    chapterMaps[21] = 20;
    chapterMaps[22] = 14;
    chapterMaps[23] = 11;
    chapterMaps[24] = 11;
    chapterMaps[25] = 70;
    chapterMaps[26] = 30;
    chapterMaps[27] = 30;
    chapterMaps[28] = 70;
    chapterMaps[29] = 2;
    chapterMaps[30] = 14;
    chapterMaps[31] = 17;
    chapterMaps[32] = 20;
    chapterMaps[33] = 20;
    chapterMaps[34] = 31;
    chapterMaps[35] = 33;
    chapterMaps[36] = 33;
    chapterMaps[37] = 31;
    chapterMaps[38] = 31;
    chapterMaps[39] = 17;
    chapterMaps[40] = 20;
    chapterMaps[41] = 23;
    chapterMaps[42] = 23;
    chapterMaps[43] = 20;
    chapterMaps[44] = 20;
    chapterMaps[45] = 10;
    chapterMaps[46] = 6;
    chapterMaps[47] = 34;
    chapterMaps[48] = 36;
    chapterMaps[49] = 36;
    chapterMaps[50] = 2;
    chapterMaps[51] = 3;
    chapterMaps[52] = 5;
    chapterMaps[53] = 5;
    chapterMaps[54] = 5;
    chapterMaps[55] = 2;
    chapterMaps[56] = 2;

    // The field now refers to the same array object, not a copy, so later writes through
    // chapterMapIds change this table.
    chapterMapIds = chapterMaps;
    savedRecordValue = 0;
    storyPage = 0;
    storyScroll = 0;
    storyImages = null;
    playerFacing = 0;
    saveSlot = 0;
    blocked = false;
    targetDirection = 0;
    targetOffScreen = false;
    pushing = false;
    pushStartX = 0;
    pushStartY = 0;
    pushSteps = 0;
    altAnimation = false;
    cutscenePlaying = false;
    yesNoPrompt = false;
    yesNoPromptId = 0;
    mapFileName = null;
    sceneRecordNames = null;
    sceneRecordParams = null;
    // number of 22-pixel list rows that fit between the 60 pixels of header and footer
    itemsPerPage = (screenHeight - 60) / 22;
    hasInfoPages = false;
    categoryIndex = 0;
    hasAboutPages = false;
    aboutPage = 0;
    infoPage = 0;
    pulseGrowing = true;
    newGamePending = false;
    cameraX = 0;
    cameraY = 0;
    tileSheet = null;
    layerCount = 0;
    tileBuffer = null;
    stripBuffer = null;
    mapCols = 0;
    mapRows = 0;
    tileWidth = 0;
    tileHeight = 0;
    headerNameCount = 0;
    // Tile size starts at 16, while the tile width and height fields above start at 0 until
    // something sets them.
    tileSize = 16;
    cameraReset = false;
    encounterSteps = 100;
    revealedChars = null;
    battleFlash = false;
    dataLoaded = false;
    flashFrame = 0;
    defeatedEnemies = null;
    isDirty = false;
    running = false;
    beastChallenge = false;
    battleType = 0;
    menuPanel = null;
    dialog = null;
    panelTiles = null;
    menuHeaderImages = null;
    portraitImages = null;
    heroNameImages = null;
    backImages = null;
    bagGroupIcons = null;
    buttonImages = null;
    bgFrameImage = null;
    coinImage = null;
    levelImage = null;
    yesImage = null;
    cursorImage = null;
    moneyIcon = null;
    pageIcons = null;
    monsterImages = null;
    equipSlotIcons = null;
    buttonImage2 = null;
    extraFrames = null;
    messageBox = null;
    lastItemId = 0;
    eventTriggered = null;
    script = null;
    waitTicks = 0;
    isBusy = false;
    drawOverlay = false;
    // Unlike the other int fields, highlightKind and secondHighlightKind start at -1 rather than 0.
    highlightKind = -1;
    secondHighlightKind = -1;
    isEventRunning = false;
    eventStep = 0;
    eventFired = false;
    activeType = 0;
    talkOpen = false;
    eventLocked = false;
    scriptRunning = false;
    inCutscene = false;
    scriptIndex = 0;
    cutsceneNumber = 0;
    autoWalking = false;
    walkTargetCol = 0; 
    walkTargetRow = 0;
    dialogLines = null;
    pendingMessage = null;
    effectFrame = 0;
    effectRunning = false;
    cgImages = null;
    effectOffset = 0;
    currentSprite = null;
    subtitleId = 0;
    dialogKind = 0;
    cursorIndex = 0;
    answers = null;
    question = null;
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

    soundPromptImage = Localizer.loadImage("/Mobile/soundY.png");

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

    okLabelImage = Localizer.loadImage("/ui/qdin.png");
    backLabelImage = Localizer.loadImage("/ui/fh.png");

    keyHintImage = Localizer.loadImage("/ajjx.png");
    // Static sprite built from a descriptor file and its image. It is replaced each time a canvas
    // is constructed.
    effectSprite = new Sprite("/sjt.sprite", "/sjt.png");

    // Overrides the 0 assigned earlier, so the canvas starts on page 1.
    playerFacing = 1;

    // The state is set before the thread starts, so the first pass of the loop already sees state
    // 0.
    setState(0);
    // The canvas itself is the Runnable, so its run method becomes the body of this thread.
    this.gameThread = new Thread(this);
    this.gameThread.start();

    // Called after the thread has started, so the loop and loadRecords can both be executing at the
    // same time.
    loadRecords();
  }

  /**
   * Nulls these references so the images and sprites can be reclaimed once nothing else points to
   * them. Any later code that uses these fields must reload them or check for null first.
   */
  private void releaseResources()
  {
    this.tileBuffer = null;
    this.attackSprite = null;
    this.flashSprite = null;
    this.comboSprite = null;

    this.worldMapBackdrop = null;
    this.stripBuffer = null;
    // Unlike the instance fields around it, this static is shared, so clearing it affects every
    // canvas.
    titleImages = null;
    this.softKeyIcons = null;
    this.hudBarImages = null;
  }
    /*
     * Draws every screen of the game from one paint method, choosing what to draw first by the static
     * screenState and then by subState: intro, sound prompt, main menu and its pages, the in-game
     * world with HUD and overlays, credits and a battle scene. Several confirm screens also read the
     * static key flags during paint, clear them with resetKeyStates and change subState or call
     * setState, so input and drawing happen in one pass. While effectRunning is set, effectParams[0]
     * selects a timed effect that advances one step per paint and calls endEffect when it
     * ends. A paused flag overrides everything with a blinking pause screen.
     */

    /**
     * All per-frame progress is kept in fields, so that paint, called again and again, can advance
     * counters such as cgFrame, effectFrame and flashFrame by one step per call.
     */
    /**
     * Shared party and hero state used by saving, loading and battles; replaced only by
     * initNewGame and filled in place by loadGameSlot.
     */
   static HeroData game;

   protected final void paint(Graphics g) {
      g.setFont(font);
      // The pause screen replaces all other drawing, including the shared overlays at the end.
      if(paused) {
         ++tickCount;
         if(tickCount > 999) {
            tickCount = 0;
         }

         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(16777215);
         g.drawString("游戏暂停", screenWidth >> 1, screenHeight / 2 - 44, 1 | 16);
         g.drawString("（请注意保存）", screenWidth >> 1, screenHeight / 2, 1 | 16);
         // tickCount % 15 <= 10 shows the prompt on 11 of every 15 frames, which makes it blink.
         if(tickCount % 15 <= 10) {
            g.drawString("按5键继续", screenWidth / 2, screenHeight - 30, 1 | 16);
         }

      } else {
         switch(screenState) {
         case 0:
            IntroScreen.drawIntro(g, this.soundPromptImage, this.logoImage, this.menuLogo, this.backgroundImage, this.logoFirst, this.logoSecond, this.logo51Image, this.logo52Image, this.splashImage, this.copyrightImage, screenWidth, screenHeight);
            // Once the intro reaches frame 80, all intro images are dropped and garbage collection
            // is requested before the switch to state 2. The frame is reset so that a later return
            // to state 0 starts over.
            if(IntroScreen.frame >= 80) {
               this.soundPromptImage = null;
               this.logoImage = null;
               this.menuLogo = null;
               this.backgroundImage = null;
               this.logoFirst = null;
               this.logoSecond = null;
               this.logo51Image = null;
               this.logo52Image = null;
               this.logo50Image = null;
               this.splashImage = null;
               this.copyrightImage = null;
               System.gc();
               this.setState(2);
               IntroScreen.frame = 0;
            }
            break;
         case 1:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(16777215);
            g.drawString("开启音乐吗？", screenWidth >> 1, (screenHeight >> 1) - 11, 1 | 16);
            g.drawString("（关闭音乐游戏更加流畅）", screenWidth >> 1, (screenHeight >> 1) + 11, 1 | 16);
            g.setColor(16777215);
            g.drawString("是", 0, screenHeight, 4 | 32);
            g.drawString("否", screenWidth, screenHeight, 8 | 32);
            break;
         case 2:
         case 7:
         case 43:
         case 45:
            // These four states share the main-screen drawing.
            this.drawLoadingScreen(g);
            break;
         case 3:
            // pulseLevel bounces by 2 per frame. Starting from 0 with pulseGrowing false, it first
            // drops to -2 and flips; after that it runs 0, 2, 4, 6, then 4, 2, 0, and repeats.
            if(this.pulseGrowing) {
               this.pulseLevel = (byte)(this.pulseLevel + 2);
               if(this.pulseLevel >= 6) {
                  this.pulseGrowing = false;
               }
            } else {
               this.pulseLevel = (byte)(this.pulseLevel - 2);
               if(this.pulseLevel <= 0) {
                  this.pulseGrowing = true;
               }
            }

            // subState 0 clears the screen and draws only the background and title image.
            if(subState == 0) {
               g.setColor(0);
               g.fillRect(0, 0, screenWidth, screenHeight);
               g.drawImage(titleImages[0], 0, 0, 0);
               g.drawImage(titleImages[1], screenWidth / 2, 107, 1 | 16);
            }

            if(subState == 4) {
               g.drawImage(titleImages[0], 0, 0, 0);
               g.drawImage(titleImages[1], screenWidth / 2, 107, 1 | 16);
               // The left arrow moves right as pulseLevel grows, and the right arrow, drawn
               // through Localizer.drawAligned, moves left by the same amount, so the pair pulses
               // toward and away from the label.
               g.drawImage(titleImages[3], screenWidth / 2 - 61 - 25 + this.pulseLevel, 277, 0);
               Localizer.drawTransformed(g, titleImages[3], (byte)2, screenWidth / 2 + 61 + 8 - this.pulseLevel, 277);
               // Centring assumes every character is as wide as one CJK glyph. A 4-character label
               // with charWidth 12 starts at (240 - 48) / 2 = 96. Item 2 is drawn in plain red;
               // the others go through drawOutlinedText.
               if(this.titleMenuIndex == 2) {
                  g.setColor(255, 0, 0);
                  g.drawString(this.mainMenuLabels[this.titleMenuIndex], (screenWidth - this.mainMenuLabels[this.titleMenuIndex].length() * font.charWidth('安')) / 2, 270, 0);
               } else {
                  Localizer.drawOutlinedString(g, this.mainMenuLabels[this.titleMenuIndex], (screenWidth - this.mainMenuLabels[this.titleMenuIndex].length() * font.charWidth('安')) / 2, 270, 0, -1, 0);
               }
            }

            // Load list: a panel 160 wide holding three slots, each two lines tall, plus 3 pixels
            // of border. With lineHeight 20 the panel is 126 tall, slot i's text sits at y + 3 +
            // 40i + 10, and the highlight bar starts at y + 3 + 40 * saveSlot.
            if(subState == 5) {
               int x = screenWidth / 2 - 80;
               int y = screenHeight / 2 - (6 + 6 * Localizer.lineHeight) / 2;
               drawPanelColored(g, this.panelTiles, x, y, 160, 6 + 6 * Localizer.lineHeight, 16449435);
               g.setColor(9876112);
               g.fillRect(x + 3, y + 3 + 2 * Localizer.lineHeight * this.saveSlot, 154, 2 * Localizer.lineHeight);

               for(int i = 0; i < 3; ++i) {
                  if(this.slotHasSave[i]) {
                     g.setColor(0);
                     g.drawString("存档" + (i + 1), screenWidth / 2, y + 3 + (i << 1) * Localizer.lineHeight + Localizer.lineHeight / 2, 1 | 16);
                  } else {
                     g.setColor(0);
                     g.drawString("无存档", screenWidth / 2, y + 3 + (i << 1) * Localizer.lineHeight + Localizer.lineHeight / 2, 1 | 16);
                  }
               }
            }

            // Exit confirm. OK returns to subState 0. Back moves to subState 101 and loads the
            // exit image only if it is not loaded yet. Because subState 101 is checked just below,
            // the exit screen is drawn in this same frame.
            if(subState == 100) {
               g.setColor(0);
               g.fillRect(0, 0, screenWidth, screenHeight);
               g.setColor(-1);
               g.drawString("确认退出", screenWidth / 2, screenHeight / 2, 1 | 16);
               g.setColor(65280);
               g.drawString("否", 3, screenHeight - 30, 0);
               g.setColor(16711680);
               g.drawString("是", screenWidth - 20, screenHeight - 30, 0);
               if(okPressed) {
                  resetKeyStates();
                  subState = 0;
               }

               if(backPressed) {
                  resetKeyStates();
                  subState = 101;
                  if(this.exitImage == null) {
                     this.exitImage = Localizer.loadImage("/Mobile/last.png");
                  }
               }
            }

            if(subState == 101) {
               this.paintExitScreen(g);
            }

            if(subState == 1) {
               this.drawHelpScreen(g);
            }

            if(subState == 2) {
               this.drawAboutScreen(g);
            }

            // Settings page: the first Chapters.values entry, followed by an on or off marker
            // chosen by soundEnabled.
            if(subState == 3) {
               g.setColor(0);
               g.fillRect(0, 0, screenWidth, screenHeight);
               drawPanel(g, this.panelTiles, 0, 0, screenWidth, screenHeight);
               Localizer.drawOutlinedString(g, "游戏设置", screenWidth >> 1, 10, 1525021, 7535032, 1 | 16);
               g.setColor(2820611);
               if(this.soundEnabled) {
                  g.drawString(Chapters.values[0] + "开", screenWidth / 2, 60, 1 | 16);
               } else {
                  g.drawString(Chapters.values[0] + "关", screenWidth / 2, 60, 1 | 16);
               }
            }

            // The dialog box height grows with the line count: 22 pixels per line plus 10.
            if(subState == 14) {
               Localizer.resetClip(g);
               this.drawDialogBox(g, 20, screenHeight / 2 - 32, screenWidth - 40, this.dialogLines.length * 22 + 10);
            }
            break;
         case 8:
            // Any exception while drawing the world is printed and ends this state's drawing for
            // the frame. The shared overlays after the switch still run.
            try {
               g.setColor(0);
               g.fillRect(0, 0, screenWidth, screenHeight);
               Localizer.resetClip(g);
               this.drawWorld(g);
               // The direction marker is hidden during scriptRunning. Otherwise it blinks, shown when
               // tickCount % 20 is 4 to 19, which is 16 of every 20 frames. targetDirection 0 to 3 places it
               // at the top, bottom, left or right edge.
               if(!this.scriptRunning && this.targetOffScreen && tickCount % 20 > 3) {
                  if(this.targetDirection == 0) {
                     effectSprite.draw(g, screenWidth / 2, 80);
                  }

                  if(this.targetDirection == 1) {
                     effectSprite.draw(g, screenWidth / 2, screenHeight - 80);
                  }

                  if(this.targetDirection == 2) {
                     effectSprite.draw(g, 20, screenHeight / 2);
                  }

                  if(this.targetDirection == 3) {
                     effectSprite.draw(g, screenWidth - 20, screenHeight / 2);
                  }
               }

               Localizer.resetClip(g);
               // HUD: the hp bar is on the left and the mp bar on the right, both measured out of
               // 300.
               if(!this.scriptRunning) {
                  g.drawImage(this.softKeyIcons[0], 2, screenHeight - 18, 0);
                  g.drawImage(this.softKeyIcons[1], screenWidth - 18, screenHeight - 18, 0);
                  g.drawImage(this.hudBarImages[2], 35, screenHeight - 25 - 5, 0);
                  Localizer.drawTransformed(g, this.hudBarImages[2], (byte)2, screenWidth - 35 - 77, screenHeight - 25 - 5);
                  // The hp fill is revealed by a clip 79 * hp / 300 wide from the bar's left end;
                  // hp 150 gives 39 pixels.
                  g.setClip(37, screenHeight - 25 - 7, 79 * game.hp / 300, 30);
                  g.drawImage(this.hudBarImages[3], 33, screenHeight - 25 - 7, 0);
                  g.drawImage(this.hudBarImages[4], 37, screenHeight - 25 + 5, 0);
                  Localizer.resetClip(g);
                  // The mp fill is clipped from the right end: the clip starts 79 minus its width
                  // into the bar, so the bar grows leftward. On a 240-wide screen with mp 150, the
                  // width is 39 and the clip spans x 164 to 203.
                  g.setClip(screenWidth - 35 - 79 - 2 + (79 - 79 * game.mp / 300), screenHeight - 25 - 7, 79 * game.mp / 300, 30);
                  g.drawImage(this.hudBarImages[5], screenWidth - 26 - 35 - 2, screenHeight - 25 - 7, 0);
                  g.drawImage(this.hudBarImages[6], screenWidth - 35 - 79 - 2, screenHeight - 25 + 5, 0);
                  Localizer.resetClip(g);
                  g.drawImage(this.hudBarImages[0], 35, screenHeight - 25, 0);
                  g.drawImage(this.hudBarImages[1], screenWidth - 26 - 35, screenHeight - 25, 0);
                  // At hp or mp of 300 or more, an extra image flashes while tickCount / 10 is even,
                  // giving 10 frames on and 10 off.
                  if(game.hp >= 300 && tickCount / 10 % 2 == 0) {
                     g.drawImage(this.hudBarImages[7], 23, screenHeight - 25 - 13, 0);
                  }

                  if(game.mp >= 300 && tickCount / 10 % 2 == 0) {
                     g.drawImage(this.hudBarImages[8], screenWidth - 26 - 35 - 11, screenHeight - 25 - 11, 0);
                  }
               }

               if(!this.scriptRunning) {
                  this.drawVerticalText(g);
               }

               // The same dialog box as in the menu, but sized by Localizer.lineHeight per line
               // plus 8.
               if(subState == 14) {
                  Localizer.resetClip(g);
                  this.drawDialogBox(g, 20, screenHeight / 2 - 32, screenWidth - 40, this.dialogLines.length * Localizer.lineHeight + 8);
               }

               if(subState == 12) {
                  this.dialog.draw(g);
               }

               // menuPanel draws only on frames where panelClosing is 0: subState 31 uses draw and
               // subState 30 uses drawOverlay.
               if(subState == 30 || subState == 31) {
                  if(subState == 31) {
                     if(panelClosing == 0) {
                        this.menuPanel.draw(g);
                     }
                  } else if(panelClosing == 0) {
                     this.menuPanel.drawOverlay(g);
                  }
               }

               // Message box: a 35-pixel-tall panel set 5 pixels in from each side, with the text
               // centred 7 pixels below its top.
               if(subState == 15) {
                  String text = this.messageBox.text;
                  int width = screenWidth - 10;
                  Localizer.resetClip(g);
                  drawPanel(g, this.panelTiles, 5, (screenHeight >> 1) - 15, width, 35);
                  g.setColor(0);
                  g.drawString(text, screenWidth >> 1, (screenHeight >> 1) - 15 + 7, 1 | 16);
               }

               if(subState == 13) {
                  this.drawMenuScreen(g);
               }

               if(subState == 17) {
                  this.drawOptionMenu(g, this.answers.length, this.cursorIndex, this.question, this.answers);
               }

               // In-game quit confirm. OK calls setState(2) to leave for the main screen; Back
               // returns to subState 13.
               if(subState == 103) {
                  g.setColor(0);
                  g.fillRect(0, 0, screenWidth, screenHeight);
                  g.setColor(-1);
                  g.drawString("是否退出", screenWidth / 2, screenHeight / 2 - 30, 1 | 16);
                  g.drawString("是", 3, screenHeight - 30, 0);
                  g.drawString("否", screenWidth - 20, screenHeight - 30, 0);
                  if(okPressed) {
                     resetKeyStates();
                     this.setState(2);
                  }

                  if(backPressed) {
                     resetKeyStates();
                     subState = 13;
                  }
               }

               // Timed effects: each paint advances the effect one step and calls
               // endEffect once it ends.
               if(this.effectRunning) {
                  int effectId = this.effectParams[0];
                  Localizer.resetClip(g);
                  switch(effectId) {
                  // Ids 1 and 2 fill the screen black or white for as long as the event stays
                  // open; these cases never call endEffect.
                  case 1:
                     g.setColor(0);
                     g.fillRect(0, 0, screenWidth, screenHeight);
                     break;
                  case 2:
                     g.setColor(16777215);
                     g.fillRect(0, 0, screenWidth, screenHeight);
                     break;
                  case 3:
                     // Screen shake: the camera moves by (-2, +2) on even steps and back by (+2,
                     // -2) on odd steps, so after an even count it ends where it started. Counting
                     // effectFrame from 0 to 11 gives 12 frames.
                     if(this.effectFrame % 2 == 0) {
                        this.cameraX -= 2;
                        this.cameraY += 2;
                     } else {
                        this.cameraX += 2;
                        this.cameraY -= 2;
                     }

                     ++this.effectFrame;
                     if(this.effectFrame > 11) {
                        this.endEffect();
                     }
                     break;
                  case 4:
                     // Counting from 0, seven steps of 5 reach 35 and end the effect.
                     this.effectOffset += 5;
                     if(this.effectOffset >= 35) {
                        this.endEffect();
                     }
                     break;
                  case 5:
                     // Strobe: a black frame on even effectFrame and a white one on odd. The
                     // effect ends once effectFrame passes 10.
                     g.setColor(16777215);
                     g.fillRect(0, 0, screenWidth, screenHeight);
                     if(this.effectFrame % 2 == 0) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                     }

                     ++this.effectFrame;
                     if(this.effectFrame > 10) {
                        this.endEffect();
                     }
                     break;
                  case 6:
                  case 8:
                  case 11:
                  case 12:
                  case 14:
                  case 15:
                  case 16:
                  case 19:
                  case 20:
                  case 21:
                  case 22:
                  case 23:
                  case 24:
                  case 25:
                  case 26:
                  case 27:
                  case 28:
                  case 33:
                     // animation of the attack sprite for each effect id
                     int[] startFrames = new int[40];
                     // Each effect id maps to a starting frame of attackSprite, and ids that are
                     // not listed, such as 27, keep the default 0. For example, id 12 starts at
                     // frame 22. The table is rebuilt every frame but read only when a new sprite
                     // is chosen.
                     startFrames[6] = 1;
                     startFrames[8] = 24;
                     startFrames[11] = 2;
                     startFrames[12] = 22;
                     startFrames[14] = 21;
                     startFrames[15] = 19;
                     startFrames[16] = 17;
                     startFrames[19] = 16;
                     startFrames[20] = 15;
                     startFrames[21] = 13;
                     startFrames[22] = 11;
                     startFrames[23] = 10;
                     startFrames[24] = 6;
                     startFrames[25] = 5;
                     startFrames[26] = 4;
                     startFrames[28] = 8;
                     startFrames[33] = 23;
                     if(this.currentSprite == null) {
                        this.currentSprite = attackSprite;
                        this.currentSprite.setAction(startFrames[effectId]);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.effectParams[1], this.cameraY + this.effectParams[2]);
                     this.currentSprite.update();
                     ++this.effectFrame;
                     // When the sprite reports finished, the event ends and currentSprite is
                     // released, so the next event chooses its own sprite.
                     if(this.currentSprite.finished) {
                        this.endEffect();
                        this.currentSprite = null;
                     }
                     break;
                  case 7:
                     if(this.currentSprite == null) {
                        this.currentSprite = flashSprite;
                        this.currentSprite.setAction(0);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.effectParams[1], this.cameraY + this.effectParams[2]);
                     this.currentSprite.update();
                     if(this.currentSprite.finished) {
                        this.endEffect();
                        this.currentSprite = null;
                     }
                     break;
                  case 9:
                     // The reverse of effect 4: it counts effectOffset down by 5 until it reaches
                     // 0 or less.
                     this.effectOffset -= 5;
                     if(this.effectOffset <= 0) {
                        this.endEffect();
                     }
                     break;
                  case 10:
                     // Fade with black at alphaLevel, which these two cases step by 10 each frame.
                     drawRgbFade(g, 0, 0, 0, screenWidth, screenHeight);
                     alphaLevel -= 10;
                     if(alphaLevel <= 0) {
                        this.endEffect();
                     }
                     break;
                  case 13:
                     drawRgbFade(g, 0, 0, 0, screenWidth, screenHeight);
                     alphaLevel += 10;
                     if(alphaLevel >= 255) {
                        this.endEffect();
                     }
                     break;
                  case 17:
                     this.effectOffset = 30;
                     // Runs until CurtainEffect.draw returns false. Effects 17 and 18 differ only
                     // in the second boolean argument.
                     if(!CurtainEffect.draw(g, true, true, 3, 0, 0, 240, 320, 0, 3, 20)) {
                        this.endEffect();
                     }
                     break;
                  case 18:
                     if(!CurtainEffect.draw(g, true, false, 3, 0, 0, 240, 320, 0, 3, 20)) {
                        this.endEffect();
                     }
                     break;
                  case 29:
                  case 30:
                     // Ids 29 and 30 map to frames 1 and 0 through effectId - 29. The sprite is loaded
                     // from resources on the first frame of the effect.
                     startFrames = new int[]{1, 0};
                     if(this.currentSprite == null) {
                        this.currentSprite = new Sprite("/spr/chong.sprite", "/spr/chong.png");
                        this.currentSprite.setAction(startFrames[effectId - 29]);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.effectParams[1], this.cameraY + this.effectParams[2]);
                     this.currentSprite.update();
                     ++this.effectFrame;
                     if(this.currentSprite.finished) {
                        this.endEffect();
                        this.currentSprite = null;
                     }
                     break;
                  case 31:
                     if(this.currentSprite == null) {
                        this.currentSprite = new Sprite("/spr/baozh.sprite", "/spr/baozh.png");
                        this.currentSprite.setAction(0);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.effectParams[1], this.cameraY + this.effectParams[2]);
                     this.currentSprite.update();
                     ++this.effectFrame;
                     if(this.currentSprite.finished) {
                        this.endEffect();
                        this.currentSprite = null;
                     }
                     break;
                  case 32:
                     if(this.currentSprite == null) {
                        this.currentSprite = new Sprite("/spr/baoji.sprite", "/spr/baoji.png");
                        this.currentSprite.setAction(0);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.effectParams[1], this.cameraY + this.effectParams[2]);
                     this.currentSprite.update();
                     ++this.effectFrame;
                     if(this.currentSprite.finished) {
                        this.endEffect();
                        this.currentSprite = null;
                     }
                     break;
                  case 34:
                  case 35:
                  case 36:
                  case 37:
                     // Ids 34 to 37 choose comboSprite frames 0 to 3 through effectId - 34.
                     startFrames = new int[]{0, 1, 2, 3};
                     if(this.currentSprite == null) {
                        this.currentSprite = comboSprite;
                        this.currentSprite.setAction(startFrames[effectId - 34]);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.effectParams[1], this.cameraY + this.effectParams[2]);
                     this.currentSprite.update();
                     ++this.effectFrame;
                     if(this.currentSprite.finished) {
                        this.endEffect();
                        this.currentSprite = null;
                     }
                     break;
                  case 38:
                     if(this.currentSprite == null) {
                        this.currentSprite = new Sprite("/spr/wuya.sprite", "/spr/wuya.png");
                        this.currentSprite.setAction(0);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.effectParams[1], this.cameraY + this.effectParams[2]);
                     this.currentSprite.update();
                     ++this.effectFrame;
                     if(this.currentSprite.finished) {
                        this.endEffect();
                        this.currentSprite = null;
                     }
                     break;
                  case 39:
                     if(this.currentSprite == null) {
                        this.currentSprite = new Sprite("/spr/xue.sprite", "/spr/xue.png");
                        this.currentSprite.setAction(0);
                     }

                     // Effect 39 blacks out the screen and centres its sprite, ignoring the camera
                     // and the offsets.
                     g.setColor(0);
                     g.fillRect(0, 0, screenWidth, screenHeight);
                     this.currentSprite.draw(g, screenWidth / 2, screenHeight / 2);
                     this.currentSprite.update();
                     ++this.effectFrame;
                     if(this.currentSprite.finished) {
                        this.endEffect();
                        this.currentSprite = null;
                     }
                  }
               }

               Localizer.resetClip(g);
               // Battle flash: flashFrame alternates white and black frames and switches to state 45
               // on the twelfth frame. flashFrame resets whenever the flag is off, so each flash
               // counts from 0.
               if(this.battleFlash) {
                  ++this.flashFrame;
                  g.setColor(16777215);
                  g.fillRect(0, 0, screenWidth, screenHeight);
                  if(this.flashFrame % 2 == 0) {
                     g.setColor(0);
                     g.fillRect(0, 0, screenWidth, screenHeight);
                  }

                  if(this.flashFrame == 12) {
                     this.setState(45);
                  }
               } else {
                  this.flashFrame = 0;
               }

               // Letterbox bars 30 pixels tall at the top and bottom during scriptRunning, unless
               // inCutscene is set.
               if(this.scriptRunning && !this.inCutscene) {
                  Localizer.resetClip(g);
                  g.setColor(0);
                  g.fillRect(0, 0, screenWidth, 30);
                  g.setColor(0);
                  g.fillRect(0, screenHeight - 30, screenWidth, 30);
               }

               if(subState == 16) {
                  this.drawSubtitles(g);
               }

               if(subState == 10) {
                  g.setClip(0, 0, screenWidth, screenHeight);
                  // panelY is the top of the two-line hint panel at the screen bottom, 2 * lineHeight +
                  // 8 tall.
                  int panelY = screenHeight - (2 * Localizer.lineHeight + 8);
                  // speakerId from 1 to 4 selects a banner that rests on top of the panel. Banner
                  // 1 sits at the left edge through drawAligned; the others are right-aligned.
                  if(this.speakerId <= 4) {
                     if(this.speakerId == 1) {
                        Localizer.drawTransformed(g, this.portraitImages[this.speakerId - 1], (byte)2, 0, panelY - this.portraitImages[this.speakerId - 1].getHeight());
                     } else {
                        g.drawImage(this.portraitImages[this.speakerId - 1], screenWidth - this.portraitImages[this.speakerId - 1].getWidth(), panelY - this.portraitImages[this.speakerId - 1].getHeight(), 0);
                     }
                  }

                  Localizer.resetClip(g);
                  drawPanel(g, this.panelTiles, 0, panelY, screenWidth, 2 * Localizer.lineHeight + 8);
                  if(this.speakerId != 127) {
                     // The name box is string width plus 18 wide and lineHeight plus 8 tall, just
                     // above the panel. For speakerId 1 it is right-aligned 2 pixels from the
                     // edge with 9 pixels of padding; otherwise it sits at x 2 with the text at x
                     // 11. The value 127 skips the box.
                     if(this.speakerId == 1) {
                        drawPanelColored(g, this.panelTiles, 0 + screenWidth - (font.stringWidth(this.labels[this.speakerId - 1]) + 18) - 2, panelY - (Localizer.lineHeight + 8) - 2, font.stringWidth(this.labels[this.speakerId - 1]) + 18, Localizer.lineHeight + 8, 1659439);
                        g.setColor(15002844);
                        g.drawString(this.labels[this.speakerId - 1], 0 + screenWidth - (font.stringWidth(this.labels[this.speakerId - 1]) + 18) - 2 + 9, panelY - (Localizer.lineHeight + 8) - 2 + 4, 0);
                     } else {
                        drawPanelColored(g, this.panelTiles, 2, panelY - (Localizer.lineHeight + 8) - 2, font.stringWidth(this.labels[this.speakerId - 1]) + 18, Localizer.lineHeight + 8, 1659439);
                        g.setColor(15002844);
                        g.drawString(this.labels[this.speakerId - 1], 11, panelY - (Localizer.lineHeight + 8) - 2 + 4, 0);
                     }
                  }

                  // Centres a text row one column narrower than the screen. With width 240 and
                  // columnWidth 16, 240 / 16 = 15 columns, 14 * 16 = 224, so the offset is (240 -
                  // 224) / 2 = 8.
                  int xOffset = (screenWidth - (screenWidth / Localizer.charWidth - 1) * Localizer.charWidth) / 2;
                  // Two lines are shown from hintIndex while a following line exists; on the last
                  // hint only one line is drawn.
                  if(this.hintIndex < this.hints.length - 1) {
                     drawHighlightedText(g, this.hints[this.hintIndex], xOffset + 0, panelY + 4, 6047800, 16711680, this.revealedChars[0]);
                     drawHighlightedText(g, this.hints[this.hintIndex + 1], xOffset + 0, panelY + 4 + Localizer.lineHeight, 6047800, 16711680, this.revealedChars[1]);
                  } else if(this.hintIndex == this.hints.length - 1) {
                     drawHighlightedText(g, this.hints[this.hintIndex], xOffset + 0, panelY + 4, 6047800, 16711680, this.revealedChars[0]);
                  }

                  inputLocked = false;
               }

               // cg view: cgFrame counts paints, the images appear in turn after frames 5, 10 and
               // 15, and the skip prompt appears after frame 25.
               if(cgMode) {
                  Localizer.resetClip(g);
                  g.setColor(0);
                  g.fillRect(0, 0, screenWidth, screenHeight);
                  g.drawImage(this.cgImages[0], screenWidth >> 1, 10, 1 | 16);
                  ++this.cgFrame;
                  if(this.cgFrame > 5) {
                     g.drawImage(this.cgImages[1], screenWidth >> 1, 180, 1 | 16);
                  }

                  if(this.cgFrame > 10) {
                     g.drawImage(this.cgImages[2], screenWidth >> 1, 216, 1 | 16);
                  }

                  if(this.cgFrame > 15) {
                     g.drawImage(this.cgImages[3], screenWidth >> 1, 253, 1 | 16);
                  }

                  if(this.cgFrame > 25) {
                     Localizer.drawOutlinedString(g, "按右键跳过", screenWidth - 5, screenHeight - 5, 14125633, 16777215, 8 | 32);
                  }

                  inputLocked = false;
                  // Back skips only during scriptRunning. It releases the cg images, sets inputLocked,
                  // drops the current sprite, advances scriptIndex and resets cgFrame for the next
                  // cg.
                  if(backPressed) {
                     resetKeyStates();
                     if(this.scriptRunning) {
                        this.cgImages = null;
                        inputLocked = true;
                        this.currentSprite = null;
                        ++this.scriptIndex;
                        this.cgFrame = 0;
                     }
                  }
               }
               break;
            } catch (Exception e) {
               e.printStackTrace();
               break;
            }
         case 44:
            this.paintStoryPages(g);
            break;
         case 46:
            this.scene.draw(g);
            break;
         case 47:
            this.drawLoadingScreen(g);
            break;
         default:
            break;
         }

         // Overlays shared by every state: the two corner images are drawn unless subState 12 has
         // the dialog up.
         Localizer.resetClip(g);
         if(subState != 12) {
            if(this.leftSoftKeyImage != null) {
               g.drawImage(this.leftSoftKeyImage, 15, screenHeight - this.leftSoftKeyImage.getHeight() - 4, 0);
            }

            if(this.rightSoftKeyImage != null) {
               g.drawImage(this.rightSoftKeyImage, screenWidth - this.rightSoftKeyImage.getWidth() - 15, screenHeight - this.rightSoftKeyImage.getHeight() - 4, 0);
            }
         }

         // blackedOut blacks out the frame, except in states 2, 7, 43 and 45.
         if(this.blackedOut && screenState != 7 && screenState != 2 && screenState != 43 && screenState != 45) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
         }

      }
   }
    /*
     * Draws the game's menus, popups, dialog boxes, paged about and chapter text, loading screen and
     * dark overlay on an MIDP Canvas, and regroups inventory items by kind. Layout is centred on
     * screenWidth and screenHeight. Panels are built from three border tiles drawn plain and through
     * Localizer.drawTransformed around a filled interior: img[0] is used at the corners, img[1] along
     * the top and bottom, img[2] along the sides. drawMenuScreen picks its popup from currentScreen.
     * The paging fields, selection indices, tickCount, alphaLevel and loadingStep are shared state that is
     * read, not changed, by these drawing methods.
     */
    public static int sharedState = 0;

    // 刷新各条目后按类别重建物品列表
    static void rebuildObjectLists() {
        // Two-pass bucket sort: first count items per group and allocate exact-size arrays, then
        // reset the counts and reuse them as write cursors. Kinds 0, 1, 2, 3 and 6 go to
        // firstGroup, 4 to secondGroup, 5 to thirdGroup; any other kind is left only in allItems.
        // For kinds [0, 4, 6, 5] the counts end as [2, 1, 1].
        int i;
        // Every entry is reset and then refreshed, and game.rebuildItems() runs, before the inventory
        // lists are rebuilt.
        for (i = 0; i < game.heroRows.length; i++) {
            game.loadCompanion(game.heroRows[i][0]);
            game.rebuildSkills(game.heroRows[i][0]);
        }
        game.rebuildItems();
        Inventory inventory = game.inventory;
        // Cleared first, so allItems stays null when there is no itemData.
        inventory.allItems = null;
        if (inventory.items != null) {
            for (i = 0; i < inventory.groupCounts.length; i++)
                inventory.groupCounts[i] = 0;
            inventory.allItems = new Cell[inventory.items.length];
            for (i = 0; i < inventory.allItems.length; i++) {
                inventory.allItems[i] = new Cell(inventory.items[i][0], inventory.items[i][1]);
                if (inventory.allItems[i].kind == 0 || inventory.allItems[i].kind == 1 || inventory.allItems[i].kind == 2 || inventory.allItems[i].kind == 3 || inventory.allItems[i].kind == 6) {
                    inventory.groupCounts[0]++;
                } else if (inventory.allItems[i].kind == 4) {
                    inventory.groupCounts[1]++;
                } else if (inventory.allItems[i].kind == 5) {
                    inventory.groupCounts[2]++;
                }
            }
            // A group with no items is not reassigned and keeps whatever array it held before.
            if (inventory.groupCounts[0] != 0) {
                inventory.firstGroup = new Cell[inventory.groupCounts[0]];
            }
            if (inventory.groupCounts[1] != 0) {
                inventory.secondGroup = new Cell[inventory.groupCounts[1]];
            }
            if (inventory.groupCounts[2] != 0) {
                inventory.thirdGroup = new Cell[inventory.groupCounts[2]];
            }
            // The counts are zeroed again so they can index the fill; after this loop they equal
            // the first-pass totals.
            for (i = 0; i < inventory.groupCounts.length; i++) {
                inventory.groupCounts[i] = 0;
            }
            for (i = 0; i < inventory.allItems.length; i++) {
                if (inventory.allItems[i].kind == 0 || inventory.allItems[i].kind == 1 || inventory.allItems[i].kind == 2 || inventory.allItems[i].kind == 3 || inventory.allItems[i].kind == 6) {
                    inventory.firstGroup[inventory.groupCounts[0]++] = inventory.allItems[i];
                } else if (inventory.allItems[i].kind == 4) {
                    inventory.secondGroup[inventory.groupCounts[1]++] = inventory.allItems[i];
                } else if (inventory.allItems[i].kind == 5) {
                    inventory.thirdGroup[inventory.groupCounts[2]++] = inventory.allItems[i];
                }
            }
        }
    }

    public static void fillHighlightBar(Graphics g, int x, int y) {
        g.setColor(0xB0A068);
        g.fillRect(x, y, 124, 24);
    }

    public static void drawFrameBar(Graphics g, int x, int y) {
        g.setColor(0xB0A068);
        g.fillRect(x, y, 126, 24);
        g.setColor(0x684034);
        g.fillRect(x, y + 1, 126, 23);
    }

    /**
     * Clips to w by 16 and draws one more tile than w / 16, so a partial last tile is still
     * covered. For example, w 40 draws 3 tiles covering 48 pixels, and the clip cuts them to 40.
     */
    public static void drawTiledRow(Graphics g, Image tile, int x, int y, int w) {
        int tileCount;
        g.setClip(x, y, w, 16);
        tileCount = 1 + w / 16;
        for (int i = 0; i < tileCount; i++) g.drawImage(tile, x + i * 16, y, 0);
        Localizer.resetClip(g);
    }

    public static void drawTiledColumn(Graphics g, Image tile, int x, int y, int h) {
        // The clip height is fixed at 121 whatever h is; eight 16-pixel tiles span 128 pixels and
        // are cut by the clip.
        g.setClip(x, y, 16, 121);
        for (int i = 0; i < 8; i++) g.drawImage(tile, x, y + (i << 4), Graphics.TOP | Graphics.LEFT);
        Localizer.resetClip(g);
    }

    /*边框*/
    public static void drawPanel(Graphics g, Image[] img, int x, int y, int w, int h) {
        int i;
        // Edge tiles start at i 1 and stop before w / 16, leaving the first and last 16 pixels for
        // the corners. With w 176, top tiles sit at x + 16 through x + 160. When h is 16 the
        // bottom row is drawn at y + 8, overlapping the top row, so a one-tile-high bar still
        // shows both edges.
        g.setClip(x, y, w, h);
        g.setColor(0xDFD37F);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        for (i = 1; i < w / 16; i++) {
            g.drawImage(img[1], x + i * 16, y, 0);
            if (h == 16) Localizer.drawTransformed(g, img[1], (byte) 1, x + i * 16, y + 8);
            else Localizer.drawTransformed(g, img[1], (byte) 1, x + i * 16, y + h - 16);
        }
        for (i = 1; i < h / 16; i++) {
            g.drawImage(img[2], x, y + (i << 4), Graphics.TOP | Graphics.LEFT);
            Localizer.drawTransformed(g, img[2], (byte) 2, x + w - 16, y + (i << 4));
        }
        // Corners are drawn after the edges so they cover the ends of the edge runs.
        g.drawImage(img[0], x, y, Graphics.TOP | Graphics.LEFT);
        Localizer.drawTransformed(g, img[0], (byte) 2, x + w - 16, y);
        if (h == 16) {
            Localizer.drawTransformed(g, img[0], (byte) 1, x, y + 8);
            Localizer.drawTransformed(g, img[0], (byte) 3, x + w - 16, y + 8);
        } else {
            Localizer.drawTransformed(g, img[0], (byte) 1, x, y + h - 16);
            Localizer.drawTransformed(g, img[0], (byte) 3, x + w - 16, y + h - 16);
        }
        Localizer.resetClip(g);
    }

    /*游戏背景*/
    public static void drawFullPanel(Graphics g, Image[] img, int x, int y, int w, int h) {
        int i;
        // The size is fixed at 176 by 208 regardless of w and h, with ten top or bottom edge tiles
        // and twelve side tiles. No interior fill is drawn, so whatever is underneath stays
        // visible.
        g.setClip(x, y, 176, 208);
        for (i = 1; i < 11; i++) {
            g.drawImage(img[1], x + i * 16, y, 0);
            Localizer.drawTransformed(g, img[1], (byte) 1, x + i * 16, y + 208 - 16);
        }
        for (i = 1; i < 13; i++) {
            g.drawImage(img[2], x, y + (i << 4), Graphics.TOP | Graphics.LEFT);
            Localizer.drawTransformed(g, img[2], (byte) 2, x + 176 - 16, y + (i << 4));
        }
        g.drawImage(img[0], x, y, Graphics.TOP | Graphics.LEFT);
        Localizer.drawTransformed(g, img[0], (byte) 2, x + 176 - 16, y);
        Localizer.drawTransformed(g, img[0], (byte) 1, x, y + 208 - 16);
        Localizer.drawTransformed(g, img[0], (byte) 3, x + 176 - 16, y + 208 - 16);
        Localizer.resetClip(g);
    }

    public static void drawPanelColored(Graphics g, Image[] img, int x, int y, int w, int h, int color) {
        int i;
        // Same tiling as drawPanel, except the interior fill colour is passed in.
        g.setClip(x, y, w, h);
        g.setColor(color);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        for (i = 1; i < w / 16; i++) {
            g.drawImage(img[1], x + i * 16, y, 0);
            if (h == 16) Localizer.drawTransformed(g, img[1], (byte) 1, x + i * 16, y + 8);
            else Localizer.drawTransformed(g, img[1], (byte) 1, x + i * 16, y + h - 16);
        }
        for (i = 1; i < h / 16; i++) {
            g.drawImage(img[2], x, y + (i << 4), Graphics.TOP | Graphics.LEFT);
            Localizer.drawTransformed(g, img[2], (byte) 2, x + w - 16, y + (i << 4));
        }
        g.drawImage(img[0], x, y, Graphics.TOP | Graphics.LEFT);
        Localizer.drawTransformed(g, img[0], (byte) 2, x + w - 16, y);
        if (h == 16) {
            Localizer.drawTransformed(g, img[0], (byte) 1, x, y + 8);
            Localizer.drawTransformed(g, img[0], (byte) 3, x + w - 16, y + 8);
        } else {
            Localizer.drawTransformed(g, img[0], (byte) 1, x, y + h - 16);
            Localizer.drawTransformed(g, img[0], (byte) 3, x + w - 16, y + h - 16);
        }
        Localizer.resetClip(g);
    }

    public static void drawProgressBar(Graphics g, int index, int count, int x, int y, int w, int h) {
        g.setColor(0x684034);
        // Draws a 4-pixel-wide track of height h, then a 2-pixel marker whose offset is (h - 2) *
        // index / count and whose length is (h - 2) / count. For example, h 42, index 1 and count 4 place a
        // 10-pixel marker 11 pixels down. A count of 0 throws ArithmeticException, and w is not read.
        g.fillRect(x, y, 4, h);
        g.setColor(0x34BFE8);
        g.fillRect(x + 1, y + 1 + (h - 2) * index / count, 2, (h - 2) / count);
    }

    /**
     * 绘制主菜单及其弹出框，内容由currentScreen决定
     */
    private void drawMenuScreen(Graphics g) {
        // Centres the fixed 176 by 208 panel; the background image sits 22 pixels above it, and a
        // strip of backImages[2] is tiled across the top row.
        int panelX = (screenWidth - 176) / 2, panelY = (screenHeight - 208) / 2;
        g.drawImage(menuHeaderImages[0], panelX, panelY - 22, 0);
        for (int i = 0; i < screenWidth / 16; i++) {
            g.drawImage(backImages[2], i * 16, 0, 0);
        }
        drawPanelColored(g, panelTiles, panelX, panelY, 176, 208, 0xDFD37F);
        // Vertical padding that centres the menu list inside the 208-pixel panel. For example, 5
        // items with lineHeight 20 give (208 - 100) / 2 = 54.
        int pagePadding = (208 - menuItems.length * Localizer.lineHeight) / 2;
        if (currentScreen == 0) {
            for (int i = 0; i < menuItems.length; i++) {
                // The selected item gets a filled bar behind it and a darker text colour.
                if (menuIndex == i) {
                    g.setColor(0xB0A068);
                    g.fillRect(panelX + 4, panelY + pagePadding + Localizer.lineHeight * i, 168, Localizer.lineHeight);
                    g.setColor(0x050064);
                    g.drawString(menuItems[i], screenWidth >> 1, panelY + pagePadding + Localizer.lineHeight * i, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.setColor(0x694D6F);
                    g.drawString(menuItems[i], screenWidth >> 1, panelY + pagePadding + Localizer.lineHeight * i, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
        // The chapter screen first fills the whole screen black, so it hides the menu panel drawn
        // above.
        if (currentScreen == 50) {
            drawHelpScreen(g);
        }
        if (currentScreen == 1) {
            int boxWidth = 160;
            int boxHeight = 26;
            int boxX = screenWidth / 2 - boxWidth / 2;
            int boxY = screenHeight / 2 - boxHeight / 2;
            drawPanelColored(g, panelTiles, boxX, boxY, boxWidth, boxHeight, 0xDFD37F);
            g.setColor(0);
            if (soundEnabled) {
                g.drawString("音乐开启", screenWidth / 2, boxY + 3, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString("音乐关闭", screenWidth / 2, boxY + 3, Graphics.HCENTER | Graphics.TOP);
            }
        }
        if (currentScreen == 2 || currentScreen == 3) {
            // Six lines tall, two per save slot, plus a 3-pixel margin top and bottom. For
            // example, lineHeight 20 gives 126, centred at y 97 on a 320-pixel screen.
            int boxHeight = 6 + 6 * Localizer.lineHeight;
            int boxWidth = 160;
            int boxX = screenWidth / 2 - boxWidth / 2;
            int boxY = screenHeight / 2 - boxHeight / 2;
            drawPanelColored(g, panelTiles, boxX, boxY, boxWidth, boxHeight, 0xDFD37F);
            g.setColor(0x96B290);
            g.fillRect(boxX + 3, boxY + 3 + 2 * Localizer.lineHeight * saveSlot, boxWidth - 6, 2 * Localizer.lineHeight);
            // Only three slots are drawn, so slotHasSave must hold at least three entries. Each
            // label sits half a line into its two-line band.
            for (int i = 0; i < 3; i++) {
                if (slotHasSave[i]) {
                    g.setColor(0);
                    g.drawString(new StringBuffer("存档").append(i + 1).toString(), screenWidth / 2, boxY + 3 + (i << 1) * Localizer.lineHeight + Localizer.lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.setColor(0);
                    g.drawString("无存档", screenWidth / 2, boxY + 3 + (i << 1) * Localizer.lineHeight + Localizer.lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
        // Confirmation popup; the yes and no labels are baseline-anchored 15 pixels in from the
        // lower corners.
        if (currentScreen == 20) {
            int boxHeight = 6 + 6 * Localizer.lineHeight;
            int boxWidth = 160;
            int boxX = screenWidth / 2 - boxWidth / 2;
            int boxY = screenHeight / 2 - boxHeight / 2;
            drawPanelColored(g, panelTiles, boxX, boxY, boxWidth, boxHeight, 0xDFD37F);
            g.setColor(0);
            g.drawString("是否存档？", screenWidth / 2, boxY + 11, Graphics.HCENTER | Graphics.TOP);
            g.drawString("是", boxX + 15, boxY + boxHeight - 15, Graphics.LEFT | Graphics.BASELINE);
            g.drawString("否", boxX + boxWidth - 15, boxY + boxHeight - 15, Graphics.RIGHT | Graphics.BASELINE);
        }
        if (currentScreen == 30) {
            int boxHeight = 6 + 6 * Localizer.lineHeight;
            int boxWidth = 160;
            int boxX = screenWidth / 2 - boxWidth / 2;
            int boxY = screenHeight / 2 - boxHeight / 2;
            drawPanelColored(g, panelTiles, boxX, boxY, boxWidth, boxHeight, 0xDFD37F);
            g.setColor(0);
            g.drawString("是否读档？", screenWidth / 2, boxY + 11, Graphics.HCENTER | Graphics.TOP);
            g.drawString("是", boxX + 15, boxY + boxHeight - 15, Graphics.LEFT | Graphics.BASELINE);
            g.drawString("否", boxX + boxWidth - 15, boxY + boxHeight - 15, Graphics.RIGHT | Graphics.BASELINE);
        }
        // A 26-pixel-high box fits a single line of text with a 3-pixel top margin.
        if (currentScreen == 10) {
            int boxWidth = 160;
            int boxHeight = 26;
            int boxX = screenWidth / 2 - boxWidth / 2;
            int boxY = screenHeight / 2 - boxHeight / 2;
            drawPanelColored(g, panelTiles, boxX, boxY, boxWidth, boxHeight, 0xDFD37F);
            g.setColor(0);
            g.drawString("存档成功", screenWidth / 2, boxY + 3, Graphics.HCENTER | Graphics.TOP);
        }
        if (currentScreen == 11) {
            int boxWidth = 160;
            int boxHeight = 26;
            int boxX = screenWidth / 2 - boxWidth / 2;
            int boxY = screenHeight / 2 - boxHeight / 2;
            drawPanelColored(g, panelTiles, boxX, boxY, boxWidth, boxHeight, 0xDFD37F);
            g.setColor(0);
            g.drawString("没有存档！", screenWidth / 2, boxY + 3, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * 绘制对话框；mode小于3时框体逐步展开，展开后显示文本
     */
    private void drawDialogBox(Graphics g, int boxX, int boxY, int boxWidth, int boxHeight) {
        // In the pending-action form, the box always spans the full width and is one line taller,
        // so the yes and no labels fit below the text. The parameter boxWidth is used as the box
        // width, boxHeight as its height, and the left edge is always 20.
        if (yesNoPrompt) {
            drawPanel(g, panelTiles, 20, boxY, boxWidth, boxHeight + Localizer.lineHeight);
            g.setColor(dialogTextColor);
            for (int i = 0; i < dialogLines.length; i++) {
                g.drawString(dialogLines[i], screenWidth / 2, boxY + 4 + i * Localizer.lineHeight, 17);
            }
            g.drawString("是", 20 + 3, boxY + boxHeight + Localizer.lineHeight - 3, Graphics.LEFT | Graphics.BASELINE);
            g.drawString("否", 20 + boxWidth - 3, boxY + boxHeight + Localizer.lineHeight - 3, Graphics.RIGHT | Graphics.BASELINE);
            return;
        }
        // tickCount steps the opening animation: 0 or less draws 30 percent of the width, 1 draws 60, 2
        // draws 90, all centred, and the text appears only from 3. For example, boxWidth 200 at tickCount
        // 0 gives width 60 at x 90.
        if (tickCount <= 0) {
            drawPanel(g, panelTiles, 20 + (boxWidth - boxWidth * 3 / 10) / 2, boxY, boxWidth * 3 / 10, boxHeight);
            return;
        }
        if (tickCount < 2) {
            drawPanel(g, panelTiles, 20 + (boxWidth - boxWidth * 6 / 10) / 2, boxY, boxWidth * 6 / 10, boxHeight);
            return;
        }
        if (tickCount < 3) {
            drawPanel(g, panelTiles, 20 + (boxWidth - boxWidth * 9 / 10) / 2, boxY, boxWidth * 9 / 10, boxHeight);
            return;
        }
        drawPanel(g, panelTiles, 20, boxY, boxWidth, boxHeight);
        g.setColor(dialogTextColor);
        // Anchor 17 is HCENTER | TOP, so each line is centred on the screen and spaced by
        // lineHeight.
        for (int i = 0; i < dialogLines.length; i++) {
            g.drawString(dialogLines[i], screenWidth / 2, boxY + 4 + i * Localizer.lineHeight, 17);
        }
    }

    /**
     * 关于界面
     */
    private void drawAboutScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawPanel(g, panelTiles, 0, 0, screenWidth, screenHeight);
        // 绘制标题
        Localizer.drawOutlinedString(g, "关于", (screenWidth >> 1), 10, 0x17451D, 0x72F9B8, 17);
        g.setColor(0);
        if (aboutLines != null) {
            if (aboutPage < aboutLines.length / itemsPerPage) {
                for (int i = 0 + aboutPage * itemsPerPage; i < 0 + aboutPage * itemsPerPage + itemsPerPage; i++) {
                    g.drawString(aboutLines[i], screenWidth >> 1, 32 + (i - aboutPage * itemsPerPage) * 22, 17);
                }
            } else {
                for (int i = 0 + aboutPage * itemsPerPage; i < 0 + aboutPage * itemsPerPage + aboutLines.length % itemsPerPage; i++) {
                    g.drawString(aboutLines[i], screenWidth >> 1, 32 + (i - aboutPage * itemsPerPage) * 22, 17);
                }
            }
        }
        if (hasAboutPages) {
            Localizer.drawOutlinedString(g, "翻页", 20, screenHeight - 25, 0x17451D, 0x72F9B8, 0);
        }
    }

    /**
     * 简介界面，按分类分页显示
     */
    private void drawHelpScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawPanel(g, panelTiles, 0, 0, screenWidth, screenHeight);
        Localizer.drawOutlinedString(g, Chapters.helpTitles[categoryIndex], (screenWidth >> 1), 10, 0x17451D, 0x72F9B8, 17);
        // The title is centred, so placing each arrow 10 pixels plus the full title width from the
        // centre keeps both arrows clear of the text.
        Localizer.drawTransformed(g, arrowImage, (byte) 4, ((screenWidth >> 1) - 10 - font.stringWidth(Chapters.helpTitles[categoryIndex])), 12);
        Localizer.drawTransformed(g, arrowImage, (byte) 7, ((screenWidth >> 1) + 10 + font.stringWidth(Chapters.helpTitles[categoryIndex])), 12);
        if (helpLines != null) {
            // Uses the same full-page and remainder paging as the about screen, with outlined text
            // left-aligned at x 20.
            if (infoPage < helpLines.length / itemsPerPage) {
                for (int i = 0 + infoPage * itemsPerPage; i < 0 + infoPage * itemsPerPage + itemsPerPage; i++) {
                    Localizer.drawOutlinedString(g, helpLines[i], 20, 32 + (i - infoPage * itemsPerPage) * 22, 0xE98213, 0, 0);
                }
            } else {
                for (int i = 0 + infoPage * itemsPerPage; i < 0 + infoPage * itemsPerPage + helpLines.length % itemsPerPage; i++) {
                    Localizer.drawOutlinedString(g, helpLines[i], 20, 32 + (i - infoPage * itemsPerPage) * 22, 0xE98213, 0, 0);
                }
            }

        }
        g.setColor(0);
        // 绘制“更多”提示
        if (hasInfoPages) {
            Localizer.drawOutlinedString(g, "更多", 20, screenHeight - 25, 0x17451D, 0x72F9B8, 0);
        }
    }

    /**
     * 逐行绘制半透明黑色遮罩，透明度取自alphaLevel
     */
    public static final void drawRgbFade(Graphics g, int x, int extra, int y, int width, int height) {

        int count = width;
        int rgb = 0;
        int[] rowPixels = new int[count << 2];
        int i = 0;
        while (i < count) {
            // Alpha 128 - (-127 + alphaLevel) works out to 255 - alphaLevel; the colour is black
            // because rgb is 0.
            int pixel = rgb | (128 - (-127 + alphaLevel)) << 24;
            rowPixels[i] = pixel;
            rowPixels[i] = pixel;
            rowPixels[i] = pixel;
            rowPixels[i] = pixel;
            ++i;
        }
        // Draws one pixel row at a time from the left edge, with processAlpha set to true so the
        // colour underneath shows through.
        for (int j = y; j < y + height; ++j) {
            int rows;
            g.drawRGB(rowPixels, 0, width, 0, j, width, ((rows = y + height - (j - y)) > 1) ? 1 : rows,
                    true);
        }
    }

    /**
     * 加载界面
     */
    private void drawLoadingScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (tipLines != null) {
            g.setColor(0xffffff);
            for (int i = 0; i < tipLines.length; i++) {
                // The x offset centres a block two characters narrower than the screen. For
                // example, charWidth 12 on a 240-pixel screen fits 20 characters, so the block is
                // 18 * 12 = 216 pixels wide at x 12.
                drawHighlightedText(g, tipLines[i], (screenWidth - (screenWidth / Localizer.charWidth - 2) * Localizer.charWidth) / 2, 50 + i * 20, -1, 0xff0000, tipLines[i].length());

            }
        }
        g.setColor(0xffffff);
        // loadingStep % 3 cycles the label through one, two and three dots.
        if (loadingStep % 3 == 0) {
            g.drawString("加载中.", screenWidth / 2 - Localizer.charWidth, screenHeight - 50, Graphics.LEFT | Graphics.BASELINE);
        }
        if (loadingStep % 3 == 1) {
            g.drawString("加载中..", screenWidth / 2 - Localizer.charWidth, screenHeight - 50, Graphics.LEFT | Graphics.BASELINE);
        }
        if (loadingStep % 3 == 2) {
            g.drawString("加载中...", screenWidth / 2 - Localizer.charWidth, screenHeight - 50, Graphics.LEFT | Graphics.BASELINE);

        }
        g.setColor(0xB5BDC8);
        // A 3-pixel grey track, then a 2-pixel and a 1-pixel coloured row, both screenWidth *
        // loadingStep / 10 wide. For example, loadingStep 5 fills 120 of 240 pixels.
        g.fillRect(0, screenHeight - 40, screenWidth, 3);
        g.setColor(0x6cff);
        g.fillRect(0, screenHeight - 40, screenWidth * loadingStep / 10, 2);
        g.setColor(0x45A3);
        g.fillRect(0, screenHeight - 40 + 2, screenWidth * loadingStep / 10, 1);
    }
    /*
     * Renders one frame of a tile-based world on a MIDP canvas: a scrolling tile map kept in an
     * off-screen buffer, then effects, then depth-sorted sprites and their markers. drawWorld reads
     * the camera offset, map layers and sprite and effect arrays held in fields. It keeps the buffer
     * in step with the camera through lastTileX, lastTileY and the cameraReset flag. A reset redraws
     * every visible tile; otherwise the buffer is shifted by one tile and only the exposed edge is
     * filled. The buffer is then drawn at the sub-tile camera remainder, and sprites follow in
     * ascending y so lower ones overlap higher ones.
     */

    /**
     * Main game canvas.
     */

    boolean ready;
    public Image panelImage;
    public Image[] panelImages;
    public Image extraImage;
    static int counter;

    /**
     * Draws the scrolling tile map, effects and sprites. After a camera reset
     * the whole tile buffer is redrawn; otherwise the buffer is shifted and
     * only the newly exposed column or row is drawn.
     * @param g the Graphics context
     */
    private void drawWorld(Graphics g) {
        // Full rebuild path; the incremental path below relies on the buffer already matching
        // lastTileX and lastTileY.
        if (cameraReset) {
            // Full redraw of the tile buffer
            for (int layer = 0; layer < layerCount; layer++) {
                Image tileImg = tileSheet;
                // Example: cameraX -50 and tileSize 16 give startCol 3, since -(-50) / 16
                // truncates to 3.
                int startCol = (-cameraX / tileSize);
                int startRow = (-cameraY / tileSize);
                // One extra column and row so the partly visible tile at the far edge is also
                // filled.
                int endCol = startCol + viewColumns + 1;
                int endRow = startRow + viewRows + 1;

                // Draw all visible tiles
                int tilesPerRow = tileSheet.getWidth() / tileSize;
                for (int row = startRow; row < endRow; row++) {
                    int screenY = (row - startRow) * tileSize;
                    // Rows outside the map are skipped, leaving whatever the buffer already held
                    // in those cells.
                    if (row < 0 || row >= mapRows) continue;

                    for (int col = startCol; col < endCol; col++) {
                        if (col < 0 || col >= mapCols) continue;
                        int screenX = (col - startCol) * tileSize;
                        byte tileId = baseLayer[layer][col][row];
                        byte dir = overlayLayer[layer][col][row];

                        if (tileId >= 0) {
                            // Clipping to one cell lets the whole sheet be drawn offset so only
                            // the wanted tile lands in the buffer.
                            bufferGraphics.setClip(screenX, screenY, tileWidth, tileHeight);
                            // Example: a 160-pixel sheet with tileSize 16 has 10 tiles per row, so
                            // tileId 23 gives srcX 48 and srcY 32.
                            int srcX = (tileId % tilesPerRow) * tileSize;
                            int srcY = (tileId / tilesPerRow) * tileSize;
                            // For a transformed draw the offset measures the tile from the sheet's
                            // opposite edge, so the same cell still lands in the clip.
                            if (dir == 1) {
                                Localizer.drawTransformed(bufferGraphics, tileImg, (byte)1,
                                    screenX - srcX, screenY - (tileImg.getHeight() - srcY - tileSize));
                            } else if (dir == 2) {
                                Localizer.drawTransformed(bufferGraphics, tileImg, (byte)2,
                                    screenX - (tileImg.getWidth() - srcX - tileSize), screenY - srcY);
                            } else if (dir == 3) {
                                Localizer.drawTransformed(bufferGraphics, tileImg, (byte)3,
                                    screenX - (tileImg.getWidth() - srcX - tileSize),
                                    screenY - (tileImg.getHeight() - srcY - tileSize));
                            } else {
                                // Anchor 0 is treated by MIDP as TOP|LEFT.
                                bufferGraphics.drawImage(tileImg, screenX - srcX, screenY - srcY, 0);
                            }
                        }
                    }
                }
                // Written on every layer pass with the same values, recording the buffer origin
                // for the next call.
                lastTileX = startCol;
                lastTileY = startRow;
            }
            // Cleared only after all layers are drawn, so later calls take the incremental path.
            cameraReset = false;
        } else {
            // Optimized scrolling - only redraw edges
            int startCol = (-cameraX / tileSize);
            int startRow = (-cameraY / tileSize);
            int cols = viewColumns + 1;
            int rows = viewRows + 1;
            // endRow and endCol are the last buffer row and column, the ones exposed when
            // scrolling down or right.
            int endRow = startRow + rows - 1;
            int endCol = startCol + cols - 1;

            int tilesPerRow = tileSheet.getWidth() / tileSize;

            // Set background clip region
            bufferGraphics.setClip(0, 0, tileBuffer.getWidth(), tileBuffer.getHeight());

            // Determine scroll direction
            if (lastTileX < startCol) {
                //-- scrolled right: shift existing content left
                for (int y = viewRows; y >= 0; y--) {
                    int pixelY = y * tileWidth;
                    // Clearing the strip first stops pixels from the previous copy showing through
                    // transparent areas.
                    scratchGraphics.fillRect(0, 0, stripBuffer.getWidth(), stripBuffer.getHeight());
                    // Offsetting by -tileWidth picks up the buffer row starting one tile to the
                    // right.
                    scratchGraphics.drawImage(tileBuffer, -tileWidth, -pixelY, 0);
                    // Pasting at x 0 moves that row left by one tile, freeing the last column.
                    bufferGraphics.drawImage(stripBuffer, 0, pixelY, 0);
                }

                // Draw new right column
                for (int layer = 0; layer < layerCount; layer++) {
                    // A column outside the map draws nothing, so the freed column keeps the
                    // shifted pixels.
                    if (endCol < 0 || endCol >= mapCols) continue;
                    // Rows start at the buffer's row origin, lastTileY, which a diagonal scroll
                    // moves only on a following call.
                    for (int row = lastTileY; row < lastTileY + rows; row++) {
                        if (row < 0 || row >= mapRows) continue;
                        int screenY = (row - lastTileY) * tileSize;
                        // Example: viewColumns 15 and tileSize 16 put the new column at x 240.
                        int screenX = (endCol - startCol) * tileSize;
                        byte tileId = baseLayer[layer][endCol][row];
                        byte dir = overlayLayer[layer][endCol][row];
                        if (tileId >= 0) {
                            bufferGraphics.setClip(screenX, screenY, tileWidth, tileHeight);
                            int srcX = (tileId % tilesPerRow) * tileSize;
                            int srcY = (tileId / tilesPerRow) * tileSize;
                            if (dir == 1) {
                                Localizer.drawTransformed(bufferGraphics, tileSheet, (byte)1,
                                    screenX - srcX, screenY - (tileSheet.getHeight() - srcY - tileSize));
                            } else if (dir == 2) {
                                Localizer.drawTransformed(bufferGraphics, tileSheet, (byte)2,
                                    screenX - (tileSheet.getWidth() - srcX - tileSize), screenY - srcY);
                            } else if (dir == 3) {
                                Localizer.drawTransformed(bufferGraphics, tileSheet, (byte)3,
                                    screenX - (tileSheet.getWidth() - srcX - tileSize),
                                    screenY - (tileSheet.getHeight() - srcY - tileSize));
                            } else {
                                bufferGraphics.drawImage(tileSheet, screenX - srcX, screenY - srcY, 0);
                            }
                        }
                    }
                }
                // Only the X origin changes; because the directions are chained with else-if, a
                // change in Y is handled on a following call.
                lastTileX = startCol;

            } else if (lastTileX > startCol) {
                //-- scrolled left: shift existing content right
                for (int y = viewRows; y >= 0; y--) {
                    scratchGraphics.drawImage(tileBuffer, 0, -(y * tileSize), 0);
                    // Pasting at x tileWidth moves each row right by one tile, freeing column 0.
                    bufferGraphics.drawImage(stripBuffer, tileWidth, y * tileSize, 0);
                }

                // Draw new left column
                for (int layer = 0; layer < layerCount; layer++) {
                    // The new left column is the camera's first visible column, startCol.
                    if (startCol < 0 || startCol >= mapCols) continue;
                    for (int row = lastTileY; row < lastTileY + rows; row++) {
                        if (row < 0 || row >= mapRows) continue;
                        int screenY = (row - lastTileY) * tileSize;
                        byte tileId = baseLayer[layer][startCol][row];
                        byte dir = overlayLayer[layer][startCol][row];
                        if (tileId >= 0) {
                            // The new column always sits at buffer x 0.
                            bufferGraphics.setClip(0, screenY, tileWidth, tileHeight);
                            int srcX = (tileId % tilesPerRow) * tileSize;
                            int srcY = (tileId / tilesPerRow) * tileSize;
                            if (dir == 1) {
                                Localizer.drawTransformed(bufferGraphics, tileSheet, (byte)1,
                                    0 - srcX, screenY - (tileSheet.getHeight() - srcY - tileSize));
                            } else if (dir == 2) {
                                Localizer.drawTransformed(bufferGraphics, tileSheet, (byte)2,
                                    0 - (tileSheet.getWidth() - srcX - tileSize), screenY - srcY);
                            } else if (dir == 3) {
                                Localizer.drawTransformed(bufferGraphics, tileSheet, (byte)3,
                                    0 - (tileSheet.getWidth() - srcX - tileSize),
                                    screenY - (tileSheet.getHeight() - srcY - tileSize));
                            } else {
                                bufferGraphics.drawImage(tileSheet, 0 - srcX, screenY - srcY, 0);
                            }
                        }
                    }
                }
                lastTileX = startCol;

            } else if (lastTileY < startRow) {
                //-- scrolled down: shift existing content up
                for (int y = 1; y <= viewRows; y++) {
                    scratchGraphics.fillRect(0, 0, stripBuffer.getWidth(), stripBuffer.getHeight());
                    scratchGraphics.drawImage(tileBuffer, 0, -(y * tileHeight), 0);
                    // Row y is pasted at row y - 1, freeing the bottom row.
                    bufferGraphics.drawImage(stripBuffer, 0, (y - 1) * tileHeight, 0);
                }

                // Draw new bottom row
                for (int layer = 0; layer < layerCount; layer++) {
                    if (endRow < 0 || endRow >= mapRows) continue;
                    for (int col = startCol; col < startCol + cols; col++) {
                        if (col < 0 || col >= mapCols) continue;
                        // Example: viewRows 20 and tileSize 16 put the new row at y 320.
                        int screenY = (endRow - startRow) * tileSize;
                        int screenX = (col - startCol) * tileSize;
                        byte tileId = baseLayer[layer][col][endRow];
                        byte dir = overlayLayer[layer][col][endRow];
                        if (tileId >= 0) {
                            bufferGraphics.setClip(screenX, screenY, tileWidth, tileHeight);
                            int srcX = (tileId % tilesPerRow) * tileSize;
                            int srcY = (tileId / tilesPerRow) * tileSize;
                            if (dir == 1) {
                                Localizer.drawTransformed(bufferGraphics, tileSheet, (byte)1,
                                    screenX - srcX, screenY - (tileSheet.getHeight() - srcY - tileSize));
                            } else if (dir == 2) {
                                Localizer.drawTransformed(bufferGraphics, tileSheet, (byte)2,
                                    screenX - (tileSheet.getWidth() - srcX - tileSize), screenY - srcY);
                            } else if (dir == 3) {
                                Localizer.drawTransformed(bufferGraphics, tileSheet, (byte)3,
                                    screenX - (tileSheet.getWidth() - srcX - tileSize),
                                    screenY - (tileSheet.getHeight() - srcY - tileSize));
                            } else {
                                bufferGraphics.drawImage(tileSheet, screenX - srcX, screenY - srcY, 0);
                            }
                        }
                    }
                }
                // Records the new row origin so the next call does not shift again.
                lastTileY = startRow;

            } else if (lastTileY > startRow) {
                //-- scrolled up: shift existing content down
                for (int y = viewRows; y >= 0; y--) {
                    // Runs from the bottom row up, so each row moves down one slot before the row
                    // above overwrites its old place.
                    scratchGraphics.fillRect(0, 0, stripBuffer.getWidth(), stripBuffer.getHeight());
                    scratchGraphics.drawImage(tileBuffer, 0, -(y * tileSize), 0);
                    // Row y lands at row y + 1, freeing row 0.
                    bufferGraphics.drawImage(stripBuffer, 0, (y + 1) * tileSize, 0);
                }

                // Draw new top row
                for (int layer = 0; layer < layerCount; layer++) {
                    if (startRow < 0 || startRow >= mapRows) continue;
                    for (int col = startCol; col < startCol + cols; col++) {
                        if (col < 0 || col >= mapCols) continue;
                        int screenX = (col - startCol) * tileSize;
                        byte tileId = baseLayer[layer][col][startRow];
                        byte dir = overlayLayer[layer][col][startRow];
                        if (tileId >= 0) {
                            // The new top row always sits at buffer y 0.
                            bufferGraphics.setClip(screenX, 0, tileWidth, tileHeight);
                            int srcX = (tileId % tilesPerRow) * tileSize;
                            int srcY = (tileId / tilesPerRow) * tileSize;
                            if (dir == 1) {
                                Localizer.drawTransformed(bufferGraphics, tileSheet, (byte)1,
                                    screenX - srcX, 0 - (tileSheet.getHeight() - srcY - tileSize));
                            } else if (dir == 2) {
                                Localizer.drawTransformed(bufferGraphics, tileSheet, (byte)2,
                                    screenX - (tileSheet.getWidth() - srcX - tileSize), 0 - srcY);
                            } else if (dir == 3) {
                                Localizer.drawTransformed(bufferGraphics, tileSheet, (byte)3,
                                    screenX - (tileSheet.getWidth() - srcX - tileSize),
                                    0 - (tileSheet.getHeight() - srcY - tileSize));
                            } else {
                                bufferGraphics.drawImage(tileSheet, screenX - srcX, 0 - srcY, 0);
                            }
                        }
                    }
                }
                // Records the new row origin after the top row is filled.
                lastTileY = startRow;
            }
        }

        // Draw the tile buffer onto main graphics
        int drawX = cameraX + (-cameraX / tileSize) * tileSize;
        int drawY = cameraY + (-cameraY / tileSize) * tileSize;
        g.drawImage(tileBuffer, drawX, drawY, 0);

        // Map 70 draws an extra overlay image
        if (currentMap == 70) {
            // Drawn at the camera offset, so it scrolls with the world rather than the tile grid.
            g.drawImage(worldMapBackdrop, cameraX, cameraY, 0);
        }

        // Draw visible effects
        Localizer.resetClip(g);
        // Effects are drawn after the map and before sprites, so sprites cover them.
        for (int i = 0; i < effectCount; i++) {
            if (effects[i] != null) {
                boolean visible = false;
                // Keeps an effect whose size-wide square, centred on x and y, overlaps the screen
                // in world space; map 70 keeps all effects. Example: x 100, size 20, cameraX -50,
                // screen 240 wide gives span 90..110 against window 50..290, so it stays.
                if (currentMap == 70 ||
                    (effects[i].x + effects[i].size / 2 > -cameraX &&
                     effects[i].y + effects[i].size / 2 > -cameraY &&
                     effects[i].x - effects[i].size / 2 < -cameraX + screenWidth &&
                     effects[i].y - effects[i].size / 2 < -cameraY + screenHeight)) {
                    visible = true;
                }
                if (visible && effects[i].active) {
                    if (effects[i].active) {
                        // Adding the camera offset turns world position into screen position.
                        effects[i].animation.draw(g, effects[i].x + cameraX, effects[i].y + cameraY);
                    }
                }
            }
        }

        // Draw on-screen sprites sorted by y
        int visibleCount = 0;
        // Allocated per frame at spriteCount; only the first visibleCount entries are filled and
        // used.
        int[] drawOrder = new int[spriteCount];
        int[] zValues = new int[spriteCount];

        for (int i = 0; i < zValues.length; i++) {
            if (isOnScreen(sprites[i])) {
                // Sort key is y, so sprites lower on the map draw later and overlap those above.
                zValues[visibleCount] = sprites[i].posY;
                drawOrder[visibleCount] = i;
                visibleCount++;
            }
        }

        // Sort by y (ascending)
        for (int i = 0; i < visibleCount; i++) {
            // Exchange sort on the key, swapping indices alongside so drawOrder stays matched to
            // zValues.
            for (int j = i + 1; j < visibleCount; j++) {
                if (zValues[i] > zValues[j]) {
                    int tmpVal = zValues[i]; zValues[i] = zValues[j]; zValues[j] = tmpVal;
                    int tmpIdx = drawOrder[i]; drawOrder[i] = drawOrder[j]; drawOrder[j] = tmpIdx;
                }
            }
        }

        // Draw sprites in sorted order
        for (int i = 0; i < visibleCount; i++) {
            // Hidden and null sprites skip drawing, the label panel and both markers.
            if (sprites[drawOrder[i]] == null || !sprites[drawOrder[i]].visible) continue;
            if (scriptRunning && sprites[drawOrder[i]].type == 63) continue;
            if (scriptRunning && sprites[drawOrder[i]].type == 101) continue;
            if (scriptRunning && sprites[drawOrder[i]].type == 65) continue;
            if (scriptRunning && sprites[drawOrder[i]].type == 56) continue;
            // Type 65 in state 1 is hidden whether or not scriptRunning is on.
            if (sprites[drawOrder[i]].type == 65 && sprites[drawOrder[i]].state == 1) continue;

            // Sprite 0 and type-101 sprites take the second branch, drawn here only outside a
            // cutscene; every other type is drawn here, type 88 only without scriptRunning.
            if (drawOrder[i] != 0 && sprites[drawOrder[i]].type != 101) {
                // Other sprites
                if (sprites[drawOrder[i]].type != 88) {
                    sprites[drawOrder[i]].draw(g, cameraX, cameraY);
                } else if (!scriptRunning) {
                    sprites[drawOrder[i]].draw(g, cameraX, cameraY);
                }
            } else if (!cutscenePlaying) {
                // Sprite 0 or type 101
                sprites[drawOrder[i]].draw(g, cameraX, cameraY);
            }

            // Show the player's current label in a panel at the top of the screen
            if (sprites[drawOrder[i]].type != 63 &&
                sprites[drawOrder[i]].type != 64 &&
                sprites[drawOrder[i]].type != 56 &&
                sprites[drawOrder[i]].type != 1 &&
                sprites[drawOrder[i]].type != 3 &&
                sprites[drawOrder[i]].type != 4 &&
                sprites[drawOrder[i]].type != 2 &&
                sprites[drawOrder[i]].type != 65 &&
                sprites[drawOrder[i]].type != 127 &&
                sprites[drawOrder[i]].type > 0 &&
                sprites[drawOrder[i]].type <= 63 &&
                sprites[drawOrder[i]].interacting &&
                !scriptRunning &&
                player.targetType != 0 &&
                subState != 30 && subState != 31) {

                // Drawn once for each in-range sprite of type 5 to 62 other than the excluded
                // ones, and only while the player has a label; since it is inside the loop, later
                // sprites can cover it. Example: width 240 gives x (240 - 90) >> 1 = 75, since the
                // shift binds looser than the subtraction.
                drawPanel(g, panelTiles,
                    screenWidth - 90 >> 1, 0, 90, 26);

                g.setColor(0);
                // Anchor 17 is HCENTER|TOP, so the text is centred on the screen's midline just
                // inside the panel.
                g.drawString(labels[player.targetType - 1],
                    screenWidth >> 1, 3, 17);
            }

            // Marker above a type-1 sprite
            if (!scriptRunning &&
                sprites[drawOrder[i]].type == 1 &&
                player.interacting) {
                // headOffset lifts the marker from the sprite's base point to above its head.
                sprites[drawOrder[i]].drawMarker(g,
                    sprites[drawOrder[i]].posX + cameraX,
                    sprites[drawOrder[i]].posY + cameraY - sprites[drawOrder[i]].headOffset);
            }

            // Marker above any flagged sprite
            if (sprites[drawOrder[i]].showMarker ||
                sprites[drawOrder[i]].emoteShown) {
                // Drawn for any visible sprite flagged with either marker flag, regardless of
                // scriptRunning.
                sprites[drawOrder[i]].drawMarker(g,
                    sprites[drawOrder[i]].posX + cameraX,
                    sprites[drawOrder[i]].posY + cameraY - sprites[drawOrder[i]].headOffset);
            }
        }

        // Draw sprite 0 and type-101 sprites last
        if (cutscenePlaying) {
            // Cutscene pass: redraws sprite 0 and type-101 sprites in y order after all others, so
            // they appear on top; hidden ones, and type 101 during scriptRunning, stay skipped.
            for (int i = 0; i < visibleCount; i++) {
                if (drawOrder[i] != 0 && sprites[drawOrder[i]].type != 101) continue;
                if (!sprites[drawOrder[i]].visible || scriptRunning && sprites[drawOrder[i]].type == 101) continue;
                sprites[drawOrder[i]].draw(g, cameraX, cameraY);
                // Only sprite 0 can get a marker here, and only when eventFired is set and its
                // type equals activeType.
                if (drawOrder[i] == 0 && eventFired &&
                    activeType == sprites[drawOrder[i]].type) {
                    sprites[drawOrder[i]].drawMarker(g,
                        sprites[drawOrder[i]].posX + cameraX,
                        sprites[drawOrder[i]].posY + cameraY - sprites[drawOrder[i]].headOffset);
                }
            }
        }

        // Black out the screen, then draw only the highlighted sprites
        if (drawOverlay) {
            // Covers everything drawn so far this frame, including the map and effects.
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);

            for (int i = 0; i < visibleCount; i++) {
                if (sprites[drawOrder[i]] == null) continue;
                if (!sprites[drawOrder[i]].visible) continue;

                // A sprite matching both highlightKind and secondHighlightKind is drawn twice.
                if (highlightKind > 0 && sprites[drawOrder[i]].type == highlightKind) {
                    sprites[drawOrder[i]].draw(g, cameraX, cameraY);
                }
                if (secondHighlightKind > 0 && sprites[drawOrder[i]].type == secondHighlightKind) {
                    sprites[drawOrder[i]].draw(g, cameraX, cameraY);
                }
                // Under the overlay only showMarker adds a marker; emoteShown is not checked
                // here.
                if (sprites[drawOrder[i]].showMarker) {
                    sprites[drawOrder[i]].drawMarker(g,
                        sprites[drawOrder[i]].posX + cameraX,
                        sprites[drawOrder[i]].posY + cameraY - sprites[drawOrder[i]].headOffset);
                }
            }
        }
    }
    /*
     * Runs the game's main loop on its own thread and dispatches each step to the handler for the
     * current screen. run polls the wall clock: every 100 ms it advances waitTicks, and every 50 ms it
     * picks the overlay images, branches on screenState and subState to loading, map play, dialogue,
     * menus, story pages or battle, and then asks for a repaint. Keys arrive through static flags such
     * as okPressed, and each handler clears them with resetKeyStates so one press acts once.
     * startDialog wraps an NPC's or event's text into hints and enters subState 10, where advanceText
     * reveals two lines at a time until the player closes the dialogue and play returns to subState 11
     * or a follow-up screen.
     */

   /**
    * Loops for as long as the thread lives, busy-polling System.currentTimeMillis instead of
    * sleeping.
    */
   public final void run() {
      // Two separate clocks: lastClockTick drives the 100 ms blink counter and prevTick drives the
      // 50 ms game tick.
      long prevTick = 0, lastClockTick = 0;
      while(true) {
         // The loop never blocks, so yielding gives painting and key handling threads a chance to
         // run.
         Thread.yield();
         try {
            // 更新全局时钟（每 100ms）
            if(System.currentTimeMillis() - lastClockTick >= 100) {
               lastClockTick = System.currentTimeMillis();
               waitTicks++;
               if(waitTicks > 999) waitTicks = 0;
            }
            // If only 49 ms have passed since the last tick, nothing below runs on this pass.
            if(System.currentTimeMillis() - prevTick >= 50) {     // 20 FPS
               prevTick = System.currentTimeMillis();
               // While paused, only playMusic(0) runs and no state advances, but the repaint below
               // still happens.
               if(paused) {
                  playMusic(0);
               } else {
                  // 选择当前要叠加绘制的前景/背景图片
                  switch(screenState) {
                     // In screen 3, sub-states 0 and 4 show no overlay, 1 and 2 show only the back
                     // image, and 3 shows both; any other sub-state keeps the images from the
                     // previous tick.
                     case 3:
                        if(subState == 4) {
                           leftSoftKeyImage = null;
                           rightSoftKeyImage = null;
                        }
                        if(subState == 0) {
                           leftSoftKeyImage = null;
                           rightSoftKeyImage = null;
                        }
                        if(subState == 1) {
                           leftSoftKeyImage = null;
                           rightSoftKeyImage = backLabelImage;
                        }
                        if(subState == 2) {
                           leftSoftKeyImage = null;
                           rightSoftKeyImage = backLabelImage;
                        }
                        if(subState == 3) {
                           leftSoftKeyImage = okLabelImage;
                           rightSoftKeyImage = backLabelImage;
                        }
                        break;
                     // In screen 8, the listed sub-states clear both images; sub-states 10, 16,
                     // 30, 31 and any others keep what was set before.
                     case 8:
                        switch(subState) {
                           case 11:
                              leftSoftKeyImage = null;
                              rightSoftKeyImage = null;
                              break;
                           case 12:
                              leftSoftKeyImage = null;
                              rightSoftKeyImage = null;
                              break;
                           case 13:
                              leftSoftKeyImage = null;
                              rightSoftKeyImage = null;
                              break;
                           case 14:
                              leftSoftKeyImage = null;
                              rightSoftKeyImage = null;
                              break;
                           case 15:
                              leftSoftKeyImage = null;
                              rightSoftKeyImage = null;
                              break;
                           case 17:
                              leftSoftKeyImage = null;
                              rightSoftKeyImage = null;
                              break;
                           default:
                              break;
                        }
                        break;
                     // Every screen other than 3 and 8 draws with no overlay images.
                     default:
                        leftSoftKeyImage = null;
                        rightSoftKeyImage = null;
                        break;
                  }
                  switch(screenState) {
                     // Keys are ignored until IntroScreen.frame reaches 20; OK turns sound on and starts
                     // track 5, back turns it off, and either one ends the intro.
                     case 0:
                        if(IntroScreen.frame == 20) {
                           if(okPressed) {
                              resetKeyStates();
                              soundEnabled = true;
                              IntroScreen.soundPromptShown = false;
                              System.out.println("DDDD  " + soundEnabled);
                              playMusic(5);
                           }
                           if(backPressed) {
                              resetKeyStates();
                              soundEnabled = false;
                              IntroScreen.soundPromptShown = false;
                           }
                        }
                        break;
                     // Stores the player's sound choice and moves on to loading (screen 2)
                     // whichever key was pressed.
                     case 1:
                        if(okPressed) {
                           resetKeyStates();
                           soundEnabled = true;
                           setState(2);
                        }
                        if(backPressed) {
                           resetKeyStates();
                           soundEnabled = false;
                           setState(2);
                        }
                        break;
                     case 2:
                        loadResources();
                        break;
                     case 3:
                        updateState();
                        break;
                     case 7:
                        loadLevel();
                        break;
                     // Map play; track 1 is requested on every tick, and the sub-state picks what
                     // receives input.
                     case 8:
                        playMusic(1);
                        switch(subState) {
                           // Dialogue on screen; the text advances only after inputLocked has been
                           // cleared.
                           case 10:
                              if(!inputLocked) {
                                 advanceText();
                                 updateLogic();
                              }
                              break;
                           case 11:
                              updateLogic();
                              break;
                           case 12:
                              dialog.update();
                              break;
                           case 13:
                              handleMenuInput();
                              break;
                           case 14:
                              handleGameInput();
                              break;
                           // A message box applies its reward once, when action is pressed: kind 0
                           // adds amount to money, kind 1 adds amount of itemId to the inventory,
                           // and play resumes in subState 11.
                           case 15:
                              if (actionPressed) {
                                 resetKeyStates();
                                 if (messageBox.kind == 0) {
                                    game.money+=messageBox.amount;
                                 } else if (messageBox.kind == 1) {
                                    game.inventory.addItem(messageBox.itemId, messageBox.amount);
                                 }
                                 setSubState(11);
                              }
                              break;
                           // On skip, speakers 0 to 5 clear the buffers and move to the next
                           // event; speaker 6 ends the cutscene, clears its flags and goes back to
                           // loading with playerFacing 1.
                           case 16:
                              if (backPressed) {
                                 resetKeyStates();
                                 switch (subtitleId) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                       resetBuffers();
                                       scriptIndex++;
                                       // Assigns subState directly instead of calling setSubState.
                                       subState = 11;
                                       break;
                                    case 6:
                                       cutscenePlaying = false;
                                       scriptRunning = false;
                                       inputLocked = false;
                                       scriptIndex = 0;
                                       drawOverlay = false;
                                       playerFacing = 1;
                                       setState(2);
                                       break;
                                 }
                              }
                              break;
                           // Choice list: up and down move the cursor, and action or OK applies
                           // the dialogKind rule; if dialogKind is not listed, keepOpen stays true
                           // and the list remains on screen.
                           case 17:
                              boolean keepOpen = true;
                              if (upPressed) {
                                 resetKeyStates();
                                 cursorIndex--;
                                 if (cursorIndex < 0) {
                                    cursorIndex = 0;
                                 }
                              }
                              if (downPressed) {
                                 resetKeyStates();
                                 cursorIndex++;
                                 if (cursorIndex > answers.length - 1) {
                                    cursorIndex = answers.length - 1;
                                 }
                              }
                              if (actionPressed || okPressed) {
                                 resetKeyStates();
                                 switch (dialogKind) {
                                    // Kind 5 jumps ahead in the event list by the chosen row: row
                                    // 0 by 1, row 1 by 9, row 2 by 16.
                                    case 5:
                                       if (cursorIndex == 0)
                                          scriptIndex++;
                                       if (cursorIndex == 1)
                                          scriptIndex += 9;
                                       if (cursorIndex == 2)
                                          scriptIndex += 16;
                                       keepOpen = false;
                                       break;
                                    // Kinds 10, 11 and 15 count one particular row toward
                                    // choiceIndex and always advance a single event.
                                    case 10:
                                       if (cursorIndex == 1)
                                          choiceIndex++;
                                       scriptIndex++;
                                       keepOpen = false;
                                       break;
                                    case 11:
                                       if (cursorIndex == 0)
                                          choiceIndex++;
                                       scriptIndex++;
                                       keepOpen = false;
                                       break;
                                    // Example: with choiceIndex 2 and row 2 chosen, choiceIndex
                                    // becomes 3 and scriptIndex jumps by 3; any smaller count
                                    // advances it by 1.
                                    case 12:
                                       if (cursorIndex == 2)
                                          choiceIndex++;
                                       if (choiceIndex < 3) {
                                          scriptIndex++;
                                       } else {
                                          scriptIndex += 3;
                                       }
                                       keepOpen = false;
                                       break;
                                    // Row 1 counts a choice and advances one event; any other row
                                    // skips four events ahead.
                                    case 13:
                                       if (cursorIndex == 1) {
                                          choiceIndex++;
                                          scriptIndex++;
                                       } else {
                                          scriptIndex += 4;
                                       }
                                       keepOpen = false;
                                       break;
                                    // Same pattern as kind 12, with a threshold of 2 and a jump of
                                    // 2.
                                    case 14:
                                       if (cursorIndex == 0)
                                          choiceIndex++;
                                       if (choiceIndex < 2) {
                                          scriptIndex++;
                                       } else {
                                          scriptIndex += 2;
                                       }
                                       keepOpen = false;
                                       break;
                                    case 15:
                                       if (cursorIndex == 0)
                                          choiceIndex++;
                                       scriptIndex++;
                                       keepOpen = false;
                                       break;
                                 }
                                 // Closing drops the choice data so it is not shown again, then
                                 // returns straight to subState 11.
                                 if (keepOpen == false) {
                                    answers = null;
                                    question = null;
                                    subState = 11;
                                 }
                              }
                              break;
                           // Menu panel: sub-state 31 drives its secondary page; once panelClosing is
                           // 1, the panel is closed, released and play resumes.
                           case 30:
                           case 31:
                              if(panelClosing == 0) {
                                 if (subState == 31) {
                                    menuPanel.updateSecondary();
                                 } else {
                                    menuPanel.update();
                                 }
                              } else if(panelClosing == 1) {
                                 panelClosing = 0;
                                 menuPanel.close();
                                 menuPanel = null;
                                 setSubState(11);
                              }
                              break;
                        }
                        break;
                     case 43:
                        loadStoryPages();
                        break;
                     // Story pages 0, 1 and 2 play in turn, then newGamePending is set and loading
                     // starts on screen 7. Each page lasts lines * 22 + 80 ticks; a 4-line page
                     // takes 168 ticks, about 8.4 s at 50 ms a tick. Skip turns the page at once
                     // and restarts the timer.
                     case 44:
                        playMusic(1);
                        if(this.storyPage != -1) {
                           this.storyScroll++;
                           if(this.storyScroll > this.storyLines.length * 22 + 80) {
                              this.storyScroll = 0;
                              if(this.storyPage == 0) {
                                 storyPage = 1;
                                 this.storyLines = Localizer.wrap(Chapters.storyPages[storyPage], screenWidth - 32);
                              } else if(storyPage == 1) {
                                 storyPage = 2;
                                 this.storyLines = Localizer.wrap(Chapters.storyPages[storyPage], screenWidth - 32);
                              } else if(storyPage == 2) {
                                 newGamePending = true;
                                 setState(7);
                              }
                           }
                           if(backPressed) {
                              resetKeyStates();
                              this.storyScroll = 0;
                              if(storyPage == 0) {
                                 storyPage = 1;
                                 this.storyLines = Localizer.wrap(Chapters.storyPages[storyPage], screenWidth - 32);
                              } else if(storyPage == 1) {
                                 storyPage = 2;
                                 this.storyLines = Localizer.wrap(Chapters.storyPages[storyPage], screenWidth - 32);
                              } else if(storyPage == 2) {
                                 newGamePending = true;
                                 setState(7);
                              }
                           }
                        }
                        break;
                     // Battle flow: 45 sets the battle up, 46 steps the scene only in subState 11,
                     // and 47 resolves the result.
                     case 45:
                        startBattle();
                        break;
                     case 46:
                        playMusic(2);
                        if (subState == 11) {
                           scene.update();
                        }
                        break;
                     case 47:
                        resolveScene();
                        break;
                  }
               }
               // Every screen repaints each tick except map play in subState 11. There the paint
               // is forced to finish at once with serviceRepaints, or, while autoPlaying, no
               // repaint is requested from here.
               if((screenState == 8 && subState != 11) || (screenState != 8)) {
                  this.repaint();
               } else {
                  if(!scriptRunning) {
                     this.repaint();
                     this.serviceRepaints();
                  }
               }
               // Wraps the shared tick counter so it stays between 0 and 999.
               if(++tickCount > 999) {
                  tickCount = 0;
               }
            }
         } catch(Exception e) {  }
      }
   }

   /**
    * Opens a dialogue for speakerType (with sayEntry choosing the .say entry); it does nothing while a
    * dialogue is already open. Some ids instead start a cutscene and return without showing any
    * text.
    */
   private void startDialog(int speakerType, int sayEntry) {
      // Rounds the width down to whole character cells and drops one cell; if charWidth were 12,
      // 240 would give (20 - 1) * 12 = 228.
      int maxWidth = (screenWidth / Localizer.charWidth - 1) * Localizer.charWidth;
      if (subState != 10) {
         this.textSpeed = 1;
         // Stays true until advanceText closes the dialogue.
         talkOpen = true;
         this.revealedChars = new int[2];
         this.revealedChars[0] = 0;
         this.revealedChars[1] = 0;
         this.hints = null;
         this.speakerId = speakerType;
         resetKeyStates();
         try {
            // Scripted dialogue skips every special case and reads the entry chosen by sayEntry.
            if(scriptRunning) {
               this.hints = Localizer.wrap(Localizer.loadSay("/say/" + speakerType + ".say", sayEntry), maxWidth);
            } else {
               // Id 51 uses a fixed message, and when it closes advanceText opens the menu in
               // subState 30.
               if(speakerType == 51) { hints = Localizer.wrap(Chapters.messages[2], maxWidth);
               } else if(speakerType == 47) {
                  // On map 69, ids 47 and 48 play cutscene 100 or 101 depending on game.locked;
                  // elsewhere hints stays null.
                  if(currentMap == 69) {
                     setSubState(11);
                     if(game.locked==false) { enterCutscene(100);
                     } else { enterCutscene(101); }
                     return;
                  }
               } else if(speakerType == 48) {
                  if(currentMap == 69) {
                     setSubState(11);
                     if(game.locked==false) { enterCutscene(100);
                     } else { enterCutscene(101); }
                     return;
                  }
               } else if (speakerType == 49) {//问是否回
                  hints = Localizer.wrap("准备好回去了吗？", maxWidth);
               } else if (speakerType == 50) {
                  // Counts inventory items of types 24 and 25: fewer than two selects entry 0,
                  // otherwise entry 1; advanceText checks the count again on close.
                  int matchCount = 0;
                  if (game.inventory.items != null) {
                     for (int i = 0; i < game.inventory.items.length; i++) {
                        if (game.inventory.items[i][0] == 24
                              || game.inventory.items[i][0] == 25) {
                           matchCount++;
                        }
                     }
                  }
                  if (matchCount < 2) {
                     hints = Localizer.wrap(Localizer.loadSay("/say/50.say", 0),
                           maxWidth);
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/50.say", 1),
                           maxWidth);
                  }
               } else if(speakerType==52) {
                  // Ids 52, 53 and 54 reveal a TaskPanel entry and play a cutscene once their task
                  // is finished; otherwise they show a fixed entry, and for 53 the entry depends
                  // on npcStates.
                  if (MapTables.isTaskOpen(speakerType) == true) {
                     TaskPanel.markRevealed(1);
                     setSubState(11);
                     enterCutscene(103);
                     return;
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + speakerType + ".say", 4),maxWidth);
                  }
               } else if (speakerType == 53) {
                  if (MapTables.isTaskOpen(speakerType) == true) {
                     TaskPanel.markRevealed(3);
                     setSubState(11);
                     enterCutscene(106);
                     return;
                  }
                  if (MapTables.npcStates[speakerType] == 2) {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + speakerType + ".say", 3), maxWidth);
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + speakerType + ".say", 0), maxWidth);
                  }
               } else if (speakerType == 54) {
                  if (MapTables.isTaskOpen(speakerType) == true) {
                     TaskPanel.markRevealed(0);
                     setSubState(11);
                     enterCutscene(102);
                     return;
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + speakerType + ".say", 5),maxWidth);
                  }
               }
               else if (speakerType == 43) {
                  // Finishing the task for ids 43 or 44 sets its npcStates to 2 and refreshes its
                  // sprites before showing entry 1.
                  if (MapTables.isTaskOpen(speakerType) == true) {
                     MapTables.npcStates[speakerType] = 2;
                     updateSpriteImages(speakerType);
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + speakerType + ".say", 1),maxWidth);
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + speakerType + ".say", 0),maxWidth);
                  }
               } else if (speakerType == 44) {
                  if (MapTables.isTaskOpen(speakerType) == true) {
                     MapTables.npcStates[speakerType] = 2;
                     updateSpriteImages(speakerType);
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + speakerType + ".say", 1),maxWidth);
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + speakerType + ".say", 0),maxWidth);
                  }
               } else if (speakerType == 45) {
                  // Id 45: state 0 plays cutscene 104; state 1 plays cutscene 105 once both 43 and
                  // 44 have reached state 2, and shows entry 2 until then; any other state shows
                  // entry 3.
                  if (MapTables.npcStates[speakerType] == 0) {
                     setSubState(11);
                     enterCutscene(104);
                     return;
                  } else if (MapTables.npcStates[speakerType] == 1) {
                     if (MapTables.npcStates[43] == 2 && MapTables.npcStates[44] == 2) {
                        setSubState(11);
                        enterCutscene(105);

                        return;
                     } else {
                        hints = Localizer.wrap(Localizer.loadSay("/say/" + speakerType + ".say", 2),maxWidth);
                     }
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + speakerType + ".say", 3),maxWidth);
                  }
               } else if (speakerType == 7) {
                  hints = Localizer.wrap("快去完成你的任务吧！", maxWidth);
               }else {
                  // Default case: entry sayEntry of the .say file named after speakerType.
                  hints = Localizer.wrap(Localizer.loadSay("/say/" + speakerType + ".say", sayEntry), maxWidth);
               }
            }
         } catch(Exception e) { hints = new String[1]; hints[0] = ""; }
         // Both the loaded path and the failure path, which leaves one empty line so advanceText
         // has something to show, reset the counters and enter subState 10.
         tickCount = 0;
         this.hintIndex = 0;
         inputLocked = true;
         setSubState(10);
      }
   }

   // 逐字显示对话（每次两行），按键加速或翻页
   private void advanceText() {
      // Reveals the first visible line textSpeed characters per tick, then the second; a
      // 10-character line takes 10 ticks at speed 1 and 2 ticks at speed 6.
      try {
         if (revealedChars[0] < hints[hintIndex].length()) {
            revealedChars[0] += textSpeed;
         } else {
            revealedChars[0] = hints[hintIndex].length();
            if (hints.length > hintIndex + 1 && revealedChars[0] == hints[hintIndex].length()) {
               if (revealedChars[1] < hints[hintIndex + 1].length()) {
                  revealedChars[1] += textSpeed;
               } else {
                  revealedChars[1] = hints[hintIndex + 1].length();
               }
            }
         }
         // True on the last pair of lines. With 5 lines, hintIndex 4 gives 5 >= 4; with 4 lines,
         // hintIndex 2 gives 3 >= 3; a single line qualifies at once.
         if (hintIndex + 1 >= hints.length - 1) {
            if (!actionPressed && !okPressed) {
               return;
            }
            resetKeyStates();
            // The dialogue closes only when both lines are fully shown; an earlier press just
            // raises the speed to 6.
            if (revealedChars[0] >= hints[hintIndex].length()
                  && (hints.length <= hintIndex + 1 || revealedChars[1] >= hints[hintIndex + 1].length())) {
               tickCount = 0;
               hintIndex = 0;
               revealedChars[0] = 0;
               revealedChars[1] = 0;
               // Ends the talking state of every sprite now that the text is closed.
               for (int i = 0; i < spriteCount; i++) {
                  if (sprites[i] != null) {
                     sprites[i].frozen = false;
                  }
               }
               talkOpen = false;
               if (scriptRunning) {
                  scriptIndex++;
               }
               // The follow-up depends on the speakerType that opened the dialogue: 51 opens the menu,
               // 49 asks to confirm the return, and 50 moves the player to map 69 only with
               // exactly two matching items.
               if (speakerId == 51) {
                  setSubState(30);
                  return;
               }
               if (speakerId == 49) {
                  showMessageWithIndex("是否返回七夕城？", true, 0);
                  return;
               }
               if (speakerId == 50) {
                  int matchCount = 0;
                  if (game.inventory.items != null) {
                     for (int i = 0; i < game.inventory.items.length; i++) {
                        if (game.inventory.items[i][0] == 24
                              || game.inventory.items[i][0] == 25) {
                           matchCount++;
                        }
                     }
                  }
                  if (matchCount == 2) {
                     TaskPanel.markRevealed(4);
                     enterMap(69, 9, 10, 2);
                     return;
                  }
                  setSubState(11);
                  return;
               }
               // Any other dialogue returns to normal map play.
               setSubState(11);
               return;
            }
            textSpeed = 6;
            return;
         }
         // On earlier pairs, a key press either speeds up the reveal or turns to the next two
         // lines.
         if (!actionPressed && !okPressed) {
            return;
         }
         resetKeyStates();
         if (revealedChars[0] < hints[hintIndex].length()
               || hints.length > hintIndex + 1 && revealedChars[1] < hints[hintIndex + 1].length()) {
            textSpeed = 6;
            return;
         }
         // Moves to the next pair of lines and resets the reveal to normal speed.
         hintIndex += 2;
         revealedChars[0] = 0;
         revealedChars[1] = 0;
         textSpeed = 1;
         return;
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }
   }
    /*
     * Drives the game's screen flow on a MIDP Canvas: setState switches the top-level screen, resets
     * shared loadingStep, tickCount and key state, then loads or frees the resources that screen needs.
     * handleGameInput reads latched key flags during map and cartoon play, resolves yes/no prompts,
     * pushes the player back from blocked moves and applies rewards bound to cartoon events.
     * handleMenuInput runs the in-game menu, which has save and load slots, help pages and a sound
     * toggle, and writes the whole game state into a RecordStore slot. Every handler calls
     * resetKeyStates once it acts on a press, so one key press is used only once.
     */

    /**
     * Most screen and input state is static, so it is shared by every instance and survives state
     * changes unless setState or resetGame clears it.
     */
    public static Image[] tileFrames;

    /**
     * Stores the new state and paints it at once, before any per-state setup, so the new screen is
     * shown while images are freed or loaded. loadingStep, tickCount and key flags are then reset for every
     * state, so no press carries over between screens.
     */
    final void setState(int newState) {
        screenState = newState;
        repaint();
        serviceRepaints();
        tickCount = 0;
        loadingStep = 0;
        resetKeyStates();
        switch (newState) {
            case 0:
                {
                    // The returned image is not stored here; this call only loads the startup
                    // picture.
                    Localizer.loadImage("/startup.png");
                    return;
                }
            case 1:
                loadingStep = 0;
                titleImages = null;
                return;
            case 2:
                {
                    // subState is set to 0 and then overwritten with 4, so this state always
                    // starts in phase 4.
                    subState = 0;
                    alphaLevel = 0;
                    subState = 4;
                    helpLines = null;
                    aboutLines = null;
                    int tipIndex = Localizer.random(0, Chapters.tips.length - 1);
                    // Wrap width is a whole number of glyphs less two; with a 240 px screen and 12
                    // px glyphs that is (20 - 2) * 12 = 216 px.
                    tipLines = Localizer.wrap(Chapters.tips[tipIndex], (screenWidth / Localizer.charWidth - 2) * Localizer.charWidth);
                    // The tip is painted before the scene and shared data are cleared below, so it
                    // shows on screen during that work.
                    repaint();
                    serviceRepaints();
                    cameraX = 0;
                    cameraY = 0;
                    loadingStep = 0;
                    spriteCount = 0;
                    effectCount = 0;
                    player = null;
                    unloadMap();
                    clearImageCache();
                    menuHeaderImages = null;
                    panelTiles = null;
                    pageIcons = null;
                    heroNameImages = null;
                    yesImage = null;
                    cursorImage = null;
                    arrowImage = null;
                    marqueeOffset = 0;
                    return;
                }
            case 3:
                // Entering state 3 refreshes the status of all three save slots so the slot list
                // is current.
                titleMenuIndex = 0;
                for (int i = 0; i < 3; i++) {
                    checkSaveSlot(i);
                }
                subState = 4;
                return;
            case 7:
                {
                    subState = 0;
                    storyImages = null;
                    helpLines = null;
                    aboutLines = null;
                    storyLines = null;
                    loadingStep = 0;
                    player = null;
                    spriteCount = 0;
                    effectCount = 0;
                    int tipIndex = Localizer.random(0, Chapters.tips.length - 1);
                    tipLines = Localizer.wrap(Chapters.tips[tipIndex], (screenWidth / Localizer.charWidth - 2) * Localizer.charWidth);
                    unloadMap();
                    clearImageCache();
                    repaint();
                    serviceRepaints();
                    return;
                }
            case 8:
                // States 8 and 46 set no screen of their own and pass straight to state 11 through
                // setSubState.
                setSubState(11);
                return;
            case 43:
                {
                    // Prepares a loading screen like state 7, but leaves helpLines and aboutLines
                    // in place.
                    storyImages = null;
                    subState = 0;
                    storyLines = null;
                    loadingStep = 0;
                    player = null;
                    spriteCount = 0;
                    effectCount = 0;
                    int tipIndex = Localizer.random(0, Chapters.tips.length - 1);
                    tipLines = Localizer.wrap(Chapters.tips[tipIndex], (screenWidth / Localizer.charWidth - 2) * Localizer.charWidth);
                    unloadMap();
                    clearImageCache();
                    repaint();
                    serviceRepaints();
                    return;
                }
            case 44:
                // Restarts the credit scroll: paintStoryPages offsets text by storyScroll, so 0 puts
                // the first line at its lowest position.
                storyScroll = 0;
                subState = 0;
                return;
            case 45:
                {
                    // Broadest teardown: drops every cached image array, releases resources and
                    // nulls each sprite and effect slot, not only the counters.
                    helpLines = null;
                    aboutLines = null;
                    storyLines = null;
                    player = null;
                    spriteCount = 0;
                    effectCount = 0;
                    finishImage = null;
                    backImages = null;
                    monsterImages = null;
                    pageIcons = null;
                    tileFrames = null;
                    taskTabIcons = null;
                    equipSlotIcons = null;
                    heroNameImages = null;
                    bagGroupIcons = null;
                    releaseResources();
                    unloadMap();
                    clearImageCache();
                    for (int i = 0; i < effects.length; i++) {
                        effects[i] = null;
                    }
                    effectCount = 0;
                    for (int i = 0; i < sprites.length; i++) {
                        sprites[i] = null;
                    }
                    spriteCount = 0;
                    repaint();
                    serviceRepaints();
                    return;
                }
            case 46:
                setSubState(11);
                break;
            case 47:
                // State 47 gets only the common reset done before the switch.
                break;
            default:
                return;
        }
    }

    /**
     * Starts a fresh game at chapter 2: clears event flags, task and map tables and buffers, sets
     * the start map and position, plays that chapter's cartoon and then creates new hero data.
     */
    private void resetGame() {
        chapter = 2;
        subtitleId = 0;
        // A new boolean array already holds false; the loops below set every entry to false again.
        eventTriggered = new boolean[70][5];
        for (int i = 0; i < eventTriggered.length; i++) {
            for (int j = 0; j < eventTriggered[i].length; j++) {
                eventTriggered[i][j] = false;
            }
        }
        TaskPanel.resetFlags();
        MapTables.resetTables();
        resetBuffers();
        cutscenePlaying = false;
        // The start map comes from the chapter table; with chapter fixed at 2 this is
        // chapterMapIds[2].
        int startMap = chapterMapIds[chapter];
        int startDirection = Sprite2.startDirection;
        currentMap = startMap;
        playerFacing = startDirection;
        // Start position 224,224 and the start direction are written into HeroData.startPosition;
        // playerFacing carries Sprite2.startDirection into index 2.
        HeroData.startPosition[0] = 224;
        HeroData.startPosition[1] = 224;
        HeroData.startPosition[2] = playerFacing;
        // The cartoon is entered before game is replaced, so anything it reads from game still
        // sees the earlier HeroData instance.
        enterCartoon(chapter);
        game = new HeroData();
    }

    /**
     * Loads the story text and three pictures for the credits screen, with repaintAndCount calls
     * between the steps, then enters state 44 to start the scroll.
     */
    private void loadStoryPages() {
        // repaintAndCount is called ten times in all during this method, spread across the loading
        // steps.
        repaintAndCount();
        repaintAndCount();
        // An index of -1 falls back to the first story text, so storyLines is never left null
        // here.
        if (storyPage == -1) {
            // Text is wrapped 32 px narrower than the screen width.
            storyLines = Localizer.wrap(Chapters.storyPages[0], screenWidth - 32);
        } else {
            storyLines = Localizer.wrap(Chapters.storyPages[storyPage], screenWidth - 32);
        }
        repaintAndCount();
        storyImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            // Builds paths /cg/1.png to /cg/3.png, one image for each credit index from 0 to 2.
            storyImages[i] = Localizer.loadImage(new StringBuffer("/cg/").append(i + 1).append(".png").toString());
        }
        repaintAndCount();
        repaintAndCount();
        repaintAndCount();
        repaintAndCount();
        repaintAndCount();
        repaintAndCount();
        repaintAndCount();
        // State 44 resets storyScroll and subState, so the text scroll begins from its start
        // position.
        setState(44);
    }

    /**
     * Paints the credits screen; if storyPage is -1 only the black background is drawn.
     */
    private void paintStoryPages(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (storyPage != -1) {
            // Only indices 0 to 2 have a picture in storyImages; higher indices skip the picture
            // and text but still get the frame and background.
            if (storyPage < 3) {
                // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the picture is centred
                // horizontally with its top edge at y = 20.
                graphics.drawImage(storyImages[storyPage], screenWidth / 2, 20, 17);
                // Text is clipped to a band that starts at y = 145 and is screenHeight - 175 px
                // tall; at 320 px high that band runs from 145 to 290.
                graphics.setClip(0, 145, screenWidth, screenHeight - 175);
                graphics.setColor(16777215);
                for (int i = 0; i < storyLines.length; i++) {
                    graphics.drawString(storyLines[i], screenWidth / 2, (280 + (i * 22)) - storyScroll, 17);
                }
            }
            Localizer.resetClip(graphics);
            graphics.drawImage(keyHintImage, screenWidth / 2, screenHeight - 16, 17);
        }
    }

    /**
     * Handles keys after map prompts and cartoons: first a pending yes/no choice, then, once not
     * busy and tickCount passes 30, push-back and cartoon rewards; while busy it only swallows confirm
     * presses.
     */
    private void handleGameInput() {
        if (yesNoPrompt) {
            // Back declines the prompt and marks the move as blocked, so the player is stepped
            // back below.
            if (backPressed) {
                resetKeyStates();
                blocked = true;
            } else if (actionPressed || okPressed) {
                resetKeyStates();
                blocked = false;
                // Map 69 offers two choices: 0 moves to map 31, and 1 sets the battle flags with
                // type 99 and syncs the player position.
                if (currentMap == 69) {
                    if (yesNoPromptId == 0) {
                        enterMap(31, 9, 21, 3);
                    }
                    if (yesNoPromptId == 1) {
                        isDirty = true;
                        battleType = 99;
                        beastChallenge = true;
                        battleFlash = true;
                        syncPlayerPosition();
                    }
                } else if (currentMap == 12) {
                    if (yesNoPromptId == 0) {
                        enterMap(12, 5, 24, 1);
                    }
                } else {
                    setSubState(11);
                    enterCartoon(chapter);
                    return;
                }
            }
            // blocked keeps its value from earlier calls, so this push-back runs whenever it is
            // still true, even if no key was pressed this time.
            if (blocked) {
                setSubState(11);
                // The transition goes the opposite way to the player's facing, 2 and 3 swapping
                // and 0 and 1 swapping, which undoes the step that was refused.
                if (player.direction == 2) {
                    beginTransition(3, 1);
                    return;
                } else if (player.direction == 3) {
                    beginTransition(2, 1);
                    return;
                } else if (player.direction == 0) {
                    beginTransition(1, 1);
                    return;
                } else if (player.direction == 1) {
                    beginTransition(0, 1);
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        if (!isBusy) {
            // Nothing happens until tickCount passes 30; keys are left latched until then.
            if (tickCount > 30) {
                if (blocked) {
                    setSubState(11);
                    if (player.direction == 2) {
                        beginTransition(3, 1);
                        return;
                    } else if (player.direction == 3) {
                        beginTransition(2, 1);
                        return;
                    } else if (player.direction == 0) {
                        beginTransition(1, 1);
                        return;
                    } else if (player.direction == 1) {
                        beginTransition(0, 1);
                        return;
                    } else {
                        return;
                    }
                }
                // Only the event at scriptIndex is applied, and the index then moves forward, so
                // each event's reward is given once. A hero who joins is set to hero 0's current
                // level.
                if (scriptRunning) {
                    // Apply the reward or party change bound to the current cartoon event
                    if (script[scriptIndex][1] == 10) {
                        game.addHero(1);
                        game.updateLevel(1, game.getLevel(0));
                    }
                    if (script[scriptIndex][1] == 22) {
                        game.inventory.addItem(18, 1);
                    }
                    if (script[scriptIndex][1] == 23) {
                        game.inventory.addItem(19, 1);
                    }
                    if (script[scriptIndex][1] == 38) {
                        game.inventory.removeItem(19, 1);
                    }
                    if (script[scriptIndex][1] == 59) {
                        game.inventory.addItem(20, 1);
                    }
                    if (script[scriptIndex][1] == 62) {
                        game.inventory.removeItem(20, 1);
                    }
                    if (script[scriptIndex][1] == 65) {
                        game.leaveParty(1);
                    }
                    if (script[scriptIndex][1] == 66) {
                        game.addHero(2);
                        game.updateLevel(2, game.getLevel(0));
                    }
                    if (script[scriptIndex][1] == 67) {
                        game.addHero(3);
                        game.updateLevel(3, game.getLevel(0));
                    }
                    if (script[scriptIndex][1] == 70) {
                        game.leaveParty(2);
                    }
                    if (script[scriptIndex][1] == 71) {
                        game.leaveParty(3);
                    }
                    if (script[scriptIndex][1] == 72) {
                        game.joinParty(2);
                        game.updateLevel(2, game.getLevel(0));
                    }
                    if (script[scriptIndex][1] == 73) {
                        game.joinParty(3);
                        game.updateLevel(3, game.getLevel(0));
                    }
                    if (script[scriptIndex][1] == 87) {
                        game.inventory.addItem(14, 1);
                    }
                    if (script[scriptIndex][1] == 92) {
                        game.joinParty(1);
                        game.updateLevel(1, game.getLevel(0));
                    }
                    if (script[scriptIndex][1] == 95) {
                        // Event 95 raises money directly by a fixed 2000.
                        game.money += 2000;
                    }
                    if (script[scriptIndex][1] == 107) {
                        game.leaveParty(3);
                    }
                    if (script[scriptIndex][1] == 121) {
                        game.joinParty(3);
                        game.updateLevel(3, game.getLevel(0));
                    }
                    if (script[scriptIndex][1] == 130) {
                        game.inventory.addItem(15, 1);
                    }
                    if (script[scriptIndex][1] == 166) {
                        game.leaveParty(2);
                    }
                    if (script[scriptIndex][1] == 167) {
                        game.leaveParty(3);
                    }
                    if (script[scriptIndex][1] == 168) {
                        game.joinParty(2);
                        game.updateLevel(2, game.getLevel(0));
                    }
                    if (script[scriptIndex][1] == 169) {
                        game.joinParty(3);
                        game.updateLevel(3, game.getLevel(0));
                    }
                    if (script[scriptIndex][1] == 159) {
                        game.inventory.addItem(17, 1);
                    }
                    if (script[scriptIndex][1] == 160) {
                        game.inventory.removeItem(14, 1);
                    }
                    scriptIndex++;
                }
                // After a cartoon, screen 3 goes on to state 4 and any other screen returns to
                // state 11.
                if (screenState == 3) {
                    setSubState(4);
                    return;
                } else {
                    setSubState(11);
                    return;
                }
            }
            return;
        }
        // While busy (help and quest texts), a confirm press ends the busy phase; the box then
        // closes as the others do.
        if (actionPressed || okPressed) {
            resetKeyStates();
            isBusy = false;
        }
    }

    /**
     * Runs the in-game menu as a small state machine on currentScreen; each branch consumes its
     * keys and may move to another sub-screen.
     */
    private void handleMenuInput() {
        if (currentScreen == 0) {
            if (upPressed) {
                resetKeyStates();
                // Up and down wrap around the list; with six items, up from 0 goes to 5 and down
                // from 5 goes to 0.
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = menuItems.length - 1;
                }
            }
            if (downPressed) {
                resetKeyStates();
                menuIndex++;
                if (menuIndex > menuItems.length - 1) {
                    menuIndex = 0;
                }
            }
            if (backPressed) {
                resetKeyStates();
                setSubState(11);
            }
            if (okPressed || actionPressed) {
                resetKeyStates();
                switch (menuIndex) {
                    case 0:
                        setSubState(11);
                        return;
                    case 1:
                        saveSlot = 0;
                        // Slot status is refreshed before the save list appears so it shows
                        // current contents.
                        for (int i = 0; i < 3; i++) {
                            checkSaveSlot(i);
                        }
                        currentScreen = 2;
                        return;
                    case 2:
                        saveSlot = 0;
                        for (int i = 0; i < 3; i++) {
                            checkSaveSlot(i);
                        }
                        currentScreen = 3;
                        return;
                    case 3:
                        currentScreen = 50;
                        categoryIndex = 0;
                        // Help text is wrapped 60 px narrower than the screen before its pages
                        // are counted.
                        helpLines = Localizer.wrap(Chapters.helpTexts[categoryIndex], screenWidth - 60);
                        updateInfoPaging();
                        return;
                    case 4:
                        // Flips sound on or off and shows the notice screen; OK or action on that
                        // screen returns to the main list.
                        if (soundEnabled) {
                            soundEnabled = false;
                        } else {
                            soundEnabled = true;
                        }
                        currentScreen = 1;
                        return;
                    case 5:
                        // The last entry only sets subState to 103 and leaves currentScreen
                        // unchanged.
                        subState = 103;
                        return;
                    default:
                        return;
                }
            }
        } else if (currentScreen == 1) {
            if (actionPressed | okPressed) {
                resetKeyStates();
                currentScreen = 0;
                return;
            }
        } else if (currentScreen == 2) {
            if (upPressed) {
                resetKeyStates();
                // Save and load slot lists always hold three entries, so the index wraps between 0
                // and 2.
                saveSlot--;
                if (saveSlot < 0) {
                    saveSlot = 2;
                }
            }
            if (downPressed) {
                resetKeyStates();
                saveSlot++;
                if (saveSlot > 2) {
                    saveSlot = 0;
                }
            }
            if (okPressed || actionPressed) {
                resetKeyStates();
                currentScreen = 20;
                return;
            } else if (backPressed) {
                resetKeyStates();
                currentScreen = 0;
                return;
            } else {
                return;
            }
        } else if (currentScreen == 20) {
            if (okPressed || actionPressed) {
                resetKeyStates();
                // Slot index for the record store name; slot 2, for example, opens store "wwtw2",
                // which is created if missing.
                int slot = saveSlot;
                RecordStore recordStore = null;
                boolean saved = false;
                try {
                    // Serialize the whole game state into the selected save slot
                    syncPlayerPosition();
                    // Whether the inventory is empty is recorded so that the item table is written
                    // only when it exists; the flag itself is always written.
                    if (game.inventory.items == null) {
                        MapTables.inventoryEmpty = true;
                    } else {
                        MapTables.inventoryEmpty = false;
                    }
                    recordStore = RecordStore.openRecordStore(new StringBuffer("wwtw").append(slot).toString(), true);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
                    // The byte order below is the slot format, and any reader must consume fields
                    // in the same order. Arrays carry a length prefix, except startPosition,
                    // eventTriggered and mapFlags, which are written at their current sizes.
                    out.writeInt(game.partyIds.length);
                    for (int i = 0; i < game.partyIds.length; i++) {
                        out.writeInt(game.partyIds[i]);
                    }
                    out.writeInt(MapTables.activeIds.length);
                    for (int i = 0; i < MapTables.activeIds.length; i++) {
                        out.writeInt(MapTables.activeIds[i]);
                    }
                    for (int i = 0; i < HeroData.startPosition.length; i++) {
                        out.writeInt(HeroData.startPosition[i]);
                    }
                    out.writeInt(HeroData.skillLevels.length);
                    for (int i = 0; i < HeroData.skillLevels.length; i++) {
                        out.writeInt(HeroData.skillLevels[i].length);
                        for (int j = 0; j < HeroData.skillLevels[i].length; j++) {
                            out.writeInt(HeroData.skillLevels[i][j]);
                        }
                    }
                    out.writeInt(game.heroRows.length);
                    for (int i = 0; i < game.heroRows.length; i++) {
                        out.writeInt(game.heroRows[i].length);
                        for (int j = 0; j < game.heroRows[i].length; j++) {
                            out.writeInt(game.heroRows[i][j]);
                        }
                    }
                    out.writeBoolean(MapTables.inventoryEmpty);
                    out.writeInt(TaskPanel.revealed.length);
                    int revealedIndex = 0;
                    while (true) {
                        if (revealedIndex >= TaskPanel.revealed.length) {
                            break;
                        }
                        out.writeBoolean(TaskPanel.revealed[revealedIndex]);
                        revealedIndex++;
                    }
                    out.writeInt(TaskPanel.claimed.length);
                    int claimedIndex = 0;
                    while (true) {
                        if (claimedIndex >= TaskPanel.claimed.length) {
                            break;
                        }
                        out.writeBoolean(TaskPanel.claimed[claimedIndex]);
                        claimedIndex++;
                    }
                    if (!MapTables.inventoryEmpty) {
                        out.writeInt(game.inventory.items.length);
                        for (int i = 0; i < game.inventory.items.length; i++) {
                            out.writeInt(game.inventory.items[i].length);
                            for (int j = 0; j < game.inventory.items[i].length; j++) {
                                out.writeInt(game.inventory.items[i][j]);
                            }
                        }
                    }
                    for (int i = 0; i < eventTriggered.length; i++) {
                        for (int j = 0; j < eventTriggered[i].length; j++) {
                            out.writeBoolean(eventTriggered[i][j]);
                        }
                    }
                    for (int i = 0; i < MapTables.npcStates.length; i++) {
                        out.writeInt(MapTables.npcStates[i]);
                    }
                    out.writeInt(currentMap);
                    out.writeInt(game.maxHpBonus);
                    out.writeInt(game.maxMpBonus);
                    out.writeInt(game.defenseBonus);
                    out.writeInt(game.attackBonus);
                    out.writeInt(game.money);
                    out.writeInt(game.hp);
                    out.writeInt(game.mp);
                    out.writeInt(game.exp);
                    out.writeInt(game.pendingCount);
                    out.writeBoolean(game.locked);
                    out.writeBoolean(game.advanced);
                    out.writeInt(chapter);
                    out.writeBoolean(cutscenePlaying);
                    out.writeInt(savedRecordValue);
                    out.writeInt(encounterStepCount);
                    byte[] record = byteArrayOutputStream.toByteArray();
                    // A store holds one record: record 1 is overwritten if present, otherwise the
                    // first addRecord gets id 1 under MIDP rules.
                    if (recordStore.getNumRecords() > 0) {
                        recordStore.setRecord(1, record, 0, record.length);
                    } else {
                        recordStore.addRecord(record, 0, record.length);
                    }
                    out.close();
                    byteArrayOutputStream.close();
                    recordStore.closeRecordStore();
                    saved = true;
                } catch (Exception e) {
                    try {
                        if (recordStore != null) recordStore.closeRecordStore();
                    } catch (Exception ignored) {
                    }
                }
                for (int i = 0; i < 3; i++) {
                    checkSaveSlot(i);
                }
                // A failed save goes back to the slot list instead of the success notice.
                currentScreen = saved ? 10 : 2;
                return;
            } else if (backPressed) {
                resetKeyStates();
                currentScreen = 2;
                return;
            } else {
                return;
            }
        } else if (currentScreen == 3) {
            if (upPressed) {
                resetKeyStates();
                saveSlot--;
                if (saveSlot < 0) {
                    saveSlot = 2;
                }
            }
            if (downPressed) {
                resetKeyStates();
                saveSlot++;
                if (saveSlot > 2) {
                    saveSlot = 0;
                }
            }
            if (okPressed || actionPressed) {
                resetKeyStates();
                currentScreen = 30;
                return;
            } else if (backPressed) {
                resetKeyStates();
                currentScreen = 0;
                return;
            } else {
                return;
            }
        } else if (currentScreen == 30) {
            if (okPressed || actionPressed) {
                resetKeyStates();
                // Only a slot that holds data is loaded: the new game state is built first, the
                // slot and records are read over it, object lists are rebuilt, and state 7 starts.
                if (slotHasSave[saveSlot]) {
                    initNewGame();
                    loadGameSlot(saveSlot);
                    loadRecords();
                    rebuildObjectLists();
                    setState(7);
                    return;
                }
                // Choosing an empty slot shows the result notice instead of loading.
                currentScreen = 11;
                return;
            } else if (backPressed) {
                resetKeyStates();
                currentScreen = 3;
                return;
            } else {
                return;
            }
        } else if (currentScreen == 10 || currentScreen == 11) {
            if (anyKeyPressed) {
                resetKeyStates();
                currentScreen = 0;
                return;
            }
            return;
        } else if (currentScreen == 50) {
            // Lines per help page; at 320 px high this is (320 - 60) / 22 = 11.
            itemsPerPage = (screenHeight - 60) / 22;
            if (hasInfoPages && okPressed) {
                resetKeyStates();
                infoPage++;
                // The last page index is (lines - 1) / itemsPerPage; with 25 lines and 11 per
                // page, pages 0 to 2 are shown, and the next OK wraps to 0.
                if (infoPage > (helpLines.length - 1) / itemsPerPage) {
                    infoPage = 0;
                }
            }
            if (upPressed) {
                resetKeyStates();
                categoryIndex--;
                if (categoryIndex < 0) {
                    categoryIndex = Chapters.helpTexts.length - 1;
                }
                // Changing category rewraps its text and recomputes paging, then returns, so a
                // back press in the same frame is handled on a later call.
                helpLines = Localizer.wrap(Chapters.helpTexts[categoryIndex], screenWidth - 60);
                updateInfoPaging();
                return;
            } else if (downPressed) {
                resetKeyStates();
                categoryIndex++;
                if (categoryIndex > Chapters.helpTexts.length - 1) {
                    categoryIndex = 0;
                }
                helpLines = Localizer.wrap(Chapters.helpTexts[categoryIndex], screenWidth - 60);
                updateInfoPaging();
                return;
            } else if (backPressed) {
                resetKeyStates();
                currentScreen = 0;
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Called when the canvas is hidden: clears keys, sets the pause flag, and if sound was on
     * records that in soundBeforePause before muting.
     */
    protected final void hideNotify() {
        resetKeyStates();
        paused = true;
        if (soundEnabled) {
            soundBeforePause = true;
        }
        soundEnabled = false;
    }

    /**
     * Nothing is restored on return; pause, mute and the soundBeforePause flag stay set until other
     * code changes them.
     */
    protected final void showNotify() {
    }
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

    /**
     * The fields hold the state that the tick changes. Input arrives as static booleans that
     * resetKeyStates() clears. inputLocked is the lock that scripted moves, auto-walks and transforms set
     * and that their arrival clears.
     */
    private String[] messageLines = null;
    private String[] choiceLines = null;
    private int textOffset = 0;
    private int textCount = 0;
    private static int menuCount = 0;
    private String[] promptLines = null;
    private int promptIndex = 0;
    private boolean promptVisible = false;
    public static int frameCount = 0;
    /**
     * Driven through show(index) with indices 0 to 11, chosen by the target's quadrant. A second
     * index is shown when the target is nearly aligned on the other axis.
     */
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
    public Image barImage;
    public Image[] skillFrames;
    public Image[] buttonFrames;
    public Image[] panelFrames;
    private boolean waiting;
    private int waitDuration;
    /**
     * Cleared together with animWaitTicks when a sprite's animator reports finished in the
     * script-path sprite loop.
     */
    private boolean animWait;
    private int animWaitTicks;
    private boolean exitPending;
    public int offsetX;
    public int offsetY;
    /**
     * Entering alt mode requires counters[0] to be at least stageLevels[0].
     */
	
	/**
	 * Filled in array order by loadRecords, so its length must match the number of ints stored
	 * ahead of scrollY in the record.
	 */
    private static int[] counters;

    /**
     * Entry of /say/127.say that the task panel shows above its list.
     */
    static int sayBase;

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
            for (int i = 0; i < effectCount; i++) {
                if (effects[i] != null && effects[i].active) {
                    effects[i].animation.update();
                }
            }
            // Stays false when no active type-56 sprite is found, which lets the end of the tick
            // clear targetOffScreen.
            boolean trackingTarget = false;
            for (int i = 0; i < spriteCount; i++) {
                if (sprites[i] != null) {
                    if (sprites[i].active) {
                        // 追踪目标精灵（类型56）的方位
                        if (sprites[i].type == 56) {
                            trackingTarget = true;
                            Sprite2 target = sprites[i];
                            if (target.active) {
                                // Worked example: with cameraX = -100 the view starts at world X
                                // 100, so the left bound is 130. A target at posX 120 with width
                                // 20 has a right edge of 130, which is not greater than 130, so it
                                // counts as off screen.
                                if (target != null && target.posX + target.width / 2 > -cameraX + 30
                                        && target.posY + target.height / 2 > -cameraY + 30
                                        && target.posX - target.width / 2 < -cameraX + screenWidth - 30
                                        && target.posY - target.height / 2 < -cameraY + screenHeight - 30) {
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
                                        if (distanceSqX(target) > distanceSqY(target)) {
                                            // When the horizontal branch wins for a target left of
                                            // and above the player, direction 2 and arrow 0 are
                                            // chosen. If the vertical gap is, say, 30 pixels,
                                            // which is under 40, arrow 2 is shown as well.
                                            targetDirection = 2;
                                            effectSprite.setAction(0);
                                            if (Math.abs(target.posY - player.posY) < 40) {
                                                effectSprite.setAction(2);
                                            }
                                        } else {
                                            targetDirection = 0;
                                            effectSprite.setAction(3);
                                            if (Math.abs(target.posX - player.posX) < 40) {
                                                effectSprite.setAction(5);
                                            }
                                        }
                                    } else if (distanceSqX(target) > distanceSqY(target)) {
                                        targetDirection = 2;
                                        effectSprite.setAction(1);
                                        if (Math.abs(target.posY - player.posY) < 40) {
                                            effectSprite.setAction(2);
                                        }
                                    } else {
                                        targetDirection = 1;
                                        effectSprite.setAction(9);
                                        if (Math.abs(target.posX - player.posX) < 40) {
                                            effectSprite.setAction(11);
                                        }
                                    }
                                } else if (target.posY < player.posY) {
                                    if (distanceSqX(target) > distanceSqY(target)) {
                                        targetDirection = 3;
                                        effectSprite.setAction(6);
                                        if (Math.abs(target.posY - player.posY) < 40) {
                                            effectSprite.setAction(8);
                                        }
                                    } else {
                                        targetDirection = 0;
                                        effectSprite.setAction(4);
                                        if (Math.abs(target.posX - player.posX) < 40) {
                                            effectSprite.setAction(5);
                                        }
                                    }
                                } else if (distanceSqX(target) > distanceSqY(target)) {
                                    targetDirection = 3;
                                    effectSprite.setAction(7);
                                    if (Math.abs(target.posY - player.posY) < 40) {
                                        effectSprite.setAction(8);
                                    }
                                } else {
                                    targetDirection = 1;
                                    effectSprite.setAction(10);
                                    if (Math.abs(target.posX - player.posX) < 40) {
                                        effectSprite.setAction(11);
                                    }
                                }
                            }
                        }
                        // Sprites waiting on an animation are not updated here. The script-path
                        // loop further down updates them and watches for the animation to finish.
                        if (!sprites[i].waitingForAnim) {
                            sprites[i].update();
                        }
                        // 剧本控制的移动
                        if (sprites[i].scriptMoving) {
                            // Without keepAnimation, the walk or alt animation is set on every
                            // step and a standing or alt pose on arrival. With it, the sprite
                            // keeps its current animation.
                            if (!sprites[i].keepAnimation) {
                                Sprite2 actor = sprites[i];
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
                                Sprite2 actor = sprites[i];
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
                    if (sprites[i].type == 63 && !battleFlash && !scriptRunning) {
                        Sprite2 enemy = sprites[i];
                        // Squared distance avoids a square root; under 900 means closer than 30
                        // pixels. Example: dx 20 and dy 20 give 800, so the enemy chases.
                        int distSq = (enemy.posX - player.posX) * (enemy.posX - player.posX)
                                + (enemy.posY - player.posY) * (enemy.posY - player.posY);
                        if (enemy.type == 63) {
                            if (enemy.active) {
                                // Contact is tested at the player position minus half the player's
                                // box size on each axis. Alt mode ignores contact.
                                if (enemy.collides(player.posX - (player.width >> 1),
                                        player.posY - (player.height >> 1), player) && !cutscenePlaying) {
                                    // Records the encounter by appending {id, timer} to
                                    // defeatedEnemies, copying the old rows into an array one row
                                    // longer. With two rows recorded, the new array has three, and
                                    // the new row sits at index 2.
                                    int enemyId = enemy.index;
                                    int timer = enemy.respawnTimer;
                                    if (defeatedEnemies != null) {
                                        int[][] copy = new int[defeatedEnemies.length][2];
                                        for (int j = 0; j < copy.length; j++) {
                                            System.arraycopy(defeatedEnemies[j], 0, copy[j], 0, 2);
                                        }
                                        defeatedEnemies = null;
                                        defeatedEnemies = new int[copy.length + 1][2];
                                        for (int j = 0; j < copy.length; j++) {
                                            System.arraycopy(copy[j], 0, defeatedEnemies[j], 0, 2);
                                        }
                                        defeatedEnemies[copy.length][0] = enemyId;
                                        defeatedEnemies[copy.length][1] = timer;
                                    } else {
                                        defeatedEnemies = new int[1][2];
                                        defeatedEnemies[0][0] = enemyId;
                                        defeatedEnemies[0][1] = timer;
                                    }
                                    // Contact deactivates the enemy, clears running and
                                    // beastChallenge, and starts a transition. The chase check below
                                    // still runs in this same tick.
                                    enemy.active = false;
                                    running = false;
                                    beastChallenge = false;
                                    battleFlash = true;
                                    syncPlayerPosition();
                                }
                                if (distSq < 900 && !cutscenePlaying) {
                                    // Within 30 pixels the enemy chases at speed 5, stepping only
                                    // when canMove allows.
                                    enemy.speedX = 5;
                                    enemy.speedY = 5;
                                    enemy.chase(player);
                                    if (canOccupy(enemy)) {
                                        enemy.stepMove();
                                    }
                                } else {
                                    // Out of chase range the enemy patrols at speed 2. Axis 1
                                    // walks left or right (2 or 3), axis 2 walks up or down (0 or
                                    // 1), and it reverses when canMove refuses the step.
                                    enemy.speedX = 2;
                                    enemy.speedY = 2;
                                    if (enemy.patrolAxis == 1) {
                                        if (tickCount == 1) {
                                            enemy.direction = 2;
                                        }
                                        if (canOccupy(enemy)) {
                                            enemy.stepMove();
                                        } else if (enemy.direction == 2) {
                                            enemy.direction = 3;
                                        } else if (enemy.direction == 3) {
                                            enemy.direction = 2;
                                        }
                                    } else if (enemy.patrolAxis == 2) {
                                        if (tickCount == 1) {
                                            enemy.direction = 0;
                                        }
                                        if (canOccupy(enemy)) {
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
                                int enemyId = enemy.index;
                                int timer = enemy.respawnTimer;
                                if (defeatedEnemies != null) {
                                    for (int j = 0; j < defeatedEnemies.length; j++) {
                                        if (defeatedEnemies[j][0] == enemyId) {
                                            defeatedEnemies[j][1] = timer;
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
                                    int respawnId = enemy.index;
                                    if (defeatedEnemies != null) {
                                        int index = 0;
                                        boolean found = false;
                                        for (int j = 0; j < defeatedEnemies.length; j++) {
                                            if (defeatedEnemies[j][0] == respawnId) {
                                                found = true;
                                                index = j;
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
                                            for (int j = 0; j < rest.length; j++) {
                                                if (j < index) {
                                                    System.arraycopy(defeatedEnemies[j], 0, rest[j], 0, 2);
                                                } else if (j >= index) {
                                                    System.arraycopy(defeatedEnemies[j + 1], 0, rest[j], 0, 2);
                                                }
                                            }
                                            defeatedEnemies = null;
                                            defeatedEnemies = new int[rest.length][2];
                                            for (int j = 0; j < defeatedEnemies.length; j++) {
                                                System.arraycopy(rest[j], 0, defeatedEnemies[j], 0, 2);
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
                    panCameraBack(0);
                } else if (downPressed) {
                    player.face((byte) 1);
                    panCameraBack(1);
                } else if (leftPressed) {
                    player.face((byte) 2);
                    panCameraBack(2);
                } else if (rightPressed) {
                    player.face((byte) 3);
                    panCameraBack(3);
                }
                // serviceRepaints waits for the pending paint to complete, so each script tick is
                // drawn before its command is dispatched.
                repaint();
                serviceRepaints();
                if (!effectRunning) {
                    // Only the row equal to scriptIndex runs, but the loop keeps ascending, so an
                    // opcode that advances scriptIndex lets the next row run in the same tick.
                    // Example: rows with opcodes 5, 8 and 3, starting at index 0, set an
                    // animation, change visibility and start a wait, all in one tick.
                    for (int row = 0; row < script.length; row++) {
                        if (scriptIndex == row) {
                            switch (script[row][0]) {
                                // Freezes every sprite of the given type, sets its mode to 3 and
                                // starts the talk. This opcode leaves scriptIndex unchanged.
                                case 0:
                                    {
                                        int actorType = script[row][1];
                                        for (int i = 0; i < spriteCount; i++) {
                                            if (sprites[i] != null && sprites[i].type == actorType) {
                                                sprites[i].frozen = true;
                                                sprites[i].setMode(3);
                                            }
                                        }
                                        startDialog(script[row][1], script[row][2]);
                                        break;
                                    }
                                case 1:
                                    triggerSprites(script[row][1], script[row][2], true);
                                    break;
                                case 2:
                                    {
                                        // Auto-walk to a pixel position, converted to cells by
                                        // dividing by 16 (x 100 gives column 6). The guard keeps
                                        // repeated dispatches from restarting the walk; arrival in
                                        // the auto-walk block advances the script.
                                        int targetX = script[row][1];
                                        int targetY = script[row][2];
                                        if (!autoWalking) {
                                            autoWalking = true;
                                            walkTargetCol = targetX / 16;
                                            walkTargetRow = targetY / 16;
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
                                        int duration = script[row][1];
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
                                        int targetX = script[row][1];
                                        int targetY = script[row][2];
                                        cameraY = 0;
                                        cameraX = 0;
                                        player.posX = 0;
                                        player.posY = 0;
                                        player.screenX = 0;
                                        player.screenY = 0;
                                        cameraReset = true;
                                        for (int walked = 0; walked < targetX; walked += player.speedX) {
                                            panCameraBack(3);
                                        }
                                        for (int walked = 0; walked < targetY; walked += player.speedY) {
                                            panCameraBack(1);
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
                                        int actorType = script[row][1];
                                        int animation = script[row][2];
                                        for (int i = 0; i < spriteCount; i++) {
                                            if (sprites[i] != null && sprites[i].type == actorType) {
                                                sprites[i].setAnimation(animation);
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
                                    isBusy = false;
                                    if (script[row][1] != -2) {
                                        showMessage(Localizer.loadSay("/say/ts.say", script[row][1]), false);
                                    }
                                    break;
                                case 7:
                                    // Opcodes 7 and 30 call runAction with the same three
                                    // arguments and differ only in the final flag: true here,
                                    // false for 30.
                                    moveActorsOfType(script[row][1], script[row][2], script[row][3], true);
                                    break;
                                case 8:
                                    {
                                        // Visibility switch: 1 deactivates and 0 activates every
                                        // sprite of the type. Any other value changes nothing but
                                        // still advances.
                                        int actorType = script[row][1];
                                        int hidden = script[row][2];
                                        for (int i = 0; i < spriteCount; i++) {
                                            if (sprites[i] != null && sprites[i].type == actorType) {
                                                if (hidden == 1) {
                                                    sprites[i].active = false;
                                                }
                                                if (hidden == 0) {
                                                    sprites[i].active = true;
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
                                        int actorType = script[row][1];
                                        if (!autoWalking) {
                                            for (int i = 0; i < spriteCount; i++) {
                                                if (sprites[i] != null && sprites[i].type == actorType) {
                                                    walkTargetCol = sprites[i].posX / tileSize;
                                                    walkTargetRow = sprites[i].posY / tileSize;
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
                                        int endMode = script[row][1];
                                        isBusy = false;
                                        resetBuffers();
                                        for (int i = 0; i < spriteCount; i++) {
                                            if (sprites[i] != null && sprites[i].type == 88) {
                                                sprites[i].active = false;
                                            }
                                        }
                                        if (endMode == 0) {
                                            scriptRunning = false;
                                            inputLocked = false;
                                            scriptIndex = 0;
                                            for (int i = 0; i < spriteCount; i++) {
                                                if (sprites[i] != null) {
                                                    // End mode 0 restores each sprite's defaultActive
                                                    // state, which can reactivate type-88 sprites
                                                    // deactivated just above.
                                                    sprites[i].active = sprites[i].defaultActive;
                                                }
                                            }
                                        } else if (endMode == 1) {
                                            syncPlayerPosition();
                                            // Spawn points for the next level are written before
                                            // level is incremented, so they are keyed on the level
                                            // being left.
                                            if (chapter == 29) {
                                                HeroData.startPosition[0] = 26 * tileSize;
                                                HeroData.startPosition[1] = 12 * tileSize;
                                            }
                                            if (chapter == 31) {
                                                HeroData.startPosition[0] = 11 * tileSize;
                                                HeroData.startPosition[1] = 14 * tileSize;
                                            }
                                            if (chapter == 33) {
                                                HeroData.startPosition[0] = 200;
                                                HeroData.startPosition[1] = 288;
                                            }
                                            drawOverlay = false;
                                            cutscenePlaying = false;
                                            scriptRunning = false;
                                            inputLocked = false;
                                            scriptIndex = 0;
                                            chapter++;
                                            setState(7);
                                        } else if (endMode == 2) {
                                            drawOverlay = false;
                                            scriptRunning = false;
                                            inputLocked = false;
                                            scriptIndex = 0;
                                            syncPlayerPosition();
                                            // Unlike mode 1, this defers the level change to the
                                            // transition through isDirty, and battleType
                                            // already holds the incremented level.
                                            isDirty = true;
                                            chapter++;
                                            battleType = chapter;
                                            running = false;
                                            beastChallenge = false;
                                            battleFlash = true;
                                        } else {
                                            if (endMode == 3) {
                                                for (int i = 0; i < spriteCount; i++) {
                                                    if (sprites[i] != null && sprites[i].type == 88) {
                                                        sprites[i].active = false;
                                                    }
                                                }
                                                cutscenePlaying = false;
                                                scriptRunning = false;
                                                inputLocked = false;
                                                scriptIndex = 0;
                                                chapter++;
                                                drawOverlay = false;
                                                // Mode 3 loads the new level's map immediately. Its
                                                // break leaves the switch before exitPending is
                                                // cleared.
                                                enterCartoon(chapter);
                                                enterMap(chapterMapIds[chapter], 6, 6, 1);
                                                break;
                                            }
                                            if (endMode != 4) {
                                                if (endMode == 5) {
                                                    syncPlayerPosition();
                                                    drawOverlay = false;
                                                    cutscenePlaying = false;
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
                                                    if (cutsceneNumber == 100) {
                                                        showMessageWithIndex("\u662f\u5426\u6311\u6218\u795e\u517d\uff1f", true, 1);
                                                    }
                                                    if (cutsceneNumber == 102 && choiceIndex == 3) {
                                                        MapTables.npcStates[54] = -1;
                                                        updateSpriteImages(54);
                                                        TaskPanel.markClaimed(0);
                                                        showMessage("\u83b7\u5f97\u8239\u7968\uff08\u4e0a\uff09", false);
                                                        game.inventory.addItem(24, 1);
                                                    }
                                                    if (cutsceneNumber == 103 && choiceIndex == 2) {
                                                        MapTables.npcStates[52] = -1;
                                                        updateSpriteImages(52);
                                                        TaskPanel.markClaimed(1);
                                                        showMessage("\u83b7\u5f97\u5c0f\u6cd5\u529b\u51dd\u9732", false);
                                                        game.inventory.addItem(23, 1);
                                                    }
                                                    if (cutsceneNumber == 104 && choiceIndex == 1) {
                                                        TaskPanel.markRevealed(2);
                                                        // Event 104 advances the quest, increments flag 45
                                                        // and zeroes flags 43 and 44; only flag 45 is saved.
                                                        MapTables.npcStates[45]++;
                                                        MapTables.npcStates[43] = 0;
                                                        MapTables.npcStates[44] = 0;
                                                        updateSpriteImages(45);
                                                    }
                                                    if (cutsceneNumber == 105) {
                                                        MapTables.npcStates[45] = -1;
                                                        updateSpriteImages(45);
                                                        MapTables.npcStates[53] = 0;
                                                        updateSpriteImages(53);
                                                        TaskPanel.markClaimed(2);
                                                        showMessage("\u83b7\u5f97\u901a\u7075\u5b9d\u7389", false);
                                                        game.inventory.addItem(26, 1);
                                                    }
                                                    if (cutsceneNumber == 106) {
                                                        MapTables.npcStates[53] = 2;
                                                        updateSpriteImages(53);
                                                        TaskPanel.markClaimed(3);
                                                        // Unlocking the skill discards skillList and
                                                        // rebuilds it by calling refreshSkill for every
                                                        // entry in skillIds.
                                                        game.advanced = true;
                                                        game.skills = null;
                                                        for (int i = 0; i < game.partyIds.length; i++) {
                                                            game.rebuildSkills(game.partyIds[i]);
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
                                        int actorType = script[row][1];
                                        // Moves every sprite of the type to an absolute position,
                                        // then advances.
                                        int newX = script[row][2];
                                        int newY = script[row][3];
                                        for (int i = 0; i < spriteCount; i++) {
                                            if (sprites[i] != null && sprites[i].type == actorType) {
                                                sprites[i].posX = newX;
                                                sprites[i].posY = newY;
                                            }
                                        }
                                        if (scriptRunning) {
                                            scriptIndex++;
                                        }
                                        break;
                                    }
                                case 12:
                                    {
                                        blackedOut = false;
                                        // Starts a screen effect and stops script dispatch through
                                        // effectRunning. Effect types 10 and 16 start fully faded,
                                        // and 13 starts clear. The script does not advance here.
                                        int effectType = script[row][1];
                                        int param1 = script[row][2];
                                        int param2 = script[row][3];
                                        if (effectType == 10 || effectType == 16) {
                                            alphaLevel = 255;
                                        }
                                        if (effectType == 13) {
                                            alphaLevel = 0;
                                        }
                                        effectRunning = true;
                                        effectParams[0] = effectType;
                                        effectParams[1] = param1;
                                        effectParams[2] = param2;
                                        break;
                                    }
                                case 13:
                                    {
                                        // 问答
                                        int id = script[row][1];
                                        // Builds the question and answer texts for the given id,
                                        // each wrapped to width 160, then enters state 17. Id 5
                                        // has answers but no question; ids 10, 13 and 15 also
                                        // reset choiceResult.
                                        dialogKind = id;
                                        cursorIndex = 0;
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
                                                choiceIndex = 0;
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
                                                choiceIndex = 0;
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
                                                choiceIndex = 0;
                                                question = Localizer.wrap("\u5e2e\u9676\u5148\u751f\u627e\u5b59\u5b50\uff1f", 160);
                                                answers = new String[2][];
                                                answers[0] = Localizer.wrap("\u597d\u3002", 160);
                                                answers[1] = Localizer.wrap("\u4e0d\u597d\u3002", 160);
                                                break;
                                            default:
                                                break;
                                        }
                                        setSubState(17);
                                        break;
                                    }
                                case 14:
                                    {
                                        // Only hides the HUD; scriptIndex is not advanced here.
                                        blackedOut = false;
                                        break;
                                    }
                                case 15:
                                    {
                                        // Opens an NPC dialog effect with one parameter, blocks
                                        // dispatch through effectRunning and enters state 16.
                                        int npc = script[row][1];
                                        int param = script[row][2];
                                        blackedOut = false;
                                        subtitleId = npc;
                                        storyScroll = 0;
                                        effectRunning = true;
                                        effectParams[0] = param;
                                        effectParams[1] = 0;
                                        effectParams[2] = 0;
                                        setSubState(16);
                                        break;
                                    }
                                case 16:
                                    {
                                        // Shows the marker at its last coordinates. Advancing also
                                        // resets frameToggle.
                                        drawOverlay = true;
                                        if (scriptRunning) {
                                            scriptIndex++;
                                            tickCount = 0;
                                        }
                                        break;
                                    }
                                case 17:
                                    // Opcodes 17 and 33 both call exitScene.
                                    hideOverlay();
                                    break;
                                case 18:
                                    // Selects actor 1 before showing the help text indexed by the
                                    // argument.
                                    selectActor(1);
                                    isBusy = true;
                                    showMessage(Localizer.loadSay("/say/help.say", script[row][1]), false);
                                    break;
                                case 19:
                                    {
                                        // Centres on an actor by zeroing camera and player
                                        // position, finding the first sprite of the type and
                                        // teleporting there. With no match, the teleport target is
                                        // (0, 0).
                                        selectActor(script[row][1]);
                                        int actorType = script[row][1];
                                        int targetX = 0;
                                        int targetY = 0;
                                        cameraY = 0;
                                        cameraX = 0;
                                        player.posX = 0;
                                        player.posY = 0;
                                        player.screenX = 0;
                                        player.screenY = 0;
                                        cameraReset = true;
                                        for (int i = 0; i < spriteCount; i++) {
                                            if (sprites[i] != null && sprites[i].type == actorType) {
                                                targetX = sprites[i].posX;
                                                targetY = sprites[i].posY;
                                                break;
                                            }
                                        }
                                        moveBySteps(targetX, targetY);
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
                                        int actorType = script[row][1];
                                        int direction = script[row][2];
                                        int distance = script[row][3];
                                        altAnimation = true;
                                        cutscenePlaying = true;
                                        for (int i = 0; i < spriteCount; i++) {
                                            if (sprites[i] != null && sprites[i].type == actorType && !sprites[i].scriptMoving) {
                                                sprites[i].keepAnimation = false;
                                                sprites[i].moveStartX = sprites[i].posX;
                                                sprites[i].moveStartY = sprites[i].posY;
                                                selectActor(actorType);
                                                sprites[i].moveDirection = direction;
                                                sprites[i].moveDistance = distance;
                                                sprites[i].cameraFollows = true;
                                                inputLocked = true;
                                                sprites[i].scriptMoving = true;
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
                                        int actorType = script[row][1];
                                        int direction = script[row][2];
                                        int distance = script[row][3];
                                        altAnimation = false;
                                        cutscenePlaying = false;
                                        for (int i = 0; i < spriteCount; i++) {
                                            if (sprites[i] != null && sprites[i].type == actorType && !sprites[i].scriptMoving) {
                                                sprites[i].keepAnimation = true;
                                                sprites[i].moveStartX = sprites[i].posX;
                                                sprites[i].moveStartY = sprites[i].posY;
                                                sprites[i].cameraFollows = false;
                                                sprites[i].moveDirection = direction;
                                                sprites[i].moveDistance = distance;
                                                inputLocked = true;
                                                sprites[i].scriptMoving = true;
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
                                        if (chapter == 3 && cgImages == null) {
                                            cgImages = new Image[4];
                                            for (int i = 0; i < cgImages.length; i++) {
                                                cgImages[i] = Localizer.loadImage(new StringBuffer("/cg/cg").append(i).append(".png")
                                                        .toString());
                                            }
                                            storyScroll = 0;
                                            cgFrame = 0;
                                        }
                                        blackedOut = false;
                                        cgMode = true;
                                        break;
                                    }
                                case 23:
                                    {
                                        // Ends CG mode. Only while a script runs does it restore
                                        // the HUD and advance.
                                        cgMode = false;
                                        if (scriptRunning) {
                                            blackedOut = true;
                                            scriptIndex++;
                                            tickCount = 0;
                                        }
                                        break;
                                    }
                                case 24:
                                    // Talks like opcode 0, but without freezing the sprites first.
                                    startDialog(script[row][1], script[row][2]);
                                    break;
                                case 25:
                                    advanceWhenAllStopped();
                                    break;
                                case 30:
                                    moveActorsOfType(script[row][1], script[row][2], script[row][3], false);
                                    break;
                                case 31:
                                    triggerSprites(script[row][1], script[row][2], false);
                                    break;
                                case 32:
                                    {
                                        // Places the marker at script coordinates and advances,
                                        // resetting frameToggle.
                                        int firstType = script[row][1];
                                        int secondType = script[row][2];
                                        drawOverlay = true;
                                        highlightKind = firstType;
                                        secondHighlightKind = secondType;
                                        if (scriptRunning) {
                                            scriptIndex++;
                                            tickCount = 0;
                                        }
                                        break;
                                    }
                                case 33:
                                    hideOverlay();
                                    break;
                                case 34:
                                    // Quest text comes from rw.say, indexed by the argument.
                                    isBusy = true;
                                    showMessage(Localizer.loadSay("/say/rw.say", script[row][1]), false);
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
                for (int i = 0; i < spriteCount; i++) {
                    if (sprites[i] != null && sprites[i].active) {
                        if (sprites[i].waitingForAnim) {
                            Sprite2 actor = sprites[i];
                            if (actor.animator != null && actor.animator.finished) {
                                actor.waitingForAnim = false;
                                animWait = false;
                                animWaitTicks = 0;
                                if (actor.blocking && scriptRunning) {
                                    scriptIndex++;
                                }
                            }
                        }
                        sprites[i].update();
                    }
                }
            } else {
                // Free-play path: timers update first, then input runs only when a player exists
                // and no transition is under way.
                checkMapZones();
                if (player != null && !battleFlash) {
                    handleInput: {
                        if (subState != 10) {
                            // Immortal and demon points are clamped to the range 0 to 300 on every
                            // free-play tick.
                            if (game.hp >= 300) {
                                game.hp = 300;
                            }
                            if (game.hp <= 0) {
                                game.hp = 0;
                            }
                            if (game.mp >= 300) {
                                game.mp = 300;
                            }
                            if (game.mp <= 0) {
                                game.mp = 0;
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
                                    blocked = false;
                                    resetKeyStates();
                                }
                                if (player.direction == 1 && Math.abs(player.posY - pushStartY) >= pushSteps * 5) {
                                    pushing = false;
                                    inputLocked = false;
                                    pushStartX = 0;
                                    pushStartY = 0;
                                    pushSteps = 0;
                                    blocked = false;
                                    resetKeyStates();
                                }
                                if (player.direction == 2 && Math.abs(player.posX - pushStartX) >= pushSteps * 5) {
                                    pushing = false;
                                    inputLocked = false;
                                    pushStartX = 0;
                                    pushStartY = 0;
                                    pushSteps = 0;
                                    blocked = false;
                                    resetKeyStates();
                                }
                                if (player.direction == 3 && Math.abs(player.posX - pushStartX) >= pushSteps * 5) {
                                    pushing = false;
                                    inputLocked = false;
                                    pushStartX = 0;
                                    pushStartY = 0;
                                    pushSteps = 0;
                                    blocked = false;
                                    resetKeyStates();
                                }
                            }
                            playerFacing = player.direction;
                            // Only one key is honoured per tick, in this priority order. The two
                            // soft keys open states 12 and 13, and the status key opens state 31.
                            if (okPressed) {
                                resetKeyStates();
                                setSubState(12);
                            } else if (backPressed) {
                                resetKeyStates();
                                setSubState(13);
                            } else if (starPressed) {
                                resetKeyStates();
                            } else if (poundPressed) {
                                resetKeyStates();
                            } else if (key0Pressed) {
                                resetKeyStates();
                            } else if (key1Pressed) {
                                resetKeyStates();
                            } else if (key3) {
                                resetKeyStates();
                                setSubState(31);
                            } else if (key7Pressed) {
                                resetKeyStates();
                            } else if (battleOpen) {
                                resetKeyStates();
                                // Leaving alt mode needs canMoveTo(); entering it needs counters[0]
                                // at or above stageLevels[0] and sets inputLocked. Both paths
                                // break out of handleInput, skipping the sprite sync and camera
                                // update, but enemies and encounters still run.
                                if (cutscenePlaying && canMoveTo()) {
                                    sprites[0].setAnimation(player.direction + 4);
                                    cutscenePlaying = false;
                                    break handleInput;
                                }
                                if (counters[0] >= stageLevels[0] && !cutscenePlaying) {
                                    sprites[0].setAnimation(attackFrames[player.direction]);
                                    inputLocked = true;
                                    cutscenePlaying = true;
                                    break handleInput;
                                }
                            } else if (upPressed) {
                                // Direction keys turn the player and set the walk animation even
                                // when the move is blocked. Normal mode moves at speed 5 after
                                // canMoveTo(), alt mode at speed 8 after checkNpcContact().
                                player.face((byte) 0);
                                if (!cutscenePlaying) {
                                    sprites[0].setAnimation(0);
                                    if (canMoveTo()) {
                                        player.speedX = 5;
                                        player.speedY = 5;
                                        panCameraBack(0);
                                    }
                                } else {
                                    sprites[0].setAnimation(Sprite2.animAltUp);
                                    if (checkNpcContact()) {
                                        player.speedX = 8;
                                        player.speedY = 8;
                                        panCameraBack(0);
                                    }
                                }
                            } else if (downPressed) {
                                player.face((byte) 1);
                                if (!cutscenePlaying) {
                                    sprites[0].setAnimation(Sprite2.animWalkDown);
                                    if (canMoveTo()) {
                                        player.speedX = 5;
                                        player.speedY = 5;
                                        panCameraBack(1);
                                    }
                                } else {
                                    sprites[0].setAnimation(Sprite2.animAltDown);
                                    if (checkNpcContact()) {
                                        player.speedX = 8;
                                        player.speedY = 8;
                                        panCameraBack(1);
                                    }
                                }
                            } else if (leftPressed) {
                                player.face((byte) 2);
                                if (!cutscenePlaying) {
                                    sprites[0].setAnimation(Sprite2.animWalkLeft);
                                    if (canMoveTo()) {
                                        player.speedX = 5;
                                        player.speedY = 5;
                                        panCameraBack(2);
                                    }
                                } else {
                                    sprites[0].setAnimation(Sprite2.animAltLeft);
                                    if (checkNpcContact()) {
                                        player.speedX = 8;
                                        player.speedY = 8;
                                        panCameraBack(2);
                                    }
                                }
                            } else if (rightPressed) {
                                player.face((byte) 3);
                                if (!cutscenePlaying) {
                                    sprites[0].setAnimation(Sprite2.animWalkRight);
                                    if (canMoveTo()) {
                                        player.speedX = 5;
                                        player.speedY = 5;
                                        panCameraBack(3);
                                    }
                                } else {
                                    sprites[0].setAnimation(Sprite2.animAltRight);
                                    if (checkNpcContact()) {
                                        player.speedX = 8;
                                        player.speedY = 8;
                                        panCameraBack(3);
                                    }
                                }
                            } else if (actionPressed) {
                                resetKeyStates();
                                // Fire acts on the player's current target. Type 65 opens a dialog
                                // unless its animation is already 1; other types start a talk only
                                // when they are 5 to 55 inclusive. Example: targetType 10 calls
                                // talkTo(10, 0), while 56, 63 or 64 do nothing.
                                if (player.interacting) {
                                    if (player.targetType == 65) {
                                        if (sprites[player.targetIndex].action != 1) {
                                            sprites[player.targetIndex].setAnimation(1);
                                            markSpriteDone(currentMap, player.targetIndex);
                                            setSubState(15);
                                        }
                                    } else if (player.targetType != 63 && player.targetType != 64 && player.targetType != 56 && player.targetType != 1
                                            && player.targetType != 3 && player.targetType != 4 && player.targetType != 2 && player.targetType > 0
                                            && player.targetType <= 56) {
                                        startDialog(player.targetType, 0);
                                    }
                                }
                            } else {
                                // No key is held, so idle() runs.
                                updateAutoMove();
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
                    checkEncounter();
                }
            }
            // 自动行走到目标格
            if (autoWalking) {
                int targetCol = walkTargetCol;
                int targetRow = walkTargetRow;
                if (targetCol > player.posX / tileSize) {
                    rightPressed = true;
                } else if (targetCol < player.posX / tileSize) {
                    leftPressed = true;
                } else {
                    rightPressed = false;
                    leftPressed = false;
                    if (targetRow > player.posY / tileSize) {
                        downPressed = true;
                    } else if (targetRow < player.posY / tileSize) {
                        upPressed = true;
                    } else {
                        resetKeyStates();
                        endAutoWalk();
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
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Makes an actor type the focus of the running script, the type whose marker the cutscene
     * pass draws.
     */
    private void selectActor(int type) {
        activeType = type;
    }

    /**
     * First step of a free-play tick, while the action key is still held: the world-map zones.
     */
    private void checkMapZones() {
        checkTriggers();
    }

    /**
     * Follow-ups of the player's step: the actor in front becomes the action key's target, the
     * followers catch up, and a door in front is entered (last, as it unloads the map).
     */
    private void updateCamera() {
        checkInteraction();
        updateFollowers();
        checkActorCollision();
    }

    /**
     * A random battle: each tick the player walks on a map whose spawn row has enemies counts a
     * step in encounterStepCount, and after encounterSteps to twice encounterSteps steps the screen flashes into a battle.
     */
    private void checkEncounter() {
        if (subState != 11 || currentMap >= monsterCounts.length || monsterCounts[currentMap] == 0
                || !(upPressed || downPressed || leftPressed || rightPressed)) {
            return;
        }
        if (++encounterStepCount >= encounterSteps + Localizer.random(0, encounterSteps)) {
            encounterStepCount = 0;
            isDirty = false;
            battleFlash = true;
            syncPlayerPosition();
        }
    }

    /**
     * Starts the script just loaded one row in, past the battle that led back into it.
     */
    private void advanceScene() {
        scriptIndex++;
    }
    /*
     * Loads a map scene and turns its records into actors, then drives scripted movement, dialog and
     * an exit screen for the game loop. loadLevel empties the sprite and effect arrays and loads UI
     * images and effect sprites. It then parses the scene file into parallel name and parameter
     * vectors and loads the tile map that the scene text names. Finally it asks loadMapObjects to
     * build sprites and effects from those records. The player's pixel position and action go through
     * HeroData.startPosition: enterMap and syncPlayerPosition write them, and the next loadMapObjects
     * reads them back. Movement helpers set inputLocked and the static key flags so that actors move as if
     * keys were held.
     */

    /**
     * State passed to setState by enterMap after the target position has been stored.
     */
    private static final int STATE_MAP_INIT = 7;
    /**
     * State that loadLevel enters as its last step, after inputLocked is cleared.
     */
    private static final int STATE_GAMEPLAY = 8;
    /**
     * State that both message helpers pass to setSubState once the text and choice fields are set.
     */
    private static final int STATE_TALK = 14;
    boolean active;
    public Image[] uiImages;
    public Image boxImage;
    public Image[] digitImages;
    public Image[] faceImages;
    public int viewX;
    public int viewY;

    // ==================================================
    // ==================== 自动移动系统 ====================
    // ==================================================

    /**
     * 重置移动状态
     */
    private void resetPush() {
        // Clears only the chase fields; the key flags and inputLocked keep their values.
        pushing = false;
        pushStartX = 0;
        pushStartY = 0;
        pushSteps = 0;
    }

    /**
     * 开始朝指定方向自动移动
     */
    private void beginTransition(int dir, int distance) {
        // Records where the move started, marks one step of distance, and pauses normal control
        // before simulating a key.
        pushStartX = player.posX;
        pushStartY = player.posY;
        pushSteps = 1;
        inputLocked = true;
        pushing = true;
        // Directions 0 to 3 press up, down, left and rightPressed; any other value sets pushing but
        // presses no key.
        if (dir == 0) upPressed = true;
        if (dir == 1) downPressed = true;
        if (dir == 2) leftPressed = true;
        if (dir == 3) rightPressed = true;
    }

    // ==================================================
    // ==================== NPC 移动系统 ====================
    // ==================================================

    /**
     * 按精灵类型驱动 NPC 移动
     */
    private void moveActorsOfType(int type, int dirChange, int speed, boolean blocking) {
        altAnimation = false;
        cutscenePlaying = false;
        // Sprites that are already moving are skipped, so a second call does not restart them from
        // a new start point.
        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i] != null && sprites[i].type == type && !sprites[i].moving) {
                sprites[i].arrived = false;
                sprites[i].startX = sprites[i].posX;
                sprites[i].startY = sprites[i].posY;
                inputLocked = true;
                sprites[i].blocking = blocking;
                sprites[i].dirChange = dirChange;
                sprites[i].speed = speed;
                sprites[i].moving = true;
                // With scriptRunning on, scriptIndex advances once per actor started; for example, two
                // idle actors of the matching type advance it by 2.
                if (scriptRunning) scriptIndex++;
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
        final int step = 4;
        actor.speedX = step;
        actor.speedY = step;
        int actorX = actor.screenX;
        // The vertical test uses a point 30 pixels above screenY.
        int actorY = actor.screenY - 30;
        // Screen centre; with 240x320 this is (120, 160).
        int centerX = screenWidth >> 1;
        int centerY = screenHeight >> 1;
        // Chooses between scrolling and moving. Example: dir 3 with actorX = 130 is at or past
        // centerX = 120, so scrollMapBy is tried. If it returns true the actor only walks in place; if it
        // returns false the actor moves itself inside the screen bounds. Other dir values count as
        // on screen.
        boolean onScreen = (dir == 3) ? (actorX >= centerX)
                : (dir == 2) ? (actorX <= centerX)
                : (dir == 1) ? (actorY >= centerY)
                : (dir == 0) ? (actorY <= centerY) : true;
        if (onScreen) {
            if (scrollMapBy(dir, actor.speedX, actor.speedY)) actor.scrollMove(dir);
            else actor.moveWithin(dir, 0, 0, screenWidth, screenHeight);
        } else {
            actor.moveWithin(dir, 0, 0, screenWidth, screenHeight);
        }
    }

    // ==================================================
    // ==================== 更新 ====================
    // ==================================================

    /**
     * 所有精灵移动结束时推进事件序号
     */
    private void advanceWhenAllStopped() {
        // Advances scriptIndex by one on every call in which no sprite among the first spriteCount
        // is moving.
        boolean allDone = true;
        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i].moving) {
                allDone = false;
            }
        }
        if (allDone) scriptIndex++;
    }

    /**
     * 同步主角坐标到 HeroData
     */
    public final void syncPlayerPosition() {
        // Saves slot 0's position and action so that the next loadMapObjects restores the player
        // there.
        HeroData.startPosition[0] = sprites[0].posX;
        HeroData.startPosition[1] = sprites[0].posY;
        HeroData.startPosition[2] = sprites[0].action;
    }

    /**
     * 更新主角动作
     */
    private void updateAutoMove() {
        // Outside cutscenes the action is the direction plus 4; for example, direction 2 gives
        // action 6.
        if (!cutscenePlaying) {
            sprites[0].setAnimation(player.direction + 4);
        } else {
            // If the current action is none of the four attack actions, it is set to the attack
            // action for the current direction plus one.
            if (sprites[0].action != attackFrames[0] && sprites[0].action != attackFrames[1] && sprites[0].action != attackFrames[2] && sprites[0].action != attackFrames[3])
                sprites[0].setAnimation(attackFrames[player.direction] + 1);
            // When the action is one of the attack actions and has finished, it moves to the next
            // action and control is unpaused.
            if ((sprites[0].action == attackFrames[0] || sprites[0].action == attackFrames[1] || sprites[0].action == attackFrames[2] || sprites[0].action == attackFrames[3]) && sprites[0].isActionDone()) {
                sprites[0].setAnimation(sprites[0].action + 1);
                inputLocked = false;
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
        yesNoPrompt = stepRel;
        pendingMessage = text;
        yesNoPromptId = 0;
        setSubState(STATE_TALK);
    }

    /**
     * 显示文字消息框（带选择步骤）
     */
    private void showMessageWithIndex(String text, boolean stepRel, int index) {
        // The stepRel argument is not read here; yesNoPrompt is set to true regardless.
        yesNoPrompt = true;
        pendingMessage = text;
        yesNoPromptId = index;
        setSubState(STATE_TALK);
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
        int startX = HeroData.startPosition[0];
        // Start pixel position and action, as saved by enterMap or syncPlayerPosition.
        int startY = HeroData.startPosition[1];
        int startAction = HeroData.startPosition[2];
        boolean replaced = false;
        // The player sprite is rebuilt from the npc01 files on every load and hidden when loadAll
        // is true.
        Sprite playerFile = new Sprite("/npc/npc01.sprite", "/npc/npc01.png");
        Sprite2 playerActor = new Sprite2(1, playerFile);
        playerActor.visible = true;
        if (loadAll) {
            playerActor.visible = false;
        } else {
            playerActor.visible = true;
        }
        playerActor.posX = startX;
        playerActor.posY = startY;
        playerActor.homeX = startX;
        playerActor.homeY = startY;
        playerActor.setAnimation(startAction);
        // Reuses the slot of a hidden type-1 sprite if one exists. After loadLevel has cleared the
        // array, spriteCount is 0, so the player goes into slot 0. In a reused slot, index still
        // takes spriteCount and not the slot number.
        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i].type == 1 && !sprites[i].visible) {
                sprites[i] = playerActor;
                sprites[i].index = spriteCount;
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            playerActor.index = spriteCount;
            sprites[spriteCount++] = playerActor;
        }
        int triggerIndex = 0;
        // Start tile from pixel coordinates using 16-pixel tiles; for example, X 100 gives column
        // 6.
        startTileX = HeroData.startPosition[0] / 16;
        startTileY = HeroData.startPosition[1] / 16;
        String spriteName;
        Sprite spriteFile;
        // Each record is handled by its type in args[0]; a type outside 0 to 4 adds nothing.
        for (int msgIdx = 0; msgIdx < sceneRecordNames.size(); msgIdx++) {
            spriteName = (String) sceneRecordNames.elementAt(msgIdx);
            int[] args = (int[]) sceneRecordParams.elementAt(msgIdx);
            // ==================== 类型0：背景贴图 ====================
            if (args[0] == 0) {
                int frame = args[5];
                // A position is two bytes combined as high * 128 + low; for example, 2 and 5 give
                // 261. The bytes are signed, so a value of 128 or more reads as negative.
                int eventX = (args[1] << 7) + args[2];
                int eventY = (args[3] << 7) + args[4];
                spriteFile = new Sprite("/scene/" + spriteName + ".sprite", "/scene/" + spriteName + ".png");
                Sprite2 bgSprite = new Sprite2(spriteFile);
                bgSprite.posX = eventX;
                bgSprite.posY = eventY;
                bgSprite.setAnimation(frame);
                bgSprite.visible = true;
                bgSprite.index = spriteCount;
                sprites[spriteCount++] = bgSprite;
            }
            // ==================== 类型1：背景效果 ====================
            if (args[0] == 1) {
                int frame = args[5];
                int eventX = (args[1] << 7) + args[2];
                int eventY = (args[3] << 7) + args[4];
                spriteFile = new Sprite("/scene/" + spriteName + ".sprite", "/scene/" + spriteName + ".png");
                Effect bgEffect = new Effect(spriteFile, frame);
                bgEffect.x = eventX;
                bgEffect.y = eventY;
                bgEffect.setFrame(frame);
                bgEffect.visible = true;
                effects[effectCount++] = bgEffect;
            }
            // ==================== 类型2：触发事件 ====================
            if (args[0] == 2) {
                // Whether this type-2 record has been triggered decides the 1 or 0 passed to
                // addSceneObject; triggerIndex counts type-2 records, so the index follows file
                // order.
                if (eventTriggered[currentMap][triggerIndex]) {
                    addSceneObject(spriteName, (args[1] << 7) + args[2], (args[3] << 7) + args[4], 1, args[6]);
                } else {
                    addSceneObject(spriteName, (args[1] << 7) + args[2], (args[3] << 7) + args[4], 0, args[6]);
                }
                triggerIndex++;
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
                spriteFile = new Sprite("/scene/" + spriteName + ".sprite", "/scene/" + spriteName + ".png");
                Sprite2 sceneObj = new Sprite2(spriteFile);
                // Interactive scene objects get type 64, a range in targetId and a second point in
                // targetX and targetY.
                sceneObj.type = 64;
                sceneObj.posX = eventX;
                sceneObj.posY = eventY;
                sceneObj.targetMap = range;
                sceneObj.targetX = dialogX;
                sceneObj.targetY = dialogY;
                sceneObj.setAnimation(frame);
                sceneObj.visible = true;
                sceneObj.targetDir = subType;
                sceneObj.index = spriteCount;
                sprites[spriteCount++] = sceneObj;
            }
            // ==================== 类型4：NPC / 敌人 ====================
            if (args[0] == 4) {
                // Type 63 goes to addNpc, and types 0 and 1 add nothing here, since type 1 is the
                // player created above; any other type is looked up in MapTables.dialogIndexes.
                if (args[6] == 63) {
                    addNpc(spriteName, (args[1] << 7) + args[2], (args[3] << 7) + args[4], args[5], args[6], args[7]);
                } else if (args[6] == 1 || args[6] == 0) {
                    // 跳过
                } else {
                    int dialogIndex = MapTables.dialogIndexes[args[6]];
                    int recordChapter = args[7];
                    int npcType = args[6];
                    int frame = args[5];
                    int eventX = (args[1] << 7) + args[2];
                    int eventY = (args[3] << 7) + args[4];
                    String actualName = spriteName;
                    // Records named npc10 load the npc11 resources instead.
                    if (actualName.equals("npc10")) actualName = "npc11";
                    spriteFile = new Sprite("/npc/" + actualName + ".sprite", "/npc/" + actualName + ".png");
                    Sprite2 npcSprite = new Sprite2(npcType, spriteFile);
                    npcSprite.dialogIndex = dialogIndex;
                    npcSprite.posX = eventX;
                    npcSprite.posY = eventY;
                    npcSprite.homeX = eventX;
                    npcSprite.homeY = eventY;
                    npcSprite.setAnimation(frame);
                    // Types 88 and 56 get a 20x20 hit box and are visible only when the record's
                    // chapter equals the current chapter; a passage of the current chapter starts
                    // enabled, a target disabled.
                    if (npcSprite.type == 88) {
                        npcSprite.width = 20;
                        npcSprite.height = 20;
                        npcSprite.targetId = recordChapter;
                        if (recordChapter == chapter) {
                            npcSprite.visible = true;
                            npcSprite.active = true;
                        } else {
                            npcSprite.visible = false;
                            npcSprite.active = false;
                        }
                    } else if (npcSprite.type == 56) {
                        npcSprite.width = 20;
                        npcSprite.height = 20;
                        if (recordChapter == chapter) {
                            npcSprite.visible = true;
                            npcSprite.active = false;
                        } else {
                            npcSprite.visible = false;
                            npcSprite.active = false;
                        }
                    } else {
                        // Chapter 0 makes the NPC visible and enabled. Other types, except the
                        // listed ones, are visible but disabled when chapter > 1 and the record's
                        // value is at least chapter. For example, with chapter 3, a value of 4 is
                        // shown and a value of 2 is hidden. The listed types stay hidden.
                        if (recordChapter == 0) {
                            npcSprite.visible = true;
                            npcSprite.active = true;
                        } else if (npcSprite.type != 65 && npcSprite.type != 64 && npcSprite.type != 64 && npcSprite.type != 63 && npcSprite.type != 51) {
                            if (chapter > 1 && recordChapter >= chapter) {
                                npcSprite.visible = true;
                                npcSprite.active = false;
                            } else {
                                npcSprite.visible = false;
                                npcSprite.active = false;
                            }
                        } else {
                            npcSprite.visible = false;
                            npcSprite.active = false;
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
            inputLocked = true;
            alphaLevel = 0;
            currentScreen = 0;
            subState = 11;
            for (int i = 0; i < sprites.length; i++) sprites[i] = null;
            spriteCount = 0;
            for (int i = 0; i < effects.length; i++) effects[i] = null;
            effectCount = 0;
            repaintAndCount();
            softKeyIcons = new Image[2];
            softKeyIcons[0] = Localizer.loadImage("/game_ui/uichu.png");
            softKeyIcons[1] = Localizer.loadImage("/game_ui/xitong.png");
            hudBarImages = new Image[9];
            for (int i = 0; i < hudBarImages.length; i++)
                hudBarImages[i] = Localizer.loadImage(new StringBuffer("/game_ui/xm").append(i).append(".png").toString());
            // A pending game over resets the game data before the map's objects are built.
            if (newGamePending) {
                newGamePending = false;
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
            mapFileName = null;
            repaintAndCount();
            // The vectors are recreated because parseSceneFile only appends to them.
            sceneRecordNames = new Vector();
            sceneRecordParams = new Vector();
            // Map 12, for example, reads /map/map12.scene. This must run before loadMap, because
            // the parse sets mapFileName, which names the .map file.
            parseSceneFile(new StringBuffer(String.valueOf(path)).append("map").append(currentMap).append(".scene").toString());
            loadImages();
            repaintAndCount();
            loadMap(new StringBuffer(String.valueOf(path)).append(mapFileName).append(".map").toString());
            repaintAndCount();
            // Map 70 also loads a backdrop image, and below it forces facing direction 1.
            if (currentMap == 70) {
                worldMapBackdrop = Localizer.loadImage("/scene/mapback.jpg");
            }
            loadMapObjects(scriptRunning);
            repaintAndCount();
            // A positive pending count adds a type-101 sprite at 0,0 with action count minus one;
            // for example, a count of 2 gives action 1. updateFollowers then moves it onto the
            // player.
            if (game.pendingCount > 0) {
                Sprite followerFile = new Sprite("/spr/vip.sprite", "/spr/vip.png");
                Sprite2 follower = new Sprite2(101, followerFile, 0, 0);
                follower.visible = true;
                follower.posX = 0;
                follower.posY = 0;
                follower.setAnimation(game.pendingCount - 1);
                follower.index = spriteCount;
                sprites[spriteCount++] = follower;
            }
            int tileX = startTileX;
            int tileY = startTileY;
            // The player is a separate Sprite2 that copies slot 0's position and is used for
            // distances and direction.
            player = new Sprite2(0);
            if (scriptRunning) {
                moveByTiles(tileX, tileY);
            } else {
                moveByTilesPadded(tileX, tileY);
            }
            player.posX = sprites[0].posX;
            player.posY = sprites[0].posY;
            updateFollowers();
            if (currentMap == 70) {
                player.direction = 1;
            } else {
                player.direction = playerFacing;
            }
            // Folds directions 4 to 7 onto 0 to 3; for example, 5 becomes 1. Only one subtraction
            // is made.
            if (player.direction > 3) {
                player.direction -= 4;
            }
            updateAutoMove();
            repaintAndCount();
            effectOffset = 0;
            mapFileName = null;
            repaintAndCount();
            endAutoWalk();
            repaintAndCount();
            repaintAndCount();
            // Control is released only here, so an exception earlier in the load leaves inputLocked
            // true.
            inputLocked = false;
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
        byte[] nameBytes = new byte[5];
        byte[] paramBytes = new byte[12];
        int[] recordParams = new int[12];
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(sceneFilePath));
            boolean isReadingText = true;
            // available() is used as the file length. Each record consumes 18 bytes: the '<', a
            // 5-byte name and 12 parameter bytes.
            int fileLength = in.available();
            for (int i = 0; i < fileLength; i++) {
                in.read(tempByte);
                String charStr = new String(tempByte);
                // The first '<' closes the header text, which becomes mapFileName. After that, text
                // reading stays off, so bytes between records are not kept as text.
                if (charStr.equals("<")) {
                    if (isReadingText) {
                        mapFileName = currentText.toString();
                    }
                    in.readFully(nameBytes);
                    i += 5;
                    sceneRecordNames.addElement(new String(nameBytes));
                    isReadingText = false;
                    currentText = new StringBuffer();
                    in.readFully(paramBytes);
                    // Bytes are copied signed, so parameter values range from -128 to 127.
                    for (int j = 0; j < paramBytes.length; j++) recordParams[j] = paramBytes[j];
                    i += 12;
                    sceneRecordParams.addElement(recordParams);
                    // Fresh arrays for each record, because the vectors hold references to the
                    // arrays just added.
                    nameBytes = new byte[5];
                    paramBytes = new byte[12];
                    recordParams = new int[12];
                }
                if (isReadingText) {
                    // A '*' restarts the header buffer, so only the text after the last '*' is
                    // kept.
                    if (charStr.equals("*")) currentText = new StringBuffer();
                    else currentText.append(new String(tempByte));
                }
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 进入指定地图
     */
    private void enterMap(int mapId, int targetX, int targetY, int facingDir) {
        // Stored facing, which loadLevel later uses as the player's direction.
        playerFacing = facingDir;
        // 转换为像素坐标（乘以图块尺寸）
        HeroData.startPosition[0] = targetX * tileSize;
        HeroData.startPosition[1] = targetY * tileSize;
        setState(STATE_MAP_INIT);
        currentMap = mapId;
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
                    app.platformRequest("   ");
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
    /*
     * Runs the menus of a MIDP canvas game and the player's movement checks on the map. updateState is
     * a per-tick state machine keyed on stateCount. It reads static key flags and clears them with
     * resetKeyStates after each handled press, so one press acts only once. loadResources clears the
     * sprite and effect tables, loads menu images and wraps the menu texts, calling repaintAndCount
     * between steps. addNpc and addSceneObject fill the shared sprites array, which canMoveTo and
     * checkNpcContact scan against the player's position one step ahead.
     */
    public static boolean gameActive = false;
    public int status = 0;
    private int volume;
    boolean loaded;
    public Image[] frameImages;

    /**
     * Called once per tick. The branches are separate ifs rather than else-ifs, so a state set by
     * one branch is handled by any later branch in the same call.
     */
    private void updateState() {


        // Called on every tick, whatever the state.
        playMusic(0);


        // State 0 leaves the game inactive and falls through to the main menu in the same call.
        if (subState == 0) {
            gameActive = false;
            subState = 4;
        }


        // main menu
        if (subState == 4) {
            // Left and right cycle through the menu entries with wraparound: with n entries, left
            // from 0 gives n-1 and right from n-1 gives 0.
            if (leftPressed) {
                resetKeyStates();
                titleMenuIndex = titleMenuIndex - 1;


                if (titleMenuIndex < 0) {
                    titleMenuIndex = Chapters.menuItems.length - 1;
                }
            }
            if (rightPressed) {
                resetKeyStates();
                titleMenuIndex++;


                if (titleMenuIndex > Chapters.menuItems.length - 1) {
                    titleMenuIndex = 0;
                }
            }
            // Back on the main menu only clears the keys.
            if (backPressed) {
                resetKeyStates();
            }


            // OK and action both confirm the highlighted entry.
            if (actionPressed || okPressed) {
                resetKeyStates();

                switch (titleMenuIndex) {
                    case 0:
                        // A new game sets newGamePending and then enters state 7 through setState.
                        newGamePending = true;
                        setState(STATE_MAP_INIT);
                        break;

                    case 1:
                        // Opens the save slot picker with the cursor on slot 0.
                        subState = 5;
                        saveSlot = 0;
                        break;

                    case 2:
                        // Issues a platform request and then destroys the app. If either call
                        // throws, the trace is printed and the menu stays open.
                        try {
                            app.platformRequest("   ");


                            app.destroyApp(false);
                        } catch (ConnectionNotFoundException e) {


                            e.printStackTrace();
                        } catch (MIDletStateChangeException e) {


                            e.printStackTrace();
                        }
                        break;

                    case 3:
                        categoryIndex = 0;


                        // Text is wrapped to the screen width less 60 pixels, so a 240-pixel
                        // screen gives 180-pixel lines.
                        helpLines = Localizer.wrap(Chapters.helpTexts[categoryIndex],
                                screenWidth - 60);
                        updateInfoPaging();

                        subState = 1;
                        break;

                    case 4:
                        // Rows of 22 pixels fit in the screen height less 60. For 320 pixels that
                        // is 260 / 22 = 11 rows.
                        itemsPerPage = (screenHeight - 60) / 22;
                        hasAboutPages = false;


                        // Paging is needed when the index of the last line divided by the rows per
                        // page is at least 1. For example, 12 lines at 11 per page gives 11 / 11 =
                        // 1, so paging is on. Both branches restart at page 0.
                        if ((aboutLines.length - 1) / itemsPerPage > 0) {
                            hasAboutPages = true;
                            aboutPage = 0;
                        } else {
                            hasAboutPages = false;
                            aboutPage = 0;
                        }


                        subState = 2;
                        break;

                    case 5:
                        subState = 3;
                        break;

                    case 6:
                        try {
                            subState = 100;
                        } catch (Exception e) {
                        }


                        break;
                }
            }
        }


        // load game: pick one of three save slots
        if (subState == 5) {
            // Up and down wrap among the three slots, so up from 0 gives 2 and down from 2 gives
            // 0.
            if (upPressed) {
                resetKeyStates();


                saveSlot--;


                if (saveSlot < 0) {
                    saveSlot = 2;
                }
            }
            if (downPressed) {
                resetKeyStates();


                saveSlot++;


                if (saveSlot > 2) {
                    saveSlot = 0;
                }
            }


            if (okPressed ||
                    actionPressed) {
                resetKeyStates();


                // A used slot resets selection and scroll, then runs initNewGame, loadGameSlot and
                // rebuildObjectLists in that order before entering state 7. newGamePending is left as
                // it was. An empty slot shows a message and keeps the picker open.
                if (slotHasSave[saveSlot]) {
                    startTileX = 0;
                    startTileY = 0;
                    initNewGame();
                    loadGameSlot(saveSlot);
                    rebuildObjectLists();
                    setState(STATE_MAP_INIT);
                } else {
                    showMessage("没有存档", false);
                }
            } else if (backPressed) {
                resetKeyStates();
                subState = 4;
            }
        }


        // help pages
        if (subState == 1) {
            // Recomputed on every tick so the page arithmetic below always has a value from the
            // current screen height.
            itemsPerPage = (screenHeight - 60) / 22;
            // OK turns the page only when paging is on, and wraps after the last page. With 25
            // lines at 11 per page the last page is 24 / 11 = 2, so page 3 goes back to 0.
            if (hasInfoPages && okPressed) {
                resetKeyStates();
                infoPage++;


                if (infoPage > (helpLines.length - 1) / itemsPerPage) {
                    infoPage = 0;
                }
            }
            // Changing category wraps around, rewraps the new text and then calls
            // updateInfoPaging. That call resets the page to 0 and recomputes paging for the new
            // line count.
            if (leftPressed) {
                resetKeyStates();
                categoryIndex--;


                if (categoryIndex < 0) {
                    categoryIndex = Chapters.helpTexts.length - 1;
                }


                helpLines = Localizer.wrap(Chapters.helpTexts[categoryIndex],
                        screenWidth - 60);

                updateInfoPaging();
            } else if (rightPressed) {
                resetKeyStates();
                categoryIndex++;


                if (categoryIndex > Chapters.helpTexts.length - 1) {
                    categoryIndex = 0;
                }


                helpLines = Localizer.wrap(Chapters.helpTexts[categoryIndex],
                        screenWidth - 60);

                updateInfoPaging();
            } else if (backPressed) {
                resetKeyStates();
                subState = 4;
            }
        }


        // about pages
        if (subState == 2) {
            // Same paging rule as the help pages, applied to aboutLines.
            itemsPerPage = (screenHeight - 60) / 22;
            if (hasAboutPages && okPressed) {
                resetKeyStates();
                aboutPage++;


                if (aboutPage > (aboutLines.length - 1) / itemsPerPage) {
                    aboutPage = 0;
                }
            }
            if (backPressed) {
                resetKeyStates();
                subState = 4;
            }
        }


        // settings: sound toggle and volume in steps of 5
        if (subState == 3) {
            if (backPressed) {
                resetKeyStates();
                subState = 4;
            }
            // OK or action flips the sound flag.
            if (okPressed ||
                    actionPressed) {
                resetKeyStates();


                if (soundEnabled) {
                    soundEnabled = false;
                } else {
                    soundEnabled = true;
                }
            }
            if (rightPressed) {
                resetKeyStates();


                // Volume rises by 5 while below 100 and otherwise is held at 100.
                if (volume < 100) {
                    volume += 5;
                } else {
                    volume = 100;
                }
            }
            if (leftPressed) {
                resetKeyStates();


                // Volume falls by 5 only from 10 or more; below that it is set to 0. From 10 it
                // goes to 5, and from 5 straight to 0.
                if (volume >= 10) {
                    volume += -5;
                } else {
                    volume = 0;
                }
            }
        }


        // Once in state 14, input handling passes to handleGameInput.
        if (subState == STATE_TALK) {
            handleGameInput();


        }
    }

    /**
     * serviceRepaints waits until the repaint requested just before it has been painted, so each
     * call draws the new counter value before returning.
     */
    private int repaintAndCount() {
        loadingStep++;


        repaint();
        serviceRepaints();
        return loadingStep;
    }

    /**
     * Expects helpLines to be set and itemsPerPage to be non-zero. It always returns to page 0.
     */
    private void updateInfoPaging() {
        hasInfoPages = false;
        infoPage = 0;


        if ((helpLines.length - 1) / itemsPerPage > 0) {
            hasInfoPages = true;
        } else {
            hasInfoPages = false;
        }
    }

    /**
     * Clears running first. Then every slot of the effect and sprite tables is emptied and their
     * counts are zeroed before the menu assets are loaded.
     */
    private void loadResources() {
        running = false;


        repaintAndCount();


        for (int i = 0; i < effects.length; i++) {
            effects[i] = null;
        }


        effectCount = 0;


        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }


        spriteCount = 0;


        repaintAndCount();


        // Slot 0 is a JPEG. Slots 1 to 3 are PNGs named by their index, such as /menu/m1.png.
        titleImages = new Image[4];
        titleImages[0] = Localizer.loadImage("/menu/m0.jpg");


        for (int i = 1; i < titleImages.length; i++) {
            titleImages[i] =
                    Localizer.loadImage(new StringBuffer().append("/menu/m").append(i)
                            .append(".png").toString());
        }
        // These calls only advance the counter and redraw, with no loading between them.
        repaintAndCount();
        repaintAndCount();
        repaintAndCount();
        repaintAndCount();
        repaintAndCount();


        // Help text starts out wrapped for category 0.
        helpLines = Localizer.wrap(Chapters.helpTexts[0], screenWidth - 60);


        // The about text is wrapped with a 30-pixel margin. Its lines are split at each newline.
        aboutLines = Localizer.wrap("游戏名称:醉·仙·侠\n发行商:示例公司\n提供商:SAMPLESOFT\n客服电话:000-0000000\n客服信箱:support@mail.example\n公司网站:www.publisher.example",
                screenWidth - 30);

        repaintAndCount();
        repaintAndCount();


        // Loaded only while the array is null, so later calls reuse the images.
        if (panelTiles == null) {
            panelTiles = new Image[3];


            for (int i = 0; i < panelTiles.length; i++) {
                panelTiles[i] =
                        Localizer.loadImage(new StringBuffer().append("/ui/dkk")
                                .append(i).append(".png").toString());
            }
        }

        repaintAndCount();


        if (arrowImage == null) {
            arrowImage = Localizer.loadImage("/ui/jt2.png");
        }


        setState(3);


    }

    /**
     * Both arrays are dropped before System.gc so the old images can be collected, then empty
     * 100-slot arrays replace them.
     */
    private static void clearImageCache() {
        cachedPaths = null;
        cachedImages = null;
        System.gc();
        cachedPaths = new String[100];
        cachedImages = new Image[100];
        cachedImageCount = 0;
    }

    /**
     * Linear lookup comparing paths with compareTo equal to 0. On a miss, the image is loaded
     * through Localizer and appended at cachedImageCount, so each path is loaded only once until
     * clearImageCache runs.
     */
    public static Image loadCachedImage(String path) {
        int foundIndex = -1;


        for (int i = 0; i < cachedImageCount; i++) {
            if (path.compareTo(cachedPaths[i]) == 0) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex == -1) {
            cachedPaths[cachedImageCount] = path;
            cachedImages[cachedImageCount] = Localizer.loadImage(path);
            cachedImageCount++;
            return cachedImages[cachedImageCount - 1];
        }
        return cachedImages[foundIndex];
    }

    /**
     * Builds the .sprite and .png paths from the name under /npc/ and appends the NPC to the
     * shared sprites array.
     */
    private void addNpc(String spriteName, int x, int y, int frame, int kind,
                        int patrolAxis) {
        Sprite spriteData =
                new Sprite(new StringBuffer().append("/npc/").append(spriteName)
                        .append(".sprite").toString(),
                        new StringBuffer().append("/npc/").append(spriteName)
                                .append(".png").toString());


        Sprite2 npc = new Sprite2(spriteData);


        npc.type = kind;
        npc.posX = x;
        npc.posY = y;
        // The spawn position is kept separately in homeX and homeY.
        npc.homeX = x;
        npc.homeY = y;
        npc.patrolAxis = patrolAxis;
        npc.setAnimation(frame);


        // The index equals the sprite's slot in sprites. canMoveTo uses it to skip the player, and
        // the gridCells lookup below uses it too.
        npc.index = spriteCount;
        sprites[spriteCount++] = npc;
        npc.active = true;
        npc.state = 0;


        // restore the saved state of this NPC, if any
        if (defeatedEnemies != null) {
            for (int i = 0; i < defeatedEnemies.length; i++) {
                if (defeatedEnemies[i][0] == npc.index) {
                    npc.active = false;
                    npc.state = defeatedEnemies[i][1];
                    break;
                }
            }
        }
    }

    /**
     * Scene objects get kind 65. canMoveTo treats kind 65 as blocking only while its status is 0.
     * Unlike NPCs, no gridCells lookup is done.
     */
    private void addSceneObject(String spriteName, int x, int y, int frame,
                                int eventId) {
        Sprite spriteData =
                new Sprite(new StringBuffer().append("/scene/")
                        .append(spriteName).append(".sprite").toString(), new StringBuffer().append("/scene/").append(spriteName).append(".png").toString());
        Sprite2 obj = new Sprite2(spriteData);


        obj.type = 65;
        obj.posX = x;
        obj.posY = y;
        obj.itemId = eventId;
        obj.setAnimation(frame);
        obj.active = true;
        obj.index = spriteCount;
        sprites[spriteCount++] = obj;
    }

    private void moveByTiles(int tilesX, int tilesY) {
        // The number of panCameraBack calls is the tile distance in pixels divided by the step,
        // rounded up. For 2 tiles of 16 pixels and stepX 4, that is 32 / 4 = 8 calls. Direction 3
        // is used horizontally and 1 vertically.
        for (int i = 0; i < tilesX * tileWidth; i += player.speedX) {


            panCameraBack(3);
        }


        for (int i = 0; i < tilesY * tileHeight; i += player.speedY) {


            panCameraBack(1);
        }
    }

    private void moveByTilesPadded(int tilesX, int tilesY) {
        // Same as moveByTiles plus 8 extra pixels per axis. For 2 tiles of 16 pixels and stepX 4,
        // that is 40 / 4 = 10 calls.
        for (int i = 0; i < tilesX * tileWidth + 8; i += player.speedX) {


            panCameraBack(3);
        }


        for (int i = 0; i < tilesY * tileHeight + 8; i += player.speedY) {


            panCameraBack(1);
        }
    }

    /**
     * The counts are passed straight through as numbers of panCameraForward calls, not converted
     * from tiles.
     */
    private void moveBySteps(int stepsX, int stepsY) {
        for (int i = 0; i < stepsX; i++) {
            panCameraForward(3);
        }


        for (int i = 0; i < stepsY; i++) {
            panCameraForward(1);
        }
    }

    /**
     * Projects the player's top-left corner one step in the facing direction: 0 subtracts stepY, 1
     * adds stepY, 2 subtracts stepX and 3 adds stepX. Returns true only when chapter equals
     * targetId and the projected corner lies on the given side of passage's position. For sides 0
     * and 1 the test is top against passage.y; for sides 2 and 3 it is left against passage.x.
     */
    private boolean isAlignedWith(Sprite2 passage, int targetId, int side) {
        int playerLeft = player.posX - (player.width >> 1);
        int playerTop = player.posY - (player.height >> 1);


        // position after the next step in the facing direction
        switch (player.direction) {

            case 0:
                playerTop -= player.speedY;
                break;

            case 1:
                playerTop += player.speedY;
                break;

            case 2:
                playerLeft -= player.speedX;
                break;

            case 3:
                playerLeft += player.speedX;
                break;
        }


        if (side == 0 && chapter == targetId && playerTop <= passage.posY) {
            return true;
        }


        if (side == 1 && chapter == targetId && playerTop >= passage.posY) {
            return true;
        }


        if (side == 2 && chapter == targetId && playerLeft <= passage.posX) {
            return true;
        }
        if (side == 3 && chapter == targetId && playerLeft >= passage.posX) {
            return true;
        }


        return false;
    }

    /**
     * Tests the player's box one step ahead. It must stay inside the map, starting 16 pixels down
     * from the top. For example, with 20 columns of 16 pixels the right edge must stay below 320.
     */
    private boolean canMoveTo() {
        int playerLeft = player.posX - (player.width >> 1);
        int playerTop = player.posY - (player.height >> 1);


        // position after the next step in the facing direction
        switch (player.direction) {

            case 0:
                playerTop -= player.speedY;
                break;

            case 1:
                playerTop += player.speedY;
                break;

            case 2:
                playerLeft -= player.speedX;
                break;

            case 3:
                playerLeft += player.speedX;
                break;
        }


        if (playerLeft < 0 || playerTop < 16
                || playerLeft + player.width >= mapCols * tileWidth ||
                playerTop + player.height >= mapRows * tileHeight) {
            return false;
        }

        // check the corners, edge midpoints and centre against the tile map
        if (!isWalkableTile((playerLeft + (player.width >> 1)) / tileWidth,
                playerTop / tileHeight)) {
            return false;
        }


        if (!isWalkableTile((playerLeft + (player.width >> 1)) / tileWidth,
                (playerTop + player.height) / tileHeight)) {
            return false;
        }


        if (!isWalkableTile(playerLeft / tileWidth,
                (playerTop + (player.height >> 1)) / tileHeight)) {
            return false;
        }


        if (!isWalkableTile((playerLeft + player.width) / tileWidth,
                (playerTop + (player.height >> 1)) / tileHeight)) {
            return false;
        }


        if (!isWalkableTile(playerLeft / tileWidth, playerTop / tileHeight)) {
            return false;
        }


        if (!isWalkableTile((playerLeft + player.width) / tileWidth,
                playerTop / tileHeight)) {
            return false;
        }


        if (!isWalkableTile((playerLeft + player.width) / tileWidth,
                (playerTop + player.height) / tileHeight)) {
            return false;
        }


        if (!isWalkableTile(playerLeft / tileWidth,
                (playerTop + player.height) / tileHeight)) {
            return false;
        }


        if (!isWalkableTile((playerLeft + (player.width >> 1)) / tileWidth,
                (playerTop + (player.height >> 1)) / tileHeight)) {
            return false;
        }


        boolean free = true;


        for (int idx = 0; idx < spriteCount; idx++) {


            // Skips empty, inactive and off-screen sprites, as well as kinds 2, 3, 4 and 88. Only
            // other sprites within 20 tiles on both axes are tested for collision.
            if (sprites[idx] == null ||
                    !sprites[idx].active ||
                    !isOnScreen(sprites[idx]) ||
                    sprites[idx].type == 3 ||
                    sprites[idx].type == 4 ||
                    sprites[idx].type == 2 ||
                    sprites[idx].type == 88) {
            } else {


                int tileDistX = Math.abs(sprites[idx].posX - player.posX) / tileWidth;
                int tileDistY = Math.abs(sprites[idx].posY - player.posY) / tileHeight;


                if (sprites[idx].index != player.index && tileDistX < 20 &&
                        tileDistY < 20) {


                    if (sprites[idx].collides(playerLeft, playerTop, player)) {
                        free = false;
                    }


                    // The first colliding sprite decides the result. Kinds above 4 let the player
                    // pass, except kind 65 with status 0. Any other colliding kind blocks.
                    if (!free) {


                        if (sprites[idx].type > 4) {


                            if (sprites[idx].type == 65 &&
                                    sprites[idx].state == 0) {
                                return false;
                            }
                            return true;
                        }


                        return false;
                    }
                }
            }
        }


        // kind 88: passages to other areas
        for (int idx = 0; idx < spriteCount; idx++) {


            if (sprites[idx] == null ||
                    !sprites[idx].active ||
                    !isOnScreen(sprites[idx])) {
            } else if (sprites[idx].type == 88) {


                if (sprites[idx].index != player.index) {


                    // Both tables are indexed by the passage's targetId. approachSides supplies
                    // the side passed to isAlignedWith, and playerLevels supplies the number
                    // inserted into the warning text.
                    final int[] approachSides = {
                            0, 0, 0, 0, 3, 0, 0, 0, 1, 0,
                            0, 0, 0, 0, 0, 0, 0, 0, 3, 0,
                            0, 0, 0, 1, 0, 3, 2, 0, 2, 1,
                            0, 0, 0, 0, 0, 0, 0, 1, 0, 0,
                            0, 1, 0, 1, 0, 1, 0, 1, 1, 0,
                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
                    };


                    final int[] playerLevels = {
                            0, 0, 0, 0, 6, 0, 0, 0, 1, 0,
                            0, 0, 0, 30, 0, 0, 0, 0, 35, 0,
                            0, 0, 0, 40, 0, 3, 45, 0, 2, 1,
                            0, 0, 60, 0, 0, 68, 0, 70, 0, 0,
                            0, 75, 0, 1, 0, 1, 0, 1, 85, 0,
                            0, 0, 95, 0, 0, 99, 0, 0, 0, 0
                    };


                    // Nothing triggers while battleFlash is set. The listed targetIds first show
                    // a confirmation message containing the playerLevels entry. Any other target
                    // calls enterCartoon directly.
                    if (!battleFlash &&
                            isAlignedWith(sprites[idx], sprites[idx].targetId, approachSides[sprites[idx].targetId])) {


                        if (sprites[idx].targetId == 4 || sprites[idx].targetId == 13 || sprites[idx].targetId == 18 || sprites[idx].targetId == 23 || sprites[idx].targetId == 26 || sprites[idx].targetId == 32 || sprites[idx].targetId == 35 || sprites[idx].targetId == 37 || sprites[idx].targetId == 41 || sprites[idx].targetId == 48 || sprites[idx].targetId == 52 || sprites[idx].targetId == 53 || sprites[idx].targetId == 55) {
                            showMessage(new StringBuffer().append("人物未到")
                                    .append(playerLevels[sprites[idx].targetId])
                                    .append("级，未升级装备和技能切勿尝试。\n是否要尝试？")
                                    .toString(), true);
                        } else {
                            enterCartoon(sprites[idx].targetId);
                        }
                    }
                }
            }
        }

        // Reaching here means no tile or sprite blocked the move, even if a passage was triggered
        // above.
        return true;
    }

    /**
     * Runs the same projection, bounds test and passage trigger as canMoveTo, but without tile or
     * sprite collision. It returns false only when the projected box leaves the map.
     */
    private boolean checkNpcContact() {
        int playerLeft = player.posX - (player.width >> 1);
        int playerTop = player.posY - (player.height >> 1);


        // position after the next step in the facing direction
        switch (player.direction) {

            case 0:
                playerTop -= player.speedY;
                break;

            case 1:
                playerTop += player.speedY;
                break;

            case 2:
                playerLeft -= player.speedX;
                break;

            case 3:
                playerLeft += player.speedX;
                break;
        }


        if (playerLeft < 0 || playerTop < 16
                || playerLeft + player.width >= mapCols * tileWidth ||
                playerTop + player.height >= mapRows * tileHeight) {
            return false;
        }

        // kind 88: passages to other areas
        for (int idx = 0; idx < spriteCount; idx++) {
            if (sprites[idx] == null ||
                    !sprites[idx].active ||
                    !isOnScreen(sprites[idx])) {
            } else if (sprites[idx].type == 88) {


                if (sprites[idx].index != player.index) {


                    final int[] approachSides = {
                            0, 0, 0, 0, 3, 0, 0, 0, 1, 0,
                            0, 0, 0, 0, 0, 0, 0, 0, 3, 0,
                            0, 0, 0, 1, 0, 3, 2, 0, 2, 1,
                            0, 0, 0, 0, 0, 0, 0, 1, 0, 0,
                            0, 1, 0, 1, 0, 1, 0, 1, 1, 0,
                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
                    };


                    final int[] playerLevels = {
                            0, 0, 0, 0, 6, 0, 0, 0, 1, 0,
                            0, 0, 0, 30, 0, 0, 0, 0, 35, 0,
                            0, 0, 0, 40, 0, 3, 45, 0, 2, 1,
                            0, 0, 60, 0, 0, 68, 0, 70, 0, 0,
                            0, 75, 0, 1, 0, 1, 0, 1, 85, 0,
                            0, 0, 95, 0, 0, 99, 0, 0, 0, 0
                    };


                    if (!battleFlash &&
                            isAlignedWith(sprites[idx], sprites[idx].targetId, approachSides[sprites[idx].targetId])) {


                        if (sprites[idx].targetId == 4 || sprites[idx].targetId == 13 || sprites[idx].targetId == 18 || sprites[idx].targetId == 23 || sprites[idx].targetId == 26 || sprites[idx].targetId == 32 || sprites[idx].targetId == 35 || sprites[idx].targetId == 37 || sprites[idx].targetId == 41 || sprites[idx].targetId == 48 || sprites[idx].targetId == 52 || sprites[idx].targetId == 53 || sprites[idx].targetId == 55) {
                            showMessage(new StringBuffer().append("人物未到")
                                    .append(playerLevels[sprites[idx].targetId])
                                    .append("级，未升级装备和技能切勿尝试。\n是否要尝试？")
                                    .toString(), true);
                        } else {
                            enterCartoon(sprites[idx].targetId);
                        }
                    }
                }
            }
        }

        return true;
    }
    /*
     * Runs map exploration on a MIDP Canvas: it loads tile maps from resources, keeps a camera offset
     * clamped to the map, moves the player against a collision grid and the other sprites, and turns
     * key presses into static flags. keyPressed only records input in those flags. The movement and
     * collision methods read them and the shared sprite, camera and map fields. loadMap must run
     * before any collision or scrolling call, because tileWidth, tileHeight, mapCols, mapRows and
     * collisionMap all come from it. Map changes and blocked-passage messages go through enterMap and
     * showMessage. Actors that block the way can start an interaction or a transfer.
     */
	
	/**
	 * Only acts on map 70. Each active effect is tested against zones 2 to 10 in order, and the
	 * first zone that hits sets a frame one below the zone number (zone 2 gives frame 1). If no
	 * zone hits, the frame goes back to 0. When the action key is held over a zone, the key states
	 * are reset and the player either moves to that zone's map or sees a refusal message,
	 * depending on chapter.
	 */
	private void checkTriggers() {
		if (currentMap == 70) {
			int testX = 0;
			int testY = 0;
			// Without a player the test point stays at 0,0, but player is still passed to hits.
			if (player != null) {
				testX = player.posX - (player.width >> 1);
				testY = player.posY - (player.height >> 1);
			}
			for (int i = 0; i < effectCount; i++) {
				if (effects[i].active) {
					if (effects[i].hits(testX, testY, player, 2)) {
						effects[i].setFrame(1);
						// Key states are reset before the map change so that the same press is not
						// handled again.
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 17) {
								enterMap(24, 7, 27, 0);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(testX, testY, player, 3)) {
						effects[i].setFrame(2);
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 18) {
								enterMap(25, 8, 22, 0);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(testX, testY, player, 4)) {
						effects[i].setFrame(3);
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 34) {
								enterMap(31, 15, 22, 0);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(testX, testY, player, 5)) {
						effects[i].setFrame(4);
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 9) {
								enterMap(11, 5, 22, 0);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(testX, testY, player, 6)) {
						effects[i].setFrame(5);
						if (actionPressed) {
							resetKeyStates();
							// Unlike the other zones, which need chapter to be at least some
							// value, this one only needs chapter above 0.
							if (chapter > 0) {
								enterMap(6, 3, 6, 3);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(testX, testY, player, 7)) {
						effects[i].setFrame(6);
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 13) {
								enterMap(15, 3, 5, 3);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(testX, testY, player, 8)) {
						effects[i].setFrame(7);
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 29) {
								enterMap(0, 3, 14, 3);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(testX, testY, player, 9)) {
						effects[i].setFrame(8);
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 46) {
								enterMap(34, 13, 3, 1);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(testX, testY, player, 10)) {
						effects[i].setFrame(9);
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 26) {
								enterMap(28, 4, 17, 0);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else {
						effects[i].setFrame(0);
					}
				}
			}
			return;
		}
	}
	
	/**
	 * Projects the player's top-left corner one step ahead in its facing direction and tests it
	 * against nearby visible actors, skipping types 2, 3 and 4. It returns false only when the
	 * first actor hit has type 0 or less, meaning the way is blocked. Hitting an actor of positive
	 * type returns true; if that type is 64, it either refuses the passage with a message or calls
	 * enterMap with that actor's target.
	 */
	private boolean checkActorCollision() {
		int aheadX = player.posX - (player.width >> 1);
		int aheadY = player.posY - (player.height >> 1);
		// Directions: 0 decreases y, 1 increases y, 2 decreases x and 3 increases x, each by the
		// player's speed on that axis.
		switch (player.direction) {
		case 0:
			aheadY -= player.speedY;
			break;
		case 1:
			aheadY += player.speedY;
			break;
		case 2:
			aheadX -= player.speedX;
			break;
		case 3:
			aheadX += player.speedX;
			break;
		}
		boolean pathClear = true;
		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i] != null && sprites[i].visible && isOnScreen(sprites[i])
					&& sprites[i].type != 3 && sprites[i].type != 4
					&& sprites[i].type != 2) {
				// Only actors within 20 tiles on each axis are tested. For example, 330 pixels
				// apart with 16-pixel tiles gives 20, which is skipped.
				int tilesApartX = Math.abs(sprites[i].posX - player.posX) / tileWidth;
				int tilesApartY = Math.abs(sprites[i].posY - player.posY) / tileHeight;
				if (sprites[i].index != player.index && tilesApartX < 20 && tilesApartY < 20) {
					if (sprites[i].collides(aheadX, aheadY, player)) {
						pathClear = false;
					}
					if (!pathClear) {
						if (sprites[i].type > 0) {
							// Each refusal condition pairs a chapter or pendingCount limit with
							// the current map and the destination map. Only when none matches is
							// the transfer carried out.
							if (sprites[i].type == 64) {
								if (chapter <= 7 && currentMap == 6
										&& sprites[i].targetMap == 70) {
									blocked = true;
									showMessage("\u8FD8\u6709\u4E8B\u60C5\u6CA1\u5E72\u5B8C",
											false);
								} else if (chapter <= 51 && currentMap == 2
										&& sprites[i].targetMap == 3) {
									blocked = true;
									showMessage("\u76EE\u524D\u65E0\u6CD5\u8FDB\u5165",
											false);
								} else if (chapter < 41 && currentMap == 20
										&& sprites[i].targetMap == 21) {
									blocked = true;
									showMessage("\u76EE\u524D\u65E0\u6CD5\u8FDB\u5165",
											false);
								} else if (chapter < 55 && currentMap == 3
										&& sprites[i].targetMap == 2) {
									blocked = true;
									showMessage("\u5B8C\u6210\u4EFB\u52A1\u518D\u51FA\u53BB\u5427",
											false);
								} else if (game.pendingCount < 5 && currentMap == 24
										&& sprites[i].targetMap == 68) {
									blocked = true;
									showMessage("\u673A\u7F18\u672A\u5230\uFF0C\u65E0\u6CD5\u901A\u8FC7\u3002",
											false);
								} else {
									enterMap(sprites[i].targetMap, sprites[i].targetX,
											sprites[i].targetY, sprites[i].targetDir);
								}
								// Runs for every type-64 contact, refused or not.
								defeatedEnemies = null;
							}
							return true;
						}
						return false;
					}
				}
			}
		}
		// No actor was hit, so movement may go ahead.
		return true;
	}
	
	/**
	 * Uses the same one-step-ahead probe as checkActorCollision, but also skips types 88 and 1.
	 * The first actor hit ends the scan with false. A type-65 actor in state 0, or an actor of
	 * type 1 to 54 that is not excluded, becomes the player's interaction target. Each nearby
	 * actor that is not hit has its interaction state cleared, and so does the player, so the
	 * player's state only survives when an actor is hit.
	 */
	private boolean checkInteraction() {
		int aheadX = player.posX - (player.width >> 1);
		int aheadY = player.posY - (player.height >> 1);
		switch (player.direction) {
		case 0:
			aheadY -= player.speedY;
			break;
		case 1:
			aheadY += player.speedY;
			break;
		case 2:
			aheadX -= player.speedX;
			break;
		case 3:
			aheadX += player.speedX;
			break;
		}
		boolean pathClear = true;
		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i] != null && sprites[i].visible && isOnScreen(sprites[i])
					&& sprites[i].type != 88 && sprites[i].type != 1
					&& sprites[i].type != 3 && sprites[i].type != 4
					&& sprites[i].type != 2) {
				int tilesApartX = Math.abs(sprites[i].posX - player.posX) / tileWidth;
				int tilesApartY = Math.abs(sprites[i].posY - player.posY) / tileHeight;
				if (sprites[i].index != player.index && tilesApartX < 20 && tilesApartY < 20) {
					if (sprites[i].collides(aheadX, aheadY, player)) {
						pathClear = false;
					}
					if (!pathClear) {
						if (sprites[i].type == 65) {
							if (sprites[i].state == 0) {
								player.interacting = true;
								player.targetType = sprites[i].type;
								player.targetIndex = i;
								lastItemId = sprites[i].itemId;
								sprites[i].interacting = true;
								// The emote is set on slot 0, not on the actor that was hit.
								sprites[0].setEmote(3);
							}
						} else if (sprites[i].type != 63 && sprites[i].type != 64
								&& sprites[i].type != 56 && sprites[i].type != 1
								&& sprites[i].type != 3 && sprites[i].type != 4
								&& sprites[i].type != 2 && sprites[i].type > 0
								&& sprites[i].type <= 54) {
							player.interacting = true;
							player.targetType = sprites[i].type;
							sprites[i].interacting = true;
							sprites[0].setEmote(3);
						}
						// Returns false for any hit actor, including those that start no
						// interaction.
						return false;
					}
					player.interacting = false;
					sprites[i].interacting = false;
					player.targetIndex = 0;
					player.targetType = 0;
				}
			}
		}
		// True means no nearby actor lies in the player's path.
		return true;
	}
	
	/**
	 * Projects the sprite one step in its facing direction. The whole box must lie inside the map
	 * in pixels, and nine cells of collisionMap must all be nonzero: the four corners, the four
	 * edge midpoints and the centre. Any zero cell, or a box touching the map edge, returns false.
	 */
	private boolean canOccupy(Sprite2 sprite) {
		int left = sprite.posX - (sprite.width >> 1);
		int top = sprite.posY - (sprite.height >> 1);
		int boxW = sprite.width;
		int boxH = sprite.height;
		switch (sprite.direction) {
		case 0:
			top -= sprite.speedY;
			break;
		case 1:
			top += sprite.speedY;
			break;
		case 2:
			left -= sprite.speedX;
			break;
		case 3:
			left += sprite.speedX;
			break;
		}
		// The strict less-than means a box ending exactly at the map edge, such as left + boxW ==
		// mapCols * tileWidth, is refused.
		if (left >= 0 && top >= 0 && left + boxW < mapCols * tileWidth
				&& top + boxH < mapRows * tileHeight) {
			return isWalkableTile((left + (boxW >> 1)) / tileWidth, top / tileHeight)
					&& isWalkableTile((left + (boxW >> 1)) / tileWidth,
							(top + boxH) / tileHeight)
							&& isWalkableTile(left / tileWidth,
									(top + (boxH >> 1)) / tileHeight)
									&& isWalkableTile((left + boxW) / tileWidth,
											(top + (boxH >> 1)) / tileHeight)
											&& isWalkableTile(left / tileWidth, top
													/ tileHeight)
													&& isWalkableTile((left + boxW)
															/ tileWidth,
															top / tileHeight)
															&& isWalkableTile(
																	(left + boxW)
																	/ tileWidth,
																	(top + boxH)
																	/ tileHeight)
																	&& isWalkableTile(
																			left
																			/ tileWidth,
																			(top + boxH)
																			/ tileHeight)
																			&& isWalkableTile(
																					(left + (boxW >> 1))
																					/ tileWidth,
																					(top + (boxH >> 1))
																					/ tileHeight);
		}
		return false;
	}
	
	/**
	 * Converts the camera offset into view space by negating it. The horizontal margin is one
	 * frameWidth on each side and the bottom margin is frameHeight, but the top has no margin
	 * beyond half the sprite's height.
	 */
	private boolean isOnScreen(Sprite2 sprite) {
		return sprite != null
				&& sprite.posX + sprite.frameWidth / 2 > -cameraX - sprite.frameWidth
				&& sprite.posY + sprite.height / 2 > -cameraY
				&& sprite.posX - sprite.frameWidth / 2 < -cameraX + screenWidth
				+ sprite.frameWidth
				&& sprite.posY - sprite.height / 2 < -cameraY + screenHeight
				+ sprite.frameHeight;
	}
	
	/**
	 * True only for coordinates inside the map whose collisionMap value is nonzero; anything
	 * outside the map gives false.
	 */
	private boolean isWalkableTile(int col, int row) {
		return col >= 0 && col < mapCols && row >= 0 && row < mapRows
				&& collisionMap[col][row] != 0
				&& collisionMap[col][row] != 0;
	}
	
	/**
	 * Puts the camera and the player at the origin, then passes the position of the first actor of
	 * the given type to paintArea. If no actor has that type, 0,0 is used. The player is then left
	 * facing direction 1 and input is accepted again.
	 */
	private void moveToActorType(int actorType) {
		int actorX = 0;
		int actorY = 0;
		cameraY = 0;
		cameraX = 0;
		player.posX = 0;
		player.posY = 0;
		player.screenX = 0;
		player.screenY = 0;
		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i] != null && sprites[i].type == actorType) {
				actorX = sprites[i].posX;
				actorY = sprites[i].posY;
				break;
			}
		}
		moveBySteps(actorX, actorY);
		inputLocked = false;
		player.direction = 1;
	}
	
	/**
	 * Scrolls the map by one pixel when the player is at or past the centre in the move direction
	 * and the map can still scroll. Otherwise it steps the player inside the screen rectangle.
	 */
	private void panCameraForward(int dir) {
		if (isPlayerOffCenter(dir)) {
			if (scrollMapBy(dir, 1, 1)) {
				player.scrollStep(dir);
			} else {
				player.stepWithin(dir, 0, 0, screenWidth, screenHeight);
			}
		} else {
			player.stepWithin(dir, 0, 0, screenWidth, screenHeight);
		}
	}
	
	/**
	 * Same choice as panCameraForward, but it scrolls by the player's speed and uses the move
	 * variants.
	 */
	private void panCameraBack(int dir) {
		if (isPlayerOffCenter(dir)) {
			if (scrollMapBy(dir, player.speedX, player.speedY)) {
				player.scrollMove(dir);
			} else {
				player.moveWithin(dir, 0, 0, screenWidth, screenHeight);
			}
		} else {
			player.moveWithin(dir, 0, 0, screenWidth, screenHeight);
		}
	}
	
	/**
	 * Compares the player's screen position with the screen centre for the given direction, with
	 * the vertical position shifted up by 30. For example, with a 320 high screen, screenY 200
	 * gives 170 against a centre of 160, so direction 1 returns true. Unknown directions return
	 * true.
	 */
	private boolean isPlayerOffCenter(int dir) {
		int playerX = player.screenX;
		int playerY = player.screenY - 30;
		int centerX = screenWidth / 2;
		int centerY = screenHeight / 2;
		if (dir == 3) {
			return playerX >= centerX;
		}
		if (dir == 2) {
			return playerX <= centerX;
		}
		if (dir == 1) {
			return playerY >= centerY;
		}
		if (dir == 0) {
			return playerY <= centerY;
		}
		return true;
	}
	
	/**
	 * Moves the camera offset and clamps it to the map. It returns false only when the camera
	 * already sits at the limit for that direction, and true for directions other than 0 to 3.
	 */
	private boolean scrollMapBy(int dir, int stepX, int stepY) {
		switch (dir) {
		case 0:
			if (cameraY < 0) {
				cameraY += stepY;
				if (cameraY > 0) {
					cameraY = 0;
				}
				return true;
			}
			return false;
		case 1:
			// The lowest cameraY is screenHeight minus the map height. For example, 30 rows of 16
			// on a 320 screen give -160, and a step from -158 by 4 is clamped to -160.
			if (cameraY > screenHeight - mapRows * tileHeight) {
				cameraY -= stepY;
				if (cameraY < screenHeight - mapRows * tileHeight) {
					cameraY = screenHeight - mapRows * tileHeight;
				}
				return true;
			}
			return false;
		case 2:
			if (cameraX < 0) {
				cameraX += stepX;
				if (cameraX > 0) {
					cameraX = 0;
				}
				return true;
			}
			return false;
		case 3:
			if (cameraX > screenWidth - mapCols * tileWidth) {
				cameraX -= stepX;
				if (cameraX < screenWidth - mapCols * tileWidth) {
					cameraX = screenWidth - mapCols * tileWidth;
				}
				return true;
			}
			return false;
		default:
			return true;
		}
	}
	
	/**
	 * Reads a map resource with this layout: a text header of names, each between '$' and '#',
	 * ended by '^'. Then come four bytes giving columns, rows, tile width and tile height. Then
	 * headerNameCount layers of columns times rows bytes, followed by headerNameCount minus 1 more layers, all stored
	 * row by row and turned into [column][row] arrays. The last layer of the first group becomes
	 * collisionMap. Any exception is printed and swallowed, which can leave fields half updated.
	 */
	private void loadMap(String path) {
		cameraReset = true;
		headerNameCount = 0;
		try {
			StringBuffer name = new StringBuffer();
			byte[] oneByte = new byte[1];
			String[] names = new String[6];
			boolean inName = false;
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
			// The header scan reads at most half of the bytes the stream reports as available.
			int scanLimit = in.available() / 2;
			for (int i = 0; i < scanLimit; i++) {
				in.read(oneByte);
				// Each check creates a one-character string from the byte just read.
				if (new String(oneByte).equals("^")) {
					break;
				}
				// '#' is tested before the append and '$' after it, so neither marker enters a
				// name. The array holds at most 6 names.
				if (new String(oneByte).equals("#")) {
					inName = false;
					names[headerNameCount++] = name.toString();
					name = new StringBuffer();
				}
				if (inName) {
					name.append(new String(oneByte));
				}
				if (new String(oneByte).equals("$")) {
					inName = true;
					name = new StringBuffer();
				}
			}
			// The name list, the base and overlay layers and the second group of layers all have
			// headerNameCount minus 1 entries.
			String[] mapNames = new String[headerNameCount - 1];
			for (int i = 0; i < mapNames.length; i++) {
				mapNames[i] = names[i];
			}
			mapCols = in.read();
			mapRows = in.read();
			tileWidth = in.read();
			tileHeight = in.read();
			byte[][] layers = new byte[headerNameCount][mapCols * mapRows];
			for (int i = 0; i < layers.length; i++) {
				in.readFully(layers[i]);
			}
			byte[][] overlays = new byte[headerNameCount - 1][mapCols * mapRows];
			for (int i = 0; i < overlays.length; i++) {
				in.readFully(overlays[i]);
			}
			in.close();
			baseLayer = new byte[headerNameCount - 1][mapCols][mapRows];
			overlayLayer = new byte[headerNameCount - 1][mapCols][mapRows];
			collisionMap = new int[mapCols][mapRows];
			for (int layer = 0; layer < baseLayer.length; layer++) {
				int pos = 0;
				for (int row = 0; row < mapRows; row++) {
					for (int col = 0; col < mapCols; col++) {
						baseLayer[layer][col][row] = layers[layer][pos++];
					}
				}
			}
			for (int layer = 0; layer < overlayLayer.length; layer++) {
				int pos = 0;
				for (int row = 0; row < mapRows; row++) {
					for (int col = 0; col < mapCols; col++) {
						overlayLayer[layer][col][row] = overlays[layer][pos++];
					}
				}
			}
			int pos = 0;
			for (int row = 0; row < mapRows; row++) {
				for (int col = 0; col < mapCols; col++) {
					// The first group has headerNameCount layers, and only its last one is used here, as
					// collision data.
					collisionMap[col][row] = layers[headerNameCount - 1][pos++];
				}
			}
			cameraX = 0;
			cameraY = 0;
			// One extra column or row is added whenever at least one whole tile fits. For example,
			// 240 / 16 = 15 gives 16 columns.
			if (screenWidth / tileWidth == 0) {
				viewColumns = screenWidth / tileWidth;
			} else {
				viewColumns = screenWidth / tileWidth + 1;
			}
			if (screenHeight / tileHeight == 0) {
				viewRows = screenHeight / tileHeight;
			} else {
				viewRows = screenHeight / tileHeight + 1;
			}
			// Width uses the shift precedence, so it is (viewColumns + 1) * 16. Because of the
			// null checks, the sizes are fixed by the first map loaded.
			if (tileBuffer == null) {
				tileBuffer = Image.createImage(
						viewColumns + 1 << 4, viewRows + 1 << 4);
			}
			if (stripBuffer == null) {
				stripBuffer = Image
						.createImage(viewColumns + 1 << 4, tileHeight);
			}
			bufferGraphics = tileBuffer.getGraphics();
			scratchGraphics = stripBuffer.getGraphics();
			// The previous map image is released first, and then the first header name selects the
			// image file /map/<name>.png.
			unloadMap();
			layerCount = mapNames.length;
			tileSheet = Localizer.loadImage(new StringBuffer("/map/")
					.append(mapNames[0]).append(".png").toString());
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Drops the map image reference and the name count before requesting garbage collection.
	 */
	private void unloadMap() {
		tileSheet = null;
		layerCount = 0;
		System.gc();
	}
	
	/**
	 * Only records input. During a modal pause just the confirm key matters, and while inputLocked is
	 * set all keys are dropped. In every other case anyKeyPressed is set, and each key sets its
	 * own flag. In MIDP, number keys report their character code, so 50, 56, 52 and 54 are keys 2,
	 * 8, 4 and 6; each is paired with a negative code.
	 */
	public final void keyPressed(int keyCode) {
		if (paused) {
			if (keyCode == 53 || keyCode == -5) {
				paused = false;
				if (!soundBeforePause) {
					soundEnabled = false;
					return;
				}
				soundEnabled = true;
				soundBeforePause = false;
			}
			return;
		}
		if (inputLocked) {
			return;
		}
		anyKeyPressed = true;
		switch (keyCode) {
		case -1:
		case 50:
			// direction keys are ignored while busy, except in sub state 17
			if (scriptRunning || talkOpen) {
				if (subState != 17) {
					return;
				}
			}
			upPressed = true;
			break;
		case -2:
		case 56:
			if (scriptRunning || talkOpen) {
				if (subState != 17) {
					return;
				}
			}
			downPressed = true;
			break;
		case -3:
		case 52:
			if (scriptRunning || talkOpen) {
				if (subState != 17) {
					return;
				}
			}
			leftPressed = true;
			break;
		case -4:
		case 54:
			if (scriptRunning || talkOpen) {
				if (subState != 17) {
					return;
				}
			}
			rightPressed = true;
			break;
		case -5:
		case 53:
			actionPressed = true;
			break;
		case -21:
		case -6:
		case 21:
			okPressed = true;
			break;
		case -22:
		case -11:
		case -7:
		case 22:
			backPressed = true;
			break;
		case 35:
			poundPressed = true;
			break;
		case 42:
			starPressed = true;
			break;
		// Keys 0, 1, 3 and 7 end the method right away, and keys #, * and 9 break out of the
		// switch. Both end the handling with the flag set.
		case 48:
			key0Pressed = true;
			return;
		case 49:
			key1Pressed = true;
			return;
		case 51:
			key3 = true;
			return;
		case 55:
			key7Pressed = true;
			return;
		case 57:
			battleOpen = true;
			break;
		}
	}
    /*
     * Tracks which keys are held, plays the background MIDI tracks, reads and checks save slots in the
     * record store, draws typed-out text with "@" highlights, and builds an enemy list before starting
     * a BattleScene. Much of the state is static and shared with other classes: the HeroData in game,
     * MapTables, TaskPanel and the spawn tables that startBattle reads. Any save load must read fields
     * in exactly the order they were written, because the stream has no field tags. A battle is set up
     * only from the current party in MapTables.activeIds and either currentMap (random encounters) or
     * battleType (fixed encounters).
     */

    /**
     * Key flags, the music player, the font and the spawn tables are static, so every instance shares
     * them and any code can clear them through resetKeyStates.
     */

    /**
     * Every release clears anyKeyPressed whichever key it was. Each other flag is cleared by one or more
     * negative device key codes and also by its numeric keypad or positive-code twin, so either
     * key that can set a flag can also clear it. A code not listed here clears only anyKeyPressed.
     */
    public final void keyReleased(int key) {
        anyKeyPressed = false;
        switch (key) {
            case -22:
            case -11:
            case -7:
            case 22:
                backPressed = false;
                break;

            case -21:
            case -6:
            case 21:
                okPressed = false;
                break;

            case -5:
            case Canvas.KEY_NUM5:
                actionPressed = false;
                break;

            case -4:
            case Canvas.KEY_NUM6:
                rightPressed = false;
                break;

            case -3:
            case Canvas.KEY_NUM4:
                leftPressed = false;
                break;

            case -2:
            case Canvas.KEY_NUM8:
                downPressed = false;
                break;

            case -1:
            case Canvas.KEY_NUM2:
                upPressed = false;
                break;

            case Canvas.KEY_POUND:
                poundPressed = false;
                break;

            case Canvas.KEY_STAR:
                starPressed = false;
                break;

            case Canvas.KEY_NUM0:
                key0Pressed = false;
                break;

            case Canvas.KEY_NUM1:
                key1Pressed = false;
                break;

            case Canvas.KEY_NUM3:
                key3 = false;
                break;

            case Canvas.KEY_NUM7:
                key7Pressed = false;
                break;

            case Canvas.KEY_NUM9:
                battleOpen = false;
                break;
        }
    }
    /**
     * Also zeroes marqueeOffset along with every key flag, so a caller that only wants to drop
     * stuck keys resets loading progress too.
     */
    public static void resetKeyStates() {
        marqueeOffset = 0;
        okPressed = false;
        backPressed = false;
        actionPressed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        starPressed = false;
        poundPressed = false;
        anyKeyPressed = false;
        key0Pressed = false;
        key1Pressed = false;
        key3 = false;
        key7Pressed = false;
        battleOpen = false;
    }

    /**
     * Track 111 stops the current player without starting another; 0, 1, 2 and 5 pick a resource;
     * asking again for the track already playing does nothing. With sound off, any call tears the
     * player down. Example: with currentMusic 0, playMusic(2) stops and closes the menu player,
     * creates the battle player, sets it to loop forever and records 2. A second playMusic(2)
     * returns at the equality check.
     */
    private void playMusic(int track) {
        if (soundEnabled) {
            try {
                // An exception in this stop branch is only printed; control then falls through to
                // the normal track-switch path below.
                if ((track == 111) && (bgmPlayer != null)) {
                    if (bgmPlayer.getState() == Player.STARTED) {
                        bgmPlayer.stop();
                        bgmPlayer.close();
                    }
                    if (bgmPlayer.getState() == Player.PREFETCHED) {
                        bgmPlayer.deallocate();
                        bgmPlayer.close();
                    }
                    currentMusic = -1;
                    return;
                }
            } catch (Exception e) {
                System.out.println("e");
                e.printStackTrace();
            }
            // Avoids restarting a track that is already playing, which would make it start over
            // from the beginning.
            if (currentMusic == track)
                return;
            try {
                // The old player is stopped only when a track is recorded as playing; a
                // stopped-and-closed player is no longer STARTED or PREFETCHED, so the second
                // check does not run on it again.
                if ((bgmPlayer != null) && (currentMusic != -1)) {
                    if (bgmPlayer.getState() == Player.STARTED) {
                        bgmPlayer.stop();
                        bgmPlayer.close();
                    }
                    if (bgmPlayer.getState() == Player.PREFETCHED) {
                        bgmPlayer.deallocate();
                        bgmPlayer.close();
                    }
                }
                // Only these ids create a new player; any other id leaves bgmPlayer as it was
                // before the switch.
                switch (track) {
                    case 0:
                        bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/music/menu.mid"), "audio/midi");
                        break;

                    case 1:
                        bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/music/game.mid"), "audio/midi");
                        break;

                    case 2:
                        bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/music/battle.mid"), "audio/midi");
                        break;

                    case 5:
                        bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/Mobile/sound1.mid"), "audio/midi");
                        break;
                }
                if (bgmPlayer != null) {
                    bgmPlayer.realize();
                    bgmPlayer.prefetch();
                    // the one-shot sound plays once, the music tracks loop
                    if (track != 5)
                        bgmPlayer.setLoopCount(-1);
                    else bgmPlayer.setLoopCount(1);
                    bgmPlayer.start();
                }
                // Recorded only after the start succeeded; any exception skips this and leaves
                // currentMusic at -1 below, so the next request for the same track tries again.
                currentMusic = track;
                return;
            } catch (Exception e) {
                System.out.println("playSound  方法异常      " + e);
                e.printStackTrace();
            }
            currentMusic = -1;
            return;
        }
        // Sound disabled: releases any existing player and sets it to null, so re-enabling sound
        // always creates a fresh player.
        try {
            if (bgmPlayer == null)
                return;
            if (bgmPlayer.getState() == Player.STARTED) {
                bgmPlayer.stop();
                bgmPlayer.close();
            }
            if (bgmPlayer.getState() == Player.PREFETCHED) {
                bgmPlayer.deallocate();
                bgmPlayer.close();
            }
            currentMusic = -1;
            bgmPlayer = null;
            return;
        } catch (Exception e) {
            System.out.println("@@eee2@@");
            e.printStackTrace();
        }
    }

    /**
     * Loads slot slotIndex from the store "wwtw" + slotIndex, creating an empty store if none
     * exists, and reads record 1 only when the store has records. Arrays are stored as an int
     * length followed by their elements, so for example partyIds {4, 7} is read as 2, 4, 7.
     * Fields are read strictly in writing order. Any exception, including a stream that ends
     * early, closes the store and is swallowed; fields assigned before the failure keep their new
     * values.
     */
    private void loadGameSlot(int slotIndex) {
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore("wwtw" + slotIndex, true)).getNumRecords() > 0) {
                final ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(1));
                final DataInputStream in = new DataInputStream(bytes);
                // The tables are reset before the counters are read, and the number of ints read
                // comes from the length of MapTables.counters after this reset, not from the
                // stream.
                MapTables.resetTables();
                // Writes into the existing game object, so game must already be set; otherwise the
                // NullPointerException is swallowed and nothing loads.
                game.partyIds = new int[in.readInt()];
                for (int i = 0; i < game.partyIds.length; i++)
                    game.partyIds[i] = in.readInt();

                MapTables.activeIds = new int[in.readInt()];
                for (int i = 0; i < MapTables.activeIds.length; i++)
                    MapTables.activeIds[i] = in.readInt();

                // startPosition always has 3 entries and is read without a length prefix, unlike the
                // arrays around it.
                HeroData.startPosition = new int[3];

                for (int i = 0; i < HeroData.startPosition.length; i++)
                    HeroData.startPosition[i] = in.readInt();

                // Jagged arrays store the row count first, then each row's own length followed by
                // its values.
                HeroData.skillLevels = new int[in.readInt()][];

                for (int i = 0; i < HeroData.skillLevels.length; i++) {
                    HeroData.skillLevels[i] = new int[in.readInt()];
                    for (int j = 0; j < HeroData.skillLevels[i].length; j++)
                        HeroData.skillLevels[i][j] = in.readInt();
                }

                game.heroRows = new int[in.readInt()][];
                for (int i = 0; i < game.heroRows.length; i++) {
                    game.heroRows[i] = new int[in.readInt()];
                    for (int j = 0; j < game.heroRows[i].length; j++)
                        game.heroRows[i][j] = in.readInt();
                }

                MapTables.inventoryEmpty = in.readBoolean();
                TaskPanel.revealed = new boolean[in.readInt()];

                int i;
                for (i = 0; i < TaskPanel.revealed.length; i++)
                    TaskPanel.revealed[i] = in.readBoolean();

                TaskPanel.claimed = new boolean[in.readInt()];
                for (i = 0; i < TaskPanel.claimed.length; i++)
                    TaskPanel.claimed[i] = in.readBoolean();

                // The compact flag read above decides whether the inventory levels are in the
                // stream at all, so the writer must have used the same flag value.
                if (!MapTables.inventoryEmpty) {
                    game.inventory.items = new int[in.readInt()][];
                    for (i = 0; i < game.inventory.items.length; i++) {
                        game.inventory.items[i] = new int[in.readInt()];
                        for (int j = 0; j < game.inventory.items[i].length; j++)
                            game.inventory.items[i][j] = in.readInt();
                    }
                }

                // Read as 350 booleans, row by row, with no length prefix.
                eventTriggered=new boolean[70][5];
                for (i = 0; i < eventTriggered.length; i++)
                    for (int j = 0; j < eventTriggered[i].length; j++)
                        eventTriggered[i][j] = in.readBoolean();


                for (i = 0; i < MapTables.npcStates.length; i++)
                    MapTables.npcStates[i] = in.readInt();

                currentMap =in.readInt();
                game.maxHpBonus = in.readInt();
                game.maxMpBonus = in.readInt();
                game.defenseBonus = in.readInt();
                game.attackBonus = in.readInt();
                game.money = in.readInt();
                game.hp = in.readInt();
                game.mp = in.readInt();
                game.exp = in.readInt();
                game.pendingCount = in.readInt();
                game.locked = in.readBoolean();
                game.advanced = in.readBoolean();
                chapter=in.readInt();
                cutscenePlaying = in.readBoolean();
                savedRecordValue=in.readInt();
                encounterStepCount=in.readInt();
                in.close();
                bytes.close();
            }
            // Closed whether or not the slot held data, so an empty slot just leaves the current
            // game state untouched.
            store.closeRecordStore();
        } catch (Exception ex) {
            try {
                if (store != null) store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts a fresh game: resets chapter, page, speaker and map, clears all 70x5 event flags,
     * resets MapTables and replaces game with a new HeroData. Static data still pointing at the
     * old HeroData must be refreshed by the caller.
     */
    private void initNewGame() {
        this.playerFacing = 1;
        chapter = 0;
        subtitleId = 0;
        currentMap = 0;
        eventTriggered=new boolean[70][5];
        for (int i = 0; i < eventTriggered.length; i++)
            for (int j = 0; j < eventTriggered[i].length; j++) {
                eventTriggered[i][j]=false;
            }
        MapTables.resetTables();
        game = new HeroData();
        // Asks for a garbage collection so the replaced HeroData and old event array can be
        // reclaimed before the new game allocates more.
        System.gc();
    }

    /**
     * Marks slotHasSave[index] true only when the store for that slot has at least one record. The
     * store is opened with create set to true, so checking an absent slot creates an empty store.
     * Any exception leaves the entry unchanged.
     */
    private void checkSaveSlot(int index) {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("wwtw" + index, true)).getNumRecords() > 0) this.slotHasSave[index] = true;
            else                                                                                  this.slotHasSave[index] = false;
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // "@" marks the following character as highlighted; the color arguments are not used
    private static void drawHighlightedTextRange(Graphics graphics, String text, int x, int y, int color1, int color2, int color3, int color4, int charCount) {
        // charCount counts source characters including "@", so a typewriter effect can reveal text
        // one source character at a time; it is clamped to 0..text.length().
        if (charCount < 0) charCount = 0;
        if (charCount > text.length()) {
            charCount = text.length();
        }
        graphics.setFont(GameCanvas.font);
        int oldColor = graphics.getColor();
        String prefix = "";
        int highlight = 0;
        // prefix holds only drawn characters, so "@" takes no width. Example: "a@bc" with
        // charCount 3 draws 'a' at x, sets the flag on '@', then draws 'b' at x + charWidth,
        // drawing it a second time in the other colors; 'c' is past charCount and is not drawn.
        for (int j = 0; j < charCount; j++) {
            String ch = text.substring(j, j + 1);
            if (ch.equals("@")) {
                highlight = 1;
            } else {
                Localizer.drawOutlinedString(graphics, ch, prefix.length() * Localizer.charWidth + x, y, 12115, 1035179, 0);
                // The highlight flag applies to one character only and is cleared right after it
                // is redrawn.
                if (highlight != 0) {
                    Localizer.drawOutlinedString(graphics, ch, prefix.length() * Localizer.charWidth + x, y, 7208960, 16711680, 0);
                    highlight = 0;
                }
                prefix = prefix + ch;
            }
        }
        graphics.setColor(oldColor);
    }

    // "@" marks the following character as highlighted in red
    private static void drawHighlightedText(Graphics graphics, String text, int x, int y, int fillColor, int highlightColor, int charCount) {
        // Same walk as drawHighlightedTextRange, but with plain drawString in fillColor. Each
        // highlighted character is drawn once normally and then redrawn in red, after which
        // fillColor is restored for the rest of the string.
        if (charCount < 0) charCount = 0;
        if (charCount > text.length()) {
            charCount = text.length();
        }
        graphics.setFont(GameCanvas.font);
        int oldColor = graphics.getColor();
        graphics.setColor(fillColor);
        String prefix = "";
        int highlight = 0;
        for (int j = 0; j < charCount; j++) {
            String ch = text.substring(j, j + 1);
            if (ch.equals("@")) {
                highlight = 1;
            } else {
                graphics.drawString(ch, prefix.length() * Localizer.charWidth + x, y, 0);
                if (highlight != 0) {
                    graphics.setColor(16711680);
                    graphics.drawString(ch, prefix.length() * Localizer.charWidth + x, y, 0);
                    graphics.setColor(fillColor);
                    highlight = 0;
                }
                prefix = prefix + ch;
            }
        }
        // Restores the color the caller had set, so drawing text does not change the color used by
        // later drawing.
        graphics.setColor(oldColor);
    }

    /**
     * Builds the party and enemy arrays, creates the BattleScene, then runs init, loadHeroes,
     * loadEnemies, layoutUnits and start in that order before switching to state 46.
     * repaintAndCount is called between the steps. If any step throws, the exception is printed
     * and the state does not change, so no half-built battle is entered.
     */
    private void startBattle() {
        try {
            this.repaintAndCount();
            int heroCount = 0;
            int idx = 0;
            this.repaintAndCount();


            // Two passes: first count the slots holding an id of 0 or more, then copy them in
            // order into an array of exactly that size. Example: activeIds {3, -1, 5} gives
            // heroIds {3, 5}.
            for (int i = 0; i < MapTables.activeIds.length; i++)
                if (MapTables.activeIds[i] >= 0)  ++heroCount;
            int[] heroIds = new int[heroCount];
            for (int i = 0; i < MapTables.activeIds.length; i++)
                if (MapTables.activeIds[i] >= 0)                heroIds[idx++] = MapTables.activeIds[i];
            this.repaintAndCount();

            int[][] enemyArray;
            // Random encounter: each enemy row is [id picked from spawnIdTable, value from
            // spawnRange, spawnType], all taken from row currentMap. currentMap must be a valid row of
            // every spawn table.
            if (!isDirty) {
                final int mapRow = currentMap;
                // Math.abs keeps the enemy count non-negative whatever Localizer.random returns; a
                // count of 0 gives an empty enemy array.
                final int count = Math.abs(Localizer.random(spawnCountRange[mapRow][0], spawnCountRange[mapRow][1]));
                enemyArray = new int[count][3];
                for (int k = 0; k < count; ++k) {
                    // Only the first monsterCounts[j] entries of the id row can be picked.
                    enemyArray[k][0] = spawnIdTable[mapRow][Math.abs(Localizer.random(0, monsterCounts[mapRow] - 1))];
                    enemyArray[k][1] = Math.abs(Localizer.random(spawnRange[mapRow][0], spawnRange[mapRow][1]));
                    enemyArray[k][2] = spawnType[mapRow];
                }
                dataLoaded = true;
            } else {
                // Fixed encounter: exactly one enemy row chosen by battleType. A battleType not
                // listed leaves the row as {0, 0, 0}.
                enemyArray = new int[1][3];
                switch (this.battleType) {
                    case 5: {
                        enemyArray[0][0] = 20;
                        enemyArray[0][1] = 6;
                        enemyArray[0][2] = 10;
                        break;
                    }
                    case 11: {
                        enemyArray[0][0] = 21;
                        enemyArray[0][1] = 59;
                        enemyArray[0][2] = 11;
                        break;
                    }
                    case 14: {
                        enemyArray[0][0] = 22;
                        enemyArray[0][1] = 39;
                        enemyArray[0][2] = 12;
                        break;
                    }
                    case 19: {
                        enemyArray[0][0] = 23;
                        enemyArray[0][1] = 39;
                        enemyArray[0][2] = 13;
                        break;
                    }
                    case 24: {
                        enemyArray[0][0] = 24;
                        enemyArray[0][1] = 41;
                        enemyArray[0][2] = 14;
                        break;
                    }
                    case 27: {
                        enemyArray[0][0] = 21;
                        enemyArray[0][1] = 49;
                        enemyArray[0][2] = 11;
                        break;
                    }
                    case 33: {
                        enemyArray[0][0] = 25;
                        enemyArray[0][1] = 60;
                        enemyArray[0][2] = 15;
                        break;
                    }
                    case 36: {
                        enemyArray[0][0] = 26;
                        enemyArray[0][1] = 69;
                        enemyArray[0][2] = 16;
                        break;
                    }
                    case 38: {
                        enemyArray[0][0] = 22;
                        enemyArray[0][1] = 71;
                        enemyArray[0][2] = 12;
                        break;
                    }
                    case 42: {
                        enemyArray[0][0] = 27;
                        enemyArray[0][1] = 79;
                        enemyArray[0][2] = 17;
                        break;
                    }
                    case 49: {
                        enemyArray[0][0] = 21;
                        enemyArray[0][1] = 89;
                        enemyArray[0][2] = 11;
                        break;
                    }
                    case 53: {
                        enemyArray[0][0] = 27;
                        enemyArray[0][1] = 98;
                        enemyArray[0][2] = 17;
                        break;
                    }
                    case 54: {
                        enemyArray[0][0] = 27;
                        enemyArray[0][1] = 99;
                        enemyArray[0][2] = 17;
                        break;
                    }
                    case 56: {
                        enemyArray[0][0] = 28;
                        enemyArray[0][1] = 99;
                        enemyArray[0][2] = 18;
                        break;
                    }
                    case 99: {
                        enemyArray[0][0] = 20;
                        enemyArray[0][1] = 99;
                        enemyArray[0][2] = 10;
                        break;
                    }
                    case 100: {
                        enemyArray[0][0] = 20;
                        enemyArray[0][1] = 30;
                        enemyArray[0][2] = 10;
                        break;
                    }
                    case 101: {
                        enemyArray[0][0] = 26;
                        enemyArray[0][1] = 50;
                        enemyArray[0][2] = 16;
                        break;
                    }
                    case 102: {
                        enemyArray[0][0] = 27;
                        enemyArray[0][1] = 70;
                        enemyArray[0][2] = 17;
                        break;
                    }
                    case 103: {
                        enemyArray[0][0] = 23;
                        enemyArray[0][1] = 90;
                        enemyArray[0][2] = 13;
                        break;
                    }
                    case 104: {
                        enemyArray[0][0] = 21;
                        enemyArray[0][1] = 99;
                        enemyArray[0][2] = 11;
                        break;
                    }
                }
                dataLoaded = true;
            }
            this.repaintAndCount();
            // dataLoaded is true on both branches by this point and is passed through to the
            // scene.
            this.scene = new BattleScene(this, heroIds, enemyArray, dataLoaded);
            this.repaintAndCount();
            this.battleFlash = false;
            this.flashFrame = 0;
            this.repaintAndCount();
            // battleFlash and cursor are reset just before init, so the battle starts with the
            // cursor on the first entry.
            this.scene.init(game, heroIds.length, enemyArray.length);
            this.repaintAndCount();
            this.scene.loadHeroes();
            this.repaintAndCount();
            this.scene.loadEnemies();
            this.repaintAndCount();
            this.scene.layoutUnits();
            scene.start();
            this.repaintAndCount();
            this.setState(46);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns {sprite file, image file} for an enemy sprite index; several indices share one file
     * pair. Indices with no case, such as 19, negatives or anything above 28, return two empty
     * strings. A new array is built on every call, so callers may change it.
     */
    public static String[] getSpritePaths(final int idx) {
        final String[] paths = {"", ""};
        switch (idx) {
            case 0: {
                paths[0] = "/battle/act/x/gu.sprite";
                paths[1] = "/battle/act/x/gu.png";
                break;
            }
            case 1:
            case 2: {
                paths[0] = "/battle/act/x/dl.sprite";
                paths[1] = "/battle/act/x/dl.png";
                break;
            }
            case 3:
            case 4: {
                paths[0] = "/battle/act/x/mut.sprite";
                paths[1] = "/battle/act/x/mut.png";
                break;
            }
            case 5: {
                paths[0] = "/battle/act/x/wa.sprite";
                paths[1] = "/battle/act/x/wa.png";
                break;
            }
            case 6: {
                paths[0] = "/battle/act/x/yc.sprite";
                paths[1] = "/battle/act/x/yc.png";
                break;
            }
            case 7:
            case 8:
            case 9: {
                paths[0] = "/battle/act/x/rm.sprite";
                paths[1] = "/battle/act/x/rm.png";
                break;
            }
            case 10: {
                paths[0] = "/battle/act/x/qd.sprite";
                paths[1] = "/battle/act/x/qd.png";
                break;
            }
            case 11: {
                paths[0] = "/battle/act/x/ld.sprite";
                paths[1] = "/battle/act/x/ld.png";
                break;
            }
            case 12:
            case 13: {
                paths[0] = "/battle/act/x/sj.sprite";
                paths[1] = "/battle/act/x/sj.png";
                break;
            }
            case 14:
            case 15: {
                paths[0] = "/battle/act/x/dut.sprite";
                paths[1] = "/battle/act/x/dut.png";
                break;
            }
            case 16: {
                paths[0] = "/battle/act/x/zhu.sprite";
                paths[1] = "/battle/act/x/zhu.png";
                break;
            }
            case 17: {
                paths[0] = "/battle/act/x/gm.sprite";
                paths[1] = "/battle/act/x/gm.png";
                break;
            }
            case 18: {
                paths[0] = "/battle/act/x/wgj.sprite";
                paths[1] = "/battle/act/x/wgj.png";
                break;
            }
            case 20: {
                paths[0] = "/npc/npc20.sprite";
                paths[1] = "/npc/npc20.png";
                break;
            }
            case 21: {
                paths[0] = "/npc/npc05.sprite";
                paths[1] = "/npc/npc05.png";
                break;
            }
            case 22: {
                paths[0] = "/battle/act/wushang.sprite";
                paths[1] = "/battle/act/wushang.png";
                break;
            }
            case 23: {
                paths[0] = "/npc/npc16.sprite";
                paths[1] = "/npc/npc16.png";
                break;
            }
            case 24: {
                paths[0] = "/battle/act/xiaol.sprite";
                paths[1] = "/battle/act/xiaol.png";
                break;
            }
            case 25: {
                paths[0] = "/battle/act/jiuwh.sprite";
                paths[1] = "/battle/act/jiuwh.png";
                break;
            }
            case 26: {
                paths[0] = "/npc/npc18.sprite";
                paths[1] = "/npc/npc18.png";
                break;
            }
            case 27: {
                paths[0] = "/npc/npc19.sprite";
                paths[1] = "/npc/npc19.png";
                break;
            }
            case 28: {
                paths[0] = "/battle/act/xzz.sprite";
                paths[1] = "/battle/act/xzz.png";
                break;
            }

        }
        return paths;
    }

    /**
     * Calls refreshStats for every companion id in game.partyIds; game must be set first.
     */
    private static void refreshAllStats() {
        for (int i = 0; i < game.partyIds.length; ++i) {
            game.refreshStats(game.partyIds[i]);
        }
    }
    /*
     * Acts as the game's main canvas: it loads the UI and bag images, switches between numbered
     * sub-states through setSubState, and parses cartoon script files into rows of four integers. It
     * plays scripted events on map sprites, settles the outcome of a finished battle scene, draws
     * scrolling, outlined and vertical text plus option menus, and restores saved counters from a
     * record store. The scripted-event methods share scriptIndex and scriptRunning. While scriptRunning is set,
     * triggerSprites, hideOverlay and endEffect each move scriptIndex forward one step.
     * enterCartoon and enterCutscene always stop the running sequence and load the new script before
     * they turn scriptRunning back on.
     */
	public Image noImage;
	public Image[] skillImages;
	private boolean recordLoaded;
	
	private void resolveScene() {
		// The outcome is read before scene is cleared a few lines below, because the rest of the
		// method still needs it.
		boolean won = scene.partyBeaten;
		// Restocks every listed item whose count has dropped to zero or below back to exactly one,
		// whether the battle was won or lost.
		for (int i = 0; i < game.inventory.itemIds.length; i++) {
			if (game.inventory.getItemCount(game.inventory.itemIds[i]) <= 0)
				game.inventory.addItem(game.inventory.itemIds[i], 1);
		}

		scene = null;
		// Won with running or beastChallenge set: all three flags are cleared and control falls through
		// to state 7. Won with isDirty: chapter 11 plays its cartoon before state 7, and any other
		// chapter goes to state 2. Won otherwise: state 2.
		if (won) {
			refreshAllStats();
			if (running || beastChallenge) {
				running = false;
				beastChallenge = false;
				isDirty = false;
			} else if (isDirty) {
				isDirty = false;
				if (chapter == 11) {
					enterCartoon(chapter);
					advanceScene();
				} else {
					setState(2);
					return;
				}
			} else {
				setState(2);
				return;
			}
		} else if (isDirty) {
			if (running) {
				isDirty = false;
				running = false;
				beastChallenge = false;
			} else if (beastChallenge) {
				isDirty = false;
				beastChallenge = false;
				// With beastChallenge set, the method returns without changing state unless the current
				// cutscene is 100; in that case cutscene 101 follows.
				if (cutsceneNumber != 100) {
					return;
				}
				enterCutscene(101);
				advanceScene();
			} else {
				isDirty = false;
				enterCartoon(chapter);
			}
		}
		// Reached after a loss without isDirty, and after every branch above that did not return.
		setState(7);
	}

	private void loadImages() {
		finishImage = Localizer.loadImage("/bag_ui/finish.png");
		taskTabIcons = new Image[8];

		for (int i = 0; i < taskTabIcons.length; i++) {
			taskTabIcons[i] = Localizer.loadImage("/bag_ui/g" + i + ".png");
		}

		skillImages = new Image[4];
		for (int i = 0; i < skillImages.length; i++) {
			skillImages[i] = Localizer.loadImage("/bag_ui/skill" + i + ".png");
		}

		buttonImage2 = Localizer.loadImage("/bag_ui/cao.png");

		equipSlotIcons = new Image[6];
		for (int i = 0; i < equipSlotIcons.length; i++) {
			equipSlotIcons[i] = Localizer.loadImage("/bag_ui/e" + i + ".png");
		}

		monsterImages = new Image[3];
		for (int i = 0; i < monsterImages.length; i++) {
			monsterImages[i] = Localizer.loadImage("/bag_ui/team" + i + ".png");
		}

		pageIcons = new Image[5];
		for (int i = 0; i < pageIcons.length; i++) {
			pageIcons[i] = Localizer.loadImage("/bag_ui/s" + i + ".png");
		}

		yesImage = Localizer.loadImage("/bag_ui/yes.png");
		noImage = Localizer.loadImage("/bag_ui/no.png");
		levelImage = Localizer.loadImage("/bag_ui/lv.png");
		bgFrameImage = Localizer.loadImage("/bag_ui/num0.png");
		coinImage = Localizer.loadImage("/bag_ui/num1.png");

		buttonImages = new Image[2];
		for (int i = 0; i < buttonImages.length; i++) {
			buttonImages[i] = Localizer.loadImage("/bag_ui/sx" + i + ".png");
		}

		moneyIcon = Localizer.loadImage("/bag_ui/money.png");

		bagGroupIcons = new Image[3];
		for (int i = 0; i < bagGroupIcons.length; i++) {
			bagGroupIcons[i] = Localizer.loadImage("/bag_ui/k" + i + ".png");
		}

		backImages = new Image[3];
		for (int i = 0; i < backImages.length; i++) {
			backImages[i] = Localizer.loadImage("/bag_ui/back" + i + ".png");
		}

		heroNameImages = new Image[4];
		for (int i = 0; i < heroNameImages.length; i++) {
			heroNameImages[i] = Localizer.loadImage("/bag_ui/name" + i + ".png");
		}

		arrowImage = Localizer.loadImage("/bag_ui/jt.png");

		portraitImages = new Image[4];
		for (int i = 0; i < portraitImages.length; i++) {
			portraitImages[i] = Localizer.loadImage("/head/h" + i + ".png");
		}

		// These two arrays load only when null, so calling loadImages again keeps the images
		// already held; setSubState state 14 uses the same null check.
		if (panelTiles == null) {
			panelTiles = new Image[3];
			for (int i = 0; i < panelTiles.length; i++) {
				panelTiles[i] = Localizer.loadImage("/ui/dkk" + i + ".png");
			}
		}
		
		if (menuHeaderImages == null) {
			menuHeaderImages = new Image[3];
			for (int i = 0; i < menuHeaderImages.length; i++) {
				menuHeaderImages[i] = Localizer.loadImage("/ui/kkk" + i + ".png");
			}
		}
	}
	
	public static void drawScrollingText(Graphics graphics, int textX, String text, int x, int y, int width, int height) {
		// The clip width is fixed at 124 pixels whatever width is passed in.
		graphics.setClip(x, y, 124, height);
		int textWidth = text.length() * charWidth;
		
		// Text width is estimated as character count times charWidth. The offset is the static
		// marqueeOffset, so every scrolling string shares one offset. Example: 30 characters at
		// charWidth 12 give 360 px; the offset grows 3 per call and wraps to 0 once it passes 420,
		// which takes 141 calls.
		if (textWidth > 124) {
			marqueeOffset += 3;
			if (marqueeOffset > textWidth + 60) {
				marqueeOffset = 0;
			}
			graphics.setColor(15002844);
			graphics.drawString(text, x + 60 - marqueeOffset, y, 0);
		} else {
			graphics.setColor(15002844);
			// Short text is centered on the screen with anchor 17, which is HCENTER plus TOP; the
			// x argument is ignored here.
			graphics.drawString(text, screenWidth >> 1, y, 17);
		}
		Localizer.resetClip(graphics);
	}

	private void markSpriteDone(int mapIndex, int count) {
		int matched = 0;

		// Scans indices 0 through count inclusive, so count must be below the array length of 100.
		// At least one type-65 sprite must fall in that range. Example: type-65 sprites at slots 2
		// and 5 with count 5 give matched 2, which sets entry 1.
		for (int i = 0; i < count + 1; i++) {
			if (sprites[i] != null && sprites[i].type == 65) {
				matched++;
			}
		}

		if (eventTriggered[mapIndex] != null) {
			eventTriggered[mapIndex][matched - 1] = true;
		}
	}

	private void hideOverlay() {
		// Hides the overlay; when auto-playing, it also moves the script one step on and resets
		// tickCount.
		drawOverlay = false;
		if (!scriptRunning)
			return;
		scriptIndex++;
		tickCount = 0;
	}

	private void endEffect() {
		// Closes the dialog and drops the speaking sprite; when auto-playing, it moves to the next
		// step and rewinds to the first dialog line.
		effectRunning = false;
		if (scriptRunning) {
			scriptIndex++;
			effectFrame = 0;
		}
		currentSprite = null;
	}

	private void triggerSprites(int spriteType, int action, boolean blocking) {
		if (!eventFired) {
			eventFired = true;
		}

		for (int i = 0; i < spriteCount; i++) {
			// Each sprite fires only once until something clears its triggered flag, so repeated
			// calls skip it.
			if (sprites[i] == null || sprites[i].type != spriteType || sprites[i].triggered)
				continue;
			sprites[i].triggered = true;
			activeType = spriteType;
			sprites[i].blocking = blocking;
			sprites[i].startAction(action);
			// Non-blocking sprites move the script on immediately, one step for each sprite
			// matched, so two matches advance scriptIndex by two. Blocking sprites leave the step
			// where it is.
			if (!blocking && scriptRunning) {
				scriptIndex++;
			}
		}
	}

	private void stopSequence() {
		scriptRunning = false;
		scriptIndex = 0;
	}

	private void enterCartoon(int cartoon) {
		blackedOut = true;
		resetPush();
		cutscenePlaying = false;

		// Rewinds every sprite's action progress and movement arrival flags so the cartoon runs
		// its actions from the start.
		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i] == null)
				continue;
			sprites[i].actionStep = 0;
			sprites[i].actionTick = 0;
			sprites[i].actionDone = false;
			sprites[i].moveTicksY = 0;
			sprites[i].moveTicksX = 0;
			sprites[i].arrivedX = false;
			sprites[i].arrivedY = false;
		}

		// The old sequence is stopped before the new data is loaded, and scriptRunning is turned on
		// only afterwards. Unlike enterCutscene, this leaves inCutscene false and keeps cutsceneNumber.
		stopSequence();
		loadCartoonData(cartoon);
		scriptRunning = true;
		eventLocked = false;
		scriptIndex = 0;
		inCutscene = false;
		resetKeyStates();
	}

	private void enterCutscene(int cutsceneId) {
		// The id is stored so that resolveScene can recognise cutscene 100 and chain cutscene 101
		// after it.
		cutsceneNumber = cutsceneId;
		blackedOut = false;
		resetPush();
		stopSequence();
		loadCartoonData(cutsceneId);
		scriptRunning = true;
		eventLocked = false;
		scriptIndex = 0;
		// Unlike enterCartoon, sprite action progress is not rewound and the cutscene runs locked.
		inCutscene = true;
		resetKeyStates();
	}

	private void updateSpriteImages(int spriteType) {
		// Unlike the other sprite loops, this one has no null check, so every slot below
		// spriteCount must hold a sprite.
		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i].active && sprites[i].type == spriteType) {
				sprites[i].animator = MapTables.spriteDataByType[spriteType];
			}
		}
	}

    private void endAutoWalk() {
        autoWalking = false;
        walkTargetCol = 0;
        walkTargetRow = 0;
        // Requires player to be set.
        player.speedX = 4;
        player.speedY = 4;
    }
    
	public final void setSubState(int state) {
		tickCount = 0;

		switch (state) {
		case 11:
			if (dialog != null) {
				dialog = null;
			}
			inputLocked = false;
			break;
		case 12:
			dialog = new Dialog(this);
			break;
		case 13:
			saveSlot = 0;

			// Checks each of the three save slots before the slot screen opens.
			for (int i = 0; i < 3; i++) {
				checkSaveSlot(i);
			}

			currentScreen = 0;
			menuIndex = 0;
			break;
		case 14:
			if (panelTiles == null) {
				panelTiles = new Image[3];
				for (int i = 0; i < panelTiles.length; i++) {
					panelTiles[i] = Localizer.loadImage("/ui/dkk" + i + ".png");
				}
			}
			dialogLines = null;
			if (pendingMessage != null) {
				// Consumes pendingMessage: the text is wrapped to lines fitting screenWidth - 96
				// pixels, and the source string is cleared.
				dialogLines = Localizer.wrap(pendingMessage, screenWidth - 96);
			}
			pendingMessage = null;
			inputLocked = false;
			break;
		case 15:
			messageBox = null;
			messageBox = new MessageBox(lastItemId);
			break;
		case 16:
			storyScroll = 0;
			storyLines = null;
			// Wraps the story text to whole characters less two. Example: width 240 and charSize
			// 12 give (20 - 2) * 12 = 216 px lines.
			storyLines = Localizer.wrap(
					Localizer.loadSay("/say/story" + subtitleId + ".say", 0),
					(screenWidth / Localizer.charWidth - 2) * Localizer.charWidth);
			inputLocked = false;
			break;
		case 17:
			inputLocked = false;
			break;
		case 18:
			dialogLines = null;
			if (pendingMessage != null) {
				dialogLines = Localizer.wrap(pendingMessage, screenWidth - 96);
			}
			pendingMessage = null;
			break;
		case 30:
			panelClosing = 0;
			// Requires player to be set, because it supplies the panel mode; state 31 instead
			// always opens mode 2.
			menuPanel = new MenuPanel(this, panelTiles, player.panelMode);
			break;
		case 31:
			panelClosing = 0;
			menuPanel = new MenuPanel(this, panelTiles, 2);
			break;
		default:
			break;
		}
		subState = state;
	}
	
	private void loadCartoonData(int cartoon) {
		InputStream stream = null;
		try {
			StringBuffer buffer = new StringBuffer();
			byte oneByte[] = new byte[1];
			boolean readingValues = false;
			boolean readingCount = false;
			boolean inBody = false;
			int row = 0;
			int rowCount = 0;
			int column = 0;
			stream = getClass().getResourceAsStream(
					"/cartoon/cartoon" + cartoon + ".cartoon");
			int cartoonSize = stream.available();

			// Decoded format: '<' starts the row count and '>' ends it, after which a rows-by-4
			// table is allocated. '~' starts a row, ',' separates values, and '|' stores a row's
			// last value. Example: <2>~1,2,3,4|~5,6,7,8| gives two rows. Reading stops after the
			// last row, and the length comes from available().
			for (int pos = 0; pos < cartoonSize; pos++) {
				stream.read(oneByte);
				// each byte is stored shifted by 10
				oneByte[0] -= 10;

				// The '>' test runs before the append below so the marker is not added to the
				// count. Replacing oneByte with a zero byte after a match keeps the later tests in
				// the same pass from matching again.
				if (new String(oneByte).equals(">")) {
					readingCount = false;
					inBody = true;
					try {
						rowCount = Integer.parseInt(buffer.toString());
					} catch (Exception ignored) {
					}
					script = new int[rowCount][4];
					buffer = new StringBuffer();
					oneByte = new byte[1];
				}
				if (readingCount) {
					buffer.append(new String(oneByte));
					oneByte = new byte[1];
				}
				// The '<' test comes after the append, so the marker itself never enters the count
				// buffer.
				if (new String(oneByte).equals("<")) {
					readingCount = true;
					buffer = new StringBuffer();
					oneByte = new byte[1];
				}
				// Body bytes outside a '~'-to-'|' span are ignored. A row with more than four
				// values throws, which is caught and printed below.
				if (inBody) {
					if (new String(oneByte).equals("|")) {
						readingValues = false;
						script[row][column] = Integer.parseInt(buffer.toString());
						buffer = new StringBuffer();
						column = 0;
						if (row >= rowCount - 1)//全数解析
							return;
						row++;
					}
					if (readingValues) {
						if (new String(oneByte).equals(",")) {
							script[row][column++] = Integer.parseInt(buffer.toString());
							buffer = new StringBuffer();
						} else {
							buffer.append(new String(oneByte));
						}
					}
					if (new String(oneByte).equals("~")) {
						readingValues = true;
						column = 0;
						buffer = new StringBuffer();
					}
					oneByte = new byte[1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed on every way out, the early return after the last row included.
			try {
				if (stream != null) stream.close();
			} catch (Exception e) {
			}
		}
	}

	private void resetBuffers() {
		// Drops the CG images and rewinds the frame and dialog positions so the next sequence
		// starts clean.
		cgImages = null;
		cgFrame = 0;
		effectFrame = 0;
		effectRunning = false;
	}
	
	private void drawSubtitles(Graphics graphics) {
		// Credit lines must be prepared first, by setSubState(16).
		if (storyLines == null) {
			throw new NullPointerException("字幕没有加载进来");
		}

		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// Lines sit 22 px apart in a vertically centred block. Example: 4 lines at height 320
		// start at y = 160 - 44 = 116.
		for (int i = 0; i < storyLines.length; i++) {
			drawHighlightedTextRange(graphics, storyLines[i],
					(screenWidth - (screenWidth / Localizer.charWidth - 2) * Localizer.charWidth) / 2,
					screenHeight / 2 - storyLines.length * 22 / 2 + i * 22,
					12115, 1035179, 7208960, 16711680,
					storyLines[i].length());
		}
		Localizer.resetClip(graphics);
		// Drawn at the bottom centre, above the lines, using anchor 17.
		graphics.drawImage(keyHintImage, screenWidth / 2, screenHeight - 16, 17);
	}

    public final void drawOptionMenu(Graphics graphics, int count, int selected, String[] titles, String[][] options) {
    	// Multiplication binds before the shift, so each option row takes 50 px. Titles take 25 px
    	// each plus 10. Example: 3 options and 2 titles give 150 + 60 = 210 px; the panel top is
    	// then 55 and textY is 60.
    	int optionsHeight = 25 * options.length << 1;
    	int titleHeight = 10;
    	if (titles != null) {
    		titleHeight = titles.length * 25 + 10;
    	}
    	int totalHeight = optionsHeight + titleHeight;
    	int textY = screenHeight / 2 - totalHeight / 2 + 5;
        
    	drawPanelColored(graphics, panelTiles, screenWidth / 2 - 88, screenHeight / 2 - totalHeight / 2, 176, totalHeight, 14668671);
        if (titles != null) {
        	graphics.setColor(0);
    		for (int m = 0; m < titles.length; m++) {
                graphics.drawString(titles[m], screenWidth / 2, textY + m * Localizer.lineHeight, 17);
            }
    		graphics.drawLine(screenWidth / 2 - 88 + 10, textY + titles.length * Localizer.lineHeight + 3, screenWidth / 2 + 88 - 10, textY + titles.length * Localizer.lineHeight + 3);
    		for (int j = 0; j < options[selected].length; j++) {
    			Localizer.drawOutlinedString(graphics, options[selected][j], screenWidth / 2, textY + selected * 50 + j * Localizer.lineHeight + titles.length * 25, 6368602, 6736367, 17);
    		}
    		// Only rows below count are drawn plain; the selected row is drawn highlighted above,
    		// even if it is not below count.
    		for (int i = 0; i < count; i++) {
    			if (selected != i) {
    				graphics.setColor(7361600);
    				for (int k = 0; k < options[i].length; k++) {
    					graphics.drawString(options[i][k], screenWidth / 2, textY + (i << 1) * 25 + Localizer.lineHeight * k + titles.length * 25, 17);
    				}
    			}
    		}
        } else {
    		// Without titles, every row is shifted down by half a line height.
    		for (int j = 0; j < options[selected].length; j++) {
    			Localizer.drawOutlinedString(graphics, options[selected][j], screenWidth / 2, textY + selected * 50 + j * Localizer.lineHeight + Localizer.lineHeight / 2, 6368602, 6736367, 17);
    		}
    		for (int i = 0; i < count; i++) {
    			if (selected != i) {
    				graphics.setColor(7361600);
    				for (int k = 0; k < options[i].length; k++) {
    					graphics.drawString(options[i][k], screenWidth / 2, textY + (i << 1) * 25 + Localizer.lineHeight * k + Localizer.lineHeight / 2, 17);
    				}
    			}
    		}
        }
    }
	
	private void drawVerticalText(Graphics graphics) {
		// Draws one glyph per 20 px row down the left edge. Map 70 draws nothing; maps below 60
		// read glyphsLow, and higher maps read glyphsHigh at currentMap - 60.
		if (currentMap == 70) {
			return;
		} else if (currentMap < 60) {
			for (int i = 0; i < glyphsLow[currentMap].length(); i++) {
				Localizer.drawOutlinedString(graphics, glyphsLow[currentMap].charAt(i)+"", 1, 1+i*20, 0, 16777215, 0);
			}
		} else {
			for (int i = 0; i < glyphsHigh[currentMap-60].length(); i++) {
				Localizer.drawOutlinedString(graphics, glyphsHigh[currentMap-60].charAt(i)+"", 1, 1+i*20, 0, 16777215, 0);
			}
		}
	}
	
    private void loadRecords() {
        try {
            // The store is created if absent, and only record 1 is read.
            RecordStore recordstore = RecordStore.openRecordStore("sms", true);
            if (recordstore.getNumRecords() > 0) {
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(recordstore.getRecord(1));
                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                // Read order must match the writer: counters in array order, then scrollY, scrollX
                // and the boolean.
                for (int i = 0; i < counters.length; i++) {
                    counters[i] = datainputstream.readInt();
                }
                scrollY = datainputstream.readInt();
                scrollX = datainputstream.readInt();
                recordLoaded = datainputstream.readBoolean();
                datainputstream.close();
                bytearrayinputstream.close();
            }
            recordstore.closeRecordStore();
        } catch (Exception e) {
            // Values read before a failure keep their new contents.
            System.out.println("Can't load Role RMS");
        }
    }
}
