/*
 * Runs the game's main loop on its own thread and dispatches each step to the handler for the
 * current screen. run polls the wall clock: every 100 ms it advances blinkTick, and every 50 ms it
 * picks the overlay images, branches on screenState and subState to loading, map play, dialogue,
 * menus, story pages or battle, and then asks for a repaint. Keys arrive through static flags such
 * as okPressed, and each handler clears them with resetKeyStates so one press acts once.
 * startDialog wraps an NPC's or event's text into hints and enters subState 10, where advanceText
 * reveals two lines at a time until the player closes the dialogue and play returns to subState 11
 * or a follow-up screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Width used to wrap text: story pages wrap to 32 pixels less than this, and startDialog rounds
    * it down to whole character cells.
    */
   public static int screenWidth = 240;
   /**
    * Set by startDialog; while true, subState 10 runs neither advanceText nor updateGame.
    */
   public static boolean paused2 = false;
   private boolean soundEnabled = false;
   public int currentMapId = 0;
   /**
    * Index of the first of the two dialogue lines on screen; advanceText moves it in steps of two.
    */
   private int hintIndex;
   private String[] hints = null;
   /**
    * The mapId of the open dialogue, kept so that advanceText can choose a follow-up for ids 49,
    * 50 and 51 when the text closes.
    */
   private int menuIndex2 = 0;
   /**
    * Top-level screen selector for run; subState below only matters for screens 3, 8 and 46.
    */
   private static int screenState = -1;
   private static int subState = -1;
   /**
    * Tick counter, bumped every 50 ms and wrapped to 0 after 999; startDialog and advanceText
    * reset it to 0.
    */
   public static int mode = 0;
   /**
    * Key flags; handlers test them and call resetKeyStates at once, so a press is consumed by the
    * first branch that sees it.
    */
   static boolean okPressed = false;
   static boolean backPressed = false;
   static boolean actionPressed = false;
   static boolean upPressed = false;
   static boolean downPressed = false;
   static boolean skipPressed = false;
   private int spriteCount;
   private Sprite2[] sprites = new Sprite2[100]; // 精灵数组
   static Image backgroundImage2 = null;
   private Image frontImage = null;
   private Image backImage = null;
   /**
    * Source images that run copies into frontImage and backImage, depending on the sub-state of
    * screen 3.
    */
   private Image frontImageSrc = null;
   private Image backImageSrc = null;
   private int textSpeed = 1;
   /**
    * Wrapped lines of the current story page on screen 44; curItemNum picks the page from
    * Chapters.storyPages (0 to 2), and -1 stops the page timer and skipping.
    */
   private String[] curItemFn = null;
   private int curItemNum;
   /**
    * Ticks spent on the current story page, compared against curItemFn.length * 22 + 80.
    */
   private int timer;
   private int pageNum;
   private static boolean paused = false;
   private boolean cutscenePlaying;
   private boolean gameOver;
   /**
    * How many characters of each of the two visible dialogue lines have been revealed.
    */
   private int[] offsetArray;//增加的画字波次
   static HeroData game;
   private BattleScene scene; // 战斗场景实例
   boolean running;
   private MenuPanel menuPanel;
   /**
    * In menu sub-states 30 and 31, 0 keeps updating menuPanel and 1 closes it and returns to map
    * play.
    */
   public static int clockTick;
   private Dialog dialog;
   public Image[] bannerImages;
   public static Image arrowImage;
   public Image buttonImage;
   private MessageBox messageBox;
   /**
    * Counts 100 ms steps from 0 to 999, then wraps to 0.
    */
   private int blinkTick;
   private boolean drawOverlay;
   private boolean inMenu;
   /**
    * When true, dialogue text comes straight from the .say entry given by spriteIdx, each closed
    * dialogue advances eventIndex, and run stops forcing repaints in subState 11.
    */
   private boolean autoPlaying;
   /**
    * Position in the scripted event sequence; the choice branches in subState 17 jump it forward
    * by different amounts.
    */
   private int eventIndex;
   private int dialogSpeaker;
   private int dialogKind;
   /**
    * Selected row of the choice list in subState 17, clamped to 0..dialogLines2.length-1.
    */
   private int cursorIndex;
   private String[][] dialogLines2;
   private String[] dialogTitle;
   /**
    * Counts the answers the player has picked; choice kinds 12 and 14 use it to decide how far
    * eventIndex jumps.
    */
   private int choiceIndex;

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
               blinkTick++;
               if(blinkTick > 999) blinkTick = 0;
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
                           frontImage = null;
                           backImage = null;
                        }
                        if(subState == 0) {
                           frontImage = null;
                           backImage = null;
                        }
                        if(subState == 1) {
                           frontImage = null;
                           backImage = backImageSrc;
                        }
                        if(subState == 2) {
                           frontImage = null;
                           backImage = backImageSrc;
                        }
                        if(subState == 3) {
                           frontImage = frontImageSrc;
                           backImage = backImageSrc;
                        }
                        break;
                     // In screen 8, the listed sub-states clear both images; sub-states 10, 16,
                     // 30, 31 and any others keep what was set before.
                     case 8:
                        switch(subState) {
                           case 11:
                              frontImage = null;
                              backImage = null;
                              break;
                           case 12:
                              frontImage = null;
                              backImage = null;
                              break;
                           case 13:
                              frontImage = null;
                              backImage = null;
                              break;
                           case 14:
                              frontImage = null;
                              backImage = null;
                              break;
                           case 15:
                              frontImage = null;
                              backImage = null;
                              break;
                           case 17:
                              frontImage = null;
                              backImage = null;
                              break;
                           default:
                              break;
                        }
                        break;
                     // Every screen other than 3 and 8 draws with no overlay images.
                     default:
                        frontImage = null;
                        backImage = null;
                        break;
                  }
                  switch(screenState) {
                     // Keys are ignored until Intro.frame reaches 20; OK turns sound on and starts
                     // track 5, back turns it off, and either one ends the intro.
                     case 0:
                        if(Intro.frame == 20) {
                           if(okPressed) {
                              resetKeyStates();
                              soundEnabled = true;
                              Intro.active = false;
                              System.out.println("DDDD  " + soundEnabled);
                              playMusic(5);
                           }
                           if(backPressed) {
                              resetKeyStates();
                              soundEnabled = false;
                              Intro.active = false;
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
                           // Dialogue on screen; the text advances only after paused2 has been
                           // cleared.
                           case 10:
                              if(!paused2) {
                                 advanceText();
                                 updateGame();
                              }
                              break;
                           case 11:
                              updateGame();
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
                           // adds amount to maxHp, kind 1 adds amount of itemId to the inventory,
                           // and play resumes in subState 11.
                           case 15:
                              if (actionPressed) {
                                 resetKeyStates();
                                 if (messageBox.kind == 0) {
                                    game.maxHp+=messageBox.amount;
                                 } else if (messageBox.kind == 1) {
                                    game.inventory.addItem(messageBox.itemId, messageBox.amount);
                                 }
                                 setState2(11);
                              }
                              break;
                           // On skip, speakers 0 to 5 clear the buffers and move to the next
                           // event; speaker 6 ends the cutscene, clears its flags and goes back to
                           // loading with pageNum 1.
                           case 16:
                              if (skipPressed) {
                                 resetKeyStates();
                                 switch (dialogSpeaker) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                       resetBuffers();
                                       eventIndex++;
                                       // Assigns subState directly instead of calling setState2.
                                       subState = 11;
                                       break;
                                    case 6:
                                       cutscenePlaying = false;
                                       autoPlaying = false;
                                       paused2 = false;
                                       eventIndex = 0;
                                       drawOverlay = false;
                                       pageNum = 1;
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
                                 if (cursorIndex > dialogLines2.length - 1) {
                                    cursorIndex = dialogLines2.length - 1;
                                 }
                              }
                              if (actionPressed || okPressed) {
                                 resetKeyStates();
                                 switch (dialogKind) {
                                    // Kind 5 jumps ahead in the event list by the chosen row: row
                                    // 0 by 1, row 1 by 9, row 2 by 16.
                                    case 5:
                                       if (cursorIndex == 0)
                                          eventIndex++;
                                       if (cursorIndex == 1)
                                          eventIndex += 9;
                                       if (cursorIndex == 2)
                                          eventIndex += 16;
                                       keepOpen = false;
                                       break;
                                    // Kinds 10, 11 and 15 count one particular row toward
                                    // choiceIndex and always advance a single event.
                                    case 10:
                                       if (cursorIndex == 1)
                                          choiceIndex++;
                                       eventIndex++;
                                       keepOpen = false;
                                       break;
                                    case 11:
                                       if (cursorIndex == 0)
                                          choiceIndex++;
                                       eventIndex++;
                                       keepOpen = false;
                                       break;
                                    // Example: with choiceIndex 2 and row 2 chosen, choiceIndex
                                    // becomes 3 and eventIndex jumps by 3; any smaller count
                                    // advances it by 1.
                                    case 12:
                                       if (cursorIndex == 2)
                                          choiceIndex++;
                                       if (choiceIndex < 3) {
                                          eventIndex++;
                                       } else {
                                          eventIndex += 3;
                                       }
                                       keepOpen = false;
                                       break;
                                    // Row 1 counts a choice and advances one event; any other row
                                    // skips four events ahead.
                                    case 13:
                                       if (cursorIndex == 1) {
                                          choiceIndex++;
                                          eventIndex++;
                                       } else {
                                          eventIndex += 4;
                                       }
                                       keepOpen = false;
                                       break;
                                    // Same pattern as kind 12, with a threshold of 2 and a jump of
                                    // 2.
                                    case 14:
                                       if (cursorIndex == 0)
                                          choiceIndex++;
                                       if (choiceIndex < 2) {
                                          eventIndex++;
                                       } else {
                                          eventIndex += 2;
                                       }
                                       keepOpen = false;
                                       break;
                                    case 15:
                                       if (cursorIndex == 0)
                                          choiceIndex++;
                                       eventIndex++;
                                       keepOpen = false;
                                       break;
                                 }
                                 // Closing drops the choice data so it is not shown again, then
                                 // returns straight to subState 11.
                                 if (keepOpen == false) {
                                    dialogLines2 = null;
                                    dialogTitle = null;
                                    subState = 11;
                                 }
                              }
                              break;
                           // Menu panel: sub-state 31 drives its secondary page; once clockTick is
                           // 1, the panel is closed, released and play resumes.
                           case 30:
                           case 31:
                              if(clockTick == 0) {
                                 if (subState == 31) {
                                    menuPanel.updateSecondary();
                                 } else {
                                    menuPanel.update();
                                 }
                              } else if(clockTick == 1) {
                                 clockTick = 0;
                                 menuPanel.close();
                                 menuPanel = null;
                                 setState2(11);
                              }
                              break;
                        }
                        break;
                     case 43:
                        loadCredits();
                        break;
                     // Story pages 0, 1 and 2 play in turn, then gameOver is set and loading
                     // starts on screen 7. Each page lasts lines * 22 + 80 ticks; a 4-line page
                     // takes 168 ticks, about 8.4 s at 50 ms a tick. Skip turns the page at once
                     // and restarts the timer.
                     case 44:
                        playMusic(1);
                        if(this.curItemNum != -1) {
                           this.timer++;
                           if(this.timer > this.curItemFn.length * 22 + 80) {
                              this.timer = 0;
                              if(this.curItemNum == 0) {
                                 curItemNum = 1;
                                 this.curItemFn = Localizer.wrap(Chapters.storyPages[curItemNum], screenWidth - 32);
                              } else if(curItemNum == 1) {
                                 curItemNum = 2;
                                 this.curItemFn = Localizer.wrap(Chapters.storyPages[curItemNum], screenWidth - 32);
                              } else if(curItemNum == 2) {
                                 gameOver = true;
                                 setState(7);
                              }
                           }
                           if(skipPressed) {
                              resetKeyStates();
                              this.timer = 0;
                              if(curItemNum == 0) {
                                 curItemNum = 1;
                                 this.curItemFn = Localizer.wrap(Chapters.storyPages[curItemNum], screenWidth - 32);
                              } else if(curItemNum == 1) {
                                 curItemNum = 2;
                                 this.curItemFn = Localizer.wrap(Chapters.storyPages[curItemNum], screenWidth - 32);
                              } else if(curItemNum == 2) {
                                 gameOver = true;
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
                  if(!autoPlaying) {
                     this.repaint();
                     this.serviceRepaints();
                  }
               }
               // Wraps the shared tick counter so it stays between 0 and 999.
               if(++mode > 999) {
                  mode = 0;
               }
            }
         } catch(Exception e) {  }
      }
   }

   /**
    * Opens a dialogue for mapId (with spriteIdx choosing the .say entry); it does nothing while a
    * dialogue is already open. Some ids instead start a cutscene and return without showing any
    * text.
    */
   private void startDialog(int mapId, int spriteIdx) {
      // Rounds the width down to whole character cells and drops one cell; if charWidth were 12,
      // 240 would give (20 - 1) * 12 = 228.
      int maxWidth = (screenWidth / Localizer.charWidth - 1) * Localizer.charWidth;
      if (subState != 10) {
         this.textSpeed = 1;
         // Stays true until advanceText closes the dialogue.
         inMenu = true;
         this.offsetArray = new int[2];
         this.offsetArray[0] = 0;
         this.offsetArray[1] = 0;
         this.hints = null;
         this.menuIndex2 = mapId;
         resetKeyStates();
         try {
            // Scripted dialogue skips every special case and reads the entry chosen by spriteIdx.
            if(autoPlaying) {
               this.hints = Localizer.wrap(Localizer.loadSay("/say/" + mapId + ".say", spriteIdx), maxWidth);
            } else {
               // Id 51 uses a fixed message, and when it closes advanceText opens the menu in
               // subState 30.
               if(mapId == 51) { hints = Localizer.wrap(Chapters.messages[2], maxWidth);
               } else if(mapId == 47) {
                  // On map 69, ids 47 and 48 play cutscene 100 or 101 depending on game.locked;
                  // elsewhere hints stays null.
                  if(currentMapId == 69) {
                     setState2(11);
                     if(game.locked==false) { enterCutscene(100);
                     } else { enterCutscene(101); }
                     return;
                  }
               } else if(mapId == 48) {
                  if(currentMapId == 69) {
                     setState2(11);
                     if(game.locked==false) { enterCutscene(100);
                     } else { enterCutscene(101); }
                     return;
                  }
               } else if (mapId == 49) {//问是否回
                  hints = Localizer.wrap("准备好回去了吗？", maxWidth);
               } else if (mapId == 50) {
                  // Counts inventory items of types 24 and 25: fewer than two selects entry 0,
                  // otherwise entry 1; advanceText checks the count again on close.
                  int ocount = 0;
                  if (game.inventory.items != null) {
                     for (int i = 0; i < game.inventory.items.length; i++) {
                        if (game.inventory.items[i].typeId == 24
                              || game.inventory.items[i].typeId == 25) {
                           ocount++;
                        }
                     }
                  }
                  if (ocount < 2) {
                     hints = Localizer.wrap(Localizer.loadSay("/say/50.say", 0),
                           maxWidth);
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/50.say", 1),
                           maxWidth);
                  }
               } else if(mapId==52) {
                  // Ids 52, 53 and 54 reveal a TaskPanel entry and play a cutscene once their task
                  // is finished; otherwise they show a fixed entry, and for 53 the entry depends
                  // on npcStates.
                  if (MapTables.isTaskFinished(mapId) == true) {
                     TaskPanel.markRevealed(1);
                     setState2(11);
                     enterCutscene(103);
                     return;
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + mapId + ".say", 4),maxWidth);
                  }
               } else if (mapId == 53) {
                  if (MapTables.isTaskFinished(mapId) == true) {
                     TaskPanel.markRevealed(3);
                     setState2(11);
                     enterCutscene(106);
                     return;
                  }
                  if (MapTables.npcStates[mapId] == 2) {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + mapId + ".say", 3), maxWidth);
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + mapId + ".say", 0), maxWidth);
                  }
               } else if (mapId == 54) {
                  if (MapTables.isTaskFinished(mapId) == true) {
                     TaskPanel.markRevealed(0);
                     setState2(11);
                     enterCutscene(102);
                     return;
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + mapId + ".say", 5),maxWidth);
                  }
               }
               else if (mapId == 43) {
                  // Finishing the task for ids 43 or 44 sets its npcStates to 2 and refreshes its
                  // sprites before showing entry 1.
                  if (MapTables.isTaskFinished(mapId) == true) {
                     MapTables.npcStates[mapId] = 2;
                     updateSpriteImages(mapId);
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + mapId + ".say", 1),maxWidth);
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + mapId + ".say", 0),maxWidth);
                  }
               } else if (mapId == 44) {
                  if (MapTables.isTaskFinished(mapId) == true) {
                     MapTables.npcStates[mapId] = 2;
                     updateSpriteImages(mapId);
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + mapId + ".say", 1),maxWidth);
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + mapId + ".say", 0),maxWidth);
                  }
               } else if (mapId == 45) {
                  // Id 45: state 0 plays cutscene 104; state 1 plays cutscene 105 once both 43 and
                  // 44 have reached state 2, and shows entry 2 until then; any other state shows
                  // entry 3.
                  if (MapTables.npcStates[mapId] == 0) {
                     setState2(11);
                     enterCutscene(104);
                     return;
                  } else if (MapTables.npcStates[mapId] == 1) {
                     if (MapTables.npcStates[43] == 2 && MapTables.npcStates[44] == 2) {
                        setState2(11);
                        enterCutscene(105);

                        return;
                     } else {
                        hints = Localizer.wrap(Localizer.loadSay("/say/" + mapId + ".say", 2),maxWidth);
                     }
                  } else {
                     hints = Localizer.wrap(Localizer.loadSay("/say/" + mapId + ".say", 3),maxWidth);
                  }
               } else if (mapId == 7) {
                  hints = Localizer.wrap("快去完成你的任务吧！", maxWidth);
               }else {
                  // Default case: entry spriteIdx of the .say file named after mapId.
                  hints = Localizer.wrap(Localizer.loadSay("/say/" + mapId + ".say", spriteIdx), maxWidth);
               }
            }
         } catch(Exception e) { hints = new String[1]; hints[0] = ""; }
         // Both the loaded path and the failure path, which leaves one empty line so advanceText
         // has something to show, reset the counters and enter subState 10.
         mode = 0;
         this.hintIndex = 0;
         paused2 = true;
         setState2(10);
      }
   }

   // 逐字显示对话（每次两行），按键加速或翻页
   private void advanceText() {
      // Reveals the first visible line textSpeed characters per tick, then the second; a
      // 10-character line takes 10 ticks at speed 1 and 2 ticks at speed 6.
      try {
         if (offsetArray[0] < hints[hintIndex].length()) {
            offsetArray[0] += textSpeed;
         } else {
            offsetArray[0] = hints[hintIndex].length();
            if (hints.length > hintIndex + 1 && offsetArray[0] == hints[hintIndex].length()) {
               if (offsetArray[1] < hints[hintIndex + 1].length()) {
                  offsetArray[1] += textSpeed;
               } else {
                  offsetArray[1] = hints[hintIndex + 1].length();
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
            if (offsetArray[0] >= hints[hintIndex].length()
                  && (hints.length <= hintIndex + 1 || offsetArray[1] >= hints[hintIndex + 1].length())) {
               mode = 0;
               hintIndex = 0;
               offsetArray[0] = 0;
               offsetArray[1] = 0;
               // Ends the talking state of every sprite now that the text is closed.
               for (int i = 0; i < spriteCount; i++) {
                  if (sprites[i] != null) {
                     sprites[i].talking = false;
                  }
               }
               inMenu = false;
               if (autoPlaying) {
                  eventIndex++;
               }
               // The follow-up depends on the mapId that opened the dialogue: 51 opens the menu,
               // 49 asks to confirm the return, and 50 moves the player to map 69 only with
               // exactly two matching items.
               if (menuIndex2 == 51) {
                  setState2(30);
                  return;
               }
               if (menuIndex2 == 49) {
                  showConfirm("是否返回七夕城？", true, 0);
                  return;
               }
               if (menuIndex2 == 50) {
                  int ocount = 0;
                  if (game.inventory.items != null) {
                     for (int i = 0; i < game.inventory.items.length; i++) {
                        if (game.inventory.items[i].typeId == 24
                              || game.inventory.items[i].typeId == 25) {
                           ocount++;
                        }
                     }
                  }
                  if (ocount == 2) {
                     TaskPanel.markRevealed(4);
                     changeMap(69, 9, 10, 2);
                     return;
                  }
                  return;
               }
               // Any other dialogue returns to normal map play.
               setState2(11);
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
         if (offsetArray[0] < hints[hintIndex].length()
               || hints.length > hintIndex + 1 && offsetArray[1] < hints[hintIndex + 1].length()) {
            textSpeed = 6;
            return;
         }
         // Moves to the next pair of lines and resets the reveal to normal speed.
         hintIndex += 2;
         offsetArray[0] = 0;
         offsetArray[1] = 0;
         textSpeed = 1;
         return;
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }
   }
}
