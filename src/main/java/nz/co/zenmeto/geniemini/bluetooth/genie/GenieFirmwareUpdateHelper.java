/*
 * Runs a firmware update of one GenieMini over Bluetooth LE as a timed state machine, and also
 * decides when to prompt the user to update. startFirmwareUpdateSequenceWithData stores the image,
 * sets AwaitingReset and queues a reset task. The connection callbacks passed into the
 * onUpdatingGenie methods then move the state through reconnect, service discovery and
 * notification setup. The periodic SystemTickEvent acts on states that have waited long enough: it
 * reconnects, queues the part one and part two transfer tasks, restarts fully, and posts the
 * finished event. Task progress, completion and failure arrive as bus events, so the helper must
 * be registered on the bus for the update to advance. Separately, a ready event triggers a version
 * query whose reply, or timeout, can post a needs-update event at most once until
 * unregisterBusNotifications clears the flag.
 */
package nz.co.zenmeto.geniemini.bluetooth.genie;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;

import java.util.Date;

import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieFirmwareUpdatePart2DataSendFail;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattFirmwareUpdatePartOneTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattFirmwareUpdatePartTwoTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattResetGenieTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattTask;
import nz.co.zenmeto.geniemini.busevents.GenieFirmwareDownloadCompleteEvent;
import nz.co.zenmeto.geniemini.busevents.GenieFirmwareNeedsUpdateEvent;
import nz.co.zenmeto.geniemini.busevents.GenieFirmwareOpenCompatibilityModeEvent;
import nz.co.zenmeto.geniemini.busevents.GenieFirmwareStartUpdatingEvent;
import nz.co.zenmeto.geniemini.busevents.GenieFirmwareUpdateFailedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieFirmwareUpdateFinishedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieFirmwareUpdatePart2FailedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieGattFirmwareUpdateProgressEvent;
import nz.co.zenmeto.geniemini.busevents.GenieReadyEvent;
import nz.co.zenmeto.geniemini.busevents.SystemTickEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.FirmwareUpdateUtils;
import nz.co.zenmeto.geniemini.utils.StringUtils;
import nz.co.zenmeto.geniemini.utils.ThreadUtils;

/**
 * The fields are shared between bus handlers, the main-thread reset runnable and the GATT
 * callbacks, and none of them is synchronised. Each state write is paired with an
 * mLastStateChangeTime stamp, because onSystemTick measures its delays from that stamp.
 */
public class GenieFirmwareUpdateHelper {

    private static final String TAG = GenieFirmwareUpdateHelper.class.getSimpleName();
    /**
     * Time onSystemTick waits after the version query in onGenieReadyEvent before treating the
     * reply as missing.
     */
    private static final long CHECK_FIRMWARE_TIMEOUT = 8000;
    /**
     * Because the value is 1, the first timeout already satisfies the count test, so the
     * device-name test never decides the outcome on its own. Counting 0 to 1 gives 1 >= 1.
     */
    private static final int MAX_CHECK_FIRMWARE_NOT_RECEIVED = 1;

    Context mContext;
    GenieMini mGenie;
    byte[] mData;
    /**
     * True from startFirmwareUpdateSequenceWithData until onUpdateFinished. While it is set,
     * unregisterBusNotifications does nothing, so the update keeps receiving its events.
     */
    boolean mUpdating;
    boolean mReconnected;
    /**
     * Read only to log the elapsed time since the last reset in the connect and disconnect
     * handlers.
     */
    long mResetTime;
    boolean mBusRegistered;
    /**
     * Once-only guard for the needs-update prompt. It is cleared only when the helper unregisters
     * from the bus.
     */
    boolean mDisplayedFirmwareUpdateScreenToUser;
    boolean mAwaitingFirmwareCheck;
    long mLastCheckFirmwareTime;
    int mCheckFirmwareNotReceivedCount;
    /**
     * Set by the part two send-failure event. Once it is set, the first part two send skips the
     * connection-interval change.
     */
    boolean mFailedDataWrite;

    int mFailures = 0;

    /**
     * Delay after AwaitingSendTaskOne before onSystemTick queues part one.
     */
    private static final long TIME_TO_TRY_SEND_PART_ONE_DATA_MILLIS = 100;
    private static final long TIME_TO_TRY_SEND_PART_TWO_DATA_MILLIS = 100;
    /**
     * Pause in WaitForFullRestart before onSystemTick calls restartUpdate.
     */
    private static final long TIME_TO_WAIT_FOR_FULL_RESTART_MILLIS = 10000L;
    private static final long TIME_TO_WAIT_FOR_FINISH_NOTIFICATION_MILLIS = 10000L;

    /**
     * If no progress above 1.0 arrives within this time after the update starts, onSystemTick
     * abandons the update and asks for compatibility mode.
     */
    private static final long NO_ACTIVITY_TIME = 60000L;

    /**
     * Delay before the reset task is queued in startFirmwareUpdateSequenceWithData.
     */
    private static final long RESET_TASK_WAIT_TIME_MILLIS = 50;

    long mUpdateStartedTime = 0L;
    /**
     * Becomes true only on a part two progress value above 1.0. Each fresh start clears it.
     */
    boolean mHasHadActivity;

    /**
     * onSystemTick acts on AwaitingConnect, AwaitingSendTaskOne, AwaitingSendTaskTwo,
     * WaitForFullRestart and WaitForSendFinishNotification. The other states wait for a callback
     * or bus event. The AfterFullRestart/AfterFullReset chain sends notification setup back into
     * startFirmwareUpdateSequenceWithData instead of into part one.
     */
    enum FirmwareUpdateState {
        Invalid,
        AwaitingReset,
        AwaitingConnect,
        TryingToConnect,
        AwaitingServicesDiscovered,
        EnablingNotifications,
        AwaitingSendTaskOne,
        UpdatingPartOne,
        AwaitingSendTaskTwo,
        UpdatingPartTwo,
        RandomDisconnect,
        WaitForFullRestart,
        WaitForConnectAfterFullRestart,
        WaitForDiscoverServicesAfterFullReset,
        EnablingNotificationsAfterFullReset,
        WaitForSendFinishNotification,
        Failed
    }

    /**
     * Base reconnect delay, and also the delay before discoverServices after a connection.
     */
    private static final long TIME_TO_TRY_RECONNECT_MILLIS = 10;

    FirmwareUpdateState mCurrentState;
    long mLastStateChangeTime;
    /**
     * Counts reconnect attempts made by the disconnect handler. It is reset to 0 when it reaches
     * 4.
     */
    int mTriedWithoutRestartCount = 0;
    /**
     * Incremented only when the reset task fails, capped at 10. Values of 5 or more also stop the
     * needs-update prompts.
     */
    int mFullRestarts = 0;
    /**
     * Cycles through 10, 300, 600 and 1100 ms in restartUpdate. It is the wait used for
     * AwaitingConnect.
     */
    long mTryToReconnectMillis = TIME_TO_TRY_RECONNECT_MILLIS;

    /**
     * mCurrentState stays null until an update starts. Every state comparison in onSystemTick is
     * then false, so only the version-check branch can run.
     */
    public GenieFirmwareUpdateHelper(Context context, GenieMini genie) {
        Log.i(TAG, "Constructor");
        mGenie = genie;
        mContext = context;

        mUpdating = false;
        mReconnected = false;
        mResetTime = new Date().getTime();
        mBusRegistered = false;
        mDisplayedFirmwareUpdateScreenToUser = false;
        mFullRestarts = 0;

        mTryToReconnectMillis = TIME_TO_TRY_RECONNECT_MILLIS;

        mAwaitingFirmwareCheck = false;
        mCheckFirmwareNotReceivedCount = 0;
        mFailedDataWrite = false;
        mUpdateStartedTime = 0L;
        mHasHadActivity = false;
    }

    /**
     * The flag is set before registering, so if register throws IllegalArgumentException the
     * helper still counts itself as registered and later calls do not retry.
     */
    public void registerBusNotifications() {
        if (!mBusRegistered) {
            Crashlytics.log(Log.INFO, TAG, "Registering Bus for GenieFirmwareUpdateHelper");
            mBusRegistered = true;
            try {
                BusNotificationUtils.sharedInstance().register(this);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Bus Notifications already registered");
            }
        }
    }

    /**
     * Skipped while updating so the state machine keeps its events. Clearing the prompt flag lets
     * a later connection prompt again.
     */
    public void unregisterBusNotifications() {
        if (mBusRegistered && !mUpdating) {
            Crashlytics.log(Log.INFO, TAG, "UnRegistering Bus for GenieFirmwareUpdateHelper");
            try {
                BusNotificationUtils.sharedInstance().unregister(this);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Bus Notifications already unregistered");
            }
            mBusRegistered = false;
            mDisplayedFirmwareUpdateScreenToUser = false;
        }
    }

    /**
     * Drops any pending version-check timeout so a query from an earlier connection cannot fire a
     * prompt.
     */
    public void onConnectCalled() {
        registerBusNotifications();
        mAwaitingFirmwareCheck = false;
    }

    public void onDisconnectCalled() {
        unregisterBusNotifications();
        mAwaitingFirmwareCheck = false;
    }

    /**
     * Entered for a new update and again from the notification-setup chain after a full restart.
     * data must be non-null, or doSendPartOneData will throw on mData.length.
     */
    public void startFirmwareUpdateSequenceWithData(byte[] data) {
        Crashlytics.log(Log.INFO, TAG, "startFirmwareUpdateSequenceWithData called,  dataSize is " + (data != null ? data.length : "null"));
        if (!mBusRegistered) {
            Crashlytics.log(Log.INFO, TAG, "Registering Bus for GenieFirmwareUpdateHelper");
            mBusRegistered = true;
            // Unlike registerBusNotifications, this registration has no catch, so a register
            // exception propagates to the caller.
            BusNotificationUtils.sharedInstance().register(this);
        }
        mData = data;

        // Only the first call of each update stamps the start time. Restarts that re-enter here
        // keep it, so the no-activity limit is measured from the first attempt.
        if (mUpdateStartedTime == 0 || !mUpdating) {
            mUpdateStartedTime = new Date().getTime();
            mHasHadActivity = false;
        }

        // AwaitingReset has no onSystemTick handler. The state changes only when a connection
        // callback or the reset task's failure arrives.
        mCurrentState = FirmwareUpdateState.AwaitingReset;
        mLastStateChangeTime = new Date().getTime();
        mUpdating = true;

        mResetTime = new Date().getTime();
        // The reset task is built and queued on the main thread after RESET_TASK_WAIT_TIME_MILLIS.
        ThreadUtils.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                Crashlytics.log(Log.INFO, TAG, "Running reset task");
                GenieGattResetGenieTask resetGenieTask = new GenieGattResetGenieTask();
                resetGenieTask.setListener(new GenieGattTask.Listener() {
                    @Override
                    public void onSequenceTaskSuccessfullyCompleted() {
                        Crashlytics.log(Log.INFO, TAG, "Successful reset task");
                    }

                    @Override
                    public void onSequenceTaskFailed() {
                        // On each of the first 10 failures the update moves to WaitForFullRestart
                        // and drops the connection. onSystemTick then calls restartUpdate 10 s
                        // later. After 10 failures nothing changes here.
                        if (mFullRestarts < 10) {
                            mFullRestarts++;
                            Crashlytics.log(Log.INFO, TAG, "Failed reset task,  disconnecting");
                            mCurrentState = FirmwareUpdateState.WaitForFullRestart;
                            mLastStateChangeTime = new Date().getTime();
                            mGenie.getGenieConnectionHelper().disconnect();
                        }
                    }
                });
                mGenie.addTaskToQueue(resetGenieTask);
            }
        }, RESET_TASK_WAIT_TIME_MILLIS);
    }

    /**
     * Called after a full-restart wait or a failed event. It advances the reconnect back-off, then
     * reconnects or resets depending on the connection.
     */
    private void restartUpdate() {
        Log.i(TAG, "restartUpdate called");
        Crashlytics.log(Log.INFO, TAG, "restartUpdate called");

        // Detaches any acknowledgement callback left from the interrupted transfer before starting
        // over.
        mGenie.getGenieConnectionHelper().setAckCallback(null);

        // Successive calls give 10 to 300, 300 to 600, 600 to 1100, and 1100 back to 10. Any other
        // value also falls back to 10.
        if (mTryToReconnectMillis == TIME_TO_TRY_RECONNECT_MILLIS) {
            Log.i(TAG, "mTryToReconnectMillis=000");
            mTryToReconnectMillis = 300;
        } else if (mTryToReconnectMillis == 300) {
            Log.i(TAG, "mTryToReconnectMillis=300");
            mTryToReconnectMillis = 600;
        } else if (mTryToReconnectMillis == 600) {
            Log.i(TAG, "mTryToReconnectMillis=100");
            mTryToReconnectMillis = 1100;
        } else {
            Log.i(TAG, "mTryToReconnectMillis=default(100)");
            mTryToReconnectMillis = TIME_TO_TRY_RECONNECT_MILLIS;
        }

        mCurrentState = FirmwareUpdateState.AwaitingReset;
        mLastStateChangeTime = new Date().getTime();

        // When disconnected, WaitForConnectAfterFullRestart makes the connect handler choose the
        // after-reset discovery state. That chain ends by calling
        // startFirmwareUpdateSequenceWithData again.
        if (!mGenie.isConnected()) {
            Log.i(TAG, "restartUpdate set state to WaitForConnectAfterFullRestart");
            Crashlytics.log(Log.INFO, TAG, "restartUpdate set state to WaitForConnectAfterFullRestart");
            mCurrentState = FirmwareUpdateState.WaitForConnectAfterFullRestart;
            mLastStateChangeTime = new Date().getTime();
            ThreadUtils.executeOnNewThread(new Runnable() {
                @Override
                public void run() {
                    mGenie.getGenieConnectionHelper().getGenieDevice().connectGatt(mContext, false, mGenie.getGenieConnectionHelper().getGenieResponseHandler());
                }
            });
        } else {
            Log.i(TAG, "restartUpdate Call Reset Task");
            Crashlytics.log(Log.INFO, TAG, "restartUpdate Call Reset Task");
            mResetTime = new Date().getTime();
            // This reset task has no listener, so its failure does not trigger the
            // disconnect-and-wait path used in startFirmwareUpdateSequenceWithData.
            GenieGattResetGenieTask resetGenieTask = new GenieGattResetGenieTask();
            mGenie.addTaskToQueue(resetGenieTask);
        }
    }

    /**
     * Records the lost gatt and device on the connection helper, marks the link down and closes
     * the gatt. Later reconnects call connectGatt on the stored device.
     */
    public void onUpdatingGenieDisconnected(BluetoothGatt gatt) {
        Crashlytics.log(Log.INFO, TAG, "Updating Genie Mini Disconnected Time since reset= " + ((new Date().getTime()) - mResetTime));
        mGenie.getGenieConnectionHelper().setGenieGatt(gatt);
        mGenie.getGenieConnectionHelper().setGenieDevice(gatt.getDevice());
        mGenie.getGenieConnectionHelper().setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
        mGenie.getGenieConnectionHelper().setReady(false);
        gatt.close();

        // In Failed the state is left alone, so no reconnect is scheduled.
        if (mCurrentState != FirmwareUpdateState.Failed) {

            // Counts 0 to 3 go straight to AwaitingConnect and increment. At 4 the count resets:
            // during part two the update waits for a full restart, otherwise it reconnects and the
            // count becomes 1.
            if (mTriedWithoutRestartCount >= 4) {
                mTriedWithoutRestartCount = 0;
                if (mCurrentState == FirmwareUpdateState.UpdatingPartTwo) {
                    mCurrentState = FirmwareUpdateState.WaitForFullRestart;
                    mLastStateChangeTime = new Date().getTime();
                } else {
                    mCurrentState = FirmwareUpdateState.AwaitingConnect;
                    mLastStateChangeTime = new Date().getTime();
                    mTriedWithoutRestartCount++;
                }
            } else {
                mCurrentState = FirmwareUpdateState.AwaitingConnect;
                mLastStateChangeTime = new Date().getTime();
                mTriedWithoutRestartCount++;
            }
        }
    }

    public void onUpdatingGenieConnected(BluetoothGatt gatt) {
        Crashlytics.log(Log.INFO, TAG, "Updating Genie Mini Connected Time since reset= " + ((new Date().getTime()) - mResetTime));
        mGenie.getGenieConnectionHelper().setGenieGatt(gatt);
        mGenie.getGenieConnectionHelper().setGenieDevice(gatt.getDevice());
        mGenie.getGenieConnectionHelper().setConnectionState(BluetoothProfile.STATE_CONNECTED);
        Crashlytics.log(Log.INFO, TAG, "Set state to AwaitingServicesDiscovered");
        // A connection made after a full restart takes the AfterFullReset path. Any other
        // connection takes the normal discovery path.
        mCurrentState = mCurrentState == FirmwareUpdateState.WaitForConnectAfterFullRestart ? FirmwareUpdateState.WaitForDiscoverServicesAfterFullReset : FirmwareUpdateState.AwaitingServicesDiscovered;
        mLastStateChangeTime = new Date().getTime();
        // Service discovery runs off the callback thread after TIME_TO_TRY_RECONNECT_MILLIS.
        ThreadUtils.executeOnNewThreadDelayed(new Runnable() {
            @Override
            public void run() {
                mGenie.getGenieConnectionHelper().getGenieGatt().discoverServices();
            }
        }, TIME_TO_TRY_RECONNECT_MILLIS);
    }

    /**
     * Enables ack, data and update-service notifications one after another, each only after the
     * previous one succeeds.
     */
    public void onUpdatingGeniePostServicesDiscovered() {
        Crashlytics.log(Log.INFO, TAG, "Set state to EnablingNotifications");
        mCurrentState = mCurrentState == FirmwareUpdateState.WaitForDiscoverServicesAfterFullReset ? FirmwareUpdateState.EnablingNotificationsAfterFullReset : FirmwareUpdateState.EnablingNotifications;
        mLastStateChangeTime = new Date().getTime();
        mGenie.enableAckNotifications(new GenieGattTask.Listener() {
            @Override
            public void onSequenceTaskSuccessfullyCompleted() {
                mGenie.enableDataNotifications(new GenieGattTask.Listener() {
                    @Override
                    public void onSequenceTaskSuccessfullyCompleted() {
                        mGenie.enableUpdateServiceNotifications(new GenieGattTask.Listener() {
                            @Override
                            public void onSequenceTaskSuccessfullyCompleted() {
                                mGenie.getGenieConnectionHelper().setReady(true);
                                // After a full reset the whole sequence restarts. mUpdating is
                                // still true, so the original start time is kept. Otherwise
                                // onSystemTick queues part one 100 ms later.
                                if (mCurrentState == FirmwareUpdateState.EnablingNotificationsAfterFullReset) {
                                    startFirmwareUpdateSequenceWithData(mData);
                                } else {
                                    Crashlytics.log(Log.INFO, TAG, "Set state to AwaitingSendTaskOne");
                                    mCurrentState = FirmwareUpdateState.AwaitingSendTaskOne;
                                    mLastStateChangeTime = new Date().getTime();
                                }
                            }

                            @Override
                            public void onSequenceTaskFailed() {

                            }
                        });
                    }

                    @Override
                    public void onSequenceTaskFailed() {

                    }
                });
            }

            @Override
            public void onSequenceTaskFailed() {

            }
        });
    }

    /**
     * Lets onSystemTick queue the part two transfer after TIME_TO_TRY_SEND_PART_TWO_DATA_MILLIS.
     */
    protected void onPartOneComplete() {
        mCurrentState = FirmwareUpdateState.AwaitingSendTaskTwo;
        mLastStateChangeTime = new Date().getTime();
    }

    protected void doAwaitingConnectCommand() {
        Crashlytics.log(Log.INFO, TAG, "doAwaitingConnectCommand");
        // Switching to TryingToConnect before the asynchronous connectGatt stops later ticks from
        // issuing another connect.
        mCurrentState = FirmwareUpdateState.TryingToConnect;
        mLastStateChangeTime = new Date().getTime();
        ThreadUtils.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                mGenie.getGenieConnectionHelper().getGenieDevice().connectGatt(mContext, false, mGenie.getGenieConnectionHelper().getGenieResponseHandler());
            }
        });
    }

    protected void doSendPartOneData() {
        Crashlytics.log(Log.INFO, TAG, "doSendPartOneData");
        mCurrentState = FirmwareUpdateState.UpdatingPartOne;
        mLastStateChangeTime = new Date().getTime();

        // The part one task is given only the image length, not its bytes.
        GenieGattFirmwareUpdatePartOneTask updatePartOneTask = new GenieGattFirmwareUpdatePartOneTask("", mData.length);
        mGenie.addTaskToQueue(updatePartOneTask);
    }

    protected void doSendPartTwoData(GenieGattFirmwareUpdateProgressEvent progressEvent) {
        Log.i(TAG, "doSendPartTwoData mData.length= " + (mData != null ? mData.length : "null"));
        Crashlytics.log(Log.INFO, TAG, "doSendPartTwoData mData.length= " + (mData != null ? mData.length : "null"));
        // A null event marks the first part two send from onSystemTick. Only that send changes the
        // connection interval, and only if no data write has failed. Later sends hand the latest
        // progress event to the new task.
        if (progressEvent == null && !mFailedDataWrite) {
            mGenie.updateConnectionInterval(32, 32, 40);
        }
        mCurrentState = FirmwareUpdateState.UpdatingPartTwo;
        mLastStateChangeTime = new Date().getTime();

        GenieGattFirmwareUpdatePartTwoTask updatePartTwoTask = new GenieGattFirmwareUpdatePartTwoTask(mData, progressEvent);
        mGenie.addTaskToQueue(updatePartTwoTask);
    }

    /**
     * With mUpdating false, the first check in onSystemTick posts the finished event once
     * WaitForSendFinishNotification is more than 10 s old.
     */
    protected void onUpdateFinished() {
        Log.i(TAG, "onUpdateFinished");
        mUpdating = false;
        GenieService.getInstance().firmwareUpdateFinished();

        mLastStateChangeTime = new Date().getTime();
        mCurrentState = FirmwareUpdateState.WaitForSendFinishNotification;
    }

    protected void doSendFinishedNotification() {
        Crashlytics.log(Log.INFO, TAG, "doSendFinishedNotification");
        // Invalid ends the WaitForSendFinishNotification checks, so the event is posted once.
        mCurrentState = FirmwareUpdateState.Invalid;
        BusNotificationUtils.sharedInstance().postEvent(new GenieFirmwareUpdateFinishedEvent());
    }


    /**
     * Each tick does three things: a delayed finished notification, one timed update step while
     * updating, and the version-check timeout.
     */
    @Subscribe
    public void onSystemTick(SystemTickEvent systemTickEvent) {
        if (!mUpdating && mCurrentState == FirmwareUpdateState.WaitForSendFinishNotification && new Date().getTime() - mLastStateChangeTime > TIME_TO_WAIT_FOR_FINISH_NOTIFICATION_MILLIS) {
            doSendFinishedNotification();
        }

        if (mUpdating) {

            long timeSinceStart = new Date().getTime() - mUpdateStartedTime;

            // Example: with no progress above 1.0, the first tick more than 60 000 ms after the
            // start ends the update. onUpdateFinished overwrites Invalid with
            // WaitForSendFinishNotification, so the finished event still follows about 10 s later.
            if (!mHasHadActivity && timeSinceStart > NO_ACTIVITY_TIME) {
                Log.i(TAG, "OnUpdateFinished called from onSystemTick,  no activity time");
                mCurrentState = FirmwareUpdateState.Invalid;
                onUpdateFinished();
                BusNotificationUtils.sharedInstance().postEvent(new GenieFirmwareOpenCompatibilityModeEvent());
            } else {

                // At most one branch runs per tick. Each branch changes the state, so the same
                // step is not repeated on the next tick.
                long stateChangeTimeDif = new Date().getTime() - mLastStateChangeTime;
                if (mCurrentState == FirmwareUpdateState.AwaitingConnect && stateChangeTimeDif >= mTryToReconnectMillis) {
                    doAwaitingConnectCommand();
                } else if (mCurrentState == FirmwareUpdateState.AwaitingSendTaskOne && stateChangeTimeDif >= TIME_TO_TRY_SEND_PART_ONE_DATA_MILLIS) {
                    doSendPartOneData();
                } else if (mCurrentState == FirmwareUpdateState.AwaitingSendTaskTwo && stateChangeTimeDif >= TIME_TO_TRY_SEND_PART_TWO_DATA_MILLIS) {
                    doSendPartTwoData(null);
                } else if (mCurrentState == FirmwareUpdateState.WaitForFullRestart && stateChangeTimeDif >= TIME_TO_WAIT_FOR_FULL_RESTART_MILLIS) {
                    restartUpdate();
                } else if (mCurrentState == FirmwareUpdateState.WaitForSendFinishNotification && stateChangeTimeDif > TIME_TO_WAIT_FOR_FINISH_NOTIFICATION_MILLIS) {
                    doSendFinishedNotification();
                }
            }

        }

        Log.i(TAG,"GenieFirmwareUpdateHelper:systemTick");

        // The timeout is skipped while an update runs or its finish notification is pending.
        if (!isUpdating() && mAwaitingFirmwareCheck && mCurrentState != FirmwareUpdateState.WaitForSendFinishNotification) {
            Crashlytics.log(Log.INFO, TAG, "Not Updating and awaiting Firmware Check");
            if (new Date().getTime() - mLastCheckFirmwareTime >= CHECK_FIRMWARE_TIMEOUT) {
                Crashlytics.log(Log.INFO, TAG, "Firmware Check TIMEOUT");

                // An empty name or one containing "GENIE MINI" counts as installed
                boolean firmwareInstalled = true;
                if (!TextUtils.isEmpty(mGenie.getStatus().mName) && !mGenie.getStatus().mName.contains("GENIE MINI")) {
                    firmwareInstalled = false;
                }
                // The pending check is cleared here so a timeout is handled only once per query.
                mCheckFirmwareNotReceivedCount++;
                mAwaitingFirmwareCheck = false;

                Log.i(TAG, "Genie Name = " + mGenie.getStatus().mName);
                Log.i(TAG, "Looks like firmware installed = " + firmwareInstalled);

                if ((mCheckFirmwareNotReceivedCount >= MAX_CHECK_FIRMWARE_NOT_RECEIVED || firmwareInstalled)) {
                    if (!mDisplayedFirmwareUpdateScreenToUser) {
                        mDisplayedFirmwareUpdateScreenToUser = true;

                        // The prompt flag is set even when 5 or more full restarts suppress the
                        // event, so later checks on this connection do not prompt either.
                        if (mFullRestarts < 5) {
                            BusNotificationUtils.sharedInstance().postEvent(new GenieFirmwareNeedsUpdateEvent());
                        }
                    }
                }
            }
        }

    }

    /**
     * A start-updating event is what marks part one as complete.
     */
    @Subscribe
    public void onGenieFirmwarePartOneCompleteEvent(GenieFirmwareStartUpdatingEvent startUpdatingEvent) {
        Log.i(TAG, "onGenieFirmwarePartOneCompleteEvent:  Part one successfully complete!!");
        Crashlytics.log(Log.INFO, TAG, "onGenieFirmwarePartOneCompleteEvent:  Part one successfully complete!!");
        onPartOneComplete();
    }

    @Subscribe
    public void onGenieFirmwarePartTwoProgressEvent(GenieGattFirmwareUpdateProgressEvent updateProgressEvent) {
        Log.i(TAG, "onGenieFirmwarePartTwoProgressEvent:  Part two progress event received!");
        Crashlytics.log(Log.INFO, TAG, "onGenieFirmwarePartTwoProgressEvent:  Part two progress event received!");

        // A progress value of 1.0 or less does not count as activity for the no-activity limit.
        if (updateProgressEvent.getProgress() > 1.0f) {
            mHasHadActivity = true;
        }

        // An event carrying an error only increments mFailures. No further send is queued from it.
        if (updateProgressEvent.getError() != null) {
            mFailures++;
        } else {
            // During WaitForFullRestart, set by the disconnect handler, progress is ignored so the
            // pending restart is not overtaken.
            if (mCurrentState != FirmwareUpdateState.WaitForFullRestart && !updateProgressEvent.isFinished()) {
                doSendPartTwoData(updateProgressEvent);
            } else if (mCurrentState != FirmwareUpdateState.WaitForFullRestart && updateProgressEvent.isFinished()) {
                Log.i(TAG, "OnUpdateFinished called from onGenieFirmwarePartTwoProgressEvent");
                onUpdateFinished();
            }
        }
    }

    /**
     * Restarts at once instead of waiting in WaitForFullRestart.
     */
    @Subscribe
    public void onGenieFirmwareFailedEvent(GenieFirmwareUpdateFailedEvent failedEvent) {
        Log.i(TAG, "onGenieFirmwareFailedEvent:  Part one failed!!");
        Crashlytics.log(Log.INFO, TAG, "onGenieFirmwareFailedEvent:  Part one failed!!");
        restartUpdate();
        Crashlytics.logException(new Exception("onGenieFirmwareFailedEvent"));
    }

    @Subscribe
    public void onGenieFirmwarePartTwoDataSendFailedEvent(GenieFirmwareUpdatePart2DataSendFail partTwoDataFail) {
        Log.i(TAG, "onGenieFirmwarePartTwoDataSendFailedEvent:  Part two failed!!");
        Crashlytics.log(Log.INFO, TAG, "onGenieFirmwarePartTwoDataSendFailedEvent:  Part two failed!!");

        // Leaves the state unchanged. The flag only affects the next first part two send.
        mFailedDataWrite = true;
        mFailures++;

        Crashlytics.logException(new Exception("onGenieFirmwarePart2DataSendFailEvent"));
    }


    @Subscribe
    public void onGenieFirmwarePartTwoFailedEvent(GenieFirmwareUpdatePart2FailedEvent partTwoFailedEvent) {
        Log.i(TAG, "onGenieFirmwarePartTwoFailedEvent:  Part two failed!!");
        Crashlytics.log(Log.INFO, TAG, "onGenieFirmwarePartTwoFailedEvent:  Part two failed!!");
        mFailures++;
        // In Failed the disconnect handler stops reconnecting, and onSystemTick has no step for
        // it.
        mCurrentState = FirmwareUpdateState.Failed;
        Crashlytics.logException(new Exception("onGenieFirmwarePartTwoFailedEvent"));
    }

    /**
     * Prompts regardless of version numbers, once per registration, and only while the device is
     * not updating.
     */
    public void performUpdateForFailedResponses() {
        if (!mGenie.isUpdating()) {
            if (!mDisplayedFirmwareUpdateScreenToUser) {
                Log.i(TAG, "GenieFirmwareNeedsUpdateEvent: performUpdateForFailedResponse");
                mDisplayedFirmwareUpdateScreenToUser = true;
                BusNotificationUtils.sharedInstance().postEvent(new GenieFirmwareNeedsUpdateEvent());
            }
        }
    }

    /**
     * Compares the downloaded image's version first, then the bundled assets version, against the
     * device's version. A positive compareVersionCodeStrings result posts the prompt.
     * requestedUpdate stops a second post in the same call.
     */
    public void checkIfGenieNeedsUpdate() {
        if (!mGenie.isUpdating()) {
            if (!mDisplayedFirmwareUpdateScreenToUser) {
                boolean requestedUpdate = false;
                String currentGenieFirmwareVersion = mGenie.getStatus().mVersionCode;
                String currentDownloadedFirmwareVersion = FirmwareUpdateUtils.sharedInstance().getCurrentDownloadedFirmwareVersion();
                if (currentDownloadedFirmwareVersion != null && StringUtils.getInstance().compareVersionCodeStrings(currentDownloadedFirmwareVersion, currentGenieFirmwareVersion) > 0) {
                    Log.i(TAG, "GenieFirmwareNeedsUpdateEvent: checkIfGenieNeedsUpdate, current firmware not null, Not updating and Not displayed to user");
                    mDisplayedFirmwareUpdateScreenToUser = true;
                    BusNotificationUtils.sharedInstance().postEvent(new GenieFirmwareNeedsUpdateEvent());
                    requestedUpdate = true;
                }
                if (!requestedUpdate && StringUtils.getInstance().compareVersionCodeStrings(FirmwareUpdateUtils.sharedInstance().getAssetsFirmwareVersion(), currentGenieFirmwareVersion) > 0) {
                    Log.i(TAG, "GenieFirmwareNeedsUpdateEvent: checkIfGenieNeedsUpdate, assets version code Not updating and Not displayed to user");
                    mDisplayedFirmwareUpdateScreenToUser = true;
                    BusNotificationUtils.sharedInstance().postEvent(new GenieFirmwareNeedsUpdateEvent());
                }
            }
        }
    }

    public boolean isUpdating() {
        return mUpdating;
    }


    @Subscribe
    public void onFirmwareUpdateDownloadedEvent(GenieFirmwareDownloadCompleteEvent genieFirmwareDownloadCompleteEvent) {
        // A newly downloaded image can change the comparison, so the update check runs again.
        checkIfGenieNeedsUpdate();
    }

    @Subscribe
    public void onGenieReadyEvent(GenieReadyEvent genieReadyEvent) {
        // Ignores ready events for other devices.
        if (genieReadyEvent.getGenie() == mGenie) {
            Log.i(TAG, "call checkFirmwareVersion");
            // The timestamp and flag are set before the query, so a reply that clears the flag
            // cancels the onSystemTick timeout.
            mLastCheckFirmwareTime = new Date().getTime();
            mAwaitingFirmwareCheck = true;

            mGenie.checkFirmwareVersion(new GenieService.ResponseCallback() {
                @Override
                public void onResponse(byte[] data, Object extra) {
                    mAwaitingFirmwareCheck = false;
                    Log.i(TAG, "call checkFirmwareVersion Resposne received");
                    // Replies of 6 bytes or fewer are dropped. The flag is already cleared, so no
                    // timeout prompt follows either.
                    if (data != null && data.length > 6) {

                        // Version string starts at byte 3 and is zero-terminated
                        int len = 0;
                        // Example: with bytes 3 to 5 non-zero and byte 6 zero, len is 3 and bytes
                        // 3 to 5 are copied. With no zero byte, everything from byte 3 to the end
                        // is copied.
                        for (int i = 3; i < data.length; i++) {
                            if (data[i] == 0) {
                                break;
                            }
                            len++;
                        }

                        byte[] strData = new byte[len];
                        for (int i = 0; i < len; i++) {
                            strData[i] = data[i + 3];
                        }

                        // Decoded with the platform default charset.
                        String versionCode = new String(strData);

                        Log.i(TAG, "call checkFirmwareVersion Version Code: " + versionCode);
                        if (!TextUtils.isEmpty(versionCode)) {
                            mGenie.getStatus().mVersionCode = versionCode;
                            // The version is stored on the status either way. The update check
                            // only runs with fewer than 5 full restarts.
                            if (mFullRestarts < 5) {
                                checkIfGenieNeedsUpdate();
                            }
                        }
                    }
                }
            });
        }
    }
}
