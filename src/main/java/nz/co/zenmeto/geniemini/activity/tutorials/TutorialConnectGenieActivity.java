package nz.co.zenmeto.geniemini.activity.tutorials;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;

/**
 * Opened on top of the first-time tutorials: asks the user to switch the Genie on and connect it
 * with the action bar's connect button.
 */
public class TutorialConnectGenieActivity extends BleGenieBaseActivity implements TutorialConnectGenieFragment.Listener {

    @Override
    protected GenieBaseFragment getDefaultFragment() {
        return TutorialConnectGenieFragment.newInstance();
    }

    @Override
    public void onOkTapped() {
        finish();
    }
}
