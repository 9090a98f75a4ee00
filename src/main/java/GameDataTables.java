/**
 * Holds fixed game data as static arrays and turns numeric ids into display text in Chinese. The
 * tables are plain arrays read by index: skillNames and skillStats both have 33 entries,
 * companionNames and companionStats both have four, and each companionStats row starts with its
 * own index. Each describer reads one id field from its argument and tests it against literal
 * values in a chain of separate if statements. Each match appends a fixed sentence, sometimes with
 * a number taken from the argument, through a StringBuffer. No method writes to the tables or to
 * its argument, so the methods can be called in any order.
 */
public final class GameDataTables {

    /**
     * Thirteen rows of exactly three ints each, so valid indices are 0 to 12 for the row and 0 to
     * 2 for the column; anything outside throws ArrayIndexOutOfBoundsException. The first column
     * holds 0 in the first two rows and 1 in all later rows. The final reference cannot be
     * reassigned, but the inner arrays are ordinary arrays whose elements code could still
     * overwrite.
     */
    static final int[][] rewardTable = {
            { 0, 100, 0 },
            { 0, 200, 0 },
            { 1, 2, 0 },
            { 1, 2, 1 },
            { 1, 2, 2 },
            { 1, 2, 3 },
            { 1, 1, 5 },
            { 1, 1, 6 },
            { 1, 1, 7 },
            { 1, 1, 10 },
            { 1, 1, 11 },
            { 1, 1, 12 },
            { 1, 1, 25 }
    };

    /**
     * Thirty entries, indices 0 to 29, read purely by position. Inserting or removing an entry
     * shifts every later index, so any code that looks names up by number would then get a
     * different name.
     */
    static final String[] monsterNames = {
            "鼓精",
            "灯笼怪",
            "灯火怪",
            "木桶怪",
            "木桶精",
            "青蛙精",
            "夜叉",
            "笑面鬼",
            "人面兽",
            "四不像",
            "强盗",
            "老道",
            "蝮蛇精",
            "蟒蛇精",
            "赌徒",
            "恶赌鬼",
            "猪精",
            "鬼魅",
            "乌龟精",
            "",
            "饕餮",
            "巫尊",
            "吴殇",
            "紫夜叉",
            "枭龙",
            "九姨",
            "雷龙魔",
            "神兽",
            "玄真子",
            ""
    };

    static {
        String[] numerals = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "百" };
    }

    /**
     * Thirty-three names at indices 0 to 32, the same count as the rows of skillStats. An index
     * that is valid in one array is therefore valid in the other, and adding a name without adding
     * a row (or the reverse) breaks that match.
     */
    static final String[] skillNames = {
            "鬼破神罐",
            "群妖乱舞",
            "追魂夺命",
            "阎罗地狱",
            "大化乾坤",
            "太虚幻境",
            "三千世界",
            "化生两仪",
            "梦里明月",
            "金针浮水",
            "浮云掠影",
            "狐媚传神",
            "一帘幽梦",
            "狐占莲台",
            "剑斩妖魔",
            "天罗地网",
            "浩气清英",
            "唯我独尊",
            "觉后空空",
            "上善若水",
            "如沐春风",
            "净水拈花",
            "游魂为变",
            "坤厚载物",
            "乾坤万变",
            "感物化生",
            "草木皆兵",
            "猴子捞月",
            "打草惊蛇",
            "万蛇出洞",
            "风声鹤唳",
            "排山倒海",
            "毒风剑雨"
    };

    /**
     * Thirty-three rows of exactly twenty ints, so valid column indices are 0 to 19. Column 0 only
     * holds 0, 1 or 4 and column 1 only holds 1, 2 or 3. In the last seven rows, columns 3, 5, 6,
     * 7, 9, 10 and 11 are all zero, while every earlier row has a nonzero value in column 3. Any
     * new row must also have twenty values, or reads of its higher columns will throw.
     */
    static final int[][] skillStats = {
            {
                    0, 1, 300, 70, 15, 30, 0, 5, 2, 1, 100, 100, 16, 12, 9, 6, 0, 0, 0, 0
            },
            {
                    0, 2, 105, 130, 15, 30, 5, 5, 2, 0, 100, 100, 3, 0, 5, 0, 0, 0, 0, 0
            },
            {
                    0, 1, 160, 200, 15, 10, 15, 5, 2, 1, 100, 100, 16, 9, 19, 10, 0, 0, 0, 0
            },
            {
                    0, 2, 160, 280, 10, 5, 20, 5, 3, 0, 100, 100, 7, 0, 6, 0, 2, 0, 0, 0
            },
            {
                    0, 1, 200, 350, 15, 5, 30, 5, 4, 1, 100, 100, 8, 6, 9, 7, 10, 9, 16, 10
            },
            {
                    0, 1, 350, 562, 15, 5, 40, 5, 3, 1, 100, 300, 13, 7, 14, 10, 15, 11, 0, 0
            },
            {
                    0, 1, 300, 650, 15, 5, 45, 5, 4, 1, 100, 300, 16, 6, 13, 9, 14, 11, 15, 12
            },
            {
                    0, 3, 220, 400, 10, 5, 0, 5, 3, 0, 0, 0, 4, 0, 5, 0, 6, 0, 0, 0
            },
            {
                    1, 1, 40, 70, 5, 30, 0, 5, 1, 0, 100, 200, 24, 0, 0, 0, 0, 0, 0, 0
            },
            {
                    0, 1, 140, 190, 15, 30, 10, 5, 2, 1, 100, 100, 11, 7, 12, 8, 0, 0, 0, 0
            },
            {
                    0, 2, 230, 260, 10, 5, 20, 5, 2, 0, 100, 100, 3, 0, 5, 0, 0, 0, 0, 0
            },
            {
                    4, 1, 20, 340, 10, 5, 30, 5, 1, 0, 100, 200, 25, 0, 0, 0, 0, 0, 0, 0
            },
            {
                    1, 3, 30, 500, 5, 5, 40, 5, 1, 0, 100, 100, 24, 0, 0, 0, 0, 0, 0, 0
            },
            {
                    0, 1, 340, 610, 15, 5, 45, 5, 3, 1, 100, 300, 7, 7, 2, 8, 4, 9, 0, 0
            },
            {
                    0, 1, 210, 70, 15, 30, 0, 5, 1, 1, 100, 100, 18, 7, 0, 0, 0, 0, 0, 0
            },
            {
                    0, 2, 110, 130, 10, 30, 6, 5, 2, 0, 100, 100, 12, 0, 2, 0, 0, 0, 0, 0
            },
            {
                    0, 1, 150, 250, 15, 5, 12, 5, 2, 1, 100, 100, 15, 9, 5, 10, 0, 0, 0, 0
            },
            {
                    0, 1, 150, 360, 15, 5, 21, 5, 3, 1, 100, 100, 11, 11, 16, 12, 19, 13, 0, 0
            },
            {
                    0, 3, 150, 500, 10, 5, 31, 5, 4, 0, 100, 100, 4, 0, 6, 0, 7, 0, 2, 0
            },
            {
                    0, 1, 230, 600, 15, 5, 41, 5, 4, 1, 100, 300, 13, 9, 15, 10, 17, 12, 18, 13
            },
            {
                    1, 1, 30, 70, 5, 30, 0, 5, 1, 0, 100, 200, 24, 0, 0, 0, 0, 0, 0, 0
            },
            {
                    4, 1, 30, 140, 5, 30, 8, 5, 1, 0, 100, 200, 25, 0, 0, 0, 0, 0, 0, 0
            },
            {
                    0, 1, 165, 315, 15, 5, 16, 5, 2, 1, 100, 100, 19, 7, 20, 8, 0, 0, 0, 0
            },
            {
                    1, 3, 30, 450, 5, 5, 24, 5, 1, 0, 100, 200, 26, 0, 0, 0, 0, 0, 0, 0
            },
            {
                    0, 3, 270, 510, 20, 5, 33, 5, 3, 1, 100, 100, 4, 7, 6, 8, 2, 9, 0, 0
            },
            {
                    4, 2, 40, 610, 5, 5, 44, 5, 1, 0, 100, 300, 25, 0, 0, 0, 0, 0, 0, 0
            },
            {
                    0, 1, 60, 0, 10, 0, 0, 0, 1, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0
            },
            {
                    0, 1, 80, 0, 10, 0, 0, 0, 1, 0, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0
            },
            {
                    0, 1, 80, 0, 10, 0, 0, 0, 1, 0, 0, 0, 18, 0, 0, 0, 0, 0, 0, 0
            },
            {
                    0, 1, 100, 0, 15, 0, 0, 0, 1, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0
            },
            {
                    0, 2, 110, 0, 20, 0, 0, 0, 2, 0, 0, 0, 6, 0, 7, 0, 0, 0, 0, 0
            },
            {
                    0, 2, 200, 0, 20, 0, 0, 0, 2, 0, 0, 0, 5, 0, 3, 0, 0, 0, 0, 0
            },
            {
                    0, 3, 300, 0, 20, 0, 0, 0, 2, 0, 0, 0, 3, 0, 6, 0, 0, 0, 0, 0
            }
    };

    /**
     * Four names at indices 0 to 3, matching the four rows of companionStats by position.
     */
    static final String[] companionNames = {
            "夜无影",
            "媚儿",
            "夏雪",
            "灵湘"
    };
    /**
     * Four rows of eleven ints. Column 0 of each row equals that row's own index (0, 1, 2, 3), so
     * the row can be tied to companionNames either by position or by that first value. The last
     * two columns hold 15 and 10 in every row. A new row should keep column 0 equal to its index
     * so both ways of matching still agree.
     */
    static final int[][] companionStats = {
            {
                    0, 14, 10, 210, 110, 6, 5, 60, 40, 15, 10
            },
            {
                    1, 13, 9, 220, 100, 6, 4, 55, 35, 15, 10
            },
            {
                    2, 9, 10, 190, 130, 5, 5, 50, 45, 15, 10
            },
            {
                    3, 12, 8, 200, 120, 7, 4, 55, 40, 15, 10
            }
    };

    /**
     * Maps quest.type to one fixed sentence. Types 0 to 4 each have their own sentence, and any
     * other value, including a negative one, returns the empty string. The type is read before any
     * test, so a null quest throws NullPointerException at once.
     */
    static String describeQuest(Quest quest) {
        int type = quest.type;
        String description = "";
        // The checks are separate if statements rather than else-if, but their values are
        // distinct, so at most one branch runs. The result is therefore either one whole sentence
        // or "". For example, type 2 returns "帮助陶爷爷在青丘城找到他的两个孙子。" and type 5 returns "".
        if (type == 0) {
            // Because description starts as "" and is never null, String.valueOf returns it
            // unchanged and the result is just the appended sentence.
            description = (new StringBuffer(String.valueOf(description))).append("在青城山寻找南斗仙人完成奖励。").toString();
        }
        if (type == 1) {
            description = (new StringBuffer(String.valueOf(description))).append("完成青城山药店老板任务。").toString();
        }
        if (type == 2) {
            description = (new StringBuffer(String.valueOf(description))).append("帮助陶爷爷在青丘城找到他的两个孙子。").toString();
        }
        if (type == 3) {
            description = (new StringBuffer(String.valueOf(description))).append("在青丘城学会北斗神技。").toString();
        }
        if (type == 4) {
            description = (new StringBuffer(String.valueOf(description))).append("在仙岛达成仙魔双修。").toString();
        }
        // Nothing in the chain ever combines two sentences, so callers get a single sentence with
        // no separator to strip.
        return description;
    }

    /**
     * Builds an item's description from its id item.typeId, 0 to 26. Ids 0 to 4 embed hpPercent and ids
     * 5 to 9 embed mpPercent. Both fields are read up front, even for ids that ignore them, so a
     * null item throws before any branch. Unlisted ids return the empty string.
     */
    static String describeConsumable(Cell item) {
        int itemId = item.typeId;
        int hpPercent = item.hpRate;
        int mpPercent = item.mpRate;
        String description = "";
        if (itemId == 0) {
            // Worked number: itemId 0 with hpPercent 30 gives "回复单体生命30%，" followed by the fixed
            // flavour text. The value is printed as is with no range check, so 0 or a value above
            // 100 appears verbatim.
            description = (new StringBuffer(String.valueOf(description))).append("回复单体生命").append(hpPercent).append("%，山中之物，极寒之地常见。").toString();
        }
        if (itemId == 1) {
            description = (new StringBuffer(String.valueOf(description))).append("回复单体生命").append(hpPercent).append("%，山中之物，温热之地常见。").toString();
        }
        if (itemId == 2) {
            description = (new StringBuffer(String.valueOf(description))).append("回复全体生命").append(hpPercent).append("%，山中之物，绝壁之地常见。").toString();
        }
        if (itemId == 3) {
            description = (new StringBuffer(String.valueOf(description))).append("回复单体生命").append(hpPercent).append("%，仙界之物，灵丹妙药。").toString();
        }
        if (itemId == 4) {
            description = (new StringBuffer(String.valueOf(description))).append("回复单体生命").append(hpPercent).append("%，上古之物，无缘难见。").toString();
        }
        if (itemId == 5) {
            // From itemId 5 on, the percentage comes from mpPercent instead of hpPercent. Id 5
            // with mpPercent 50 gives "回复单体魔法50%，" plus its flavour text.
            description = (new StringBuffer(String.valueOf(description))).append("回复单体魔法").append(mpPercent).append("%，提神醒脑，旅行常备。").toString();
        }
        if (itemId == 6) {
            description = (new StringBuffer(String.valueOf(description))).append("回复单体魔法").append(mpPercent).append("%，元神提炼，生效极快。").toString();
        }
        if (itemId == 7) {
            description = (new StringBuffer(String.valueOf(description))).append("回复单体魔法").append(mpPercent).append("%，仙界之物，大补功力。").toString();
        }
        if (itemId == 8) {
            description = (new StringBuffer(String.valueOf(description))).append("回复全体魔法").append(mpPercent).append("%，无极无形，世间难求。").toString();
        }
        if (itemId == 9) {
            description = (new StringBuffer(String.valueOf(description))).append("回复单体魔法").append(mpPercent).append("%，逍遥界外，功力重铸。").toString();
        }
        if (itemId == 10) {
            // Ids 10 to 13 use fixed text with no percentage. Neither hpPercent nor mpPercent
            // affects them.
            description = (new StringBuffer(String.valueOf(description))).append("低级复活药，效果很小。").toString();
        }
        if (itemId == 11) {
            description = (new StringBuffer(String.valueOf(description))).append("中级复活药，效果不错。").toString();
        }
        if (itemId == 12) {
            description = (new StringBuffer(String.valueOf(description))).append("高级复活药，威力无穷。").toString();
        }
        if (itemId == 13) {
            description = (new StringBuffer(String.valueOf(description))).append("极品复活药，世间难寻。").toString();
        }
        if (itemId == 14) {
            // Ids 14 to 21 all produce this same text, each in its own branch, so changing one
            // branch leaves the other seven as they are.
            description = (new StringBuffer(String.valueOf(description))).append("任务物品").toString();
        }
        if (itemId == 15) {
            description = (new StringBuffer(String.valueOf(description))).append("任务物品").toString();
        }
        if (itemId == 16) {
            description = (new StringBuffer(String.valueOf(description))).append("任务物品").toString();
        }
        if (itemId == 17) {
            description = (new StringBuffer(String.valueOf(description))).append("任务物品").toString();
        }
        if (itemId == 18) {
            description = (new StringBuffer(String.valueOf(description))).append("任务物品").toString();
        }
        if (itemId == 19) {
            description = (new StringBuffer(String.valueOf(description))).append("任务物品").toString();
        }
        if (itemId == 20) {
            description = (new StringBuffer(String.valueOf(description))).append("任务物品").toString();
        }
        if (itemId == 21) {
            description = (new StringBuffer(String.valueOf(description))).append("任务物品").toString();
        }
        // The amounts 9999 and 888 are literal parts of the text, not values read from the item.
        // Changing hpRate or mpRate on these items leaves the description unchanged.
        if (itemId == 22) {
            description = (new StringBuffer(String.valueOf(description))).append("贮藏了9999法力，可以让你在战斗中尽情使用技能。").toString();
        }
        if (itemId == 23) {
            description = (new StringBuffer(String.valueOf(description))).append("贮藏了888法力，可以让你在战斗中尽情使用技能。").toString();
        }
        // Ids 24 and 25 share one sentence through a single combined check.
        if (itemId == 24 || itemId == 25) {
            description = (new StringBuffer(String.valueOf(description))).append("收集到两张可以找七夕城的船夫出海仙岛。").toString();
        }
        // This is the highest id with a branch. A new id 27 or above would return "" until a
        // branch is added.
        if (itemId == 26) {
            description = (new StringBuffer(String.valueOf(description))).append("一块通灵的宝玉，青丘城有人正在寻找它。").toString();
        }
        return description;
    }

    /**
     * Builds a skill description in two parts: an optional learning prefix, followed by an effect
     * sentence chosen by skill.typeId. typeId and effectPercent are read first, so a null skill
     * throws before anything else. Worked example: skipLearn false, learnLevel 0, level 2,
     * maxLevel 5, upgradeCost 300, typeId 0 and effectPercent 150 give
     * "1级可学习，继续升级需要300金钱。对敌单体造成150%伤害。".
     */
    static String describeSkill(SkillCost skill, boolean skipLearn) {
        String description = "";
        int type = skill.typeId;
        int effectPercent = skill.effectPercent;
        // The prefix is left out when skipLearn is true and also for type 7 regardless of
        // skipLearn. Type 7 therefore always yields only its fixed sentence. In those cases level,
        // maxLevel, learnLevel and upgradeCost are never read.
        if (!skipLearn && type != 7) {
            // The upgrade cost is shown only while level is strictly below maxLevel. With level
            // equal to maxLevel, for example 5 and 5, the else branch runs and the prefix stops
            // after the learning level. A level above maxLevel takes the same else branch.
            if (skill.level < skill.maxLevel) {
                // A learnLevel of 0 is shown as 1, so learnLevel 0 and learnLevel 1 produce the
                // same text. The upgrade cost is printed exactly as stored, with no formatting, so
                // 300 prints as "300".
                description = (new StringBuffer(String.valueOf(description))).append(skill.learnLevel == 0 ? 1 : skill.learnLevel).append("级可学习，").append("继续升级需要").append(skill.upgradeCost).append("金钱。").toString();
            } else {
                description = (new StringBuffer(String.valueOf(description))).append(skill.learnLevel == 0 ? 1 : skill.learnLevel).append("级可学习。").toString();
            }
        }
        // The effect sentence is appended after the prefix, so the order prefix-then-effect is
        // fixed. Types 0, 2, 4, 5, 6, 9, 13, 14, 16, 17, 19 and 22 all produce the single-target
        // damage text. Types 1, 3, 10 and 15 produce the two-target text, and types 18 and 24 the
        // all-enemy text. Each type has its own branch, so changing one leaves the others with the
        // same wording.
        if (type == 0) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌单体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 1) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌双体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 2) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌单体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 3) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌双体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 4) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌单体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 5) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌单体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 6) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌单体造成").append(effectPercent).append("%伤害。").toString();
        }
        // The only branch that ignores effectPercent; its text is fixed whatever the skill's
        // values are.
        if (type == 7) {
            description = (new StringBuffer(String.valueOf(description))).append("将自己剩余的全部真气变为对敌物全体的伤害，剩余越多伤害越大。").toString();
        }
        if (type == 8) {
            // Types 8 and 20 produce the same single-ally healing text, and types 12 and 23 the
            // same whole-party healing text.
            description = (new StringBuffer(String.valueOf(description))).append("回复我方一人").append(effectPercent).append("%生命。").toString();
        }
        if (type == 9) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌单体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 10) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌双体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 11) {
            // Types 11 and 21 both revive one ally but use slightly different wording, and type 25
            // revives two. Each is a separate literal, so a wording change must be made in each
            // branch where it should apply.
            description = (new StringBuffer(String.valueOf(description))).append("复活我方一人。并回复").append(effectPercent).append("%生命和法力。").toString();
        }
        if (type == 12) {
            description = (new StringBuffer(String.valueOf(description))).append("回复我方全体").append(effectPercent).append("%生命。").toString();
        }
        if (type == 13) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌单体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 14) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌单体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 15) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌双体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 16) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌单体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 17) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌单体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 18) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌全体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 19) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌单体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 20) {
            description = (new StringBuffer(String.valueOf(description))).append("回复我方一人").append(effectPercent).append("%生命。").toString();
        }
        if (type == 21) {
            description = (new StringBuffer(String.valueOf(description))).append("复活我方一人。并回复").append(effectPercent).append("%生命法力。").toString();
        }
        if (type == 22) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌单体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 23) {
            description = (new StringBuffer(String.valueOf(description))).append("回复我方全体").append(effectPercent).append("%生命。").toString();
        }
        if (type == 24) {
            description = (new StringBuffer(String.valueOf(description))).append("对敌全体造成").append(effectPercent).append("%伤害。").toString();
        }
        if (type == 25) {
            description = (new StringBuffer(String.valueOf(description))).append("复活我方两人。并回复").append(effectPercent).append("%生命法力。").toString();
        }
        // A typeId outside 0 to 25 matches no branch, so the result is only the prefix, or "" when
        // the prefix was skipped.
        return description;
    }

    /**
     * Appends a flavour sentence chosen by equipment.dataIndex (0 to 79) to its description and returns
     * the result. An index outside that range returns info unchanged. If info is null and the
     * index is in range, String.valueOf turns it into the text "null" before the sentence is
     * appended. Out of range, the null is returned as is.
     */
    public static String describeEquipment(CharacterStats equipment) {
        int index = equipment.dataIndex;
        // Only this local reference is extended. Strings are immutable, so equipment.description itself
        // is left as it was.
        String text = equipment.description;
        // Several indices append the identical sentence, for example 4 and 14, 6 and 16, 29 and
        // 39, 43 and 63, and 49 and 69. Each index has its own branch, so editing one sentence
        // leaves its twin unchanged. Worked example: a description of "A" with index 0 returns
        // "A普通衣服，寻常百姓经常穿着。".
        if (index == 0) {
            // The sentence is appended directly after the existing text with no separator. Any
            // spacing or punctuation between the two must already be at the end of description.
            text = (new StringBuffer(String.valueOf(text))).append("普通衣服，寻常百姓经常穿着。").toString();
        }
        if (index == 1) {
            text = (new StringBuffer(String.valueOf(text))).append("寻常衣服，做工精致。").toString();
        }
        if (index == 2) {
            text = (new StringBuffer(String.valueOf(text))).append("羊皮所制，保暖很好。").toString();
        }
        if (index == 3) {
            text = (new StringBuffer(String.valueOf(text))).append("上等皮革，比羊皮耐磨。").toString();
        }
        if (index == 4) {
            text = (new StringBuffer(String.valueOf(text))).append("精钢所制，防御力较高。").toString();
        }
        if (index == 5) {
            text = (new StringBuffer(String.valueOf(text))).append("华贵天成，人间名器。").toString();
        }
        if (index == 6) {
            text = (new StringBuffer(String.valueOf(text))).append("凡间神器，绝非凡品。").toString();
        }
        if (index == 7) {
            text = (new StringBuffer(String.valueOf(text))).append("辟邪驱魔，魔界名器。").toString();
        }
        if (index == 8) {
            text = (new StringBuffer(String.valueOf(text))).append("金银交错，仙界名器。").toString();
        }
        if (index == 9) {
            text = (new StringBuffer(String.valueOf(text))).append("天龙之魂，诛仙之物。").toString();
        }
        if (index == 10) {
            text = (new StringBuffer(String.valueOf(text))).append("普通衣服，丝质顺滑。").toString();
        }
        if (index == 11) {
            text = (new StringBuffer(String.valueOf(text))).append("舞女之饰，做工精致。").toString();
        }
        if (index == 12) {
            text = (new StringBuffer(String.valueOf(text))).append("蚕丝所制，清爽透气。").toString();
        }
        if (index == 13) {
            text = (new StringBuffer(String.valueOf(text))).append("绸缎精制，法力突出。").toString();
        }
        if (index == 14) {
            text = (new StringBuffer(String.valueOf(text))).append("精钢所制，防御力较高。").toString();
        }
        if (index == 15) {
            text = (new StringBuffer(String.valueOf(text))).append("月影朦胧，人间名器。").toString();
        }
        if (index == 16) {
            text = (new StringBuffer(String.valueOf(text))).append("凡间神器，绝非凡品。").toString();
        }
        if (index == 17) {
            text = (new StringBuffer(String.valueOf(text))).append("亦幻亦真，魔界名器。").toString();
        }
        if (index == 18) {
            text = (new StringBuffer(String.valueOf(text))).append("仙界神鸟之羽所制，仙界名器。").toString();
        }
        if (index == 19) {
            text = (new StringBuffer(String.valueOf(text))).append("天边晚霞幻化，灭魔之物。").toString();
        }
        if (index == 20) {
            text = (new StringBuffer(String.valueOf(text))).append("普通鞋子，市井可见。").toString();
        }
        if (index == 21) {
            text = (new StringBuffer(String.valueOf(text))).append("纯皮打造，穿着舒适。").toString();
        }
        if (index == 22) {
            text = (new StringBuffer(String.valueOf(text))).append("猛虎皮所制，十分吓人。").toString();
        }
        if (index == 23) {
            text = (new StringBuffer(String.valueOf(text))).append("薄底快靴，似能穿云而去。").toString();
        }
        if (index == 24) {
            text = (new StringBuffer(String.valueOf(text))).append("飞火流星，如飞虹而来。").toString();
        }
        if (index == 25) {
            text = (new StringBuffer(String.valueOf(text))).append("夜色闪闪，人间名器。").toString();
        }
        if (index == 26) {
            text = (new StringBuffer(String.valueOf(text))).append("月色蝶影，绝非凡品。").toString();
        }
        if (index == 27) {
            text = (new StringBuffer(String.valueOf(text))).append("天火祥云，魔界名器。").toString();
        }
        if (index == 28) {
            text = (new StringBuffer(String.valueOf(text))).append("夕阳之作，仙界名器。").toString();
        }
        if (index == 29) {
            text = (new StringBuffer(String.valueOf(text))).append("上古轩辕，人皇之物。").toString();
        }
        if (index == 30) {
            text = (new StringBuffer(String.valueOf(text))).append("低价金属，毫无价值。").toString();
        }
        if (index == 31) {
            text = (new StringBuffer(String.valueOf(text))).append("银饰精品，相对值钱。").toString();
        }
        if (index == 32) {
            text = (new StringBuffer(String.valueOf(text))).append("稀有金饰，价值不菲。").toString();
        }
        if (index == 33) {
            text = (new StringBuffer(String.valueOf(text))).append("四方朝贺，价值连城。").toString();
        }
        if (index == 34) {
            text = (new StringBuffer(String.valueOf(text))).append("风云际会，无价之宝。").toString();
        }
        if (index == 35) {
            text = (new StringBuffer(String.valueOf(text))).append("乾坤倒置，所向睥睨。").toString();
        }
        if (index == 36) {
            text = (new StringBuffer(String.valueOf(text))).append("摄人心神，绝非凡品。").toString();
        }
        if (index == 37) {
            text = (new StringBuffer(String.valueOf(text))).append("噬魂之物，魔界名器。").toString();
        }
        if (index == 38) {
            text = (new StringBuffer(String.valueOf(text))).append("玄乎奇幻，仙界名器。").toString();
        }
        if (index == 39) {
            text = (new StringBuffer(String.valueOf(text))).append("上古轩辕，人皇之物。").toString();
        }
        if (index == 40) {
            text = (new StringBuffer(String.valueOf(text))).append("三界之源，妖刀初现。").toString();
        }
        if (index == 41) {
            text = (new StringBuffer(String.valueOf(text))).append("妖魔际会，威力渐成。").toString();
        }
        if (index == 42) {
            text = (new StringBuffer(String.valueOf(text))).append("霞光异彩，仙缘不定。").toString();
        }
        if (index == 43) {
            text = (new StringBuffer(String.valueOf(text))).append("星光献瑞，福缘深厚。").toString();
        }
        if (index == 44) {
            text = (new StringBuffer(String.valueOf(text))).append("幻境之刃，斩破虚空。").toString();
        }
        if (index == 45) {
            text = (new StringBuffer(String.valueOf(text))).append("急速之刃，无影而破。").toString();
        }
        if (index == 46) {
            text = (new StringBuffer(String.valueOf(text))).append("无相无极，不攻而攻。").toString();
        }
        if (index == 47) {
            text = (new StringBuffer(String.valueOf(text))).append("须弥芥子，无我之境。").toString();
        }
        if (index == 48) {
            text = (new StringBuffer(String.valueOf(text))).append("佛挡斩佛，突破须弥。").toString();
        }
        if (index == 49) {
            text = (new StringBuffer(String.valueOf(text))).append("万法皆空，势可逆天。").toString();
        }
        if (index == 50) {
            text = (new StringBuffer(String.valueOf(text))).append("三尾之境，魔力初现。").toString();
        }
        if (index == 51) {
            text = (new StringBuffer(String.valueOf(text))).append("四喜相交，威力渐成。").toString();
        }
        if (index == 52) {
            text = (new StringBuffer(String.valueOf(text))).append("五蕴异彩，仙缘不定。").toString();
        }
        if (index == 53) {
            text = (new StringBuffer(String.valueOf(text))).append("六道轮回，福缘深厚。").toString();
        }
        if (index == 54) {
            text = (new StringBuffer(String.valueOf(text))).append("七运恒通，斩破虚空。").toString();
        }
        if (index == 55) {
            text = (new StringBuffer(String.valueOf(text))).append("八风逶迤，无影而破。").toString();
        }
        if (index == 56) {
            text = (new StringBuffer(String.valueOf(text))).append("九天诸佛，不攻而攻。").toString();
        }
        if (index == 57) {
            text = (new StringBuffer(String.valueOf(text))).append("无量天尊，无我之境。").toString();
        }
        if (index == 58) {
            text = (new StringBuffer(String.valueOf(text))).append("万法皆灭，突破须弥。").toString();
        }
        if (index == 59) {
            text = (new StringBuffer(String.valueOf(text))).append("幻境若真，破碎虚空。").toString();
        }
        if (index == 60) {
            text = (new StringBuffer(String.valueOf(text))).append("桃木所制，斩妖除魔。").toString();
        }
        if (index == 61) {
            text = (new StringBuffer(String.valueOf(text))).append("乌金所制，削铁如泥。").toString();
        }
        if (index == 62) {
            text = (new StringBuffer(String.valueOf(text))).append("月光异彩，仙缘不定。").toString();
        }
        if (index == 63) {
            text = (new StringBuffer(String.valueOf(text))).append("星光献瑞，福缘深厚。").toString();
        }
        if (index == 64) {
            text = (new StringBuffer(String.valueOf(text))).append("无天之刃，斩破虚空。").toString();
        }
        if (index == 65) {
            text = (new StringBuffer(String.valueOf(text))).append("龙鸣岐山，无渊而破。").toString();
        }
        if (index == 66) {
            text = (new StringBuffer(String.valueOf(text))).append("无相无极，势在诸神。").toString();
        }
        if (index == 67) {
            text = (new StringBuffer(String.valueOf(text))).append("须弥芥子，胜负以分。").toString();
        }
        if (index == 68) {
            text = (new StringBuffer(String.valueOf(text))).append("神挡斩神，灭法自然。").toString();
        }
        if (index == 69) {
            text = (new StringBuffer(String.valueOf(text))).append("万法皆空，势可逆天。").toString();
        }
        if (index == 70) {
            text = (new StringBuffer(String.valueOf(text))).append("少女情窦，拈花成伞。").toString();
        }
        if (index == 71) {
            text = (new StringBuffer(String.valueOf(text))).append("出落大方，玉女情怀。").toString();
        }
        if (index == 72) {
            text = (new StringBuffer(String.valueOf(text))).append("朝凤异彩，仙缘不定。").toString();
        }
        if (index == 73) {
            text = (new StringBuffer(String.valueOf(text))).append("鸳鸯戏水，福缘深厚。").toString();
        }
        if (index == 74) {
            text = (new StringBuffer(String.valueOf(text))).append("天下无双，斩破虚空。").toString();
        }
        if (index == 75) {
            text = (new StringBuffer(String.valueOf(text))).append("龙鳞降世，七海纵横。").toString();
        }
        if (index == 76) {
            text = (new StringBuffer(String.valueOf(text))).append("太乙之数，不攻而攻。").toString();
        }
        if (index == 77) {
            text = (new StringBuffer(String.valueOf(text))).append("轮回之苦，无我之境。").toString();
        }
        if (index == 78) {
            text = (new StringBuffer(String.valueOf(text))).append("三阴三十，突破须弥。").toString();
        }
        if (index == 79) {
            text = (new StringBuffer(String.valueOf(text))).append("阴阳相隔，永恒相依。").toString();
        }
        // Index 79 is the highest with a branch. A negative index or one of 80 or more falls
        // through every test and returns text exactly as it was read.
        return text;
    }
}
