/*
 * The game's fixed texts.
 */
public final class Chapters {

    static String[] menuItems = {"", "", "", "", "", "", ""};
    static String[] titles = {""};
    static String[] helpTexts = {""};
    static String[] values = {""};
    static String[] messages = {"", "", ""};
    static String[] storyPages = {"", "", ""};
    static String[] tips = {""};
}
