/*
 * Displays the devices the Bluetooth service has found and lets the user act on one by tapping it.
 * The list view's adapter shares mListItems, and refreshList rebuilds that list in place from
 * GenieService on the UI thread, then redraws. Taps, onResume, the host activity and bus events
 * all trigger refreshes. Status updates and found devices always refresh, while the periodic tick
 * refreshes only when the count differs. The fragment registers with the event bus while attached
 * and posts entered and exited events around that time.
 */
package nz.co.zenmeto.geniemini.activity.connection;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.BleGenieBaseFragment;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.bluetooth.task.GenieGattTask;
import nz.co.zenmeto.geniemini.busevents.ConnectionScreenEnteredEvent;
import nz.co.zenmeto.geniemini.busevents.ConnectionScreenExitedEvent;
import nz.co.zenmeto.geniemini.busevents.FoundGenieEvent;
import nz.co.zenmeto.geniemini.busevents.GenieStatusUpdatedEvent;
import nz.co.zenmeto.geniemini.busevents.SystemTickEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.RememberGenieUtils;

public class ConnectionFragment extends BleGenieBaseFragment {

    private static final String TAG = ConnectionFragment.class.getSimpleName();

    private ListView mListView;
    private Button mScanForMoreButton;
    private Button mOkButton;

    private ConnectionItemAdapter mListAdapter;
    /**
     * The same list object is handed to ConnectionItemAdapter, so it must be changed in place
     * rather than replaced for the adapter to see updates.
     */
    private ArrayList<GenieMini> mListItems;
    private RelativeLayout mSearchingLayout;

    public static ConnectionFragment newInstance() {
        return new ConnectionFragment();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_connection;
    }

    @Override
    protected String getDisplayTitle() {
        return "CONNECTION";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            mListItems = GenieService.getInstance().getAllFoundAvailableGenies();
            mListView = (ListView) view.findViewById(R.id.connections_list);
            mListAdapter = new ConnectionItemAdapter(mListItems);
            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap acts on the device's state: a connected device is reset and
                    // disconnected, the pending device is forgotten, and any other device is
                    // connected after the scan stops.
                    final GenieMini item = mListItems.get(position);


                    if (item.isConnected()) {
                        Log.i(TAG, "Connection Item Clicked,  currently connected cleaning up");
                        // Both the success and failure callbacks forget this device as last
                        // connected for its platform type and then disconnect, so the disconnect
                        // happens whatever the reset outcome.
                        item.resetGenieMiniAsHomeIfNotInSession(new GenieGattTask.Listener() {
                            @Override
                            public void onSequenceTaskSuccessfullyCompleted() {
                                RememberGenieUtils.sharedInstance().removeLastConnectedGenieMini(item.getStatus().mPlatformType);
                                item.disconnect();
                            }

                            @Override
                            public void onSequenceTaskFailed() {
                                RememberGenieUtils.sharedInstance().removeLastConnectedGenieMini(item.getStatus().mPlatformType);
                                item.disconnect();
                            }
                        });
                    } else if (GenieService.getInstance().getGenieServiceConnectivityDecisionHelper().isGeniePending(item)) {

                        Log.i(TAG, "Connection Item Clicked,  pending genie mini, forgetting");

                        // Clicking the pending genie forgets it
                        GenieService.getInstance().getGenieServiceConnectivityDecisionHelper().forgetPendingGenieMini();
                    } else {

                        Log.i(TAG, "Connection Item Clicked,  not connected so connecting now");

                        GenieService.getInstance().stopScan();
                        GenieService.getInstance().connectToGenieMini(item);
                    }

                    // Refreshes right away so the row shows the new state, even before the reset
                    // callbacks have run.
                    refreshList();
                }
            });

            mScanForMoreButton = (Button) view.findViewById(R.id.scan_for_more_button);
            mScanForMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onScanForMoreButtonClick();
                }
            });
            // The scan-for-more button starts hidden; onScanForMoreButtonClick runs only once it
            // is made visible.
            mScanForMoreButton.setVisibility(View.GONE);

            mOkButton = (Button)view.findViewById(R.id.ok_button);
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK behaves just like the back key on the host activity.
                    getActivity().onBackPressed();
                }
            });

            mSearchingLayout = (RelativeLayout) view.findViewById(R.id.searching_layout);

        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Make sure list is refreshed correctly
        refreshList();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The entered and exited events bracket the time the fragment is attached, and register
        // and unregister must stay paired between onAttach and onDetach.
        BusNotificationUtils.sharedInstance().postEvent(new ConnectionScreenEnteredEvent());
        BusNotificationUtils.sharedInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        BusNotificationUtils.sharedInstance().postEvent(new ConnectionScreenExitedEvent());
        BusNotificationUtils.sharedInstance().unregister(this);
    }

    protected void onScanForMoreButtonClick() {
            GenieService.getInstance().prepareToScanForMoreGenies();
    }

    public void refreshList() {

        // The work is posted to the UI thread so bus subscribers and the host activity can call
        // this from any thread; it relies on the view fields set in onCreateView.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clear then addAll keeps the list object the adapter holds; the several
                // invalidate calls after it force the rows to be drawn again.
                mListItems.clear();
                mListItems.addAll(GenieService.getInstance().getAllFoundAvailableGenies());

                mListView.destroyDrawingCache();
                mListAdapter.notifyDataSetChanged();
                mListView.invalidate();
                mListView.invalidateViews();

                Log.i(TAG, "List refreshed. Now contains " + mListItems.size() + " items.");

                // The searching indicator shows only while the list is empty: 0 devices found
                // shows it and 1 hides it.
                mSearchingLayout.setVisibility((mListItems.size() == 0) ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Subscribe
    public void onGenieStatusUpdatedEvent(GenieStatusUpdatedEvent genieStatusUpdatedEvent) {

        refreshList();
    }

    @Subscribe
    public void onFoundGenieEvent(FoundGenieEvent foundGenieEvent) {

        refreshList();
    }

    @Subscribe
    public void onSystemTickEvent(SystemTickEvent systemTickEvent) {

        // Tick checks compare only counts. If the list holds 2 and the service now reports 3 it
        // refreshes, but a change that keeps the count waits for a status or found event.
        if (mListItems != null && mListItems.size() != GenieService.getInstance().getAllFoundAvailableGenies().size()) {
            refreshList();
        }
    }
}
