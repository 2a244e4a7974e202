/*
 * Hosts either the time-lapse or the video multi-axis fragment and turns its taps into screen
 * launches. For an axis tap it looks up the active Genie for that axis. If that Genie is in a
 * session that has a current sequence, the sequence goes into the shared GenieSequenceUtils slot
 * for the chosen mode and RecordSessionActivity opens; otherwise RecordActivity opens. Both
 * intents carry the IsTimelapse flag and an axis_type byte. The record buttons open
 * RecordSessionActivity for a result, with no axis_type.
 */
package nz.co.zenmeto.geniemini.activity.record.multiaxes;

import android.content.Intent;
import android.util.Log;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.activity.record.RecordActivity;
import nz.co.zenmeto.geniemini.activity.record.session.RecordSessionActivity;
import nz.co.zenmeto.geniemini.activity.record.settings.AdvancedSettingsActivity;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.ExternalIntentUtils;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;

public class RecordMultiAxesActivity extends BleGenieBaseActivity implements RecordMultiAxesFragment.Listener,  RecordMultiAxesTimeLapseFragment.RecordMultiAxesTimeLapseListener,RecordMultiAxesVideoFragment.RecordMultiAxesVideoListener  {

    private static final String TAG = RecordMultiAxesActivity.class.getSimpleName();

    /**
     * Key of a boolean extra. It is read here to pick the fragment and is written into every
     * session or record intent this activity starts.
     */
    public final static String EXTRA_IS_TIMELAPSE = "IsTimelapse";

    /**
     * A missing or false extra gives the video fragment. Only an explicit true gives the
     * time-lapse fragment.
     */
    @Override
    protected GenieBaseFragment getDefaultFragment() {
        GenieBaseFragment fragment;

        boolean isTimelapse = getIntent().getBooleanExtra(EXTRA_IS_TIMELAPSE, false);

        if (isTimelapse) {
            fragment = RecordMultiAxesTimeLapseFragment.newInstance();
        } else {
            fragment = RecordMultiAxesVideoFragment.newInstance();
        }

        return fragment;
    }

    @Override
    public void onAdvancedSettingsTapped(int recordingMode) {
        // The mode passes through unchanged; the fragment sends mSequence.getRecordingMode().
        Intent intent = new Intent(this, AdvancedSettingsActivity.class);
        intent.putExtra("recording_mode", recordingMode);
        startActivity(intent);
    }

    @Override
    public void onPanningTapped(boolean isTimelapse) {

        // A null Genie leaves inSession false, so with no active panning Genie the tap opens
        // RecordActivity rather than the session screen.
        GenieMini genieMini = GenieService.getInstance().getActivePanningGenieMini();

        boolean inSession = false;
        if (genieMini != null) {
            inSession = genieMini.getStatus().getGenieSequenceStatus().isInSession();
        }
        if (inSession) {
            // The current sequence replaces whatever sit in the shared slot for the chosen mode,
            // time lapse or video, before the session screen starts.
            GenieSequence genieSequence = genieMini.getStatus().getGenieSequenceStatus().getCurrentGenieSequence();
            if (genieSequence != null) {
                if (isTimelapse) {
                    GenieSequenceUtils.sharedInstance().setCurrentTimeLapseGenieSequence(genieSequence);
                } else {
                    GenieSequenceUtils.sharedInstance().setCurrentVideoGenieSequence(genieSequence);
                }
                Intent intent = new Intent(this, RecordSessionActivity.class);
                intent.putExtra(EXTRA_IS_TIMELAPSE, isTimelapse);
                // Axis code 0 is panning, matching the codes the fragment uses for its progress
                // and colour lookups.
                intent.putExtra("axis_type", (byte) 0);
                startActivity(intent);
            } else {
                // In a session but with no current sequence, no screen opens; the tap is only
                // logged.
                Log.e(TAG, "onPanningTapped:  no Sequence found");
            }

        } else {
            Intent intent = new Intent(this, RecordActivity.class);
            intent.putExtra(EXTRA_IS_TIMELAPSE, isTimelapse);
            intent.putExtra("axis_type", (byte) 0);
            startActivity(intent);
        }
    }

    /**
     * Same flow as onPanningTapped, but it uses the active tilting Genie and axis_type 1.
     */
    @Override
    public void onTiltingTapped(boolean isTimelapse) {

        GenieMini genieMini = GenieService.getInstance().getActiveTiltingGenieMini();

        boolean inSession = false;
        if (genieMini != null) {
            inSession = genieMini.getStatus().getGenieSequenceStatus().isInSession();
        }
        if (inSession) {
            GenieSequence genieSequence = genieMini.getStatus().getGenieSequenceStatus().getCurrentGenieSequence();
            if (genieSequence != null) {
                if (isTimelapse) {
                    GenieSequenceUtils.sharedInstance().setCurrentTimeLapseGenieSequence(genieSequence);
                } else {
                    GenieSequenceUtils.sharedInstance().setCurrentVideoGenieSequence(genieSequence);
                }
                Intent intent = new Intent(this, RecordSessionActivity.class);
                intent.putExtra(EXTRA_IS_TIMELAPSE, isTimelapse);
                intent.putExtra("axis_type", (byte) 1);
                startActivity(intent);
            } else {
                Log.e(TAG, "onPanningTapped:  no Sequence found");
            }

        } else {
            Intent intent = new Intent(this, RecordActivity.class);
            intent.putExtra(EXTRA_IS_TIMELAPSE, isTimelapse);
            intent.putExtra("axis_type", (byte) 1);
            startActivity(intent);
        }
    }

    /**
     * Same flow as onPanningTapped, but it uses the active linear Genie and axis_type 2.
     */
    @Override
    public void onTrackingTapped(boolean isTimelapse) {

        GenieMini genieMini = GenieService.getInstance().getActiveLinearGenieMini();

        boolean inSession = false;
        if (genieMini != null) {
            inSession = genieMini.getStatus().getGenieSequenceStatus().isInSession();
        }

        if (inSession) {
            GenieSequence genieSequence = genieMini.getStatus().getGenieSequenceStatus().getCurrentGenieSequence();
            if (genieSequence != null) {
                if (isTimelapse) {
                    GenieSequenceUtils.sharedInstance().setCurrentTimeLapseGenieSequence(genieSequence);
                } else {
                    GenieSequenceUtils.sharedInstance().setCurrentVideoGenieSequence(genieSequence);
                }
                Intent intent = new Intent(this, RecordSessionActivity.class);
                intent.putExtra(EXTRA_IS_TIMELAPSE, isTimelapse);
                intent.putExtra("axis_type", (byte) 2);
                startActivity(intent);
            } else {
                Log.e(TAG, "onPanningTapped:  no Sequence found");
            }

        } else {
            Intent intent = new Intent(this, RecordActivity.class);
            intent.putExtra(EXTRA_IS_TIMELAPSE, isTimelapse);
            intent.putExtra("axis_type", (byte) 2);
            startActivity(intent);
        }
    }

    /**
     * Opens the session screen in time-lapse mode.
     */
    @Override
    public void onRecordTimeLapseButtonTapped() {
        openRecordSession(true);
    }

    /**
     * Opens the session screen in video mode.
     */
    @Override
    public void onRecordVideoButtonTapped() {
        openRecordSession(false);
    }

    /** As RecordActivity: the session runs on the panning Genie, which drives the linked axis. */
    private void openRecordSession(boolean isTimelapse) {
        Intent intent = new Intent(this, RecordSessionActivity.class);
        intent.putExtra(EXTRA_IS_TIMELAPSE, isTimelapse);
        // Unlike the axis taps, this intent carries no axis_type. It is started for a result under
        // the inherited REQUEST_CODE_GENIE_ACTIVITY_RESULT.
        startActivityForResult(intent, REQUEST_CODE_GENIE_ACTIVITY_RESULT);
    }

    @Override
    public void onMoreInfoTapped(int recordingMode) {
        // Recording mode 0 is time lapse
        if (recordingMode == 0) {
            // Any other mode value, not only 1, opens the video tutorial instead.
            ExternalIntentUtils.launchYouTubeTimeLapseTutorialVideo(this);
        } else {
            ExternalIntentUtils.launchYouTubeVideoTutorialVideo(this);
        }
    }
}
