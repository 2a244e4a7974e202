/*
 * Hosts one Genie screen. onCreate makes the window fullscreen, inflates the shared base layout
 * and builds the custom action bar, and on a fresh start it also puts the subclass's default
 * fragment in the main container. The action bar shows one of several button sets chosen by
 * ActionBarConfig. The chosen set is stored and applied again whenever the bus reports a Genie
 * connecting, disconnecting or changing battery level, which swaps the connect button for the
 * connected layout and its battery icon. Back presses go to the contained fragment first. Result
 * codes let a chain of activities close or unwind back to the home screen.
 */
package nz.co.zenmeto.geniemini.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.connection.ConnectionActivity;
import nz.co.zenmeto.geniemini.activity.firmwareupdate.UpdateFirmwareActivity;
import nz.co.zenmeto.geniemini.activity.home.HomeActivity;
import nz.co.zenmeto.geniemini.activity.settings.SettingsActivity;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.GenieBatteryUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieConnectedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieDisconnectedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieFirmwareNeedsUpdateEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;

/**
 * Base Activity class for Genie Activities that parses a layout built specifically
 * for Genie Activities. This is similar to a standard Activity but with a custom
 * Genie View Layout and the BusNotificationListener automatically set up for
 * these Activities.
 */
public abstract class GenieBaseActivity extends AppCompatActivity
{
    // Enums

    protected enum ActionBarConfig
    {
        /**
         * Each constant maps to one case in setActionBarConfig that sets the visibility of the
         * back, back-right, settings and home buttons and of the connect area.
         */
        ShowSettingsAndConnect,
        ShowBackAndConnect,
        ShowBackRightAndConnect,
        ShowHomeAndConnect,
        ShowBackAndConnectDisabled,
        /**
         * The only config that passes INVISIBLE for the connect area, so neither the connect
         * button nor the connected layout shows, and both are disabled.
         */
        ShowBack
    }

    // Constants

    public static final int REQUEST_CODE_GENIE_ACTIVITY_RESULT = 1001;

    /**
     * Checked in onActivityResult. A close result finishes the receiving activity. A
     * return-to-home result makes the receiver finish with the same code, so the chain keeps
     * unwinding.
     */
    public static final int RESULT_CLOSE_ACTIVITY = 11001;
    public static final int RESULT_RETURN_TO_HOME_ACTIVITY = 110011;

    /**
     * Saved as true on every state save. On recreation onCreate then skips adding a second default
     * fragment, because the fragment manager restores the one already in the container.
     */
    protected static final String KEY_INSTANCE_STATE_FRAGMENT_LOADED = "fragment_loaded";


    // Private Properties

    private static final String TAG = GenieBaseActivity.class.getSimpleName();

    /**
     * Registered with the shared bus in onCreate and unregistered in onDestroy, so bus events
     * reach this activity for its whole lifetime, including while paused.
     */
    private BusNotificationListener mBusNotificationListener;

    /**
     * The last config applied, kept so refreshActionBar can redraw the bar for the current
     * connection state.
     */
    private ActionBarConfig mActionBarConfig;

    private ImageButton mConnectButton;
    private RelativeLayout mConnectedLayout;
    private ImageButton mHomeButton;
    private ImageButton mBackButton;
    private ImageButton mBackRightButton;
    private ImageButton mSettingsButton;
    private ImageView mBatteryImageView;

    /**
     * True only between onResume and onPause. This keeps a firmware-update event from opening the
     * update screen from activities sitting in the background stack.
     */
    private boolean mCurrentActivity;

    // Inherited Methods

    @Override
    protected void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);

        // The same flag is passed as both value and mask, which turns fullscreen on without
        // touching other window flags.
        getWindow().setFlags
                (
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );

        // The content view must be set before the fragment is added, because the transaction
        // targets the main_container view inside this layout.
        setContentView(R.layout.activity_base_layout);

       setupActionBar();

        // Set up the fragment, or re-use the current one.

        boolean addFragment = true;

        // With no saved state (a first launch) the fragment is always added. With saved state it
        // is added only if the saved flag is missing or false.
        if(pSavedInstanceState != null)
            addFragment = !pSavedInstanceState.getBoolean(KEY_INSTANCE_STATE_FRAGMENT_LOADED, false);

        if(addFragment)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Subclasses supply the screen content here. It is only requested on a fresh start,
            // never on recreation.
            GenieBaseFragment baseFragment = getDefaultFragment();

            fragmentTransaction.add(R.id.main_container, baseFragment);

            fragmentTransaction.commit();
        }

        // Bus listener.

        mBusNotificationListener = new BusNotificationListener();
        // The listener is a separate object so that only its @Subscribe methods receive events
        // from the bus.
        BusNotificationUtils.sharedInstance().register(mBusNotificationListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle pSaveState)
    {
        super.onSaveInstanceState(pSaveState);

        pSaveState.putBoolean(KEY_INSTANCE_STATE_FRAGMENT_LOADED, true);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Pairs with the register call in onCreate, so the destroyed activity no longer gets bus
        // callbacks.
        BusNotificationUtils.sharedInstance().unregister(mBusNotificationListener);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        mCurrentActivity = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mCurrentActivity = true;
    }


    // Protected Methods

    protected void setActionBarConfig(ActionBarConfig pActionBarConfig)
    {
        // The config is stored before it is applied so refreshActionBar can replay it later. This
        // relies on setupActionBar having already looked up every button field.
        mActionBarConfig = pActionBarConfig;

        switch(pActionBarConfig)
        {
            case ShowSettingsAndConnect:
                mBackButton.setVisibility(View.GONE);
                mBackRightButton.setVisibility(View.GONE);
                mSettingsButton.setVisibility(View.VISIBLE);
                mHomeButton.setVisibility(View.GONE);

                // Each case ends with updateConnectedLayout, which decides whether the connect
                // button or the connected layout takes the given visibility and sets the enabled
                // state of both.
                updateConnectedLayout(View.VISIBLE, true);

                break;

            case ShowBackAndConnect :
                mBackButton.setVisibility(View.VISIBLE);
                mBackRightButton.setVisibility(View.GONE);
                mSettingsButton.setVisibility(View.GONE);
                mHomeButton.setVisibility(View.GONE);

                updateConnectedLayout(View.VISIBLE, true);

                break;

            case ShowBackRightAndConnect :
                mBackButton.setVisibility(View.GONE);
                mBackRightButton.setVisibility(View.VISIBLE);
                mSettingsButton.setVisibility(View.GONE);
                mHomeButton.setVisibility(View.GONE);

                updateConnectedLayout(View.VISIBLE, true);

                break;

            case ShowBackAndConnectDisabled:
                mBackButton.setVisibility(View.VISIBLE);
                mBackRightButton.setVisibility(View.GONE);
                mSettingsButton.setVisibility(View.GONE);
                mHomeButton.setVisibility(View.GONE);

                // Same buttons as ShowBackAndConnect, but the connect area is visible and
                // disabled, so tapping it does not open the connection screen.
                updateConnectedLayout(View.VISIBLE, false);

                break;

            case ShowBack:
                mBackButton.setVisibility(View.VISIBLE);
                mBackRightButton.setVisibility(View.GONE);
                mSettingsButton.setVisibility(View.GONE);
                mHomeButton.setVisibility(View.GONE);

                updateConnectedLayout(View.INVISIBLE, false);

                break;

            case ShowHomeAndConnect:
                mBackButton.setVisibility(View.GONE);
                mBackRightButton.setVisibility(View.GONE);
                mSettingsButton.setVisibility(View.GONE);
                mHomeButton.setVisibility(View.VISIBLE);

                updateConnectedLayout(View.VISIBLE, true);

                break;

            default:
                break;
        }
    }

    /**
     * Called from the bus listener. Replaying the stored config re-reads the connection state and
     * battery level from GenieService.
     */
    protected void refreshActionBar()
    {
        setActionBarConfig(mActionBarConfig);
    }

    /**
     * Runs after the action bar has been redrawn for a connect event.
     */
    protected void onGenieConnected()
    {
        // Override if required.
    }

    protected void onGenieDisconnected()
    {
        // Override if required.
    }

    /**
     * Called once, in onCreate, on a fresh start; the returned fragment is placed in
     * R.id.main_container.
     */
    protected abstract GenieBaseFragment getDefaultFragment();


    // Private Methods

    private void setupActionBar()
    {
        // When there is no support action bar or no custom view, none of the button fields are set
        // and no default config is applied.
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
        {
            // General bar settings.

            actionBar.setElevation(0);

            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);

            // Allows us to use a custom layout for the action bar.

            actionBar.setCustomView(R.layout.action_bar_layout);

            actionBar.setDisplayShowCustomEnabled(true);

            // The custom view is cast to RelativeLayout, so the root of action_bar_layout must be
            // that type.
            RelativeLayout mCustomView = (RelativeLayout) actionBar.getCustomView();

            if(mCustomView != null)
            {
                // Connect button.

                mConnectButton = (ImageButton) mCustomView.findViewById(R.id.connect_action_button);

                // The connect button and the connected layout both open the connection screen, so
                // either one works as the tap target.
                mConnectButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openConnectActivity();
                    }
                });

                // Connected layout.

                mConnectedLayout = (RelativeLayout) mCustomView.findViewById(R.id.connected_action_layout);

                mConnectedLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openConnectActivity();
                    }
                });

                mBatteryImageView = (ImageView) mConnectedLayout.findViewById(R.id.battery_action_image);

                // Settings Button.

                mSettingsButton = (ImageButton) mCustomView.findViewById(R.id.settings_action_button);

                mSettingsButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openSettingsActivity();
                    }
                });

                // Back button.

                mBackButton = (ImageButton) mCustomView.findViewById(R.id.back_action_button);

                // Both back buttons go through onBackPressed, so the contained fragment gets first
                // claim on the press.
                mBackButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onBackPressed();
                    }
                });

                // Back right button.

                mBackRightButton = (ImageButton) mCustomView.findViewById(R.id.back_right_action_button);

                mBackRightButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onBackPressed();
                    }
                });

                // Home button.

                mHomeButton = (ImageButton) mCustomView.findViewById(R.id.home_action_button);

                mHomeButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onHomePressed();
                    }
                });

                // Applied last, once every button field it touches is set. Subclasses choose the
                // starting layout by overriding getDefaultActionBarConfig.
                setActionBarConfig(getDefaultActionBarConfig());
            }
        }
    }

    /**
     * pConnectedLayoutVisibility goes to whichever of the two views matches the connection state,
     * and the other one is always made INVISIBLE. For example, ShowBack passes INVISIBLE and
     * false, so both views are hidden and disabled whatever the state.
     */
    private void updateConnectedLayout(int pConnectedLayoutVisibility, boolean pEnabled)
    {
        // GenieService is queried on every call rather than tracked through the bus events, so the
        // bar always reflects the service's current state.
        if(GenieService.getInstance().isGenieConnected())
        {
            mConnectButton.setVisibility(View.INVISIBLE);
            mConnectedLayout.setVisibility(pConnectedLayoutVisibility);

            // The panning Genie's battery is preferred; the tilting one is used only when no
            // panning Genie is active.
            GenieMini eachGenie = GenieService.getInstance().getActivePanningGenieMini();

            if(eachGenie == null)
                eachGenie = GenieService.getInstance().getActiveTiltingGenieMini();

            // If neither Genie is active, the battery image keeps whatever resource it last had.
            if(eachGenie != null)
                mBatteryImageView.setImageResource(eachGenie.getStatus().getGenieBatteryStatus().getBatteryImageResource());
        }

        else
        {
            mConnectButton.setVisibility(pConnectedLayoutVisibility);
            mConnectedLayout.setVisibility(View.INVISIBLE);
        }

        // The enabled state goes to both views regardless of which one is visible, so a later
        // toggle of visibility cannot leave a stale enabled state.
        mConnectButton.setEnabled(pEnabled);
        mConnectedLayout.setEnabled(pEnabled);
    }

    /**
     * The default config used by setupActionBar; subclasses override it to start with a different
     * set of buttons.
     */
    protected ActionBarConfig getDefaultActionBarConfig()
    {
        return ActionBarConfig.ShowBackAndConnect;
    }


    // Open Activities

    private void openConnectActivity()
    {
            Intent i = new Intent(this, ConnectionActivity.class);

            startActivity(i);
    }

    private void openSettingsActivity()
    {

        Intent i = new Intent(this, SettingsActivity.class);

        startActivity(i);
    }


    // Bus Methods

    private void onFirmwareNeedsUpdate()
    {
        // If this is the current activity, open the firmware update activity.

        if(mCurrentActivity)
        {

            // A new update screen is started each time the event arrives while this activity is
            // resumed.
            Intent i = new Intent(this, UpdateFirmwareActivity.class);

            startActivity(i);
        }
    }

    public void onHomePressed()
    {
        // The result only reaches a parent that launched this activity for a result. That parent's
        // onActivityResult then calls onHomePressed in turn, until HomeActivity stops the chain.
        setResult(RESULT_RETURN_TO_HOME_ACTIVITY, null);
        finish();
    }

    // Action Bar Button Interaction

    protected void onRefreshClicked()
    {
    }

    // Activity Results

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A close result finishes only this activity; it does not set a result of its own.
        if(resultCode == RESULT_CLOSE_ACTIVITY)
        {
            finish();
        }
        else if (resultCode == RESULT_RETURN_TO_HOME_ACTIVITY && !(this instanceof HomeActivity))
        {
            // HomeActivity is left out so the unwinding stops at the home screen instead of
            // finishing it.
            onHomePressed();
        }
    }

    // Inner Classes

    private class BusNotificationListener
    {
        /**
         * Each handler here runs on the bus for this activity, even while it is paused.
         */
        @Subscribe
        public void onGenieConnectedEvent (GenieConnectedEvent pGenieConnectedEvent)
        {
            refreshActionBar();

            onGenieConnected();
        }

        @Subscribe
        public void onGenieDisconnectedEvent (GenieDisconnectedEvent pGenieDisconnectedEvent)
        {
            refreshActionBar();

            onGenieDisconnected();
        }

        /**
         * The event is passed to onFirmwareNeedsUpdate, which ignores it unless this activity is
         * the one currently resumed.
         */
        @Subscribe
        public void onGenieFirmwareNeedsUpdateEvent (GenieFirmwareNeedsUpdateEvent pGenieFirmwareNeedsUpdateEvent)
        {
            onFirmwareNeedsUpdate();
        }

        @Subscribe
        public void onGenieBatteryUpdatedEvent(GenieBatteryUpdatedEvent pGenieBatteryUpdatedEvent)
        {
            // A battery change needs no hook call; redrawing the bar refreshes the battery icon
            // through updateConnectedLayout.
            refreshActionBar();
        }
    }

    // Back pressed

    @Override
    public void onBackPressed()
    {
        boolean backUsed = false;

        // The fragment in main_container gets the back press first. Returning true from its
        // onBackPressed stops the activity from handling it.
        Fragment containerFragment = getSupportFragmentManager().findFragmentById(R.id.main_container);

        if(containerFragment != null && containerFragment instanceof GenieBaseFragment)
            backUsed = ((GenieBaseFragment) containerFragment).onBackPressed();

        if(!backUsed)
            try
            {
                // The default back handling can throw IllegalStateException; it is logged here
                // instead of crashing the app.
                super.onBackPressed();
            }

            catch (IllegalStateException ex)
            {
                Log.e(TAG, ex.getMessage());
            }
    }

    // Helper methods to help external classes manipulate the GenieBaseActivity

    // Hides the back button in the action bar
    public void hideBackButton()
    {
        // The action bar check guards the field use, since the button fields are only set when an
        // action bar existed. Any later refreshActionBar resets the back button's visibility from
        // the stored config.
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
        {
            mBackButton.setVisibility(View.GONE);
        }
    }

    // Shows the back button in the action bar
    public void showBackButton()
    {
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
        {
            mBackButton.setVisibility(View.VISIBLE);
        }
    }

    // Hides the home button in the action bar
    public void hideActionBarHomeButton()
    {
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    // Disables back and connect button on action bar
    public void disableActionBarButtons()
    {
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
        {
            // Only these two are disabled. The connected layout stays clickable, and the next
            // refreshActionBar re-enables the connect button through updateConnectedLayout.
            mBackButton.setEnabled(false);
            mConnectButton.setEnabled(false);
        }
    }

    // Enables back and connect button on action bar
    public void enableActionBarButtons()
    {
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
        {
            mBackButton.setEnabled(true);
            mConnectButton.setEnabled(true);
        }
    }

    public void setTitle(String pTitle)
    {
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
        {
            actionBar.setTitle(pTitle);

            // The custom view is expected to contain both the logo and the title views that are
            // looked up below.
            ViewGroup customView = (ViewGroup) actionBar.getCustomView();

            ImageView genieLogoImageView = (ImageView) customView.findViewById(R.id.action_bar_genie_logo);
            TextView titleTextView = (TextView) customView.findViewById(R.id.action_bar_title);

            // A non-empty title replaces the logo with text. Null or "" clears the text and shows
            // the logo instead; fragments with no title override rely on this.
            if(!TextUtils.isEmpty(pTitle))
            {
                titleTextView.setText(pTitle);
                titleTextView.setVisibility(View.VISIBLE);

                genieLogoImageView.setVisibility(View.GONE);
            }

            else
            {
                titleTextView.setText("");
                titleTextView.setVisibility(View.GONE);

                genieLogoImageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
