/*
 * Drives the multi-axis video record screen on top of the RecordMultiAxesFragment base class,
 * which supplies mSequence, the axes items and the advanced-settings button. Rows show speed, play
 * time and a mode icon read from mSequence, and the video mode also decides whether the play-time
 * row appears. Tapping a row opens one settings editor as a child fragment; the editor writes to
 * the sequence and calls onValueChanged, and onOkClicked closes it. updateUI hides the action
 * buttons while an editor is open and otherwise shows them according to three flags. The record
 * tap is forwarded to the host activity.
 */
package nz.co.zenmeto.geniemini.activity.record.multiaxes;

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
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.PresetMoveShootDelayUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.PresetMovementEaseInOutUpdatedEvent;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;

public class RecordMultiAxesVideoFragment extends RecordMultiAxesFragment implements ChangeRecordSettingsFragment.OnChangeRecordSettingsListener {

    private static final String TAG = RecordMultiAxesVideoFragment.class.getSimpleName();

    private Button mRecordButton;
    private RelativeLayout mSpeedButtonLayout;
    private TextView mSpeedValueTextView;
    private RelativeLayout mPlayTimeButtonLayout;
    private TextView mPlayTimeValueTextView;
    private RelativeLayout mModeButtonLayout;
    private ImageView mModeIconImageView;
    private ImageButton mReturnHomeButton;

    private FrameLayout mChangeRecordSettingsFrameLayout;
    private ChangeRecordSettingsFragment mChangeRecordSettingsFragment;

    /**
     * All three are set true in onCreateView, and updateUI reads them only when no editor is open:
     * the first sets advanced-settings visibility, and the third sets record and, together with
     * the mode, return home.
     */
    private boolean mShowAdvancedSettingsButton;
    private boolean mShowPreviewButton;
    private boolean mShowRecordButton;

    /**
     * Implemented by the host activity; onAttach casts the activity to it.
     */
    interface RecordMultiAxesVideoListener {
        void onRecordVideoButtonTapped();
    }

    private RecordMultiAxesVideoListener mRecordMultiAxesVideoListener;

    public static RecordMultiAxesVideoFragment newInstance() {
        RecordMultiAxesVideoFragment fragment = new RecordMultiAxesVideoFragment();
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_record_video_multi_axes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // Set before the updateUI call below, so the first pass already sees them.
            mShowAdvancedSettingsButton = true;
            mShowPreviewButton = true;
            mShowRecordButton = true;

            mSpeedButtonLayout = (RelativeLayout) view.findViewById(R.id.speed_layout);
            mSpeedButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speedButtonClicked();
                }
            });
            mSpeedValueTextView = (TextView) view.findViewById(R.id.speed_value);

            mPlayTimeButtonLayout = (RelativeLayout) view.findViewById(R.id.play_time_layout);
            mPlayTimeButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playTimeButtonClicked();
                }
            });
            mPlayTimeValueTextView = (TextView) view.findViewById(R.id.play_time_value);

            mModeButtonLayout = (RelativeLayout) view.findViewById(R.id.mode_layout);
            mModeButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    modeButtonClicked();
                }
            });
            mModeIconImageView = (ImageView) view.findViewById(R.id.mode_value_icon);

            mRecordButton = (Button) view.findViewById(R.id.record_button);
            mRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRecordButtonClicked();
                }
            });

            mReturnHomeButton = (ImageButton) view.findViewById(R.id.return_home_button);
            mReturnHomeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnToStart();
                }
            });

            // Fills the labels and mode icon, and sets play-time row visibility from the video
            // mode, before updateUI sets the buttons.
            onValueChanged(mSequence);
            updateUI();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies button visibility on resume, since return home depends on the current video
        // mode.
        updateUI();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails at attach time with a ClassCastException if the host lacks the
            // listener.
            mRecordMultiAxesVideoListener = (RecordMultiAxesVideoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement RecordVideoListener");
        }

        // Registered here and unregistered in onDetach, so the @Subscribe handlers only run while
        // attached.
        BusNotificationUtils.sharedInstance().getBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRecordMultiAxesVideoListener = null;
        BusNotificationUtils.sharedInstance().unregister(this);
    }

    private void updateModeValue() {
        // Mode 2 shows continuous_icon and hides the play-time row; 3 shows repeat_icon, 4 shows
        // bounce_icon, and any other value shows repeat_off_icon, all with the row visible.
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
        String displayValue = "";
        // The speed is formatted through speed_value and a literal percent sign is appended after
        // it.
        displayValue += String.format(getString(R.string.speed_value), mSequence.getSpeed());
        displayValue += "%";

        mSpeedValueTextView.setText(displayValue);
    }

    private void updatePlayTimeValue() {
        // The cast applies before the division, so 75.5 gives 1 minute and 15.5 seconds, with the
        // minutes dropped under 60; seconds use play_time_value_secs.
        int playTimeMinutes = (int) mSequence.getPlayingDuration() / 60;
        float playTimeSeconds = mSequence.getPlayingDuration() - (playTimeMinutes * 60.0f);
        String displayValue = "";
        displayValue += playTimeMinutes > 0 ? String.format(getString(R.string.play_time_value_mins), playTimeMinutes) : "";
        displayValue += String.format(getString(R.string.play_time_value_secs), playTimeSeconds);
        mPlayTimeValueTextView.setText(displayValue);
    }

    private void modeButtonClicked() {
        // Clearing first leaves at most one editor in the frame; updateUI runs after the field is
        // set so the mode row is highlighted.
        clearChangeRecordSettingsFragment();
        mChangeRecordSettingsFragment = new ChangeRecordSettingsModeFragment();
        mChangeRecordSettingsFragment.setGenieSequence(mSequence);
        mChangeRecordSettingsFragment.setOnChangeRecordSettingsListener(this);
        showChangeRecordSettingsFragment(mChangeRecordSettingsFragment);
        updateUI();
    }

    private void speedButtonClicked() {
        // Same steps as the mode row, with the speed editor.
        clearChangeRecordSettingsFragment();
        mChangeRecordSettingsFragment = new ChangeRecordSettingsSpeedFragment();
        mChangeRecordSettingsFragment.setGenieSequence(mSequence);
        mChangeRecordSettingsFragment.setOnChangeRecordSettingsListener(this);
        showChangeRecordSettingsFragment(mChangeRecordSettingsFragment);
        updateUI();
    }

    private void playTimeButtonClicked() {
        // Same steps as the mode row, with the play-time editor.
        clearChangeRecordSettingsFragment();
        mChangeRecordSettingsFragment = new ChangeRecordSettingsPlayTimeFragment();
        mChangeRecordSettingsFragment.setGenieSequence(mSequence);
        mChangeRecordSettingsFragment.setOnChangeRecordSettingsListener(this);
        showChangeRecordSettingsFragment(mChangeRecordSettingsFragment);
        updateUI();
    }

    private void clearChangeRecordSettingsFragment() {
        // The axes items are hidden even with no editor open; each caller follows with updateUI,
        // which shows them again once the field is null.
        hideGenieAxesItems();
        if (mChangeRecordSettingsFragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            // commit() only schedules the removal; the field is nulled at once so updateUI treats
            // the editor as gone.
            fragmentManager.beginTransaction().remove(mChangeRecordSettingsFragment).commit();
            mChangeRecordSettingsFragment = null;
        }
    }

    private void showChangeRecordSettingsFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.change_settings_frame_layout, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void updateUI() {
        super.updateUI();

        // Every row is deselected first, so at most one is highlighted afterwards.
        mPlayTimeButtonLayout.setSelected(false);
        mSpeedButtonLayout.setSelected(false);
        mModeButtonLayout.setSelected(false);

        if (mChangeRecordSettingsFragment != null) {
            mAdvancedSettingsButton.setVisibility(View.GONE);
            mRecordButton.setVisibility(View.GONE);
            mReturnHomeButton.setVisibility(View.GONE);

            hideGenieAxesItems();

            if (mChangeRecordSettingsFragment != null) {
                // The final else covers any other editor type, which from the click handlers is
                // only the mode editor.
                if (mChangeRecordSettingsFragment instanceof ChangeRecordSettingsPlayTimeFragment) {
                    mPlayTimeButtonLayout.setSelected(true);
                } else if (mChangeRecordSettingsFragment instanceof ChangeRecordSettingsSpeedFragment) {
                    mSpeedButtonLayout.setSelected(true);
                } else {
                    mModeButtonLayout.setSelected(true);
                }
            }
        } else {
            mAdvancedSettingsButton.setVisibility(mShowAdvancedSettingsButton ? View.VISIBLE : View.GONE);
            // mShowRecordButton gates both the record button and, on the next line, return home.
            mRecordButton.setVisibility(!mShowRecordButton ? View.GONE : View.VISIBLE);
            // As the single-axis screen, continuous mode has no start to return to.
            mReturnHomeButton.setVisibility(mShowRecordButton && mSequence.getVideoMode() != 2 ? View.VISIBLE : View.GONE);

            showGenieAxesItems();
        }
    }

    /**
     * After onDetach the listener is null and the tap does nothing.
     */
    public void onRecordButtonClicked() {
        if (mRecordMultiAxesVideoListener != null) {
            mRecordMultiAxesVideoListener.onRecordVideoButtonTapped();
        }
    }

    @Override
    public void onValueChanged(GenieSequence sequence) {
        updatePlayTimeValue();
        updateSpeedValue();
        updateModeValue();
    }

    @Override
    public void onOkClicked() {
        // Once the field is null, updateUI restores the action buttons and the axes items.
        clearChangeRecordSettingsFragment();
        updateUI();
    }

    @Override
    public void onMoreInfoClicked() {
        if (mListener != null) {
            // Passes 1 here, where the time-lapse screen passes 0.
            mListener.onMoreInfoTapped(1);
        }
    }

    @Override
    protected void onGenieStatusUpdate() {
        // No preview state is kept on this screen, so a status update only gets the base class
        // behaviour.
        super.onGenieStatusUpdate();
    }

    @Override
    public void onMoreInfo(View view) {
        super.onMoreInfo(view);
    }

    @Subscribe
    public void movementEaseInUpdated(PresetMovementEaseInOutUpdatedEvent movementEaseInUpdatedEvent) {
        // Ease in/out and move-shoot delay changes arrive on the bus, and the labels are refreshed
        // from mSequence.
        onValueChanged(mSequence);
    }

    @Subscribe
    public void moveShootDelayUpdated(PresetMoveShootDelayUpdatedEvent moveShootDelayUpdatedEvent) {
        onValueChanged(mSequence);
    }

    @Subscribe
    public void onGenieStatusUpdatedEvent(GenieStatusUpdatedEvent genieStatusUpdatedEvent) {
        // Bus status events go to the base class handling through this override.
        onGenieStatusUpdate();
    }
}
