/*
 * A whole battle, state 46 of the canvas: the party against the enemy rows of startBattle, turn by
 * turn. partyBeaten is true when the party was beaten, which is how resolveScene reads it.
 */
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BattleScene {

    // Phases: a living hero picks a command, a skill, an item or a target; then everyone acts, one
    // message each; END shows the result before state 47.
    private static final int COMMAND = 0, SKILL = 1, ITEM = 2, TARGET = 3, ACTION = 4, END = 5;
    private static final String[] COMMANDS = {"攻击", "技能", "物品"};
    // Enemy sprite actions: standing and attacking, facing down towards the party.
    private static final int STAND = 5, ATTACK = 10;
    // Ticks a message stays before the next action (50 ms each); a confirm key skips the rest.
    private static final int MESSAGE_TICKS = 20;

    boolean partyBeaten;

    private final GameCanvas canvas;
    private final int[] heroIds;
    private final int[][] enemies;
    private HeroData game;
    private int heroCount, enemyCount;
    private String[] heroNames, enemyNames;
    private int[] enemyHp, enemyAttack, enemyDefense, enemySpeed, enemyX, enemyY;
    private Sprite[] enemySprites;
    // Per hero: command (index into COMMANDS), skill index in learnedSkills, item, target index.
    private int[] command, skill, target;
    private Cell[] item;
    private Cell[] bagItems;
    // Units in acting order: 0..heroCount-1 are heroes, the rest enemies.
    private int[] order;
    private int phase, hero, cursor, step, wait;
    private boolean targetEnemies;
    private String message = "";

    /**
     * heroIds are companion ids; each enemy row is {enemyId, level, areaType}. dataLoaded is always
     * true when startBattle calls this and changes nothing here.
     */
    BattleScene(GameCanvas canvas, int[] heroIds, int[][] enemies, boolean dataLoaded) {
        this.canvas = canvas;
        this.heroIds = heroIds;
        this.enemies = enemies;
    }

    void init(HeroData game, int heroCount, int enemyCount) {
        this.game = game;
        this.heroCount = heroCount;
        this.enemyCount = enemyCount;
        heroNames = new String[heroCount];
        command = new int[heroCount];
        skill = new int[heroCount];
        target = new int[heroCount];
        item = new Cell[heroCount];
        enemyNames = new String[enemyCount];
        enemyHp = new int[enemyCount];
        enemyAttack = new int[enemyCount];
        enemyDefense = new int[enemyCount];
        enemySpeed = new int[enemyCount];
        enemyX = new int[enemyCount];
        enemyY = new int[enemyCount];
        enemySprites = new Sprite[enemyCount];
    }

    /** Hero numbers stay in HeroData (hp and mp are read and written there); only names are kept. */
    void loadHeroes() {
        for (int i = 0; i < heroCount; i++) {
            heroNames[i] = GameDataTables.companionNames[heroIds[i]];
        }
    }

    /**
     * No table holds enemy numbers, so they grow with the row's level; the fixed story enemies
     * (areaType 10 and up) get three times the hp. Level 1 gives hp 35, attack 12, defense 2.
     */
    void loadEnemies() {
        for (int j = 0; j < enemyCount; j++) {
            int level = enemies[j][1];
            enemyNames[j] = GameDataTables.monsterNames[enemies[j][0]];
            enemyHp[j] = (20 + 15 * level) * (enemies[j][2] >= 10 ? 3 : 1);
            enemyAttack[j] = 8 + 4 * level;
            enemyDefense[j] = 2 * level;
            enemySpeed[j] = 8 + level / 5;
            String[] paths = GameCanvas.getSpritePaths(enemies[j][0]);
            enemySprites[j] = new Sprite(paths[0], paths[1]);
            enemySprites[j].setAction(STAND);
        }
    }

    /** Enemies stand in a row across the top, evenly spaced. */
    void layoutUnits() {
        for (int j = 0; j < enemyCount; j++) {
            enemyX[j] = GameCanvas.screenWidth * (2 * j + 1) / (2 * enemyCount);
            enemyY[j] = 96;
        }
    }

    /** Shows the opening message; the first round of commands follows it. */
    void start() {
        order = new int[0];
        step = 0;
        phase = ACTION;
        say("战斗开始");
    }

    void update() {
        for (int j = 0; j < enemyCount; j++) {
            enemySprites[j].update();
            if (enemySprites[j].finished) {
                enemySprites[j].setAction(STAND);
            }
        }
        boolean ok = GameCanvas.actionPressed || GameCanvas.okPressed;
        if (phase >= ACTION) {
            if (wait > 0 && !ok) {
                wait--;
                return;
            }
            GameCanvas.resetKeyStates();
            if (phase == END) {
                canvas.setState(47);
            } else {
                nextAction();
            }
            return;
        }
        boolean previous = GameCanvas.upPressed || GameCanvas.leftPressed;
        int n = phase == TARGET ? (targetEnemies ? enemyCount : heroCount) : rowCount();
        if (previous) {
            cursor = (cursor + n - 1) % n;
        }
        if (GameCanvas.downPressed || GameCanvas.rightPressed) {
            cursor = (cursor + 1) % n;
        }
        // A fallen enemy cannot be picked: the cursor moves on in the direction pressed.
        while (phase == TARGET && targetEnemies && enemyHp[cursor] <= 0) {
            cursor = (cursor + (previous ? n - 1 : 1)) % n;
        }
        if (ok) {
            confirm();
        } else if (GameCanvas.backPressed && phase != COMMAND) {
            cursor = command[hero];
            phase = COMMAND;
        }
        GameCanvas.resetKeyStates();
    }

    private void confirm() {
        if (phase == COMMAND) {
            command[hero] = cursor;
            if (cursor == 0) {
                chooseTarget(true);
            } else if (cursor == 1 && skills().length > 0) {
                cursor = 0;
                phase = SKILL;
            } else if (cursor == 2) {
                bagItems = usableItems();
                if (bagItems.length > 0) {
                    cursor = 0;
                    phase = ITEM;
                }
            }
        } else if (phase == SKILL) {
            SkillCost s = skills()[cursor];
            if (dew() >= 0 || game.getMp(heroIds[hero]) >= s.mpCost) {
                skill[hero] = cursor;
                // targetKind 0 hurts enemies; 1 heals and 4 revives heroes.
                chooseTarget(s.targetKind == 0);
            } else {
                message = "真气不足";
            }
        } else if (phase == ITEM) {
            item[hero] = bagItems[cursor];
            chooseTarget(false);
        } else {
            target[hero] = cursor;
            nextHero();
        }
    }

    private void chooseTarget(boolean enemySide) {
        targetEnemies = enemySide;
        cursor = 0;
        while (enemySide && enemyHp[cursor] <= 0) {
            cursor++;
        }
        phase = TARGET;
    }

    /** Moves to the next living hero's command; after the last one the round is played out. */
    private void nextHero() {
        do {
            hero++;
        } while (hero < heroCount && game.getHp(heroIds[hero]) <= 0);
        cursor = 0;
        phase = COMMAND;
        if (hero < heroCount) {
            return;
        }
        // Every unit acts once per round, the fastest first (insertion sort by speed).
        order = new int[heroCount + enemyCount];
        for (int a = 0; a < order.length; a++) {
            int k = a;
            while (k > 0 && speed(order[k - 1]) < speed(a)) {
                order[k] = order[k - 1];
                k--;
            }
            order[k] = a;
        }
        step = 0;
        wait = 0;
        phase = ACTION;
    }

    private int speed(int unit) {
        return unit < heroCount ? game.getSpeed(heroIds[unit]) : enemySpeed[unit - heroCount];
    }

    /** Ends the battle when a side is down, else lets the next living unit act or starts a round. */
    private void nextAction() {
        if (finish()) {
            return;
        }
        while (step < order.length) {
            int unit = order[step++];
            if (unit < heroCount && game.getHp(heroIds[unit]) > 0) {
                heroAct(unit);
                return;
            }
            if (unit >= heroCount && enemyHp[unit - heroCount] > 0) {
                enemyAct(unit - heroCount);
                return;
            }
        }
        hero = -1;
        nextHero();
    }

    /**
     * partyBeaten = true when every hero is down (the party lost), false when every enemy is down. A win
     * adds experience and money; each time exp reaches the
     * amount the first hero's level needs, it is spent and the whole party goes up one level.
     */
    private boolean finish() {
        boolean heroesDown = true, enemiesDown = true;
        for (int i = 0; i < heroCount; i++) {
            if (game.getHp(heroIds[i]) > 0) {
                heroesDown = false;
            }
        }
        for (int j = 0; j < enemyCount; j++) {
            if (enemyHp[j] > 0) {
                enemiesDown = false;
            }
        }
        if (!heroesDown && !enemiesDown) {
            return false;
        }
        partyBeaten = heroesDown;
        phase = END;
        if (heroesDown) {
            say("全军覆没");
            return true;
        }
        int exp = 0, money = 0;
        for (int j = 0; j < enemyCount; j++) {
            exp += 2 + 2 * enemies[j][1];
            money += 10 + 5 * enemies[j][1];
        }
        game.exp += exp;
        game.money += money;
        String text = "胜利！经验" + exp + " 金钱" + money;
        while (game.exp >= game.getRequiredExp(heroIds[0])) {
            game.exp -= game.getRequiredExp(heroIds[0]);
            int level = game.getLevel(heroIds[0]) + 1;
            for (int i = 0; i < heroCount; i++) {
                game.updateLevel(heroIds[i], level);
            }
            text = text + " 升级";
        }
        say(text);
        return true;
    }

    private void heroAct(int actor) {
        int id = heroIds[actor];
        int power = game.getAttack(id);
        int kind = 0, count = 1;
        String what = COMMANDS[0];
        if (command[actor] == 1) {
            SkillCost s = skills(id)[skill[actor]];
            int dewId = dew();
            int mp = game.getMp(id) - (dewId < 0 ? s.mpCost : 0);
            if (mp < 0) {
                say(heroNames[actor] + "真气不足");
                return;
            }
            // removeItem passes over -1, when no dew paid.
            game.inventory.removeItem(dewId, 1);
            // effectPercent is the skill's percentage: of the attack for a damaging skill, of the
            // maximum for a healing or reviving one; skill 7 turns all the 真气 left into damage.
            if (s.typeId == 7) {
                power += mp;
                mp = 0;
            } else {
                power = s.targetKind == 0 ? power * s.effectPercent / 100 : s.effectPercent;
            }
            game.setMp(id, mp);
            kind = s.targetKind;
            count = s.targetCount;
            what = s.name;
        } else if (command[actor] == 2) {
            Cell c = item[actor];
            if (game.inventory.getItemCount(c.typeId) > 0) {
                // A whole-party item acts on every hero. applyEffect takes the hero's place in
                // partyIds, not the companion id.
                for (int i = 0; i < heroCount; i++) {
                    int place = 0;
                    while (game.partyIds[place] != heroIds[i]) {
                        place++;
                    }
                    if (i == target[actor] || c.wholeParty) {
                        game.applyEffect(c, place);
                    }
                }
                game.inventory.removeItem(c.typeId, 1);
            }
            say(heroNames[actor] + "使用" + c.name);
            return;
        }
        say(heroNames[actor] + what + affect(kind, count, power, target[actor], game.getCritRate(id)));
    }

    /**
     * Applies power to count units from the chosen one on: kind 0 damages living enemies, 1 heals
     * living heroes and 4 revives fallen heroes (hp and 真气) by power percent of their maximum.
     * Returns the message tail.
     */
    private String affect(int kind, int count, int power, int first, int critRate) {
        int total = 0;
        boolean crit = false;
        int n = kind == 0 ? enemyCount : heroCount;
        for (int k = 0; k < n && count > 0; k++) {
            int slot = (first + k) % n;
            if (kind == 0) {
                if (enemyHp[slot] <= 0) {
                    continue;
                }
                boolean isCrit = Localizer.random(0, 99) < critRate;
                int hit = damage(spread(power), enemyDefense[slot], isCrit);
                crit = crit || isCrit;
                enemyHp[slot] = Math.max(0, enemyHp[slot] - hit);
                total += hit;
            } else {
                int id = heroIds[slot];
                if ((game.getHp(id) > 0) != (kind == 1)) {
                    continue;
                }
                int hp = Math.min(game.getMaxHp(id), game.getHp(id) + game.getMaxHp(id) * power / 100);
                total += hp - game.getHp(id);
                game.setHp(id, hp);
                if (kind == 4) {
                    game.setMp(id, Math.min(game.getMaxMp(id), game.getMp(id) + game.getMaxMp(id) * power / 100));
                }
            }
            count--;
        }
        return (crit ? "，暴击" : "") + (kind == 0 ? "，伤害" : "，回复") + total;
    }

    /** An enemy attacks a random living hero (5% crit). */
    private void enemyAct(int j) {
        int living = 0;
        for (int i = 0; i < heroCount; i++) {
            if (game.getHp(heroIds[i]) > 0) {
                living++;
            }
        }
        int pick = Localizer.random(0, living - 1);
        int victim = 0;
        while (game.getHp(heroIds[victim]) <= 0 || pick-- > 0) {
            victim++;
        }
        int id = heroIds[victim];
        boolean crit = Localizer.random(0, 99) < 5;
        int hit = damage(spread(enemyAttack[j]), game.getDefense(id), crit);
        game.setHp(id, Math.max(0, game.getHp(id) - hit));
        enemySprites[j].setAction(ATTACK);
        say(enemyNames[j] + "攻击" + heroNames[victim] + (crit ? "，暴击" : "") + "，伤害" + hit);
    }

    /** Attack power less half the defense, at least 1; a critical hit doubles it. */
    static int damage(int power, int defense, boolean crit) {
        int d = Math.max(1, power - defense / 2);
        return crit ? 2 * d : d;
    }

    /** 90% to 110% of the value. */
    private int spread(int value) {
        return value * Localizer.random(90, 110) / 100;
    }

    private void say(String text) {
        message = text;
        wait = MESSAGE_TICKS;
    }

    private SkillCost[] skills() {
        return skills(heroIds[hero]);
    }

    /** A hero's learned skills: learnedSkills is indexed by companion id. */
    private SkillCost[] skills(int id) {
        return game.learnedSkills[id];
    }

    /**
     * A mana dew the bag holds (item 22 or 23, kind 3): it pays a skill's cost, one dew a cast,
     * in place of 真气. -1 when the bag has none.
     */
    private int dew() {
        return game.inventory.getItemCount(22) > 0 ? 22 : game.inventory.getItemCount(23) > 0 ? 23 : -1;
    }

    /** The bag's stacks that work in battle: applyEffect acts only on kinds 0 to 2. */
    private Cell[] usableItems() {
        int[][] rows = game.inventory.items;
        Vector list = new Vector();
        for (int i = 0; rows != null && i < rows.length; i++) {
            Cell c = new Cell(rows[i][0], rows[i][1]);
            if (c.count > 0 && c.kind >= 0 && c.kind <= 2) {
                list.addElement(c);
            }
        }
        Cell[] cells = new Cell[list.size()];
        list.copyInto(cells);
        return cells;
    }

    private int rowCount() {
        return phase == COMMAND ? COMMANDS.length : phase == SKILL ? skills().length : phase == ITEM ? bagItems.length : 0;
    }

    private String row(int r) {
        if (phase == SKILL) {
            SkillCost s = skills()[r];
            return s.name + " " + s.description;
        }
        if (phase == ITEM) {
            return bagItems[r].name + " x" + bagItems[r].count;
        }
        return COMMANDS[r];
    }

    void draw(Graphics g) {
        int w = GameCanvas.screenWidth, h = GameCanvas.screenHeight, lh = Localizer.lineHeight;
        int menuY = h - 4 * lh - 4;
        int heroY = menuY - 3 * lh - 8;
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(0x203048);
        g.fillRect(0, 0, w, h);
        g.setColor(0x101820);
        g.fillRect(0, heroY - 4, w, h - heroY + 4);
        for (int j = 0; j < enemyCount; j++) {
            if (enemyHp[j] <= 0) {
                continue;
            }
            enemySprites[j].draw(g, enemyX[j], enemyY[j]);
            Localizer.drawOutlinedString(g, enemyNames[j] + " " + enemyHp[j], enemyX[j], enemyY[j] + 36, 0, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
            if (phase == TARGET && targetEnemies && cursor == j) {
                g.setColor(0xFFFF00);
                g.fillTriangle(enemyX[j] - 6, enemyY[j] - 56, enemyX[j] + 6, enemyY[j] - 56, enemyX[j], enemyY[j] - 48);
            }
        }
        Localizer.drawOutlinedString(g, message, w / 2, 4, 0, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < heroCount; i++) {
            int id = heroIds[i], y = heroY + i * lh;
            int color = game.getHp(id) <= 0 ? 0x808080 : phase < ACTION && i == hero ? 0xFFFF00 : 0xFFFFFF;
            String mark = phase == TARGET && !targetEnemies && cursor == i ? ">" : "";
            Localizer.drawOutlinedString(g, mark + heroNames[i], 4, y, 0, color, Graphics.TOP | Graphics.LEFT);
            Localizer.drawOutlinedString(g, "HP " + game.getHp(id) + "/" + game.getMaxHp(id), 64, y, 0, color, Graphics.TOP | Graphics.LEFT);
            Localizer.drawOutlinedString(g, "MP " + game.getMp(id) + "/" + game.getMaxMp(id), 156, y, 0, color, Graphics.TOP | Graphics.LEFT);
        }
        // Four rows of the list at a time, scrolled so the cursor row shows.
        int top = Math.max(0, cursor - 3);
        for (int r = top; r < rowCount() && r < top + 4; r++) {
            int y = menuY + (r - top) * lh;
            if (r == cursor) {
                g.setColor(0x405080);
                g.fillRect(0, y - 2, w, lh);
            }
            Localizer.drawOutlinedString(g, row(r), 12, y, 0, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
        }
    }
}
