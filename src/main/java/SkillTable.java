/**
 * Id layout for one table kind, together with the node objects built from it.
 */
public final class SkillTable {
    /**
     * One row of ids per table; kind 2 and unknown kinds leave it null, so callers must check
     * before indexing.
     */
    public int[][] skillIds = null;
    /**
     * Parallel to skillIds: node [row][col] is built from the id at the same position.
     */
    public Cell[][] skillNodes = null;
    public int kind = 0;

    SkillTable(int kind) {
        this.skillIds = null;
        this.skillNodes = null;
        this.kind = kind;
        // Tables are filled once here from the kind; changing kind afterwards does not rebuild
        // them.
        initSkills();
    }

    // Kinds 0 and 1 build one node per id; kind 2 leaves both tables empty.
    private void initSkills() {
        this.skillIds = null;
        switch (this.kind) {
            case 0:
                this.skillIds = new int[][]{new int[]{0, 1, 2, 3, 5, 6, 7, 8, 10, 22}};
                this.skillNodes = null;
                // Rows are allocated first so the jagged shape matches skillIds before any node is
                // created.
                this.skillNodes = new Cell[this.skillIds.length][];
                for (int row = 0; row < this.skillIds.length; row++) {
                    this.skillNodes[row] = new Cell[this.skillIds[row].length];
                }
                for (int row = 0; row < this.skillIds.length; row++) {
                    for (int col = 0; col < this.skillIds[row].length; col++) {
                        // Each node gets its id and a second argument of 0.
                        this.skillNodes[row][col] = new Cell(this.skillIds[row][col], 0);
                    }
                }
                return;
            case 1:
                this.skillIds = new int[][]{new int[]{2, 3, 4, 7, 8, 9, 11, 12}};
                this.skillNodes = null;
                this.skillNodes = new Cell[this.skillIds.length][];
                for (int row = 0; row < this.skillIds.length; row++) {
                    this.skillNodes[row] = new Cell[this.skillIds[row].length];
                }
                for (int row = 0; row < this.skillIds.length; row++) {
                    for (int col = 0; col < this.skillIds[row].length; col++) {
                        this.skillNodes[row][col] = new Cell(this.skillIds[row][col], 0);
                    }
                }
                return;
            case 2:
                this.skillIds = null;
                this.skillNodes = null;
                return;
            // An unknown kind leaves both tables null, the same as kind 2.
            default:
                return;
        }
    }
}
