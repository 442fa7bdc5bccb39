/*
 * Binds each scan result in MainActivity.bluetoothScanResultList to a row showing the device name
 * and address. The shared list is read on every bind and count, so whoever changes it must notify
 * the adapter. A tap opens a name dialog. Confirming it does not connect; it stores the address,
 * the name and two flags in MainActivity statics and finishes the hosting activity, and the device
 * manager acts on them later. The context must be an Activity, because it is cast to one in order
 * to finish.
 */
package com.alnenix.icarusblueplus.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.MainActivity;

/**
 * Lists the receivers in pairing mode found by AddReceiverActivity's scan
 * (MainActivity.bluetoothScanResultList). Picking one asks its name, then hands it to the device
 * manager, which connects, pairs, loads its configuration and stores it.
 */
public class AddReceiverRecyclerViewAdapter extends RecyclerView.Adapter<AddReceiverRecyclerViewAdapter.ViewHolder> {
    /**
     * Used for strings, inflation and the dialog, and cast to Activity when the name is confirmed.
     */
    private final Context context;

    public AddReceiverRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_receiver_row, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position indexes the shared list directly. The click listener captures this
        // ScanResult, so a tap uses the address the row showed when it was bound.
        final ScanResult result = MainActivity.bluetoothScanResultList.get(position);
        String deviceName = result.getDevice().getName();
        // getName gives null when the device's name is not known, so a fixed placeholder is shown
        // instead.
        if (deviceName == null) {
            deviceName = context.getString(R.string.add_receiver_unknown_device);
        }
        holder.receiverName.setText(deviceName);
        holder.receiverAddress.setText(result.getDevice().getAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askName(result.getDevice().getAddress());
            }
        });
    }

    @Override
    public int getItemCount() {
        return MainActivity.bluetoothScanResultList.size();
    }

    /**
     * Same dialog as the rename in DeviceManagerFragment: Save stays disabled while the name is
     * empty.
     */
    private void askName(final String macAddress) {
        // Inflated without a parent because the dialog supplies the window.
        final View layout = LayoutInflater.from(context).inflate(R.layout.input_dialog, null);
        final EditText editText = (EditText) layout.findViewById(R.id.edittext);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.add_receiver_name_dialog_title);
        alertDialog.setView(layout);
        // Not cancelable, so only the two buttons close the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.bottomsheet_rename_alertdialog_pos_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // DeviceManagerFragment.onResume connects with createBond set and
                        // stores the new receiver once its configuration is loaded.
                        MainActivity.connectReceiverMACaddress = macAddress;
                        // The name is not trimmed: a name made only of spaces passes the non-empty
                        // check and is stored as typed.
                        MainActivity.connectReceiverDeviceDescription = editText.getText().toString();
                        MainActivity.connectCreateBond = true;
                        MainActivity.loadConfig = true;
                        ((Activity) context).finish();
                    }
                });
        // Cancel only closes the dialog, leaving the scan list open for another choice.
        alertDialog.setNegativeButton(R.string.bottomsheet_rename_alertdialog_neg_btn, null);
        final AlertDialog dialog = alertDialog.create();
        // The button exists only after show, so it can be disabled only here; the dialog therefore
        // opens with an empty field and Save off.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Rechecked after every edit, so clearing the field disables Save again.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding only has to set the text.
         */
        TextView receiverName, receiverAddress;

        public ViewHolder(View view) {
            super(view);
            receiverName = (TextView) view.findViewById(R.id.add_receiver_row_name);
            receiverAddress = (TextView) view.findViewById(R.id.add_receiver_row_address);
        }
    }
}
