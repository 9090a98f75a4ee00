/*
 * Tracks which keys are held, plays the background MIDI tracks, reads and checks save slots in the
 * record store, draws typed-out text with "@" highlights, and builds an enemy list before starting
 * a BattleScene. Much of the state is static and shared with other classes: the HeroData in game,
 * MapTables, TaskPanel and the spawn tables that startBattle reads. Any save load must read fields
 * in exactly the order they were written, because the stream has no field tags. A battle is set up
 * only from the current party in MapTables.activeIds and either mapId2 (random encounters) or
 * battleType (fixed encounters).
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Key flags, the music player, the font and the spawn tables are static, so every instance shares
 * them and any code can clear them through resetKeyStates.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int screenWidth = 240;
    private boolean soundEnabled = false;
    /**
     * Row index into the spawn tables for random encounters; zeroed by initNewGame and restored
     * from the save stream by loadGameSlot.
     */
    public int mapId2 = 0;

    // Key states
    static boolean f1Pressed = false;
    static boolean f2Pressed = false;
    static boolean f3Pressed = false;
    static boolean f4Pressed = false;
    static boolean f5Pressed = false;
    static boolean f6Pressed = false;
    static boolean f7Pressed = false;
    private static boolean starPressed = false;
    private static boolean poundPressed = false;
    private static boolean keyHeld = false;
    static boolean autoPlay2 = false;
    private static boolean firstPlay = false;
    private static boolean num3Pressed = false;
    private static boolean num7Pressed = false;
    private static boolean autoPlay = false;

    private static Font font;
    private int currentPage;
    /**
     * Only one player exists at a time; playMusic stops and releases it before creating the next
     * one, or drops it entirely when sound is off.
     */
    private static Player bgmPlayer;
    /**
     * Id of the track last started by playMusic, or -1 when nothing is playing or the last start
     * failed.
     */
    private static int currentMusic;
    /**
     * One entry per save slot, set by checkSaveSlot; the caller must allocate it large enough for
     * every slot index it checks.
     */
    private boolean[] archiveUsed;
    private BattleScene scene;
    boolean cutsceneFlag;
    private boolean dataLoaded;
    private int cursor;

    /**
     * The spawn tables are indexed first by mapId2: spawnIdTable rows list candidate enemy ids,
     * monsterCounts gives how many of them are usable, and spawnCountRange and spawnRange hold
     * min/max pairs passed to Localizer.random.
     */
    private static int[][] spawnIdTable;
    private static int[][] spawnCountRange;
    private static int[] monsterCounts;

    private static int[][] spawnRange;
    private static int[] spawnType;
    static int loadProgress;
    /**
     * Always 70 rows of 5 flags; both loadGameSlot and initNewGame allocate it at that fixed size,
     * and the save stream stores it with no length prefix.
     */
    private boolean[][] eventTriggered;
    private int lastX;
    static int chapter;
    private int dialogSpeaker;

    /**
     * Every release clears keyHeld whichever key it was. Each other flag is cleared by one or more
     * negative device key codes and also by its numeric keypad or positive-code twin, so either
     * key that can set a flag can also clear it. A code not listed here clears only keyHeld.
     */
    public final void keyReleased(int key) {
        keyHeld = false;
        switch (key) {
            case -22:
            case -11:
            case -7:
            case 22:
                f2Pressed = false;
                break;

            case -21:
            case -6:
            case 21:
                f1Pressed = false;
                break;

            case -5:
            case Canvas.KEY_NUM5:
                f3Pressed = false;
                break;

            case -4:
            case Canvas.KEY_NUM6:
                f7Pressed = false;
                break;

            case -3:
            case Canvas.KEY_NUM4:
                f6Pressed = false;
                break;

            case -2:
            case Canvas.KEY_NUM8:
                f5Pressed = false;
                break;

            case -1:
            case Canvas.KEY_NUM2:
                f4Pressed = false;
                break;

            case Canvas.KEY_POUND:
                poundPressed = false;
                break;

            case Canvas.KEY_STAR:
                starPressed = false;
                break;

            case Canvas.KEY_NUM0:
                autoPlay2 = false;
                break;

            case Canvas.KEY_NUM1:
                firstPlay = false;
                break;

            case Canvas.KEY_NUM3:
                num3Pressed = false;
                break;

            case Canvas.KEY_NUM7:
                num7Pressed = false;
                break;

            case Canvas.KEY_NUM9:
                autoPlay = false;
                break;
        }
    }
    /**
     * Also zeroes loadProgress along with every key flag, so a caller that only wants to drop
     * stuck keys resets loading progress too.
     */
    public static void resetKeyStates() {
        loadProgress = 0;
        f1Pressed = false;
        f2Pressed = false;
        f3Pressed = false;
        f4Pressed = false;
        f5Pressed = false;
        f6Pressed = false;
        f7Pressed = false;
        starPressed = false;
        poundPressed = false;
        keyHeld = false;
        autoPlay2 = false;
        firstPlay = false;
        num3Pressed = false;
        num7Pressed = false;
        autoPlay = false;
    }

    /**
     * Track 111 stops the current player without starting another; 0, 1, 2 and 5 pick a resource;
     * asking again for the track already playing does nothing. With sound off, any call tears the
     * player down. Example: with currentMusic 0, playMusic(2) stops and closes the menu player,
     * creates the battle player, sets it to loop forever and records 2. A second playMusic(2)
     * returns at the equality check.
     */
    private void playMusic(int para) {
        if (soundEnabled) {
            try {
                // An exception in this stop branch is only printed; control then falls through to
                // the normal track-switch path below.
                if ((para == 111) && (bgmPlayer != null)) {
                    if (bgmPlayer.getState() == Player.STARTED) {
                        bgmPlayer.stop();
                        bgmPlayer.close();
                    }
                    if (bgmPlayer.getState() == Player.PREFETCHED) {
                        bgmPlayer.deallocate();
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
            if (currentMusic == para)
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
                switch (para) {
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
                    if (para != 5)
                        bgmPlayer.setLoopCount(-1);
                    else bgmPlayer.setLoopCount(1);
                    bgmPlayer.start();
                }
                // Recorded only after the start succeeded; any exception skips this and leaves
                // currentMusic at -1 below, so the next request for the same track tries again.
                currentMusic = para;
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
            if (bgmPlayer.getState() == Player.PREFETCHED)
                bgmPlayer.deallocate();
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
     * length followed by their elements, so for example equippedIds {4, 7} is read as 2, 4, 7.
     * Fields are read strictly in writing order. Any exception, including a stream that ends
     * early, is swallowed; fields assigned before the failure keep their new values.
     */
    private void loadGameSlot(int slotIndex) {
        try {
            RecordStore record;
            if ((record = RecordStore.openRecordStore("wwtw" + slotIndex, true)).getNumRecords() > 0) {
                final ByteArrayInputStream stream = new ByteArrayInputStream(record.getRecord(1));
                final DataInputStream dis = new DataInputStream(stream);
                // Writes into the existing game object, so game must already be set; otherwise the
                // NullPointerException is swallowed and nothing loads.
                game.equippedIds = new int[dis.readInt()];
                for (int i1 = 0; i1 < game.equippedIds.length; i1++)
                    game.equippedIds[i1] = dis.readInt();

                MapTables.activeIds = new int[dis.readInt()];
                for (int i2 = 0; i2 < MapTables.activeIds.length; i2++)
                    MapTables.activeIds[i2] = dis.readInt();

                // startFlags always has 3 entries and is read without a length prefix, unlike the
                // arrays around it.
                HeroData.startFlags = new int[3];

                for (int i3 = 0; i3 < HeroData.startFlags.length; i3++)
                    HeroData.startFlags[i3] = dis.readInt();

                // Jagged arrays store the row count first, then each row's own length followed by
                // its values.
                HeroData.slotValues = new int[dis.readInt()][];

                for (int i4 = 0; i4 < HeroData.slotValues.length; i4++) {
                    HeroData.slotValues[i4] = new int[dis.readInt()];
                    for (int i5 = 0; i5 < HeroData.slotValues[i4].length; i5++)
                        HeroData.slotValues[i4][i5] = dis.readInt();
                }

                game.slotData = new int[dis.readInt()][];
                for (int i6 = 0; i6 < game.slotData.length; i6++) {
                    game.slotData[i6] = new int[dis.readInt()];
                    for (int i7 = 0; i7 < game.slotData[i6].length; i7++)
                        game.slotData[i6][i7] = dis.readInt();
                }

                MapTables.compact = dis.readBoolean();
                TaskPanel.revealed = new boolean[dis.readInt()];

                int i8;
                for (i8 = 0; i8 < TaskPanel.revealed.length; i8++)
                    TaskPanel.revealed[i8] = dis.readBoolean();

                TaskPanel.claimed = new boolean[dis.readInt()];
                for (i8 = 0; i8 < TaskPanel.claimed.length; i8++)
                    TaskPanel.claimed[i8] = dis.readBoolean();

                // The compact flag read above decides whether the inventory levels are in the
                // stream at all, so the writer must have used the same flag value.
                if (!MapTables.compact) {
                    game.inventory.levels = new int[dis.readInt()][];
                    for (i8 = 0; i8 < game.inventory.levels.length; i8++) {
                        game.inventory.levels[i8] = new int[dis.readInt()];
                        for (int i9 = 0; i9 < game.inventory.levels[i8].length; i9++)
                            game.inventory.levels[i8][i9] = dis.readInt();
                    }
                }

                // Read as 350 booleans, row by row, with no length prefix.
                eventTriggered=new boolean[70][5];
                for (i8 = 0; i8 < eventTriggered.length; i8++)
                    for (int i10 = 0; i10 < eventTriggered[i8].length; i10++)
                        eventTriggered[i8][i10] = dis.readBoolean();

                // The tables are reset before the counters are read, and the number of ints read
                // comes from the length of MapTables.counters after this reset, not from the
                // stream.
                MapTables.resetTables();

                for (i8 = 0; i8 < MapTables.counters.length; i8++)
                    MapTables.counters[i8] = dis.readInt();

                mapId2 =dis.readInt();
                game.maxHpBonus = dis.readInt();
                game.maxMpBonus = dis.readInt();
                game.defenseBonus = dis.readInt();
                game.attackBonus = dis.readInt();
                game.maxHp = dis.readInt();
                game.hp = dis.readInt();
                game.mp = dis.readInt();
                game.exp = dis.readInt();
                game.pendingCount = dis.readInt();
                game.locked = dis.readBoolean();
                game.advanced = dis.readBoolean();
                chapter=dis.readInt();
                cutscenePlaying = dis.readBoolean();
                savedRecordValue=dis.readInt();
                lastX=dis.readInt();
                dis.close();
                stream.close();
            }
            // Closed whether or not the slot held data, so an empty slot just leaves the current
            // game state untouched.
            record.closeRecordStore();
        } catch (Exception stream) {
        }
    }

    /**
     * Restored from the save stream in loadGameSlot; nothing else shown reads it.
     */
    int savedRecordValue;

    /**
     * Starts a fresh game: resets chapter, page, speaker and map, clears all 70x5 event flags,
     * resets MapTables and replaces game with a new HeroData. Static data still pointing at the
     * old HeroData must be refreshed by the caller.
     */
    private void initNewGame() {
        this.currentPage = 1;
        chapter = 0;
        dialogSpeaker = 0;
        mapId2 = 0;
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
     * Marks archiveUsed[index] true only when the store for that slot has at least one record. The
     * store is opened with create set to true, so checking an absent slot creates an empty store.
     * Any exception leaves the entry unchanged.
     */
    private void checkSaveSlot(int index) {
        try {
            RecordStore record;
            if ((record = RecordStore.openRecordStore("wwtw" + index, true)).getNumRecords() > 0) this.archiveUsed[index] = true;
            else                                                                                  this.archiveUsed[index] = false;
            record.closeRecordStore();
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
        int colorIndex = 0;
        // prefix holds only drawn characters, so "@" takes no width. Example: "a@bc" with
        // charCount 3 draws 'a' at x, sets the flag on '@', then draws 'b' at x + charWidth,
        // drawing it a second time in the other colors; 'c' is past charCount and is not drawn.
        for (int j = 0; j < charCount; j++) {
            String ch = text.substring(j, j + 1);
            if (ch.equals("@")) {
                colorIndex = 1;
            } else {
                Localizer.drawOutlinedString(graphics, ch, prefix.length() * Localizer.charWidth + x, y, 12115, 1035179, 0);
                // The highlight flag applies to one character only and is cleared right after it
                // is redrawn.
                if (colorIndex != 0) {
                    Localizer.drawOutlinedString(graphics, ch, prefix.length() * Localizer.charWidth + x, y, 7208960, 16711680, 0);
                    colorIndex = 0;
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
        int colorIndex = 0;
        for (int j = 0; j < charCount; j++) {
            String ch = text.substring(j, j + 1);
            if (ch.equals("@")) {
                colorIndex = 1;
            } else {
                graphics.drawString(ch, prefix.length() * Localizer.charWidth + x, y, 0);
                if (colorIndex != 0) {
                    graphics.setColor(16711680);
                    graphics.drawString(ch, prefix.length() * Localizer.charWidth + x, y, 0);
                    graphics.setColor(fillColor);
                    colorIndex = 0;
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
            // spawnRange, spawnType], all taken from row mapId2. mapId2 must be a valid row of
            // every spawn table.
            if (!fixedBattle) {
                final int j = mapId2;
                // Math.abs keeps the enemy count non-negative whatever Localizer.random returns; a
                // count of 0 gives an empty enemy array.
                final int count = Math.abs(Localizer.random(spawnCountRange[j][0], spawnCountRange[j][1]));
                enemyArray = new int[count][3];
                for (int k = 0; k < count; ++k) {
                    // Only the first monsterCounts[j] entries of the id row can be picked.
                    enemyArray[k][0] = spawnIdTable[j][Math.abs(Localizer.random(0, monsterCounts[j] - 1))];
                    enemyArray[k][1] = Math.abs(Localizer.random(spawnRange[j][0], spawnRange[j][1]));
                    enemyArray[k][2] = spawnType[j];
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
            this.cutsceneFlag = false;
            this.cursor = 0;
            this.repaintAndCount();
            // cutsceneFlag and cursor are reset just before init, so the battle starts with the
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
     * Calls refreshStats for every index of game.equippedIds; game must be set and loaded first.
     */
    private static void refreshAllStats() {
        for (int i = 0; i < game.equippedIds.length; ++i) {
            game.refreshStats(i);
        }
    }

    /**
     * Shared party and hero state used by saving, loading and battles; replaced only by
     * initNewGame and filled in place by loadGameSlot.
     */
    static HeroData game;
    /**
     * Selects the branch in startBattle: true uses battleType for one scripted enemy, false rolls
     * a random group from the spawn tables.
     */
    boolean fixedBattle;
    boolean running;
    /**
     * Restored from the save stream by loadGameSlot.
     */
    private boolean cutscenePlaying;
    /**
     * Read only when fixedBattle is true.
     */
    int battleType;
    public Image[] battleSprites;
    public Image[] bannerImages;
    public Image[] bossImages;
}
