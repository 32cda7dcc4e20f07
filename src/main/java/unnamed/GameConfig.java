package unnamed;

/**
 * Settings that the purchase rewards change during play.
 */
public final class GameConfig
{
    /**
     * Frames of the revive's protection; the revive sets it to 600.
     */
    public static int timeLimit = 0;
    /**
     * Set once the revive has taught its skill, and once that skill sits in its slot.
     */
    public static boolean skillLearned = false;
    public static boolean skillEquipped = false;
    /**
     * Per skill id (SkillTables): [0] the slot (Player2.skills index) the skill takes.
     */
    public static final short[][] skillTable = {
        {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {0}, {1}, {2}, {3}, {0}, {2}, {3}
    };
}
