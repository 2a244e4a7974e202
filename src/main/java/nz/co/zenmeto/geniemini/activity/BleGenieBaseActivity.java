package nz.co.zenmeto.geniemini.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Base for the Genie activities that talk to Genies over Bluetooth LE.
 */
public abstract class BleGenieBaseActivity extends GenieBaseActivity
{
    /**
     * True when this device has a Bluetooth adapter and it is switched on.
     */
    protected boolean isBluetoothReady()
    {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();

        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }
}
