/*
 * Runs the startup screen: it applies the saved app language, then checks in turn for Bluetooth LE
 * support, Bluetooth being on, fine-location permission, the location provider and a disclaimer,
 * and only then starts a timed progress bar and a short BLE scan. Scan hits arrive through the
 * BluetoothScanItemFound callbacks and go into MainActivity's static result list. That list sits
 * beside the static adapter, database and receiver list, which this activity also fills. Once the
 * timer reaches 20 ticks (about two seconds), the saved receiver count and the scan results decide
 * which extra MainActivity gets before this screen finishes. onPause stops the scan and the timer,
 * and onResume runs the checks again.
 */
package com.alnenix.icarusblueplus.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alnenix.icarusblueplus.BluetoothScan.BluetoothLEScanAdapter;
import com.alnenix.icarusblueplus.BluetoothScan.BluetoothScanItemFound;
import com.alnenix.icarusblueplus.BluetoothScan.ScanningAdapter;
import com.alnenix.icarusblueplus.Database.SQLiteDBHelper;
import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads and writes several MainActivity statics (adapter, database, receivers, result list,
 * callback, connected position); these must be set up before the timer's first decision, which
 * onCreate and populateList do.
 */
@SuppressLint("NewApi")
public class StartupActivity extends AppCompatActivity implements BluetoothScanItemFound {

    /**
     * Scan length in milliseconds. The timer's first decision comes after a 100 ms delay plus 20
     * ticks of 100 ms, about 2.1 s, just after this period ends.
     */
    private final static long SCAN_PERIOD = 2000;
    /**
     * Built while the activity is constructed on the main thread, so the delayed scan stop runs on
     * the main looper.
     */
    private final Handler mHandler = new Handler();
    private final String TAG = StartupActivity.class.getSimpleName();
    private ProgressBar ProgressBar;
    private TextView StatustextView;
    private LocationManager locationManager;
    private AlertDialog.Builder disclaimerDialog;
    private ScanningAdapter mScanningAdapter;
    private boolean mScanning;

    private final int REQUEST_ENABLE_BT = 1;
    private final int REQUEST_ACCESS_COARSE_LOCATION_PERMISSION = 1;
    private final int REQUEST_ACCESS_FINE_LOCATION_PERMISSION = 2;
    private final int REQUEST_BLUETOOTH_PERMISSION = 3;
    private final int REQUEST_TELEPHONY_PERMISSION = 4;
    private final int REQUEST_WRITE_EXTERNAL_STORAGE = 5;
    private final int REQUEST_PERMISSION = 2;
    private ServiceConnection onService = null;
    /**
     * Stays null until the first navigation to MainActivity. Every branch checks it, so
     * MainActivity is started once even when several conditions match in the same tick.
     */
    private Intent MyIntent = null;
    /**
     * Last step count passed to setProgressMax; the bar itself holds 100 times this value.
     */
    private int ProgressMaxValue = 0;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Counts 100 ms ticks since startTimer reset it; the decisions in the timer task are keyed to
     * 20 and 30.
     */
    private int Timer_value = 0;
    private int Timer_Step = 0;
    private boolean TimerRunning_flg;
    /**
     * Set once the disclaimer is accepted or skipped; onResume uses it to restart the timer and
     * the scan after a pause.
     */
    private boolean disclaimerAccepted_flg = false;
    private boolean gps_enabled = false;
    /**
     * Set when the user refuses the Bluetooth enable prompt, so later resumes do not ask again.
     */
    private boolean bluetoothEnableChecked = false;
    private Map<String, Integer> devRssiValues;
    private boolean disclaimerDontShow = false;

    /**
     * Sets up language, layout, the shared adapter, scanner, result list and database; the
     * permission and disclaimer chain starts in onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        Intent mainIntent = getIntent();

        Boolean dont_start_MainActivity = false;
        // Finishing before setContentView means this instance does no layout or Bluetooth setup at
        // all.
        if ((mainIntent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front and not created,
            // Thus finishing this will get us to the last viewed activity
            dont_start_MainActivity = true;
        }

        if (dont_start_MainActivity) {
            finish();
            return;
        }

        // Read with "" as the default; an empty result means no language has been chosen yet.
        String savedLanguage = String.valueOf(Functions.readSharedSetting(this, MainActivity.savedLanguage, ""));
        if (savedLanguage.equals("")) {
            String defaultLang = Locale.getDefault().getLanguage();

            String activeLanguage;
            // Only Dutch and German system languages map to their own entries; every other
            // language, English included, gets English.
            switch (defaultLang) {
                case "nl":
                    activeLanguage = ChangeLanguageActivity.Language.Netherlands.getCountryCode();
                    break;

                case "de":
                    activeLanguage = ChangeLanguageActivity.Language.Germany.getCountryCode();
                    break;

                case "en":
                default:
                    activeLanguage = ChangeLanguageActivity.Language.English.getCountryCode();
                    break;
            }

            // On this first run the code is only saved: Language_active and the resource locale
            // stay unchanged here, and the saved code is applied through the else branch on a
            // later start.
            Functions.saveSharedSetting(this, MainActivity.savedLanguage, activeLanguage);
        } else {
            MainActivity.Language_active = savedLanguage;
            // Applied before setContentView so the layout and the status string below resolve with
            // the saved locale.
            setAppLocale(MainActivity.Language_active);
        }

        setContentView(R.layout.activity_startup);
        ProgressBar = findViewById(R.id.startupProgress);
        StatustextView = findViewById(R.id.StatustextView);
        StatustextView.setText(R.string.startup_searching_receivers);

        // Initializes a Bluetooth adapter.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Kept in MainActivity's static field; later code in this activity uses it without null
        // checks, relying on the exit below.
        MainActivity.mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (MainActivity.mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.bluetooth_not_available, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The scanner used by BluetoothScanEnable. The shared result list is replaced with an
        // empty one each time this activity is created.
        mScanningAdapter = new BluetoothLEScanAdapter();
        MainActivity.bluetoothScanResultList = new ArrayList<>();

        devRssiValues = new HashMap<>();

        // The database helper is shared and created only once; a helper left from an earlier
        // creation is reused.
        if (MainActivity.db == null) {
            MainActivity.db = new SQLiteDBHelper(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent()");
    }

    /**
     * Common continuation after the disclaimer: the timer starts (ignored if already running), and
     * populateList loads the receivers and starts the scan. onResume calls it again after each
     * pause because onPause stops both.
     */
    private void disclaimerAccepted() {
        disclaimerAccepted_flg = true;
        startTimer();
        populateList();
    }

    /**
     * Shows the disclaimer unless "dont_show_disclaimer" was saved as "true", in which case it
     * goes straight to disclaimerAccepted. In that skip case disclaimerDialog stays null, so every
     * onResume calls this method again and restarts the timer and the scan.
     */
    private void createDisclaimer() {
        // parseBoolean treats any stored value other than "true" (ignoring case) as false.
        disclaimerDontShow = Boolean.parseBoolean(Functions.readSharedSetting(this, "dont_show_disclaimer", "false"));

        if (!disclaimerDontShow) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogLayout = inflater.inflate(R.layout.alertdialog_disclaimer, null);

            disclaimerDialog = new AlertDialog.Builder(this);
            TextView alertTitle = dialogLayout.findViewById(R.id.alert_disclaimer_title);
            TextView alertMessage = dialogLayout.findViewById(R.id.alert_disclaimer_message);
            final CheckBox dontShow_checkbox = dialogLayout.findViewById(R.id.checkBox_dont_show);
            disclaimerDialog.setView(dialogLayout);
            alertTitle.setText(R.string.disclaimer_title);
            alertMessage.setText(R.string.disclaimer_text);
            // Not cancelable, so the only exits are accept, which starts loading, or decline,
            // which finishes the activity.
            disclaimerDialog.setCancelable(false);
            disclaimerDialog.setPositiveButton(R.string.disclaimer_positiveBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The bar's maximum is set to 30 steps (3000 internal units) before the timer
                    // starts animating it.
                    setProgressMax(ProgressBar, 30);

                    disclaimerAccepted();

                    dialog.cancel();
                    dialog.dismiss();

                    // The don't-show choice is saved only on accept; declining leaves it unsaved,
                    // so the disclaimer appears again on the next start.
                    if (dontShow_checkbox.isChecked()) {
                        Functions.saveSharedSetting(StartupActivity.this, "dont_show_disclaimer", "true");
                    }
                }
            });

            disclaimerDialog.setNegativeButton(R.string.disclaimer_negativeBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            if (!disclaimerDontShow) {
                dontShow_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Only checking the box opens the confirmation. Its negative button
                        // unchecks the box, which calls this listener again with false and opens
                        // nothing. Its positive button sets the state that is already checked, so
                        // no new change event follows.
                        if (b) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(StartupActivity.this).create();
                            alertDialog.setTitle(getString(R.string.disclaimer_not_show_again_title));
                            alertDialog.setMessage(getString(R.string.disclaimer_not_show_again_message));
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.disclaimer_not_show_again_btn_neg), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dontShow_checkbox.setChecked(false);
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.disclaimer_not_show_again_btn_pos), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dontShow_checkbox.setChecked(true);
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    }
                });
            } else {
                dontShow_checkbox.setVisibility(View.GONE);
            }

            disclaimerDialog.show();
        } else {
            disclaimerAccepted();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "              onResume()");
        super.onResume();

        // Registers this activity for scan callbacks through the shared field; onPause clears it.
        MainActivity.bluetoothScanItemFound = this;

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            try {
                // Only recorded here; the GPS branch further down asks the provider again instead
                // of reading this flag.
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                Log.e(TAG, "Line: " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "    info: " + e.getMessage());
            }
        }

        // The checks below stop at the first step that needs the user: BLE support, Bluetooth on,
        // fine-location permission, location provider on, then the disclaimer.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            new AlertDialog.Builder(StartupActivity.this)
                    .setMessage("")
                    .setTitle("The Bluetooth type of this device is not supported.")
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Log.d(TAG, "                            Bluetooth versie niet OK");
                                    finish();

                                    // finishAffinity also closes the activities below this one in
                                    // the same task.
                                    finishAffinity();
                                }
                            }).create().show();
        } else {

            /* Check if Bluetooth is enabled */
            if (!MainActivity.mBluetoothAdapter.isEnabled() && !bluetoothEnableChecked) {
                // Asked only while bluetoothEnableChecked is false. After one refusal, later
                // resumes go straight to the permission step with Bluetooth still off.
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The answer arrives in onActivityResult, and onResume runs again afterwards, so
                // the chain continues from the top.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                // The permission step comes before the GPS and disclaimer steps, so neither runs
                // until fine location is granted or the never-ask dialog is dismissed.
                if (ContextCompat.checkSelfPermission(StartupActivity.this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    /* ACCESS_FINE_LOCATION is required for scanning. */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        /* Check if the permission is set to Never Ask Again */
                        if (PermissionUtils.neverAskAgainSelected(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // Used when PermissionUtils reports that the system prompt will no
                            // longer appear, so the user is offered the app settings instead of a
                            // request that would show nothing.
                            displayNeverAskAgainDialog();
                        } else {
                            /* No Permission has been given yet */
                            ActivityCompat
                                    .requestPermissions(
                                            StartupActivity.this,
                                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                            REQUEST_ACCESS_FINE_LOCATION_PERMISSION);
                        }
                    }
                } else {
                    /* Check if GPS is enabled */
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                        // Only reached with the permission granted. The provider is asked again
                        // here, since the user may have changed it in settings between resumes.
                        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
                        alertDialog.setTitle(R.string.permission_gps_location_title);
                        alertDialog.setMessage(getResources().getString(R.string.permission_gps_location_message));
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.permission_gps_location_neg_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();

                                // Declining still continues to the disclaimer, so the scan goes
                                // ahead with the location provider off.
                                if (disclaimerDialog == null) {
                                    createDisclaimer();
                                }
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.permission_gps_location_pos_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();

                                // Returning from the settings screen triggers onResume, which runs
                                // this check again.
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                        alertDialog.show();

                    } else {
                        // disclaimerDialog is non-null only after the dialog has been built, so
                        // later resumes do not show it again and only restart the loading when it
                        // was accepted.
                        if (disclaimerDialog == null) {
                            createDisclaimer();
                        } else if (disclaimerAccepted_flg) {
                            // onPause stopped the timer and the scan after the disclaimer was
                            // accepted, so they start again here.
                            disclaimerAccepted();
                        }
                    }
                }
            }
        }
    }

    /**
     * The negative button opens this app's system details page, where the permission can be
     * granted by hand; the next onResume checks it again. The positive button continues to the
     * disclaimer without the permission.
     */
    private void displayNeverAskAgainDialog() {
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.permission_fine_location_title);
        alertDialog.setMessage(getResources().getString(R.string.permission_fine_location_message));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.permission_fine_location_neg_btn), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  alertDialog.dismiss();

                  Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                  // Needed so the settings screen opens as its own task.
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  startActivity(intent);
              }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.permission_fine_location_pos_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

                if (disclaimerDialog == null) {
                    createDisclaimer();
                }
            }
        });

        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case REQUEST_ACCESS_FINE_LOCATION_PERMISSION:
                // An interrupted request delivers no results; the next onResume asks again.
                if (grantResults.length == 0) {
                    break;
                }
                // Only the first entry is read, matching the single permission requested in
                // onResume.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (disclaimerDialog == null) {
                        createDisclaimer();
                    }
                } else {
                    // On refusal nothing continues from here. The refusal is recorded with
                    // PermissionUtils, and the next onResume runs the permission check again.
                    PermissionUtils.setShouldShowStatus(this,android.Manifest.permission.ACCESS_FINE_LOCATION);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // Only a cancel is remembered. If Bluetooth was turned on, the following onResume
            // finds the adapter enabled anyway.
            if (resultCode == Activity.RESULT_CANCELED) {
                // User chose not to enable Bluetooth.
                bluetoothEnableChecked = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "              onPause()");

        // Stops the scan and the timer so no navigation happens while the activity is hidden;
        // onResume restarts both through disclaimerAccepted once the disclaimer has been accepted.
        BluetoothScanEnable(false);
        stoptimertask();

        MainActivity.bluetoothScanItemFound = null;
    }

    private void startTimer() {
        // The flag keeps a second resume from creating a second Timer while one runs;
        // stoptimertask clears it.
        if (TimerRunning_flg == false) {
            //set a new Timer
            timer = new Timer();

            //initialize the TimerTask's job
            initializeTimerTask();

            //schedule the timer, after the first 100ms the TimerTask will run every 100ms
            TimerRunning_flg = true;
            // Each start counts from zero again, so after a pause the full 20-tick wait repeats.
            Timer_value = 0;
            Timer_Step = 0;
            // Ticks fire on the Timer's own thread every 100 ms after a 100 ms delay; the task
            // only hands its work to the UI thread.
            timer.schedule(timerTask, 100, 100);
        }
    }

    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            // cancel drops future ticks, but a tick already posted with runOnUiThread can still
            // run; clearing the flag below makes such a tick do nothing.
            timer.cancel();
            timer = null;
        }

        TimerRunning_flg = false;
    }

    public void initializeTimerTask() {
        // Each tick moves the bar to Timer_value. From tick 20 on, it chooses how MainActivity
        // opens, based on the saved receiver count and the scan list.
        timerTask = new TimerTask() {
            public void run() {
                //run the timer step on the UI thread
                runOnUiThread(new Runnable() {
                    public void run() {

                        // This check is what turns ticks queued before stoptimertask into no-ops.
                        if (TimerRunning_flg == true) {
                            Log.d(TAG, "              StartupActivity: Timer_value = " + Timer_value + " Timer_Step = " + Timer_Step);

                            setProgressMax(ProgressBar, 30);

                            // The bar is animated to Timer_value steps; for example, tick 10
                            // animates to 1000 of 3000.
                            setProgressAnimate(ProgressBar, Timer_value);
                            // Tick 20 falls just after SCAN_PERIOD, so the scan has had its full
                            // time when the checks below run. Several checks can match in one
                            // tick, and MyIntent lets only the first one start MainActivity.
                            if (Timer_value >= 20) {
                                setProgressMax(ProgressBar, 30);

                                // With no saved receivers, MainActivity opens with
                                // GoToAddActivity, whatever the scan found.
                                if (MainActivity.db.getReceiverCount() == 0) {
                                    if (MyIntent == null) {
                                        MyIntent = new Intent(getApplicationContext(), MainActivity.class);
                                        MyIntent.putExtra("GoToAddActivity", true);
                                        startActivity(MyIntent);
                                    }

                                    Log.d(TAG, "Bluetooth device's found: " + MainActivity.bluetoothScanResultList.size() + " DBreceivers: " + MainActivity.db.getReceiverCount());

                                    Log.d(TAG, "GoToAddActivity");
                                    finish();
                                    stoptimertask();
                                }

                                // One saved receiver and exactly one hit with the same MAC
                                // address: MainActivity gets that address to connect to.
                                // get_Receiver(0) comes from the list populateList loaded.
                                if (MainActivity.db.getReceiverCount() == 1 && MainActivity.bluetoothScanResultList.size() == 1 && MainActivity.receivers.get_Receiver(0).getMACaddress().equals(MainActivity.bluetoothScanResultList.get(0).getDevice().getAddress())) {
                                    if (MyIntent == null) {
                                        MyIntent = new Intent(getApplicationContext(), MainActivity.class);
                                        MyIntent.putExtra("connectMACaddress", MainActivity.bluetoothScanResultList.get(0).getDevice().getAddress());
                                        startActivity(MyIntent);
                                    }

                                    Log.d(TAG, "Bluetooth device's found: " + MainActivity.bluetoothScanResultList.size() + " DBreceivers: " + MainActivity.db.getReceiverCount());

                                    Log.d(TAG, "deviceList:" + MainActivity.bluetoothScanResultList.get(0).getDevice().getAddress());
                                    MainActivity.ConnectedDevicePosition = 0;
                                    finish();
                                    stoptimertask();
                                }

                                // With one saved receiver and several hits, the list is searched
                                // for its address. Example: hits A, B, C and a saved B match at i
                                // = 1, and B's address is passed. finish does not leave the loop,
                                // so later matches only log because MyIntent is already set.
                                if (MainActivity.db.getReceiverCount() == 1 && MainActivity.bluetoothScanResultList.size() > 1) {
                                    for (int i = 0; i < MainActivity.bluetoothScanResultList.size(); i++) {
                                        if (MainActivity.receivers.get_Receiver(0).getMACaddress().equals(MainActivity.bluetoothScanResultList.get(i).getDevice().getAddress())) {
                                            if (MyIntent == null) {
                                                MyIntent = new Intent(getApplicationContext(), MainActivity.class);
                                                MyIntent.putExtra("connectMACaddress", MainActivity.bluetoothScanResultList.get(i).getDevice().getAddress());
                                                startActivity(MyIntent);
                                            }

                                            Log.d(TAG, "Bluetooth device's found: " + MainActivity.bluetoothScanResultList.size() + " DBreceivers: " + MainActivity.db.getReceiverCount());

                                            Log.d(TAG, "deviceList: " + MainActivity.bluetoothScanResultList.get(0).getDevice().getAddress());
                                            MainActivity.ConnectedDevicePosition = 0;
                                            stoptimertask();
                                            finish();
                                        }
                                    }
                                }

                                // More than one saved receiver goes to the device manager,
                                // whatever was found.
                                if (MainActivity.db.getReceiverCount() > 1) {
                                    if (MyIntent == null) {
                                        MyIntent = new Intent(getApplicationContext(), MainActivity.class);
                                        MyIntent.putExtra("GoToDeviceManager", true);
                                        startActivity(MyIntent);
                                    }

                                    Log.d(TAG, "Bluetooth device's found:" + MainActivity.bluetoothScanResultList.size() + " DBreceivers: " + MainActivity.db.getReceiverCount());
                                    stoptimertask();
                                    finish();
                                }

                                /* Als er geen toestellen zijn gevonden ga naar GoToDeviceManager */
                                if (MainActivity.db.getReceiverCount() >= 1 && MainActivity.bluetoothScanResultList.size() == 0) {
                                    if (MyIntent == null) {
                                        MyIntent = new Intent(getApplicationContext(), MainActivity.class);
                                        MyIntent.putExtra("GoToDeviceManager", true);
                                        startActivity(MyIntent);
                                    }

                                    Log.d(TAG, "Bluetooth device's found:" + MainActivity.bluetoothScanResultList.size() + " DBreceivers: " + MainActivity.db.getReceiverCount());
                                    stoptimertask();
                                    finish();
                                }

                                // Animates to the full maximum (30 × 100) so the bar looks
                                // complete before leaving.
                                setProgressAnimate(ProgressBar, ProgressMaxValue);

                                // Fallback at tick 30 (about 3 s): if no check above started
                                // MainActivity, it opens with GoToControlScreen. Example: one
                                // saved receiver and two hits with other addresses reach this
                                // point.
                                if (Timer_value >= 30) {
                                    if (MyIntent == null) {
                                        MyIntent = new Intent(getApplicationContext(), MainActivity.class);
                                        MyIntent.putExtra("GoToControlScreen", true);
                                        startActivity(MyIntent);
                                    }

                                    stoptimertask();
                                    finish();
                                }
                            }

                            // The cap keeps the counter from overflowing if ticks keep coming.
                            if (Timer_value < 9999999) {
                                Timer_value++;
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * The bar works in hundredths of a step so the animator moves smoothly; a max of 30 gives a
     * bar of 3000.
     */
    private void setProgressMax(ProgressBar pb, int max) {
        ProgressMaxValue = max;
        pb.setMax(max * 100);
    }

    private void setProgressAnimate(ProgressBar pb, int progressTo) {
        // Starts from the bar's current position, so an animation started on the next tick
        // continues from where the previous one had reached. 500 ms spans five ticks.
        ObjectAnimator animation = ObjectAnimator.ofInt(pb, "progress", pb.getProgress(), progressTo * 100);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Logs the device make, model and Android version and returns true; both branches of the
     * version test set the same value.
     */
    public boolean CheckLocationON() {
        String phoneManufact = Build.MANUFACTURER;
        String phoneModel = Build.MODEL;
        String versionRelease = Build.VERSION.RELEASE;
        int versionSDK = Build.VERSION.SDK_INT;

        Log.d(TAG, "manufacturer: " + phoneManufact + " \n"
                + " model: " + phoneModel + " \n"
                + " version: " + versionSDK + " \n"
                + " versionRelease: " + versionRelease);

        boolean ReturnValue = false;

        if (versionRelease.contains("6.0")) {
            ReturnValue = true;
        } else {
            ReturnValue = true;
        }

        Log.d(TAG, "              CheckLocationON   ReturnValue = " + ReturnValue);

        return ReturnValue;
    }

    /**
     * Reloads the receivers from the database right before the scan starts, so the tick-20 checks
     * compare the hits with the current receivers.
     */
    private void populateList() {
        /* Initialize device list container */
        Log.d(TAG, "populateList");
        devRssiValues = new HashMap<>();

        // Cleared first so a repeated call after a pause does not add the database rows twice.
        MainActivity.receivers.clear();

        /* Get all receivers from the Database and add to ReceiverList */
        MainActivity.receivers.getAllReceiversFromDB(this);

        BluetoothScanEnable(true);
    }

    private void BluetoothScanEnable(final boolean enable) {
        // Does nothing while Bluetooth is off, so after a refusal no scan runs and the result list
        // stays as it was.
        if (MainActivity.mBluetoothAdapter.isEnabled()) {
            if (enable) {

                // Old hits are dropped so each scan starts from an empty list.
                MainActivity.bluetoothScanResultList.clear();

                // Stops scanning after a pre-defined scan period.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main-thread handler SCAN_PERIOD ms after the start, ending
                        // the scan without any call from the timer.
                        mScanning = false;
                        mScanningAdapter.stopScanning();
                    }
                }, SCAN_PERIOD);

                mScanning = true;

                String serviceUUIDs[] = new String[1];
                // Filters the scan to devices advertising the UART RX service UUID, passed to the
                // adapter as a string.
                serviceUUIDs[0] = UartService.RX_SERVICE_UUID.toString();

                mScanningAdapter.startScanning(serviceUUIDs);
            } else {
                mScanning = false;
                mScanningAdapter.stopScanning();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, " onDestroy()");
    }

    @Override
    public void itemAddedToList(ScanResult result) {
        // Results without a scan record are ignored.
        if (result.getScanRecord() == null) {
            return;
        }

        byte[] scanRecord = result.getScanRecord().getBytes();

        // Accepts only advertisements whose raw bytes 10 to 12 are the ASCII letters I, C and P;
        // the length test keeps the index-12 read inside the array. Each accepted report is
        // appended, with no lookup for an earlier entry of the same device.
        if (scanRecord != null && scanRecord.length > 12
                && scanRecord[10] == 'I' && scanRecord[11] == 'C' && scanRecord[12] == 'P')
        {
            MainActivity.bluetoothScanResultList.add(result);

            Log.d(TAG, "itemAddedToList");
        }
    }

    /**
     * Lowercases the code, builds a Locale from it and writes it into the activity's resources
     * with updateConfiguration, so strings and layouts loaded afterwards use it.
     */
    private void setAppLocale(String localeCode){
        /* Change the Resources to the current locale */
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Below API 17, the public locale field is set instead of calling setLocale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            /* Change the Conf setLocale to the current locale */
            conf.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            conf.locale = new Locale(localeCode.toLowerCase());
        }
        res.updateConfiguration(conf, dm);
    }

    private void setLocale(Locale locale) {
        /* Change the Resources to the current locale */
        Resources r = getResources();
        // Same change, taken from a Locale object.
        Configuration conf = r.getConfiguration();
        DisplayMetrics dm = r.getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            /* Change the Conf setLocale to the current locale */
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
        }
        // Above API 24 it builds a configuration context from the application context instead of
        // updating these resources.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            /* Creates a context with the changed configuration */
            getApplicationContext().createConfigurationContext(conf);
        } else {
            r.updateConfiguration(conf, dm);
        }
    }

    @Override
    public void removeItemFromList(ScanResult result) {
        // ArrayList.remove matches by equals and removes the first equal entry; nothing changes if
        // the result is absent.
        MainActivity.bluetoothScanResultList.remove(result);
        Log.d(TAG, "removeItemFromList");
    }
}
