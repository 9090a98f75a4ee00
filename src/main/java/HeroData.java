import java.util.Vector;

public final class HeroData
{

    HeroData()
    {
        // One row per companion id 0..3, holding starting equipment ids. Entries 0 and 1 go to
        // slotData columns 5 and 6, entry 2 to column 8 and entry 3 to column 7.
        startEquipment = (new int[][] {
            {
                40, 0, 30, 20
            }, {
                50, 10, 30, 20
            }, {
                60, 10, 30, 20
            }, {
                70, 10, 30, 20
            }
        });
        advanced = false;
        // init creates taskPanel, so initTasks below must come after it.
        init();
        maxHp = maxHp + 100;
        hp = 150;
        mp = 150;
        exp = 0;
        poisoned = false;
        pendingCount = 0;
        locked = false;
        taskPanel.initTasks();
    }

    /**
     * Resets the static slotValues shared by all instances: -1 marks an unlearned skill, so only
     * the first skill of each group and group 0's last one start learned. It then sets up a single
     * hero row for id 0.
     */
    private void init()
    {
        slotValues = new int[4][];
        slotValues[0] = new int[8];
        slotValues[1] = new int[6];
        slotValues[2] = new int[6];
        slotValues[3] = new int[6];
        for(int i = 0; i < slotValues.length; i++)
        {
            for(int j = 0; j < slotValues[i].length; j++)
            {
                slotValues[i][j] = -1;
            }

        }

        slotValues[0][7] = 5;
        slotValues[0][0] = 0;
        slotValues[1][0] = 0;
        slotValues[2][0] = 0;
        slotValues[3][0] = 0;
        itemTable = new int[4][11];
        names = new String[4];
        slotData = new int[1][9];
        slots = null;
        activeSlots = null;
        loadNames(0);
        equipmentItems = new CharacterStats[1][slotCount];
        for(int i = 0; i < equipmentItems[0].length; i++)
        {
            equipmentItems[0][i] = new CharacterStats(-1);
        }

        equippedIds = new int[1];
        equippedIds[0] = 0;
        for(int i = 0; i < equippedIds.length; i++)
        {
            rebuildSlots(equippedIds[i]);
        }

        // Columns 5..8 must be filled before rebuildItems, which builds items from them.
        // rebuildItems must run before getMaxHp and getMaxMp, which look those items up.
        slotData[0][0] = 0;
        slotData[0][1] = 1;
        slotData[0][4] = 0;
        slotData[0][5] = startEquipment[0][0];
        slotData[0][6] = startEquipment[0][1];
        slotData[0][8] = startEquipment[0][2];
        slotData[0][7] = startEquipment[0][3];
        rebuildItems();
        slotData[0][2] = getMaxHp(0);
        slotData[0][3] = getMaxMp(0);
        MapTables.activeIds[0] = 0;
        inventory = new Inventory();
        taskPanel = new TaskPanel();
    }

    /**
     * Sets the level, refills hp and mp to the new maximum, and stores the exp needed at that
     * level in the status column.
     */
    public final void updateLevel(int companionId, int level)
    {
        int row = findHeroIndex(companionId);
        slotData[row][1] = level;
        setHp(companionId, getMaxHp(companionId));
        setMp(companionId, getMaxMp(companionId));
        setStatus(companionId, getRequiredExp(companionId));
    }

    public final void refreshStats(int companionId)
    {
        setHp(companionId, getMaxHp(companionId));
        setMp(companionId, getMaxMp(companionId));
    }

    /**
     * Removes the id from equippedIds, keeping order, and frees its party slot with -1. The party
     * slot is cleared even if the id was not in equippedIds.
     */
    public final void unequip(int companionId)
    {
        if(equippedIds == null)
        {
            return;
        }
        int removeIdx = 0;
        boolean found = false;
        for(int i = 0; i < equippedIds.length; i++)
        {
            if(equippedIds[i] == companionId)
            {
                removeIdx = i;
                found = true;
                break;
            }
        }

        if(found)
        {
            int remaining[] = new int[equippedIds.length - 1];
            for(int i = 0; i < remaining.length; i++)
            {
                if(i < removeIdx)
                {
                    remaining[i] = equippedIds[i];
                } else
                {
                    remaining[i] = equippedIds[i + 1];
                }
            }

            equippedIds = null;
            equippedIds = new int[remaining.length];
            for(int i = 0; i < remaining.length; i++)
            {
                equippedIds[i] = remaining[i];
            }

        }
        for(int i = 0; i < MapTables.activeIds.length; i++)
        {
            if(MapTables.activeIds[i] == companionId)
            {
                MapTables.activeIds[i] = -1;
                break;
            }
        }

    }

    /**
     * A duplicate id returns before anything changes. Otherwise the id is appended and placed in
     * the first free party slot (-1), unless it already appears earlier. If the party is full, it
     * is not placed.
     */
    public final void equip(int companionId)
    {
        if(equippedIds != null)
        {
            for(int i = 0; i < equippedIds.length; i++)
            {
                if(equippedIds[i] == companionId)
                {
                    return;
                }
            }

            int oldIds[] = new int[equippedIds.length];
            for(int i = 0; i < equippedIds.length; i++)
            {
                oldIds[i] = equippedIds[i];
            }

            equippedIds = null;
            equippedIds = new int[oldIds.length + 1];
            for(int i = 0; i < oldIds.length; i++)
            {
                equippedIds[i] = oldIds[i];
            }

            equippedIds[oldIds.length] = companionId;
        } else
        {
            equippedIds = new int[1];
            equippedIds[0] = companionId;
        }
        for(int i = 0; i < MapTables.activeIds.length; i++)
        {
            if(MapTables.activeIds[i] == companionId)
            {
                break;
            }
            if(MapTables.activeIds[i] == -1)
            {
                MapTables.activeIds[i] = companionId;
                break;
            }
        }

    }

    /**
     * Appends a row for companionId, which must be 0..3 because startEquipment and itemTable have four
     * rows. A second call for the same id appends another row, but lookups by id only ever reach
     * the first.
     */
    public final void addHero(int companionId)
    {
        int oldRows[][] = new int[slotData.length][slotData[0].length];
        for(int i = 0; i < oldRows.length; i++)
        {
            for(int j = 0; j < oldRows[0].length; j++)
            {
                oldRows[i][j] = slotData[i][j];
            }

        }

        slotData = null;
        slotData = new int[oldRows.length + 1][oldRows[0].length];
        for(int i = 0; i < oldRows.length; i++)
        {
            for(int j = 0; j < oldRows[0].length; j++)
            {
                slotData[i][j] = oldRows[i][j];
            }

        }

        CharacterStats oldItems[][] = new CharacterStats[equipmentItems.length][equipmentItems[0].length];
        for(int i = 0; i < oldItems.length; i++)
        {
            for(int j = 0; j < oldItems[0].length; j++)
            {
                oldItems[i][j] = equipmentItems[i][j];
            }

        }

        equipmentItems = null;
        equipmentItems = new CharacterStats[oldItems.length + 1][oldItems[0].length];
        for(int i = 0; i < oldItems.length; i++)
        {
            for(int j = 0; j < oldItems[0].length; j++)
            {
                equipmentItems[i][j] = oldItems[i][j];
            }

        }

        for(int i = 0; i < equipmentItems[0].length; i++)
        {
            equipmentItems[oldItems.length][i] = new CharacterStats(-1);
        }

        // loadNames must fill itemTable[companionId] before getMaxHp and getMaxMp read it below.
        loadNames(companionId);
        equip(companionId);
        rebuildSlots(companionId);
        slotData[oldRows.length][0] = companionId;
        slotData[oldRows.length][1] = 1;
        slotData[oldRows.length][4] = 0;
        slotData[oldRows.length][5] = startEquipment[companionId][0];
        slotData[oldRows.length][6] = startEquipment[companionId][1];
        slotData[oldRows.length][8] = startEquipment[companionId][2];
        slotData[oldRows.length][7] = startEquipment[companionId][3];
        // Rebuilds every row's items from columns 5..8, replacing the placeholder row added above.
        rebuildItems();
        slotData[oldRows.length][2] = getMaxHp(companionId);
        slotData[oldRows.length][3] = getMaxMp(companionId);
    }

    public final void rebuildItems()
    {
        equipmentItems = null;
        // slotCount 4 covers columns 5..8 exactly.
        equipmentItems = new CharacterStats[slotData.length][slotCount];
        for(int i = 0; i < equipmentItems.length; i++)
        {
            for(int j = 0; j < equipmentItems[0].length; j++)
            {
                equipmentItems[i][j] = new CharacterStats(slotData[i][j + 5]);
            }

        }

    }

    /**
     * index 0..3 maps to column 5 + index. An unknown playerId gives row -1; the resulting
     * exception is caught and printed.
     */
    public final void setSlotValue(int playerId, int index, int value)
    {
        try
        {
            int row = findHeroIndex(playerId);
            slotData[row][5 + index] = value;
            equipmentItems[row][index] = null;
            equipmentItems[row][index] = new CharacterStats(slotData[row][5 + index]);
            return;
        }
        catch(Exception e)
        {
            System.out.println("\u4E3B\u89D2\u7C7B\u6362\u88C5\u5907\u51FD\u6570\u51FA\u9519" + e);
        }
    }

    /**
     * Refreshes skill group companionId (0..3) from skillIds and slotValues, then rebuilds
     * activeSlots for all groups. The result keeps only skills with level 0 or above, in slot order.
     */
    public final void rebuildSlots(int companionId)
    {
        int groupSizes[] = {
            8, 6, 6, 6
        };
        // Group 0's eighth skill counts only when advanced.
        if(advanced)
        {
            groupSizes[0] = 8;
        } else
        {
            groupSizes[0] = 7;
        }
        Vector learned[] = new Vector[4];
        for(int j = 0; j < learned.length; j++)
        {
            learned[j] = new Vector();
        }

        if(slots == null)
        {
            slots = new SkillCost[4][];
            for(int j = 0; j < slots.length; j++)
            {
                slots[j] = new SkillCost[groupSizes[j]];
            }

        }
        activeSlots = new SkillCost[4][];
        for(int j = 0; j < groupSizes[companionId]; j++)
        {
            if(slots[companionId][j] == null)
            {
                slots[companionId][j] = new SkillCost(skillIds[companionId][j], slotValues[companionId][j]);
            } else
            if(slots[companionId][j].typeId == skillIds[companionId][j])
            {
                slots[companionId][j].level = slotValues[companionId][j];
                slots[companionId][j].calculate();
            }
        }

        for(int j = 0; j < slots.length; j++)
        {
            for(int k = 0; k < slots[j].length; k++)
            {
                if(slots[j][k] != null && slots[j][k].level >= 0)
                {
                    learned[j].addElement(slots[j][k]);
                }
            }

        }

        for(int j = 0; j < activeSlots.length; j++)
        {
            activeSlots[j] = new SkillCost[learned[j].size()];
        }

        for(int j = 0; j < activeSlots.length; j++)
        {
            for(int k = 0; k < activeSlots[j].length; k++)
            {
                activeSlots[j][k] = (SkillCost)learned[j].elementAt(k);
            }

        }

    }

    public final void refreshDefense(int index)
    {
        setMp(equippedIds[index], getMaxMp(equippedIds[index]));
    }

    /**
     * Only kinds 0..2 have an effect. Kind 2 acts even at 0 hp. When both rates are 100 it
     * restores fully; otherwise it adds a percentage of the maximum. For example, max 200, rate 30
     * and hp 170 gives 170 + 60, capped to 200.
     */
    public final void applyEffect(Cell item, int index)
    {
        if(item.kind != 0 && item.kind != 1 && item.kind != 2)
        {
            return;
        }
        if(item.kind == 2)
        {
            if(item.hpRate == 100 & item.mpRate == 100)
            {
                setHp(equippedIds[index], getMaxHp(equippedIds[index]));
                setMp(equippedIds[index], getMaxMp(equippedIds[index]));
            } else
            {
                setHp(equippedIds[index], clampedSum(getHp(equippedIds[index]), (getMaxHp(equippedIds[index]) * item.hpRate) / 100, getMaxHp(equippedIds[index])));
                setMp(equippedIds[index], clampedSum(getMp(equippedIds[index]), (getMaxMp(equippedIds[index]) * item.mpRate) / 100, getMaxMp(equippedIds[index])));
            }
            return;
        }
        // Kinds 0 and 1 need the hero alive and exactly one rate non-zero. If both rates are set,
        // nothing changes.
        if(getHp(equippedIds[index]) > 0)
        {
            if(item.hpRate > 0 && item.mpRate == 0)
            {
                setHp(equippedIds[index], clampedSum(getHp(equippedIds[index]), (getMaxHp(equippedIds[index]) * item.hpRate) / 100, getMaxHp(equippedIds[index])));
                return;
            }
            if(item.hpRate == 0 && item.mpRate > 0)
            {
                setMp(equippedIds[index], clampedSum(getMp(equippedIds[index]), (getMaxMp(equippedIds[index]) * item.mpRate) / 100, getMaxMp(equippedIds[index])));
                return;
            }
        }
    }

    /**
     * Caps only from above. A value already over the limit returns the limit.
     */
    private static int clampedSum(int value, int amount, int limit)
    {
        return value + amount >= limit ? limit : value + amount;
    }

    /**
     * Returns the position in the row whose item has this dataIndex. Returns -1 for a negative
     * dataIndex (an empty slot) or no match.
     */
    private int findItemIndex(int row, int dataIndex)
    {
        int found = -1;
        if(equipmentItems == null || dataIndex < 0)
        {
            return -1;
        }
        for(int pos = 0; pos < equipmentItems[row].length; pos++)
        {
            if(equipmentItems[row][pos].dataIndex == dataIndex)
            {
                found = pos;
                break;
            }
        }

        return found;
    }

    /**
     * Returns -1 for an unknown id; the getters and setters below then throw on row -1.
     */
    public final int findHeroIndex(int companionId)
    {
        for(int row = 0; row < slotData.length; row++)
        {
            if(slotData[row][0] == companionId)
            {
                return row;
            }
        }

        return -1;
    }

    public final int getLevel(int playerId)
    {
        int row = findHeroIndex(playerId);
        return slotData[row][1];
    }

    public final void setLevel(int playerId, int value)
    {
        int row = findHeroIndex(playerId);
        slotData[row][1] = value;
    }

    public final int getHp(int playerId)
    {
        int row = findHeroIndex(playerId);
        return slotData[row][2];
    }

    public final void setHp(int playerId, int value)
    {
        int row = findHeroIndex(playerId);
        slotData[row][2] = value;
    }

    public final int getMp(int playerId)
    {
        int row = findHeroIndex(playerId);
        return slotData[row][3];
    }

    public final void setMp(int playerId, int value)
    {
        int row = findHeroIndex(playerId);
        slotData[row][3] = value;
    }

    public final int getStatus(int companionId)
    {
        int row = findHeroIndex(companionId);
        return slotData[row][4];
    }

    public final void setStatus(int companionId, int value)
    {
        int row = findHeroIndex(companionId);
        slotData[row][4] = value;
    }

    /**
     * For levels above 1 this is 20 * level - 30, e.g. level 2 needs 10 and level 5 needs 70.
     * Level 1 needs 2, and anything lower needs 1.
     */
    public final int getRequiredExp(int companionId)
    {
        int row = findHeroIndex(companionId);
        int required;
        if(slotData[row][1] > 1)
        {
            required = 20 * slotData[row][1] - 30;
        } else
        if(slotData[row][1] == 1)
        {
            required = 2;
        } else
        {
            required = 1;
        }
        return required;
    }

    /**
     * itemTable is indexed by companion id and slotData by row. The result is base + level *
     * growth + item life + bonus. For example, base 100, growth 12, level 3 and no items gives
     * 136.
     */
    public final int getMaxHp(int companionId)
    {
        int row = findHeroIndex(companionId);
        int total = itemTable[companionId][3] + slotData[row][1] * itemTable[companionId][7];
        for(int slot = 0; slot < slotCount; slot++)
        {
            int itemIndex;
            if((itemIndex = findItemIndex(row, slotData[row][slot + 5])) >= 0)
            {
                total += equipmentItems[row][itemIndex].life;
            }
        }

        return total + maxHpBonus;
    }

    public final int getMaxMp(int companionId)
    {
        int row = findHeroIndex(companionId);
        int total = itemTable[companionId][4] + slotData[row][1] * itemTable[companionId][8];
        for(int slot = 0; slot < slotCount; slot++)
        {
            int itemIndex;
            if((itemIndex = findItemIndex(row, slotData[row][slot + 5])) >= 0)
            {
                total += equipmentItems[row][itemIndex].qi;
            }
        }

        return total + maxMpBonus;
    }

    public final int getAttack(int companionId)
    {
        int row = findHeroIndex(companionId);
        int total = itemTable[companionId][1] + slotData[row][1] * itemTable[companionId][5];
        for(int slot = 0; slot < slotCount; slot++)
        {
            int itemIndex;
            if((itemIndex = findItemIndex(row, slotData[row][slot + 5])) >= 0)
            {
                total += equipmentItems[row][itemIndex].attack;
            }
        }

        return total + attackBonus;
    }

    public final int getDefense(int companionId)
    {
        int row = findHeroIndex(companionId);
        int total = itemTable[companionId][2] + slotData[row][1] * itemTable[companionId][6];
        for(int slot = 0; slot < slotCount; slot++)
        {
            int itemIndex;
            if((itemIndex = findItemIndex(row, slotData[row][slot + 5])) >= 0)
            {
                total += equipmentItems[row][itemIndex].defense;
            }
        }

        return total + defenseBonus;
    }

    /**
     * Crit rate and speed have no per-level growth and no bonus term.
     */
    public final int getCritRate(int companionId)
    {
        int row = findHeroIndex(companionId);
        int total = itemTable[companionId][9];
        for(int slot = 0; slot < slotCount; slot++)
        {
            int itemIndex;
            if((itemIndex = findItemIndex(row, slotData[row][slot + 5])) >= 0)
            {
                total += equipmentItems[row][itemIndex].rage;
            }
        }

        return total;
    }

    public final int getSpeed(int companionId)
    {
        int row = findHeroIndex(companionId);
        int total = itemTable[companionId][10];
        for(int slot = 0; slot < slotCount; slot++)
        {
            int itemIndex;
            if((itemIndex = findItemIndex(row, slotData[row][slot + 5])) >= 0)
            {
                total += equipmentItems[row][itemIndex].flash;
            }
        }

        return total;
    }

    public final void loadNames(int companionId)
    {
        names[companionId] = GameDataTables.petNames[companionId];
        itemTable[companionId] = GameDataTables.companionStats[companionId];
    }

    /**
     * Per companion: columns 1..4 hold base attack, defense, hp and mp; 5..8 their per-level
     * growth; 9 crit; 10 speed.
     */
    int itemTable[][];
    public static int slotCount = 4;
    /**
     * Skill type ids numbered consecutively across the four groups.
     */
    private static int skillIds[][] = {
        {
            0, 1, 2, 3, 4, 5, 6, 7
        }, {
            8, 9, 10, 11, 12, 13
        }, {
            14, 15, 16, 17, 18, 19
        }, {
            20, 21, 22, 23, 24, 25
        }
    };
    public static int slotValues[][] = {
        {
            0, -1, -1, -1, -1, -1, -1, 5
        }, {
            0, -1, -1, -1, -1, -1
        }, {
            0, -1, -1, -1, -1, -1
        }, {
            0, -1, -1, -1, -1, -1
        }
    };
    String names[];
    // per hero row: 0 id, 1 level, 2 hp, 3 mp, 4 status, 5..8 equipment ids
    int slotData[][];
    public CharacterStats equipmentItems[][];
    public Inventory inventory;
    public TaskPanel taskPanel;
    int maxHp;
    int hp;
    int mp;
    int exp;
    boolean poisoned;
    boolean advanced;
    boolean locked;
    int pendingCount;
    int maxHpBonus;
    int maxMpBonus;
    int defenseBonus;
    int attackBonus;
    int equippedIds[];
    public SkillCost slots[][];
    public SkillCost activeSlots[][];
    public static int startFlags[] = {
        0, 0, 1
    };
    private int startEquipment[][];

}
