/**
 * Stat block for one entry of the shared data tables, built from the entry's
 * index and grade.
 */
public final class PlayerStats {
    private String baseName = null;
    /** Transient raw load buffer, decoded by {@link #loadFromData()}. */
    private int[] statValues = new int[20];

    /** Display name taken from the name table. */
    String displayName;
    /** Text shown for the qi cost (set by {@link #recalculate()}). */
    String description;
    /** Index of this entry in the data tables. */
    int level;
    /** Rank / progression grade. */
    int grade;
    /** Attack power. */
    int attack;
    /** Defense. */
    int defense;
    /** Base hit points before grade bonus. */
    private int baseHp;
    /** Base internal-energy (qi) before grade bonus. */
    private int baseQi;
    /** Per-grade hit point growth. */
    private int hpGrowth;
    /** Per-grade qi bonus expressed as a percentage. */
    private int qiBonusPercent;
    /** Dodge / evasion rating. */
    int evasion;
    /** Hit accuracy rating. */
    int accuracy;
    /** Maximum hit points. */
    int maxHp;
    /** Maximum internal-energy (qi). */
    int maxQi;
    /** Critical-hit chance rating. */
    int critRate;
    /** Luck rating. */
    int luck;
    /** Base value of the combat power before grade growth. */
    int baseLimit;
    /** Per-grade combat power growth. */
    private int levelGrowth;
    /** Combat power for the current grade (set by {@link #recalculate()}). */
    int combatPower;
    /** Second value of each of the four bonus pairs. */
    int[] bonusLow;
    /** First value of each of the four bonus pairs. */
    int[] bonusHigh;

    /**
     * Builds the stat block for the given table index at the given grade.
     * A negative index leaves all loaded values at zero.
     */
    PlayerStats(int index, int grade) {
        this.level = 0;
        this.grade = 0;
        this.displayName = null;
        this.description = null;
        this.bonusHigh = null;
        this.bonusLow = null;
        this.level = index;
        this.grade = grade;
        // With a negative index the default 20-slot buffer stays in place, so every loaded stat is
        // zero and the display name is null.
        if (index >= 0) {
            this.baseName = GameDataTables.skillNames[index];
            this.statValues = GameDataTables.skillStats[index];
        }
        loadFromData();
    }

    /**
     * Unpacks the raw {@code statValues} buffer into named fields, then
     * recomputes the derived values via {@link #recalculate()}.
     */
    private void loadFromData() {
        // The buffer holds 20 values: 12 named stats followed by four high/low bonus pairs. The
        // read order here is the data layout, so changing the order shifts every following field.
        int next = 0;
        this.displayName = this.baseName;
        this.attack = this.statValues[next++];
        this.defense = this.statValues[next++];
        this.baseHp = this.statValues[next++];
        this.baseQi = this.statValues[next++];
        this.hpGrowth = this.statValues[next++];
        this.qiBonusPercent = this.statValues[next++];
        this.evasion = this.statValues[next++];
        this.accuracy = this.statValues[next++];
        this.critRate = this.statValues[next++];
        this.luck = this.statValues[next++];
        this.baseLimit = this.statValues[next++];
        this.levelGrowth = this.statValues[next++];
        this.bonusHigh = new int[4];
        this.bonusLow = new int[4];
        for (int pair = 0; pair < this.bonusHigh.length; pair++) {
            this.bonusHigh[pair] = this.statValues[next++];
            this.bonusLow[pair] = this.statValues[next++];
        }
        // The buffer is dropped after unpacking, so this method can run only once per instance. A
        // second call would dereference null.
        this.statValues = null;
        recalculate();
    }

    /**
     * Derives max HP, max qi, combat power and the qi cost text from the
     * raw base stats and current grade.
     */
    public final void recalculate() {
        // Example: base 100, growth 12, grade 3 gives 100 + 36 = 136.
        this.maxHp = this.baseHp + (this.grade * this.hpGrowth);
        // The multiplication happens before the division by 100, so the fraction is kept until the
        // end. Example: base 50, bonus 10%, grade 3 gives 50 * 130 / 100 = 65. A large base times
        // grade can overflow an int.
        this.maxQi = (this.baseQi * (100 + (this.qiBonusPercent * this.grade))) / 100;
        // Grade 0 already adds one step of growth. Example: limit 200, growth 15, grade 2 gives
        // 200 + 45 = 245.
        this.combatPower = this.baseLimit + ((this.grade + 1) * this.levelGrowth);
        this.description = new StringBuffer().append("消耗").append(this.maxQi).append("真气").toString();
    }
}
