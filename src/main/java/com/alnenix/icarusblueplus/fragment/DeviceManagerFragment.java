/*
 * Lists the stored receivers, scans for nearby devices that advertise the UART service, and lets
 * the user connect, disconnect, rename, unpair or inspect a receiver. Most of its state lives in
 * static fields of MainActivity: the receiver list, the Bluetooth adapter, the connection flags
 * and the scan result list. This fragment reads and changes those fields directly. onResume
 * registers the fragment as MainActivity's data and scan-result handler and starts a refresh, and
 * onPause unregisters it and stops any scan. refreshItems checks Bluetooth, GPS and the location
 * permission in that order, reloads receivers from the database and starts a scan, which a delayed
 * runnable ends after SCAN_PERIOD.
 */
package com.alnenix.icarusblueplus.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alnenix.icarusblueplus.BluetoothScan.BluetoothLEScanAdapter;
import com.alnenix.icarusblueplus.BluetoothScan.BluetoothScanItemFound;
import com.alnenix.icarusblueplus.BluetoothScan.ScanningAdapter;
import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.AddReceiverActivity;
import com.alnenix.icarusblueplus.activity.ErrorActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.UartService;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;
import com.alnenix.icarusblueplus.interfaces.PermissionUtils;
import com.alnenix.icarusblueplus.other.ConnectUITimer;
import com.alnenix.icarusblueplus.other.DeviceManagerRecyclerViewAdapter;
import com.alnenix.icarusblueplus.other.HeaderDecoration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implements BluetoothDataObject for error and data callbacks and BluetoothScanItemFound for scan
 * results. MainActivity delivers both to this fragment only while the fragment is registered
 * between onResume and onPause.
 */
public class DeviceManagerFragment extends Fragment implements BluetoothDataObject, BluetoothScanItemFound {
    /**
     * Static so code outside this fragment can reach the adapter and ask it to redraw. It is
     * replaced on every onCreateView, so it always refers to the adapter of the most recently
     * created view.
     */
    public static RecyclerView.Adapter mAdapter;
    private final String TAG = DeviceManagerFragment.class.getSimpleName();

    private TextView HeaderText;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BottomSheetDialog permissionDialog;
    private AlertDialog permissionAlertDialog;

    /**
     * True from the start of a scan until BluetoothScanEnable(false) or the delayed stop runnable
     * clears it. refreshItems reads it so it does not start a second scan, and onPause and
     * onResume read it to decide whether a scan needs stopping.
     */
    private boolean mScanning;
    private ScanningAdapter mScanningAdapter;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. Only the scan-stop runnable is posted here, which lets BluetoothScanEnable
     * clear it with removeCallbacksAndMessages(null) without touching anything else.
     */
    private final Handler mHandler = new Handler();
    private LocationManager locationManager;
    private Map<String, Integer> devRssiValues;

    /**
     * Scan length in milliseconds: 60000 ms gives one minute before the delayed runnable ends the
     * scan.
     */
    private final long SCAN_PERIOD = 60000;

    private final int REQUEST_ENABLE_BT = 1;
    private final int REQUEST_ACCESS_FINE_LOCATION_PERMISSION = 2;

    /**
     * Static guard shared across instances. It is set when a connect button is pressed, and
     * further presses are ignored while it is set. In this file it is cleared only after a
     * disconnect of the already connected device completes.
     */
    public static boolean connectButtonPressed;
    private ConnectUITimer connectUITimer = null;
    private boolean gps_enabled = false;
    /**
     * Address and name of the last row tapped. The delayed connect runnable reads deviceAddress
     * when it runs, not when the tap happens, so a later tap changes the device it connects to.
     */
    String deviceAddress = "";
    String deviceName = "";

    public DeviceManagerFragment() {
        // Required empty public constructor
    }

    public static DeviceManagerFragment newInstance(String param1, String param2) {
        DeviceManagerFragment fragment = new DeviceManagerFragment();
        Bundle args = new Bundle();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add this line in order for this fragment to handle menu events.
        setHasOptionsMenu(true);

        // The scanner is created once per fragment instance and reused for every start and stop
        // call in BluetoothScanEnable.
        mScanningAdapter = new BluetoothLEScanAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // Any live connection is dropped before the add-receiver screen opens.
            // WantedDisconnect is raised before disconnect() so the flag is already set when
            // MainActivity handles the disconnect.
            if (MainActivity.DeviceConnected_flg){
                MainActivity.WantedDisconnect = true;
                MainActivity.mService.disconnect();
            }

            Intent newIntent = new Intent(getActivity(), AddReceiverActivity.class);
            // Launched from the activity rather than the fragment, so the result for request code
            // 22 goes to the activity's onActivityResult.
            getActivity().startActivityForResult(newIntent, 22);
            return true;
        }
        // Returning false lets other menu handlers process items this fragment does not own.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_card_view, container, false);
        // SETUP RECYCLERVIEW
        mRecyclerView = view.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // create an Object for Adapter
        mAdapter = new DeviceManagerRecyclerViewAdapter(listener);
        mRecyclerView.setAdapter(mAdapter);

        HeaderText = view.findViewById(R.id.textHeader);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });

        final BluetoothManager bluetoothManager = (BluetoothManager) requireContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            // Stored in MainActivity's static field. refreshItems, BluetoothScanEnable and the
            // click listener all call isEnabled on this adapter, so they rely on this assignment
            // having happened.
            MainActivity.mBluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            Toast.makeText(getActivity(), R.string.bluetooth_not_available, Toast.LENGTH_LONG).show();
        }

        if (MainActivity.goToAddActivty){
            Intent newIntent = new Intent(getActivity(), AddReceiverActivity.class);
            // This call goes through the fragment, unlike the menu path, so the result for request
            // code 22 is routed to the fragment's onActivityResult.
            startActivityForResult(newIntent, 22);
        }
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d(TAG, "onResume()");

        // While the add-receiver flag is set, the fragment stays unregistered and starts no scan
        // or connection.
        if (MainActivity.goToAddActivty == false){
            MainActivity.onReceiveddatahandler = this; // hook up to mainactivity.java
            MainActivity.bluetoothScanItemFound = this;
            Log.d(TAG, "    onResume()");

            // A pending config load takes the place of a refresh. Any running scan stops, then
            // ConnectUITimer connects to connectReceiverMACaddress. loadConfig is cleared
            // afterwards so the next resume does a normal refresh instead of connecting again.
            if (MainActivity.loadConfig){
                if (mScanning){
                    BluetoothScanEnable(false);
                }

                final MainActivity mainActivity = (MainActivity) getActivity();
                connectUITimer = new ConnectUITimer();
                connectUITimer.startUIConnectTimer(mainActivity, MainActivity.connectReceiverMACaddress, getActivity(), MainActivity.loadConfig);
                MainActivity.loadConfig = false;
            }
            else {
                refreshItems();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ACCESS_FINE_LOCATION_PERMISSION: {
                // Only the first entry is read. An empty grantResults array, which Android
                // delivers when the request is interrupted, records nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //NEVER ASK AGAIN...Show dialog
                    PermissionUtils.setShouldShowStatus(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                }
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause(){
        super.onPause();
        // The handlers are cleared so MainActivity stops calling into a paused fragment. A running
        // scan is also stopped so it does not keep going while the screen is hidden.
        MainActivity.onReceiveddatahandler = null;
        MainActivity.bluetoothScanItemFound = null;
        if (mScanning) {
            BluetoothScanEnable(false);
        }
        Log.d(TAG, "            onPause()");
    }

    /******** PRIVATE METHODS **************************************************************************************/

    private void displayNeverAskAgainDialog() {
        // The dialog cannot be closed by touching outside it. Either button dismisses it and sets
        // the field to null. The negative button also opens this app's system settings page, where
        // the location permission can be granted by hand.
        permissionAlertDialog = new AlertDialog.Builder(getActivity()).create();
        permissionAlertDialog.setTitle(R.string.permission_fine_location_title);
        permissionAlertDialog.setMessage(getResources().getString(R.string.permission_fine_location_message));
        permissionAlertDialog.setCanceledOnTouchOutside(false);

        permissionAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.permission_fine_location_neg_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        permissionAlertDialog.dismiss();
                        permissionAlertDialog = null;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getActivity().getPackageName(), null));
                        // NEW_TASK starts the settings screen in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

        permissionAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.permission_fine_location_pos_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        permissionAlertDialog.dismiss();
                        permissionAlertDialog = null;
                    }
                });

        permissionAlertDialog.show();
    }

    /**
     * Opens a bottom sheet for the receiver at receiverPosition, with three rows: rename, unpair
     * and remove, and show its MAC address. The position is copied into a final local so the
     * listeners can capture it. It indexes MainActivity.receivers and must still be valid when a
     * row is tapped.
     */
    public void showBottomSheetDialog(int receiverPosition) {
        View bottomSheetView = getLayoutInflater().inflate(R.layout.fragment_bottom_sheet_dialog, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        final int position;

        TextView title = bottomSheetView.findViewById(R.id.bottomsheet_title);
        TextView row1text = bottomSheetView.findViewById(R.id.row1_text);
        TextView row2text = bottomSheetView.findViewById(R.id.row2_text);
        TextView row3text = bottomSheetView.findViewById(R.id.row3_text);
        position = receiverPosition;
        title.setText(MainActivity.receivers.get_Receiver(position).getDescription());
        row1text.setText(R.string.bottomsheet_rename);
        row2text.setText(R.string.bottomsheet_unpair_remove);
        row3text.setText(R.string.bottomsheet_information);

        LinearLayout row1 = bottomSheetView.findViewById(R.id.bottomsheet_row1);
        LinearLayout row2 = bottomSheetView.findViewById(R.id.bottomsheet_row2);
        LinearLayout row3 = bottomSheetView.findViewById(R.id.bottomsheet_row3);

        TextView textView = bottomSheetView.findViewById(R.id.textView);

        TextView connectionStatus = bottomSheetView.findViewById(R.id.connectionStatus);
        TextView card_view_row_button = bottomSheetView.findViewById(R.id.card_view_row_button);

        row1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet closes first, so the rename dialog is never stacked over it.
                dialog.dismiss();
                final LayoutInflater inflater = LayoutInflater.from(view.getContext());
                final View layout = inflater.inflate(R.layout.input_dialog, null);
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
                alertDialog.setView(layout);

                final EditText editText = (EditText) layout.findViewById(R.id.edittext);
                // Not cancellable, so the dialog closes only through its two buttons.
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(R.string.bottomsheet_rename_alertdialog_pos_btn,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String receiverName = editText.getText().toString();
                                // The name is written to the in-memory list and to the database
                                // under the same position, so both must order receivers the same
                                // way.
                                MainActivity.receivers.update_Receiver(receiverName, position);
                                MainActivity.db.updateReceiverName(position, receiverName);

                                // When the renamed receiver is the connected one,
                                // ConnectedDeviceName is updated too so it matches the new name.
                                if (MainActivity.DeviceConnected_flg && MainActivity.receivers.get_Receiver(position).getMACaddress().equals(MainActivity.ConnectedDeviceAddress)){
                                    MainActivity.ConnectedDeviceName = receiverName;
                                }
                                refreshItems();
                            }
                        });
                //use this onClickListner to close texteditfield
                alertDialog.setNegativeButton(R.string.bottomsheet_rename_alertdialog_neg_btn,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                final AlertDialog dialog1 = alertDialog.create();
                dialog1.show();
                // getButton returns the button only after show(), so the button is disabled here
                // rather than on the builder. The watcher below enables it once the field is
                // non-empty. TextUtils.isEmpty checks only for length 0, so a single space still
                // counts as a valid name.
                dialog1.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                editText.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        if (TextUtils.isEmpty(s)) {
                            dialog1.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            dialog1.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                });
            }
        });

        row2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks for a bonded device with the receiver's MAC and tries removeBond on each
                // match, stopping at the first success. Exceptions are logged and the search
                // continues. result stays false if no bonded device matches.
                String macAddress = MainActivity.receivers.get_Receiver(position).getMACaddress();
                Boolean result = false;
                Set<BluetoothDevice> bondedDevices = MainActivity.mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice mBluetoothDevice : bondedDevices) {
                    try {
                        if (mBluetoothDevice.getAddress().equals(macAddress)){
                            result = Functions.removeBond(mBluetoothDevice);
                            if (result){break;} // if removing bond succeeded stop for loop
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Log", "The bonding is removed: " + result);

                // If the receiver being removed is the connected one, it is disconnected first,
                // with WantedDisconnect raised as on the other disconnect paths.
                if (MainActivity.ConnectedDeviceAddress.equals(MainActivity.receivers.get_Receiver(position).getMACaddress())){
                    MainActivity.WantedDisconnect = true;
                    MainActivity.mService.disconnect();
                }
                // Removed from the list and the database by the same position. refreshItems then
                // reloads the list from the database, so the database is what the screen ends up
                // showing.
                MainActivity.receivers.delete_Receiver(position);
                MainActivity.db.deleteReceiver(position);
                refreshItems();
                dialog.dismiss();
            }
        });

        row3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the receiver's MAC address after the localized label. The close button
                // uses fixed text and only dismisses the dialog.
                final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(view.getContext()).create();
                alertDialog.setTitle(R.string.bottomsheet_information_alertdialog_title);
                alertDialog.setMessage(getResources().getString(R.string.bottomsheet_information_alertdialog_message) + ": " +
                                            MainActivity.receivers.get_Receiver(position).getMACaddress());
                // DISMISS button
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CLOSE",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });

        dialog.setContentView(bottomSheetView);
        dialog.show();
    }

    /**
     * Checks run in order: Bluetooth on, GPS provider on, fine location granted. The first check
     * that fails stops the spinner, shows its bottom sheet and starts no scan. For example, with
     * both Bluetooth and GPS off, only the Bluetooth sheet appears. When all three pass, receivers
     * reload from the database and a scan starts unless one is already running.
     */
    public void refreshItems() {
        devRssiValues = new HashMap<String, Integer>();

        // initialize GPS
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager != null){
                // gps_enabled keeps its previous value if locationManager is null or the query
                // throws. It starts out false.
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Line: " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "    info: " + ex.getMessage());
        }

        // Check if device has Bluetooth and that it is turned on
        if (!MainActivity.mBluetoothAdapter.isEnabled()) {
            // stop refreshing UI
            mSwipeRefreshLayout.setRefreshing(false);
            // Show bottomsheetdialog for bluetooth not enabled
            ErrorActivity.showPermissionBottomSheet(ErrorActivity.REQUEST_ENABLE_BT, getActivity());
        } else if (!gps_enabled) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (permissionDialog == null) {
                // Show bottomsheetdialog for gps not enabled
                ErrorActivity.showPermissionBottomSheet(ErrorActivity.REQUEST_ACCESS_FINE_LOCATION_PERMISSION, getActivity());
            }
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Show bottomsheetdialog for permission not granted
            ErrorActivity.showPermissionBottomSheet(ErrorActivity.REQUEST_ACCESS_FINE_LOCATION_PERMISSION, getActivity());
        }
        else {
            // The header is added only when no decoration exists, so repeated refreshes do not
            // stack headers. Stopping the scan removes decoration 0 again.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                // Header decoration
                mRecyclerView.addItemDecoration(HeaderDecoration.with(mRecyclerView)
                        .inflate(R.layout.recyclerview_header)
                        .parallax(1.0f)
                        .dropShadowDp(1)
                        .build());
            }

            if (MainActivity.receivers != null ) {
                // The shared list is cleared before the reload, so rows that were deleted or
                // renamed do not linger.
                MainActivity.receivers.clear();
                MainActivity.receivers.getAllReceiversFromDB(getActivity());
            }
            // Notify the adapter need to know data change properly
            mAdapter.notifyDataSetChanged();

            Log.d(TAG, "receivercount: "+ MainActivity.receivers.get_ReceiverCount());
            // If a scan is already running, the header text and the scan are left as they are. A
            // pull-to-refresh during a scan therefore only reloads receivers.
            if (!mScanning) {
                HeaderText.setText(R.string.device_manager_refreshing);
                BluetoothScanEnable(true);
            }
        }
    }

    /**
     * Does nothing when Bluetooth is off, leaving mScanning and the spinner unchanged. Starting a
     * scan clears the shared scan result list, so results from an earlier scan are gone before new
     * ones arrive.
     */
    private void BluetoothScanEnable(Boolean enable) {
        if (MainActivity.mBluetoothAdapter.isEnabled()) {
            if (enable) {
                MainActivity.bluetoothScanResultList.clear();
                mScanning = true;
                mSwipeRefreshLayout.setRefreshing(true);

                // stops scanning after a pre-defined scan period; the pending end of an earlier
                // scan is dropped first, so it cannot end this one early
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Timed end of the scan: the same steps as the stop branch below, and it
                        // also restores the subtitle text.
                        mScanning = false;
                        mScanningAdapter.stopScanning();
                        mSwipeRefreshLayout.setRefreshing(false);
                        HeaderText.setText(R.string.device_manager_subtitle);
                        // Header decoration
                        if (mRecyclerView.getItemDecorationCount() > 0) {
                            mRecyclerView.removeItemDecorationAt(0);
                        }
                        // Notify the adapter need to know data change properly
                        mAdapter.notifyDataSetChanged();
                    }
                }, SCAN_PERIOD);
                // The scan is filtered to devices advertising the UART RX service UUID.
                // itemAddedToList then filters further on the scan record bytes.
                String[] services = {UartService.RX_SERVICE_UUID.toString()}; // filter for specific service only
                mScanningAdapter.startScanning(services);
            } else {
                // Manual stop, used by onPause, onResume and before connecting. Unlike the timed
                // stop, it leaves the header text as it is.
                mScanning = false;
                mScanningAdapter.stopScanning();
                mSwipeRefreshLayout.setRefreshing(false);
                // Header decoration
                if (mRecyclerView.getItemDecorationCount() > 0) {
                    mRecyclerView.removeItemDecorationAt(0);
                }
                // Notify the adapter need to know data change properly
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles taps from the list adapter. The connect button on a card connects, disconnects or
     * switches devices, and a tap on the row body opens the bottom sheet. position indexes
     * MainActivity.receivers.
     */
    DeviceManagerRecyclerViewAdapter.ClickListener listener = new DeviceManagerRecyclerViewAdapter.ClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            deviceAddress = MainActivity.receivers.get_Receiver(position).getMACaddress();
            deviceName = MainActivity.receivers.get_Receiver(position).getDescription();

            switch (v.getId()) {
                case R.id.card_view_row_button:
                    // Presses are ignored while an earlier press is still being handled or while
                    // Bluetooth is off. For example, with two fast taps the first sets the flag
                    // and the second sees it and does nothing.
                    if (!connectButtonPressed && MainActivity.mBluetoothAdapter.isEnabled()){
                        connectButtonPressed = true;
                            Log.e(TAG,"connectButtonPressed = true");
                        ((Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                        deviceAddress = MainActivity.receivers.get_Receiver(position).getMACaddress();
                        // Check if I am connected to a device
                        if (MainActivity.ConnectedDeviceAddress.equals(deviceAddress)){
                            // disconnect from the device when this button is pressed
                            // disconnecting could take some time, so wait until it is succeeded
                            MainActivity.WantedDisconnect = true;
                            MainActivity.mService.disconnect();
                            // Polls every 10 ms until MainActivity reports the link down, then
                            // clears the press guard and refreshes. The runnable reposts itself,
                            // so it keeps polling for as long as DeviceConnected_flg stays true.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!MainActivity.DeviceConnected_flg) {
                                        connectButtonPressed = false;
                                        refreshItems();
                                        handler.removeCallbacks(this);                                    }
                                    else {
                                        handler.postDelayed(this, 10);
                                    }
                                }
                            }, 10);
                        }
                        else if (MainActivity.DeviceConnected_flg) {
                            // disconnect and connect to this device when this button has been pressed
                            MainActivity.WantedDisconnect = true;
                            MainActivity.mService.disconnect();
                            // The same 10 ms poll, but once the old link is down it stops any scan
                            // and ConnectUITimer connects to the tapped device. The connect
                            // happens only after the disconnect has completed.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!MainActivity.DeviceConnected_flg) {
                                        Log.e(TAG, "Disconnect succeed");

                                        // connect after disconnect succeeded
                                        MainActivity.connectReceiverMACaddress = deviceAddress;
                                        BluetoothScanEnable(false);

                                        final MainActivity mainActivity = (MainActivity) getActivity();
                                        connectUITimer = new ConnectUITimer();
                                        // The last argument is false because this is a
                                        // user-started connect, unlike the onResume path, which
                                        // passes loadConfig while it is still true.
                                        connectUITimer.startUIConnectTimer(mainActivity, MainActivity.connectReceiverMACaddress, getActivity(), false);

                                        // stop polling
                                        handler.removeCallbacks(this);
                                    }
                                    else {
                                        handler.postDelayed(this, 10);
                                    }
                                }
                            }, 10);
                        } else {
                            // connect to a device when this button has been pressed
                            Log.e(TAG, "Connect");
                            // connect immediately to MainActivity.connectReceiverMACaddress String
                            MainActivity.connectReceiverMACaddress = deviceAddress;
                            // Not connected to anything, so the connection starts at once after
                            // any scan is stopped.
                            BluetoothScanEnable(false);

                            final MainActivity mainActivity = (MainActivity) getActivity();
                            connectUITimer = new ConnectUITimer();
                            connectUITimer.startUIConnectTimer(mainActivity, MainActivity.connectReceiverMACaddress, getActivity(), false);
                        }
                    }
                    break;
                case R.id.card_view_row_linear:
                    // A tap on the body of the card opens the rename, remove and information sheet
                    // for that row.
                    showBottomSheetDialog(position);
                    break;
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    // Callbacks from the BluetoothDataObject interface
    @Override
    public void onError(int ERROR_TYPE) {
        // %02X prints the error code as two-digit uppercase hex; for example, 10 is logged as 0A.
        Log.e(TAG, "error: " + String.format("%02X", ERROR_TYPE));
        // dialogPresenting keeps a second error sheet from opening over one already shown.
        if (!ErrorActivity.dialogPresenting) {
            // Show bottomsheetdialog for errors
            ErrorActivity.showErrorBottomSheet(ERROR_TYPE, getActivity());
        }
    }

    /**
     * No action: this screen has nothing to update for these callbacks.
     */
    @Override
    public void onEEPROMdataChanged() {

    }

    @Override
    public void onExecuterdataChanged() {

    }

    @Override
    public void itemAddedToList(ScanResult result) {
        // Only keep devices whose scan record carries "ICP" at bytes 10..12
        if (result.getScanRecord() == null) {
            return;
        }
        byte[] pkt = result.getScanRecord().getBytes();
        // length > 12 makes sure index 12 exists, so a 12-byte record is rejected before any byte
        // is read. A device that is already in the list is added again as a separate entry.
        if (pkt != null && pkt.length > 12 && pkt[10] == (byte)'I' && pkt[11] == (byte)'C' && pkt[12] == (byte)'P') {
            MainActivity.bluetoothScanResultList.add(result);
            // Notify the adapter need to know data change properly
            mAdapter.notifyDataSetChanged();
            Log.d(TAG, "itemAddedToList");
        }
    }

    @Override
    public void removeItemFromList(ScanResult result) {
        // Removes only the first entry whose device address matches. The loop breaks right after
        // the remove, so iteration does not continue over the changed list.
        for (ScanResult scanResult : MainActivity.bluetoothScanResultList) {
            String addressJustAdded = result.getDevice().getAddress();
            if (scanResult .getDevice().getAddress().equals(addressJustAdded)) {
                MainActivity.bluetoothScanResultList.remove(scanResult);
                // Notify the adapter need to know data change properly
                mAdapter.notifyDataSetChanged();
                Log.d(TAG, "removeItemFromList");
                break;
            }
        }
    }
}
