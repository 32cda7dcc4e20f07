package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: sets up the music, the saved progress and prices (GameState) and the game canvas,
 * then runs the main loop on its own thread; it quits once the loop ends.
 */
public class CMIDlet extends MIDlet
{
    public static CMIDlet instance;
    private boolean started;
    private Thread loop;

    public CMIDlet()
    {
        instance = this;
    }

    protected void startApp()
    {
        instance = this;

        if (!started)
        {
            started = true;
            // a process that ran the game before keeps its statics: this run goes on until it quits
            Game.gameRunning = true;
            Game.exitRequested = false;
            Game.itemCounts = new short[8];
            Game.itemKinds = new short[8];
            new MusicPlayer();
            new GameState();
            Game game = new Game();
            Display.getDisplay(this).setCurrent(game);
            loop = new Thread(game);
            loop.start();
        }
        else
        {
            Display.getDisplay(this).setCurrent(Game.instance);
        }
    }

    protected void pauseApp()
    {
        MusicPlayer.stopAll();
    }

    protected void destroyApp(boolean unconditional)
    {
        Game.gameRunning = false;
        MusicPlayer.stopAll();
    }

    /** Called by the loop once the game stops running. */
    public void quit()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
