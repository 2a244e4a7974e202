/*
 * Drives a firmware update of a BLE device over GATT. It loads the firmware bytes from raw assets,
 * connects, and after service discovery does one of two things: before any reset it writes an
 * identification value, and once a reset has run it streams a seven-block header and then the
 * firmware in groups of up to 128 bytes to the update characteristic. Sleeping send steps run on
 * new worker threads, while every delayed step, acknowledgement check and reset stage is posted to
 * the main looper. Both sides read and write the same unsynchronized task and progress fields.
 * Each group ends with a CRC block, and the acknowledgement state at that point decides whether
 * the next group is sent or the whole update restarts through reset. A watchdog started by the
 * constructor restarts a stalled update or reports it finished, and progress, finish and
 * failed-restart events go out on the shared event bus.
 */
package syrp.co.nz.bleupdatelibrary.genie;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Date;
import java.util.UUID;

import syrp.co.nz.bleupdatelibrary.AdvertisePacket;
import syrp.co.nz.bleupdatelibrary.GenieConstants;
import syrp.co.nz.bleupdatelibrary.GenieService;
import syrp.co.nz.bleupdatelibrary.busnotifications.FailedRestartEvent;
import syrp.co.nz.bleupdatelibrary.busnotifications.UpdateFinishedEvent;
import syrp.co.nz.bleupdatelibrary.busnotifications.UpdateProgressEvent;
import syrp.co.nz.bleupdatelibrary.utils.BusNotificationUtils;
import syrp.co.nz.bleupdatelibrary.utils.ByteUtils;
import syrp.co.nz.bleupdatelibrary.utils.FileUtils;
import syrp.co.nz.bleupdatelibrary.utils.ThreadUtils;
import syrp.co.nz.bleupdatelibrary.utils.UnsignedShort;

public class GenieMini {

    /**
     * Firmware image sent in part two. Its length is also written as decimal text in the second
     * header block and is the denominator of every progress percentage.
     */
    byte[] mData;
    Context mContext;
    BluetoothDevice mGenieDevice;
    AdvertisePacket mAdvertisePacket;
    GenieResponseHandler mGenieResponseHandler;
    BluetoothGatt mGenieGatt;

    /**
     * False until the first sendPartTwoData call after construction or restartUpdate. While true,
     * each group resumes from mProgressToDo, the last acknowledged position.
     */
    boolean mInitialized;
    /**
     * Wall-clock millis of the last acknowledged group, which the watchdog compares with now.
     * Failure paths set it 5 s into the future, so the next timeout comes 65 s later instead of 60
     * s.
     */
    long mLastProgressToDoRecordedTime;
    /**
     * Set only by the watchdog when it posts a finished event. Once set, the watchdog stops acting
     * on timeouts but keeps rescheduling itself.
     */
    boolean mSentFinishedEvent;


    private static final String TAG = GenieMini.class.getSimpleName();
    /**
     * Pause after every part-two block write, so a full group of seven blocks takes at least 5.6
     * s.
     */
    private static final int sleep1 = 800;
    /**
     * Zero until reset() first runs. A nonzero value makes postServicesDiscovered start the
     * firmware header instead of sending the identification value.
     */
    long mResetTime = 0;
    private static final int sleep2 = 1000;

    private static final int intmin = 72;
    private static final int intmax = 72;
    private static final int inttime = 90;
    private static final long PART_2_SLEEP_TIME = 200;

    /**
     * Sixty seconds without an acknowledged group make the watchdog either finish or restart the
     * update.
     */
    private static final long ACTIVITY_TIME_OUT_TIME = 60 * 1000; /* 1 minute */

    private int mCounter = 0;

    /**
     * The firmware is read only here, so every restart resends the same bytes. The watchdog first
     * runs 50 s after construction.
     */
    public GenieMini(Context context, BluetoothDevice device, AdvertisePacket advertisePacket) {
        mContext = context;
        mGenieDevice = device;
        mAdvertisePacket = advertisePacket;
        mGenieResponseHandler = new GenieResponseHandler(mContext, this);
        mInitialized = false;
        mLastProgressToDoRecordedTime = (new Date()).getTime();
        mSentFinishedEvent = false;
        mData = FileUtils.sharedInstance().getGenieUpdateDataFromRawAssets();

        ThreadUtils.executeOnMainThreadDelayed(new ActivityTimeOutChecker(), 50000);
    }

    /**
     * Closing any previous GATT first keeps one connection per object. With autoConnect false the
     * attempt is direct, and callbacks go to the response handler built in the constructor.
     */
    public void connect() {

        Log.i(TAG, "CONNECT CALLED");
        if (mGenieDevice == null) {
            Log.e(TAG, "GenieDevice is not set");
        } else {
            if (mGenieGatt != null) {
                mGenieGatt.close();
            }

            mGenieGatt = mGenieDevice.connectGatt(mContext, false, mGenieResponseHandler);
        }
    }

    public String getName() {
        // Falls back to a fixed label when no device is set; a set device's getName can still
        // return null.
        return mGenieDevice != null ? mGenieDevice.getName() : "GENIE MINI";
    }

    /**
     * Watchdog that reschedules itself on the main looper every 10 s while the last-progress time
     * is positive, which it is once set from the clock.
     */
    public class ActivityTimeOutChecker implements Runnable {
        private long RUN_INTERVAL = 10000; // check every ten seconds.

        @Override
        public void run() {
            if (mLastProgressToDoRecordedTime > 0) {
                long timeDif = (new Date()).getTime() - mLastProgressToDoRecordedTime;

                if (!mSentFinishedEvent) {
                    // Acts only when no finished event has gone out and at least 60 s have passed
                    // since the last acknowledged group.
                    if (timeDif >= ACTIVITY_TIME_OUT_TIME)
                    {
                        Log.i(TAG, "ACTIVITY_OUT_OF_TIME PROGRESS IS : " + ((float) (mData.length - mProgressToDo) / (float) mData.length) * 100.0f);
                        Log.i(TAG, "ACTIVITY_OUT_OF_TIME DATA LENGTH IS: " + (mData == null ? "" : mData.length));

                        // Treats the stall as a finished update only if progress had reached 98 %
                        // and more than 99.5 % of a firmware longer than 100 bytes is
                        // acknowledged. For 10,000 bytes that needs mProgressToDo below 50.
                        if ((mWasOverNinetyEightPercent) && (mData != null) && (mData.length > 100) && (((float) (mData.length - mProgressToDo) / (float) mData.length) * 100.0f > 99.5f)) {
                            Log.i(TAG, "ACTIVITY_OUT_OF_TIME Post UpdateFinishedEvent");
                            mSentFinishedEvent = true;
                            BusNotificationUtils.sharedInstance().postEvent(new UpdateFinishedEvent());
                        } else {
                            // Moving the timestamp 5 s ahead gives the reset and reconnect cycle
                            // time before the next timeout can fire.
                            mLastProgressToDoRecordedTime = (new Date().getTime()) + 5000;
                            restartUpdate();
                            BusNotificationUtils.sharedInstance().postEvent(new FailedRestartEvent());
                        }
                    }
                }

                // Reschedules after every check whatever the outcome, including after a finished
                // event.
                ThreadUtils.executeOnMainThreadDelayed(this, RUN_INTERVAL);
            }
        }
    }

    /**
     * Replacing the device triggers a fresh connect 1 ms later on the main looper, which also
     * closes any old GATT.
     */
    public void setDevice(BluetoothDevice device) {
        mGenieDevice = device;

        runDelayedRunnable(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, 1);
    }

    /**
     * First-connection path, taken before any reset: writes the fixed identification value to the
     * data characteristic.
     */
    public void sendConnectionAcknowledged() {
        byte[] value = GenieConstants.GENIE_ID_SYRP_APP;

        writeDataData(value);
    }

    /**
     * Enables notifications synchronously, then waits 200 ms on the main looper before choosing a
     * path. Before any reset it only sends the identification value; after a reset it starts the
     * sleeping header send on a new worker thread.
     */
    public void postServicesDiscovered() {
        Log.i(TAG, "Post services Discovered");

        enableAckNotifications();

        runDelayedRunnable(new Runnable() {
            @Override
            public void run() {
                if (mResetTime == 0) {
                    sendConnectionAcknowledged();

                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendPart1DataOne();
                        }
                    }).start();
                }
            }
        }, 200);
    }

    public void onConnected() {

        Log.i(TAG, "DISCONNECT, Time Since reset is " + (((new Date()).getTime()) - mResetTime));

        // Service discovery must finish before postServicesDiscovered can find any characteristic;
        // initCharacteristic returns null until then.
        mGenieGatt.discoverServices();
    }

    /**
     * Closes the GATT, so a new connect is needed. A finished event is posted here only when
     * mProgressDataSent is positive and over 99.5 % of a firmware longer than 100 bytes is
     * acknowledged.
     */
    public void onDisconnected() {
        Log.i(TAG, "DISCONNECT, Time Since reset is " + (((new Date()).getTime()) - mResetTime));
        mGenieGatt.close();

        if (mData != null)
            if (mData.length > 100)
                if (mProgressDataSent > 0)
                    if (((float) (mData.length - mProgressToDo) / (float) mData.length) * 100.0f > 99.5f) {
                        Log.i(TAG, "PROGRESS IS : " + ((float) (mData.length - mProgressToDo) / (float) mData.length) * 100.0f);

                        BusNotificationUtils.sharedInstance().postEvent(new UpdateFinishedEvent());
                    }
    }

    /**
     * Sends a seven-block header of 140 bytes on the calling thread, sleeping 1 s after each
     * write, so it must not run on the main looper. The blocks are the file name, the firmware
     * size in ASCII, then five zero blocks. A CRC-16 is chained over all 20 bytes of the first six
     * blocks and the first 8 bytes of the seventh, then stored in that last block, the same layout
     * as a part-two group.
     */
    public void sendPart1DataOne() {
        int i;
        UnsignedShort baseCRC = new UnsignedShort(0);

        // file name header "gn.bin", padded with spaces
        byte[] data = new byte[20];
        data[0] = 'g';
        data[1] = 'n';
        data[2] = '.';
        data[3] = 'b';
        data[4] = 'i';
        data[5] = 'n';

        // Bytes 6 to 18 become spaces, and byte 19 is then cleared, so the name field ends in a
        // zero byte.
        for (i = 6; i < data.length; i++)
            data[i] = ByteUtils.intToByte(' ');

        data[19] = 0;

        writeFirmwareData(data);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        UnsignedShort nextCRC = ByteUtils.crc16_new(baseCRC, data, (byte) data.length);

        data = new byte[20];
        int size = mData.length;
        for (i = 0; i < data.length; i++)
            data[i] = 0;

        // A 51,234-byte image gives the ASCII bytes '5','1','2','3','4' followed by zeros. A
        // non-negative int has at most 10 digits, so it always fits in the 20-byte block.
        String sizeStr = Integer.toString(size);

        Log.i(TAG, "sizeStr=" + sizeStr);
        for (i = 0; i < sizeStr.length(); i++) {
                data[i] = (byte) sizeStr.charAt(i);
        }

        writeFirmwareData(data);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        nextCRC = ByteUtils.crc16_new(nextCRC, data, (byte) data.length);

        data = new byte[20];

        for (i = 0; i < data.length; i++)
            data[i] = 0;
        writeFirmwareData(data);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        nextCRC = ByteUtils.crc16_new(nextCRC, data, (byte) data.length);
        writeFirmwareData(data);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        nextCRC = ByteUtils.crc16_new(nextCRC, data, (byte) data.length);

        writeFirmwareData(data);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        nextCRC = ByteUtils.crc16_new(nextCRC, data, (byte) data.length);

        writeFirmwareData(data);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        // Folds in the sixth block, which is the same zero array written just before. The next
        // line adds the first 8 bytes of the seventh block, which the CRC then lands in.
        nextCRC = ByteUtils.crc16_new(nextCRC, data, (byte) data.length);
        nextCRC = ByteUtils.crc16_new(nextCRC, data, (byte) 8);

        // Low byte first: a CRC of 0x1A2B puts 0x2B in byte 8 and 0x1A in byte 9.
        data[8] = (byte) (nextCRC.getValue() & 0xff);
        data[9] = (byte) (nextCRC.getValue() >> 8 & 0xff);

        writeFirmwareData(data);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        // Part two starts on its own worker thread, posted to the main looper 1.1 s after the last
        // header write.
        runDelayedRunnable(new Runnable() {
            @Override
            public void run() {
                sendPartTwoDataInBackground();
            }
        }, 1100);


    }

    /**
     * Waits 200 ms, writes four 'v' bytes to the ack characteristic, and 1 s later starts part two
     * again. When mInitialized is already true, the resent group begins at the last acknowledged
     * position in mProgressToDo. Nothing is sent if the ack characteristic is not found.
     */
    public void sendAckCommand() {

        runDelayedRunnable(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic char1 = initCharacteristic(GenieConstants.GENIE_ADVERTISE_UUID, GenieConstants.GENIE_MINI_ACK_SERVICE_CHAR_UUID);
                if (char1 != null) {
                    byte[] cmdarray = new byte[4];
                    for (int z = 0; z < 4; z++) {
                        cmdarray[z] = 'v';
                    }

                    Log.i(TAG, "Sending Restart Block Command");

                    char1.setValue(cmdarray);
                    mGenieGatt.writeCharacteristic(char1);

                    ThreadUtils.executeOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendPartTwoDataInBackground();
                        }
                    }, 1000);
                }
            }
        }, 200);

    }

    /**
     * Working state of the group being sent. It holds the bytes left, the next offset into mData,
     * the position in the seven-block cycle (1 to 7, and 0 right after the CRC block is built),
     * the byte count of the current block and whether the end was reached.
     */
    int mTaskToDoPrevious;
    int mTaskToDo;
    int mTaskBlockCount;
    int mTaskCurrentOffset;
    int mTaskB;
    boolean mTaskFinished;

    /**
     * Sends one group of at most seven 20-byte writes from the calling thread, sleeping 800 ms
     * after each. There are six blocks of up to 20 firmware bytes, then a seventh with up to 8
     * bytes plus the group's CRC-16 in bytes 8 and 9, so a full group carries 128 bytes. The CRC
     * restarts at zero for every group. After the CRC block, while bytes remain, a check is posted
     * that either continues with the next group or restarts the update.
     */
    public void sendPartTwoData() {

        if (!mInitialized) {
            mTaskBlockCount = 1;
            mTaskCurrentOffset = 0;

            mTaskToDo = mData.length;

            Log.i(TAG, "data.length=" + mTaskToDo);

            sleepInsteadOfLog();
            mTaskFinished = false;

            mInitialized = true;
        } else {
            // Resuming uses the last acknowledged values, so an unacknowledged group is sent
            // again. With 1,280 bytes and mProgressToDo at 1,152, the group starts at offset 128.
            mTaskCurrentOffset = mData.length - mProgressToDo;
            mTaskToDo = mProgressToDo;
            mTaskFinished = mProgressFinished;
        }

        // The end-of-group check restarts the update unless this flag has been cleared by the time
        // it runs. The acknowledgement therefore has to come within the 800 ms pause after the CRC
        // block.
        mAwaitingAcknowledgement = true;

            sleepInsteadOfLog();
            Log.i(TAG, "GenieFirmwareUpdateHelper: Firmware Update Part Two Task");
            sleepInsteadOfLog();
            Log.i(TAG, "GenieFirmwareUpdateHelper: mToDo=" + mTaskToDo);

            byte[] data = new byte[20];

            UnsignedShort nextCRC = new UnsignedShort(0);

            mTaskToDoPrevious = mTaskToDo;

            sleepInsteadOfLog();
            Log.i(TAG, String.format("GenieFirmwareUpdateHelper: Updating Block ToDo: %d", mTaskToDo));

            // The loop ends by break at the CRC block, which needs the block count to reach 7.
            // Initialization sets the count to 1 and every group ends with it back at 1, so seven
            // iterations are enough.
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 20; j++) {
                    data[j] = 0;
                }

                mTaskFinished = false;
                mTaskB = 0;

                // every seventh block carries up to 8 data bytes followed by the running CRC
                if (mTaskBlockCount == 7) {
                    mTaskBlockCount = 0;

                    // With 5 bytes left, the CRC block carries those 5 bytes and that marks the
                    // end. With 0 left, it carries only the CRC.
                    mTaskB = mTaskToDo < 8 ? mTaskToDo : 8;

                    for (int k = mTaskCurrentOffset; k < mTaskCurrentOffset + mTaskB; k++)
                        data[k - mTaskCurrentOffset] = mData[k];

                    if (mTaskB > 0) {
                        nextCRC = ByteUtils.crc16_new(nextCRC, data, (byte) mTaskB);

                        String hexByteStr = "";

                        // The hex dump is only for logging. It sleeps 5 ms per byte, so each CRC
                        // block takes about 100 ms longer.
                        for (int k = 0; k < data.length; k++) {
                            hexByteStr += String.format("GenieFirmwareUpdateHelper: %02x", data[k]);
                            sleepInsteadOfLog();
                        }

                        Log.i(TAG, String.format("GenieFirmwareUpdateHelper: Updating Block Data: %s", hexByteStr));
                        Log.i(TAG, String.format("GenieFirmwareUpdateHelper: Updating Block B: %d", mTaskB));
                        Log.i(TAG, String.format("GenieFirmwareUpdateHelper: Updating Block CRC = %d", nextCRC.getValue()));
                        Log.i(TAG, String.format("GenieFirmwareUpdateHelper: Updating Block CRC = %#06x", nextCRC.getValue()));

                        sleepInsteadOfLog();
                        sleepInsteadOfLog();
                        sleepInsteadOfLog();
                        sleepInsteadOfLog();
                    } else {
                        Log.i(TAG, "B IS 0");
                        mTaskFinished = true;

                        sleepInsteadOfLog();
                    }

                    // The CRC is written even when no data bytes remain, so the last block still
                    // closes the group.
                    data[8] = (byte) (nextCRC.getValue() & 0xff);
                    data[9] = (byte) (nextCRC.getBitwiseShiftRight(8) & 0xff);

                    if (mTaskToDo < 8) {
                        mTaskFinished = true;
                    }
                } else {
                    // Once mData is exhausted, mTaskB stays 0, so any remaining regular blocks are
                    // written all zero and leave the CRC unchanged.
                    if (mTaskToDo > 0) {
                        mTaskB = mTaskToDo < 20 ? mTaskToDo : 20;
                        for (int k = mTaskCurrentOffset; k < mTaskCurrentOffset + mTaskB; k++)
                            data[k - mTaskCurrentOffset] = (mData[k]);

                        nextCRC = ByteUtils.crc16_new(nextCRC, data, (byte) mTaskB);
                    }
                }

                // The CRC block takes the else path. Its counters move first, the count wraps from
                // 0 to 1 for the next group, and the group ends after its write.
                if (mTaskBlockCount != 0) {

                    Log.i(TAG, "Writing data,  BlockCount is : " + mTaskBlockCount);
                    sleepInsteadOfLog();
                    writeFirmwareData(data);
                    try {
                        Thread.sleep(sleep1);
                    } catch (InterruptedException e) {
                    }

                    mTaskToDo -= mTaskB;
                    mTaskCurrentOffset += mTaskB;
                    mTaskBlockCount++;
                } else {
                    mTaskToDo -= mTaskB;
                    mTaskCurrentOffset += mTaskB;
                    mTaskBlockCount++;
                    writeFirmwareData(data);

                    try {
                        Thread.sleep(sleep1);
                    } catch (InterruptedException e) {
                    }

                    // No check is posted once the last bytes have gone, so this path gives no
                    // progress or finished event for the final group and mProgressToDo keeps its
                    // previous value. The other places here that post a finished event are
                    // onDisconnected and the watchdog.
                    if (mTaskToDo > 0) {

                        runDelayedRunnable(new Runnable() {
                            @Override
                            public void run() {

                                // A failed or still-pending acknowledgement sends the device
                                // through reset, and the firmware is then resent from the start.
                                if ((mAcknowledgementFailed) || (mAwaitingAcknowledgement)) {
                                    // no acknowledgement received, restart
                                    restartUpdate();

                                } else {
                                    // For 1,280 bytes with 25 left, the result is 98.05 %, so the
                                    // flag is set. The watchdog needs this flag before it will
                                    // accept a stall as finished.
                                    if (((double) (mData.length - mTaskToDo) / (double) mData.length) * 100.0 >= 98.0)
                                        mWasOverNinetyEightPercent = true;

                                    // Only at this point do task values become acknowledged
                                    // progress, and the watchdog timestamp is refreshed.
                                    mProgressFinished = mTaskFinished;
                                    mProgressToDo = mTaskToDo;

                                    mLastProgressToDoRecordedTime = (new Date()).getTime();

                                    if (!mProgressFinished) {
                                        // Posts the percentage of bytes acknowledged: 1,152 left
                                        // of 1,280 posts 10.0.
                                        BusNotificationUtils.sharedInstance().postEvent(new UpdateProgressEvent((float) (mData.length - mProgressToDo) / (float) mData.length * 100));
                                        sendPartTwoDataInBackground();
                                    } else {
                                        BusNotificationUtils.sharedInstance().postEvent(new UpdateFinishedEvent());
                                    }
                                }
                            }
                        }, 1);
                    }
                    break;
                }
            }
    }

    /**
     * Clears every task and progress field, including mInitialized, so the next part two starts at
     * offset 0 with block count 1. It then runs the reset sequence.
     */
    private void restartUpdate() {

        Log.i(TAG, "restartUpdate");
        mInitialized = false;
        mTaskCurrentOffset = 0;
        mTaskToDoPrevious = 0;
        mTaskToDo = 0;
        mTaskBlockCount = 0;
        mTaskB = 0;
        mTaskFinished = false;

        mProgressDataSent = 0;
        mProgressToDo = 0;
        mLastProgressToDoRecordedTime = (new Date()).getTime();
        mProgressFinished = false;
        mWasOverNinetyEightPercent = false;

        mAcknowledgementFailed = false;
        mAwaitingAcknowledgement = false;

        reset();
    }


    /**
     * Fixed 5 ms pause on the calling thread between log lines and per logged byte; interruption
     * is ignored.
     */
    private void sleepInsteadOfLog() {
        try {
            Thread.sleep(5);
        } catch (Exception e1) {
        }
    }

    /**
     * Writes the enable-notification value to the configuration descriptor of the ack
     * characteristic, then of the data characteristic. Android's BluetoothGatt accepts one
     * outstanding operation at a time, so the 40 ms sleeps on the calling thread give each write
     * time to finish. Services must already be discovered.
     */
    public void enableAckNotifications() {

        BluetoothGattCharacteristic char0 = initCharacteristic(GenieConstants.GENIE_ADVERTISE_UUID, GenieConstants.GENIE_MINI_ACK_SERVICE_CHAR_UUID);

        BluetoothGattDescriptor descriptor1 = char0.getDescriptor(GenieConstants.CONFIG_DESCRIPTOR_UUID);
        if (descriptor1 != null) {
            descriptor1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mGenieGatt.writeDescriptor(descriptor1);
        }

        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
        }

        BluetoothGattCharacteristic char1 = initCharacteristic(GenieConstants.GENIE_ADVERTISE_UUID, GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID);

        BluetoothGattDescriptor descriptor2 = char1.getDescriptor(GenieConstants.CONFIG_DESCRIPTOR_UUID);
        if (descriptor2 != null) {
            descriptor2.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mGenieGatt.writeDescriptor(descriptor2);
        }

        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
        }

        initCharacteristic(GenieConstants.GENIE_ADVERTISE_UUID, GenieConstants.GENIE_MINI_UPDATE_SERVICE_CHAR_UUID);

        BluetoothGattDescriptor descriptor3 = char0.getDescriptor(GenieConstants.CONFIG_DESCRIPTOR_UUID);
        if (descriptor3 != null) {
            descriptor3.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mGenieGatt.writeDescriptor(descriptor3);
        }

    }

    /**
     * Packs the values as little-endian 16-bit pairs into 8 bytes, leaving bytes 4 and 5 zero. Min
     * 72, max 72 and timeout 90 give 48 00 48 00 00 00 5A 00 in hex.
     */
    public void setConnectionInterval(short min, short max, short timeout) {
        BluetoothGattCharacteristic char2 = initCharacteristic(GenieConstants.TI_CONNECTION_CONTROL_SERVICE_UUID, GenieConstants.TI_CONN_PARAMS_REQ_CHAR_UUID);
        byte value[] = new byte[8];
        value[0] = (byte) (min & 0xff);
        value[1] = (byte) (min >> 8 & 0xff);
        value[2] = (byte) (max & 0xff);
        value[3] = (byte) (max >> 8 & 0xff);
        value[4] = 0;
        value[5] = 0;
        value[6] = (byte) (timeout & 0xff);
        value[7] = (byte) (timeout >> 8 & 0xff);

        char2.setValue(value);
        mGenieGatt.writeCharacteristic(char2);
    }

    /**
     * Clears the acknowledgement flags, records mResetTime and sends a 9-byte command to the
     * hardware characteristic. Then, on the main looper, it disconnects after 70 ms, turns the
     * Bluetooth adapter off 1 ms later and on again 400 ms after that. After a further 200 ms it
     * asks the scanning service to refresh, so reconnection comes through a new scan.
     */
    public void reset() {

        mAwaitingAcknowledgement = false;
        mAcknowledgementFailed = false;

        byte[] value = {1, ByteUtils.intToByte(17), 0, 0, 0, 0, 0, 0, 1};

        // Set before the write, so the next service discovery takes the header path even if the
        // write fails.
        mResetTime = (new Date()).getTime();

        writeHardwareData(value);

        runDelayedRunnable(new Runnable() {
            @Override
            public void run() {
                if(mGenieGatt != null)
                     mGenieGatt.disconnect();

                runDelayedRunnable(new Runnable() {
                    @Override
                    public void run() {
                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                Log.i(TAG, "Calling Disable Adapter");
                                mBluetoothAdapter.disable();

                                runDelayedRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                               BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                               Log.i(TAG, "Calling Enable Adapter");
                                               mBluetoothAdapter.enable();

                                               runDelayedRunnable(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       Log.i(TAG, "Calling Refresh Scan");
                                                       GenieService.getInstance().refreshScan();
                                                   }
                                               }, 200);
                                           }
                                       },
                                       400);
                    }
                }, 1);

            }
        },70);


    }

    /**
     * Every delayed step runs on the main looper. The sleeping steps sendPart1DataOne and
     * sendPartTwoData are started on worker threads from there rather than run on it.
     */
    private void runDelayedRunnable(Runnable runnable, int time) {
        // A new Handler is made for each call and bound to the main looper, so worker threads can
        // use this as well.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(runnable, time);
    }

    /**
     * Private, and called from the main-looper steps that start a group, so each group runs on its
     * own new thread.
     */
    private void sendPartTwoDataInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendPartTwoData();
            }
        }).start();
    }

    /**
     * If the characteristic is missing, the write is skipped, the watchdog timestamp moves 5 s
     * ahead and a failed-restart event is posted. The two writers below handle a missing
     * characteristic the same way.
     */
    public void writeDataData(byte[] value) {
        BluetoothGattCharacteristic char0 = initCharacteristic(GenieConstants.GENIE_ADVERTISE_UUID, GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID);

        if (char0 == null) {
            mLastProgressToDoRecordedTime = (new Date()).getTime() + 5000;
            BusNotificationUtils.sharedInstance().postEvent(new FailedRestartEvent());
        } else {
            char0.setValue(value);
            mGenieGatt.writeCharacteristic(char0);
        }
    }

    /**
     * Target of every header and part-two block.
     */
    public void writeFirmwareData(byte[] value) {

        BluetoothGattCharacteristic char0 = initCharacteristic(GenieConstants.GENIE_ADVERTISE_UUID, GenieConstants.GENIE_MINI_UPDATE_SERVICE_CHAR_UUID);

        if (char0 == null) {
            mLastProgressToDoRecordedTime = (new Date()).getTime() + 5000;
            BusNotificationUtils.sharedInstance().postEvent(new FailedRestartEvent());
        } else {
            char0.setValue(value);
            mGenieGatt.writeCharacteristic(char0);
        }
    }

    /**
     * Reset's 9-byte command is sent through here.
     */
    public void writeHardwareData(byte[] value) {

        BluetoothGattCharacteristic char0 = initCharacteristic(GenieConstants.GENIE_ADVERTISE_UUID, GenieConstants.GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID);

        if (char0 == null) {
            mLastProgressToDoRecordedTime = (new Date()).getTime() + 5000;
            BusNotificationUtils.sharedInstance().postEvent(new FailedRestartEvent());
        } else {
            char0.setValue(value);
            mGenieGatt.writeCharacteristic(char0);
        }
    }

    /**
     * Returns null when there is no GATT, when the service is not found or when the characteristic
     * is absent; only the last case is logged.
     */
    public BluetoothGattCharacteristic initCharacteristic(UUID serviceUuid, UUID characteristicUuid) {

        if (mGenieGatt != null) {
            BluetoothGattService service = mGenieGatt.getService(serviceUuid);
            if (service == null) {
                return null;
            } else {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);

                if (characteristic == null) {
                    Log.e(TAG, "initCharacteristic Characteristic is null");
                    return null;
                }
                else
                    return characteristic;
            }
        }
        else
            return null;

    }

    int mLastProgressToDo;
    int mProgressDataSent;
    /**
     * Bytes not yet acknowledged. It is written by the end-of-group check and read on resume, by
     * the watchdog and by onDisconnected.
     */
    int mProgressToDo;
    /**
     * Set true as each group starts, and cleared by reset and restartUpdate.
     */
    public boolean mAwaitingAcknowledgement;
    public boolean mAcknowledgementFailed;
    String mProgressError;
    boolean mProgressFinished;
    /**
     * Set when a checked group reaches 98 % and cleared by restartUpdate. The watchdog requires it
     * before it reports a stall as finished.
     */
    public boolean mWasOverNinetyEightPercent;
}
