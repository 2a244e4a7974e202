/*
 * Drives the time-lapse setup screen. When the view is created, it binds the record, preview,
 * pause and return-home buttons and three setting rows (record time, play time and interval), and
 * it fills the rows from the mSequence that the base class holds. Tapping a row swaps a settings
 * child fragment into the frame layout. That child reports edits through onValueChanged and closes
 * through onOkClicked. Bus events, registered from attach to detach, feed status updates, and
 * onGenieStatusUpdate clears mIsPreviewing once the connected unit reports the preview done.
 * updateUI combines mIsPreviewing with connection, readiness and return-home state to decide which
 * of the four action buttons show.
 */
package nz.co.zenmeto.geniemini.activity.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsFragment;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsIntervalFragment;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsPlayTimeFragment;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsRecordTimeFragment;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.PresetMoveShootDelayUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.PresetMovementEaseInOutUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.SystemTickEvent;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.FormattingUtils;

public class RecordTimeLapseFragment extends RecordFragment implements ChangeRecordSettingsFragment.OnChangeRecordSettingsListener {

	private static final String TAG = RecordTimeLapseFragment.class.getSimpleName();

	// Views.
	private Button mRecordButton;
	private RelativeLayout mRecordTimeButtonLayout;
	private TextView mRecordTimeValueTextView;
	private ImageButton mPausePreviewButton;
	private ImageButton mReturnHomeButton;
	private RelativeLayout mPlayTimeButtonLayout;
	private TextView mPlayTimeValueTextView;
	private RelativeLayout mIntervalButtonLayout;
	private TextView mIntervalValueTextView;
	private ImageButton mStartPreviewButton;
	private FrameLayout mChangeRecordSettingsFrameLayout;
	
	// State.
	private boolean mIsPreviewing;
	
	// Listener.
	private RecordTimeLapseListener mRecordTimeLapseListener;
	
	// Fragments.
	private ChangeRecordSettingsFragment mChangeRecordSettingsFragment;
	
	/**
	 * The axis type travels in the arguments bundle under the key axis_type, so it is kept when
	 * the system re-creates the fragment.
	 */
	public static RecordTimeLapseFragment newInstance(byte axisType) {
		RecordTimeLapseFragment fragment = new RecordTimeLapseFragment();
		
		Bundle args = new Bundle();
		args.putByte("axis_type", axisType);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_record_timelapse;
	}
	
	@Override
	protected String getDisplayTitle() {
		return getString(R.string.time_lapse_title);
	}
	
	// Lifecycle.
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the base class returns null, no view is bound here and null is passed straight
		// through.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		if (view != null) {
			// Record button.
			mRecordButton = (Button) view.findViewById(R.id.record_button);
			mRecordButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RecordTimeLapseFragment.this.onRecordButtonClicked();
				}
			});
			// Record time button layout.
			mRecordTimeButtonLayout = (RelativeLayout) view.findViewById(R.id.record_time_layout);
			mRecordTimeButtonLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RecordTimeLapseFragment.this.recordTimeButtonClicked();
				}
			});
			// Record time value display.
			mRecordTimeValueTextView = (TextView) view.findViewById(R.id.record_time_value);
			// Pause preview button.
			mPausePreviewButton = (ImageButton) view.findViewById(R.id.pause_preview_button);
			mPausePreviewButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RecordTimeLapseFragment.this.onPausePreviewClicked();
				}
			});
			// Return home button.
			mReturnHomeButton = (ImageButton) view.findViewById(R.id.return_home_preview_button);
			mReturnHomeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RecordTimeLapseFragment.this.onReturnHomeClicked();
				}
			});
			// Play time button layout.
			mPlayTimeButtonLayout = (RelativeLayout) view.findViewById(R.id.play_time_layout);
			mPlayTimeButtonLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RecordTimeLapseFragment.this.playTimeButtonClicked();
				}
			});
			// Play time value display.
			mPlayTimeValueTextView = (TextView) view.findViewById(R.id.play_time_value);
			// Interval button layout.
			mIntervalButtonLayout = (RelativeLayout) view.findViewById(R.id.interval_layout);
			mIntervalButtonLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RecordTimeLapseFragment.this.intervalButtonClicked();
				}
			});
			// Interval value display.
			mIntervalValueTextView = (TextView) view.findViewById(R.id.interval_value);
			// Start preview button.
			mStartPreviewButton = (ImageButton) view.findViewById(R.id.start_preview_button);
			mStartPreviewButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RecordTimeLapseFragment.this.startPreview();
				}
			});
			// Change record settings fragment frame layout.
			mChangeRecordSettingsFrameLayout = (FrameLayout) view.findViewById(R.id.change_settings_frame_layout);
			
			// The three value labels are filled before updateUI, so the first layout already shows
			// the sequence's record time, play time and interval.
			updateRecordTimeValue();
			updatePlayTimeValue();
			updateIntervalValue();
			
			updateUI();
		}
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Attaching fails at once with ClassCastException when the host activity lacks the
		// listener, rather than later on the first record tap.
		if (!(activity instanceof RecordTimeLapseListener)) {
			throw new ClassCastException("Activity must implement RecordSessionTimeLapseFragment.RecordSessionTimeLapseListener");
		}
		mRecordTimeLapseListener = (RecordTimeLapseListener) activity;

		// The subscription lasts from attach until the matching unregister in onDetach; the
		// @Subscribe methods below only receive events in that window.
		BusNotificationUtils.sharedInstance().getBus().register(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The screen is refreshed on resume because connection and return-home state may have
		// changed while it was not in front.
		updateUI();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		// With the listener cleared, both record handlers below do nothing, because each checks it
		// for null first.
		mRecordTimeLapseListener = null;

		BusNotificationUtils.sharedInstance().unregister(this);
	}
	
	// Listeners.
	
	@Subscribe
	public void movementEaseInUpdated(PresetMovementEaseInOutUpdatedEvent movementEaseInUpdatedEvent) {
		// Ease-in/out and move-shoot delay changes both just refresh the three labels from
		// mSequence; the event object itself is not read.
		onValueChanged(mSequence);
	}

	@Subscribe
	public void moveShootDelayUpdated(PresetMoveShootDelayUpdatedEvent moveShootDelayUpdatedEvent) {
		onValueChanged(mSequence);
	}

	@Subscribe
	public void onGenieStatusUpdatedEvent(GenieStatusUpdatedEvent genieStatusUpdatedEvent) {
		onGenieStatusUpdate();
	}
	
	@Subscribe
	public void onSystemTick(SystemTickEvent tickEvent)
	{
		super.onSystemTick();
	}

	// Setup.
	
	protected void setupSequence() {
		// After the base class sets up the sequence, the labels are refreshed so the shown
		// durations match it.
		super.setupSequence();
		
		//  Manually call on value changed to reset sequence duration display
		onValueChanged(mSequence);
	}
	
	// Touch.
	
	protected void setupTouchViews(View view) {
	}

	@Override
	public void onMoreInfo(View view) {
		super.onMoreInfo(view);
	}
	
	// Button.
	
	@Override
	protected void openRecordSessionScreen() {
		// The activity is only told when the screen is not paused and a listener is attached.
		if (!mPaused && mRecordTimeLapseListener != null) {
			mRecordTimeLapseListener.onRecordTimeLapseButtonTapped();
		}
	}
	
	@Override
	public void onRecordButtonClicked() {
		// The base record handling runs only while an activity listener exists, and the activity
		// is then notified whatever the base did.
		if (mRecordTimeLapseListener != null) {
			super.onRecordButtonClicked();
			
			mRecordTimeLapseListener.onRecordTimeLapseButtonTapped();
		}
	}
	
	@Override
	protected boolean shouldReturnToStartOnStartup() {
		return true;
	}
	
	@Override
	protected void startGuiHardwareSync() {
		// Any running preview is ended before the base sync starts; with no unit connected for
		// this axis, stopPreview changes nothing and the flag stays set.
		if (mIsPreviewing) {
			stopPreview();
		}
		
		super.startGuiHardwareSync();
	}
	
	private void stopPreview() {
		// With no connected unit for this axis, the method does nothing, so mIsPreviewing keeps
		// its value.
		GenieMini genie = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
		if (genie != null) {
			genie.endSequence(mSequence);

			mIsPreviewing = false;

			// The camera icon jumps to the absolute angle the unit last reported, so the dial
			// shows where the preview stopped.
			mControlView.setActiveCameraIconPosition(genie.getStatus().mAbsoluteAngle);
			
			updateUI();
		}
	}
	
	private void onPausePreviewClicked() {
		// One button serves two states: it stops a running preview, and otherwise it pauses a
		// return-home move; updateUI shows it only in those two cases.
		if (mIsPreviewing) {
			stopPreview();
		}
		else
		{
			pauseReturnHome();
		}
	}
	
	private void startPreview() {
		GenieMini genie = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
		// With no connected Genie the tap does nothing.
		if (genie != null && startPreviewOnGenie(getActivity(), genie, mSequence)) {
			// The flag is set only after startPreviewOnGenie returned true; a refused sequence
			// leaves the start-preview button showing.
			mIsPreviewing = true;

			updateUI();
		}
	}

	/**
	 * A sequence that cannot run at the current preview speed gets a dialog instead, and false is
	 * returned so the caller leaves its preview state unchanged. The multi-axis screen uses it too.
	 */
	public static boolean startPreviewOnGenie(Activity activity, GenieMini genie, GenieSequence sequence) {
		if (sequence.canGenieRunAtCurrentPreviewSpeed()) {
			genie.startPreview(sequence);
			return true;
		}
		// Sequence is too long / preview speed is too fast.
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.preview_speed_too_fast_dialog_title))
				.setMessage(activity.getString(R.string.preview_speed_too_fast_dialog_message))
				.setPositiveButton(activity.getString(android.R.string.ok), null)
				.show();
		// The dialog's OK button has no handler, so it only dismisses the dialog, and the caller
		// keeps its state.
		return false;
	}

	/**
	 * A preview counts as finished only when the progress state is not 1 and the sequence angle is
	 * within 1.0 of the axis movement distance. For example, a distance of 90 accepts any angle of
	 * 89 or more. The multi-axis screen uses it too.
	 */
	public static boolean isPreviewFinished(GenieMini genie, GenieSequence sequence, byte axisType) {
		//  Preview has completed when Genie is no longer running & sequence angle is complete
		return genie.getStatus().mProgressState != 1
				&& genie.getStatus().getGenieSequenceStatus().getSequenceVariables().mSequenceAngle >= sequence.getMovementDistanceForAxisType(axisType) - 1.0f;
	}
	
	// Updates.
	
	private void updateRecordTimeValue() {
		// Record time uses the whole-seconds formatter with false passed in, while play time below
		// uses the decimal formatter.
		mRecordTimeValueTextView.setText(FormattingUtils.getInstance().getTimeDisplayValueFromSeconds(mSequence.getRecordingDuration(), false));
	}
	
	private void updatePlayTimeValue() {
		mPlayTimeValueTextView.setText(FormattingUtils.getInstance().getTimeDisplayValueFromSecondsWithDecimal(mSequence.getPlayingDuration()));
	}
	
	private void updateIntervalValue() {
		float interval = mSequence.getInterval();
		// The interval_value string is used as a format pattern for a float, so its placeholder
		// must accept a float or String.format throws.
		mIntervalValueTextView.setText(String.format(getString(R.string.interval_value), interval));
	}
	
	// Change settings.
	
	private void recordTimeButtonClicked() {
		// Removing any open panel first keeps at most one settings child in the frame. The new
		// child edits the same mSequence and reports back here, and updateUI then hides the action
		// buttons and highlights this row.
		clearChangeRecordSettingsFragment();
		
		mChangeRecordSettingsFragment = new ChangeRecordSettingsRecordTimeFragment();
		mChangeRecordSettingsFragment.setGenieSequence(mSequence);
		mChangeRecordSettingsFragment.setOnChangeRecordSettingsListener(this);
		showChangeRecordSettingsFragment(mChangeRecordSettingsFragment);
		
		updateUI();
	}
	
	private void playTimeButtonClicked() {
		// Same steps as the record-time row, with the play-time panel.
		clearChangeRecordSettingsFragment();
		
		mChangeRecordSettingsFragment = new ChangeRecordSettingsPlayTimeFragment();
		mChangeRecordSettingsFragment.setGenieSequence(mSequence);
		mChangeRecordSettingsFragment.setOnChangeRecordSettingsListener(this);
		showChangeRecordSettingsFragment(mChangeRecordSettingsFragment);
		
		updateUI();
	}
	
	private void intervalButtonClicked() {
		// Same steps again with the interval panel, which updateUI marks through its fallback
		// branch.
		clearChangeRecordSettingsFragment();
		
		mChangeRecordSettingsFragment = new ChangeRecordSettingsIntervalFragment();
		mChangeRecordSettingsFragment.setGenieSequence(mSequence);
		mChangeRecordSettingsFragment.setOnChangeRecordSettingsListener(this);
		showChangeRecordSettingsFragment(mChangeRecordSettingsFragment);
		
		updateUI();
	}
	
	// Change settings listener.
	
	@Override
	public void onValueChanged(GenieSequence sequence) {
		// This is called by the settings child on each edit and by the bus handlers. It only
		// rewrites the labels and leaves button visibility alone.
		updateRecordTimeValue();
		updatePlayTimeValue();
		updateIntervalValue();
	}
	
	@Override
	public void onOkClicked() {
		// Closing the panel and calling updateUI restores the action buttons and clears the row
		// highlight.
		clearChangeRecordSettingsFragment();
		
		updateUI();
	}
	
	@Override
	public void onMoreInfoClicked() {
		if (mListener != null) {
			// More-info taps from a settings panel go out through the base class listener with
			// index 0.
			mListener.onMoreInfoTapped(0);
		}
	}
	
	// Genie connectivity.
	
	@Override
	protected void onGenieStatusUpdate() {
		// Base status handling runs first.
		super.onGenieStatusUpdate();
		
		/* Check if preview has completed */
		if (mIsPreviewing)
		{
			// While previewing, each status update checks for completion. When the preview is
			// done, the flag clears and the camera icon moves to the reported angle, as in
			// stopPreview but without ending the sequence on the unit.
			GenieService genieService = GenieService.getInstance();
			GenieMini genie = genieService.getConnectedActiveGenieMiniForAxisType(mAxisType);
			if (genie != null && isPreviewFinished(genie, mSequence, mAxisType))
			{
				mIsPreviewing = false;

				mControlView.setActiveCameraIconPosition(genie.getStatus().mAbsoluteAngle);

				updateUI();
			}
		}
	}
	
	// Fragment management.
	
	private void clearChangeRecordSettingsFragment() {
		// The circular overlay is hidden even when no settings panel is open.
		hideCircularWidgetOverlay();
		
		if (mChangeRecordSettingsFragment != null) {
			// The remove is committed without waiting for it to run, but the field is nulled at
			// once, so the next updateUI already treats the panel as closed.
			getChildFragmentManager().beginTransaction().remove(mChangeRecordSettingsFragment).commit();
			mChangeRecordSettingsFragment = null;
		}
	}
	
	private void showChangeRecordSettingsFragment(Fragment fragment) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		// This uses add, not replace, so only the earlier call to
		// clearChangeRecordSettingsFragment keeps the frame down to one child.
		transaction.add(R.id.change_settings_frame_layout, fragment);
		
		transaction.commit();
	}
	
	protected void updateUI() {
		super.updateUI();
		
		// All three rows are deselected first, so afterwards only the row of the open panel is
		// selected.
		mRecordTimeButtonLayout.setSelected(false);
		mPlayTimeButtonLayout.setSelected(false);
		mIntervalButtonLayout.setSelected(false);
		
		// While a settings panel or the circular overlay is visible, every action button is
		// hidden. The control view stays opaque for the overlay and fades to TRANSPARENT_ALPHA for
		// a panel.
		if (mChangeRecordSettingsFragment != null || mCircularControlTxtOverlay.getVisibility() == View.VISIBLE) {
			// Advanced settings/OK buttons.
			mAdvancedSettingsButton.setVisibility(View.GONE);
			mOkButton.setVisibility(View.GONE);
			
			// Menu buttons.
			mRecordButton.setVisibility(View.GONE);
			mStartPreviewButton.setVisibility(View.GONE);
			mPausePreviewButton.setVisibility(View.GONE);
			mReturnHomeButton.setVisibility(View.GONE);
			
			mControlView.setAlpha(mCircularControlTxtOverlay.getVisibility() == View.VISIBLE ? FULL_ALPHA : TRANSPARENT_ALPHA);
			
			if (mChangeRecordSettingsFragment != null) {
				   // Interval is the fallback: any child that is neither the record-time nor the
				   // play-time panel marks the interval row.
				   if (mChangeRecordSettingsFragment instanceof ChangeRecordSettingsRecordTimeFragment) {
						mRecordTimeButtonLayout.setSelected(true);

				   } else if (mChangeRecordSettingsFragment instanceof ChangeRecordSettingsPlayTimeFragment) {
						mPlayTimeButtonLayout.setSelected(true);

					} else {
						mIntervalButtonLayout.setSelected(true);
					}
			}
		}
		else {
			// For example, connected, ready and idle shows record and start preview; connected but
			// not ready shows only return home; disconnected and idle shows only record;
			// previewing or returning home shows only pause.
			boolean isRecordReady = canStartRecordSequence();
			GenieMini genie = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
			boolean isGenieConnected = genie != null;
			boolean isGenieReturningHome = isGenieReturningHome();

			mRecordButton.setVisibility(!mIsPreviewing && !isGenieReturningHome && (isRecordReady || !isGenieConnected) ? View.VISIBLE : View.GONE);
			mStartPreviewButton.setVisibility(!mIsPreviewing && isRecordReady && isGenieConnected && !isGenieReturningHome ? View.VISIBLE : View.GONE);
			mReturnHomeButton.setVisibility(!mIsPreviewing && !isRecordReady && !isGenieReturningHome && isGenieConnected ? View.VISIBLE : View.GONE);
			mPausePreviewButton.setVisibility(mIsPreviewing || isGenieReturningHome ? View.VISIBLE : View.GONE);

			mControlView.setAlpha(FULL_ALPHA);
		}
		
		// The enabled state is set in both branches, so a record button shown while disconnected
		// is still disabled unless canStartRecordSequence is true.
		mRecordButton.setEnabled(canStartRecordSequence());
	}
	
	// Listener.
	
	interface RecordTimeLapseListener {
		/**
		 * Called when the record button is tapped, and from openRecordSessionScreen when the
		 * screen is not paused.
		 */
		public void onRecordTimeLapseButtonTapped();
	}
}
