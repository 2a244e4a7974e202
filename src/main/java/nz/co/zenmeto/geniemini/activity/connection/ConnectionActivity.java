/*
 * Hosts the connection screen and keeps its device list current. It keeps a reference to the
 * ConnectionFragment it creates and calls refreshList on it from a broadcast receiver, from
 * onRestart, and from the base class's connect and disconnect callbacks. Its refresh action
 * rescans for devices and asks for confirmation first when a device is connected. One particular
 * activity result ends the app's process.
 */
package nz.co.zenmeto.geniemini.activity.connection;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.Menu;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;

public class ConnectionActivity extends BleGenieBaseActivity {

    private static final String TAG = ConnectionActivity.class.getSimpleName();


    /**
     * Null until getDefaultFragment runs; every caller of refreshList checks it for null first.
     */
    private ConnectionFragment mConnectionFragment;
    private IntentFilter genieBroadcastIntentFilter;

    private BroadcastReceiver genieBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the connecting action gets an extra log line; every received action, including
            // lost and disconnecting, ends in a list refresh.
            if (intent.getAction().equals("GenieConnectingBroadcast")) {
                Log.i(TAG, "Connecting br recevied");
            }
            if (mConnectionFragment != null) {
                mConnectionFragment.refreshList();
            }
        }
    };
    /**
     * Compared against the result code in onActivityResult.
     */
    private static final int COMPATIBILITY_MODE_ACTIVITY_REQUEST_CODE = 15512;

    @Override
    protected GenieBaseFragment getDefaultFragment() {
        mConnectionFragment = ConnectionFragment.newInstance();
        return mConnectionFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The filter lists the three actions the receiver handles; a broadcast with any other
        // action never reaches it.
        genieBroadcastIntentFilter = new IntentFilter();
        genieBroadcastIntentFilter.addAction("GenieLostBroadcast");
        genieBroadcastIntentFilter.addAction("GenieConnectingBroadcast");
        genieBroadcastIntentFilter.addAction("GenieDisconnectingBroadcast");

        // Registered here and unregistered in onDestroy, so the receiver lasts for the whole
        // activity instance; the two calls must stay paired.
        registerReceiver(genieBroadcastReceiver, genieBroadcastIntentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_connection, menu);
        return true;
    }

    @Override
    protected void onRefreshClicked() {
        // Refreshing the scan drops the current connection, so the user must confirm when a device
        // is connected; Cancel only closes the dialog.
        if (GenieService.getInstance().isGenieConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Currently connected Genie will be disconnected on refreshing")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            GenieService.getInstance().refreshScan();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        } else {
            GenieService.getInstance().refreshScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(genieBroadcastReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The list may have changed while the activity was stopped, so it is rebuilt on return.
        if (mConnectionFragment != null) {
            mConnectionFragment.refreshList();
        }
    }

    @Override
    protected ActionBarConfig getDefaultActionBarConfig() {
        return ActionBarConfig.ShowBackAndConnectDisabled;
    }

    @Override
    protected void onGenieConnected() {
        if (mConnectionFragment != null) {
            mConnectionFragment.refreshList();
        }
    }

    @Override
    protected void onGenieDisconnected() {
        if (mConnectionFragment != null) {
            mConnectionFragment.refreshList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult called" );

        // When the returned result code equals this constant, the app's own process is killed,
        // which ends every component running in it.
        if (resultCode == COMPATIBILITY_MODE_ACTIVITY_REQUEST_CODE) {
            Log.i(TAG, "onActivityResult COMPATIBILITY_MODE_ACTIVITY_REQUEST_CODE" );
            Process.killProcess(Process.myPid());
        }
    }
}
