package nz.co.zenmeto.geniemini.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.GenieTypes;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattTask;
import nz.co.zenmeto.geniemini.busevents.FoundGenieEvent;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.RememberGenieUtils;
import nz.co.zenmeto.geniemini.utils.ThreadUtils;

// Keeps track of found Genie Minis and manages the connections to the active ones
// This will be treated like a Singleton

public class GenieService
{
    // Variables
    private static final String TAG = GenieService.class.getSimpleName();

    // This object holds the Singleton instance of this class
    private static GenieService instance = null;

    /**
     * Static so that one lock covers mFoundGenies for every thread that touches it: the LE scan
     * callback, the availability monitor thread and the connect worker thread.
     */
    private static final Object mFoundGeniesLock = new Object();

    private GenieAvailabilityMonitor mGeniesAvailibilityMonitor;

    private GenieMini mFirmwareUpdatingGenie = null;
    private boolean mBusRegistered = false;

    private Context mContext = null;

    /**
     * Keyed by Bluetooth device address, with at most one GenieMini per address.
     */
    private HashMap<String, GenieMini> mFoundGenies = null;
    private GenieMini mActivePanningGenieMini = null;
    private GenieMini mActiveTiltingGenieMini = null;

    private BluetoothDeviceScanner mBluetoothDeviceScanner = null;

    private GenieServiceConnectivityDecisionHelper mGenieServiceConnectivityDecisionHelper = null;

    private GenieServiceState mGenieServiceState;

    private BluetoothAdapter.LeScanCallback mBluetoothLeScanCallback =
        new BluetoothAdapter.LeScanCallback()
    {
        // Runs on a Bluetooth callback thread. Outside normal operations every result is logged
        // and dropped.
        @Override public void onLeScan(final BluetoothDevice device, int rssi,
                                       byte[] scanRecord)
        {
            // Make sure we are in Normal Operating Mode
            if (mGenieServiceState != GenieServiceState.NormalOperations)
            {
                Log.e(TAG,
                      "GenieService is in FirmwareUpdating mode, yet still has discovered a bluetooth device");
            }
            else
            {
                AdvertisePacket foundRecord =
                    AdvertisePacket.parseAdvertisementPacket(scanRecord,
                                                             device != null
                                                             ? device.getName()
                                                             : "NAME UNKNOWN");

                // The containsKey check and the put below run under the lock, so the monitor and
                // connect threads never see a half-added genie.
                synchronized (mFoundGeniesLock)
                {
                    // We found a genie
                    if (AdvertisePacket.isGenie(foundRecord))
                    {
                        Log.i(TAG, "FoundGenieRecord");

                        // If we do not have the record yet,  add it
                        if (!mFoundGenies.containsKey(device.getAddress()))
                        {
                            Log.i(TAG,
                                  "FoundGenieRecord,  Not yet in List");
                            // Check if this genie is one of the active genies
                            GenieMini genie =
                                getActiveGenieMiniForDevice(device.getAddress());
                            // An active genie that is missing from the map, for example a panning
                            // genie kept through shutdown because it was in a session, is reused
                            // rather than replaced. getActiveGenieIfSameObjectAsGenie throws when
                            // two objects share one address, so a fresh GenieMini here would make
                            // connectToGenieMini fail.
                            if (genie != null)
                            {
                                if (genie.getStatus().isLost())
                                {
                                    genie.getStatus().setLost(false);
                                }
                                if (genie.isConnected())
                                {
                                    Log.e(TAG,
                                          "LeScanCallback, Genie Should not be connected");
                                }
                                genie.updateDevice(device, foundRecord);
                            }
                            else
                            {
                                genie = new GenieMini(mContext, device, foundRecord);
                                if (RememberGenieUtils.sharedInstance()
                                    .isGenieMiniLastConnectedTo(genie))
                                {
                                    connectToGenieMini(genie);
                                }
                            }

                            // Any connect requested above runs on a new thread that takes
                            // mFoundGeniesLock, which this callback still holds, so it waits until
                            // this entry is in the map. After posting, the availability monitor is
                            // started when none exists yet, or when it is not running and no
                            // firmware update is in progress. Because && binds tighter than ||,
                            // the firmware check does not apply to the first case.
                            mFoundGenies.put(device.getAddress(), genie);

                            // Post event  - only post once per genie,  when it is added to the list
                            BusNotificationUtils.sharedInstance()
                                .postEvent(new FoundGenieEvent(device));

                            // If these are the first genies found,
                            if (mGeniesAvailibilityMonitor == null ||
                                !mGeniesAvailibilityMonitor.isRunning() &&
                                mFirmwareUpdatingGenie == null)
                            {
                                // Start monitoring for genie availability,  this is a timer based
                                // check to see if the genie is still advertising
                                startGeniesAvailabilityMonitoring();
                            }
                        }
                        else
                        {
                            Log.i(TAG,
                                  "FoundGenieRecord,  Already In List");
                            // Already known. The record is refreshed in place, so existing
                            // references to this GenieMini stay valid.
                            GenieMini genieMini =
                                mFoundGenies.get(device.getAddress());
                            genieMini.getStatus()
                                .updateManufacturerData(foundRecord.mManufacturerData);
                            if (genieMini.getStatus().isLost())
                            {
                                // The genie is advertising again,  so it is no longer lost
                                genieMini.getStatus().setLost(false);

                                // Post event
                                BusNotificationUtils.sharedInstance()
                                    .postEvent(new FoundGenieEvent(device));
                            }
                            genieMini.resetLastTimeAdvertised();

                            // Reconnect if this is the last connected to genie
                            if (RememberGenieUtils.sharedInstance()
                                .isGenieMiniLastConnectedTo(genieMini))
                            {
                                // This runs on every advertisement from the remembered genie. Each
                                // call starts a thread and posts a status event, but it only calls
                                // connect when the active genie is neither connected nor
                                // connecting.
                                connectToGenieMini(genieMini);
                            }
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver mBluetoothACLEventReceiver = new BroadcastReceiver()
    {
        @Override public void onReceive(final Context context, final Intent intent)
        {
            // Make sure we are in Normal Operating Mode
            if (mGenieServiceState != GenieServiceState.NormalOperations)
            {
                // During a firmware update, ACL events are only logged, so the updating genie is
                // not disconnected from here.
                Log.i(TAG, "bluetooth ACL event received");
            }
            else
            {
                final String action = intent.getAction();
                final BluetoothDevice device =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                final GenieMini foundGenie;
                synchronized (mFoundGeniesLock)
                {
                    foundGenie = mFoundGenies.get(device.getAddress());
                }

                // Disconnect events act only on devices in the map. Other devices are ignored.
                if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action) &&
                    foundGenie != null)
                {
                    Log.i(TAG, "Genie Disconnecting");

                    foundGenie.disconnect();
                }
                else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) &&
                         foundGenie != null)
                {
                    foundGenie.disconnect();
                }
                else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
                {
                    Log.i(TAG, "Genie CONNECTED");

                    GenieMini genie = foundGenie;

                    // check if this genie was last connected to and is connected
                    if (RememberGenieUtils.sharedInstance()
                        .isGenieMiniLastConnectedTo(genie) && genie.isConnected())
                    {
                        // Check if the genie was previously lost
                        if (genie.getStatus().isLost())
                        {
                            genie.getStatus().setLost(false);
                            // Notify that the previously lost genie is found again
                            BusNotificationUtils.sharedInstance()
                                .postEvent(new FoundGenieEvent(device));
                        }
                    }
                    else
                    {
                        Log.e(TAG, "Not Last Genie Connected To!");
                    }
                }
            }
        }
    };

    public interface ResponseCallback
    {
        void onResponse(byte[] data, Object object);
    }

    // This is the geniemini advertisement monitor job 
    private class GenieAvailabilityMonitor implements Runnable
    {
        private boolean mGeniesAvailabilityMonitorRunning = false;
        private Thread mGeniesAvailabilityMonitorThread = null;

        /**
         * Ends only through interrupt. If the interrupt arrives during the job, the interrupt flag
         * makes the next sleep throw at once, so the loop still exits.
         */
        @Override public void run()
        {
            boolean kill = false;

            while (!kill)
            {
                try
                {
                    // Every five seconds,  check that found genies are still advertising
                    Thread.sleep(GenieConstants.GENIE_AVAILIBILITY_MONITOR_PERIOD_MILLIS);
                }
                catch (InterruptedException e)
                {
                    kill = true;
                    break;
                }

                geniesAvailibilityMonitorJob();
            }
        }

        private void geniesAvailibilityMonitorJob()
        {
            Log.i(TAG, "genie Monitor Job running");

            // A copy taken under the lock. The removals below change only this list, never
            // mFoundGenies.
            ArrayList<GenieMini> geniesToCheck = getAllFoundAvailableGenies();

            // If there are no genies to check,
            // tell the Bluetooth scanner to start the scanning again
            if (geniesToCheck == null || geniesToCheck.size() == 0)
            {
                // Only requests a scan; shouldDoScan still decides whether one actually starts.
                startScan();
            }

            Log.i(TAG, "genie Monitor geniesToCheck count = " + geniesToCheck.size());
            // Genies still advertising are removed, leaving only those that have gone quiet.
            Iterator<GenieMini> iter = geniesToCheck.iterator();
            while (iter.hasNext())
            {
                if (iter.next().isStillAvailable())
                {
                    iter.remove();
                }
            }

            for (GenieMini eachLostGenie : geniesToCheck)
            {
                // Pending genies were disconnected on purpose by prepareToScanForMoreGenies, so
                // they stop advertising without being flagged as lost.
                if (!mGenieServiceConnectivityDecisionHelper.isGeniePending(eachLostGenie))
                {
                    // genie is lost, flag it as so
                    {
                        Log.i(TAG, "Lost Genie");
                        mGenieServiceConnectivityDecisionHelper.setLostGenieMini(eachLostGenie);
                        if (eachLostGenie.isConnecting())
                        {
                            Log.e(TAG, "Genie Lost but is connecting");
                        }
                        // A lost genie is left out of getAllFoundAvailableGenies on later passes,
                        // so it is flagged and broadcast once. It is checked again only after the
                        // scan callback clears the flag.
                        eachLostGenie.getStatus().setLost(true);
                        // Send application a broadcast signalling this genie has moved out of 
                        // the advertising field
                        final Intent lostIntent = new Intent("GenieLostBroadcast");
                        // Receivers match on the action string "GenieLostBroadcast", so any change
                        // must be made on both sides.
                        lostIntent.putExtra(BluetoothDevice.EXTRA_DEVICE,
                                            eachLostGenie.getDevice());
                        mContext.sendBroadcast(lostIntent);
                    }
                }
            }
        }

        /**
         * Does nothing while a thread exists. The thread runs at minimum priority.
         */
        public void startMonitoring()
        {
            if (mGeniesAvailabilityMonitorThread == null)
            {
                Log.i(TAG, "Start Genies Availibility monitor");

                mGeniesAvailabilityMonitorThread = new Thread(this);
                mGeniesAvailabilityMonitorThread.setPriority(Thread.MIN_PRIORITY);
                mGeniesAvailabilityMonitorThread.start();

                mGeniesAvailabilityMonitorRunning = true;
            }
            else
            {
                Log.i(TAG, "Genies Availibility monitor is already started");
            }
        }

        /**
         * The thread reference is dropped at once. A start right after a stop creates a new thread
         * while the old one may still be finishing its current job.
         */
        public void stopMonitoring()
        {
            if (mGeniesAvailabilityMonitorThread != null)
            {
                Log.i(TAG, "Stop Genies Availibility monitor");

                mGeniesAvailabilityMonitorThread.interrupt();
                mGeniesAvailabilityMonitorThread = null;

                mGeniesAvailabilityMonitorRunning = false;
            }
            else
            {
                Log.i(TAG, "Genies Availibility monitor already stopped");
            }
        }

        public boolean isRunning()
        {
            return mGeniesAvailabilityMonitorRunning;
        }
    }

    ;

    ///////////////////////
    // Constructors
    ///////////////////////

    // This will create the genie service
    private GenieService(Context context)
    {
        Log.i(TAG, "Singleton constructor");

        // Store the context
        mContext = context;
        mGenieServiceState = GenieServiceState.NormalOperations;
        mFoundGenies = new HashMap<>();
        mGenieServiceConnectivityDecisionHelper =
            new GenieServiceConnectivityDecisionHelper(this);

        mActivePanningGenieMini = null;
        mActiveTiltingGenieMini = null;
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothDeviceScanner = new BluetoothDeviceScanner(bluetoothManager.getAdapter(),
                                                             mBluetoothLeScanCallback);
    }

    ////////////////
    // Static Methods
    ////////////////

    // This should be the only call to create an instance of the Genie Service
    public static void initialize(Context context)
    {
        // Each call replaces the instance, so initialize is expected to run once.
        instance = new GenieService(context);
    }

    // Retrieve the singleton instance as a static method of the class
    public static GenieService getInstance()
    {
        // Throws until initialize has run.
        if (instance != null)
        {
            return instance;
        }

        // Should never get here
        throw new RuntimeException("GenieService must be initialized in GenieApplication");
    }

    public GenieServiceConnectivityDecisionHelper getGenieServiceConnectivityDecisionHelper()
    {
        return mGenieServiceConnectivityDecisionHelper;
    }

    /**
     * Only one genie is released per call, and the panning genie takes precedence. It is marked
     * pending before disconnecting, so the monitor does not flag it as lost while it is offline.
     */
    public void prepareToScanForMoreGenies()
    {
        // Check if there are any Genie that are currently Connected
        if (mActivePanningGenieMini != null && mActivePanningGenieMini.isConnected())
        {
            // Mark it as pending,  then disconnect it
            mGenieServiceConnectivityDecisionHelper.setPendingGenieMini(mActivePanningGenieMini);
            mActivePanningGenieMini.disconnect();
        }
        else if (mActiveTiltingGenieMini != null && mActiveTiltingGenieMini.isConnected())
        {
            // Mark it as pending,  then disconnect it
            mGenieServiceConnectivityDecisionHelper.setPendingGenieMini(mActiveTiltingGenieMini);
            mActiveTiltingGenieMini.disconnect();
        }
    }

    public void startScan()
    {
        // A scan can only be started if we are in normal operations
        if (mGenieServiceState == GenieServiceState.NormalOperations)
        {
            Log.i(TAG, "GenieServices startScan Method Called");
            // Frequent and InFrequent start the same scan here. DontScan also stops a scan already
            // running.
            GenieServiceConnectivityDecisionHelper.ScanType scanType =
                mGenieServiceConnectivityDecisionHelper.shouldDoScan();
            switch (scanType)
            {
                case DontScan:
                {
                    Log.i(TAG, "GenieServices scanType is Dont Scan");
                    if (mBluetoothDeviceScanner.isScanning())
                    {
                        mBluetoothDeviceScanner.stopScan();
                    }
                    break;
                }
                case Frequent:
                case InFrequent:
                {
                    Log.i(TAG, "GenieServices scanType is Do Scan");
                    mBluetoothDeviceScanner.startScan();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        else
        {
            Log.e(TAG, "Cannot start a scan in Update Mode");
        }
    }

    public void onMainActivityOpened()
    {
        mGenieServiceConnectivityDecisionHelper.onMainActivityOpened();
    }

    /**
     * Not gated on state, so shutdown and initializeFirmwareUpdate can always stop a scan.
     */
    public void stopScan()
    {
        // Should always be able to stop a scan
        mBluetoothDeviceScanner.stopScan();
    }

    public void refreshScan()
    {
        // A refresh scan can only be done if we are in normal operations
        if (mGenieServiceState == GenieServiceState.NormalOperations)
        {
            // Refresh the scan with the current bluetooth adapter
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            // The adapter is fetched again on each refresh rather than reusing the one given to
            // the constructor.
            mBluetoothDeviceScanner.refreshScan(bluetoothManager.getAdapter());
        }
    }

    public boolean isGenieConnected()
    {
        return (mActivePanningGenieMini != null && mActivePanningGenieMini.isConnected()) ||
               (mActiveTiltingGenieMini != null && mActiveTiltingGenieMini.isConnected());
    }

    /**
     * Becomes the active panning genie without connecting or being added to the found map.
     */
    public void onGenieMiniSequenceStartedFromPersistentData(final GenieMini genieMini)
    {
        if (genieMini != null)
        {
            Log.i(TAG, "onGenieMiniSequenceStartedFromPersistentData");
            mActivePanningGenieMini = genieMini;
        }
    }

    public GenieMini getFirmwareUpdatingGenie()
    {
        return mFirmwareUpdatingGenie;
    }

    public GenieMini getActivePanningGenieMini()
    {
        return mActivePanningGenieMini;
    }

    public GenieMini getActiveTiltingGenieMini()
    {
        return mActiveTiltingGenieMini;
    }

    /**
     * Uses the status flag mConnectedToGenie, not isConnected. Panning takes precedence over
     * tilting, and null means neither reports it.
     */
    public GenieMini getActiveLinearGenieMini()
    {
        GenieMini linearGenieMini = null;

        // Check if Connected to Panning Axis
        linearGenieMini = getActivePanningGenieMini();
        if (linearGenieMini == null || !linearGenieMini.getStatus().mConnectedToGenie)
        {
            // Not connected to panning axis,  check if connected to tilt axis
            linearGenieMini = getActiveTiltingGenieMini();
            if (linearGenieMini != null && linearGenieMini.getStatus().mConnectedToGenie)
            {
                // Still an active linear genie mini,
            }
            else
            {
                // No active linear genie mini
                linearGenieMini = null;
            }
        }

        return linearGenieMini;
    }

    /**
     * Platform type codes as used here: 0 is panning, 1 is linear and 2 is tilting. Any other
     * value returns null.
     */
    public GenieMini getActiveGenieMiniForPlatformType(final byte platformType)
    {
        GenieMini activeGenieMini = null;

        switch (platformType)
        {
            case 0:
            {
                // Use Panning GenieMini
                activeGenieMini = mActivePanningGenieMini;
                break;
            }
            case 1:
            {
                // Linear is driven by whichever genie mini is connected to a genie
                activeGenieMini = getActiveLinearGenieMini();
                break;
            }
            case 2:
            {
                // Use Tilt GenieMini
                activeGenieMini = mActiveTiltingGenieMini;
                break;
            }
        }

        return activeGenieMini;
    }

    public void setActivePanningGenieMini(final GenieMini genieMini)
    {
        mActivePanningGenieMini = genieMini;
    }

    public GenieMini getActiveGenieMiniForAxisType(final byte axisType)
    {
        GenieMini activeGenieMini = null;

        activeGenieMini =
            getActiveGenieMiniForPlatformType(GenieTypes.AxisType.axisTypeToPlatformType(axisType));
        return activeGenieMini;
    }

    public GenieMini getConnectedActiveGenieMiniForAxisType(final byte axisType)
    {
        GenieMini genieMini = null;
        genieMini =
            getConnectedActiveGenieMiniForPlatformType(GenieTypes.AxisType.axisTypeToPlatformType(axisType));
        return genieMini;
    }

    public GenieMini getConnectedOrConnectingActiveGenieMiniForPlatformType(final byte platformType)
    {
        GenieMini resultGenieMini = null;
        GenieMini genieMini = getActiveGenieMiniForPlatformType(platformType);
        // check if genie exists,  and is connected or connecting
        if (genieMini != null && (genieMini.isConnected() || genieMini.isConnecting()))
        {
            resultGenieMini = genieMini;
        }
        return resultGenieMini;
    }

    public GenieMini getConnectedActiveGenieMiniForPlatformType(final byte platformType)
    {
        GenieMini resultGenieMini = null;
        GenieMini genieMini = getActiveGenieMiniForPlatformType(platformType);
        // check if genie exists,  and is connected
        if (genieMini != null && genieMini.isConnected())
        {
            // Genie already connected
            resultGenieMini = genieMini;
        }
        return resultGenieMini;
    }

    /**
     * Compares getUniqueId against the Bluetooth address. Panning is checked first.
     */
    public GenieMini getActiveGenieMiniForDevice(final String deviceAddress)
    {
        GenieMini genieMini = null;
        // Check Panning GenieMini
        if (mActivePanningGenieMini != null &&
            mActivePanningGenieMini.getUniqueId().equals(deviceAddress))
        {
            genieMini = mActivePanningGenieMini;
        }
        else if (mActiveTiltingGenieMini != null &&
                 mActiveTiltingGenieMini.getUniqueId().equals(deviceAddress))
        {
            genieMini = mActiveTiltingGenieMini;
        }

        return genieMini;
    }

    /**
     * Checks to see if previously found Genie with the same uniqueId is the same object as
     * currentGenie
     *
     * @param
     * currentGenie
     * Genie that is currently being checked,
     * @return
     * If previous Genie mini and current Genie mini are the same object,  then returns
     * previous Genie mini.
     * @note
     * If no previous Genie with that UniqueId exists,  then returns null
     * @note
     * If previous Genie with same UniqueId exists,  but is not same Object as currentGenie,
     * then it is a sign that Hashmap is incorrectly managed.
     * This will cause a fatal exception
     */
    public GenieMini getActiveGenieIfSameObjectAsGenie(GenieMini currentGenie)
    {
        // Panning is checked first; tilting is checked only when the panning id does not match.
        // This is called with mFoundGeniesLock held, so an exception here is raised on the connect
        // worker thread.
        GenieMini genieMini = null;
        // Check Panning GenieMini
        if (mActivePanningGenieMini != null &&
            mActivePanningGenieMini.getUniqueId().equals(currentGenie.getUniqueId()))
        {
            if (currentGenie != mActivePanningGenieMini)
            {
                throw new RuntimeException(TAG +
                                           " Tried to retrieve Genie with same device ID but different object,  should only be one copy of an object with that id at this point");
            }
            else
            {
                Log.i(TAG,
                      "getActiveGenieIfSameObjectAsGenie found same object,  returning Genie: " +
                      currentGenie.getStatus().mName);
                genieMini = mActivePanningGenieMini;
            }
        }
        else if (mActiveTiltingGenieMini != null &&
                 mActiveTiltingGenieMini.getUniqueId().equals(currentGenie.getUniqueId()))
        {
            if (currentGenie != mActiveTiltingGenieMini)
            {
                throw new RuntimeException(TAG +
                                           " Tried to retrieve Genie with same device ID but different object,  should only be one copy of an object with that id at this point");
            }
            else
            {
                Log.i(TAG,
                      "getActiveGenieIfSameObjectAsGenie found same object,  returning Genie: " +
                      currentGenie.getStatus().mName);
                genieMini = mActiveTiltingGenieMini;
            }
        }
        else
        {
            Log.i(TAG,
                  "getActiveGenieIfSameObjectAsGenie could not find same object, returning null");
        }

        return genieMini;
    }

    public ArrayList<GenieMini> getAllFoundGenies()
    {
        // Returns a copy, so callers may change the list without touching the map.
        synchronized (mFoundGeniesLock)
        {
            return new ArrayList<>(mFoundGenies.values());
        }
    }

    public ArrayList<GenieMini> getAllFoundAvailableGenies()
    {
        Log.i(TAG, "getAllFoundAvailableGenies called");
        synchronized (mFoundGeniesLock)
        {
            ArrayList<GenieMini> geniesList = new ArrayList<>(mFoundGenies.size());

            Log.i(TAG, "getAllFoundAvailableGenies:  mFoundGenies size = " + mFoundGenies.size());

            for (GenieMini eachGenieMini : mFoundGenies.values())
            {
                if (!eachGenieMini.getStatus().isLost())
                {
                    Log.i(TAG, "getAllFoundAvailableGenies:  found Genie, adding to list");
                    geniesList.add(eachGenieMini);
                }
                else
                {
                    Log.i(TAG, "getAllFoundAvailableGenies:  lost Genie, not adding to list");
                }

            }

            // We need to add the active panning Genie mini,  
            // so long as it is connected or connecting,
            // even if it is not advertising
            if (mActivePanningGenieMini != null &&
                (mActivePanningGenieMini.isConnected() || mActivePanningGenieMini.isConnecting()) &&
                !geniesList.contains(mActivePanningGenieMini))
            {
                // A connected or connecting panning genie is checked even when it is flagged lost
                // or absent from the map, because a connected genie may not be advertising.
                geniesList.add(mActivePanningGenieMini);
            }
            else if (mActivePanningGenieMini != null && geniesList.contains(mActivePanningGenieMini) &&
                    !mActivePanningGenieMini.isConnected())
            {
                // A getter with side effects: a panning genie that is disconnected and whose
                // in-session sequence has finished is dropped from the result and cleared as the
                // active panning genie. On the monitor thread this happens under mFoundGeniesLock,
                // every five seconds.
                if (mActivePanningGenieMini.getStatus()
                    .getGenieSequenceStatus()
                    .isInSession() == true &&
                    mActivePanningGenieMini.getStatus().getGenieSequenceStatus().checkSequenceFinished() == true)
                    {
                    geniesList.remove(mActivePanningGenieMini);
                    mActivePanningGenieMini = null;
                }
            }

            return geniesList;
        }
    }

    /**
     * Each connected genie counts 1, plus 1 more when its status reports mConnectedToGenie.
     * Example: a connected pan genie with mConnectedToGenie true and a connected tilt genie
     * without it give 3. The maximum is 4.
     */
    public int getNumberOfAxesConnected()
    {
        int connectedAxesCount = 0;

        // Check for tilt axis
        GenieMini tiltGenie = getActiveGenieMiniForPlatformType((byte) 2);

        if (tiltGenie == null || !tiltGenie.isConnected())
        {
            // There is no tilt Genie
        }
        else
        {
            // Increment connected Genie count
            connectedAxesCount++;

            if (tiltGenie.getStatus().mConnectedToGenie == true)
            {
                connectedAxesCount++;
            }
        }

        // Check for Panning Axis
        GenieMini panGenie = getActiveGenieMiniForPlatformType((byte) 0);
        if (panGenie == null || !panGenie.isConnected())
        {
            // There is no pan Genie
        }
        else
        {
            // Increment connected Genie count
            connectedAxesCount++;

            if (panGenie.getStatus().mConnectedToGenie == true)
            {
                connectedAxesCount++;
            }
        }

        Log.i(TAG, "getNumberOfAxesConnected,  connected Axes Count: " + connectedAxesCount);
        return connectedAxesCount;
    }

    public int getNumberOfConnectedOrConnectingGenieMinis()
    {
        int genieMinis = isPanningGenieConnectedOrConnecting() ? 1 : 0;
        genieMinis += isTiltingGenieConnectedOrConnecting() ? 1 : 0;
        return genieMinis;
    }

    public int getNumberOfConnectedGenieMinis()
    {
        int genieMinis = isPanningGenieConnected() ? 1 : 0;
        genieMinis += isTiltingGenieConnected() ? 1 : 0;
        return genieMinis;
    }

    public boolean isPanningGenieConnectedOrConnecting()
    {
        GenieMini genieMini = getConnectedOrConnectingActiveGenieMiniForPlatformType((byte) 0);
        return genieMini != null;
    }

    public boolean isPanningGenieConnected()
    {
        GenieMini genieMini = getConnectedActiveGenieMiniForPlatformType((byte) 0);
        return genieMini != null;
    }

    public boolean isTrackingGenieConnected()
    {
        GenieMini genieMini = getActiveLinearGenieMini();
        return genieMini != null && genieMini.isConnected();
    }

    public boolean isTiltingGenieConnectedOrConnecting() {
        GenieMini genieMini = getConnectedOrConnectingActiveGenieMiniForPlatformType((byte) 2);
        return genieMini != null;
    }

    public boolean isTiltingGenieConnected() {
        GenieMini genieMini = getConnectedActiveGenieMiniForPlatformType((byte) 2);
        return genieMini != null;
    }

    /**
     * The monitor is stopped before genies are disconnected, so it cannot flag them as lost during
     * teardown. The map is copied under the lock and the disconnects run outside it, so other
     * threads that need the map are not blocked meanwhile.
     */
    public void shutdown()
    {
        Log.i(TAG, "shutdown called");

        // On shutdown, 
        // Notify the connectivity helper
        // Stop scanning (if necessary)
        // Stop availability monitoring (if necessary)
        // disconnect and close all gatt connections
        // Remove all items from found genie list (if necessary)

        mGenieServiceConnectivityDecisionHelper.onShutDown();
        stopScan();
        if (mGeniesAvailibilityMonitor != null && mGeniesAvailibilityMonitor.isRunning())
        {
            stopGeniesAvailabilityMonitoring();
        }

        ArrayList<GenieMini> disconnectingGenies = new ArrayList<>();
        synchronized (mFoundGeniesLock)
        {
            if (mFoundGenies != null)
            {
                disconnectingGenies.addAll(mFoundGenies.values());
            }
        }

        for (GenieMini nextLostGenie : disconnectingGenies)
        {
            nextLostGenie.disconnect();
        }

        synchronized (mFoundGeniesLock)
        {
            // The map is emptied after every genie has been asked to disconnect. A panning genie
            // kept below is found again through getActiveGenieMiniForDevice when it next
            // advertises.
            mFoundGenies.clear();
        }

        // If the panning genie is currently in a session,  keep it as the active panning genie
        if (mActivePanningGenieMini != null &&
            mActivePanningGenieMini.getStatus().getGenieSequenceStatus().isInSession())
        {
            // Panning Axis is in a session,  keep it
        }
        else
        {
            // Panning axis is NOT in a session,  reset it 
            mActivePanningGenieMini = null;
        }

        // Set tilt Axis to be null,  since even if the tilt axis is part of a linear axis,
        // it will be considered as the tilt axis
        mActiveTiltingGenieMini = null;
    }

    /**
     * The state check throws on the caller's thread. Everything else, including the null check,
     * runs on a new worker thread, where failures are only logged.
     */
    public void connectToGenieMini(final GenieMini genie)
    {
        // GenieMini can only be connected to in Normal Operating Mode
        Log.i(TAG, "connectToGenieMini called");

        if (mGenieServiceState != GenieServiceState.NormalOperations)
        {
            throw new RuntimeException(
                    "connectToGenieMini cannot be run in FirmwareUpdateMode");
        }

        ThreadUtils.executeOnNewThread(new Runnable()
        {
            @Override public void run()
            {
                if (genie == null)
                {
                    Log.e(TAG, "Null genie received");
                }
                else if (mFirmwareUpdatingGenie != null &&
                         genie != mFirmwareUpdatingGenie)
                {
                    Log.e(TAG,
                          "Firmware Update In progress, can only connect to updating genie");
                }
                else
                {
                    // The status event is posted on every call that reaches the lock, whether or
                    // not a connect was started.
                    synchronized (mFoundGeniesLock)
                    {
                        // Check if the genie is already an active genie
                        GenieMini connectingOrConnectedGenie =
                            getActiveGenieIfSameObjectAsGenie(genie);
                        // Check whether genie is connecting or connected, 
                        // If it is not connected due to earlier failure,  
                        // then run a connect
                        if (connectingOrConnectedGenie != null)
                        {
                            if (connectingOrConnectedGenie.isConnected() ||
                                connectingOrConnectedGenie.isConnecting())
                            {
                                // If the genie is currently connecting or is connected,  then do not try connect
                            }
                            else
                            {
                                // Same object, but its Gatt link dropped earlier, so the existing
                                // object reconnects rather than going through
                                // addOrReplaceActiveGenieMini again; it is remembered as on a new connection.
                                RememberGenieUtils.sharedInstance().setLastConnectedGenieMini(genie);
                                connectingOrConnectedGenie.connect();
                                Log.i(TAG, "Previously Connected to genie : " +
                                           connectingOrConnectedGenie.getUniqueId() +
                                           " But Gatt not connected,  reconnecting");
                            }
                        }
                        // Proceed with new Gatt connection for the genie
                        else
                        {
                            // User has connected to genie
                            mGenieServiceConnectivityDecisionHelper.userConnectedToGenieMini(genie);

                            // Tell the helper to remember this genie
                            RememberGenieUtils.sharedInstance()
                                .setLastConnectedGenieMini(genie);

                            // Add,  or replace dependent on if there is an active genie there
                            addOrReplaceActiveGenieMini(genie);
                        }

                        // Connecting to genie,  so post event
                        BusNotificationUtils.sharedInstance()
                            .postEvent(new GenieStatusUpdatedEvent(genie));
                    }
                }
            }
        });
    }

    // Checks to see if there is an active panning genie currently
    // If it is connecting,  does nothing
    // If it is connected,  resets it if it is not in a session,
    // then disconnects it and connects to the new genie
    // Otherwise connects to the new genie and makes it the active panning genie
    private void addOrReplaceActiveGenieMini(final GenieMini genieMini)
    {
        Log.i(TAG, "addOrReplaceActiveGenieMini");

        if (mGenieServiceState != GenieServiceState.NormalOperations)
        {
            throw new RuntimeException(
                    "addOrReplaceActiveGenieMini cannot be run in FirmwareUpdateMode");
        }

        // The platform type is read before any replacement takes place.
        final byte mPlatformType = genieMini.getStatus().mPlatformType;

        if (mActivePanningGenieMini != null)
        {
            Log.i(TAG, "addOrReplaceActiveGenieMini Active Panning not null!");
            // Previous Panning genie exists,  check if it connected or connecting
            if (mActivePanningGenieMini.isConnecting())
            {
                // In this case the new genie is not connected. connectToGenieMini has still told
                // the helper about it and stored it as the last connected genie.
                Log.i(TAG,
                      "addOrReplaceActiveGenieMini Active Panning Genie currently Connecting,  Not going to try connect to new genie");
            }
            else if (mActivePanningGenieMini.isConnected())
            {
                Log.i(TAG,
                      "addOrReplaceActiveGenieMini Active Panning Genie already Connected or Connecting,  Calling disconnect");
                // if the previous genie is not in session,  reset it with the home position data
                // then disconnect it and connect to the new genie
                mActivePanningGenieMini.resetGenieMiniAsHomeIfNotInSession(new GenieGattTask.Listener()
                {
                    // Both outcomes make the same swap. Until one of them runs,
                    // mActivePanningGenieMini still refers to the old genie, so a second call in
                    // that window sees it as connected and queues another reset.
                    @Override public void onSequenceTaskSuccessfullyCompleted()
                    {
                        mActivePanningGenieMini.disconnect();
                        genieMini.connect();
                        mActivePanningGenieMini = genieMini;
                    }

                    @Override public void onSequenceTaskFailed()
                    {
                        mActivePanningGenieMini.disconnect();
                        genieMini.connect();
                        mActivePanningGenieMini = genieMini;
                    }
                });
            }
            else
            {
                Log.i(TAG,
                      "addOrReplaceActiveGenieMini Active Panning not connected! connecting new genie mini");
                genieMini.connect();
                mActivePanningGenieMini = genieMini;
            }
        }
        else
        {
            Log.i(TAG, "addOrReplaceActiveGenieMini Active Panning is null!");
            genieMini.connect();
            mActivePanningGenieMini = genieMini;
        }
    }

    /**
     * The scan callback reaches this only in NormalOperations, because of its state check.
     */
    private void startGeniesAvailabilityMonitoring()
    {
        // Availability monitoring can only be started in Normal Operating Mode
        if (mGenieServiceState != GenieServiceState.NormalOperations)
        {
            throw new RuntimeException(
                    "startGeniesAvailabilityMonitoring cannot be started in FirmwareUpdateMode");
        }

        // The monitor object is reused; startMonitoring does nothing if its thread is still set.
        if (mGeniesAvailibilityMonitor == null)
        {
            mGeniesAvailibilityMonitor = new GenieAvailabilityMonitor();
        }
        mGeniesAvailibilityMonitor.startMonitoring();
    }

    private void stopGeniesAvailabilityMonitoring()
    {
        if (mGeniesAvailibilityMonitor == null)
        {
            Log.i(TAG, "Genies Availibility monitor already stopped");
        }
        else
        {
            mGeniesAvailibilityMonitor.stopMonitoring();
        }
    }

    // Whether found genies may be connected to automatically
    public boolean shouldAutoConnectToFoundGenies()
    {
        // False for as long as a firmware update holds a genie.
        return mFirmwareUpdatingGenie == null;
    }

    /**
     * Scanning and monitoring stop before the state changes. Scan results that arrive afterwards
     * are logged and ignored.
     */
    public void initializeFirmwareUpdate(GenieMini firmwareUpdatingGenie)
    {
        // Stop any scanning that may currently be taking place
        stopScan();
        // Stop genie availibility monitoring
        stopGeniesAvailabilityMonitoring();

        mGenieServiceState = GenieServiceState.FirmwareUpdating;
        mFirmwareUpdatingGenie = firmwareUpdatingGenie;
    }

    /**
     * The state has to be back to NormalOperations before the last two calls.
     * startGeniesAvailabilityMonitoring throws in any other state, and startScan only logs an
     * error.
     */
    public void firmwareUpdateFinished()
    {
        // Disconnect from Genie that was being updated
        if (mFirmwareUpdatingGenie != null)
        {
            mFirmwareUpdatingGenie.disconnect();
            mFirmwareUpdatingGenie = null;
        }

        // Set the Genie service State back to normal operations 
        mGenieServiceState = GenieServiceState.NormalOperations;
        startGeniesAvailabilityMonitoring();
        startScan();
    }

    public boolean isFirmwareUpdating()
    {
        return mGenieServiceState == GenieServiceState.FirmwareUpdating;
    }

    public void registerBluetoothConnectionBroadcastReceivers(final Context context)
    {
        // The receiver and bus are registered only once, but helper bus notifications are
        // registered on every call.
        if (!mBusRegistered)
        {
            mBusRegistered = true;
            BusNotificationUtils.sharedInstance()
                .getBus()
                .register(this);

            // One receiver with three filters; the single unregisterReceiver call below removes
            // all of them.
            context.registerReceiver(mBluetoothACLEventReceiver,
                                     new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
            context.registerReceiver(mBluetoothACLEventReceiver,
                                     new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
            context.registerReceiver(mBluetoothACLEventReceiver,
                                     new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        }
        mGenieServiceConnectivityDecisionHelper.registerBusNotifications();
    }

    public void unregisterBluetoothConnectionBroadcastReceivers(final Context context)
    {
        if (mBusRegistered)
        {
            mBusRegistered = false;
            BusNotificationUtils.sharedInstance()
                .unregister(this);

            context.unregisterReceiver(mBluetoothACLEventReceiver);
        }
        mGenieServiceConnectivityDecisionHelper.unregisterBusNotifications();
    }

    ////////////////
    // Inner classes
    ////////////////

    enum GenieServiceState
    {
        /**
         * FirmwareUpdating blocks scans, connects and monitoring until firmwareUpdateFinished.
         */
        NormalOperations, FirmwareUpdating
    }
}
