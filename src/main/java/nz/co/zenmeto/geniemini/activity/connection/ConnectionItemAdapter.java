/*
 * Turns a list of found devices into rows of the connection list, each showing the name, platform
 * type, battery image and a connection-state icon or spinner. Row views are recycled through a
 * ViewHolder stored as the view's tag. The adapter reads the caller's list directly, so changes to
 * it show after notifyDataSetChanged.
 */
package nz.co.zenmeto.geniemini.activity.connection;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public class ConnectionItemAdapter extends BaseAdapter {

    private static final String TAG = ConnectionItemAdapter.class.getSimpleName();

    /**
     * Holds the list passed to the constructor, not a copy; the connection screen refills that
     * same list.
     */
    private ArrayList<GenieMini> mItems;

    public ConnectionItemAdapter(ArrayList<GenieMini> devices) {
        mItems = devices;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not stay the same when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // A new row is inflated and its child views are looked up once; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.genie_list_item_layout, parent, false);

            holder = new ViewHolder();
            holder.nameText = (TextView)vi.findViewById(R.id.txtName);
            holder.platformTypeText = (TextView)vi.findViewById(R.id.txtPlatformType);
            holder.batteryStateImage = (ImageView)vi.findViewById(R.id.imgBatteryState);
            holder.connectionStateImage = (ImageView)vi.findViewById(R.id.imgConnectionState);
            holder.connectionStateProgressBar = (ProgressBar)vi.findViewById(R.id.progressConnectionState);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder)vi.getTag();
        }

        // The row is filled only when the list has items; otherwise the inflated or recycled view
        // is returned unchanged.
        if (mItems.size() > 0) {

            GenieMini item = mItems.get(position);
            // A null name becomes an empty string so a recycled row does not keep the previous
            // device's name.
            holder.nameText.setText((item.getStatus().mName != null) ? item.getStatus().mName : "");
            holder.nameText.setVisibility(View.VISIBLE);

            holder.platformTypeText.setText(item.getStatus().getPlatformType());
            holder.platformTypeText.setVisibility(View.VISIBLE);

            holder.batteryStateImage.setImageResource((item.getStatus().getGenieBatteryStatus().getBatteryImageResource()));
            holder.batteryStateImage.setVisibility(View.VISIBLE);

            Log.i(TAG, "getView at position: " + position + "  GenieMini: " + item.getStatus().mName);

            // Connected and in session shows the recording icon, and connected otherwise shows the
            // active icon. Connecting shows only the spinner. A device neither connected nor
            // connecting shows the pending icon when it is the pending device, else the faux icon
            // if in session, else the passive icon.
            if (item.isConnected() || item.isConnecting()) {
                if (item.isConnected()) {

                    if (item.getStatus().getGenieSequenceStatus().isInSession()) {
                        holder.connectionStateImage.setImageResource(R.drawable.ic_device_available_recording);

                    } else {
                        holder.connectionStateImage.setImageResource(R.drawable.ic_device_available_active);
                    }

                    holder.connectionStateImage.setVisibility(View.VISIBLE);
                    holder.connectionStateProgressBar.setVisibility(View.GONE);
                } else {
                    // INVISIBLE keeps the icon's space in the layout while the spinner is shown.
                    holder.connectionStateImage.setVisibility(View.INVISIBLE);
                    holder.connectionStateProgressBar.setVisibility(View.VISIBLE);
                }

            } else {

                GenieMini pending = GenieService.getInstance().getGenieServiceConnectivityDecisionHelper().getPendingGenieMini();

                // This is an identity comparison: the row is marked pending only if it is the very
                // object held by the decision helper.
                if (item == pending) {
                    holder.connectionStateImage.setImageResource(R.drawable.ic_device_available_pending);
                } else {

                    if (item.getStatus().getGenieSequenceStatus().isInSession()) {
                        holder.connectionStateImage.setImageResource(R.drawable.ic_device_available_faux);
                    } else {
                        holder.connectionStateImage.setImageResource(R.drawable.ic_device_available_passive);
                    }
                }

                // Every branch sets both the image and the spinner visibility, since a recycled
                // row may carry either state from before.
                holder.connectionStateImage.setVisibility(View.VISIBLE);
                holder.connectionStateProgressBar.setVisibility(View.GONE);
            }
        }

        return vi;
    }

    private static class ViewHolder {
        TextView nameText;
        TextView platformTypeText;
        ImageView connectionStateImage;
        ProgressBar connectionStateProgressBar;
        ImageView batteryStateImage;
    }
}
