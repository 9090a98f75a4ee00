/*
 * The party's bag: {itemId, count} rows, and the item lists the menus show.
 */
public final class Inventory {

    int[][] items;
    Cell[] allItems, firstGroup, secondGroup, thirdGroup;
    int[] groupCounts = new int[3];
    int[] itemIds = {};

    void addItem(int itemId, int count) {
    }

    void removeItem(int itemId, int count) {
    }

    int getItemCount(int itemId) {
        return 0;
    }
}
