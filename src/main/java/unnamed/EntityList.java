package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The hero's pet, and the lists of what play spawns outside Game.entities: spawned (drops and
 * explosions from broken turrets) and pickups (loot waiting to be picked up). The play loop
 * calls updateSpawned once a frame and paintSpawned after drawing the entities.
 */
public final class EntityList extends GameEntity
{
    /**
     * The sprite set of pets: animation 0 follows, 1 appears.
     */
    public static final short PET_SPRITE = 76;
    public static Vector pickups = new Vector();
    public static Vector spawned = new Vector();
    public boolean attached;
    public int id;

    /**
     * A new pet, not yet in the level (attrs[1] names no slot).
     */
    public static EntityList spawnPet(int id)
    {
        EntityList pet = new EntityList();
        pet.attrs[6] = PET_SPRITE;

        if (Game.spriteSets[PET_SPRITE] == null)
        {
            Game.spriteSets[PET_SPRITE] = SpriteAnim.load(PET_SPRITE);
        }

        pet.attrs[1] = Short.MAX_VALUE;
        pet.resetState();
        pet.id = id;
        return pet;
    }

    /**
     * Drops tagged as loot (stats[14] 1 or 2) become pickups; the rest run until they are gone
     * (flag 8192).
     */
    public static void updateSpawned()
    {
        for (int idx = spawned.size() - 1; idx >= 0; idx--)
        {
            GameEntity entity = (GameEntity)spawned.elementAt(idx);

            if (entity.stats != null && entity.stats.length > 15 && (entity.stats[14] == 1 || entity.stats[14] == 2))
            {
                spawned.removeElementAt(idx);
                pickups.addElement(new Pickup(entity));
            }
            else if (entity.hasFlag(8192))
            {
                spawned.removeElementAt(idx);
            }
            else
            {
                entity.updateFrame();
            }
        }

        for (int idx = 0; idx < pickups.size(); idx++)
        {
            ((Pickup)pickups.elementAt(idx)).updateFrame();
        }
    }

    public static void paintSpawned(Graphics g)
    {
        for (int idx = 0; idx < pickups.size(); idx++)
        {
            GameEntity entity = (GameEntity)pickups.elementAt(idx);
            entity.render(g, entity.attrs[8] - Game.cameraX, entity.attrs[9] - Game.cameraY);
        }

        for (int idx = 0; idx < spawned.size(); idx++)
        {
            GameEntity entity = (GameEntity)spawned.elementAt(idx);
            entity.render(g, entity.attrs[8] - Game.cameraX, entity.attrs[9] - Game.cameraY);
        }
    }

    @Override
    public void resetState()
    {
        this.stats = new short[16];
        this.stats[2] = this.stats[3] = 300;
        this.stats[6] = 20;
        this.attached = false;
        this.attrs[3] = 0;
    }

    /**
     * Busy while it appears (state 1): the hero waits for it.
     */
    public boolean isBusy()
    {
        return this.attached && this.attrs[3] == 1;
    }

    @Override
    public void updateSprite()
    {
        this.setAnimation(this.attrs[3] == 1 ? (short) 1 : (short) 0);
    }

    /**
     * State 1 plays the appearing, then state 0 follows the hero, a step behind him.
     */
    @Override
    public boolean updateFrame()
    {
        if (!this.attached || frozen)
        {
            return false;
        }

        this.animate();

        if (this.attrs[3] == 1)
        {
            if (this.isAnimationDone())
            {
                this.changeState((short) 0);
            }

            return false;
        }

        Player2 owner = Game.player;

        if (owner != null)
        {
            int dx = owner.attrs[8] + (owner.attrs[16] == 0 ? 24 : -24) - this.attrs[8];
            int dy = owner.attrs[9] - 10 - this.attrs[9];
            this.attrs[8] += dx > 3 ? 3 : dx < -3 ? -3 : dx;
            this.attrs[9] += dy > 3 ? 3 : dy < -3 ? -3 : dy;
            this.attrs[16] = owner.attrs[16];
        }

        return false;
    }

    @Override
    public byte[][] getCollisionMap()
    {
        return null;
    }
}
