package unnamed;

/**
 * Fires a bullet (a Projectile) from a shooter.
 */
public final class BulletSpawner
{
    /**
     * label names the shot (for a log), id the bullet kind; it flies left or right from x, y at
     * height dy above the feet.
     */
    public static Projectile fire(String label, int id, boolean left, int x, int y, int dy, GameEntity owner)
    {
        Projectile bullet = new Projectile();
        bullet.attrs[0] = 3;
        bullet.attrs[6] = Game.effectSheet;
        bullet.attrs[7] = 35;
        bullet.resetState();
        bullet.owner = owner;
        bullet.stats[6] = owner.stats[6];
        bullet.stats[16] = (short) (left ? -8 : 8);
        bullet.stats[17] = (short) dy;
        bullet.attrs[16] = (short) (left ? 0 : 1);
        bullet.setPosition((short) x, (short) y);
        bullet.setFlag(16);
        bullet.setFlag(8);
        return Game.placeInSlot(bullet) ? bullet : null;
    }
}
