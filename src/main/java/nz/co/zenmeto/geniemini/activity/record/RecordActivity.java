/*
 * Hosts the recording setup screen, choosing a time-lapse or video fragment from the launching
 * intent's extras and acting on that fragment's callbacks. Taps on the fragment open advanced
 * settings, a record session screen launched for a result, or a tutorial video, and OK closes this
 * activity.
 */
package nz.co.zenmeto.geniemini.activity.record;

import android.content.Intent;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.activity.record.session.RecordSessionActivity;
import nz.co.zenmeto.geniemini.activity.record.settings.AdvancedSettingsActivity;
import nz.co.zenmeto.geniemini.utils.ExternalIntentUtils;

public class RecordActivity extends BleGenieBaseActivity implements RecordFragment.Listener,
		RecordTimeLapseFragment.RecordTimeLapseListener, RecordVideoFragment.RecordVideoListener {

	private static final String TAG = RecordActivity.class.getSimpleName();

	public static final String EXTRA_IS_TIMELAPSE = "IsTimelapse";
	public static final String EXTRA_AXIS_TYPE = "axis_type";

	/**
	 * Holds the same fragment that getDefaultFragment returns and is reassigned each time that
	 * method runs.
	 */
	RecordFragment mRecordFragment;

	@Override
	protected GenieBaseFragment getDefaultFragment() {
		RecordFragment fragment = null;

		// When the extras are missing, the screen falls back to video mode and axis type 0, which
		// RecordFragment treats as pan.
		boolean isTimeLapse = getIntent().getBooleanExtra(EXTRA_IS_TIMELAPSE, false);
		byte axisType = getIntent().getByteExtra(EXTRA_AXIS_TYPE, (byte) 0);

		if (isTimeLapse) {
			mRecordFragment =  RecordTimeLapseFragment.newInstance(axisType);
			fragment = mRecordFragment;
		} else {
			mRecordFragment = RecordVideoFragment.newInstance(axisType);
			fragment = mRecordFragment;
		}

		return fragment;
	}

	@Override
	public void onAdvancedSettingsTapped(int recordingMode) {
		Intent intent = new Intent(this, AdvancedSettingsActivity.class);
        // The recording mode travels under a literal key rather than one of the EXTRA_ constants
        // above.
        intent.putExtra("recording_mode", recordingMode);
		startActivity(intent);
	}

	@Override
	public void onRecordTimeLapseButtonTapped() {
		Intent intent = new Intent(this, RecordSessionActivity.class);
		intent.putExtra(EXTRA_IS_TIMELAPSE, true);
		// Both session launches share REQUEST_CODE_GENIE_ACTIVITY_RESULT, and only the timelapse
		// extra tells them apart.
		startActivityForResult(intent, REQUEST_CODE_GENIE_ACTIVITY_RESULT);
	}

	@Override
	public void onMoreInfoTapped(int recordingMode) {
		// Recording mode 0 is time-lapse
		if (recordingMode == 0)
			ExternalIntentUtils.launchYouTubeTimeLapseTutorialVideo(this);
		else
			ExternalIntentUtils.launchYouTubeVideoTutorialVideo(this);
	}

	@Override
	public void onRecordVideoButtonTapped() {
		Intent intent = new Intent(this, RecordSessionActivity.class);
		// Video counterpart of the time-lapse launch above; the extra is set explicitly to false.
		intent.putExtra(EXTRA_IS_TIMELAPSE, false);
		startActivityForResult(intent, REQUEST_CODE_GENIE_ACTIVITY_RESULT);
	}

	@Override
	public void onOkTapped() {
		finish();
	}

	/**
	 * A connection needs no extra handling at the activity level.
	 */
	@Override
	protected void onGenieConnected() {
	}

}
