/*
 * Renders one frame of a tile-based world on a MIDP canvas: a scrolling tile map kept in an
 * off-screen buffer, then effects, then depth-sorted sprites and their markers. drawWorld reads
 * the camera offset, map layers and sprite and effect arrays held in fields. It keeps the buffer
 * in step with the camera through lastTileX, lastTileY and the cameraReset flag. A reset redraws
 * every visible tile; otherwise the buffer is shifted by one tile and only the exposed edge is
 * filled. The buffer is then drawn at the sub-tile camera remainder, and sprites follow in
 * ascending y so lower ones overlap higher ones.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Default screen size in pixels, shared statically; drawWorld uses it for effect culling, the
     * label panel position and the overlay fill.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean paused2 = false;
    private int scrollOffset = 0;
    public int mapId2 = 0;

    private String[] hints = null;
    private boolean loading = false;

    /**
     * Values 30 and 31 suppress the label panel in drawWorld.
     */
    private static int subState = -1;
    public static int mode = 0;
    private static boolean fading = false;
    /**
     * Number of leading entries of sprites that drawWorld considers; the per-frame draw order
     * arrays are sized from it.
     */
    private int spriteCount;
    /**
     * Number of leading entries of effects that drawWorld scans; null entries within that range
     * are skipped.
     */
    private static int effectCount;
    /**
     * Its labelIndex picks the panel text (1-based, 0 shows none) and its inRange gates the marker
     * over type-1 sprites.
     */
    private Sprite2 player = null;
    /**
     * Fixed capacity of 100; index 0 is routed differently from the rest in the draw passes.
     */
    private Sprite2[] sprites = new Sprite2[100];
    private Effect[] effects = new Effect[100];

    static Image backgroundImage2 = null;
    /**
     * Drawn at the camera offset only when mapId2 is 70, after the tile buffer and before effects.
     */
    private Image bufferImage = null;

    /**
     * When true, sprite 0 and type-101 sprites skip the sorted pass and are drawn in a later pass,
     * so they sit above every other sprite.
     */
    private boolean cutscenePlaying;
    /**
     * Added to world coordinates to get screen coordinates, so -cameraX / tileSize is the first
     * visible tile column.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Tile sheet used for every layer; tile ids number its cells row by row, with width / tileSize
     * cells per row.
     */
    private Image hudImage;
    /**
     * Number of map layers drawn; every layer loop runs from 0 to hudX - 1.
     */
    private int hudX;
    /**
     * Tile buffer that drawWorld fills through bufferGraphics and blits to the screen; its
     * top-left cell shows tile lastTileX, lastTileY.
     */
    private Image backgroundTile;
    /**
     * Strip image used to move the buffer by one tile; scratchGraphics is cleared and drawn into
     * before the strip is pasted back.
     */
    private Image cursorImageAlt;
    private Graphics bufferGraphics;
    private Graphics scratchGraphics;

    private int mapCols;           // map width in tiles
    private int mapRows;           // map height in tiles
    /**
     * Clip size for each tile draw; tile positions and sheet offsets use tileSize instead.
     */
    private int tileWidth;         // actual tile pixel width
    private int tileHeight;        // actual tile pixel height
    /**
     * Tile id per cell, indexed [layer][col][row] and spanning mapCols by mapRows; a negative id
     * leaves the cell undrawn.
     */
    private byte[][][] baseLayer;     // [layer][col][row]
    /**
     * Same shape as baseLayer; codes 1, 2 and 3 select a Localizer.drawTransformed mode, any other
     * value draws the tile plainly.
     */
    private byte[][][] overlayLayer;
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
    private int viewColumns;
    private int viewRows;
    /**
     * Buffer origin in tiles as of the last draw; compared with the camera's current tile to
     * choose which edge to redraw.
     */
    private int lastTileX;
    private int lastTileY;

    static GameHost host;
    boolean ready;
    public Image[] iconImages2;
    public Image panelImage;
    public Image[] panelImages;
    public Image extraImage;
    /**
     * When set, the frame ends with the screen blacked out and only highlighted sprites redrawn.
     */
    private boolean drawOverlay;
    /**
     * Sprite type kept visible under the overlay; zero or less matches nothing.
     */
    private int highlightKind;
    private int mapId;
    /**
     * Together with activeType, decides whether sprite 0 gets a marker in the cutscene pass: both
     * must hold and the types must match.
     */
    private boolean eventFired;
    private int activeType;
    /**
     * Hides types 63, 101, 65, 56 and 88, the label panel and the type-1 marker.
     */
    private boolean autoPlay;
    /**
     * Panel texts, indexed by player.labelIndex - 1.
     */
    private final String[] labels;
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
            for (int layer = 0; layer < hudX; layer++) {
                Image tileImg = hudImage;
                // Example: cameraX -50 and tileSize 16 give startCol 3, since -(-50) / 16
                // truncates to 3.
                int startCol = (-cameraX / tileSize);
                int startRow = (-cameraY / tileSize);
                // One extra column and row so the partly visible tile at the far edge is also
                // filled.
                int endCol = startCol + viewColumns + 1;
                int endRow = startRow + viewRows + 1;

                // Draw all visible tiles
                int tilesPerRow = hudImage.getWidth() / tileSize;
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

            int tilesPerRow = hudImage.getWidth() / tileSize;

            // Set background clip region
            bufferGraphics.setClip(0, 0, backgroundTile.getWidth(), backgroundTile.getHeight());

            // Determine scroll direction
            if (lastTileX < startCol) {
                //-- scrolled right: shift existing content left
                for (int y = viewRows; y >= 0; y--) {
                    int pixelY = y * tileWidth;
                    // Clearing the strip first stops pixels from the previous copy showing through
                    // transparent areas.
                    scratchGraphics.fillRect(0, 0, cursorImageAlt.getWidth(), cursorImageAlt.getHeight());
                    // Offsetting by -tileWidth picks up the buffer row starting one tile to the
                    // right.
                    scratchGraphics.drawImage(backgroundTile, -tileWidth, -pixelY, 0);
                    // Pasting at x 0 moves that row left by one tile, freeing the last column.
                    bufferGraphics.drawImage(cursorImageAlt, 0, pixelY, 0);
                }

                // Draw new right column
                for (int layer = 0; layer < hudX; layer++) {
                    // A column outside the map draws nothing, so the freed column keeps the
                    // shifted pixels.
                    if (endCol < 0 || endCol >= mapCols) continue;
                    for (int row = startRow; row < startRow + rows; row++) {
                        if (row < 0 || row >= mapRows) continue;
                        int screenY = (row - startRow) * tileSize;
                        // Example: viewColumns 15 and tileSize 16 put the new column at x 240.
                        int screenX = (endCol - startCol) * tileSize;
                        byte tileId = baseLayer[layer][endCol][row];
                        byte dir = overlayLayer[layer][endCol][row];
                        if (tileId >= 0) {
                            bufferGraphics.setClip(screenX, screenY, tileWidth, tileHeight);
                            int srcX = (tileId % tilesPerRow) * tileSize;
                            int srcY = (tileId / tilesPerRow) * tileSize;
                            if (dir == 1) {
                                Localizer.drawTransformed(bufferGraphics, hudImage, (byte)1,
                                    screenX - srcX, screenY - (hudImage.getHeight() - srcY - tileSize));
                            } else if (dir == 2) {
                                Localizer.drawTransformed(bufferGraphics, hudImage, (byte)2,
                                    screenX - (hudImage.getWidth() - srcX - tileSize), screenY - srcY);
                            } else if (dir == 3) {
                                Localizer.drawTransformed(bufferGraphics, hudImage, (byte)3,
                                    screenX - (hudImage.getWidth() - srcX - tileSize),
                                    screenY - (hudImage.getHeight() - srcY - tileSize));
                            } else {
                                bufferGraphics.drawImage(hudImage, screenX - srcX, screenY - srcY, 0);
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
                    scratchGraphics.drawImage(backgroundTile, 0, -(y * tileSize), 0);
                    // Pasting at x tileWidth moves each row right by one tile, freeing column 0.
                    bufferGraphics.drawImage(cursorImageAlt, tileWidth, y * tileSize, 0);
                }

                // Draw new left column
                for (int layer = 0; layer < hudX; layer++) {
                    // The new left column is the camera's first visible column, startCol.
                    if (startCol < 0 || startCol >= mapCols) continue;
                    for (int row = startRow; row < startRow + rows; row++) {
                        if (row < 0 || row >= mapRows) continue;
                        int screenY = (row - startRow) * tileSize;
                        byte tileId = baseLayer[layer][startCol][row];
                        byte dir = overlayLayer[layer][startCol][row];
                        if (tileId >= 0) {
                            // The new column always sits at buffer x 0.
                            bufferGraphics.setClip(0, screenY, tileWidth, tileHeight);
                            int srcX = (tileId % tilesPerRow) * tileSize;
                            int srcY = (tileId / tilesPerRow) * tileSize;
                            if (dir == 1) {
                                Localizer.drawTransformed(bufferGraphics, hudImage, (byte)1,
                                    0 - srcX, screenY - (hudImage.getHeight() - srcY - tileSize));
                            } else if (dir == 2) {
                                Localizer.drawTransformed(bufferGraphics, hudImage, (byte)2,
                                    0 - (hudImage.getWidth() - srcX - tileSize), screenY - srcY);
                            } else if (dir == 3) {
                                Localizer.drawTransformed(bufferGraphics, hudImage, (byte)3,
                                    0 - (hudImage.getWidth() - srcX - tileSize),
                                    screenY - (hudImage.getHeight() - srcY - tileSize));
                            } else {
                                bufferGraphics.drawImage(hudImage, 0 - srcX, screenY - srcY, 0);
                            }
                        }
                    }
                }
                lastTileX = startCol;

            } else if (lastTileY < startRow) {
                //-- scrolled down: shift existing content up
                for (int y = 1; y <= viewRows; y++) {
                    scratchGraphics.fillRect(0, 0, cursorImageAlt.getWidth(), cursorImageAlt.getHeight());
                    scratchGraphics.drawImage(backgroundTile, 0, -(y * tileHeight), 0);
                    // Row y is pasted at row y - 1, freeing the bottom row.
                    bufferGraphics.drawImage(cursorImageAlt, 0, (y - 1) * tileHeight, 0);
                }

                // Draw new bottom row
                for (int layer = 0; layer < hudX; layer++) {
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
                                Localizer.drawTransformed(bufferGraphics, hudImage, (byte)1,
                                    screenX - srcX, screenY - (hudImage.getHeight() - srcY - tileSize));
                            } else if (dir == 2) {
                                Localizer.drawTransformed(bufferGraphics, hudImage, (byte)2,
                                    screenX - (hudImage.getWidth() - srcX - tileSize), screenY - srcY);
                            } else if (dir == 3) {
                                Localizer.drawTransformed(bufferGraphics, hudImage, (byte)3,
                                    screenX - (hudImage.getWidth() - srcX - tileSize),
                                    screenY - (hudImage.getHeight() - srcY - tileSize));
                            } else {
                                bufferGraphics.drawImage(hudImage, screenX - srcX, screenY - srcY, 0);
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
                    scratchGraphics.fillRect(0, 0, cursorImageAlt.getWidth(), cursorImageAlt.getHeight());
                    scratchGraphics.drawImage(backgroundTile, 0, -(y * tileSize), 0);
                    // Row y lands at row y + 1, freeing row 0.
                    bufferGraphics.drawImage(cursorImageAlt, 0, (y + 1) * tileSize, 0);
                }

                // Draw new top row
                for (int layer = 0; layer < hudX; layer++) {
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
                                Localizer.drawTransformed(bufferGraphics, hudImage, (byte)1,
                                    screenX - srcX, 0 - (hudImage.getHeight() - srcY - tileSize));
                            } else if (dir == 2) {
                                Localizer.drawTransformed(bufferGraphics, hudImage, (byte)2,
                                    screenX - (hudImage.getWidth() - srcX - tileSize), 0 - srcY);
                            } else if (dir == 3) {
                                Localizer.drawTransformed(bufferGraphics, hudImage, (byte)3,
                                    screenX - (hudImage.getWidth() - srcX - tileSize),
                                    0 - (hudImage.getHeight() - srcY - tileSize));
                            } else {
                                bufferGraphics.drawImage(hudImage, screenX - srcX, 0 - srcY, 0);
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
        g.drawImage(backgroundTile, drawX, drawY, 0);

        // Map 70 draws an extra overlay image
        if (mapId2 == 70) {
            // Drawn at the camera offset, so it scrolls with the world rather than the tile grid.
            g.drawImage(bufferImage, cameraX, cameraY, 0);
        }

        // Draw visible effects
        Localizer.prepare(g);
        // Effects are drawn after the map and before sprites, so sprites cover them.
        for (int i = 0; i < effectCount; i++) {
            if (effects[i] != null) {
                boolean visible = false;
                // Keeps an effect whose size-wide square, centred on x and y, overlaps the screen
                // in world space; map 70 keeps all effects. Example: x 100, size 20, cameraX -50,
                // screen 240 wide gives span 90..110 against window 50..290, so it stays.
                if (mapId2 == 70 ||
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
                zValues[visibleCount] = sprites[i].y;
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
            if (autoPlay && sprites[drawOrder[i]].type == 63) continue;
            if (autoPlay && sprites[drawOrder[i]].type == 101) continue;
            if (autoPlay && sprites[drawOrder[i]].type == 65) continue;
            if (autoPlay && sprites[drawOrder[i]].type == 56) continue;
            // Type 65 in state 1 is hidden whether or not autoPlay is on.
            if (sprites[drawOrder[i]].type == 65 && sprites[drawOrder[i]].state == 1) continue;

            // Sprite 0 and type-101 sprites take the second branch, drawn here only outside a
            // cutscene; every other type is drawn here, type 88 only without autoPlay.
            if (drawOrder[i] != 0 && sprites[drawOrder[i]].type != 101) {
                // Other sprites
                if (sprites[drawOrder[i]].type != 88) {
                    sprites[drawOrder[i]].draw(g, cameraX, cameraY);
                } else if (!autoPlay) {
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
                sprites[drawOrder[i]].inRange &&
                !autoPlay &&
                player.labelIndex != 0 &&
                subState != 30 && subState != 31) {

                // Drawn once for each in-range sprite of type 5 to 62 other than the excluded
                // ones, and only while the player has a label; since it is inside the loop, later
                // sprites can cover it. Example: width 240 gives x (240 - 90) >> 1 = 75, since the
                // shift binds looser than the subtraction.
                drawPanel(g, iconImages2,
                    screenWidth - 90 >> 1, 0, 90, 26);

                g.setColor(0);
                // Anchor 17 is HCENTER|TOP, so the text is centred on the screen's midline just
                // inside the panel.
                g.drawString(labels[player.labelIndex - 1],
                    screenWidth >> 1, 3, 17);
            }

            // Marker above a type-1 sprite
            if (!autoPlay &&
                sprites[drawOrder[i]].type == 1 &&
                player.inRange) {
                // headOffset lifts the marker from the sprite's base point to above its head.
                sprites[drawOrder[i]].drawMarker(g,
                    sprites[drawOrder[i]].x + cameraX,
                    sprites[drawOrder[i]].y + cameraY - sprites[drawOrder[i]].headOffset);
            }

            // Marker above any flagged sprite
            if (sprites[drawOrder[i]].showMarker ||
                sprites[drawOrder[i]].showMarkerAlt) {
                // Drawn for any visible sprite flagged with either marker flag, regardless of
                // autoPlay.
                sprites[drawOrder[i]].drawMarker(g,
                    sprites[drawOrder[i]].x + cameraX,
                    sprites[drawOrder[i]].y + cameraY - sprites[drawOrder[i]].headOffset);
            }
        }

        // Draw sprite 0 and type-101 sprites last
        if (cutscenePlaying) {
            // Cutscene pass: redraws sprite 0 and type-101 sprites in y order after all others, so
            // they appear on top.
            for (int i = 0; i < visibleCount; i++) {
                if (drawOrder[i] != 0 && sprites[drawOrder[i]].type != 101) continue;
                sprites[drawOrder[i]].draw(g, cameraX, cameraY);
                // Only sprite 0 can get a marker here, and only when eventFired is set and its
                // type equals activeType.
                if (drawOrder[i] == 0 && eventFired &&
                    activeType == sprites[drawOrder[i]].type) {
                    sprites[drawOrder[i]].drawMarker(g,
                        sprites[drawOrder[i]].x + cameraX,
                        sprites[drawOrder[i]].y + cameraY - sprites[drawOrder[i]].headOffset);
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

                // A sprite matching both highlightKind and mapId is drawn twice.
                if (highlightKind > 0 && sprites[drawOrder[i]].type == highlightKind) {
                    sprites[drawOrder[i]].draw(g, cameraX, cameraY);
                }
                if (mapId > 0 && sprites[drawOrder[i]].type == mapId) {
                    sprites[drawOrder[i]].draw(g, cameraX, cameraY);
                }
                // Under the overlay only showMarker adds a marker; showMarkerAlt is not checked
                // here.
                if (sprites[drawOrder[i]].showMarker) {
                    sprites[drawOrder[i]].drawMarker(g,
                        sprites[drawOrder[i]].x + cameraX,
                        sprites[drawOrder[i]].y + cameraY - sprites[drawOrder[i]].headOffset);
                }
            }
        }
    }

}
