package unnamed;

/**
 * A bullet, or loot lying where a turret broke (stats[14] 1 item, 2 gear; stats[15] its id; its
 * look is animation attrs[7]). Bullets fly by stats[16] a frame at stats[17] above the ground
 * and hit the first one of the other side in their way.
 */
public final class Projectile extends GameEntity
{
    /**
     * Slots of the level's templates: loot is cloned from templateId, explosions from
     * explosionTemplateId.
     */
    public static short templateId = -1;
    public static short explosionTemplateId = -1;
    GameEntity owner;
    private int life = 40;

    @Override
    public final void resetState()
    {
        stats = new short[20];
        setAnimation(attrs[7]);
    }

    @Override
    public final boolean canAct()
    {
        return stats[14] == 0 && super.canAct();
    }

    @Override
    public final boolean updateFrame()
    {
        if (frozen)
        {
            return false;
        }
        if (stats[14] == 0)
        {
            attrs[8] += stats[16];
            short[] box = { (short) (attrs[8] - 4), (short) (attrs[9] - stats[17] - 4), 8, 8 };
            if (--life <= 0 || Game.tileMap == null || Game.tileMap.getTileAt((byte) 2, attrs[8], attrs[9]) == 1 || hit(box))
            {
                clearFlag(16);
                clearFlag(8);
                setFlag(8192);
            }
        }
        animate();
        return false;
    }

    private boolean hit(short[] box)
    {
        if (owner instanceof Player2)
        {
            for (int i = 0; i < Game.enemyCount; i++)
            {
                GameEntity target = Game.findEntity(Game.enemyIndices[i]);
                if (target != null && target.isActive() && target.canAct() && owner.canHit(target)
                        && MathUtil.intersects(box, target.getBody()))
                {
                    if (target instanceof Enemy)
                    {
                        target.direction = directionTo(target.attrs[8], owner.attrs[8]);
                        target.changeState((short) 13);
                    }
                    target.takeDamage(owner, owner.stats[6]);
                    return true;
                }
            }
            return false;
        }
        Player2 hero = Game.player;
        if (hero != null && hero.canAct() && MathUtil.intersects(box, hero.getBody()))
        {
            hero.changeState((short) 23);
            hero.takeDamage(owner != null ? owner : this, 0);
            return true;
        }
        return false;
    }

    @Override
    public final byte[][] getCollisionMap()
    {
        return null;
    }
}
