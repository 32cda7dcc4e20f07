/*
 * Runs the Android front end under MIDletTestRunner: each test builds MainActivity, touches its
 * PKCanvasView with MotionEvents and checks the key code the view reports and the keys KeyState
 * shows once the game thread has run. The view's fields change on the touch itself and are checked
 * at once. Game state changes on the game's own thread, so waitFor polls it for up to three
 * seconds. Touches given in game points are mapped through the view's current offset and scale, so
 * they still land after a layout changes the scale.
 */
package com.lanvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.Game;
import unnamed.KeyState;

/** The app as started on Android: touches on PKCanvasView reach the game that MainActivity runs. */
@RunWith(MIDletTestRunner.class)
public class PKCanvasViewTest {
    private ActivityController<MainActivity> controller;
    private PKCanvasView view;

    @Before
    public void start() {
        // KeyState is static; resetting it keeps keys from an earlier test out of this one.
        KeyState.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        view = controller.get().canvasView;
    }

    @After
    public void stop() {
        MainActivity activity = controller.get();
        // The game loop ends on its next frame, so the activity is only finished some time after
        // destroy.
        controller.pause().stop().destroy();
        // The game's loop ends on its next frame and then closes the app.
        waitForFinish(activity);
    }

    @Test
    public void appStartsAgainAfterTheGameQuit() {
        MainActivity first = controller.get();
        Game.quit(); // the exit prompt confirmed
        waitForFinish(first);
        // The first activity is torn down before start() builds a new one, so the test checks that
        // the game runs again and takes touches after a quit.
        controller.pause().stop().destroy();
        start();
        long frame = Game.frameCounter;
        waitFor(() -> Game.frameCounter > frame + 3);
        touch(MotionEvent.ACTION_DOWN, 240, 220);
        waitFor(() -> (KeyState.lastKeys & KeyState.keyToMask(55)) != 0);
        touch(MotionEvent.ACTION_UP, 240, 220);
    }

    @Test
    public void eachGameFrameRedrawsTheOverlay() {
        // Clearing first means only an invalidation after this point counts.
        shadowOf(view).clearWasInvalidated();
        waitFor(() -> {
            // Idling the main looper runs invalidations posted from the game thread.
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(view).wasInvalidated();
        });
    }

    @Test
    public void numberKeyTouchReachesTheGame() {
        // 55 is the character code of '7'.
        touch(MotionEvent.ACTION_DOWN, 240, 220); // key 7: 226..252 x 207..239
        assertEquals(55, view.currentKeyCode);
        waitFor(() -> (KeyState.lastKeys & KeyState.keyToMask(55)) != 0);
        touch(MotionEvent.ACTION_UP, 240, 220);
        assertEquals(0, view.currentKeyCode);
        waitFor(() -> (KeyState.lastKeys & KeyState.keyToMask(55)) == 0);
    }

    @Test
    public void joystickDragSendsTheDirectionOfItsAngle() {
        touch(MotionEvent.ACTION_DOWN, 50, 170); // the stick's centre
        // 10 px from the centre is inside the dead zone; 25 px below leaves it.
        touch(MotionEvent.ACTION_MOVE, 60, 170); // 10 px: nothing yet
        assertEquals(0, view.currentKeyCode);
        touch(MotionEvent.ACTION_MOVE, 75, 170); // 0 degrees: right (6)
        assertEquals(54, view.currentKeyCode);
        waitFor(() -> KeyState.lastKeys == KeyState.keyToMask(54));
        // 25 px straight up gives 50, the code of '2'. lastKeys must then equal that mask alone.
        touch(MotionEvent.ACTION_MOVE, 50, 145); // -90 degrees: up (2), right released
        assertEquals(50, view.currentKeyCode);
        assertFalse(view.arrowKeyStates[2]);
        waitFor(() -> KeyState.lastKeys == KeyState.keyToMask(50));
        touch(MotionEvent.ACTION_UP, 50, 145);
        waitFor(() -> KeyState.lastKeys == 0);
    }

    @Test
    public void controlsFadeInOnTouchAndOutThreeSecondsLater() {
        assertFalse(view.mElement.visible);
        touch(MotionEvent.ACTION_DOWN, 160, 60);
        touch(MotionEvent.ACTION_UP, 160, 60);
        assertTrue(view.mElement.visible);
        assertEquals(220, view.mElement.endAlpha);
        // The instrumented view reads Robolectric's clock, so idling moves its time without
        // waiting.
        idleFor(2900);
        // The fade state is checked after a draw: 2.9 s after the touch the controls are still
        // shown, at 3.1 s they are hidden.
        draw();
        assertTrue(view.mElement.visible);
        idleFor(200);
        draw();
        assertFalse(view.mElement.visible);
        assertEquals(0, view.mElement.endAlpha);
    }

    @Test
    public void fullScreenButtonTogglesTheExactScale() {
        // 800/320 = 600/240 = 2.5; at scale 2 the game is 640 x 480, so the offsets are (800 -
        // 640) / 2 = 80 and (600 - 480) / 2 = 60.
        view.layout(0, 0, 800, 600); // fits at 2.5; shown at 2, centred at (80, 60)
        assertEquals(2f, view.currentScale, 0f);
        // Raw view point: (770 - 80) / 2 = 345 and (30 - 60) / 2 = -15, which lies inside the
        // button.
        touchView(MotionEvent.ACTION_DOWN, 770, 30); // game (345, -15): the button, 330..360 x -30..0
        assertEquals(2.5f, view.currentScale, 0f);
        assertEquals(0, view.offsetX);
        assertEquals(0, view.offsetY);
        touchView(MotionEvent.ACTION_UP, 770, 30);
        // At 2.5 with no offset: 640 / 2.5 = 256 and 425 / 2.5 = 170.
        touchView(MotionEvent.ACTION_DOWN, 640, 425); // game (256, 170): key 5
        assertEquals(-5, view.currentKeyCode);
        touchView(MotionEvent.ACTION_UP, 640, 425);
        // 780 / 2.5 = 312 and 30 / 2.5 = 12; the button has moved with the new scale.
        touchView(MotionEvent.ACTION_DOWN, 780, 30); // game (312, 12): the button, now 290..320 x 0..30
        assertEquals(2f, view.currentScale, 0f);
        assertEquals(80, view.offsetX);
        assertEquals(60, view.offsetY);
    }

    @Test
    public void viewSmallerThanTheGameShowsItAllAtTheExactFit() {
        // The smaller factor, 240 / 320 = 0.75, wins; the game is 180 high, so the offset is (320
        // - 180) / 2 = 70.
        view.layout(0, 0, 240, 320); // fits at 0.75, centred at (0, 70)
        assertEquals(0.75f, view.currentScale, 0f);
        assertEquals(70, view.offsetY);
        touch(MotionEvent.ACTION_DOWN, 240, 220);
        assertEquals(55, view.currentKeyCode);
        touch(MotionEvent.ACTION_UP, 240, 220);
    }

    /** Touches the view where the game point (x, y) is shown now. */
    private void touch(int action, int x, int y) {
        // Game point times the scale plus the screen origin gives the view point.
        touchView(action, view.screenX + x * view.screenScaleX, view.screenY + y * view.screenScaleY);
    }

    private void touchView(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void draw() {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void waitForFinish(MainActivity activity) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return activity.isFinishing();
        });
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) {
        // A three-second deadline; passing it fails the test through the assertion.
        long end = System.nanoTime() + 3_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }
}
