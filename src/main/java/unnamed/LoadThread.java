package unnamed;

/**
 * Loads the sprite sets named in MainMenu.spriteSetsToLoad into Game.spriteSets, then ends the menu's
 * loading.
 */
public final class LoadThread extends Thread
{
    public void run()
    {
        int[] ids = MainMenu.spriteSetsToLoad;
        for (int i = 0; ids != null && i < ids.length; ++i)
        {
            if (Game.spriteSets[ids[i]] == null)
            {
                Game.spriteSets[ids[i]] = SpriteAnim.load(ids[i]);
            }
        }
        MainMenu.loading = false;
    }
}
