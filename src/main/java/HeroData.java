import java.util.Vector;

public final class HeroData
{

    HeroData()
    {
        // One row per companion id 0..3, holding starting equipment ids. Entries 0 and 1 go to
        // slotData columns 5 and 6, entry 2 to column 8 and entry 3 to column 7.
        baseStats = (new int[][] {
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
        slotData[0][5] = baseStats[0][0];
        slotData[0][6] = baseStats[0][1];
        slotData[0][8] = baseStats[0][2];
        slotData[0][7] = baseStats[0][3];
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
    public final void updateLevel(int companionId, int tier)
    {
        int i = findHeroIndex(companionId);
        slotData[i][1] = tier;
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
            int arr[] = new int[equippedIds.length - 1];
            for(int i = 0; i < arr.length; i++)
            {
                if(i < removeIdx)
                {
                    arr[i] = equippedIds[i];
                } else
                {
                    arr[i] = equippedIds[i + 1];
                }
            }

            equippedIds = null;
            equippedIds = new int[arr.length];
            for(int i = 0; i < arr.length; i++)
            {
                equippedIds[i] = arr[i];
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

            int arr[] = new int[equippedIds.length];
            for(int i = 0; i < equippedIds.length; i++)
            {
                arr[i] = equippedIds[i];
            }

            equippedIds = null;
            equippedIds = new int[arr.length + 1];
            for(int i = 0; i < arr.length; i++)
            {
                equippedIds[i] = arr[i];
            }

            equippedIds[arr.length] = companionId;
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
     * Appends a row for companionId, which must be 0..3 because baseStats and itemTable have four
     * rows. A second call for the same id appends another row, but lookups by id only ever reach
     * the first.
     */
    public final void addHero(int companionId)
    {
        int tmpSlotData[][] = new int[slotData.length][slotData[0].length];
        for(int i = 0; i < tmpSlotData.length; i++)
        {
            for(int j = 0; j < tmpSlotData[0].length; j++)
            {
                tmpSlotData[i][j] = slotData[i][j];
            }

        }

        slotData = null;
        slotData = new int[tmpSlotData.length + 1][tmpSlotData[0].length];
        for(int i = 0; i < tmpSlotData.length; i++)
        {
            for(int j = 0; j < tmpSlotData[0].length; j++)
            {
                slotData[i][j] = tmpSlotData[i][j];
            }

        }

        CharacterStats tmpItems[][] = new CharacterStats[equipmentItems.length][equipmentItems[0].length];
        for(int i = 0; i < tmpItems.length; i++)
        {
            for(int j = 0; j < tmpItems[0].length; j++)
            {
                tmpItems[i][j] = equipmentItems[i][j];
            }

        }

        equipmentItems = null;
        equipmentItems = new CharacterStats[tmpItems.length + 1][tmpItems[0].length];
        for(int i = 0; i < tmpItems.length; i++)
        {
            for(int j = 0; j < tmpItems[0].length; j++)
            {
                equipmentItems[i][j] = tmpItems[i][j];
            }

        }

        for(int i = 0; i < equipmentItems[0].length; i++)
        {
            equipmentItems[tmpItems.length][i] = new CharacterStats(-1);
        }

        // loadNames must fill itemTable[companionId] before getMaxHp and getMaxMp read it below.
        loadNames(companionId);
        equip(companionId);
        rebuildSlots(companionId);
        slotData[tmpSlotData.length][0] = companionId;
        slotData[tmpSlotData.length][1] = 1;
        slotData[tmpSlotData.length][4] = 0;
        slotData[tmpSlotData.length][5] = baseStats[companionId][0];
        slotData[tmpSlotData.length][6] = baseStats[companionId][1];
        slotData[tmpSlotData.length][8] = baseStats[companionId][2];
        slotData[tmpSlotData.length][7] = baseStats[companionId][3];
        // Rebuilds every row's items from columns 5..8, replacing the placeholder row added above.
        rebuildItems();
        slotData[tmpSlotData.length][2] = getMaxHp(companionId);
        slotData[tmpSlotData.length][3] = getMaxMp(companionId);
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
            int i = findHeroIndex(playerId);
            slotData[i][5 + index] = value;
            equipmentItems[i][index] = null;
            equipmentItems[i][index] = new CharacterStats(slotData[i][5 + index]);
            return;
        }
        catch(Exception e)
        {
            System.out.println("\u4E3B\u89D2\u7C7B\u6362\u88C5\u5907\u51FD\u6570\u51FA\u9519" + e);
        }
    }

    /**
     * Refreshes skill group i (0..3) from slotIds and slotValues, then rebuilds activeSlots for
     * all groups. The result keeps only skills with level 0 or above, in slot order.
     */
    public final void rebuildSlots(int i)
    {
        int sLen[] = {
            8, 6, 6, 6
        };
        // Group 0's eighth skill counts only when advanced.
        if(advanced)
        {
            sLen[0] = 8;
        } else
        {
            sLen[0] = 7;
        }
        Vector tmpSlots[] = new Vector[4];
        for(int j = 0; j < tmpSlots.length; j++)
        {
            tmpSlots[j] = new Vector();
        }

        if(slots == null)
        {
            slots = new SkillCost[4][];
            for(int j = 0; j < slots.length; j++)
            {
                slots[j] = new SkillCost[sLen[j]];
            }

        }
        activeSlots = new SkillCost[4][];
        for(int j = 0; j < sLen[i]; j++)
        {
            if(slots[i][j] == null)
            {
                slots[i][j] = new SkillCost(slotIds[i][j], slotValues[i][j]);
            } else
            if(slots[i][j].typeId == slotIds[i][j])
            {
                slots[i][j].level = slotValues[i][j];
                slots[i][j].calculate();
            }
        }

        for(int j = 0; j < slots.length; j++)
        {
            for(int k = 0; k < slots[j].length; k++)
            {
                if(slots[j][k] != null && slots[j][k].level >= 0)
                {
                    tmpSlots[j].addElement(slots[j][k]);
                }
            }

        }

        for(int j = 0; j < activeSlots.length; j++)
        {
            activeSlots[j] = new SkillCost[tmpSlots[j].size()];
        }

        for(int j = 0; j < activeSlots.length; j++)
        {
            for(int k = 0; k < activeSlots[j].length; k++)
            {
                activeSlots[j][k] = (SkillCost)tmpSlots[j].elementAt(k);
            }

        }

    }

    public final void refreshDefense(int i)
    {
        setMp(equippedIds[i], getMaxMp(equippedIds[i]));
    }

    /**
     * Only kinds 0..2 have an effect. Kind 2 acts even at 0 hp. When both rates are 100 it
     * restores fully; otherwise it adds a percentage of the maximum. For example, max 200, rate 30
     * and hp 170 gives 170 + 60, capped to 200.
     */
    public final void applyEffect(Cell grid, int index)
    {
        if(grid.kind != 0 && grid.kind != 1 && grid.kind != 2)
        {
            return;
        }
        if(grid.kind == 2)
        {
            if(grid.hpRate == 100 & grid.mpRate == 100)
            {
                setHp(equippedIds[index], getMaxHp(equippedIds[index]));
                setMp(equippedIds[index], getMaxMp(equippedIds[index]));
            } else
            {
                setHp(equippedIds[index], clampedSum(getHp(equippedIds[index]), (getMaxHp(equippedIds[index]) * grid.hpRate) / 100, getMaxHp(equippedIds[index])));
                setMp(equippedIds[index], clampedSum(getMp(equippedIds[index]), (getMaxMp(equippedIds[index]) * grid.mpRate) / 100, getMaxMp(equippedIds[index])));
            }
            return;
        }
        // Kinds 0 and 1 need the hero alive and exactly one rate non-zero. If both rates are set,
        // nothing changes.
        if(getHp(equippedIds[index]) > 0)
        {
            if(grid.hpRate > 0 && grid.mpRate == 0)
            {
                setHp(equippedIds[index], clampedSum(getHp(equippedIds[index]), (getMaxHp(equippedIds[index]) * grid.hpRate) / 100, getMaxHp(equippedIds[index])));
                return;
            }
            if(grid.hpRate == 0 && grid.mpRate > 0)
            {
                setMp(equippedIds[index], clampedSum(getMp(equippedIds[index]), (getMaxMp(equippedIds[index]) * grid.mpRate) / 100, getMaxMp(equippedIds[index])));
                return;
            }
        }
    }

    /**
     * Caps only from above. A value already over the limit returns the limit.
     */
    private static int clampedSum(int a, int b, int limit)
    {
        return a + b >= limit ? limit : a + b;
    }

    /**
     * Returns the position in row i whose item has dataIndex j. Returns -1 for a negative j (an
     * empty slot) or no match.
     */
    private int findItemIndex(int i, int j)
    {
        int k = -1;
        if(equipmentItems == null || j < 0)
        {
            return -1;
        }
        for(int l = 0; l < equipmentItems[i].length; l++)
        {
            if(equipmentItems[i][l].dataIndex == j)
            {
                k = l;
                break;
            }
        }

        return k;
    }

    /**
     * Returns -1 for an unknown id; the getters and setters below then throw on row -1.
     */
    public final int findHeroIndex(int i)
    {
        for(int j = 0; j < slotData.length; j++)
        {
            if(slotData[j][0] == i)
            {
                return j;
            }
        }

        return -1;
    }

    public final int getLevel(int playerId)
    {
        int i = findHeroIndex(playerId);
        return slotData[i][1];
    }

    public final void setLevel(int playerId, int value)
    {
        int i = findHeroIndex(playerId);
        slotData[i][1] = value;
    }

    public final int getHp(int playerId)
    {
        int i = findHeroIndex(playerId);
        return slotData[i][2];
    }

    public final void setHp(int playerId, int value)
    {
        int i = findHeroIndex(playerId);
        slotData[i][2] = value;
    }

    public final int getMp(int playerId)
    {
        int i = findHeroIndex(playerId);
        return slotData[i][3];
    }

    public final void setMp(int playerId, int value)
    {
        int i = findHeroIndex(playerId);
        slotData[i][3] = value;
    }

    public final int getStatus(int i)
    {
        int j = findHeroIndex(i);
        return slotData[j][4];
    }

    public final void setStatus(int i, int j)
    {
        int k = findHeroIndex(i);
        slotData[k][4] = j;
    }

    /**
     * For levels above 1 this is 20 * level - 30, e.g. level 2 needs 10 and level 5 needs 70.
     * Level 1 needs 2, and anything lower needs 1.
     */
    public final int getRequiredExp(int i)
    {
        int j = findHeroIndex(i);
        int required;
        if(slotData[j][1] > 1)
        {
            required = 20 * slotData[j][1] - 30;
        } else
        if(slotData[j][1] == 1)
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
    public final int getMaxHp(int i)
    {
        int j = findHeroIndex(i);
        int total = itemTable[i][3] + slotData[j][1] * itemTable[i][7];
        for(int slot = 0; slot < slotCount; slot++)
        {
            int k;
            if((k = findItemIndex(j, slotData[j][slot + 5])) >= 0)
            {
                total += equipmentItems[j][k].life;
            }
        }

        return total + maxHpBonus;
    }

    public final int getMaxMp(int i)
    {
        int j = findHeroIndex(i);
        int mpCost = itemTable[i][4] + slotData[j][1] * itemTable[i][8];
        for(int slot = 0; slot < slotCount; slot++)
        {
            int k;
            if((k = findItemIndex(j, slotData[j][slot + 5])) >= 0)
            {
                mpCost += equipmentItems[j][k].qi;
            }
        }

        return mpCost + maxMpBonus;
    }

    public final int getAttack(int i)
    {
        int j = findHeroIndex(i);
        int total = itemTable[i][1] + slotData[j][1] * itemTable[i][5];
        for(int slot = 0; slot < slotCount; slot++)
        {
            int k;
            if((k = findItemIndex(j, slotData[j][slot + 5])) >= 0)
            {
                total += equipmentItems[j][k].attack;
            }
        }

        return total + attackBonus;
    }

    public final int getDefense(int i)
    {
        int j = findHeroIndex(i);
        int total = itemTable[i][2] + slotData[j][1] * itemTable[i][6];
        for(int slot = 0; slot < slotCount; slot++)
        {
            int k;
            if((k = findItemIndex(j, slotData[j][slot + 5])) >= 0)
            {
                total += equipmentItems[j][k].defense;
            }
        }

        return total + defenseBonus;
    }

    /**
     * Crit rate and speed have no per-level growth and no bonus term.
     */
    public final int getCritRate(int i)
    {
        int j = findHeroIndex(i);
        int total = itemTable[i][9];
        for(int slot = 0; slot < slotCount; slot++)
        {
            int k;
            if((k = findItemIndex(j, slotData[j][slot + 5])) >= 0)
            {
                total += equipmentItems[j][k].rage;
            }
        }

        return total;
    }

    public final int getSpeed(int i)
    {
        int j = findHeroIndex(i);
        int total = itemTable[i][10];
        for(int slot = 0; slot < slotCount; slot++)
        {
            int k;
            if((k = findItemIndex(j, slotData[j][slot + 5])) >= 0)
            {
                total += equipmentItems[j][k].flash;
            }
        }

        return total;
    }

    public final void loadNames(int i)
    {
        names[i] = GameDataTables.petNames[i];
        itemTable[i] = GameDataTables.companionStats[i];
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
    private static int slotIds[][] = {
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
    private int baseStats[][];

}
