package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One sprite set: its image and its animations, each a list of frames with their timing, hit
 * level, attack type, attack box and body box.
 *
 * Data: /spr/ID.txt, one entry a line, numbers separated by spaces, '#' starts a comment line.
 * "img NAME" names the image (/NAME.png; without it frames are drawn as filled boxes in COLOR);
 * "like ID" takes the animations of set ID;
 * "color RRGGBB"; "a LOOP" starts the next animation (LOOP 1 repeats, 0 stops on its last frame);
 * "f SX SY W H DUR HIT TYPE AX AY AW AH BX BY BW BH" adds a frame to it: the image region drawn
 * with its bottom centre on the entity's feet, its length in game frames, its hit level (0 none,
 * above 0 a hit frame), its attack type, then the attack box and the body box relative to the
 * feet for a sprite facing right (Y up is negative; W 0 means no box).
 */
public final class SpriteAnim
{
    private static final int FIELDS = 15;
    private static final int[] PART_COLORS = { 0xE0E0E0, 0xC08040, 0xF0D020, 0x40C0F0 };
    private Image image;
    private int color = 0x808080;
    /**
     * [animation][frame][field], fields as in the "f" line.
     */
    private short[][][] frames = new short[0][][];
    private boolean[] looping = new boolean[0];

    /**
     * Loads /spr/ID.txt, or returns null when it is missing.
     */
    public static SpriteAnim load(int id)
    {
        String text = readText("/spr/" + id + ".txt");
        if (text == null)
        {
            return null;
        }
        SpriteAnim anim = new SpriteAnim();
        anim.parse(text);
        return anim;
    }

    /**
     * Loads every sprite id listed in config that Game.spriteSets lacks. Cheap when all are
     * there; null config does nothing.
     */
    public static void initAll(short[] config)
    {
        if (config == null)
        {
            return;
        }
        for (int i = 0; i < config.length; i++)
        {
            int id = config[i];
            if (id >= 0 && id < Game.spriteSets.length && Game.spriteSets[id] == null)
            {
                Game.spriteSets[id] = load(id);
            }
        }
    }

    static String readText(String path)
    {
        try
        {
            InputStream in = ResourceLoader.op(SpriteAnim.class, path);
            if (in == null)
            {
                return null;
            }
            // op hands the whole resource back in memory: one read takes it all
            byte[] data = new byte[in.available()];
            in.read(data);
            return DataCodec.toText(data);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private void parse(String text)
    {
        Vector anims = new Vector();
        Vector loops = new Vector();
        Vector current = null;
        String[] lines = DataCodec.split(text, "\n");
        for (int l = 0; l < lines.length; l++)
        {
            String line = lines[l].trim();
            if (line.length() == 0 || line.charAt(0) == '#')
            {
                continue;
            }
            String[] words = words(line);
            if (words[0].equals("img"))
            {
                try
                {
                    image = Image.createImage("/" + words[1] + ".png");
                }
                catch (Throwable t)
                {
                    image = null;
                }
            }
            else if (words[0].equals("like"))
            {
                SpriteAnim other = load(Integer.parseInt(words[1]));
                if (other != null)
                {
                    frames = other.frames;
                    looping = other.looping;
                }
            }
            else if (words[0].equals("color"))
            {
                color = Integer.parseInt(words[1], 16);
            }
            else if (words[0].equals("a"))
            {
                current = new Vector();
                anims.addElement(current);
                loops.addElement(words.length > 1 && words[1].equals("1") ? Boolean.TRUE : Boolean.FALSE);
            }
            else if (words[0].equals("f") && current != null)
            {
                short[] f = new short[FIELDS];
                for (int i = 0; i < FIELDS && i + 1 < words.length; i++)
                {
                    f[i] = (short) Integer.parseInt(words[i + 1]);
                }
                current.addElement(f);
            }
        }
        if (anims.size() == 0)
        {
            return;
        }
        frames = new short[anims.size()][][];
        looping = new boolean[anims.size()];
        for (int a = 0; a < frames.length; a++)
        {
            Vector animFrames = (Vector) anims.elementAt(a);
            frames[a] = new short[animFrames.size()][];
            animFrames.copyInto(frames[a]);
            looping[a] = ((Boolean) loops.elementAt(a)).booleanValue();
        }
    }

    static String[] words(String line)
    {
        Vector parts = new Vector();
        int i = 0;
        while (i < line.length())
        {
            while (i < line.length() && line.charAt(i) == ' ')
            {
                i++;
            }
            int start = i;
            while (i < line.length() && line.charAt(i) != ' ')
            {
                i++;
            }
            if (i > start)
            {
                parts.addElement(line.substring(start, i));
            }
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    private short[] frame(int anim, int frame)
    {
        if (anim < 0 || anim >= frames.length || frames[anim].length == 0)
        {
            return null;
        }
        if (frame < 0)
        {
            frame = 0;
        }
        if (frame >= frames[anim].length)
        {
            frame = frames[anim].length - 1;
        }
        return frames[anim][frame];
    }

    public int getFrameCount(int anim)
    {
        return anim < 0 || anim >= frames.length ? 0 : frames[anim].length;
    }

    public boolean isLooping(int anim)
    {
        return anim >= 0 && anim < looping.length && looping[anim];
    }

    public short getDuration(int anim, int frame)
    {
        short[] f = frame(anim, frame);
        return f == null || f[4] < 1 ? (short) 1 : f[4];
    }

    public int getHitLevel(int anim, int frame)
    {
        short[] f = frame(anim, frame);
        return f == null ? 0 : f[5];
    }

    public int getAttackType(int anim, int frame)
    {
        short[] f = frame(anim, frame);
        return f == null ? 0 : f[6];
    }

    /**
     * {x, y, w, h} relative to the feet, facing right, or null.
     */
    public short[] getAttackBox(int anim, int frame)
    {
        short[] f = frame(anim, frame);
        return f == null ? null : new short[] { f[7], f[8], f[9], f[10] };
    }

    public short[] getBodyBox(int anim, int frame)
    {
        short[] f = frame(anim, frame);
        return f == null ? null : new short[] { f[11], f[12], f[13], f[14] };
    }

    /**
     * Draws frame state[0] of animation anim.
     */
    public void draw(Graphics g, int anim, short[] state, int x, int y, boolean flip, short[] parts)
    {
        draw(g, anim, state[0], x, y, flip, parts);
    }

    /**
     * Draws one frame with its bottom centre at x, y, mirrored when flip is set.
     */
    public void draw(Graphics g, int anim, int frame, int x, int y, boolean flip, short[] parts)
    {
        short[] f = frame(anim, frame);
        if (f == null || g == null)
        {
            return;
        }
        int w = f[2];
        int h = f[3];
        if (image != null)
        {
            g.drawRegion(image, f[0], f[1], w, h, flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                    x - w / 2, y - h, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.setColor(color);
            g.fillRect(x - w / 2, y - h, w, h);
        }
        // Parts (GameEntity.setSpritePart, e.g. the worn weapon): part i is a bar held in front
        // of the frame at row i, its colour chosen by the part's image number.
        for (int i = 0; parts != null && i < parts.length; i++)
        {
            if (parts[i] >= 0)
            {
                g.setColor(PART_COLORS[parts[i] % PART_COLORS.length]);
                g.fillRect(flip ? x - w / 2 - 14 : x + w / 2 - 2, y - h + 14 + i * 6, 16, 4);
            }
        }
    }

    /**
     * Advances state {frame, tick} by one game frame; at the end of the animation it returns to
     * {0, 0}.
     */
    public void update(short anim, short[] state)
    {
        if (++state[1] >= getDuration(anim, state[0]))
        {
            state[1] = 0;
            if (++state[0] >= getFrameCount(anim))
            {
                state[0] = 0;
            }
        }
    }
}
