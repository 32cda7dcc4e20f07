package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Player2 extends GameEntity
{
    /**
     * Highest combo level (score / 50) reached by any Player2 instance; updateFrame raises it from
     * bestLevel and never lowers it.
     */
    static int peakLevel;
    /**
     * Set by performAttack when the latest enemy hit rolled a critical and cleared by a later
     * non-critical hit; render spawns the critical effects at targetX/targetY once effect slot 5
     * is free, then clears it.
     */
    private static boolean criticalHit;
    /**
     * Counts render calls since the last level-up started; the level-up freeze is lifted only
     * while this is nonzero, so it cannot end in the same render that spawned the level-up effect.
     */
    private static int messageTimer;
    /**
     * Request for the skill-start effect: changeState sets it when entering one of states 11 to 14
     * from a different state and clears it for other states; render spawns effect 67 in slot 2,
     * attached to this entity, once that slot is free, then clears it.
     */
    private static boolean pendingAttackEffect;
    /**
     * World position of the most recent enemy damaged by the main hit path of performAttack, where
     * render places the critical effect.
     */
    private static int targetX;
    private static int targetY;
    /**
     * One-shot request to draw the combo level as digit effects; render draws it once and clears
     * the flag.
     */
    static boolean showScore;
    /**
     * Animation index per state: updateSprite reads row attrs[3] and passes its single value to
     * setAnimation only when it is zero or more, so a negative entry leaves the current animation
     * playing. Rows cover states 0 to 45; states 33 and 100 are handled before the lookup.
     */
    public static final short[][] stateAnimations =
    {
        {
            0
        }, {
            1
        }, {
            2
        }, {
            3
        }, {
            4
        }, {
            5
        }, {
            6
        }, {
            7
        }, {
            8
        }, {
            9
        }, {
            10
        }, {
            12
        }, {
            13
        }, {
            14
        }, {
            15
        }, {
            5
        }, {
            6
        }, {
            7
        }, {
            16
        }, {
            17
        }, {
            18
        }, {
            19
        }, {
            20
        }, {
            24
        }, {
            25
        }, {
            27
        }, {
            27
        }, {
            -24
        }, {
            -25
        }, {
            -26
        }, {
            -27
        }, {
            -28
        }, {
            -29
        }, {
            -30
        }, {
            28
        }, {
            29
        }, {
            30
        }, {
            34
        }, {
            35
        }, {
            -36
        }, {
            -37
        }, {
            -38
        }, {
            -20
        }, {
            -20
        }, {
            32
        }, {
            11
        }
    };
    /**
     * Shared lock-out counter: changeState sets it to 40 for states 20, 33, 34 and 44 and for the
     * skill states 11, 13, 14 and 18 once their checks pass, or to 0 for states 23 and 27.
     * updateFrame decrements it while it is 0 or more, and canAct requires it to be 0 or less;
     * resetState leaves it at -1.
     */
    public static int cooldown = -1;
    /**
     * Bonuses shared by every instance: recalcStats reads index 3 (added to max HP), 5 (added to
     * max energy), 6 (added to critical chance) and 7 (added to the defense percent);
     * resetBonusStats zeroes all twelve.
     */
    public static short[] bonusStats = new short[12];
    public static int penaltyCount = 0;
    /**
     * Level cap: levelUp refuses to pass it unless the hero's result flag [1] is set, and
     * gainProgress holds back progress once the level has reached it.
     */
    public static short powerLimit = 99;
    /**
     * While true, updateFrame refills current HP and energy to their maximums at the start of
     * every gameplay frame.
     */
    public static boolean statsSynced = false;
    /**
     * While true, updateSprite leaves the basic and running attacks of the hero matched by
     * isMaxClass in their own states instead of redirecting them to state 45; resetState and
     * onFinish clear it.
     */
    public static boolean guardMode    = false;
    /**
     * Column indexes into a skillTimers row; column 0, the sequence step, is read by its literal
     * index. The step is -2 for a disabled row, -1 once the whole sequence has been entered, and
     * otherwise the index of the next key mask in skillRequirements.
     */
    private static int COL_STATE = 0;
    private static int COL_PRIORITY = 1;
    private static int COL_COUNTER = 2;
    private static int COL_KIND = 3;
    private static int COL_SKILL = 4;
    private static int COL_PERIOD = 5;
    /**
     * When false, changeState performs the requested transition; when true, it makes no transition
     * and instead runs performAttack, forcing state 0 and clearing this flag once the animation
     * has finished.
     */
    public static boolean turnDone    = false;
    /**
     * One-shot waiver: the next skill state that passes changeState's checks costs no energy and
     * keeps its cooldown at 0, after which the flag is cleared. A skill refused for being locked
     * or on cooldown leaves the flag set.
     */
    public static boolean skillCancelled = false;
    public static final String[] equipMessages =
        {
            "Trang bị thành công", "Cấp bậc không đủ", "Trang bị này của võ tướng khác", "Trang bị này đã sử dụng"
        };
    /**
     * Written by equipItem for slot-type 0 items: true when the item's data[7] is nonzero, false
     * otherwise.
     */
    public static boolean equipBuffed = false;
    public static final String[] skillMessages =
        {
            "Sử dụng thành công!", "Không có vật phẩm này!", "Thể lực đầy!", "Điểm sinh mạng đầy!"
        };
    /**
     * Frame values written to attrs[7] while walking in menu mode; updateFrame reads only indexes
     * 0 to 2.
     */
    private static short[] moveDirs =
        {
            2, 1, 0, 0, 2, 1, 0, 0
        };
    /**
     * gainProgress adds to progress, recalcStats sets goal from growth-curve row 11 for the
     * current level, and render calls levelUp(1) as soon as progress reaches goal; levelUp sets
     * progress back to 0 only when the level actually rises.
     */
    public int progress;
    public int goal;
    int pendingCounter;
    /**
     * Running total of the amounts applied by takeDamage, after the defense subtraction and the
     * minimum roll.
     */
    int damageTaken;
    /**
     * Highest combo level (score / 50) this instance has reached; it feeds peakLevel.
     */
    int bestLevel;
    int lastTick;
    /**
     * Frame counter of the current knockback arc; the arc moves only on even values, so its
     * position changes every second frame.
     */
    private int arcTick;
    /**
     * State 44 must see its animation finish twice: the first finish sets this, the second
     * switches to state 22 and clears it.
     */
    private boolean attackToggle;
    /**
     * Whether effect slots 2, 5 and 0 still hold an unfinished effect; render recomputes all three
     * each call before deciding to spawn into a slot or lift the level-up freeze.
     */
    private boolean popupOpen2;
    private boolean popupOpen5;
    private boolean popupOpen0;
    /**
     * Y the character returns to after a knockback: copied from attrs[9] every gameplay frame
     * while no arc runs, and held fixed once takeDamage starts an arc.
     */
    private short savedY;
    /**
     * True while a knockback arc runs; takeDamage starts one only when none is running and the
     * jump speed is nonzero, and updateFrame ends it on landing.
     */
    private boolean returning;
    /**
     * Vertical speed and acceleration of the arc, re-read from getJumpSpeed and getJumpAccel on
     * every accepted hit; updateFrame adds the speed to attrs[9] and then the acceleration to the
     * speed.
     */
    private short jumpSpeed;
    private short jumpAccel;
    /**
     * Set together with GameEntity.frozen by levelUp; render clears both once the level-up effect
     * in slot 0 has finished and at least one more render has passed.
     */
    boolean levelUpPending;
    /**
     * Message that render draws through Overlay.drawMessage while showPopup is true; levelUp fills
     * both when a level 60 unlock fires.
     */
    public String popupText;
    /**
     * Gold figure for display: addGold sets it to the full Game.gold, which can exceed the 32767
     * kept in stats[10].
     */
    public int displayGold;
    /**
     * Sum of Game.frameTime over all render calls, including those in menu mode.
     */
    public int animTick;
    /**
     * Menu mode: updateFrame only walks the character with direction keys, and render falls back
     * to the base class drawing.
     */
    public boolean inMenu;
    public short classType;
    /**
     * Action picked for this frame by selectAction: 0 for none, 1 to 4 for held direction keys, or
     * the action column of a completed key sequence, which outranks a direction key.
     */
    private int actionId;
    /**
     * Set by updateFrame when the requested direction is the opposite of the current one; the
     * walking and running states stop on it.
     */
    private boolean directionReversed;
    /**
     * Position in the basic attack chain: state 5 + attackCombo is the attack being played, from 0
     * to 2.
     */
    private int attackCombo;
    /**
     * Combo counter in fiftieths: each enemy hit adds 50 and rounds down to a multiple of 50, each
     * gameplay frame outside state 20, stun and knockback adds 1, and the counter drops to 0 at 49
     * past a multiple of 50. Example: three hits give 150, and 49 frames without a hit reach 199,
     * which resets it; a hit at 170 gives 220, then 200, combo level 4.
     */
    private int score;
    public int[] counters = new int[5];
    public boolean[] unlockedFlags = new boolean[24];
    /**
     * Ids recorded by recordVisit, stored as strings without duplicates.
     */
    private Vector visitedIds = new Vector();
    /**
     * Eight skill slots and their skill ids, created by resetState and null until then.
     */
    Skill[] skills = null;
    short[] skillIds = null;
    /**
     * Stat totals rebuilt by recalcStats from the growth curve, equipped items, passive skills and
     * pendingStatBonus; curve row 11 goes to goal instead, so entry 11 here receives only the
     * item, skill and bonus additions.
     */
    public short[] effectiveStats = new short[12];
    /**
     * Permanent stat additions from consumed items (useItem effects other than HP and energy),
     * kept across recalcStats calls.
     */
    public short[] pendingStatBonus = new short[12];
    /**
     * Frame counter for regeneration: action states reset it every frame, and in other states
     * energy rises by 1 each time it reaches a multiple of 30.
     */
    private int idleCounter = (int)(Game.startFrame - 1L);
    /**
     * Whether the latest attack check hit anything; while it stays true updateFrame does not
     * advance animFrame[1], and performAttack uses it to choose the hit or miss sound.
     */
    private boolean attackedThisTurn = false;
    /**
     * Attack inputs buffered during a basic attack; each one lets the chain move on to the next
     * attack when the current animation finishes.
     */
    private int repeatCount = 0;
    /**
     * Frames since the last enemy hit, shown as a shrinking bar: performAttack sets it to 0 and
     * render increments it up to 49, the resting value at which the bar is hidden. The bar width
     * is 71 - t * 71 / 50, so t = 25 leaves 36 pixels.
     */
    public int comboBarTimer = 49;
    /**
     * Key masks per skillTimers row, to be held in order: updateSkillKeys matches entry [step],
     * and selectAction rechecks the last entry for held (kind 1) rows. Row 0 is empty and its step
     * is -2, so it is never matched.
     */
    public int[][] skillRequirements =
        {
            new int[0], new int[]
            {
                32
            }, new int[]
            {
                128
            }, new int[]
            {
                2048
            }, new int[]
            {
                8192
            }, new int[]
            {
                262656
            }, new int[]
            {
                262656
            }, new int[]
            {
                260, 260
            }, new int[]
            {
                1032, 1032
            }
        };

    /**
     * One row per key sequence: step, priority, tick counter, kind, action id and timeout period.
     */
    private int[][] skillTimers =
        {
            {
                -2, -1, 0, 1, 0, 1
            }, {
                0, 1, 0, 0, 19, 6
            }, {
                0, 1, 0, 0, 29, 6
            }, {
                0, 1, 0, 0, 21, 6
            }, {
                0, 1, 0, 0, 22, 6
            }, {
                0, 2, 0, 0, 18, 1
            }, {
                0, 2, 0, 1, 18, 1
            }, {
                0, 1, 0, 1, 11, 6
            }, {
                0, 1, 0, 1, 12, 6
            }
        };

    /**
     * Index in Game.entities of the enemy currently grabbed, or -1 when none.
     */
    int targetIndex = -1;
    public boolean showPopup = false;
    /**
     * Worn and wearable items, each stored under String.valueOf(its id); the equipment slots in
     * stats 22 to 26 hold ids that have to be keys of this table.
     */
    public Hashtable equippedItems = new Hashtable();
    /**
     * Inventory stacks keyed the same way; data[2] of each entry is its count.
     */
    public Hashtable inventory = new Hashtable();
    /**
     * Summoned pets keyed by String.valueOf(pet id); obtainItem stops adding at six entries.
     */
    public Hashtable summons = new Hashtable(7);
    /**
     * Pet attached through setPet; useItem heals it along with the player, and canAct is false
     * while it is busy.
     */
    public EntityList pet    = null;
    /**
     * Source of summon ids: obtainItem gives each new summon summonCounter + 7 and then increments
     * it, so the first one is 8.
     */
    public int summonCounter = 1;
    /**
     * Lets gainProgress open its capped-level dialog only once per instance.
     */
    private boolean introPending = true;

    /**
     * Clears the shared bonus table; the stats only reflect the change at the next recalcStats
     * call.
     */
    public static void resetBonusStats()
    {
        for (int idx = 0 ; idx < bonusStats.length; idx++)
        {
            bonusStats[idx] = 0;
        }
    }

    /**
     * True when this character's id (attrs[6]) equals Config.heroIds[11]; updateSprite then turns
     * its basic and running attacks into state 45, which fires bullets.
     */
    private boolean isMaxClass()
    {
        return this.attrs[6] == Config.heroIds[11];
    }

    /**
     * Only input mode 4 reads keys; every other mode yields action 0.
     */
    private void selectAction()
    {
        if (Game.inputMode != 4)
        {
            this.actionId = 0;
        }
        else
        {
            this.actionId = 0;

            // Direction keys are checked in a fixed order, so when several are held only the first
            // match counts.
            if (KeyState.isHeld(65))
            {
                this.actionId = 1;
            }
            else if (KeyState.isHeld(4098))
            {
                this.actionId = 2;
            }
            else if (KeyState.isHeld(260))
            {
                this.actionId = 3;
            }
            else if (KeyState.isHeld(1032))
            {
                this.actionId = 4;
            }

            // last is the row whose action currently holds actionId; starting at row 0, whose
            // priority is -1, lets any completed row override a direction key.
            int last = 0;

            for (int row = 0; row < this.skillTimers.length; row++)
            {
                // A step of -1 means the sequence is complete and its action is ready.
                if (this.skillTimers[row][0] == -1)
                {
                    if (this.actionId == 0)
                    {
                        this.actionId = this.skillTimers[row][COL_SKILL];

                        // Held rows (kind 1) stay complete while the sequence's last key is still
                        // held, so the action repeats next frame; one-shot rows and released held
                        // rows are reset after use. With grabbing disabled, a held row's action 18
                        // becomes 0 whether or not its key is still held, and that row is reset.
                        if (this.skillTimers[row][COL_KIND] != 1 || !KeyState.isHeld(this.skillRequirements[row][this.skillRequirements[row].length - 1]))
                        {
                            if (!Game.grabEnabled && this.skillTimers[row][COL_KIND] == 1)
                            {
                                if (this.skillTimers[row][COL_SKILL] == 18)
                                {
                                    this.actionId = 0;
                                }
                            }

                            this.resetSkill(row);
                            last = row;
                        }
                        else if (!Game.grabEnabled && this.skillTimers[row][COL_SKILL] == 18)
                        {
                            this.actionId = 0;
                            this.resetSkill(row);
                            last = row;
                        }
                        else
                        {
                            last = row;
                        }
                    }
                    else if (this.skillTimers[row][COL_PRIORITY] > this.skillTimers[last][COL_PRIORITY])
                    {
                        this.resetSkill(last);
                        this.actionId = this.skillTimers[row][COL_SKILL];

                        if (this.skillTimers[row][COL_KIND] != 1 || !KeyState.isHeld(this.skillRequirements[row][this.skillRequirements[row].length - 1]))
                        {
                            if (!Game.grabEnabled && this.skillTimers[row][COL_KIND] == 1)
                            {
                                if (this.skillTimers[row][COL_SKILL] == 18)
                                {
                                    this.actionId = 0;
                                }
                            }

                            this.resetSkill(row);
                            last = row;
                        }
                        else if (!Game.grabEnabled && this.skillTimers[row][COL_SKILL] == 18)
                        {
                            this.actionId = 0;
                            this.resetSkill(row);
                            last = row;
                        }
                        else
                        {
                            last = row;
                        }
                    }
                }
                else if (this.skillTimers[row][0] >= 0)
                {
                    // Rows part-way through a sequence age each frame and fall back to step 0 when
                    // the counter hits a multiple of the period; updateSkillKeys zeroes the
                    // counter on each match, so with period 6 the next key has to arrive within
                    // five frames of the last match, and period 1 rows lapse on the same frame.
                    this.skillTimers[row][COL_COUNTER]++;

                    if (this.skillTimers[row][COL_COUNTER] % this.skillTimers[row][COL_PERIOD] == 0)
                    {
                        this.resetSkill(row);
                    }
                }
            }
        }
    }

    /**
     * Runs on key presses: each active row advances when its next required mask is held, or falls
     * back to step 0 otherwise. Example: row 7 needs the same mask twice, so two presses with it
     * held take the step from 0 to 1 to -1.
     */
    private void updateSkillKeys()
    {
        for (int row = 0; row < this.skillTimers.length; row++)
        {
            // Rows at -1 (complete) or -2 (disabled) are skipped here; selectAction consumes the
            // completed ones.
            int step = this.skillTimers[row][0];

            if (step >= 0)
            {
                if (KeyState.isHeld(this.skillRequirements[row][step]))
                {
                    this.skillTimers[row][0]++;
                    this.skillTimers[row][COL_COUNTER] = 0;

                    if (this.skillTimers[row][0] >= this.skillRequirements[row].length)
                    {
                        this.skillTimers[row][0] = -1;
                    }
                }
                else
                {
                    this.resetSkill(row);
                }
            }
        }
    }

    /**
     * Acts only on a ticked key frame of the current animation, so callers can invoke it every
     * frame.
     */
    private void performAttack()
    {
        if (this.frameTicked() && this.isKeyFrame())
        {
            // Basic and running attacks (states 5, 6, 7, 9) cost stats[17] energy and state 12
            // costs skill slot 1's cost, each key frame. When energy is short the character
            // switches to state 8 with a floating notice, and the hit checks below still run.
            if (this.attrs[3] == 5 || this.attrs[3] == 6 || this.attrs[3] == 7 || this.attrs[3] == 9)
            {
                if (this.stats[4] < this.stats[17])
                {
                    this.changeState((short) 8);
                    Game.floatingTexts.addElement(new FloatingText(9, -1, this.attrs[8], this.attrs[9]));
                }
                else
                {
                    this.changeEnergy(-this.stats[17]);
                }
            }
            else if (this.attrs[3] == 12)
            {
                if (this.stats[4] < this.skills[1].getCost())
                {
                    this.changeState((short) 8);
                    Game.floatingTexts.addElement(new FloatingText(9, -1, this.attrs[8], this.attrs[9]));
                }
                else
                {
                    this.changeEnergy(-this.skills[1].getCost());
                }
            }

            // Cleared before the hit loops; any hit below sets it again.
            this.attackedThisTurn = false;

            for (int idx = 0; idx < Game.enemyCount; idx++)
            {
                GameEntity target = Game.entities[Game.enemyIndices[idx]];

                if (target != null && this.canHit(target) && target.isActive() && target.canAct() && MathUtil.intersects(this.getAttackBox(), target.getBody()))
                {
                    // Targets in states 4 to 8 are rolled with a third of their stats[13], others
                    // with the full value; stats[13] = 30 rolls 10 against a target in state 6. On
                    // success an Enemy that is jumping or off its groundY still takes base damage
                    // without critical or combo scaling, and any other target is put into state 9
                    // with no damage.
                    if ((target.attrs[3] == 4 || target.attrs[3] == 5 || target.attrs[3] == 6 || target.attrs[3] == 7 || target.attrs[3] == 8) && MathUtil.percentChance(target.stats[13] / 3, 100)
                     || target.attrs[3] != 4 && target.attrs[3] != 5 && target.attrs[3] != 6 && target.attrs[3] != 7 && target.attrs[3] != 8 && MathUtil.percentChance(target.stats[13], 100))
                    {
                        if (target instanceof Enemy)
                        {
                            Enemy enemy = (Enemy)target;

                            if (enemy.jumping || enemy.attrs[9] != enemy.groundY)
                            {
                                int level = Game.characterDefs[this.attrs[6]].getHitLevel(this.attrs[7], this.animFrame[0]);
                                target.takeDamage(this, MathUtil.random(10) * this.stats[6] / 100 + this.stats[6]);

                                if (level > 4)
                                {
                                    Game.shakeScreen(5, 400);
                                }

                                this.attackedThisTurn = true;
                                continue;
                            }
                        }

                        target.changeState((short) 9);
                        continue;
                    }

                    // The target is turned toward the player before it reacts.
                    target.direction = directionTo(target.attrs[8], this.attrs[8]);
                    boolean blockBroken = false;

                    if (!(target instanceof Projectile) && !(target instanceof TurretUnit))
                    {
                        // A target hit in states 4 to 8 plays effect 79 at the screen centre and
                        // takes a fifth more damage further down.
                        if (target.attrs[3] == 4 || target.attrs[3] == 5 || target.attrs[3] == 6 || target.attrs[3] == 7 || target.attrs[3] == 8)
                        {
                            Effects.spawnAt(Game.effectSheet, (short) 79, 160, 120, 0, 0, 0, 0, null, (byte) 1);
                            blockBroken = true;
                        }

                        // The reaction state is the attack type of the current animation frame
                        // plus 13.
                        target.changeState((short) (this.getAttackType() + 13));
                    }

                    int level = Game.characterDefs[this.attrs[6]].getHitLevel(this.attrs[7], this.animFrame[0]);
                    // Base damage is attack (stats[6]) plus random(10) percent of it; attack 200
                    // with a roll of 5 gives 210.
                    int bonus = MathUtil.random(10) * this.stats[6] / 100;
                    int damage = this.stats[6] + bonus;
                    targetX = target.attrs[8];
                    targetY = target.attrs[9];

                    // A critical roll against stats[8] doubles the damage (210 becomes 420) and
                    // flags render to show the critical effects; otherwise a random hit spark from
                    // effect 33 upwards is spawned, or effect 38 in states 9 and 13.
                    if (MathUtil.chance(this.stats[8]))
                    {
                        damage <<= 1;
                        criticalHit = true;

                        if (target instanceof Enemy)
                        {
                            ((Enemy)target).wasCritHit = true;
                        }
                    }
                    else
                    {
                        criticalHit = false;
                        int effect = MathUtil.random(5) + 33;

                        if (this.attrs[3] == 9 || this.attrs[3] == 13)
                        {
                            effect = 38;
                        }

                        Effects.spawn(Game.effectSheet, (short) effect, targetX, targetY, (byte) 1);

                        if (target instanceof Enemy)
                        {
                            ((Enemy)target).wasCritHit = false;
                        }
                    }

                    // Combo scaling by score / 50: from 200 times 5, from 100 times 2.5, from 75
                    // times 2, from 50 times 2.5, from 30 plus a third, from 20 plus a tenth, from
                    // 10 plus a twentieth. Example: 420 at combo 60 becomes 420 + 630 = 1050.
                    int scoreLevel = this.score / 50;

                    if (scoreLevel >= 200)
                    {
                        damage *= 5;
                    }
                    else if (scoreLevel >= 100)
                    {
                        damage = damage * 5 / 2;
                    }
                    else if (scoreLevel >= 75)
                    {
                        damage <<= 1;
                    }
                    else if (scoreLevel >= 50)
                    {
                        damage += damage * 3 / 2;
                    }
                    else if (scoreLevel >= 30)
                    {
                        damage += damage / 3;
                    }
                    else if (scoreLevel >= 20)
                    {
                        damage += damage / 10;
                    }
                    else if (scoreLevel >= 10)
                    {
                        damage += damage / 20;
                    }

                    // Skill states 11 to 14 use skill slot attrs[3] - 11 and add its computed flat
                    // value [1] plus [2] percent of attack.
                    if (this.attrs[3] >= 11 && this.attrs[3] <= 14)
                    {
                        short[] skillStats = this.skills[this.attrs[3] - 11].computeStats(this.skills[this.attrs[3] - 11].level, true, false);
                        damage = damage + skillStats[1] + skillStats[2] * this.stats[6] / 100;
                    }

                    // The state 4 to 8 target bonus is applied after all other scaling, so 1050
                    // becomes 1260.
                    if (blockBroken)
                    {
                        damage += damage / 5;
                    }

                    target.takeDamage(this, damage);

                    if (level > 4)
                    {
                        Game.shakeScreen(5, 400);
                    }

                    this.attackedThisTurn = true;
                    // Each enemy hit adds 50 and snaps the combo to a multiple of 50, dropping the
                    // frame ticks counted since the previous hit, and restarts the combo bar.
                    this.score += 50;
                    this.score = this.score / 50 * 50;
                    this.comboBarTimer = 0;
                }
            }

            // Object targets other than EntityList entries take (hit level - 1) * 20, for example
            // 40 at hit level 3, with no critical or combo scaling, and do not raise the combo.
            for (int idx = 0; idx < Game.objectCount; idx++)
            {
                GameEntity target = Game.entities[Game.objectIndices[idx]];

                if (target != null && !(target instanceof EntityList) && this.canHit(target) && target.canAct() && MathUtil.intersects(this.getAttackBox(), target.getBody()))
                {
                    target.takeDamage(this, (Game.characterDefs[this.attrs[6]].getHitLevel(this.attrs[7], this.animFrame[0]) - 1) * 20);
                    int effect = MathUtil.random(5) + 33;

                    if (this.attrs[3] == 9 || this.attrs[3] == 13)
                    {
                        effect = 38;
                    }

                    Effects.spawn(Game.effectSheet, (short) effect, target.attrs[8], target.attrs[9], (byte) 1);
                    this.attackedThisTurn = true;
                }
            }

            // A hit plays one of the sounds from 4 upwards, a miss one of the lower ones.
            if (this.attackedThisTurn)
            {
                MusicPlayer.play(MathUtil.randomRange(0, 2) + 4, 1);
            }
            else
            {
                MusicPlayer.play(MathUtil.random(3), 1);
            }
        }
    }

    public static Player2 asPlayer(Player2 player)
    {
        return player != null ? player : null;
    }

    /**
     * Row -1 resets every row; in both forms a row at step -2 stays disabled, which keeps row 0
     * out of play.
     */
    private void resetSkill(int row)
    {
        if (row == -1)
        {
            for (int idx = 0; idx < this.skillTimers.length; idx++)
            {
                if (this.skillTimers[idx][0] != -2)
                {
                    this.skillTimers[idx][0] = 0;
                    this.skillTimers[idx][COL_COUNTER] = 0;
                }
            }
        }
        else if (this.skillTimers[row][0] != -2)
        {
            this.skillTimers[row][0] = 0;
            this.skillTimers[row][COL_COUNTER] = 0;
        }
    }

    /**
     * id is the item's equippedItems key, not a slot type. Slot types 0–4 map to stats 22–26
     * (item id) and 27–31 (item data[4]). The item has to be present.
     */
    private boolean unequipItem(int id)
    {
        ActionItem item = (ActionItem)this.equippedItems.get(String.valueOf(id));
        int idx;

        switch (item.getSlotType())
        {
            case 0:
                idx = 22;
                break;

            case 1:
                idx = 23;
                break;

            case 2:
                idx = 24;
                break;

            case 3:
                idx = 25;
                break;

            case 4:
                idx = 26;
                break;

            default:
                idx = -1;
        }

        // Marks the slot empty and clears the entry five places on; recalcStats mode 1 then
        // updates the maximums without refilling HP or energy.
        this.stats[idx] = -1;
        idx += 5;
        this.stats[idx] = 0;
        this.recalcStats((byte) 1);
        // data[6] = 0 marks the item as not worn, which equipItem requires before it will equip it
        // again.
        item.data[6] = 0;
        return true;
    }

    @Override
    public final int getAttackType()
    {
        // Attack type of the current animation frame; performAttack and state 38 add 13 to it to
        // choose the target's reaction state.
        return Game.characterDefs[this.attrs[6]].getAttackType(this.attrs[7], this.animFrame[0]);
    }

    /**
     * Re-applies each occupied slot: the item is unequipped first so equipItem does not reject it
     * as already worn, then equipped again, which reruns the class and level checks and resets the
     * sprite parts. A slot whose item now fails those checks is left empty.
     */
    public final void refreshEquipment()
    {
        for (int idx = 0; idx < 5; idx++)
        {
            if (this.stats[idx + 22] != -1)
            {
                ActionItem item = (ActionItem)this.equippedItems.get(String.valueOf(this.stats[idx + 22]));
                this.unequipItem(item.getId());
                this.equipItem(item);
            }
        }
    }

    /**
     * True for states 5 to 17.
     */
    public final boolean isBusyState()
    {
        return this.attrs[3] == 5 || this.attrs[3] == 6 || this.attrs[3] == 7 || this.attrs[3] == 8 || this.attrs[3] == 9 || this.attrs[3] == 10 || this.attrs[3] == 11 || this.attrs[3] == 12 || this.attrs[3] == 13 || this.attrs[3] == 14 || this.attrs[3] == 15 || this.attrs[3] == 16 || this.attrs[3] == 17;
    }

    /**
     * Recomputes every learnt skill's values, then refreshes the player's stats with recalcStats
     * mode 2, which does not refill HP or energy.
     */
    public final void tickSkillProgress()
    {
        if (this.skills != null)
        {
            for (int idx = 0; idx < this.skills.length; idx++)
            {
                if (this.skills[idx].level > 0)
                {
                    this.skills[idx].computeStats(this.skills[idx].level, false, true);
                }
            }

            this.recalcStats((byte) 2);
        }
    }

    /**
     * Puts the skill into the slot that GameConfig.skillTable gives it; the slot keeps its level.
     */
    public final void learnSkill(short id)
    {
        int slot = GameConfig.skillTable[id][0];
        this.skills[slot].setSkillId(id);
        this.skillIds[slot] = id;
    }

    /**
     * Makes the slot's skill usable at once: learnt at level 1 if it wasn't, cooldown cleared.
     */
    public final void equipSkill(short slot)
    {
        if (!this.skills[slot].isUnlocked())
        {
            this.skills[slot].activate();
        }

        this.skills[slot].setCooldown(0);
        this.tickSkillProgress();
    }

    /**
     * Adds skill points (stats[11]).
     */
    public final void addPoints(int amount)
    {
        this.stats[11] += amount;
        this.updateHud();
    }

    /**
     * Stackable items (stack mode nonzero) report the count data[2] of the first inventory entry
     * with the same type id, or 0 when there is none; other items report how many entries of
     * equippedItems share that type id.
     */
    public final short countOwned(ActionItem item)
    {
        short count = 0;
        Enumeration items;

        if (item.getStackMode() != 0)
        {
            items = this.inventory.elements();

            ActionItem other;

            do
            {
                if (!items.hasMoreElements())
                {
                    return count;
                }

                other = (ActionItem)items.nextElement();
            }
            while (other.getTypeId() != item.getTypeId());

            return other.data[2];
        }

        items = this.equippedItems.elements();

        while (items.hasMoreElements())
        {
            count = ((ActionItem)items.nextElement()).getTypeId() == item.getTypeId() ? (short)(count + 1) : count;
        }

        return count;
    }

    @Override
    public final void resetState()
    {
        // Clears both shared turn flags, then rebuilds the 34-entry stats array: stats 15, 16, 12,
        // 17 and 18 are copied from attrs 23 to 27, and equipment slots 22 to 26 start empty (-1).
        turnDone = false;
        guardMode = false;
        this.stats = new short[34];
        this.stats[15] = this.attrs[23];
        this.stats[16] = this.attrs[24];
        this.stats[12] = this.attrs[25];
        this.stats[17] = this.attrs[26];
        this.stats[18] = this.attrs[27];
        this.stats[20] = 0;
        this.stats[22] = -1;
        this.stats[23] = -1;
        this.stats[24] = -1;
        this.stats[25] = -1;
        this.stats[26] = -1;
        this.displayGold = Game.gold;

        // heroIndex counts from 1: hero n uses Config.heroIds[n - 1] and class n - 1, capped at
        // Config.heroClasses.length. With heroIndex 0 the class stays 0 and attrs[6] is kept.
        if (Game.heroIndex > 0)
        {
            this.attrs[6] = Config.heroIds[Game.heroIndex - 1];
            this.stats[20] = (short)(Game.heroIndex - 1 < Config.heroClasses.length ? Game.heroIndex - 1 : Config.heroClasses.length);
        }

        // Starting skills come from every second entry of the class row (indexes 0, 2, 4 up to
        // 14), one per slot.
        this.skills = new Skill[8];
        this.skillIds = new short[8];
        short[] base = SkillTables.startSkills[this.stats[20]];

        for (int idx = 0; idx < 8; idx++)
        {
            this.skills[idx] = new Skill(base[idx << 1], idx);
            this.skillIds[idx] = base[idx << 1];
        }

        // Level 1 is set before recalcStats mode 0, which computes the stats for that level and
        // fills HP and energy to their maximums.
        this.stats[0] = 1;

        if (this.stats[20] > Config.heroClasses.length)
        {
            this.stats[20] = (short)(this.stats[20] - 1);
        }

        this.recalcStats((byte) 0);
        this.attrs[3] = 0;
        this.direction = this.attrs[15];
        this.facing = this.attrs[16];
        cooldown = -1;
    }

    /**
     * Modes 0 and 7 refill current HP and energy to the new maximums, and with cheat 44 on, modes
     * 0 and 4 refill to 999; other modes only change the maximums and derived stats.
     */
    public final void recalcStats(byte mode)
    {
        int idx = 0;
        this.effectiveStats = new short[12];
        short level = this.stats[0];

        for (int i1 = 0; i1 < 12; i1++)
        {
            // Each stat follows a cubic in the level with coefficients in hundredths, each term
            // divided separately: cubic * L^3 / 100 + square * L^2 / 100 + linear * L / 100 +
            // constant / 100. Example: L = 10 with 1, 20, 500, 1000 gives 10 + 20 + 50 + 10 = 90.
            short cubic = SkillTables.growthCurves[this.stats[20]][i1][0];
            short square = SkillTables.growthCurves[this.stats[20]][i1][1];
            short linear = SkillTables.growthCurves[this.stats[20]][i1][2];
            short constant = SkillTables.growthCurves[this.stats[20]][i1][3];
            int value = cubic * (level * level * level) / 100 + square * (level * level) / 100 + level * linear / 100 + constant / 100;

            // Curve 11 is the progress needed for the next level rather than a stat.
            if (i1 == 11)
            {
                this.goal = value;
            }
            else
            {
                this.effectiveStats[i1] = (short)value;
            }
        }

        // Each occupied equipment slot adds its item's 12 stats; the id in the slot has to be a
        // key of equippedItems.
        for (int i1 = 0; i1 < 5; i1++)
        {
            if (this.stats[i1 + 22] != -1)
            {
                short[] itemStats = ((ActionItem)this.equippedItems.get(String.valueOf(this.stats[i1 + 22]))).getStats();

                for (int i2 = 0; i2 < 12; i2++)
                {
                    this.effectiveStats[i2] += itemStats[i2];
                }
            }
        }

        for (int i1 = 0; i1 < this.skills.length; i1++)
        {
            // Passive skills with points add their bonus array to every stat, each entry raised
            // first by points * 2 for slot 0, points * 20 for slot 3 and points * 1 for slots 1
            // and 2.
            if (this.skills[i1].getPoints() != 0 && this.skills[i1].isPassive())
            {
                short[] skillBonus = this.skills[i1].getBonus();

                for (int i2 = 0; i2 < 12; i2++)
                {
                    if (i1 == 0)
                    {
                        skillBonus[i2] += this.skills[i1].getPoints() * 2;
                    }
                    else if (i1 == 3)
                    {
                        skillBonus[i2] += this.skills[i1].getPoints() * 20;
                    }
                    else if (i1 == 2 || i1 == 1)
                    {
                        skillBonus[i2] += this.skills[i1].getPoints();
                    }

                    this.effectiveStats[i2] += skillBonus[i2];
                }
            }
        }

        // Consumed-item bonuses are added last.
        for (; idx < 12; idx++)
        {
            this.effectiveStats[idx] += this.pendingStatBonus[idx];
        }

        // stats[3] is the HP maximum and stats[5] the energy maximum, each with its shared bonus.
        this.stats[32] = this.effectiveStats[7];
        this.stats[3] = (short)(this.effectiveStats[1] + bonusStats[3]);
        this.stats[5] = (short)(this.effectiveStats[3] + bonusStats[5]);

        if (mode == 0 || mode == 7)
        {
            this.stats[2] = this.stats[3];
            this.stats[4] = this.stats[5];
        }

        // Attack is effective stat 4 raised by stat 9 percent, for example 120 with 25 gives 150;
        // defense is stat 5 raised by stat 10 plus bonusStats[7] percent, and critical chance
        // stats[8] is stat 6 plus bonusStats[6].
        this.stats[6] = this.effectiveStats[4];
        this.stats[7] = this.effectiveStats[5];
        this.stats[6] += this.stats[6] * this.effectiveStats[9] / 100;
        this.stats[7] += this.stats[7] * (this.effectiveStats[10] + bonusStats[7]) / 100;
        this.stats[8] = (short)(this.effectiveStats[6] + bonusStats[6]);
        // stats[21] is effective stat 7 minus the current speed stats[1].
        this.stats[21] = (short)(this.effectiveStats[7] - this.stats[1]);

        // Cheat 44 pins both maximums at 999.
        if (Game.cheats[44] > 0)
        {
            this.stats[3] = 999;
            this.stats[5] = 999;

            if (mode == 0 || mode == 4)
            {
                this.stats[2] = this.stats[3];
                this.stats[4] = this.stats[5];
            }
        }

        this.updateHud();
        Achievements.checkAll();
    }

    public final void recordVisit(int id)
    {
        if (!this.visitedIds.contains(String.valueOf(id)))
        {
            this.visitedIds.addElement(String.valueOf(id));
        }
    }

    /**
     * Adds amount to energy (stats[4]) with a floating number and a HUD refresh; there is no clamp
     * to the maximum here, so useItem checks for full energy before calling it.
     */
    public final void adjustEnergy(int amount, boolean flag)
    {
        this.stats[4] += amount;
        Game.floatingTexts.addElement(new FloatingText(1, amount, this.attrs[8], this.attrs[9]));
        this.updateHud();
    }

    @Override
    public final void render(Graphics graphics, int x, int y)
    {
        // While unspent skill points remain (stats[11] > 0) the indicator effect 74 is kept in
        // slot 1; otherwise the slot is emptied.
        if (this.stats[11] > 0)
        {
            if (Effects.slots[1] == null)
            {
                Effects.spawnInSlot((byte) 1, Game.effectSheet, (short) 74, 165, 30, null, (byte) -1);
            }
        }
        else
        {
            Effects.slots[1] = null;
        }

        // Frame time goes to the animation clock and to the play time of the active save slot
        // (SaveData.slot counts from 1) before any drawing, in menu mode as well.
        int frameDelta = Game.frameTime;
        this.animTick += frameDelta;
        SaveData.playTime[SaveData.slot - 1] += frameDelta;
        Notifier.post((byte) 0, Game.frameTime);

        if (this.inMenu)
        {
            super.render(graphics, x, y);
        }
        else
        {
            SpriteAnim anim = this.getSprite();

            if (anim != null)
            {
                anim.draw(graphics, this.attrs[7], this.animFrame[0], x, y, this.attrs[16] == 0, this.spriteParts);

                if (!this.hasFlag(8192))
                {
                    this.paintHpBar(graphics, x, y - 50);
                }

                // Reaching the goal triggers the level-up here, plays effect 62 in slot 0 and
                // restarts messageTimer.
                if (this.progress >= this.goal)
                {
                    this.levelUp(1);
                    Effects.spawnInSlot((byte) 0, Game.effectSheet, (short) 62, 160, 120, null, (byte) 1);
                    messageTimer = 0;
                }

                this.popupOpen0 = Effects.slots[0] != null && !Effects.slots[0].isFinished();

                // Lifts the level-up freeze once the slot 0 effect is gone and at least one render
                // has passed since it started.
                if (this.levelUpPending && !this.popupOpen0 && messageTimer != 0)
                {
                    GameEntity.frozen = false;
                    this.levelUpPending = false;
                }

                ++messageTimer;

                // Draws the combo level as one effect per digit, id 10 + digit, right-aligned 25
                // pixels apart, followed by effect 32 at x 280; level 12 puts its digits at x 210
                // and 235. Nothing is drawn for level 0.
                if (showScore)
                {
                    showScore = false;
                    String scoreText = String.valueOf(this.score / 50);

                    if (this.score / 50 != 0)
                    {
                        for (int digit = 0; digit < scoreText.length(); digit++)
                        {
                            Effects.spawnAtFull(Game.effectSheet, (short)(scoreText.charAt(digit) + 10 - 48), 260 - (scoreText.length() - digit) * 25, 70, 0, 0, 0, 0, 0, 0, null, (byte) 1);

                            if (digit == scoreText.length() - 1)
                            {
                                Effects.spawnAtFull(Game.effectSheet, (short) 32, 280, 70, 0, 0, 0, 0, 0, 0, null, (byte) 1);
                            }
                        }
                    }
                }

                this.popupOpen5 = Effects.slots[5] != null && !Effects.slots[5].isFinished();

                // The critical effects wait until slot 5 is free: a random effect from 39 upwards
                // at the target, effect 61 in slot 6 and a screen shake.
                if (criticalHit && !this.popupOpen5)
                {
                    int effect = MathUtil.random(2) + 39;
                    Effects.spawnInSlotAt((byte) 5, Game.effectSheet, (short) effect, targetX, targetY, (byte) 1);
                    Effects.spawnInSlot((byte) 6, Game.effectSheet, (short) 61, 160, 120, null, (byte) 1);
                    Game.shakeScreen(4, 400);
                    criticalHit = false;
                }

                this.popupOpen2 = Effects.slots[2] != null && !Effects.slots[2].isFinished();

                // The skill-start effect is placed at the player's screen position (world position
                // minus camera) and follows this entity.
                if (pendingAttackEffect && !this.popupOpen2)
                {
                    Effects.spawnInSlot((byte) 2, Game.effectSheet, (short) 67, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY, this, (byte) 1);
                    pendingAttackEffect = false;
                }

                // The combo bar is drawn while comboBarTimer is below 49, as two one-pixel lines
                // that shrink from 71 pixels as the timer climbs; at 49 it stops counting and is
                // no longer drawn.
                if (this.comboBarTimer % 50 < 49)
                {
                    ++this.comboBarTimer;
                    graphics.drawImage(Game.comboBarImage, 308, 110, Graphics.VCENTER | Graphics.RIGHT);
                    graphics.setColor(16769536);
                    graphics.fillRect(this.comboBarTimer * 71 / 50 + 233, 109, 71 - this.comboBarTimer * 71 / 50, 1);
                    graphics.setColor(16719360);
                    graphics.fillRect(this.comboBarTimer * 71 / 50 + 233, 110, 71 - this.comboBarTimer * 71 / 50, 1);
                }

                // Bonus text shown beside the combo: 5 from combo 5, 20 from 20, 50 from 30, 100
                // from 50, 200 from 75 and 400 from 100, plus the active skill's bonus entry 9 in
                // states 11 to 14. These figures are separate from the damage multipliers in
                // performAttack.
                int comboLevel = this.score / 50;
                StringBuffer buffer = new StringBuffer();
                buffer.append("C.kích+");
                int bonus = 0;

                if (comboLevel >= 100)
                {
                    bonus = 400;
                }
                else if (comboLevel >= 75)
                {
                    bonus = 200;
                }
                else if (comboLevel >= 50)
                {
                    bonus = 100;
                }
                else if (comboLevel >= 30)
                {
                    bonus = 50;
                }
                else if (comboLevel >= 20)
                {
                    bonus = 20;
                }
                else if (comboLevel >= 5)
                {
                    bonus = 5;
                }

                if (this.attrs[3] >= 11 && this.attrs[3] <= 14)
                {
                    bonus += this.skills[this.attrs[3] - 11].getBonus()[9];
                }

                if (bonus != 0)
                {
                    buffer.append(bonus);
                }

                buffer.append("%");
                String text = buffer.toString();

                // Only a nonzero bonus is drawn, right-aligned to x 315 on a panel 22 pixels high.
                if (bonus != 0)
                {
                    int textWidth = graphics.getFont().stringWidth(text);
                    int textX = 315 - textWidth;
                    Overlay.fillPanel(graphics, 0, textX, 115, textWidth, 22, 60);
                    TextPainter.drawString(graphics, text.toString(), textX + textWidth / 2, 126, 3, 7729884);
                }

                // Round notice, drawn when the stage has flag 34 set to 1 and another round
                // remains; the length check keeps stages with fewer flags from indexing past the
                // end, and Rounds.current counts from 0, hence the + 1.
                if (Game.stage.flags.length > 34 && Game.stage.flags[34] == 1 && Rounds.current < Game.stage.roundCount)
                {
                    graphics.setColor(0);
                    graphics.fillRect(110, 35, 42, 22);
                    TextPainter.drawString(graphics, " thứ " + (Rounds.current + 1) + "Đổi phiên", 131, 46, 3, 7729884);
                }

                if (this.showPopup)
                {
                    Overlay.drawMessage(graphics, this.popupText);
                }
            }
        }
    }

    /**
     * Attaches a new pet, detaching the old one first. A null or already attached pet is refused
     * with false. Otherwise it returns true, including when no free entity slot exists, in which
     * case the pet is stored but the attach steps are skipped.
     */
    public final boolean setPet(EntityList newPet)
    {
        boolean result = true;

        if (newPet != null && !newPet.attached)
        {
            // The old pet loses flags 16 and 8 and gains 8192, the flag that makes this class's
            // takeDamage and canAct ignore the player.
            if (this.pet != null)
            {
                this.pet.attached = false;
                this.pet.clearFlag(16);
                this.pet.clearFlag(8);
                this.pet.setFlag(8192);
                this.pet = null;
            }

            this.pet = newPet;

            if (this.pet != null)
            {
                // The pet needs an entry in Game.entities: if its stored index (attrs[1]) is out
                // of range or that entry is not an EntityList, it takes the first free slot and
                // records the index.
                if (this.pet.attrs[1] >= Game.entities.length || !(Game.entities[this.pet.attrs[1]] instanceof EntityList))
                {
                    int slot = Game.findFreeSlot();

                    if (slot == -1)
                    {
                        return result;
                    }

                    Game.entities[slot] = this.pet;
                    this.pet.attrs[1] = (short)slot;
                }

                this.pet.clearFlag(8192);
                this.pet.attached = true;

                if (!this.pet.hasFlag(16))
                {
                    this.pet.setFlag(16);
                }

                if (!this.pet.hasFlag(8))
                {
                    this.pet.setFlag(8);
                }

                // The pet starts in state 1, 10 pixels above the player.
                this.pet.changeState((short) 1);
                this.pet.setPosition(this.attrs[8], (short)(this.attrs[9] - 10));
            }
        }
        else
        {
            result = false;
        }

        return result;
    }

    /**
     * Uses up count of an equippedItems entry that is not worn (data[6] != 1), removing the entry
     * once its count reaches 0 or below, as with 3 - 3. Returns false for a null item, a negative
     * id, a missing entry or a worn item.
     */
    public final boolean consumeItem(ActionItem item, int count)
    {
        boolean result;

        if (item == null)
        {
            result = false;
        }
        else
        {
            short id = item.getId();

            if (id >= 0)
            {
                ActionItem equipped = (ActionItem)this.equippedItems.get(String.valueOf(id));

                if (equipped != null && equipped.data[6] != 1)
                {
                    int remaining = equipped.data[2] - count;

                    if (remaining > 0)
                    {
                        equipped.data[2] = (short)remaining;
                    }
                    else
                    {
                        this.equippedItems.remove(String.valueOf(id));
                    }

                    return true;
                }
            }

            result = false;
        }

        return result;
    }

    /**
     * Slot types other than 2 and 3 stack: count is added to the first inventory entry of the same
     * kind, or the item itself is stored with count added. Types 2 and 3 create count fresh items
     * from data[1] and pass each to obtainItem. Both paths return true.
     */
    public final boolean grantItems(ActionItem item, int count, boolean notify)
    {
        if (item.getSlotType() != 3 && item.getSlotType() != 2)
        {
            Enumeration keys = this.inventory.keys();

            ActionItem other;

            do
            {
                if (!keys.hasMoreElements())
                {
                    item.data[2] += count;
                    this.inventory.put(String.valueOf(item.getId()), item);
                    return true;
                }

                String key = (String)keys.nextElement();
                other = (ActionItem)this.inventory.get(key);
            }
            while (!ActionItem.isSameKind(other, item));

            other.data[2] += count;
            return true;
        }
        else
        {
            for (int idx = 0; idx < count; idx++)
            {
                ActionItem created = ActionItem.create((short) 1, item.data[1]);

                // With notify set and summons already at six, a created item of type 46 is
                // replaced by 10 items created from 47 plus a message; the recursive call passes
                // notify as false, so it cannot repeat.
                if (notify && created.getTypeId() == 46)
                {
                    if (this.summons.size() >= 6)
                    {
                        Game.messagePending = true;
                        Game.messageText = "Bởi vì chuồng nuôi thú cưng của ngươi đã đầy, đưa ngươi 10 khẩu lương thực cho thú cưng!";
                        this.grantItems(ActionItem.create((short) 1, (short) 47), 10, false);
                    }
                    else
                    {
                        this.obtainItem(created, false);
                    }
                }
                else
                {
                    this.obtainItem(created, false);
                }
            }

            return true;
        }
    }

    /**
     * Files an item in equippedItems with count 1, first adding 100 plus the highest id among
     * equipped items of the same type to its data[3]; same-type ids 105 and 230 add 330, and with
     * none of that type only 100 is added.
     */
    public final boolean equipNewItem(ActionItem item, boolean notify)
    {
        Enumeration items = this.equippedItems.elements();
        int maxSlot = 0;

        while (items.hasMoreElements())
        {
            ActionItem other = (ActionItem)items.nextElement();

            if (other.getTypeId() == item.getTypeId() && other.getId() > maxSlot)
            {
                maxSlot = other.getId();
            }
        }

        maxSlot += 100;
        item.data[3] = (short)(maxSlot + item.data[3]);
        item.data[2] = 1;
        this.equippedItems.put(String.valueOf(item.getId()), item);

        if (notify)
        {
            Game.floatingTexts.addElement(new FloatingText(5, item.getLabel(), this.attrs[8], this.attrs[9]));
        }

        return true;
    }

    /**
     * True only for an Enemy within 14 pixels vertically of savedY.
     */
    public final boolean isNearSavedY(GameEntity other)
    {
        if (other instanceof Enemy)
        {
            Enemy enemy = (Enemy)other;

            if (Math.abs(this.savedY - enemy.attrs[9]) <= 14)
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean takeDamage(GameEntity attacker, int amount)
    {
        // The hit is ignored while flag 8192 is set, returning false.
        boolean result = false;

        if (!this.hasFlag(8192))
        {
            this.jumpSpeed = (short) this.getJumpSpeed();
            this.jumpAccel = (short) this.getJumpAccel();

            // The first hit of an arc fixes savedY and sets attrs[4] to 100; further hits during
            // the arc only refresh speed and acceleration.
            if (!this.returning && this.jumpSpeed != 0)
            {
                this.returning = true;
                this.arcTick = 0;
                this.attrs[4] = 100;
                this.savedY = this.attrs[9];
            }

            // Attackers whose id is not in Config.friendlyIds add their attack to amount, and the
            // player's defense is subtracted: 80 + 20 - 70 = 30. A result of 0 or less becomes
            // random(6).
            if (!Game.contains(Config.friendlyIds, attacker.attrs[6]))
            {
                amount = attacker.stats[6] + amount - this.stats[7];
            }

            if (amount <= 0)
            {
                amount = MathUtil.random(6);
            }

            // With cheat 44 a lethal hit leaves 1 HP.
            if (Game.cheats[44] > 0 && this.stats[2] < amount)
            {
                this.stats[2] = 1;
            }
            else
            {
                this.stats[2] -= amount;
            }

            this.damageTaken += amount;
            Game.floatingTexts.addElement(new FloatingText(13, amount, this.attrs[8] - 20, this.attrs[9]));

            // At 0 HP or below the player goes to state 33, whose update runs onFinish, and gains
            // flag 16384.
            if (this.stats[2] <= 0)
            {
                this.changeState((short) 33);
                this.setFlag(16384);
            }

            // Any grabbed enemy is released back to state 1.
            if (this.targetIndex != -1)
            {
                Game.entities[this.targetIndex].changeState((short) 1);
                this.targetIndex = -1;
            }

            Game.playerHit = true;
            result = true;
        }

        return result;
    }

    @Override
    public final void changeState(short state)
    {
        // The loop body runs once per attempted state: a skill state that fails its checks retries
        // as state 0 through continue, and only the turnDone path below skips the transition.
        while (!turnDone)
        {
            if (state == 2)
            {
                MusicPlayer.play(7, 1);
            }

            this.nextState = state;
            // prevState is captured before leaveState runs and lastState after it; attrs[3] then
            // holds the new state, with ticks and frame reset.
            this.prevState = this.attrs[3];
            int slot = 4;
            this.leaveState();
            this.lastState = this.attrs[3];
            this.attrs[3] = state;
            this.stateTicks = 0;
            this.resetFrame();
            this.applyDirection();

            // Leaving idle restarts the attack chain.
            switch (this.lastState)
            {
                case 0:
                    this.attackCombo = 0;
                    break;

                default:
                    break;
            }

            switch (this.attrs[3])
            {
                // Walking and the basic attack states drop any grab.
                case 1:
                    this.targetIndex = -1;
                    break;

                case 5:
                    this.repeatCount = 0;
                    this.attackCombo = 0;
                    this.targetIndex = -1;
                    break;

                case 6:
                    this.repeatCount = 0;
                    this.attackCombo = 1;
                    this.targetIndex = -1;
                    break;

                case 7:
                    this.repeatCount = 0;
                    this.attackCombo = 2;
                    this.targetIndex = -1;
                    break;

                // Skill states fall through to pick the skill slot (11 -> 0, 18 -> 1, 13 -> 2, 14 -> 3).
                case 11:
                    slot = 3;

                case 18:
                    --slot;

                case 13:
                    --slot;

                case 14:
                {
                    // Checks run in order: locked, on cooldown (with a notice) or short of energy
                    // (with a notice) each turn the request into state 0. Otherwise energy is
                    // spent and the cooldown started, both waived by skillCancelled.
                    int skillSlot = slot - 1;
                    this.direction = this.directionForFacing(this.attrs[16]);
                    this.applyDirection();
                    short cost = this.skills[skillSlot].getCost();

                    if (skillCancelled)
                    {
                        cost = 0;
                    }

                    if (!this.skills[skillSlot].isUnlocked())
                    {
                        state = 0;
                        continue;
                    }

                    if (this.skills[skillSlot].getCooldown() != 0)
                    {
                        Game.floatingTexts.addElement(new FloatingText(13, "Kỹ năng đóng băng!", this.attrs[8], this.attrs[9]));
                        state = 0;
                        continue;
                    }

                    if (this.stats[4] - cost < 0)
                    {
                        Game.floatingTexts.addElement(new FloatingText(9, -1, this.attrs[8], this.attrs[9]));
                        state = 0;
                        continue;
                    }

                    this.changeEnergy(-cost);
                    this.skills[skillSlot].setCooldown(this.skills[skillSlot].getCooldownTime() * 100 / 100);

                    if (skillCancelled)
                    {
                        this.skills[skillSlot].setCooldown(0);
                        skillCancelled = false;
                    }

                    MusicPlayer.play(9, 1);
                }

                // The skill states fall through to here, so a used skill also sets the shared
                // cooldown to 40 frames.
                case 34:
                case 44:
                    cooldown = 40;
                    break;

                case 20:
                    cooldown = 40;
                    break;

                case 23:
                case 27:
                    cooldown = 0;
                    break;

                case 33:
                    cooldown = 40;
                    break;

                default:
                    break;
            }

            switch (this.attrs[3])
            {
                // Entering a basic attack without stats[17] energy goes back to idle and returns
                // at once; the nested changeState has already updated the sprite and speed.
                case 5:
                case 6:
                case 7:
                    pendingAttackEffect = false;

                    if (this.stats[4] < this.stats[17])
                    {
                        this.changeState((short) 0);
                        Game.floatingTexts.addElement(new FloatingText(9, -1, this.attrs[8], this.attrs[9]));
                        return;
                    }

                    break;

                case 11:
                case 12:
                case 13:
                case 14:
                    // The skill-start effect is requested only when the state actually changes.
                    if (this.lastState != state)
                    {
                        pendingAttackEffect = true;
                    }

                    break;

                default:
                    pendingAttackEffect = false;
                    break;
            }

            this.updateSprite();
            // Speed is twice the base speed.
            this.stats[1] = (short)(this.getBaseSpeed() << 1);
            return;
        }

        // turnDone path: no transition; the current attack keeps checking hits, and when the
        // animation ends the state is forced to 0 directly.
        this.performAttack();

        if (this.isAnimationDone())
        {
            turnDone = false;
            this.attrs[3] = 0;
        }
    }

    /**
     * Entering menu mode shows sprite 68 for classType 2 and 75 otherwise, resets to idle with
     * frame 0, and follows and centres the camera on the player. Leaving restores the hero id, or
     * sets it to 0 with heroIndex 0.
     */
    public final void setInMenu(boolean enabled)
    {
        if (enabled)
        {
            this.inMenu = true;
            this.setFlag(16);
            this.setFlag(8);
            this.attrs[6] = this.classType == 2 ? (short) 68 : (short) 75;
            this.changeState((short) 0);
            this.updateSprite();
            this.attrs[7] = 0;
            Game.followEntity(this, 15);
            Game.moveCamera(this.attrs[8] - 160, this.attrs[9] - 120);
        }
        else
        {
            this.inMenu = false;

            if (Game.heroIndex > 0)
            {
                Game.player.attrs[6] = Config.heroIds[Game.heroIndex - 1];
            }
            else
            {
                this.attrs[6] = 0;
            }

            this.changeState((short) 0);
        }
    }

    @Override
    public final boolean updateFrame()
    {
        // Decremented once per update call.
        Game.frameCounter -= 1L;

        // Hint notices are posted for hints not yet shown in the current save slot: hint 17
        // outside region "00" once progress flag 6 is set, and hints 12 to 14 once heroes 1, 8 and
        // 9 are unlocked.
        if (!Game.regionCodes[Game.region].equals("00") && GameState.progressFlags[6] && !Game.hintsShown[SaveData.slot - 1][17])
        {
            Notifier.post((byte) 9, 0);
        }

        if (!Game.hintsShown[SaveData.slot - 1][12] && SaveData.heroUnlocks[1])
        {
            Notifier.postFor(this, (byte) 12);
        }

        if (!Game.hintsShown[SaveData.slot - 1][13] && SaveData.heroUnlocks[8])
        {
            Notifier.postFor(this, (byte) 13);
        }

        if (!Game.hintsShown[SaveData.slot - 1][14] && SaveData.heroUnlocks[9])
        {
            Notifier.postFor(this, (byte) 14);
        }

        // Menu mode runs at a fixed speed of 4 with key sequences still tracked: action 0 returns
        // without moving, actions 1 to 4 set the frame and direction, and any other action keeps
        // moving in the current direction.
        if (this.inMenu)
        {
            this.stats[1] = 4;

            if (KeyState.isPressed())
            {
                this.updateSkillKeys();
            }

            this.selectAction();

            switch (this.actionId)
            {
                case 0:
                    return false;

                case 1:
                    this.attrs[7] = moveDirs[0];
                    this.direction = 2;
                    break;

                case 2:
                    this.attrs[7] = moveDirs[1];
                    this.direction = 3;
                    break;

                case 3:
                    // Actions 3 and 4 also set facing from the direction and restart the frame.
                    this.attrs[7] = moveDirs[2];
                    this.direction = 0;
                    this.facing = this.facingForDirection(this.direction);
                    this.resetFrame();
                    break;

                case 4:
                    this.attrs[7] = moveDirs[2];
                    this.direction = 1;
                    this.facing = this.facingForDirection(this.direction);
                    this.resetFrame();
                    break;

                default:
                    break;
            }

            if (this.attrs[15] != this.direction)
            {
                this.applyDirection();
            }

            this.move(this.attrs[15], this.stats[1], this.stats[1]);
        }
        else
        {
            if (statsSynced)
            {
                this.stats[2] = this.stats[3];
                this.stats[4] = this.stats[5];
            }

            // Below half of max HP (for example, under 150 when stats[3] is 301), an item of
            // category 0 is tried and, failing that, category 3. This always acts on Game.player.
            if (this.stats[2] < this.stats[3] >> 1 && !Game.player.useItemByCategory((byte) 0))
            {
                Game.player.useItemByCategory((byte) 3);
            }

            // The combo level is reported every frame.
            Notifier.post((byte) 1, this.score / 50);

            if (this.returning)
            {
                // The knockback arc moves only on even arcTick frames, adding the speed and then
                // the acceleration.
                if (this.arcTick % 2 == 0)
                {
                    this.attrs[9] += this.jumpSpeed;
                    this.jumpSpeed += this.jumpAccel;
                }

                // The arc ends once attrs[9] is back at savedY or past it, or when there is no
                // acceleration, snapping to savedY; a knockback in state 24 continues into state
                // 44.
                if (this.attrs[9] >= this.savedY || this.jumpAccel == 0)
                {
                    this.attrs[9] = this.savedY;

                    if (this.attrs[3] == 24)
                    {
                        this.changeState((short) 44);
                    }

                    this.attrs[4] = 0;
                    this.returning = false;
                }

                ++this.arcTick;
            }
            else
            {
                this.savedY = this.attrs[9];
            }

            // In action states the idle counter stays at 0; elsewhere energy rises by 1 every 30
            // frames.
            ++this.idleCounter;

            switch (this.attrs[3])
            {
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 18:
                case 33:
                case 34:
                    this.idleCounter = 0;
                    break;

                default:
                    if (this.idleCounter % 30 == 0)
                    {
                        ++this.stats[4];
                        this.updateHud();
                        this.idleCounter = 0;
                    }

                    break;
            }

            // Cooldowns of unlocked skills drop by 1 each frame.
            for (int idx = 0; idx < this.skills.length; idx++)
            {
                if (this.skills[idx].isUnlocked())
                {
                    this.skills[idx].setCooldown(this.skills[idx].getCooldown() - 1);
                }
            }

            // Key sequences advance on presses before selectAction reads them, so a completing
            // press takes effect in the same frame.
            if (KeyState.isPressed())
            {
                this.updateSkillKeys();
            }

            this.selectAction();
            this.directionReversed = false;

            // Actions 3, 5, 7, 11, 13 and 15 set facing 0, and 4, 6, 8, 12, 14 and 16 set facing
            // 1; the next switch maps actions 1 to 8, and likewise 9 to 16, onto directions 2, 3,
            // 0, 1, 4, 5, 6, 7.
            switch (this.actionId)
            {
                case 3:
                case 5:
                case 7:
                case 11:
                case 13:
                case 15:
                    this.facing = 0;
                    break;

                case 4:
                case 6:
                case 8:
                case 12:
                case 14:
                case 16:
                    this.facing = 1;
                    break;

                default:
                    break;
            }

            switch (this.actionId)
            {
                case 1:
                case 9:
                    this.direction = 2;
                    break;

                case 2:
                case 10:
                    this.direction = 3;
                    break;

                case 3:
                case 11:
                    this.direction = 0;
                    break;

                case 4:
                case 12:
                    this.direction = 1;
                    break;

                case 5:
                case 13:
                    this.direction = 4;
                    break;

                case 6:
                case 14:
                    this.direction = 5;
                    break;

                case 7:
                case 15:
                    this.direction = 6;
                    break;

                case 8:
                case 16:
                    this.direction = 7;
                    break;

                default:
                    break;
            }

            // A requested direction opposite to the current one reverses the movement.
            if (this.direction == 2 && this.attrs[15] == 3)
            {
                this.directionReversed = true;
            }
            else if (this.direction == 3 && this.attrs[15] == 2)
            {
                this.directionReversed = true;
            }
            else if (this.direction == 0 && this.attrs[15] == 1)
            {
                this.directionReversed = true;
            }
            else if (this.direction == 1 && this.attrs[15] == 0)
            {
                this.directionReversed = true;
            }
            else if (this.direction == 4 && this.attrs[15] == 7)
            {
                this.directionReversed = true;
            }
            else if (this.direction == 7 && this.attrs[15] == 4)
            {
                this.directionReversed = true;
            }
            else if (this.direction == 5 && this.attrs[15] == 6)
            {
                this.directionReversed = true;
            }
            else if (this.direction == 6 && this.attrs[15] == 5)
            {
                this.directionReversed = true;
            }

            // Combo ticks rise every frame except in state 20 or while stunned or knocked back;
            // reaching 49 past the last multiple of 50 ends the combo.
            if (this.attrs[3] != 20 && !stunned && !knockedBack)
            {
                ++this.score;
            }

            if (this.score / 50 > this.bestLevel)
            {
                this.bestLevel = this.score / 50;
            }

            if (this.bestLevel > peakLevel)
            {
                peakLevel = this.bestLevel;
            }

            if (this.score % 50 == 49)
            {
                this.score = 0;
            }

            if (this.frameTicked())
            {
                this.nextFrame();
            }

            if (cooldown >= 0)
            {
                --cooldown;
            }

            // State machine on attrs[3]; most states return to 0 once their animation is done.
            switch (this.attrs[3])
            {
                case 0:
                    switch (this.actionId)
                    {
                        case 0:
                            // Idle with no input for more than 40 frames moves to state 21, where
                            // HP also regenerates.
                            ++this.stateTicks;

                            if (this.stateTicks > 40)
                            {
                                this.changeState((short) 21);
                            }

                            break;

                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.attrs[15] != this.direction)
                            {
                                this.resetFrame();
                                this.applyDirection();
                                this.changeState((short) 1);
                            }
                            else
                            {
                                this.changeState((short) 1);
                            }

                            break;

                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            this.changeState((short) 2);
                            break;

                        case 17:
                            this.changeState((short) 3);
                            break;

                        // Action 18 in idle picks up the first pickup that allows it and plays
                        // state 19, or attacks with state 5 when none does.
                        case 18:
                        {
                            int idx = 0;
                            boolean found;

                            while (true)
                            {
                                if (idx >= EntityList.pickups.size())
                                {
                                    found = false;
                                    break;
                                }

                                Pickup pickup = (Pickup)EntityList.pickups.elementAt(idx);

                                if (pickup != null && pickup.canPickUp(this))
                                {
                                    pickup.pickUp(Game.player);
                                    EntityList.pickups.removeElementAt(idx);
                                    found = true;
                                    break;
                                }

                                ++idx;
                            }

                            if (!found)
                            {
                                this.changeState((short) 5);
                            }
                            else
                            {
                                this.changeState((short) 19);
                            }

                            break;
                        }

                        case 19:
                            this.changeState((short) 11);
                            break;

                        case 20:
                            this.changeState((short) 12);
                            break;

                        case 21:
                            this.changeState((short) 13);
                            break;

                        case 22:
                            this.changeState((short) 14);
                            break;

                        // Action 29 starts state 18, which hands over to the held skill state 12
                        // when its animation ends.
                        case 29:
                            this.changeState((short) 18);

                        default:
                            break;
                    }

                    break;

                // Walking: autoAttack grabs an enemy in reach or handles movement input.
                case 1:
                    this.autoAttack();
                    break;

                // Running: stops on reversal; without input it coasts for six frames (stateTicks
                // -1 to -6) and then returns to idle. Action 18 turns it into the running attack,
                // state 9.
                case 2:
                    if (this.directionReversed)
                    {
                        this.changeState((short) 0);
                    }
                    else
                    {
                        switch (this.actionId)
                        {
                            case 0:
                                if (this.stateTicks > 0)
                                {
                                    this.stateTicks = -1;
                                }
                                else
                                {
                                    --this.stateTicks;
                                }

                                if (this.stateTicks < -5)
                                {
                                    this.changeState((short) 0);
                                }

                                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                                break;

                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                if (this.attrs[15] != this.direction)
                                {
                                    this.resetFrame();
                                    this.applyDirection();
                                }

                                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                                break;

                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                if (this.attrs[15] != this.direction)
                                {
                                    this.resetFrame();
                                    this.applyDirection();
                                }

                                this.move(this.attrs[15], this.stats[1], this.stats[1]);
                                break;

                            case 17:
                                this.changeState((short) 4);
                                break;

                            case 18:
                                this.direction = this.directionForFacing(this.attrs[16]);
                                this.applyDirection();
                                this.changeState((short) 9);
                                break;

                            case 19:
                                this.changeState((short) 11);
                                break;

                            case 20:
                                this.changeState((short) 12);
                                break;

                            case 21:
                                this.changeState((short) 13);
                                break;

                            case 22:
                                this.changeState((short) 14);
                                break;

                            default:
                                break;
                        }
                    }

                    break;

                // Basic attack chain: on ticked frames the hit is checked and the facing
                // reapplied. Without input, a finished attack moves on to state 5 + attackCombo
                // when presses were buffered, or returns to idle; after the third attack it
                // returns to idle.
                case 5:
                case 6:
                case 7:
                    if (this.frameTicked())
                    {
                        this.updateHud();
                        this.performAttack();
                        this.direction = this.directionForFacing(this.attrs[16]);
                        this.applyDirection();
                    }

                    switch (this.actionId)
                    {
                        case 0:
                            if (this.isAnimationDone())
                            {
                                if (this.repeatCount > 0)
                                {
                                    --this.repeatCount;
                                    ++this.attackCombo;

                                    if (this.attackCombo > 2)
                                    {
                                        this.attackCombo = 0;
                                        this.changeState((short) 0);
                                    }
                                    else
                                    {
                                        this.changeState((short)(this.attackCombo + 5));
                                    }
                                }
                                else
                                {
                                    this.changeState((short) 0);
                                }
                            }

                            break;

                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.isAnimationDone())
                            {
                                this.changeState((short) 1);
                            }

                            if (this.attrs[15] != this.direction)
                            {
                                this.resetFrame();
                                this.applyDirection();
                            }

                            break;

                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if (this.isAnimationDone())
                            {
                                this.changeState((short) 2);
                            }

                            if (this.attrs[15] != this.direction)
                            {
                                this.resetFrame();
                                this.applyDirection();
                            }

                            break;

                        case 17:
                            this.changeState((short) 3);
                            break;

                        // Holding action 18 buffers one repeat per frame; at the end of each
                        // animation the chain advances, wrapping from the third attack back to
                        // state 5 instead of stopping.
                        case 18:
                            ++this.repeatCount;

                            if (this.isAnimationDone())
                            {
                                if (this.repeatCount > 0)
                                {
                                    --this.repeatCount;
                                    ++this.attackCombo;
                                }
                                else
                                {
                                    this.attackCombo = 0;
                                }

                                if (this.attackCombo > 2)
                                {
                                    this.attackCombo = 0;
                                    this.changeState((short)(this.attackCombo + 5));
                                }
                                else
                                {
                                    this.changeState((short)(this.attackCombo + 5));
                                }
                            }

                            break;

                        case 19:
                            this.changeState((short) 11);
                            break;

                        case 20:
                            this.changeState((short) 12);
                            break;

                        case 21:
                            this.changeState((short) 13);
                            break;

                        case 22:
                            this.changeState((short) 14);
                            break;

                        default:
                            break;
                    }

                    break;

                // State 8, entered when energy runs short or when the held skill ends, still
                // checks hits and returns to idle when done.
                case 8:
                    this.isKeyFrame();
                    this.performAttack();

                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 0);
                    }

                    break;

                // The running attack keeps moving while it plays; with no input it ends in idle,
                // with direction input it turns and ends in running.
                case 9:
                    this.performAttack();

                    switch (this.actionId)
                    {
                        case 0:
                            if (this.isAnimationDone())
                            {
                                this.changeState((short) 0);
                            }

                            this.move(this.attrs[15], this.stats[1], this.stats[1]);
                            break;

                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            if (this.isAnimationDone())
                            {
                                this.changeState((short) 2);
                            }

                            if (this.attrs[15] != this.direction)
                            {
                                this.resetFrame();
                                this.applyDirection();
                            }

                            this.move(this.attrs[15], this.stats[1], this.stats[1]);
                            break;

                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                            if (this.isAnimationDone())
                            {
                                this.changeState((short) 2);
                            }

                            if (this.attrs[15] != this.direction)
                            {
                                this.resetFrame();
                                this.applyDirection();
                            }

                            this.move(this.attrs[15], this.stats[1], this.stats[1]);
                            break;

                        case 17:
                            if (this.isAnimationDone())
                            {
                                this.changeState((short) 0);
                            }

                            break;

                        case 18:
                            if (this.isAnimationDone())
                            {
                                this.changeState((short) 0);
                            }

                            break;

                        case 19:
                            if (this.isAnimationDone())
                            {
                                this.changeState((short) 0);
                            }

                            break;

                        case 20:
                            if (this.isAnimationDone())
                            {
                                this.changeState((short) 0);
                            }

                            break;

                        case 21:
                            if (this.isAnimationDone())
                            {
                                this.changeState((short) 0);
                            }

                        default:
                            break;
                    }

                    break;

                case 11:
                    ++this.stateTicks;
                    this.performAttack();

                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 0);
                    }

                    break;

                // Held skill on slot 1: it lasts until its animation is done and that skill's key
                // is released, then drops to state 8.
                case 12:
                    ++this.stateTicks;

                    switch (this.actionId)
                    {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.attrs[15] != this.direction)
                            {
                                this.resetFrame();
                                this.applyDirection();
                            }

                            break;

                        default:
                            break;
                    }

                    this.performAttack();

                    if (this.isAnimationDone() && !KeyState.isHeld(Skill.keyCodes[this.skills[1].getKeyIndex()]))
                    {
                        this.changeState((short) 8);
                    }

                    break;

                case 13:
                    ++this.stateTicks;

                    switch (this.actionId)
                    {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.attrs[15] != this.direction)
                            {
                                this.resetFrame();
                                this.applyDirection();
                            }

                            break;

                        default:
                            break;
                    }

                    this.performAttack();

                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 0);
                    }

                    break;

                case 14:
                    ++this.stateTicks;

                    switch (this.actionId)
                    {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (this.attrs[15] != this.direction)
                            {
                                this.resetFrame();
                                this.applyDirection();
                            }

                            break;

                        default:
                            break;
                    }

                    this.performAttack();

                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 0);
                    }

                    break;

                case 18:
                    this.isKeyFrame();

                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 12);
                    }

                    break;

                case 19:
                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 0);
                    }

                    break;

                case 20:
                    this.performAttack();

                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 0);
                    }

                    break;

                // Resting: HP rises by 1 on the same 30-frame beat as energy, since the
                // regeneration above has just reset idleCounter to 0; any action returns to idle.
                case 21:
                    if (this.idleCounter % 30 == 0)
                    {
                        ++this.stats[2];
                        this.updateHud();
                        this.idleCounter = 0;
                    }

                    if (this.actionId > 0)
                    {
                        this.changeState((short) 0);
                    }

                    break;

                case 22:
                    this.performAttack();

                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 0);
                    }

                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;

                // Landing states wait for both the animation and the knockback arc to finish, then
                // snap to savedY.
                case 23:
                case 24:
                    if (this.isAnimationDone() && !this.returning)
                    {
                        this.attrs[9] = this.savedY;
                        this.changeState((short) 0);
                    }

                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;

                // States 25, 26, 27 and 31 keep moving while playing and chain into state 22.
                case 25:
                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 22);
                    }

                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;

                case 26:
                case 27:
                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 22);
                    }

                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;

                case 31:
                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 22);
                    }

                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;

                // Defeat states call onFinish every frame until its animation completes.
                case 33:
                case 34:
                    this.onFinish();
                    break;

                // State 36 fixes attack at 5000 for its hits; the next recalcStats call restores
                // the computed value.
                case 36:
                    this.stats[6] = 5000;
                    this.performAttack();

                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 0);
                    }

                    break;

                // State 37 moves at speed 12: no input and actions 3, 4, 11 and 12 go in direction
                // 1, actions 1, 5, 6, 9, 13 and 14 in direction 5, and actions 2, 7, 8, 10, 15 and
                // 16 in direction 7.
                case 37:
                    switch (this.actionId)
                    {
                        case 0:
                            this.stats[1] = 12;
                            this.direction = 1;
                            this.applyDirection();
                            break;

                        case 1:
                        case 6:
                        case 9:
                        case 14:
                            this.stats[1] = 12;
                            this.direction = 5;
                            this.applyDirection();
                            break;

                        case 2:
                        case 8:
                        case 10:
                        case 16:
                            this.stats[1] = 12;
                            this.direction = 7;
                            this.applyDirection();
                            break;

                        case 3:
                        case 11:
                            this.stats[1] = 12;
                            this.direction = 1;
                            this.applyDirection();
                            break;

                        case 4:
                        case 12:
                            this.stats[1] = 12;
                            this.direction = 1;
                            this.applyDirection();
                            break;

                        case 5:
                        case 13:
                            this.stats[1] = 12;
                            this.direction = 5;
                            this.applyDirection();
                            break;

                        case 7:
                        case 15:
                            this.stats[1] = 12;
                            this.direction = 7;
                            this.applyDirection();
                            break;

                        default:
                            break;
                    }

                    this.performAttack();
                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;

                // State 38 keeps energy full and holds x at the screen centre (cameraX + 160)
                // unless tile layer 2 reads 1 there; on each key frame it shakes the screen and
                // hits every active enemy, regardless of reach, for (hit level - 1) * 20.
                case 38:
                    this.stats[4] = this.stats[5];

                    if (Game.tileMap.getTileAt((byte) 2, Game.cameraX + 160, this.attrs[9]) != 1)
                    {
                        this.attrs[8] = (short)(Game.cameraX + 160);
                    }

                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 0);
                    }

                    if (this.frameTicked())
                    {
                        if (this.isKeyFrame())
                        {
                            Game.shakeScreen(1, 400);
                            this.attackedThisTurn = false;

                            for (int idx = 0; idx < Game.enemyCount; idx++)
                            {
                                GameEntity target = Game.entities[Game.enemyIndices[idx]];

                                if (target != null && target.isActive() && target.canAct())
                                {
                                    target.direction = directionTo(target.attrs[8], this.attrs[8]);
                                    target.changeState((short)(this.getAttackType() + 13));
                                    target.takeDamage(this, (Game.characterDefs[this.attrs[6]].getHitLevel(this.attrs[7], this.animFrame[0]) - 1) * 20);
                                }
                            }
                        }
                    }

                    break;

                case 39:
                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 0);
                    }

                    break;

                case 40:
                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 0);
                    }

                    break;

                case 41:
                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 0);
                    }

                    break;

                // Two animation completions, tracked by attackToggle, are needed before moving on
                // to state 22.
                case 44:
                    if (this.isAnimationDone())
                    {
                        if (this.attackToggle)
                        {
                            this.changeState((short) 22);
                            this.attackToggle = false;
                        }
                        else
                        {
                            this.attackToggle = true;
                        }
                    }

                    if (this.frameTicked())
                    {
                        this.performAttack();
                    }

                    break;

                // On each ticked frame the isMaxClass hero fires bullet 1 from the attack box,
                // toward the side given by attrs[16], and also checks melee hits.
                case 45:
                    if (this.frameTicked() && this.isMaxClass())
                    {
                        short sx = this.getAttackBox()[0];
                        short sy = this.getAttackBox()[1];
                        int bulletID = 1;
                        BulletSpawner.fire("Enemy " + this.attrs[1] + ": bulletID=" + bulletID,
                                bulletID, this.attrs[16] == 0, sx, this.attrs[9], Math.abs(sy - this.attrs[9]), this);
                        this.performAttack();
                    }

                    if (this.isAnimationDone())
                    {
                        this.changeState((short) 0);
                    }

                    break;

                case 100:
                    this.moveTowardTarget();
                    break;

                default:
                    break;
            }

            // animFrame[1] advances only while the latest attack check found no hit.
            if (this.frameTicked() && !this.attackedThisTurn)
            {
                this.animFrame[1] += this.frameStep();
            }
        }

        return false;
    }

    /**
     * Category 0 tries item templates 0 to 3, category 1 templates 4 to 7 and category 3 templates
     * 8 and 9, in order, and uses the first inventory item whose type id matches. Returns true
     * once an item was used, whatever useItem reports; other categories return false.
     */
    public final boolean useItemByCategory(byte category)
    {
        short kind = 4;

        switch (category)
        {
            case 0:
            {
                short idx = 0;

                nextKind:
                while (idx < 4)
                {
                    ActionItem item = ActionItem.create((short) 1, idx);
                    Enumeration items = this.inventory.elements();
                    ActionItem other;

                    do
                    {
                        if (!items.hasMoreElements())
                        {
                            idx++;
                            continue nextKind;
                        }

                        other = (ActionItem)items.nextElement();
                    }
                    while (other.getTypeId() != item.getTypeId());

                    this.useItem(other);
                    return true;
                }

                break;
            }

            case 1:
                nextKind:
                while (kind <= 7)
                {
                    ActionItem item = ActionItem.create((short) 1, kind);
                    Enumeration items = this.inventory.elements();
                    ActionItem other;

                    do
                    {
                        if (!items.hasMoreElements())
                        {
                            kind++;
                            continue nextKind;
                        }

                        other = (ActionItem)items.nextElement();
                    }
                    while (other.getTypeId() != item.getTypeId());

                    this.useItem(other);
                    return true;
                }

                break;

            case 3:
            {
                short idx = 8;

                nextKind:
                while (idx <= 9)
                {
                    ActionItem item = ActionItem.create((short) 1, idx);
                    Enumeration items = this.inventory.elements();
                    ActionItem other;

                    do
                    {
                        if (!items.hasMoreElements())
                        {
                            idx++;
                            continue nextKind;
                        }

                        other = (ActionItem)items.nextElement();
                    }
                    while (other.getTypeId() != item.getTypeId());

                    this.useItem(other);
                    return true;
                }

                break;
            }

            default:
                break;
        }

        return false;
    }

    /**
     * Lowers the stack under key id by count and removes the entry at 0 or below. A missing id
     * prints its low 12 bits and returns false.
     */
    public final boolean consumeById(int id, int count)
    {
        ActionItem item = (ActionItem)this.inventory.get(String.valueOf(id));
        boolean result;

        if (item == null)
        {
            System.out.println("Vật phẩm không tồn tại, id =" + (id & 4095));
            result = false;
        }
        else
        {
            int remaining = item.data[2] - count;

            if (remaining > 0)
            {
                item.data[2] = (short)remaining;
            }
            else
            {
                item.data[2] = (short)remaining;
                this.inventory.remove(String.valueOf(id));
            }

            result = true;
        }

        return result;
    }

    public final boolean consumeItemCount(ActionItem item, int count)
    {
        return this.consumeById(item.getId(), count);
    }

    /**
     * Slot type 3 items with data[0] equal to 1 become summons: a pet is spawned and filed in
     * Game.player's summons under summonCounter + 7, up to six, and false is returned otherwise.
     * Type 2 items are stored singly; all others stack by one as in grantItems, with an optional
     * floating notice.
     */
    public final boolean obtainItem(ActionItem item, boolean notify)
    {
        boolean result = false;

        if (item.data[0] == 1 && item.getSlotType() == 3)
        {
            EntityList created = EntityList.spawnPet(-1);
            Player2 owner = Game.player;

            if (created != null && owner.summons.size() < 6)
            {
                created.id = owner.summonCounter + 7;
                owner.summons.put(String.valueOf(created.id), created);
                ++owner.summonCounter;
                result = true;
            }
        }
        else
        {
            if (item.getSlotType() != 2)
            {
                Enumeration keys = this.inventory.keys();

                ActionItem other;

                do
                {
                    if (!keys.hasMoreElements())
                    {
                        item.data[2] += 1;
                        this.inventory.put(String.valueOf(item.getId()), item);

                        if (notify)
                        {
                            Game.floatingTexts.addElement(new FloatingText(4, item.getLabel(), this.attrs[8], this.attrs[9]));
                        }

                        return true;
                    }

                    String key = (String)keys.nextElement();
                    other = (ActionItem)this.inventory.get(key);
                }
                while (!ActionItem.isSameKind(other, item));

                other.data[2] += 1;

                if (notify)
                {
                    Game.floatingTexts.addElement(new FloatingText(4, item.getLabel(), this.attrs[8], this.attrs[9]));
                }

                return true;
            }

            // Type 2 items get a fresh data[3], the first number above data[3] + 100 that is not
            // already an inventory key: data[3] = 5 tries 106, then 107 and so on.
            int slot = (short)(item.data[3] + 100);
            do
            {
                ++slot;
                slot = (short)slot;
            }
            while (this.inventory.get(String.valueOf(slot)) != null);

            item.data[3] = (short)slot;
            item.data[2] = 1;
            this.inventory.put(String.valueOf(item.getId()), item);

            if (notify)
            {
                Game.floatingTexts.addElement(new FloatingText(4, item.getLabel(), this.attrs[8], this.attrs[9]));
            }

            result = true;
        }

        return result;
    }

    /**
     * Returns the 12 stats of the item worn in the same slot type as item, or 12 zeros when that
     * slot is empty or the type is outside 0 to 4.
     */
    public final short[] getEquippedStats(ActionItem item)
    {
        int slot;

        switch (item.getSlotType())
        {
            case 0:
                slot = 22;
                break;

            case 1:
                slot = 23;
                break;

            case 2:
                slot = 24;
                break;

            case 3:
                slot = 25;
                break;

            case 4:
                slot = 26;
                break;

            default:
                slot = -1;
        }

        short[] values = new short[12];

        if (slot != -1)
        {
            ActionItem equipped = (ActionItem)this.equippedItems.get(String.valueOf(this.stats[slot]));

            if (equipped != null)
            {
                values = equipped.getStats();
            }
        }

        return values;
    }

    /**
     * Returns 0 when equipped, 3 when the item is already worn, 2 when the class's allowedItems
     * row lacks its data[1], and 1 when the level is below its requirement 2. The item has to be
     * in equippedItems under its id already; a worn item in the same slot is unequipped first.
     */
    public final int equipItem(ActionItem item)
    {
        int result = 0;
        short id = item.getId();
        ActionItem equipped = (ActionItem)this.equippedItems.get(String.valueOf(id));

        if (equipped.data[6] == 1)
        {
            return 3;
        }
        else
        {
            short[] table = SkillTables.allowedItems[this.stats[20]];
            int allowed = 0;

            // Scans the class row until a match; allowed stays 0 when no entry equals data[1].
            for (int idx = 0; idx < table.length; ++idx)
            {
                short entry = SkillTables.allowedItems[this.stats[20]][idx];
                allowed |= equipped.data[1] == entry ? 1 : 0;

                if (allowed != 0)
                {
                    break;
                }
            }

            if (allowed == 0)
            {
                return 2;
            }
            else if (this.stats[0] < equipped.getRequirement(2))
            {
                return 1;
            }
            else
            {
                int slot = -1;

                switch (equipped.getSlotType())
                {
                    case 0:
                        slot = 22;
                        break;

                    case 1:
                        slot = 23;
                        break;

                    case 2:
                        slot = 24;
                        break;

                    case 3:
                        slot = 25;
                        break;

                    case 4:
                        slot = 26;
                        break;

                    default:
                        break;
                }

                if (this.stats[slot] != -1)
                {
                    this.unequipItem(this.stats[slot]);
                }

                // The slot takes the item id and the entry five places on takes its data[4];
                // recalcStats mode 1 then updates the maximums without refilling.
                this.stats[slot] = id;
                slot += 5;
                this.stats[slot] = equipped.data[4];
                this.recalcStats((byte) 1);
                equipped.data[6] = 1;

                // Slot type 0 items also change the sprite: the numeric code splits into high =
                // code / 1000 and low = code % 1000, so 12034 gives 12 and 34, and the class picks
                // which two sprite parts receive them; classes without a case keep their sprite.
                if (equipped.getSlotType() == 0)
                {
                    int parsed = Integer.parseInt(equipped.getCode());
                    int high = parsed / 1000;
                    int low = parsed % 1000;

                    switch (this.stats[20])
                    {
                        case 0:
                            this.setSpritePart(1, high, 0);
                            this.setSpritePart(0, low, 0);
                            break;

                        case 1:
                            this.setSpritePart(3, high, 0);
                            this.setSpritePart(0, low, 0);
                            break;

                        case 2:
                            this.setSpritePart(2, high, 0);
                            this.setSpritePart(0, low, 0);
                            break;

                        case 3:
                            this.setSpritePart(3, high, 0);
                            this.setSpritePart(0, low, 0);
                            break;

                        case 4:
                            this.setSpritePart(2, high, 0);
                            this.setSpritePart(3, low, 0);
                            break;

                        case 5:
                            this.setSpritePart(2, high, 0);
                            this.setSpritePart(0, low, 0);
                            break;

                        case 7:
                            this.setSpritePart(3, high, 0);
                            this.setSpritePart(0, low, 0);
                            break;

                        default:
                            break;
                    }

                    equipBuffed = false;

                    if (equipped.data[7] != 0)
                    {
                        equipBuffed = true;
                        return result;
                    }
                }

                return result;
            }
        }
    }

    /**
     * States 100 and 33 use fixed animations 1 and 28. For the isMaxClass hero outside guardMode,
     * basic and running attacks are redirected to state 45 through changeState, which runs this
     * method again when it transitions; the final setAnimation uses the row of whatever state
     * results.
     */
    @Override
    public final void updateSprite()
    {
        if (this.attrs[3] == 100)
        {
            super.setAnimation((short) 1);
        }
        else if (this.attrs[3] == 33)
        {
            super.setAnimation((short) 28);
        }
        else if (this.isMaxClass() && !guardMode && (this.attrs[3] == 5 || this.attrs[3] == 6 || this.attrs[3] == 7 || this.attrs[3] == 9))
        {
            this.changeState((short) 45);
            super.setAnimation(stateAnimations[this.attrs[3]][0]);
        }
        else if (stateAnimations[this.attrs[3]][0] >= 0)
        {
            super.setAnimation(stateAnimations[this.attrs[3]][0]);
        }
    }

    /**
     * Returns 0 when used, 1 when the item is missing or its stack is empty, 2 when energy is
     * already full and 3 when neither the player nor the pet is below max HP. Effect 0 heals the
     * player and pet, effect 2 restores energy, and any other nonzero effect becomes a permanent
     * pendingStatBonus; one unit is then taken from the stack, which is removed at 0.
     */
    public final byte useItem(ActionItem item)
    {
        int result = 0;
        short id = item.getId();
        ActionItem stored = (ActionItem)this.inventory.get(String.valueOf(id));

        if (stored != null && stored.data[2] > 0)
        {
            short[] effects = stored.getStats();

            for (int idx = 0; idx < effects.length; ++idx)
            {
                if (effects[idx] != 0)
                {
                    switch (idx)
                    {
                        case 0:
                        {
                            int ok;

                            if (this.stats[2] < this.stats[3])
                            {
                                ok = 1;
                            }
                            else
                            {
                                ok = 0;
                            }

                            if (this.pet != null)
                            {
                                ok |= this.pet.stats[2] < this.pet.stats[3] ? 1 : 0;
                            }

                            if (ok == 0)
                            {
                                return 3;
                            }

                            this.addHp(effects[idx]);

                            if (this.pet != null)
                            {
                                this.pet.addHp(effects[idx]);
                            }

                            break;
                        }

                        case 2:
                            if (this.stats[4] == this.stats[5])
                            {
                                return 2;
                            }

                            this.adjustEnergy(effects[idx], true);
                            break;

                        default:
                            this.pendingStatBonus[idx] += effects[idx];
                            this.recalcStats((byte) 6);
                            break;
                    }
                }
            }

            this.updateHud();

            if (this.pet != null)
            {
                this.pet.updateHud();
            }

            stored.data[2] -= 1;

            if (stored.data[2] <= 0)
            {
                this.inventory.remove(String.valueOf(id));
            }
        }
        else
        {
            result = 1;
        }

        return (byte)result;
    }

    @Override
    public final boolean canAct()
    {
        // True only when HP is not exactly -1 (or stats are not allocated yet), any pet is not
        // busy, flags 16 and 8 are set, flag 8192 is clear, the state is none of those listed, and
        // the shared cooldown is 0 or below.
        return (this.stats == null || this.stats[2] != -1)
               && (this.pet == null || !this.pet.isBusy())
               && this.hasFlag(16)
               && this.hasFlag(8)
               && !this.hasFlag(8192)
               && this.attrs[3] != 33
               && this.attrs[3] != 20
               && this.attrs[3] != 34
               && this.attrs[3] != 23
               && this.attrs[3] != 27
               && this.attrs[3] != 11
               && this.attrs[3] != 22
               && this.attrs[3] != 37
               && this.attrs[3] != 39
               && this.attrs[3] != 40
               && this.attrs[3] != 41
               && this.attrs[3] != 38
               && cooldown <= 0;
    }

    @Override
    public final byte[][] getCollisionMap()
    {
        return null;
    }

    /**
     * Picks one axis per call: direction 0 while right of destX, otherwise 1, unless x already
     * equals destX, in which case 3 while attrs[9] is below destY and 2 while above; at the
     * destination the direction stays 1.
     */
    @Override
    public final void moveTowardTarget()
    {
        int dir = 1;

        if (this.attrs[8] >= this.destX)
        {
            if (this.attrs[8] > this.destX)
            {
                dir = 0;
            }
            else if (this.attrs[9] < this.destY)
            {
                dir = 3;
            }
            else if (this.attrs[9] > this.destY)
            {
                dir = 2;
            }
        }

        if (dir != this.attrs[15])
        {
            this.setDirection((short) dir);
        }

        this.facing = this.facingForDirection((short) dir);
        this.resetFrame();

        // A failed move counts a blocked step; four of them end the walk as if it had arrived.
        if (!this.move(this.attrs[15], 0, 0))
        {
            ++this.blockedSteps;
        }

        // When stepX or stepY has passed the destination on the moving axis, the coordinate snaps
        // onto it.
        switch (this.attrs[15])
        {
            case 0:
                if (this.stepX < this.destX)
                {
                    this.attrs[8] = this.destX;
                }

                break;

            case 1:
                if (this.stepX > this.destX)
                {
                    this.attrs[8] = this.destX;
                }

                break;

            case 2:
                if (this.stepY < this.destY)
                {
                    this.attrs[9] = this.destY;
                }

                break;

            case 3:
                if (this.stepY > this.destY)
                {
                    this.attrs[9] = this.destY;
                }

                break;

            default:
                break;
        }

        // Arrival or four blocked steps return to idle, face destDirection and, when flag 2048 was
        // set, clear it and count one pending move as done.
        if (this.blockedSteps >= 4 || this.attrs[8] == this.destX && this.attrs[9] == this.destY)
        {
            this.changeState((short) 0);
            this.setDirection(this.destDirection);
            this.facing = this.facingForDirection(this.destDirection);
            this.resetFrame();

            if (this.hasFlag(2048))
            {
                this.clearFlag(2048);
                --this.pendingMoves;
            }
        }
    }

    /**
     * Clears guardMode every frame of the defeat state; once the animation finishes it closes the
     * stage with code 2, opens PlayerStats screen 34 and switches the game to state 17.
     */
    @Override
    public final void onFinish()
    {
        guardMode = false;

        if (this.isAnimationDone())
        {
            Game.finishStage(2);
            PlayerStats.open(34);
            Game.setState(17);
        }
    }

    /**
     * Adds amount to current HP with a floating number; there is no clamp to the maximum, and 0 is
     * ignored.
     */
    @Override
    public final void addHp(int amount)
    {
        if (amount != 0)
        {
            this.stats[2] += amount;
            Game.floatingTexts.addElement(new FloatingText(0, amount, this.attrs[8], this.attrs[9]));
            this.updateHud();
        }
    }

    /**
     * Copies each worn item's data[4] back into stats 27 to 31; the ids in the slots have to be
     * keys of equippedItems.
     */
    public final void syncEquipStats()
    {
        for (int idx = 0; idx < 5; idx++)
        {
            if (this.stats[idx + 22] != -1)
            {
                ActionItem item = (ActionItem)this.equippedItems.get(String.valueOf(this.stats[idx + 22]));
                this.stats[idx + 27] = item.data[4];
            }
        }
    }

    /**
     * Game.gold takes the full total while stats[10] keeps it capped at 32767: 40000 gold leaves
     * 32767 there and 40000 in displayGold. A floating number is shown only for gains, and the new
     * total is posted either way.
     */
    @Override
    public final void addGold(int amount)
    {
        if (this.displayGold < this.stats[10])
        {
            this.displayGold = this.stats[10];
        }

        if ((Game.gold += amount) < Integer.MAX_VALUE)
        {
            if (Game.gold <= 32767)
            {
                this.stats[10] = (short) Game.gold;
            }
            else
            {
                this.stats[10] = 32767;
            }

            this.displayGold = Game.gold;
        }
        else
        {
            this.displayGold = Integer.MAX_VALUE;
        }

        if (amount > 0)
        {
            Game.floatingTexts.addElement(new FloatingText(3, amount, this.attrs[8], this.attrs[9]));
        }

        Notifier.post((byte) 2, Game.gold);
    }

    /**
     * Lowers HP by 50000 with a floor of 0, which brings any short HP value to 0, so unless flag
     * 8192 is set the player always ends in state 33 with flag 16384.
     */
    public final void applyFallDamage(int amount)
    {
        if (!this.hasFlag(8192))
        {
            this.stats[2] = (short) Math.max(this.stats[2] - 50000, 0);

            if (this.stats[2] <= 0)
            {
                this.changeState((short) 33);
                this.setFlag(16384);
            }
        }
    }

    /**
     * Allowed when the hero's result flag [1] is set or the new level stays within powerLimit: 98
     * + 1 passes at cap 99 while 99 + 1 does not, and heroIndex has to be at least 1 for the
     * lookup. A level-up resets progress, grants two skill points per level, refills through
     * recalcStats mode 0 and freezes entities until render sees the effect end.
     */
    public final void levelUp(int amount)
    {
        if (GameState.resultFlags[Game.heroIndex - 1][1] || this.stats[0] + amount <= powerLimit)
        {
            this.progress = 0;
            this.stats[0] += amount;
            this.stats[11] += amount * 2;
            this.recalcStats((byte) 0);
            GameEntity.frozen = true;
            this.levelUpPending = true;
        }

        // From level 60 every call checks the per-hero unlocks (a notice, the trial, or heroes 2
        // to 5, each only once) and saves the profile, whether or not the level rose in this call.
        if (this.stats[0] >= 60)
        {
            if (this.attrs[6] == Config.heroIds[6] && !Game.hintsShown[SaveData.slot - 1][23])
            {
                Notifier.post((byte) 8, this.stats[0]);
            }

            if (this.attrs[6] == Config.heroIds[7] && !PlayerStats.trialOpened)
            {
                PlayerStats.trialOpened = true;
                this.popupText = "Cửa ải tâm ma được kích hoạt";
                this.showPopup = true;
            }

            if (this.attrs[6] == Config.heroIds[1] && !SaveData.heroUnlocks[2] && !GameState.progressFlags[2])
            {
                SaveData.heroUnlocks[2] = true;
                this.popupText = "Bạn đã kích hoạt võ tướng" + Config.heroInfo[2][0];
                this.showPopup = true;
            }

            if (this.attrs[6] == Config.heroIds[2] && !SaveData.heroUnlocks[3] && !GameState.progressFlags[3])
            {
                SaveData.heroUnlocks[3] = true;
                this.popupText = "Bạn đã kích hoạt võ tướng" + Config.heroInfo[3][0];
                this.showPopup = true;
            }

            if (this.attrs[6] == Config.heroIds[3] && !SaveData.heroUnlocks[4] && !GameState.progressFlags[4])
            {
                SaveData.heroUnlocks[4] = true;
                this.popupText = "Bạn đã kích hoạt võ tướng" + Config.heroInfo[4][0];
                this.showPopup = true;
            }

            if (this.attrs[6] == Config.heroIds[4] && !SaveData.heroUnlocks[5] && !GameState.progressFlags[5])
            {
                SaveData.heroUnlocks[5] = true;
                this.popupText = "Bạn đã kích hoạt võ tướng" + Config.heroInfo[5][0];
                this.showPopup = true;
            }

            SaveData.save(SaveData.profile, SaveData.slot);
        }
    }

    /**
     * At or above powerLimit, progress that would reach goal is held back unless progress flag 5
     * is set; the first time, PlayerStats dialog 28 opens and the game enters state 17. Otherwise
     * progress simply grows.
     */
    public final void gainProgress(int amount)
    {
        if (!GameState.progressFlags[5] && this.stats[0] >= powerLimit && this.progress + amount >= this.goal)
        {
            if (!GameState.progressFlags[5] && this.introPending)
            {
                PlayerStats.dialogQueued = true;
                Game.setState(17);
                PlayerStats.dialogStep = -1;
                PlayerStats.open(28);
                this.introPending = false;
            }
        }
        else
        {
            this.progress += amount;
        }
    }

    /**
     * Walking-state update: on a ticked frame with no grab, the first enemy in reach is grabbed
     * into state 10, turned, and placed one pixel ahead of and above the player, and the method
     * returns. Otherwise input is handled as in idle: reversal or no input stops, 1 to 4 walk, 18
     * picks up or attacks, and 19 to 22 start skills.
     */
    @Override
    public final void autoAttack()
    {
        int found = 0;

        if (this.frameTicked() && this.targetIndex == -1)
        {
            this.targetIndex = -1;

            for (int idx = 0; idx < Game.enemyCount; idx++)
            {
                if (Game.entities[Game.enemyIndices[idx]] != null && this.canHit(Game.entities[Game.enemyIndices[idx]]) && Game.entities[Game.enemyIndices[idx]].isActive() && Game.entities[Game.enemyIndices[idx]].canAct() && MathUtil.intersects(this.getAttackBox(), Game.entities[Game.enemyIndices[idx]].getBody()))
                {
                    this.targetIndex = Game.enemyIndices[idx];
                    found = 1;
                    break;
                }
            }

            if (found != 0)
            {
                Game.entities[this.targetIndex].facing = this.facingToward(this.attrs[16]);
                Game.entities[this.targetIndex].changeState((short) 10);

                if (this.attrs[16] == 0)
                {
                    Game.entities[this.targetIndex].attrs[8] = (short)(this.attrs[8] - 1);
                }
                else
                {
                    Game.entities[this.targetIndex].attrs[8] = (short)(this.attrs[8] + 1);
                }

                Game.entities[this.targetIndex].attrs[9] = (short)(this.attrs[9] - 1);
                return;
            }
        }

        if (this.directionReversed)
        {
            this.changeState((short) 0);
        }
        else
        {
            switch (this.actionId)
            {
                case 0:
                    this.changeState((short) 0);
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                    if (this.attrs[15] != this.direction)
                    {
                        this.resetFrame();
                        this.applyDirection();
                    }

                    this.move(this.attrs[15], this.stats[1], this.stats[1]);
                    break;

                case 17:
                    this.changeState((short) 3);
                    break;

                case 18:
                {
                    int idx = 0;

                    while (true)
                    {
                        if (idx >= EntityList.pickups.size())
                        {
                            break;
                        }

                        Pickup pickup = (Pickup)EntityList.pickups.elementAt(idx);

                        if (pickup != null && pickup.canPickUp(this))
                        {
                            pickup.pickUp(Game.player);
                            EntityList.pickups.removeElementAt(idx);
                            found = 1;
                            break;
                        }

                        ++idx;
                    }

                    if (found == 0)
                    {
                        this.changeState((short) 5);
                    }
                    else
                    {
                        this.changeState((short) 19);
                    }

                    break;
                }

                case 19:
                    this.changeState((short) 11);
                    break;

                case 20:
                    this.changeState((short) 12);
                    break;

                case 21:
                    this.changeState((short) 13);
                    break;

                case 22:
                    this.changeState((short) 14);
                    break;

                default:
                    break;
            }
        }
    }
}
