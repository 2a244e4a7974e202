/*
 * Checks firmware updating from end to end. The app fetches a newer image from a test server and
 * keeps its version and path in the firmware preferences. With no server, it falls back to the
 * image packed as R.raw.gm. It leaves a Genie at the current version alone, and offers the update
 * screen after a wait when a Genie never reports its version. updateFromTheUpdateScreen runs the
 * shared steps: connect, tap Update, record the percentages shown, compare the bytes the Genie
 * received, and check the Genie returns at the new version.
 */
package nz.co.zenmeto.geniemini.activity.firmwareupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.connection.ConnectionActivity;
import nz.co.zenmeto.geniemini.host.FirmwareServerStandIn;
import nz.co.zenmeto.geniemini.utils.FirmwareUpdateUtils;

public class FirmwareJobsTest extends AppTest {

    @Test
    public void newerFirmwareOnTheServerIsDownloadedKeptAndSent() throws IOException {
        byte[] image = new byte[400];
        // Byte i is i*7 cut to a byte, so byte 40 is 280, which becomes 24; the pattern lets the
        // comparisons catch missing, repeated or reordered bytes.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        FirmwareServerStandIn server = new FirmwareServerStandIn("1.4.0", image);
        // The server is stopped in finally, so a failed assertion does not leave it running for
        // later tests.
        try {
            // The Genie reports 1.3.6 and reports 1.4.0 only after an update, so the version
            // checked after reconnecting shows the update took effect.
            genieNearby("1.3.6").setFirmwareVersionAfterUpdate("1.4.0");
            startAgain();
            FirmwareUpdateUtils firmware = FirmwareUpdateUtils.sharedInstance();
            // The download begins after startAgain with no Genie connected.
            phone.runUntil("the download", 10000, () -> "1.4.0".equals(firmware.getCurrentDownloadedFirmwareVersion()));
            assertArrayEquals(image, Files.readAllBytes(Paths.get(firmware.getCurrentFirmwareUpdatePath())));
            SharedPreferences kept = phone.getApplication().getSharedPreferences("firmware", Context.MODE_PRIVATE);
            assertEquals("1.4.0", kept.getString("dl_version", null));
            assertEquals(firmware.getCurrentFirmwareUpdatePath(), kept.getString("dl_path", null));

            updateFromTheUpdateScreen(image, "1.4.0");
        } finally {
            server.stop();
        }
    }

    @Test
    public void withTheServerDownAnOlderGenieIsUpdatedFromTheAppsImage() throws IOException {
        // No server runs here, so the update must come from the app's raw image; the test reads
        // that same resource to know which bytes the Genie should receive.
        genieNearby("1.3.5").setFirmwareVersionAfterUpdate("1.3.6");
        startAgain();
        try (InputStream raw = phone.getApplication().getResources().openRawResource(R.raw.gm)) {
            updateFromTheUpdateScreen(raw.readAllBytes(), "1.3.6");
        }
    }

    @Test
    public void aGenieAtTheCurrentVersionIsLeftAlone() throws IOException {
        // The server offers the same version the Genie reports.
        FirmwareServerStandIn server = new FirmwareServerStandIn("1.3.6", new byte[] {1, 2, 3});
        try {
            genieNearby("1.3.6");
            startAgain();
            phone.runUntil("the download", 10000,
                    () -> "1.3.6".equals(FirmwareUpdateUtils.sharedInstance().getCurrentDownloadedFirmwareVersion()));
            connectFromActionBar();
            phone.runUntil("the version", 3000, () -> "1.3.6".equals(connectedGenie().getStatus().mVersionCode));
            // After 1.5 s more, the connection screen is expected to be on top and the Genie never
            // to have entered updater mode.
            phone.run(1500);
            phone.top(ConnectionActivity.class);
            assertFalse(genie.isUpdaterMode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aGenieThatNeverSaysItsVersionGetsTheUpdateScreenAfterTheWait() {
        // This Genie never answers version requests, so any offer of an update has to come from
        // the app's wait.
        genieNearby("1.3.6").setAnswerVersionRequests(false);
        startAgain();
        connectFromActionBar();
        long ready = System.currentTimeMillis();
        phone.run(6000);
        phone.top(ConnectionActivity.class);
        phone.runUntil("the update screen", 12000, () -> phone.top() instanceof UpdateFirmwareActivity);
        // At least 7500 ms of clock time must pass between the ready link and the update screen.
        assertTrue(System.currentTimeMillis() - ready >= 7500);
    }

    /** Connects, waits for the update screen, taps Update and watches it to the end and the reconnect. */
    private void updateFromTheUpdateScreen(byte[] expected, String versionAfter) {
        connectFromActionBar();
        phone.runUntil("the update screen", 5000, () -> phone.top() instanceof UpdateFirmwareActivity);
        tap(R.id.update_button);

        String success = phone.getApplication().getString(R.string.firmware_update_update_succeeded);
        List<Integer> percents = new ArrayList<>();
        // While waiting for the success text, the loop records each newly shown percentage.
        phone.runUntil("the update to finish", 30000, () -> {
            CharSequence text = ((TextView) phone.top().findViewById(R.id.update_progress_text_view)).getText();
            if (text.toString().endsWith("%")) {
                int percent = Integer.parseInt(text.toString().replace("%", "").trim());
                // A value is recorded only when it differs from the last one, so showing 10%, 10%,
                // 12% records 10 and 12.
                if (percents.isEmpty() || percents.get(percents.size() - 1) != percent) percents.add(percent);
            }
            return success.contentEquals(text);
        });
        // At least two distinct values, each above the one before, so a bar that jumps straight to
        // done or moves backwards fails.
        assertTrue("percent rising: " + percents, percents.size() >= 2);
        for (int i = 1; i < percents.size(); i++) assertTrue("percent rising: " + percents, percents.get(i) > percents.get(i - 1));

        assertArrayEquals(expected, genie.getReceivedFirmware());
        // No chunk may have failed its CRC check on the Genie.
        assertEquals(0, genie.getBadCrcs());
        // The Genie leaves updater mode after the update, so the app has to connect it again and
        // read the new version.
        phone.runUntil("the Genie back in normal mode", 15000, () -> connectedGenie() != null
                && connectedGenie().getGenieConnectionHelper().isReady()
                && versionAfter.equals(connectedGenie().getStatus().mVersionCode));
        assertFalse(genie.isUpdaterMode());
        phone.top(UpdateFirmwareActivity.class);
    }
}
