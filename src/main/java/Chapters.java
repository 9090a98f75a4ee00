/*
 * The game's fixed texts.
 */
public final class Chapters {

    /** The seven main-menu entries, in the order updateState handles them (0 new game .. 6 exit). */
    static String[] menuItems = {"新游戏", "继续游戏", "更多游戏", "游戏帮助", "游戏关于", "游戏设置", "退出游戏"};

    /** Help categories: helpTitles[i] heads the page that shows helpTexts[i]. */
    static String[] helpTitles = {"基本操作", "功能按键", "系统菜单"};
    static String[] helpTexts = {
        "方向键或2、4、6、8键：行走。\n5键或确认键：对话、调查。\n左软键：队伍菜单。\n右软键：系统菜单。",
        "3键：VIP界面。\n9键：御剑飞行，再按一次落地。",
        "系统菜单可以返回游戏、保存进度、读取进度、查看帮助、开关音乐和退出游戏。\n进度可存在三个存档里。"
    };

    /** values[0] is the sound label of the settings page, shown with 开 or 关. */
    static String[] values = {"音乐："};

    /** messages[2] is the medicine merchant's greeting (NPC 51) before his shop opens. */
    static String[] messages = {"", "", "客官，要买些药吗？"};

    /** The three story pages shown before a new game, one under each of /cg/1.png to /cg/3.png. */
    static String[] storyPages = {
        "仙界、魔界与人间，合称三界。",
        "夜无影的旅程，由此开始。",
        "媚儿、夏雪、灵湘也将加入队伍。"
    };

    /** Loading-screen tips; '@' marks the next character in red. */
    static String[] tips = {
        "按@5键可以与人对话。",
        "按右软键打开系统菜单，可以保存进度。",
        "按@9键可以御剑飞行。",
        "装备升级需要人物达到一定等级并花费金钱。"
    };
}
