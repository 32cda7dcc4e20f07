/*
 * Play on level 1 as Game.startStage builds it, stepped as the main loop steps it:
 * KeyState.update, then Game.updatePlay. startStage resets the shared statics and builds the
 * stage. It then takes the round's enemies and turrets out of play by clearing flags 16 and 8, so
 * only what a test places acts. The helpers hold a key mask, place an enemy or turret from a data
 * row through Game.placeEntity, and count entities not flagged gone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Play: level 1 started through Game as hero select starts it (state 4, hero 1).
 */
public class PlayTest
{
    private Player2 hero;

    @Before
    public void startStage()
    {
        KeyState.active = false;
        KeyState.reset();
        GameEntity.frozen = false;
        Game.cheats[44] = 0;
        Game.killCount = 0;
        // Cleared so that startStage makes a fresh hero and stage() takes it.
        Game.player = null;
        Game.heroIndex = 1;
        stage();
        // stats[4] and stats[5] are raised to 500 so actions have plenty to draw on.
        hero.stats[4] = hero.stats[5] = 500;
        // Only what a test places stays in the level (the round's enemies are kept off stage).
        for (int i = 1; i < Game.entities.length; i++)
        {
            if (Game.entities[i] instanceof Enemy || Game.entities[i] instanceof TurretUnit)
            {
                Game.entities[i].clearFlag(16);
                Game.entities[i].clearFlag(8);
            }
        }
        // The hidden enemies are not counted, so the round does not wait on them.
        Game.enemyCount = 0;
    }

    /** Level 1 as Game.startStage builds it, its walk-in and script over: the fight is on. */
    private void stage()
    {
        // The state is set before startStage and again after it, since the build moves play into
        // its walk-in. Clearing pendingMoves and flag 2048 and standing the hero in state 0 end
        // the walk-in.
        Game.state = 4;
        Game.startStage();
        hero = Game.player;
        Game.state = 4;
        GameEntity.pendingMoves = 0;
        hero.clearFlag(2048);
        hero.changeState((short) 0);
    }

    @After
    public void clearKeys()
    {
        KeyState.reset();
        GameEntity.frozen = false;
    }

    private void frames(int count)
    {
        // As the main loop: play runs in states 4 and 8 only.
        for (int i = 0; i < count && (Game.state == 4 || Game.state == 8); i++)
        {
            KeyState.update();
            Game.updatePlay();
        }
    }

    private void hold(int mask)
    {
        // The mask is kept as lastKeys as well as queued, so it stays held across frames until
        // hold(0).
        KeyState.enqueue(KeyState.lastKeys = mask);
    }

    /** An enemy of level 1's kind at x, y that neither dodges nor hits back unless told. */
    private Enemy enemy(int x, int y)
    {
        // Row values 9 and 10 are x and y, and 11 is the HP (300) that the swing test checks.
        short[] row = { 0, 1, 0, 0, 0, 0, -1, 48, 0, (short) x, (short) y, 300, 30, 0, 0, 20, 0, 0 };
        return (Enemy) Game.placeEntity(row);
    }

    private TurretUnit turret(int x, int y, int hp)
    {
        // A kind-1 row with x at 9, y at 10 and HP at 16.
        short[] row = { 1, 2, 0, 0, 0, 0, -1, 50, 0, (short) x, (short) y, 0, 0, 0, 0, 0, (short) hp, 1,
                -1, 0, -1, 0, -1, 0, 0, 0, 0, 0 };
        return (TurretUnit) Game.placeEntity(row);
    }

    @Test
    public void walkingRightStopsAtTheRock()
    {
        // The rock covers tiles 14-15 of rows 10-11 (x 224-255, y 160-191).
        hero.setPosition((short) 150, (short) 170);
        // Mask 8 walks right, and state 1 is walking. The hero stops at x 218 to 223, short of the
        // rock's left edge at 224. At y 200, below the rock, the same walk passes 224.
        hold(8);
        frames(60);
        assertTrue(hero.attrs[3] == 1);
        assertTrue(hero.attrs[8] < 224 && hero.attrs[8] >= 218);
        hero.setPosition((short) 150, (short) 200);
        frames(30);
        assertTrue(hero.attrs[8] > 224);
    }

    @Test
    public void enemiesGetRoundTheRockAndStrike()
    {
        // The hero stays where the walk-in leaves him; the rock (x 224-255, y 160-191) stands
        // between him and round 1's enemies once they are on his row.
        stage();
        // The loop runs at most 400 frames. It ends once an enemy has stood within 34 px
        // horizontally and 4 px vertically of the hero and his HP has dropped.
        hero.setPosition((short) 88, (short) 180);
        int hp = hero.stats[2];
        boolean reached = false;
        for (int i = 0; i < 400 && !(reached && hero.stats[2] < hp); i++)
        {
            frames(1);
            for (int j = 1; j < Game.entities.length; j++)
            {
                GameEntity e = Game.entities[j];
                reached |= e instanceof Enemy && Math.abs(e.attrs[8] - hero.attrs[8]) <= 34
                        && Math.abs(e.attrs[9] - hero.attrs[9]) <= 4;
            }
        }
        assertTrue(reached);
        assertTrue(hero.stats[2] < hp);
    }

    @Test
    public void aSwingHurtsTheEnemyInFrontOnly()
    {
        hero.setPosition((short) 150, (short) 200);
        hero.facing = 1;
        hero.applyDirection();
        Enemy front = enemy(170, 200);
        Enemy behind = enemy(130, 200);
        // Mask 262144 for one frame starts a swing (state 5) and is then released. Six frames
        // later the enemy 20 px in front is hurt and in state 13, while the one behind keeps its
        // 300 HP.
        hold(262144);
        frames(1);
        hold(0);
        assertEquals(5, hero.attrs[3]);
        frames(6);
        assertTrue(front.stats[2] < 300);
        assertEquals(13, front.attrs[3]);
        assertEquals(300, behind.stats[2]);
    }

    @Test
    public void enemyHitsLowerHpAndDeathOpensTheGameOverPage()
    {
        hero.setPosition((short) 150, (short) 200);
        Enemy e = enemy(170, 200);
        // Attack 100 and state 5 make the enemy strike. The first hit lowers HP without flag 16384
        // (dead). At HP 5 the second hit kills: state 33, then game-over result 2, state 17, page
        // 34.
        e.stats[6] = 100;
        int hp = hero.stats[2];
        e.changeState((short) 5);
        frames(12);
        assertTrue(hero.stats[2] < hp);
        assertFalse(hero.hasFlag(16384));
        hero.stats[2] = 5;
        frames(20);
        hero.setPosition((short) 150, (short) 200);
        e.setPosition((short) 170, (short) 200);
        e.changeState((short) 5);
        frames(12);
        assertTrue(hero.hasFlag(16384));
        assertEquals(33, hero.attrs[3]);
        frames(30);
        assertEquals(2, Game.stageResult);
        assertEquals(17, Game.state);
        assertEquals(34, PlayerStats.page);
    }

    @Test
    public void turretLosesThirdsThenBreaksAndCountsTheKill()
    {
        hero.setPosition((short) 40, (short) 200);
        // HP 90 against attack 40. Each hit steps the turret down through states 3, 5 and 6, and
        // state 6 adds a drop to the entities. A broken turret refuses more damage (false); after
        // frames it is flagged 8192 and counted as one kill.
        TurretUnit turret = turret(200, 150, 90);
        Enemy attacker = enemy(600, 200);
        attacker.stats[6] = 40;
        turret.takeDamage(attacker, 0);
        assertEquals(3, turret.attrs[3]);
        frames(10);
        assertEquals(2, turret.attrs[3]);
        turret.takeDamage(attacker, 0);
        assertEquals(5, turret.attrs[3]);
        int before = count();
        turret.takeDamage(attacker, 0);
        assertEquals(6, turret.attrs[3]);
        assertTrue(count() > before);
        assertFalse(turret.takeDamage(attacker, 0));
        frames(20);
        assertTrue(turret.hasFlag(8192));
        assertEquals(1, Game.killCount);
    }

    private int count()
    {
        // Counts occupied slots not flagged 8192, the flag a broken turret gets.
        int count = 0;
        for (int i = 0; i < Game.entities.length; i++)
        {
            if (Game.entities[i] != null && !Game.entities[i].hasFlag(8192))
            {
                count++;
            }
        }
        return count;
    }

    @Test
    public void stageEndsWhenItsRoundsAreCleared()
    {
        // Flagging every member of the round 16384 ends the round on the next frame. After both
        // rounds the result becomes 1.
        assertEquals(2, Game.stage.roundCount);
        for (int round = 0; round < 2; round++)
        {
            assertEquals(round, Rounds.current);
            assertEquals(0, Game.stageResult);
            for (int i = 0; i < Game.stage.members.size(); i++)
            {
                ((GameEntity) Game.stage.members.elementAt(i)).setFlag(16384);
            }
            frames(1);
        }
        assertEquals(2, Rounds.current);
        assertEquals(1, Game.stageResult);
    }

    @Test
    public void stateSetsItsAnimationAndNegativeRowsKeepTheLastOne()
    {
        // A state sets its animation from column 0 of stateAnimations. State 27 keeps animation
        // 5's, and state 33 sets 28.
        hero.changeState((short) 5);
        assertEquals(Player2.stateAnimations[5][0], hero.attrs[7]);
        hero.changeState((short) 27);
        assertEquals(Player2.stateAnimations[5][0], hero.attrs[7]);
        hero.changeState((short) 33);
        assertEquals(28, hero.attrs[7]);
    }

    @Test
    public void attackBoxIsMirroredWithTheFacing()
    {
        // A swing's hit frame reaches 4..38 px in front: mirrored when facing left.
        hero.setPosition((short) 100, (short) 200);
        // Animation 5 at frame 1 with attrs[16] = 1 faces right, so the box starts at 100 + 4 =
        // 104. With attrs[16] = 0 it is mirrored: 100 - 38 = 62. Animation 0 has no box touching
        // the body.
        hero.setAnimation((short) 5);
        hero.animFrame[0] = 1;
        hero.attrs[16] = 1;
        assertEquals(104, hero.getAttackBox()[0]);
        hero.attrs[16] = 0;
        assertEquals(62, hero.getAttackBox()[0]);
        hero.setAnimation((short) 0);
        assertFalse(MathUtil.intersects(hero.getAttackBox(), hero.getBody()));
    }

    @Test
    public void frozenStopsEveryone()
    {
        hero.setPosition((short) 100, (short) 200);
        Enemy e = enemy(250, 200);
        // While frozen, the enemy stays at x 250. Unfrozen, it walks toward the hero at x 100, so
        // x drops.
        GameEntity.frozen = true;
        frames(10);
        assertEquals(250, e.attrs[8]);
        GameEntity.frozen = false;
        frames(10);
        assertTrue(e.attrs[8] < 250);
    }
}
