/*
 * Plays the game's opening screens end to end: start() launches CMIDlet in an in-process headless
 * MicroEmulator with the project's JAD properties on a 320x240 resizable device, then polls until
 * Game has an instance and more than two frames. The game keeps its state in static fields that
 * outlive a test in the same JVM, so setUp resets them, and reaches MainMenu's private fields
 * through get and set. tearDown clears gameRunning for 300 ms before restoring it. The test sends
 * key taps through the MIDlet's DisplayAccess and uses waitFor after each tap until the expected
 * state appears.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game through CMIDlet in MicroEmulator (in-process, headless), as the emulator's
 * start command does, and plays its first screens with keys.
 */
public class StartTest {

    /** Starts the MIDlet in the emulator and waits for its loop to run. */
    static void start() throws Exception {
        // Clearing the instance makes the wait below pass only once the newly started MIDlet sets
        // it again, not on one left over from an earlier run.
        Game.instance = null;
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "320", "240", "unnamed.CMIDlet",
                "--propertiesjad", "src/main/jad/game.jad"});
        waitFor(() -> Game.instance != null && Game.frameCounter > 2);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 15 seconds. The condition is checked before each sleep, so
        // one that already holds returns at once, and a missed deadline fails the test with "timed
        // out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Reads a static MainMenu field by name, private ones included, through reflection. A missing
     * field becomes an AssertionError, so the test fails instead of throwing a checked exception.
     */
    static Object get(String name) {
        try {
            Field f = MainMenu.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a static MainMenu field the same way; the value must match the field's type, for
     * example a Byte for screenState.
     */
    static void set(String name, Object value) {
        try {
            Field f = MainMenu.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() {
        Game.state = Game.INTRO;
        Game.dialogShown = false;
        Game.gameRunning = true;
        Game.exitRequested = false;
        Game.frameCounter = 0;
        Tutorial.initialized = false;
        KeyState.reset();
        MainMenu.menuReady = false;
        set("screenState", (byte) 0);
        set("transitioning", false);
        set("actionReady", false);
    }

    @After
    public void tearDown() throws InterruptedException {
        Game.gameRunning = false;
        Thread.sleep(300);
        Game.gameRunning = true;
    }

    /**
     * A press followed at once by its release, so the game sees one complete tap.
     */
    private static void tap(DisplayAccess display, int key) {
        display.keyPressed(key);
        display.keyReleased(key);
    }

    @Test
    public void theIntroLeadsToTheMainMenuWhichAnswersDown() throws Exception {
        start();
        assertEquals(Game.INTRO, Game.state);
        assertNotNull(GameState.recommendTexts);
        DisplayAccess display = MIDletBridge.getMIDletAccess(CMIDlet.instance).getDisplayAccess();

        // The '0' key (code 48) is expected to leave the intro. The test then waits for state 0,
        // for loading to finish, and for sprite set 34 to exist.
        tap(display, '0');
        waitFor(() -> Game.state == 0);
        waitFor(() -> !MainMenu.loading);
        assertNotNull(Game.spriteSets[34]);

        // After key code -5, waits until the menu is ready and its entries have stopped sliding,
        // then expects all 8 entry images.
        tap(display, -5);
        waitFor(() -> MainMenu.menuReady && !(Boolean) get("entriesSlidingIn"));
        Image[] entries = (Image[]) get("itemImages");
        for (int i = 0; i < 8; ++i) {
            assertNotNull("entry " + i, entries[i]);
        }

        int before = (Integer) get("selectedIndex");
        tap(display, -2);
        // Down moves the selection by one and wraps: with 8 entries, index 7 goes to (7 + 1) % 8 =
        // 0.
        waitFor(() -> (Integer) get("selectedIndex") == (before + 1) % 8);
    }
}
