/*
 * One of the five side tasks; type 0..4 picks its sentence in GameDataTables.describeQuest.
 */
public final class Quest {

    private static final String[] names = {
            "寻找南斗仙人", "药店老板任务", "寻找两个孙子", "学会北斗神技", "仙魔双修"
    };

    String name;
    int type;

    Quest(int type) {
        this.type = type;
        name = names[type];
    }
}
