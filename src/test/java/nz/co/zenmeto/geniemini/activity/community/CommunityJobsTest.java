/*
 * Checks that the community screen's buttons open other apps or websites. It reads the intents the
 * phone records as sent to other apps, in the order the buttons were tapped. With nothing
 * installed, each of the seven buttons must send ACTION_VIEW with its website address string. With
 * three apps installed through the package manager's shadow, those three buttons must use their
 * in-app addresses instead: one intent carries FLAG_ACTIVITY_NEW_TASK and one is aimed at its
 * app's package.
 */
package nz.co.zenmeto.geniemini.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;

import java.util.List;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;

public class CommunityJobsTest extends AppTest {

    @Test
    public void eachButtonOpensItsWebsiteWhenItsAppIsMissing() throws Exception {
        startAgain();
        tap(R.id.btn_community);
        // This order must match sites below, because intents are compared by position.
        int[] buttons = {R.id.btn_facebook, R.id.btn_twitter, R.id.btn_instagram, R.id.btn_vimeo,
                R.id.btn_youtube, R.id.btn_google_plus, R.id.btn_syrp_website};
        for (int button : buttons) {
            tap(button);
        }

        int[] sites = {R.string.facebook_website_address, R.string.twitter_website_address,
                R.string.instagram_website_address, R.string.vimeo_website_address, R.string.youtube_website_address,
                R.string.google_plus_website_address, R.string.syrp_website_address};
        List<Intent> opened = phone.getOtherAppIntents();
        // Exactly one intent per tap; a button that opened both its app and its site, or opened
        // nothing, would change the count.
        assertEquals(sites.length, opened.size());
        for (int i = 0; i < sites.length; i++) {
            assertEquals(Intent.ACTION_VIEW, opened.get(i).getAction());
            assertEquals(phone.getApplication().getString(sites[i]), opened.get(i).getDataString());
        }
    }

    @Test
    public void installedAppsOpenInTheirApp() throws Exception {
        // Installed before the app starts, so they are present before any button is tapped.
        installApp("com.facebook.katana");
        installApp("com.twitter.android");
        installApp("com.instagram.android");
        startAgain();
        tap(R.id.btn_community);
        tap(R.id.btn_facebook);
        tap(R.id.btn_twitter);
        tap(R.id.btn_instagram);

        List<Intent> opened = phone.getOtherAppIntents();
        assertEquals(3, opened.size());
        assertEquals(Intent.ACTION_VIEW, opened.get(0).getAction());
        assertEquals(phone.getApplication().getString(R.string.facebook_app_address), opened.get(0).getDataString());
        assertEquals(Intent.ACTION_VIEW, opened.get(1).getAction());
        assertEquals(phone.getApplication().getString(R.string.twitter_app_address), opened.get(1).getDataString());
        // Only the second app's intent is checked for the new-task flag.
        assertTrue((opened.get(1).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The third intent names its target package as well as carrying a profile address.
        assertEquals("com.instagram.android", opened.get(2).getComponent().getPackageName());
        assertEquals("http://instagram.com/_u/example_account", opened.get(2).getDataString());
    }

    /** Installs an app with a launcher screen, as an app from the store comes. */
    private void installApp(String packageName) throws Exception {
        PackageManager packageManager = phone.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // installPackage only registers the package; the launcher activity and its MAIN/LAUNCHER
        // filter are added so that a launch-intent lookup through PackageManager finds an
        // activity.
        shadowOf(packageManager).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(packageManager).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(launcher, filter);
    }
}
