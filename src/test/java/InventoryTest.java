/*
 * The bag keeps one {itemId, count} row per item, drops a row at 0 and is null when empty (as the
 * save expects), and sorts its items into the three groups by kind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class InventoryTest {

    @Test
    public void rowsCountsAndGroups() {
        Inventory bag = new Inventory();
        bag.addItem(0, 2);
        bag.addItem(14, 1);
        bag.addItem(0, 1);
        bag.addItem(24, 1);
        assertEquals(3, bag.items.length);
        assertEquals(3, bag.getItemCount(0));
        assertEquals(1, bag.groupCounts[0]);
        assertEquals(1, bag.groupCounts[1]);
        assertEquals(1, bag.groupCounts[2]);
        assertEquals(3, bag.firstGroup[0].count);

        bag.removeItem(0, 3);
        assertEquals(0, bag.getItemCount(0));
        assertEquals(2, bag.items.length);
        assertEquals(0, bag.groupCounts[0]);
        assertEquals(14, bag.secondGroup[0].typeId);

        bag.removeItem(14, 1);
        bag.removeItem(24, 1);
        assertNull(bag.items);
        assertNull(bag.allItems);
    }
}
