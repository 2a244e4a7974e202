/*
 * Drives the multi-axis record screens end to end, with a nearby Genie reporting firmware 1.3.6
 * marked as linked, so a pan and a tracking axis are offered and tilt is not. Each test opens the
 * screen through openMultiAxesScreen. It then reads whatever activity is on top with shown, text
 * and panProgress, and changes settings with changeWithPanel. Effects on the head are checked
 * through genie: the start and stop actions it received, in order, and its angle. genieTime lets
 * the needed time pass before each of those checks.
 */
package nz.co.zenmeto.geniemini.activity.record.multiaxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.record.RecordActivity;
import nz.co.zenmeto.geniemini.activity.record.session.RecordSessionActivity;
import nz.co.zenmeto.geniemini.activity.record.settings.AdvancedSettingsActivity;

/** The multi-axis record screens, with a Genie Mini that sits on a Genie: a panning and a tracking axis. */
public class RecordMultiAxesJobsTest extends AppTest {

    /** Home with the linked Genie connected, then the mode's button, then New. */
    private void openMultiAxesScreen(int modeButton) {
        genieNearby("1.3.6").setLinked(true);
        tapNew(modeButton);
        phone.top(RecordMultiAxesActivity.class);
    }

    /**
     * True only when the view's own visibility is VISIBLE; INVISIBLE or GONE counts as not shown,
     * and the parents' visibility is not consulted.
     */
    private boolean shown(int id) {
        return phone.top().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    /**
     * Searches inside the pan row first, so the text read is that row's progress view even if
     * other rows reuse the id.
     */
    private String panProgress() {
        return ((TextView) phone.top().findViewById(R.id.pan_axis_item).findViewById(R.id.progress_text_view)).getText().toString();
    }

    /**
     * Opens the row's panel, steps its value up once, then confirms. The OK search is narrowed to
     * the settings frame so the click reaches that panel's button rather than another view with
     * the same id. settle lets the screen update before the next read.
     */
    private void changeWithPanel(int row) {
        tap(row);
        press(R.id.value_plus_button);
        phone.top().findViewById(R.id.change_settings_frame_layout).findViewById(R.id.ok_button).performClick();
        phone.settle();
    }

    @Test
    public void newOpensTheMultiAxesScreenWhoseRowsOpenTheRecordScreenForTheirAxis() {
        openMultiAxesScreen(R.id.btn_timelapse);
        assertTrue(shown(R.id.pan_axis_item));
        assertTrue(shown(R.id.tracking_axis_item));
        assertFalse(shown(R.id.tilt_axis_item));

        tap(R.id.pan_axis_item);
        assertTrue(phone.top(RecordActivity.class).findViewById(R.id.panning_control_view).isShown());
        assertFalse(shown(R.id.advanced_settings_button));
        tap(R.id.ok_button);
        phone.top(RecordMultiAxesActivity.class);

        tap(R.id.tracking_axis_item);
        assertTrue(phone.top(RecordActivity.class).findViewById(R.id.tracking_control_view).isShown());
        tap(R.id.ok_button);
        phone.top(RecordMultiAxesActivity.class);
    }

    @Test
    public void timeLapsePanelsChangeTheValuesShown() {
        openMultiAxesScreen(R.id.btn_timelapse);
        // The defaults fit play time = record time ÷ interval ÷ 30 fps: 2400 s ÷ 2.0 s = 1200
        // frames, and 1200 ÷ 30 = 40.0 s.
        assertEquals("40m0s|40.0s|2.0s", text(R.id.record_time_value) + "|" + text(R.id.play_time_value) + "|" + text(R.id.interval_value));

        changeWithPanel(R.id.record_time_layout);
        changeWithPanel(R.id.play_time_layout);
        changeWithPanel(R.id.interval_layout);

        // Each value was stepped up once, but play time is read after the interval change. It
        // matches 2460 s ÷ 2.5 s = 984 frames, 984 ÷ 30 = 32.8 s, not the step made on its own
        // panel.
        assertEquals("41m0s|32.8s|2.5s", text(R.id.record_time_value) + "|" + text(R.id.play_time_value) + "|" + text(R.id.interval_value));
        assertTrue(shown(R.id.record_button));
    }

    @Test
    public void videoPanelsChangeTheValuesShownAndAdvancedSettingsAndMoreInfoOpen() {
        openMultiAxesScreen(R.id.btn_video);
        assertEquals("94%|11.0s", text(R.id.speed_value) + "|" + text(R.id.play_time_value));

        changeWithPanel(R.id.speed_layout);
        changeWithPanel(R.id.play_time_layout);
        changeWithPanel(R.id.mode_layout);

        assertEquals("85%|12.0s", text(R.id.speed_value) + "|" + text(R.id.play_time_value));
        // One step on the mode panel must leave the continuous icon, checked through the resource
        // the drawable was created from.
        assertEquals(R.drawable.continuous_icon, shadowOf(((android.widget.ImageView) phone.top().findViewById(R.id.mode_value_icon))
                .getDrawable()).getCreatedFromResId());
        tap(R.id.advanced_settings_button);
        phone.top(AdvancedSettingsActivity.class);
        phone.back();
        tap(R.id.speed_layout);
        tap(R.id.more_info_button);
        // More info leaves the app, so the result is read from the intents sent to other apps; the
        // first one's data must be the tutorial address string.
        Intent tutorial = phone.getOtherAppIntents().get(0);
        assertEquals(phone.getApplication().getString(R.string.youtube_video_tutorialwebsite_address), tutorial.getDataString());
    }

    @Test
    public void timeLapsePreviewItsPauseAndReturnToStartReachTheGenie() {
        openMultiAxesScreen(R.id.btn_timelapse);

        tap(R.id.start_preview_button);
        // Four seconds into the preview, the head must have turned a non-zero whole number of
        // degrees of the 90° move, with Pause on offer.
        genieTime(4000);
        assertTrue(shown(R.id.pause_preview_button));
        assertTrue(panProgress(), panProgress().matches("[1-9]\\d*°/90°")); // the head on its way
        tap(R.id.pause_preview_button);
        genieTime(50);
        assertTrue(shown(R.id.start_preview_button) && shown(R.id.return_home_preview_button));

        tap(R.id.return_home_preview_button);
        genieTime(1000);
        assertEquals("0°/90°", panProgress());
        // Return to start brings both the pan readout and the head angle back to zero. The action
        // list must be exactly 7, 4, 5 in that order, so any extra or missing command fails the
        // test.
        assertEquals(Arrays.asList(7, 4, 5), genie.getStartStopActions());
        assertEquals(0f, genie.getAngle(), 0.5);
    }

    @Test
    public void timeLapsePreviewRunToItsEndBringsRecordBackWhichOpensTheCountingSession() {
        openMultiAxesScreen(R.id.btn_timelapse);
        tap(R.id.start_preview_button);
        // 41 s is past the 40.0 s default play time, so the preview has ended and the screen
        // offers Record again instead of Pause.
        genieTime(41000);
        assertTrue(shown(R.id.record_button));
        assertFalse(shown(R.id.pause_preview_button));

        tap(R.id.record_button);

        phone.top(RecordSessionActivity.class);
        // The session screen counts as running once its record time shows more than 0 s elapsed,
        // within 5 s.
        phone.runUntil("record time counting", 5000, () -> !text(R.id.record_time_value).startsWith("0s/"));
        assertEquals(Arrays.asList(7, 1), genie.getStartStopActions());
    }

    @Test
    public void videoReturnToStartAndRecordReachTheGenie() {
        openMultiAxesScreen(R.id.btn_video);
        // Video shows a return-to-start button on the multi-axis screen before anything is
        // recorded.
        assertTrue(shown(R.id.return_home_button));

        tap(R.id.return_home_button);
        genieTime(50);
        tap(R.id.record_button);

        phone.top(RecordSessionActivity.class);
        phone.runUntil("play time counting", 5000, () -> !text(R.id.play_time_value).startsWith("0s/"));
        assertEquals(Arrays.asList(5, 1), genie.getStartStopActions());
    }
}
