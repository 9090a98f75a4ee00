/*
 * The reward popup of subState 15: row id of GameDataTables.itemIdTable, {kind, amount, itemId}.
 */
public final class MessageBox {

    String text = "";
    int kind, amount, itemId;

    MessageBox(int id) {
    }
}
