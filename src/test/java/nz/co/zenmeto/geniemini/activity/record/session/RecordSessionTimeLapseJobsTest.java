/*
 * Runs time-lapse recording sessions on a connected Genie and checks what the screens and the
 * genie show through the take. record sets a 180 s duration on the shared current time-lapse
 * sequence, opens a new record screen and waits for Record to be enabled. It then taps Record and
 * waits until the session is active and the genie reports progress state 3. body strips the three
 * header bytes from a received packet, so sequence blocks can be rebuilt as a reconnecting phone
 * would.
 */
package nz.co.zenmeto.geniemini.activity.record.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.home.HomeActivity;
import nz.co.zenmeto.geniemini.activity.record.RecordActivity;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.status.GenieSequenceStatus;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;

/** Time-lapse session jobs, on a three-minute take of the default 90° move (3 s of play time). */
public class RecordSessionTimeLapseJobsTest extends AppTest {

    /** Home with the Genie connected → Time-lapse → New → Record. */
    private GenieSequenceStatus record() {
        // Set before the record screen opens, so the new screen's sequence carries the 180 s
        // duration.
        GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence().setRecordingDuration(180);
        openNewRecordScreen(R.id.btn_timelapse);
        phone.runUntil("Record ready", 5000, () -> phone.top().findViewById(R.id.record_button).isEnabled());
        tap(R.id.record_button);
        // The status object is captured once and polled; tests keep it to check isInSession after
        // the screens change.
        GenieSequenceStatus session = connectedGenie().getStatus().getGenieSequenceStatus();
        phone.runUntil("the session", 5000, () -> session.isInSession() && genie.getProgressState() == 3);
        return session;
    }

    private byte[] body(int opcode) {
        byte[] packet = genie.getPacket(opcode);
        // Drops the first three bytes; a packet shorter than three bytes would make copyOfRange
        // throw.
        return Arrays.copyOfRange(packet, 3, packet.length);
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    @Test
    public void recordRunsTheTakeOnTheGenieAndShowsItToTheEnd() {
        GenieSequenceStatus session = record();

        phone.top(RecordSessionActivity.class);
        assertEquals(Arrays.asList(1), genie.getStartStopActions());
        // The recording duration sits as a little-endian int right after the three header bytes:
        // the 180 set in record() reads back as 180.
        assertEquals(180, ByteBuffer.wrap(genie.getPacket(0x04), 3, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // A phone that finds the Genie mid-take builds it from the same blocks, read back headerless.
        GenieSequence readBack = new GenieSequence((byte) 0, body(0x04), body(0x05), body(0x06), body(0x09));
        assertEquals(session.getCurrentGenieSequence().getMoveShootDelay(), readBack.getMoveShootDelay());
        phone.runUntil("record time rising", 5000, () -> !text(R.id.record_time_value).startsWith("0s/"));
        assertTrue(text(R.id.record_time_value).endsWith("/3m0s"));
        // The default 90° move plays in 3.0 s, or 90 frames at 30 fps, so a 180 s take shoots a
        // frame every 2 s.
        assertEquals("0.0s/3.0s", text(R.id.play_time_value));

        genieTime(90_000);
        // 90 s into the 180 s take is about 45 of the 90 frames, or 1.5 s of play; the pattern
        // allows 1.4 to 1.7 for timing.
        assertTrue(text(R.id.play_time_value).matches("1\\.[4-7]s/3\\.0s")); // half the frames taken
        // Brings the total past 180 s, so the take finishes.
        genieTime(91_000);
        phone.runUntil("the finished screen", 5000, () -> phone.top().findViewById(R.id.finished_text_view) != null);
        assertEquals("3m0s/3m0s", text(R.id.record_time_value));
        assertEquals("3.0s/3.0s", text(R.id.play_time_value));
        assertEquals(View.GONE, phone.top().findViewById(R.id.stop_button).getVisibility());

        tap(R.id.ok_button);
        phone.top(RecordActivity.class);
        assertFalse(connectedGenie().getStatus().getGenieSequenceStatus().isInSession());
    }

    @Test
    public void stopEndsTheSequenceOnTheGenie() {
        GenieSequenceStatus session = record();

        tap(R.id.stop_button);

        phone.runUntil("the sequence ended", 5000, () -> genie.getProgressState() == 0);
        // Stop must add exactly one action, 4, after the start.
        assertEquals(Arrays.asList(1, 4), genie.getStartStopActions());
        phone.top(RecordActivity.class);
        assertFalse(session.isInSession());
    }

    @Test
    public void homeLeavesTheSessionRunningAndTimeLapseReturnsToIt() {
        record();

        tap(R.id.home_action_button);

        phone.top(HomeActivity.class);
        genieTime(30_000);
        // Leaving for Home sends nothing: 30 s later the genie still reports state 3 and the
        // action list holds only the start. With the take running, Time-lapse then New leads back
        // to the session screen rather than to a fresh record screen.
        assertEquals(3, genie.getProgressState());
        tap(R.id.btn_timelapse);
        tap(R.id.new_preset_button);
        phone.top(RecordSessionActivity.class);
        assertTrue(text(R.id.record_time_value).endsWith("/3m0s"));
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.stop_button).getVisibility());
        assertEquals(Arrays.asList(1), genie.getStartStopActions());
    }

    @Test
    public void takeEndingAwayFromItsScreensIsClearedByTheAvailabilityMonitor() {
        GenieSequenceStatus session = record();
        tap(R.id.home_action_button);
        // 181 s outlasts the 180 s take, so the sequence is finished, yet the session flag stays
        // set while no session screen is open.
        genieTime(181_000);
        assertTrue(session.isFinishedSequence() && session.isInSession());

        genie.stopAdvertising();
        genie.dropLink(); // out of range: the monitor thread sees it disconnected with its take done

        // The 12 s window gives the monitor time to notice the dropped link and clear both the
        // session and the active panning Genie Mini.
        phone.runUntil("the monitor clears the take", 12000, () -> !session.isInSession());
        assertEquals(null, GenieService.getInstance().getActivePanningGenieMini());
    }
}
