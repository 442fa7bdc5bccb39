/*
 * Lists nearby Bluetooth LE receivers that the user can add, and leaves out those already stored
 * in MainActivity.db. onCreate sets up the list, starts refreshItems, collects the stored MAC
 * addresses, and closes with a dialog when the database is full. refreshItems checks Bluetooth,
 * then the GPS provider, then fine-location permission, and shows an ErrorActivity bottom sheet
 * for the first check that fails; otherwise it starts a timed scan through BluetoothScanEnable.
 * While resumed, the activity registers itself as MainActivity.bluetoothScanItemFound.
 * itemAddedToList and removeItemFromList then edit the shared
 * MainActivity.bluetoothScanResultList, which the static addReceivermAdapter displays. onPause
 * unregisters the activity and stops a running scan.
 */
package com.alnenix.icarusblueplus.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alnenix.icarusblueplus.BluetoothScan.BluetoothLEScanAdapter;
import com.alnenix.icarusblueplus.BluetoothScan.BluetoothScanItemFound;
import com.alnenix.icarusblueplus.BluetoothScan.ScanningAdapter;
import com.alnenix.icarusblueplus.Database.Receiver;
import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.PermissionUtils;
import com.alnenix.icarusblueplus.onBoarding.OnBoardingActivity;
import com.alnenix.icarusblueplus.other.AddReceiverRecyclerViewAdapter;
import com.alnenix.icarusblueplus.other.HeaderDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddReceiverActivity extends MyBaseActivity
        implements BluetoothScanItemFound {

    private final String TAG = AddReceiverActivity.class.getSimpleName();
    /**
     * Scan length in milliseconds: 30000 ms is 30 seconds, measured from each start in
     * BluetoothScanEnable until the delayed stop runs.
     */
    private static final long SCAN_PERIOD = 30000L;
    /**
     * Static, so it can be reached from outside this instance; each onCreate replaces it with a
     * new adapter bound to the shared scan result list.
     */
    public static RecyclerView.Adapter addReceivermAdapter;
    /**
     * onCreate compares the stored receiver count against this: with 24 or more stored, the limit
     * dialog is shown and its button closes the activity.
     */
    private static final int MaxNumberDevices = 24;
    private TextView HeaderText;
    private SwipeRefreshLayout mSwipeRefreshLayout1;
    private static final String PARAM_UUID = "param_uuid";
    /**
     * True from a scan start until the delayed stop, an explicit stop, or onPause. refreshItems
     * checks it so that a pull-to-refresh during a scan does not restart the scan.
     */
    private boolean mScanning;
    private ScanningAdapter mScanningAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private final Handler mHandler = new Handler();
    private static final int REQUEST_ACCESS_FINE_LOCATION_PERMISSION = 2;
    private final int REQUEST_ENABLE_BT = 1;
    private ParcelUuid mUuid;
    private Map<String, Integer> devRssiValues;
    private int NumberOfDevicesinDB = 0;
    /**
     * MAC addresses of stored receivers, filled once in onCreate; itemAddedToList drops scan
     * results whose address is in here.
     */
    private String[] MACaddressArrayList;
    LocationManager locationManager;
    /**
     * Updated on each refreshItems; keeps its previous value if there is no LocationManager or if
     * the provider query throws.
     */
    private boolean gps_enabled = false;
    private BottomSheetDialog permissionDialog;
    private AlertDialog permissionAlertDialog;
    /*-----------------*/
    /*    onCreate     */
    /*-----------------*/
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //change theme to dark theme, before the layout is inflated so that its views take it
        if (MainActivity.DarkTheme_Active) {
            this.setTheme(R.style.DarkTheme);
        } else {
            this.setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_add_receiver);
        // May be null on devices without Bluetooth; in that case only a toast is shown and
        // MainActivity.mBluetoothAdapter is not set here.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final Bundle intentExtras = getIntent().getExtras();
        Intent onboardingIntent = new Intent(this, OnBoardingActivity.class);

        // change language.
        String lang_chk = Locale.getDefault().getLanguage();
        // Only when the default language differs from MainActivity.Language_active: the
        // process-wide default locale is changed and the base context's resources are updated with
        // it.
        if (!lang_chk.equals(MainActivity.Language_active)) {
            Locale locale = new Locale(MainActivity.Language_active);
            final Configuration configuration = new Configuration();
            Locale.setDefault(locale);
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_receiver_toolbar_title);

        // mUuid is set only when the launching intent carries PARAM_UUID; otherwise it stays null.
        if (intentExtras != null && intentExtras.containsKey(PARAM_UUID)) {
            mUuid = intentExtras.getParcelable(PARAM_UUID);
        }

        mScanningAdapter = new BluetoothLEScanAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.add_receiver_recycler_view);
        mRecyclerView.setHasFixedSize(false);

        // use a linear layout manager since the cards are vertically scrollable
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // create an empty adapter and add it to the recycler view
        addReceivermAdapter = new AddReceiverRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(addReceivermAdapter);
        mSwipeRefreshLayout1 = findViewById(R.id.addreceiver_swipeRefreshLayout);
        mRecyclerView.setEnabled(true);
        HeaderText = findViewById(R.id.textHeader);
        mSwipeRefreshLayout1.setEnabled(true);
        // Pull-to-refresh reruns the same checks and scan start as the first call below.
        mSwipeRefreshLayout1.setOnRefreshListener(
                () -> {
                    refreshItems();
                });
        // Checks if Bluetooth is supported on the device.
        if (bluetoothManager == null) {
            Toast.makeText(this, R.string.bluetooth_not_available, Toast.LENGTH_LONG).show();
        } else {
            // Stored in MainActivity's static field, which refreshItems and BluetoothScanEnable
            // read later.
            MainActivity.mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        devRssiValues = new HashMap<>();
        // Runs the checks right away, so a scan can start without the user pulling to refresh.
        refreshItems();
        // Check size of DB and see if it is not ful
        boolean user_first_time = false; // holds true if this is the first time the user is using the app
        // The loop below indexes the list from getAllReceivers with this count, so it expects that
        // list to hold at least this many receivers.
        NumberOfDevicesinDB = MainActivity.db.getReceiverCount();
        MACaddressArrayList = new String[NumberOfDevicesinDB];
        List<Receiver> storedReceivers = MainActivity.db.getAllReceivers();
        for (int i = 0; i < NumberOfDevicesinDB; i++) {
            MACaddressArrayList[i] = storedReceivers.get(i).getMACaddress();
        }
        // For example, 24 stored receivers reach the limit, and only the dialog's button leaves
        // the activity.
        if (NumberOfDevicesinDB >= MaxNumberDevices) {
            MaxNumberOfDevices();
        }
        // tests if user has been on this activity before via shared preferences
        String readUser = Functions.readSharedSetting(AddReceiverActivity.this, "user_first_time", "true");
        user_first_time = Boolean.parseBoolean(readUser);

        // Code to run onboarding screen if first time app is used.
        onboardingIntent.putExtra("user_first_time", user_first_time);
        // Onboarding starts only for a first-time user; this activity does not write the setting
        // back.
        if (user_first_time) {
            startActivity(onboardingIntent);
        }

    }

    /*------------------*/
    /*     Go back      */
    /*------------------*/
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /*----------------------*/
    /*   When App resumes   */
    /*----------------------*/
    @Override
    public void onResume() {
        super.onResume();
        // From here on, scan callbacks delivered through MainActivity reach this activity's list
        // methods.
        MainActivity.bluetoothScanItemFound = this;

    }

    /**
     * check if permission has been granted
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {

        switch (requestCode) {
            case REQUEST_ACCESS_FINE_LOCATION_PERMISSION: {
                // Records the status only when a result exists and the first permission was
                // denied; an empty grantResults, as from a cancelled request, records nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.setShouldShowStatus(this, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        }
    }

    /*----------------------*/
    /*   When App pauses    */
    /*----------------------*/
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering first keeps callbacks that arrive after the pause from changing this
        // activity's list; a running scan is then stopped.
        MainActivity.bluetoothScanItemFound = null;
        if (mScanning) {
            BluetoothScanEnable(false);
        }
    } // end onPause()

    /**
     * Touching outside does not close this dialog, so the negative button, which finishes the
     * activity, is the way out.
     */
    private void MaxNumberOfDevices() {
        // if the maximum number of receivers is already stored in the database.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.add_receiver_max_devices_title));
        alertDialog.setMessage(getResources().getString(R.string.add_receiver_max_devices_message));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.add_receiver_max_devices_neg_btn),
                (dialog, which) -> {
                    finish();
                }
        );
        alertDialog.show();
    }

    /**
     * The negative button opens this app's details page in the system settings; the positive
     * button only dismisses. The null check covers the dialog already having been cleared.
     */
    private void displayNeverAskAgainDialog() {
        permissionAlertDialog = new AlertDialog.Builder(this).create();
        permissionAlertDialog.setTitle(R.string.permission_fine_location_title);
        permissionAlertDialog.setMessage(getResources().getString(R.string.permission_fine_location_message));
        permissionAlertDialog.setCanceledOnTouchOutside(false);
        permissionAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.permission_fine_location_neg_btn),
                (dialog, which) -> {
                    permissionAlertDialog.dismiss();
                    permissionAlertDialog = null;
                    Intent intent = new Intent()
                            .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
        );
        permissionAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.permission_fine_location_pos_btn),
                (dialog, which) -> {
                    if (permissionAlertDialog != null) {
                        permissionAlertDialog.dismiss();
                        permissionAlertDialog = null;
                    }
                });
        permissionAlertDialog.show();
    }

    /**
     * Uses locationManager, which refreshItems assigns, so refreshItems must have run before a
     * button here is pressed.
     */
    public void showPermissionBottomSheet() {
        View permissionView = getLayoutInflater().inflate(R.layout.permission_bottomsheet, null);
        TextView permissionErrorMessage = (TextView) permissionView.findViewById(R.id.permission_textView);
        Button enableBtn = (Button) permissionView.findViewById(R.id.permisstion_button_enable);
        Button moreBtn = permissionView.findViewById(R.id.permisstion_button_more);


        permissionDialog = new BottomSheetDialog(this);
        permissionErrorMessage.setText("Location disabled.");

        //when enable button is click the user is sent straight to the phone settings and can turn on location
        enableBtn.setOnClickListener(
                view -> {
                    // Both checks can pass, so app settings and location settings may both be
                    // opened, one after the other.
                    if (ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        Intent permissionintent = new Intent()
                                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", getPackageName(), null));
                        permissionintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(permissionintent);

                    }
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Intent intent_gps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent_gps);
                    }
                    // Clearing the field lets refreshItems show the location sheet again on a
                    // later refresh.
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
        );
        // The info dialog's positive button opens the location settings only if the GPS provider
        // is still off when it is pressed.
        moreBtn.setOnClickListener(
                view -> {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(R.string.permission_gps_location_info_title);
                    alertDialog.setMessage(getResources().getString(R.string.permission_gps_location_info_message));
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.permission_gps_location_info_neg_btn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            }
                    );
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.permission_gps_location_info_pos_btn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                        Intent intent_gps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent_gps);
                                    }
                                }
                            });

                    alertDialog.show();

                });


        permissionDialog.setContentView(permissionView);
        permissionDialog.show();
    }

    /**
     * The checks are chained, so only the first failing condition produces a prompt, and a scan
     * starts only when all of them pass.
     */
    void refreshItems() {
        // The spinner is stopped first and is turned back on only in the branch that scans.
        mSwipeRefreshLayout1.setRefreshing(false);
        //chack GPS location
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                String ExceptionError = "Line: " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "    info: " + e.getMessage();
                Log.e(TAG, ExceptionError);
            }
        }
        //check permission and bluetooth
        if (MainActivity.mBluetoothAdapter == null) {
            // No Bluetooth on this phone: onCreate has shown that it is not available.
            mSwipeRefreshLayout1.setRefreshing(false);
        } else if (!MainActivity.mBluetoothAdapter.isEnabled()) {
            ErrorActivity.showPermissionBottomSheet(ErrorActivity.REQUEST_ENABLE_BT, this);
        } else if (!gps_enabled ) {
            // show the location bottom sheet once
            if (permissionDialog == null) {
                ErrorActivity.showPermissionBottomSheet(ErrorActivity.REQUEST_ACCESS_FINE_LOCATION_PERMISSION, this);
            }
        } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ErrorActivity.showPermissionBottomSheet(ErrorActivity.REQUEST_ACCESS_FINE_LOCATION_PERMISSION, this);
        } else {
            mSwipeRefreshLayout1.setRefreshing(true);
            // The header decoration is added only when none exists; the delayed stop removes it,
            // so the next successful refresh adds it again.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(
                        HeaderDecoration.with(mRecyclerView)
                                .inflate(R.layout.recyclerview_header)
                                .parallax(1f)
                                .dropShadowDp(1)
                                .build());
            }
            // reset the scan
            if (!mScanning) {
                BluetoothScanEnable(true);
                mSwipeRefreshLayout1.setRefreshing(true);
                HeaderText.setVisibility(View.VISIBLE);
                HeaderText.setText(R.string.add_receiver_search_receivers);
            }
        }
    }

    /**
     * Clears the shared result list for both start and stop, then does nothing more if Bluetooth
     * is off. The isEnabled call needs MainActivity.mBluetoothAdapter to be non-null; refreshItems
     * reaches this only after its null check, and onPause only when a scan was started.
     */
    private void BluetoothScanEnable(final Boolean _enable) {
        MainActivity.bluetoothScanResultList.clear();
        Log.d(TAG, "BluetoothScanEnable: " + _enable);
        if (MainActivity.mBluetoothAdapter.isEnabled() == true) {
            if (_enable) {

                List<String> scanFor = new ArrayList<String>();
                scanFor.add(UartService.RX_SERVICE_UUID.toString());
                // The single RX service UUID is passed as a one-element array, so the scan is for
                // that service.
                String[] UUIDs = scanFor.toArray(new String[1]);
                // Stops scanning after a pre-defined scan period. The pending end of an earlier
                // scan is dropped first, so it cannot end this one early.
                mHandler.removeCallbacksAndMessages(null);
                // After SCAN_PERIOD the scan stops, the spinner and header are cleared, and the
                // first item decoration, the header added by refreshItems, is removed.
                mHandler.postDelayed(
                        () -> {
                            mScanning = false;
                            mScanningAdapter.stopScanning();
                            mSwipeRefreshLayout1.setRefreshing(false);
                            HeaderText.setText("Press & hold to edit receiver. Drag down to refresh.");
                            addReceivermAdapter.notifyDataSetChanged();
                            // remove header
                            if (mRecyclerView.getItemDecorationCount() > 0) {
                                mRecyclerView.removeItemDecorationAt(0);
                            }
                            HeaderText.setVisibility(View.INVISIBLE);
                            addReceivermAdapter.notifyDataSetChanged();
                        },
                        SCAN_PERIOD);
                // The flag is set before the scan starts, so a refresh during this scan goes to
                // the no-restart path.
                mScanning = true;
                mScanningAdapter.startScanning(UUIDs); // scan for UUIDs
            } else {
                // This branch does not remove the posted delayed stop, so it still runs at the end
                // of the period.
                mScanning = false;
                mScanningAdapter.stopScanning();
                HeaderText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void itemAddedToList(ScanResult result) {
        // Reads raw advertisement bytes by fixed index, so a record shorter than these indexes
        // throws.
        byte[] scanData = result.getScanRecord().getBytes();
        // Only records that carry this marker and the app's brand id, of receivers not stored yet,
        // are listed. All other results are dropped without notice.
        if (scanData[10] == 80 && scanData[11] == 65 && scanData[12] == 82) { // if new device found with "PAR"
            // get brand id from scan
            String bid = String.valueOf(Functions.ArrayToInteger(scanData, 2, 19));
            String output_bid = getResources().getString(R.string.app_brand_id);
            // check we have the correct brand id.
            if (Integer.parseInt(bid) == Integer.parseInt(output_bid) && !Arrays.asList(MACaddressArrayList).contains(result.getDevice().getAddress())) {
                // add the matching receiver to the scan results
                MainActivity.bluetoothScanResultList.add(result);
                addReceivermAdapter.notifyDataSetChanged();
                Log.d(TAG, "itemAddedToList");
            }
        }

    }

    @Override
    public void removeItemFromList(ScanResult result) {
        // remove the device with the same address from the scan results
        for (ScanResult curItemScanned : MainActivity.bluetoothScanResultList) {
            final String resultAddress = result.getDevice().getAddress();
            final String itemAddress = curItemScanned.getDevice().getAddress();
            if (itemAddress.equals(resultAddress)) {
                MainActivity.bluetoothScanResultList.remove(curItemScanned);
                addReceivermAdapter.notifyDataSetChanged();
                Log.d(TAG, "removeItemFromList");
                break;
            }

        }
    }
}
