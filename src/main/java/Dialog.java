/*
 * The party menu of subState 12, opened by the left soft key on the map. A column of five pages
 * (status, equipment, skills, items, tasks) beside a header with the chosen hero and the party's
 * money. Up/down choose the page, OK or fire enter it, back leaves it and, from the column,
 * returns to the map (canvas.setSubState(11)). Left/right change the hero, or on the item page the
 * bag group.
 */
import javax.microedition.lcdui.Graphics;

public final class Dialog {

    private static final int STATUS = 0, EQUIPMENT = 1, SKILLS = 2, ITEMS = 3, TASKS = 4;
    /** List rows visible at once, 24 pixels apart, as in TaskPanel. */
    private static final int ROWS = 3;

    private GameCanvas canvas;
    /** 0 chooses the page, 1 works inside it, 2 chooses the hero an item is used on. */
    private int focus;
    private int page, hero, group, cursor, top, target;
    private String message;
    private int messageTicks;

    Dialog(GameCanvas canvas) {
        this.canvas = canvas;
        Navigation.backRequested = false;
        GameCanvas.game.taskPanel.loadSayLines();
        GameCanvas.rebuildObjectLists();
    }

    void update() {
        HeroData game = GameCanvas.game;
        if (messageTicks > 0) {
            messageTicks--;
        }
        // Inside the task page the keys belong to TaskPanel, which asks to go back through
        // Navigation; back leaves as well.
        if (focus == 1 && page == TASKS) {
            if (GameCanvas.backPressed) {
                GameCanvas.resetKeyStates();
                game.taskPanel.active = false;
                focus = 0;
                return;
            }
            game.taskPanel.handleKey();
            if (Navigation.backRequested) {
                Navigation.backRequested = false;
                focus = 0;
            }
            return;
        }
        boolean select = GameCanvas.okPressed || GameCanvas.actionPressed;
        if (GameCanvas.backPressed) {
            GameCanvas.resetKeyStates();
            if (focus == 0) {
                canvas.setSubState(11);
            } else {
                focus--;
            }
            return;
        }
        if (focus == 2) {
            if (GameCanvas.upPressed || GameCanvas.downPressed) {
                target = (target + (GameCanvas.upPressed ? game.partyIds.length - 1 : 1)) % game.partyIds.length;
                GameCanvas.resetKeyStates();
            } else if (select) {
                GameCanvas.resetKeyStates();
                useItem(target);
                focus = 1;
            }
            return;
        }
        if (GameCanvas.leftPressed || GameCanvas.rightPressed) {
            int step = GameCanvas.leftPressed ? -1 : 1;
            GameCanvas.resetKeyStates();
            if (page == ITEMS) {
                group = (group + 3 + step) % 3;
            } else {
                hero = (hero + game.partyIds.length + step) % game.partyIds.length;
            }
            cursor = 0;
            top = 0;
            messageTicks = 0;
            return;
        }
        if (focus == 0) {
            if (GameCanvas.upPressed || GameCanvas.downPressed) {
                page = (page + (GameCanvas.upPressed ? 4 : 1)) % 5;
                GameCanvas.resetKeyStates();
                cursor = 0;
                top = 0;
                messageTicks = 0;
            } else if (select) {
                GameCanvas.resetKeyStates();
                if (page == TASKS) {
                    Navigation.backRequested = false;
                    game.taskPanel.open();
                    focus = 1;
                } else if (page != STATUS) {
                    focus = 1;
                }
            }
            return;
        }
        if (GameCanvas.upPressed || GameCanvas.downPressed) {
            moveRow(GameCanvas.upPressed ? -1 : 1);
            GameCanvas.resetKeyStates();
            messageTicks = 0;
        } else if (select) {
            GameCanvas.resetKeyStates();
            if (rowCount() == 0) {
                return;
            }
            if (page == EQUIPMENT) {
                upgrade();
            } else if (page == SKILLS) {
                upgradeSkill();
            } else if (page == ITEMS) {
                Cell item = groupItems()[cursor];
                if (item.kind > 2) {
                    showMessage("无法使用");
                } else if (item.wholeParty) {
                    useItem(-1);
                } else {
                    target = 0;
                    focus = 2;
                }
            }
        }
    }

    void draw(Graphics g) {
        int x = (GameCanvas.screenWidth - 176) / 2;
        int y = (GameCanvas.screenHeight - 208) / 2;
        Localizer.resetClip(g);
        g.setColor(0xDFD37F);
        g.fillRect(x, y, 176, 208);
        drawPage(g, x, y);
        // The frame goes on last: the bars of the page run under its right edge.
        GameCanvas.drawFullPanel(g, canvas.panelTiles, x, y, 176, 208);
        if (focus == 2) {
            drawTargets(g, x, y);
        }
    }

    private void drawPage(Graphics g, int x, int y) {
        HeroData game = GameCanvas.game;
        int heroId = game.partyIds[hero];

        // Header: portrait, name, level and the party's money.
        g.drawImage(canvas.portraitImages[heroId], x + 8, y + 8, Graphics.LEFT | Graphics.TOP);
        g.drawImage(canvas.heroNameImages[heroId], x + 60, y + 10, Graphics.LEFT | Graphics.TOP);
        g.drawImage(canvas.levelImage, x + 60, y + 38, Graphics.LEFT | Graphics.TOP);
        g.drawImage(GameCanvas.moneyIcon, x + 104, y + 38, Graphics.LEFT | Graphics.TOP);
        g.setColor(0);
        g.drawString(String.valueOf(game.getLevel(heroId)), x + 62 + canvas.levelImage.getWidth(), y + 36, Graphics.LEFT | Graphics.TOP);
        g.drawString(String.valueOf(game.money), x + 158, y + 36, Graphics.RIGHT | Graphics.TOP);

        // Page column.
        for (int i = 0; i < 5; i++) {
            if (i == page) {
                g.setColor(focus == 0 ? 0xB0A068 : 0x684034);
                g.fillRect(x + 4, y + 64 + i * 24, 40, 24);
            }
            g.drawImage(canvas.pageIcons[i], x + 24, y + 76 + i * 24, Graphics.HCENTER | Graphics.VCENTER);
        }

        if (page == TASKS) {
            game.taskPanel.paint(g, x, y);
            return;
        }

        // Title bar: the hero's name, or the three bag groups, between left/right arrows.
        g.setColor(0x1A4E32);
        g.fillRect(x + 46, y + 63, 126, 25);
        if (page == ITEMS) {
            for (int i = 0; i < 3; i++) {
                if (i == group) {
                    g.setColor(0xB0A068);
                    g.fillRect(x + 66 + i * 32, y + 65, 24, 21);
                }
                g.drawImage(canvas.bagGroupIcons[i], x + 78 + i * 32, y + 75, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            g.setColor(0xE4ECDC);
            g.drawString(game.names[heroId], x + 109, y + 66, Graphics.HCENTER | Graphics.TOP);
        }
        Localizer.drawTransformed(g, GameCanvas.arrowImage, (byte) 4, x + 50, y + 67);
        Localizer.drawTransformed(g, GameCanvas.arrowImage, (byte) 7, x + 156, y + 67);

        if (page == STATUS) {
            g.setColor(0);
            g.drawString("生命 " + game.getHp(heroId) + "/" + game.getMaxHp(heroId), x + 50, y + 90, Graphics.LEFT | Graphics.TOP);
            g.drawString("真气 " + game.getMp(heroId) + "/" + game.getMaxMp(heroId), x + 50, y + 114, Graphics.LEFT | Graphics.TOP);
            g.drawString("攻击 " + game.getAttack(heroId), x + 50, y + 138, Graphics.LEFT | Graphics.TOP);
            g.drawString("防御 " + game.getDefense(heroId), x + 112, y + 138, Graphics.LEFT | Graphics.TOP);
            g.drawString("暴击 " + game.getCritRate(heroId), x + 50, y + 162, Graphics.LEFT | Graphics.TOP);
            g.drawString("速度 " + game.getSpeed(heroId), x + 112, y + 162, Graphics.LEFT | Graphics.TOP);
            return;
        }

        int count = rowCount();
        String text = null;
        for (int i = 0; i < ROWS && top + i < count; i++) {
            int row = top + i;
            int rowY = y + 88 + i * 24;
            if (focus > 0 && row == cursor) {
                GameCanvas.fillHighlightBar(g, x + 47, rowY);
            }
            g.setColor(0);
            if (page == EQUIPMENT) {
                CharacterStats item = game.equipmentItems[game.findHeroIndex(heroId)][row];
                g.drawImage(canvas.equipSlotIcons[row], x + 50, rowY + 4, Graphics.LEFT | Graphics.TOP);
                g.drawString(item.name, x + 70, rowY + 2, Graphics.LEFT | Graphics.TOP);
                if (row == cursor) {
                    text = GameDataTables.describeEquipment(item);
                }
            } else if (page == SKILLS) {
                SkillCost skill = game.skills[heroId][row];
                g.drawString(skill.name, x + 50, rowY + 2, Graphics.LEFT | Graphics.TOP);
                // An unlearned skill (level -1) shows no level.
                if (skill.level >= 0) {
                    g.drawImage(canvas.levelImage, x + 130, rowY + 4, Graphics.LEFT | Graphics.TOP);
                    g.drawString(String.valueOf(skill.level), x + 158, rowY + 2, Graphics.RIGHT | Graphics.TOP);
                }
                if (row == cursor) {
                    text = GameDataTables.describeSkill(skill, false) + skill.description;
                }
            } else {
                Cell item = groupItems()[row];
                g.drawString(item.name, x + 50, rowY + 2, Graphics.LEFT | Graphics.TOP);
                g.drawString("x" + item.count, x + 158, rowY + 2, Graphics.RIGHT | Graphics.TOP);
                if (row == cursor) {
                    text = GameDataTables.describeConsumable(item);
                }
            }
        }
        if (count > 0) {
            GameCanvas.drawProgressBar(g, cursor, count, x + 167, y + 88, 4, 72);
        }
        if (messageTicks > 0) {
            text = message;
        }
        if (text != null) {
            GameCanvas.drawFrameBar(g, x + 46, y + 160);
            GameCanvas.drawScrollingText(g, 0xE4ECDC, text, x + 47, y + 162, 124, Localizer.lineHeight);
        }
    }

    /** Choosing the hero for an item: names with the value the item restores (mp or hp). */
    private void drawTargets(Graphics g, int x, int y) {
        HeroData game = GameCanvas.game;
        boolean mp = groupItems()[cursor].kind == 1;
        int n = game.partyIds.length;
        GameCanvas.drawPanel(g, canvas.panelTiles, x + 20, y + 70, 136, 16 + n * 24);
        for (int i = 0; i < n; i++) {
            int id = game.partyIds[i];
            int rowY = y + 78 + i * 24;
            if (i == target) {
                g.setColor(0xB0A068);
                g.fillRect(x + 24, rowY, 128, 24);
            }
            g.setColor(0);
            g.drawString(game.names[id], x + 28, rowY + 2, Graphics.LEFT | Graphics.TOP);
            g.drawString(mp ? game.getMp(id) + "/" + game.getMaxMp(id) : game.getHp(id) + "/" + game.getMaxHp(id),
                    x + 148, rowY + 2, Graphics.RIGHT | Graphics.TOP);
        }
    }

    private int rowCount() {
        HeroData game = GameCanvas.game;
        if (page == EQUIPMENT) {
            return HeroData.equipmentSlotCount;
        }
        if (page == SKILLS) {
            return game.skills[game.partyIds[hero]].length;
        }
        if (page == ITEMS) {
            // allItems is null when the bag is empty; the counts are then not rebuilt.
            return game.inventory.allItems == null ? 0 : game.inventory.groupCounts[group];
        }
        return 0;
    }

    private Cell[] groupItems() {
        Inventory inventory = GameCanvas.game.inventory;
        return group == 0 ? inventory.firstGroup : group == 1 ? inventory.secondGroup : inventory.thirdGroup;
    }

    /** Moves the list cursor, wrapping, and scrolls the three visible rows with it. */
    private void moveRow(int step) {
        int count = rowCount();
        if (count == 0) {
            return;
        }
        cursor = (cursor + count + step) % count;
        keepCursorVisible(count);
    }

    private void keepCursorVisible(int count) {
        if (cursor >= count) {
            cursor = count - 1;
        }
        if (cursor < 0) {
            cursor = 0;
        }
        if (cursor < top) {
            top = cursor;
        } else if (cursor >= top + ROWS) {
            top = cursor - ROWS + 1;
        }
        if (top > 0 && top + ROWS > count) {
            top = Math.max(0, count - ROWS);
        }
    }

    /**
     * Upgrades the chosen equipment to the next id of its row of zb_data, when the hero has the
     * level and the party the money its text asks (a level of 100 or more is the top one).
     */
    private void upgrade() {
        HeroData game = GameCanvas.game;
        int heroId = game.partyIds[hero];
        CharacterStats item = game.equipmentItems[game.findHeroIndex(heroId)][cursor];
        if (pay(item.level >= 100, item.level, item.goldCost)) {
            game.setEquipmentId(heroId, cursor, item.dataIndex + 1);
        }
    }

    /**
     * Raises the chosen skill of game.skills one level, as describeSkill tells: from -1 (unlearned)
     * to 0 learns it, free, at its learnLevel; a learned one costs upgradeCost, up to
     * its maxLevel. rebuildSkills then lists it in learnedSkills, which battles offer.
     */
    private void upgradeSkill() {
        HeroData game = GameCanvas.game;
        int heroId = game.partyIds[hero];
        SkillCost skill = game.skills[heroId][cursor];
        if (pay(skill.level >= skill.maxLevel, skill.learnLevel, skill.level < 0 ? 0 : skill.upgradeCost)) {
            HeroData.skillLevels[heroId][cursor]++;
            game.rebuildSkills(heroId);
        }
    }

    /** Takes cost from the party's money and returns true, or shows why the upgrade is refused. */
    private boolean pay(boolean maxed, int requiredLevel, int cost) {
        HeroData game = GameCanvas.game;
        if (maxed) {
            showMessage("达到最高级");
        } else if (game.getLevel(game.partyIds[hero]) < requiredLevel) {
            showMessage("人物等级不足");
        } else if (game.money < cost) {
            showMessage("金钱不足");
        } else {
            game.money -= cost;
            showMessage("升级成功");
            return true;
        }
        return false;
    }

    /**
     * Uses the chosen bag item on hero index index of partyIds, or on every hero when index
     * is -1, through HeroData.applyEffect. One is taken from the bag only if a value changed.
     */
    private void useItem(int index) {
        HeroData game = GameCanvas.game;
        Cell item = groupItems()[cursor];
        boolean used = false;
        for (int i = 0; i < game.partyIds.length; i++) {
            if (index >= 0 && i != index) {
                continue;
            }
            int id = game.partyIds[i];
            int hp = game.getHp(id);
            int mp = game.getMp(id);
            game.applyEffect(item, i);
            if (hp != game.getHp(id) || mp != game.getMp(id)) {
                used = true;
            }
        }
        if (used) {
            game.inventory.removeItem(item.typeId, 1);
            GameCanvas.rebuildObjectLists();
            keepCursorVisible(rowCount());
        } else {
            showMessage("无效");
        }
    }

    private void showMessage(String text) {
        message = text;
        messageTicks = 30;
    }
}
