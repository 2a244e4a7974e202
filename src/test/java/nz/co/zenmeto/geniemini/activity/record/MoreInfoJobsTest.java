/*
 * Checks that four More Info buttons each send an ACTION_VIEW intent with the matching tutorial
 * address: the one on the time-lapse record screen, the one in its record time panel, and the same
 * pair on the video screen.
 */
package nz.co.zenmeto.geniemini.activity.record;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;

public class MoreInfoJobsTest extends AppTest {

    @Test
    public void recordScreensAndTheirPanelsOpenTheirTutorialLinks() {
        startAgain();
        tap(R.id.btn_timelapse);
        tap(R.id.new_preset_button);
        tap(R.id.btnMoreInfo);
        tap(R.id.record_time_layout);
        tap(R.id.more_info_button);
        phone.back();
        phone.back();
        tap(R.id.btn_video);
        tap(R.id.new_preset_button);
        tap(R.id.btnMoreInfo);
        tap(R.id.speed_layout);
        tap(R.id.more_info_button);

        int timeLapse = R.string.youtube_time_lapse_tutorial_website_address;
        int video = R.string.youtube_video_tutorialwebsite_address;
        int[] links = {timeLapse, timeLapse, video, video};
        // The count is checked first, so a missing or extra intent fails here. The expected links
        // follow the order of the four taps.
        assertEquals(links.length, phone.getOtherAppIntents().size());
        for (int i = 0; i < links.length; i++) {
            Intent intent = phone.getOtherAppIntents().get(i);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(phone.getApplication().getString(links[i]), intent.getDataString());
        }
    }
}
