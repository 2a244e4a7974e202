/*
 * Renames the connected Genie from Settings. Rename appears only once connected, and the name
 * field starts from the Genie's current name. An empty name is refused with a message and nothing
 * sent, while a new name reaches the genie and shows in the Settings row.
 */
package nz.co.zenmeto.geniemini.activity.settings.rename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.settings.SettingsActivity;

public class RenameDeviceJobTest extends AppTest {

    @Test
    public void theConnectedGenieIsRenamedFromSettings() {
        genieNearby("1.3.6");
        startAgain();
        tap(R.id.settings_action_button);
        assertEquals(View.GONE, phone.top().findViewById(R.id.settings_item_rename_device).getVisibility());
        phone.back();
        connectFromActionBar();
        phone.back();
        tap(R.id.settings_action_button);
        tap(R.id.settings_item_rename_device);
        EditText name = phone.top(RenameDeviceActivity.class).findViewById(R.id.rename_device_name_edit_text);
        assertEquals("GENIE MINI", name.getText().toString());

        // An empty name brings up the alert with the empty-name message and leaves packet 0x1A
        // unsent.
        name.setText("");
        tap(R.id.ok_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(phone.top().getString(R.string.rename_device_empty_name_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(genie.getPacket(0x1A));
        dialog.dismiss();

        // A valid name returns to Settings within 5 s; the genie's name and the row then both read
        // KITCHEN.
        name.setText("KITCHEN");
        tap(R.id.ok_button);
        phone.runUntil("Settings again", 5000, () -> phone.top() instanceof SettingsActivity);
        assertEquals("KITCHEN", genie.getName());
        View row = phone.top().findViewById(R.id.settings_item_rename_device);
        assertEquals("KITCHEN", ((TextView) row.findViewById(R.id.settings_item_value_text_view)).getText().toString());
    }
}
