/*
 * Runs map exploration on a MIDP Canvas: it loads tile maps from resources, keeps a camera offset
 * clamped to the map, moves the player against a collision grid and the other sprites, and turns
 * key presses into static flags. keyPressed only records input in those flags. The movement and
 * collision methods read them and the shared sprite, camera and map fields. loadMap must run
 * before any collision or scrolling call, because tileWidth, tileHeight, mapCols, mapRows and
 * collisionMap all come from it. Map changes and blocked-passage messages go through enterMap and
 * showMessage. Actors that block the way can start an interaction or a transfer.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * View size in pixels, used as the visible window for clamping the camera, testing what is on
	 * screen and bounding player moves.
	 */
	public static int	screenWidth	= 240;
	public static int	screenHeight	= 320;
	/**
	 * While set, keyPressed drops every key; moveToActorType clears it.
	 */
	public static boolean	paused2		= false;
	private boolean	soundEnabled	= false;
	public int	mapId2		= 0;
	/**
	 * Sub state 17 is the one case in which direction keys still register during autoPlay or
	 * inMenu.
	 */
	private static int	subState	= -1;
	public static int	mode		= 0;
	/**
	 * These input flags are set by keyPressed and read by the game logic; nothing here clears
	 * them.
	 */
	static boolean	okPressed	= false;
	static boolean	backPressed	= false;
	static boolean	actionPressed	= false;
	static boolean	upPressed	= false;
	static boolean	downPressed	= false;
	static boolean	leftPressed	= false;
	static boolean	event3		= false;
	private static boolean	keyStar		= false;
	private static boolean	fading		= false;
	private static boolean	anyKeyPressed	= false;
	static boolean	autoPlay2	= false;
	private static boolean	bagOpen		= false;
	private static boolean	key3		= false;
	private static boolean	helpOpen	= false;
	private static boolean	battleOpen	= false;
	/**
	 * Number of leading entries of sprites that the loops scan; it must stay within the array's
	 * capacity of 100.
	 */
	private int			spriteCount;
	private static int		effectCount;
	private Sprite2		player		= null;	// 主角角色
	/**
	 * Slot 0 receives the emote in checkInteraction, whatever actor it holds.
	 */
	private Sprite2[]		sprites		= new Sprite2[100];
	/**
	 * Trigger zones, of which the first effectCount are scanned by checkTriggers.
	 */
	private Effect[]		effects		= new Effect[100];
	/**
	 * Modal pause: keyPressed accepts only key 53 or -5 while it is set, and that key clears it.
	 */
	private static boolean	paused		= false;
	/**
	 * Read when a pause is dismissed: true turns soundEnabled on and is then reset; false turns
	 * sound off.
	 */
	private static boolean	dialogConfirm;
	/**
	 * Set when a type-64 passage is refused because of a progress condition.
	 */
	private boolean		blocked;
	private int			dirIndex;
	/**
	 * Pixel offset of the map relative to the canvas; scrollMapBy keeps it between screenWidth
	 * minus the map width and 0, so it is zero or negative.
	 */
	private int			cameraX;
	private int			cameraY;			// 地图对于canvas的偏移位置
	private Image		hudImage;
	/**
	 * Holds the number of names read from the map header, not a coordinate.
	 */
	private int			hudX;
	/**
	 * Created once, at the first loadMap, at (viewColumns + 1) * 16 by (viewRows + 1) * 16 pixels,
	 * and reused for later maps.
	 */
	private Image		backgroundTile;
	private Image		cursorImageAlt;
	private Graphics	bufferGraphics;
	private Graphics	scratchGraphics;
	/**
	 * Map size in tiles, each read in loadMap as one unsigned byte, so 0 to 255.
	 */
	private int			mapCols;
	private int			mapRows;
	private int			tileWidth;
	private int			tileHeight;
	/**
	 * Counts the names in the map header while loadMap parses it; later it is also used to size
	 * the layer arrays.
	 */
	private int			posZ;
	private byte[][][]	baseLayer;			// 地图第一层图块索引
	private byte[][][]	overlayLayer;		// 地图第二层图块索引
	private int[][]		collisionMap;		// 碰撞检测用的地图
	private boolean		cameraReset;
	private int			viewColumns;		// 可视区的横向图块数
	private int			viewRows;			// 可视区的纵向图块数
	static HeroData		game;
	/**
	 * Discarded after each contact with a type-64 actor.
	 */
	private int[][]		gridCells;
	boolean				running;
	boolean				inMenu2;
	public static int	clockTick		= 0;
	/**
	 * Item id copied from the type-65 actor the player last started an interaction with.
	 */
	private int			lastItemId;
	private boolean		inMenu		= false;	// 是否在菜单界面
	private boolean		autoPlay		= false;
	/**
	 * Story progress, compared against fixed thresholds to decide whether a trigger or passage may
	 * be used.
	 */
	static int			chapter;
	
	/**
	 * Only acts on map 70. Each active effect is tested against zones 2 to 10 in order, and the
	 * first zone that hits sets a frame one below the zone number (zone 2 gives frame 1). If no
	 * zone hits, the frame goes back to 0. When the action key is held over a zone, the key states
	 * are reset and the player either moves to that zone's map or sees a refusal message,
	 * depending on chapter.
	 */
	private void checkTriggers() {
		if (mapId2 == 70) {
			int num = 0;
			int num2 = 0;
			// Without a player the test point stays at 0,0, but player is still passed to hits.
			if (player != null) {
				num = player.x - (player.width >> 1);
				num2 = player.y - (player.height >> 1);
			}
			for (int i = 0; i < effectCount; i++) {
				if (effects[i].active) {
					if (effects[i].hits(num, num2, player, 2)) {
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
					} else if (effects[i].hits(num, num2, player, 3)) {
						effects[i].setFrame(2);
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 18) {
								enterMap(25, 8, 22, 0);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(num, num2, player, 4)) {
						effects[i].setFrame(3);
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 34) {
								enterMap(31, 15, 22, 0);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(num, num2, player, 5)) {
						effects[i].setFrame(4);
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 9) {
								enterMap(11, 5, 22, 0);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(num, num2, player, 6)) {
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
					} else if (effects[i].hits(num, num2, player, 7)) {
						effects[i].setFrame(6);
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 13) {
								enterMap(15, 3, 5, 3);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(num, num2, player, 8)) {
						effects[i].setFrame(7);
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 29) {
								enterMap(0, 3, 14, 3);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(num, num2, player, 9)) {
						effects[i].setFrame(8);
						if (actionPressed) {
							resetKeyStates();
							if (chapter >= 46) {
								enterMap(34, 13, 3, 1);
							} else {
								showMessage("\u65F6\u673A\u672A\u5230\n\u672A\u5F00\u542F", false);
							}
						}
					} else if (effects[i].hits(num, num2, player, 10)) {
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
		int num = player.x - (player.width >> 1);
		int num2 = player.y - (player.height >> 1);
		// Directions: 0 decreases y, 1 increases y, 2 decreases x and 3 increases x, each by the
		// player's speed on that axis.
		switch (player.direction) {
		case 0:
			num2 -= player.speedY;
			break;
		case 1:
			num2 += player.speedY;
			break;
		case 2:
			num -= player.speedX;
			break;
		case 3:
			num += player.speedX;
			break;
		}
		boolean flag = true;
		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i] != null && sprites[i].visible && isOnScreen(sprites[i])
					&& sprites[i].type != 3 && sprites[i].type != 4
					&& sprites[i].type != 2) {
				// Only actors within 20 tiles on each axis are tested. For example, 330 pixels
				// apart with 16-pixel tiles gives 20, which is skipped.
				int num3 = Math.abs(sprites[i].x - player.x) / tileWidth;
				int num4 = Math.abs(sprites[i].y - player.y) / tileHeight;
				if (sprites[i].id != player.id && num3 < 20 && num4 < 20) {
					if (sprites[i].collides(num, num2, player)) {
						flag = false;
					}
					if (!flag) {
						if (sprites[i].type > 0) {
							// Each refusal condition pairs a chapter or pendingCount limit with
							// the current map and the destination map. Only when none matches is
							// the transfer carried out.
							if (sprites[i].type == 64) {
								if (chapter <= 7 && mapId2 == 6
										&& sprites[i].targetMap == 70) {
									blocked = true;
									showMessage("\u8FD8\u6709\u4E8B\u60C5\u6CA1\u5E72\u5B8C",
											false);
								} else if (chapter <= 51 && mapId2 == 2
										&& sprites[i].targetMap == 3) {
									blocked = true;
									showMessage("\u76EE\u524D\u65E0\u6CD5\u8FDB\u5165",
											false);
								} else if (chapter < 41 && mapId2 == 20
										&& sprites[i].targetMap == 21) {
									blocked = true;
									showMessage("\u76EE\u524D\u65E0\u6CD5\u8FDB\u5165",
											false);
								} else if (chapter < 55 && mapId2 == 3
										&& sprites[i].targetMap == 2) {
									blocked = true;
									showMessage("\u5B8C\u6210\u4EFB\u52A1\u518D\u51FA\u53BB\u5427",
											false);
								} else if (game.pendingCount < 5 && mapId2 == 24
										&& sprites[i].targetMap == 68) {
									blocked = true;
									showMessage("\u673A\u7F18\u672A\u5230\uFF0C\u65E0\u6CD5\u901A\u8FC7\u3002",
											false);
								} else {
									enterMap(sprites[i].targetMap, sprites[i].targetX,
											sprites[i].targetY, sprites[i].targetDir);
								}
								// Runs for every type-64 contact, refused or not.
								gridCells = null;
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
		int num = player.x - (player.width >> 1);
		int num2 = player.y - (player.height >> 1);
		switch (player.direction) {
		case 0:
			num2 -= player.speedY;
			break;
		case 1:
			num2 += player.speedY;
			break;
		case 2:
			num -= player.speedX;
			break;
		case 3:
			num += player.speedX;
			break;
		}
		boolean flag = true;
		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i] != null && sprites[i].visible && isOnScreen(sprites[i])
					&& sprites[i].type != 88 && sprites[i].type != 1
					&& sprites[i].type != 3 && sprites[i].type != 4
					&& sprites[i].type != 2) {
				int num3 = Math.abs(sprites[i].x - player.x) / tileWidth;
				int num4 = Math.abs(sprites[i].y - player.y) / tileHeight;
				if (sprites[i].id != player.id && num3 < 20 && num4 < 20) {
					if (sprites[i].collides(num, num2, player)) {
						flag = false;
					}
					if (!flag) {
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
	private boolean canOccupy(Sprite2 sprite2) {
		int num = sprite2.x - (sprite2.width >> 1);
		int num2 = sprite2.y - (sprite2.height >> 1);
		int r = sprite2.width;
		int s = sprite2.height;
		switch (sprite2.direction) {
		case 0:
			num2 -= sprite2.speedY;
			break;
		case 1:
			num2 += sprite2.speedY;
			break;
		case 2:
			num -= sprite2.speedX;
			break;
		case 3:
			num += sprite2.speedX;
			break;
		}
		// The strict less-than means a box ending exactly at the map edge, such as num + r ==
		// mapCols * tileWidth, is refused.
		if (num >= 0 && num2 >= 0 && num + r < mapCols * tileWidth
				&& num2 + s < mapRows * tileHeight) {
			return isBlockedTile((num + (r >> 1)) / tileWidth, num2 / tileHeight)
					&& isBlockedTile((num + (r >> 1)) / tileWidth,
							(num2 + s) / tileHeight)
							&& isBlockedTile(num / tileWidth,
									(num2 + (s >> 1)) / tileHeight)
									&& isBlockedTile((num + r) / tileWidth,
											(num2 + (s >> 1)) / tileHeight)
											&& isBlockedTile(num / tileWidth, num2
													/ tileHeight)
													&& isBlockedTile((num + r)
															/ tileWidth,
															num2 / tileHeight)
															&& isBlockedTile(
																	(num + r)
																	/ tileWidth,
																	(num2 + s)
																	/ tileHeight)
																	&& isBlockedTile(
																			num
																			/ tileWidth,
																			(num2 + s)
																			/ tileHeight)
																			&& isBlockedTile(
																					(num + (r >> 1))
																					/ tileWidth,
																					(num2 + (s >> 1))
																					/ tileHeight);
		}
		return false;
	}
	
	/**
	 * Converts the camera offset into view space by negating it. The horizontal margin is one
	 * frameWidth on each side and the bottom margin is frameHeight, but the top has no margin
	 * beyond half the sprite's height.
	 */
	private boolean isOnScreen(Sprite2 sprite2) {
		return sprite2 != null
				&& sprite2.x + sprite2.frameWidth / 2 > -cameraX - sprite2.frameWidth
				&& sprite2.y + sprite2.height / 2 > -cameraY
				&& sprite2.x - sprite2.frameWidth / 2 < -cameraX + screenWidth
				+ sprite2.frameWidth
				&& sprite2.y - sprite2.height / 2 < -cameraY + screenHeight
				+ sprite2.frameHeight;
	}
	
	/**
	 * True only for coordinates inside the map whose collisionMap value is nonzero; anything
	 * outside the map gives false.
	 */
	private boolean isBlockedTile(int num, int num2) {
		return num >= 0 && num < mapCols && num2 >= 0 && num2 < mapRows
				&& collisionMap[num][num2] != 0
				&& collisionMap[num][num2] != 0;
	}
	
	/**
	 * Puts the camera and the player at the origin, then passes the position of the first actor of
	 * the given type to paintArea. If no actor has that type, 0,0 is used. The player is then left
	 * facing direction 1 and input is accepted again.
	 */
	private void moveToActorType(int actortype) {
		int num = 0;
		int num2 = 0;
		cameraY = 0;
		cameraX = 0;
		player.x = 0;
		player.y = 0;
		player.screenX = 0;
		player.screenY = 0;
		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i] != null && sprites[i].type == actortype) {
				num = sprites[i].x;
				num2 = sprites[i].y;
				break;
			}
		}
		paintArea(num, num2);
		paused2 = false;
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
		int num = player.screenX;
		int num2 = player.screenY - 30;
		int num3 = screenWidth / 2;
		int num4 = screenHeight / 2;
		if (dir == 3) {
			return num >= num3;
		}
		if (dir == 2) {
			return num <= num3;
		}
		if (dir == 1) {
			return num2 >= num4;
		}
		if (dir == 0) {
			return num2 <= num4;
		}
		return true;
	}
	
	/**
	 * Moves the camera offset and clamps it to the map. It returns false only when the camera
	 * already sits at the limit for that direction, and true for directions other than 0 to 3.
	 */
	private boolean scrollMapBy(int dir, int num2, int num3) {
		switch (dir) {
		case 0:
			if (cameraY < 0) {
				cameraY += num3;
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
				cameraY -= num3;
				if (cameraY < screenHeight - mapRows * tileHeight) {
					cameraY = screenHeight - mapRows * tileHeight;
				}
				return true;
			}
			return false;
		case 2:
			if (cameraX < 0) {
				cameraX += num2;
				if (cameraX > 0) {
					cameraX = 0;
				}
				return true;
			}
			return false;
		case 3:
			if (cameraX > screenWidth - mapCols * tileWidth) {
				cameraX -= num2;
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
	 * posZ layers of columns times rows bytes, followed by posZ minus 1 more layers, all stored
	 * row by row and turned into [column][row] arrays. The last layer of the first group becomes
	 * collisionMap. Any exception is printed and swallowed, which can leave fields half updated.
	 */
	private void loadMap(String text) {
		cameraReset = true;
		posZ = 0;
		try {
			StringBuffer stringBuffer = new StringBuffer();
			byte[] array = new byte[1];
			String[] array2 = new String[6];
			boolean flag = false;
			InputStream resourceAsStream = getClass().getResourceAsStream(text);
			// The header scan reads at most half of the bytes the stream reports as available.
			int available = resourceAsStream.available() / 2;
			for (int i = 0; i < available; i++) {
				resourceAsStream.read(array);
				// Each check creates a one-character string from the byte just read.
				if (new String(array).equals("^")) {
					break;
				}
				// '#' is tested before the append and '$' after it, so neither marker enters a
				// name. The array holds at most 6 names.
				if (new String(array).equals("#")) {
					flag = false;
					array2[posZ++] = stringBuffer.toString();
					stringBuffer = new StringBuffer();
				}
				if (flag) {
					stringBuffer.append(new String(array));
				}
				if (new String(array).equals("$")) {
					flag = true;
					stringBuffer = new StringBuffer();
				}
			}
			// The name list, the base and overlay layers and the second group of layers all have
			// posZ minus 1 entries.
			String[] array3 = new String[posZ - 1];
			for (int j = 0; j < array3.length; j++) {
				array3[j] = array2[j];
			}
			mapCols = resourceAsStream.read();
			mapRows = resourceAsStream.read();
			tileWidth = resourceAsStream.read();
			tileHeight = resourceAsStream.read();
			byte[][] array4 = new byte[posZ][mapCols * mapRows];
			for (int k = 0; k < array4.length; k++) {
				resourceAsStream.read(array4[k]);
			}
			byte[][] array5 = new byte[posZ - 1][mapCols * mapRows];
			for (int l = 0; l < array5.length; l++) {
				resourceAsStream.read(array5[l]);
			}
			resourceAsStream.close();
			baseLayer = new byte[posZ - 1][mapCols][mapRows];
			overlayLayer = new byte[posZ - 1][mapCols][mapRows];
			collisionMap = new int[mapCols][mapRows];
			for (int num = 0; num < baseLayer.length; num++) {
				int num2 = 0;
				for (int num3 = 0; num3 < mapRows; num3++) {
					for (int num4 = 0; num4 < mapCols; num4++) {
						baseLayer[num][num4][num3] = array4[num][num2++];
					}
				}
			}
			for (int num5 = 0; num5 < overlayLayer.length; num5++) {
				int num6 = 0;
				for (int num7 = 0; num7 < mapRows; num7++) {
					for (int num8 = 0; num8 < mapCols; num8++) {
						overlayLayer[num5][num8][num7] = array5[num5][num6++];
					}
				}
			}
			int num9 = 0;
			for (int num10 = 0; num10 < mapRows; num10++) {
				for (int num11 = 0; num11 < mapCols; num11++) {
					// The first group has posZ layers, and only its last one is used here, as
					// collision data.
					collisionMap[num11][num10] = array4[posZ - 1][num9++];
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
			if (backgroundTile == null) {
				backgroundTile = Image.createImage(
						viewColumns + 1 << 4, viewRows + 1 << 4);
			}
			if (cursorImageAlt == null) {
				cursorImageAlt = Image
						.createImage(viewColumns + 1 << 4, tileHeight);
			}
			bufferGraphics = backgroundTile.getGraphics();
			scratchGraphics = cursorImageAlt.getGraphics();
			final GameCanvas gameCanvas = this;
			final String[] array6 = array3;
			// The previous map image is released first, and then the first header name selects the
			// image file /map/<name>.png.
			gameCanvas.unloadMap();
			gameCanvas.hudX = array6.length;
			gameCanvas.hudImage = Localizer.loadImage(new StringBuffer("/map/")
					.append(array6[0]).append(".png").toString());
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Drops the map image reference and the name count before requesting garbage collection.
	 */
	private void unloadMap() {
		hudImage = null;
		hudX = 0;
		System.gc();
	}
	
	/**
	 * Only records input. During a modal pause just the confirm key matters, and while paused2 is
	 * set all keys are dropped. In every other case anyKeyPressed is set, and each key sets its
	 * own flag. In MIDP, number keys report their character code, so 50, 56, 52 and 54 are keys 2,
	 * 8, 4 and 6; each is paired with a negative code.
	 */
	public final void keyPressed(int keyCode) {
		if (paused) {
			if (keyCode == 53 || keyCode == -5) {
				paused = false;
				if (!dialogConfirm) {
					soundEnabled = false;
					return;
				}
				soundEnabled = true;
				dialogConfirm = false;
			}
			return;
		}
		if (paused2) {
			return;
		}
		anyKeyPressed = true;
		switch (keyCode) {
		case -1:
		case 50:
			// direction keys are ignored while busy, except in sub state 17
			if (autoPlay || inMenu) {
				if (subState != 17) {
					return;
				}
			}
			upPressed = true;
			break;
		case -2:
		case 56:
			if (autoPlay || inMenu) {
				if (subState != 17) {
					return;
				}
			}
			downPressed = true;
			break;
		case -3:
		case 52:
			if (autoPlay || inMenu) {
				if (subState != 17) {
					return;
				}
			}
			leftPressed = true;
			break;
		case -4:
		case 54:
			if (autoPlay || inMenu) {
				if (subState != 17) {
					return;
				}
			}
			// The right direction sets event3, because no rightPressed flag exists.
			event3 = true;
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
			fading = true;
			break;
		case 42:
			keyStar = true;
			break;
		// Keys 0, 1, 3 and 7 end the method right away, and keys #, * and 9 break out of the
		// switch. Both end the handling with the flag set.
		case 48:
			autoPlay2 = true;
			return;
		case 49:
			bagOpen = true;
			return;
		case 51:
			key3 = true;
			return;
		case 55:
			helpOpen = true;
			return;
		case 57:
			battleOpen = true;
			break;
		}
	}
}
