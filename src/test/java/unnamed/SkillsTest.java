/*
 * Tests skills, level-ups, titles and the tutorial on a new Player2, called directly outside the
 * loop. setUp resets the shared statics that these paths read and write, such as gold, bonus,
 * flags, titles, message and tutorial. press queues a key char and runs KeyState.update, so the
 * next hero.updateFrame acts on it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Skills, level-ups, titles and the tutorial, through Player2 as play runs it.
 */
public class SkillsTest
{
    private Player2 hero;

    @Before
    public void setUp()
    {
        KeyState.reset();
        KeyState.active = false;
        Game.state = 4;
        Game.inputMode = 4;
        Game.heroIndex = 1;
        Game.gold = 0;
        Game.bonus = 0;
        Game.killCount = 0;
        Game.cheats = new short[48];
        Game.floatingTexts.removeAllElements();
        Game.hintsShown = new boolean[SaveData.SLOTS][24];
        SaveData.slot = 1;
        GameEntity.frozen = false;
        Player2.powerLimit = 99;
        Player2.cooldown = -1;
        Player2.skillCancelled = false;
        Player2.resetBonusStats();
        GameState.progressFlags = new boolean[Config.levels.length];
        GameState.resultFlags = new boolean[Config.levels.length][2];
        Achievements.achieved = new boolean[Achievements.titles.length];
        PlayerStats.message = null;
        Tutorial.initialized = false;
        hero = new Player2();
        Game.player = hero;
        hero.resetState();
        hero.setFlag(16);
        hero.setFlag(8);
    }

    private static void press(int keyChar)
    {
        KeyState.enqueue(KeyState.keyToMask(keyChar));
        KeyState.update();
    }

    @Test
    public void keyRowFiresSkillPaysEnergyAndCoolsDown()
    {
        // One skill point buys skill 0's first level. Key '1' then fires it: state 11, energy
        // (stats[4]) lowered by its cost, and its cooldown set to the full time.
        hero.stats[11] = 1;
        assertTrue(hero.skills[0].purchaseLevel());
        int energy = hero.stats[4];
        int cost = hero.skills[0].getCost();

        press('1');
        hero.updateFrame();

        assertEquals(11, hero.attrs[3]);
        assertEquals(energy - cost, hero.stats[4]);
        assertEquals(hero.skills[0].getCooldownTime(), hero.skills[0].getCooldown());

        hero.changeState((short) 0);
        // Entering state 11 again while skill 0 cools down falls back to state 0 and charges
        // nothing.
        hero.changeState((short) 11);
        assertEquals(0, hero.attrs[3]);
        assertEquals(energy - cost, hero.stats[4]);
    }

    @Test
    public void tryLevelUpSpendsPointsAndRefusesAtTenOrWithoutPoints()
    {
        Skill skill = hero.skills[2];
        // tryLevelUp returns 0 when the level is bought, 1 without enough points (stats[11]), and
        // 2 at level 10. The 3 points pay for levels 1 and 2, and the third try is refused.
        hero.stats[11] = 3;
        assertEquals(0, skill.tryLevelUp());
        assertEquals(1, skill.level);
        assertEquals(3 - SkillTables.skillInfo[skill.getSkillId()][6], hero.stats[11]);
        assertEquals(0, skill.tryLevelUp());
        assertEquals(0, hero.stats[11]);
        assertEquals(1, skill.tryLevelUp());
        assertEquals(2, skill.level);

        skill.level = 10;
        hero.stats[11] = 5;
        assertEquals(2, skill.tryLevelUp());
        assertEquals(10, skill.level);
        assertEquals(5, hero.stats[11]);
    }

    @Test
    public void progressLevelsTheHeroUpAndStopsAtTheCap()
    {
        // With the cap at 2, the first levelUp raises stats[0] to 2, gives 2 points, resets
        // progress, raises the goal and freezes entities. At the cap, progress resets and page
        // state 17 opens instead, and levelUp changes nothing.
        Player2.powerLimit = 2;
        int firstGoal = hero.goal;
        hero.gainProgress(firstGoal);
        assertTrue(hero.progress >= hero.goal);
        hero.levelUp(1);
        assertEquals(2, hero.stats[0]);
        assertEquals(2, hero.stats[11]);
        assertEquals(0, hero.progress);
        assertTrue(hero.goal > firstGoal);
        assertTrue(GameEntity.frozen);

        hero.gainProgress(hero.goal);
        assertEquals(0, hero.progress);
        assertEquals(17, Game.state);
        hero.levelUp(1);
        assertEquals(2, hero.stats[0]);
    }

    @Test
    public void statThresholdUnlocksItsTitleOnceWithItsReward()
    {
        short energy = hero.stats[5];
        // A pending bonus of 1300 unlocks title 8, which gives 50 stamina (stats[5]) and 20 bonus.
        // A second recalc grants neither again and sets no message.
        hero.pendingStatBonus[1] = 1300;
        hero.recalcStats((byte) 1);

        assertTrue(Achievements.achieved[8]);
        assertEquals(Achievements.describe((byte) 8, true), PlayerStats.message);
        assertEquals(energy + 50, hero.stats[5]);
        assertEquals(20, Game.bonus);

        PlayerStats.message = null;
        hero.recalcStats((byte) 1);
        assertEquals(energy + 50, hero.stats[5]);
        assertEquals(20, Game.bonus);
        assertNull(PlayerStats.message);

        // the top stamina title asks 3500
        hero.pendingStatBonus[3] = (short) (2600 - energy);
        // Stamina raised to 2600 unlocks title 15 but not 21; raised to 3500, it unlocks 21.
        hero.recalcStats((byte) 1);
        assertTrue(Achievements.achieved[15]);
        assertFalse(Achievements.achieved[21]);
        hero.pendingStatBonus[3] = (short) (3500 - energy);
        hero.recalcStats((byte) 1);
        assertTrue(Achievements.achieved[21]);
    }

    @Test
    public void tutorialStepAdvancesOnItsKeysAndFinishes()
    {
        // timed, stop on error, two steps, closing text 4
        Tutorial.begin(new short[] {1, 1, 2, 4, 0, 1, 0, 2, 3, 0}, new String[] {"a", "5", "b", "46", "c"});
        assertTrue(Tutorial.initialized);

        // handleKey returns false for a key the step does not take. The first step takes 5, and
        // the second takes '4' then '6', after which the tutorial ends.
        assertFalse(Tutorial.instance.handleKey('4'));
        assertTrue(Tutorial.instance.handleKey(5));
        assertFalse(Tutorial.instance.handleKey('5'));
        assertTrue(Tutorial.instance.handleKey('4'));
        assertTrue(Tutorial.instance.handleKey('6'));
        // finished: no key is refused any more
        assertTrue(Tutorial.instance.handleKey('0'));
    }
}
