package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The effects on screen: numbered slots (one effect each, kept until replaced or cleared) and a
 * free list. Mode 1 plays once, -1 loops.
 */
public final class Effects
{
    public static Effect[] slots = new Effect[8];
    static Vector free = new Vector();

    /**
     * An effect at a level position.
     */
    public static Effect spawn(short sheet, short anim, int x, int y, byte mode)
    {
        Effect e = new Effect(sheet, anim, x, y, 0, 0, false, mode, 100);
        e.inLevel = true;
        free.addElement(e);
        return e;
    }

    /**
     * An effect at a screen position, moving by dx, dy a frame; follow, when given, carries it.
     */
    public static Effect spawnAt(short sheet, short anim, int x, int y, int dx, int dy, int a, int b, GameEntity follow, byte mode)
    {
        Effect e = new Effect(sheet, anim, x, y, dx, dy, false, mode, 100);
        e.follow = follow;
        free.addElement(e);
        return e;
    }

    public static Effect spawnAtFull(short sheet, short anim, int x, int y, int dx, int dy, int a, int b, int c, int d, GameEntity follow, byte mode)
    {
        return spawnAt(sheet, anim, x, y, dx, dy, a, b, follow, mode);
    }

    /**
     * An effect in slot at a screen position (follow, when given, carries it).
     */
    public static Effect spawnInSlot(byte slot, short sheet, short anim, int x, int y, GameEntity follow, byte mode)
    {
        Effect e = new Effect(sheet, anim, x, y, 0, 0, false, mode, 100);
        e.follow = follow;
        slots[slot] = e;
        return e;
    }

    /**
     * An effect in slot at a level position.
     */
    public static Effect spawnInSlotAt(byte slot, short sheet, short anim, int x, int y, byte mode)
    {
        Effect e = new Effect(sheet, anim, x, y, 0, 0, false, mode, 100);
        e.inLevel = true;
        slots[slot] = e;
        return e;
    }

    public static void clear()
    {
        for (int i = 0; i < slots.length; i++)
        {
            slots[i] = null;
        }
        free.removeAllElements();
    }

    /**
     * Draws and plays every effect; finished free ones are dropped, finished slots stay (their
     * owners look at isFinished).
     */
    public static void paint(Graphics g)
    {
        for (int i = 0; i < slots.length; i++)
        {
            if (slots[i] != null)
            {
                paintOne(g, slots[i]);
            }
        }
        for (int i = 0; i < free.size(); i++)
        {
            Effect e = (Effect) free.elementAt(i);
            paintOne(g, e);
            if (e.isFinished())
            {
                free.removeElementAt(i--);
            }
        }
    }

    private static void paintOne(Graphics g, Effect e)
    {
        int x = e.x;
        int y = e.y;
        if (e.inLevel)
        {
            x -= Game.cameraX;
            y -= Game.cameraY;
        }
        if (e.follow != null)
        {
            x = e.follow.attrs[8] - Game.cameraX;
            y = e.follow.attrs[9] - Game.cameraY;
        }
        e.render(g, x, y, 100);
    }
}
