/*
 * The story state shared by the whole game: the party slots, each NPC's task state, and the
 * tables the map loader reads. resetTables starts them anew for a new game or before a load.
 */
public final class MapTables {

    /** Party slots: hero ids 0..3, -1 for an empty slot. */
    static int[] activeIds;

    /** Whether the bag was empty when the game was saved, so its rows were not written. */
    static boolean inventoryEmpty;

    /**
     * Task state by NPC type: -1 not open or done, 0 open, 1 accepted, 2 finished. Saved whole
     * with a game.
     */
    static int[] npcStates;

    /** Dialogue entry by NPC type, copied into each NPC the map loader builds. */
    static int[] dialogIndexes = new int[128];

    /** The graphics an NPC type changes to when its task state changes; null hides it. */
    static Sprite[] spriteDataByType = new Sprite[128];

    static {
        resetTables();
        // The task NPCs stay in sight, looking as before, whatever their task state: each can
        // still be talked to.
        int[] taskTypes = {43, 44, 45, 52, 53, 54};
        for (int i = 0; i < taskTypes.length; i++) {
            String base = "/npc/npc" + taskTypes[i];
            spriteDataByType[taskTypes[i]] = new Sprite(base + ".sprite", base + ".png");
        }
    }

    static void resetTables() {
        activeIds = new int[] {0, -1, -1};
        inventoryEmpty = true;
        npcStates = new int[128];
        // The grandsons (43, 44) wait for grandfather 45's task, and 53 teaches only after it.
        npcStates[43] = -1;
        npcStates[44] = -1;
        npcStates[53] = -1;
    }

    /** Whether the task that NPC type hands out is open to be done now. */
    static boolean isTaskOpen(int npcType) {
        return npcStates[npcType] == 0;
    }
}
