package nz.co.zenmeto.geniemini.busevents;

import android.bluetooth.BluetoothDevice;

/**
 * Event indicating that the Genie has been connected
 */
public class GenieConnectedEvent {
    /**
     * The device that just connected, as passed to the constructor.
     */
    BluetoothDevice mDevice;

    public GenieConnectedEvent(BluetoothDevice device) {
        this.mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }
}
