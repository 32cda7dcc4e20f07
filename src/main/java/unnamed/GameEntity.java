package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything that lives in a level: the player, enemies, turrets, projectiles, effects
 * and pickups. attrs holds the placement and state ([1] slot in Game.entities, [3] state, [4] 100
 * while knocked back, [6] sprite id, [7] animation, [8]/[9] x/y of the feet, [15] direction, [16]
 * facing), stats the fighting values ([2]/[3] HP and max, [4]/[5] energy and max, [6] attack, [7]
 * defence, [13] evade percent). Boxes are short[4] {x, y, w, h} in level coordinates.
 */
public abstract class GameEntity
{
    /**
     * While set (the level-up effect plays), entities are not updated.
     */
    public static boolean frozen;
    /**
     * Scripted moves (state 100 with flag 2048) still under way.
     */
    public static int pendingMoves;
    private static final short[] NO_BOX = { -32000, -32000, 0, 0 };
    public short[] attrs = new short[32];
    public short[] stats = new short[16];
    /**
     * 0 left, 1 right, 2 up, 3 down, 4 up-left, 5 up-right, 6 down-left, 7 down-right.
     */
    public short direction;
    /**
     * 0 left (drawn flipped), 1 right.
     */
    public short facing = 1;
    /**
     * {frame, tick within the frame}.
     */
    public short[] animFrame = new short[2];
    /**
     * Sprite parts set by setSpritePart (part -> image), handed to SpriteAnim.draw.
     */
    public short[] spriteParts;
    public short nextState;
    public short prevState;
    public short lastState;
    public int stateTicks;
    public short destX;
    public short destY;
    public short stepX;
    public short stepY;
    public short destDirection;
    public int blockedSteps;
    public boolean stunned;
    public boolean knockedBack;
    public short groupId;
    int flags;
    /**
     * The frame whose key frame was already reported (anim * 256 + frame), or -1.
     */
    private int keyFrameSeen = -1;
    /**
     * The tick nextFrame last left, and how many calls in a row found it unchanged.
     */
    private int tickSeen = -1;
    private int held;

    public GameEntity()
    {
    }

    public abstract void resetState();

    public abstract boolean updateFrame();

    public abstract byte[][] getCollisionMap();

    public void render(Graphics g, int x, int y)
    {
        SpriteAnim anim = getSprite();
        if (anim != null)
        {
            anim.draw(g, attrs[7], animFrame[0], x, y, attrs[16] == 0, spriteParts);
        }
        if (stats != null && stats.length > 3 && stats[3] > 0 && !hasFlag(16384))
        {
            paintHpBar(g, x, y - 50);
        }
    }

    /**
     * Plain damage: the attacker's attack plus amount, less defence, at least 1.
     */
    public boolean takeDamage(GameEntity attacker, int amount)
    {
        if (hasFlag(8192) || hasFlag(16384))
        {
            return false;
        }
        int damage = attacker.getAttack() + amount - stats[7];
        if (damage <= 0)
        {
            damage = 1;
        }
        addHp(-damage);
        return true;
    }

    public void changeState(short state)
    {
        nextState = state;
        prevState = attrs[3];
        leaveState();
        lastState = attrs[3];
        attrs[3] = state;
        stateTicks = 0;
        resetFrame();
        updateSprite();
    }

    public void updateSprite()
    {
    }

    public boolean canAct()
    {
        return hasFlag(16) && hasFlag(8) && !hasFlag(8192) && !hasFlag(16384);
    }

    public void moveTowardTarget()
    {
    }

    public void onFinish()
    {
    }

    public void addHp(int amount)
    {
        stats[2] += amount;
        updateHud();
    }

    public void addGold(int amount)
    {
    }

    public void autoAttack()
    {
    }

    /**
     * The attack type of the current frame: a target hit by it goes to its hit state plus this.
     */
    public int getAttackType()
    {
        SpriteAnim anim = getSprite();
        return anim == null ? 0 : anim.getAttackType(attrs[7], animFrame[0]);
    }

    public void setAngle(short value)
    {
    }

    public void fire()
    {
    }

    public void onIdle()
    {
    }

    public void saveState()
    {
    }

    public void prepareFire()
    {
    }

    public void clear()
    {
    }

    /**
     * True on frames where the animation clock runs.
     */
    public boolean frameTicked()
    {
        return !stunned && getSprite() != null;
    }

    /**
     * Moves to the next frame once the tick count reaches the frame's duration. The last frame
     * stays (isAnimationDone is then true) unless the animation loops. A clock held back (a hit
     * stops the hitter's animation) stands still for one frame and then runs on.
     */
    public void nextFrame()
    {
        SpriteAnim anim = getSprite();
        if (anim == null)
        {
            return;
        }
        if (animFrame[1] != tickSeen)
        {
            held = 0;
        }
        else if (++held > 1)
        {
            ++animFrame[1];
        }
        if (animFrame[1] >= anim.getDuration(attrs[7], animFrame[0]))
        {
            animFrame[1] = 0;
            if (animFrame[0] + 1 < anim.getFrameCount(attrs[7]))
            {
                ++animFrame[0];
            }
            else if (anim.isLooping(attrs[7]))
            {
                animFrame[0] = 0;
            }
            else
            {
                animFrame[1] = anim.getDuration(attrs[7], animFrame[0]);
            }
        }
        tickSeen = animFrame[1];
    }

    public int frameStep()
    {
        return 1;
    }

    /**
     * True once per hit frame: the first call on it says so, later calls on the same frame don't.
     */
    public boolean isKeyFrame()
    {
        SpriteAnim anim = getSprite();
        if (anim == null || anim.getHitLevel(attrs[7], animFrame[0]) <= 0)
        {
            return false;
        }
        int key = attrs[7] * 256 + animFrame[0];
        if (keyFrameSeen == key)
        {
            return false;
        }
        keyFrameSeen = key;
        return true;
    }

    /**
     * True when the last frame of a non-looping animation has run its time.
     */
    public boolean isAnimationDone()
    {
        SpriteAnim anim = getSprite();
        if (anim == null)
        {
            return true;
        }
        return !anim.isLooping(attrs[7]) && animFrame[0] >= anim.getFrameCount(attrs[7]) - 1
               && animFrame[1] >= anim.getDuration(attrs[7], animFrame[0]);
    }

    public void resetFrame()
    {
        animFrame[0] = 0;
        animFrame[1] = 0;
        keyFrameSeen = -1;
    }

    public void setAnimation(short anim)
    {
        attrs[7] = anim;
        resetFrame();
    }

    /**
     * Makes direction and facing the entity's own (attrs[15], attrs[16]).
     */
    public void applyDirection()
    {
        attrs[15] = direction;
        attrs[16] = facing;
    }

    public void setDirection(short dir)
    {
        direction = dir;
        applyDirection();
    }

    /**
     * One step in direction dir (0 speed is getBaseSpeed()). stepX/stepY get the position aimed
     * at; the entity moves there unless a blocking tile (layer 2, value 1) lies under it. Returns
     * false when blocked.
     */
    public boolean move(int dir, int sx, int sy)
    {
        if (sx == 0)
        {
            sx = getBaseSpeed();
        }
        if (sy == 0)
        {
            sy = getBaseSpeed();
        }
        int dx = 0;
        int dy = 0;
        switch (dir)
        {
            case 0:
                dx = -sx;
                break;
            case 1:
                dx = sx;
                break;
            case 2:
                dy = -sy;
                break;
            case 3:
                dy = sy;
                break;
            case 4:
                dx = -sx;
                dy = -sy;
                break;
            case 5:
                dx = sx;
                dy = -sy;
                break;
            case 6:
                dx = -sx;
                dy = sy;
                break;
            case 7:
                dx = sx;
                dy = sy;
                break;
            default:
                break;
        }
        stepX = (short) (attrs[8] + dx);
        stepY = (short) (attrs[9] + dy);
        if (Game.tileMap != null && Game.tileMap.getTileAt((byte) 2, stepX, stepY) == 1)
        {
            return false;
        }
        attrs[8] = stepX;
        attrs[9] = stepY;
        return true;
    }

    public short directionForFacing(short face)
    {
        return face == 0 ? (short) 0 : (short) 1;
    }

    /**
     * Left-going directions face left, right-going ones right; up and down keep the facing.
     */
    public short facingForDirection(short dir)
    {
        switch (dir)
        {
            case 0:
            case 4:
            case 6:
                return 0;
            case 1:
            case 5:
            case 7:
                return 1;
            default:
                return facing;
        }
    }

    /**
     * The facing that looks back at someone facing face.
     */
    public short facingToward(short face)
    {
        return face == 0 ? (short) 1 : (short) 0;
    }

    /**
     * The direction (0 left, 1 right) from fromX toward toX.
     */
    public static short directionTo(int fromX, int toX)
    {
        return toX < fromX ? (short) 0 : (short) 1;
    }

    /**
     * The attack box of the current frame in level coordinates, mirrored when facing left.
     */
    public short[] getAttackBox()
    {
        SpriteAnim anim = getSprite();
        short[] box = anim == null ? null : anim.getAttackBox(attrs[7], animFrame[0]);
        return toLevel(box);
    }

    /**
     * The body box of the current frame in level coordinates.
     */
    public short[] getBody()
    {
        SpriteAnim anim = getSprite();
        short[] box = anim == null ? null : anim.getBodyBox(attrs[7], animFrame[0]);
        return toLevel(box);
    }

    private short[] toLevel(short[] box)
    {
        if (box == null || box[2] <= 0 || box[3] <= 0)
        {
            return NO_BOX;
        }
        short x = attrs[16] == 0 ? (short) (attrs[8] - box[0] - box[2]) : (short) (attrs[8] + box[0]);
        return new short[] { x, (short) (attrs[9] + box[1]), box[2], box[3] };
    }

    public boolean isActive()
    {
        return hasFlag(16) && !hasFlag(8192) && !hasFlag(16384);
    }

    /**
     * Someone else, still there, standing in about the same depth row.
     */
    public boolean canHit(GameEntity target)
    {
        return target != null && target != this && !target.hasFlag(8192)
               && Math.abs(target.attrs[9] - attrs[9]) <= 24;
    }

    public boolean hasFlag(int flag)
    {
        return (flags & flag) != 0;
    }

    public void setFlag(int flag)
    {
        flags |= flag;
    }

    public void clearFlag(int flag)
    {
        flags &= ~flag;
    }

    /**
     * Keeps HP and energy within 0 and their maximums for the bars.
     */
    public void updateHud()
    {
        if (stats == null || stats.length < 6)
        {
            return;
        }
        if (stats[2] > stats[3] && stats[3] > 0)
        {
            stats[2] = stats[3];
        }
        if (stats[4] > stats[5])
        {
            stats[4] = stats[5];
        }
        if (stats[4] < 0)
        {
            stats[4] = 0;
        }
    }

    public void setSpritePart(int part, int image, int variant)
    {
        if (spriteParts == null)
        {
            spriteParts = new short[] { -1, -1, -1, -1 };
        }
        spriteParts[part] = (short) (image + variant);
    }

    public SpriteAnim getSprite()
    {
        short id = attrs[6];
        if (id < 0 || Game.characterDefs == null || id >= Game.characterDefs.length)
        {
            return null;
        }
        return Game.characterDefs[id];
    }

    /**
     * The small HP bar above the entity, at x, y on the screen.
     */
    public void paintHpBar(Graphics g, int x, int y)
    {
        if (stats == null || stats.length < 4 || stats[3] <= 0)
        {
            return;
        }
        int w = stats[2] <= 0 ? 0 : stats[2] * 30 / stats[3];
        g.setColor(0x400000);
        g.fillRect(x - 15, y, 30, 3);
        g.setColor(0xE02020);
        g.fillRect(x - 15, y, w > 30 ? 30 : w, 3);
    }

    public void setPosition(short x, short y)
    {
        attrs[8] = x;
        attrs[9] = y;
    }

    /**
     * The starting upward speed of a knockback arc: hit states 24-26 throw, others don't.
     */
    public int getJumpSpeed()
    {
        switch (attrs[3])
        {
            case 24:
                return -8;
            case 25:
            case 26:
                return -4;
            default:
                return 0;
        }
    }

    public int getJumpAccel()
    {
        return getJumpSpeed() == 0 ? 0 : 1;
    }

    /**
     * Runs while attrs[3] still holds the state being left and nextState the one coming. A hit
     * (states 23-27, 31) pushes the entity away from the side it faces, the attacker's.
     */
    public void leaveState()
    {
        switch (nextState)
        {
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 31:
                knockedBack = true;
                direction = facing == 0 ? (short) 1 : (short) 0;
                break;
            default:
                knockedBack = false;
                break;
        }
    }

    public int getBaseSpeed()
    {
        return 2;
    }

    public void changeEnergy(int amount)
    {
        stats[4] += amount;
        updateHud();
    }

    public int getAttack()
    {
        return stats[6];
    }

    /**
     * One game frame of the animation for entities that don't run their own.
     */
    void animate()
    {
        if (frameTicked())
        {
            nextFrame();
            animFrame[1] += frameStep();
        }
    }
}
