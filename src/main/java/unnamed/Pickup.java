package unnamed;

/**
 * Loot lying in the level: a drop (stats[14] 1 item, 2 gear; stats[15] its id) that the hero
 * picks up with the pickup action. It shows the drop's animation (SkillTables column 0) of the
 * loot sprite set.
 */
public final class Pickup extends GameEntity
{
    public static final short LOOT_SPRITE = 77;

    public Pickup(GameEntity drop)
    {
        this.attrs = drop.attrs;
        this.stats = drop.stats;
        this.animFrame = drop.animFrame;
        this.facing = drop.facing;
        this.attrs[6] = LOOT_SPRITE;

        if (Game.spriteSets[LOOT_SPRITE] == null)
        {
            Game.spriteSets[LOOT_SPRITE] = SpriteAnim.load(LOOT_SPRITE);
        }
        this.setFlag(16);
        this.setFlag(8);
    }

    @Override
    public void resetState()
    {
    }

    @Override
    public boolean updateFrame()
    {
        this.animate();
        return false;
    }

    @Override
    public byte[][] getCollisionMap()
    {
        return null;
    }

    /**
     * Within reach: up to 24 across and 16 deep from the feet.
     */
    public boolean canPickUp(GameEntity who)
    {
        return !this.hasFlag(8192) && Math.abs(who.attrs[8] - this.attrs[8]) <= 24 && Math.abs(who.attrs[9] - this.attrs[9]) <= 16;
    }

    /**
     * Gives the item, or stores the gear and wears it when its slot is empty (a refusal shows its
     * message), then leaves the level.
     */
    public void pickUp(Player2 player)
    {
        if (this.stats[14] == 2)
        {
            ActionItem item = ActionItem.create((short) 2, this.stats[15]);
            player.equipNewItem(item, true);

            if (player.stats[22 + item.getSlotType()] == -1)
            {
                int result = player.equipItem(item);

                if (result != 0)
                {
                    Game.floatingTexts.addElement(new FloatingText(13, Player2.equipMessages[result], player.attrs[8], player.attrs[9]));
                }
            }
        }
        else
        {
            player.obtainItem(ActionItem.create((short) 1, this.stats[15]), true);
        }

        this.clearFlag(16);
        this.clearFlag(8);
        this.setFlag(8192);
    }
}
