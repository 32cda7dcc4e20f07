package unnamed;

/**
 * One item or piece of gear. data: [0] category (1 item, 2 gear), [1] id in
 * SkillTables.itemTable or gearTable, [2] count, [3] key it is stored under, [4] refine value,
 * [6] 1 while worn, [7] weapon special.
 */
public final class ActionItem
{
    private static final String[] itemNames =
        {
            "Bình máu nhỏ", "Bình máu", "Bình máu lớn", "Bình máu đầy", "Bình thể lực nhỏ", "Bình thể lực",
            "Bình thể lực lớn", "Bình thể lực đầy", "Tiên đan", "Đại tiên đan", "Đan sinh mạng", "Đan sức mạnh"
        };
    private static final String[] gearNames =
        {
            "Kiếm sắt", "Giáp da", "Mũ sắt", "Giày vải", "Nhẫn đồng", "Thương bạc", "Đại đao"
        };

    public short[] data = new short[8];

    public static ActionItem create(short category, short id)
    {
        ActionItem item = new ActionItem();
        item.data[0] = category;
        item.data[1] = id;
        item.data[3] = id;

        if (category == 2)
        {
            item.data[7] = SkillTables.gearTable[id][5];
        }

        return item;
    }

    public static boolean isSameKind(ActionItem a, ActionItem b)
    {
        return a.data[0] == b.data[0] && a.data[1] == b.data[1];
    }

    private short[] row()
    {
        return this.data[0] == 2 ? SkillTables.gearTable[this.data[1]] : SkillTables.itemTable[this.data[1]];
    }

    public short getId()
    {
        return this.data[3];
    }

    public short getTypeId()
    {
        return this.data[1];
    }

    public short getSlotType()
    {
        return this.row()[1];
    }

    /**
     * Gear: its stat bonuses. Items: the effects of one use.
     */
    public short[] getStats()
    {
        short[] row = this.row();
        short[] values = new short[12];
        System.arraycopy(row, row.length - 12, values, 0, 12);
        return values;
    }

    public String getLabel()
    {
        if (this.data[0] == 2)
        {
            return gearNames[this.data[1]];
        }

        if (this.data[1] == 46)
        {
            return "Trứng thú cưng";
        }

        if (this.data[1] == 47)
        {
            return "Thức ăn thú cưng";
        }

        return this.data[1] < itemNames.length ? itemNames[this.data[1]] : "Túi thuốc";
    }

    public String getCode()
    {
        return this.data[0] == 2 ? String.valueOf(SkillTables.gearTable[this.data[1]][2]) : "0";
    }

    /**
     * The value the piece asks for of the given kind (2 level), 0 when it asks nothing of it.
     */
    public short getRequirement(int kind)
    {
        if (this.data[0] != 2 || SkillTables.gearTable[this.data[1]][3] != kind)
        {
            return 0;
        }

        return SkillTables.gearTable[this.data[1]][4];
    }

    /**
     * 1: items, counted by their stack; 0: gear, counted piece by piece.
     */
    public int getStackMode()
    {
        return this.data[0] == 1 ? 1 : 0;
    }
}
