/*
 * Drives the main menu of the started game one frame at a time through Game.tick, with the game's
 * own loop stopped. startGame boots the game through StartTest, then clears gameRunning. It also
 * wraps the MicroEmulator in a proxy that records platformRequest URLs and passes every other call
 * on; stopRecording puts the real one back. Before each test, toTheList returns to the list
 * (screen 0) with fields set by reflection and plays out the entries' slide-in. press, choose,
 * selected and screen then work on that shared state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.StartTest.get;
import static unnamed.StartTest.set;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Each main menu entry, chosen with the keys and run frame by frame through the game's own
 * frame (Game.tick) on the started game, its loop stopped.
 */
public class MainMenuTest {

    private static Graphics g;
    private static MicroEmulator real;
    /** The URLs the game asked the platform to open. */
    private static final Vector<String> requests = new Vector<>();

    @BeforeClass
    public static void startGame() throws Exception {
        // The state and flag must be set before StartTest.start so that the game boots. Clearing
        // gameRunning afterwards stops its loop, leaving frame() as the only driver; the sleep
        // gives the loop time to notice.
        Game.state = Game.INTRO;
        Game.gameRunning = true;
        StartTest.start();
        Game.gameRunning = false;
        Thread.sleep(300);
        real = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    // Recorded and answered false, so no page is really opened; the tests read the
                    // requests instead.
                    if (method.getName().equals("platformRequest")) {
                        requests.add((String) args[0]);
                        return false;
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapping the cause makes callers see the real emulator's own exception
                        // rather than a reflection wrapper.
                        throw e.getCause();
                    }
                }));
        // Every frame draws into this 320x240 offscreen image.
        g = Image.createImage(320, 240).getGraphics();
    }

    @AfterClass
    public static void stopRecording() {
        MIDletBridge.setMicroEmulator(real);
    }

    @Before
    public void toTheList() throws InterruptedException {
        requests.clear();
        Game.state = Game.INTRO;
        Game.dialogShown = false;
        // Entering state 0 starts the menu's loading, and the test must wait for it to finish
        // before driving keys.
        Game.setState(0);
        StartTest.waitFor(() -> !MainMenu.loading);
        // Set true so that choose's loop and the quit checks can see a later quit clear it.
        Game.gameRunning = true;
        Game.exitRequested = false;
        Game.soundEnabled = false;
        Tutorial.initialized = false;
        KeyState.reset();
        // The menu is marked ready with no channel setup pending, so nothing waits on the channel.
        MainMenu.menuReady = true;
        MainMenu.needChannelInit = false;
        MainMenu.channelState = 2;
        set("screenState", (byte) 0);
        set("transitioning", false);
        set("actionReady", false);
        set("confirmPending", false);
        set("emptyCount", 0);
        // At most 200 frames until the entries stop sliding in, then one more frame so the list is
        // idle.
        for (int i = 0; i < 200 && (Boolean) get("entriesSlidingIn"); ++i) {
            frame();
        }
        frame();
    }

    @After
    public void restore() {
        // The exit and game-centre tests clear the flag; restoring it lets the next toTheList and
        // choose run.
        Game.gameRunning = true;
    }

    private static void frame() {
        // The clip is reset each frame, since drawing can narrow it.
        g.setClip(0, 0, 320, 240);
        Game.tick(g);
    }

    /**
     * A key counts only after a frame with it down and a frame after its release.
     */
    private static void press(int key) {
        Game.instance.keyPressed(key);
        frame();
        Game.instance.keyReleased(key);
        frame();
    }

    private static int selected() {
        return (Integer) get("selectedIndex");
    }

    private static byte screen() {
        return (Byte) get("screenState");
    }

    /** Moves to the entry with Down, confirms it and plays the fold-up until it runs. */
    private static void choose(int entry) {
        // At most 8 Downs, enough to reach any of entries 0 to 7 after wrapping.
        for (int i = 0; i < 8 && selected() != entry; ++i) {
            press(-2);
        }
        assertEquals(entry, selected());
        press(-5);
        // The wait ends once the screen changes or the game stops; the game-centre entry quits
        // without leaving screen 0.
        for (int i = 0; i < 100 && screen() == 0 && Game.gameRunning; ++i) {
            frame();
        }
    }

    @Test
    public void cursorWrapsAndSkipsEmptyEntries() {
        String[] items = MainMenu.menuItems.clone();
        try {
            // With entry 1 blank, entering again makes the cursor skip it. Down from 0 lands on 2,
            // Up returns to 0, and the cursor wraps both ways between 0 and 7.
            MainMenu.menuItems[1] = "";
            MainMenu.enter();
            frame();
            press(-2);
            assertEquals(2, selected());
            press(-1);
            assertEquals(0, selected());
            press(-1);
            assertEquals(7, selected());
            press(-2);
            assertEquals(0, selected());
        } finally {
            // Restores the shared entries and the empty count even when an assert fails, so later
            // tests see the full menu.
            System.arraycopy(items, 0, MainMenu.menuItems, 0, items.length);
            set("emptyCount", 0);
            MainMenu.enter();
        }
    }

    @Test
    public void optionsSwitchTheSoundAfterConfirming() {
        // Options is screen 4. With sound off the cursor opens at 1, and the change applies only
        // after two confirms with -6; -7 at the question stays on the options screen. On the
        // second visit sound is on, so the cursor opens at 0.
        choose(3);
        assertEquals(4, screen());
        assertEquals(1, selected());
        press(-1);
        assertFalse(Game.soundEnabled);
        press(-6);
        press(-7);
        assertEquals(4, screen());
        press(-6);
        press(-6);
        assertEquals(0, screen());
        assertTrue(Game.soundEnabled);
        choose(3);
        assertEquals(0, selected());
        press(-2);
        press(-6);
        press(-6);
        assertFalse(Game.soundEnabled);
        assertEquals(0, screen());
    }

    @Test
    public void helpAndAboutPageTheirTexts() {
        // Help (screen 5) pages its text six lines per page: -4 goes forward and -3 back. A
        // selectedIndex of -1 wraps to the last page on the next frame. Leaving with -7 frees
        // Game.textLines.
        choose(4);
        assertEquals(5, screen());
        assertTrue(Game.textLines.length > 6);
        press(-4);
        assertEquals(1, selected());
        assertEquals(Game.textLines[6], Game.textLines[6 * selected()]);
        press(-3);
        assertEquals(0, selected());
        set("selectedIndex", -1);
        frame();
        assertEquals((Integer) get("pageCount") - 1, selected());
        press(-7);
        assertEquals(0, screen());
        assertNull(Game.textLines);

        choose(5);
        assertEquals(6, screen());
        assertEquals(Game.aboutTexts[0].substring(0, 5), Game.textLines[0].substring(0, 5));
        press(-7);
        assertEquals(0, screen());
    }

    @Test
    public void exitAsksThenQuits() {
        // Exit asks first on screen 7. -7 declines and keeps the game running, while -6 quits and
        // opens the exit request.
        choose(6);
        assertEquals(7, screen());
        press(-7);
        assertEquals(0, screen());
        assertTrue(Game.gameRunning);
        choose(6);
        press(-6);
        assertFalse(Game.gameRunning);
        assertEquals("http://127.0.0.1:8089/more-games", requests.lastElement());
    }

    @Test
    public void recommendationsPageAndOpenTheirLinks() {
        // Screen 8 loads each page's image when the page is shown. scrollLimit is set only after a
        // few frames. -6 opens the shown page's link, and -3 returns to the first page.
        choose(7);
        assertEquals(8, screen());
        assertNotNull(((Image[]) get("wonderImages"))[0]);
        for (int i = 0; i < 5; ++i) {
            frame();
        }
        assertTrue((Integer) get("scrollLimit") > 0);
        press(-4);
        assertEquals(1, get("pageIndex"));
        assertNotNull(((Image[]) get("wonderImages"))[1]);
        press(-6);
        assertEquals("http://127.0.0.1:8089/top-games", requests.lastElement());
        press(-3);
        press(-6);
        assertEquals("http://127.0.0.1:8089/new-games", requests.lastElement());
        press(-7);
        assertEquals(0, screen());
    }

    @Test
    public void gameCentreLinkOpensAndLeaves() {
        // The game-centre entry opens its link and stops the game, so choose ends on gameRunning.
        choose(2);
        assertEquals("http://127.0.0.1:8089/game-centre", requests.lastElement());
        assertFalse(Game.gameRunning);
    }
}
