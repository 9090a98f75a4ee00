/*
 * The reward popup of subState 15: row id of GameDataTables.itemIdTable, {kind, amount, itemId}.
 * Kind 0 is money (HeroData.maxHp), kind 1 is amount of item itemId; the canvas gives it when
 * action is pressed.
 */
public final class MessageBox {

    String text = "";
    int kind, amount, itemId;

    MessageBox(int id) {
        kind = GameDataTables.itemIdTable[id][0];
        amount = GameDataTables.itemIdTable[id][1];
        itemId = GameDataTables.itemIdTable[id][2];
        if (kind == 0) {
            text = "获得金钱" + amount;
        } else {
            text = "获得" + new Cell(itemId, amount).name + "x" + amount;
        }
    }
}
