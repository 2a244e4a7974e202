/*
 * Exercises the video record screen on a fixed phone-sized configuration. It covers the control
 * shown for the current video sequence, reframing by dragging the end marker and tapping the
 * direction arrow, jogging with a paused return to start, and the speed, play time and mode
 * panels. Touches use the same ring geometry as the time-lapse tests and go to a control that
 * drawnControl has just drawn. Results come from the current video GenieSequence, the screen
 * labels, the latest 0x4D packet the genie recorded and its start/stop actions.
 */
package nz.co.zenmeto.geniemini.activity.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.widgets.ControlView;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;

/** The video record screen: framing, jogging, returning to start and the speed, play time and mode panels. */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class RecordVideoJobsTest extends AppTest {
    /**
     * The screen angle of the start marker. Since y grows downward, adding degrees moves clockwise
     * on screen.
     */
    private static final float START_DEGREES = 225;

    private ControlView drawnControl() {
        ControlView control = phone.top().findViewById(R.id.panning_control_view);
        // Drawn onto an offscreen bitmap and returned, so each set of touches goes to a control
        // drawn in its current state.
        control.draw(new Canvas(Bitmap.createBitmap(control.getWidth(), control.getHeight(), Bitmap.Config.ARGB_8888)));
        return control;
    }

    /** A finger on the circular control at an angle of the screen and a share of the ring's radius. */
    private void finger(View control, int action, float degrees, float radiusShare) {
        // The ring radius is the share times 3/7 of the width: 1f reaches the markers and 0.62f
        // the camera icon. The centre is raised by a twentieth of the height.
        float w = control.getWidth(), h = control.getHeight(), ring = radiusShare * 3f * w / 7f;
        long now = SystemClock.uptimeMillis();
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                (float) (w / 2 + ring * Math.cos(Math.toRadians(degrees))),
                (float) (h / 2 - h / 20 + ring * Math.sin(Math.toRadians(degrees))), 0));
    }

    private void drag(View control, float fromDegrees, float toDegrees, float radiusShare) {
        finger(control, MotionEvent.ACTION_DOWN, fromDegrees, radiusShare);
        // One move at the start point, then a single jump to the end, with no steps in between as
        // the time-lapse drag has.
        finger(control, MotionEvent.ACTION_MOVE, fromDegrees, radiusShare);
        finger(control, MotionEvent.ACTION_MOVE, toDegrees, radiusShare);
        finger(control, MotionEvent.ACTION_UP, toDegrees, radiusShare);
        phone.settle();
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return phone.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int liveMoveAngle() {
        // wrap sets position 4 and limit 6, so getShort reads bytes 4 and 5 as a signed
        // little-endian value. For example, 0x2D, 0x00 gives 45.
        return ByteBuffer.wrap(genie.getPacket(0x4D), 4, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    @Test
    public void videoNewOpensTheRecordScreenOnTheCurrentVideoSequence() {
        RecordActivity record = openNewRecordScreen(R.id.btn_video);

        GenieSequence sequence = GenieSequenceUtils.sharedInstance().getCurrentVideoGenieSequence();
        ControlView control = record.findViewById(R.id.panning_control_view);
        assertEquals(View.VISIBLE, control.getVisibility());
        assertEquals(sequence.getMovementAngle(), control.getDistanceBetweenStartAndEnd(), 0.01f);
        assertEquals("94%", text(R.id.speed_value));
        assertEquals("11s", text(R.id.play_time_value));
        phone.runUntil("the record button enabled", 3000, () -> record.findViewById(R.id.record_button).isEnabled());
    }

    @Test
    public void draggingTheEndMarkerAndTappingTheDirectionReframeTheMove() {
        openNewRecordScreen(R.id.btn_video);
        GenieSequence sequence = GenieSequenceUtils.sharedInstance().getCurrentVideoGenieSequence();

        // The end marker sits 90 degrees after the start: drag it 35 degrees further on.
        drag(drawnControl(), START_DEGREES + 90, START_DEGREES + 125, 1f);
        // 90° + 35° = 125°.
        assertEquals(125, sequence.getMovementAngle(), 0.01f);
        // The speed stays at the preferred 94 %, so the play time grows: ceil(125 / (10.6 * 0.94)) + 2 s ease.
        assertEquals("94%", text(R.id.speed_value));
        assertEquals("15s", text(R.id.play_time_value));

        // The direction arrow just after the start marker turns the move round.
        ControlView control = drawnControl();
        finger(control, MotionEvent.ACTION_DOWN, START_DEGREES + 23, 1f);
        // A down and an up on the same point make a tap, not a drag.
        finger(control, MotionEvent.ACTION_UP, START_DEGREES + 23, 1f);
        phone.settle();
        assertFalse(control.isClockWise());
        assertEquals(1, sequence.getPanningDirection());
        assertEquals(125, sequence.getMovementAngle(), 0.01f);
    }

    @Test
    public void joggingThenReturningToStartCanBePaused() {
        openNewRecordScreen(R.id.btn_video);
        phone.runUntil("the Genie's position", 3000, () -> phone.top().findViewById(R.id.record_button).isEnabled());

        // Jog: drag the camera icon 45 degrees along the move; the head follows.
        drag(drawnControl(), START_DEGREES, START_DEGREES + 45, 0.62f);
        // One second of genie time lets the head reach 45°, and the latest 0x4D packet carries the
        // same angle.
        genieTime(1000);
        assertEquals(45, liveMoveAngle());
        assertEquals(45, genie.getAngle(), 0.5f);
        assertTrue(shown(R.id.return_home_button));
        assertFalse(shown(R.id.record_button));

        tap(R.id.return_home_button);
        genieTime(200);
        // Returning home sends a 0x4D packet with angle 0.
        assertEquals(0, liveMoveAngle());
        assertTrue(shown(R.id.pause_preview_button));

        tap(R.id.pause_preview_button);
        genieTime(20);
        assertTrue(genie.getStartStopActions().contains(9));
        float stoppedAt = genie.getAngle();
        genieTime(1000);
        // Paused somewhere between 45° and the start, and the head still holds that angle a second
        // later.
        assertTrue("stopped on the way back, at " + stoppedAt, stoppedAt > 5 && stoppedAt < 40);
        assertEquals(stoppedAt, genie.getAngle(), 0.01f);
    }

    private View panel() {
        return ((ViewGroup) phone.top().findViewById(R.id.change_settings_frame_layout)).getChildAt(0);
    }

    /** A finger dragged sideways over the open panel by a number of value steps. */
    private void dragPanel(int steps) {
        View panel = panel();
        float step = panel.getResources().getDimensionPixelSize(R.dimen.pixels_dragged_per_setting_value_change);
        // Positive steps move right and negative ones left. Each step is one setting change's
        // worth of pixels, measured from the panel's centre.
        float from = panel.getWidth() / 2f, to = from + steps * step;
        long now = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 5, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, 5, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 5, 0));
        phone.settle();
    }

    private void closePanel() {
        panel().findViewById(R.id.ok_button).performClick();
        phone.settle();
    }

    @Test
    public void speedPlayTimeAndModePanelsKeepToTheConstraints() {
        openNewRecordScreen(R.id.btn_video);
        GenieSequence sequence = GenieSequenceUtils.sharedInstance().getCurrentVideoGenieSequence();

        tap(R.id.speed_layout);
        assertFalse(shown(R.id.record_button));
        press(R.id.value_plus_button);
        dragPanel(3);
        // 94% + 1 from the plus press + 3 from the drag = 98%.
        assertEquals("98%", ((TextView) panel().findViewById(R.id.percent_value_value)).getText().toString());
        assertEquals("98%", text(R.id.speed_value));
        closePanel();
        assertTrue(shown(R.id.record_button));

        // At 98 % the play time can drop to 10 s (full speed, shorter ease), then no further.
        tap(R.id.play_time_layout);
        dragPanel(-3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(phone.top().getString(R.string.playtime_exceeds_maximum_speed_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The drag stops at 10 s with the speed raised to 100, and the dialog is shown.
        assertEquals("10s", text(R.id.play_time_value));
        assertEquals(100, sequence.getSpeed());
        dialog.dismiss();
        closePanel();

        // Mode cycles repeat off, continuous (no play time), repeat, bounce, repeat off.
        tap(R.id.mode_layout);
        String[] titles = {"Continuous", "Repeat", "Bounce", "Repeat Off"};
        for (int i = 0; i < titles.length; i++) {
            press(R.id.value_plus_button);
            // Starting from mode 1, each plus press steps to 2, 3, 4 and then back to 1, so i == 3
            // expects 1 and the others expect i + 2.
            assertEquals(i == 3 ? 1 : i + 2, sequence.getVideoMode());
            assertEquals(titles[i], ((TextView) panel().findViewById(R.id.video_mode_value_text_view)).getText().toString());
            // The play time row is hidden only for Continuous, the first step.
            assertEquals(i == 0, phone.top().findViewById(R.id.play_time_layout).getVisibility() == View.GONE);
        }
    }
}
