package nz.co.zenmeto.geniemini.activity.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public class ConnectionJobsTest extends AppTest {

    @Test
    public void tappingTheGenieConnectsIt() {
        genieNearby("1.3.6");
        startAgain();

        GenieMini genieMini = connectFromActionBar();

        assertTrue(genie.isConnected());
        phone.runUntil("the name", 3000, () -> "GENIE MINI".equals(genieMini.getStatus().mName));
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.connected_action_layout).getVisibility());
        assertNotEquals(View.VISIBLE, phone.top().findViewById(R.id.connect_action_button).getVisibility());
    }
}
