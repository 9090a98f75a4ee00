/*
 * One item stack of the bag or of a shop list.
 */
public final class Cell {

    int typeId, count, kind, hpRate, mpRate;

    Cell(int typeId, int count) {
        this.typeId = typeId;
        this.count = count;
    }
}
