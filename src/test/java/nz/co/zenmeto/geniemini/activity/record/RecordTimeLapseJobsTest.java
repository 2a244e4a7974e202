/*
 * Exercises the time-lapse record screen: framing the move on the circular ControlView by touch,
 * jogging the head, preview, returning to start with a pause, and the record time, play time and
 * interval panels. openRecordScreen sets mControl, which touch and drag need, so tests that touch
 * the control call it first. Touches are placed by screen geometry. Results are read from the
 * current time-lapse GenieSequence, the labels, and the writes and start/stop actions that the
 * genie field records. genieTime and phone.runUntil move time on so the head can reach its
 * positions.
 */
package nz.co.zenmeto.geniemini.activity.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.host.GenieStandIn;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.widgets.ControlView;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;

/** Time-lapse record screen jobs. A phone-sized screen, so the control's markers do not overlap. */
@Config(qualifiers = "xxhdpi")
public class RecordTimeLapseJobsTest extends AppTest {
    private ControlView mControl;

    /** Home with the Genie connected → Time-lapse → New; the control drawn as the screen shows it. */
    private GenieSequence openRecordScreen() {
        mControl = openNewRecordScreen(R.id.btn_timelapse).findViewById(R.id.panning_control_view);
        // Waits up to 5 s for the control to be enabled and the Record button to be shown, failing
        // with the given description otherwise.
        phone.runUntil("the control ready", 5000, () -> mControl.isEnabled() && shown(R.id.record_button));
        mControl.draw(new Canvas(Bitmap.createBitmap(mControl.getWidth(), mControl.getHeight(), Bitmap.Config.ARGB_8888)));
        return GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence();
    }

    /** A finger on the control, at a share of the leash radius and a screen angle in degrees. */
    private void touch(int action, float radiusShare, double degrees) {
        float width = mControl.getWidth(), height = mControl.getHeight();
        // The ring radius is 3/7 of the control's width times the share. For example, a 1050 px
        // wide control gives 450 px at share 1 and 279 px at share 0.62.
        double radius = 3 * width / 7 * radiusShare, angle = Math.toRadians(degrees);
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                (float) (width / 2 + radius * Math.cos(angle)), (float) (height / 2 - height / 20 + radius * Math.sin(angle)), 0);
        mControl.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(float radiusShare, double fromDegrees, double toDegrees) {
        touch(MotionEvent.ACTION_DOWN, radiusShare, fromDegrees);
        for (int step = 0; step <= 10; step++) {
            // Eleven moves in tenths of the arc, from step 0 to 10. For example, 345 to 615 goes
            // in 27° steps, so each point stays near the last as the finger passes 360°.
            touch(MotionEvent.ACTION_MOVE, radiusShare, fromDegrees + (toDegrees - fromDegrees) * step / 10);
        }
        touch(MotionEvent.ACTION_UP, radiusShare, toDegrees);
        phone.settle();
    }

    /** Holds a button down for the given time of the phone's clock. */
    private void press(View button, long millis) {
        // Both events use time 0 and the same point, so only the looper time between them sets how
        // long the button is held.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Running the main looper for millis lets anything the button posts while held run. A 30
        // ms hold steps a value once, while 4000 ms steps it many times in
        // timingPanelsStepTheValuesWithinTheirConstraints.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        phone.settle();
    }

    private boolean shown(int id) {
        return phone.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString().trim();
    }

    private String labels() {
        // For example "40m|40.0s|2.0s": record time, play time and interval, in that order.
        return text(R.id.record_time_value) + "|" + text(R.id.play_time_value) + "|" + text(R.id.interval_value);
    }

    /** The message of the dialog on screen, which is then closed as its OK button does. */
    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was already dismissed can still come back as the latest, so only a showing
        // one counts. Null means no dialog is open.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // Dismissed before its message is read, so the next check starts with no dialog open; the
        // message view can still be found afterwards.
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private List<Integer> moves() {
        List<Integer> angles = new ArrayList<>();
        for (byte[] write : genie.getWrites(GenieStandIn.DATA)) {
            // Keeps writes whose second byte is 0x4D and reads bytes 4 and 5 as a little-endian
            // angle, with the low byte unsigned and the high byte signed. For example, bytes 0x2D,
            // 0x00 give 45.
            if (write[1] == 0x4D) angles.add((write[4] & 0xFF) | write[5] << 8);
        }
        return angles;
    }

    @Test
    public void newTimeLapseShowsTheCurrentSequenceOnTheControl() {
        GenieSequence current = GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence();
        // Set before openRecordScreen so the control is built from these values: 120° with panning
        // direction 1 shows as counter-clockwise.
        current.setMovementAngle(120);
        current.setPanningDirection(1);

        openRecordScreen();

        assertEquals(View.VISIBLE, mControl.getVisibility());
        assertEquals(120f, mControl.getDistanceBetweenStartAndEnd(), 0.01);
        assertEquals(0f, mControl.getStartPosition(), 0.01);
        assertFalse(mControl.isClockWise());
        // The labels agree with play time = record seconds ÷ interval ÷ 30: 2400 / 2.0 / 30 = 40
        // s.
        assertEquals("40m|40.0s|2.0s", labels());
        assertTrue(phone.top().findViewById(R.id.record_button).isEnabled());
        assertTrue(shown(R.id.start_preview_button));
    }

    @Test
    public void draggingTheMarkersReframesTheMoveWithinTheConstraints() {
        GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence().setInterval(1f);
        GenieSequence sequence = openRecordScreen();
        // With a 1.0 s interval: 2400 / 1.0 / 30 = 80 s, shown as 1m20.0s.
        assertEquals("40m|1m20.0s|1.0s", labels());

        drag(1f, 225, 255); // the start marker carries the end marker with it
        // The start marker sits at 225° on screen and has moved 30° along, while the move keeps
        // its 90°.
        assertEquals(30f, sequence.getAngleOffset(), 0.5);
        assertEquals(90f, mControl.getDistanceBetweenStartAndEnd(), 0.5);

        drag(1f, 345, 615); // the end marker three quarters of a turn further
        // The 90° move plus a further 270° makes 360°.
        assertEquals(360f, sequence.getMovementAngle(), 0.5);
        assertEquals("41m", text(R.id.record_time_value)); // a minute more, so the interval covers the move
        assertTrue(sequence.getInterval() > 1f);
        assertEquals(String.format("%.1fs", sequence.getInterval()), text(R.id.interval_value));

        drag(1f, 615, 225); // the end marker back past the start turns the move round
        assertEquals(30f, sequence.getMovementAngle(), 0.5);
        assertEquals(1, sequence.getPanningDirection());
        assertFalse(mControl.isClockWise());
    }

    @Test
    public void draggingTheCameraJogsTheHead() {
        openRecordScreen();

        drag(0.62f, 225, 270);

        int target = (int) mControl.getActivePositionForCameraSync(); // whole degrees, as the app sends them
        assertEquals(45, target, 1);
        // Waits until the head is at the whole-degree target and the control reports its cameras
        // in sync. moves() then shows that exactly one move was written.
        phone.runUntil("the head there", 5000, () -> genie.getAngle() == target && mControl.isActivePassiveCamerasInSync());
        assertEquals(Arrays.asList(target), moves());
        assertEquals(target, connectedGenie().getStatus().mAbsoluteAngle);
        // After a jog, Record is hidden and the return button is shown.
        assertFalse(shown(R.id.record_button));
        assertTrue(shown(R.id.return_home_preview_button));
    }

    @Test
    public void returningToStartAfterATakeCanBePausedThenRecordIsReady() {
        // A 180 s recording, so stopping 60 s in leaves the head a third of the way along the
        // move.
        GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence().setRecordingDuration(180);
        openRecordScreen();
        tap(R.id.record_button);
        genieTime(60000); // the head turns 30° of 90°
        tap(R.id.stop_button);
        phone.runUntil("the record screen", 5000, () -> phone.top() instanceof RecordActivity && shown(R.id.return_home_preview_button));
        assertFalse(shown(R.id.record_button));

        tap(R.id.return_home_preview_button);
        genieTime(5); // the command goes out and the head starts back
        // The list of start/stop actions grows over the whole test, so each check compares the
        // full sequence so far.
        assertEquals(Arrays.asList(1, 4, 5), genie.getStartStopActions());
        assertTrue(shown(R.id.pause_preview_button));

        tap(R.id.pause_preview_button);
        genieTime(5);
        assertEquals(Arrays.asList(1, 4, 5, 9), genie.getStartStopActions());
        phone.runUntil("the head stopped", 5000, () -> shown(R.id.return_home_preview_button));
        // The pause left the head short of the start, still above 25° on its way back from 30°.
        assertTrue(genie.getAngle() > 25);

        tap(R.id.return_home_preview_button); // now by moving the head to the start marker
        phone.runUntil("Record ready", 5000, () -> shown(R.id.record_button));
        // This time the return is a single move write to angle 0.
        assertEquals(Arrays.asList(0), moves());
        assertTrue(phone.top().findViewById(R.id.record_button).isEnabled());
        assertEquals(0f, genie.getAngle(), 0.5);
    }

    @Test
    public void previewRunsOnTheGenieUntilItsEnd() {
        openRecordScreen();

        tap(R.id.start_preview_button);
        genieTime(20); // the command goes out after the queued status requests

        // The preview start adds one start/stop action, 7, to an empty list.
        assertEquals(Arrays.asList(7), genie.getStartStopActions());
        assertTrue(shown(R.id.pause_preview_button));
        genieTime(41000); // the preview plays over the play time
        // The full 90° move has been made once the 40 s play time has passed.
        assertEquals(90f, genie.getAngle(), 0.5);
        assertFalse(shown(R.id.pause_preview_button));
        assertTrue(shown(R.id.return_home_preview_button));
    }

    @Test
    public void previewTooFastForTheGenieShowsTheDialogInstead() {
        openRecordScreen();
        drag(1f, 315, 630); // 405° in 40 s

        tap(R.id.start_preview_button);

        assertEquals(phone.top().getString(R.string.preview_speed_too_fast_dialog_message), dialogMessage());
        // The dialog takes the preview's place: no start/stop action reaches the genie, and the
        // start button stays shown.
        assertTrue(genie.getStartStopActions().isEmpty());
        assertTrue(shown(R.id.start_preview_button));
    }

    @Test
    public void timingPanelsStepTheValuesWithinTheirConstraints() {
        GenieSequence sequence = openRecordScreen();
        tap(R.id.record_time_layout);
        View panel = phone.top().findViewById(R.id.change_settings_frame_layout);
        assertEquals("40", ((TextView) panel.findViewById(R.id.minutes_value_value)).getText().toString());

        press(panel.findViewById(R.id.value_plus_button), 30);
        // A 30 ms hold steps the record time once, to 41 min: 2460 / 2.0 / 30 = 41 s of play.
        assertEquals("41m|41.0s|2.0s", labels());

        View root = ((ViewGroup) panel).getChildAt(0);
        int step = phone.top().getResources().getDimensionPixelSize(R.dimen.pixels_dragged_per_setting_value_change);
        // Down at 5 steps and move to 2 steps is 3 steps to the left: 41 → 38 minutes, which gives
        // 38 s of play.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5 * step, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2 * step, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2 * step, 10, 0));
        assertEquals("38m|38.0s|2.0s", labels());
        // No dialog appears for changes inside the constraints.
        assertNull(dialogMessage());

        press(panel.findViewById(R.id.value_minus_button), 4000); // held until the Genie could not keep up
        assertEquals(phone.top().getString(R.string.move_too_fast_for_genie_message), dialogMessage());
        // The minutes stop at 2, the 120 s the sequence keeps, and the panel, the label and the
        // sequence all agree.
        assertEquals(120, sequence.getRecordingDuration());
        assertEquals("2m", text(R.id.record_time_value));
        assertEquals("2", ((TextView) panel.findViewById(R.id.minutes_value_value)).getText().toString());

        tap(R.id.interval_layout); // in place of the open panel
        press(panel.findViewById(R.id.value_minus_button), 30);
        assertEquals(phone.top().getString(R.string.interval_too_short_for_record_time_message), dialogMessage());
        tap(R.id.play_time_layout);
        press(panel.findViewById(R.id.value_plus_button), 30);
        assertEquals(phone.top().getString(R.string.play_time_too_fast_for_record_time_message), dialogMessage());
        // The interval label still matches the sequence after the refused changes.
        assertEquals(String.format("%.1fs", sequence.getInterval()), text(R.id.interval_value));

        panel.findViewById(R.id.ok_button).performClick();
        phone.settle();
        // OK closes the panel and Record shows again.
        assertTrue(shown(R.id.record_button));
    }
}
