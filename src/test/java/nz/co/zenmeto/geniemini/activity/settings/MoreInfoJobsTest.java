/*
 * Checks that More info in an advanced-setting panel sends one view intent to the tutorial web
 * address. More info on a camera setting instead opens the in-app tutorials screen and sends no
 * further intent to other apps.
 */
package nz.co.zenmeto.geniemini.activity.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.home.HomeActivity;
import nz.co.zenmeto.geniemini.activity.tutorials.TutorialsActivity;

public class MoreInfoJobsTest extends AppTest {

    @Test
    public void aRecordSettingOpensItsTutorialLinkAndACameraSettingTheTutorials() {
        startAgain();
        tap(R.id.btn_video);
        tap(R.id.new_preset_button);
        tap(R.id.advanced_settings_button);
        tap(R.id.advanced_settings_item_movement_ease_in_out);
        tap(R.id.more_info_button);

        assertEquals(1, phone.getOtherAppIntents().size());
        assertEquals(Intent.ACTION_VIEW, phone.getOtherAppIntents().get(0).getAction());
        assertEquals(phone.getApplication().getString(R.string.youtube_video_tutorialwebsite_address),
                phone.getOtherAppIntents().get(0).getDataString());

        // Four backs close the panel and the screens opened above Home, which the next line
        // checks.
        for (int screen = 0; screen < 4; screen++) {
            phone.back();
        }
        phone.top(HomeActivity.class);
        tap(R.id.settings_action_button);
        tap(R.id.settings_item_frame_rate);
        tap(R.id.more_info_button);
        phone.top(TutorialsActivity.class);
        // Still only one intent, since the frame-rate More info stayed inside the app.
        assertEquals(1, phone.getOtherAppIntents().size());
    }
}
