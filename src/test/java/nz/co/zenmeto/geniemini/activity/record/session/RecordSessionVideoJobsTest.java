/*
 * Exercises a video recording session against a connected Genie, from the record screen through
 * the session screen and back. Each test opens a new video record screen, waits for Record to be
 * enabled and may pick a repeat mode with chooseMode. It then taps Record through record, which
 * waits 50 ms of genie time for the session screen. Checks read the packets the genie received,
 * its start and stop actions in order, its progress state and head angle, and the session's
 * status. genieTime advances the move between taps.
 */
package nz.co.zenmeto.geniemini.activity.record.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.home.HomeActivity;
import nz.co.zenmeto.geniemini.activity.record.RecordActivity;
import nz.co.zenmeto.geniemini.bluetooth.genie.status.GenieSequenceStatus;

/** A video session: recording, watching it run, stopping, pausing, continuous speed and leaving it. */
public class RecordSessionVideoJobsTest extends AppTest {

    private void openVideoRecordScreen() {
        openNewRecordScreen(R.id.btn_video);
        phone.runUntil("the record button enabled", 3000, () -> phone.top().findViewById(R.id.record_button).isEnabled());
    }

    /** Taps the mode panel's right arrow the given number of times, from repeat off. */
    private void chooseMode(int steps) {
        tap(R.id.mode_layout);
        for (int i = 0; i < steps; i++) {
            press(R.id.value_plus_button);
        }
        panel(R.id.change_settings_frame_layout).findViewById(R.id.ok_button).performClick();
        phone.settle();
    }

    private void record() {
        tap(R.id.record_button);
        genieTime(50);
        phone.top(RecordSessionActivity.class);
    }

    private View panel(int frameId) {
        // Returns the frame's first child, the panel placed in it; a frame with no child gives
        // null.
        return ((ViewGroup) phone.top().findViewById(frameId)).getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // Unlike a plain visibility check, isShown also needs every parent visible, so a view
        // inside a hidden layout counts as not shown.
        return phone.top().findViewById(id).isShown();
    }

    private int playedSeconds() {
        // Takes the number before the first "s/": "11s/11s" gives 11. A value with a decimal point
        // would throw NumberFormatException.
        return Integer.parseInt(text(R.id.play_time_value).split("s/")[0]);
    }

    private byte[] speedPacket() {
        // Null until the genie has received a packet with opcode 0x3F, as with any opcode it has
        // not seen.
        return genie.getPacket(0x3F);
    }

    @Test
    public void recordingRunsToTheFinishedScreenThenTheHeadReturnsToStart() {
        openVideoRecordScreen();
        record();

        assertEquals(Collections.singletonList(1), genie.getStartStopActions());
        byte[] sequence = genie.getPacket(0x04);
        // The default video move is read from packet 0x04 as little-endian floats: 11 s of play
        // time at offset 7, and 90, the default move's degrees, at offset 16.
        assertEquals(11f, ByteBuffer.wrap(sequence, 7, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat(), 0f);
        assertEquals(90f, ByteBuffer.wrap(sequence, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat(), 0f);
        assertEquals(1, genie.getPacket(0x09)[8]);
        assertEquals(1, genie.getProgressState());

        genieTime(3000);
        int early = playedSeconds();
        genieTime(5000);
        // Elapsed play time must rise between 3 s and 8 s into the take.
        assertTrue(playedSeconds() > early);
        assertTrue(text(R.id.play_time_value).endsWith("/11s"));

        // 3.5 s more makes about 11.55 s in all, counting record's 50 ms. That is past the 11 s
        // move, so the finished screen shows and the head rests at 90°.
        genieTime(3500);
        assertEquals("11s/11s", text(R.id.play_time_value));
        assertEquals(phone.top().getString(R.string.finished), text(R.id.finished_text_view));
        assertEquals(90, genie.getAngle(), 0.5f);

        tap(R.id.ok_button);
        phone.top(RecordActivity.class);
        assertTrue(shown(R.id.return_home_button));
        // After the take, return to start adds action 5 and brings the head back to 0° within 1.5
        // s.
        tap(R.id.return_home_button);
        genieTime(1500);
        assertEquals(Arrays.asList(1, 5), genie.getStartStopActions());
        assertEquals(0, genie.getAngle(), 0.5f);
    }

    @Test
    public void stopEndsTheSequenceOnTheGenie() {
        openVideoRecordScreen();
        record();
        genieTime(2000);

        tap(R.id.stop_button);
        genieTime(50);

        // Stop adds only 4 after the start and leaves the genie at progress state 0.
        assertEquals(Arrays.asList(1, 4), genie.getStartStopActions());
        assertEquals(0, genie.getProgressState());
        phone.top(RecordActivity.class);
        assertFalse(connectedGenie().getStatus().getGenieSequenceStatus().isInSession());
    }

    @Test
    public void pauseAndResumeReachTheGenie() {
        openVideoRecordScreen();
        record();
        genieTime(2000);

        tap(R.id.pause_button);
        genieTime(50);
        assertEquals(Arrays.asList(1, 2), genie.getStartStopActions());
        assertTrue(shown(R.id.rec_button));
        assertFalse(shown(R.id.pause_button));
        // The angle is kept at pause and must hold within 0.01° over 2 s. After resume, which adds
        // 3 to the actions, it must increase.
        float pausedAt = genie.getAngle();
        genieTime(2000);
        assertEquals(pausedAt, genie.getAngle(), 0.01f);

        tap(R.id.rec_button);
        genieTime(1000);
        assertEquals(Arrays.asList(1, 2, 3), genie.getStartStopActions());
        assertTrue(shown(R.id.pause_button));
        assertTrue(genie.getAngle() > pausedAt);
    }

    @Test
    public void aRepeatingVideoPausedOnItsWayBackResumesWithReturnHome() {
        openVideoRecordScreen();
        chooseMode(2);
        record();
        // Two plus presses set byte 8 of packet 0x09 to 3.
        assertEquals(3, genie.getPacket(0x09)[8]);

        // After the 11 s move the head goes back to the start for the next pass.
        genieTime(12000);
        // 12 s is past the 11 s move, and the genie reports state 9 on the way back; pausing there
        // moves it to 10. The action list then holds 9 and 5 after the start, unlike the 2 and 3
        // of a pause mid-move.
        assertEquals(9, genie.getProgressState());
        tap(R.id.pause_button);
        genieTime(50);
        assertEquals(10, genie.getProgressState());
        tap(R.id.rec_button);
        genieTime(50);

        assertEquals(Arrays.asList(1, 9, 5), genie.getStartStopActions());
        assertEquals(9, genie.getProgressState());
    }

    @Test
    public void aBouncingVideoCountsItsLegsSoTheSessionKnowsWhereTheHeadIs() {
        openVideoRecordScreen();
        chooseMode(3);
        record();
        assertEquals(4, genie.getPacket(0x09)[8]);

        // The whole 11 s leg out, then half of the leg back.
        genieTime(16500);
        GenieSequenceStatus status = connectedGenie().getStatus().getGenieSequenceStatus();
        assertEquals(1, status.getBounceIteration());
        // 16.5 s is 11 s out plus 5.5 s back, half the return leg, so the head is near 45° and the
        // bounce count is 1. The session's adjusted angle must agree with the genie's to within
        // 5°.
        assertEquals(45, genie.getAngle(), 5f);
        assertEquals(genie.getAngle(), status.getAdjustedInSessionAngle(), 5f);
    }

    @Test
    public void aContinuousVideoRunsOnSpeedAndTakesSpeedChanges() {
        openVideoRecordScreen();
        chooseMode(1);
        record();

        // Continuous mode adds no start or stop actions and hides play time. Byte 3 of speed
        // packet 0x3F carries the 94% speed, and the head must have moved after 1 s.
        assertTrue(genie.getStartStopActions().isEmpty());
        assertEquals(94, speedPacket()[3]);
        assertFalse(shown(R.id.play_time_layout));
        genieTime(1000);
        assertNotEquals(0, genie.getAngle(), 1f);

        tap(R.id.speed_layout);
        // One minus press sends 93 to the genie and shows 93%.
        press(R.id.value_minus_button);
        genieTime(50);
        assertEquals(93, speedPacket()[3]);
        assertEquals("93%", text(R.id.speed_value));
        genieTime(600); // the panel stays open over a status update
        // The speed panel is closed through the OK in the first child of
        // finished_sequence_frame_layout.
        panel(R.id.finished_sequence_frame_layout).findViewById(R.id.ok_button).performClick();
        phone.settle();
        assertTrue(shown(R.id.stop_button)); // at once, not only after the next status update
        genieTime(600);
        assertTrue(shown(R.id.stop_button));

        tap(R.id.stop_button);
        genieTime(50);
        // Stop sends speed 0 in packet 0x3F rather than adding a stop action, and leaves state 0.
        assertEquals(0, speedPacket()[3]);
        assertEquals(0, genie.getProgressState());
        phone.top(RecordActivity.class);
    }

    @Test
    public void homeLeavesTheSessionRunningAndVideoGoesBackToIt() {
        openVideoRecordScreen();
        record();

        tap(R.id.home_action_button);
        phone.top(HomeActivity.class);
        // After 2 s at Home the take is still at state 1 and in session. Going back from the
        // session screen later also leaves it running.
        genieTime(2000);
        assertEquals(1, genie.getProgressState());
        assertTrue(connectedGenie().getStatus().getGenieSequenceStatus().isInSession());

        tap(R.id.btn_video);
        tap(R.id.new_preset_button);
        phone.top(RecordSessionActivity.class);
        assertTrue(shown(R.id.pause_button));
        assertEquals(Collections.singletonList(1), genie.getStartStopActions());

        phone.back();
        phone.top(HomeActivity.class);
        assertEquals(1, genie.getProgressState());
    }
}
