/*
 * Shows and edits the battery-monitoring settings of the connected device: a display mode chosen
 * from three options, a block-functions flag and an under-voltage threshold. onResume reads the
 * settings value and the threshold from the device EEPROM through MainActivity.receivers into
 * static fields. The single-row adapter draws from those fields, and its listeners write the
 * user's changes back into them. onPause sends both values to the device with
 * Functions.send_write_EEPROM, but only while a device is connected. While visible, the activity
 * is registered as MainActivity.onReceiveddatahandler and reports device errors in a bottom sheet.
 */
package com.alnenix.icarusblueplus.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

import java.util.ArrayList;
import java.util.Locale;

public class BatteryMonitoringActivity extends MyBaseActivity implements BluetoothDataObject {

    private static final String TAG = BatteryMonitoringActivity.class.getSimpleName();
    private ListView  listViewBatteryMonitoring;
    private BatteryMonitoringAdapter mBatteryMonitoringAdapter = null;
    private TextView textView;

    /**
     * Indexed by UnderVoltageSetting (0 to 2), in the same order as the labels in Battery_Array,
     * so index i selects the button whose text is Battery_Array[i].
     */
    public static int[] RadioButtonIDs = new int[]{R.id.radiobutton1_battery, R.id.radiobutton2_battery, R.id.radiobutton3_battery};
    private static final int[] Battery_Array = new int[]{R.string.battery_monitoring_show_never, R.string.battery_monitoring_only_at_undervoltage, R.string.battery_monitoring_show_always};
    /**
     * Display mode derived in getView from BatteryMonitoringSettings: 0 when neither bit 2 nor bit
     * 3 is set, 1 for bit 2, 2 for bit 3. It always stays within 0..2, so it can index
     * RadioButtonIDs directly.
     */
    public static int UnderVoltageSetting = 0;
    /**
     * Settings value read from and written back to the EEPROM. Bit 0 mirrors BlockFunctions, and
     * bits 2 and 3 select the display mode. The listeners change only those bits, so other bits
     * read from the device are written back unchanged.
     */
    public static int BatteryMonitoringSettings;
    /**
     * Threshold as an integer ten times the shown number: 95 is displayed as 9.5. This is the
     * value read in onResume and written in onPause.
     */
    public static int BatteryUnderVoltage_level;
    /**
     * Displayed threshold that the text field edits. onPause converts it back into
     * BatteryUnderVoltage_level before writing.
     */
    public static double BatterUnderVoltage_double;
    public static boolean BlockFunctions = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //setDarkTheme
        if (MainActivity.DarkTheme_Active) {
            // The theme must be set before super.onCreate and setContentView, or the views would
            // be built with the default theme.
            this.setTheme(R.style.DarkTheme);
        }

        //setLocale Language
        if (!Locale.getDefault().getLanguage().equals(MainActivity.Language_active)) {
            // Changes the process-wide default locale and the base resources before the layout is
            // inflated, so the strings loaded afterwards come out in the chosen language.
            Locale locale = new Locale(MainActivity.Language_active);
            Configuration config = new Configuration();
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batterymonitoring);

        //set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //set display action button + title
        final ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow. onSupportNavigateUp turns a tap on it into a normal back press.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.battery_monitoring_toolbar_title);

        listViewBatteryMonitoring = (ListView) findViewById(R.id.listview_batterymonitoring);
        textView = (TextView) findViewById(R.id.textView4);

        //set Adapter
        mBatteryMonitoringAdapter = new BatteryMonitoringAdapter(getLayoutInflater(), getApplicationContext());
        // The adapter reads the static settings every time it draws, so changes made in onResume
        // show up on the next redraw.
        listViewBatteryMonitoring.setAdapter(mBatteryMonitoringAdapter);

        //set to main interface
        MainActivity.onReceiveddatahandler = this;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up action as handled after the back press.
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        //set to main interface
        MainActivity.onReceiveddatahandler = this;

        // The last argument (1, then 2) matches the width passed for the same offset to
        // send_write_EEPROM in onPause, so each value is read and written with the same width.
        BatteryMonitoringSettings = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.BatterySettingsAddressOffset.getValue(), 1);
        BatteryUnderVoltage_level = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.BatteryUnderVoltageAddressOffset.getValue(), 2);
    }

    @Override
    public void onPause() {
        Handler handler = new Handler();
        super.onPause();
        // Recomputes the integer level from the displayed double before sending. Example: 12.5
        // becomes 125.
        BatteryUnderVoltage_level = (int) (BatterUnderVoltage_double * 10);
        // Without a connected device nothing is sent, and the edits stay only in the static
        // fields.
        if (MainActivity.DeviceConnected_flg) {
            // The settings value and the threshold go to their separate EEPROM offsets, each with
            // the width used when it was read in onResume.
            Functions.send_write_EEPROM(MainActivity.AddressOffset.BatterySettingsAddressOffset.getValue(), 1, BatteryMonitoringSettings);
            Functions.send_write_EEPROM(MainActivity.AddressOffset.BatteryUnderVoltageAddressOffset.getValue(), 2, BatteryUnderVoltage_level);
        }

        //set to main interface
        MainActivity.onReceiveddatahandler = null;
    }

    @Override
    public void onEEPROMdataChanged() {

    }

    @Override
    public void onExecuterdataChanged() {

    }

    @Override
    public void onError(int errorcode) {
        // Logs the code as at least two upper-case hex digits. Example: 10 is logged as "0A".
        Log.e(TAG, "error: " + String.format("%02X", errorcode));
        // Shows the error sheet only when none is already on screen, so repeated errors do not
        // stack dialogs.
        if (!ErrorActivity.dialogPresenting) {
            ErrorActivity.showErrorBottomSheet(errorcode, this);
        }
    }

    /**
     * Adapter with exactly one row that both shows and edits the static settings. Every listener
     * writes straight into the outer class's static fields, and notifyDataSetChanged makes getView
     * derive the controls from those fields again.
     */
    private static class BatteryMonitoringAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;
        private View.OnTouchListener listener = null;
        private ArrayList<String> selectedStrings = new ArrayList<>();

        //battery under voltage listener
        private String BatteryValueBeforeTextChanged = "";

        BatteryMonitoringAdapter(LayoutInflater Inflater, Context context) {
            mInflater = Inflater;
            this.context = context;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            // No item objects back the single row, so the position itself is returned.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Accepts levels from 1 to 280 (0.1 to 28.0 shown). Anything else, such as 0 or 300,
            // is replaced by 90, which is shown as 9.0.
            if (BatteryUnderVoltage_level < 1 || BatteryUnderVoltage_level > 28 * 10) {
                BatteryUnderVoltage_level = 90;
            }

            // The level is copied into the double before dividing, so 95 becomes 9.5 rather than
            // the truncated 9 that integer division would give.
            BatterUnderVoltage_double = BatteryUnderVoltage_level;
            BatterUnderVoltage_double = BatterUnderVoltage_double / 10;

            // The order of these checks matters: bit 3 is tested last, so if both bits are set
            // (for example 0b1100) the mode becomes 2.
            if (!Functions.checkBitPos(BatteryMonitoringSettings, 3) && !Functions.checkBitPos(BatteryMonitoringSettings, 2)) {
                UnderVoltageSetting = 0;
            }

            if (Functions.checkBitPos(BatteryMonitoringSettings, 2)) {
                UnderVoltageSetting = 1;
            }

            if (Functions.checkBitPos(BatteryMonitoringSettings, 3)) {
                UnderVoltageSetting = 2;
            }

            if (Functions.checkBitPos(BatteryMonitoringSettings, 0)) {
                BlockFunctions = true;
            } else {
                BlockFunctions = false;
            }

            Log.d(TAG, "getView()  BatterUnderVoltage_double: " + BatterUnderVoltage_double + " UnderVoltageSetting: " + UnderVoltageSetting + " Block func: " + BlockFunctions);

            final BatteryMonitoringAdapter.ViewHolder listViewHolder;
            // The row is inflated and its views looked up only once. Later calls reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                listViewHolder = new BatteryMonitoringAdapter.ViewHolder();

                convertView = mInflater.inflate(R.layout.listview_battery_monitoring, parent, false);
                listViewHolder.radioGroup = convertView.findViewById(R.id.listview_row_battery_monitoring);
                listViewHolder.radioGroup.clearCheck();

                listViewHolder.textInListView1 = convertView.findViewById(R.id.textview_radiobutton1_battery);
                listViewHolder.radioButtonInListView1 = convertView.findViewById(R.id.radiobutton1_battery);
                listViewHolder.imageButtonInListView1 = convertView.findViewById(R.id.imageButton_radiobutton1_battery);
                listViewHolder.textInListView1.setText(Battery_Array[0]);

                listViewHolder.textInListView2 = convertView.findViewById(R.id.textview_radiobutton2_battery);
                listViewHolder.radioButtonInListView2 = convertView.findViewById(R.id.radiobutton2_battery);
                listViewHolder.imageButtonInListView2 = convertView.findViewById(R.id.imageButton_radiobutton2_battery);
                listViewHolder.textInListView2.setText(Battery_Array[1]);

                listViewHolder.textInListView3 = convertView.findViewById(R.id.textview_radiobutton3_battery);
                listViewHolder.radioButtonInListView3 = convertView.findViewById(R.id.radiobutton3_battery);
                listViewHolder.imageButtonInListView3 = convertView.findViewById(R.id.imageButton_radiobutton3_battery);
                listViewHolder.textInListView3.setText(Battery_Array[2]);

                //battery under voltage definer
                listViewHolder.underVoltage = convertView.findViewById(R.id.Battery_Monitoring_Undervoltage_Textview);
                // The text is set only when the row is first built. On reuse the field keeps
                // whatever the user has typed, and the watcher keeps the double in step with it.
                listViewHolder.underVoltage.setText(String.valueOf(BatterUnderVoltage_double));

                listViewHolder.blockFunctions = convertView.findViewById(R.id.Battery_Monitoring_Checkbox);
                listViewHolder.underVoltage_infobutton = convertView.findViewById(R.id.define_voltage_infobutton);
                listViewHolder.blockFunctions_infobutton = convertView.findViewById(R.id.block_functions_infobutton);

                convertView.setTag(listViewHolder);
            } else {
                listViewHolder = (BatteryMonitoringAdapter.ViewHolder) convertView.getTag();
            }

            // Selects the button that matches the mode just derived from the bits, so a redraw
            // always shows what the settings value holds.
            listViewHolder.radioGroup.check(RadioButtonIDs[UnderVoltageSetting]);

            if (listener != null) {
                convertView.setOnTouchListener(listener);
            }

            // The label and the radio button of each option do the same thing. Option 1 clears
            // both mode bits; for example settings 0b0101 become 0b0001. The redraw that follows
            // then selects the first button.
            listViewHolder.textInListView1.setOnClickListener(v -> {
                UnderVoltageSetting = 0;
                BatteryMonitoringSettings = Functions.clearBitPos(BatteryMonitoringSettings, 2);
                BatteryMonitoringSettings = Functions.clearBitPos(BatteryMonitoringSettings, 3);
                notifyDataSetChanged();
            });
            listViewHolder.radioButtonInListView1.setOnClickListener(v -> {
                UnderVoltageSetting = 0;
                BatteryMonitoringSettings = Functions.clearBitPos(BatteryMonitoringSettings, 2);
                BatteryMonitoringSettings = Functions.clearBitPos(BatteryMonitoringSettings, 3);
                notifyDataSetChanged();
            });

            // Each info button only opens a dialog with a single dismiss button and changes no
            // settings.
            listViewHolder.imageButtonInListView1.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle(v.getContext().getString(R.string.battery_monitoring_show_never_info_title));
                alertDialog.setMessage(v.getContext().getString(R.string.battery_monitoring_show_never_info_message));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, v.getContext().getString(R.string.battery_monitoring_show_never_info_neg_btn), (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            });

            listViewHolder.textInListView2.setOnClickListener(v -> {
                UnderVoltageSetting = 1;
                // Option 2 sets bit 2 and clears bit 3, so the two mode bits are never both set by
                // these listeners.
                BatteryMonitoringSettings = Functions.setBitPos(BatteryMonitoringSettings, 2);
                BatteryMonitoringSettings = Functions.clearBitPos(BatteryMonitoringSettings, 3);
                notifyDataSetChanged();
            });
            listViewHolder.radioButtonInListView2.setOnClickListener(v -> {
                UnderVoltageSetting = 1;
                BatteryMonitoringSettings = Functions.setBitPos(BatteryMonitoringSettings, 2);
                BatteryMonitoringSettings = Functions.clearBitPos(BatteryMonitoringSettings, 3);
                notifyDataSetChanged();
            });

            listViewHolder.imageButtonInListView2.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle(v.getContext().getString(R.string.battery_monitoring_only_at_undervoltage_info_title));
                alertDialog.setMessage(v.getContext().getString(R.string.battery_monitoring_only_at_undervoltage_info_message));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, v.getContext().getString(R.string.battery_monitoring_only_at_undervoltage_info_neg_btn), (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            });

            listViewHolder.textInListView3.setOnClickListener(v -> {
                UnderVoltageSetting = 2;
                // Option 3 sets bit 3 and clears bit 2. Example: 0b0101 becomes 0b1001.
                BatteryMonitoringSettings = Functions.clearBitPos(BatteryMonitoringSettings, 2);
                BatteryMonitoringSettings = Functions.setBitPos(BatteryMonitoringSettings, 3);
                notifyDataSetChanged();
            });
            listViewHolder.radioButtonInListView3.setOnClickListener(v -> {
                UnderVoltageSetting = 2;
                BatteryMonitoringSettings = Functions.clearBitPos(BatteryMonitoringSettings, 2);
                BatteryMonitoringSettings = Functions.setBitPos(BatteryMonitoringSettings, 3);
                notifyDataSetChanged();
            });

            listViewHolder.imageButtonInListView3.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle(v.getContext().getString(R.string.battery_monitoring_show_always_info_title));
                alertDialog.setMessage(v.getContext().getString(R.string.battery_monitoring_show_always_info_message));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, v.getContext().getString(R.string.battery_monitoring_show_always_info_neg_btn), (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            });

            // setChecked runs before the listener is replaced. On a reused row the previous
            // listener may therefore fire, but it writes the same bit 0 value that BlockFunctions
            // was derived from.
            listViewHolder.blockFunctions.setChecked(BlockFunctions);
            listViewHolder.blockFunctions.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    // Toggling the box changes only bit 0 and the mirrored flag, and triggers no
                    // redraw.
                    BatteryMonitoringSettings = Functions.setBitPos(BatteryMonitoringSettings, 0);
                    BlockFunctions = true;
                }
                else {
                    BatteryMonitoringSettings = Functions.clearBitPos(BatteryMonitoringSettings, 0);
                    BlockFunctions = false;
                }
            });

            // The row is reused on every redraw, so its previous watcher is removed first.
            listViewHolder.underVoltage.removeTextChangedListener(listViewHolder.underVoltageWatcher);
            listViewHolder.underVoltageWatcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Keeps the text from before the edit so that a rejected edit can be restored
                    // below.
                    BatteryValueBeforeTextChanged = listViewHolder.underVoltage.getText().toString();
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String BatteryText = listViewHolder.underVoltage.getText().toString();
                    int length = BatteryText.length();
                    int pos_comma = BatteryText.indexOf(',');
                    int pos_point = BatteryText.indexOf('.');
                    double BatteryDoubleText = 0;

                    try {
                        // Text that does not parse leaves the value at 0. The zero check below
                        // then rejects that edit.
                        BatteryDoubleText = Double.parseDouble(BatteryText);
                    } catch (Exception ignored) {
                    }
                    int numberofdecplaces = 0;
                    if (pos_comma > 0) {
                        // Counts the digits after the separator. Example: "12.5" has length 4 and
                        // the point at index 2, so 4 - 1 - 2 = 1 decimal place.
                        numberofdecplaces = length - 1 - pos_comma;
                    } else if (pos_point > 0) {
                        numberofdecplaces = length - 1 - pos_point;
                    }
                    // The value is stored before validation. If the edit is rejected, the setText
                    // below runs this watcher again with the old text, which stores the old value
                    // back. An empty field stores nothing, so the last value stays.
                    if (length > 0) {
                        BatterUnderVoltage_double = BatteryDoubleText;
                        BatteryUnderVoltage_level = (int) (BatterUnderVoltage_double * 10);
                    }

                    //compare with max bat value
                    if (((pos_comma == -1) && (pos_point == -1 && length >= 3)) || (numberofdecplaces > 1) || ((BatteryDoubleText == 0 || BatteryDoubleText > 28) && length > 0)) {
                        listViewHolder.underVoltage.setText(BatteryValueBeforeTextChanged);
                        // Puts the cursor back at the end of the restored text so the user can go
                        // on typing there.
                        listViewHolder.underVoltage.setSelection(listViewHolder.underVoltage.getText().length());
                    }
                }
            };
            // The watcher is kept in the ViewHolder so that the next getView call can remove this
            // exact instance before adding a new one.
            listViewHolder.underVoltage.addTextChangedListener(listViewHolder.underVoltageWatcher);

            listViewHolder.underVoltage_infobutton.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle(v.getContext().getString(R.string.battery_monitoring_define_undervoltage_info_title));
                alertDialog.setMessage(v.getContext().getString(R.string.battery_monitoring_define_undervoltage_info_message));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, v.getContext().getString(R.string.battery_monitoring_define_undervoltage_info_neg_btn), (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            });

            listViewHolder.blockFunctions_infobutton.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle(v.getContext().getString(R.string.battery_monitoring_block_functions_undervoltage_title));
                alertDialog.setMessage(v.getContext().getString(R.string.battery_monitoring_define_block_functions_undervoltage_info_message));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, v.getContext().getString(R.string.battery_monitoring_define_block_functions_undervoltage_info_neg_btn), (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            });

            return convertView;
        }

        /**
         * Holds the views found once per inflated row, plus the current text watcher, so getView
         * can rebind the listeners without searching the layout again.
         */
        private static class ViewHolder {
            private RadioGroup radioGroup;

            private TextView textInListView1;
            private TextView textInListView2;
            private TextView textInListView3;
            private ImageButton imageButtonInListView1;
            private ImageButton imageButtonInListView2;
            private ImageButton imageButtonInListView3;
            private ImageButton blockFunctions_infobutton;

            private AppCompatRadioButton radioButtonInListView1;
            private AppCompatRadioButton radioButtonInListView2;
            private AppCompatRadioButton radioButtonInListView3;

            private EditText underVoltage;
            private TextWatcher underVoltageWatcher;
            private CheckBox blockFunctions;
            private ImageButton underVoltage_infobutton;
        }
    }
}
