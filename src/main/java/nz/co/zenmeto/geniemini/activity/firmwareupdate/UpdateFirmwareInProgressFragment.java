/*
 * Runs one firmware update on the genie given to setGenieToUpdate and shows its progress as a
 * percentage. The update starts from onCreateView. It either sends the firmware bytes to the
 * genie's update helper or, when this phone type cannot update, asks the listener to open
 * compatibility mode. While attached, the fragment is registered on the Otto bus. There, progress,
 * part-two failure and cannot-update events set mFinished and mFailed and switch the text to a
 * success or failure message. It also locks the host's action bar and back button on attach and
 * unlocks them on finish or detach.
 */
package nz.co.zenmeto.geniemini.activity.firmwareupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseActivity;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.CannotUpdateEvent;
import nz.co.zenmeto.geniemini.busevents.GenieFirmwareOpenCompatibilityModeEvent;
import nz.co.zenmeto.geniemini.busevents.GenieFirmwareUpdatePart2FailedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieGattFirmwareUpdateProgressEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.FileUtils;
import nz.co.zenmeto.geniemini.utils.SettingsUtils;

public class UpdateFirmwareInProgressFragment extends Fragment {


    private static final String TAG = UpdateFirmwareInProgressFragment.class.getSimpleName();

    TextView mUpdateProgressTextView;
    UpdateInProgressFragmentListener mUpdateFirmwareInProgressListener;
    GenieMini mGenieToUpdate;
    /**
     * The parent reads this through isFinished to decide whether back may close the screen.
     */
    boolean mFinished;
    /**
     * Set by either failure event, and onFinished uses it to pick the failure text over the
     * success text. It is never reset, so a failed instance stays failed.
     */
    boolean mFailed;
    /**
     * Stops a second update from starting if the view is recreated on the same instance.
     */
    boolean mUpdateStarted;

    private static final long DATA_RETRIEVAL_SLEEP_TIME = 200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_dialog_update_in_progress, container, false);
        if (view != null) {
            mUpdateProgressTextView = (TextView)view.findViewById(R.id.update_progress_text_view);
            // Reset on each new view, so a recreated view reports unfinished until a finishing
            // event arrives.
            mFinished = false;

            // mGenieToUpdate must already be set through setGenieToUpdate. The service is
            // initialised for it before the update sequence starts, once per update.
            if (savedInstanceState == null && !mUpdateStarted) {
                mUpdateStarted = true;
                GenieService.getInstance().initializeFirmwareUpdate(mGenieToUpdate);
                startUpdate();
            }
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof  GenieBaseActivity){
            GenieBaseActivity genieActivity = (GenieBaseActivity) activity;
            genieActivity.disableActionBarButtons();
            genieActivity.hideBackButton();
        }
        // Registration lasts from attach to detach, so the @Subscribe handlers below run for the
        // whole attachment, not only while the fragment is visible.
        BusNotificationUtils.sharedInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Activity activity =  getActivity();
        if(activity instanceof GenieBaseActivity){
            GenieBaseActivity genieActivity = (GenieBaseActivity) activity;
            // Only the action bar is re-enabled here; the back button is restored by onFinished or
            // by the parent's onResume.
            genieActivity.enableActionBarButtons();
        }
        BusNotificationUtils.sharedInstance().unregister(this);
    }


    private void startUpdate() {
        if(SettingsUtils.sharedInstance().canThisDeviceTypeUpdate()) {
            // The whole firmware image is read and handed to the update helper in one call, and
            // its size is logged first.
            byte[] updateData = FileUtils.sharedInstance().getGenieUpdateData();
            Log.i(TAG, "retrieved Update data,  size:" + updateData.length);
            mGenieToUpdate.getGenieFirmwareUpdateHelper().startFirmwareUpdateSequenceWithData(updateData);
        } else {
            openUpdateCompatibilityMode();
        }
    }


    public void setGenieToUpdate(GenieMini genieToUpdate) {
        mGenieToUpdate = genieToUpdate;
    }


    public void setUpdateFirmwareInProgressListener(UpdateInProgressFragmentListener updateInProgressFragmentListener) {
        mUpdateFirmwareInProgressListener = updateInProgressFragmentListener;
    }

    /**
     * Unlocks the host's action bar and back button, then shows the failed or succeeded text
     * according to mFailed. Callers set mFinished before calling it.
     */
    private void onFinished(){
        Activity activity = getActivity();
        if (activity instanceof GenieBaseActivity) {
            GenieBaseActivity genieActivity = (GenieBaseActivity) activity;
            genieActivity.enableActionBarButtons();
            genieActivity.showBackButton();
        }

        if (mFailed){
            mUpdateProgressTextView.setText(getString(R.string.firmware_update_update_failed));
        } else {
            mUpdateProgressTextView.setText(getString(R.string.firmware_update_update_succeeded));
        }

    }

    public boolean isFinished() {
        return mFinished;
    }

    private void enableActionBarButtons(){
        Activity activity = getActivity();
        if (activity instanceof  GenieBaseActivity){
            GenieBaseActivity genieActivity = (GenieBaseActivity) activity;
            genieActivity.enableActionBarButtons();
        }
    }

    private void openUpdateCompatibilityMode() {
        if (mUpdateFirmwareInProgressListener != null){
            mUpdateFirmwareInProgressListener.openCompatibilityApp();
        }
    }

    @Subscribe
    public void onGenieUpdatingProgressEvent(GenieGattFirmwareUpdateProgressEvent updateProgressEvent){
        double progress = updateProgressEvent.getProgress();
        if (!updateProgressEvent.isFinished()) {
            // Progress is rounded to a whole number, so 42.6 shows as "43 %"; the doubled percent
            // sign prints a literal percent.
            mUpdateProgressTextView.setText(String.format("%d %%", Math.round(progress)));
        }else {
            // A finished progress event leaves mFailed unchanged, so it reports success unless a
            // failure event arrived earlier.
            mFinished = true;
            onFinished();
            Log.i(TAG, "Finished Updating");

        }
    }

    @Subscribe
    public void onGenieFirmwarePartTwoFailedEvent(GenieFirmwareUpdatePart2FailedEvent partTwoFailedEvent){
        Log.i(TAG, "onGenieFirmwarePartTwoFailedEvent:  Part two failed!!");
        mFailed = true;
        mFinished = true;
        onFinished();
    }

    @Subscribe
    public void onCannotUpdateEvent(final CannotUpdateEvent cannotUpdateEvent){

        // ERROR_TYPE_DEVICE_NOT_SUPPORTED tells the user to update from another device. Any other
        // value advises resetting the genie, Bluetooth and the app. Both cases mark the update failed and
        // finished, so back then closes the screen.
        switch (cannotUpdateEvent.getErrorType()){
            case CannotUpdateEvent.ERROR_TYPE_DEVICE_NOT_SUPPORTED:
                new AlertDialog.Builder(getActivity())
                        .setTitle("Oops")
                        .setMessage("Unfortunately your device can't update the Genie Mini, Please try updating on a different device.")
                        .setPositiveButton("Ok", null)
                        .show();
                mFailed = true;
                mFinished = true;
                onFinished();
                break;
            default:
                new AlertDialog.Builder(getActivity())
                        .setTitle("Oops")
                        .setMessage("Unfortunately your device has failed updating. Please try reset your Genie Mini (hold down the power button for 10 seconds), reset the bluetooth on your device and force close and reopen the Syrp Genie app, then try again.")
                        .setPositiveButton("Ok", null)
                        .show();
                mFailed = true;
                mFinished = true;
                onFinished();
                break;
        }
    }

    /**
     * Lets the update sequence request compatibility mode while it runs, routed the same way as
     * the pre-check in startUpdate.
     */
    @Subscribe
    public void onGenieFirmwareOpenCompatibilityModeEvent(GenieFirmwareOpenCompatibilityModeEvent openCompatibilityModeEvent){
        openUpdateCompatibilityMode();
    }

    /**
     * Implemented by UpdateFirmwareFragment, which forwards the call to its hosting activity.
     */
    interface UpdateInProgressFragmentListener{
        void openCompatibilityApp();
    }
}
