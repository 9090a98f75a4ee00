/*
 * The shop and VIP panels of subStates 30 and 31. Modes 0 and 1 are the medicine merchant's two
 * stocks (UpgradeTable lists), bought with the party's money (HeroData.money); mode 2 is the VIP
 * screen, whose five challenges are the fixed battles 100..104 and whose level is
 * HeroData.pendingCount. The panel closes by setting GameCanvas.panelClosing to 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel {

    /**
     * Enemy id and level of each VIP challenge, as startBattle builds battle types 100..104.
     */
    private static final int[][] challenges = {
            {20, 30}, {26, 50}, {27, 70}, {23, 90}, {21, 99}
    };
    private static final String[] numerals = {"一", "二", "三", "四", "五"};
    private static final int ROWS = 5;

    private GameCanvas canvas;
    private Image[] panelTiles;
    private Cell[] goods;
    private int cursor, top, rowCount;
    private String message;
    private int messageTicks;

    MenuPanel(GameCanvas canvas, Image[] panelTiles, int mode) {
        this.canvas = canvas;
        this.panelTiles = panelTiles;
        // Mode 2 has no UpgradeTable list, so goods stays null there.
        UpgradeTable table = new UpgradeTable(mode);
        if (table.nodes != null) {
            goods = table.nodes[0];
        }
        rowCount = mode == 2 ? challenges.length : goods == null ? 0 : goods.length;
    }

    /** Shop keys: up/down choose, OK or fire buys one, back leaves. */
    void update() {
        tickMessage();
        if (moveCursor()) {
            return;
        }
        if (GameCanvas.okPressed || GameCanvas.actionPressed) {
            GameCanvas.resetKeyStates();
            if (rowCount == 0) {
                return;
            }
            Cell item = goods[cursor];
            if (GameCanvas.game.money < item.price) {
                showMessage("金钱不足");
            } else {
                GameCanvas.game.money -= item.price;
                GameCanvas.game.inventory.addItem(item.typeId, 1);
                showMessage("购买成功");
            }
        }
    }

    /**
     * VIP keys: up/down choose, OK or fire starts the next challenge, back leaves. The battle
     * starts as the canvas starts a fixed one: battleType picks the enemy, isDirty makes
     * startBattle use it, running makes resolveScene return to the map whatever the outcome, and
     * battleFlash runs the flash into state 45.
     */
    void updateSecondary() {
        tickMessage();
        if (moveCursor()) {
            return;
        }
        if (GameCanvas.okPressed || GameCanvas.actionPressed) {
            GameCanvas.resetKeyStates();
            int level = GameCanvas.game.pendingCount;
            if (cursor < level) {
                showMessage("已挑战成功");
            } else if (cursor > level) {
                showMessage("未开启");
            } else {
                canvas.battleType = 100 + cursor;
                canvas.isDirty = true;
                canvas.running = true;
                canvas.beastChallenge = false;
                canvas.battleFlash = true;
                canvas.syncPlayerPosition();
                GameCanvas.panelClosing = 1;
            }
        }
    }

    /** VIP screen. */
    void draw(Graphics g) {
        int x = (GameCanvas.screenWidth - 176) / 2;
        int y = (GameCanvas.screenHeight - 208) / 2;
        int level = GameCanvas.game.pendingCount;
        GameCanvas.drawPanel(g, panelTiles, x, y, 176, 208);
        g.setColor(0);
        g.drawString("VIP等级 " + level, GameCanvas.screenWidth >> 1, y + 10, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < ROWS && top + i < rowCount; i++) {
            int row = top + i;
            int rowY = y + 36 + i * 24;
            if (row == cursor) {
                GameCanvas.fillHighlightBar(g, x + 26, rowY);
            }
            g.setColor(row > level ? 0x694D6F : 0);
            g.drawString("挑战" + numerals[row] + " " + GameDataTables.monsterNames[challenges[row][0]],
                    x + 30, rowY + 2, Graphics.LEFT | Graphics.TOP);
            if (row < level) {
                g.drawImage(GameCanvas.finishImage, x + 146, rowY + 2, Graphics.RIGHT | Graphics.TOP);
            } else {
                g.drawString(challenges[row][1] + "级", x + 146, rowY + 2, Graphics.RIGHT | Graphics.TOP);
            }
        }
        String text;
        if (cursor < level) {
            text = "已挑战成功";
        } else if (cursor > level) {
            text = "未开启";
        } else {
            text = "挑战" + GameDataTables.monsterNames[challenges[cursor][0]];
        }
        drawFooter(g, x, y, text);
    }

    /** Shop. */
    void drawOverlay(Graphics g) {
        int x = (GameCanvas.screenWidth - 176) / 2;
        int y = (GameCanvas.screenHeight - 208) / 2;
        GameCanvas.drawPanel(g, panelTiles, x, y, 176, 208);
        g.drawImage(GameCanvas.moneyIcon, x + 12, y + 10, Graphics.LEFT | Graphics.TOP);
        g.setColor(0);
        g.drawString("金钱 " + GameCanvas.game.money, x + 164, y + 10, Graphics.RIGHT | Graphics.TOP);
        for (int i = 0; i < ROWS && top + i < rowCount; i++) {
            int row = top + i;
            int rowY = y + 36 + i * 24;
            if (row == cursor) {
                GameCanvas.fillHighlightBar(g, x + 26, rowY);
            }
            g.setColor(0);
            g.drawString(goods[row].name, x + 30, rowY + 2, Graphics.LEFT | Graphics.TOP);
            g.drawString(String.valueOf(goods[row].price), x + 146, rowY + 2, Graphics.RIGHT | Graphics.TOP);
        }
        if (rowCount > 0) {
            Cell item = goods[cursor];
            drawFooter(g, x, y, GameDataTables.describeConsumable(item)
                    + "拥有" + GameCanvas.game.inventory.getItemCount(item.typeId));
        }
    }

    void close() {
        canvas = null;
        panelTiles = null;
        goods = null;
    }

    /** Scrollbar, and the text bar that shows the row's description or the last message. */
    private void drawFooter(Graphics g, int x, int y, String text) {
        if (rowCount > 0) {
            GameCanvas.drawProgressBar(g, cursor, rowCount, x + 152, y + 36, 4, ROWS * 24);
        }
        GameCanvas.drawFrameBar(g, x + 25, y + 164);
        GameCanvas.drawScrollingText(g, 0xE4ECDC, messageTicks > 0 ? message : text, x + 26, y + 166,
                124, Localizer.lineHeight);
    }

    /** Up and down wrap over the rows and scroll the five visible ones; back closes the panel. */
    private boolean moveCursor() {
        if (GameCanvas.backPressed) {
            GameCanvas.resetKeyStates();
            GameCanvas.panelClosing = 1;
            return true;
        }
        if (rowCount == 0) {
            return false;
        }
        if (GameCanvas.upPressed) {
            GameCanvas.resetKeyStates();
            cursor = cursor == 0 ? rowCount - 1 : cursor - 1;
        } else if (GameCanvas.downPressed) {
            GameCanvas.resetKeyStates();
            cursor = cursor == rowCount - 1 ? 0 : cursor + 1;
        } else {
            return false;
        }
        if (cursor < top) {
            top = cursor;
        } else if (cursor >= top + ROWS) {
            top = cursor - ROWS + 1;
        }
        messageTicks = 0;
        return true;
    }

    private void showMessage(String text) {
        message = text;
        messageTicks = 30;
    }

    private void tickMessage() {
        if (messageTicks > 0) {
            messageTicks--;
        }
    }
}
