/*
 * Hosts the screen for editing one setting. The setting-type extra on the launching intent chooses
 * which ChangeSettingsValueFragment subclass to show and which action bar layout to use. The
 * recording-mode extra is passed on to the fragments that edit a sequence. The fragment reports
 * back through its Listener: OK goes back to the previous screen, and More Info opens either the
 * tutorials screen or a YouTube tutorial chosen by recording mode. Both factory methods read the
 * setting type into mSettingType again, so the field is set whichever one the base class calls
 * first.
 */
package nz.co.zenmeto.geniemini.activity.settings;

import android.content.Intent;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.activity.tutorials.TutorialImageViewFragment;
import nz.co.zenmeto.geniemini.activity.tutorials.TutorialsActivity;
import nz.co.zenmeto.geniemini.utils.ExternalIntentUtils;

public class ChangeSettingsValueActivity extends BleGenieBaseActivity
        implements ChangeSettingsValueFragment.Listener {

    /**
     * Intent extra keys; callers such as SettingsActivity put one of the SETTING_TYPE_* values
     * under EXTRA_SETTING_TYPE.
     */
    public static final String EXTRA_SETTING_TYPE = "setting_type";
    public static final String EXTRA_RECORDING_MODE = "recording_mode";
    public static final int SETTING_TYPE_FRAME_RATE = 1;
    public static final int SETTING_TYPE_CAMERA_BRAND = 2;
    public static final int SETTING_TYPE_SHUTTER_SIGNAL = 3;
    public static final int SETTING_TYPE_EASE_IN_OUT = 4;
    public static final int SETTING_TYPE_HDR = 5;
    public static final int SETTING_TYPE_MOVE_SHOOT_DELAY = 6;
    public static final int SETTING_TYPE_TIME_LAPSE_MOVEMENT_TYPE = 7;

    /**
     * Last setting type read from the intent; a missing extra counts as frame rate.
     */
    int mSettingType;

    @Override
    protected GenieBaseFragment getDefaultFragment() {
        // With no extra the screen falls back to frame rate, but a value outside 1 to 7 reaches
        // the default branch and throws.
        mSettingType = getIntent().getIntExtra(EXTRA_SETTING_TYPE, SETTING_TYPE_FRAME_RATE);
        ChangeSettingsValueFragment fragment;
        // A missing recording mode defaults to 0, which the fragments treat as time lapse; only
        // the last four setting types receive it.
        int recordingMode = getIntent().getIntExtra(EXTRA_RECORDING_MODE, 0);

        switch (mSettingType) {
            case SETTING_TYPE_FRAME_RATE:
                fragment = ChangeSettingsFrameRateFragment.newInstance();
                break;
            case SETTING_TYPE_CAMERA_BRAND:
                fragment = ChangeSettingsCameraBrandFragment.newInstance();
                break;
            case SETTING_TYPE_SHUTTER_SIGNAL:
                fragment = ChangeSettingsShutterSignalFragment.newInstance();
                break;
            case SETTING_TYPE_EASE_IN_OUT:
                fragment = ChangeSettingsMovementEaseInOutFragment.newInstance(getIntent()
                        .getIntExtra(EXTRA_RECORDING_MODE, recordingMode));
                break;
            case SETTING_TYPE_HDR:
                fragment = ChangeSettingsHdrFragment.newInstance(getIntent()
                        .getIntExtra(EXTRA_RECORDING_MODE, recordingMode));
                break;
            case SETTING_TYPE_MOVE_SHOOT_DELAY:
                fragment = ChangeSettingsMoveShootDelayFragment.newInstance(getIntent()
                        .getIntExtra(EXTRA_RECORDING_MODE, recordingMode));
                break;
            case SETTING_TYPE_TIME_LAPSE_MOVEMENT_TYPE:
                fragment = ChangeSettingsTimeLapseMovementTypeFragment.newInstance(getIntent()
                        .getIntExtra(EXTRA_RECORDING_MODE, recordingMode));
                break;
            default:
                throw new RuntimeException(
                        "ChangeSettingsValueActivity must have value EXTRA_SETTING_TYPE extra passed to it");
        }
        return fragment;
    }

    @Override
    protected ActionBarConfig getDefaultActionBarConfig() {
        ActionBarConfig configuration;
        mSettingType = getIntent().getIntExtra(EXTRA_SETTING_TYPE, SETTING_TYPE_FRAME_RATE);
        // Frame rate, camera brand and shutter signal get ShowBackRightAndConnect. Every other
        // type, including an unknown one, gets ShowBackAndConnect, so this method never throws
        // even where getDefaultFragment would.
        switch (mSettingType) {
            case SETTING_TYPE_FRAME_RATE:
                configuration = ActionBarConfig.ShowBackRightAndConnect;
                break;
            case SETTING_TYPE_CAMERA_BRAND:
                configuration = ActionBarConfig.ShowBackRightAndConnect;
                break;
            case SETTING_TYPE_SHUTTER_SIGNAL:
                configuration = ActionBarConfig.ShowBackRightAndConnect;
                break;
            case SETTING_TYPE_EASE_IN_OUT:
            case SETTING_TYPE_HDR:
            case SETTING_TYPE_MOVE_SHOOT_DELAY:
            case SETTING_TYPE_TIME_LAPSE_MOVEMENT_TYPE:
                configuration = ActionBarConfig.ShowBackAndConnect;
                break;
            default:
                configuration = ActionBarConfig.ShowBackAndConnect;
                break;
        }
        return configuration;
    }

    @Override
    public void okTapped() {
        // Leaves this screen through normal back navigation, returning to whatever started it.
        onBackPressed();
    }

    @Override
    public void moreInfoTapped(int recordingMode) {
        // recording mode 0 is time lapse, 1 is video
        int videoNumber = 0;
        // Example: mode 0 sets videoNumber to the ordinal of SetupTimeLapse. The -1 sent when the
        // fragment has no sequence matches neither branch and leaves videoNumber at 0.
        if (recordingMode == 0) {
            videoNumber = TutorialImageViewFragment.Tutorial.SetupTimeLapse.ordinal();
        } else if (recordingMode == 1) {
            videoNumber = TutorialImageViewFragment.Tutorial.SetupVideo.ordinal();
        }
        // A videoNumber of 0 opens the in-app tutorials screen with first_time set to false. Any
        // other value launches the YouTube time-lapse video for mode 0 and the video tutorial for
        // every other mode.
        if (videoNumber == 0) {
            Intent intent = new Intent(this, TutorialsActivity.class);
            intent.putExtra("first_time", false);
            startActivity(intent);
        } else {
            if (recordingMode == 0) {
                ExternalIntentUtils.launchYouTubeTimeLapseTutorialVideo(this);
            } else {
                ExternalIntentUtils.launchYouTubeVideoTutorialVideo(this);
            }
        }
    }
}
