/*
 * Stand-in for a Genie Mini camera head, the device that the app drives over Bluetooth LE. The
 * device is not rebuilt here: this is a plain stand-in, written from the app's own code, that
 * lets that code run over Robolectric's Bluetooth shadows. It advertises the Genie record until
 * it is connected (a connection opened while it is away waits until it is near again), offers the Genie service and the connection-control service, takes every
 * write and answers from what it was sent: data requests, its name, the angle it was moved to,
 * progress of a running preview or sequence computed from the sequence packets it received, and
 * the firmware update exchange. Its clock is the main looper's clock.
 */
package nz.co.zenmeto.geniemini.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

public class GenieStandIn implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public static final UUID GENIE_SERVICE = UUID.fromString("f000474d-0451-4000-b000-000000000000");
    public static final UUID DATA = charUuid("0002");
    public static final UUID HARDWARE = charUuid("0003");
    public static final UUID ACK = charUuid("0004");
    public static final UUID UPDATE = charUuid("0005");
    private static final UUID CCCD = charUuid("2902");
    private static final UUID CONNECTION_SERVICE = UUID.fromString("f000ccc0-0451-4000-b000-000000000000");

    private static final long ADVERTISE_PERIOD_MILLIS = 1000;
    private static final long PROGRESS_PERIOD_MILLIS = 500;
    private static final float MOVE_DEGREES_PER_SECOND = 90f;
    private static final float RETURN_DEGREES_PER_SECOND = 7.82f;
    private static final float CONTINUOUS_FULL_SPEED_DEGREES_PER_SECOND = 30f;
    private static final byte[] ACK_OK = {0x77, 0x77, 0x77, 0x77};
    private static final byte[] ACK_ERROR = {0x79, 0x79, 0x79, 0x79};

    private enum Motion { NONE, MOVE, PREVIEW, SEQUENCE, CONTINUOUS }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter mAdapter;
    private final BluetoothDevice mDevice;

    private String mName;
    private String mFirmwareVersion = "1.3.6";
    private String mFirmwareVersionAfterUpdate = "1.3.6";
    private int mBatteryLevel = 10;
    private int mPlatform = 0;
    private boolean mAdvertising;
    private boolean mLinked;
    private boolean mAnswerVersionRequests = true;

    private BluetoothGatt mGatt;
    /** Connections the app opened while the Genie was away, answered once it is near again. */
    private final List<BluetoothGatt> mPendingGatts = new ArrayList<>();
    private BluetoothGattCallback mAppCallback;
    private boolean mConnected;
    private int mConnections;

    /** Every write the app made, in order: the characteristic (or descriptor) and the bytes. */
    private final List<UUID> mWriteTargets = new ArrayList<>();
    private final List<byte[]> mWrites = new ArrayList<>();
    /** The last packet written per opcode (byte 1). */
    private final Map<Integer, byte[]> mPackets = new HashMap<>();

    // Position and motion, in degrees; times are looper milliseconds.
    private float mAngle;
    private float mHomeAngle;
    private Motion mMotion = Motion.NONE;
    private long mMotionStart;
    private long mPausedAt;
    private float mMoveFrom;
    private float mMoveTo;
    private boolean mReturning;
    private byte mProgressState;
    private byte mRecordMode;
    private int mTotalFrames;
    private int mCurrentFrames;
    private int mPercent;
    private float mSequenceAngle;
    private int mSpeedPercent;
    private boolean mFinished;

    // Firmware update.
    private boolean mUpdaterMode;
    private final List<byte[]> mUpdatePackets = new ArrayList<>();
    private boolean mHeaderDone;
    private int mImageSize;
    private final ByteArrayOutputStream mImage = new ByteArrayOutputStream();
    private int mBadCrcs;
    private boolean mUpdateComplete;

    public GenieStandIn(String address, String name) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mDevice = mAdapter.getRemoteDevice(address);
        mName = name;
        shadowOf(mDevice).setName(name);
        shadowOf(mDevice).setGattConnectionInterceptor(this);
    }

    private static UUID charUuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    // region Settings

    public BluetoothDevice getDevice() { return mDevice; }
    public String getName() { return mName; }
    public void setFirmwareVersion(String version) { mFirmwareVersion = version; }
    public String getFirmwareVersion() { return mFirmwareVersion; }
    public void setFirmwareVersionAfterUpdate(String version) { mFirmwareVersionAfterUpdate = version; }
    public void setBatteryLevel(int tenths) { mBatteryLevel = tenths; }
    public void setPlatform(int platform) { mPlatform = platform; }
    /** True makes the advertisement say that this Genie Mini sits on a Genie (a linked axis). */
    public void setLinked(boolean linked) { mLinked = linked; }
    /** False makes the stand-in leave the firmware version request unanswered. */
    public void setAnswerVersionRequests(boolean answer) { mAnswerVersionRequests = answer; }
    public boolean isConnected() { return mConnected; }
    public int getConnections() { return mConnections; }
    public float getAngle() { return mAngle; }
    public byte getProgressState() { return mProgressState; }
    public boolean isUpdaterMode() { return mUpdaterMode; }
    public boolean isUpdateComplete() { return mUpdateComplete; }
    public byte[] getReceivedFirmware() { return mImage.toByteArray(); }
    public int getBadCrcs() { return mBadCrcs; }
    public byte[] getPacket(int opcode) { return mPackets.get(opcode); }

    /** The writes made to one characteristic, oldest first. */
    public synchronized List<byte[]> getWrites(UUID target) {
        List<byte[]> result = new ArrayList<>();
        for (int i = 0; i < mWrites.size(); i++) {
            if (mWriteTargets.get(i).equals(target)) result.add(mWrites.get(i));
        }
        return result;
    }

    /** The start/stop actions (byte 3 of every 09 packet) the app sent, oldest first. */
    public List<Integer> getStartStopActions() {
        List<Integer> actions = new ArrayList<>();
        for (byte[] write : getWrites(DATA)) {
            if (write.length > 3 && write[1] == 0x09) actions.add((int) write[3]);
        }
        return actions;
    }

    // endregion

    // region Advertising

    public void startAdvertising() {
        if (!mAdvertising) {
            mAdvertising = true;
            mHandler.post(mAdvertiser);
            for (BluetoothGatt gatt : mPendingGatts) {
                answerConnection(gatt);
            }
            mPendingGatts.clear();
        }
    }

    public void stopAdvertising() {
        mAdvertising = false;
        mHandler.removeCallbacks(mAdvertiser);
    }

    private final Runnable mAdvertiser = new Runnable() {
        @Override
        public void run() {
            if (!mAdvertising) return;
            if (!mConnected) {
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(mAdapter).getLeScanCallbacks())) {
                    callback.onLeScan(mDevice, -50, scanRecord());
                }
            }
            mHandler.postDelayed(this, ADVERTISE_PERIOD_MILLIS);
        }
    };

    /** Flags, the Genie service UUID, and "GM" with the status bitmap (battery, platform, recording, linked). */
    public byte[] scanRecord() {
        ByteBuffer record = ByteBuffer.allocate(29).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[] {0x02, 0x01, 0x06, 0x11, 0x07});
        record.putLong(GENIE_SERVICE.getLeastSignificantBits()).putLong(GENIE_SERVICE.getMostSignificantBits());
        int bitmap = (mBatteryLevel << 28) | (mPlatform << 25) | (isRecording() ? 1 << 23 : 0) | (mLinked ? 1 << 22 : 0);
        record.put(new byte[] {0x07, (byte) 0xFF, 0x47, 0x4D});
        record.order(ByteOrder.BIG_ENDIAN).putInt(bitmap);
        return record.array();
    }

    private boolean isRecording() {
        return mMotion == Motion.SEQUENCE || mMotion == Motion.CONTINUOUS;
    }

    // endregion

    // region Connection

    @Override
    public void onNewGattConnection(final BluetoothGatt gatt) {
        BluetoothGattService genie = new BluetoothGattService(GENIE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[] {charUuid("0001"), DATA, HARDWARE, ACK, UPDATE}) {
            genie.addCharacteristic(characteristic(uuid));
        }
        BluetoothGattService connection = new BluetoothGattService(CONNECTION_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        connection.addCharacteristic(characteristic(charUuid("ccc1")));
        connection.addCharacteristic(characteristic(charUuid("ccc2")));

        for (BluetoothGattService service : new BluetoothGattService[] {genie, connection}) {
            shadowOf(gatt).addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadowOf(gatt).allowCharacteristicNotification(c);
            }
        }
        shadowOf(gatt).setGattCallback(new Tap(gatt, shadowOf(gatt).getGattCallback()));
        if (mAdvertising) {
            answerConnection(gatt);
        } else {
            mPendingGatts.add(gatt);
        }
    }

    /** Connects a connection the app opened, unless the app has closed it by then. */
    private void answerConnection(final BluetoothGatt gatt) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!shadowOf(gatt).isClosed()) {
                    gatt.connect();
                }
            }
        });
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** Drops the link from the device's side, as a reboot or going out of range does. */
    public void dropLink() {
        final BluetoothGatt gatt = mGatt;
        if (gatt != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    shadowOf(gatt).notifyDisconnection(mDevice.getAddress());
                }
            });
        }
    }

    /** Sits between the shadow gatt and the app's callback: sees every write, then forwards it. */
    private class Tap extends BluetoothGattCallback {
        private final BluetoothGatt mTapGatt;
        private final BluetoothGattCallback mApp;

        Tap(BluetoothGatt gatt, BluetoothGattCallback app) {
            mTapGatt = gatt;
            mApp = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            onLinkChanged(mTapGatt, mApp, newState == BluetoothProfile.STATE_CONNECTED);
            mApp.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mApp.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onWrite(characteristic.getUuid(), characteristic.getValue().clone());
            mApp.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            record(descriptor.getCharacteristic().getUuid(), descriptor.getValue().clone());
            mApp.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    private synchronized void onLinkChanged(BluetoothGatt gatt, BluetoothGattCallback app, boolean connected) {
        if (connected) {
            mGatt = gatt;
            mAppCallback = app;
            mConnected = true;
            mConnections++;
            if (mUpdaterMode) {
                mUpdatePackets.clear();
                mHeaderDone = false;
                mImage.reset();
            }
        } else if (gatt == mGatt) {
            mConnected = false;
            mGatt = null;
            if (mUpdaterMode && mUpdateComplete) {
                // The new firmware starts after the updater lets go of the link.
                mUpdaterMode = false;
                mFirmwareVersion = mFirmwareVersionAfterUpdate;
            }
        }
    }

    // endregion

    // region Writes

    private synchronized void record(UUID target, byte[] value) {
        mWriteTargets.add(target);
        mWrites.add(value);
    }

    private void onWrite(UUID target, byte[] value) {
        record(target, value);
        if (target.equals(UPDATE)) {
            onUpdatePacket(value);
        } else if (target.equals(HARDWARE)) {
            if (value.length > 8 && value[1] == 0x11 && value[8] == 0x01) {
                // Reset into the updater: the link drops and the updater takes the next one.
                mUpdaterMode = true;
                mUpdateComplete = false;
                dropLink();
            }
        } else if (target.equals(DATA) && value.length > 1) {
            onDataPacket(value);
        }
    }

    private void onDataPacket(byte[] value) {
        int opcode = value[1] & 0xFF;
        if (opcode != 0x1E) {
            mPackets.put(opcode, value);
        }
        switch (opcode) {
            case 0x1E:
                answerRequest(value.length > 3 ? value[3] & 0xFF : -1);
                break;
            case 0x1A:
                mName = new String(value, 3, nameLength(value), StandardCharsets.ISO_8859_1);
                break;
            case 0x1F:
                if (value.length == 3) {
                    mHomeAngle = currentAngle();
                }
                break;
            case 0x4D:
                moveTo(ByteBuffer.wrap(value, 4, 2).order(ByteOrder.LITTLE_ENDIAN).getShort());
                break;
            case 0x09:
                onStartStop(value[3], value.length > 8 ? value[8] : 1);
                break;
            case 0x3F:
                onSpeed(value[3]);
                break;
            default:
                break;
        }
    }

    private static int nameLength(byte[] value) {
        int length = 0;
        while (3 + length < value.length && length < 14 && value[3 + length] != 0) length++;
        return length;
    }

    private void answerRequest(int code) {
        switch (code) {
            case 36:
                if (mAnswerVersionRequests) {
                    byte[] version = mFirmwareVersion.getBytes(StandardCharsets.US_ASCII);
                    byte[] answer = Arrays.copyOf(new byte[] {0x01, 0x24, 0x00}, 4 + version.length);
                    System.arraycopy(version, 0, answer, 3, version.length);
                    notifyApp(DATA, answer);
                }
                break;
            case 26: {
                byte[] answer = new byte[20];
                answer[0] = 0x01;
                answer[1] = 0x1A;
                byte[] name = mName.getBytes(StandardCharsets.ISO_8859_1);
                System.arraycopy(name, 0, answer, 3, Math.min(14, name.length));
                notifyApp(DATA, answer);
                break;
            }
            case 78:
                notifyApp(DATA, new byte[] {0x01, 0x4E, 0x00, 1, 0, 0, 0, 0, 0, 0});
                break;
            case 12:
                notifyApp(DATA, new byte[] {0x01, 0x0C, 0x00, 0, 0, (byte) mBatteryLevel, 0, 0, 0, 0});
                break;
            case 11:
                notifyApp(DATA, progressPacket());
                break;
            case 4:
            case 5:
            case 6:
            case 9: {
                byte[] stored = mPackets.get(code);
                byte[] answer = stored != null ? stored.clone() : new byte[20];
                answer[0] = 0x01;
                answer[1] = (byte) code;
                notifyApp(DATA, answer);
                break;
            }
            default:
                break;
        }
    }

    // endregion

    // region Motion

    private long now() {
        return SystemClock.uptimeMillis();
    }

    private void moveTo(float target) {
        mMoveFrom = currentAngle();
        mMoveTo = target;
        startMotion(Motion.MOVE);
    }

    private void startMotion(Motion motion) {
        update();
        mMotion = motion;
        mMotionStart = now();
        mPausedAt = 0;
        mFinished = false;
        mHandler.removeCallbacks(mProgressReporter);
        mHandler.post(mProgressReporter);
    }

    private void onStartStop(byte action, byte firstAction) {
        update();
        switch (action) {
            case 1:
                mHomeAngle = mAngle;
                mReturning = false;
                startMotion(Motion.SEQUENCE);
                break;
            case 7:
                mHomeAngle = mAngle;
                startMotion(Motion.PREVIEW);
                break;
            case 2:
            case 8:
                if (mMotion != Motion.NONE && mPausedAt == 0) mPausedAt = now();
                break;
            case 9:
                if (mMotion == Motion.SEQUENCE && mReturning) {
                    mPausedAt = now();
                } else if (mMotion == Motion.MOVE) {
                    mMotion = Motion.NONE;
                }
                break;
            case 3:
            case 5:
                if (mPausedAt != 0) {
                    mMotionStart += now() - mPausedAt;
                    mPausedAt = 0;
                } else if (action == 5) {
                    moveTo(mHomeAngle);
                }
                break;
            case 4:
                mMotion = Motion.NONE;
                break;
            default:
                break;
        }
        update();
        sendProgress();
    }

    private void onSpeed(byte speedPercent) {
        mSpeedPercent = speedPercent;
        if (speedPercent == 0) {
            update();
            mMotion = Motion.NONE;
            update();
            sendProgress();
        } else if (mMotion != Motion.CONTINUOUS) {
            mHomeAngle = currentAngle();
            startMotion(Motion.CONTINUOUS);
        }
    }

    private float currentAngle() {
        update();
        return mAngle;
    }

    /** Works out where the head is and what it reports, from the packets and the time. */
    private void update() {
        long elapsed = (mPausedAt != 0 ? mPausedAt : now()) - mMotionStart;
        float seconds = elapsed / 1000f;
        byte[] rec1 = mPackets.get(0x04);
        byte[] rec2 = mPackets.get(0x05);
        byte[] startStop = mPackets.get(0x09);
        float play = rec1 != null ? floatAt(rec1, 7) : 0;
        float angle = rec1 != null ? floatAt(rec1, 16) : 0;
        int direction = rec1 != null && rec1[15] != 0 ? -1 : 1;
        int mode = rec2 != null ? rec2[3] : 0;
        float fps = rec2 != null ? floatAt(rec2, 5) : 25;

        switch (mMotion) {
            case NONE:
                mProgressState = 0;
                return;
            case MOVE: {
                float distance = Math.abs(mMoveTo - mMoveFrom);
                float done = Math.min(distance, seconds * MOVE_DEGREES_PER_SECOND);
                mAngle = mMoveFrom + Math.signum(mMoveTo - mMoveFrom) * done;
                if (mMoveTo == mHomeAngle) {
                    // On the way back to the sequence's start, the sequence angle falls with it.
                    mSequenceAngle = Math.abs(mAngle - mHomeAngle);
                }
                mProgressState = 1;
                if (done >= distance) finish();
                return;
            }
            case PREVIEW: {
                float fraction = play > 0 ? Math.min(1f, seconds / play) : 1f;
                mRecordMode = (byte) mode;
                mSequenceAngle = angle * fraction;
                mAngle = mHomeAngle + direction * mSequenceAngle;
                mProgressState = 1;
                if (fraction >= 1f) finish();
                return;
            }
            case CONTINUOUS:
                mRecordMode = 1;
                mSequenceAngle = seconds * CONTINUOUS_FULL_SPEED_DEGREES_PER_SECOND * Math.abs(mSpeedPercent) / 100f;
                mAngle = mHomeAngle + Math.signum(mSpeedPercent) * mSequenceAngle;
                mProgressState = (byte) (mPausedAt != 0 ? 2 : 1);
                return;
            case SEQUENCE:
                updateSequence(seconds, rec1, mode, fps, play, angle, direction,
                        startStop != null && startStop.length > 8 ? startStop[8] : 1);
                return;
            default:
                break;
        }
    }

    private void updateSequence(float seconds, byte[] rec1, int mode, float fps, float play, float angle,
                                int direction, int videoMode) {
        mRecordMode = (byte) mode;
        boolean paused = mPausedAt != 0;
        if (mode == 0 || mode == 4) {
            float duration = rec1 != null ? intAt(rec1, 3) : 0;
            mTotalFrames = Math.round(play * fps);
            float fraction = duration > 0 ? Math.min(1f, seconds / duration) : 1f;
            mCurrentFrames = (int) (fraction * mTotalFrames);
            mPercent = (int) (fraction * 100);
            mSequenceAngle = angle * fraction;
            mAngle = mHomeAngle + direction * mSequenceAngle;
            mProgressState = (byte) (paused ? 2 : 3);
            if (fraction >= 1f) finish();
            return;
        }
        mTotalFrames = Math.round(play * fps);
        float returnTime = angle / RETURN_DEGREES_PER_SECOND;
        float cycle = videoMode == 3 ? play + returnTime : play;
        int pass = cycle > 0 ? (int) (seconds / cycle) : 0;
        float into = seconds - pass * cycle;
        if (videoMode == 1 && seconds >= play) {
            into = play;
        }
        mReturning = videoMode == 3 && into > play;
        float fraction = mReturning ? 1f - (into - play) / returnTime : (play > 0 ? Math.min(1f, into / play) : 1f);
        // A bounce leg reports its own angle from 0 (the app counts legs by that angle dropping)
        // while the head runs back over the move on every second leg.
        float position = videoMode == 4 && pass % 2 == 1 ? 1f - fraction : fraction;
        mRecordMode = (byte) (mReturning ? 2 : 1);
        mCurrentFrames = mReturning ? 0 : (int) (fraction * mTotalFrames);
        mPercent = mReturning ? 0 : (int) (Math.min(1f, into / play) * 100);
        mSequenceAngle = angle * fraction;
        mAngle = mHomeAngle + direction * angle * position;
        mProgressState = (byte) (paused ? (mReturning ? 10 : 2) : (mReturning ? 9 : 1));
        if (videoMode == 1 && seconds >= play) finish();
    }

    private void finish() {
        mMotion = Motion.NONE;
        mProgressState = 0;
        mFinished = true;
    }

    private final Runnable mProgressReporter = new Runnable() {
        @Override
        public void run() {
            update();
            sendProgress();
            if (mMotion != Motion.NONE) {
                mHandler.postDelayed(this, PROGRESS_PERIOD_MILLIS);
            }
        }
    };

    private void sendProgress() {
        if (mConnected && !mUpdaterMode) {
            notifyApp(DATA, progressPacket());
        }
    }

    /** 01 0B 00, record mode, progress state, total and current frames, percent, angles. */
    public byte[] progressPacket() {
        ByteBuffer packet = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        packet.put((byte) 0x01).put((byte) 0x0B).put((byte) 0x00).put(mRecordMode).put(mProgressState);
        packet.putShort((short) mTotalFrames).putShort((short) (mFinished ? mTotalFrames : mCurrentFrames));
        packet.put((byte) mPercent).putShort((short) Math.round(mSequenceAngle));
        packet.putShort((short) (((Math.round(mAngle) % 360) + 360) % 360));
        return packet.array();
    }

    private static float floatAt(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }

    private static int intAt(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    // endregion

    // region Firmware update

    private void onUpdatePacket(byte[] packet) {
        if (!mUpdaterMode) return;
        mUpdatePackets.add(packet);
        if (mUpdatePackets.size() < 7) return;

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int remaining = mHeaderDone ? mImageSize - mImage.size() : Integer.MAX_VALUE;
        for (int i = 0; i < 7; i++) {
            int take = Math.min(i < 6 ? 20 : 8, Math.max(0, remaining));
            data.write(mUpdatePackets.get(i), 0, take);
            remaining -= take;
        }
        byte[] last = mUpdatePackets.get(6);
        int sent = (last[8] & 0xFF) | (last[9] & 0xFF) << 8;
        byte[] bytes = data.toByteArray();
        boolean good = crc16(bytes) == sent;
        if (!good) {
            mBadCrcs++;
        } else if (!mHeaderDone) {
            mImageSize = Integer.parseInt(new String(mUpdatePackets.get(1), StandardCharsets.US_ASCII).trim());
            mHeaderDone = true;
        } else {
            mImage.write(bytes, 0, bytes.length);
            mUpdateComplete = mImage.size() >= mImageSize;
        }
        mUpdatePackets.clear();
        notifyApp(ACK, good ? ACK_OK : ACK_ERROR);
    }

    /** CRC-16 with polynomial 0x1021 and start value 0, as the update exchange uses. */
    public static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    // endregion

    /** Sends a notification to the app on the main thread, as the Bluetooth stack would. */
    private void notifyApp(final UUID target, final byte[] value) {
        final BluetoothGatt gatt = mGatt;
        final BluetoothGattCallback app = mAppCallback;
        if (gatt == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt != mGatt) return;
                // Unlike Android's BluetoothGatt, which passes onCharacteristicChanged the
                // characteristic from the discovered service, this stub passes a new
                // characteristic holding only the UUID, the notify property and the value.
                // getService() on it gives null.
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(target,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
                characteristic.setValue(value);
                app.onCharacteristicChanged(gatt, characteristic);
            }
        });
    }
}
