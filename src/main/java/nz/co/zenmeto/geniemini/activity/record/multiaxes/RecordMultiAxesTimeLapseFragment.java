/*
 * Drives the multi-axis time-lapse record screen on top of the RecordMultiAxesFragment base class,
 * which supplies mSequence, the connected panning Genie, the axes items and the advanced-settings
 * button. Three rows show record time, play time and interval read from mSequence. Tapping a row
 * opens one settings editor as a child fragment; the editor writes to the sequence and calls back
 * onValueChanged, and onOkClicked closes it. A preview runs on the panning Genie, and
 * mIsPreviewing plus the open-editor field decide which buttons updateUI shows. Bus events are
 * received only between onAttach and onDetach.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.record.RecordTimeLapseFragment;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsFragment;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsIntervalFragment;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsPlayTimeFragment;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsRecordTimeFragment;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.GenieReadyEvent;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.PresetMoveShootDelayUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.PresetMovementEaseInOutUpdatedEvent;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;

public class RecordMultiAxesTimeLapseFragment extends RecordMultiAxesFragment implements ChangeRecordSettingsFragment.OnChangeRecordSettingsListener {

    private static final String TAG = RecordMultiAxesTimeLapseFragment.class.getSimpleName();

    private Button mRecordButton;
    private RelativeLayout mRecordTimeButtonLayout;
    private TextView mRecordTimeValueTextView;
    private ImageButton mPausePreviewButton;
    private ImageButton mStartPreviewButton;
    private ImageButton mReturnHomeButton;
    private RelativeLayout mPlayTimeButtonLayout;
    private TextView mPlayTimeValueTextView;
    private RelativeLayout mIntervalButtonLayout;
    private TextView mIntervalValueTextView;
    /**
     * Set only after startPreview succeeds. Cleared by stopPreview when a panning Genie is
     * connected, or by a status update that reports the preview finished; updateUI swaps the pause
     * button against record, preview and home on this flag.
     */
    private boolean mIsPreviewing;

    private FrameLayout mChangeRecordSettingsFrameLayout;
    /**
     * The single open settings editor, or null. While it is non-null, updateUI hides the action
     * buttons and highlights the matching row; the click handlers replace it rather than stack a
     * second one.
     */
    private ChangeRecordSettingsFragment mChangeRecordSettingsFragment;

    /**
     * Implemented by the host activity; onAttach casts the activity to it.
     */
    interface RecordMultiAxesTimeLapseListener {
        void onRecordTimeLapseButtonTapped();
    }

    private RecordMultiAxesTimeLapseListener mRecordMultiAxesTimeLapseListener;

    public static RecordMultiAxesTimeLapseFragment newInstance() {
        RecordMultiAxesTimeLapseFragment fragment = new RecordMultiAxesTimeLapseFragment();
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_record_timelapse_multi_axes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates getLayoutResourceId(); if it returns null, no view is wired and
        // the labels are not filled.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            mRecordButton = (Button) view.findViewById(R.id.record_button);
            mRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRecordMultiAxesTimeLapseListener != null) {
                        mRecordMultiAxesTimeLapseListener.onRecordTimeLapseButtonTapped();
                    }
                }
            });
            mRecordTimeButtonLayout = (RelativeLayout) view.findViewById(R.id.record_time_layout);
            mRecordTimeButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordTimeButtonClicked();
                }
            });
            mRecordTimeValueTextView = (TextView) view.findViewById(R.id.record_time_value);

            mPausePreviewButton = (ImageButton) view.findViewById(R.id.pause_preview_button);
            mPausePreviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPausePreviewClicked();
                }
            });

            mReturnHomeButton = (ImageButton) view.findViewById(R.id.return_home_preview_button);
            mReturnHomeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnToStart();
                }
            });

            mPlayTimeButtonLayout = (RelativeLayout) view.findViewById(R.id.play_time_layout);
            mPlayTimeButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playTimeButtonClicked();
                }
            });
            mPlayTimeValueTextView = (TextView) view.findViewById(R.id.play_time_value);

            mIntervalButtonLayout = (RelativeLayout) view.findViewById(R.id.interval_layout);
            mIntervalButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intervalButtonClicked();
                }
            });
            mIntervalValueTextView = (TextView) view.findViewById(R.id.interval_value);

            mStartPreviewButton = (ImageButton) view.findViewById(R.id.start_preview_button);
            mStartPreviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPreview();
                }
            });

            mChangeRecordSettingsFrameLayout = (FrameLayout) view.findViewById(R.id.change_settings_frame_layout);

            // Runs only after every view is found, because the update methods write to the text
            // views and updateUI toggles all buttons; mSequence must already be set by the base
            // class at this point.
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

        // The cast fails at attach time with a ClassCastException, so a host without the listener
        // is caught before any tap.
        try {
            mRecordMultiAxesTimeLapseListener = (RecordMultiAxesTimeLapseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement RecordSessionTimeLapseFragment"
                    + ".RecordSessionTimeLapseListener");
        }

        // Registered here and unregistered in onDetach, so the @Subscribe handlers below only run
        // while attached.
        BusNotificationUtils.sharedInstance().getBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the record tap becomes a no-op through the null check in its click handler.
        mRecordMultiAxesTimeLapseListener = null;
        BusNotificationUtils.sharedInstance().unregister(this);
    }

    /**
     * As the single-axis screen, through the connected panning Genie, which drives the linked axis.
     */
    private void startPreview() {
        // The screen switches to the previewing state only if a panning Genie is connected and
        // startPreviewOnGenie returns true; otherwise the buttons stay as they are.
        GenieMini genie = getConnectedPanningGenie();
        if (genie != null && RecordTimeLapseFragment.startPreviewOnGenie(getActivity(), genie, mSequence)) {
            mIsPreviewing = true;
            updateUI();
        }
    }

    private void onPausePreviewClicked() {
        stopPreview();
    }

    private void stopPreview() {
        // With no connected panning Genie nothing is sent to it, mIsPreviewing stays true and the
        // pause button stays shown.
        GenieMini genie = getConnectedPanningGenie();
        if (genie != null) {
            genie.endSequence(mSequence);
            mIsPreviewing = false;
            updateUI();
        }
    }

    private void updateRecordTimeValue() {
        // Whole minutes and the remainder, e.g. 125 gives 2 and 5. Both parts are always
        // formatted, so 45 shows 0 minutes and 45 seconds.
        int recordMinutes = mSequence.getRecordingDuration() / 60;
        int recordSeconds = mSequence.getRecordingDuration() % 60;
        String displayValue = "";
        displayValue += String.format(getString(R.string.record_time_value_mins), recordMinutes);
        displayValue += String.format(getString(R.string.record_time_value_secs), recordSeconds);
        mRecordTimeValueTextView.setText(displayValue);
    }

    private void updatePlayTimeValue() {
        // The cast applies before the division, so 75.5 becomes 75 / 60 = 1 minute and 75.5 - 60.0
        // = 15.5 seconds. Under 60 the minutes part is dropped and only the decimal seconds are
        // shown.
        int playTimeMinutes = (int) mSequence.getPlayingDuration() / 60;
        float playTimeSeconds = mSequence.getPlayingDuration() - (playTimeMinutes * 60.0f);
        String displayValue = "";
        displayValue += playTimeMinutes > 0 ? String.format(getString(R.string.play_time_value_mins), playTimeMinutes) : "";
        displayValue += String.format(getString(R.string.play_time_value_secs_decimal), playTimeSeconds);
        mPlayTimeValueTextView.setText(displayValue);
    }

    private void updateIntervalValue() {
        float interval = mSequence.getInterval();
        mIntervalValueTextView.setText(String.format(getString(R.string.interval_value), interval));
    }

    private void recordTimeButtonClicked() {
        // Clearing first removes any editor already in the frame. updateUI runs after the field is
        // set so the record-time row is highlighted and the action buttons are hidden.
        clearChangeRecordSettingsFragment();
        mChangeRecordSettingsFragment = new ChangeRecordSettingsRecordTimeFragment();
        mChangeRecordSettingsFragment.setGenieSequence(mSequence);
        mChangeRecordSettingsFragment.setOnChangeRecordSettingsListener(this);
        showChangeRecordSettingsFragment(mChangeRecordSettingsFragment);
        updateUI();
    }

    private void playTimeButtonClicked() {
        // Same steps as the record-time row, with the play-time editor.
        clearChangeRecordSettingsFragment();
        mChangeRecordSettingsFragment = new ChangeRecordSettingsPlayTimeFragment();
        mChangeRecordSettingsFragment.setGenieSequence(mSequence);
        mChangeRecordSettingsFragment.setOnChangeRecordSettingsListener(this);
        showChangeRecordSettingsFragment(mChangeRecordSettingsFragment);
        updateUI();
    }

    private void intervalButtonClicked() {
        // Same steps as the record-time row, with the interval editor.
        clearChangeRecordSettingsFragment();
        mChangeRecordSettingsFragment = new ChangeRecordSettingsIntervalFragment();
        mChangeRecordSettingsFragment.setGenieSequence(mSequence);
        mChangeRecordSettingsFragment.setOnChangeRecordSettingsListener(this);
        showChangeRecordSettingsFragment(mChangeRecordSettingsFragment);
        updateUI();
    }

    @Override
    public void onValueChanged(GenieSequence sequence) {
        updateRecordTimeValue();
        updatePlayTimeValue();
        updateIntervalValue();
    }

    @Override
    public void onOkClicked() {
        // Once the field is null, updateUI brings back the action buttons and the axes items.
        clearChangeRecordSettingsFragment();
        updateUI();
    }

    @Override
    protected void onGenieStatusUpdate() {
        super.onGenieStatusUpdate();

        // As the single-axis screen: the preview is over once the Genie has stopped at the end.
        GenieMini genie = getConnectedPanningGenie();
        // The mIsPreviewing guard means status updates while idle cause no redraw.
        if (mIsPreviewing && genie != null && RecordTimeLapseFragment.isPreviewFinished(genie, mSequence, (byte) 0)) {
            mIsPreviewing = false;
            updateUI();
        }
    }

    private void clearChangeRecordSettingsFragment() {
        // The axes items are hidden even when no editor is open; each caller then runs updateUI,
        // which shows them again if the field ends up null.
        hideGenieAxesItems();
        if (mChangeRecordSettingsFragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            // commit() only schedules the removal, so the field is nulled at once and a following
            // updateUI already treats the editor as gone.
            fragmentManager.beginTransaction().remove(mChangeRecordSettingsFragment).commit();
            mChangeRecordSettingsFragment = null;
        }
    }

    private void showChangeRecordSettingsFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Added through the child fragment manager, so the editor's lifecycle follows this
        // fragment.
        fragmentTransaction.add(R.id.change_settings_frame_layout, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onMoreInfoClicked() {
        if (mListener != null) {
            // Passes 0 here, where the video screen passes 1.
            mListener.onMoreInfoTapped(0);
        }
    }

    @Override
    protected void updateUI() {
        super.updateUI();

        // Every row is deselected first, so at most one is highlighted afterwards.
        mRecordTimeButtonLayout.setSelected(false);
        mPlayTimeButtonLayout.setSelected(false);
        mIntervalButtonLayout.setSelected(false);

        if (mChangeRecordSettingsFragment != null) {
            mAdvancedSettingsButton.setVisibility(View.GONE);
            mRecordButton.setVisibility(View.GONE);
            mStartPreviewButton.setVisibility(View.GONE);
            mPausePreviewButton.setVisibility(View.GONE);
            mReturnHomeButton.setVisibility(View.GONE);

            hideGenieAxesItems();

            if (mChangeRecordSettingsFragment != null) {
                // The final else catches any other editor type; of the three click handlers, only
                // the interval one reaches it.
                if (mChangeRecordSettingsFragment instanceof ChangeRecordSettingsRecordTimeFragment) {
                    mRecordTimeButtonLayout.setSelected(true);
                } else if (mChangeRecordSettingsFragment instanceof ChangeRecordSettingsPlayTimeFragment) {
                    mPlayTimeButtonLayout.setSelected(true);
                } else {
                    mIntervalButtonLayout.setSelected(true);
                }
            }
        } else {
            mAdvancedSettingsButton.setVisibility(View.VISIBLE);
            // While previewing only pause is visible; when idle, record, start preview and return
            // home are visible.
            mRecordButton.setVisibility(!mIsPreviewing ? View.VISIBLE : View.GONE);
            mStartPreviewButton.setVisibility(!mIsPreviewing ? View.VISIBLE : View.GONE);
            mPausePreviewButton.setVisibility(!mIsPreviewing ? View.GONE : View.VISIBLE);
            mReturnHomeButton.setVisibility(!mIsPreviewing ? View.VISIBLE : View.GONE);

            showGenieAxesItems();
        }
    }

    @Subscribe
    public void movementEaseInUpdated(PresetMovementEaseInOutUpdatedEvent movementEaseInUpdatedEvent) {
        onValueChanged(mSequence);
    }

    @Subscribe
    public void moveShootDelayUpdated(PresetMoveShootDelayUpdatedEvent moveShootDelayUpdatedEvent) {
        onValueChanged(mSequence);
    }

    @Subscribe
    public void onGenieStatusUpdatedEvent(GenieStatusUpdatedEvent genieStatusUpdatedEvent) {
        // Runs the override above, so a status event can end the preview state.
        onGenieStatusUpdate();
    }

    @Subscribe
    public void onGenieReadyEvent(GenieReadyEvent genieReadyEvent) {
        // Passes the ready Genie from the event to the base class.
        super.onGenieMiniReady(genieReadyEvent.getGenie());
    }

}
