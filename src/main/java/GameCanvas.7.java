/*
 * Drives the game's screen flow on a MIDP Canvas: setState switches the top-level screen, resets
 * shared cursor, mode and key state, then loads or frees the resources that screen needs.
 * handleGameInput reads latched key flags during map and cartoon play, resolves yes/no prompts,
 * pushes the player back from blocked moves and applies rewards bound to cartoon events.
 * handleMenuInput runs the in-game menu, which has save and load slots, help pages and a sound
 * toggle, and writes the whole game state into a RecordStore slot. Every handler calls
 * resetKeyStates once it acts on a press, so one key press is used only once.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Most screen and input state is static, so it is shared by every instance and survives state
 * changes unless setState or resetGame clears it.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Default canvas size in pixels; layout math such as text wrap widths, clip rectangles and
     * help paging is derived from these two values.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean paused2 = false;
    private String[] hintTexts = null;
    private String[] aboutLines = null;
    private boolean soundEnabled = false;
    private int menuIndex = 0;
    public int mapId2 = 0;
    private int pendingAction = 0;
    private static int cursorY = 0;
    /**
     * Top-level screen id set by setState; handleGameInput checks it for 3 to choose the next
     * state.
     */
    private static int screenState = -1;
    /**
     * Secondary phase within a screen; setState sets it to 0 or 4, and the menu sets it to 103
     * from its last entry.
     */
    private static int subState = -1;
    /**
     * Reset to 0 on every setState; handleGameInput does its post-cartoon work only once this
     * passes 30.
     */
    public static int mode = 0;
    /**
     * Latched key flags read by the handlers below; each is cleared through resetKeyStates after
     * use so that one press triggers one action.
     */
    static boolean okPressed = false;
    static boolean backPressed = false;
    static boolean actionPressed = false;
    static boolean upPressed = false;
    static boolean downPressed = false;
    static boolean leftPressed = false;
    private static boolean anyKeyPressed = false;
    private int spriteCount;
    private static int effectCount;
    private Sprite2 player = null;
    /**
     * Fixed-capacity pools of 100 entries; spriteCount and effectCount track how many are in use,
     * and state 45 also nulls every slot.
     */
    private Sprite2[] sprites = new Sprite2[100];
    private Effect[] effects = new Effect[100];
    public static int charWidth = 0;
    static Image backgroundImage2 = null;
    private static Image[] iconImages = null;
    /**
     * Menu sub-screen: 0 main list, 1 sound notice, 2 and 20 pick and confirm a save slot, 3 and
     * 30 pick and confirm a load slot, 10 and 11 result notices, 50 help pages.
     */
    private int currentScreen = -1;
    int fogColor = 6047800;
    static int alphaLevel = 0;
    private String[] creditLines = null;
    private String[] hintLines = null;
    /**
     * Map id for each chapter; resetGame reads it with the starting chapter.
     */
    private int[] levelOrder;
    int savedRecordValue;
    private int creditIndex;
    private int animTimer;
    private Image[] creditImages;
    private int currentPage;
    private String[] menuItems;
    private int menuIndex3;
    private static boolean paused = false;
    private static boolean dialogConfirm = false;
    private boolean blocked;
    private int dirIndex;
    private boolean cutscenePlaying;
    private boolean actionPending;
    private int actionChoice;
    private int itemsPerPage;
    private boolean hasInfoPages;
    private int categoryIndex;
    private int infoPage;
    private int cameraX;
    private int cameraY;
    /**
     * One flag per save slot (indices 0 to 2), read when loading to decide whether the chosen slot
     * holds data.
     */
    private boolean[] archiveUsed;
    static HeroData game;
    boolean cutsceneFlag;
    boolean isDirty;
    boolean running;
    boolean inMenu2;
    int battleType;
    public Image[] iconImages2;
    public Image[] battleSprites;
    public Image[] bossImages;
    public static Image arrowImage;
    public Image[] backImages;
    public Image[] itemFrames;
    public Image buttonImage;
    public Image arrowImage2;
    public Image cursorImage;
    public Image[] bossFrames;
    public Image[] monsterImages;
    public Image[] bgFrames;
    public Image[] tileFrames;
    public static Image[] tileImages;
    public static Image finishImage;
    static int loadProgress;
    /**
     * Per-event trigger flags, sized 70 by 5 in resetGame and written in full to every save.
     */
    private boolean[][] eventTriggered;
    private int lastX;
    /**
     * Cartoon event table; column 1 of row eventIndex holds the event code that handleGameInput
     * maps to rewards and party changes.
     */
    private int[][] cartoonFrames;
    private boolean isBusy;
    private boolean autoPlay;
    private int eventIndex;
    static int chapter;
    private int dialogSpeaker;

    /**
     * Stores the new state and paints it at once, before any per-state setup, so the new screen is
     * shown while images are freed or loaded. Cursor, mode and key flags are then reset for every
     * state, so no press carries over between screens.
     */
    final void setState(int newState) {
        screenState = newState;
        repaint();
        serviceRepaints();
        mode = 0;
        cursorY = 0;
        resetKeyStates();
        switch (newState) {
            case 0:
                {
                    // The returned image is not stored here; this call only loads the startup
                    // picture.
                    Tools.loadImage("/startup.png");
                    return;
                }
            case 1:
                cursorY = 0;
                iconImages = null;
                return;
            case 2:
                {
                    // subState is set to 0 and then overwritten with 4, so this state always
                    // starts in phase 4.
                    subState = 0;
                    alphaLevel = 0;
                    subState = 4;
                    hintTexts = null;
                    aboutLines = null;
                    int tipIndex = Tools.random(0, Texts.tips.length - 1);
                    // Wrap width is a whole number of glyphs less two; with a 240 px screen and 12
                    // px glyphs that is (20 - 2) * 12 = 216 px.
                    hintLines = Tools.wrapText(Texts.tips[tipIndex], (screenWidth / Tools.glyphWidth - 2) * Tools.glyphWidth);
                    // The tip is painted before the scene and shared data are cleared below, so it
                    // shows on screen during that work.
                    repaint();
                    serviceRepaints();
                    cameraX = 0;
                    cameraY = 0;
                    cursorY = 0;
                    spriteCount = 0;
                    effectCount = 0;
                    player = null;
                    clearScene();
                    clearSharedData();
                    battleSprites = null;
                    iconImages2 = null;
                    bossFrames = null;
                    bossImages = null;
                    arrowImage2 = null;
                    cursorImage = null;
                    arrowImage = null;
                    loadProgress = 0;
                    return;
                }
            case 3:
                // Entering state 3 refreshes the status of all three save slots so the slot list
                // is current.
                pendingAction = 0;
                for (int i = 0; i < 3; i++) {
                    checkSaveSlot(i);
                }
                subState = 4;
                return;
            case 7:
                {
                    subState = 0;
                    creditImages = null;
                    hintTexts = null;
                    aboutLines = null;
                    creditLines = null;
                    cursorY = 0;
                    player = null;
                    spriteCount = 0;
                    effectCount = 0;
                    int tipIndex = Tools.random(0, Texts.tips.length - 1);
                    hintLines = Tools.wrapText(Texts.tips[tipIndex], (screenWidth / Tools.glyphWidth - 2) * Tools.glyphWidth);
                    clearScene();
                    clearSharedData();
                    repaint();
                    serviceRepaints();
                    return;
                }
            case 8:
                // States 8 and 46 set no screen of their own and pass straight to state 11 through
                // setState2.
                setState2(11);
                return;
            case 43:
                {
                    // Prepares a loading screen like state 7, but leaves hintTexts and aboutLines
                    // in place.
                    creditImages = null;
                    subState = 0;
                    creditLines = null;
                    cursorY = 0;
                    player = null;
                    spriteCount = 0;
                    effectCount = 0;
                    int tipIndex = Tools.random(0, Texts.tips.length - 1);
                    hintLines = Tools.wrapText(Texts.tips[tipIndex], (screenWidth / Tools.glyphWidth - 2) * Tools.glyphWidth);
                    clearScene();
                    clearSharedData();
                    repaint();
                    serviceRepaints();
                    return;
                }
            case 44:
                // Restarts the credit scroll: paintCredits offsets text by animTimer, so 0 puts
                // the first line at its lowest position.
                animTimer = 0;
                subState = 0;
                return;
            case 45:
                {
                    // Broadest teardown: drops every cached image array, releases resources and
                    // nulls each sprite and effect slot, not only the counters.
                    hintTexts = null;
                    aboutLines = null;
                    creditLines = null;
                    player = null;
                    spriteCount = 0;
                    effectCount = 0;
                    finishImage = null;
                    backImages = null;
                    monsterImages = null;
                    bossFrames = null;
                    tileFrames = null;
                    tileImages = null;
                    bgFrames = null;
                    bossImages = null;
                    itemFrames = null;
                    releaseResources();
                    clearScene();
                    clearSharedData();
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
                setState2(11);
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
        dialogSpeaker = 0;
        // A new boolean array already holds false; the loops below set every entry to false again.
        eventTriggered = new boolean[70][5];
        for (int i = 0; i < eventTriggered.length; i++) {
            for (int i2 = 0; i2 < eventTriggered[i].length; i2++) {
                eventTriggered[i][i2] = false;
            }
        }
        TaskPanel.resetFlags();
        MapTables.reset();
        resetBuffers();
        cutscenePlaying = false;
        // The start map comes from the chapter table; with chapter fixed at 2 this is
        // levelOrder[2].
        int i3 = levelOrder[chapter];
        int i4 = Sprite2.startDirection;
        int i5 = 224;
        int i6 = 224;
        int i37 = i3;
        GameCanvas canvas = this;
        mapId2 = i37;
        canvas.currentPage = i4;
        // Start position 224,224 and the start direction are written into HeroData.startFlags;
        // currentPage carries Sprite2.startDirection into index 2.
        HeroData.startFlags[0] = 224;
        HeroData.startFlags[1] = 224;
        HeroData.startFlags[2] = canvas.currentPage;
        // The cartoon is entered before game is replaced, so anything it reads from game still
        // sees the earlier HeroData instance.
        enterCartoon(chapter);
        game = new HeroData();
    }

    /**
     * Loads the story text and three pictures for the credits screen, with repaintAndCount calls
     * between the steps, then enters state 44 to start the scroll.
     */
    private void loadCredits() {
        // repaintAndCount is called ten times in all during this method, spread across the loading
        // steps.
        repaintAndCount();
        repaintAndCount();
        // An index of -1 falls back to the first story text, so creditLines is never left null
        // here.
        if (creditIndex == -1) {
            // Text is wrapped 32 px narrower than the screen width.
            creditLines = Tools.wrapText(Texts.storyTexts[0], screenWidth - 32);
        } else {
            creditLines = Tools.wrapText(Texts.storyTexts[creditIndex], screenWidth - 32);
        }
        repaintAndCount();
        creditImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            // Builds paths /cg/1.png to /cg/3.png, one image for each credit index from 0 to 2.
            creditImages[i] = Tools.loadImage(new StringBuffer("/cg/").append(i + 1).append(".png").toString());
        }
        repaintAndCount();
        repaintAndCount();
        repaintAndCount();
        repaintAndCount();
        repaintAndCount();
        repaintAndCount();
        repaintAndCount();
        // State 44 resets animTimer and subState, so the text scroll begins from its start
        // position.
        setState(44);
    }

    /**
     * Paints the credits screen; if creditIndex is -1 only the black background is drawn.
     */
    private void paintCredits(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (creditIndex != -1) {
            // Only indices 0 to 2 have a picture in creditImages; higher indices skip the picture
            // and text but still get the frame and background.
            if (creditIndex < 3) {
                // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the picture is centred
                // horizontally with its top edge at y = 20.
                graphics.drawImage(creditImages[creditIndex], screenWidth / 2, 20, 17);
                // Text is clipped to a band that starts at y = 145 and is screenHeight - 175 px
                // tall; at 320 px high that band runs from 145 to 290.
                graphics.setClip(0, 145, screenWidth, screenHeight - 175);
                graphics.setColor(16777215);
                for (int i = 0; i < creditLines.length; i++) {
                    graphics.drawString(creditLines[i], screenWidth / 2, (280 + (i * 22)) - animTimer, 17);
                }
            }
            Tools.drawFrame(graphics);
            graphics.drawImage(backgroundImage2, screenWidth / 2, screenHeight - 16, 17);
        }
    }

    /**
     * Handles keys after map prompts and cartoons: first a pending yes/no choice, then, once not
     * busy and mode passes 30, push-back and cartoon rewards; while busy it only swallows confirm
     * presses.
     */
    private void handleGameInput() {
        if (actionPending) {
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
                if (mapId2 == 69) {
                    if (actionChoice == 0) {
                        enterMap(31, 9, 21, 3);
                    }
                    if (actionChoice == 1) {
                        isDirty = true;
                        battleType = 99;
                        inMenu2 = true;
                        cutsceneFlag = true;
                        syncPlayerPosition();
                    }
                } else if (mapId2 == 12) {
                    if (actionChoice == 0) {
                        enterMap(12, 5, 24, 1);
                    }
                } else {
                    setState2(11);
                    enterCartoon(chapter);
                    return;
                }
            }
            // blocked keeps its value from earlier calls, so this push-back runs whenever it is
            // still true, even if no key was pressed this time.
            if (blocked) {
                setState2(11);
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
            // Nothing happens until mode passes 30; keys are left latched until then.
            if (mode > 30) {
                if (blocked) {
                    setState2(11);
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
                // Only the event at eventIndex is applied, and the index then moves forward, so
                // each event's reward is given once. A hero who joins is set to hero 0's current
                // level.
                if (autoPlay) {
                    // Apply the reward or party change bound to the current cartoon event
                    if (cartoonFrames[eventIndex][1] == 10) {
                        game.addHero(1);
                        game.updateLevel(1, game.getLevel(0));
                    }
                    if (cartoonFrames[eventIndex][1] == 22) {
                        game.inventory.addItem(18, 1);
                    }
                    if (cartoonFrames[eventIndex][1] == 23) {
                        game.inventory.addItem(19, 1);
                    }
                    if (cartoonFrames[eventIndex][1] == 38) {
                        game.inventory.removeItem(19, 1);
                    }
                    if (cartoonFrames[eventIndex][1] == 59) {
                        game.inventory.addItem(20, 1);
                    }
                    if (cartoonFrames[eventIndex][1] == 62) {
                        game.inventory.removeItem(20, 1);
                    }
                    if (cartoonFrames[eventIndex][1] == 65) {
                        game.unequip(1);
                    }
                    if (cartoonFrames[eventIndex][1] == 66) {
                        game.addHero(2);
                        game.updateLevel(2, game.getLevel(0));
                    }
                    if (cartoonFrames[eventIndex][1] == 67) {
                        game.addHero(3);
                        game.updateLevel(3, game.getLevel(0));
                    }
                    if (cartoonFrames[eventIndex][1] == 70) {
                        game.unequip(2);
                    }
                    if (cartoonFrames[eventIndex][1] == 71) {
                        game.unequip(3);
                    }
                    if (cartoonFrames[eventIndex][1] == 72) {
                        game.equip(2);
                        game.updateLevel(2, game.getLevel(0));
                    }
                    if (cartoonFrames[eventIndex][1] == 73) {
                        game.equip(3);
                        game.updateLevel(3, game.getLevel(0));
                    }
                    if (cartoonFrames[eventIndex][1] == 87) {
                        game.inventory.addItem(14, 1);
                    }
                    if (cartoonFrames[eventIndex][1] == 92) {
                        game.equip(1);
                        game.updateLevel(1, game.getLevel(0));
                    }
                    if (cartoonFrames[eventIndex][1] == 95) {
                        // Event 95 raises maxHp directly by a fixed 2000.
                        game.maxHp += 2000;
                    }
                    if (cartoonFrames[eventIndex][1] == 107) {
                        game.unequip(3);
                    }
                    if (cartoonFrames[eventIndex][1] == 121) {
                        game.equip(3);
                        game.updateLevel(3, game.getLevel(0));
                    }
                    if (cartoonFrames[eventIndex][1] == 130) {
                        game.inventory.addItem(15, 1);
                    }
                    if (cartoonFrames[eventIndex][1] == 166) {
                        game.unequip(2);
                    }
                    if (cartoonFrames[eventIndex][1] == 167) {
                        game.unequip(3);
                    }
                    if (cartoonFrames[eventIndex][1] == 168) {
                        game.equip(2);
                        game.updateLevel(2, game.getLevel(0));
                    }
                    if (cartoonFrames[eventIndex][1] == 169) {
                        game.equip(3);
                        game.updateLevel(3, game.getLevel(0));
                    }
                    if (cartoonFrames[eventIndex][1] == 159) {
                        game.inventory.addItem(17, 1);
                    }
                    if (cartoonFrames[eventIndex][1] == 160) {
                        game.inventory.removeItem(14, 1);
                    }
                    eventIndex++;
                }
                // After a cartoon, screen 3 goes on to state 4 and any other screen returns to
                // state 11.
                if (screenState == 3) {
                    setState2(4);
                    return;
                } else {
                    setState2(11);
                    return;
                }
            }
            return;
        }
        // While busy, confirm presses are cleared so they do not pile up and act after the busy
        // phase ends.
        if (actionPressed || okPressed) {
            resetKeyStates();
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
                setState2(11);
            }
            if (okPressed || actionPressed) {
                resetKeyStates();
                switch (menuIndex) {
                    case 0:
                        setState2(11);
                        return;
                    case 1:
                        menuIndex3 = 0;
                        // Slot status is refreshed before the save list appears so it shows
                        // current contents.
                        for (int i = 0; i < 3; i++) {
                            checkSaveSlot(i);
                        }
                        currentScreen = 2;
                        return;
                    case 2:
                        menuIndex3 = 0;
                        for (int i2 = 0; i2 < 3; i2++) {
                            checkSaveSlot(i2);
                        }
                        currentScreen = 3;
                        return;
                    case 3:
                        currentScreen = 50;
                        categoryIndex = 0;
                        // Help text is wrapped 60 px narrower than the screen; hasInfoPages is
                        // cleared after updateInfoPaging, so OK does not turn pages until the
                        // category changes.
                        hintTexts = Tools.wrapText(Texts.helpPages[categoryIndex], screenWidth - 60);
                        updateInfoPaging();
                        hasInfoPages = false;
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
                menuIndex3--;
                if (menuIndex3 < 0) {
                    menuIndex3 = 2;
                }
            }
            if (downPressed) {
                resetKeyStates();
                menuIndex3++;
                if (menuIndex3 > 2) {
                    menuIndex3 = 0;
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
                int i3 = menuIndex3;
                GameCanvas canvas = this;
                try {
                    // Serialize the whole game state into the selected save slot
                    canvas.syncPlayerPosition();
                    // Whether the inventory is empty is recorded so that the item table is written
                    // only when it exists; the flag itself is always written.
                    if (game.inventory.items == null) {
                        MapTables.inventoryEmpty = true;
                    } else {
                        MapTables.inventoryEmpty = false;
                    }
                    RecordStore recordStore = RecordStore.openRecordStore(new StringBuffer("wwtw").append(i3).toString(), true);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream2 = new DataOutputStream(byteArrayOutputStream);
                    // The byte order below is the slot format, and any reader must consume fields
                    // in the same order. Arrays carry a length prefix, except startFlags,
                    // eventTriggered and mapFlags, which are written at their current sizes.
                    dataOutputStream2.writeInt(game.equippedIds.length);
                    for (int i10 = 0; i10 < game.equippedIds.length; i10++) {
                        dataOutputStream2.writeInt(game.equippedIds[i10]);
                    }
                    dataOutputStream2.writeInt(MapTables.mapStates.length);
                    for (int i10 = 0; i10 < MapTables.mapStates.length; i10++) {
                        dataOutputStream2.writeInt(MapTables.mapStates[i10]);
                    }
                    for (int i10 = 0; i10 < HeroData.startFlags.length; i10++) {
                        dataOutputStream2.writeInt(HeroData.startFlags[i10]);
                    }
                    dataOutputStream2.writeInt(HeroData.slotValues.length);
                    for (int i10 = 0; i10 < HeroData.slotValues.length; i10++) {
                        dataOutputStream2.writeInt(HeroData.slotValues[i10].length);
                        for (int i11 = 0; i11 < HeroData.slotValues[i10].length; i11++) {
                            dataOutputStream2.writeInt(HeroData.slotValues[i10][i11]);
                        }
                    }
                    dataOutputStream2.writeInt(game.slotData.length);
                    for (int i10 = 0; i10 < game.slotData.length; i10++) {
                        dataOutputStream2.writeInt(game.slotData[i10].length);
                        for (int i11 = 0; i11 < game.slotData[i10].length; i11++) {
                            dataOutputStream2.writeInt(game.slotData[i10][i11]);
                        }
                    }
                    dataOutputStream2.writeBoolean(MapTables.inventoryEmpty);
                    dataOutputStream2.writeInt(TaskPanel.revealed.length);
                    int i12 = 0;
                    while (true) {
                        if (i12 >= TaskPanel.revealed.length) {
                            break;
                        }
                        dataOutputStream2.writeBoolean(TaskPanel.revealed[i12]);
                        i12++;
                    }
                    dataOutputStream2.writeInt(TaskPanel.claimed.length);
                    int i13 = 0;
                    while (true) {
                        if (i13 >= TaskPanel.claimed.length) {
                            break;
                        }
                        dataOutputStream2.writeBoolean(TaskPanel.claimed[i13]);
                        i13++;
                    }
                    if (!MapTables.inventoryEmpty) {
                        dataOutputStream2.writeInt(game.inventory.items.length);
                        for (int i14 = 0; i14 < game.inventory.items.length; i14++) {
                            dataOutputStream2.writeInt(game.inventory.items[i14].length);
                            for (int i15 = 0; i15 < game.inventory.items[i14].length; i15++) {
                                dataOutputStream2.writeInt(game.inventory.items[i14][i15]);
                            }
                        }
                    }
                    for (int i16 = 0; i16 < canvas.eventTriggered.length; i16++) {
                        for (int i17 = 0; i17 < canvas.eventTriggered[i16].length; i17++) {
                            dataOutputStream2.writeBoolean(canvas.eventTriggered[i16][i17]);
                        }
                    }
                    for (int i18 = 0; i18 < MapTables.mapFlags.length; i18++) {
                        dataOutputStream2.writeInt(MapTables.mapFlags[i18]);
                    }
                    dataOutputStream2.writeInt(canvas.mapId2);
                    dataOutputStream2.writeInt(game.maxHpBonus);
                    dataOutputStream2.writeInt(game.maxMpBonus);
                    dataOutputStream2.writeInt(game.defenseBonus);
                    dataOutputStream2.writeInt(game.attackBonus);
                    dataOutputStream2.writeInt(game.maxHp);
                    dataOutputStream2.writeInt(game.hp);
                    dataOutputStream2.writeInt(game.mp);
                    dataOutputStream2.writeInt(game.exp);
                    dataOutputStream2.writeInt(game.pendingCount);
                    dataOutputStream2.writeBoolean(game.locked);
                    dataOutputStream2.writeBoolean(game.advanced);
                    dataOutputStream2.writeInt(chapter);
                    dataOutputStream2.writeBoolean(canvas.cutscenePlaying);
                    dataOutputStream2.writeInt(canvas.savedRecordValue);
                    dataOutputStream2.writeInt(canvas.lastX);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // A store holds one record: record 1 is overwritten if present, otherwise the
                    // first addRecord gets id 1 under MIDP rules.
                    if (recordStore.getNumRecords() > 0) {
                        recordStore.setRecord(1, byteArray, 0, byteArray.length);
                    } else {
                        recordStore.addRecord(byteArray, 0, byteArray.length);
                    }
                    dataOutputStream2.close();
                    byteArrayOutputStream.close();
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
                for (int i19 = 0; i19 < 3; i19++) {
                    checkSaveSlot(i19);
                }
                currentScreen = 10;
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
                menuIndex3--;
                if (menuIndex3 < 0) {
                    menuIndex3 = 2;
                }
            }
            if (downPressed) {
                resetKeyStates();
                menuIndex3++;
                if (menuIndex3 > 2) {
                    menuIndex3 = 0;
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
                if (archiveUsed[menuIndex3]) {
                    initNewGame();
                    loadGameSlot(menuIndex3);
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
                if (infoPage > (hintTexts.length - 1) / itemsPerPage) {
                    infoPage = 0;
                }
            }
            if (upPressed) {
                resetKeyStates();
                categoryIndex--;
                if (categoryIndex < 0) {
                    categoryIndex = Texts.helpPages.length - 1;
                }
                // Changing category rewraps its text and recomputes paging, then returns, so a
                // back press in the same frame is handled on a later call.
                hintTexts = Tools.wrapText(Texts.helpPages[categoryIndex], screenWidth - 60);
                updateInfoPaging();
                return;
            } else if (downPressed) {
                resetKeyStates();
                categoryIndex++;
                if (categoryIndex > Texts.helpPages.length - 1) {
                    categoryIndex = 0;
                }
                hintTexts = Tools.wrapText(Texts.helpPages[categoryIndex], screenWidth - 60);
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
     * records that in dialogConfirm before muting.
     */
    protected final void hideNotify() {
        resetKeyStates();
        paused = true;
        if (soundEnabled) {
            dialogConfirm = true;
        }
        soundEnabled = false;
    }

    /**
     * Nothing is restored on return; pause, mute and the dialogConfirm flag stay set until other
     * code changes them.
     */
    protected final void showNotify() {
    }
}
