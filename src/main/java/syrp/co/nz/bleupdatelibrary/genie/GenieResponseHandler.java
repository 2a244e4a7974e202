/*
 * Receives the Android GATT callbacks for one GenieMini and passes the events it uses to that
 * parent. Once services are discovered, it switches on notifications for four characteristics of
 * the advertised Genie service. Only when all four succeed does it post postServicesDiscovered to
 * the main thread. Connection changes become onConnected or onDisconnected calls. Each incoming
 * notification sets the parent's mAwaitingAcknowledgement and mAcknowledgementFailed flags, which
 * is the state this class shares with the parent. Writes are only logged, and the remaining
 * callbacks are empty.
 */
package syrp.co.nz.bleupdatelibrary.genie;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import syrp.co.nz.bleupdatelibrary.GenieConstants;
import syrp.co.nz.bleupdatelibrary.utils.ByteUtils;

public class GenieResponseHandler extends BluetoothGattCallback {

    static final String TAG = GenieResponseHandler.class.getSimpleName();

    Context  mContext;
    /**
     * The device object that gets connection and discovery events, and whose acknowledgement flags
     * are written directly from these callbacks.
     */
    GenieMini mParentGenie;

    public GenieResponseHandler(Context context, GenieMini parentGenie){
        this.mContext = context;
        this.mParentGenie = parentGenie;
    }


    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Each flag turns true only when setCharacteristicNotification returned true for its
        // characteristic. A failed discovery status leaves all four false.
        boolean ackServiceDataEnabled    = false;
        boolean updateServiceDataEnabled = false;
        boolean hardwareServiceDataEnabled = false;
        boolean dataServiceDataEnabled = false;

        if(status == BluetoothGatt.GATT_SUCCESS){

            // The four characteristics below are looked for only inside the service found under
            // the advertised UUID.
            BluetoothGattService service = gatt.getService(GenieConstants.GENIE_ADVERTISE_UUID);

            List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();

            for(BluetoothGattCharacteristic eachCharacteristic : characteristicList){

                if(eachCharacteristic.getUuid().equals(GenieConstants.GENIE_MINI_ACK_SERVICE_CHAR_UUID)){

                    // This only turns on local delivery of notifications in the Android stack; no
                    // descriptor is written here.
                    boolean enableNotificationStatus = gatt.setCharacteristicNotification(eachCharacteristic, true);
                    if(!enableNotificationStatus) {
                        Log.e(TAG, "Failed to enable ACK Service notifications");

                    }else{
                        ackServiceDataEnabled = true;
                    }

                }else if(eachCharacteristic.getUuid().equals(GenieConstants.GENIE_MINI_UPDATE_SERVICE_CHAR_UUID)){
                    boolean enableNotificationStatus = gatt.setCharacteristicNotification(eachCharacteristic, true);
                    if(!enableNotificationStatus) {
                        Log.e(TAG, "Failed to enable Update Service notifications");
                    }else{
                        updateServiceDataEnabled = true;
                    }

                }else if(eachCharacteristic.getUuid().equals(GenieConstants.GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID)){
                    boolean enableNotificationStatus = gatt.setCharacteristicNotification(eachCharacteristic, true);
                    if(!enableNotificationStatus) {
                        Log.e(TAG, "Failed to enable Hardware Service notifications");
                    }else{
                        hardwareServiceDataEnabled = true;
                    }

                }else if(eachCharacteristic.getUuid().equals(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID)){
                    boolean enableNotificationStatus = gatt.setCharacteristicNotification(eachCharacteristic, true);
                    if(!enableNotificationStatus) {
                        Log.e(TAG, "Failed to enable Data Service notifications");
                    }else{
                        dataServiceDataEnabled = true;
                    }

                }
            }


        }

        // If any one of the four is not enabled, the parent is not told at all and no retry is
        // made here. This includes a failed status or a characteristic that is absent from the
        // service.
        if(!ackServiceDataEnabled || !updateServiceDataEnabled || !hardwareServiceDataEnabled || !dataServiceDataEnabled){
            Log.i(TAG, "Failed to discover services");
        }else{
            /* They All Succeeded */
            Log.i(TAG, "Discovered services");
            // Posting through the main looper runs postServicesDiscovered on the main thread
            // instead of the GATT callback thread, after a 1 ms delay.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mParentGenie.postServicesDiscovered();
                }
            }, 1);
        }



    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Only newState is examined and status is ignored, so a disconnect that carries an error
        // code is reported the same way as a normal one.
        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                Log.i(TAG, "onConnectionStateChange,  newState = STATE_CONNECTED");
                mParentGenie.onConnected();
                // Successfully connected to the GATT Server
                break;
            case BluetoothProfile.STATE_CONNECTING:
                Log.i(TAG, "onConnectionStateChange,  newState = STATE_CONNECTING");
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                Log.i(TAG, "onConnectionStateChange,  newState = STATE_DISCONNECTING");
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                Log.i(TAG, "onConnectionStateChange,  newState = STATE_DISCONNECTED");
                mParentGenie.onDisconnected();
                // Disconnected from the GATT Server
                break;

            default:
                Log.i(TAG, "onConnectionStateChange,  newState = UNKNOWN(" + newState + ")");
                break;
        }

    }

    /**
     * Reads are not handled.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // getValue returns the characteristic's cached bytes, which are logged as hex after the
        // write completes.
        byte[] value = characteristic.getValue();
        Log.i(TAG, " : Characteristic written : " + GenieConstants.characteristicUUIDToNameString(characteristic.getUuid()) + " value : " + ByteUtils.bytesToHexString(value));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();

        Log.i(TAG, " : Characteristic changed : " + GenieConstants.characteristicUUIDToNameString(characteristic.getUuid()) + " value : " + ByteUtils.bytesToHexString(value));

        // Four 0x77 bytes mark an acknowledgement. A value shorter than four bytes counts as
        // unexpected data. Notifications from any of the four characteristics land here.
        if(value.length >= 4 && value[0] == 0x77 && value[1] == 0x77 && value[2] == 0x77 && value[3] == 0x77){
            /* Data is acknowledgement as expected, continue */
            mParentGenie.mAwaitingAcknowledgement = false;
        }else{
            /* Received unexpected data */
            mParentGenie.mAwaitingAcknowledgement = false;
            // Both branches clear mAwaitingAcknowledgement, so any notification ends the wait, but
            // only this branch marks a failure. Example: 77 77 77 77 05 passes, while 77 77 01 77
            // fails.
            mParentGenie.mAcknowledgementFailed = true;
        }
    }

    /**
     * Descriptor, reliable-write and RSSI events are ignored.
     */
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    }
}
