/*
 * Tracks one skill's level, activation flag, points spent, key slot and cooldown, and reads its
 * text and base numbers from SkillTables rows indexed by skillId. computeStats turns a level into
 * seven stat values. It picks the formula from where skillId sits in Game.player.skillIds. The
 * level-changing methods (purchaseLevel, tryLevelUp, reset) take from or refund
 * Game.player.stats[11], then call computeStats with applyBonus set so Player2.bonusStats is
 * written, and only after that call recalcStats((byte)2). getDescription builds display text
 * through describe and formatDescription, which reuse computeStats without side effects.
 */
package unnamed;

public final class Skill
{
    /**
     * Uses slot 5 as the default key slot.
     */
    public Skill(int skillId)
    {
        this(skillId, 5);
    }

    /**
     * A new skill starts at level 0, inactive, with no points spent, a cooldown of 0 and a
     * cooldownTime of 250.
     */
    public Skill(int skillId, int slot)
    {
        this.skillId = skillId;
        level = 0;
        active = false;
        pointsSpent = 0;
        this.slot = slot;
        cooldownTime = 250;
        cooldown = 0;
    }

    /**
     * With next false, it shows the current level's stats, or level 1's while the level is still
     * 0. With next true, a level that is a multiple of 10 (0 included) gets the fixed text instead
     * of the stats for level + 1.
     */
    private String describe(boolean next)
    {
        if(next)
            if(level % 10 == 0)
                return "Đạt cấp bậc tối cao!";
            else
                return "H\u1EA1 cấp," + formatDescription(level + 1);
        return "Cấp bậc hiện tại," + (level != 0 ? formatDescription(level) : formatDescription(1));
    }

    // Replaces the placeholders M, N, K, Y, D, X and E in the skill text with the stats of the given level.
    private String formatDescription(int level)
    {
        // showAll is true so level 0 still yields level-1-style numbers, and applyBonus is false
        // so building text never writes Player2.bonusStats.
        short stats[] = computeStats(level, true, false);
        String str = SkillTables.skillTexts[skillId][1];
        int index;
        // Each letter is looked up once, in the order M, N, K, Y, D, X, E, and only its first
        // occurrence is replaced. Later searches run on the already-substituted text, so inserted
        // digits are never matched.
        if ((index = SkillTables.skillTexts[skillId][1].indexOf("M")) != -1)
        {
            str = SkillTables.skillTexts[skillId][1].substring(0, index) + stats[0] + SkillTables.skillTexts[skillId][1].substring(index + 1);
        }
        if ((index = str.indexOf("N")) != -1)
        {
            str = str.substring(0, index) + stats[1] + str.substring(index + 1);
        }
        if ((index = str.indexOf("K")) != -1)
        {
            str = str.substring(0, index) + stats[2] + str.substring(index + 1);
        }
        if ((index = str.indexOf("Y")) != -1)
        {
            str = str.substring(0, index) + stats[3] + str.substring(index + 1);
        }
        if ((index = str.indexOf("D")) != -1)
        {
            str = str.substring(0, index) + stats[4] + str.substring(index + 1);
        }
        if ((index = str.indexOf("X")) != -1)
        {
            str = str.substring(0, index) + stats[5] + str.substring(index + 1);
        }
        if ((index = str.indexOf("E")) != -1)
        {
            str = str.substring(0, index) + stats[6] + str.substring(index + 1);
        }
        return str;
    }

    public final int getSkillId()
    {
        return skillId;
    }

    public final void setSlot(int slot)
    {
        this.slot = slot;
    }

    public final void setActive(boolean active)
    {
        this.active = active;
    }

    public final short[] computeStats(int level, boolean showAll, boolean applyBonus)
    {
        // All seven slots start at 0; each formula fills only its own slots. For example, a type-5
        // skill returns only stats[4] non-zero.
        short stats[] = new short[7];
        // With showAll false and level 0 or below, the all-zero array is returned unchanged.
        if (showAll || level > 0)
        {
            // The skill's position in the hero's skill order selects the formula; unknown skills use the first one.
            int skillType = 0;
            for (int j = 0; j < Game.player.skillIds.length; j++)
            {
                if (Game.player.skillIds[j] != skillId)
                {
                    continue;
                }
                skillType = j;
                break;
            }

            // Types 0-3 fill slots 0-2 and never touch Player2.bonusStats. Types 4-7 each fill one slot
            // and, when applyBonus is set, write it into Player2.bonusStats. An order position
            // above 7 leaves every slot 0.
            switch (skillType)
            {
                case 0:
                    // Example at level 3: (3 - 1) * 15 = 30 is added to skillInfo[skillId][9]. The
                    // (short) cast truncates any sum past the short range.
                    stats[0] = (short)(SkillTables.skillInfo[skillId][9] + (level - 1) * 15);
                    stats[1] = (short)(SkillTables.skillStats[skillId][4] + (level - 1) * 2);
                    stats[2] = (short)(SkillTables.skillStats[skillId][9] + (level - 1) * 2);
                    break;

                case 1:
                    stats[0] = (short)(SkillTables.skillInfo[skillId][9] + (level - 1) * 2);
                    stats[1] = (short)(SkillTables.skillStats[skillId][4] + (level - 1) * 1);
                    stats[2] = (short)(SkillTables.skillStats[skillId][9] + (level - 1) * 1);
                    break;

                case 2:
                    stats[0] = (short)(SkillTables.skillInfo[skillId][9] + (level - 1) * 20);
                    stats[1] = (short)(SkillTables.skillStats[skillId][4] + (level - 1) * 1);
                    stats[2] = (short)(SkillTables.skillStats[skillId][9] + (level - 1) * 1);
                    break;

                case 3:
                    stats[0] = (short)(SkillTables.skillInfo[skillId][9] + (level - 1) * 40);
                    stats[1] = (short)(SkillTables.skillStats[skillId][4] + (level - 1) * 40);
                    stats[2] = (short)(SkillTables.skillStats[skillId][9] + (level - 1) * 40);
                    break;

                case 4:
                    // Levels 0 and 1 add nothing. At level 4 the bonus is 3 * 20 = 60 on top of
                    // skillStats[skillId][3].
                    stats[3] = (short)((level > 1 ? (level - 1) * 20 : 0) + SkillTables.skillStats[skillId][3]);
                    if (applyBonus)
                    {
                        Player2.bonusStats[5] = stats[3];
                    }
                    break;

                case 5:
                    stats[4] = (short)(SkillTables.skillStats[skillId][10] + (level > 1 ? (level - 1) * 2 : 0));
                    if (applyBonus)
                    {
                        Player2.bonusStats[7] = stats[4];
                    }
                    break;

                case 6:
                    stats[5] = (short)((level > 1 ? (level - 1) * 30 : 0) + SkillTables.skillStats[skillId][1]);
                    if (applyBonus)
                    {
                        Player2.bonusStats[3] = stats[5];
                    }
                    break;

                case 7:
                    stats[6] = (short)((level > 1 ? level - 1 : 0) + SkillTables.skillStats[skillId][6]);
                    if (applyBonus)
                    {
                        Player2.bonusStats[6] = stats[6];
                    }
                    break;
            }

            return stats;
        } else
        {
            return stats;
        }
    }

    public final int getPoints()
    {
        return level;
    }

    public final void setPointsSpent(int points)
    {
        pointsSpent = points;
    }

    public final int getKeyIndex()
    {
        return slot;
    }

    public final void setSkillId(int skillId)
    {
        this.skillId = skillId;
    }

    public final int getPointsSpent()
    {
        return pointsSpent;
    }

    public final void setLevel(int level)
    {
        this.level = level;
    }

    public final int getCooldownTime()
    {
        return cooldownTime;
    }

    public final void setCooldownTime(int cooldownTime)
    {
        this.cooldownTime = cooldownTime;
    }

    public final int getCooldown()
    {
        return cooldown;
    }

    /**
     * Negative frames are clamped to 0, so cooldown never goes below zero.
     */
    public final void setCooldown(int frames)
    {
        cooldown = frames;
        if (cooldown < 0)
        {
            cooldown = 0;
        }
    }

    public final boolean isUnlocked()
    {
        return active;
    }

    /**
     * A skill counts as passive only when column 1 of its skillInfo row equals 2.
     */
    public final boolean isPassive()
    {
        return SkillTables.skillInfo[skillId][1] == 2;
    }

    /**
     * Returns the SkillTables row itself, so writes into the result change the table for every
     * skill with this id.
     */
    public final short[] getBonus()
    {
        return SkillTables.skillStats[skillId];
    }

    /**
     * The first level costs skillInfo[skillId][6]; every level after that costs 1. getRankCost
     * uses the same rule.
     */
    public final int getUpgradeCost()
    {
        return level > 0 ? 1 : SkillTables.skillInfo[skillId][6];
    }

    public final int getRankCost()
    {
        return level > 0 ? 1 : SkillTables.skillInfo[skillId][6];
    }

    public final String getName()
    {
        return SkillTables.skillTexts[skillId][0];
    }

    public final int getBaseValue()
    {
        return SkillTables.skillInfo[skillId][0];
    }

    public final String getDescription()
    {
        // The current-level text always comes first. When the skill is active, "&" joins it to the
        // next-level text.
        StringBuffer desc = new StringBuffer();
        desc.append(describe(false));
        if (active)
        {
            desc.append("&");
            desc.append(describe(true));
        }
        return desc.toString();
    }

    public final boolean purchaseLevel()
    {
        // The cost is read before level++, so it is the price for the current level: the table
        // cost at level 0, then 1. This path has no level cap and leaves pointsSpent unchanged, so
        // reset does not refund points spent here.
        if (Game.player.stats[11] >= getUpgradeCost())
        {
            Game.player.stats[11] -= getUpgradeCost();
            level++;
            active = true;
            // Bonus stats must be written before recalcStats so the recalculation sees the new
            // level.
            computeStats(level, true, true);
            Game.player.recalcStats((byte)2);
            return true;
        } else
        {
            return false;
        }
    }

    public final void deactivate()
    {
        if (!active)
        {
            System.out.println("K\u1EF9 năng chưa k\u00EDch hoạt, kh\u00F4ng thể đ\u00F3ng cửa!");
            return;
        } else
        {
            // The skill goes back to level 0 and inactive, and the player's stats are
            // recalculated. No points are refunded here.
            skillId -= level - 1;
            level = 0;
            active = false;
            Game.player.recalcStats((byte)2);
            return;
        }
    }

    public final void activate()
    {
        if (active)
        {
            System.out.println("K\u1EF9 năng đ\u00E3 k\u00EDch hoạt, kh\u00F4ng cần k\u00EDch hoạt lại!");
            return;
        } else
        {
            // Raises the level by one for free: no points are charged and no stats are
            // recalculated.
            level++;
            active = true;
            return;
        }
    }

    /**
     * Returns 0 on a successful raise, 1 when attribute 11 is below the cost, 2 when level is
     * already 10 or more, and 3 when the cost is negative. The cap is fixed at 10.
     */
    public final int tryLevelUp()
    {
        // Starts as 2 so that a level of 10 or more falls through with the "full" code.
        int result = 2;
        if (getRankCost() < 0)
        {
            result = 3;
        } else
        if (level < 10)
        {
            if (Game.player.stats[11] < getRankCost())
            {
                result = 1;
            } else
            {
                // getRankCost is still evaluated at the old level for all three calls, because
                // level++ comes after them. pointsSpent accumulates what reset later refunds.
                Game.player.stats[11] -= getRankCost();
                pointsSpent += getRankCost();
                level++;
                computeStats(level, true, true);
                Game.player.recalcStats((byte)2);
                result = 0;
            }
        }
        return result;
    }

    public final short getCost()
    {
        // Returns stat slot 0 at the current level without touching Player2.bonusStats. For type 4
        // to 7 skills this slot is always 0.
        return computeStats(level, true, false)[0];
    }

    public final boolean reset()
    {
        // Any level other than 1, including 0, is set back to 1 with pointsSpent refunded. The
        // active flag is left unchanged.
        if (level != 1)
        {
            Game.player.stats[11] += pointsSpent;
            pointsSpent = 0;
            level = 1;
            computeStats(level, true, true);
            Game.player.recalcStats((byte)2);
            return true;
        } else
        {
            return false;
        }
    }

    public static final String MESSAGES[] = {"Th\u00EAm \u0111iểm th\u00E0nh c\u00F4ng!", "Kh\u00F4ng \u0111\u1EE7 \u0111iểm kỹ năng!", "C\u1EA5p bậc đầy!", "Kh\u00F4ng c\u00F3 kỹ năng n\u00E0y"};
    /**
     * Each entry is a single-bit value.
     */
    public static final int keyCodes[] = {
            32, 128, 2048, 8192
        };
    private int skillId;
    /**
     * Public, so outside code can change the level without going through the cost and
     * recalculation steps above.
     */
    public int level;
    private boolean active;
    /**
     * Only tryLevelUp adds to this total; reset refunds it and sets it back to 0.
     */
    private int pointsSpent;
    private int slot;
    private int cooldownTime;
    private int cooldown;

}
