/*
 * Drives the video-recording setup screen: it shows the sequence's speed, play time and mode,
 * opens at most one settings panel at a time as a child fragment, and chooses between the record,
 * return-home and pause buttons from the connection and motion state. Tapping a value row or
 * swiping replaces the open panel. Panels report edits through onValueChanged and closing through
 * onOkClicked, and both refresh labels and buttons. Bus events are received only between onAttach
 * and onDetach, and the host activity must implement RecordVideoListener to get record taps. Video
 * mode 2 switches the control view to its continuous type and removes the play-time row from the
 * layout and from swipe navigation.
 */
package nz.co.zenmeto.geniemini.activity.record;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsFragment;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsModeFragment;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsPlayTimeFragment;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsSpeedFragment;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.ContinuousVideoPositionUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieReadyEvent;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.PresetMovementEaseInOutUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.SystemTickEvent;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.widgets.ControlView;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.FormattingUtils;

public class RecordVideoFragment extends RecordFragment implements ChangeRecordSettingsFragment.OnChangeRecordSettingsListener {

    private static final String TAG = RecordVideoFragment.class.getSimpleName();

    /**
     * The return-home, record and pause buttons share one screen area, and updateUI shows each
     * according to the connection and motion state.
     */
    private ImageButton mReturnHomeButton;
    private Button mRecordButton;
    private ImageButton mPauseButton;

    /**
     * The settings panel currently added to the child fragment manager, or null when none is open;
     * updateUI and both swipe handlers branch on it.
     */
    private ChangeRecordSettingsFragment mChangeRecordSettingsFragment;
    private FrameLayout mChangeRecordSettingsFrameLayout;

    private RelativeLayout mSpeedButtonLayout, mPlayTimeButtonLayout, mModeButtonLayout;
    private TextView mSpeedValueTextView, mPlayTimeValueTextView;
    private ImageView mModeIconImageView;

    /**
     * All three are set true in onCreateView, and only mShowRecordButton is read here, where it
     * gates all three action buttons.
     */
    private boolean mShowPreviewButton, mShowRecordButton, mShowAdvancedSettingsButton;

    private RecordVideoListener mRecordVideoListener;

    /**
     * The host activity must implement this, or onAttach throws; it is told when recording should
     * begin.
     */
    interface RecordVideoListener {
        void onRecordVideoButtonTapped();
    }

    /**
     * The axis type travels in the argument bundle under "axis_type", so it is kept when the
     * framework re-creates the fragment.
     */
    public static RecordVideoFragment newInstance(byte axisType) {

        RecordVideoFragment recordVideoFragment = new RecordVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putByte("axis_type", axisType);
        recordVideoFragment.setArguments(bundle);

        return recordVideoFragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_record_video;
    }

    @Override
    protected String getDisplayTitle() {
        return getString(R.string.video_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null view skips all setup, so the widget fields stay null and later calls into them
        // would fail.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {


            mShowAdvancedSettingsButton = true;
            mShowPreviewButton = true;
            mShowRecordButton = true;

            mSpeedButtonLayout = (RelativeLayout) view.findViewById(R.id.speed_layout);
            mSpeedButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speedButtonClicked();
                }
            });
            mSpeedValueTextView = (TextView) view.findViewById(R.id.speed_value);

            mPlayTimeButtonLayout = (RelativeLayout) view.findViewById(R.id.play_time_layout);
            mPlayTimeButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playTimeButtonClicked();
                }
            });
            mPlayTimeValueTextView = (TextView) view.findViewById(R.id.play_time_value);

            mModeButtonLayout = (RelativeLayout) view.findViewById(R.id.mode_layout);
            mModeButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modeButtonClicked();
                }
            });
            mModeIconImageView = (ImageView) view.findViewById(R.id.mode_value_icon);

            mRecordButton = (Button) view.findViewById(R.id.record_button);
            mRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecordButtonClicked();
                }
            });

            mReturnHomeButton = (ImageButton) view.findViewById(R.id.return_home_button);
            mReturnHomeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReturnHomeClicked();
                }
            });

            mPauseButton = (ImageButton) view.findViewById(R.id.pause_preview_button);
            mPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseReturnHome();
                }
            });

            // Video mode 2 is continuous
            mMoveActiveCameraWithGenieCamera = (mSequence.getVideoMode() == 2);

            // The labels are filled before updateUI runs, so mSequence must already be set once
            // super.onCreateView returns.
            onValueChanged(mSequence);

            updateUI();

        }

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is checked here so a wrong host fails as soon as it attaches, not at the first
        // record tap.
        if (activity instanceof RecordVideoListener) {
            mRecordVideoListener = (RecordVideoListener) activity;
        } else {
            throw new ClassCastException("Activity must implement RecordVideoListener");
        }
        // Registration is paired with the unregister in onDetach, so the @Subscribe methods below
        // only run while the fragment is attached.
        BusNotificationUtils.sharedInstance().getBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRecordVideoListener = null;
        BusNotificationUtils.sharedInstance().unregister(this);
    }

    /**
     * Panels form a row of speed, play time, then mode. A left swipe moves one step right: speed
     * goes to play time, or straight to mode in mode 2 where play time is hidden, and play time
     * goes to mode. From mode nothing changes, but the swipe is still consumed because a panel is
     * open.
     */
    @Override
    protected boolean doLeftSwipe() {
        boolean returnValue = false;
        if (mChangeRecordSettingsFragment != null) {
            // We need to go to the next settings wheel
            if (mChangeRecordSettingsFragment instanceof ChangeRecordSettingsSpeedFragment) {
                if (mSequence.getVideoMode() == 2) {
                    modeButtonClicked();
                } else {
                    playTimeButtonClicked();
                }
            } else if (mChangeRecordSettingsFragment instanceof ChangeRecordSettingsPlayTimeFragment) {
                modeButtonClicked();
            }
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * The mirror of doLeftSwipe, moving one step left: mode goes to play time, or to speed in mode
     * 2, and play time goes to speed. Speed is the left end and stays put. Returns false only when
     * no panel is open, so the caller can handle the swipe.
     */
    @Override
    protected boolean doRightSwipe() {
        boolean returnValue = false;
        if (mChangeRecordSettingsFragment != null) {
            // We need to go to the next settings wheel
            if (mChangeRecordSettingsFragment instanceof ChangeRecordSettingsModeFragment) {
                if (mSequence.getVideoMode() == 2) {
                    speedButtonClicked();
                } else {
                    playTimeButtonClicked();
                }
            } else if (mChangeRecordSettingsFragment instanceof ChangeRecordSettingsPlayTimeFragment) {
                speedButtonClicked();
            }
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * In mode 2 the device is not sent back to its start when the screen starts; every other mode
     * returns it.
     */
    @Override
    protected boolean shouldReturnToStartOnStartup() {
        return mSequence.getVideoMode() != 2;
    }

    /**
     * Besides the icon, this hides the play-time row for mode 2 and shows it for every other
     * value, including unknown ones that fall to the default.
     */
    private void updateModeValue() {

        switch (mSequence.getVideoMode()) {
            case 2:
                mModeIconImageView.setImageResource(R.drawable.continuous_icon);
                mPlayTimeButtonLayout.setVisibility(View.GONE);
                break;
            case 3:
                mModeIconImageView.setImageResource(R.drawable.repeat_icon);
                mPlayTimeButtonLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                mModeIconImageView.setImageResource(R.drawable.bounce_icon);
                mPlayTimeButtonLayout.setVisibility(View.VISIBLE);
                break;
            default:
                mModeIconImageView.setImageResource(R.drawable.repeat_off_icon);
                mPlayTimeButtonLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

    private void updateSpeedValue() {
        // The speed is put through the speed_value format string and a percent sign is appended.
        mSpeedValueTextView.setText(String.format(getString(R.string.speed_value), mSequence.getSpeed()) + "%");
    }

    private void updatePlayTimeValue() {
        // The playing duration is cast to int before being formatted as a time in seconds.
        mPlayTimeValueTextView.setText(FormattingUtils.getInstance().getTimeDisplayValueFromSeconds((int) mSequence.getPlayingDuration(), true));
    }

    /**
     * The three open-panel methods share one order: remove any open panel, create the new one,
     * give it the shared sequence and this fragment as listener, add it, then refresh so the right
     * row is highlighted and the action buttons are hidden.
     */
    private void modeButtonClicked() {

        clearChangeRecordSettingsFragment();

        mChangeRecordSettingsFragment = new ChangeRecordSettingsModeFragment();
        mChangeRecordSettingsFragment.setGenieSequence(mSequence);
        mChangeRecordSettingsFragment.setOnChangeRecordSettingsListener(this);
        showChangeRecordSettingsFragment(mChangeRecordSettingsFragment);

        updateUI();

    }

    private void speedButtonClicked() {

        clearChangeRecordSettingsFragment();

        mChangeRecordSettingsFragment = new ChangeRecordSettingsSpeedFragment();
        mChangeRecordSettingsFragment.setGenieSequence(mSequence);
        mChangeRecordSettingsFragment.setOnChangeRecordSettingsListener(this);
        showChangeRecordSettingsFragment(mChangeRecordSettingsFragment);

        updateUI();

    }

    private void playTimeButtonClicked() {

        clearChangeRecordSettingsFragment();

        mChangeRecordSettingsFragment = new ChangeRecordSettingsPlayTimeFragment();
        mChangeRecordSettingsFragment.setGenieSequence(mSequence);
        mChangeRecordSettingsFragment.setOnChangeRecordSettingsListener(this);
        showChangeRecordSettingsFragment(mChangeRecordSettingsFragment);

        updateUI();

    }

    /**
     * Also hides the circular widget overlay, so opening a panel or pressing OK always leaves that
     * overlay closed. Clearing the field is what makes updateUI restore the action buttons.
     */
    private void clearChangeRecordSettingsFragment() {

        hideCircularWidgetOverlay();

        if (mChangeRecordSettingsFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mChangeRecordSettingsFragment).commit();
            mChangeRecordSettingsFragment = null;
        }

    }

    private void showChangeRecordSettingsFragment(Fragment fragment) {

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // The panel is added, not replaced, into the frame, which is why callers clear the old
        // panel first so only one panel sits there.
        ft.add(R.id.change_settings_frame_layout, fragment);
        ft.commit();

    }

    /**
     * While a panel or the circular overlay is showing, all action buttons are hidden and the
     * control view is dimmed unless it is the overlay that is showing; the open panel's row is
     * highlighted. Otherwise each button follows the state. Record shows when the device is not
     * returning home and either recording can start or no device is connected. Return-home shows
     * when a device is connected, recording cannot start, it is not returning, and the mode is not
     * 2. Pause shows only while a connected device is returning home.
     */
    @Override
    protected void updateUI() {

        super.updateUI();

        // Every row is deselected first, so at most one stays highlighted after the branch below.
        mPlayTimeButtonLayout.setSelected(false);
        mSpeedButtonLayout.setSelected(false);
        mModeButtonLayout.setSelected(false);

        if (mChangeRecordSettingsFragment != null || mCircularControlTxtOverlay.getVisibility() == View.VISIBLE) {

            mAdvancedSettingsButton.setVisibility(View.GONE);
            mOkButton.setVisibility(View.GONE);

            mRecordButton.setVisibility(View.GONE);
            mReturnHomeButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.GONE);

            mControlView.setAlpha((mCircularControlTxtOverlay.getVisibility() == View.VISIBLE ? FULL_ALPHA : TRANSPARENT_ALPHA));

            if (mChangeRecordSettingsFragment != null) {
                if (mChangeRecordSettingsFragment instanceof ChangeRecordSettingsPlayTimeFragment) {
                    mPlayTimeButtonLayout.setSelected(true);
                } else if (mChangeRecordSettingsFragment instanceof ChangeRecordSettingsSpeedFragment) {
                    mSpeedButtonLayout.setSelected(true);
                } else {
                    mModeButtonLayout.setSelected(true);
                }
            }

        } else {

            boolean atHome = canStartRecordSequence();
            boolean returningHome = isGenieReturningHome();
            // No connected device for this axis type counts as disconnected, which lets the record
            // button show even though the device state is unknown.
            GenieMini genie = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
            boolean connected = genie != null;

            mRecordButton.setVisibility((mShowRecordButton && !returningHome && (atHome || !connected) ? View.VISIBLE : View.GONE));
            mReturnHomeButton.setVisibility((mShowRecordButton && !returningHome && !atHome && connected && mSequence.getVideoMode() != 2 ? View.VISIBLE : View.GONE));
            mPauseButton.setVisibility((mShowRecordButton && returningHome && !atHome && connected ? View.VISIBLE : View.GONE));

            mControlView.setAlpha(FULL_ALPHA);

        }
        // Applied in both branches, so a hidden record button still has the right enabled state
        // when it reappears.
        mRecordButton.setEnabled(canStartRecordSequence());
    }

    @Override
    public void onRecordButtonClicked() {
        // Without an attached activity the tap is ignored entirely, including the base class
        // handling.
        if (mRecordVideoListener != null) {
            super.onRecordButtonClicked();
            mRecordVideoListener.onRecordVideoButtonTapped();
        }
    }

    @Override
    protected void setupSequence() {
        // The base class may rebuild the sequence, so the labels and control type are refreshed
        // from it afterwards.
        super.setupSequence();
        onValueChanged(mSequence);
    }

    // OnChangeRecordSettingsListener

    @Override
    public void onValueChanged(GenieSequence sequence) {
        updatePlayTimeValue();
        updateSpeedValue();
        updateModeValue();
        if (sequence.getVideoMode() == 2) {
            mControlView.setControlType(ControlView.ControlType.Continuous);
        } else {
            mControlView.setControlType(ControlView.ControlType.Normal);
        }
    }

    @Override
    protected void setupTouchViews(View view) {
        // No touch views in this fragment
    }

    /**
     * Closing the panel and refreshing brings back the action buttons that updateUI hid while it
     * was open.
     */
    @Override
    public void onOkClicked() {
        clearChangeRecordSettingsFragment();
        updateUI();
    }

    @Override
    public void onMoreInfoClicked() {
        // Forwarded only when the base class listener is set, with the fixed value 1.
        if (mListener != null) {
            mListener.onMoreInfoTapped(1);
        }
    }

    // END OnChangeRecordSettingsListener

    // RecordFragment

    @Override
    protected void onGenieStatusUpdate() {
        // Only the record button's enabled state is refreshed here, not the visibility of the
        // buttons.
        super.onGenieStatusUpdate();
        mRecordButton.setEnabled(canStartRecordSequence());
    }

    @Override
    protected void openRecordSessionScreen() {
        // Suppressed while paused, so status changes during a pause do not move the activity into
        // recording.
        if (!mPaused && mRecordVideoListener != null) {
            mRecordVideoListener.onRecordVideoButtonTapped();
        }
    }

    @Override
    public void onMoreInfo(View view) {
        super.onMoreInfo(view);
    }

    // END RecordFragment

    // Otto

    @Subscribe
    public void movementEaseInUpdated(final PresetMovementEaseInOutUpdatedEvent movementEaseInUpdatedEvent) {
        onValueChanged(mSequence);
    }

    @Subscribe
    public void onGenieStatusUpdatedEvent(final GenieStatusUpdatedEvent genieStatusUpdatedEvent) {
        onGenieStatusUpdate();
    }

    @Subscribe
    public void onContinuousVideoPositionUpdatedEvent(final ContinuousVideoPositionUpdatedEvent continuousVideoPositionUpdatedEvent) {
        // Moves the camera icon to the reported position and from then on keeps it following the
        // device.
        mControlView.setActiveCameraIconPosition(continuousVideoPositionUpdatedEvent.getNewPosition());
        mMoveActiveCameraWithGenieCamera = true;
    }

    @Subscribe
    public void onGenieReadyEvent(final GenieReadyEvent genieReadyEvent) {
        // Only mode 2 makes the camera icon follow the device once it reports ready.
        if (mSequence.getVideoMode() == 2) {
            mMoveActiveCameraWithGenieCamera = true;
        }
    }

    @Subscribe
    public void onSystemTick(final SystemTickEvent systemTickEvent) {
        // Each bus tick is passed to the base class tick handling.
        super.onSystemTick();
    }

    // END Otto
}
