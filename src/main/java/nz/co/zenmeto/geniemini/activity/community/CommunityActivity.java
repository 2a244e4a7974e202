/*
 * Hosts the community screen and turns each button tap into a view intent for an outside page. The
 * fragment it supplies calls back through CommunityFragment.Listener. The three handlers with a
 * native app first probe the package manager. When the probe or the intent setup throws, they fall
 * back to a website address from string resources. The other handlers open a website address
 * directly.
 */
package nz.co.zenmeto.geniemini.activity.community;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;

public class CommunityActivity extends BleGenieBaseActivity implements CommunityFragment.Listener {

    @Override
    protected GenieBaseFragment getDefaultFragment() {
        return CommunityFragment.newInstance();
    }

    @Override
    public void onClickFacebook() {
        Intent intent;

        try {
            // getPackageInfo throws when the package is not installed, so this call works only as
            // a test that sends control to the website fallback in the catch block.
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.facebook_app_address)));
            startActivity(intent);
        } catch (Exception e) {
            intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.facebook_website_address)));
            startActivity(intent);
        }
    }

    @Override
    public void onClickTwitter() {
        Intent intent;

        try {
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_app_address)));
            // Only the in-app intent gets the new-task flag; the website fallback is started
            // without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_website_address)));
        }

        startActivity(intent);
    }

    @Override
    public void onClickInstagram() {
        try {
            getPackageManager().getPackageInfo("com.instagram.android", 0);
            // Any exception from here on, including a missing package or a null launch intent
            // failing on setComponent, is caught below and opens the website address instead.
            Intent insta_intent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            insta_intent.setComponent(new ComponentName("com.instagram.android", "com.instagram.android.activity.UrlHandlerActivity"));
            insta_intent.setData(Uri.parse("http://instagram.com/_u/example_account"));
            startActivity(insta_intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.instagram_website_address)));
            startActivity(intent);
        }
    }

    @Override
    public void onClickVimeo() {
        // This handler and the ones after it do no app check and always open their website address
        // from string resources.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.vimeo_website_address)));
        startActivity(intent);
    }

    @Override
    public void onClickYouTube() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.youtube_website_address)));
        startActivity(intent);
    }

    @Override
    public void onClickGooglePlus() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_plus_website_address)));
        startActivity(intent);
    }

    @Override
    public void onClickSyrp() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.syrp_website_address)));
        startActivity(intent);
    }
}
