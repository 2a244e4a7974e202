/*
 * Runs BLE scanning as a repeating cycle on an Android Handler. The inner runnable starts a scan,
 * reposts itself after 3 s to stop it, then reposts at once to start again, for as long as the
 * running flag stays set. While the adapter is disabled it rechecks every 200 ms, and a null
 * adapter ends the cycle. The outer class wraps one such runnable together with the callback that
 * receives results. Starting takes a static lock that each run also holds, and refreshScan swaps
 * the adapter before starting.
 */
package nz.co.zenmeto.geniemini.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.util.Log;

public class BluetoothDeviceScanner {
    private static final String TAG = BluetoothDeviceScanner.class.getSimpleName();
    private BluetoothAdapter.LeScanCallback mScanCallback;
    private BluetoothScanner mBluetoothScanner;
    /**
     * Static, so it is shared by every scanner instance in the process.
     */
    private static final Object lock = new Object();

    public BluetoothDeviceScanner(BluetoothAdapter bluetoothAdapter, BluetoothAdapter.LeScanCallback callback) {
        mScanCallback = callback;
        mBluetoothScanner = new BluetoothScanner(bluetoothAdapter);
    }



    public class BluetoothScanner implements Runnable {
        private BluetoothAdapter mBluetoothAdapter;
        private Handler mHandler;
        /**
         * mRunning says the cycle should continue; mScanning says startLeScan was called and not
         * yet matched by stopLeScan.
         */
        private boolean mRunning;
        private boolean mScanning;

        public BluetoothScanner(BluetoothAdapter adapter) {
            // The no-argument Handler binds to the calling thread's Looper, so this must be built
            // on a thread that has one, and every run executes there.
            mHandler = new Handler();
            mRunning = false;
            mScanning = false;
            mBluetoothAdapter = adapter;
        }

        @Override
        public void run() {
            Log.i(TAG, "GenieFirmwareUpdateHelper: Scanner run");
            synchronized (lock) {
                Log.i(TAG, "GenieFirmwareUpdateHelper: Scanner run inside lock");
                if (mRunning) {
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (!mScanning) {
                            mBluetoothAdapter.startLeScan(mScanCallback);
                            mScanning = true;
                            Log.i(TAG, "GenieFirmwareUpdateHelper: Start scanning");
                            // Ends this 3 s window; the next run takes the stop branch below.
                            mHandler.postDelayed(this, 3000);
                        } else {
                            mBluetoothAdapter.stopLeScan(mScanCallback);
                            mScanning = false;
                            Log.i(TAG, "GenieFirmwareUpdateHelper: Stop scanning");
                            // Restarts at once, so the gap between scans is only the queue delay.
                            mHandler.post(this);
                        }
                    } else {
                        if (mBluetoothAdapter != null) {
                            Log.i(TAG, "GenieFirmwareUpdateHelper: adapter not enabled yet");
                            mHandler.postDelayed(this, 200);
                        } else {
                            // Nothing is reposted here, so the cycle halts with mRunning still
                            // true, and startScanning posts nothing until stopScanning clears it.
                            Log.i(TAG, "GenieFirmwareUpdateHelper: Bluetooth Adapter Null");
                        }
                    }
                } else {
                    Log.i(TAG, "GenieFirmwareUpdateHelper: Scanner Not Running");
                }
            }
        }

        public void updateAdapter(BluetoothAdapter bluetoothAdapter) {
            if (mBluetoothAdapter.isEnabled()) {
                // mScanning is left as it was, so if a scan was active, the next run calls
                // stopLeScan on the new adapter before starting afresh.
                mBluetoothAdapter.stopLeScan(mScanCallback);
            }
            mBluetoothAdapter = bluetoothAdapter;
        }

        public void startScanning() {
            Log.i(TAG, "GenieFirmwareUpdateHelper: Request Start scanning");
            // This guard keeps a single runnable queued; a second post would run two interleaved
            // start/stop cycles.
            if (!mRunning) {
                Log.i(TAG, "GenieFirmwareUpdateHelper: setRunning to true");
                mRunning = true;
                mHandler.post(this);
            }
        }

        public void stopScanning() {
            Log.i(TAG, "GenieFirmwareUpdateHelper: Request Stop scanning");
            mRunning = false;
            // Drops the queued run so no further cycle step fires; with the flag cleared, a run
            // would in any case only log and return.
            mHandler.removeCallbacks(this);
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mScanning) {
                Log.i(TAG, "GenieFirmwareUpdateHelper: Stopping Scanning");
                mBluetoothAdapter.stopLeScan(mScanCallback);
                mScanning = false;
            }
        }
    }

    public void refreshScan(BluetoothAdapter adapter) {
        synchronized (lock) {
            mBluetoothScanner.updateAdapter(adapter);
            // If the cycle is already running, this only swaps the adapter, and the existing cycle
            // carries on with it.
            mBluetoothScanner.startScanning();
        }
    }

    public boolean isScanning() {
        // Read without taking the lock.
        return mBluetoothScanner.mScanning;
    }


    public void startScan() {
        Log.i(TAG, "START SCAN CALLED");
        synchronized (lock) {
            mBluetoothScanner.startScanning();
        }
    }

    public void stopScan() {
        Log.i(TAG, "STOP SCAN CALLED");
        mBluetoothScanner.stopScanning();
    }
}
