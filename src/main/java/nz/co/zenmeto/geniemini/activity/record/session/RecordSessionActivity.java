/*
 * Hosts a recording session screen and picks a time-lapse or video session fragment from the
 * launching intent. It closes itself when the fragment reports stop, error or OK, and opens a
 * tutorial video when the fragment asks for more information.
 */
package nz.co.zenmeto.geniemini.activity.record.session;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.utils.ExternalIntentUtils;

public class RecordSessionActivity extends BleGenieBaseActivity  implements RecordSessionFragment.Listener {
    private static final String TAG = "RecordActivity";

    public static final String EXTRA_AXIS_TYPE = "axis_type";
    public static final String EXTRA_IS_TIMELAPSE = "IsTimelapse";

    @Override
    protected GenieBaseFragment getDefaultFragment() {
        // Missing extras give a video session on axis type 0.
        boolean isTimelapse = getIntent().getBooleanExtra(EXTRA_IS_TIMELAPSE, false);
        byte axisType = getIntent().getByteExtra(EXTRA_AXIS_TYPE, (byte) 0);

        return (isTimelapse) ? RecordSessionTimeLapseFragment.newInstance(axisType) : RecordSessionVideoFragment.newInstance(axisType);
    }

    @Override
    protected GenieBaseActivity.ActionBarConfig getDefaultActionBarConfig() {

        return GenieBaseActivity.ActionBarConfig.ShowHomeAndConnect;
    }

    @Override
    public void onStopClicked() {
        // Stop, error and OK all end the activity the same way.
        finish();
    }

    @Override
    public void onErrorOccurred() {
        finish();
    }
    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onMoreInfoTapped(int recordingMode) {

        // recording mode 0 is time lapse
        if(recordingMode == 0) {
            ExternalIntentUtils.launchYouTubeTimeLapseTutorialVideo(this);
        } else {
            ExternalIntentUtils.launchYouTubeVideoTutorialVideo(this);
        }
    }
}
