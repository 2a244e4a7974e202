/*
 * Hosts the firmware update screen. getDefaultFragment supplies an UpdateFirmwareFragment, which
 * calls back through its Listener when this phone cannot run the update. In that case
 * openCompatibilityApp logs the model, brand and device name to Crashlytics, records a non-fatal
 * exception and shows a dialog. The activity finishes when that dialog is dismissed or cancelled.
 * onActivityResult kills the whole process shortly after a result arrives for the
 * compatibility-mode request code.
 */
package nz.co.zenmeto.geniemini.activity.firmwareupdate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import nz.co.zenmeto.geniemini.activity.BleGenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.utils.ThreadUtils;

public class UpdateFirmwareActivity extends BleGenieBaseActivity implements UpdateFirmwareFragment.Listener {

    private static final String TAG = UpdateFirmwareActivity.class.getSimpleName();
    private static final int COMPATIBILITY_MODE_ACTIVITY_REQUEST_CODE = 15512;
    /**
     * Holds the fragment handed to the base activity so it stays reachable from here; each
     * getDefaultFragment call replaces it with a new instance.
     */
    UpdateFirmwareFragment mUpdateFirmwareFragment;

    @Override
    protected GenieBaseFragment getDefaultFragment() {
        mUpdateFirmwareFragment = UpdateFirmwareFragment.newInstance();
        return mUpdateFirmwareFragment;
    }

    @Override
    public void openCompatibilityApp() {
        String compatIssue = "Update Compatibility Issue: " + Build.MODEL + " - " + Build.BRAND + " - " + Build.DEVICE;
        Crashlytics.log(Log.ERROR, "FirmwareUpdateCompatibility Issue", compatIssue);
        Crashlytics.logException(new Exception("Firmware Compat Issue"));

        // The OK button has no listener of its own. Tapping it dismisses the dialog, so the
        // dismiss listener below is what closes the screen. Back or an outside tap cancels and
        // then dismisses, so both listeners can run.
        new AlertDialog.Builder(this)
                .setTitle("Firmware Update")
                .setMessage("Sorry this device is not able to update the Genie Mini. Please try updating with a different device.")
                .setPositiveButton("OK", null)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        UpdateFirmwareActivity.this.finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        UpdateFirmwareActivity.this.finish();
                    }
                })
                .show();
    }

    @Override
    protected void onGenieDisconnected() {

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult called");
        if (requestCode == COMPATIBILITY_MODE_ACTIVITY_REQUEST_CODE){
            Log.i(TAG, "onActivityResult COMPATIBILITY_MODE_ACTIVITY_REQUEST_CODE");
            // killProcess ends the app outright, so the short delay lets the main thread finish
            // this callback before the process goes away.
            ThreadUtils.executeOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 100);
        }
    }
}
