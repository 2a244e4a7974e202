/*
 * Base screen for a running recording session on one axis of a Genie Mini. onCreateView reads the
 * axis type, loads the current time-lapse or video sequence from GenieSequenceUtils, and prepares
 * the control view for that axis in in-session mode. Subclasses start the sequence and feed device
 * status into onGenieStatusUpdate. That method moves the camera icon, refreshes values through the
 * abstract updateValues and, on an error or finished state, adds a FinishedSequenceFragment as a
 * child. If the fragment is not resumed at that moment, the type is queued and shown in onResume.
 * Stop and OK go to the host activity through Listener.
 */
package nz.co.zenmeto.geniemini.activity.record.session;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import nz.co.zenmeto.geniemini.GenieTypes;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.BleGenieBaseFragment;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.GenieSessionEndedEvent;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.ui.widgets.ControlView;
import nz.co.zenmeto.geniemini.ui.widgets.PanningCircularControlView;
import nz.co.zenmeto.geniemini.ui.widgets.TiltingCircularControlView;
import nz.co.zenmeto.geniemini.ui.widgets.TrackingControlView;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;

public abstract class RecordSessionFragment extends BleGenieBaseFragment implements FinishedSequenceFragment.OnFinishedSequenceListener {
    private static final String TAG = RecordSessionFragment.class.getSimpleName();

    public static final String ARG_AXIS_TYPE = "axis_type";

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    protected Listener mListener;

    /**
     * Sequence being run; subclasses read its planned durations for display.
     */
    protected GenieSequence mGenieSequence;

    protected byte mAxisType = 0;

    protected ImageButton mStopButton;
    protected ImageButton mStopGreyButton;

    protected FrameLayout mCircularControlLayout;
    protected ControlView mControlView;

    /**
     * Null until an end screen is first shown and never reset afterwards, so subclasses treat a
     * non-null value as the session having ended.
     */
    protected FinishedSequenceFragment mFinishedSequenceFragment;

    /**
     * Deferred end screen: set when an end state arrives while the fragment is not resumed,
     * consumed in onResume.
     */
    protected boolean mShowFinishedFragmentOnResume = false;
    protected FinishedSequenceFragment.FinishedFragmentType mShowFinishedFragmentOnResumeType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if(rootView == null) {
            return rootView;
        }

        // Defaults to 0, which selects the panning control below, when the argument is absent.
        mAxisType = getArguments().getByte(ARG_AXIS_TYPE, (byte) 0);

        // The concrete subclass decides which stored sequence is run.
        if(this instanceof RecordSessionTimeLapseFragment) {
            mGenieSequence = GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence();
        } else {
            mGenieSequence = GenieSequenceUtils.sharedInstance().getCurrentVideoGenieSequence();
        }

        mStopButton = (ImageButton) rootView.findViewById(R.id.stop_button);
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopClicked();
            }
        });

        mStopGreyButton = (ImageButton) rootView.findViewById(R.id.stop_grey_button);

        mCircularControlLayout = (FrameLayout) rootView.findViewById(R.id.widgetLay);

        // axis type 1 is tilt, 2 is track, anything else pans
        switch (mAxisType) {

            case 1:
                mControlView = (TiltingCircularControlView) rootView.findViewById(R.id.tilting_control_view);
                break;

            case 2:
                mControlView = (TrackingControlView) rootView.findViewById(R.id.tracking_control_view);
                break;
            default:
                mControlView = (PanningCircularControlView) rootView.findViewById(R.id.panning_control_view);
                break;
        }

        // Starts the camera icon at the device's absolute angle, truncated to an int, when a
        // connected device exists for this axis.
        GenieMini connectedGenie = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);
        if(connectedGenie != null) {
            mControlView.setActualCameraIconPosition((int)connectedGenie.getStatus().mAbsoluteAngle);
        }

        mControlView.setVisibility(View.VISIBLE);
        mControlView.initWithSequence(mGenieSequence);
        mControlView.setControlMode(ControlView.ControlMode.InSession);
        mControlView.invalidate();

        // Clears any end screen queued before this view was built.
        mShowFinishedFragmentOnResume = false;


        return rootView;
    }

    protected void startSequence() {
        GenieService genieService = GenieService.getInstance();
        GenieMini connectedGenie = genieService.getConnectedActiveGenieMiniForAxisType(mAxisType);

        // Does nothing without a connected device, or when the device already reports a session,
        // so a rebuilt view does not start the sequence twice.
        if (connectedGenie == null || connectedGenie.getStatus().getGenieSequenceStatus().isInSession()) {
            return;
        }

        connectedGenie.startSequence(mGenieSequence);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time when the host activity does not implement Listener.
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RecordFragment.Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows an end state that arrived while the fragment was not resumed; the flag is then
        // cleared so it is shown once.
        if (mShowFinishedFragmentOnResume) {
            showSequenceFinishedFragment(mShowFinishedFragmentOnResumeType);
            mShowFinishedFragmentOnResume = false;
        }
    }

    protected void showSequenceFinishedFragment(FinishedSequenceFragment.FinishedFragmentType finishedFragmentType) {

        Log.i(TAG, "showSequenceFinishedFragment called, finishedFragmentType= " + finishedFragmentType.name());

        // After the first end state, later ones only change the type on the existing screen. The
        // bus post and the sequence clearing below run once per fragment.
        if (mFinishedSequenceFragment != null) {
            mFinishedSequenceFragment.setFinishedFragmentType(finishedFragmentType);
            return;
        }

        mFinishedSequenceFragment = new FinishedSequenceFragment();
        mFinishedSequenceFragment.setFinishedFragmentType(finishedFragmentType);
        mFinishedSequenceFragment.setOnFinishedSequenceListener(this);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.finished_sequence_frame_layout, mFinishedSequenceFragment);
        fragmentTransaction.commit();

        // Tells bus subscribers that the session has ended.
        BusNotificationUtils.sharedInstance().getBus().post(new GenieSessionEndedEvent());

        // Uses the same lookup as getSessionGenie, with no connection check before clearing the
        // device's stored sequence.
        GenieMini genieMini = GenieService.getInstance().getActiveGenieMiniForPlatformType(mAxisType);
        if (genieMini != null) {
            genieMini.getStatus().getGenieSequenceStatus().clearCurrentGenieSequence();
        }

        // Lets subclasses hide session controls now that mFinishedSequenceFragment is set.
        updateUI();
    }

    protected void onStopClicked() {

        GenieMini genieMini = GenieService.getInstance().getConnectedActiveGenieMiniForAxisType(mAxisType);

        // With no connected device the tap is ignored and the screen stays open.
        if (genieMini == null) {
            return;
        }
        genieMini.endSequence(mGenieSequence);

        if (mListener != null) {
            mListener.onStopClicked();
        }
    }

    protected void updateUI() {

        GenieMini genieMini = getSessionGenie();

        if (genieMini != null && genieMini.isConnected()) {
            // The grey stop button appears whenever the device is missing or not connected.
            mStopGreyButton.setVisibility(View.GONE);
        } else {
            mStopGreyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOkClicked() {
        mListener.onOkClicked();
    }

    interface Listener {
        void onStopClicked();
        void onErrorOccurred();
        void onOkClicked();
        void onMoreInfoTapped(int recordingMode);
    }
        
   protected void updateCircularControlCameraPositions(GenieMini genieMini) {

       // Both values stay 0 without a device, which puts the icon and the session marker at angle
       // 0.
       long inSessionAngle = 0;
       if (genieMini != null) {
           inSessionAngle = genieMini.getStatus().getGenieSequenceStatus().getAdjustedInSessionAngle();
       }
       float cameraAngle = 0;
       if (genieMini != null) {
           cameraAngle = genieMini.getStatus().mAbsoluteAnglePrecise;
       }

        // record mode 2 means the head is returning to its origin point
        boolean isOriginPointReturning = genieMini != null && genieMini.getStatus().mRecordMode == 2;

        mControlView.setReturningHome(isOriginPointReturning);

       Log.i(TAG, "updateCircularControlCameraPositions  cameraAngle: " + cameraAngle);

       mControlView.setActualCameraIconPosition(cameraAngle);
       // The in-session angle comes from the status as a long and is truncated to int.
       mControlView.updateCurrentSessionPosition((int)inSessionAngle);


       // Refreshes the subclass's displayed values after each position change.
       updateValues();

    }

    protected GenieMini getSessionGenie() {

        GenieService genieService = GenieService.getInstance();
        return genieService.getActiveGenieMiniForPlatformType(mAxisType);
    }

    protected void onGenieStatusUpdate() {
        GenieMini genieMini = getSessionGenie();
        // Without a device, only the stop buttons are refreshed; positions and end checks are
        // skipped.
        if(genieMini == null) {
            updateUI();
            return;
        }

        updateCircularControlCameraPositions(genieMini);
        int progressState = genieMini.getStatus().mProgressState;

        // progress states 6 and 5 are error states that stop the session
        if(progressState == 6 || progressState == 5) {
            Log.i(TAG, "onGenieStatusUpdate, stop because progressState=" + GenieTypes.ProgressState.asString(genieMini.getStatus().mProgressState));

            FinishedSequenceFragment.FinishedFragmentType finishedFragmentType;

            // State 6 maps to bad timings and state 5 to over-current.
            if(genieMini.getStatus().mProgressState == 6) {
                finishedFragmentType = FinishedSequenceFragment.FinishedFragmentType.ErrorBadTimings;

            } else {
                finishedFragmentType = FinishedSequenceFragment.FinishedFragmentType.ErrorOverCurrent;
            }

            // Adds the end screen at once when resumed; otherwise the type is queued for onResume,
            // and a later end state overwrites the queued one.
            if (isResumed()) {
                showSequenceFinishedFragment(finishedFragmentType);

            } else {

                mShowFinishedFragmentOnResumeType = finishedFragmentType;
                mShowFinishedFragmentOnResume = true;
            }

        } else if (genieMini.getStatus().getGenieSequenceStatus().isFinishedSequence()) {
            // A normal finish is checked only when no error state is reported, so errors take
            // precedence.
            Log.i(TAG, "onGenieStatusUpdate, isFinishedSequence=true");

            if (isResumed()) {
                showSequenceFinishedFragment(FinishedSequenceFragment.FinishedFragmentType.Complete);
            } else {
                mShowFinishedFragmentOnResumeType = FinishedSequenceFragment.FinishedFragmentType.Complete;
                mShowFinishedFragmentOnResume = true;
            }
        }

        // Runs after every status update so the stop button visibility follows the connection.
        updateUI();

    }

    /**
     * Called after each camera position update; subclasses refresh their displayed values here.
     */
    protected abstract void updateValues();

}
