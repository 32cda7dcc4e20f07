package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Hero tables and the fonts. Hero i (0-based; Game.heroIndex is i + 1) uses the sprite
 * heroIds[i], the name and '&'-joined description heroInfo[i], the class i (Player2 stats[20]), and
 * saves in the record heroSlots[i] of SaveData.mainGroup.
 */
public final class Config
{
    public static final short[] heroIds = {36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47};

    public static final String[][] heroInfo = {
        {"Thương Vương", "Giáo dài nhanh nhẹn.&Đánh xa, chạy nhanh."},
        {"Đao Thần", "Đại đao uy mãnh.&Đòn nặng, máu dày."},
        {"Thiết Mâu", "Xà mâu hung hãn.&Sức mạnh lớn."},
        {"Phong Kỵ", "Kỵ tướng miền tây.&Đánh liên hoàn."},
        {"Thần Tiễn", "Lão tướng cung thần.&Bắn tên từ xa."},
        {"Vô Song", "Không ai địch nổi.&Mọi chỉ số đều cao."},
        {"Song Kích", "Hộ vệ hai kích.&Phòng thủ vững."},
        {"Hổ Lực", "Sức như hổ.&Đỡ đòn rất giỏi."},
        {"Độc Nhãn", "Dũng tướng một mắt.&Càng đánh càng mạnh."},
        {"Tiểu Bá", "Tiểu bá vương.&Ra đòn nhanh."},
        {"Hỏa Đô Đốc", "Đô đốc thủy quân.&Phép lửa rộng."},
        {"Ngọa Long", "Quân sư tài ba.&Bắn phép từ xa."}
    };

    public static final short[] heroClasses = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    public static final short[] heroSlots = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    /** Sprites whose hits on the player deal their amount unchanged (Player2.takeDamage). */
    public static final short[] friendlyIds = {};

    /** One entry per hero (GameState keeps a progress and a result flag for each): its start level. */
    public static final short[] levels = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /** The font texts are measured and split with. */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
