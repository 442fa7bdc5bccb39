/*
 * Shows the receivers stored in MainActivity.receivers as card rows, each marked connected, within
 * reach or unavailable. Each bind compares the row's MAC address with the latest Bluetooth scan
 * results and with the connected device address. From that it picks the status text, the button
 * label and whether the button is enabled. A long press on a row and a click on its button both go
 * to one static ClickListener along with the bound position. The context used for strings and
 * colours comes from the last NormalViewHolder created.
 */
package com.alnenix.icarusblueplus.other;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.MainActivity;

public class DeviceManagerRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = DeviceManagerRecyclerViewAdapter.class.getSimpleName();
    /**
     * Set by each NormalViewHolder constructor. onBindViewHolder depends on it, which works
     * because a holder is always created before it is bound.
     */
    Context context;
    /**
     * Static, so constructing another adapter replaces the listener for rows of every instance.
     */
    private static ClickListener mListener;
    private static final int FOOTER_ITEM = 1;

    public DeviceManagerRecyclerViewAdapter(ClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses the card layout and a NormalViewHolder, whatever the viewType.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_row, viewGroup, false);
        return new NormalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Any exception while binding, such as a position missing from the receiver list, is
        // printed. The row is left bound only as far as it got.
        try {
            if (holder instanceof NormalViewHolder) {
                final NormalViewHolder normalHolder = (NormalViewHolder) holder;
                String deviceName = MainActivity.receivers.get_Receiver(position).getDescription();
                if (deviceName == null) {
                    deviceName = "Unknown device";
                }

                Log.d(TAG, "onBindViewHolder onBindViewHolder: " + position);
                String MACaddr = MainActivity.receivers.get_Receiver(position).getMACaddress();
                // Defaults are not available, the connect label and a disabled button. The two
                // checks below can only change the row to an enabled state.
                String connectionStatus = context.getString(R.string.device_manager_connection_status_not_available);
                String deviceAction = context.getString(R.string.device_manager_action_connect);
                normalHolder.ActionToDo.setClickable(false);
                normalHolder.ActionToDo.setEnabled(false);
                normalHolder.ActionToDo.setTextColor(context.getResources().getColor(R.color.colorButtonDisabled));

                if (MainActivity.bluetoothScanResultList.size() > 0) {
                    // Linear search of the scan list by address. The first match marks the row
                    // within reach and ends the loop.
                    for (int i = 0; i < MainActivity.bluetoothScanResultList.size(); i++) {
                        if(MainActivity.bluetoothScanResultList.get(i).getDevice().getAddress().equals(MACaddr)){
                            connectionStatus = context.getString(R.string.device_manager_connection_status_within_reach);
                            deviceAction = context.getString(R.string.device_manager_action_connect);
                            normalHolder.ActionToDo.setClickable(true);
                            normalHolder.ActionToDo.setEnabled(true);
                            normalHolder.ActionToDo.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                            break;
                        }
                    }
                }

                // Checked after the scan results, so connected overrides within reach and offers
                // disconnect even when the device is missing from the scan list.
                if(MACaddr.equals(MainActivity.ConnectedDeviceAddress)){
                    connectionStatus = context.getString(R.string.device_manager_connection_status_connected);
                    deviceAction = context.getString(R.string.device_manager_action_disconnect);
                    normalHolder.ActionToDo.setClickable(true);
                    normalHolder.ActionToDo.setEnabled(true);
                    normalHolder.ActionToDo.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                }

                normalHolder.connectionStatus.setText(connectionStatus);
                normalHolder.ActionToDo.setText(deviceAction);
                normalHolder.receiverName.setText(deviceName);
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Reports the position captured at bind time. It stays accurate only until
                        // the receiver list changes and the row is bound again.
                        mListener.onItemClick(position, view);
                        Log.d(TAG, "onLongClick position: " + position);

                        // handle long press
                        return true;
                    }
                });

                // The button click reports the same position. The view passed to the listener
                // tells the button apart from the row's long press.
                normalHolder.ActionToDo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mListener.onItemClick(position, view);
                        Log.d(TAG, "onClick position: " + position);

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == MainActivity.receivers.get_ReceiverCount())
            return FOOTER_ITEM;
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // The count is read directly from the shared receiver list, so the row count always
        // matches that list.
        return MainActivity.receivers.get_ReceiverCount();
    }

    public interface ClickListener {
        public void onItemClick(int position, View v);
    }

    /**
     * Holds the name, status and action views of card_view_row and also refreshes the adapter's
     * context field.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {

        TextView receiverName, connectionStatus;
        Button ActionToDo;

        public NormalViewHolder(View view) {
            super(view);

            receiverName = (TextView) view.findViewById(R.id.textView);
            connectionStatus = (TextView) view.findViewById(R.id.connectionStatus);
            ActionToDo = (Button) view.findViewById(R.id.card_view_row_button);
            Log.i(TAG, "Adding Listener");
            context = view.getContext();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

        public void bindView(int position) {

        }
    }
}
