package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A number or word that rises over a spot in the level and goes away: kind 0 HP, 1 energy, 3
 * gold, 4 item, 5 new gear, 9 not enough energy, 13 damage or a message.
 */
public final class FloatingText
{
    static final int LIFE = 20;
    int kind;
    String text;
    int x;
    int y;
    int age;

    public FloatingText(int kind, int value, int x, int y)
    {
        this(kind, kind == 9 ? "Không đủ thể lực" : (kind == 13 || value < 0 ? "" : "+") + value, x, y);
    }

    public FloatingText(int kind, String text, int x, int y)
    {
        this.kind = kind;
        this.text = text;
        this.x = x;
        this.y = y;
    }

    public int getColor()
    {
        switch (kind)
        {
            case 0:
                return 0x30E030;
            case 1:
                return 0x30A0FF;
            case 3:
                return 0xFFD000;
            case 4:
            case 5:
                return 0xFFFFFF;
            case 9:
                return 0xC0C0C0;
            default:
                return 0xFF3030;
        }
    }

    /**
     * One frame up; false once its time is over.
     */
    public boolean update()
    {
        --y;
        return ++age < LIFE;
    }

    public void paint(Graphics g)
    {
        TextPainter.drawString(g, text, x - Game.cameraX, y - Game.cameraY - 40, Graphics.TOP | Graphics.HCENTER, getColor());
    }
}
