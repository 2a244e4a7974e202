/*
 * Wraps the BluetoothDevice that was found, so subscribers receive the same reference.
 */
package nz.co.zenmeto.geniemini.busevents;

import android.bluetooth.BluetoothDevice;

public class FoundGenieEvent {

    private BluetoothDevice mDevice;

    public FoundGenieEvent(BluetoothDevice device) {
        mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }
}
