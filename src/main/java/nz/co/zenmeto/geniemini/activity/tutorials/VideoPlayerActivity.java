/*
 * Plays one bundled raw video, chosen by the intent's index into VIDEO_RESOURCES, in a VideoView
 * with the standard media controls. The activity finishes when playback completes or when the
 * player reports an error.
 */
package nz.co.zenmeto.geniemini.activity.tutorials;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import nz.co.zenmeto.geniemini.R;

/**
 * Plays a tutorial video in the app, full screen, and closes when it ends or can't be played.
 * "video_number" is the tutorial page: 0 is Getting Started.
 */
public class VideoPlayerActivity extends Activity {
    public static final String EXTRA_VIDEO_NUMBER = "video_number";

    /**
     * Indexed by EXTRA_VIDEO_NUMBER; with one entry, 0 is the only index in range.
     */
    private static final int[] VIDEO_RESOURCES = { R.raw.getting_started };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        int videoNumber = getIntent().getIntExtra(EXTRA_VIDEO_NUMBER, 0);

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // A URI built from the android.resource scheme, the package name and the raw resource id
        // lets VideoView open a video packed inside the app.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + VIDEO_RESOURCES[videoNumber]));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog over the closing activity.
                return true;
            }
        });
        videoView.start();
    }
}
