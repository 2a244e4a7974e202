/*
 * Shows the settings list with frame rate, camera brand, shutter signal, rename device, reset to
 * defaults and about rows, each filled from the shared SettingsUtils instance. Taps on the first
 * four rows go to the host activity through Listener. Reset asks for confirmation, restores the
 * defaults, refreshes the rows and posts a SettingsResetEvent. The fragment is registered on the
 * shared event bus from onAttach to onDetach, so its subscriber methods refresh the rows when
 * settings change and show or hide the rename row as the device connects, disconnects or reports a
 * new status.
 */
package nz.co.zenmeto.geniemini.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.GenieBaseFragment;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.CameraBrandUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.FrameRateUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieConnectedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieDisconnectedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.SettingsResetEvent;
import nz.co.zenmeto.geniemini.busevents.ShutterSignalUpdatedEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.SettingsUtils;

public class SettingsFragment extends GenieBaseFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Callbacks the host activity must implement; onAttach throws ClassCastException for any host
     * that does not.
     */
    interface Listener {
        void onFrameRateTapped();
        void onCameraBrandTapped();
        void onShutterSignalTapped();
        void onRenameDeviceTapped();
    }

    /**
     * The host activity as a Listener; it is set in onAttach and cleared in onDetach, which is why
     * every tap handler checks it for null.
     */
    private Listener mListener;

    /**
     * Root view returned by the base class, kept so initSettings can look up the rows.
     */
    private View mMainView;
    private RelativeLayout mFrameRateItemLayout, mCameraBrandItemLayout,
                           mShutterSignalItemLayout, mRenameDeviceItemLayout,
                           mResetToDefaultsItemLayout, mAboutItemLayout;
    /**
     * Divider above the rename row; it is always shown and hidden together with that row.
     */
    private View mRenameDeviceTopDivider;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected String getDisplayTitle() {
        return getString(R.string.settings_title);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Fragment Lifecycle //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the view
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The base class may return no view; the rows are only looked up and filled when one
        // exists.
        if (view != null) {
            mMainView = view;

            initSettings();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registering here lets the @Subscribe methods below receive bus events while the fragment
        // is attached; onDetach unregisters it.
        BusNotificationUtils.sharedInstance().getBus().register(this);

        // The check runs after bus registration, so a host without Listener fails here after the
        // fragment is already registered.
        if (!(activity instanceof Listener)) {
            throw new ClassCastException(activity.toString()
                    + " must implement SettingsFragment.Listener");
        }
        mListener = (Listener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        BusNotificationUtils.sharedInstance().unregister(this);

        mListener = null;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    // Init ////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////

    private void initSettings() {
        // Each row is an included layout that shares the same child ids, so text views are found
        // relative to each row rather than the root.
        mFrameRateItemLayout = (RelativeLayout)mMainView.findViewById(R.id.settings_item_frame_rate);
        mCameraBrandItemLayout = (RelativeLayout)mMainView.findViewById(R.id.settings_item_camera_brand);
        mShutterSignalItemLayout = (RelativeLayout)mMainView.findViewById(R.id.settings_item_shutter_signal);
        mRenameDeviceItemLayout = (RelativeLayout)mMainView.findViewById(R.id.settings_item_rename_device);
        mResetToDefaultsItemLayout = (RelativeLayout)mMainView.findViewById(R.id.settings_item_reset_to_defaults);
        mAboutItemLayout = (RelativeLayout)mMainView.findViewById(R.id.settings_item_about);
        mRenameDeviceTopDivider = mMainView.findViewById(R.id.seperator_three);

        // ------ Frame Rate ------

        ((TextView)mFrameRateItemLayout.findViewById(R.id.settings_item_title_text_view)).setText(getString(R.string.setting_frame_rate_title));
        ((TextView)mFrameRateItemLayout.findViewById(R.id.settings_item_value_text_view)).setText(SettingsUtils.sharedInstance().getDispayFrameRate());
        mFrameRateItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFrameRateTapped();
            }
        });

        // ------ Camera Brand ------

        ((TextView)mCameraBrandItemLayout.findViewById(R.id.settings_item_title_text_view)).setText(getString(R.string.setting_camera_brand_title));
        ((TextView)mCameraBrandItemLayout.findViewById(R.id.settings_item_value_text_view)).setText(SettingsUtils.sharedInstance().getDisplayCameraBrand());
        mCameraBrandItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraBrandTapped();
            }
        });

        ((TextView)mCameraBrandItemLayout.findViewById(R.id.settings_item_title_line_two_text_view)).setText(getString(R.string.setting_camera_brand_title_line_two));

        // ------ Shutter Signal ------

        ((TextView)mShutterSignalItemLayout.findViewById(R.id.settings_item_title_text_view)).setText(getString(R.string.setting_shutter_signal_title));
        ((TextView)mShutterSignalItemLayout.findViewById(R.id.settings_item_value_text_view)).setText(SettingsUtils.sharedInstance().getDisplayShutterSignal());
        mShutterSignalItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShutterSignalTapped();
            }
        });

        // ------ Rename Device ------

        // The rename row is shown or hidden as the bluetooth connection changes.

        mRenameDeviceItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRenameDeviceTapped();
            }
        });

        // ------ Reset to Defaults ------

        ((TextView)mResetToDefaultsItemLayout.findViewById(R.id.settings_item_title_text_view)).setText(getString(R.string.setting_reset_to_defaults_title));
        mResetToDefaultsItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetToDefaultsTapped();
            }
        });

        // ------ About ------

        ((TextView)mAboutItemLayout.findViewById(R.id.settings_item_title_text_view)).setText(getString(R.string.setting_about_title));
        ((TextView)mAboutItemLayout.findViewById(R.id.settings_item_value_text_view)).setText(SettingsUtils.sharedInstance().getDisplayAbout());

        String genieAboutText = SettingsUtils.sharedInstance().getDisplayAboutGenieVersion();
        // The second About line is made visible only when the device version text is non-empty;
        // otherwise it keeps its visibility from the layout.
        if (!TextUtils.isEmpty(genieAboutText)) {
            mAboutItemLayout.findViewById(R.id.settings_item_value_line_two_text_view).setVisibility(View.VISIBLE);
            ((TextView)mAboutItemLayout.findViewById(R.id.settings_item_value_line_two_text_view)).setText(genieAboutText);
        }


        // Sets the rename row's initial state from the connection state at creation time; the
        // connect, disconnect and status events keep it current afterwards.
        if (GenieService.getInstance().isGenieConnected()) {
            showRenameDeviceRow();
        } else {
            hideRenameDeviceRow();
        }
    }

    /**
     * Shows the rename row with the connected device's current name as its value.
     */
    private void showRenameDeviceRow() {
        // When the service returns no device, nothing changes, so the row keeps whatever
        // visibility it had.
        GenieMini genieMini = GenieService.getInstance().getConnectedActiveGenieMiniForPlatformType((byte) 0);
        if (null != genieMini) {
            mRenameDeviceItemLayout.setVisibility(View.VISIBLE);
            mRenameDeviceTopDivider.setVisibility(View.VISIBLE);

            ((TextView)mRenameDeviceItemLayout.findViewById(R.id.settings_item_title_text_view)).setText(getString(R.string.rename_device_title));
            ((TextView)mRenameDeviceItemLayout.findViewById(R.id.settings_item_value_text_view)).setText(genieMini.getStatus().mName);
        }
    }

    private void hideRenameDeviceRow() {
        mRenameDeviceItemLayout.setVisibility(View.GONE);
        mRenameDeviceTopDivider.setVisibility(View.GONE);
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    // Selection ///////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////

    private void onFrameRateTapped() {
        if (null != mListener) {
            mListener.onFrameRateTapped();
        }
    }

    private void onCameraBrandTapped() {
        if (null != mListener) {
            mListener.onCameraBrandTapped();
        }
    }

    private void onShutterSignalTapped() {
        if (null != mListener) {
            mListener.onShutterSignalTapped();
        }
    }

    private void onRenameDeviceTapped() {
        if (null != mListener) {
            mListener.onRenameDeviceTapped();
        }
    }

    /**
     * Opens a confirmation dialog; only the OK button leads to resetToDefaults, and the null
     * cancel listener just dismisses the dialog.
     */
    private void onResetToDefaultsTapped() {
        // ask the user if they're sure
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.reset_to_defaults_dialog_title))
                .setMessage(getString(R.string.reset_to_defaults_dialog_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetToDefaults();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Defaults are restored before the display values are read, so the three rows show the
     * restored values. The event is posted after the rows are updated. The rename and about rows
     * are not touched.
     */
    private void resetToDefaults() {
        // reset all settings back to defaults and update the UI
        SettingsUtils.sharedInstance().restoreToDefaults();
        ((TextView)mFrameRateItemLayout.findViewById(R.id.settings_item_value_text_view)).setText(SettingsUtils.sharedInstance().getDispayFrameRate());
        ((TextView)mCameraBrandItemLayout.findViewById(R.id.settings_item_value_text_view)).setText(SettingsUtils.sharedInstance().getDisplayCameraBrand());
        ((TextView)mShutterSignalItemLayout.findViewById(R.id.settings_item_value_text_view)).setText(SettingsUtils.sharedInstance().getDisplayShutterSignal());

        // post the reset event
        BusNotificationUtils.sharedInstance().getBus().post(new SettingsResetEvent());
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    // Event Methods ///////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void frameRateUpdated(FrameRateUpdatedEvent event) {
        // update the frame rate UI
        ((TextView)mFrameRateItemLayout.findViewById(R.id.settings_item_value_text_view)).setText(SettingsUtils.sharedInstance().getDispayFrameRate());
    }

    /**
     * Refreshes the camera brand value from SettingsUtils; the event's contents are not used.
     */
    @Subscribe
    public void cameraBrandUpdated(CameraBrandUpdatedEvent event) {
        // update the camera brand UI
        ((TextView)mCameraBrandItemLayout.findViewById(R.id.settings_item_value_text_view)).setText(SettingsUtils.sharedInstance().getDisplayCameraBrand());
    }

    /**
     * Refreshes the shutter signal value from SettingsUtils; the event's contents are not used.
     */
    @Subscribe
    public void shutterSignalUpdated(ShutterSignalUpdatedEvent event) {
        // update the shutter signal UI
        ((TextView)mShutterSignalItemLayout.findViewById(R.id.settings_item_value_text_view)).setText(SettingsUtils.sharedInstance().getDisplayShutterSignal());
    }

    /**
     * A new connection shows the rename row, provided the service can return a connected device.
     */
    @Subscribe
    public void onGenieConnected(GenieConnectedEvent event) {
        showRenameDeviceRow();
    }

    /**
     * On disconnect the rename row and its divider are removed from the layout.
     */
    @Subscribe
    public void onGenieDisconnected(GenieDisconnectedEvent event) {
        hideRenameDeviceRow();
    }

    /**
     * A status update re-runs showRenameDeviceRow so the row's value picks up a changed device
     * name.
     */
    @Subscribe
    public void onGenieStatusUpdatedEvent(GenieStatusUpdatedEvent event) {
        showRenameDeviceRow();
    }
}
