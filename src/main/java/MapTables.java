/*
 * The story state shared by the whole game: the party, the NPC states and the tables the map
 * loader reads.
 */
public final class MapTables {

    static int[] activeIds = {0, -1, -1};
    static boolean inventoryEmpty;
    static int[] mapFlags = new int[1];
    static int[] npcStates = new int[128];
    static int[] dialogIndexes = new int[128];
    static Sprite[] spriteDataByType = new Sprite[128];

    static void resetTables() {
    }

    static boolean isTaskFinished(int npcType) {
        return false;
    }
}
