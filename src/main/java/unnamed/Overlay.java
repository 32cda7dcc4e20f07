package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A message box over the screen; visible while it is shown, until hide().
 */
public final class Overlay
{
    public static boolean visible;

    /** The message box in the middle of the screen. */
    public static void draw(Graphics g, String text)
    {
        box(g, text, 120);
    }

    /** The message box in the lower part of the screen. */
    public static void drawMessage(Graphics g, String text)
    {
        box(g, text, 190);
    }

    public static void hide()
    {
        visible = false;
    }

    /**
     * A dark panel; style 0 black, else dark blue; alpha in percent.
     */
    public static void fillPanel(Graphics g, int style, int x, int y, int w, int h, int alpha)
    {
        MathUtil.fillRect(g, x, y, w, h, ((alpha * 255 / 100) << 24) | (style == 0 ? 0 : 0x102040));
    }

    private static void box(Graphics g, String text, int centreY)
    {
        visible = true;
        Font font = g.getFont();
        String[] lines = MathUtil.splitText(text, font, 240);
        int h = lines.length * font.getHeight() + 12;
        int y = centreY - h / 2;
        fillPanel(g, 1, 30, y, 260, h, 85);
        g.setColor(0xF2CB3B);
        g.drawRect(30, y, 259, h - 1);
        for (int i = 0; i < lines.length; ++i)
        {
            TextPainter.drawString(g, lines[i], 160, y + 6 + i * font.getHeight(), Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
        }
    }
}
