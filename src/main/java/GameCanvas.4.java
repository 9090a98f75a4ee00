/*
 * Draws the game's menus, popups, dialog boxes, paged about and chapter text, loading screen and
 * dark overlay on an MIDP Canvas, and regroups inventory items by kind. Layout is centred on
 * screenWidth and screenHeight. Panels are built from three border tiles drawn plain and through
 * Localizer.drawTransformed around a filled interior: img[0] is used at the corners, img[1] along
 * the top and bottom, img[2] along the sides. drawMenuScreen picks its popup from currentScreen.
 * The paging fields, selection indices, mode, alphaLevel and cursorY are shared state that is
 * read, not changed, by these drawing methods.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Defaults for the centring arithmetic; with 240 by 320 the 176 by 208 menu panel lands at x
     * 32, y 56.
     */
    public static int screenWidth = 240, screenHeight = 320;

    public static boolean paused2 = false;
    private String[] hintTexts = null;
    private String[] aboutLines = null;//关于文本

    // 选项值
    private boolean soundEnabled = false; // 音乐开启
    private int menuIndex = 0;
    public int mapId2 = 0;
    /**
     * Read by the loading screen both as the dot phase (cursorY % 3) and as progress in tenths of
     * the screen width.
     */
    private static int cursorY = 0;
    public static int mode = 0;
    /**
     * Used by drawChapterScreen to measure the title, so it must be assigned before that screen is
     * painted.
     */
    private static Font font;
    public static int sharedState = 0;

    /**
     * 屏幕当前状态
     */
    private int currentScreen = -1;
    /**
     * Text colour for dialog lines drawn by drawDialogBox.
     */
    int fogColor = 0x5C4838;
    /**
     * Read by drawRgbFade: the overlay alpha is 255 minus this value, so 0 gives opaque black.
     */
    static int alphaLevel = 0;
    private String[] hintLines = null;

    // 主菜单项
    private String[] menuItems;
    /**
     * Selected save slot (0 to 2) in the slot popup; the highlight moves two lines per slot.
     */
    private int menuIndex3;

    // 对话框是否显示是/否选项
    private boolean actionPending;

    // 同一页面可以显示最大消息行数
    private int itemsPerPage;

    // 简介界面
    private boolean hasInfoPages;
    /**
     * Index into Chapters.titles for the chapter screen's heading.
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

    // 存档是否有档
    private boolean[] archiveUsed;
    static HeroData game;
    boolean isDirty;
    boolean running;


    public Image[] iconImages2, battleSprites;

    public static Image arrowImage;

    public Image[] backImages;
    private String[] dialogLines;

    // 刷新各条目后按类别重建物品列表
    private static void rebuildObjectLists() {
        // Two-pass bucket sort: first count items per group and allocate exact-size arrays, then
        // reset the counts and reuse them as write cursors. Kinds 0, 1, 2, 3 and 6 go to
        // firstGroup, 4 to secondGroup, 5 to thirdGroup; any other kind is left only in allItems.
        // For kinds [0, 4, 6, 5] the counts end as [2, 1, 1].
        int i;
        // Every entry is reset and then refreshed, and game.rebuild() runs, before the inventory
        // lists are rebuilt.
        for (i = 0; i < game.entries.length; i++) {
            game.resetEntry(game.entries[i][0]);
            game.refreshEntry(game.entries[i][0]);
        }
        game.rebuild();
        ItemIndex inventory = game.inventory;
        // Cleared first, so allItems stays null when there is no itemData.
        inventory.allItems = null;
        if (inventory.itemData != null) {
            for (i = 0; i < inventory.groupCounts.length; i++)
                inventory.groupCounts[i] = 0;
            inventory.allItems = new Cell[inventory.itemData.length];
            for (i = 0; i < inventory.allItems.length; i++) {
                inventory.allItems[i] = new Cell(inventory.itemData[i][0], inventory.itemData[i][1]);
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
    public static void drawTiledRow(Graphics g, Image full, int x, int y, int w) {
        int width;
        g.setClip(x, y, w, 16);
        width = 1 + w / 16;
        for (int i = 0; i < width; i++) g.drawImage(full, x + i * 16, y, 0);
        Localizer.resetClip(g);
    }

    public static void drawTiledColumn(Graphics g, Image full, int x, int y, int h) {
        // The clip height is fixed at 121 whatever h is; eight 16-pixel tiles span 128 pixels and
        // are cut by the clip.
        g.setClip(x, y, 16, 121);
        for (int i = 0; i < 8; i++) g.drawImage(full, x, y + (i << 4), Graphics.TOP | Graphics.LEFT);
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

    public static void drawProgressBar(Graphics g, int fg, int bg, int x, int y, int w, int h) {
        g.setColor(0x684034);
        // Draws a 4-pixel-wide track of height h, then a 2-pixel marker whose offset is (h - 2) *
        // fg / bg and whose length is (h - 2) / bg. For example, h 42, fg 1 and bg 4 place a
        // 10-pixel marker 11 pixels down. A bg of 0 throws ArithmeticException, and w is not read.
        g.fillRect(x, y, 4, h);
        g.setColor(0x34BFE8);
        g.fillRect(x + 1, y + 1 + (h - 2) * fg / bg, 2, (h - 2) / bg);
    }

    /**
     * 绘制主菜单及其弹出框，内容由currentScreen决定
     */
    private void drawMenuScreen(Graphics grap) {
        // Centres the fixed 176 by 208 panel; the background image sits 22 pixels above it, and a
        // strip of backImages[2] is tiled across the top row.
        int panelX = (screenWidth - 176) / 2, panelY = (screenHeight - 208) / 2;
        grap.drawImage(battleSprites[0], panelX, panelY - 22, 0);
        for (int i = 0; i < screenWidth / 16; i++) {
            grap.drawImage(backImages[2], i * 16, 0, 0);
        }
        drawPanelColored(grap, iconImages2, panelX, panelY, 176, 208, 0xDFD37F);
        // Vertical padding that centres the menu list inside the 208-pixel panel. For example, 5
        // items with lineHeight 20 give (208 - 100) / 2 = 54.
        int pagePadding = (208 - menuItems.length * Localizer.lineHeight) / 2;
        if (currentScreen == 0) {
            for (int i = 0; i < menuItems.length; i++) {
                // The selected item gets a filled bar behind it and a darker text colour.
                if (menuIndex == i) {
                    grap.setColor(0xB0A068);
                    grap.fillRect(panelX + 4, panelY + pagePadding + Localizer.lineHeight * i, 168, Localizer.lineHeight);
                    grap.setColor(0x050064);
                    grap.drawString(menuItems[i], screenWidth >> 1, panelY + pagePadding + Localizer.lineHeight * i, Graphics.HCENTER | Graphics.TOP);
                } else {
                    grap.setColor(0x694D6F);
                    grap.drawString(menuItems[i], screenWidth >> 1, panelY + pagePadding + Localizer.lineHeight * i, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
        // The chapter screen first fills the whole screen black, so it hides the menu panel drawn
        // above.
        if (currentScreen == 50) {
            drawChapterScreen(grap);
        }
        if (currentScreen == 1) {
            int boxWidth = 160;
            int boxHeight = 26;
            int boxX = screenWidth / 2 - boxWidth / 2;
            int boxY = screenHeight / 2 - boxHeight / 2;
            drawPanelColored(grap, iconImages2, boxX, boxY, boxWidth, boxHeight, 0xDFD37F);
            grap.setColor(0);
            if (soundEnabled) {
                grap.drawString("音乐开启", screenWidth / 2, boxY + 3, Graphics.HCENTER | Graphics.TOP);
            } else {
                grap.drawString("音乐关闭", screenWidth / 2, boxY + 3, Graphics.HCENTER | Graphics.TOP);
            }
        }
        if (currentScreen == 2 || currentScreen == 3) {
            // Six lines tall, two per save slot, plus a 3-pixel margin top and bottom. For
            // example, lineHeight 20 gives 126, centred at y 97 on a 320-pixel screen.
            int boxHeight = 6 + 6 * Localizer.lineHeight;
            int boxWidth = 160;
            int boxX = screenWidth / 2 - boxWidth / 2;
            int boxY = screenHeight / 2 - boxHeight / 2;
            drawPanelColored(grap, iconImages2, boxX, boxY, boxWidth, boxHeight, 0xDFD37F);
            grap.setColor(0x96B290);
            grap.fillRect(boxX + 3, boxY + 3 + 2 * Localizer.lineHeight * menuIndex3, boxWidth - 6, 2 * Localizer.lineHeight);
            // Only three slots are drawn, so archiveUsed must hold at least three entries. Each
            // label sits half a line into its two-line band.
            for (int i = 0; i < 3; i++) {
                if (archiveUsed[i]) {
                    grap.setColor(0);
                    grap.drawString(new StringBuffer("存档").append(i + 1).toString(), screenWidth / 2, boxY + 3 + (i << 1) * Localizer.lineHeight + Localizer.lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } else {
                    grap.setColor(0);
                    grap.drawString("无存档", screenWidth / 2, boxY + 3 + (i << 1) * Localizer.lineHeight + Localizer.lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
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
            drawPanelColored(grap, iconImages2, boxX, boxY, boxWidth, boxHeight, 0xDFD37F);
            grap.setColor(0);
            grap.drawString("是否存档？", screenWidth / 2, boxY + 11, Graphics.HCENTER | Graphics.TOP);
            grap.drawString("是", boxX + 15, boxY + boxHeight - 15, Graphics.LEFT | Graphics.BASELINE);
            grap.drawString("否", boxX + boxWidth - 15, boxY + boxHeight - 15, Graphics.RIGHT | Graphics.BASELINE);
        }
        if (currentScreen == 30) {
            int boxHeight = 6 + 6 * Localizer.lineHeight;
            int boxWidth = 160;
            int boxX = screenWidth / 2 - boxWidth / 2;
            int boxY = screenHeight / 2 - boxHeight / 2;
            drawPanelColored(grap, iconImages2, boxX, boxY, boxWidth, boxHeight, 0xDFD37F);
            grap.setColor(0);
            grap.drawString("是否读档？", screenWidth / 2, boxY + 11, Graphics.HCENTER | Graphics.TOP);
            grap.drawString("是", boxX + 15, boxY + boxHeight - 15, Graphics.LEFT | Graphics.BASELINE);
            grap.drawString("否", boxX + boxWidth - 15, boxY + boxHeight - 15, Graphics.RIGHT | Graphics.BASELINE);
        }
        // A 26-pixel-high box fits a single line of text with a 3-pixel top margin.
        if (currentScreen == 10) {
            int boxWidth = 160;
            int boxHeight = 26;
            int boxX = screenWidth / 2 - boxWidth / 2;
            int boxY = screenHeight / 2 - boxHeight / 2;
            drawPanelColored(grap, iconImages2, boxX, boxY, boxWidth, boxHeight, 0xDFD37F);
            grap.setColor(0);
            grap.drawString("存档成功", screenWidth / 2, boxY + 3, Graphics.HCENTER | Graphics.TOP);
        }
        if (currentScreen == 11) {
            int boxWidth = 160;
            int boxHeight = 26;
            int boxX = screenWidth / 2 - boxWidth / 2;
            int boxY = screenHeight / 2 - boxHeight / 2;
            drawPanelColored(grap, iconImages2, boxX, boxY, boxWidth, boxHeight, 0xDFD37F);
            grap.setColor(0);
            grap.drawString("没有存档！", screenWidth / 2, boxY + 3, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * 绘制对话框；mode小于3时框体逐步展开，展开后显示文本
     */
    private void drawDialogBox(Graphics g, int boxX, int boxY, int height, int id) {
        // In the pending-action form, the box always spans the full width and is one line taller,
        // so the yes and no labels fit below the text. The parameter height is used as the box
        // width, id as its height, and the left edge is always 20.
        if (actionPending) {
            drawPanel(g, iconImages2, 20, boxY, height, id + Localizer.lineHeight);
            g.setColor(fogColor);
            for (int i = 0; i < dialogLines.length; i++) {
                g.drawString(dialogLines[i], screenWidth / 2, boxY + 4 + i * Localizer.lineHeight, 17);
            }
            g.drawString("是", 20 + 3, boxY + id + Localizer.lineHeight - 3, Graphics.LEFT | Graphics.BASELINE);
            g.drawString("否", 20 + height - 3, boxY + id + Localizer.lineHeight - 3, Graphics.RIGHT | Graphics.BASELINE);
            return;
        }
        // mode steps the opening animation: 0 or less draws 30 percent of the width, 1 draws 60, 2
        // draws 90, all centred, and the text appears only from 3. For example, height 200 at mode
        // 0 gives width 60 at x 90.
        if (mode <= 0) {
            drawPanel(g, iconImages2, 20 + (height - height * 3 / 10) / 2, boxY, height * 3 / 10, id);
            return;
        }
        if (mode < 2) {
            drawPanel(g, iconImages2, 20 + (height - height * 6 / 10) / 2, boxY, height * 6 / 10, id);
            return;
        }
        if (mode < 3) {
            drawPanel(g, iconImages2, 20 + (height - height * 9 / 10) / 2, boxY, height * 9 / 10, id);
            return;
        }
        drawPanel(g, iconImages2, 20, boxY, height, id);
        g.setColor(fogColor);
        // Anchor 17 is HCENTER | TOP, so each line is centred on the screen and spaced by
        // lineHeight.
        for (int i = 0; i < dialogLines.length; i++) {
            g.drawString(dialogLines[i], screenWidth / 2, boxY + 4 + i * Localizer.lineHeight, 17);
        }
    }

    /**
     * 关于界面
     */
    private void drawAboutScreen(Graphics grap) {
        grap.setColor(0);
        grap.fillRect(0, 0, screenWidth, screenHeight);
        drawPanel(grap, iconImages2, 0, 0, screenWidth, screenHeight);
        // 绘制标题
        Localizer.drawOutlinedString(grap, "关于", (screenWidth >> 1), 10, 0x17451D, 0x72F9B8, 17);
        grap.setColor(0);
        if (aboutLines != null) {
            if (aboutPage < aboutLines.length / itemsPerPage) {
                for (int i = 0 + aboutPage * itemsPerPage; i < 0 + aboutPage * itemsPerPage + itemsPerPage; i++) {
                    grap.drawString(aboutLines[i], screenWidth >> 1, 32 + (i - aboutPage * itemsPerPage) * 22, 17);
                }
            } else {
                for (int i = 0 + aboutPage * itemsPerPage; i < 0 + aboutPage * itemsPerPage + aboutLines.length % itemsPerPage; i++) {
                    grap.drawString(aboutLines[i], screenWidth >> 1, 32 + (i - aboutPage * itemsPerPage) * 22, 17);
                }
            }
        }
        if (hasAboutPages) {
            Localizer.drawOutlinedString(grap, "翻页", 20, screenHeight - 25, 0x17451D, 0x72F9B8, 0);
        }
    }

    /**
     * 简介界面，按分类分页显示
     */
    private void drawChapterScreen(Graphics grap) {
        grap.setColor(0);
        grap.fillRect(0, 0, screenWidth, screenHeight);
        drawPanel(grap, iconImages2, 0, 0, screenWidth, screenHeight);
        Localizer.drawOutlinedString(grap, Chapters.titles[categoryIndex], (screenWidth >> 1), 10, 0x17451D, 0x72F9B8, 17);
        // The title is centred, so placing each arrow 10 pixels plus the full title width from the
        // centre keeps both arrows clear of the text.
        Localizer.drawTransformed(grap, arrowImage, (byte) 4, ((screenWidth >> 1) - 10 - font.stringWidth(Chapters.titles[categoryIndex])), 12);
        Localizer.drawTransformed(grap, arrowImage, (byte) 7, ((screenWidth >> 1) + 10 + font.stringWidth(Chapters.titles[categoryIndex])), 12);
        if (hintTexts != null) {
            // Uses the same full-page and remainder paging as the about screen, with outlined text
            // left-aligned at x 20.
            if (infoPage < hintTexts.length / itemsPerPage) {
                for (int i = 0 + infoPage * itemsPerPage; i < 0 + infoPage * itemsPerPage + itemsPerPage; i++) {
                    Localizer.drawOutlinedString(grap, hintTexts[i], 20, 32 + (i - infoPage * itemsPerPage) * 22, 0xE98213, 0, 0);
                }
            } else {
                for (int i = 0 + infoPage * itemsPerPage; i < 0 + infoPage * itemsPerPage + hintTexts.length % itemsPerPage; i++) {
                    Localizer.drawOutlinedString(grap, hintTexts[i], 20, 32 + (i - infoPage * itemsPerPage) * 22, 0xE98213, 0, 0);
                }
            }

        }
        grap.setColor(0);
        // 绘制“更多”提示
        if (hasInfoPages) {
            Localizer.drawOutlinedString(grap, "更多", 20, screenHeight - 25, 0x17451D, 0x72F9B8, 0);
        }
    }

    /**
     * 逐行绘制半透明黑色遮罩，透明度取自alphaLevel
     */
    public static final void drawRgbFade(Graphics g, int x, int extra, int y, int width, int height) {

        int count = width;
        int rgb = 0;
        int[] array = new int[count << 2];
        int i = 0;
        while (i < count) {
            // Alpha 128 - (-127 + alphaLevel) works out to 255 - alphaLevel; the colour is black
            // because rgb is 0.
            int pixel = rgb | (128 - (-127 + alphaLevel)) << 24;
            array[i] = pixel;
            array[i] = pixel;
            array[i] = pixel;
            array[i] = pixel;
            ++i;
        }
        // Draws one pixel row at a time from the left edge, with processAlpha set to true so the
        // colour underneath shows through.
        for (int j = y; j < y + height; ++j) {
            int rows;
            g.drawRGB(array, 0, width, 0, j, width, ((rows = y + height - (j - y)) > 1) ? 1 : rows,
                    true);
        }
    }

    /**
     * 加载界面
     */
    private void drawLoadingScreen(Graphics grap) {
        grap.setColor(0);
        grap.fillRect(0, 0, screenWidth, screenHeight);
        if (hintLines != null) {
            grap.setColor(0xffffff);
            for (int i = 0; i < hintLines.length; i++) {
                // The x offset centres a block two characters narrower than the screen. For
                // example, charWidth 12 on a 240-pixel screen fits 20 characters, so the block is
                // 18 * 12 = 216 pixels wide at x 12.
                drawHintText(grap, hintLines[i], (screenWidth - (screenWidth / Localizer.charWidth - 2) * Localizer.charWidth) / 2, 50 + i * 20, -1, 0xff0000, hintLines[i].length());

            }
        }
        grap.setColor(0xffffff);
        // cursorY % 3 cycles the label through one, two and three dots.
        if (cursorY % 3 == 0) {
            grap.drawString("加载中.", screenWidth / 2 - Localizer.charWidth, screenHeight - 50, Graphics.LEFT | Graphics.BASELINE);
        }
        if (cursorY % 3 == 1) {
            grap.drawString("加载中..", screenWidth / 2 - Localizer.charWidth, screenHeight - 50, Graphics.LEFT | Graphics.BASELINE);
        }
        if (cursorY % 3 == 2) {
            grap.drawString("加载中...", screenWidth / 2 - Localizer.charWidth, screenHeight - 50, Graphics.LEFT | Graphics.BASELINE);

        }
        grap.setColor(0xB5BDC8);
        // A 3-pixel grey track, then a 2-pixel and a 1-pixel coloured row, both screenWidth *
        // cursorY / 10 wide. For example, cursorY 5 fills 120 of 240 pixels.
        grap.fillRect(0, screenHeight - 40, screenWidth, 3);
        grap.setColor(0x6cff);
        grap.fillRect(0, screenHeight - 40, screenWidth * cursorY / 10, 2);
        grap.setColor(0x45A3);
        grap.fillRect(0, screenHeight - 40 + 2, screenWidth * cursorY / 10, 1);
    }

}
