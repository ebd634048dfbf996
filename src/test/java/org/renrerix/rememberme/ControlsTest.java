/*
 * Drives each screen's controls under Robolectric, one run per Screen row, with real clicks and
 * touch events on the main looper. After moving the looper's clock it checks the main image's
 * drawable or the panel's views. Every test puts its activity into the activity field first,
 * because click and expectAfter look views up there. Delays passed to expectAfter add up, so 699
 * then 1 checks the image just before and at 700ms after the blink tap.
 */
package org.renrerix.rememberme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The colour buttons, the blink button and the slide-up panel of each screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ControlsTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Screen.parameters();
    }

    private final Screen screen;
    /**
     * Set at the start of each test; the helpers below read views from it.
     */
    private Activity activity;

    public ControlsTest(Screen screen) {
        this.screen = screen;
    }

    @Test
    public void eachColourButtonShowsItsColour() throws Exception {
        activity = screen.start();
        // Walks the pairs from last to first, so the first button, whose colour already shows on
        // open, is clicked after another colour and its check can fail. With four pairs, i runs 6,
        // 4, 2, 0.
        for (int i = screen.buttons.length - 2; i >= 0; i -= 2) {
            click(screen.buttons[i]);
            assertEquals("button " + i / 2, screen.buttons[i + 1], screen.shown(activity));
        }
    }

    @Test
    public void blinkStartsAfter400msEvery300msAndASecondTapStopsIt() throws Exception {
        activity = screen.start();
        int colour = screen.buttons[3];
        click(screen.buttons[2]);
        click(R.id.blink);
        // Traced: the colour holds through 699ms, goes off at 700, returns at 1000 and goes off at
        // 1300, so the cycle begins at 400ms and switches every 300ms.
        expectAfter(699, colour);
        expectAfter(1, screen.off);
        expectAfter(300, colour);
        expectAfter(300, screen.off);
        click(R.id.blink);
        // After the second tap the off image holds for a full second, so no further switch runs.
        expectAfter(1000, screen.off);
    }

    @Test
    public void colourPickedWhileBlinkingBlinksInThatColour() throws Exception {
        activity = screen.start();
        int colour = screen.buttons[5];
        click(R.id.blink);
        expectAfter(400, screen.buttons[1]);
        click(screen.buttons[4]);
        // The picked colour does not replace the shown one at once: the first colour holds until
        // 799ms and goes off at 800, then the picked colour alternates with off every 300ms.
        expectAfter(399, screen.buttons[1]);
        expectAfter(1, screen.off);
        expectAfter(300, colour);
        expectAfter(300, screen.off);
        expectAfter(300, colour);
    }

    @Test
    public void leavingTheScreenStopsTheBlinkAndComingBackStartsIt() throws Exception {
        ActivityController<? extends Activity> controller = screen.launch();
        activity = controller.get();
        click(R.id.blink);
        expectAfter(400, screen.buttons[1]);
        controller.pause().stop();
        // While stopped, a whole second passes with no switch; after resuming, the cycle runs
        // again and goes off 400ms later.
        expectAfter(1000, screen.buttons[1]);
        controller.restart().resume();
        expectAfter(399, screen.buttons[1]);
        expectAfter(1, screen.off);
        expectAfter(300, screen.buttons[1]);
    }

    @Test
    public void fabSlidesThePanelInAndHidesItself() throws Exception {
        activity = screen.start();
        View panel = activity.findViewById(R.id.slideView);
        View fab = activity.findViewById(R.id.fab);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());
        click(R.id.fab);
        // One second outlasts SlideUp's 300ms slide, so the panel has reached its place.
        idle(1000);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(0f, panel.getTranslationY(), 0f);
        assertEquals(1f, activity.findViewById(R.id.dim).getAlpha(), 1e-6f);
    }

    @Test
    public void draggingThePanelDownFadesTheDimAndPastHalfHidesIt() throws Exception {
        activity = screen.start();
        View panel = activity.findViewById(R.id.slideView);
        View dim = activity.findViewById(R.id.dim);
        click(R.id.fab);
        idle(1000);
        drag(panel, 0.25f);
        // A quarter down, the dim's alpha is one minus the hidden share, 0.75; releasing under
        // half slides the panel back.
        assertEquals(0.75f, dim.getAlpha(), 1e-3f);
        touch(panel, MotionEvent.ACTION_UP, 0.25f);
        idle(1000);
        assertEquals(1f, dim.getAlpha(), 1e-6f);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The drag starts from 0 again because the first release returned the panel; 75% is past
        // half, so releasing hides the panel and brings the fab back.
        drag(panel, 0.75f);
        assertEquals(0.25f, dim.getAlpha(), 1e-3f);
        touch(panel, MotionEvent.ACTION_UP, 0.75f);
        idle(1000);
        assertEquals(0f, dim.getAlpha(), 1e-6f);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted for now without moving the clock.
        idle(0);
    }

    private void expectAfter(long ms, int drawable) {
        idle(ms);
        assertEquals(drawable, screen.shown(activity));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void drag(View panel, float share) {
        touch(panel, MotionEvent.ACTION_DOWN, 0);
        touch(panel, MotionEvent.ACTION_MOVE, share);
    }

    /** A touch at the given share of the panel's height below where the drag began. */
    private static void touch(View panel, int action, float share) {
        long now = SystemClock.uptimeMillis();
        // Both the down and move events start at y=10, so the move lies share times the panel's
        // height below the down point.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10 + share * panel.getHeight(), 0);
        panel.dispatchTouchEvent(event);
        event.recycle();
    }
}
