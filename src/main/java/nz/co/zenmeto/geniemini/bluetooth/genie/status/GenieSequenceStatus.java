package nz.co.zenmeto.geniemini.bluetooth.genie.status;

import android.util.Log;

import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Date;

import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.GenieSessionEndedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.SystemFastTickEvent;
import nz.co.zenmeto.geniemini.busevents.SystemTickEvent;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.ByteUtils;
import nz.co.zenmeto.geniemini.utils.RememberGenieUtils;
import nz.co.zenmeto.geniemini.utils.SystemTimerUtils;
import nz.co.zenmeto.geniemini.utils.ThreadUtils;

/**
 *
 * This class holds information about the current sequence data that is currently being played or recorded
 *
 */
public class GenieSequenceStatus {

    private static final String TAG = GenieSequenceStatus.class.getSimpleName();

    /**
     * the Genie that the status info belongs to
     */
    private GenieMini mParentGenie;

    /**
     * the status that the current sequence status belongs to
     */
    private GenieStatus mParentStatus;

    /**
     * used to assist with getting realistic Genie data when Genie is playing or recording but not connected
     */
    private GenieSequenceStatusOfflineSessionHelper mGenieSequenceStatusOfflineSessionHelper;

    /**
     * the current sequence of movement that Genie is executing
     */
    private GenieSequence mCurrentGenieSequence;

    private boolean mNeedsBusNotificationsBecauseInSession;

    private boolean mRetrieveingGenieSequence;

    private boolean mBusRegistered;


    /**
     * Progress values from the Genie or from offline simulation. The private fields are read and
     * written only by the outer class.
     */
    public class SequenceVariables {

        public long mFramePercent;
        public long mTotalFrames;
        public long mCurrentFrames;
        public long mSequenceAngle;
        private long mPausedTime;
        private long mStartTime;
        private int mBounceIteration;
    }

    private SequenceVariables mSequenceVariables = new SequenceVariables();

    private boolean mFinishedSequence;


    public GenieSequenceStatus(GenieMini genieMini, GenieStatus genieStatus) {
        mSequenceVariables.mFramePercent = 0;
        mSequenceVariables.mTotalFrames = 0;
        mSequenceVariables.mCurrentFrames = 0;
        mSequenceVariables.mSequenceAngle = 0;
        mSequenceVariables.mBounceIteration = 0;
        mFinishedSequence = false;
        mParentGenie = genieMini;
        mParentStatus = genieStatus;
        mBusRegistered = false;
        mRetrieveingGenieSequence = false;
        mNeedsBusNotificationsBecauseInSession = false;
        mGenieSequenceStatusOfflineSessionHelper = new GenieSequenceStatusOfflineSessionHelper();
    }


    public void registerBus() {
        // Guarded by the flag so that repeated calls register only once.
        if (!mBusRegistered) {
            mBusRegistered = true;
            BusNotificationUtils.sharedInstance().register(this);
        }
    }


    public void unregisterBus() {
        if (mBusRegistered) {
            BusNotificationUtils.sharedInstance().unregister(this);
            mBusRegistered = false;
        }
    }


    public void updateStartTimeForResume() {
        // Keeps the time elapsed before the pause by shifting the start forward. Example: start
        // 10000, paused 25000 (15 s run), resumed at 40000 gives start 25000, so the running time
        // reads 15 s again. setPausedTimeToNow() must have been called first.
        mSequenceVariables.mStartTime = (new Date().getTime()) - (mSequenceVariables.mPausedTime - mSequenceVariables.mStartTime);
    }


    public boolean checkSequenceFinished() {

        boolean result = false;
        if (isFinishedSequence()) {
            // Posted and cleared through the main thread, as the availability monitor calls this
            // from its own thread.
            BusNotificationUtils.sharedInstance().postEvent(new GenieSessionEndedEvent());
            ThreadUtils.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    clearCurrentGenieSequence();
                }
            });
            result = true;
        }

        return result;
    }


    public void setCurrentGenieSequence(GenieSequence genieSequence, boolean finished) {
        setCurrentGenieSequence(genieSequence);
        // Set after the one-argument overload so the given flag is the final value.
        mFinishedSequence = finished;
    }


    public void setCurrentGenieSequence(GenieSequence genieSequence) {
        Log.i(TAG, "setCurrentGenieSequence");
        mCurrentGenieSequence = genieSequence;
        mNeedsBusNotificationsBecauseInSession = true;
        //If we are now in session, make sure bus is registered so we can detect time ticks.
        if (!mBusRegistered) {
            mBusRegistered = true;
            BusNotificationUtils.sharedInstance().getBus().register(this);
        }
    }


    public void prepareForSequenceStart() {
        // The total frames and the start and paused times are not reset here.
        mSequenceVariables.mBounceIteration = 0;
        mSequenceVariables.mSequenceAngle = 0;
        mSequenceVariables.mFramePercent = 0;
        mSequenceVariables.mCurrentFrames = 0;
        mFinishedSequence = false;
    }


    public void clearCurrentGenieSequence() {
        Log.i(TAG, "clearCurrentGenieSequence");
        RememberGenieUtils.sharedInstance().onGenieMiniSessionFinished(mParentGenie);
        //Make sure we clear GenieMini record state.
        mParentStatus.mRecording = false;
        mCurrentGenieSequence = null;
        mSequenceVariables.mFramePercent = 0;
        mNeedsBusNotificationsBecauseInSession = false;
        //If we arent connected and are no longer in session, no need to listen to bus
        if (mBusRegistered && !mParentStatus.isNeedsBusNotificationsBecauseConnected()) {
            BusNotificationUtils.sharedInstance().unregister(this);
            mBusRegistered = false;
        }
    }


    public GenieStatus getParentStatus() {
        return mParentStatus;
    }


    public float getRunningPlayTime() {
        float returnFloat = 0;

        if (mCurrentGenieSequence == null) {
            returnFloat = 0;
        } else if (mCurrentGenieSequence.getRecordingMode() == 0) {
            //Continuous mode is given to us as frames, so just divide by frame rate.
            returnFloat = mSequenceVariables.mCurrentFrames / mCurrentGenieSequence.getFrameRate();
        } else {
            // The int cast truncates to whole seconds. Example: 30 s at 45 percent gives 13.5,
            // returned as 13.
            returnFloat = (int) ((mCurrentGenieSequence.getPlayingDuration() * mSequenceVariables.mFramePercent) / 100.0f);
        }

        return returnFloat;
    }


    public long getRunningRecordTime() {
        long recordingTime = 0;
        if ((mSequenceVariables.mStartTime > 0) && (mCurrentGenieSequence != null)) {
            // Whole seconds since start, capped at the recording duration. The result is 0 until a
            // start time is set and a sequence exists. Example: 5500 ms elapsed gives 5.
            recordingTime = Math.min(((new Date().getTime() - mSequenceVariables.mStartTime) / 1000), mCurrentGenieSequence.getRecordingDuration());
        }
        return recordingTime;
    }


    public boolean isInSession() {
        return mCurrentGenieSequence != null;
    }


    public GenieSequence getCurrentGenieSequence() {
        return mCurrentGenieSequence;
    }


    public int getBounceIteration() {
        return mSequenceVariables.mBounceIteration;
    }


    public long getStartTime() {
        return mSequenceVariables.mStartTime;
    }


    public long getPausedTime() {
        return mSequenceVariables.mPausedTime;
    }


    public void setPausedTimeToNow() {
        //Save the time at which the sequence stopped.
        mSequenceVariables.mPausedTime = (new Date().getTime());
    }


    public boolean isFinishedSequence() {
        return mFinishedSequence;
    }


    public boolean isNeedsBusNotificationsBecauseInSession() {
        return mNeedsBusNotificationsBecauseInSession;
    }


    public void setStartTime(long startTime) {
        mSequenceVariables.mStartTime = startTime;
    }


    public SequenceVariables getSequenceVariables() {
        return mSequenceVariables;
    }


    public void setSequenceVariables(SequenceVariables sequenceVariables) {
        if (sequenceVariables == null) {
            //No saved variables, reset to defaults
            mSequenceVariables = new SequenceVariables();
        } else {
            // Stored by reference, so later progress updates change the caller's object.
            // getSequenceVariables likewise returns the live instance.
            mSequenceVariables = sequenceVariables;
        }
    }


    public long getAdjustedInSessionAngle() {
        long inSessionAngle = 0;
        //TODO Move bounce stuff somewhere pls

        if ((mCurrentGenieSequence != null) &&
                (mCurrentGenieSequence.getRecordingMode() == 1) &&
                (mCurrentGenieSequence.getVideoMode() == 4)) {
            Log.i(TAG, "getAdjustedInSessionAngle Bounce Mode,  Bounce Itteration=" + mSequenceVariables.mBounceIteration);
            // Even iterations run forward and use the reported angle. Odd iterations run back, so
            // the angle is measured from the far end. Example: movement angle 90 and reported
            // angle 30 on iteration 1 gives 60.
            if (mSequenceVariables.mBounceIteration % 2 == 0) {
                inSessionAngle = mSequenceVariables.mSequenceAngle;
            } else {
                //need to invert angle. make angle start at 0ish.
                long sequenceAngle = mSequenceVariables.mSequenceAngle;
                long flippedAngle = Math.round(mCurrentGenieSequence.getMovementAngle()) - sequenceAngle;
                inSessionAngle = flippedAngle;
            }

        } else if ((mCurrentGenieSequence != null) &&
                (mCurrentGenieSequence.getRecordingMode() == 1) &&
                (mCurrentGenieSequence.getVideoMode() == 3)) {
            Log.i(TAG, "getAdjustedInSessionAngle Repeat Mode,  mSequenceAngle=" + mSequenceVariables.mSequenceAngle);
            //need to invert angle. make sequence angle start at 0 just like Genie does
            inSessionAngle = Math.abs(mSequenceVariables.mSequenceAngle);

        } else if ((mCurrentGenieSequence != null) &&
                (mCurrentGenieSequence.getRecordingMode() == 3)) {
            // Recording mode 3 uses the Genie's absolute angle rather than the sequence angle.
            inSessionAngle = getParentStatus().mAbsoluteAngle;
        } else {
            inSessionAngle = mSequenceVariables.mSequenceAngle;
        }

        return inSessionAngle;
    }


    public boolean isRetrieveingGenieSequence() {
        return mRetrieveingGenieSequence;
    }


    public void onGenieProgressUpdate(byte[] b) {
        // Reads bytes 2 to 8, so b must hold at least 9 bytes. Frame counts are unsigned 16-bit
        // (0..65535) and the angle is signed 16-bit.
        long newTotalFrames = ByteUtils.getUInt16(new byte[]{b[2], b[3]});
        long newCurrentFrames = ByteUtils.getUInt16(new byte[]{b[4], b[5]});
        // Read as a signed byte, so the value stays within -128..127.
        long newPercent = b[6];
        long newSequenceAngle = ByteUtils.getInt16(new byte[]{b[7], b[8]});

        // Must run before mSequenceAngle is overwritten below, because it compares against the
        // previously stored angle.
        checkBounceAndRepeatStatus(newSequenceAngle, mSequenceVariables.mSequenceAngle);
        mSequenceVariables.mTotalFrames = newTotalFrames;
        mSequenceVariables.mCurrentFrames = newCurrentFrames;
        mSequenceVariables.mFramePercent = newPercent;
        mSequenceVariables.mSequenceAngle = newSequenceAngle;
        //Only check if finished if was previously in session when progress update received
        if (mCurrentGenieSequence != null) {
            checkFinished();
        }
        Log.i(TAG, "Total frames : " + newTotalFrames);
        Log.i(TAG, "Current frames : " + newCurrentFrames);
        Log.i(TAG, "Frame percent : " + newPercent);
        Log.i(TAG, "Angle : " + newSequenceAngle);
    }


    /**
     * simulateProgressUpdate
     * <p/>
     * if offline (not connected to a Genie) and in a session simulate data so that we get rational progress info that we can store
     * this will allow us to manually save state in the event that the user quits/kills the app during a session with a disconnected Genie
     * and then reconnect to that Genie and it is still running a session.
     */
    private void simulateProgressUpdate() {
        // No simulation while the progress state is 2 or 10, but the status event below is still
        // posted on every tick.
        if ((mParentStatus.mProgressState != 2) && (mParentStatus.mProgressState != 10)) {
            // Captured before the helper runs so the bounce check compares the simulated angle
            // with the one from before the simulation.
            long oldSequenceAngle = mSequenceVariables.mSequenceAngle;
            mGenieSequenceStatusOfflineSessionHelper.simulateProgressUpdate(this, mCurrentGenieSequence);

            checkBounceAndRepeatStatus(mSequenceVariables.mSequenceAngle, oldSequenceAngle);

            //Only check if finished if was previously in session when progress update received
            if (mCurrentGenieSequence != null) {
                checkFinished();
            }
        }

        BusNotificationUtils.sharedInstance().postEvent(new GenieStatusUpdatedEvent(mParentGenie));
    }


    private void checkBounceAndRepeatStatus(long newSequenceAngle, long oldSequenceAngle) {
        //check for start of new bounce iteration by detecting a lower angle in place of a higher one
        //TODO Move into other info pls
        if ((mCurrentGenieSequence != null) &&
                (mCurrentGenieSequence.getRecordingMode() == 1) &&
                (mCurrentGenieSequence.getVideoMode() == 4)) {
            Log.i(TAG, "checkBoundsAndRepeatStatus, Bounce Mode, angle= " + newSequenceAngle + "   oldAngle= " + oldSequenceAngle);

            // Every drop in angle counts as one new bounce leg, so the parity of mBounceIteration
            // gives the direction of travel.
            if (newSequenceAngle < oldSequenceAngle) {
                mSequenceVariables.mBounceIteration++;
            }
        }

    }


    /**
     * calculateStartTimeFromProgressData
     * <p/>
     * if we are connected and the Genie is reporting MID SESSION
     * we need to calculate the significant start time so that our current play/record time is accurate
     */
    public void calculateStartTimeFromProgressData() {
        // When not connected, or in any other recording mode, the start time is left unchanged.
        if (mParentGenie.isConnected()) {
            //if we are in a session with a Genie thats connected to us
            //base our start time off the frame percent that we have just been handed
            if (mCurrentGenieSequence == null) {
                //Not in progress, default date to now
                mSequenceVariables.mStartTime = (new Date().getTime());
            } else if (mCurrentGenieSequence.getRecordingMode() == 1) {
                if (mCurrentGenieSequence.getVideoMode() == 1) {
                    // Back-dates the start by the elapsed share of the duration. Example: duration
                    // 60 s at 25 percent gives 15 s, so start = now - 15000 ms.
                    double timeSeconds = (mCurrentGenieSequence.getPlayingDuration() * mSequenceVariables.mFramePercent) / 100.f;
                    mSequenceVariables.mStartTime = (new Date().getTime()) - (long) (timeSeconds * 1000);
                } else if (mCurrentGenieSequence.getVideoMode() == 2) {
                    // Video mode 2 scales the continuous duration instead of the playing duration.
                    double timeSeconds = (mCurrentGenieSequence.getContinuousDuration() * mSequenceVariables.mFramePercent) / 100.f;
                    mSequenceVariables.mStartTime = (new Date().getTime()) - (long) (timeSeconds * 1000);
                } else if (mCurrentGenieSequence.getVideoMode() == 3) {
                    double timeSeconds = (mCurrentGenieSequence.getPlayingDuration() * mSequenceVariables.mFramePercent) / 100.f;
                    mSequenceVariables.mStartTime = (new Date().getTime()) - (long) (timeSeconds * 1000);
                } else {
                    //Other video modes are based on the playing duration
                    double timeSeconds = (mCurrentGenieSequence.getPlayingDuration() * mSequenceVariables.mFramePercent) / 100.f;
                    mSequenceVariables.mStartTime = (new Date().getTime()) - (long) (timeSeconds * 1000);
                }
            } else if (mCurrentGenieSequence.getRecordingMode() == 0) {
                Log.i(TAG, "calculateStartTimeFromProgressData currentFrames= " + mSequenceVariables.mCurrentFrames);
                Log.i(TAG, "calculateStartTimeFromProgressData totalFramges= " + mSequenceVariables.mTotalFrames);

                double timeSeconds = 0;
                if (mSequenceVariables.mTotalFrames > 0) {
                    // Elapsed time is the recording duration times the fraction of frames done. It
                    // stays 0 when no total is known, which avoids dividing by zero.
                    timeSeconds = mCurrentGenieSequence.getRecordingDuration() * ((double) mSequenceVariables.mCurrentFrames / mSequenceVariables.mTotalFrames);
                }
                Log.i(TAG, "calculateStartTimeFromProgressData timeSeconds= " + timeSeconds);
                mSequenceVariables.mStartTime = (new Date().getTime()) - (long) (timeSeconds * 1000);

                Log.i(TAG, "calculateStartTimeFromProgressData newStartTime= " + mSequenceVariables.mStartTime);
            }

        }
        Log.i(TAG, "caluclateStartTimeFromProgressData result startTime= " + mSequenceVariables.mStartTime);
    }


    /**
     * Checks if the current sequence has finished
     * <p/>
     * sets the finished flag if the current sequence has finished, and clears the sequence
     * if the reported angles show it has ended
     */
    private void checkFinished() {

        // Compare the current to total frames to determine if we're finished
        if (mCurrentGenieSequence.getRecordingMode() == 1) {
            switch (mCurrentGenieSequence.getVideoMode()) {
                case 1:
                    // mFramePercent is a whole number, so this is effectively a test for 100 or
                    // more. Only video mode 1 is flagged here; other video modes end only through
                    // the angle check below.
                    if (mSequenceVariables.mFramePercent >= 99.99f) {
                        mFinishedSequence = true;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Equal counters mean finished, and this includes the case where both are still 0.
            if (mSequenceVariables.mCurrentFrames == mSequenceVariables.mTotalFrames) {
                mFinishedSequence = true;
            }
        }

        // A session is also treated as ended once more than 3000 ms have passed since the start
        // time, both frame counters are positive, and either the absolute angle or the sequence
        // angle is below -800. This path clears the sequence at once, so isInSession() turns false
        // and no GenieSessionEndedEvent is posted from here.
        if (((new Date().getTime() - mSequenceVariables.mStartTime) > 3000) &&
                (mSequenceVariables.mCurrentFrames > 0) &&
                (mSequenceVariables.mTotalFrames > 0) &&
                ((mParentStatus.mAbsoluteAngle < -800) || (mSequenceVariables.mSequenceAngle < -800))) {
            mFinishedSequence = true;
            clearCurrentGenieSequence();
        }

    }


    /**
     * checkIfRecentlyConnectedGenieIsInSession
     * <p>
     * if the Genie in question is recording but we have no sequence for it,
     * we need to retrieve all the info for that session by requesting all of the
     * recording modes and start/stop data and building a GenieSequence from them.
     */
    public void checkIfRecentlyConnectedGenieIsInSession() {
        boolean inSession = false;
        if (this.isInSession()) {
            inSession = true;
        }
        Log.i(TAG, "checkIfRGeniecentlyConnectedGenieIsInSession,  isInSession=" + inSession + "   mRecording=" + mParentStatus.mRecording);

        if (inSession == false) {
            if (mParentStatus.mRecording == true) {
                Log.i(TAG, "CONNECTED TO AN IN SEQUENCE GENIE! PROGRESS STATE= " + (int) mParentStatus.mProgressState + "  RECORD MODE= " + (int) mParentStatus.mRecordMode);
                retrieveCurrentSequence();
            }
        }
    }


    /**
     * retrieveCurrentSequence
     * <p/>
     * requests the recording data of the Genie in session and builds the current sequence from it
     */
    private void retrieveCurrentSequence() {
        mRetrieveingGenieSequence = true;
        //We need to make sure this action doesnt take too long.
        //We will time out after 4 seconds.
        final CancellableRunnable checkingIfInSessionTimeOutRunnable = new CancellableRunnable() {
            @Override
            public void run() {
                // Once cancel() has been called, the timeout does nothing.
                if (!mCancelled) {
                    mRetrieveingGenieSequence = false;
                }
            }
        };
        // The timeout runs on the main thread 4000 ms after the request starts.
        ThreadUtils.executeOnMainThreadDelayed(checkingIfInSessionTimeOutRunnable, 4000);
        mParentGenie.requestRecordingModeOne(new GenieService.ResponseCallback() {
            public void onResponse(byte[] data, Object extra) {
                // Each step of the chain continues only if the reply has at least 10 bytes. A
                // shorter reply stops the chain silently, and only the 4 s timeout then clears
                // mRetrieveingGenieSequence.
                if (data.length >= 10) {
                    Log.i(TAG, "Request Recording Data One");
                    final byte[] recordingOneData = Arrays.copyOfRange(data, 3, data.length); //Trim header

                    mParentGenie.requestRecordingModeTwo(new GenieService.ResponseCallback() {
                        public void onResponse(byte[] data, Object extra) {
                            if (data.length >= 10) {
                                Log.i(TAG, "Request Recording Data Two");
                                final byte[] recordingTwoData = Arrays.copyOfRange(data, 3, data.length); //Trim header

                                mParentGenie.requestRecordingModeThree(new GenieService.ResponseCallback() {
                                    public void onResponse(byte[] data, Object extra) {
                                        if (data.length >= 10) {
                                            Log.i(TAG, "Request Recording Data Three");
                                            final byte[] recordingThreeData = Arrays.copyOfRange(data, 3, data.length); //Trim header

                                            mParentGenie.requestStartStopData(new GenieService.ResponseCallback() {
                                                public void onResponse(byte[] data, Object extra) {
                                                    Log.i(TAG, "Request Start Stop Data");
                                                    // Unlike the three replies above, this one is not
                                                    // length-checked before the 3-byte header is
                                                    // trimmed.
                                                    byte[] startStopData = Arrays.copyOfRange(data, 3, data.length); //Trim header

                                                    GenieSequence genieSequence = new GenieSequence(
                                                            mParentStatus.mRecordMode,
                                                            recordingOneData,
                                                            recordingTwoData,
                                                            recordingThreeData,
                                                            startStopData
                                                    );
                                                    Log.i(TAG, "setCurrentGenieSequence = " + (genieSequence == null ? "null" : "not null"));
                                                    // Assigned directly, so unlike
                                                    // setCurrentGenieSequence this does not set the
                                                    // in-session notification flag or register on the
                                                    // bus.
                                                    mCurrentGenieSequence = genieSequence;
                                                    mParentGenie.setInSessionGenieSequence(genieSequence);
                                                    mRetrieveingGenieSequence = false;
                                                    //Get rid of timeout fail safe
                                                    checkingIfInSessionTimeOutRunnable.cancel();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }



    @Subscribe
    public void onSystemTickCheckSequence(SystemTickEvent systemTickEvent) {
        // The slow tick simulates only while the fast timer is off, so a disconnected session is
        // not advanced by both timers.
        if (!SystemTimerUtils.sharedInstance().isFastTimerEnabled() && (mCurrentGenieSequence != null)) {
            if (!mParentGenie.getGenieConnectionHelper().isConnected()) {
                simulateProgressUpdate();
            }
        }
    }


    @Subscribe
    public void onSystemFastTickCheckSequence(SystemFastTickEvent systemFastTickEvent) {
        if ((mCurrentGenieSequence != null)) {
            if (!mParentGenie.getGenieConnectionHelper().isConnected()) {
                Log.i(TAG, "Fast Tick Simulate Progress update");
                simulateProgressUpdate();
            }
        }
    }


    /**
     * CancellableRunnable
     * <p>
     * Allows us to detect if a retrieveCurrentSequence request is taking too long to complete
     */
    public abstract class CancellableRunnable implements Runnable {
        boolean mCancelled = false;

        public void cancel() {
            mCancelled = true;
        }

        public abstract void run();
    }

}
