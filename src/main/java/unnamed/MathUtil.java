package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images (loaded once, kept in a cache), text wrapping and drawing, translucent fills, and the
 * random and geometry helpers of the game.
 */
public final class MathUtil
{
    /** Loaded images by name; dropped (set to null) to free them. */
    public static Hashtable cache = new Hashtable();
    private static final Random rng = new Random();
    /** Translucent fills by colour and size. */
    private static final Hashtable fills = new Hashtable();

    /**
     * The image /NAME.png, from the cache when loaded before; null when missing.
     */
    public static Image loadImage(String name)
    {
        if (cache == null)
        {
            cache = new Hashtable();
        }
        Image image = (Image) cache.get(name);
        if (image == null)
        {
            try
            {
                image = Image.createImage("/" + name + ".png");
                cache.put(name, image);
            }
            catch (Exception e)
            {
                System.out.println("image missing: " + name);
            }
        }
        return image;
    }

    /**
     * The image already held, else /NAME.png.
     */
    public static Image loadImage(String name, Image held)
    {
        return held != null ? held : loadImage(name);
    }

    /**
     * Breaks the text into lines no wider than width: at spaces where it can, inside a word where
     * the word alone is too wide; '&' and '\n' always break.
     */
    public static String[] splitText(String text, Font font, int width)
    {
        Vector lines = new Vector();
        if (text != null)
        {
            int start = 0;
            while (start <= text.length())
            {
                int end = start;
                while (end < text.length() && text.charAt(end) != '&' && text.charAt(end) != '\n')
                {
                    ++end;
                }
                wrap(text.substring(start, end), font, width, lines);
                start = end + 1;
            }
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    private static void wrap(String part, Font font, int width, Vector lines)
    {
        int start = 0;
        int length = part.length();
        if (length == 0)
        {
            lines.addElement("");
            return;
        }
        while (start < length)
        {
            int end = start;
            int lastSpace = -1;
            while (end < length && font.substringWidth(part, start, end - start + 1) <= width)
            {
                if (part.charAt(end) == ' ')
                {
                    lastSpace = end;
                }
                ++end;
            }
            if (end < length && lastSpace > start)
            {
                end = lastSpace;
            }
            if (end == start)
            {
                ++end;
            }
            lines.addElement(part.substring(start, end).trim());
            start = end;
            while (start < length && part.charAt(start) == ' ')
            {
                ++start;
            }
        }
    }

    /**
     * Covers the whole 320x240 screen with the colour argb, alpha included.
     */
    public static void fillScreen(Graphics g, int argb)
    {
        fillRect(g, 0, 0, 320, 240, argb);
    }

    /**
     * Fills the rectangle with the colour argb, blending by its alpha.
     */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int argb)
    {
        if (w <= 0 || h <= 0 || (argb >>> 24) == 0)
        {
            return;
        }
        String key = argb + ":" + w + ":" + h;
        Image fill = (Image) fills.get(key);
        if (fill == null)
        {
            int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; ++i)
            {
                pixels[i] = argb;
            }
            if (fills.size() > 8)
            {
                fills.clear();
            }
            fill = Image.createRGBImage(pixels, w, h, true);
            fills.put(key, fill);
        }
        g.drawImage(fill, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws text at x, y by anchor in color, ringed by one pixel of outline (-1: no ring).
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outline)
    {
        if (outline != -1)
        {
            TextPainter.drawString(g, text, x - 1, y, anchor, outline);
            TextPainter.drawString(g, text, x + 1, y, anchor, outline);
            TextPainter.drawString(g, text, x, y - 1, anchor, outline);
            TextPainter.drawString(g, text, x, y + 1, anchor, outline);
        }
        TextPainter.drawString(g, text, x, y, anchor, color);
    }

    /**
     * Draws text wrapped to the width of box {-, x, y, w, h}, its first line at top, clipped to the
     * box; HCENTER centres each line in the box. Returns the height of the whole text.
     */
    public static int drawWrapped(Graphics g, String text, int top, short[] box, int anchor, int color)
    {
        return ScrollPanel.drawScroll(g, text, top - box[2], box[1], box[2], box[3], box[4], 0, anchor, color, -1);
    }

    /** x of the point radius away at angle (256 to the full turn). */
    public static int projectX(int radius, int angle)
    {
        return (int) (radius * Math.cos(angle * Math.PI / 128));
    }

    /** y of the point radius away at angle (256 to the full turn). */
    public static int projectY(int radius, int angle)
    {
        return (int) (radius * Math.sin(angle * Math.PI / 128));
    }

    /**
     * Whether boxes {x, y, w, h} overlap; a box with no width or height meets nothing.
     */
    public static boolean intersects(short[] a, short[] b)
    {
        if (a == null || b == null || a[2] <= 0 || a[3] <= 0 || b[2] <= 0 || b[3] <= 0)
        {
            return false;
        }
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    /** True n times out of outOf. */
    public static boolean percentChance(int n, int outOf)
    {
        return random(outOf) < n;
    }

    /** 0 .. n-1 (0 when n is not above 0). */
    public static int random(int n)
    {
        return n <= 0 ? 0 : (rng.nextInt() >>> 1) % n;
    }

    /** lo .. hi, both included. */
    public static int randomRange(int lo, int hi)
    {
        return hi <= lo ? lo : lo + random(hi - lo + 1);
    }

    /** True percent times out of 100. */
    public static boolean chance(int percent)
    {
        return random(100) < percent;
    }
}
