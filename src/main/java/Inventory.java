/*
 * The party's bag: {itemId, count} rows, and the item lists the menus show.
 */
public final class Inventory {

    /**
     * One {itemId, count} row per item held, in the order first taken; null when the bag is
     * empty, as the save code expects (MapTables.inventoryEmpty).
     */
    int[][] items;
    /**
     * Every row as a Cell (null when the bag is empty), and the bag's three groups by Cell.kind,
     * groupCounts holding their sizes. Rebuilt on every add and remove, and by
     * GameCanvas.rebuildObjectLists after a load, by the same rule.
     */
    Cell[] allItems, firstGroup, secondGroup, thirdGroup;
    int[] groupCounts = new int[3];
    /**
     * Items that GameCanvas.resolveScene gives back, one of each, when a battle has used them up.
     * None are listed.
     */
    int[] itemIds = {};

    void addItem(int itemId, int count) {
        int row = findRow(itemId);
        if (row >= 0) {
            items[row][1] += count;
            rebuildGroups();
            return;
        }
        int length = items == null ? 0 : items.length;
        int[][] rows = new int[length + 1][];
        for (int i = 0; i < length; i++) {
            rows[i] = items[i];
        }
        rows[length] = new int[] {itemId, count};
        items = rows;
        rebuildGroups();
    }

    /**
     * A row whose count reaches 0 is dropped, and the last one dropped leaves items null.
     */
    void removeItem(int itemId, int count) {
        int row = findRow(itemId);
        if (row < 0) {
            return;
        }
        items[row][1] -= count;
        if (items[row][1] <= 0) {
            dropRow(row);
        }
        rebuildGroups();
    }

    private void dropRow(int row) {
        if (items.length == 1) {
            items = null;
            return;
        }
        int[][] rows = new int[items.length - 1][];
        for (int i = 0, j = 0; i < items.length; i++) {
            if (i != row) {
                rows[j++] = items[i];
            }
        }
        items = rows;
    }

    int getItemCount(int itemId) {
        int row = findRow(itemId);
        return row < 0 ? 0 : items[row][1];
    }

    /**
     * Kinds 0, 1, 2, 3 and 6 go to firstGroup, 4 to secondGroup, 5 to thirdGroup; any other kind
     * is left only in allItems.
     */
    private void rebuildGroups() {
        allItems = null;
        for (int i = 0; i < groupCounts.length; i++) {
            groupCounts[i] = 0;
        }
        if (items != null) {
            allItems = new Cell[items.length];
            for (int i = 0; i < items.length; i++) {
                allItems[i] = new Cell(items[i][0], items[i][1]);
                if (groupOf(allItems[i].kind) >= 0) {
                    groupCounts[groupOf(allItems[i].kind)]++;
                }
            }
        }
        firstGroup = new Cell[groupCounts[0]];
        secondGroup = new Cell[groupCounts[1]];
        thirdGroup = new Cell[groupCounts[2]];
        for (int i = 0; i < groupCounts.length; i++) {
            groupCounts[i] = 0;
        }
        for (int i = 0; allItems != null && i < allItems.length; i++) {
            int group = groupOf(allItems[i].kind);
            if (group == 0) {
                firstGroup[groupCounts[0]++] = allItems[i];
            } else if (group == 1) {
                secondGroup[groupCounts[1]++] = allItems[i];
            } else if (group == 2) {
                thirdGroup[groupCounts[2]++] = allItems[i];
            }
        }
    }

    private static int groupOf(int kind) {
        if (kind == 0 || kind == 1 || kind == 2 || kind == 3 || kind == 6) {
            return 0;
        }
        return kind == 4 ? 1 : kind == 5 ? 2 : -1;
    }

    private int findRow(int itemId) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i][0] == itemId) {
                    return i;
                }
            }
        }
        return -1;
    }
}
