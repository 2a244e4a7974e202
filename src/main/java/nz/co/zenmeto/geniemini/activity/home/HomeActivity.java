package nz.co.zenmeto.geniemini.activity.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.activity.community.CommunityActivity;
import nz.co.zenmeto.geniemini.activity.preset.PresetSelectionActivity;
import nz.co.zenmeto.geniemini.activity.tutorials.TutorialsActivity;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.utils.FirmwareUpdateUtils;
import nz.co.zenmeto.geniemini.utils.RememberGenieUtils;
import nz.co.zenmeto.geniemini.utils.SystemTimerUtils;

/**
 * The app's home activity, using Fragments to switch view content.
 */
public class HomeActivity extends BleGenieBaseActivity implements HomeFragment.Listener{
    /**
     * Preference file and key for the first-run flag. A missing key reads as true, so a fresh
     * install shows the tutorial once.
     */
    private static final String PREFERENCE_FIRST_TIME = "first_time";
    private static final String KEY_FIRST_TIME = "not_first_time";

    /**
     * Get an instance of the Home (start) fragment
     *
     * @return HomeFragment
     */
    @Override
    protected GenieBaseFragment getDefaultFragment() {
        return HomeFragment.newInstance();
    }
    /**
     * Called when the activity is first created.
     * perform start tick, open activity, register and check bluetooth connection broadcast receiver
     * check for in session recording sequence and check for new firmware updates
     * @param savedInstanceState If the activity is being re-initialized after
     *     previously being shut down then this Bundle contains the data it most
     *     recently supplied in onSaveInstanceState(Bundle).  Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These start-up steps are undone in onBackPressed, where the timer is stopped and the
        // receivers are unregistered with this same activity as context.
        SystemTimerUtils.sharedInstance().startTicking();
        GenieService.getInstance().onMainActivityOpened();
        GenieService.getInstance().registerBluetoothConnectionBroadcastReceivers(this);
        RememberGenieUtils.sharedInstance().checkForInSessionSequence();
        FirmwareUpdateUtils.sharedInstance().checkForLatestFirmwareVersion();

        // The flag is written false right after the tutorial is launched, so it shows only once
        // even if the user leaves it at once. apply() saves in the background.
        SharedPreferences prefs = getSharedPreferences(PREFERENCE_FIRST_TIME, Context.MODE_PRIVATE);
        boolean firstTime = prefs.getBoolean(KEY_FIRST_TIME, true);
        if(firstTime) {
            showFirstTimeTutorial(); // If true, show the help screen
            prefs.edit().putBoolean(KEY_FIRST_TIME, false).apply(); // No you've seen the tutorial!
        }
    }
    /**
     * on Resume, connect bluetooth
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the activity returns to the foreground, so on first launch it follows
        // the call in onCreate as well.
        GenieService.getInstance().onMainActivityOpened();

        // A scan starts only when Bluetooth is ready and no Genie is connected yet.
        if(isBluetoothReady()) {
            if ( !GenieService.getInstance().isGenieConnected() ){
                GenieService.getInstance().startScan();
            }
        }
    }

    /**
     * Initialize the action bar
     *
     * @param menu
     *     Option menu created when user hits the 'menu' button
     * @return      boolean true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_actionbar_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Teardown happens only here. Leaving the activity any other way keeps the service, the
        // receivers and the timer running.
        super.onBackPressed();
        GenieService.getInstance().shutdown();
        GenieService.getInstance().unregisterBluetoothConnectionBroadcastReceivers(this);
        SystemTimerUtils.sharedInstance().stopTicking();
        finish();
    }

    @Override
    public void onTimeLapseButtonTapped() {
        Intent intent = new Intent(this, PresetSelectionActivity.class);
        // true makes PresetSelectionActivity show the time-lapse fragment; false, in
        // onVideoButtonTapped, shows the video one.
        intent.putExtra(PresetSelectionActivity.EXTRA_IS_TIMELAPSE, true);
        startActivity(intent);
    }

    @Override
    public void onVideoButtonTapped() {
        Intent intent = new Intent(this, PresetSelectionActivity.class);
        intent.putExtra(PresetSelectionActivity.EXTRA_IS_TIMELAPSE, false);
        startActivity(intent);
    }

    @Override
    public void onCommunityButtonTapped() {
        Intent intent = new Intent(this, CommunityActivity.class);
        startActivity(intent);
    }

    @Override
    public void onHelpButtonTapped() {
        Intent intent = new Intent(this, TutorialsActivity.class);
        startActivity(intent);
    }

    @Override
    protected GenieBaseActivity.ActionBarConfig getDefaultActionBarConfig() {
        return GenieBaseActivity.ActionBarConfig.ShowSettingsAndConnect;
    }

    private void showFirstTimeTutorial() {
        Intent intent = new Intent(this, TutorialsActivity.class);
        // Marks this launch as the first-run tutorial rather than one opened from the help button.
        intent.putExtra("first_time", true);
        startActivity(intent); // Shows the help
    }
}
