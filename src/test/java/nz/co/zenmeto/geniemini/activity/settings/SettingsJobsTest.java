/*
 * Checks the settings screen. Camera settings changed in their panels must show in their rows and
 * in SettingsUtils, and reset to defaults asks first and resets only on confirm. About and Rename
 * depend on a connected Genie. Values change with plus presses or swipes on the value screen, one
 * step being the pixels_dragged_per_setting_value_change dimension, and rowValue reads a row's
 * value text.
 */
package nz.co.zenmeto.geniemini.activity.settings;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.utils.SettingsUtils;

public class SettingsJobsTest extends AppTest {

    @Test
    public void cameraSettingsChangeAndPersist() {
        startAgain();
        tap(R.id.settings_action_button);
        phone.top(SettingsActivity.class);

        tap(R.id.settings_item_frame_rate);
        // One plus press takes frame rate from the default 30 fps to 48 fps.
        press(R.id.value_plus_button);
        tap(R.id.ok_button);
        tap(R.id.settings_item_camera_brand);
        // A 300 px drag the other way picks brand "other", stored as 6.
        swipe(valueScreen(), -300);
        tap(R.id.ok_button);
        tap(R.id.settings_item_shutter_signal);
        // Three steps' worth of drag moves shutter signal from the default 200 ms to 500 ms.
        swipe(valueScreen(), 3 * phone.top().getResources().getDimensionPixelSize(R.dimen.pixels_dragged_per_setting_value_change));
        tap(R.id.ok_button);

        assertEquals("48 fps", rowValue(R.id.settings_item_frame_rate));
        assertEquals("other", rowValue(R.id.settings_item_camera_brand));
        assertEquals("500 ms", rowValue(R.id.settings_item_shutter_signal));
        // initialize runs again with the application before the getters are read, so the numbers
        // are checked through that call as well as on screen.
        SettingsUtils.initialize(phone.getApplication());
        assertEquals(48, SettingsUtils.sharedInstance().getFrameRate());
        assertEquals(6, SettingsUtils.sharedInstance().getCameraBrand());
        assertEquals(500, SettingsUtils.sharedInstance().getShutterSignal());
    }

    @Test
    public void resetToDefaultsRestoresTheSettings() {
        // Saved before startAgain, so the screen opens showing them.
        SettingsUtils.sharedInstance().saveFrameRate(60);
        SettingsUtils.sharedInstance().saveCameraBrand(3);
        SettingsUtils.sharedInstance().saveShutterSignal(1000);
        startAgain();
        tap(R.id.settings_action_button);

        tap(R.id.settings_item_reset_to_defaults);
        // The negative button cancels, so frame rate still reads 60 fps.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.settle();
        assertEquals("60 fps", rowValue(R.id.settings_item_frame_rate));
        tap(R.id.settings_item_reset_to_defaults);
        // Confirming restores 30 fps, Canon and 200 ms, and the stored frame rate as well.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();

        assertEquals("30 fps", rowValue(R.id.settings_item_frame_rate));
        assertEquals("Canon", rowValue(R.id.settings_item_camera_brand));
        assertEquals("200 ms", rowValue(R.id.settings_item_shutter_signal));
        assertEquals(30, SettingsUtils.sharedInstance().getFrameRate());
    }

    @Test
    public void aboutShowsTheGeniesFirmwareAndRenameOnlyWhileConnected() {
        genieNearby("1.3.6");
        startAgain();
        tap(R.id.settings_action_button);
        assertEquals("Version 1.0", rowValue(R.id.settings_item_about));
        // Without a connection the firmware line is hidden and Rename is gone.
        assertEquals(View.GONE, row(R.id.settings_item_about).findViewById(R.id.settings_item_value_line_two_text_view).getVisibility());
        assertEquals(View.GONE, row(R.id.settings_item_rename_device).getVisibility());
        phone.back();

        connectFromActionBar();
        phone.back();
        // Settings is reopened only after the status holds a version code, so the firmware line
        // has a value to show.
        phone.runUntil("the firmware version", 5000, () -> connectedGenie().getStatus().mVersionCode != null);
        tap(R.id.settings_action_button);

        assertEquals("Genie firmware 1.3.6", ((TextView) row(R.id.settings_item_about)
                .findViewById(R.id.settings_item_value_line_two_text_view)).getText().toString());
        assertEquals(View.VISIBLE, row(R.id.settings_item_rename_device).getVisibility());
    }

    private View valueScreen() {
        return (View) phone.top().findViewById(R.id.value_title).getParent();
    }

    private View row(int rowId) {
        return phone.top().findViewById(rowId);
    }

    private String rowValue(int rowId) {
        return ((TextView) row(rowId).findViewById(R.id.settings_item_value_text_view)).getText().toString();
    }
}
