/*
 * Hosts the advanced settings fragment for the recording mode passed in the launching intent. Each
 * tap callback from that fragment starts a new screen and forwards the same recording mode. Four
 * callbacks open the shared settings-value screen, each with its own setting type. The save-preset
 * callback opens the preset screen and closes this one.
 */
package nz.co.zenmeto.geniemini.activity.record.settings;

import android.content.Intent;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.activity.preset.save.SavePresetActivity;
import nz.co.zenmeto.geniemini.activity.settings.ChangeSettingsValueActivity;

public class AdvancedSettingsActivity extends BleGenieBaseActivity implements AdvancedSettingsFragment.Listener{
    public static final String EXTRA_RECORDING_MODE = "recording_mode";

    @Override
    protected GenieBaseFragment getDefaultFragment() {
        // Launchers must supply extras, because getExtras() is dereferenced directly. A bundle
        // without the key gives getInt's default of 0.
        int recordingMode = getIntent().getExtras().getInt(EXTRA_RECORDING_MODE);
        return AdvancedSettingsFragment.newInstance(recordingMode);
    }

    @Override
    public void onMovementEaseInOutTapped(int recordingMode){
        Intent intent = new Intent(AdvancedSettingsActivity.this, ChangeSettingsValueActivity.class);
        // Each handler passes its own setting type. Keep them distinct, because the type alone
        // selects the setting.
        intent.putExtra(ChangeSettingsValueActivity.EXTRA_SETTING_TYPE, ChangeSettingsValueActivity.SETTING_TYPE_EASE_IN_OUT);
        // The mode is passed on under this class's key name, "recording_mode".
        intent.putExtra(EXTRA_RECORDING_MODE, recordingMode);
        startActivity(intent);
    }

    @Override
    public void onHdrTapped(int recordingMode){
        Intent intent = new Intent(AdvancedSettingsActivity.this, ChangeSettingsValueActivity.class);
        intent.putExtra(ChangeSettingsValueActivity.EXTRA_SETTING_TYPE, ChangeSettingsValueActivity.SETTING_TYPE_HDR);
        intent.putExtra(EXTRA_RECORDING_MODE, recordingMode);
        startActivity(intent);
    }

    @Override
    public void onMoveShootDelayTapped(int recordingMode) {
        Intent intent = new Intent(AdvancedSettingsActivity.this, ChangeSettingsValueActivity.class);
        intent.putExtra(ChangeSettingsValueActivity.EXTRA_SETTING_TYPE, ChangeSettingsValueActivity.SETTING_TYPE_MOVE_SHOOT_DELAY);
        intent.putExtra(EXTRA_RECORDING_MODE, recordingMode);
        startActivity(intent);
    }

    @Override
    public void onMovementTypeTapped(int recordingMode) {
        Intent intent = new Intent(AdvancedSettingsActivity.this, ChangeSettingsValueActivity.class);
        intent.putExtra(ChangeSettingsValueActivity.EXTRA_SETTING_TYPE, ChangeSettingsValueActivity.SETTING_TYPE_TIME_LAPSE_MOVEMENT_TYPE);
        intent.putExtra(EXTRA_RECORDING_MODE, recordingMode);
        startActivity(intent);
    }

    @Override
    public void onSavePresetTapped(int recordingMode) {
        Intent intent = new Intent(AdvancedSettingsActivity.this, SavePresetActivity.class);
        intent.putExtra(EXTRA_RECORDING_MODE, recordingMode);
        startActivity(intent);
        // Finishing removes this activity from the back stack, so leaving the save screen does not
        // return here. The other handlers leave it open.
        finish();
    }
}
