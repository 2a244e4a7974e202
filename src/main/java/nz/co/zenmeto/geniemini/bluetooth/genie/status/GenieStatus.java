/*
 * Turns a Genie device's BLE advertising bytes and its GATT progress packets into public status
 * fields: platform type, recording and connection flags, record mode, progress state and angle.
 * Each successful parse posts a GenieStatusUpdatedEvent for the parent GenieMini. The class owns a
 * battery status and a sequence status and registers all three with the shared Otto bus on
 * connect. On disconnect they are unregistered only if the sequence status is not in a recording
 * session. While registered, a GenieReadyEvent for its own device triggers requests for the name,
 * axis states, battery and progress. Between progress packets, timed steps advance a fractional
 * angle.
 */
package nz.co.zenmeto.geniemini.bluetooth.genie.status;

import android.content.Context;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Date;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.GenieTypes;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattTask;
import nz.co.zenmeto.geniemini.busevents.GenieReadyEvent;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.ByteUtils;
import nz.co.zenmeto.geniemini.utils.StringUtils;
import nz.co.zenmeto.geniemini.utils.ThreadUtils;

public class GenieStatus {
    private static String TAG = GenieStatus.class.getSimpleName();

    private boolean mBusRegistered;
    /**
     * Wall-clock time of the last advertisement seen; set at construction and by
     * resetLastTimeAdvertised, and read by hasTimedOut.
     */
    private long mLastTimeAdvertised;
    private boolean mLost;
    private boolean mNeedsBusNotificationsBecauseConnected;

    /**
     * Last reported angle, an unsigned 16-bit value from the progress packet, so it ranges from 0
     * to 65535.
     */
    public long mAbsoluteAngle;
    /**
     * Starts each packet equal to mAbsoluteAngle, then the delayed steps in
     * onGeniePanningProgressUpdate add fractions of the last change to it.
     */
    public float mAbsoluteAnglePrecise;
    public byte mProgressState;
    public byte mRecordMode;
    public boolean mRecording;
    /**
     * Cleared by the first progress packet handled, so the sequence status's session check runs
     * once per instance.
     */
    private boolean mFirstProgressUpdate;
    public boolean mConnectedToGenie;
    public byte mPlatformType;
    /**
     * Makes resetToStartIfNeeded act at most once per instance.
     */
    private boolean mHasBeenResetToStart;
    /**
     * Time in milliseconds of the last progress packet; 0 means none yet. It also serves as the
     * token that lets stale animation steps detect a newer packet.
     */
    long mLastProgressUpdate;
    public String mName;
    private Context mContext;

    public String mVersionCode;

    private GenieSequenceStatus mGenieSequenceStatus;
    private GenieBatteryStatus mGenieBatteryStatus;

    private GenieMini mParentGenie;

    /**
     * Parses the advertising bytes before the sub-statuses exist. The GenieStatusUpdatedEvent
     * posted by that parse therefore goes out while they are still null.
     */
    public GenieStatus(Context context, byte[] manufacturerDataBytes, GenieMini parentGenie) {
        mContext = context;

        mParentGenie = parentGenie;
        initWithManufacturerData(manufacturerDataBytes);

        mGenieBatteryStatus = new GenieBatteryStatus(context, manufacturerDataBytes, parentGenie);
        mGenieSequenceStatus = new GenieSequenceStatus(parentGenie, this);

        mLastTimeAdvertised = System.currentTimeMillis();

        mNeedsBusNotificationsBecauseConnected = false;

        mBusRegistered = false;

        mLost = false;

        mFirstProgressUpdate = true;

        mHasBeenResetToStart = false;

        mLastProgressUpdate = 0;

        mName = mParentGenie.getDevice().getName();
    }

    /**
     * Used when no advertising data is at hand; platform type, flags and mName keep Java defaults
     * (0, false, null) until updateManufacturerData is called.
     */
    public GenieStatus(Context context, GenieMini parentGenie) {
        mContext = context;

        mParentGenie = parentGenie;

        mGenieBatteryStatus = new GenieBatteryStatus(context, parentGenie);
        mGenieSequenceStatus = new GenieSequenceStatus(parentGenie, this);

        mLastTimeAdvertised = System.currentTimeMillis();

        mNeedsBusNotificationsBecauseConnected = false;

        mBusRegistered = false;

        mLost = false;

        mFirstProgressUpdate = true;
    }

    /**
     * The mBusRegistered flag stops a second connect from registering the same objects on the bus
     * twice. Without registration onGenieReadyEvent is never delivered.
     */
    public void onConnectCalled() {
        mNeedsBusNotificationsBecauseConnected = true;

        if (!mBusRegistered) {
            Log.i(TAG, "Registering Bus for GenieStatus");
            mBusRegistered = true;
            BusNotificationUtils.sharedInstance().register(this);
            mGenieBatteryStatus.registerBus();
            mGenieSequenceStatus.registerBus();
        }
    }

    /**
     * Clears the connected need first, so that once the session ends the sequence status can see
     * that neither reason for bus delivery remains.
     */
    public void onDisconnectCalled() {
        mNeedsBusNotificationsBecauseConnected = false;

        // Only unregister if we are not in a recording session
        if (mBusRegistered && !mGenieSequenceStatus.isNeedsBusNotificationsBecauseInSession()) {
            Log.i(TAG, "UnRegistering Bus for GenieStatus");
            BusNotificationUtils.sharedInstance().unregister(this);
            mGenieBatteryStatus.unregisterBus();
            mGenieSequenceStatus.unregisterBus();
            mBusRegistered = false;
        }
    }

    public void resetLastTimeAdvertised() {
        Log.i(TAG, "resetLastTimeAdvertised called");
        mLastTimeAdvertised = System.currentTimeMillis();
    }

    /**
     * True once more than GENIE_NO_ADVERTISE_TIMEOUT_MILLIS has passed since construction or the
     * last resetLastTimeAdvertised call.
     */
    public boolean hasTimedOut() {
        long timeSinceLastAdvertised = System.currentTimeMillis() - mLastTimeAdvertised;
        Log.i(TAG, "hasTimedOut called, " + " timeSinceLastAdvertised is: " + timeSinceLastAdvertised + "   time out time is: " + GenieConstants.GENIE_NO_ADVERTISE_TIMEOUT_MILLIS);
        return (timeSinceLastAdvertised > GenieConstants.GENIE_NO_ADVERTISE_TIMEOUT_MILLIS);
    }

    public GenieBatteryStatus getGenieBatteryStatus() {
        return mGenieBatteryStatus;
    }

    public GenieSequenceStatus getGenieSequenceStatus() {
        return mGenieSequenceStatus;
    }

    /**
     * Idle means progress state 0, the value that comes from byte 1 of the trimmed progress
     * payload.
     */
    public boolean isGenieIdle() {
        Log.i(TAG, "isGenieIdle called," + "   Genie State Is: " + GenieTypes.ProgressState.asString(mProgressState));
        return (mProgressState == 0);
    }

    public void setLost(boolean lost) {
        Log.i(TAG, "Lost flag Updated to: " + lost);
        mLost = lost;
    }

    public boolean isLost() {
        return mLost;
    }

    public boolean isNeedsBusNotificationsBecauseConnected() {
        return mNeedsBusNotificationsBecauseConnected;
    }

    /**
     * Maps 0, 1 and 2 to panning, linear and tilting strings and anything else to unknown. The
     * advertising parsers in this class only ever store 0 or 2.
     */
    public String getPlatformType() {
        return (mPlatformType == 0) ? StringUtils.getInstance().getString(R.string.platform_type_panning) :
                (mPlatformType == 1) ? StringUtils.getInstance().getString(R.string.platform_type_linear) :
                        (mPlatformType == 2) ? StringUtils.getInstance().getString(R.string.platform_type_tilting) :
                                StringUtils.getInstance().getString(R.string.platform_type_unknown);
    }

    /**
     * On a repeat call nothing is sent and onCompleteListener is not invoked, so callers must not
     * wait on it after the first call.
     */
    public void resetToStartIfNeeded(GenieGattTask.Listener onCompleteListener) {
        if (!mHasBeenResetToStart) {
            mHasBeenResetToStart = true;
            mParentGenie.setPreviewStartToCurrentAngle(onCompleteListener);
        }
    }

    public void updateManufacturerData(byte[] manufacturerData) {
        initWithManufacturerData(manufacturerData);
    }

    public boolean isManufacturerVariablesValid(){
        return isValidPlatformType(mPlatformType);
    }

    private static boolean isValidPlatformType(byte platformType){
        return platformType == 0 || platformType == 1 || platformType == 2;
    }

    /**
     * Old firmware keeps the platform in four bits at positions 21 to 24 rather than three bits at
     * 25 to 27. As in the new layout, any value but 0 or 2 becomes 0, and the result overwrites
     * mPlatformType.
     */
    private void initWithOldManufacturerDataMinimal(byte[] manufacturerDataBytes){
        Log.i(TAG, "Manufacturer data bytes hex : " + ByteUtils.bytesToHexString(new byte[] {
                manufacturerDataBytes[2],
                manufacturerDataBytes[3],
                manufacturerDataBytes[4],
                manufacturerDataBytes[5],
        }));

        // Platform parsing is different in OLD vs Updated firmware
        int manufacturerDataBitmap = ((manufacturerDataBytes[2] & 0xff) << 24) + ((manufacturerDataBytes[3] & 0xff) << 16) + ((manufacturerDataBytes[4] & 0xff) << 8) + (manufacturerDataBytes[5] & 0xff);
        Log.i(TAG, "Manufacturer data bitmask : " + Integer.toBinaryString(manufacturerDataBitmap));

        byte platformType = (byte)((manufacturerDataBitmap >> 21) & 0xf);
        if (platformType != 0 && platformType != 2) {
            platformType = 0;
        }
        Log.i(TAG, "Platform type OLD : (" + platformType + ")  " + GenieTypes.GeniePlatform.asString(platformType));

        if (mPlatformType != platformType) {
            mPlatformType = platformType;
        }

    }

    /**
     * Needs at least six bytes, with the first two equal to the identifier bytes; otherwise it
     * only logs, and no field changes and no event is posted.
     */
    private void initWithManufacturerData(byte[] manufacturerDataBytes) {
        if (manufacturerDataBytes != null && manufacturerDataBytes.length >= 6) {

            if (manufacturerDataBytes[0] == 0x47 && manufacturerDataBytes[1] == 0x4d) {

                Log.i(TAG, "Manufacturer data bytes hex : " + ByteUtils.bytesToHexString(new byte[] {
                        manufacturerDataBytes[2],
                        manufacturerDataBytes[3],
                        manufacturerDataBytes[4],
                        manufacturerDataBytes[5],
                }));

                // Joins bytes 2 to 5 big-endian into one int. The 0xff masks stop sign extension;
                // byte 0x80 would otherwise add -128 instead of 128.
                int manufacturerDataBitmap = ((manufacturerDataBytes[2] & 0xff) << 24) + ((manufacturerDataBytes[3] & 0xff) << 16) + ((manufacturerDataBytes[4] & 0xff) << 8) + (manufacturerDataBytes[5] & 0xff);

                Log.i(TAG, "Manufacturer data bitmask : " + Integer.toBinaryString(manufacturerDataBitmap));

                // Layout from the top bit down: battery in bits 31 to 28, platform in 27 to 25,
                // then single bits for charging (24), recording (23) and connected (22). Two
                // 10-bit hashes follow in bits 21 to 12 and 11 to 2. Example: bytes 24 80 00 00
                // give battery 2, platform 2, not charging, recording.
                byte batteryLevel = (byte)((manufacturerDataBitmap >> 28) & 0xf);
                // Next 3 bits are platform type
                byte platformType = (byte)((manufacturerDataBitmap >> 25) & 0x7);
                // Validity is taken from the raw three bits before they are coerced. So a raw 1
                // counts as valid but is stored as 0, while a raw 3 to 7 sends the same bytes
                // through the old-layout parser.
                boolean platformBitsValid = isValidPlatformType(platformType);
                // Any platform value other than 0 or 2 is stored as 0. Values above 2 mark the old
                // layout, which is parsed below.
                if (platformType != 0 && platformType != 2) {
                    platformType = 0;
                }
                byte isCharging = (byte)((manufacturerDataBitmap >> 24) & 0x1);
                byte isRecording = (byte)((manufacturerDataBitmap >> 23) & 0x1);
                byte isConnectedToGenie = (byte)((manufacturerDataBitmap >> 22) & 0x1);
                short uniqueIdHash = (short)((manufacturerDataBitmap >> 12) & 0x3ff);
                short slaveIdHash = (short)((manufacturerDataBitmap >>  2) & 0x3ff);

                Log.i(TAG, "Manufacturer data parsed :");
                Log.i(TAG, "Battery level : " + batteryLevel);
                Log.i(TAG, "Platform type : (" + platformType + ")  " +  GenieTypes.GeniePlatform.asString(platformType));
                Log.i(TAG, "Charging : " + isCharging);
                Log.i(TAG, "Recording : " + isRecording);
                Log.i(TAG, "Connected to Genie: " + isConnectedToGenie);
                Log.i(TAG, "Unique Id Hash: " + uniqueIdHash);
                Log.i(TAG, "Slave Id Hash: " + slaveIdHash);

                mPlatformType = platformType;
                // The recording and connection flags are taken from the new layout even when the
                // old-layout path then replaces the platform type.
                mConnectedToGenie = (isConnectedToGenie==0x1);
                mRecording = (isRecording==0x1);
                Log.i(TAG, "Recording : is " + mRecording);

                if (!platformBitsValid){// Handle old generation of Genie mini Panning
                    initWithOldManufacturerDataMinimal(manufacturerDataBytes);
                }

                // Posted on every matching advertisement, whether or not any value changed.
                BusNotificationUtils.sharedInstance().postEvent(new GenieStatusUpdatedEvent(mParentGenie));
            } else {
                Log.i(TAG, "Genie mini identifier not in manufacturer data");
            }
        } else {
            Log.i(TAG, "No advertising data");
        }
    }

    public void onGenieTiltingProgressUpdate(byte[] genieGattData) {
        // Same as panning
        onGeniePanningProgressUpdate(genieGattData);
    }

    /**
     * The first three bytes are dropped, so every index below is raw index minus three. The angle
     * at trimmed 9 and 10 sits at raw 12 and 13, which is why the dispatcher needs 14 bytes.
     */
    public void onGeniePanningProgressUpdate(byte[] rawGenieGattData) {
        Log.i(TAG, "Parsing progress update data : " + ByteUtils.bytesToHexString(rawGenieGattData));
        byte[] genieGattData = Arrays.copyOfRange(rawGenieGattData, 3, rawGenieGattData.length);

        byte recordMode = genieGattData[0];
        byte progressState = genieGattData[1];
        long absoluteAngle = ByteUtils.getUInt16(new byte[] {genieGattData[9], genieGattData[10]});

        long lastAbsoluteAngle = mAbsoluteAngle;
        mRecordMode = recordMode;
        mProgressState = progressState;
        mAbsoluteAngle = absoluteAngle;

        mAbsoluteAnglePrecise = mAbsoluteAngle;

        // now animate it
        if (mLastProgressUpdate != 0) {
            long lastUpdateTimeDif = new Date().getTime() - mLastProgressUpdate;
            mLastProgressUpdate = new Date().getTime();
            final long simulateLastProgressUpdateTime = mLastProgressUpdate;
            // Because the angle is unsigned 16-bit, a wrap from 65535 to 1 gives a change of
            // -65534, which fails the size test below and so is never animated.
            final float simulateAngleDist = mAbsoluteAngle - lastAbsoluteAngle;

            // Steps are scheduled only for packets 100 to 2000 ms apart whose angle changed by 2
            // to under 10. Example: 100 to 106 in 900 ms gives steps at 300 and 600 ms, each
            // adding 2, so the precise angle goes 106, 108, 110.
            if (lastUpdateTimeDif > 100 && lastUpdateTimeDif < 2000 && Math.abs(simulateAngleDist) >= 2 && Math.abs(simulateAngleDist) < 10) {
                final long simulateUpdateTimeOne = lastUpdateTimeDif/3;
                final long simulateUpdateTimeTwo = simulateUpdateTimeOne*2;

                final float simulateAngleDistOne = simulateAngleDist/3.0f;

                // Two runnables share one captured timestamp. Each posts its own status event when
                // it runs.
                for (int partIn = 0; partIn < 2; partIn += 1) {
                    final int part = partIn;
                    ThreadUtils.executeOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skip if a newer progress update has arrived meanwhile
                            if (mLastProgressUpdate == simulateLastProgressUpdateTime) {
                                if (part == 0){
                                    mAbsoluteAnglePrecise += simulateAngleDistOne;
                                } else {
                                    mAbsoluteAnglePrecise += simulateAngleDistOne;
                                }
                                BusNotificationUtils.sharedInstance().postEvent(new GenieStatusUpdatedEvent(mParentGenie));
                            }
                        }
                    }, part == 0 ? simulateUpdateTimeOne : simulateUpdateTimeTwo);

                }
            }
        } else {
            mLastProgressUpdate = new Date().getTime();
        }

        // The sequence status receives the trimmed payload, not the raw packet.
        mGenieSequenceStatus.onGenieProgressUpdate(genieGattData);

        // The first packet also triggers the session check, which may re-register the bus through
        // the sequence status's own rules.
        if (mFirstProgressUpdate) {
            Log.i(TAG, "Is First Update");
            mFirstProgressUpdate = false;

            mGenieSequenceStatus.checkIfRecentlyConnectedGenieIsInSession();
        }

        BusNotificationUtils.sharedInstance().postEvent(new GenieStatusUpdatedEvent(mParentGenie));

        Log.i(TAG, "Record mode : " + GenieTypes.RecordingMode.asString(recordMode));
        Log.i(TAG, "Progress state : " + GenieTypes.ProgressState.asString(progressState));
        Log.i(TAG, "AbsoluteAngle : " + mAbsoluteAngle);
    }

    public void onGenieProgressUpdate(byte[] rawGenieGattData) {
        // Header 1, 0x0b marks a panning packet and 1, 0x52 a tilting one; both go through the
        // same parser. Raw byte 9 equal to 0xFF widens to -1, which equals 0xFFFFFFFF, so such
        // packets are dropped.
        if (rawGenieGattData.length >= 14 &&
                (rawGenieGattData[0] == 1 && rawGenieGattData[1] == 0x0b || rawGenieGattData[0] == 1 && rawGenieGattData[1] == 0x52)
                && rawGenieGattData[9] != 0xFFFFFFFF){
            if (rawGenieGattData.length >= 14 && rawGenieGattData[0] == 1 && rawGenieGattData[1] == 0x0b) {
                onGeniePanningProgressUpdate(rawGenieGattData);
            } else if (rawGenieGattData.length >= 14 && rawGenieGattData[0] == 1 && rawGenieGattData[1] == 0x52) {
                onGenieTiltingProgressUpdate(rawGenieGattData);
            }
        }
    }


    @Subscribe
    public void onGenieReadyEvent(GenieReadyEvent genieReadyEvent) {
        // The bus is shared by every device, so events for other GenieMini instances are ignored
        // by identity comparison.
        if (genieReadyEvent.getGenie() == mParentGenie) {
            // The four requests start 40 ms later on the main thread, in this order: name, axis
            // states, battery, progress.
            ThreadUtils.executeOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {

                    mParentGenie.requestGenieName(new GenieService.ResponseCallback() {
                        @Override
                        public void onResponse(byte[] data, Object extraData) {
                            // Reads bytes from index 3 until the first zero or the end. Each byte
                            // is cast straight to a char, so bytes above 0x7F become high UTF-16
                            // values, not Latin-1 letters. An empty result keeps the previous
                            // name, but the event is still posted.
                            if (data.length >= 10) {
                                String name = "";
                                for (int nameIndex = 3; nameIndex < data.length; nameIndex++) {
                                    if (data[nameIndex] == 0x00) {
                                        break;
                                    }
                                    name += (char) data[nameIndex];
                                }
                                if (name.length() > 0) {
                                    mName = name;
                                }

                                // Update Status
                                BusNotificationUtils.sharedInstance().postEvent(new GenieStatusUpdatedEvent(mParentGenie));
                            }
                        }
                    });

                    mParentGenie.requestAxisEnabledDisabledStates(new GenieService.ResponseCallback() {
                        @Override
                        public void onResponse(byte[] data, Object extraData) {
                            Log.i(TAG, "Axis Request Response data received, data Size = " + data.length);

                            // Each axis counts as enabled only when its byte is exactly 1. The
                            // flags are logged here and not stored in any field.
                            if (data.length >= 10) {
                                boolean panningEnabled = (data[3] == 1 ? true : false);
                                boolean tiltingEnabled = (data[4] == 1 ? true : false);
                                boolean linearEnabled = (data[5] == 1 ? true : false);
                                boolean axis4Enabled = (data[6] == 1 ? true : false);
                                boolean axis5Enabled = (data[7] == 1 ? true : false);
                                boolean axis6Enabled = (data[8] == 1 ? true : false);

                                Log.i(TAG, "Axis Enabled State, Panning = " + panningEnabled);
                                Log.i(TAG, "Axis Enabled State, Tilting = " + tiltingEnabled);
                                Log.i(TAG, "Axis Enabled State, Linear = " + linearEnabled);
                                Log.i(TAG, "Axis Enabled State, Axis 4 = " + axis4Enabled);
                                Log.i(TAG, "Axis Enabled State, Axis 5 = " + axis5Enabled);
                                Log.i(TAG, "Axis Enabled State, Axis 6 = " + axis6Enabled);
                            }
                        }
                    });

                    // Request Battery Update
                    mGenieBatteryStatus.requestBatteryUpdate();

                    // Request Progress update
                    mParentGenie.requestProgressUpdate(new GenieService.ResponseCallback() {
                        @Override
                        public void onResponse(byte[] data, Object extraData) {
                            // Replies of 10 to 13 bytes, or with the wrong header, are rejected by
                            // onGenieProgressUpdate, leaving mFirstProgressUpdate set. The check
                            // below then still runs the session check once.
                            if (data.length >= 10) {
                                Log.i(TAG, "Request Progress Update");
                                onGenieProgressUpdate(data);
                                if (mFirstProgressUpdate) {
                                    mFirstProgressUpdate = false;
                                    mGenieSequenceStatus.checkIfRecentlyConnectedGenieIsInSession();
                                }
                            }
                        }
                    });
                }
            }, 40L);
        }
    }
}
