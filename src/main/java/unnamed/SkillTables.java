package unnamed;

/**
 * Static game tables.
 */
public final class SkillTables
{
    /**
     * Items by id (ActionItem data[1]): drop animation, slot type (2 one object per piece, 3
     * summons a pet, others stack), then 12 effects: [0] heals HP, [2] restores energy, any other
     * index is a permanent bonus to that stat. Ids 0-3 are HP potions and 8-9 the spare ones
     * (used by themselves below half HP), 4-7 energy potions, 30 the pack sold at purchase point
     * 3, 46 the pet egg, 47 pet food. Unused ids are null.
     */
    public static short[][] itemTable =
        {
            {0, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 150, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 400, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 1000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 0, 0, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 500, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {2, 0, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {2, 0, 800, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {3, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0},
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            {2, 0, 500, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            {4, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {4, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
        };
    /**
     * Gear by id (ActionItem data[1]): drop animation, slot type (0 weapon, 1 armour, 2 helmet,
     * 3 boots, 4 ring), weapon code (sprite parts: code / 1000 and code % 1000), requirement kind
     * (2 level), its value, weapon special, then 12 stat bonuses (1 max HP, 3 max energy, 4
     * attack, 5 defence, 6 crit, 7 luck).
     */
    public static short[][] gearTable =
        {
            {5, 0, 1000, 2, 1, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0},
            {6, 1, 0, 2, 1, 0, 0, 50, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0},
            {6, 2, 0, 2, 1, 0, 0, 20, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0},
            {6, 3, 0, 2, 1, 0, 0, 0, 0, 10, 0, 3, 0, 0, 0, 0, 0, 0},
            {7, 4, 0, 2, 1, 0, 0, 0, 0, 0, 0, 0, 5, 5, 0, 0, 0, 0},
            {5, 0, 2001, 2, 10, 1, 0, 0, 0, 0, 60, 0, 5, 0, 0, 0, 0, 0},
            {5, 0, 3002, 2, 1, 0, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0}
        };
    /**
     * Gear ids each hero class may wear, by class (Player2 stats[20]).
     */
    public static short[][] allowedItems =
        {
            {0, 1, 2, 3, 4, 5}, {1, 2, 3, 4, 6}, {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5, 6},
            {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5, 6},
            {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5, 6},
            {0, 1, 2, 3, 4, 5, 6}
        };
    /**
     * One row per hero: pairs (skill id, start level) for slots 0-7; Player2 reads the ids (even
     * entries). Slots 0-3 are the active skills (keys 1, 3, 7, 9), 4-7 the passive ones.
     */
    private static final short[] SET_A = {0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0};
    private static final short[] SET_B = {8, 0, 9, 0, 10, 0, 11, 0, 4, 0, 5, 0, 6, 0, 7, 0};
    private static final short[] SET_C = {12, 0, 1, 0, 13, 0, 11, 0, 4, 0, 5, 0, 6, 0, 7, 0};
    public static final short[][] startSkills = {
        SET_A, SET_A, SET_A, SET_C, SET_B, SET_A, SET_A, SET_A, SET_C, SET_C, SET_B, SET_B, SET_A
    };

    /**
     * Per stat (0-11) four terms: value = a*L^3/100 + b*L^2/100 + c*L/100 + d/100 at level L.
     * 1 max HP, 3 max energy, 4 attack, 5 defence, 6 crit, 7 luck; row 11 is the progress goal.
     */
    private static final short[][] CURVE = {
        {0, 0, 0, 0}, {0, 0, 4800, 25000}, {0, 0, 0, 0}, {0, 0, 1950, 8000},
        {0, 0, 1200, 800}, {0, 0, 900, 100}, {0, 0, 30, 500}, {0, 0, 0, 500},
        {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 1000, 5000, 4000}
    };
    private static final short[][] CURVE_HP = {
        {0, 0, 0, 0}, {0, 0, 5600, 30000}, {0, 0, 0, 0}, {0, 0, 1700, 7000},
        {0, 0, 1000, 600}, {0, 0, 1100, 200}, {0, 0, 25, 400}, {0, 0, 0, 500},
        {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 1000, 5000, 4000}
    };
    public static final short[][][] growthCurves = {
        CURVE, CURVE_HP, CURVE, CURVE, CURVE, CURVE, CURVE_HP, CURVE_HP, CURVE, CURVE, CURVE, CURVE, CURVE
    };

    /**
     * Per skill id: [0] base value, [1] kind (1 active, 0 passive; 2 would add the skillStats row
     * to the stats while learnt), [6] points to learn it, [9] energy cost at level 1.
     */
    public static final short[][] skillInfo = {
        {1, 1, 0, 0, 0, 0, 1, 0, 0, 20},
        {1, 1, 0, 0, 0, 0, 1, 0, 0, 5},
        {1, 1, 0, 0, 0, 0, 2, 0, 0, 30},
        {1, 1, 0, 0, 0, 0, 3, 0, 0, 60},
        {1, 0, 0, 0, 0, 0, 1, 0, 0, 0},
        {1, 0, 0, 0, 0, 0, 1, 0, 0, 0},
        {1, 0, 0, 0, 0, 0, 1, 0, 0, 0},
        {1, 0, 0, 0, 0, 0, 1, 0, 0, 0},
        {1, 1, 0, 0, 0, 0, 1, 0, 0, 25},
        {1, 1, 0, 0, 0, 0, 1, 0, 0, 6},
        {1, 1, 0, 0, 0, 0, 2, 0, 0, 35},
        {1, 1, 0, 0, 0, 0, 3, 0, 0, 70},
        {1, 1, 0, 0, 0, 0, 1, 0, 0, 15},
        {1, 1, 0, 0, 0, 0, 2, 0, 0, 25},
        {1, 1, 0, 0, 0, 0, 0, 0, 0, 40}
    };

    /**
     * Per skill id, laid out like the stats: [1] max HP, [3] max energy, [4] flat damage, [6] crit,
     * [9] attack percent, [10] defence percent (values at level 1).
     */
    public static final short[][] skillStats = {
        {0, 0, 0, 0, 20, 0, 0, 0, 0, 50, 0, 0},
        {0, 0, 0, 0, 5, 0, 0, 0, 0, 10, 0, 0},
        {0, 0, 0, 0, 40, 0, 0, 0, 0, 80, 0, 0},
        {0, 0, 0, 0, 80, 0, 0, 0, 0, 150, 0, 0},
        {0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0},
        {0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 25, 0, 0, 0, 0, 60, 0, 0},
        {0, 0, 0, 0, 6, 0, 0, 0, 0, 12, 0, 0},
        {0, 0, 0, 0, 50, 0, 0, 0, 0, 90, 0, 0},
        {0, 0, 0, 0, 90, 0, 0, 0, 0, 170, 0, 0},
        {0, 0, 0, 0, 15, 0, 0, 0, 0, 40, 0, 0},
        {0, 0, 0, 0, 35, 0, 0, 0, 0, 70, 0, 0},
        {0, 0, 0, 0, 120, 0, 0, 0, 0, 200, 0, 0}
    };

    /**
     * Per skill id: name and description. M N K Y D X E stand for the level's values (energy cost,
     * flat damage, attack percent, energy, defence percent, HP, crit); no other capital of these
     * may appear in a description.
     */
    public static final String[][] skillTexts = {
        {"Trảm phong", "tốn M thể lực, sát thương N + K% công"},
        {"Liên hoàn", "giữ phím, mỗi đòn tốn M thể lực, sát thương N + K% công"},
        {"Phá trận", "tốn M thể lực, sát thương N + K% công"},
        {"Long nộ", "tốn M thể lực, sát thương N + K% công"},
        {"Tĩnh tâm", "thể lực tối đa tăng Y"},
        {"Thiết giáp", "phòng ngự tăng D%"},
        {"Cường thể", "sinh mạng tối đa tăng X"},
        {"Nhãn lực", "bạo kích tăng E%"},
        {"Hỏa tiễn", "tốn M thể lực, sát thương N + K% công"},
        {"Loạn xạ", "giữ phím, mỗi đòn tốn M thể lực, sát thương N + K% công"},
        {"Lôi kích", "tốn M thể lực, sát thương N + K% công"},
        {"Thiên hỏa", "tốn M thể lực, sát thương N + K% công"},
        {"Đột kích", "tốn M thể lực, sát thương N + K% công"},
        {"Hoành tảo", "tốn M thể lực, sát thương N + K% công"},
        {"Hồi sinh nộ", "tốn M thể lực, sát thương N + K% công"}
    };
}
