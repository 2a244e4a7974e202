/*
 * Time-lapse variant of the session screen. It shows elapsed against total record time and play
 * time, starts the sequence on the device as soon as its view is built, and hides the stop button
 * and control view once the end screen is up. It is registered with the event bus from attach to
 * detach. Each system tick refreshes the time texts, and each status event runs the base class
 * status handling. Back is routed to the host's home action.
 */
package nz.co.zenmeto.geniemini.activity.record.session;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseActivity;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.SystemTickEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.FormattingUtils;

public class RecordSessionTimeLapseFragment extends RecordSessionFragment {

    private TextView mRecordTimeValueTextView;

    private TextView mPlayTimeValueTextView;

    public static String TAG = RecordSessionTimeLapseFragment.class.getSimpleName();


    /**
     * The axis type goes into the arguments, where the base onCreateView reads it.
     */
    public static RecordSessionTimeLapseFragment newInstance(byte axisType) {
        RecordSessionTimeLapseFragment fragment = new RecordSessionTimeLapseFragment();
        Bundle args = new Bundle();
        args.putByte(ARG_AXIS_TYPE, axisType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_record_in_session_time_lapse;
    }

    @Override
    protected String getDisplayTitle() {
        return getString(R.string.time_lapse_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            return rootView;
        }

        mRecordTimeValueTextView = (TextView) rootView.findViewById(R.id.record_time_value);
        mPlayTimeValueTextView = (TextView) rootView.findViewById(R.id.play_time_value);

        // Must follow the base onCreateView, which loads mGenieSequence; it is skipped on the
        // device side when a session is already running.
        startSequence();

        updateValues();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stays registered from attach to detach, across any view recreation in between.
        BusNotificationUtils.sharedInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        BusNotificationUtils.sharedInstance().unregister(this);
    }

    @Override
    protected void updateUI() {
        super.updateUI();

        // Once the end screen exists, all session controls are hidden whatever the connection
        // state.
        if (mFinishedSequenceFragment != null) {
            mStopButton.setVisibility(View.GONE);

            mControlView.setVisibility(View.GONE);

            mStopGreyButton.setVisibility(View.GONE);
        } else {

            GenieMini genieMini = getSessionGenie();
            if (genieMini != null && genieMini.isConnected()) {

                mStopButton.setVisibility(View.VISIBLE);
            } else {

                mStopButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void updateValues() {
        GenieMini genieMini = getSessionGenie();
        // The texts stay unchanged until a device is found for the axis.
        if (genieMini == null) {
            return;
        }

        updateRecordTimeValueText(genieMini);
        updatePlayTimeValueText(genieMini);
    }

    private void updateRecordTimeValueText(GenieMini connectedGenie) {


        int totalRecordTimeSeconds;

        // After a finish the elapsed half is pinned to the planned duration. For example, a
        // 600-second recording shows both halves formatted from 600 rather than the last running
        // count.
        if (connectedGenie.getStatus().getGenieSequenceStatus().isFinishedSequence()) {
            totalRecordTimeSeconds = mGenieSequence.getRecordingDuration();
        } else {
            // Running record time is truncated to whole seconds before formatting.
            totalRecordTimeSeconds = (int) connectedGenie.getStatus().getGenieSequenceStatus().getRunningRecordTime();
        }

        String timeElapsedDisplayValue = FormattingUtils.getInstance().getTimeDisplayValueFromSeconds(totalRecordTimeSeconds, true);
        String totalRecordTimeDisplayValue = FormattingUtils.getInstance().getTimeDisplayValueFromSeconds(mGenieSequence.getRecordingDuration(), true);

        String displayVale = timeElapsedDisplayValue + "/" + totalRecordTimeDisplayValue;

        mRecordTimeValueTextView.setText(displayVale);

    }

    private void updatePlayTimeValueText(GenieMini connectedGenie) {

        float totalPlayTimeSeconds;

        // Pinned the same way as record time, but play time keeps its fraction and uses the
        // decimal formatter.
        if (connectedGenie.getStatus().getGenieSequenceStatus().isFinishedSequence()) {
            totalPlayTimeSeconds = mGenieSequence.getPlayingDuration();
        } else {
            totalPlayTimeSeconds = connectedGenie.getStatus().getGenieSequenceStatus().getRunningPlayTime();
        }

        String timeElapsedDisplayValue = FormattingUtils.getInstance().getTimeDisplayValueFromSecondsWithDecimal(totalPlayTimeSeconds);
        String totalPlayTimeDisplayValue = FormattingUtils.getInstance().getTimeDisplayValueFromSecondsWithDecimal(mGenieSequence.getPlayingDuration());

        String displayValue = timeElapsedDisplayValue + "/" + totalPlayTimeDisplayValue;

        mPlayTimeValueTextView.setText(displayValue);
    }

    @Override
    public boolean onBackPressed() {
        Activity activity = getActivity();
        // Consumes back only when the host is a GenieBaseActivity; otherwise it returns false so
        // the caller handles it.
        if (activity instanceof GenieBaseActivity) {
            ((GenieBaseActivity) activity).onHomePressed();

            return true;
        }

        return false;
    }

    @Subscribe
    public void onSystemTimerTicked(SystemTickEvent tickEvent) {

        // Ticks keep the running times moving between status events.
        updateValues();
    }


    @Subscribe
    public void onGenieStatusUpdatedEvent(GenieStatusUpdatedEvent genieStatusUpdatedEvent) {
        // Delegates to the shared status handling, which may show the end screen.
        onGenieStatusUpdate();
    }


}
