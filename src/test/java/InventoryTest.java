/*
 * The bag keeps one {itemId, count} row per item, drops a row at 0 and is null when empty (as the
 * save expects).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class InventoryTest {

    @Test
    public void rowsAndCounts() {
        Inventory bag = new Inventory();
        bag.addItem(0, 2);
        bag.addItem(14, 1);
        bag.addItem(0, 1);
        bag.addItem(24, 1);
        assertEquals(3, bag.items.length);
        assertEquals(3, bag.getItemCount(0));

        bag.removeItem(0, 3);
        assertEquals(0, bag.getItemCount(0));
        assertEquals(2, bag.items.length);

        bag.removeItem(14, 1);
        bag.removeItem(24, 1);
        assertNull(bag.items);
    }
}
