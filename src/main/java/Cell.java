/*
 * One item stack of the bag or of a shop list. Its name, price, category and rates come from the
 * item table below, by item id 0..26 (the ids GameDataTables.describeConsumable describes).
 */
public final class Cell {

    /**
     * Item names by id. 14..21 are the task items the scripts hand out and take back.
     */
    private static final String[] names = {
            "雪莲草", "赤阳草", "崖心果", "九转仙丹", "上古灵芝",
            "清心丸", "凝神丹", "仙灵露", "无极散", "逍遥丹",
            "复苏散", "还魂丹", "回天丹", "续命神丹",
            "任务物品1", "任务物品2", "任务物品3", "任务物品4",
            "任务物品5", "任务物品6", "任务物品7", "任务物品8",
            "大法力凝露", "小法力凝露", "船票（上）", "船票（下）", "通灵宝玉"
    };

    /**
     * One row per item id: {kind, hpRate, mpRate, price, whole party (1) or one hero (0)}.
     * Kinds: 0 heals hp, 1 heals mp, 2 revives (HeroData.applyEffect); 3 the mana dews; 4 task
     * items; 5 the boat tickets and the jade. Kinds 0..3 fill the bag's first group, 4 the second
     * and 5 the third (GameCanvas.rebuildObjectLists). A price of 0 means no shop sells it.
     */
    private static final int[][] table = {
            {0, 30, 0, 30, 0},
            {0, 50, 0, 80, 0},
            {0, 40, 0, 200, 1},
            {0, 70, 0, 400, 0},
            {0, 100, 0, 800, 0},
            {1, 0, 30, 30, 0},
            {1, 0, 50, 80, 0},
            {1, 0, 70, 300, 0},
            {1, 0, 50, 400, 1},
            {1, 0, 100, 800, 0},
            {2, 20, 10, 100, 0},
            {2, 50, 30, 300, 0},
            {2, 80, 50, 600, 0},
            {2, 100, 100, 1200, 0},
            {4, 0, 0, 0, 0},
            {4, 0, 0, 0, 0},
            {4, 0, 0, 0, 0},
            {4, 0, 0, 0, 0},
            {4, 0, 0, 0, 0},
            {4, 0, 0, 0, 0},
            {4, 0, 0, 0, 0},
            {4, 0, 0, 0, 0},
            {3, 0, 0, 2000, 0},
            {3, 0, 0, 0, 0},
            {5, 0, 0, 0, 0},
            {5, 0, 0, 0, 0},
            {5, 0, 0, 0, 0}
    };

    int typeId, count, kind, hpRate, mpRate, price;
    String name;
    boolean wholeParty;

    Cell(int typeId, int count) {
        this.typeId = typeId;
        this.count = count;
        name = names[typeId];
        kind = table[typeId][0];
        hpRate = table[typeId][1];
        mpRate = table[typeId][2];
        price = table[typeId][3];
        wholeParty = table[typeId][4] == 1;
    }
}
