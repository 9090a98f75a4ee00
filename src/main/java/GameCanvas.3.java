/*
 * Draws every screen of the game from one paint method, choosing what to draw first by the static
 * screenState and then by subState: intro, sound prompt, main menu and its pages, the in-game
 * world with HUD and overlays, credits and a battle scene. Several confirm screens also read the
 * static key flags during paint, clear them with resetKeyStates and change subState or call
 * setState, so input and drawing happen in one pass. While dialogOpen is set, dialogParams[0]
 * selects a timed effect that advances one step per paint and calls clearPendingEvent when it
 * ends. A paused flag overrides everything with a blinking pause screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All per-frame progress is kept in fields, so that paint, called again and again, can advance
 * counters such as cgFrame, dialogIndex and cursor by one step per call.
 */
public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Default screen size. Every layout below is computed from these two values, except the curtain
    * effects, which pass 240 and 320 directly.
    */
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   /**
    * paused2 is cleared on every frame that the hint panel (subState 10) or the cg view is drawn,
    * and it is set when a cg is skipped during autoPlay.
    */
   public static boolean paused2 = false;
   private boolean soundEnabled = false;
   public int mapId2 = 0;
   private int pendingAction = 0;
   private int hintIndex;
   private String[] hints = null;
   private int menuIndex2 = 0;
   /**
    * screenState picks the top-level screen in paint. The value -1 matches no case, so only the
    * shared overlays after the switch are drawn until a state is set.
    */
   private static int screenState = -1;
   /**
    * subState picks the overlay within the current screen. The checks are separate ifs, so a
    * change made by one check is seen by the later checks in the same frame.
    */
   private static int subState = -1;
   /**
    * Frame counter. The pause screen advances it and wraps it from 1000 back to 0; other blinks
    * test it modulo small periods.
    */
   public static int mode = 0;
   /**
    * The key flags are static and stay set until resetKeyStates runs, so each branch that acts on
    * a key clears them first; otherwise the same press would fire again on the next frame.
    */
   static boolean okPressed = false;
   static boolean backPressed = false;
   static boolean actionPressed = false;
   static boolean upPressed = false;
   static boolean leftPressed = false;
   private static Font font;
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
   private static Sprite effectSprite = null;
   private static Image[] iconImages = null;
   private Image frontImage = null;
   private Image backImage = null;
   private Image[] animFramesA = null;
   private Image[] animFramesB = null;
   private Sprite attackSprite = null;
   private Sprite flashSprite = null;
   private Sprite comboSprite = null;
   private boolean cgShowing = false;
   private int cgFrame = 0;
   /**
    * Fade amount for drawRgbFade. Effect 13 raises it by 10 per frame until it reaches 255 or
    * more, and effect 10 lowers it by 10 until it reaches 0 or less.
    */
   static int alphaLevel = 0;
   private int menuIndex3;
   private static boolean paused = false;
   private int dirIndex;
   private boolean dirVisible;
   private Image exitImage;
   /**
    * isRunning and pulseLevel drive the pulsing menu arrows drawn in subState 4 of state 3.
    */
   private boolean isRunning;
   private byte pulseLevel;
   private String[] mainMenuLabels;
   private int cameraX;
   private int cameraY;
   /**
    * One flag per save slot, for three slots, read by the load list in subState 5.
    */
   private boolean[] archiveUsed;
   /**
    * Highlight offsets for the two hint lines, indexes 0 and 1, passed to drawHighlightedText.
    */
   private int[] hintOffsets;
   static HeroData game;
   private BattleScene scene;
   boolean cutsceneFlag;
   private int cursor;
   boolean running;
   private MenuPanel menuPanel;
   public static int clockTick;
   private Dialog dialog;
   public Image[] iconImages2;
   public Image[] bannerImages;
   public Image[] buttonImages;
   private MessageBox messageBox;
   private static boolean cgMode;
   private boolean autoPlay;
   private boolean isLocked;
   private int eventIndex;
   private final String[] labels;
   private String[] dialogLines;
   private int dialogIndex;
   private boolean dialogOpen;
   private Image[] cgImages;
   /**
    * dialogParams[0] is the effect id. Items 1 and 2 are the x and y offsets added to cameraX and
    * cameraY when an effect sprite is drawn.
    */
   private int[] dialogParams;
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
   private int cursorIndex;
   private String[][] dialogLines2;
   private String[] dialogTitle;

   protected final void paint(Graphics g) {
      g.setFont(font);
      // The pause screen replaces all other drawing, including the shared overlays at the end.
      if(paused) {
         ++mode;
         if(mode > 999) {
            mode = 0;
         }

         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(16777215);
         g.drawString("游戏暂停", screenWidth >> 1, screenHeight / 2 - 44, 1 | 16);
         g.drawString("（请注意保存）", screenWidth >> 1, screenHeight / 2, 1 | 16);
         // mode % 15 <= 10 shows the prompt on 11 of every 15 frames, which makes it blink.
         if(mode % 15 <= 10) {
            g.drawString("按5键继续", screenWidth / 2, screenHeight - 30, 1 | 16);
         }

      } else {
         switch(screenState) {
         case 0:
            IntroScreen.drawIntro(g, this.bgImage, this.logoImage, this.menuLogo, this.backgroundImage, this.logoFirst, this.logoSecond, this.logo51Image, this.logo52Image, this.splashImage, this.copyrightImage, screenWidth, screenHeight);
            // Once the intro reaches frame 80, all intro images are dropped and garbage collection
            // is requested before the switch to state 2. The frame is reset so that a later return
            // to state 0 starts over.
            if(IntroScreen.frame >= 80) {
               this.bgImage = null;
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
            g.drawString("否", screenWidth, screenHeight, 4 | 8);
            break;
         case 2:
         case 7:
         case 43:
         case 45:
            // These four states share the main-screen drawing.
            this.drawMainScreen(g);
            break;
         case 3:
            // pulseLevel bounces by 2 per frame. Starting from 0 with isRunning false, it first
            // drops to -2 and flips; after that it runs 0, 2, 4, 6, then 4, 2, 0, and repeats.
            if(this.isRunning) {
               this.pulseLevel = (byte)(this.pulseLevel + 2);
               if(this.pulseLevel >= 6) {
                  this.isRunning = false;
               }
            } else {
               this.pulseLevel = (byte)(this.pulseLevel - 2);
               if(this.pulseLevel <= 0) {
                  this.isRunning = true;
               }
            }

            // subState 0 clears the screen and draws only the background and title image.
            if(subState == 0) {
               g.setColor(0);
               g.fillRect(0, 0, screenWidth, screenHeight);
               g.drawImage(iconImages[0], 0, 0, 0);
               g.drawImage(iconImages[1], screenWidth / 2, 107, 1 | 16);
            }

            if(subState == 4) {
               g.drawImage(iconImages[0], 0, 0, 0);
               g.drawImage(iconImages[1], screenWidth / 2, 107, 1 | 16);
               // The left arrow moves right as pulseLevel grows, and the right arrow, drawn
               // through Localizer.drawAligned, moves left by the same amount, so the pair pulses
               // toward and away from the label.
               g.drawImage(iconImages[3], screenWidth / 2 - 61 - 25 + this.pulseLevel, 277, 0);
               Localizer.drawAligned(g, iconImages[3], (byte)2, screenWidth / 2 + 61 + 8 - this.pulseLevel, 277);
               // Centring assumes every character is as wide as one CJK glyph. A 4-character label
               // with charWidth 12 starts at (240 - 48) / 2 = 96. Item 2 is drawn in plain red;
               // the others go through drawOutlinedText.
               if(this.pendingAction == 2) {
                  g.setColor(255, 0, 0);
                  g.drawString(this.mainMenuLabels[this.pendingAction], (screenWidth - this.mainMenuLabels[this.pendingAction].length() * font.charWidth('安')) / 2, 270, 0);
               } else {
                  Localizer.drawOutlinedText(g, this.mainMenuLabels[this.pendingAction], (screenWidth - this.mainMenuLabels[this.pendingAction].length() * font.charWidth('安')) / 2, 270, 0, -1, 0);
               }
            }

            // Load list: a panel 160 wide holding three slots, each two lines tall, plus 3 pixels
            // of border. With lineHeight 20 the panel is 126 tall, slot i's text sits at y + 3 +
            // 40i + 10, and the highlight bar starts at y + 3 + 40 * menuIndex3.
            if(subState == 5) {
               int x = screenWidth / 2 - 80;
               int y = screenHeight / 2 - (6 + 6 * Localizer.lineHeight) / 2;
               drawPanelColored(g, this.iconImages2, x, y, 160, 6 + 6 * Localizer.lineHeight, 16449435);
               g.setColor(9876112);
               g.fillRect(x + 3, y + 3 + 2 * Localizer.lineHeight * this.menuIndex3, 154, 2 * Localizer.lineHeight);

               for(int i = 0; i < 3; ++i) {
                  if(this.archiveUsed[i]) {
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
               this.drawChapterScreen(g);
            }

            if(subState == 2) {
               this.drawAboutScreen(g);
            }

            // Settings page: the first Chapters.values entry, followed by an on or off marker
            // chosen by soundEnabled.
            if(subState == 3) {
               g.setColor(0);
               g.fillRect(0, 0, screenWidth, screenHeight);
               drawPanel(g, this.iconImages2, 0, 0, screenWidth, screenHeight);
               Localizer.drawShadowedText(g, "游戏设置", screenWidth >> 1, 10, 1525021, 7535032, 1 | 16);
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
               // The direction marker is hidden during autoPlay. Otherwise it blinks, shown when
               // mode % 20 is 4 to 19, which is 16 of every 20 frames. dirIndex 0 to 3 places it
               // at the top, bottom, left or right edge.
               if(!this.autoPlay && this.dirVisible && mode % 20 > 3) {
                  if(this.dirIndex == 0) {
                     effectSprite.draw(g, screenWidth / 2, 80);
                  }

                  if(this.dirIndex == 1) {
                     effectSprite.draw(g, screenWidth / 2, screenHeight - 80);
                  }

                  if(this.dirIndex == 2) {
                     effectSprite.draw(g, 20, screenHeight / 2);
                  }

                  if(this.dirIndex == 3) {
                     effectSprite.draw(g, screenWidth - 20, screenHeight / 2);
                  }
               }

               Localizer.resetClip(g);
               // HUD: the hp bar is on the left and the mp bar on the right, both measured out of
               // 300.
               if(!this.autoPlay) {
                  g.drawImage(this.animFramesA[0], 2, screenHeight - 18, 0);
                  g.drawImage(this.animFramesA[1], screenWidth - 18, screenHeight - 18, 0);
                  g.drawImage(this.animFramesB[2], 35, screenHeight - 25 - 5, 0);
                  Localizer.drawAligned(g, this.animFramesB[2], (byte)2, screenWidth - 35 - 77, screenHeight - 25 - 5);
                  // The hp fill is revealed by a clip 79 * hp / 300 wide from the bar's left end;
                  // hp 150 gives 39 pixels.
                  g.setClip(37, screenHeight - 25 - 7, 79 * game.hp / 300, 30);
                  g.drawImage(this.animFramesB[3], 33, screenHeight - 25 - 7, 0);
                  g.drawImage(this.animFramesB[4], 37, screenHeight - 25 + 5, 0);
                  Localizer.resetClip(g);
                  // The mp fill is clipped from the right end: the clip starts 79 minus its width
                  // into the bar, so the bar grows leftward. On a 240-wide screen with mp 150, the
                  // width is 39 and the clip spans x 164 to 203.
                  g.setClip(screenWidth - 35 - 79 - 2 + (79 - 79 * game.mp / 300), screenHeight - 25 - 7, 79 * game.mp / 300, 30);
                  g.drawImage(this.animFramesB[5], screenWidth - 26 - 35 - 2, screenHeight - 25 - 7, 0);
                  g.drawImage(this.animFramesB[6], screenWidth - 35 - 79 - 2, screenHeight - 25 + 5, 0);
                  Localizer.resetClip(g);
                  g.drawImage(this.animFramesB[0], 35, screenHeight - 25, 0);
                  g.drawImage(this.animFramesB[1], screenWidth - 26 - 35, screenHeight - 25, 0);
                  // At hp or mp of 300 or more, an extra image flashes while mode / 10 is even,
                  // giving 10 frames on and 10 off.
                  if(game.hp >= 300 && mode / 10 % 2 == 0) {
                     g.drawImage(this.animFramesB[7], 23, screenHeight - 25 - 13, 0);
                  }

                  if(game.mp >= 300 && mode / 10 % 2 == 0) {
                     g.drawImage(this.animFramesB[8], screenWidth - 26 - 35 - 11, screenHeight - 25 - 11, 0);
                  }
               }

               if(!this.autoPlay) {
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

               // menuPanel draws only on frames where clockTick is 0: subState 31 uses draw and
               // subState 30 uses drawOverlay.
               if(subState == 30 || subState == 31) {
                  if(subState == 31) {
                     if(clockTick == 0) {
                        this.menuPanel.draw(g);
                     }
                  } else if(clockTick == 0) {
                     this.menuPanel.drawOverlay(g);
                  }
               }

               // Message box: a 35-pixel-tall panel set 5 pixels in from each side, with the text
               // centred 7 pixels below its top.
               if(subState == 15) {
                  String text = this.messageBox.text;
                  int width = screenWidth - 10;
                  Localizer.resetClip(g);
                  drawPanel(g, this.iconImages2, 5, (screenHeight >> 1) - 15, width, 35);
                  g.setColor(0);
                  g.drawString(text, screenWidth >> 1, (screenHeight >> 1) - 15 + 7, 1 | 16);
               }

               if(subState == 13) {
                  this.drawMenuScreen(g);
               }

               if(subState == 17) {
                  this.drawOptionMenu(g, this.dialogLines2.length, this.cursorIndex, this.dialogTitle, this.dialogLines2);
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
               // clearPendingEvent once it ends.
               if(this.dialogOpen) {
                  int i = this.dialogParams[0];
                  Localizer.resetClip(g);
                  switch(i) {
                  // Ids 1 and 2 fill the screen black or white for as long as the event stays
                  // open; these cases never call clearPendingEvent.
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
                     // dialogIndex from 0 to 11 gives 12 frames.
                     if(this.dialogIndex % 2 == 0) {
                        this.cameraX -= 2;
                        this.cameraY += 2;
                     } else {
                        this.cameraX += 2;
                        this.cameraY -= 2;
                     }

                     ++this.dialogIndex;
                     if(this.dialogIndex > 11) {
                        this.clearPendingEvent();
                     }
                     break;
                  case 4:
                     // Counting from 0, seven steps of 5 reach 35 and end the effect.
                     this.effectOffset += 5;
                     if(this.effectOffset >= 35) {
                        this.clearPendingEvent();
                     }
                     break;
                  case 5:
                     // Strobe: a black frame on even dialogIndex and a white one on odd. The
                     // effect ends once dialogIndex passes 10.
                     g.setColor(16777215);
                     g.fillRect(0, 0, screenWidth, screenHeight);
                     if(this.dialogIndex % 2 == 0) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                     }

                     ++this.dialogIndex;
                     if(this.dialogIndex > 10) {
                        this.clearPendingEvent();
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
                     int[] index = new int[40];
                     // Each effect id maps to a starting frame of attackSprite, and ids that are
                     // not listed, such as 27, keep the default 0. For example, id 12 starts at
                     // frame 22. The table is rebuilt every frame but read only when a new sprite
                     // is chosen.
                     index[6] = 1;
                     index[8] = 24;
                     index[11] = 2;
                     index[12] = 22;
                     index[14] = 21;
                     index[15] = 19;
                     index[16] = 17;
                     index[19] = 16;
                     index[20] = 15;
                     index[21] = 13;
                     index[22] = 11;
                     index[23] = 10;
                     index[24] = 6;
                     index[25] = 5;
                     index[26] = 4;
                     index[28] = 8;
                     index[33] = 23;
                     if(this.currentSprite == null) {
                        this.currentSprite = attackSprite;
                        this.currentSprite.setFrame(index[i]);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.dialogParams[1], this.cameraY + this.dialogParams[2]);
                     this.currentSprite.update();
                     ++this.dialogIndex;
                     // When the sprite reports finished, the event ends and currentSprite is
                     // released, so the next event chooses its own sprite.
                     boolean active = this.currentSprite.finished;
                     if(active) {
                        this.clearPendingEvent();
                        this.currentSprite = null;
                     }
                     break;
                  case 7:
                     if(this.currentSprite == null) {
                        this.currentSprite = flashSprite;
                        this.currentSprite.setFrame(0);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.dialogParams[1], this.cameraY + this.dialogParams[2]);
                     this.currentSprite.update();
                     if(this.currentSprite.finished) {
                        this.clearPendingEvent();
                        this.currentSprite = null;
                     }
                     break;
                  case 9:
                     // The reverse of effect 4: it counts effectOffset down by 5 until it reaches
                     // 0 or less.
                     this.effectOffset -= 5;
                     if(this.effectOffset <= 0) {
                        this.clearPendingEvent();
                     }
                     break;
                  case 10:
                     // Fade with black at alphaLevel, which these two cases step by 10 each frame.
                     drawRgbFade(g, 0, 0, 0, screenWidth, screenHeight);
                     alphaLevel -= 10;
                     if(alphaLevel <= 0) {
                        this.clearPendingEvent();
                     }
                     break;
                  case 13:
                     drawRgbFade(g, 0, 0, 0, screenWidth, screenHeight);
                     alphaLevel += 10;
                     if(alphaLevel >= 255) {
                        this.clearPendingEvent();
                     }
                     break;
                  case 17:
                     this.effectOffset = 30;
                     // Runs until CurtainEffect.draw returns false. Effects 17 and 18 differ only
                     // in the second boolean argument.
                     if(!CurtainEffect.draw(g, true, true, 3, 0, 0, 240, 320, 0, 3, 20)) {
                        this.clearPendingEvent();
                     }
                     break;
                  case 18:
                     if(!CurtainEffect.draw(g, true, false, 3, 0, 0, 240, 320, 0, 3, 20)) {
                        this.clearPendingEvent();
                     }
                     break;
                  case 29:
                  case 30:
                     // Ids 29 and 30 map to frames 1 and 0 through i - 29. The sprite is loaded
                     // from resources on the first frame of the effect.
                     index = new int[]{1, 0};
                     if(this.currentSprite == null) {
                        this.currentSprite = new Sprite("/spr/chong.sprite", "/spr/chong.png");
                        this.currentSprite.setFrame(index[i - 29]);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.dialogParams[1], this.cameraY + this.dialogParams[2]);
                     this.currentSprite.update();
                     ++this.dialogIndex;
                     if(this.currentSprite.finished) {
                        this.clearPendingEvent();
                        this.currentSprite = null;
                     }
                     break;
                  case 31:
                     if(this.currentSprite == null) {
                        this.currentSprite = new Sprite("/spr/baozh.sprite", "/spr/baozh.png");
                        this.currentSprite.setFrame(0);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.dialogParams[1], this.cameraY + this.dialogParams[2]);
                     this.currentSprite.update();
                     ++this.dialogIndex;
                     if(this.currentSprite.finished) {
                        this.clearPendingEvent();
                        this.currentSprite = null;
                     }
                     break;
                  case 32:
                     if(this.currentSprite == null) {
                        this.currentSprite = new Sprite("/spr/baoji.sprite", "/spr/baoji.png");
                        this.currentSprite.setFrame(0);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.dialogParams[1], this.cameraY + this.dialogParams[2]);
                     this.currentSprite.update();
                     ++this.dialogIndex;
                     if(this.currentSprite.finished) {
                        this.clearPendingEvent();
                        this.currentSprite = null;
                     }
                     break;
                  case 34:
                  case 35:
                  case 36:
                  case 37:
                     // Ids 34 to 37 choose comboSprite frames 0 to 3 through i - 34.
                     index = new int[]{0, 1, 2, 3};
                     if(this.currentSprite == null) {
                        this.currentSprite = comboSprite;
                        this.currentSprite.setFrame(index[i - 34]);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.dialogParams[1], this.cameraY + this.dialogParams[2]);
                     this.currentSprite.update();
                     ++this.dialogIndex;
                     if(this.currentSprite.finished) {
                        this.clearPendingEvent();
                        this.currentSprite = null;
                     }
                     break;
                  case 38:
                     if(this.currentSprite == null) {
                        this.currentSprite = new Sprite("/spr/wuya.sprite", "/spr/wuya.png");
                        this.currentSprite.setFrame(0);
                     }

                     this.currentSprite.draw(g, this.cameraX + this.dialogParams[1], this.cameraY + this.dialogParams[2]);
                     this.currentSprite.update();
                     ++this.dialogIndex;
                     if(this.currentSprite.finished) {
                        this.clearPendingEvent();
                        this.currentSprite = null;
                     }
                     break;
                  case 39:
                     if(this.currentSprite == null) {
                        this.currentSprite = new Sprite("/spr/xue.sprite", "/spr/xue.png");
                        this.currentSprite.setFrame(0);
                     }

                     // Effect 39 blacks out the screen and centres its sprite, ignoring the camera
                     // and the offsets.
                     g.setColor(0);
                     g.fillRect(0, 0, screenWidth, screenHeight);
                     this.currentSprite.draw(g, screenWidth / 2, screenHeight / 2);
                     this.currentSprite.update();
                     ++this.dialogIndex;
                     if(this.currentSprite.finished) {
                        this.clearPendingEvent();
                        this.currentSprite = null;
                     }
                  }
               }

               Localizer.resetClip(g);
               // Cutscene flash: cursor alternates white and black frames and switches to state 45
               // on the twelfth frame. cursor resets whenever the flag is off, so each flash
               // counts from 0.
               if(this.cutsceneFlag) {
                  ++this.cursor;
                  g.setColor(16777215);
                  g.fillRect(0, 0, screenWidth, screenHeight);
                  if(this.cursor % 2 == 0) {
                     g.setColor(0);
                     g.fillRect(0, 0, screenWidth, screenHeight);
                  }

                  if(this.cursor == 12) {
                     this.setState(45);
                  }
               } else {
                  this.cursor = 0;
               }

               // Letterbox bars 30 pixels tall at the top and bottom during autoPlay, unless
               // isLocked is set.
               if(this.autoPlay && !this.isLocked) {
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
                  // i is the top of the two-line hint panel at the screen bottom, 2 * lineHeight +
                  // 8 tall.
                  int i = screenHeight - (2 * Localizer.lineHeight + 8);
                  // menuIndex2 from 1 to 4 selects a banner that rests on top of the panel. Banner
                  // 1 sits at the left edge through drawAligned; the others are right-aligned.
                  if(this.menuIndex2 <= 4) {
                     if(this.menuIndex2 == 1) {
                        Localizer.drawAligned(g, this.bannerImages[this.menuIndex2 - 1], (byte)2, 0, i - this.bannerImages[this.menuIndex2 - 1].getHeight());
                     } else {
                        g.drawImage(this.bannerImages[this.menuIndex2 - 1], screenWidth - this.bannerImages[this.menuIndex2 - 1].getWidth(), i - this.bannerImages[this.menuIndex2 - 1].getHeight(), 0);
                     }
                  }

                  Localizer.resetClip(g);
                  drawPanel(g, this.iconImages2, 0, i, screenWidth, 2 * Localizer.lineHeight + 8);
                  if(this.menuIndex2 != 127) {
                     // The name box is string width plus 18 wide and lineHeight plus 8 tall, just
                     // above the panel. For menuIndex2 1 it is right-aligned 2 pixels from the
                     // edge with 9 pixels of padding; otherwise it sits at x 2 with the text at x
                     // 11. The value 127 skips the box.
                     if(this.menuIndex2 == 1) {
                        drawPanelColored(g, this.iconImages2, 0 + screenWidth - (font.stringWidth(this.labels[this.menuIndex2 - 1]) + 18) - 2, i - (Localizer.lineHeight + 8) - 2, font.stringWidth(this.labels[this.menuIndex2 - 1]) + 18, Localizer.lineHeight + 8, 1659439);
                        g.setColor(15002844);
                        g.drawString(this.labels[this.menuIndex2 - 1], 0 + screenWidth - (font.stringWidth(this.labels[this.menuIndex2 - 1]) + 18) - 2 + 9, i - (Localizer.lineHeight + 8) - 2 + 4, 0);
                     } else {
                        drawPanelColored(g, this.iconImages2, 2, i - (Localizer.lineHeight + 8) - 2, font.stringWidth(this.labels[this.menuIndex2 - 1]) + 18, Localizer.lineHeight + 8, 1659439);
                        g.setColor(15002844);
                        g.drawString(this.labels[this.menuIndex2 - 1], 11, i - (Localizer.lineHeight + 8) - 2 + 4, 0);
                     }
                  }

                  // Centres a text row one column narrower than the screen. With width 240 and
                  // columnWidth 16, 240 / 16 = 15 columns, 14 * 16 = 224, so the offset is (240 -
                  // 224) / 2 = 8.
                  int xOffset = (screenWidth - (screenWidth / Localizer.columnWidth - 1) * Localizer.columnWidth) / 2;
                  // Two lines are shown from hintIndex while a following line exists; on the last
                  // hint only one line is drawn.
                  if(this.hintIndex < this.hints.length - 1) {
                     drawHighlightedText(g, this.hints[this.hintIndex], xOffset + 0, i + 4, 6047800, 16711680, this.hintOffsets[0]);
                     drawHighlightedText(g, this.hints[this.hintIndex + 1], xOffset + 0, i + 4 + Localizer.lineHeight, 6047800, 16711680, this.hintOffsets[1]);
                  } else if(this.hintIndex == this.hints.length - 1) {
                     drawHighlightedText(g, this.hints[this.hintIndex], xOffset + 0, i + 4, 6047800, 16711680, this.hintOffsets[0]);
                  }

                  paused2 = false;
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
                     Localizer.drawShadowedText(g, "按右键跳过", screenWidth - 5, screenHeight - 5, 14125633, 16777215, 4 | 32);
                  }

                  paused2 = false;
                  // Back skips only during autoPlay. It releases the cg images, sets paused2,
                  // drops the current sprite, advances eventIndex and resets cgFrame for the next
                  // cg.
                  if(backPressed) {
                     resetKeyStates();
                     if(this.autoPlay) {
                        this.cgImages = null;
                        paused2 = true;
                        this.currentSprite = null;
                        ++this.eventIndex;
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
            this.paintCredits(g);
            break;
         case 46:
            this.scene.draw(g);
            break;
         case 47:
            this.drawMainScreen(g);
            break;
         default:
            break;
         }

         // Overlays shared by every state: the two corner images are drawn unless subState 12 has
         // the dialog up.
         Localizer.resetClip(g);
         if(subState != 12) {
            if(this.frontImage != null) {
               g.drawImage(this.frontImage, 15, screenHeight - this.frontImage.getHeight() - 4, 0);
            }

            if(this.backImage != null) {
               g.drawImage(this.backImage, screenWidth - this.backImage.getWidth() - 15, screenHeight - this.backImage.getHeight() - 4, 0);
            }
         }

         // cgShowing blacks out the frame, except in states 2, 7, 43 and 45.
         if(this.cgShowing && screenState != 7 && screenState != 2 && screenState != 43 && screenState != 45) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
         }

      }
   }
}
