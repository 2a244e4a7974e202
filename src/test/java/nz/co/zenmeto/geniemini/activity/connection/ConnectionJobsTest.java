/*
 * Drives connection scenarios from end to end. The test Genie advertises, the app starts as on a
 * later start, and the user connects from the action bar. Each test then checks the Genie's side
 * (connection count, start/stop actions, packets received) and the app's side (action bar views,
 * list row icons, the remembered Genie). Time moves on through phone.run, or through
 * phone.runUntil, which waits up to the given milliseconds for a labelled condition.
 */
package nz.co.zenmeto.geniemini.activity.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.utils.RememberGenieUtils;

public class ConnectionJobsTest extends AppTest {

    @Test
    public void tappingTheGenieConnectsIt() {
        genieNearby("1.3.6");
        // A battery level of 5 is expected to show as the ic_battery_40 image in the action bar.
        genie.setBatteryLevel(5);
        startAgain();

        GenieMini genieMini = connectFromActionBar();

        assertTrue(genie.isConnected());
        // The name is read from the Genie after the link is ready, so the test waits for it
        // instead of asserting it at once.
        phone.runUntil("the name", 3000, () -> "GENIE MINI".equals(genieMini.getStatus().mName));
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.connected_action_layout).getVisibility());
        assertNotEquals(View.VISIBLE, phone.top().findViewById(R.id.connect_action_button).getVisibility());
        assertEquals(R.drawable.ic_battery_40, shownImage(phone.top().findViewById(R.id.battery_action_image)));
    }

    @Test
    public void tappingTheConnectedGenieSendsItHomeAndForgetsIt() {
        genieNearby("1.3.6");
        startAgain();
        GenieMini genieMini = connectFromActionBar();
        // Starts a head move so that the Genie is busy when its row is tapped.
        genieMini.liveMoveToAbsoluteAngle((short) 90, null);
        phone.runUntil("the head moving", 3000, () -> genieMini.getStatus().mProgressState != 0);

        // Tapping the connected row disconnects it. Before the link closes, the Genie must receive
        // exactly one start/stop action, 4, a 0x1F packet and the 0x4D packet below.
        tapRow(R.id.connections_list, 0);
        phone.runUntil("the link closed", 8000, () -> !genie.isConnected());

        assertEquals(Collections.singletonList(4), genie.getStartStopActions());
        assertNotNull(genie.getPacket(0x1F));
        assertArrayEquals(new byte[] {0x01, 0x4D, 0, 0, 0, 0}, genie.getPacket(0x4D));
        phone.runUntil("the row passive", 3000, () -> rowIcon(0) == R.drawable.ic_device_available_passive);
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.connect_action_button).getVisibility());
        assertNotEquals(View.VISIBLE, phone.top().findViewById(R.id.connected_action_layout).getVisibility());
        assertFalse(RememberGenieUtils.sharedInstance().isGenieMiniLastConnectedTo(genieMini));
        // Another 2.5 s shows that the app does not reconnect by itself: the count stays at 1
        // because the Genie was forgotten.
        phone.run(2500);
        assertEquals(1, genie.getConnections());
    }

    @Test
    public void theRememberedGenieConnectsByItselfOnTheNextStart() {
        genieNearby("1.3.6");
        startAgain();
        connectFromActionBar();
        phone.back();
        // Leaving the app closes the link, but the Genie stays remembered, as the relaunch below
        // depends on.
        phone.back();
        assertFalse(genie.isConnected());

        phone.launch();

        phone.runUntil("the Genie connected again", 10000,
                () -> connectedGenie() != null && connectedGenie().getGenieConnectionHelper().isReady());
        // Two connections: the one made from the action bar and the automatic one after the
        // relaunch.
        assertEquals(2, genie.getConnections());
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.connected_action_layout).getVisibility());
    }

    @Test
    public void aGenieDisconnectedAndConnectedAgainByTheUserConnectsByItselfOnTheNextStart() {
        genieNearby("1.3.6");
        startAgain();
        GenieMini genieMini = connectFromActionBar();
        // Disconnecting forgets the Genie, as the test above shows; connecting it again by hand
        // must make the app remember it again.
        tapRow(R.id.connections_list, 0);
        phone.runUntil("the link closed", 8000, () -> !genieMini.isConnected());
        tapRow(R.id.connections_list, 0);
        phone.runUntil("the Genie connected again", 10000, () -> genieMini.getGenieConnectionHelper().isReady());
        phone.back();
        phone.back();

        phone.launch();

        phone.runUntil("the Genie connected on the next start", 10000,
                () -> connectedGenie() != null && connectedGenie().getGenieConnectionHelper().isReady());
        // Three connections: the first by hand, the second by hand after the disconnect, and the
        // third automatic on relaunch.
        assertEquals(3, genie.getConnections());
    }

    @Test
    public void theRememberedGenieIsConnectedAgainAfterItsLinkDrops() {
        genieNearby("1.3.6");
        startAgain();
        GenieMini genieMini = connectFromActionBar();
        phone.back();

        // The app is on its home screen now, so the reconnection must come from the app itself and
        // not from a tap.
        genie.dropLink();
        phone.runUntil("the link dropped", 3000, () -> !genieMini.isConnected());

        phone.runUntil("the Genie connected again", 10000, () -> genieMini.getGenieConnectionHelper().isReady());
        // One connection from the tap and one automatic reconnection after the drop.
        assertEquals(2, genie.getConnections());
    }

    @Test
    public void aConnectedGenieThatGoesAwayIsNotConnectedUntilItIsNearAgain() {
        genieNearby("1.3.6");
        startAgain();
        GenieMini genieMini = connectFromActionBar();
        genieTime(50); // the Genie answers the app's first requests, which go out one at a time
        phone.back();

        // Advertising stops before the link drops, so the app cannot find the Genie to reconnect.
        // After 20 s it must still count one connection and show the connect button.
        genie.stopAdvertising();
        genie.dropLink();
        phone.run(20000);
        assertFalse(genieMini.isConnected());
        assertEquals(1, genie.getConnections());
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.connect_action_button).getVisibility());

        genie.startAdvertising();
        phone.runUntil("the Genie connected again", 15000, () -> genieMini.getGenieConnectionHelper().isReady());
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.connected_action_layout).getVisibility());
    }

    @Test
    public void aGenieThatStopsAdvertisingIsLostUntilItAdvertisesAgain() {
        genieNearby("1.3.6");
        startAgain();
        tap(R.id.connect_action_button);
        phone.runUntil("the Genie in the list", 5000, () -> listRows(R.id.connections_list) > 0);
        // Kept so that its lost flag can be checked after it leaves the list and again once it is
        // back.
        GenieMini found = GenieService.getInstance().getAllFoundGenies().get(0);

        genie.stopAdvertising();
        // Up to 20 s is allowed, because a Genie that stops advertising is not dropped from the
        // list at once.
        phone.runUntil("the Genie lost", 20000, () -> listRows(R.id.connections_list) == 0);
        assertTrue(found.getStatus().isLost());
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.searching_layout).getVisibility());

        genie.startAdvertising();
        phone.runUntil("the Genie back in the list", 5000, () -> listRows(R.id.connections_list) > 0);
        assertFalse(found.getStatus().isLost());
        // Back in the list, the Genie shows as available but not connected.
        assertEquals(R.drawable.ic_device_available_passive, rowIcon(0));
    }

    private int rowIcon(int row) {
        ListView list = phone.top().findViewById(R.id.connections_list);
        return shownImage(list.getAdapter().getView(row, null, list).findViewById(R.id.imgConnectionState));
    }

    /**
     * Reads which drawable resource an ImageView shows, through Robolectric's shadow of the
     * drawable.
     */
    private static int shownImage(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
