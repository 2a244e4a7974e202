/*
 * Represents one Bluetooth gimbal device and turns app-level commands into GATT tasks queued on a
 * per-device task executor. An instance is built either from a scan result, with status seeded
 * from the advertisement's manufacturer data, or from a stored MAC address with default status.
 * The connect and disconnect methods bring the status, firmware-update and connection helpers
 * through the connection lifecycle in a fixed order. Most command methods build one task,
 * optionally attach a listener and enqueue it. The listeners then update the shared GenieStatus
 * and the session kept by RememberGenieUtils once the device confirms the command.
 */
package nz.co.zenmeto.geniemini.bluetooth.genie;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;

import nz.co.zenmeto.geniemini.GenieTypes;
import nz.co.zenmeto.geniemini.bluetooth.AdvertisePacket;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.status.GenieStatus;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattEnableAckNotificationsTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattEnableDataNotificationsTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattEnableUpdateServiceNotificationsTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattLiveMoveToAbsoluteAngleTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattPauseReturnHomeTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattPerformSequenceTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattRequestDataForResponseTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattReturnHomeTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattSendConnectionAcknowledgementTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattSetNameTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattSetPreviewEndAngleTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattSetPreviewStartAtCurrentTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattUpdateConnectionIntervalTask;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattUpdateSpeedTask;
import nz.co.zenmeto.geniemini.busevents.GenieGattFirmwareUpdateProgressEvent;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.RememberGenieUtils;

/**
 * Holds one executor at a time. updateDevice and disconnect call cleanUp on the current executor
 * and then build a new one, so tasks queued after either call go to the fresh executor.
 */
public class GenieMini {

    /**
     * Used as the log tag and as the prefix of the updateDevice exception message.
     */
    private static final String TAG = GenieMini.class.getSimpleName();
    private Context mContext;

    /**
     * Set to the device MAC address by both constructors; updateDevice compares each incoming
     * device address against it.
     */
    private String mUniqueId;

    private GenieConnectionHelper mGenieConnectionHelper;
    private GenieFirmwareUpdateHelper mGenieFirmwareUpdateHelper;
    /**
     * Shared state: pauseSequence and resumeSequence read its progress and record modes, and task
     * listeners write the name and progress state back into it.
     */
    private GenieStatus mGenieStatus;
    /**
     * Not final because it is replaced by updateDevice and disconnect; every queued command goes
     * through whichever executor is current at call time.
     */
    private GenieGattTaskExecutor mTaskExecutor;

    /**
     * Replaced on every successful updateDevice so it holds the most recent advertisement for this
     * address.
     */
    private AdvertisePacket mAdvertisePacket;


    /**
     * Builds from a scan result; both pDevice and pAdvertisePacket are dereferenced here, so
     * neither may be null.
     */
    public GenieMini(Context pContext, BluetoothDevice pDevice, AdvertisePacket pAdvertisePacket) {
        super();

        mContext = pContext;
        mAdvertisePacket = pAdvertisePacket;
        mGenieConnectionHelper = new GenieConnectionHelper(pContext, pDevice, this);
        mGenieFirmwareUpdateHelper = new GenieFirmwareUpdateHelper(pContext, this);

        //set the mUniqueId as the mac address of the genie for a unique identifier that is not established from the manufacture data
        mUniqueId = pDevice.getAddress();

        //iniatlize the mGenieStatus with default values from the manfacuture data
        mGenieStatus = new GenieStatus(pContext, pAdvertisePacket.mManufacturerData, this);
        // Created last and given this instance, after the helpers and status it works alongside
        // already exist.
        mTaskExecutor = new GenieGattTaskExecutor(this);
    }

    /**
     * Builds from a remembered MAC address when no scan result exists yet: the connection helper
     * gets a null device and status starts from defaults, and a real device can be supplied later
     * through updateDevice with the same address.
     */
    public GenieMini(Context context, String macAddress) {
        mContext = context;
        mUniqueId = macAddress;
        mGenieConnectionHelper = new GenieConnectionHelper(context, null, this);
        mGenieFirmwareUpdateHelper = new GenieFirmwareUpdateHelper(context, this);
        mGenieStatus = new GenieStatus(context, this);
        mTaskExecutor = new GenieGattTaskExecutor(this);
    }

    /**
     * Accepts a fresh scan result only for the same address; any other address throws a
     * RuntimeException and leaves the instance unchanged.
     */
    public void updateDevice(BluetoothDevice pDevice, AdvertisePacket pAdvertisePacket) {
        if (mUniqueId.equals(pDevice.getAddress())) {
            mAdvertisePacket = pAdvertisePacket;
            mGenieConnectionHelper.updateDevice(pDevice);
            // The old executor is cleaned up and replaced so later tasks run against the newly
            // supplied device.
            mTaskExecutor.cleanUp();
            mTaskExecutor = new GenieGattTaskExecutor(this);
        } else {
            throw new RuntimeException(TAG + "updateDevice cannot set device to a device with a different address");
        }
    }


    /**
     * Status and firmware helper are told about the connect attempt before the connection helper
     * starts connecting, so they are already reset when connection callbacks begin.
     */
    public void connect() {
        mGenieStatus.onConnectCalled();
        mGenieFirmwareUpdateHelper.onConnectCalled();
        mGenieConnectionHelper.connectIfNeeded();
    }

    /**
     * Order matters: the queue is cleared before the helpers are notified and before the link is
     * dropped.
     */
    public void disconnect() {
        // clear any status fields that are only valid for the lifespan of the connection.
        resetLastTimeAdvertised();
        //clear the Tasks to Execute
        mTaskExecutor.cleanUp();

        // A new executor is created right away so commands issued after disconnect can still be
        // queued for the next connection.
        mTaskExecutor = new GenieGattTaskExecutor(this);

        // Status and firmware helper are notified before the connection helper disconnects,
        // mirroring the order used in connect.
        mGenieStatus.onDisconnectCalled();
        mGenieFirmwareUpdateHelper.onDisconnectCalled();
        mGenieConnectionHelper.disconnect();
    }

    public boolean isConnected() {
        return mGenieConnectionHelper.isConnected();
    }

    public boolean isConnecting() {
        return mGenieConnectionHelper.isConnecting();
    }

    /**
     * Delegated to status; disconnect calls this first.
     */
    public void resetLastTimeAdvertised(){
        mGenieStatus.resetLastTimeAdvertised();
    }

    public BluetoothDevice getDevice(){
        return mGenieConnectionHelper.getGenieDevice();
    }

    public BluetoothGatt getGatt(){
        return mGenieConnectionHelper.getGenieGatt();
    }

    public GenieStatus getStatus() {
        return mGenieStatus;
    }

    /**
     * True while connected, or while disconnected but not yet timed out in status. For example,
     * disconnected and timed out gives false, while connected but timed out gives true.
     */
    public boolean isStillAvailable() {

        Log.i(TAG, "isStillAvailable called,  isConnected()= " + mGenieConnectionHelper.isConnected()
                + "  hasTimedOut()= " + mGenieStatus.hasTimedOut());

        return mGenieConnectionHelper.isConnected() || !mGenieStatus.hasTimedOut();
    }

    public boolean isUpdating() {
        return mGenieFirmwareUpdateHelper.isUpdating();
    }


    /**
     * Changing this also changes which address updateDevice will accept.
     */
    public void setUniqueId(String pUniqueId) {
        mUniqueId = pUniqueId;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public GenieFirmwareUpdateHelper getGenieFirmwareUpdateHelper() {
        return mGenieFirmwareUpdateHelper;
    }

    /**
     * Registers the session with RememberGenieUtils first, then recomputes the sequence start time
     * from progress data already held in status.
     */
    public void setInSessionGenieSequence(GenieSequence pGenieSequence) {
        RememberGenieUtils.sharedInstance().startGenieMiniSession(this, pGenieSequence);
        mGenieStatus.getGenieSequenceStatus().calculateStartTimeFromProgressData();
    }

    /**
     * Queues a move to the given angle; the listener, which may be null, is attached unchanged.
     */
    public void liveMoveToAbsoluteAngle(short pAngle, GenieGattTask.Listener pOnCompleteListener) {
        GenieGattTask liveMoveToAbsoluteAngleTask = new GenieGattLiveMoveToAbsoluteAngleTask(pAngle);
        liveMoveToAbsoluteAngleTask.setListener(pOnCompleteListener);
        mTaskExecutor.addTaskToExecute(liveMoveToAbsoluteAngleTask);
    }

    /**
     * When a session is running, the listener is told of success at once and nothing is queued.
     * Otherwise any nonzero progress state is ended, the preview start is set to the current
     * angle, and the head is moved to angle 0, with the listener attached only to that final move.
     */
    public void resetGenieMiniAsHomeIfNotInSession(GenieGattTask.Listener pOnCompleteListener){
        if(!mGenieStatus.getGenieSequenceStatus().isInSession()) {
            if (getStatus().mProgressState != 0) {
                // A fresh sequence built from 0 is passed only so endSequence can choose its
                // branch from that sequence's recording and video modes.
                GenieSequence sequence = new GenieSequence((byte) 0);
                endSequence(sequence);
            }

            // A null listener here means only the later move task reports back to the caller.
            setPreviewStartToCurrentAngle(null);
            liveMoveToAbsoluteAngle((short)0, pOnCompleteListener);

        }else{
            pOnCompleteListener.onSequenceTaskSuccessfullyCompleted();
        }
    }

    /**
     * The listener may be null, as resetGenieMiniAsHomeIfNotInSession passes it.
     */
    public void setPreviewStartToCurrentAngle(GenieGattTask.Listener pOnCompleteListener) {
        GenieGattTask setPreviewStartToCurrentAngleTask = new GenieGattSetPreviewStartAtCurrentTask();
        setPreviewStartToCurrentAngleTask.setListener(pOnCompleteListener);
        mTaskExecutor.addTaskToExecute(setPreviewStartToCurrentAngleTask);
    }

    /**
     * Queued with no listener, so the caller gets no completion signal.
     */
    public void setPreviewEndAngle(short pAngle) {
        GenieGattTask setPreviewToEndAngleTask = new GenieGattSetPreviewEndAngleTask(pAngle);
        mTaskExecutor.addTaskToExecute(setPreviewToEndAngleTask);
    }

    /**
     * No listener is attached, so unlike startSequence a preview never starts a RememberGenieUtils
     * session.
     */
    public void startPreview(GenieSequence pGenieSequence) {

        // StartAction for STARTSTOPTYPEPREVIEWCONTINUOUS = 7
        GenieGattPerformSequenceTask performSequenceTask = new GenieGattPerformSequenceTask(pGenieSequence
                                                                                            , (byte) 7
                                                                                            , false);
        mTaskExecutor.addTaskToExecute(performSequenceTask);
    }

    public void returnHome() {
        GenieGattReturnHomeTask returnHomeTask = new GenieGattReturnHomeTask();
        mTaskExecutor.addTaskToExecute(returnHomeTask);
    }

    /**
     * Recording mode 1 with video mode 2 is sent as a signed speed update with ease duration.
     * Every other combination is sent as a perform-sequence task with action 1. Either way, the
     * session is started only from the success callback.
     */
    public void startSequence(final GenieSequence pGenieSequence) {



        if(pGenieSequence.getRecordingMode() == 1
            && pGenieSequence.getVideoMode()== 2)
        {
            // direction 0 pans with a positive speed, any other direction with a negative one
            int speed = pGenieSequence.getSpeed();
            if (pGenieSequence.getPanningDirection() != 0) {
                // For example, speed 40 with direction 0 is sent as 40, and with direction 1 it is
                // sent as -40.
                speed = -speed;
            }
            GenieGattUpdateSpeedTask updateSpeedTask = new GenieGattUpdateSpeedTask(speed, pGenieSequence.getEaseInOutDuration());
            updateSpeedTask.setListener(new GenieGattTask.Listener() {
                @Override
                public void onSequenceTaskSuccessfullyCompleted() {
                    // The session is recorded only after the device confirms the speed change, so
                    // a failed start leaves no session behind.
                    RememberGenieUtils.sharedInstance().startGenieMiniSession(GenieMini.this, pGenieSequence);
                }


                @Override
                public void onSequenceTaskFailed() {
                }


            });

            mTaskExecutor.addTaskToExecute(updateSpeedTask);

        }else{
            GenieGattPerformSequenceTask performSequenceTask = new GenieGattPerformSequenceTask(pGenieSequence
                                                                                                , (byte) 1
                                                                                                , false);

            performSequenceTask.setListener(new GenieGattTask.Listener() {
                @Override
                public void onSequenceTaskSuccessfullyCompleted() {
                   RememberGenieUtils.sharedInstance().startGenieMiniSession(GenieMini.this, pGenieSequence);
                }


                @Override
                public void onSequenceTaskFailed() {
                }


            });

            mTaskExecutor.addTaskToExecute(performSequenceTask);
        }
    }


    /**
     * Applies the same sign rule as startSequence, so speed 25 with direction 2 is sent as -25; no
     * listener is attached and no session state changes.
     */
    public void updateContinuousSpeed(GenieSequence pGenieSequence){
        int speed = pGenieSequence.getSpeed();
        if (pGenieSequence.getPanningDirection() != 0) {
            speed = -speed;
        }
        GenieGattUpdateSpeedTask updateSpeedTask = new GenieGattUpdateSpeedTask(speed, pGenieSequence.getEaseInOutDuration());
        mTaskExecutor.addTaskToExecute(updateSpeedTask);

    }

    /**
     * Uses action 3 normally, or action 5 when the progress state is 10, which pauseSequence sets
     * after a successful action 9.
     */
    public void resumeSequence(GenieSequence pGenieSequence) {

        int startStopAction = 3;
        if(mGenieStatus.mProgressState == 10){
            startStopAction = 5;
        }
        // The action is logged with its name from GenieTypes so the chosen branch can be seen in
        // the logs.
        Log.i(TAG, "Called resumeSequence with StartStopAction: " + startStopAction + " (" + GenieTypes.GenieStartStopAction.asString((byte) startStopAction) + ").");

        GenieGattPerformSequenceTask performSequenceTask = new GenieGattPerformSequenceTask(pGenieSequence
                                                                                            , (byte)startStopAction
                                                                                            , true);

        performSequenceTask.setListener(new GenieGattTask.Listener() {
            @Override
            public void onSequenceTaskSuccessfullyCompleted() {
                // Start time is adjusted for the pause before the session is saved, so the saved
                // session holds the updated time.
                mGenieStatus.getGenieSequenceStatus().updateStartTimeForResume();
                RememberGenieUtils.sharedInstance().saveInSessionGenieMini();
            }


            @Override
            public void onSequenceTaskFailed() {
            }


        });

        mTaskExecutor.addTaskToExecute(performSequenceTask);
    }

    /**
     * Uses action 2, or action 9 when the status record mode is 2.
     */
    public void pauseSequence(GenieSequence pGenieSequence) {
        byte pauseAction = 2;
        if(mGenieStatus.mRecordMode == 2){
            pauseAction = 9;
        }
        Log.i(TAG, "Called pauseSequence with StartStopAction: " + pauseAction + " (" + GenieTypes.GenieStartStopAction.asString(pauseAction) + ").");

        // The anonymous listener cannot capture pauseAction because that variable is reassigned,
        // so a final copy is made for it.
        final byte action = pauseAction;

        GenieGattPerformSequenceTask performSequenceTask = new GenieGattPerformSequenceTask(pGenieSequence
                                                                                                , pauseAction
                                                                                                , true);

        performSequenceTask.setListener(new GenieGattTask.Listener() {
            @Override
            public void onSequenceTaskSuccessfullyCompleted() {
                // The progress state is written locally as soon as the device acknowledges: 10
                // after action 9 and 2 after action 2. resumeSequence relies on this value to pick
                // its action.
                if(action == 9){
                    mGenieStatus.mProgressState = 10;
                }else {
                    mGenieStatus.mProgressState = 2;
                }
                // The pause time is recorded before RememberGenieUtils is told of the pause.
                mGenieStatus.getGenieSequenceStatus().setPausedTimeToNow();
                RememberGenieUtils.sharedInstance().onGenieMiniSessionPaused(GenieMini.this);
            }


            @Override
            public void onSequenceTaskFailed() {

            }


        });

        mTaskExecutor.addTaskToExecute(performSequenceTask);
    }

    /**
     * The cached name in status changes only after the device confirms the write. Then a
     * status-updated event is posted, and then the optional caller listener runs.
     */
    public void setGenieName(final String name, final GenieGattTask.Listener pCompletionListener) {
        GenieGattSetNameTask task = new GenieGattSetNameTask(name);
        task.setListener(new GenieGattTask.Listener() {
            @Override
            public void onSequenceTaskSuccessfullyCompleted() {
                mGenieStatus.mName = name;
                BusNotificationUtils.sharedInstance().postEvent(new GenieStatusUpdatedEvent(GenieMini.this));

                // The caller listener is optional, so both callbacks check it for null before
                // forwarding.
                if (pCompletionListener != null) {
                    pCompletionListener.onSequenceTaskSuccessfullyCompleted();
                }

            }

            @Override
            public void onSequenceTaskFailed() {
                if (pCompletionListener != null) {
                    pCompletionListener.onSequenceTaskFailed();
                }
            }
        });
        mTaskExecutor.addTaskToExecute(task);
    }

    /**
     * Queued with no listener, so the caller gets no completion signal.
     */
    public void pauseReturnHome() {

        GenieGattPauseReturnHomeTask returnHomeTask = new GenieGattPauseReturnHomeTask();
        mTaskExecutor.addTaskToExecute(returnHomeTask);
    }

    /**
     * Uses the same branch test as startSequence. For recording mode 1 with video mode 2, a speed
     * of 0 is sent with the sequence ease duration. Otherwise a perform-sequence task with action
     * 4 is sent. Both clear the current sequence only on success.
     */
    public void endSequence(GenieSequence pGenieSequence) {

        if(pGenieSequence.getRecordingMode()== 1
            && pGenieSequence.getVideoMode()== 2){

            GenieGattUpdateSpeedTask updateSpeedTask = new GenieGattUpdateSpeedTask(0, pGenieSequence.getEaseInOutDuration());
            updateSpeedTask.setListener(new GenieGattTask.Listener() {
                @Override
                public void onSequenceTaskSuccessfullyCompleted() {

                     getStatus().getGenieSequenceStatus().clearCurrentGenieSequence();
                }


                @Override
                public void onSequenceTaskFailed() {

                }


            });

            mTaskExecutor.addTaskToExecute(updateSpeedTask);

        }else{

            GenieGattPerformSequenceTask performSequenceTask = new GenieGattPerformSequenceTask(pGenieSequence
                                                                                                , (byte) 4
                                                                                                , true);

            performSequenceTask.setListener(new GenieGattTask.Listener() {
                @Override
                public void onSequenceTaskSuccessfullyCompleted() {

                    getStatus().getGenieSequenceStatus().clearCurrentGenieSequence();
                }


                @Override
                public void onSequenceTaskFailed() {

                }


            });

            mTaskExecutor.addTaskToExecute(performSequenceTask);
        }

    }

    /**
     * The three values are passed to the task unchanged, with no range check here and no listener.
     */
    public void updateConnectionInterval(int pMinConnectionInterval, int pMaxConnectionInterval, int pTimeout) {
        GenieGattUpdateConnectionIntervalTask updateConnectionIntervalTask = new GenieGattUpdateConnectionIntervalTask(pMinConnectionInterval
                                                                                                                        , pMaxConnectionInterval
                                                                                                                        , pTimeout);
        mTaskExecutor.addTaskToExecute(updateConnectionIntervalTask);
    }

    /**
     * Queued with no listener; it goes through the same executor as every other command.
     */
    public void sendConnectionAcknowledgement() {
        GenieGattSendConnectionAcknowledgementTask sendConnectionAcknowledgementTask = new GenieGattSendConnectionAcknowledgementTask();
        mTaskExecutor.addTaskToExecute(sendConnectionAcknowledgementTask);
    }

    /**
     * Each enable-notifications method passes its listener straight to the task, so callers can
     * chain the next step from the completion callback.
     */
    public void enableAckNotifications(GenieGattTask.Listener pOnCompleteListener) {
        GenieGattEnableAckNotificationsTask enableAckNotificationsTask = new GenieGattEnableAckNotificationsTask();
        enableAckNotificationsTask.setListener(pOnCompleteListener);
        mTaskExecutor.addTaskToExecute(enableAckNotificationsTask);
    }

    public void enableDataNotifications(GenieGattTask.Listener pOnCompleteListener) {
        GenieGattEnableDataNotificationsTask enableDataNotificationsTask = new GenieGattEnableDataNotificationsTask();
        enableDataNotificationsTask.setListener(pOnCompleteListener);
        mTaskExecutor.addTaskToExecute(enableDataNotificationsTask);
    }

    public void enableUpdateServiceNotifications(GenieGattTask.Listener pOnCompleteListener) {
        GenieGattEnableUpdateServiceNotificationsTask enableUpdateServiceNotificationsTask = new GenieGattEnableUpdateServiceNotificationsTask();
        enableUpdateServiceNotificationsTask.setListener(pOnCompleteListener);
        mTaskExecutor.addTaskToExecute(enableUpdateServiceNotificationsTask);

    }

    /**
     * Lets callers queue a task they built themselves on the current executor.
     */
    public void addTaskToQueue(GenieGattTask pGattTask) {
        mTaskExecutor.addTaskToExecute(pGattTask);
    }

    public void startFirmwareUpdatePartOne() {
        // empty implementation, meant to be overridden
    }

    public void startFirmwareUpdatePartTwo(GenieGattFirmwareUpdateProgressEvent pProgressEvent) {
        // empty implementation, meant to be overridden
    }

    // requesting info tightly coupled with what commands can be sent/tasks for task executor
    public void checkFirmwareVersion(final GenieService.ResponseCallback pResponseCallback){
        // Each request method below differs only in the numeric request code handed to
        // GenieGattRequestDataForResponseTask; the response is delivered through the supplied
        // callback rather than a task listener.
        GenieGattRequestDataForResponseTask requestDataForResponseTask = new GenieGattRequestDataForResponseTask(36
                                                                                                                    ,pResponseCallback);
        mTaskExecutor.addTaskToExecute(requestDataForResponseTask);
    }

    public void requestGenieName(final GenieService.ResponseCallback pResponseCallback){
        GenieGattRequestDataForResponseTask requestDataForResponseTask = new GenieGattRequestDataForResponseTask(26
                                                                                                                    ,pResponseCallback);
        mTaskExecutor.addTaskToExecute(requestDataForResponseTask);
    }

    public void requestProgressUpdate(final GenieService.ResponseCallback pResponseCallback){
        GenieGattRequestDataForResponseTask requestDataForResponseTask = new GenieGattRequestDataForResponseTask(11
                                                                                                                    ,pResponseCallback);
        mTaskExecutor.addTaskToExecute(requestDataForResponseTask);
    }

    public void requestBatteryLevelUpdate(final GenieService.ResponseCallback pResponseCallback){
        GenieGattRequestDataForResponseTask requestDataForResponseTask = new GenieGattRequestDataForResponseTask(12
                                                                                                                    ,pResponseCallback);
        mTaskExecutor.addTaskToExecute(requestDataForResponseTask);
    }

    public void requestRecordingModeOne(final GenieService.ResponseCallback pResponseCallback){
        GenieGattRequestDataForResponseTask requestDataForResponseTask = new GenieGattRequestDataForResponseTask(4
                                                                                                                    ,pResponseCallback);
        mTaskExecutor.addTaskToExecute(requestDataForResponseTask);
    }

    public void requestRecordingModeTwo(final GenieService.ResponseCallback pResponseCallback){
        GenieGattRequestDataForResponseTask requestDataForResponseTask = new GenieGattRequestDataForResponseTask(5
                                                                                                                    ,pResponseCallback);
        mTaskExecutor.addTaskToExecute(requestDataForResponseTask);
    }

    public void requestRecordingModeThree(final GenieService.ResponseCallback pResponseCallback){
        GenieGattRequestDataForResponseTask requestDataForResponseTask = new GenieGattRequestDataForResponseTask(6
                                                                                                                    ,pResponseCallback);
        mTaskExecutor.addTaskToExecute(requestDataForResponseTask);
    }

    public void requestStartStopData(final GenieService.ResponseCallback pResponseCallback){
        GenieGattRequestDataForResponseTask requestDataForResponseTask = new GenieGattRequestDataForResponseTask(9
                                                                                                                    ,pResponseCallback);
        mTaskExecutor.addTaskToExecute(requestDataForResponseTask);
    }

    public void requestAxisEnabledDisabledStates(final GenieService.ResponseCallback pResponseCallback){
        GenieGattRequestDataForResponseTask requestDataForResponseTask = new GenieGattRequestDataForResponseTask(78
                                                                                                                    ,pResponseCallback);
        mTaskExecutor.addTaskToExecute(requestDataForResponseTask);
    }




    /**
     * Exposes the helper that owns the BluetoothDevice and BluetoothGatt returned by getDevice and
     * getGatt.
     */
    public GenieConnectionHelper getGenieConnectionHelper() {
        return mGenieConnectionHelper;
    }
}
