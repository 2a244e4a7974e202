/*
 * Hosts the preset editing screen. The boolean extra EXTRA_IS_TIMELAPSE picks the time-lapse or
 * the video edit fragment, and the activity closes when that fragment reports OK. Taps on a preset
 * in the list are accepted but do nothing here.
 */
package nz.co.zenmeto.geniemini.activity.preset.edit;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.activity.preset.view.ViewPresetsFragment;
import nz.co.zenmeto.geniemini.model.GenieSequence;

public class EditPresetsActivity extends BleGenieBaseActivity implements EditPresetFragment.EditPresetsListener, ViewPresetsFragment.Listener {
    public final static String EXTRA_IS_TIMELAPSE = "IsTimelapse";

    private static final String TAG = EditPresetsActivity.class.getSimpleName();

    @Override
    protected GenieBaseFragment getDefaultFragment() {
        // A missing extra defaults to false, so the video fragment is shown; SavePresetActivity
        // sets the extra to true when the recording mode is 0.
        boolean isTimelapse = getIntent().getBooleanExtra(EXTRA_IS_TIMELAPSE, false);

        return isTimelapse ? EditPresetsTimeLapseFragment.newInstance() : EditPresetsVideoFragment.newInstance();
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Edit Presets Fragment Listener
    //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onOkTapped() {
        // The edit fragment has already written the preset before calling this, so closing is all
        // that is left.
        finish();
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // View Presets Fragment Listener
    //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onViewPresetTapped(GenieSequence genieSequence) {
    }
}
