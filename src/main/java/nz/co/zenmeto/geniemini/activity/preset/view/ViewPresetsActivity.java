/*
 * Hosts the preset browser and opens the record screen for the chosen preset. The
 * EXTRA_IS_TIMELAPSE intent extra picks the time-lapse or video list, and tapping a preset makes a
 * clone of it the current sequence before the record screen starts.
 */
package nz.co.zenmeto.geniemini.activity.preset.view;

import android.content.Intent;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.activity.record.RecordActivity;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;

public class ViewPresetsActivity extends BleGenieBaseActivity implements ViewPresetsFragment.Listener {

    private final static String TAG = ViewPresetsActivity.class.getSimpleName();

    public final static String EXTRA_IS_TIMELAPSE = "IsTimelapse";

    @Override
    protected GenieBaseFragment getDefaultFragment() {

        // The extra defaults to false, so an intent without it shows the video presets.
        boolean isTimelapse = getIntent().getBooleanExtra(EXTRA_IS_TIMELAPSE, false);

        if (isTimelapse) {
            return ViewPresetsTimeLapseFragment.newInstance();
        } else {
            return ViewPresetsVideoFragment.newInstance();
        }
    }

    @Override
    public void onViewPresetTapped(GenieSequence genieSequence) {

        // Set the current genie sequence to our selected Preset
        GenieSequenceUtils.sharedInstance().setCurrentGenieSequence(genieSequence.clone());

        // Launch the record screen
        Intent intent = new Intent(this, RecordActivity.class);
        // A recording mode of 0 is passed on as time-lapse, and any other mode as video.
        intent.putExtra(EXTRA_IS_TIMELAPSE, genieSequence.getRecordingMode() == 0);
        intent.putExtra("axis_type", (byte) 0);
        startActivity(intent);

        // Finishing here takes the preset browser off the back stack, so Back from the record
        // screen does not come back to it.
        finish();
    }
}
