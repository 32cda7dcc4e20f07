package unnamed;

/**
 * What a broken turret falls into. groups[g] lists the patterns of group g (each row {pattern});
 * patterns[p] lists pieces, each {0, sprite, animation, 0, angle in degrees, speed, bounce, fall
 * per frame, life in frames, x offset, y offset, 0}.
 */
public final class SpawnTables
{
    public static final short[][][] groups = {
        { { 0 } },
        { { 0 }, { 1 } }
    };

    public static final short[][][] patterns = {
        {
            { 0, 51, 0, 0, 45, 6, 0, 1, 14, -6, -10, 0 },
            { 0, 51, 0, 0, 135, 6, 0, 1, 14, 6, -10, 0 },
            { 0, 51, 1, 0, 90, 7, 0, 1, 16, 0, -20, 0 }
        },
        {
            { 0, 51, 1, 0, 60, 5, 0, 1, 12, -4, -4, 0 },
            { 0, 51, 0, 0, 120, 5, 0, 1, 12, 4, -4, 0 }
        }
    };
}
