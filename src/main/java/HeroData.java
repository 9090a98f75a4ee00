/*
 * Keeps the party's per-hero records and derives their combat stats. Each row of heroRows holds an
 * id, level, HP, MP, status and four equipment ids, and equipmentItems mirrors those ids as
 * CharacterStats objects. The stat getters combine companionStats base and growth values, matching
 * item bonuses and flat bonus fields. A companion's stats are valid only after loadCompanion has
 * filled its companionStats row and rebuildItems has rebuilt equipmentItems, the order that init
 * and addHero follow. Party membership lives in partyIds and is mirrored into the shared
 * MapTables.activeIds slots, while skills come from the static skillIds and skillLevels tables
 * through rebuildSkills.
 */
import java.util.Vector;

public final class HeroData
{

    HeroData()
    {
        // One row per companion id 0..3, holding starting equipment ids. Entries 0 and 1 go to
        // heroRows columns 5 and 6, entry 2 to column 8 and entry 3 to column 7.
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
        // init reads startEquipment row 0, so the table has to be assigned first. init also
        // creates the taskPanel that initTasks uses at the end of this constructor.
        init();
        // money is not touched by init and starts at the int default 0, so a new instance ends up
        // with 100.
        money = money + 100;
        hp = 150;
        mp = 150;
        exp = 0;
        poisoned = false;
        pendingCount = 0;
        locked = false;
        taskPanel.initTasks();
    }

    /**
     * Resets the static skillLevels shared by all instances: -1 marks an unlearned skill, so only
     * the first skill of each group and group 0's last one start learned. It then sets up a single
     * hero row for id 0.
     */
    private void init()
    {
        skillLevels = new int[4][];
        skillLevels[0] = new int[8];
        skillLevels[1] = new int[6];
        skillLevels[2] = new int[6];
        skillLevels[3] = new int[6];
        for(int i = 0; i < skillLevels.length; i++)
        {
            for(int j = 0; j < skillLevels[i].length; j++)
            {
                skillLevels[i][j] = -1;
            }

        }

        skillLevels[0][7] = 5;
        skillLevels[0][0] = 0;
        skillLevels[1][0] = 0;
        skillLevels[2][0] = 0;
        skillLevels[3][0] = 0;
        companionStats = new int[4][11];
        names = new String[4];
        heroRows = new int[1][9];
        // Setting skills to null makes rebuildSkills allocate fresh SkillCost arrays. At this
        // point advanced is false, so group 0 gets 7 slots.
        skills = null;
        learnedSkills = null;
        // Fills companionStats[0], which getMaxHp and getMaxMp read below.
        loadCompanion(0);
        // A row of empty items (-1) for the single hero row. rebuildItems replaces the whole array
        // once the row's equipment ids are set.
        equipmentItems = new CharacterStats[1][equipmentSlotCount];
        for(int i = 0; i < equipmentItems[0].length; i++)
        {
            equipmentItems[0][i] = new CharacterStats(-1);
        }

        partyIds = new int[1];
        partyIds[0] = 0;
        for(int i = 0; i < partyIds.length; i++)
        {
            rebuildSkills(partyIds[i]);
        }

        // Hero row 0 becomes id 0 at level 1 with status 0. startEquipment[0] = {40, 0, 30, 20}
        // puts 40 in column 5, 0 in column 6, 30 in column 8 and 20 in column 7.
        heroRows[0][0] = 0;
        heroRows[0][1] = 1;
        heroRows[0][4] = 0;
        heroRows[0][5] = startEquipment[0][0];
        heroRows[0][6] = startEquipment[0][1];
        heroRows[0][8] = startEquipment[0][2];
        heroRows[0][7] = startEquipment[0][3];
        // This must come before getMaxHp, because the getters find item bonuses by matching
        // equipment ids against equipmentItems.
        rebuildItems();
        heroRows[0][2] = getMaxHp(0);
        heroRows[0][3] = getMaxMp(0);
        // Puts companion 0 in the first shared active slot.
        MapTables.activeIds[0] = 0;
        inventory = new Inventory();
        taskPanel = new TaskPanel();
    }

    /**
     * Sets the new level, refills HP and MP to the new maxima and stores the experience target in
     * status column 4. For example, level 3 stores 20 * 3 - 30 = 30.
     */
    public final void updateLevel(int companionId, int level)
    {
        int row = findHeroIndex(companionId);
        heroRows[row][1] = level;
        setHp(companionId, getMaxHp(companionId));
        setMp(companionId, getMaxMp(companionId));
        setStatus(companionId, getRequiredExp(companionId));
    }

    /**
     * Restores HP and MP to their current maxima, including equipment and bonus fields.
     */
    public final void refreshStats(int companionId)
    {
        setHp(companionId, getMaxHp(companionId));
        setMp(companionId, getMaxMp(companionId));
    }

    /**
     * Removes the id from partyIds, keeping order, and frees its party slot with -1. The party
     * slot is cleared even if the id was not in partyIds.
     */
    public final void leaveParty(int companionId)
    {
        if(partyIds == null)
        {
            return;
        }
        int removeIdx = 0;
        boolean found = false;
        for(int i = 0; i < partyIds.length; i++)
        {
            if(partyIds[i] == companionId)
            {
                removeIdx = i;
                found = true;
                break;
            }
        }

        if(found)
        {
            // The array shrinks by one and entries after removeIdx shift left. For example, {0, 2,
            // 3} with id 2 gives removeIdx 1 and the result {0, 3}.
            int remaining[] = new int[partyIds.length - 1];
            for(int i = 0; i < remaining.length; i++)
            {
                if(i < removeIdx)
                {
                    remaining[i] = partyIds[i];
                } else
                {
                    remaining[i] = partyIds[i + 1];
                }
            }

            partyIds = null;
            partyIds = new int[remaining.length];
            for(int i = 0; i < remaining.length; i++)
            {
                partyIds[i] = remaining[i];
            }

        }
        // Only the first active slot holding the id is freed.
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
     * Appends the id to partyIds unless it is already there; a duplicate returns before activeIds
     * is touched.
     */
    public final void joinParty(int companionId)
    {
        if(partyIds != null)
        {
            for(int i = 0; i < partyIds.length; i++)
            {
                if(partyIds[i] == companionId)
                {
                    return;
                }
            }

            int oldIds[] = new int[partyIds.length];
            for(int i = 0; i < partyIds.length; i++)
            {
                oldIds[i] = partyIds[i];
            }

            partyIds = null;
            partyIds = new int[oldIds.length + 1];
            for(int i = 0; i < oldIds.length; i++)
            {
                partyIds[i] = oldIds[i];
            }

            partyIds[oldIds.length] = companionId;
        } else
        {
            partyIds = new int[1];
            partyIds[0] = companionId;
        }
        // The scan stops at the first slot that already holds the id or at the first free (-1)
        // slot, which is then claimed. If neither is found, activeIds stays unchanged.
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
     * Appends a row for companionId, which must be 0..3 because startEquipment and companionStats have four
     * rows. A second call for the same id appends another row, but lookups by id only ever reach
     * the first.
     */
    public final void addHero(int companionId)
    {
        // Copies heroRows into an array one row longer. The width comes from heroRows[0], so at
        // least one row must exist, as init guarantees. The new row sits at index oldRows.length.
        int oldRows[][] = new int[heroRows.length][heroRows[0].length];
        for(int i = 0; i < oldRows.length; i++)
        {
            for(int j = 0; j < oldRows[0].length; j++)
            {
                oldRows[i][j] = heroRows[i][j];
            }

        }

        heroRows = null;
        heroRows = new int[oldRows.length + 1][oldRows[0].length];
        for(int i = 0; i < oldRows.length; i++)
        {
            for(int j = 0; j < oldRows[0].length; j++)
            {
                heroRows[i][j] = oldRows[i][j];
            }

        }

        // Grows equipmentItems the same way, so its rows stay aligned with heroRows rows.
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

        // loadCompanion must fill companionStats[companionId] before getMaxHp and getMaxMp read it below.
        loadCompanion(companionId);
        // joinParty ignores an id that is already in the party, so repeated adds don't duplicate
        // party entries.
        joinParty(companionId);
        // The companion id doubles as the skill group index here.
        rebuildSkills(companionId);
        heroRows[oldRows.length][0] = companionId;
        heroRows[oldRows.length][1] = 1;
        heroRows[oldRows.length][4] = 0;
        heroRows[oldRows.length][5] = startEquipment[companionId][0];
        heroRows[oldRows.length][6] = startEquipment[companionId][1];
        heroRows[oldRows.length][8] = startEquipment[companionId][2];
        heroRows[oldRows.length][7] = startEquipment[companionId][3];
        // Rebuilds items for every row from columns 5..8, replacing the placeholder items made
        // above.
        rebuildItems();
        // A new hero starts with full HP and MP.
        heroRows[oldRows.length][2] = getMaxHp(companionId);
        heroRows[oldRows.length][3] = getMaxMp(companionId);
    }

    /**
     * Slot j takes its id from column j + 5. Slot 2 therefore holds column 7, which is
     * startEquipment entry 3. All existing CharacterStats objects are discarded and rebuilt from
     * their ids.
     */
    public final void rebuildItems()
    {
        equipmentItems = null;
        // equipmentSlotCount 4 covers columns 5..8 exactly.
        equipmentItems = new CharacterStats[heroRows.length][equipmentSlotCount];
        for(int i = 0; i < equipmentItems.length; i++)
        {
            for(int j = 0; j < equipmentItems[0].length; j++)
            {
                equipmentItems[i][j] = new CharacterStats(heroRows[i][j + 5]);
            }

        }

    }

    /**
     * index 0..3 selects equipment column 5 + index, and only that slot's CharacterStats is
     * rebuilt. Any exception, such as one from an unknown playerId yielding row -1, is caught and
     * printed together with a message.
     */
    public final void setEquipmentId(int playerId, int index, int value)
    {
        try
        {
            int row = findHeroIndex(playerId);
            heroRows[row][5 + index] = value;
            equipmentItems[row][index] = null;
            equipmentItems[row][index] = new CharacterStats(heroRows[row][5 + index]);
            return;
        }
        catch(Exception e)
        {
            System.out.println("\u4E3B\u89D2\u7C7B\u6362\u88C5\u5907\u51FD\u6570\u51FA\u9519" + e);
        }
    }

    /**
     * Refreshes skill group companionId (0..3) from skillIds and skillLevels, then rebuilds
     * learnedSkills for all groups. The result keeps only skills with level 0 or above, in slot order.
     */
    public final void rebuildSkills(int companionId)
    {
        int groupSizes[] = {
            8, 6, 6, 6
        };
        // advanced decides whether group 0 has its eighth slot. With 7 slots, skill id 7 is never
        // built, even though its level starts at 5.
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

        // skills is allocated only while it is null, so each group's size is fixed at that first
        // allocation.
        if(skills == null)
        {
            skills = new SkillCost[4][];
            for(int j = 0; j < skills.length; j++)
            {
                skills[j] = new SkillCost[groupSizes[j]];
            }

        }
        learnedSkills = new SkillCost[4][];
        // Only group companionId is refreshed. An empty slot gets a new SkillCost. A filled slot
        // is updated and recalculated only when its typeId still matches skillIds; otherwise it is
        // left as it is.
        for(int j = 0; j < groupSizes[companionId]; j++)
        {
            if(skills[companionId][j] == null)
            {
                skills[companionId][j] = new SkillCost(skillIds[companionId][j], skillLevels[companionId][j]);
            } else
            if(skills[companionId][j].typeId == skillIds[companionId][j])
            {
                skills[companionId][j].level = skillLevels[companionId][j];
                skills[companionId][j].calculate();
            }
        }

        // Collects learned skills from every group, not just the refreshed one; null slots and
        // level -1 are skipped. After init, only group 0 has been built, so learnedSkills[0] holds
        // one skill and groups 1..3 are empty arrays.
        for(int j = 0; j < skills.length; j++)
        {
            for(int k = 0; k < skills[j].length; k++)
            {
                if(skills[j][k] != null && skills[j][k].level >= 0)
                {
                    learned[j].addElement(skills[j][k]);
                }
            }

        }

        for(int j = 0; j < learnedSkills.length; j++)
        {
            learnedSkills[j] = new SkillCost[learned[j].size()];
        }

        for(int j = 0; j < learnedSkills.length; j++)
        {
            for(int k = 0; k < learnedSkills[j].length; k++)
            {
                learnedSkills[j][k] = (SkillCost)learned[j].elementAt(k);
            }

        }

    }

    /**
     * index is a position in partyIds, not a companion id; applyEffect uses the same convention.
     */
    public final void refillMp(int index)
    {
        setMp(partyIds[index], getMaxMp(partyIds[index]));
    }

    /**
     * Kind 2 works even at 0 HP. When both rates are 100 it restores fully; otherwise it adds each
     * rate's percentage of the maximum, capped at the maximum. Kinds 0 and 1 act only while HP is
     * above 0 and restore exactly one of HP or MP. An item with both rates nonzero, or both zero,
     * does nothing. Other kinds are ignored.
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
                setHp(partyIds[index], getMaxHp(partyIds[index]));
                setMp(partyIds[index], getMaxMp(partyIds[index]));
            } else
            {
                // Integer percentage, truncated. With max 200 and hpRate 30 the gain is 60, so HP
                // 170 becomes 230 and is clamped to 200.
                setHp(partyIds[index], clampedSum(getHp(partyIds[index]), (getMaxHp(partyIds[index]) * item.hpRate) / 100, getMaxHp(partyIds[index])));
                setMp(partyIds[index], clampedSum(getMp(partyIds[index]), (getMaxMp(partyIds[index]) * item.mpRate) / 100, getMaxMp(partyIds[index])));
            }
            return;
        }
        if(getHp(partyIds[index]) > 0)
        {
            if(item.hpRate > 0 && item.mpRate == 0)
            {
                setHp(partyIds[index], clampedSum(getHp(partyIds[index]), (getMaxHp(partyIds[index]) * item.hpRate) / 100, getMaxHp(partyIds[index])));
                return;
            }
            if(item.hpRate == 0 && item.mpRate > 0)
            {
                setMp(partyIds[index], clampedSum(getMp(partyIds[index]), (getMaxMp(partyIds[index]) * item.mpRate) / 100, getMaxMp(partyIds[index])));
                return;
            }
        }
    }

    /**
     * Caps only from above. For example, (170, 60, 200) returns 200 and (50, 60, 200) returns 110.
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
        // row is a heroRows index, and the first matching position wins.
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
     * Returns the first row whose column 0 equals the id, or -1. The getters and setters index
     * heroRows with this result directly, so an id without a row makes them throw
     * ArrayIndexOutOfBoundsException.
     */
    public final int findHeroIndex(int companionId)
    {
        for(int row = 0; row < heroRows.length; row++)
        {
            if(heroRows[row][0] == companionId)
            {
                return row;
            }
        }

        return -1;
    }

    public final int getLevel(int playerId)
    {
        int row = findHeroIndex(playerId);
        return heroRows[row][1];
    }

    public final void setLevel(int playerId, int value)
    {
        int row = findHeroIndex(playerId);
        heroRows[row][1] = value;
    }

    public final int getHp(int playerId)
    {
        int row = findHeroIndex(playerId);
        return heroRows[row][2];
    }

    public final void setHp(int playerId, int value)
    {
        int row = findHeroIndex(playerId);
        heroRows[row][2] = value;
    }

    public final int getMp(int playerId)
    {
        int row = findHeroIndex(playerId);
        return heroRows[row][3];
    }

    public final void setMp(int playerId, int value)
    {
        int row = findHeroIndex(playerId);
        heroRows[row][3] = value;
    }

    public final int getStatus(int companionId)
    {
        int row = findHeroIndex(companionId);
        return heroRows[row][4];
    }

    public final void setStatus(int companionId, int value)
    {
        int row = findHeroIndex(companionId);
        heroRows[row][4] = value;
    }

    /**
     * Level above 1 needs 20 * level - 30 (level 2 needs 10, level 5 needs 70). Level 1 needs 2,
     * and level 0 or below needs 1.
     */
    public final int getRequiredExp(int companionId)
    {
        int row = findHeroIndex(companionId);
        int required;
        if(heroRows[row][1] > 1)
        {
            required = 20 * heroRows[row][1] - 30;
        } else
        if(heroRows[row][1] == 1)
        {
            required = 2;
        } else
        {
            required = 1;
        }
        return required;
    }

    /**
     * companionStats is indexed by companion id and heroRows by row. The result is base + level *
     * growth + item life + bonus. For example, base 100, growth 12, level 3 and no items gives
     * 136.
     */
    public final int getMaxHp(int companionId)
    {
        int row = findHeroIndex(companionId);
        int total = companionStats[companionId][3] + heroRows[row][1] * companionStats[companionId][7];
        for(int slot = 0; slot < equipmentSlotCount; slot++)
        {
            int itemIndex;
            if((itemIndex = findItemIndex(row, heroRows[row][slot + 5])) >= 0)
            {
                total += equipmentItems[row][itemIndex].life;
            }
        }

        return total + maxHpBonus;
    }

    /**
     * Same scheme as getMaxHp using companionStats columns 4 (base) and 8 (growth), item qi and
     * maxMpBonus.
     */
    public final int getMaxMp(int companionId)
    {
        int row = findHeroIndex(companionId);
        int total = companionStats[companionId][4] + heroRows[row][1] * companionStats[companionId][8];
        for(int slot = 0; slot < equipmentSlotCount; slot++)
        {
            int itemIndex;
            if((itemIndex = findItemIndex(row, heroRows[row][slot + 5])) >= 0)
            {
                total += equipmentItems[row][itemIndex].qi;
            }
        }

        return total + maxMpBonus;
    }

    /**
     * Base column 1 plus level times column 5, plus item attack and attackBonus.
     */
    public final int getAttack(int companionId)
    {
        int row = findHeroIndex(companionId);
        int total = companionStats[companionId][1] + heroRows[row][1] * companionStats[companionId][5];
        for(int slot = 0; slot < equipmentSlotCount; slot++)
        {
            int itemIndex;
            if((itemIndex = findItemIndex(row, heroRows[row][slot + 5])) >= 0)
            {
                total += equipmentItems[row][itemIndex].attack;
            }
        }

        return total + attackBonus;
    }

    /**
     * Base column 2 plus level times column 6, plus item defense and defenseBonus.
     */
    public final int getDefense(int companionId)
    {
        int row = findHeroIndex(companionId);
        int total = companionStats[companionId][2] + heroRows[row][1] * companionStats[companionId][6];
        for(int slot = 0; slot < equipmentSlotCount; slot++)
        {
            int itemIndex;
            if((itemIndex = findItemIndex(row, heroRows[row][slot + 5])) >= 0)
            {
                total += equipmentItems[row][itemIndex].defense;
            }
        }

        return total + defenseBonus;
    }

    /**
     * Crit and speed use only a fixed base (columns 9 and 10) plus item values; they do not grow
     * with level and have no bonus field.
     */
    public final int getCritRate(int companionId)
    {
        int row = findHeroIndex(companionId);
        int total = companionStats[companionId][9];
        for(int slot = 0; slot < equipmentSlotCount; slot++)
        {
            int itemIndex;
            if((itemIndex = findItemIndex(row, heroRows[row][slot + 5])) >= 0)
            {
                total += equipmentItems[row][itemIndex].crit;
            }
        }

        return total;
    }

    public final int getSpeed(int companionId)
    {
        int row = findHeroIndex(companionId);
        int total = companionStats[companionId][10];
        for(int slot = 0; slot < equipmentSlotCount; slot++)
        {
            int itemIndex;
            if((itemIndex = findItemIndex(row, heroRows[row][slot + 5])) >= 0)
            {
                total += equipmentItems[row][itemIndex].flash;
            }
        }

        return total;
    }

    /**
     * Both entries are read by companion id 0..3. The stats row is the table's own array, since
     * assignment shares the reference.
     */
    public final void loadCompanion(int companionId)
    {
        names[companionId] = GameDataTables.companionNames[companionId];
        companionStats[companionId] = GameDataTables.companionStats[companionId];
    }

    int companionStats[][];
    /**
     * Shared by rebuildItems and every stat getter; it must stay 4 to match equipment columns
     * 5..8.
     */
    public static int equipmentSlotCount = 4;
    /**
     * Skill type id for each group and slot, numbered 0..25 in order; rebuildSkills passes it to
     * SkillCost and checks it against typeId.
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
    /**
     * Static, so shared by every instance. init overwrites it with these same starting values, so
     * creating a HeroData resets learned skills.
     */
    public static int skillLevels[][] = {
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
    int heroRows[][];
    public CharacterStats equipmentItems[][];
    public Inventory inventory;
    public TaskPanel taskPanel;
    int money;
    int hp;
    int mp;
    int exp;
    boolean poisoned;
    /**
     * Chooses 7 or 8 slots for skill group 0 in rebuildSkills.
     */
    boolean advanced;
    boolean locked;
    int pendingCount;
    /**
     * These four are added as they stand by the matching getters, and stay 0 until assigned.
     */
    int maxHpBonus;
    int maxMpBonus;
    int defenseBonus;
    int attackBonus;
    /**
     * Companion ids in join order; leaveParty keeps the order of the rest.
     */
    int partyIds[];
    /**
     * Indexed by group and slot; slots stay null until rebuildSkills builds that group.
     */
    public SkillCost skills[][];
    /**
     * Rebuilt on every rebuildSkills call, holding only skills with level 0 or above.
     */
    public SkillCost learnedSkills[][];
    public static int startPosition[] = {
        0, 0, 1
    };
    private int startEquipment[][];

}
