/*
 * Owns process-wide BLE discovery of Genie Mini devices. It creates a scanner on the system
 * adapter, and its scan callback parses each advertisement, keeps one GenieMini per device
 * address, and posts bus events when a new Genie appears. refreshScan switches the callback into a
 * one-shot rebind mode, so the next Genie advertisement rebinds the existing GenieMini to the
 * fresh BluetoothDevice instead of adding one. initialize must run first, or getInstance returns
 * null.
 */
package syrp.co.nz.bleupdatelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import syrp.co.nz.bleupdatelibrary.busnotifications.FailedRestartEvent;
import syrp.co.nz.bleupdatelibrary.busnotifications.FoundGenieEvent;
import syrp.co.nz.bleupdatelibrary.genie.GenieMini;
import syrp.co.nz.bleupdatelibrary.utils.BusNotificationUtils;

/**
 * Genie Mini BLE Service
 */

public class GenieService {
    private static final String TAG = GenieService.class.getSimpleName();

    /**
     * Static, so each initialize call replaces the context for the whole class.
     */
    private static Context mContext;

    private BluetoothDeviceScanner mBluetoothDeviceScanner;
    /**
     * Guards the map only inside the scan callback; getFoundGenie reads the map without it.
     */
    private Object mFoundGeniesLock = new Object();
    private HashMap<String, GenieMini> mFoundGenies;
    private GenieMini mTheGenieMini;

    private static GenieService sGenieService;
    /**
     * True from refreshScan until the next Genie advertisement, which clears it.
     */
    private boolean mNewAdapter = false;

    private GenieService(Context context) {
        mContext = context;
        mFoundGenies = new HashMap<>();
        BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Field initializers run before the constructor body, so the callback passed here is
        // already set.
        mBluetoothDeviceScanner = new BluetoothDeviceScanner(bluetoothAdapter, mBluetoothLeScanCallback);
    }

    public static void initialize(Context context) {
        // Each call builds a new service and scanner; this method does not stop the previous one.
        sGenieService = new GenieService(context);
    }

    public static GenieService getInstance() {
        return sGenieService;
    }

    public void startScan() {
        mBluetoothDeviceScanner.startScan();
    }

    public void stopScan() {
        mBluetoothDeviceScanner.stopScan();
    }

    private BluetoothAdapter.LeScanCallback mBluetoothLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            AdvertisePacket foundRecord = AdvertisePacket.parseAdvertisementPacket(scanRecord);
            synchronized (mFoundGeniesLock) {
                if (AdvertisePacket.isGenie(foundRecord)) {
                    Log.i(TAG, "FoundGenieRecord");
                    // Enters for an unseen address, for an address mapped to null, or for any
                    // Genie while a refresh is pending; a known address outside refresh mode is
                    // ignored.
                    if (!mFoundGenies.containsKey(device.getAddress()) || mNewAdapter || mFoundGenies.get(device.getAddress()) == null) {
                        Log.i(TAG, "FoundGenieRecord,  Not yet in List");
                        if (!mNewAdapter) {
                            GenieMini newGenie = new GenieMini(mContext, device, foundRecord);
                            mFoundGenies.put(device.getAddress(), newGenie);
                            // The first Genie found becomes the primary one, and this callback
                            // never replaces it.
                            if (mTheGenieMini == null) mTheGenieMini = newGenie;

                            BusNotificationUtils.sharedInstance().postEvent(new FoundGenieEvent());
                        } else {
                            Log.i(TAG, "NEW ADAPTER FOUND");
                            // Scanning stops after the first Genie seen in refresh mode, whether
                            // or not its address is known.
                            stopScan();
                            mNewAdapter = false;
                            GenieMini oldGenie = mFoundGenies.get(device.getAddress());
                            if (oldGenie == null) {
                                // An unknown address after a refresh drops all stored Genies and
                                // reports the restart as failed; mTheGenieMini keeps its old
                                // value.
                                mFoundGenies = new HashMap<>();
                                BusNotificationUtils.sharedInstance().postEvent(new FailedRestartEvent());
                            } else {
                                oldGenie.setDevice(device);
                            }
                        }
                    }
                }
            }
        }
    };

    public GenieMini getFoundGenie() {
        // Returns whichever entry HashMap iteration yields first, which need not be the first one
        // inserted; an empty map throws NoSuchElementException.
        Iterator it = mFoundGenies.values().iterator();
        return (GenieMini) it.next();
    }

    public GenieMini getTheGenieMini() {
        return mTheGenieMini;
    }

    public void refreshScan() {
        Log.i(TAG, "refreshScan");
        // Set before the scan restarts, so the first Genie result after it is treated as a rebind.
        mNewAdapter = true;
        BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        mBluetoothDeviceScanner.refreshScan(bluetoothAdapter);
    }

    private BroadcastReceiver mBluetoothACLEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
}
