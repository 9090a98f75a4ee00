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
     * groupCounts holding their sizes, as GameCanvas.rebuildObjectLists sorts them.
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
            return;
        }
        int length = items == null ? 0 : items.length;
        int[][] rows = new int[length + 1][];
        for (int i = 0; i < length; i++) {
            rows[i] = items[i];
        }
        rows[length] = new int[] {itemId, count};
        items = rows;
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
