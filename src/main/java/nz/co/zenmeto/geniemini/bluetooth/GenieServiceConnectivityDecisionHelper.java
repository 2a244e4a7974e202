package nz.co.zenmeto.geniemini.bluetooth;

import android.util.Log;

import com.squareup.otto.Subscribe;

import java.util.Date;

import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.ConnectionScreenEnteredEvent;
import nz.co.zenmeto.geniemini.busevents.ConnectionScreenExitedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieReadyEvent;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.SystemTickEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;

/**
 * Decides when the service scans for, connects to or retries Genie Minis. It holds at most one
 * pending Genie Mini, and at most one lost Genie Mini for each axis (panning and tilting).
 */
public class GenieServiceConnectivityDecisionHelper {

    private static final String TAG = GenieServiceConnectivityDecisionHelper.class.getSimpleName();
    boolean mBusRegistered;

    boolean mInConnectionScreen ;
    boolean mIsMainActivityOpen;

    PendingGenieMini mPendingGenieMini;

    LostGenieMini mLostPanningGenieMini;
    LostGenieMini mLostTiltingGenieMini;

    long mLastLostGenieRetryInterval;
    private final static long LOST_GENIE_TRY_TO_RECONNECT_INTERVAL_MILLIS = 10000;
    GenieService mGenieService;

    public enum ScanType
    {
        Frequent, InFrequent, DontScan
    }

    public GenieServiceConnectivityDecisionHelper(GenieService genieService)
    {
        mBusRegistered = false;
        mInConnectionScreen = false;
        mIsMainActivityOpen = true;
        mPendingGenieMini = null;
        mLostPanningGenieMini = null;
        mLostTiltingGenieMini = null;
        // Starting the retry clock at construction delays the first lost-Genie retry by at least
        // 10 s after creation, even if a Genie is marked lost straight away.
        mLastLostGenieRetryInterval = new Date().getTime();
        mGenieService = genieService;
    }

    public void registerBusNotifications()
    {
        // The flag makes registering and unregistering idempotent, so this subscriber is never
        // added to the bus twice or removed when it isn't registered.
        if (!mBusRegistered)
        {
            mBusRegistered = true;
            BusNotificationUtils.sharedInstance().register(this);
        }
    }

    public void unregisterBusNotifications()
    {
        if (mBusRegistered)
        {
            BusNotificationUtils.sharedInstance().unregister(this);
            mBusRegistered = false;
        }
    }

    /**
     * Rules are checked in order and the first match wins, so moving a rule changes the result. A
     * firmware update overrides everything, and a pending or lost Genie only affects scanning when
     * no Genie Mini is connected or connecting.
     */
    public ScanType shouldDoScan()
    {
        if(GenieService.getInstance().getFirmwareUpdatingGenie() != null && (GenieService.getInstance().getFirmwareUpdatingGenie().isConnected() || GenieService.getInstance().getFirmwareUpdatingGenie().isConnecting() ) ) {
            // Rule #0) Don't scan while firmware is updating
            Log.i(TAG, "shouldDoScan result: Rule#0 -> FirmwareUpdatingGenie is not null, Dont Scan");
            return ScanType.DontScan;
        }

        if(!mIsMainActivityOpen)
        {
            // Rule #0.5) Don't scan while the app is closed
            Log.i(TAG, "shouldDoScan result: Rule#0.5 -> Main Activity is closed, Dont Scan");
            return ScanType.DontScan;
        }

        // Rule #1) If the Genie Service has 2 Genie Minis connected, then stop scanning as we don't need another one.
        if (GenieService.getInstance().getNumberOfConnectedOrConnectingGenieMinis() == 2)
        {
            Log.i(TAG, "shouldDoScan result: Rule#1 -> 2 Genie Minis are connected, Dont Scan");
            return ScanType.DontScan;
        }

        // Rule #1.5) If the Genie Service has 1 Genie Mini connected, then stop scanning.
        if (GenieService.getInstance().getNumberOfConnectedOrConnectingGenieMinis() == 1)
        {
            Log.i(TAG, "shouldDoScan result: Rule#1.5 -> 1 Genie Mini is Connected, Dont Scan");
            return ScanType.DontScan;
        }

        // Rule #2) If the Connection Screen is open and no Genie Minis are connected, then Scan aggressively for any Genie Minis.
        if (GenieService.getInstance().getNumberOfConnectedOrConnectingGenieMinis() == 0 && mInConnectionScreen)
        {
            Log.i(TAG, "shouldDoScan result: Rule#2 -> 0 Genie Minis are connected, Scan Frequently");
            return ScanType.Frequent;
        }

        // Rule #3) A pending Genie Mini is waiting, so scan frequently
        if (mPendingGenieMini != null)
        {
            Log.i(TAG, "shouldDoScan result: Rule#3 -> There is a Pending Genie Mini, Scan Frequently");
            return ScanType.Frequent;
        }

        // Rule #4) A lost Genie Mini is reconnected intermittently instead of scanning
        if (mLostTiltingGenieMini != null || mLostPanningGenieMini != null)
        {
            Log.i(TAG, "shouldDoScan result: Rule#4 -> There is a lost Genie, Dont Scan (Instead should be trying to reconnect intermittently)");
            return ScanType.DontScan;
        }

        // Reached only when nothing is connected or connecting, the connection screen is closed,
        // and there is no pending or lost Genie.
        Log.i(TAG, "shouldDoScan result: Rule#5 -> No Connected Genie Minis,  Connection Screen not open, Scan Infrequently");
        return ScanType.InFrequent;
    }

    public void connectToPendingGenieMiniIfNotNull()
    {
        // Rule #0) Don't connect to any normal Genie Minis while the firmware is updating
        if(GenieService.getInstance().getFirmwareUpdatingGenie() != null) {
            return;
        }

        if(mPendingGenieMini != null)
        {
            /* Connect to the genie mini in the pending slot */
            mGenieService.connectToGenieMini(mPendingGenieMini.mGenieMini);
            // Clearing the slot after handing it to the service stops a later call from connecting
            // the same Genie again. During a firmware update the method returns early and the
            // pending Genie is kept.
            mPendingGenieMini = null;
        }
    }

    /**
     * Runs on every system tick but acts at most once per interval. The timestamp only advances
     * when a check actually runs, so ticks during a firmware update leave the interval unchanged.
     */
    private void intermittentlyTryReconnectToLostGenies()
    {
        // Rule #0) Don't reconnect while firmware is updating
        if(GenieService.getInstance().getFirmwareUpdatingGenie() != null) {
            return;
        }

        Log.i(TAG, "intermittentlyTryReconnectToLostGenies Called");
        long nowTime = new Date().getTime();
        // The difference must be strictly greater. For example, with the last check at 1000 ms, a
        // tick at 11000 ms gives exactly 10000 and is skipped, while a tick at 11001 ms runs the
        // check.
        if(nowTime - mLastLostGenieRetryInterval > LOST_GENIE_TRY_TO_RECONNECT_INTERVAL_MILLIS)
        {
            Log.i(TAG, "intermittentlyTryReconnectToLostGenies Doing Lost Genie Mini Check");
            if(mLostPanningGenieMini != null)
            {
                Log.i(TAG, "intermittentlyTryReconnectToLostGenies Lost Panning Genie Mini is not null");
                // A lost Genie is only retried while it is still the service's active Genie for
                // its axis. Otherwise its slot is cleared, so it is never retried again.
                if(mLostPanningGenieMini.mGenieMini == mGenieService.getActivePanningGenieMini()) {
                    mGenieService.connectToGenieMini(mLostPanningGenieMini.mGenieMini);
                }
                else {
                    mLostPanningGenieMini = null;
                    Log.e(TAG, "Lost Panning Genie Mini must be the same as the current Active Panning Genie Mini");
                }
            }
            if(mLostTiltingGenieMini != null)
            {

                Log.i(TAG, "intermittentlyTryReconnectToLostGenies Lost Tilting Genie Mini is not null");
                if(mLostTiltingGenieMini.mGenieMini == mGenieService.getActiveTiltingGenieMini()) {
                    mGenieService.connectToGenieMini(mLostTiltingGenieMini.mGenieMini);
                }
                else {
                    mLostTiltingGenieMini = null;
                    Log.e(TAG, "Lost Tilting Genie Mini must be the same as the current Active Tilting Genie Mini");
                }
            }

            mLastLostGenieRetryInterval = nowTime;
        }

    }

    public void setPendingGenieMini(GenieMini genieMini)
    {
        // Replaces any earlier pending Genie, because only one can wait at a time.
        mPendingGenieMini = new PendingGenieMini(genieMini, new Date().getTime());
    }

    /**
     * Platform types other than 0, 1 and 2 leave both lost slots unchanged.
     */
    public void setLostGenieMini(GenieMini genieMini)
    {
        // Platform type 2 is tilting; 0 and 1 are panning
        if (genieMini.getStatus().mPlatformType == 2)
        {
            mLostTiltingGenieMini = new LostGenieMini(genieMini, new Date().getTime());
        }
        else if (genieMini.getStatus().mPlatformType == 0 ||
                 genieMini.getStatus().mPlatformType == 1)
        {
            mLostPanningGenieMini = new LostGenieMini(genieMini, new Date().getTime());
        }
    }

    public void clearLostGenieMinis()
    {
        mLostPanningGenieMini = null;
        mLostTiltingGenieMini = null;
    }

    public void userForceDisconnectedPendingGenieMini()
    {
        mPendingGenieMini = null;
    }

    public void userConnectedToGenieMini(GenieMini genieMini)
    {
        if (genieMini.getStatus().mPlatformType == 2)
        {
            userConnectedToTiltingGenieMini();
        }
        else if (genieMini.getStatus().mPlatformType == 0 ||
                genieMini.getStatus().mPlatformType == 1)
        {
            userConnectedToPanningGenieMini();
        }
    }

    private void userConnectedToPanningGenieMini()
    {
        if(mLostPanningGenieMini != null) {
            mLostPanningGenieMini = null;
        }

        // The pending Genie is only dropped when it is on the same axis as the one just connected.
        // A pending Genie for the other axis is kept.
        if(mPendingGenieMini != null && (mPendingGenieMini.mGenieMini.getStatus().mPlatformType == 0 ||
                mPendingGenieMini.mGenieMini.getStatus().mPlatformType == 1 )) {
            mPendingGenieMini = null;
        }
    }

    private void userConnectedToTiltingGenieMini()
    {
        if(mLostTiltingGenieMini != null) {
            mLostTiltingGenieMini = null;
        }
        if(mPendingGenieMini != null && mPendingGenieMini.mGenieMini.getStatus().mPlatformType == 2) {
            mPendingGenieMini = null;
        }
    }

    public void forgetPendingGenieMini()
    {
        mPendingGenieMini = null;
    }

    public GenieMini getPendingGenieMini()
    {
        Log.i(TAG, "getPendingGenieMini, mPendingGenieMini is " + ((mPendingGenieMini == null) ? "" : "not") + " NULL." );
        return (mPendingGenieMini != null) ? mPendingGenieMini.mGenieMini : null;
    }

    public boolean isGeniePending(GenieMini genieMini)
    {
        // Compares by reference, so a different object that describes the same Genie does not
        // match.
        return (mPendingGenieMini != null && genieMini == mPendingGenieMini.mGenieMini);
    }

    public void onShutDown()
    {
        // Rule #0.5 stops all bluetooth scanning while the app is closed
        Log.i(TAG, "setting mIsMainActivityOpen to false");
        mIsMainActivityOpen = false;
    }

    public void onMainActivityOpened()
    {
        Log.i(TAG, "setting mIsMainActivityOpen to true");
        mIsMainActivityOpen = true;
    }

    @Subscribe
    public void onEnteredConnectionScreenEvent(ConnectionScreenEnteredEvent connectionScreenEnteredEvent)
    {
        mInConnectionScreen = true;
    }

    @Subscribe
    public void onExitedConnectionScreenEvent(ConnectionScreenExitedEvent connectionScreenExitedEvent)
    {
        mInConnectionScreen = false;
        // Leaving the connection screen connects any pending Genie immediately, unless a firmware
        // update is in progress.
        connectToPendingGenieMiniIfNotNull();
    }


    @Subscribe
    public void onSystemTickEvent(SystemTickEvent systemTickEvent) {
        intermittentlyTryReconnectToLostGenies();
    }

    @Subscribe
    public void onGenieReadyEvent(final GenieReadyEvent genieReadyEvent) {
        // Rule #0) Don't respond while firmware is updating
        if(GenieService.getInstance().getFirmwareUpdatingGenie() != null) {
            // Ensure we change the reconnect list to null so we don't intermittently reconnect once it's finished
            mLostPanningGenieMini = null;
            mLostTiltingGenieMini = null;
            // Also remove any pending genie so we don't accidently connect to it after an update
            mPendingGenieMini = null;
            return;
        }

        // Platform type 2 is tilting; 0 and 1 are panning.
        if (genieReadyEvent.getGenie().getStatus().mPlatformType == 2)
        {
            // If there was however a Tilting Genie Mini that had dropped out, then abandon it because we are now connected to it
            mLostTiltingGenieMini = null;

            // If there is a pending genie mini, connect to it right away.
            if(mPendingGenieMini != null)
            {
                // If the pending Genie Mini is also a Tilting Genie Mini, then forget about it
                if (mPendingGenieMini.mGenieMini.getStatus().mPlatformType == 2)
                {
                    mPendingGenieMini = null;
                }
                else if(!mPendingGenieMini.mGenieMini.isConnected() && !mPendingGenieMini.mGenieMini.isConnecting())
                {
                    // Subscribers receive the pending Genie's status update before the connect
                    // request is made.
                    BusNotificationUtils.sharedInstance().postEvent(new GenieStatusUpdatedEvent(mPendingGenieMini.mGenieMini));
                    GenieService.getInstance().connectToGenieMini(mPendingGenieMini.mGenieMini);
                }
            }
        }
        else if (genieReadyEvent.getGenie().getStatus().mPlatformType == 0 ||
                 genieReadyEvent.getGenie().getStatus().mPlatformType == 1)
        {
            // If there was however a Panning Genie Mini that had dropped out, then abandon it because we are now connected to it
            mLostPanningGenieMini = null;

            // If there is a pending genie mini, connect to it right away.
            if(mPendingGenieMini != null)
            {
                // If the pending Genie Mini is also a Panning Genie Mini, then forget about it
                if (mPendingGenieMini.mGenieMini.getStatus().mPlatformType == 0 ||
                    mPendingGenieMini.mGenieMini.getStatus().mPlatformType == 1)
                {
                    mPendingGenieMini = null;
                }
                else if(!mPendingGenieMini.mGenieMini.isConnected() && !mPendingGenieMini.mGenieMini.isConnecting())
                {
                    BusNotificationUtils.sharedInstance().postEvent(new GenieStatusUpdatedEvent(mPendingGenieMini.mGenieMini));
                    GenieService.getInstance().connectToGenieMini(mPendingGenieMini.mGenieMini);
                }
            }
        }
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its helper. The timestamp is
     * in wall-clock milliseconds and is not read anywhere in this class.
     */
    public class PendingGenieMini
    {
        public PendingGenieMini(GenieMini mGenieMini, long mSystemTimePending) {
            this.mGenieMini = mGenieMini;
            this.mSystemTimePending = mSystemTimePending;
        }

        public long mSystemTimePending;
        public GenieMini mGenieMini;
    }

    public class LostGenieMini
    {
        public LostGenieMini(GenieMini mGenieMini, long mSystemTimeLost) {
            this.mGenieMini = mGenieMini;
            this.mSystemTimeLost = mSystemTimeLost;
        }

        public long mSystemTimeLost;
        public GenieMini mGenieMini;
    }
}
