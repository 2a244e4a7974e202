/*
 * Chooses a time-lapse or video preset screen from the IsTimelapse extra and, as that fragment's
 * Listener, sends button taps to the right recording screen. A new-preset tap goes to the
 * multi-axes recorder when more than one axis is connected, to the session screen when the Genie
 * is in session, and otherwise to the single-axis recorder. A presets tap goes to the session
 * screen when in session, or else to the preset list. The session path stores the Genie's current
 * sequence in GenieSequenceUtils as either the time-lapse or the video sequence before the session
 * screen starts.
 */
package nz.co.zenmeto.geniemini.activity.preset;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.activity.preset.view.ViewPresetsActivity;
import nz.co.zenmeto.geniemini.activity.record.RecordActivity;
import nz.co.zenmeto.geniemini.activity.record.multiaxes.RecordMultiAxesActivity;
import nz.co.zenmeto.geniemini.activity.record.session.RecordSessionActivity;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;

public class PresetSelectionActivity extends BleGenieBaseActivity implements PresetSelectionFragment.Listener {
    public static final String EXTRA_IS_TIMELAPSE = "IsTimelapse";
    private static final String TAG = "PresetSelectionActivity";

    @Override
    protected GenieBaseFragment getDefaultFragment() {
        // A missing extra reads as false, so the video fragment is the default.
        boolean isTimeLapse = getIntent().getBooleanExtra(EXTRA_IS_TIMELAPSE, false);
        return isTimeLapse ? PresetSelectionTimeLapseFragment.newInstance() : PresetSelectionVideoFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewPresetTapped(boolean isTimeLapse, boolean inSession) {
         // check the number of genie connected to the phone
        if( GenieService.getInstance().getNumberOfAxesConnected() > 1 ){
            // The axis count is checked before inSession, so with two axes connected a tap opens
            // the multi-axes screen even while a session runs.
            Intent intent = new Intent(this, RecordMultiAxesActivity.class);
            // This literal matches EXTRA_IS_TIMELAPSE.
            intent.putExtra("IsTimelapse", isTimeLapse);
            startActivityForResult(intent, REQUEST_CODE_GENIE_ACTIVITY_RESULT);
        }
        else if(inSession) {
            openInSessionActivity();
        } else {
            Intent intent = new Intent(this, RecordActivity.class);
            intent.putExtra("IsTimelapse", isTimeLapse);
            // The cast makes this a byte extra, so the receiver has to read it with getByteExtra.
            intent.putExtra("axis_type", (byte) 0);
            startActivityForResult(intent, REQUEST_CODE_GENIE_ACTIVITY_RESULT);
        }
    }

    private void openInSessionActivity() {
        GenieSequence genieSequence = null;
        GenieMini mini = GenieService.getInstance().getActivePanningGenieMini();
        // With no active panning Genie, genieSequence stays null and the error branch below is
        // taken.
        if(mini != null){
            genieSequence = mini.getStatus().getGenieSequenceStatus().getCurrentGenieSequence();
        }
        if(genieSequence != null) {
            // Recording mode 0 counts as time-lapse; any other value counts as video.
            boolean isTimeLapse = (genieSequence.getRecordingMode() == 0) ? true : false;
            if (isTimeLapse) {
                GenieSequenceUtils.sharedInstance().setCurrentTimeLapseGenieSequence(genieSequence);
            } else {
                GenieSequenceUtils.sharedInstance().setCurrentVideoGenieSequence(genieSequence);
            }
            Intent intent = new Intent(this, RecordSessionActivity.class);
            intent.putExtra("IsTimelapse", isTimeLapse);
            startActivityForResult(intent, REQUEST_CODE_GENIE_ACTIVITY_RESULT);
        } else {
            // Nothing is started in this case, so the tap has no visible effect apart from this
            // log entry.
            Log.e(TAG, "No Current Genie Sequences found");
        }
    }

    @Override
    public void onPresetsTapped(boolean isTimeLapse, boolean inSession) {
        // Unlike onNewPresetTapped, this path does not check how many axes are connected.
        if(inSession) {
            openInSessionActivity();
        } else {
            Intent intent = new Intent(this, ViewPresetsActivity.class);
            intent.putExtra("IsTimelapse", isTimeLapse);
            startActivity(intent);
        }
    }
}
