package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws one line of text in a colour; also places text by its vertical centre (VCENTER), which
 * Graphics.drawString refuses.
 */
public final class TextPainter
{
    public static void drawString(Graphics g, String text, int x, int y, int anchor, int color)
    {
        if (text == null)
        {
            return;
        }
        g.setColor(color);
        if ((anchor & Graphics.VCENTER) != 0)
        {
            y -= g.getFont().getHeight() / 2;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0)
        {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0)
        {
            anchor |= Graphics.TOP;
        }
        g.drawString(text, x, y, anchor);
    }
}
