/*
 * Tracks the BLE GATT connection to one Genie and performs blocking characteristic and descriptor
 * writes over it. connectIfNeeded stops scanning and opens a GATT link, passing the
 * GenieResponseHandler built in the constructor (which is given this helper) as the GATT callback.
 * onConnecting, onConnected, onDisconnecting, onDisconnected and onStateChanged update the shared
 * mConnectionState, mGenieGatt and mGenieDevice and post bus events; while the Genie is updating,
 * connect and disconnect go to the firmware update helper instead. Each confirmed write installs a
 * completion callback on the response handler, starts the write, then polls a flag until the
 * callback sets it or about two seconds pass. While a connection is pending, system tick events
 * drive a watchdog that first rescans and then tears the attempt down.
 */
package nz.co.zenmeto.geniemini.bluetooth.genie;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.UUID;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.callbacks.CharacteristicChangedCallback;
import nz.co.zenmeto.geniemini.bluetooth.genie.callbacks.CharacteristicWrittenCallback;
import nz.co.zenmeto.geniemini.bluetooth.genie.callbacks.DataChangedResponseCallback;
import nz.co.zenmeto.geniemini.bluetooth.genie.callbacks.DescriptorWrittenCallback;
import nz.co.zenmeto.geniemini.busevents.GenieBadConnectionEvent;
import nz.co.zenmeto.geniemini.busevents.GenieConnectedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieDisconnectedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.SystemTickEvent;
import nz.co.zenmeto.geniemini.model.CChar;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.RememberGenieUtils;
import nz.co.zenmeto.geniemini.utils.ThreadUtils;

@SuppressWarnings("unused")
public class GenieConnectionHelper {
    private static final String TAG = GenieConnectionHelper.class.getSimpleName();
    /**
     * Milliseconds a connection may stay in STATE_CONNECTING before onSystemTick acts; it is only
     * checked on ticks, so the real delay is this plus up to one tick interval.
     */
    private static final long CONNECTING_TIME_OUT = 10000;
    /**
     * Sleep per poll step, in ms, of the write confirmation loops.
     */
    private static final int LOOP_BREAK_TIME = 5;
    /**
     * Poll loops stop once the summed sleep exceeds this; at 5 ms a step that is the 401st step,
     * 2005 ms, unless the callback answers first.
     */
    private static final int WRITE_VERIFICATION_TIME_OUT = 2000;
    /**
     * Delay in ms before scanning restarts after a disconnect.
     */
    private static final int DISCONNECT_SCAN_WAIT_TIME = 100;
    /**
     * Delay in ms between disabling and re-enabling the Bluetooth adapter in the watchdog's last
     * resort.
     */
    private static final int BLUETOOTH_ADAPTER_RESET_WAIT_TIME = 300;

    private Context mContext;
    private BluetoothGatt mGenieGatt;
    private GenieMini mGenie;
    private BluetoothDevice mGenieDevice;
    /**
     * Only read by isGenieLost and the isConnected log line; no connection logic here depends on
     * it.
     */
    private boolean mGenieLost;

    //connection retry management
    private long mLastConnectAttemptTime;
    /**
     * Whether the watchdog has already spent its single rescan on the current attempt; cleared
     * whenever a new attempt starts.
     */
    private boolean mLastConnectDoneRescan;

    /**
     * Holds BluetoothProfile STATE_* values; isConnected, isConnecting, initCharacteristic and the
     * watchdog all read it.
     */
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    private GenieResponseHandler mGenieResponseHandler;
    /**
     * Cleared on disconnecting and disconnected; only setReady sets it true.
     */
    boolean mReady;
    /**
     * Guards against double registration on the bus, which is needed for the tick watchdog only
     * while connecting.
     */
    boolean mBusRegistered;

    /**
     * The response handler receives this helper, so GATT callbacks can reach it.
     */
    public GenieConnectionHelper(Context context, BluetoothDevice genierDevice, GenieMini Genie) {
        mContext = context;
        mGenieDevice = genierDevice;
        mGenie = Genie;
        mGenieLost = false;
        mGenieResponseHandler = new GenieResponseHandler(mGenie, this);
    }

    /**
     * may be called if corresponding scanned object changes and correspoindingly updates the BluetoothDevice object that the status is tracking
     * Naughty things would happen with out of synced gatt and device
     *
     * @param device Bluetooth device to update instance
     */
    public void updateDevice(BluetoothDevice device) {
        // Any live or pending link is dropped first so the held gatt never belongs to a different
        // device than mGenieDevice.
        if (isConnected() || isConnecting()) {
            disconnect();
        }

        mGenieDevice = device;
    }

    /**
     * Connect to GenieMini using BluetoothGatt profile
     */
    public void connectIfNeeded() {
        Log.i(TAG, "connectIfNeeded called");
        // Scanning is stopped before any connection work, in both branches.
        GenieService.getInstance().stopScan();
        // An existing link is reused; rediscovering services confirms it rather than opening a
        // second connection.
        if (mGenieGatt != null && (isConnected() || isConnecting())) {
            Log.i(TAG, "Gatt is already connected. Discovering services to confirm connection");
            mGenieGatt.discoverServices();
        } else {
            Log.i(TAG, "Gatt is not connected. calling connect");
            if (mGenieDevice == null) {
                Log.e(TAG, "GenieDevice is not set");
                return;
            }
            // The previous gatt is closed so its client is released before connectGatt returns a
            // new one.
            if (mGenieGatt != null) {
                mGenieGatt.close();
            }
            // Registering starts the tick watchdog that times out this attempt; onConnected and
            // onDisconnected unregister it.
            registerBusNotifications();
            mLastConnectDoneRescan = false;
            // Start time for CONNECTING_TIME_OUT.
            mLastConnectAttemptTime = new Date().getTime();
            mConnectionState = BluetoothProfile.STATE_CONNECTING;
            // autoConnect is false, so this is a direct attempt.
            mGenieGatt = mGenieDevice.connectGatt(mContext, false, mGenieResponseHandler);
        }

        // Sent for both the reuse and new connection paths, but not when no device is set.
        Intent connectingIntent = new Intent("GenieConnectingBroadcast");
        connectingIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, mGenieDevice);
        mContext.sendBroadcast(connectingIntent);
    }

    public void registerBusNotifications() {
        if (!mBusRegistered) {
            mBusRegistered = true;
            // The flag is set before the call, so a failed register still counts as registered.
            try {
                BusNotificationUtils.sharedInstance().register(this);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Bus already registered");
            }
        }
    }

    public void unregisterBusNotifications() {
        if (mBusRegistered) {
            mBusRegistered = false;
            try {
                // Otto throws IllegalArgumentException for an unregistered object; it is logged
                // and the flag stays cleared.
                BusNotificationUtils.sharedInstance().unregister(this);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Bus not registered");
            }
        }
    }

    /**
     * Check whether GenieMini is connected.
     *
     * @return True if connected, False otherwise.
     */
    public boolean isConnected() {
        Log.i(TAG, "checking isConnected,  Current State is " + mConnectionState + "   and isLost state is: " + (mGenieLost ? "true" : "false"));
        return mConnectionState == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Check whether GenieMini is connecting.
     *
     * @return True if connecting, False otherwise.
     */
    public boolean isConnecting() {
        return mConnectionState == BluetoothProfile.STATE_CONNECTING;
    }

    /**
     * Only marks DISCONNECTING; the state reaches DISCONNECTED when onDisconnected runs. With no
     * gatt, nothing changes.
     */
    public void disconnect() {
        if (mGenieGatt != null) {
            mConnectionState = BluetoothProfile.STATE_DISCONNECTING;
            Log.i(TAG, "disconnect called,  calling mGenieGatt.disconnect()");
            mGenieGatt.disconnect();
        }
    }

    public void setGenieIsLost(boolean isLost) {
        mGenieLost = isLost;
    }

    public boolean isGenieLost() {
        return mGenieLost;
    }

    public BluetoothDevice getGenieDevice() {
        return mGenieDevice;
    }

    public BluetoothGatt getGenieGatt() {
        return mGenieGatt;
    }

    public void setGenieGatt(BluetoothGatt gatt) {
        mGenieGatt = gatt;
    }

    public void setGenieDevice(BluetoothDevice device) {
        mGenieDevice = device;
    }

    public void setConnectionState(int newState) {
        mConnectionState = newState;
    }

    public void onConnected(BluetoothGatt gatt) {
        // A disconnect was requested while the connection was completing, so the held gatt is
        // closed. When that is the gatt now connecting, the steps below are skipped.
        if (mConnectionState == BluetoothProfile.STATE_DISCONNECTING || mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
            getGenieGatt().close();
            if (gatt == getGenieGatt()) {
                return;
            }
        }

        // The attempt has finished, so the tick watchdog is no longer needed.
        unregisterBusNotifications();
        // During a firmware update the update helper owns the gatt, and none of this helper's
        // fields change.
        if (mGenie.isUpdating()) {
            mGenie.getGenieFirmwareUpdateHelper().onUpdatingGenieConnected(gatt);
        } else {
            mGenieGatt = gatt;
            mGenieDevice = mGenieGatt.getDevice();
            // Set to CONNECTED before discovery, because initCharacteristic refuses to work in any
            // other state.
            mConnectionState = BluetoothGatt.STATE_CONNECTED;

            mGenie.resetLastTimeAdvertised();
            mGenie.getStatus().setLost(false);

            Log.i(TAG, "Genie " + mGenieDevice.getName() + " " + mGenieDevice.getAddress() + " connected.");
            // Service discovery must complete before initCharacteristic can find services on this
            // gatt.
            mGenieGatt.discoverServices();

            BusNotificationUtils.sharedInstance().postEvent(new GenieConnectedEvent(gatt.getDevice()));
        }
    }

    public void onDisconnected(BluetoothGatt gatt) {
        unregisterBusNotifications();
        if (mGenie.isUpdating()) {
            mGenie.getGenieFirmwareUpdateHelper().onUpdatingGenieDisconnected(gatt);
        } else {
            // The gatt reported by the callback replaces the held one so that the close below
            // releases the right object.
            mGenieGatt = gatt;
            mGenieDevice = mGenieGatt.getDevice();
            mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

            mReady = false;

            // After closing, mGenieGatt still references the closed gatt until the next connect
            // replaces it.
            mGenieGatt.close();

            Log.i(TAG, mGenieDevice.getName() + " " + mGenieDevice.getAddress() + " Gatt disconnected.");
            BusNotificationUtils.sharedInstance().postEvent(new GenieDisconnectedEvent());

            //restart scanning after a short delay
            ThreadUtils.executeOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    GenieService.getInstance().startScan();
                }
            }, DISCONNECT_SCAN_WAIT_TIME);
        }
    }

    /**
     * Repeats connectIfNeeded's bookkeeping so that a connect started elsewhere is also watched,
     * with the timeout clock restarted.
     */
    public void onConnecting(BluetoothGatt gatt) {
        registerBusNotifications();
        mLastConnectDoneRescan = false;
        mLastConnectAttemptTime = new Date().getTime();
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
    }

    public void onDisconnecting(BluetoothGatt gatt) {
        mReady = false;
        mConnectionState = BluetoothProfile.STATE_DISCONNECTING;
    }

    public GenieResponseHandler getGenieResponseHandler() {
        return mGenieResponseHandler;
    }

    /**
     * Overwrites gatt, device and state with no events or watchdog changes.
     */
    public void onStateChanged(BluetoothGatt gatt, int newState) {
        mGenieGatt = gatt;
        mGenieDevice = mGenieGatt.getDevice();
        mConnectionState = newState;
    }

    public void setReady(boolean isReady) {
        mReady = isReady;
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Issues the write and returns true once the characteristic is found, without waiting for a
     * completion callback.
     */
    public boolean writeResetData(byte[] data) {
        return writeResetData(GenieConstants.GENIE_ADVERTISE_UUID, GenieConstants.GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID, data);
    }

    public boolean writeHardwareData(byte[] data) {
        return writeData(GenieConstants.GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID, data);
    }

    public boolean writeDataData(byte[] data) {
        return writeData(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID, data);
    }

    public boolean writeConnectionData(byte[] data) {
        // Targets a different service than the other helpers, which default to
        // GENIE_ADVERTISE_UUID.
        return writeData(GenieConstants.TI_CONNECTION_CONTROL_SERVICE_UUID, GenieConstants.TI_CONN_PARAMS_REQ_CHAR_UUID, data);
    }

    /**
     * Unlike writeData, this returns false at once when writeCharacteristic reports that the write
     * did not start.
     */
    public boolean writeFirmwareData(byte[] data) {

        // 0xFF means pending, 1 success and 0 failure; final so the anonymous callback can set it
        // from the callback thread.
        final CChar result = new CChar(0xFF);

        CharacteristicWrittenCallback confirmationCallback = new CharacteristicWrittenCallback() {

            @Override
            public void onWritten(int status, BluetoothGattCharacteristic characteristic) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    result.setValue(1);
                } else {
                    result.setValue(0);
                }
            }
        };

        // Installed before the write starts so that an early completion cannot be missed.
        mGenieResponseHandler.setCharacteristicWrittenCallback(confirmationCallback);

        BluetoothGattCharacteristic dataCharacteristic = initCharacteristic(GenieConstants.GENIE_ADVERTISE_UUID, GenieConstants.GENIE_MINI_UPDATE_SERVICE_CHAR_UUID);

        if (dataCharacteristic != null) {
            dataCharacteristic.setValue(data);
            boolean writeStarted = mGenieGatt.writeCharacteristic(dataCharacteristic);
            if (writeStarted) {
                short timeElapsed = 0;
                // Blocks the calling thread; for example, with no callback, timeElapsed passes 5,
                // 10 … 2005, then the result is forced to 0 and false is returned.
                while (result.getValue() == 0xFF) {
                    try {
                        // An interrupted sleep skips the increment, so each interrupt lengthens
                        // the wait.
                        Thread.sleep(LOOP_BREAK_TIME);
                        timeElapsed += LOOP_BREAK_TIME;
                        if (timeElapsed > WRITE_VERIFICATION_TIME_OUT) {
                            result.setValue(0);
                        }
                    } catch (InterruptedException e) {
                        // Do nothing here
                    }
                }
                return result.getValue() == 1 ? true : false;
            }
        }
        return false;
    }

    /**
     * The response callback is registered with the request bytes before the write; the return
     * value only reflects the write confirmation, and the response arrives later through
     * responseCallback.
     */
    public boolean requestDataForResponse(byte[] data, GenieService.ResponseCallback responseCallback) {
        DataChangedResponseCallback dataChangedResponseCallback = new DataChangedResponseCallback(data, responseCallback);
        mGenieResponseHandler.addDataChangedResponseCallback(dataChangedResponseCallback);
        return writeData(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID, data);
    }

    public boolean enableNotificationsForCharacteristic(UUID characteristicId) {
        // Writes the standard enable-notification value into the configuration descriptor of a
        // characteristic in the advertise service.
        return writeDescriptorData(characteristicId, GenieConstants.CONFIG_DESCRIPTOR_UUID, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public void setAckCallback(final GenieService.ResponseCallback responseCallback) {
        // Passing null clears the ack callback; otherwise null payloads are dropped, and the
        // second argument of onResponse is always null.
        mGenieResponseHandler.setAckCharacteristicChangedCallback(responseCallback != null ? new CharacteristicChangedCallback() {

            @Override
            public void onChanged(byte[] value) {
                if (value != null) {
                    responseCallback.onResponse(value, null);
                }
            }

        } : null);
    }

    public boolean writeData(UUID characteristicId, byte[] data) {
        return writeData(GenieConstants.GENIE_ADVERTISE_UUID, characteristicId, data);
    }

    public boolean writeResetData(UUID serviceID, UUID characteristicId, byte[] data) {
        BluetoothGattCharacteristic characteristic = initCharacteristic(serviceID, characteristicId);
        if (characteristic == null) {
            Log.e(TAG, "Failed to find characteristic to write to");
            return false;
        }

        characteristic.setValue(data);
        mGenieGatt.writeCharacteristic(characteristic);
        return true;
    }

    /**
     * Returns false when the characteristic cannot be resolved, when the callback reports a
     * non-success status, or after about 2 s with no callback; the writeCharacteristic result is
     * not checked, so a write that never starts costs the full timeout.
     */
    public boolean writeData(UUID serviceID, UUID characteristicId, byte[] data) {
        final CChar result = new CChar(0xFF);

        CharacteristicWrittenCallback confirmationCallback = new CharacteristicWrittenCallback() {

            @Override
            public void onWritten(int status, BluetoothGattCharacteristic characteristic) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    result.setValue(1);
                } else {
                    result.setValue(0);
                }
            }
        };

        mGenieResponseHandler.setCharacteristicWrittenCallback(confirmationCallback);

        BluetoothGattCharacteristic dataCharacteristic = initCharacteristic(serviceID, characteristicId);

        if (dataCharacteristic == null) {
            Log.e(TAG, "Failed to find data characteristic to write to");
        } else {
            dataCharacteristic.setValue(data);
            mGenieGatt.writeCharacteristic(dataCharacteristic);

            short timeElapsed = 0;
            while (result.getValue() == 0xFF) {
                try {
                    Thread.sleep(LOOP_BREAK_TIME);
                    timeElapsed += LOOP_BREAK_TIME;
                    if (timeElapsed > WRITE_VERIFICATION_TIME_OUT) {
                        result.setValue(0);
                    }
                } catch (InterruptedException e) {
                    // Do nothing here
                }
            }
            return result.getValue() == 1 ? true : false;
        }
        return false;
    }

    /**
     * The characteristic is always looked up in GENIE_ADVERTISE_UUID, and the descriptor by
     * descriptorId on it.
     */
    public boolean writeDescriptorData(UUID characteristicId, UUID descriptorId, byte[] data) {
        final CChar result = new CChar(0xFF);

        DescriptorWrittenCallback confirmationCallback = new DescriptorWrittenCallback() {
            @Override
            public void onDescriptorWritten(int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    result.setValue(1);
                } else {
                    result.setValue(0);
                }
            }
        };

        mGenieResponseHandler.setDescriptorWrittenCallback(confirmationCallback);

        BluetoothGattCharacteristic dataCharacteristic = initCharacteristic(GenieConstants.GENIE_ADVERTISE_UUID, characteristicId);
        if (dataCharacteristic == null) {
            Log.e(TAG, "Error getting dataCharacteristic");
        } else {
            BluetoothGattDescriptor descriptor = dataCharacteristic.getDescriptor(descriptorId);

            // A false setValue fails the call before anything is sent.
            boolean success = descriptor.setValue(data);
            if (!success) {
                Log.e(TAG, "Error setting descriptor notification value");
            } else {

                // Polling only begins after the stack has accepted the write, so a rejected write
                // returns false without waiting.
                success = mGenieGatt.writeDescriptor(descriptor);
                if (!success) {
                    Log.e(TAG, "Error Writing Descriptor");
                } else {
                    short timeElapsed = 0;
                    while (result.getValue() == 0xFF) {
                        try {
                            Thread.sleep(LOOP_BREAK_TIME);
                            timeElapsed += LOOP_BREAK_TIME;
                            if (timeElapsed > WRITE_VERIFICATION_TIME_OUT) {
                                result.setValue(0);
                            }
                        } catch (InterruptedException e) {
                            // Do nothing here
                        }
                    }
                    return result.getValue() == 1 ? true : false;
                }
            }
        }

        return false;
    }

    /**
     * Check order matters: a null gatt, or a gatt that is not CONNECTED, returns null quietly;
     * only a missing service on a connected gatt posts GenieBadConnectionEvent; a missing
     * characteristic only logs.
     */
    public BluetoothGattCharacteristic initCharacteristic(UUID serviceUUID, UUID charUUID) {
        if (mGenieGatt == null) {
            Crashlytics.log(Log.ERROR, TAG, "initCharacteristic GenieGatt is null");
            return null;
        }
        BluetoothGattService dataService = mGenieGatt.getService(serviceUUID);
        if (mConnectionState != BluetoothProfile.STATE_CONNECTED) {
            Crashlytics.log(Log.ERROR, TAG, "initCharacteristic GenieGatt not connected");
            return null;
        }
        if (dataService == null) {
            Crashlytics.log(Log.ERROR, TAG, "initCharacteristic Service is null");
            BusNotificationUtils.sharedInstance().postEvent(new GenieBadConnectionEvent(mGenie));
            return null;
        }
        BluetoothGattCharacteristic dataCharacteristic = dataService.getCharacteristic(charUUID);
        if (dataCharacteristic == null) {
            Crashlytics.log(Log.ERROR, TAG, "initCharacteristic Characteristic is null");
            return null;
        }
        return dataCharacteristic;
    }

    /**
     * Watchdog, active only while CONNECTING. For an attempt at t=0, the first tick at 10 s or
     * later resets the clock and refreshes the scan; the next tick 10 s after that, about 20 s in,
     * tears the attempt down.
     */
    @Subscribe
    public void onSystemTick(SystemTickEvent systemTickEvent) {
        long timeSinceConnectionAttemptMillis = new Date().getTime() - mLastConnectAttemptTime;
        Log.i(TAG, "GenieConnectionHelper onTickEvent : elapsed connecting time: " + timeSinceConnectionAttemptMillis + "  currentState= " + mConnectionState);

        if (mConnectionState == BluetoothProfile.STATE_CONNECTING && (new Date().getTime() - mLastConnectAttemptTime) >= CONNECTING_TIME_OUT) {
            if (!mLastConnectDoneRescan) {
                //just reset counter, not actually canceling
                mLastConnectAttemptTime = new Date().getTime();
                //forcing a reconnect attempt
                GenieService.getInstance().refreshScan();
                Log.i(TAG, "GenieConnectionHelper onTickEvent : Refresh Scan");
                mLastConnectDoneRescan = true;
            } else {
                //restart process
                mConnectionState = BluetoothProfile.STATE_DISCONNECTING;
                if (mGenieGatt != null) {
                    mGenieGatt.disconnect();
                    mGenieGatt.close();
                } else {
                    //no gatt object, so restart the bluetooth adapter
                    Log.i(TAG, "GenieConnectionHelper onTickEvent : Refresh Scan");
                    // With no gatt to drop, the adapter is turned off and then back on after
                    // BLUETOOTH_ADAPTER_RESET_WAIT_TIME ms.
                    BluetoothManager bluetoothManager
                            = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                    final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                    bluetoothAdapter.disable();
                    ThreadUtils.executeOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothAdapter.enable();
                        }
                    }, BLUETOOTH_ADAPTER_RESET_WAIT_TIME);
                }
                // Drops the remembered last-connected Genie for this platform type, then posts a
                // status update for the failed attempt.
                RememberGenieUtils.sharedInstance().removeLastConnectedGenieMini(mGenie.getStatus().mPlatformType);
                BusNotificationUtils.sharedInstance().postEvent(new GenieStatusUpdatedEvent(mGenie));
            }
        }
    }
}
