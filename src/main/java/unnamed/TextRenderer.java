package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in a row of a panel: panels are fixed screen boxes, each row a box {x, y, w, h} inside
 * it (row 0 the whole panel). '&' breaks a line; long lines wrap to the row's width.
 */
public final class TextRenderer
{
    /** Panel 26: hero select (1 the gap between the backdrop halves, 6 details, 7 name, 8 status). */
    private static final short[][] PANEL_26 = {
        {0, 0, 320, 240}, {110, 0, 100, 240}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
        {214, 40, 102, 170}, {6, 150, 100, 18}, {6, 172, 100, 18}
    };
    /** Panel 28: the dialog (3 the message, 4 and 5 the lines below). */
    private static final short[][] PANEL_28 = {
        {20, 50, 280, 140}, {30, 56, 260, 18}, {30, 56, 260, 18}, {30, 62, 260, 56}, {30, 122, 260, 22}, {30, 150, 260, 22}
    };
    /** Panel 29: a question box (4 the question). */
    private static final short[][] PANEL_29 = {
        {30, 80, 260, 80}, {40, 88, 240, 18}, {40, 88, 240, 18}, {40, 88, 240, 18}, {40, 92, 240, 60}
    };

    private static short[][] panel(int id)
    {
        switch (id)
        {
            case 26:
                return PANEL_26;
            case 28:
                return PANEL_28;
            default:
                return PANEL_29;
        }
    }

    /**
     * The box {x, y, w, h} of the row of the panel.
     */
    public static short[] measure(int panel, int row)
    {
        short[][] rows = panel(panel);
        short[] box = rows[row < rows.length ? row : 0];
        return new short[] {box[0], box[1], box[2], box[3]};
    }

    /**
     * Draws text in the row: from its top, placed across it by anchor (LEFT, HCENTER, RIGHT), over a
     * fill of bg (-1: none). flags is unused.
     */
    public static void drawText(Graphics g, String text, int panel, int row, int anchor, int color, int bg, int flags)
    {
        short[] box = measure(panel, row);
        if (bg != -1)
        {
            g.setColor(bg);
            g.fillRect(box[0], box[1], box[2], box[3]);
        }
        if (text == null || text.length() == 0)
        {
            return;
        }
        Font font = g.getFont();
        String[] lines = MathUtil.splitText(text, font, box[2]);
        int x = box[0];
        int align = Graphics.LEFT;
        if ((anchor & Graphics.HCENTER) != 0)
        {
            x += box[2] / 2;
            align = Graphics.HCENTER;
        }
        else if ((anchor & Graphics.RIGHT) != 0)
        {
            x += box[2];
            align = Graphics.RIGHT;
        }
        for (int i = 0; i < lines.length; ++i)
        {
            TextPainter.drawString(g, lines[i], x, box[1] + i * font.getHeight(), align | Graphics.TOP, color);
        }
    }
}
