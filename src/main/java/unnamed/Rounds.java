package unnamed;

import java.util.Vector;

/**
 * A stage: its flags ([34] 1 shows the round banner) and its rounds, each a list of spawn rows
 * (attrs values) brought in when the round before is cleared. current is the round under way
 * (from 0); the stage is clear once current reaches roundCount.
 */
public final class Rounds
{
    public static int current;
    public short[] flags = new short[40];
    public int roundCount;
    /**
     * [round][row] spawn rows.
     */
    public short[][][] waves = new short[0][][];
    /**
     * The entity slots of the round under way.
     */
    Vector members = new Vector();

    /**
     * Spawns round current's enemies.
     */
    public void startRound()
    {
        members.removeAllElements();
        if (current >= roundCount)
        {
            return;
        }
        short[][] rows = waves[current];
        for (int i = 0; i < rows.length; i++)
        {
            GameEntity e = Game.placeEntity(rows[i]);
            if (e != null)
            {
                members.addElement(e);
            }
        }
    }

    /**
     * True when every enemy of the round under way is dead or gone.
     */
    public boolean isRoundCleared()
    {
        for (int i = 0; i < members.size(); i++)
        {
            GameEntity e = (GameEntity) members.elementAt(i);
            if (!e.hasFlag(8192) && !e.hasFlag(16384))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves on to the next round when this one is cleared; true once the last is cleared.
     */
    public boolean update()
    {
        if (current < roundCount && isRoundCleared())
        {
            ++current;
            startRound();
        }
        return current >= roundCount;
    }
}
