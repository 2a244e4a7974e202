/*
 * Opens a tutorial video by firing an ACTION_VIEW intent at an address read from string resources,
 * and the system picks the app. If no app can handle it, startActivity throws
 * ActivityNotFoundException.
 */
package nz.co.zenmeto.geniemini.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import nz.co.zenmeto.geniemini.R;

public class ExternalIntentUtils
{
	public static void launchYouTubeTimeLapseTutorialVideo(Activity activity)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.youtube_time_lapse_tutorial_website_address)));
		activity.startActivity(browserIntent);
	}

	public static void launchYouTubeVideoTutorialVideo(Activity activity)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.youtube_video_tutorialwebsite_address)));
		activity.startActivity(browserIntent);
	}
}
