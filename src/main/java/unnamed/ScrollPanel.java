package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text scrolling inside a box.
 */
public final class ScrollPanel
{
    /**
     * Draws text wrapped to w, its top offset by scrollY from the box's top, lines gap px apart,
     * clipped to the box {x, y, w, h}; bg fills the box first (-1: none). Returns the text's
     * height (0 for no text).
     */
    public static int drawScroll(Graphics g, String text, int scrollY, int x, int y, int w, int h, int gap, int anchor, int color, int bg)
    {
        if (bg != -1)
        {
            g.setColor(bg);
            g.fillRect(x, y, w, h);
        }
        if (text == null)
        {
            return 0;
        }
        Font font = g.getFont();
        String[] lines = MathUtil.splitText(text, font, w);
        int lineX = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : ((anchor & Graphics.RIGHT) != 0 ? x + w : x);
        int step = font.getHeight() + gap;
        g.setClip(x, y, w, h);
        for (int i = 0; i < lines.length; ++i)
        {
            TextPainter.drawString(g, lines[i], lineX, y + scrollY + i * step, (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP, color);
        }
        g.setClip(0, 0, 320, 240);
        return lines.length * step;
    }
}
