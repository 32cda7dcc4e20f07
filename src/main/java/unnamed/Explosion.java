package unnamed;

/**
 * A blast that plays its animation once, or a piece of a broken turret (kind 13) flying by
 * stats[21]/[22] a frame, falling stats[23] more each frame, for stats[24] frames.
 */
public final class Explosion extends GameEntity
{
    @Override
    public final void resetState()
    {
        stats = new short[30];
        setAnimation(attrs[7]);
    }

    @Override
    public final boolean canAct()
    {
        return false;
    }

    @Override
    public final boolean updateFrame()
    {
        if (frozen)
        {
            return false;
        }
        if (attrs[0] == 13)
        {
            attrs[8] += stats[21];
            attrs[9] += stats[22];
            stats[22] += stats[23];
            if (--stats[24] <= 0)
            {
                clearFlag(16);
                clearFlag(8);
                setFlag(8192);
            }
        }
        else if (isAnimationDone())
        {
            clearFlag(16);
            clearFlag(8);
            setFlag(8192);
        }
        animate();
        return false;
    }

    @Override
    public final byte[][] getCollisionMap()
    {
        return null;
    }
}
