/*
 * Builds the settings screen: a receiver list (factory reset, password settings, battery
 * monitoring, RSSI) and an app list (language, haptic feedback, dark theme) backed by two
 * adapters. On resume the fragment registers itself as MainActivity's data handler and reads two
 * configuration bytes from the connected receiver; these decide whether the receiver list is shown
 * and which rows are enabled. Receiver clicks first pass an optional password prompt whose
 * password is read from the receiver's EEPROM, then go to handleIntents. A factory reset runs as a
 * Handler loop: it polls a result byte until bit 6 or 7 is set, then re-reads the EEPROM in chunks
 * before reporting success. App switches persist their state through Functions.saveSharedSetting
 * as the strings "true" or "false".
 */
package com.alnenix.icarusblueplus.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.BatteryMonitoringActivity;
import com.alnenix.icarusblueplus.activity.ChangeLanguageActivity;
import com.alnenix.icarusblueplus.activity.ErrorActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.PasswordSettingsActivity;
import com.alnenix.icarusblueplus.activity.RSSIActivity;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;
import com.alnenix.icarusblueplus.interfaces.BluetoothSendTask;
import com.alnenix.icarusblueplus.other.ConnectConfigTimer;

import java.nio.charset.StandardCharsets;

public class SettingsFragment extends Fragment implements BluetoothDataObject, BluetoothSendTask {
    /**
     * Static so the static GeneralSettingsListAdapter can read them; onResume refreshes them only
     * while a device is connected, so they keep their last values otherwise.
     */
    public static boolean appDisableConfiguration,basicConfig;
    /**
     * Bit 0 follows the dark theme switch: set when it is turned on, cleared when it is turned
     * off; the other bits are left as they are.
     */
    public static int GeneralSettings_Active;
    /**
     * Non-null only while a factory-reset progress dialog exists; the reset flow checks it for
     * null before starting a new poll loop and nulls it whenever the dialog is dismissed.
     */
    private ProgressDialog progressBarDialog;
    /**
     * Runs the factory-reset poll loop on the thread that created it;
     * removeCallbacksAndMessages(null) on it is the only way the loop stops.
     */
    private Handler progressHandler;
    private AlertDialog progressResultDialog;
    /**
     * Keys used with Functions.readSharedSetting/saveSharedSetting; the stored values are the
     * strings "true" and "false".
     */
    public static String settingName_hapticfeedback="hapticfeedback";
    public static String settingName_debug="debug";
    /**
     * Chunk index for the EEPROM re-read after a reset; each chunk starts at
     * ConnectConfigTimer.NumberOfBytes_int times this value, and it returns to 0 when the re-read
     * ends.
     */
    public int NumberOfBytes_Multiply =0;

    private final String TAG = SettingsFragment.class.getSimpleName();

    private TextView mSubtitle1, mSubtitle2;
    private ListView mlistView1, mlistView2;

    private GeneralSettingsListAdapter mGeneralSettingsListAdapter = null;
    private DesignListAdapter mDesignListAdapter = null;
    private String languageToLoad = "";
    /**
     * Last value read back from the receiver's FactoryResetResult byte during polling.
     */
    private int factoryReset_value = 0;
    /**
     * Loaded in onResume from shared settings and used as the starting state of the app switches;
     * the switch listeners update them.
     */
    private boolean HapticFeedback_Active = false, debugModeActive=false;

    /**
     * False while the loop is still polling for the reset result; once bit 6 or 7 is seen it turns
     * true and the loop switches to the EEPROM re-read.
     */
    private boolean ResetDone=false;

    /**
     * Both parameters are ignored; the fragment gets an empty arguments bundle.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.fragment_appsettings, container, false);

        mlistView1 = (ListView) myView.findViewById(R.id.listView1);
        mlistView2 = (ListView) myView.findViewById(R.id.listView2);
        mSubtitle1 = (TextView) myView.findViewById(R.id.subTitle1);
        mSubtitle2 = (TextView) myView.findViewById(R.id.subTitle2);

        mSubtitle1.setText(R.string.settings_receiver_settings);
        mSubtitle2.setText(R.string.settings_app_settings);

        // Both adapters are created with the activity's inflater; DesignListAdapter is an inner
        // class so its switches can change this fragment's fields.
        mGeneralSettingsListAdapter = new GeneralSettingsListAdapter(getActivity().getLayoutInflater());
        mDesignListAdapter = new DesignListAdapter(getActivity().getLayoutInflater(), this.getContext());

        mlistView1.setAdapter(mGeneralSettingsListAdapter);
        mlistView2.setAdapter(mDesignListAdapter);

        // Clicks are forwarded with the row position, which the handlers map to actions by fixed
        // index matching the adapters' row order.
        mlistView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListviewItemClick_1(view, position, id);
            }
        });

        mlistView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListviewItemClick_2(view, position, id);
            }
        });

        return myView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment for receiver data and error callbacks while visible; onPause
        // clears the registration, so callbacks stop when the screen is not resumed.
        MainActivity.onReceiveddatahandler = this;
        languageToLoad = String.valueOf(Functions.readSharedSetting(getActivity(), MainActivity.savedLanguage, ""));

        // Both flags are cached values read with readNumber; a flag counts as set only when its
        // one-byte value is exactly 1, so 0, 2 or any other value clears it.
        if (MainActivity.DeviceConnected_flg == true) {
            if (MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Executer.getValue(), MainActivity.Executer.PLCAppIdentifier.getValue(), 1)==1) {
                basicConfig=true;
            } else {
                basicConfig=false;
            }
            if (MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(),MainActivity.AddressOffset.AppDisableConfigurationAddressOffset.getValue(),1)==1) {
                appDisableConfiguration=true;
            } else {
                appDisableConfiguration=false;
            }

        }
        Log.d(TAG,"basicConfig: "+basicConfig+" appDisableConfiguration: "+appDisableConfiguration);
        // The receiver list is shown only when connected, the receiver reports the basic
        // configuration and app configuration is not disabled; in every other case the list and
        // its subtitle are removed from layout with GONE.
        if ((MainActivity.DeviceConnected_flg==true) && basicConfig==true && appDisableConfiguration==false) {
            mlistView1.setVisibility(View.VISIBLE);
            mSubtitle1.setVisibility(View.VISIBLE);
        } else {
            mlistView1.setVisibility(View.GONE);
            mSubtitle1.setVisibility(View.GONE);
        }


        // Boolean.valueOf gives true only for the string "true" (any case), so a missing setting
        // falls back to "false" and reads as off.
        debugModeActive = Boolean.valueOf(Functions.readSharedSetting(getActivity(), settingName_debug,"false"));
        HapticFeedback_Active = Boolean.valueOf(Functions.readSharedSetting(getActivity(), settingName_hapticfeedback,"false"));
    }

    /**
     * Gate for every receiver-list click: nothing happens while disconnected, and when a password
     * is stored the user must enter it before handleIntents runs.
     */
    public void onListviewItemClick_1(View view, final int position, long id) {


        if (MainActivity.DeviceConnected_flg == true) {

            // Reads 16 bytes from the EEPROM password area of the connected receiver; byte 0 is
            // the length and the password characters follow from byte 1.
            byte[] ReceivedPassword_array = MainActivity.receivers.readArray(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(),MainActivity.AddressOffset.PasswordAddressOffset.getValue(), 16);

            // first byte holds the password length
            byte passwordLength = ReceivedPassword_array[0];
            final String ReceivedPassword;

            // A length of zero or less means no password is set, and the click goes straight to
            // handleIntents.
            if (passwordLength > 0) {
                StringBuilder passwordfromEEPROM = new StringBuilder();

                for (int i = 0; i < passwordLength && i + 1 < ReceivedPassword_array.length; i++) {
                    if (ReceivedPassword_array[i] != 0) {
                        passwordfromEEPROM.append((char) ReceivedPassword_array[i + 1]);
                    }
                }
                // The loop counts the stored bytes; they are decoded as the UTF-8 that the password screen writes.
                ReceivedPassword = new String(ReceivedPassword_array, 1, passwordfromEEPROM.length(), StandardCharsets.UTF_8);

                final View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_enterpassword, null, false);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setView(dialogLayout);
                final EditText PasswordEntered = (EditText) dialogLayout.findViewById(R.id.enter_password);

                alertDialog.setTitle(R.string.password_settings_password_activate_title);
                alertDialog.setMessage(R.string.password_settings_password_activate_message);

                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(R.string.password_settings_password_activate_posBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Exact, case-sensitive comparison with the decoded stored password; only
                        // a match runs the row's action with the original position and view.
                        if (ReceivedPassword.equals(PasswordEntered.getText().toString())) {

                            handleIntents(position, view);

                        } else {
                            AlertDialog.Builder helpDialog = new AlertDialog.Builder(getActivity());
                            helpDialog.setMessage(R.string.password_settings_password_incorrect_message);
                            helpDialog.setTitle(R.string.password_settings_password_incorrect_title);
                            helpDialog.setCancelable(true);
                            helpDialog.setPositiveButton(R.string.password_settings_password_incorrect_posBtn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hides the soft keyboard left open by the password field
                                    // before the error dialog closes.
                                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    dialog.cancel();
                                }
                            });
                            AlertDialog incorrectDialog = helpDialog.create();

                            incorrectDialog.show();
                        }
                    }
                });

                // The negative button only closes the dialog; the row's action is not run.
                alertDialog.setNegativeButton(R.string.password_settings_password_activate_negBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog ad = alertDialog.create();

                ad.show();

            } else {
                // No stored password, so the click acts at once.
                handleIntents(position, view);
            }
        }
    }

    /**
     * Maps a receiver-list row to its action; positions 0 to 2 also require basicConfig with
     * appDisableConfiguration off, while position 3 (RSSI) only needs the connection already
     * checked by the caller.
     */
    private void handleIntents(final int position, final View view) {

        // Factory reset is confirmed in a dialog first; closing it with the negative button or the
        // back key does nothing, and touching outside is ignored.
        if (position == 0 && basicConfig==true && appDisableConfiguration==false) {
            final AlertDialog builder = new AlertDialog.Builder(view.getContext()).create();
            builder.setTitle(R.string.settings_factory_reset_title);
            builder.setMessage(view.getContext().getString(R.string.settings_factory_reset_message));
            builder.setCanceledOnTouchOutside(false);

            builder.setButton(AlertDialog.BUTTON_NEGATIVE, view.getContext().getString(R.string.settings_factory_reset_neg_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    builder.dismiss();
                }
            });
            builder.setButton(AlertDialog.BUTTON_POSITIVE, view.getContext().getString(R.string.settings_factory_reset_pos_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    ((MainActivity) getActivity()).stopAsyncTimertask();

                    // Stops MainActivity's periodic timer above, then writes 1 to the BLE
                    // FactoryReset register to ask the receiver to reset; the timer restarts only
                    // when the user confirms a result dialog.
                    byte[] data = {0x01};
                    Functions.send_write_multi(MainActivity.Module.BLE.getValue(), MainActivity.BLE.FactoryReset.getValue(), 1, data);

                    Log.d(TAG, "Factory reset request");

                    // clear the stored reset result before polling it
                    byte[] ldata = {0};
                    // Clears the local copy of FactoryResetResult to 0 so that bits 6 or 7 left
                    // over from an earlier reset are not taken as this reset's outcome.
                    MainActivity.receivers.updateNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.BLE.getValue(), MainActivity.BLE.FactoryResetResult.getValue(), ldata,true);

                    // The whole poll setup sits inside this null check, so if a progress dialog
                    // from an earlier reset still exists, no second loop is started.
                    if (progressBarDialog == null) {
                        progressBarDialog = new ProgressDialog(getActivity());
                        progressHandler = new Handler();


                    progressBarDialog.setTitle(R.string.settings_factory_reset_resetting_message);

                    progressBarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressBarDialog.setCancelable(false);
                    progressBarDialog.setIndeterminate(true);



                        Runnable progressRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // Reposts itself every 50 ms before doing any work, so a later
                            // removeCallbacksAndMessages(null) in the same run also cancels this
                            // pending repost and ends the loop.
                            progressHandler.postDelayed(this, 50);

                            // Losing the connection ends the reset flow: the spinner closes and
                            // polling stops, with no result dialog and no timer restart from this
                            // path.
                            if (MainActivity.DeviceConnected_flg == false) {
                                if (progressBarDialog != null) {
                                    progressBarDialog.dismiss();
                                    progressBarDialog = null;
                                }

                                progressHandler.removeCallbacksAndMessages(null);
                            }

                            if (ResetDone == false) {
                                if (MainActivity.DeviceConnected_flg == true) {

                                    // A new read of the result byte is sent only when the send and
                                    // receive package counters are equal; otherwise this tick just
                                    // rereads the cached value.
                                    if (MainActivity.Send_Package_cnt == MainActivity.Receive_Package_cnt) {
                                        Functions.send_read_multi(MainActivity.Module.BLE.getValue(), MainActivity.BLE.FactoryResetResult.getValue(), 1);
                                    }

                                    // Reads the cached FactoryResetResult byte, which the read
                                    // requests above keep up to date.
                                    factoryReset_value = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.BLE.getValue(),MainActivity.BLE.FactoryResetResult.getValue(),1);
                                    Log.d(TAG,"factoryReset_value: "+factoryReset_value);
                                    // Bit 6 (0x40) is checked before bit 7 (0x80), so a value such
                                    // as 0xC0 takes this failure path; it shows the negative
                                    // result dialog, whose button restarts MainActivity's timer.
                                    if (Functions.checkBitPos(factoryReset_value, 6) == true) { //$40 (Bit6) in Eeprom settings fout bij data inlezen

                                        Log.d(TAG, "factoryreset NIET gelukt");

                                        if (progressBarDialog != null) {
                                            progressBarDialog.dismiss();
                                            progressBarDialog = null;
                                        }
                                        ResetDone = true;

                                        progressResultDialog = new AlertDialog.Builder(view.getContext()).create();
                                        progressResultDialog.setTitle(R.string.settings_factory_reset_resetting_result_neg);
                                        progressResultDialog.setButton(AlertDialog.BUTTON_POSITIVE, view.getContext().getString(R.string.settings_factory_reset_pos_btn), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        progressResultDialog.dismiss();
                                                        progressResultDialog = null;
                                                        ((MainActivity) getActivity()).startAsyncTimer();
                                                    }
                                                }
                                        );
                                        progressResultDialog.show();

                                    } else if (Functions.checkBitPos(factoryReset_value, 7) == true) {
                                        // Bit 7 alone, e.g. 0x80, means the reset went through:
                                        // the request register is written back to 0 and the loop
                                        // moves on to re-reading the EEPROM.
                                        Log.d(TAG, "factoryreset gelukt");
                                        ResetDone = true;

                                        byte[] data = {0};
                                        Functions.send_write_multi(MainActivity.Module.BLE.getValue(), MainActivity.BLE.FactoryReset.getValue(), 1, data);

                                    }
                                }
                            }

                            // After a result is seen, each tick at most requests one EEPROM chunk,
                            // and only when the package counters match, so chunks go out one at a
                            // time.
                            if (ResetDone == true) {
                                Log.d(TAG,"Send_Package_cnt: "+MainActivity.Send_Package_cnt+" Receive_Package_cnt: "+MainActivity.Receive_Package_cnt);
                                if (MainActivity.Send_Package_cnt == MainActivity.Receive_Package_cnt) {

                                    // Example: if NumberOfBytes_int were 100, chunks would start
                                    // at 0, 100, 200 and so on; the read at 2000 is still sent,
                                    // and only then does the check below end the loop.
                                    int offsetAddress = ConnectConfigTimer.NumberOfBytes_int * NumberOfBytes_Multiply;


                                    if (MainActivity.DeviceConnected_flg == true) {
                                        Functions.send_read_EEPROM(ConnectConfigTimer.NumberOfBytes_int, (offsetAddress));
                                        Log.d(TAG,"offsetAddress: "+offsetAddress);
                                    }


                                    NumberOfBytes_Multiply++;

                                    // Ends the re-read once the offset reaches 2000, and resets
                                    // ResetDone and the chunk index so a later factory reset
                                    // starts from a clean state.
                                    if (offsetAddress >= 2000) {
                                        progressHandler.removeCallbacksAndMessages(null);

                                        ResetDone = false;
                                        NumberOfBytes_Multiply = 0;


                                        // The success dialog appears only if the spinner is still
                                        // open; after the bit 6 path the spinner is already null,
                                        // so only the failure dialog is shown.
                                        if (progressBarDialog != null) {
                                            progressBarDialog.dismiss();
                                            progressBarDialog = null;

                                            // Confirming this dialog clears it and restarts
                                            // MainActivity's timer stopped at the start of the
                                            // reset.
                                            progressResultDialog = new AlertDialog.Builder(view.getContext()).create();
                                            progressResultDialog.setTitle(R.string.settings_factory_reset_resetting_result_pos);
                                            progressResultDialog.setButton(AlertDialog.BUTTON_POSITIVE, view.getContext().getString(R.string.settings_factory_reset_pos_btn), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    progressResultDialog.dismiss();
                                                    progressResultDialog = null;
                                                    ((MainActivity) getActivity()).startAsyncTimer();
                                                }
                                            });
                                            progressResultDialog.show();

                                        }

                                    }

                                }
                            }
                            Log.d(TAG,"ResetDone:"+ResetDone);
                        }
                    };

                    // The first poll runs one second after the reset request is written; the
                    // spinner is then shown and stays until the loop dismisses it.
                    progressHandler.postDelayed(progressRunnable, 1000); // first poll after one second
                    progressBarDialog.show();
                    }

                    // The confirmation dialog closes whether or not a new poll loop was started.
                    builder.dismiss();

                }
            });
            builder.show();
            }

        // Password settings open in their own activity; this and the battery row only act when the
        // receiver allows configuration.
        if (position == 1 && basicConfig==true && appDisableConfiguration==false) {
            Intent intent = new Intent(getActivity(), PasswordSettingsActivity.class);
            startActivity(intent);
        }

        if (position == 2 && basicConfig==true && appDisableConfiguration==false) {

            Intent intent = new Intent(getActivity(), BatteryMonitoringActivity.class);
            startActivity(intent);
        }
        // RSSI opens with no configuration check, matching its row, which is never disabled in the
        // adapter.
        if (position == 3 ) {

            Intent intent = new Intent(getActivity(), RSSIActivity.class);
            startActivity(intent);
        }



    }

    /**
     * App-list click handler; only the language row reacts to a click, while the switch rows act
     * through their own listeners.
     */
    public void onListviewItemClick_2(View view, int position, long id) {

        //position 0 = language

        if (position == 0) {
            MainActivity mainActivity = ((MainActivity) getActivity());
            Intent intent = new Intent(getActivity(), ChangeLanguageActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Undoes the registration made in onResume so receiver callbacks do not reach a paused
     * fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        MainActivity.onReceiveddatahandler = null;
    }

    /**
     * Empty, so EEPROM data updates need no action while this screen is shown, including the
     * chunks re-read after a reset.
     */
    @Override
    public void onEEPROMdataChanged() {

    }

    @Override
    public void onExecuterdataChanged() {

    }

    /**
     * Shows the error sheet only when none is already showing, so errors that repeat do not stack
     * bottom sheets.
     */
    @Override
    public void onError(int code) {
        // Logs the code as at least two uppercase hex digits, e.g. 10 logs as "0A".
        Log.e(TAG,"error: "+String.format("%02X",code));
        if (!ErrorActivity.dialogPresenting)
            ErrorActivity.showErrorBottomSheet(code, getActivity());
    }

    @Override
    public void onSendTaskFinished(int numbers) {

    }


    /**
     * Static, so it reads the fragment's static flags and MainActivity's state directly; it has
     * four fixed rows in the order that handleIntents expects.
     */
    private static class GeneralSettingsListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        static class ViewHolder {
            TextView textInListView;
            SwitchCompat switchCompat;
            ImageView imageInListView;
        }

        private View.OnTouchListener listener = null;

        GeneralSettingsListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            // Fixed row count: factory reset, password settings, battery monitoring, RSSI.
            return 4;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call, so convertView is never reused and each
            // row's state is rebuilt from the current flags.
            ViewHolder holder = new ViewHolder();

            if (position == 0) {
                convertView = mInflater.inflate(R.layout.listview_row, parent, false);
                holder.textInListView = (TextView) convertView.findViewById(R.id.title1);
                convertView.setTag(holder);
            }


            if ((position == 1) || (position == 2) || (position == 3)) {
                convertView = mInflater.inflate(R.layout.listview_row_image, parent, false);
                holder.textInListView = (TextView) convertView.findViewById(R.id.title3);
                holder.imageInListView = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            }
            if ((position == 5) ) {
                convertView = mInflater.inflate(R.layout.listview_row_image, parent, false);

                holder.textInListView = (TextView) convertView.findViewById(R.id.title3);
                holder.imageInListView = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            }
            // While disconnected the row text is disabled; while connected it is enabled only when
            // basicConfig is set and app configuration is not disabled, the same rule that
            // handleIntents enforces.
            if (position == 0) {
                holder.textInListView.setText(R.string.settings_factory_reset);
                holder.textInListView.setEnabled(MainActivity.DeviceConnected_flg);
                if (MainActivity.DeviceConnected_flg==true) {
                    holder.textInListView.setEnabled(basicConfig && !appDisableConfiguration);
                }
            }

            if (position == 1) {
                holder.textInListView.setText(R.string.settings_password_settings);
                holder.textInListView.setEnabled(MainActivity.DeviceConnected_flg);
                if (MainActivity.DeviceConnected_flg==true) {
                    holder.textInListView.setEnabled(basicConfig && !appDisableConfiguration);
                }
            }
            // Battery monitoring is enabled on basicConfig alone, without the connection or
            // disable checks used by rows 0 and 1.
            if (position == 2) {
                holder.textInListView.setText(R.string.settings_battery_monitoring);
                holder.textInListView.setEnabled(basicConfig);

            }

            // The RSSI row gets a fixed, untranslated label and is never disabled.
            if (position == 3) {
                holder.textInListView.setText("RSSI");

            }

            if (listener != null)
                convertView.setOnTouchListener(listener);

            return convertView;
        }
    }

    /**
     * Inner, not static, because its switch listeners write this fragment's fields and call
     * getActivity(); row 0 is the language entry and rows 1 and 2 are switches.
     */
    private class DesignListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        class ViewHolder {
            TextView textInListView;
            SwitchCompat switchCompat;
            ImageView imageInListView;
        }

        public class Holder {
            TextView tv;
        }

        Context context;

        DesignListAdapter(LayoutInflater inflater, Context context) {
            mInflater = inflater;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Three rows: language, haptic feedback and dark theme.
            return 3;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // As in the other adapter, every call inflates a fresh row, so each switch gets its
            // listener again without reusing an old view.
            ViewHolder holder = new ViewHolder();

            if (position == 0) {
                convertView = mInflater.inflate(R.layout.listview_row_image, parent, false);
                holder.textInListView = (TextView) convertView.findViewById(R.id.title3);
                holder.imageInListView = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else if (position == 1) {
                convertView = mInflater.inflate(R.layout.listview_row_switch, parent, false);
                holder.textInListView = (TextView) convertView.findViewById(R.id.title2);
                holder.switchCompat = (SwitchCompat) convertView.findViewById(R.id.switch1);
                convertView.setTag(holder);

                // The checked state is set before the listener is attached, so setting the initial
                // state does not fire onCheckedChanged and write the setting again.
                holder.switchCompat.setChecked(SettingsFragment.this.HapticFeedback_Active);

                holder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        HapticFeedback_Active = isChecked;
                        if (isChecked == true) {

                            // Stored as a string so that onResume can read it back with
                            // Boolean.valueOf.
                            Functions.saveSharedSetting(getActivity(), settingName_hapticfeedback, "true");

                        } else {
                            Functions.saveSharedSetting(getActivity(), settingName_hapticfeedback, "false");
                        }

                    }
                });

            } else if (position == 2) {
                convertView = mInflater.inflate(R.layout.listview_row_switch, parent, false);
                holder.textInListView = (TextView) convertView.findViewById(R.id.title2);
                holder.switchCompat = (SwitchCompat) convertView.findViewById(R.id.switch1);
                convertView.setTag(holder);

                // The switch shows MainActivity's current theme flag rather than a stored setting.
                holder.switchCompat.setChecked(MainActivity.DarkTheme_Active);

                holder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Any toggle of the theme switch records "user_first_time" as "false",
                        // whichever way it is switched.
                        Functions.saveSharedSetting(getActivity(), "user_first_time", "false");

                        if (isChecked == true) {

                            MainActivity.DarkTheme_Active = true;
                            // Turning dark theme on sets bit 0, e.g. 0x06 becomes 0x07, then swaps
                            // MainActivity's frame to the home fragment under CURRENT_TAG.
                            GeneralSettings_Active=(GeneralSettings_Active | 0x01);
                            MainActivity mainActivity = ((MainActivity) getActivity());
                            Fragment homeFragment = mainActivity.getHomeFragment();

                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.frame, homeFragment, MainActivity.CURRENT_TAG);

                            fragmentTransaction.commit();


                        } else {
                            // Turning dark theme off applies LightTheme to the activity right away
                            // and clears bit 0, e.g. 0x07 back to 0x06, without changing the
                            // displayed fragment.
                            MainActivity.DarkTheme_Active = false;
                            getActivity().setTheme(R.style.LightTheme);
                            GeneralSettings_Active=(GeneralSettings_Active & ~0x01);
                        }

                    }
                });

            }
            else if (position == 3) {
                convertView = mInflater.inflate(R.layout.listview_row_switch, parent, false);
                holder.textInListView = (TextView) convertView.findViewById(R.id.title2);
                holder.switchCompat = (SwitchCompat) convertView.findViewById(R.id.switch1);
                convertView.setTag(holder);

                holder.switchCompat.setChecked(debugModeActive);

                holder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        debugModeActive = isChecked;
                        if (isChecked == true) {

                            Functions.saveSharedSetting(getActivity(), settingName_debug, "true");

                        } else {
                            Functions.saveSharedSetting(getActivity(), settingName_debug, "false");
                        }

                    }
                });

            }

            if (position == 0) {
                // Labels are set after the row layouts are inflated, because each position uses a
                // different layout and title view.
                holder.textInListView.setText(R.string.settings_change_language);
            }
            if (position == 1) {
                holder.textInListView.setText(R.string.settings_enable_haptic_button_feedback);
            }
            if (position == 2) {
                holder.textInListView.setText(R.string.settings_enable_dark_theme);
            }
            if (position == 3) {
                holder.textInListView.setText("Debug");
            }
            return convertView;
        }
    }
}
