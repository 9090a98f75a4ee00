/*
 * The reward popup of subState 15: row id of GameDataTables.rewardTable, {kind, amount, itemId}.
 * Kind 0 is money (HeroData.money), kind 1 is amount of item itemId; the canvas gives it when
 * action is pressed.
 */
public final class MessageBox {

    String text = "";
    int kind, amount, itemId;

    MessageBox(int id) {
        kind = GameDataTables.rewardTable[id][0];
        amount = GameDataTables.rewardTable[id][1];
        itemId = GameDataTables.rewardTable[id][2];
        if (kind == 0) {
            text = "获得金钱" + amount;
        } else {
            text = "获得" + new Cell(itemId, amount).name + "x" + amount;
        }
    }
}
