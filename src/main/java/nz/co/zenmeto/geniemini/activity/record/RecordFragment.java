/*
 * Base for the time-lapse and video recording setup screens: it builds one axis's control widget,
 * binds it to the shared sequence for the current recording mode, and keeps the widget and the
 * connected Genie device in step. Dragging the start or end marker rewrites the sequence through
 * setupSequence, and dragging the active icon drives the hardware through startGuiHardwareSync.
 * Device status updates move the actual-camera icon and can jump straight to the session screen.
 * Each onSystemTick call re-requests progress after 2 s without an update and tracks whether the
 * angle has stalled.
 */
package nz.co.zenmeto.geniemini.activity.record;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.Date;

import nz.co.zenmeto.geniemini.GenieTypes;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.BleGenieBaseFragment;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattTask;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.widgets.ControlView;
import nz.co.zenmeto.geniemini.ui.widgets.PanningCircularControlView;
import nz.co.zenmeto.geniemini.ui.widgets.TiltingCircularControlView;
import nz.co.zenmeto.geniemini.ui.widgets.TrackingControlView;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;
import nz.co.zenmeto.geniemini.utils.GenieTimeLapseConstraintUtils;
import nz.co.zenmeto.geniemini.utils.GenieVideoConstraintUtils;
import nz.co.zenmeto.geniemini.utils.ModuloUtils;

public abstract class RecordFragment extends BleGenieBaseFragment {
	private static final String TAG = RecordFragment.class.getSimpleName();

	/**
	 * Alpha levels kept for subclasses; nothing in this class reads them.
	 */
	protected static final float FULL_ALPHA = 1;
	protected static final float TRANSPARENT_ALPHA = 0.05f;
	/**
	 * Milliseconds, because onSystemTick compares it with differences between Date.getTime values.
	 */
	private static final long MAXIMUM_PROGRESS_UPDATE_INTERVAL = 2000;

	protected Listener mListener;

	protected FrameLayout mCircularControlLayout;
	protected RelativeLayout mCircularControlTxtOverlay;
	protected ImageButton mAdvancedSettingsButton;
	protected Button mOkButton;
	protected ControlView mControlView;
	protected byte mAxisType;
    public static final String ARG_AXIS_TYPE = "axis_type";

	// Data Members
	protected GenieSequence mSequence = null;
	/**
	 * Time in ms of the last progress request or status update; onSystemTick measures against it.
	 */
	protected long mLastGenieUpdateTime;
	/**
	 * Stays false, with the widget disabled, from view creation until the first
	 * onGenieStatusUpdate.
	 */
	protected boolean mReady;
	protected boolean mPaused;
	/**
	 * Becomes true on the third consecutive tick that finds the same angle. For example, with
	 * angles 90, 90, 90 and a previous angle of 0: tick one differs, tick two sets
	 * mOverrideDrivingLastSame, and tick three sets this. It lets canStartRecordSequence skip the
	 * idle check.
	 */
	protected boolean mOverrideDriving = false;
	protected boolean mOverrideDrivingLastSame = false;
	/**
	 * Holds 123456 after a tick with no device, so the next tick that has a device is unlikely to
	 * match.
	 */
	protected long mLastAbsoluteAngle = 0;
	/**
	 * While true, status updates also move the active icon; a drag of that icon or a detected
	 * mismatch in startGuiHardwareSync clears it.
	 */
	protected boolean mMoveActiveCameraWithGenieCamera = false;
	/**
	 * Chooses, in onReturnHomeClicked, between the device's own return-home and an icon reset
	 * followed by a hardware sync.
	 */
	protected boolean mShouldUseReturnHome = true;

	/**
	 * The host activity must implement this; onAttach throws ClassCastException otherwise.
	 */
	interface Listener {
		public void onAdvancedSettingsTapped(int recordingMode);
		public void onMoreInfoTapped(int recordingMode);
		public void onOkTapped();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view != null) {
            // getArguments must be non-null here; a missing axis type falls back to 0, which means
            // pan.
            mAxisType = getArguments().getByte(ARG_AXIS_TYPE, (byte) 0);
			mShouldUseReturnHome = true;

			mAdvancedSettingsButton = (ImageButton) view.findViewById(R.id.advanced_settings_button);
			mAdvancedSettingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mSequence is assigned further down in this method, so it is set before any
					// click can arrive.
					if (mListener != null)
						mListener.onAdvancedSettingsTapped(mSequence.getRecordingMode());
				}
			});

			mOkButton = (Button) view.findViewById(R.id.ok_button);
			mOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.onOkTapped();
				}
			});

            Button moreInfoButton = (Button) view.findViewById(R.id.btnMoreInfo);
            moreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreInfo(v);
                }
            });

			mCircularControlTxtOverlay = (RelativeLayout) view.findViewById(R.id.widgetOverlayTxtLay);
			mCircularControlLayout = (FrameLayout) view.findViewById(R.id.widgetLay);

			// Axis type 1 is tilt, 2 is track, anything else is pan
			switch (mAxisType) {
				case 1:
					// Each axis type has its own view id in the layout, and only the chosen view
					// is made visible.
					mControlView = (TiltingCircularControlView) view.findViewById(R.id.tilting_control_view);
					break;
				case 2:
					mControlView = (TrackingControlView) view.findViewById(R.id.tracking_control_view);
					break;
				default:
					mControlView = (PanningCircularControlView) view.findViewById(R.id.panning_control_view);
			}

			mControlView.setVisibility(View.VISIBLE);

			// Moving either end marker recomputes the sequence's direction, offset and distance.
			mControlView.setOnEndDogPositionChangedListener(new ControlView.OnPositionPhaseChangedListener() {
				@Override
				public void onPositionChanged() {
					setupSequence();
				}
			});

			mControlView.setOnStartDogPositionChangedListener(new ControlView.OnPositionPhaseChangedListener() {
				@Override
				public void onPositionChanged() {
                    setupSequence();
				}
			});

            // A drag of the active icon puts the user in control: it turns off return-home and
            // icon following, then drives the device to the icon's angle.
            mControlView.setOnActiveCameraIconPositionChangedListener(new ControlView.OnPositionPhaseChangedListener() {
				@Override
				public void onPositionChanged() {
					mShouldUseReturnHome = false;
					mMoveActiveCameraWithGenieCamera = false;
					startGuiHardwareSync();
				}
			});

			mControlView.setOnSpinnerOverlayLifeCycleEventListener(new ControlView.OnControlOverlayLifeCycleEventListener() {
				@Override
				public void onDisappear() {
					mCircularControlTxtOverlay.setVisibility(View.GONE);
					updateUI();
				}

				@Override
				public void onAppear() {
					// Positions the text overlay at the vertical screen position just below the
					// widget's direction text, sized to the widget's container.
					int location[] = mControlView.getLocationOnScreenUnderDirectionText();

					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							mCircularControlLayout.getWidth(),
							mCircularControlLayout.getHeight());
					params.setMargins(0, location[1], 0, 0);
					mCircularControlTxtOverlay.setLayoutParams(params);
					mCircularControlTxtOverlay.setVisibility(View.VISIBLE);
					updateUI();
				}
			});

			// Use the shared sequence for the current recording mode
			mSequence = this instanceof RecordTimeLapseFragment ?
					GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence() :
					GenieSequenceUtils.sharedInstance().getCurrentVideoGenieSequence();

			// The shared sequence's angle offset is reset to 0 each time the view is created.
			mSequence.setAngleOffset(0f);

			mControlView.initWithSequence(mSequence);
			// Starting the timer and requesting progress right away makes the first tick count its
			// 2 s from view creation.
			mLastGenieUpdateTime = new Date().getTime();
			updateReadyState(false);

			requestProgressUpdate();
		}

		return view;
	}

	protected void hideCircularWidgetOverlay() {
		mControlView.hideSpinnerOverlay();
	}

	protected void updateUI() {
		// With more than one axis connected, the advanced settings button is swapped for OK.
		if (GenieService.getInstance().getNumberOfAxesConnected() > 1) {
			mAdvancedSettingsButton.setVisibility(View.GONE);
			mOkButton.setVisibility(View.VISIBLE);
		} else {
			mAdvancedSettingsButton.setVisibility(View.VISIBLE);
			mOkButton.setVisibility(View.GONE);
		}
	}

	protected void returnGenieToStart() {
		final GenieMini genieMini = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
		if (genieMini != null) {
			GenieGattTask.Listener returningToStartSequenceListener = new GenieGattTask.Listener() {
				@Override
				public void onSequenceTaskSuccessfullyCompleted() {
					// After the reset-to-start completes, the actual-camera icon is put at 0 and
					// the active icon's angle is pushed back to the hardware.
					mControlView.setActualCameraIconPosition(0f);
					startGuiHardwareSync();
				}

				@Override
				public void onSequenceTaskFailed() {
				}
			};
			genieMini.getStatus().resetToStartIfNeeded(returningToStartSequenceListener);
		}
	}

	protected void setActiveCameraToGenieActualCamera() {
		GenieMini mini = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
		if (mini != null)
			mControlView.setActiveCameraIconPosition(mini.getStatus().mAbsoluteAngle);
	}

	protected boolean doLeftSwipe() {
		return false;
	}

	protected boolean doRightSwipe() {
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (Listener) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement RecordFragment.Listener");
		}
	}

	protected void resetHomePosition() {
		GenieMini mini = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
		// Home is re-marked only when the device is not in a session; onDetach calls this so that
		// leaving the screen does not disturb a running recording.
		if (mini != null && !mini.getStatus().getGenieSequenceStatus().isInSession()) {
			mini.resetGenieMiniAsHomeIfNotInSession(null);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		resetHomePosition();
		mListener = null;
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onPause() {
		super.onPause();
		mPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		mPaused = false;

		// If the Genie is not currently connected then hide the passive icon.

		GenieMini connectedMini = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
		if (connectedMini == null)
			mControlView.setDrawPassiveCameraIcon(false);
	}

	protected void onRecordButtonClicked() {
		mShouldUseReturnHome = true;
	}

	/**
	 * The timestamp is updated even when no device is connected, so a missing device is retried at
	 * most once per 2 s tick window.
	 */
	protected void requestProgressUpdate() {
		long now = new Date().getTime();
		GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
		Log.i(TAG, "Requesting Progress update");
		GenieMini genieMini = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
		if (genieMini != null) {
			genieMini.requestProgressUpdate(new GenieService.ResponseCallback() {
				@Override
				public void onResponse(byte[] data, Object extra) {
					Log.i(TAG, "Requesting Progress update, Got Response!");
				}
			});
		}
		mLastGenieUpdateTime = now;
	}

	protected void onSystemTick() {
		long now = new Date().getTime();

		GenieMini mini = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);

		// For example, with the last update at 10,000 ms and now at 12,500, diff is 2,500 > 2,000,
		// so progress is requested; a diff of exactly 2,000 is not.
		long diff = now - mLastGenieUpdateTime;
		if (diff > MAXIMUM_PROGRESS_UPDATE_INTERVAL) {
			requestProgressUpdate();
		}

		if (mini != null && mini.getStatus().mAbsoluteAngle == mLastAbsoluteAngle) {
			Log.i(TAG, "Set OverrideDriving to true");
			if (mOverrideDrivingLastSame)
				mOverrideDriving = true;
			mOverrideDrivingLastSame = true;
		} else {
			Log.i(TAG, "Set OverrideDriving to false");
			mOverrideDrivingLastSame = false;
			mOverrideDriving = false;
		}

		mLastAbsoluteAngle = mini != null ? mini.getStatus().mAbsoluteAngle : 123456;
	}

	protected void updateReadyState(boolean isReady) {
		mReady = isReady;
		mControlView.setEnabled(mReady);
	}

	protected void onReturnHomeClicked() {
		// The device's return-home is used only when it is still allowed, the icon is not
		// following the hardware, and the active icon is already at the start; otherwise the icon
		// snaps to the start and the hardware follows it.
		if (!mShouldUseReturnHome || mMoveActiveCameraWithGenieCamera || !mControlView.isActiveCameraAtStart()) {
			Log.i(TAG, "onReturnHomeClicked,   syncPosition");
			mControlView.setActiveCameraPositionToStart();
			startGuiHardwareSync();
		} else {
			Log.i(TAG, "onReturnHomeClicked,   startReturnHome");
			startReturnHome();
		}

		// Later presses take the sync path until onRecordButtonClicked or a fresh view sets this
		// back to true.
		mShouldUseReturnHome = false;
	}

	protected abstract boolean shouldReturnToStartOnStartup();
	protected abstract void setupTouchViews(View view);
	protected abstract void openRecordSessionScreen();

	protected void pauseReturnHome() {
		GenieMini genie = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
		if (genie != null) {
			genie.pauseReturnHome();
			updateUI();
		}
	}

	protected boolean isGenieReturningHome() {
		GenieMini genie = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
		// Returning home is inferred from three conditions together: not recording, mProgressState
		// equal to 1, and the active icon at the start.
		return (genie != null) ? !genie.getStatus().mRecording
				&& genie.getStatus().mProgressState == 1
				&& mControlView.isActiveCameraAtStart() : false;
	}

	protected boolean canStartRecordSequence() {
		GenieMini mini = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
		boolean isActiveCameraInSync = mControlView.isActivePassiveCamerasInSync();
		boolean isCameraAtStart = mControlView.isActiveCameraAtStart();
		boolean isGenieNotNull = mini != null;
		boolean isGenieIdle = mini != null ? mini.getStatus().isGenieIdle() : false;

		Log.i(TAG, "canStartRecordSequence called results are,  isActiveCameraInSync: " + isActiveCameraInSync +
				"   isCameraAtStart: " + isCameraAtStart +
				"   isGenieNotNull:" + isGenieNotNull +
				"   isGenieIdle:" + isGenieIdle + "   overrideDriving:" + mOverrideDriving);

		// True only when the icons are in sync, the active icon is at the start, and the device is
		// idle or override driving is set. With no device, isGenieIdle is false, so only override
		// driving can allow a start.
		return !(!isActiveCameraInSync || !isCameraAtStart || (!mOverrideDriving && !isGenieIdle));
	}

	protected void setupSequence() {
		float distanceCircle = mControlView.getDistanceBetweenStartAndEnd();
		float offset = mControlView.getStartPosition();

		// Direction and offset are written for every axis; only the distance handling depends on
		// the axis type.
		mSequence.setDirectionForAxisType(mControlView.isClockWise(), mAxisType);
		mSequence.setOffsetForAxisType(offset, mAxisType);

		// Pan axis (0) applies the recording mode constraints; time-lapse is mode 0
		if (mAxisType == 0) {
			if (mSequence.getRecordingMode() == 0)
				GenieTimeLapseConstraintUtils.updateGenieSequenceWithNewAngle(mSequence, distanceCircle);
			else
				GenieVideoConstraintUtils.updateGenieSequenceWithNewAngle(mSequence, distanceCircle);
		} else {
			// Non-pan axes store the raw widget distance without applying any mode constraints.
			mSequence.setDistanceForAxisType(distanceCircle, mAxisType);
		}
	}

	protected void startReturnHome() {
		Log.i(TAG, "startReturnHome called");
		GenieService genieService = GenieService.getInstance();
		GenieMini mini = genieService.getConnectedActiveGenieMiniForAxisType(mAxisType);
		if (mini != null) {
			mini.returnHome();
		}
	}

	protected void startGuiHardwareSync() {
		GenieService genieService = GenieService.getInstance();
		GenieMini mini = genieService.getConnectedActiveGenieMiniForAxisType(mAxisType);
		// The active icon should be in the same place as the passive icon.
		if (mini != null) {
			// Both angles are truncated to whole degrees, then compared modulo 360 with a
			// tolerance of 2.0; a live move is sent only when they differ.
			int hardwareAngle = (int)mini.getStatus().mAbsoluteAngle;
			int iconAngle = (int)mControlView.getActivePositionForCameraSync();
			if (!ModuloUtils.equalsByModulo(hardwareAngle, iconAngle, 360, 2.0)) {
				mMoveActiveCameraWithGenieCamera = false;
				Log.i(TAG, "startGuiHardwareSync,  cameraIconAngle: " + iconAngle);
				Log.i(TAG, "startGuiHardwareSync,  cameraHardwareAngle: " + hardwareAngle);
				Log.i(TAG, "startGuiHardwareSync,  Live move to Absolute Angle: " + iconAngle);
				// The icon angle is narrowed to short for the device command, with no completion
				// callback.
				mini.liveMoveToAbsoluteAngle((short) iconAngle, null);
			}
		}
	}

	protected void onGenieStatusUpdate() {
		Log.i(TAG, "onGenieStatusUpdate for AxisType: " + GenieTypes.AxisType.asString(mAxisType));
		// Any status update enables the widget and resets the progress timer, so onSystemTick does
		// not re-request while updates keep arriving.
		updateReadyState(true);

		mLastGenieUpdateTime = new Date().getTime();

        GenieService genieService = GenieService.getInstance();
        // Unlike the rest of this class, this lookup uses getActiveGenieMiniForAxisType rather
        // than the connected-only variant.
        GenieMini genieForAxis = genieService.getActiveGenieMiniForAxisType(mAxisType);
        if (genieForAxis != null) {
	        Log.i(TAG, "onGenieStatusUpdate got Genie Which is PlatformType: "
					+ GenieTypes.GeniePlatform.asString(genieForAxis.getStatus().mPlatformType)
					+ " and has AbsoluteAngle: "
					+ genieForAxis.getStatus().mAbsoluteAngle);

					mControlView.setActualCameraIconPosition(genieForAxis.getStatus().mAbsoluteAngle);
	        mControlView.setDrawPassiveCameraIcon(true);

	        if (mMoveActiveCameraWithGenieCamera) {
		        mControlView.setActiveCameraIconPosition(genieForAxis.getStatus().mAbsoluteAngle);
	        }

	        // If the sequence is not finished and if recording is on then go directly to the record session screen.
	        if (!genieForAxis.getStatus().getGenieSequenceStatus().checkSequenceFinished() && genieForAxis.getStatus().mRecording) {
		        Log.i(TAG, "onGenieStatusUpdate, OpenRecordSessionScreen");
		        openRecordSessionScreen();
	        }

	        // Runs on every update for a found device, so the button swap follows changes in the
	        // number of connected axes.
	        updateUI();
        }
	}

	protected void onMoreInfo(View view) {
		if (mListener != null) {
			// Forwards the current sequence's recording mode; RecordActivity treats 0 as
			// time-lapse.
			mListener.onMoreInfoTapped(mSequence.getRecordingMode());
		}
	}
}
