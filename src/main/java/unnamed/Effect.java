package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One running animation of an effect sheet (Game.spriteSets[sheet]): played once (mode 1) or in
 * a loop (mode -1), at its own place or following an entity.
 */
public final class Effect
{
    short sheet;
    short anim;
    int x;
    int y;
    int dx;
    int dy;
    boolean flip;
    byte mode;
    int speed;
    /**
     * When set, x and y are level coordinates and the camera is taken off when drawn.
     */
    boolean inLevel;
    GameEntity follow;
    private short[] state = new short[2];
    private boolean finished;

    /**
     * dx, dy move it each frame; speed is the play speed in percent (100 normal).
     */
    public Effect(short sheet, short anim, int x, int y, int dx, int dy, boolean flip, byte mode, int speed)
    {
        this.sheet = sheet;
        this.anim = anim;
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.flip = flip;
        this.mode = mode;
        this.speed = speed;
    }

    /**
     * Draws the current frame at x, y and moves the animation on one frame.
     */
    public void render(Graphics g, int x, int y, int percent)
    {
        if (finished)
        {
            return;
        }
        SpriteAnim sprite = sheet >= 0 && sheet < Game.spriteSets.length ? Game.spriteSets[sheet] : null;
        if (sprite == null || sprite.getFrameCount(anim) == 0)
        {
            finished = mode != -1;
            return;
        }
        sprite.draw(g, anim, state, x, y, flip, null);
        step(sprite, percent);
    }

    /**
     * One frame of play without drawing.
     */
    void step(SpriteAnim sprite, int percent)
    {
        this.x += dx;
        this.y += dy;
        int ticks = (speed * percent / 100 + 99) / 100;
        for (int i = 0; i < ticks && !finished; i++)
        {
            sprite.update(anim, state);
            if (state[0] == 0 && state[1] == 0 && mode != -1)
            {
                finished = true;
            }
        }
    }

    public boolean isFinished()
    {
        return finished;
    }
}
