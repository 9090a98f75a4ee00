/*
 * Runs the menus of a MIDP canvas game and the player's movement checks on the map. updateState is
 * a per-tick state machine keyed on stateCount. It reads static key flags and clears them with
 * resetKeyStates after each handled press, so one press acts only once. loadResources clears the
 * sprite and effect tables, loads menu images and wraps the menu texts, calling repaintAndCount
 * between steps. addNpc and addSceneObject fill the shared sprites array, which canMoveTo and
 * checkNpcContact scan against the player's position one step ahead.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameCanvas extends Canvas
        implements Runnable {

    /**
     * Default screen size. Text wrapping widths and rows per page are derived from these values.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean gameActive = false;
    private String[] hintTexts = null;
    private String[] aboutLines = null;
    private int selectedIndex = 0;
    private int scrollOffset = 0;
    private boolean soundEnabled = false;
    public int status = 0;
    /**
     * Index of the highlighted main-menu entry into Chapters.menuItems, kept in range by
     * wraparound.
     */
    private int pendingAction = 0;
    /**
     * Counter advanced once per repaintAndCount call and returned by it.
     */
    private static int cursorY = 0;
    private int hintIndex;
    /**
     * Starts at -1. updateState turns the value 0 into the main-menu value 4, and the other values
     * select the menu branches below.
     */
    private static int stateCount = -1;
    public static int mode = 0;
    private iApp app = null;

    static boolean okPressed = false;
    static boolean backPressed = false;
    static boolean actionPressed = false;
    static boolean upPressed = false;
    static boolean downPressed = false;
    static boolean leftPressed = false;
    static boolean rightPressed = false;

    private int spriteCount;
    private static int effectCount;
    /**
     * cachedPaths and cachedImages are parallel arrays. The first cachedImageCount slots of each
     * hold a path and the image loaded from it.
     */
    private static int cachedImageCount = 0;
    private static String[] cachedPaths = new String[100];
    private static Image[] cachedImages = new Image[100];

    private Sprite2 player = null;
    private Sprite2[] sprites = new Sprite2[100];
    private Effect[] effects = new Effect[100];

    private static Image[] iconImages = null;
    private int saveSlotIndex;
    private boolean cutsceneFlag;
    private int itemsPerPage;
    private boolean hasInfoPages;
    private int categoryIndex;
    private boolean hasAboutPages;
    private int aboutPage;
    private int infoPage;
    private boolean isNewGame;
    private int mapCols;
    private int mapRows;
    private int tileWidth;
    private int tileHeight;
    private int volume;

    /**
     * One flag per save slot, indexed 0 to 2 by saveSlotIndex. Only flagged slots can be loaded.
     */
    private boolean[] archiveUsed;
    static HeroData game;
    boolean isDirty;
    /**
     * Rows of the form {sprite index, state}, which addNpc matches against each new NPC's index.
     */
    private int[][] gridCells;
    boolean running;
    boolean loaded;
    public Image[] iconImages2;
    public Image[] battleSprites;
    public static Image arrowImage;
    public Image cursorImage;
    public Image[] bgFrames;
    public Image buttonImage2;
    public Image[] frameImages;
    public static Image[] tileImages;
    /**
     * isAlignedWith reports a passage only when this value equals the passage's targetId.
     */
    static int chapter;
    public int scrollX;
    public int scrollY;

    /**
     * Called once per tick. The branches are separate ifs rather than else-ifs, so a state set by
     * one branch is handled by any later branch in the same call.
     */
    private void updateState() {


        // Called on every tick, whatever the state.
        playMusic(0);


        // State 0 leaves the game inactive and falls through to the main menu in the same call.
        if (stateCount == 0) {
            gameActive = false;
            stateCount = 4;
        }


        // main menu
        if (stateCount == 4) {
            // Left and right cycle through the menu entries with wraparound: with n entries, left
            // from 0 gives n-1 and right from n-1 gives 0.
            if (leftPressed) {
                resetKeyStates();
                pendingAction = pendingAction - 1;


                if (pendingAction < 0) {
                    pendingAction = Chapters.menuItems.length - 1;
                }
            }
            if (rightPressed) {
                resetKeyStates();
                pendingAction++;


                if (pendingAction > Chapters.menuItems.length - 1) {
                    pendingAction = 0;
                }
            }
            // Back on the main menu only clears the keys.
            if (backPressed) {
                resetKeyStates();
            }


            // OK and action both confirm the highlighted entry.
            if (actionPressed || okPressed) {
                resetKeyStates();

                switch (pendingAction) {
                    case 0:
                        // A new game sets isNewGame and then enters state 7 through setState.
                        isNewGame = true;
                        setState(7);
                        break;

                    case 1:
                        // Opens the save slot picker with the cursor on slot 0.
                        stateCount = 5;
                        saveSlotIndex = 0;
                        break;

                    case 2:
                        // Issues a platform request and then destroys the app. If either call
                        // throws, the trace is printed and the menu stays open.
                        try {
                            ((MIDlet) app).platformRequest("   ");


                            app.destroyApp(false);
                        } catch (ConnectionNotFoundException e) {


                            ((ConnectionNotFoundException) e).printStackTrace();
                        } catch (MIDletStateChangeException e) {


                            ((MIDletStateChangeException) e).printStackTrace();
                        }
                        break;

                    case 3:
                        categoryIndex = 0;


                        updateInfoPaging();


                        // Text is wrapped to the screen width less 60 pixels, so a 240-pixel
                        // screen gives 180-pixel lines.
                        hintTexts = Localizer.wrapText(Chapters.helpTexts[categoryIndex],
                                screenWidth - 60);

                        stateCount = 1;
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


                        stateCount = 2;
                        break;

                    case 5:
                        stateCount = 3;
                        break;

                    case 6:
                        try {
                            stateCount = 100;
                        } catch (Exception e) {
                        }


                        break;
                }
            }
        }


        // load game: pick one of three save slots
        if (stateCount == 5) {
            // Up and down wrap among the three slots, so up from 0 gives 2 and down from 2 gives
            // 0.
            if (upPressed) {
                resetKeyStates();


                saveSlotIndex--;


                if (saveSlotIndex < 0) {
                    saveSlotIndex = 2;
                }
            }
            if (downPressed) {
                resetKeyStates();


                saveSlotIndex++;


                if (saveSlotIndex > 2) {
                    saveSlotIndex = 0;
                }
            }


            if (okPressed ||
                    actionPressed) {
                resetKeyStates();


                // A used slot resets selection and scroll, then runs initNewGame, loadGameSlot and
                // rebuildObjectLists in that order before entering state 7. isNewGame is left as
                // it was. An empty slot shows a message and keeps the picker open.
                if (archiveUsed[saveSlotIndex]) {
                    selectedIndex = 0;
                    scrollOffset = 0;
                    initNewGame();
                    loadGameSlot(saveSlotIndex);
                    rebuildObjectLists();
                    setState(7);
                } else {
                    showMessage("没有存档", false);
                }
            } else if (backPressed) {
                resetKeyStates();
                stateCount = 4;
            }
        }


        // help pages
        if (stateCount == 1) {
            // Recomputed on every tick so the page arithmetic below always has a value from the
            // current screen height.
            itemsPerPage = (screenHeight - 60) / 22;
            // OK turns the page only when paging is on, and wraps after the last page. With 25
            // lines at 11 per page the last page is 24 / 11 = 2, so page 3 goes back to 0.
            if (hasInfoPages && okPressed) {
                resetKeyStates();
                infoPage++;


                if (infoPage > (hintTexts.length - 1) / itemsPerPage) {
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


                hintTexts = Localizer.wrapText(Chapters.helpTexts[categoryIndex],
                        screenWidth - 60);

                updateInfoPaging();
            } else if (rightPressed) {
                resetKeyStates();
                categoryIndex++;


                if (categoryIndex > Chapters.helpTexts.length - 1) {
                    categoryIndex = 0;
                }


                hintTexts = Localizer.wrapText(Chapters.helpTexts[categoryIndex],
                        screenWidth - 60);

                updateInfoPaging();
            } else if (backPressed) {
                resetKeyStates();
                stateCount = 4;
            }
        }


        // about pages
        if (stateCount == 2) {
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
                stateCount = 4;
            }
        }


        // settings: sound toggle and volume in steps of 5
        if (stateCount == 3) {
            if (backPressed) {
                resetKeyStates();
                stateCount = 4;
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
        if (stateCount == 14) {
            handleGameInput();


        }
    }

    /**
     * serviceRepaints waits until the repaint requested just before it has been painted, so each
     * call draws the new counter value before returning.
     */
    private int repaintAndCount() {
        cursorY++;


        repaint();
        serviceRepaints();
        return cursorY;
    }

    /**
     * Expects hintTexts to be set and itemsPerPage to be non-zero. It always returns to page 0.
     */
    private void updateInfoPaging() {
        hasInfoPages = false;
        infoPage = 0;


        if ((hintTexts.length - 1) / itemsPerPage > 0) {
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
        iconImages = new Image[4];
        iconImages[0] = Localizer.loadImage("/menu/m0.jpg");


        for (int i = 1; i < iconImages.length; i++) {
            iconImages[i] =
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
        hintTexts = Localizer.wrapText(Chapters.helpTexts[0], screenWidth - 60);


        // The about text is wrapped with a 30-pixel margin. Its lines are split at each newline.
        aboutLines = Localizer.wrapText("游戏名称:醉·仙·侠\n发行商:示例公司\n提供商:SAMPLESOFT\n客服电话:000-0000000\n客服信箱:support@mail.example\n公司网站:www.publisher.example",
                screenWidth - 30);

        repaintAndCount();
        repaintAndCount();


        // Loaded only while the array is null, so later calls reuse the images.
        if (iconImages2 == null) {
            iconImages2 = new Image[3];


            for (int i = 0; i < iconImages2.length; i++) {
                iconImages2[i] =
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
    private void addNpc(String spriteName, int x, int y, int direction, int kind,
                        int dialogId) {
        Sprite spriteData =
                new Sprite(new StringBuffer().append("/npc/").append(spriteName)
                        .append(".sprite").toString(),
                        new StringBuffer().append("/npc/").append(spriteName)
                                .append(".png").toString());


        Sprite2 npc = new Sprite2(spriteData);


        npc.kind = kind;
        npc.x = x;
        npc.y = y;
        // The spawn position is kept separately in homeX and homeY.
        npc.homeX = x;
        npc.homeY = y;
        npc.dialogId = dialogId;
        npc.setDirection(direction);


        // The index equals the sprite's slot in sprites. canMoveTo uses it to skip the player, and
        // the gridCells lookup below uses it too.
        npc.index = spriteCount;
        sprites[spriteCount++] = npc;
        npc.active = true;
        npc.state = 0;


        // restore the saved state of this NPC, if any
        if (gridCells != null) {
            for (int i = 0; i < gridCells.length; i++) {
                if (gridCells[i][0] == npc.index) {
                    npc.active = false;
                    npc.state = gridCells[i][1];
                    break;
                }
            }
        }
    }

    /**
     * Scene objects get kind 65. canMoveTo treats kind 65 as blocking only while its status is 0.
     * Unlike NPCs, no gridCells lookup is done.
     */
    private void addSceneObject(String spriteName, int x, int y, int direction,
                                int eventId) {
        Sprite spriteData =
                new Sprite(new StringBuffer().append("/scene/")
                        .append(spriteName).append(".sprite").toString(), new StringBuffer().append("/scene/").append(spriteName).append(".png").toString());
        Sprite2 obj = new Sprite2(spriteData);


        obj.kind = 65;
        obj.x = x;
        obj.y = y;
        obj.eventId = eventId;
        obj.setDirection(direction);
        obj.active = true;
        obj.index = spriteCount;
        sprites[spriteCount++] = obj;
    }

    private void moveByTiles(int tilesX, int tilesY) {
        // The number of panCameraBack calls is the tile distance in pixels divided by the step,
        // rounded up. For 2 tiles of 16 pixels and stepX 4, that is 32 / 4 = 8 calls. Direction 3
        // is used horizontally and 1 vertically.
        for (int i = 0; i < tilesX * tileWidth; i += player.stepX) {


            panCameraBack(3);
        }


        for (int i = 0; i < tilesY * tileHeight; i += player.stepY) {


            panCameraBack(1);
        }
    }

    private void moveByTilesPadded(int tilesX, int tilesY) {
        // Same as moveByTiles plus 8 extra pixels per axis. For 2 tiles of 16 pixels and stepX 4,
        // that is 40 / 4 = 10 calls.
        for (int i = 0; i < tilesX * tileWidth + 8; i += player.stepX) {


            panCameraBack(3);
        }


        for (int i = 0; i < tilesY * tileHeight + 8; i += player.stepY) {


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
     * targetId and the projected corner lies on the given side of s2's position. For sides 0 and 1
     * the test is top against s2.y; for sides 2 and 3 it is left against s2.x.
     */
    private boolean isAlignedWith(Sprite2 s2, int targetId, int side) {
        int playerLeft = player.x - (player.width >> 1);
        int playerTop = player.y - (player.height >> 1);


        // position after the next step in the facing direction
        switch (player.direction) {

            case 0:
                playerTop -= player.stepY;
                break;

            case 1:
                playerTop += player.stepY;
                break;

            case 2:
                playerLeft -= player.stepX;
                break;

            case 3:
                playerLeft += player.stepX;
                break;
        }


        if (side == 0 && chapter == targetId && playerTop <= s2.y) {
            return true;
        }


        if (side == 1 && chapter == targetId && playerTop >= s2.y) {
            return true;
        }


        if (side == 2 && chapter == targetId && playerLeft <= s2.x) {
            return true;
        }
        if (side == 3 && chapter == targetId && playerLeft >= s2.x) {
            return true;
        }


        return false;
    }

    /**
     * Tests the player's box one step ahead. It must stay inside the map, starting 16 pixels down
     * from the top. For example, with 20 columns of 16 pixels the right edge must stay below 320.
     */
    private boolean canMoveTo() {
        int playerLeft = player.x - (player.width >> 1);
        int playerTop = player.y - (player.height >> 1);


        // position after the next step in the facing direction
        switch (player.direction) {

            case 0:
                playerTop -= player.stepY;
                break;

            case 1:
                playerTop += player.stepY;
                break;

            case 2:
                playerLeft -= player.stepX;
                break;

            case 3:
                playerLeft += player.stepX;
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
                    sprites[idx].kind == 3 ||
                    sprites[idx].kind == 4 ||
                    sprites[idx].kind == 2 ||
                    sprites[idx].kind == 88) {
            } else {


                int sx = Math.abs(sprites[idx].x - player.x) / tileWidth;
                int sy = Math.abs(sprites[idx].y - player.y) / tileHeight;


                if (sprites[idx].index != player.index && sx < 20 &&
                        sy < 20) {


                    if (sprites[idx].collides(playerLeft, playerTop, player)) {
                        free = false;
                    }


                    // The first colliding sprite decides the result. Kinds above 4 let the player
                    // pass, except kind 65 with status 0. Any other colliding kind blocks.
                    if (!free) {


                        if (sprites[idx].kind > 4) {


                            if (sprites[idx].kind == 65 &&
                                    sprites[idx].status == 0) {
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
            } else if (sprites[idx].kind == 88) {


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


                    // Nothing triggers while cutsceneFlag is set. The listed targetIds first show
                    // a confirmation message containing the playerLevels entry. Any other target
                    // calls enterCartoon directly.
                    if (!cutsceneFlag &&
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
        int playerLeft = player.x - (player.width >> 1);
        int playerTop = player.y - (player.height >> 1);


        // position after the next step in the facing direction
        switch (player.direction) {

            case 0:
                playerTop -= player.stepY;
                break;

            case 1:
                playerTop += player.stepY;
                break;

            case 2:
                playerLeft -= player.stepX;
                break;

            case 3:
                playerLeft += player.stepX;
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
            } else if (sprites[idx].kind == 88) {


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


                    if (!cutsceneFlag &&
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

}
