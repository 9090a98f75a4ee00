/*
 * Acts as the game's main canvas: it loads the UI and bag images, switches between numbered
 * sub-states through setState2, and parses cartoon script files into rows of four integers. It
 * plays scripted events on map sprites, settles the outcome of a finished battle scene, draws
 * scrolling, outlined and vertical text plus option menus, and restores saved counters from a
 * record store. The scripted-event methods share eventIndex and autoPlay. While autoPlay is set,
 * triggerSprites, clearPendingInput and clearPendingEvent each move eventIndex forward one step.
 * enterCartoon and enterCutscene always stop the running sequence and load the new script before
 * they turn autoPlay back on.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	
	/**
	 * Only cleared here, by setState2 for states 11, 14, 16 and 17.
	 */
	public static boolean paused2 = false;
	
	private int menuIndex = 0;
	public int mapId2 = 0;
	private int menuIndex2 = 0;
	
	/**
	 * Holds the last state passed to setState2 and starts at -1 before any call; it is assigned
	 * after the switch, so it reflects the new state.
	 */
	private static int subState = -1;
	/**
	 * Reset to 0 by every setState2 call, and by clearPendingInput while a script is auto-playing.
	 */
	public static int mode = 0;
	
	static boolean backPressed = false;
	static boolean actionPressed = false;
	static boolean upPressed = false;
	static boolean leftPressed = false;
	static boolean rightPressed = false;
	
	private int spriteCount;
	private Sprite2 player = null;
	private Sprite2[] sprites = new Sprite2[100];
	public static int charWidth = 0;
	static Image backgroundImage2 = null;
	private boolean cgShowing = false;
	private int currentScreen = -1;
	private int cgFrame = 0;
	private String[] creditLines = null;
	private int animTimer;
	private int menuIndex3;
	private int dirIndex;
	private boolean cutscenePlaying;
	static HeroData game;
	private BattleScene scene;
	boolean cutsceneFlag;
	boolean isDirty;
	boolean running;
	boolean inMenu2;
	
	private MenuPanel menuPanel;
	
	public static int clockTick;
	
	private Dialog dialog;
	public Image[] iconImages2;
	public Image[] battleSprites;
	public Image[] bannerImages;
	public Image[] bossImages;
	public static Image arrowImage;
	public Image[] backImages;
	public Image[] itemFrames;
	public Image[] buttonImages;
	public Image bgFrameImage;
	public Image coinImage;
	public Image buttonImage;
	public Image arrowImage2;
	public Image noImage;
	public Image frameImage;
	public Image[] bossFrames;
	public Image[] monsterImages;
	public Image[] bgFrames;
	public Image buttonImage2;
	public Image[] skillImages;
	public static Image finishImage;
	public static Image[] tileImages;
	static int loadProgress;
	private MessageBox messageBox;
	private int lastItemId;
	
	/**
	 * Indexed first by map and then by the ordinal of a type-65 sprite on that map; markSpriteDone
	 * sets the entries.
	 */
	private boolean[][] eventTriggered;
	/**
	 * Each row holds the four values of one script step, filled by loadCartoonData.
	 */
	private int[][] cartoonFrames;
	private boolean drawOverlay;
	private boolean eventFired;
	private int activeType;
	private boolean eventLocked;
	private boolean autoPlay;
	private boolean isLocked;
	/**
	 * Position in the running script; it advances only while autoPlay is true and is zeroed by
	 * stopSequence.
	 */
	private int eventIndex;
	private int eventId;
	private boolean cameraFollowing;
	private int cameraTargetX;
	private int cameraTargetY;
	private String[] dialogLines;
	private String currentName;
	private int dialogIndex;
	private boolean dialogOpen;
	static int chapter;
	private Image[] cgImages;
	private Sprite currentSprite;
	private int dialogSpeaker;
	private static final String[] glyphsLow;
	private static final String[] glyphsHigh;
	public int scrollX;
	public int scrollY;
	
	/**
	 * Filled in array order by loadRecords, so its length must match the number of ints stored
	 * ahead of scrollY in the record.
	 */
	private static int[] counters;
	private boolean recordLoaded;
	
	private void resolveScene() {
		// The outcome is read before scene is cleared a few lines below, because the rest of the
		// method still needs it.
		boolean won = scene.won;
		// Restocks every listed item whose count has dropped to zero or below back to exactly one,
		// whether the battle was won or lost.
		for (int i = 0; i < game.itemIds.length; i++) {
			if (game.getItemCount(game.itemIds[i]) <= 0)
				game.addItem(game.itemIds[i], 1);
		}

		scene = null;
		// Won with running or inMenu2 set: all three flags are cleared and control falls through
		// to state 7. Won with isDirty: chapter 11 plays its cartoon before state 7, and any other
		// chapter goes to state 2. Won otherwise: state 2.
		if (won) {
			if (running || inMenu2) {
				running = false;
				inMenu2 = false;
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
				inMenu2 = false;
			} else if (inMenu2) {
				isDirty = false;
				inMenu2 = false;
				// With inMenu2 set, the method returns without changing state unless the current
				// cutscene is 100; in that case cutscene 101 follows.
				if (eventId != 100) {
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
		tileImages = new Image[8];

		for (int i = 0; i < tileImages.length; i++) {
			tileImages[i] = Localizer.loadImage("/bag_ui/g" + i + ".png");
		}

		skillImages = new Image[4];
		for (int i = 0; i < skillImages.length; i++) {
			skillImages[i] = Localizer.loadImage("/bag_ui/skill" + i + ".png");
		}

		buttonImage2 = Localizer.loadImage("/bag_ui/cao.png");

		bgFrames = new Image[6];
		for (int i = 0; i < bgFrames.length; i++) {
			bgFrames[i] = Localizer.loadImage("/bag_ui/e" + i + ".png");
		}

		monsterImages = new Image[3];
		for (int i = 0; i < monsterImages.length; i++) {
			monsterImages[i] = Localizer.loadImage("/bag_ui/team" + i + ".png");
		}

		bossFrames = new Image[5];
		for (int i = 0; i < bossFrames.length; i++) {
			bossFrames[i] = Localizer.loadImage("/bag_ui/s" + i + ".png");
		}

		arrowImage2 = Localizer.loadImage("/bag_ui/yes.png");
		noImage = Localizer.loadImage("/bag_ui/no.png");
		buttonImage = Localizer.loadImage("/bag_ui/lv.png");
		bgFrameImage = Localizer.loadImage("/bag_ui/num0.png");
		coinImage = Localizer.loadImage("/bag_ui/num1.png");

		buttonImages = new Image[2];
		for (int i = 0; i < buttonImages.length; i++) {
			buttonImages[i] = Localizer.loadImage("/bag_ui/sx" + i + ".png");
		}

		frameImage = Localizer.loadImage("/bag_ui/money.png");

		itemFrames = new Image[3];
		for (int i = 0; i < itemFrames.length; i++) {
			itemFrames[i] = Localizer.loadImage("/bag_ui/k" + i + ".png");
		}

		backImages = new Image[3];
		for (int i = 0; i < backImages.length; i++) {
			backImages[i] = Localizer.loadImage("/bag_ui/back" + i + ".png");
		}

		bossImages = new Image[4];
		for (int i = 0; i < bossImages.length; i++) {
			bossImages[i] = Localizer.loadImage("/bag_ui/name" + i + ".png");
		}

		arrowImage = Localizer.loadImage("/bag_ui/jt.png");

		bannerImages = new Image[4];
		for (int i = 0; i < bannerImages.length; i++) {
			bannerImages[i] = Localizer.loadImage("/head/h" + i + ".png");
		}

		// These two arrays load only when null, so calling loadImages again keeps the images
		// already held; setState2 state 14 uses the same null check.
		if (iconImages2 == null) {
			iconImages2 = new Image[3];
			for (int i = 0; i < iconImages2.length; i++) {
				iconImages2[i] = Localizer.loadImage("/ui/dkk" + i + ".png");
			}
		}
		
		if (battleSprites == null) {
			battleSprites = new Image[3];
			for (int i = 0; i < battleSprites.length; i++) {
				battleSprites[i] = Localizer.loadImage("/ui/kkk" + i + ".png");
			}
		}
	}
	
	public static void drawScrollingText(Graphics graphics, int textX, String text, int x, int y, int width, int height) {
		// The clip width is fixed at 124 pixels whatever width is passed in.
		graphics.setClip(x, y, 124, height);
		int textWidth = text.length() * charWidth;
		
		// Text width is estimated as character count times charWidth. The offset is the static
		// loadProgress, so every scrolling string shares one offset. Example: 30 characters at
		// charWidth 12 give 360 px; the offset grows 3 per call and wraps to 0 once it passes 420,
		// which takes 141 calls.
		if (textWidth > 124) {
			loadProgress += 3;
			if (loadProgress > textWidth + 60) {
				loadProgress = 0;
			}
			graphics.setColor(15002844);
			graphics.drawString(text, x + 60 - loadProgress, y, 0);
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

	private void clearPendingInput() {
		// Hides the overlay; when auto-playing, it also moves the script one step on and resets
		// mode.
		drawOverlay = false;
		if (!autoPlay)
			return;
		eventIndex++;
		mode = 0;
	}

	private void clearPendingEvent() {
		// Closes the dialog and drops the speaking sprite; when auto-playing, it moves to the next
		// step and rewinds to the first dialog line.
		dialogOpen = false;
		if (autoPlay) {
			eventIndex++;
			dialogIndex = 0;
		}
		currentSprite = null;
	}

	private void triggerSprites(int spriteType, int index, boolean flag) {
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
			sprites[i].blocking = flag;
			sprites[i].startAction(index);
			// Non-blocking sprites move the script on immediately, one step for each sprite
			// matched, so two matches advance eventIndex by two. Blocking sprites leave the step
			// where it is.
			if (!flag && autoPlay) {
				eventIndex++;
			}
		}
	}

	private void stopSequence() {
		autoPlay = false;
		eventIndex = 0;
	}

	private void enterCartoon(int cartoon) {
		cgShowing = true;
		resetMoveState2();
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

		// The old sequence is stopped before the new data is loaded, and autoPlay is turned on
		// only afterwards. Unlike enterCutscene, this leaves isLocked false and keeps eventId.
		stopSequence();
		loadCartoonData(cartoon);
		autoPlay = true;
		eventLocked = false;
		eventIndex = 0;
		isLocked = false;
		resetKeyStates();
	}

	private void enterCutscene(int cutsceneId) {
		// The id is stored so that resolveScene can recognise cutscene 100 and chain cutscene 101
		// after it.
		eventId = cutsceneId;
		cgShowing = false;
		resetMoveState2();
		stopSequence();
		loadCartoonData(cutsceneId);
		autoPlay = true;
		eventLocked = false;
		eventIndex = 0;
		// Unlike enterCartoon, sprite action progress is not rewound and the cutscene runs locked.
		isLocked = true;
		resetKeyStates();
	}

	private void updateSpriteImages(int spriteType) {
		// Unlike the other sprite loops, this one has no null check, so every slot below
		// spriteCount must hold a sprite.
		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i].active && sprites[i].type == spriteType) {
				sprites[i].spriteData = MapTables.spriteDataByType[spriteType];
			}
		}
	}

    private void resetMoveState() {
        cameraFollowing = false;
        cameraTargetX = 0;
        cameraTargetY = 0;
        // Requires player to be set.
        player.speedX = 4;
        player.speedY = 4;
    }
    
	public final void setState2(int state) {
		mode = 0;

		switch (state) {
		case 11:
			if (dialog != null) {
				dialog = null;
			}
			paused2 = false;
			break;
		case 12:
			dialog = new Dialog(this);
			break;
		case 13:
			menuIndex3 = 0;

			// Checks each of the three save slots before the slot screen opens.
			for (int i = 0; i < 3; i++) {
				checkSaveSlot(i);
			}

			currentScreen = 0;
			menuIndex = 0;
			break;
		case 14:
			if (iconImages2 == null) {
				iconImages2 = new Image[3];
				for (int i = 0; i < iconImages2.length; i++) {
					iconImages2[i] = Localizer.loadImage("/ui/dkk" + i + ".png");
				}
			}
			dialogLines = null;
			if (currentName != null) {
				// Consumes currentName: the text is wrapped to lines fitting screenWidth - 96
				// pixels, and the source string is cleared.
				dialogLines = Localizer.splitText(currentName, screenWidth - 96);
			}
			currentName = null;
			paused2 = false;
			break;
		case 15:
			messageBox = null;
			messageBox = new MessageBox(lastItemId);
			break;
		case 16:
			animTimer = 0;
			creditLines = null;
			// Wraps the story text to whole characters less two. Example: width 240 and charSize
			// 12 give (20 - 2) * 12 = 216 px lines.
			creditLines = Localizer.splitText(
					Localizer.readText("/say/story" + dialogSpeaker + ".say", 0),
					(screenWidth / Localizer.charSize - 2) * Localizer.charSize);
			paused2 = false;
			break;
		case 17:
			paused2 = false;
			break;
		case 18:
			dialogLines = null;
			if (currentName != null) {
				dialogLines = Localizer.splitText(currentName, screenWidth - 96);
			}
			currentName = null;
			break;
		case 30:
			clockTick = 0;
			// Requires player to be set, because it supplies the panel mode; state 31 instead
			// always opens mode 2.
			menuPanel = new MenuPanel(this, iconImages2, player.panelMode);
			break;
		case 31:
			clockTick = 0;
			menuPanel = new MenuPanel(this, iconImages2, 2);
			break;
		default:
			break;
		}
		subState = state;
	}
	
	private void loadCartoonData(int cartoon) {
		try {
			StringBuffer buffer = new StringBuffer();
			byte oneByte[] = new byte[1];
			boolean readingValues = false;
			boolean readingCount = false;
			boolean inBody = false;
			int row = 0;
			int rowCount = 0;
			int column = 0;
			InputStream stream = getClass().getResourceAsStream(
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
					cartoonFrames = new int[rowCount][4];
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
						cartoonFrames[row][column] = Integer.parseInt(buffer.toString());
						buffer = new StringBuffer();
						column = 0;
						if (row >= rowCount - 1)//全数解析
							return;
						row++;
					}
					if (readingValues) {
						if (new String(oneByte).equals(",")) {
							cartoonFrames[row][column++] = Integer.parseInt(buffer.toString());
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
		}
	}

	private void resetBuffers() {
		// Drops the CG images and rewinds the frame and dialog positions so the next sequence
		// starts clean.
		cgImages = null;
		cgFrame = 0;
		dialogIndex = 0;
		dialogOpen = false;
	}
	
	private void drawSubtitles(Graphics graphics) {
		// Credit lines must be prepared first, by setState2(16).
		if (creditLines == null) {
			throw new NullPointerException("字幕没有加载进来");
		}

		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// Lines sit 22 px apart in a vertically centred block. Example: 4 lines at height 320
		// start at y = 160 - 44 = 116.
		for (int i = 0; i < creditLines.length; i++) {
			drawOutlineString(graphics, creditLines[i],
					(screenWidth - (screenWidth / Localizer.charSize - 2) * Localizer.charSize) / 2,
					screenHeight / 2 - creditLines.length * 22 / 2 + i * 22,
					12115, 1035179, 7208960, 16711680,
					creditLines[i].length());
		}
		Localizer.resetClip(graphics);
		// Drawn at the bottom centre, above the lines, using anchor 17.
		graphics.drawImage(backgroundImage2, screenWidth / 2, screenHeight - 16, 17);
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
        
    	drawPanelColored(graphics, iconImages2, screenWidth / 2 - 88, screenHeight / 2 - totalHeight / 2, 176, totalHeight, 14668671);
        if (titles != null) {
        	graphics.setColor(0);
    		for (int m = 0; m < titles.length; m++) {
                graphics.drawString(titles[m], screenWidth / 2, textY + m * Localizer.lineHeight, 17);
            }
    		graphics.drawLine(screenWidth / 2 - 88 + 10, textY + titles.length * Localizer.lineHeight + 3, screenWidth / 2 + 88 - 10, textY + titles.length * Localizer.lineHeight + 3);
    		for (int j = 0; j < options[selected].length; j++) {
    			Localizer.drawHighlightString(graphics, options[selected][j], screenWidth / 2, textY + selected * 50 + j * Localizer.lineHeight + titles.length * 25, 6368602, 6736367, 17);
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
    			Localizer.drawHighlightString(graphics, options[selected][j], screenWidth / 2, textY + selected * 50 + j * Localizer.lineHeight + Localizer.lineHeight / 2, 6368602, 6736367, 17);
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
		// read glyphsLow, and higher maps read glyphsHigh at mapId2 - 60.
		if (mapId2 == 70) {
			return;
		} else if (mapId2 < 60) {
			for (int i = 0; i < glyphsLow[mapId2].length(); i++) {
				Localizer.drawBorderedString(graphics, glyphsLow[mapId2].charAt(i)+"", 1, 1+i*20, 0, 16777215, 0);
			}
		} else {
			for (int i = 0; i < glyphsHigh[mapId2-60].length(); i++) {
				Localizer.drawBorderedString(graphics, glyphsHigh[mapId2-60].charAt(i)+"", 1, 1+i*20, 0, 16777215, 0);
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
