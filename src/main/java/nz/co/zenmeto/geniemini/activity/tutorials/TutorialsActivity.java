/*
 * Hosts the tutorials screen. A boolean intent extra picks between the first-run and the normal
 * fragment, and the activity acts on their callbacks by opening a tutorial video, closing itself
 * on skip, or opening the connect-device screen.
 */
package nz.co.zenmeto.geniemini.activity.tutorials;

import android.content.Intent;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.utils.ExternalIntentUtils;

public class TutorialsActivity extends BleGenieBaseActivity implements TutorialsFragment.Listener,
                                FirstTimeTutorialsFragment.FirstTimeListener {
    private static final String TAG = TutorialsActivity.class.getSimpleName();

    public static final String EXTRA_FIRST_TIME = "first_time";

    @Override
    protected GenieBaseFragment getDefaultFragment() {
        // The extra defaults to false, so an intent without it gets the normal tutorials list.
        return getIntent().getBooleanExtra(EXTRA_FIRST_TIME, false)
                ? FirstTimeTutorialsFragment.newInstance()
                : TutorialsFragment.newInstance();
    }

    @Override
    public void onViewTutorialTapped(int pageNumber) {
        // Page numbers follow the Tutorial enum order: 1 (SetupTimeLapse) and 2 (SetupVideo) open
        // external videos. Any other number, such as 0 for GettingStarted, starts
        // VideoPlayerActivity with the number in the "video_number" extra.
        if(pageNumber == 1) {
            ExternalIntentUtils.launchYouTubeTimeLapseTutorialVideo(this);
        } else if(pageNumber == 2) {
            ExternalIntentUtils.launchYouTubeVideoTutorialVideo(this);
        } else {
            Intent i = new Intent(this, VideoPlayerActivity.class);
            i.putExtra("video_number", pageNumber);
            startActivity(i);
        }
    }

    @Override
    public void onSkipTapped() {
        // close the tutorials
        finish();
    }

    @Override
    public void showConnectGenie() {
        // show the tutorial connect activity
        Intent i = new Intent(this, TutorialConnectGenieActivity.class);
        startActivity(i);
    }
}
