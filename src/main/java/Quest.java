/*
 * One of the five side tasks.
 */
public final class Quest {

    String name;
    int type;

    Quest(int type) {
        this.type = type;
    }
}
