/*
 * Builds one equipment entry from a packed binary resource and a localized name table, then turns
 * it into bonus fields and a ready-made description line. The constructor calls loadStats to fill
 * a temporary nine-slot stats array, copies slots 1 to 8 into named fields, drops the array and
 * composes the text from the positive bonuses and the upgrade requirement. A negative index skips
 * loading, so every bonus stays zero and the name stays empty.
 */
import java.io.DataInputStream;

/**
 * Equipment entry read from the bundled {@code zb_data} resource, with its
 * name taken from the {@code zb_name} text table.
 */
public final class Equipment {
    private String name = "";
    /**
     * Decoded values in record order; slot 0 is read but never copied to a field, while slots 1 to
     * 8 map to level, the six bonuses and gold cost.
     */
    private int[] stats = new int[9];
    String label = null;
    int requiredLevel = 0;
    int attackBonus = 0;
    int defenseBonus = 0;
    int lifeBonus = 0;
    int qiBonus = 0;
    int critBonus = 0;
    int dodgeBonus = 0;
    int goldCost = 0;
    int dataIndex = 0;
    String description = "";

    Equipment(int dataIndex) {
        this.label = null;
        this.description = "";
        this.requiredLevel = 0;
        this.attackBonus = 0;
        this.defenseBonus = 0;
        this.lifeBonus = 0;
        this.qiBonus = 0;
        this.critBonus = 0;
        this.dodgeBonus = 0;
        this.goldCost = 0;
        this.dataIndex = dataIndex;
        if (dataIndex >= 0) {
            loadStats("/zb_data", dataIndex);
        }
        // If loading was skipped, label is the empty string from the field initializer.
        this.label = this.name;
        this.requiredLevel = this.stats[1];
        this.attackBonus = this.stats[2];
        this.defenseBonus = this.stats[3];
        this.lifeBonus = this.stats[4];
        this.qiBonus = this.stats[5];
        this.critBonus = this.stats[6];
        this.dodgeBonus = this.stats[7];
        this.goldCost = this.stats[8];
        // After this, the fields above hold the only copy of the decoded values.
        this.stats = null;
        this.description = "";
        // The text is built piece by piece: label and full-width colon, then one "stat+value，"
        // part per positive bonus in fixed order, then the upgrade or max-level ending. Example:
        // attack 12, level 5, gold 300 and no other bonuses give "label：攻+12，升级需要人物5级，300金钱。".
        this.description = new StringBuffer().append(this.description).append(this.label).append("：").toString();
        if (this.attackBonus > 0) {
            this.description = new StringBuffer().append(this.description).append("攻+").append(this.attackBonus).append("，").toString();
        }
        if (this.defenseBonus > 0) {
            this.description = new StringBuffer().append(this.description).append("防+").append(this.defenseBonus).append("，").toString();
        }
        if (this.lifeBonus > 0) {
            this.description = new StringBuffer().append(this.description).append("命+").append(this.lifeBonus).append("，").toString();
        }
        if (this.qiBonus > 0) {
            this.description = new StringBuffer().append(this.description).append("气+").append(this.qiBonus).append("，").toString();
        }
        if (this.critBonus > 0) {
            this.description = new StringBuffer().append(this.description).append("暴+").append(this.critBonus).append("，").toString();
        }
        if (this.dodgeBonus > 0) {
            this.description = new StringBuffer().append(this.description).append("闪+").append(this.dodgeBonus).append("，").toString();
        }
        // A required level of 100 or more marks the item as fully upgraded, so the gold cost is
        // not shown.
        if (this.requiredLevel < 100) {
            this.description = new StringBuffer().append(this.description).append("升级需要人物").append(this.requiredLevel).append("级，").append(this.goldCost).append("金钱。").toString();
        } else {
            this.description = new StringBuffer().append(this.description).append("达到最高级。").toString();
        }
    }

    // Reads record "index"; each value is stored as a byte pair (high << 7) + low.
    private void loadStats(String path, int index) {
        try {
            byte[] header = new byte[2];
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            int slot = 0;
            // The name is looked up before any data is read, so it is kept even when the reads
            // below throw.
            this.name = Localizer.getText("zb_name", index);
            in.readFully(header);
            // Header byte 0 is the record count and byte 1 the number of values per record; each
            // value takes two bytes, so a header of 3,9 gives three 18-byte records.
            byte[][] records = new byte[header[0]][header[1] << 1];
            for (int j = 0; j < records.length; j++) {
                // Every record is read in full, even though only the one at "index" is used.
                in.readFully(records[j]);
            }
            int[] record = new int[records[index].length];
            for (int j = 0; j < record.length; j++) {
                // Bytes are signed, so each half widens to a value from -128 to 127.
                record[j] = records[index][j];
            }
            for (int j = 0; j < record.length; j++) {
                if (j % 2 == 0) {
                    // The even byte is the high part and the following odd byte is added as the
                    // low part: bytes 2 then 5 decode to 2*128+5 = 261. More than nine values per
                    // record run past the end of stats and land in the catch below.
                    this.stats[slot] = record[j] << 7;
                }
                if (j % 2 == 1) {
                    this.stats[slot] = this.stats[slot] + record[j];
                    slot++;
                }
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
