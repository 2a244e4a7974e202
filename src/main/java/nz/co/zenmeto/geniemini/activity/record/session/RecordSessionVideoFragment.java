/*
 * Runs the video recording session screen for one axis type. onCreateView binds the views, wires
 * the buttons, fills the speed and play-time text and starts the sequence. In continuous mode
 * (video mode 2) it re-lays out the screen so only stop and a tappable speed panel remain. Pause
 * and record send pause or resume to the connected Genie and flip mPaused, which updateUI reads to
 * choose the visible controls. The speed panel is a child settings fragment whose value changes
 * are forwarded to the device. Between onAttach and onDetach the fragment is on the event bus, and
 * each status event re-runs onGenieStatusUpdate.
 */
package nz.co.zenmeto.geniemini.activity.record.session;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsFragment;
import nz.co.zenmeto.geniemini.activity.record.settings.ChangeRecordSettingsSpeedFragment;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.ContinuousVideoPositionUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.widgets.ControlView;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.FormattingUtils;

/**
 * mStopGreyButton, mControlView, mFinishedSequenceFragment, mGenieSequence, mAxisType and
 * mListener are not declared here and come from RecordSessionFragment.
 */
public class RecordSessionVideoFragment extends RecordSessionFragment implements ChangeRecordSettingsFragment.OnChangeRecordSettingsListener {
    public static final String TAG = RecordSessionVideoFragment.class.getSimpleName();

    ImageButton mRecordButton;
    ImageButton mPauseButton;
    /**
     * Set true by a successful pause and false by a successful resume. updateUI reads it only
     * outside continuous mode.
     */
    boolean mPaused;
    ImageButton mStopButton;
    RelativeLayout mStopRecordButtonLayout;

    RelativeLayout mSpeedLayout;
    TextView mSpeedValueTextView;
    RelativeLayout mPlayTimeLayout;
    TextView mPlayTimeValueTextView;
    boolean mStopSequenceOnBackAcknowledged;

    /**
     * Non-null exactly while a settings panel is added as a child fragment. While it is set,
     * updateUiForContinuousMode hides every stop control.
     */
    private ChangeRecordSettingsFragment mChangeRecordSettingsFragment;

    /**
     * The axis type travels in the arguments bundle under "axis_type", so it is restored with the
     * fragment if Android recreates it.
     */
    public static RecordSessionVideoFragment newInstance(byte axisType){
        RecordSessionVideoFragment fragment = new RecordSessionVideoFragment();
        Bundle arguments = new Bundle();
        arguments.putByte("axis_type", axisType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_record_in_session_video;
    }

    @Override
    protected String getDisplayTitle() {
        return getString(R.string.video_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view. A null result skips all binding below and is returned
        // unchanged.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if(view != null){
            // Both flags are reset on each view creation, so a recreated view starts unpaused.
            mPaused = false;
            mStopSequenceOnBackAcknowledged = false;
            mSpeedValueTextView = (TextView) view.findViewById(R.id.speed_value);
            mSpeedLayout = (RelativeLayout) view.findViewById(R.id.speed_layout);
            mPlayTimeValueTextView = (TextView) view.findViewById(R.id.play_time_value);
            mPlayTimeLayout = (RelativeLayout) view.findViewById(R.id.play_time_layout);
            mStopRecordButtonLayout = (RelativeLayout) view.findViewById(R.id.stop_rec_layout);

            mPauseButton = (ImageButton) view.findViewById(R.id.pause_button);
            mPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPauseClicked();
                }
            });

            mStopButton = (ImageButton) view.findViewById(R.id.stop_button);
            mStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStopClicked();
                }
            });

            mRecordButton = (ImageButton) view.findViewById(R.id.rec_button);
            mRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecordClicked();
                }
            });

            // This must follow the view lookups, because both text setters write to the text views
            // bound above. The values are filled before startSequence runs.
            updateValues();
            startSequence();

            getGenieBaseActivity().hideActionBarHomeButton();
            GenieMini genieMini = getSessionGenie();
            updateCircularControlCameraPositions(genieMini);

            // video mode 2 is continuous mode
            if(mGenieSequence.getVideoMode() == 2){
                updateUiForContinuousMode();
                // The speed tap handler is wired only in continuous mode. In other modes this
                // listener is never set here.
                mSpeedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        speedButtonClicked();
                    }
                });

                mSpeedLayout.setClickable(true);
            }
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BusNotificationUtils.sharedInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusNotificationUtils.sharedInstance().unregister(this);
    }

    private void updateUiForContinuousMode(){
        mRecordButton.setVisibility(View.GONE);
        mPauseButton.setVisibility(View.GONE);
        mStopRecordButtonLayout.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams stopButtonLayoutParams = (RelativeLayout.LayoutParams) mStopButton.getLayoutParams();
        // The start alignment is removed first so it is not combined with the centring rule.
        stopButtonLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        stopButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Setting the modified params back makes the button lay out again with the new rules.
        mStopButton.setLayoutParams(stopButtonLayoutParams);

        GenieMini genieMini = getSessionGenie();
        // Three cases apply. With a panel open, all stop controls are hidden. With a connected
        // Genie, the active stop button shows. Otherwise only the grey stop button shows.
        if(mChangeRecordSettingsFragment != null){
            mStopButton.setVisibility(View.GONE);
            mStopGreyButton.setVisibility(View.GONE);
            mStopRecordButtonLayout.setVisibility(View.GONE);
        }
        else if(genieMini != null && genieMini.isConnected()) {
            mStopButton.setVisibility(View.VISIBLE);
            mStopGreyButton.setVisibility(View.GONE);
        }
        else{
            mStopButton.setVisibility(View.GONE);
            mStopGreyButton.setVisibility(View.VISIBLE);
        }

        mPlayTimeLayout.setVisibility(View.GONE);

        RelativeLayout.LayoutParams speedLayoutParams = (RelativeLayout.LayoutParams) mSpeedLayout.getLayoutParams();
        speedLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        speedLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mSpeedLayout.setLayoutParams(speedLayoutParams);

        // The control view is switched to its continuous control type.
        mControlView.setControlType(ControlView.ControlType.Continuous);
    }

    /**
     * Safe to call when no panel is open. It always restores full control opacity, deselects speed
     * and restores the stop controls.
     */
    private void clearChangeRecordSettingsFragment(){
        // The reference is nulled before the continuous-mode refresh below. Otherwise that refresh
        // would take the panel-open branch and hide the stop controls again.
        if(mChangeRecordSettingsFragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(mChangeRecordSettingsFragment);
            fragmentTransaction.commit();
            mChangeRecordSettingsFragment = null;
        }

        mControlView.setAlpha(1.0f);
        mSpeedLayout.setSelected(false);
        if(mGenieSequence.getVideoMode() == 2) {
            updateUiForContinuousMode();
        }
        else {
            // Outside continuous mode only the stop button is restored here. The pause and record
            // layout is left as it is.
            mStopButton.setVisibility(View.VISIBLE);
        }
    }

    private void showChangeRecordSettingsFragment(Fragment fragment){
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The panel goes into the finished_sequence_frame_layout container.
        // clearChangeRecordSettingsFragment is what removes it again.
        fragmentTransaction.add(R.id.finished_sequence_frame_layout, fragment);
        fragmentTransaction.commit();

        // The control view is dimmed to 5% opacity and stop is hidden while the panel is open.
        // clearChangeRecordSettingsFragment resets both.
        mControlView.setAlpha(0.05f);
        mStopButton.setVisibility(View.GONE);
    }

    private void speedButtonClicked() {
        // Any open panel is removed first, so repeated taps never stack two panels in the
        // container.
        clearChangeRecordSettingsFragment();

        mChangeRecordSettingsFragment = new ChangeRecordSettingsSpeedFragment();
        // The panel gets this fragment's sequence and this fragment as its listener, so its
        // callbacks such as onValueChanged arrive here.
        mChangeRecordSettingsFragment.setGenieSequence(mGenieSequence);
        mChangeRecordSettingsFragment.setOnChangeRecordSettingsListener(this);
        showChangeRecordSettingsFragment(mChangeRecordSettingsFragment);
        mSpeedLayout.setSelected(true);
    }

    private void onPauseClicked() {
        // The connected Genie for this axis is looked up on each tap. If there is none, the tap
        // does nothing and neither the buttons nor mPaused change.
        GenieMini genieMini = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
        if(genieMini != null){
            genieMini.pauseSequence(mGenieSequence);

            // Pausing swaps the pause button for the stop and record layout. onRecordClicked does
            // the reverse.
            mPauseButton.setVisibility(View.GONE);
            mStopRecordButtonLayout.setVisibility(View.VISIBLE);
            mPaused = true;
        }
    }

    private void onRecordClicked() {
        GenieMini genieMini = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
        if(genieMini != null){
            genieMini.resumeSequence(mGenieSequence);

            mPauseButton.setVisibility(View.VISIBLE);
            mStopRecordButtonLayout.setVisibility(View.GONE);
            mPaused = false;
        }
    }

    @Override
    protected void updateValues() {
        // With no session Genie, both labels keep their previous text.
        GenieMini genieMini = getSessionGenie();
        if (genieMini != null) {
            updateSpeedValueText();
            updatePlayTimeValueText(genieMini);
        }
    }

    private void updateSpeedValueText(){
        // A literal % inside a Java format string would have to be written as %%. Appending it
        // after formatting avoids that.
        String speedValueString = String.format(getString(R.string.speed_value), mGenieSequence.getSpeed()) + "%";
        mSpeedValueTextView.setText(speedValueString);
    }

    private void updatePlayTimeValueText(GenieMini connectedGenie){
        // Once the sequence has finished, the full recorded duration is shown as the elapsed part,
        // so the label reads total/total. While it runs, the device's running play time is used
        // instead.
        boolean isSequenceCompleted = connectedGenie.getStatus().getGenieSequenceStatus().isFinishedSequence();
        float runningPlayTime = isSequenceCompleted ? mGenieSequence.getPlayingDuration() : connectedGenie.getStatus().getGenieSequenceStatus().getRunningPlayTime();
        // The cast truncates the seconds. For example, 30.9 s elapsed of 90.4 s is formatted from
        // 30 and 90.
        String actualPlayingDurationFormatted = FormattingUtils.getInstance().getTimeDisplayValueFromSeconds((int)runningPlayTime, true);
        String recordTimeFormatted = FormattingUtils.getInstance().getTimeDisplayValueFromSeconds((int)mGenieSequence.getPlayingDuration(), true);
        String playTimeDisplayValue =  actualPlayingDurationFormatted + "/" + recordTimeFormatted;
        mPlayTimeValueTextView.setText(playTimeDisplayValue);
    }

    @Override
    protected void updateUI() {
        // The base class updates first, and the visibility set below overrides it.
        super.updateUI();

        // While the finished-sequence fragment is shown, every session control is hidden,
        // including the control view and the grey stop button.
        if(mFinishedSequenceFragment != null){
            mPauseButton.setVisibility(View.GONE);
            mStopRecordButtonLayout.setVisibility(View.GONE);
            mStopButton.setVisibility(View.GONE);
            mControlView.setVisibility(View.GONE);
            mStopGreyButton.setVisibility(View.GONE);
        }
        else {
            if(mGenieSequence.getVideoMode() == 2) {
                updateUiForContinuousMode();
            }
            else {
                GenieMini genieMini = getSessionGenie();
                if (genieMini != null && genieMini.isConnected()) {
                    // When connected, mPaused picks either the pause button or the stop and record
                    // layout. When disconnected, both are hidden.
                    mPauseButton.setVisibility(mPaused ? View.GONE : View.VISIBLE);
                    mStopRecordButtonLayout.setVisibility(mPaused ? View.VISIBLE : View.GONE);
                }
                else{
                    mPauseButton.setVisibility(View.GONE);
                    mStopRecordButtonLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onGenieStatusUpdate() {
        super.onGenieStatusUpdate();

        GenieMini genieMini = getSessionGenie();
        if(genieMini != null) {
            if(mGenieSequence.getVideoMode() == 2) {
                // The device's absolute angle is posted only in continuous mode, and only when a
                // session Genie exists.
                BusNotificationUtils.sharedInstance().postEvent(new ContinuousVideoPositionUpdatedEvent(genieMini.getStatus().mAbsoluteAngle));
            }
        }
    }

    @Override
    public void onOkClicked() {
        // With the finished-sequence fragment shown, OK goes to the base class. Otherwise it only
        // closes the settings panel.
        if(mFinishedSequenceFragment != null){
            super.onOkClicked();
        }
        else{
            clearChangeRecordSettingsFragment();
        }
    }

    @Override
    public void onMoreInfoClicked() {
        // Without a listener, the tap is ignored. The sequence's recording mode is passed on.
        if(mListener != null) {
            mListener.onMoreInfoTapped(mGenieSequence.getRecordingMode());
        }
    }

    @Override
    public void onValueChanged(GenieSequence updatedSequence) {
        // The label is refreshed even when no device is connected. The new speed reaches the
        // device only if one is found for this axis.
        updateSpeedValueText();

        GenieMini genieMini = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
        if(genieMini != null){
            genieMini.updateContinuousSpeed(updatedSequence);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled only for a GenieBaseActivity host, through its home handling. For any
        // other host, false leaves the back press to the caller.
        boolean handled = false;
        Activity activity = getActivity();
        if(activity instanceof GenieBaseActivity){
            ((GenieBaseActivity) activity).onHomePressed();
            handled = true;
        }

        return handled;
    }

    /**
     * The event contents are ignored. Any status event triggers the same refresh, and only while
     * the fragment is registered on the bus between attach and detach.
     */
    @Subscribe
    public void onGenieStatusUpdatedEvent(final GenieStatusUpdatedEvent genieStatusUpdatedEvent){
        onGenieStatusUpdate();
    }
}
