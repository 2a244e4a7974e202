/*
 * Tests the tutorial flow the way a user walks it: the connect prompt on first start, the tutorial
 * pager opened from help, the in-app getting-started video and the outside links on the other
 * pages. Each test drives the screens with taps and the phone helper from AppTest. It then checks
 * which activity is on top, the visibility of views and the intents sent to other apps.
 * tapCurrentPage finds and clicks the picture on the pager's current page, and assertLinks checks
 * the ordered list of outside intents against string resources.
 */
package nz.co.zenmeto.geniemini.activity.tutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.connection.ConnectionActivity;
import nz.co.zenmeto.geniemini.activity.home.HomeActivity;

public class TutorialJobsTest extends AppTest {

    /**
     * On first start the connect prompt comes first, and its button opens the connection screen.
     * After coming back and pressing ok, the tutorials show a skip button, and skipping reaches
     * home. Launching again must go straight to home with phone.size() at 1, so the prompt and
     * tutorials appear only on the first start.
     */
    @Test
    public void firstStartShowsTheConnectPromptOverTheTutorialsAndOnlyOnce() {
        phone.launch();
        phone.top(TutorialConnectGenieActivity.class);
        tap(R.id.connect_action_button);
        phone.top(ConnectionActivity.class);
        phone.back();
        tap(R.id.ok_button);

        assertEquals(View.VISIBLE, phone.top(TutorialsActivity.class).findViewById(R.id.skip_button).getVisibility());
        tap(R.id.skip_button);
        phone.top(HomeActivity.class);

        phone.back();
        phone.launch();
        phone.top(HomeActivity.class);
        assertEquals(1, phone.size());
    }

    @Test
    public void gettingStartedPlaysInTheAppThenOffersReplay() {
        startAgain();
        tap(R.id.help_button);
        assertEquals(View.GONE, phone.top(TutorialsActivity.class).findViewById(R.id.skip_button).getVisibility());
        tapCurrentPage();

        VideoView video = phone.top(VideoPlayerActivity.class).findViewById(R.id.video_view);
        assertEquals("android.resource://" + phone.getApplication().getPackageName() + "/" + R.raw.getting_started,
                shadowOf(video).getVideoURIString());
        // The completion listener is called with a null MediaPlayer, so this passes only if the
        // listener does not use its argument.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        phone.settle();

        assertEquals(View.VISIBLE, phone.top(TutorialsActivity.class).findViewById(R.id.replay_layout).getVisibility());
    }

    /**
     * An error on the video view must be reported as handled (onError returns true) and must close
     * the player, leaving TutorialsActivity on top.
     */
    @Test
    public void aVideoThatCannotPlayClosesThePlayer() {
        startAgain();
        tap(R.id.help_button);
        tapCurrentPage();

        VideoView video = phone.top(VideoPlayerActivity.class).findViewById(R.id.video_view);
        assertTrue(shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        phone.settle();

        phone.top(TutorialsActivity.class);
    }

    @Test
    public void theOtherPagesOpenTheirVideoLinksAndReplayTheCurrentPage() {
        startAgain();
        tap(R.id.help_button);
        // Page 1's picture opens the first outside link.
        tap(R.id.tutorial_right_button);
        tapCurrentPage();
        // Page 2 is the last page, so its right button is hidden.
        tap(R.id.tutorial_right_button);
        assertEquals(View.GONE, phone.top().findViewById(R.id.tutorial_right_button).getVisibility());
        tapCurrentPage();
        // Back on page 1 the replay layout is shown, and tapping it opens page 1's link again.
        // That is why the time-lapse address is expected twice, first and third, with the video
        // address between.
        tap(R.id.tutorial_left_button);
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.replay_layout).getVisibility());
        tap(R.id.replay_layout);

        assertLinks(R.string.youtube_time_lapse_tutorial_website_address, R.string.youtube_video_tutorialwebsite_address,
                R.string.youtube_time_lapse_tutorial_website_address);
    }

    /** Taps the picture of the page the pager shows, as a finger on the screen does. */
    private void tapCurrentPage() {
        FragmentActivity top = (FragmentActivity) phone.top();
        int page = ((ViewPager) top.findViewById(R.id.tutorial_pager)).getCurrentItem();
        // The picture fragments are children of the activity's fragments, so both levels are
        // searched. Matching the tutorial's ordinal to the pager's current item picks the shown
        // page even when the pager keeps neighbouring pages alive. This assumes the tutorial order
        // is the page order.
        for (Fragment tutorials : top.getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : tutorials.getChildFragmentManager().getFragments()) {
                if (fragment instanceof TutorialImageViewFragment
                        && ((TutorialImageViewFragment) fragment).getTutorial().ordinal() == page) {
                    fragment.getView().findViewById(R.id.preset_image_view).performClick();
                    phone.settle();
                    return;
                }
            }
        }
        // Reached only when no fragment matched, so the test fails with the page it looked for.
        throw new AssertionError("No picture for page " + page);
    }

    /**
     * Compares the intents sent to other apps, in order, with the given string resources. The
     * count must match exactly, and each intent must be ACTION_VIEW with the resource's text as
     * its data string.
     */
    private void assertLinks(int... addresses) {
        assertEquals(addresses.length, phone.getOtherAppIntents().size());
        for (int i = 0; i < addresses.length; i++) {
            Intent intent = phone.getOtherAppIntents().get(i);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(phone.getApplication().getString(addresses[i]), intent.getDataString());
        }
    }
}
