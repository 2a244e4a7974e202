/*
 * Shows the firmware update screen and, when the user taps update, adds an
 * UpdateFirmwareInProgressFragment as a child. onCreateView picks the genie to update and finishes
 * the activity when no connected genie with a status is found. onResume compares the genie's
 * firmware version with the bundled one to decide whether the update is mandatory, and locks the
 * action bar and back button if it is. onBackPressed combines that flag with the child's finished
 * state to decide whether back is consumed. Compatibility failures from the child are passed up to
 * the host activity's Listener.
 */
package nz.co.zenmeto.geniemini.activity.firmwareupdate;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseActivity;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.utils.FirmwareUpdateUtils;
import nz.co.zenmeto.geniemini.utils.StringUtils;

public class UpdateFirmwareFragment extends GenieBaseFragment implements UpdateFirmwareInProgressFragment.UpdateInProgressFragmentListener {

    private static final String TAG = UpdateFirmwareFragment.class.getSimpleName();

    private TextView mGenieTypeTextView;
    private FrameLayout mUpdateInProgressFragmentContainer;
    /**
     * True when the genie's firmware sorts before the bundled firmware and the genie is connected.
     * It is set in onResume and cleared on disconnect while no update is running.
     */
    private boolean mForceUpdate;

    private Button mUpdateButton;
    /**
     * Null until the update button is tapped; afterwards it holds the child that runs the current
     * update.
     */
    private UpdateFirmwareInProgressFragment mUpdateInProgressFragment;
    private GenieMini mGenieToUpdate;
    /**
     * Set only when the host activity implements Listener, and cleared on detach, so compatibility
     * callbacks stop reaching the activity once the fragment is detached.
     */
    private Listener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment UpdateFirmwareFragment.
     */
    public static UpdateFirmwareFragment newInstance() {
        UpdateFirmwareFragment fragment = new UpdateFirmwareFragment();
        return new UpdateFirmwareFragment();
    }


    @Override
    protected int getLayoutResourceId(){
        return R.layout.fragment_update_firmware;
    }

    @Override
    protected String getDisplayTitle(){
        return getString(R.string.firmware_update_title);
    }

    public UpdateFirmwareFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // Platform type 0 is tried first; type 2 is tried only when no connected active genie
            // of type 0 exists.
            GenieMini genie = GenieService.getInstance().getConnectedActiveGenieMiniForPlatformType((byte) 0);
            if (genie == null) {
                genie = GenieService.getInstance().getConnectedActiveGenieMiniForPlatformType((byte) 2);
            }
            mGenieToUpdate = genie;
            // Without a status there is no version or platform type to work with, so the screen
            // closes. The view is returned without its button listener or text being set up.
            if (mGenieToUpdate == null || mGenieToUpdate.getStatus() == null){
                getActivity().finish();
                return view;
            }
            mGenieTypeTextView = (TextView) view.findViewById(R.id.genie_type_text_view);
            mUpdateButton = (Button) view.findViewById(R.id.update_button);
            mUpdateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUpdateInProgressFragment();
                }
              });

            mUpdateInProgressFragmentContainer = (FrameLayout) view.findViewById(R.id.update_in_progress_fragment_container);
            initValues();
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof  Listener){
            mListener = (Listener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A negative result from compareVersionCodeStrings means the genie's version sorts before
        // the assets version. Only then, and only while connected, is the update treated as
        // mandatory.
        mForceUpdate = (StringUtils.getInstance().compareVersionCodeStrings(mGenieToUpdate.getStatus().mVersionCode, FirmwareUpdateUtils.sharedInstance().getAssetsFirmwareVersion()) < 0) && mGenieToUpdate.isConnected();
        Activity activity = getActivity();
        if (activity != null && activity instanceof GenieBaseActivity){
            GenieBaseActivity genieActivity = (GenieBaseActivity) activity;
            if (mForceUpdate){
                genieActivity.disableActionBarButtons();
                genieActivity.hideBackButton();
            } else {
                // The controls are unlocked only when no update has started or the started one has
                // finished. Resuming mid-update therefore keeps the lock that the child applied in
                // its onAttach.
                if (mUpdateInProgressFragment == null || mUpdateInProgressFragment.isFinished()) {
                    genieActivity.enableActionBarButtons();
                    genieActivity.showBackButton();
                }
            }
        }
    }

    private void initValues(){
        if (mGenieToUpdate != null && mGenieToUpdate.getStatus() != null) {
            mGenieTypeTextView.setText(mGenieToUpdate.getStatus().getPlatformType());
        }
    }

    /**
     * Hides the intro texts, the logo block and the button, then replaces any previous child with
     * a new one bound to this fragment and the chosen genie. The child starts the update from its
     * own onCreateView, so the listener and genie must be set before the add transaction is
     * committed.
     */
    private void showUpdateInProgressFragment() {
        View thisView = getView();
        if (thisView != null){
            View pastTextView = thisView.findViewById(R.id.living_in_the_past_text_view);
            View firmwareOldTextView = thisView.findViewById(R.id.firmware_out_of_date_text_view);
            View reeducateTextView = thisView.findViewById(R.id.reeducate_text_view);
            View updateButton = thisView.findViewById(R.id.update_button);
            View logoLayout = thisView.findViewById(R.id.genie_logo_and_type_layout);

            if (pastTextView != null){
                pastTextView.setVisibility(View.GONE);
            }

            if (firmwareOldTextView != null){
                firmwareOldTextView.setVisibility(View.GONE);
            }

            if (reeducateTextView != null){
                reeducateTextView.setVisibility(View.GONE);
            }

            if (updateButton != null){
                updateButton.setVisibility(View.GONE);
            }

            if (logoLayout != null){
                logoLayout.setVisibility(View.GONE);
            }
        }
        // Removing the old child keeps at most one update child in the container.
        if (mUpdateInProgressFragment != null){
            getChildFragmentManager().beginTransaction().remove(mUpdateInProgressFragment).commit();
            mUpdateInProgressFragment = null;
        }
        mUpdateInProgressFragment = new UpdateFirmwareInProgressFragment();
        mUpdateInProgressFragment.setUpdateFirmwareInProgressListener(this);
        mUpdateInProgressFragment.setGenieToUpdate(mGenieToUpdate);
        mUpdateButton.setVisibility(View.GONE);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.update_in_progress_fragment_container, mUpdateInProgressFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onBackPressed(){
        // Returning true consumes back. A mandatory update that has not started consumes it. A
        // started update that has finished closes the activity and returns false. A started update
        // still running consumes it. Every other case returns false, so the activity handles back
        // normally.
        if (mUpdateInProgressFragment == null && mGenieToUpdate.isConnected() && mForceUpdate){
            Log.i(TAG, "Mandatory update");
            return true;
        } else if (mUpdateInProgressFragment != null && mUpdateInProgressFragment.isFinished()){
            Log.i(TAG, "Update Finished,  Back Pressed, return false");
            getActivity().finish();
            return false;
        } else if (mUpdateInProgressFragment != null && !mUpdateInProgressFragment.isFinished()){
            Log.i(TAG, "Update Not Finished,  Back Pressed, return true");
            return true;
        }
        Log.i(TAG, "UpdateInProgressFragment is null,  Back Pressed, return false");
        return false;
    }

    @Override
    public void openCompatibilityApp() {
        if(mListener != null) {
            mListener.openCompatibilityApp();
        }
    }

    /**
     * Relaxes the mandatory lock only before an update has started; once a child exists, its own
     * finish handling restores the controls.
     */
    public void onGenieMiniDisconnected() {
        if (mUpdateInProgressFragment == null){
            Activity activity = getActivity();
            if (activity != null && activity instanceof GenieBaseActivity){
                GenieBaseActivity genieActivity = (GenieBaseActivity) activity;
                genieActivity.enableActionBarButtons();
                genieActivity.showBackButton();
                mForceUpdate = false;
            }
        }
    }

    /**
     * Implemented by the hosting activity, which reacts when this phone cannot run the update.
     */
    public interface  Listener {
        void openCompatibilityApp();
    }
}
