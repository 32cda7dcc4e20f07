/*
 * A foot soldier's per-frame brain: resetState builds stats from the spawn attrs, then updateFrame
 * runs one step of the state machine held in attrs[3]. Each tick applies any jump arc first, then
 * the current state's behaviour, and animate() runs last. changeState starts the launch arc, and
 * takeDamage drives death and rewards. takeDamage and the hero check in state 5 both read the
 * flags that the death path sets.
 */
package unnamed;

/**
 * A foot soldier: walks up to the hero, strikes on its attack's hit frame, reels from hits
 * (hit state 13 plus the attack type: 13 reels, 14 flies up, 15 falls), lies down (20), can be
 * grabbed (10) and dodge (9), and dies (33). attrs [10] HP, [11] attack, [12] defence, [13]
 * evade percent, [14] the gold and progress it gives.
 */
public final class Enemy extends GameEntity
{
    /**
     * Animation per state; -1 keeps the one playing.
     */
    private static final short[] stateToAnim = new short[34];

    static
    {
        // Every state defaults to animation 3, so the reel state 13 and any unlisted state play
        // it; only the states below get their own.
        for (int i = 0; i < stateToAnim.length; i++)
        {
            stateToAnim[i] = 3;
        }
        stateToAnim[0] = 0;
        stateToAnim[1] = 1;
        stateToAnim[5] = 2;
        stateToAnim[9] = 9;
        stateToAnim[10] = 8;
        stateToAnim[14] = 4;
        stateToAnim[15] = 5;
        stateToAnim[20] = 6;
        stateToAnim[33] = 7;
    }

    public boolean jumping;
    public short groundY;
    public boolean wasCritHit;
    /**
     * Vertical speed of a launch arc; it starts at -6 and grows by 1 each tick.
     */
    private short jumpSpeed;
    /**
     * Ticks left before the next strike: 20 after a reset, 30 after each strike, and counted down
     * only while idle or walking.
     */
    private int attackWait;
    /** The way round what blocks its step toward the hero: 2 up, 3 down, 0 none. */
    private int detour;

    @Override
    public final void resetState()
    {
        stats = new short[16];
        // stats[2] is current HP and stats[3] its cap, both from attrs[10]; stats[7] is defence
        // and stats[12] the reward.
        stats[2] = stats[3] = attrs[10];
        stats[6] = attrs[11];
        stats[7] = attrs[12];
        stats[13] = attrs[13];
        stats[12] = attrs[14];
        direction = attrs[15];
        facing = attrs[16];
        groundY = attrs[9];
        attackWait = 20;
        changeState((short) 0);
    }

    @Override
    public final void updateSprite()
    {
        int state = attrs[3];
        // A state outside the table falls back to animation 0.
        super.setAnimation(state >= 0 && state < stateToAnim.length ? stateToAnim[state] : (short) 0);
    }

    @Override
    public final void changeState(short state)
    {
        // A launch that lands while already airborne keeps the running arc and ground line.
        // Traced: y moves -6, -5 … 0 … +6, so it peaks 21 up and lands back on groundY after 13
        // ticks.
        if (state == 14 && !jumping)
        {
            jumping = true;
            jumpSpeed = -6;
            groundY = attrs[9];
        }
        super.changeState(state);
        applyDirection();
    }

    @Override
    public final boolean canAct()
    {
        // Lying (20) and dying (33) block action, on top of the base checks.
        return super.canAct() && attrs[3] != 20 && attrs[3] != 33;
    }

    @Override
    public final boolean takeDamage(GameEntity attacker, int amount)
    {
        // 16384 is set on the killing hit and 8192 once the death animation ends, so a dead
        // soldier takes no further hits and cannot die twice.
        if (hasFlag(8192) || hasFlag(16384))
        {
            return false;
        }
        // The hero's hits come with their damage worked out; others add their attack.
        int damage = (attacker instanceof Player2 ? amount : attacker.getAttack() + amount) - stats[7];
        // Example: attack 10 plus amount 5 against defence 8 deals 7. Defence of 15 or more still
        // deals 1, so every landed hit costs HP.
        if (damage <= 0)
        {
            damage = 1;
        }
        stats[2] -= damage;
        Game.floatingTexts.addElement(new FloatingText(13, damage, attrs[8], attrs[9]));
        if (stats[2] <= 0)
        {
            stats[2] = 0;
            changeState((short) 33);
            setFlag(16384);
            ++Game.killCount;
            Achievements.checkGroup((byte) 0);
            if (Game.player != null)
            {
                // The same stats[12] amount is paid out as both gold and progress.
                Game.player.addGold(stats[12]);
                Game.player.gainProgress(stats[12]);
            }
        }
        return true;
    }

    @Override
    public final boolean updateFrame()
    {
        if (frozen)
        {
            return false;
        }
        ++stateTicks;
        // The arc runs before the state logic, whatever the state.
        if (jumping)
        {
            attrs[9] += jumpSpeed;
            ++jumpSpeed;
            if (attrs[9] >= groundY)
            {
                attrs[9] = groundY;
                jumping = false;
                // Only a launched soldier lands lying down; an arc whose state has since changed
                // just ends.
                if (attrs[3] == 14)
                {
                    changeState((short) 20);
                }
            }
        }
        Player2 hero = Game.player;
        switch (attrs[3])
        {
            case 0:
            case 1:
                if (--attackWait < 0)
                {
                    attackWait = 0;
                }
                if (hero == null || !hero.isActive())
                {
                    if (attrs[3] != 0)
                    {
                        changeState((short) 0);
                    }
                    break;
                }
                int dx = hero.attrs[8] - attrs[8];
                int dy = hero.attrs[9] - attrs[9];
                facing = directionTo(attrs[8], hero.attrs[8]);
                // Strike range is 34 across and 4 down. Off cooldown it strikes; otherwise it
                // waits idle, not walking.
                if (Math.abs(dx) <= 34 && Math.abs(dy) <= 4)
                {
                    if (attackWait == 0)
                    {
                        direction = facing;
                        changeState((short) 5);
                        attackWait = 30;
                    }
                    else if (attrs[3] != 0)
                    {
                        changeState((short) 0);
                    }
                    break;
                }
                if (attrs[3] != 1)
                {
                    changeState((short) 1);
                }
                // Lines up on the hero's row first, then closes in to striking distance. A blocked
                // step toward him turns it up or down, to the nearer end of what blocks it, until
                // the way is clear.
                if (detour != 0)
                {
                    move(detour, 1, 1);
                }
                else if (dy != 0)
                {
                    move(dy < 0 ? 2 : 3, 1, 1);
                }
                // Horizontal steps stop at 30, inside the 34 strike range, so it arrives able to
                // hit. A failed step with no detour set picks one with sideFree; any clear step or
                // arrival drops it.
                if (Math.abs(dx) <= 30 || move(dx < 0 ? 0 : 1, 1, 1))
                {
                    detour = 0;
                }
                else if (detour == 0)
                {
                    detour = sideFree(stepX, attrs[9]);
                }
                applyDirection();
                break;
            case 5:
                // The hit lands only on the ticked key frame, against a hero that is not gone
                // (8192), can act, and overlaps the attack box. The hero turns to face the
                // soldier, reels in state attack type + 23, and takes the hit with 0 extra.
                if (frameTicked() && isKeyFrame() && hero != null && !hero.hasFlag(8192) && hero.canAct()
                        && canHit(hero) && MathUtil.intersects(getAttackBox(), hero.getBody()))
                {
                    hero.facing = directionTo(hero.attrs[8], attrs[8]);
                    hero.changeState((short) (getAttackType() + 23));
                    hero.takeDamage(this, 0);
                }
                if (isAnimationDone())
                {
                    changeState((short) 0);
                }
                break;
            case 9:
            case 13:
                if (isAnimationDone())
                {
                    changeState((short) 0);
                }
                break;
            case 10:
                // Held by the hero; it breaks free after a while.
                if (stateTicks > 50)
                {
                    changeState((short) 0);
                }
                break;
            case 14:
            case 15:
                // For 8 ticks it slides 2 a step away from its facing: direction 0 moves with 1.
                // State 14 ends through the landing above, and 15 when its animation ends.
                if (stateTicks < 8)
                {
                    move(direction == 0 ? 1 : 0, 2, 2);
                }
                if (attrs[3] == 15 && isAnimationDone())
                {
                    changeState((short) 20);
                }
                break;
            case 20:
                if (isAnimationDone())
                {
                    changeState((short) 0);
                }
                break;
            case 33:
                if (isAnimationDone())
                {
                    // Once the body has played out, only 8192 is left on, which the hero's strike
                    // check and takeDamage both skip.
                    clearFlag(16);
                    clearFlag(8);
                    setFlag(8192);
                }
                break;
            default:
                if (isAnimationDone())
                {
                    changeState((short) 0);
                }
                break;
        }
        animate();
        return false;
    }

    /** 2 when the column x is free nearer above y than below it, else 3. */
    private static int sideFree(int x, int y)
    {
        int k = 1;
        // Tile 1 on layer 2 counts as blocked, and the search widens both ways together for at
        // most 240 rows. Example: blocked from y-3 to y+3 and beyond below, so y-4 is the first
        // free row and the result is 2. A tie also gives 2, and a column blocked both ways to the
        // limit gives 3.
        while (Game.tileMap.getTileAt((byte) 2, x, y - k) == 1 && Game.tileMap.getTileAt((byte) 2, x, y + k) == 1 && k < 240)
        {
            ++k;
        }
        return Game.tileMap.getTileAt((byte) 2, x, y - k) == 1 ? 3 : 2;
    }

    @Override
    public final byte[][] getCollisionMap()
    {
        return null;
    }
}
