/*
 * Hosts the rename-device screen: it supplies RenameDeviceFragment as its content, closes itself
 * as soon as the fragment reports the name changed, and asks for the back-and-connect action bar.
 */
package nz.co.zenmeto.geniemini.activity.settings.rename;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;

public class RenameDeviceActivity extends BleGenieBaseActivity implements RenameDeviceFragment.Listener {

    @Override
    protected GenieBaseFragment getDefaultFragment() {
        return RenameDeviceFragment.newInstance();
    }

    /**
     * Finishing returns the user to the screen that started the rename.
     */
    @Override
    public void onNameChanged() {
        finish();
    }

    @Override
    protected GenieBaseActivity.ActionBarConfig getDefaultActionBarConfig() {
        return GenieBaseActivity.ActionBarConfig.ShowBackRightAndConnect;
    }
}
