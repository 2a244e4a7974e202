/*
 * Hosts the top-level settings list and answers its Listener callbacks by opening the matching
 * editor. Frame rate, camera brand and shutter signal each start ChangeSettingsValueActivity with
 * their setting type, and rename opens RenameDeviceActivity.
 */
package nz.co.zenmeto.geniemini.activity.settings;

import android.content.Intent;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.activity.settings.rename.RenameDeviceActivity;

public class SettingsActivity extends BleGenieBaseActivity
        implements SettingsFragment.Listener {

    @Override
    protected GenieBaseFragment getDefaultFragment() {
        return SettingsFragment.newInstance();
    }

    @Override
    protected ActionBarConfig getDefaultActionBarConfig() {
        // Same action bar layout that ChangeSettingsValueActivity uses for the three settings
        // opened from here.
        return ActionBarConfig.ShowBackRightAndConnect;
    }

    @Override
    public void onFrameRateTapped() {
        // No recording-mode extra is sent, and these three setting types do not use one.
        Intent intent = new Intent(this, ChangeSettingsValueActivity.class);
        intent.putExtra(ChangeSettingsValueActivity.EXTRA_SETTING_TYPE, ChangeSettingsValueActivity.SETTING_TYPE_FRAME_RATE);
        startActivity(intent);
    }

    @Override
    public void onCameraBrandTapped() {
        Intent intent = new Intent(this, ChangeSettingsValueActivity.class);
        intent.putExtra(ChangeSettingsValueActivity.EXTRA_SETTING_TYPE, ChangeSettingsValueActivity.SETTING_TYPE_CAMERA_BRAND);
        startActivity(intent);
    }

    @Override
    public void onShutterSignalTapped() {
        Intent intent = new Intent(this, ChangeSettingsValueActivity.class);
        intent.putExtra(ChangeSettingsValueActivity.EXTRA_SETTING_TYPE, ChangeSettingsValueActivity.SETTING_TYPE_SHUTTER_SIGNAL);
        startActivity(intent);
    }

    @Override
    public void onRenameDeviceTapped() {
        // Takes no extras; renaming is a separate activity, not one of the
        // ChangeSettingsValueActivity setting types.
        Intent intent = new Intent(this, RenameDeviceActivity.class);
        startActivity(intent);
    }
}
