/*
 * Lets the user view and change the timer mode and delay of one numbered button, both stored in
 * the connected device's EEPROM. onCreate works out the button's EEPROM addresses, reads its
 * 4-byte delay in tenths of a second and its function byte, and decodes bits 0 and 1 of that byte
 * into a mode index. A single-row list adapter shows three radio options and hour, minute, second
 * and tenth pickers. It shares the pickers, the mode index and the edited function byte with the
 * activity through static fields. When the activity pauses with a device connected, onPause
 * rebuilds the delay from the pickers and writes both values back, so edits are saved only when
 * the screen is left or backgrounded.
 */
package com.alnenix.icarusblueplus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

import java.util.Locale;

/**
 * While resumed, it registers itself as MainActivity's data callback target, so device errors
 * reported through BluetoothDataObject are handled here.
 */
public class TimerSettingsActivity extends MyBaseActivity implements BluetoothDataObject {

    private final String TAG = TimerSettingsActivity.class.getSimpleName();

    private ListView mlistView_TimerSettings;
    /**
     * Static so the activity can reach it without an instance; each onCreate replaces it with a
     * new adapter.
     */
    public static TimerSettingsListAdapter mTimerSettingsListAdapter;

    /**
     * 1-based button number from the "buttonNr" extra; it is used both in the toolbar title and to
     * offset the EEPROM addresses.
     */
    private int Buttonnumber = 0;
    /**
     * EEPROM address of the button's 4-byte delay, offset + (Buttonnumber - 1) * 4; for button 3
     * that is offset + 8. It is set in onCreate and reused by the writes in onPause.
     */
    private int TimerValueAddress = 0;
    /**
     * Address of the button's single function byte, offset + (Buttonnumber - 1); button 3 uses
     * offset + 2.
     */
    private int ButtonFunctionAddress = 0;
    /**
     * Delay read from the device, in tenths of a second; getView splits it into the picker values.
     */
    public static int TimerValue = 0;
    /**
     * Mode index decoded from bits 0 and 1 of TimerFunction. For example, a byte of 6 has bit 0
     * clear and bit 1 set, which gives 2. getView uses it to choose the checked radio button, and
     * the click handlers update it.
     */
    public static int TimerFunction_number = 0;
    /**
     * Delay rebuilt from the pickers in onPause; both the immediate write and the delayed retry
     * send this value.
     */
    public static int Tempnew_TimerValue = 0;
    /**
     * Whole function byte as read from the device. The click handlers change only bits 0 and 1, so
     * the other bits go back unchanged in the write in onPause.
     */
    public static int TimerFunction = 0;
    /**
     * Assigned by the adapter when it inflates its row and read back in onPause, so onPause
     * depends on getView having run at least once.
     */
    public static NumberPicker NumberPicker_Hours;
    public static NumberPicker NumberPicker_Minutes;
    public static NumberPicker NumberPicker_Seconds;
    public static NumberPicker NumberPicker_miliSeconds;
    public static TableLayout NumberPicker_Table;

    //id values of the radiobuttons
    public static int[] RadioButtonIDs = {
            R.id.radiobutton1_timer, R.id.radiobutton2_timer, R.id.radiobutton3_timer
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Set locale to get the desired dialog text - Changing locale within app (do not set the phone locale)
        if (!Locale.getDefault().getLanguage().equals(MainActivity.Language_active)) {

            //setting the new locale:
            Locale locale = new Locale(MainActivity.Language_active);
            // Switches both the JVM default locale and the base context's resources, before
            // super.onCreate and setContentView, so the toolbar title and inflated layouts use
            // MainActivity.Language_active. Nothing changes when the default language already
            // matches.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        super.onCreate(savedInstanceState);
        //receive the intent extras.
        Buttonnumber = getIntent().getIntExtra("buttonNr", 0);

        setContentView(R.layout.activity_timer_settings);

        //custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Example: button 2 gets the localized title followed by " 2".
        getSupportActionBar().setTitle(getResources().getString(R.string.timer_settings_toolbar_title) + " " + Buttonnumber);

        //init listview, adapter
        mTimerSettingsListAdapter = new TimerSettingsListAdapter(getLayoutInflater());
        mlistView_TimerSettings = findViewById(R.id.listView_timer_settings);
        mlistView_TimerSettings.setAdapter(mTimerSettingsListAdapter);

        mlistView_TimerSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // getCount is fixed at 1, so the only position this can report is 0.
                Toast.makeText(getApplicationContext(), "selected Item is " + position, Toast.LENGTH_LONG).show();
            }
        });

        //get the timer value of the selected button from the Icarus in number value (1 => 0,1 seconds)
        //each button uses 4 registers for its timer value
        TimerValueAddress = (MainActivity.AddressOffset.ButtonTimerValueAddressOffset.getValue())
                + ((Buttonnumber - 1) * (4));

        //one function byte per button
        ButtonFunctionAddress = (MainActivity.AddressOffset.ButtonFunctionsAddressOffset.getValue())
                + ((Buttonnumber - 1));

        //read the timer value data in number.
        TimerValue = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), TimerValueAddress, 4);

        //read the timer function byte in number; bits 0 and 1 give the desired function_number
        TimerFunction = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), ButtonFunctionAddress, 1);

        //no timerfunction
        if (!Functions.checkBitPos(TimerFunction, 0) && !Functions.checkBitPos(TimerFunction, 1))
            TimerFunction_number = 0;

        //Output activated after delay
        if (Functions.checkBitPos(TimerFunction, 0) && !Functions.checkBitPos(TimerFunction, 1))
            TimerFunction_number = 1;

        //Output deactivated after delay
        if (!Functions.checkBitPos(TimerFunction, 0) && Functions.checkBitPos(TimerFunction, 1))
            TimerFunction_number = 2;

        //N/A
        if (Functions.checkBitPos(TimerFunction, 0) && Functions.checkBitPos(TimerFunction, 1))
            TimerFunction_number = 3;

        // Exactly one of the four checks above matches, so TimerFunction_number is 0..3, taken
        // from bits 0 and 1. Only indices 0..2 exist in RadioButtonIDs, so 3 (N/A) selects no
        // option. The other bits of TimerFunction are written back unchanged in onPause.
        Log.d(TAG, "onCreate()   TimerFunction: " + TimerFunction_number);
    }

    /**
     * Makes the toolbar's up arrow act like back; returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Routes device callbacks such as onError to this screen while it is in the foreground;
        // onPause removes the registration.
        MainActivity.onReceiveddatahandler = this;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes the registration made in onResume before any writes are sent.
        MainActivity.onReceiveddatahandler = null;

        // Nothing is sent when no device is connected, so edits made on this screen are dropped in
        // that case.
        if (MainActivity.DeviceConnected_flg) {
            //init handler to delay actions
            final Handler handler = new Handler();

            //get the number pickers and calculate the value in steps of 100 mSec

            int mSec = NumberPicker_miliSeconds.getValue();
            int Sec = NumberPicker_Seconds.getValue();
            int Min = NumberPicker_Minutes.getValue();
            int Hour = NumberPicker_Hours.getValue();


            //minus 1: it was plus1 earlier to get a value greater than zero in the numberpicker
            Tempnew_TimerValue = mSec - 1;
            // Example: 1 h, 2 min, 25 s and tenth picker value 3 ("200") give 2 + 250 + 1200 +
            // 36000 = 37452 tenths. That is the same number getView splits into those pickers. The
            // largest setting, 23:59:59.9, gives 863999.
            Tempnew_TimerValue = Tempnew_TimerValue + (Sec * 10);
            Tempnew_TimerValue = Tempnew_TimerValue + (Min * 10 * 60);
            Tempnew_TimerValue = Tempnew_TimerValue + (Hour * 10 * 60 * 60);

            //write the new function_byte to the Icarus
            Functions.send_write_EEPROM(ButtonFunctionAddress, 1, TimerFunction);
            Log.d(TAG, "onPause()   TimerFunction: " + TimerFunction);

            // The delay is sent after the function byte, then once more by the runnable below
            // after the sent and received package counts agree.
            Functions.send_write_EEPROM(TimerValueAddress, 4, Tempnew_TimerValue);
            Log.d(TAG, "onPause()   mSec: " + mSec + " Sec: " + Sec + " Min: " + Min + " Hour: " + Hour);

            //delay 20 mSec to process the received bytes
            handler.postDelayed(new Runnable() {
                // Polls every 20 ms. When MainActivity's send and receive counts match, it resends
                // the delay and stops; otherwise it reposts itself and checks again.
                public void run() {

                    //check if all send bytes arrived back
                    if (MainActivity.Send_Package_cnt == MainActivity.Receive_Package_cnt) {
                        // This branch does not repost, so the loop ends after this one write.
                        Functions.send_write_EEPROM(TimerValueAddress, 4, Tempnew_TimerValue);
                        Log.d(TAG, "onPause()   mSec: " + mSec + " Sec: " + Sec + " Min: " + Min + " Hour: " + Hour);
                    } else
                        handler.postDelayed(this, 20);
                }
            }, 20);
        }
    }


    /**
     * Tests bit number index of a byte array, least significant bit first within each byte; index
     * 10 reads byte 1, bit 2. The shift is at most 7, so sign extension of a negative byte does
     * not change the tested bit. An index of data.length * 8 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean isSet(byte[] data, int index) {
        int byteIndex = index / 8;
        int bitIndex = index % 8;
        byte compareByte = data[byteIndex];
        return ((compareByte >> bitIndex) & 1) == 1;
    }


    /**
     * Adapter to show the timer settings of the button in the listview.
     */
    private static class TimerSettingsListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * Touch listener attached to the row view, but only when it is non-null.
         */
        private View.OnTouchListener listener = null;
        private int mSelectedPosition = 0;

        // Class Constructor
        TimerSettingsListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        /**
         * All controls live in one row, so the list has exactly one item.
         */
        @Override
        public int getCount() {
            return 1;//1 row
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed as an Integer.
            return position;
        }

        /**
         * Inflates the row once and caches its controls in a ViewHolder. Every call then rechecks
         * the radio button from TimerFunction_number, reattaches the click handlers and reloads
         * the pickers from TimerValue.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder listViewHolder;

            // Only a freshly inflated row assigns the static pickers; a recycled row keeps the
            // ones assigned when it was inflated.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.listview_row_radiobutton_timer, parent, false);

                //------------------------------
                //No timer function
                listViewHolder = new ViewHolder();

                //add radio group to disable all radio buttons in case of clicking.
                listViewHolder.radioGroup = (RadioGroup) view.findViewById(R.id.listview_row_radiobutton_timer);
                // Starts with nothing checked; the check further down selects the stored mode.
                listViewHolder.radioGroup.clearCheck();


                //add text to textview
                listViewHolder.textInListView1 = (TextView) view.findViewById(R.id.textview_radiobutton1_timer);

                //radiobutton
                listViewHolder.radioButtonInListView1 = (RadioButton) view.findViewById(R.id.radiobutton1_timer);

                //info imagebutton
                listViewHolder.imageButtonInListView1 = (ImageButton) view.findViewById(R.id.imageButton_radiobutton1_timer);

                listViewHolder.textInListView1.setText(R.string.timer_settings_no_timer_function);

                //-----------------------------
                //Output on Delay
                //add text to textview
                listViewHolder.textInListView2 = (TextView) view.findViewById(R.id.textview_radiobutton2_timer);
                //radiobutton
                listViewHolder.radioButtonInListView2 = (RadioButton) view.findViewById(R.id.radiobutton2_timer);

                //info imagebutton
                listViewHolder.imageButtonInListView2 = (ImageButton) view.findViewById(R.id.imageButton_radiobutton2_timer);

                listViewHolder.textInListView2.setText(R.string.timer_settings_output_on_delay);

                //------------------------------
                //Output off Delay
                //add text to textview
                listViewHolder.textInListView3 = (TextView) view.findViewById(R.id.textview_radiobutton3_timer);

                //radiobutton
                listViewHolder.radioButtonInListView3 = (RadioButton) view.findViewById(R.id.radiobutton3_timer);

                //info imagebutton
                listViewHolder.imageButtonInListView3 = (ImageButton) view.findViewById(R.id.imageButton_radiobutton3_timer);

                listViewHolder.textInListView3.setText(R.string.timer_settings_output_off_delay);

                //---------------------------
                NumberPicker_Hours = (NumberPicker) view.findViewById(R.id.numberPicker_Hours);
                // Stored in the activity's static fields rather than the holder, because onPause
                // reads them to compute the new delay.
                NumberPicker_Minutes = (NumberPicker) view.findViewById(R.id.numberPicker_Minutes);
                NumberPicker_Seconds = (NumberPicker) view.findViewById(R.id.numberPicker_Seconds);
                NumberPicker_miliSeconds = (NumberPicker) view.findViewById(R.id.numberPicker_miliSeconds);
                NumberPicker_Table = (TableLayout) view.findViewById(R.id.Table_NumberPicker);

                //--------------------------------
                //store the holder for reuse of the row
                view.setTag(listViewHolder);
            } else {
                view = convertView;
                // Reuses the holder that setTag stored when the row was first inflated.
                listViewHolder = (ViewHolder) view.getTag();
            }

            if (listener != null) {
                view.setOnTouchListener(listener);
            }


            //"triggering" correct radio button
            if (TimerFunction_number < RadioButtonIDs.length) {
                listViewHolder.radioGroup.check(RadioButtonIDs[TimerFunction_number]);
            } else {
                listViewHolder.radioGroup.clearCheck();
            }


            // Tapping a radio button or its label has the same effect. Each handler rewrites only
            // bits 0 and 1 of TimerFunction, then checks the group explicitly so only one option
            // stays selected. Nothing reaches the device until onPause.
            listViewHolder.radioButtonInListView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimerFunction_number = 0;
                    //clear bit 0, clear bit 1 (written to Icarus in onPause)
                    TimerFunction = Functions.clearBitPos(TimerFunction, 0);
                    TimerFunction = Functions.clearBitPos(TimerFunction, 1);

                    listViewHolder.radioGroup.check(RadioButtonIDs[TimerFunction_number]);
                }
            });

            // Same effect as the first radio button, so the label also selects the option.
            listViewHolder.textInListView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimerFunction_number = 0;
                    //clear bit 0, clear bit 1 (written to Icarus in onPause)
                    TimerFunction = Functions.clearBitPos(TimerFunction, 0);
                    TimerFunction = Functions.clearBitPos(TimerFunction, 1);

                    listViewHolder.radioGroup.check(RadioButtonIDs[TimerFunction_number]);
                }
            });

            //-----------------

            listViewHolder.imageButtonInListView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each info button opens a dialog that closes on its negative button or on a
                    // touch outside it. These dialogs never change the selection.
                    final AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).create();

                    alertDialog.setTitle(R.string.timer_settings_no_timer_function_info_title);
                    String message = view.getContext().getString(R.string.timer_settings_no_timer_function_info_message);
                    alertDialog.setMessage(message);

                    alertDialog.setCanceledOnTouchOutside(true);

                    //negative (left) button
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, view.getContext().getString(R.string.timer_settings_no_timer_function_info_Negbtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            });


            //--------------------------
            listViewHolder.radioButtonInListView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: a stored byte of 6 (bits 1 and 2 set) becomes 5 here, with bit 2
                    // kept.
                    TimerFunction_number = 1;
                    //set bit 0, clear bit 1 (written to Icarus in onPause)
                    TimerFunction = Functions.setBitPos(TimerFunction, 0);
                    TimerFunction = Functions.clearBitPos(TimerFunction, 1);

                    listViewHolder.radioGroup.check(RadioButtonIDs[TimerFunction_number]);
                }
            });

            listViewHolder.textInListView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirrors the second radio button's handler so the label selects the on-delay
                    // mode too.
                    TimerFunction_number = 1;
                    //set bit 0, clear bit 1 (written to Icarus in onPause)
                    TimerFunction = Functions.setBitPos(TimerFunction, 0);
                    TimerFunction = Functions.clearBitPos(TimerFunction, 1);

                    listViewHolder.radioGroup.check(RadioButtonIDs[TimerFunction_number]);
                }
            });

            //-----------------

            listViewHolder.imageButtonInListView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).create();

                    alertDialog.setTitle(R.string.timer_settings_on_delay_info_title);
                    String message = view.getContext().getString(R.string.timer_settings_on_delay_info_message);
                    alertDialog.setMessage(message);

                    alertDialog.setCanceledOnTouchOutside(true);

                    //negative (left) button
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, view.getContext().getString(R.string.timer_settings_on_delay_info_Negbtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            });

            //----------------------------------
            listViewHolder.radioButtonInListView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: a stored byte of 5 (bits 0 and 2 set) becomes 6 here, with bit 2
                    // kept.
                    TimerFunction_number = 2;
                    //clear bit 0, set bit 1 (written to Icarus in onPause)
                    TimerFunction = Functions.clearBitPos(TimerFunction, 0);
                    TimerFunction = Functions.setBitPos(TimerFunction, 1);

                    listViewHolder.radioGroup.check(RadioButtonIDs[TimerFunction_number]);
                }
            });

            listViewHolder.textInListView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirrors the third radio button's handler so the label selects the off-delay
                    // mode too.
                    TimerFunction_number = 2;
                    //clear bit 0, set bit 1 (written to Icarus in onPause)
                    TimerFunction = Functions.clearBitPos(TimerFunction, 0);
                    TimerFunction = Functions.setBitPos(TimerFunction, 1);

                    listViewHolder.radioGroup.check(RadioButtonIDs[TimerFunction_number]);
                }
            });

            //---------------
            listViewHolder.imageButtonInListView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).create();

                    alertDialog.setTitle(R.string.timer_settings_off_delay_info_title);
                    String message = view.getContext().getString(R.string.timer_settings_off_delay_info_message);
                    alertDialog.setMessage(message);

                    alertDialog.setCanceledOnTouchOutside(true);

                    //negative (left) button
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, view.getContext().getString(R.string.timer_settings_off_delay_info_Negbtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            });

            //-------------------------
            int Hours = 0;
            int Minutes = 0;
            int Seconds = 0;
            // Splits the stored tenths into hours, minutes, seconds and a remaining tenth by
            // repeatedly subtracting 36000, 600 and 10. Example: 37452 gives 1 hour (1452 left), 2
            // minutes (252 left), 25 seconds and 2 tenths.
            int mSeconds = TimerValue;


            //determine the hour position and subtract the amount until the last hour
            while (mSeconds >= 10 * 60 * 60) {
                mSeconds = mSeconds - (10 * 60 * 60);
                Hours++;
            }

            //determine the minute position and subtract the amount until the last minute
            while (mSeconds >= 10 * 60) {
                mSeconds = mSeconds - (10 * 60);
                Minutes++;
            }

            //determine the second position and subtract the amount until the last second
            while (mSeconds >= 10) {
                mSeconds = mSeconds - (10);
                Seconds++;
            }

            //maximum timer is 23:59:59.9  hh:mm:ss.s  so 23 hours
            NumberPicker_Hours.setMinValue(0);
            // A decoded hour count above 23 fails the range check below, and the picker is not set
            // from it.
            NumberPicker_Hours.setMaxValue(23);
            NumberPicker_Hours.setWrapSelectorWheel(true);

            //disabling the soft keyboard
            NumberPicker_Hours.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            // A zero component is not written, so the picker keeps the value it already shows; the
            // same holds for minutes and seconds below.
            if (Hours > 0 && Hours <= 23) {
                NumberPicker_Hours.setValue(Hours);
            }

            //Minutes picker
            NumberPicker_Minutes.setMinValue(0);
            NumberPicker_Minutes.setMaxValue(59);
            NumberPicker_Minutes.setWrapSelectorWheel(true);

            //disabling the soft keyboard
            NumberPicker_Minutes.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            if (Minutes > 0 && Minutes <= 59) {
                NumberPicker_Minutes.setValue(Minutes);
            }

            //Seconds picker
            NumberPicker_Seconds.setMinValue(0);
            NumberPicker_Seconds.setMaxValue(59);
            NumberPicker_Seconds.setWrapSelectorWheel(true);

            //disabling the soft keyboard
            NumberPicker_Seconds.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            if (Seconds > 0 && Seconds <= 59) {
                NumberPicker_Seconds.setValue(Seconds);
            }

            //Millisecond picker (only with 1/10 increasing steps)
            String[] miliSecondLabels = new String[]{"000", "100", "200", "300", "400", "500", "600", "700", "800", "900"};

            // Picker values run from 1 to 10, and the label index is the value minus one: value 1
            // shows "000" and value 10 shows "900".
            NumberPicker_miliSeconds.setMinValue(1);
            NumberPicker_miliSeconds.setMaxValue(10);
            NumberPicker_miliSeconds.setWrapSelectorWheel(true);

            //disabling the soft keyboard
            NumberPicker_miliSeconds.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            // The ten labels line up with the ten values 1..10 set above.
            NumberPicker_miliSeconds.setDisplayedValues(miliSecondLabels);

            // After the loops, mSeconds is 0..9. A remainder of 0 skips setValue and leaves the
            // picker at its current value.
            if (mSeconds > 0) {
                NumberPicker_miliSeconds.setValue(mSeconds + 1);    //example: Value = 2 + 1 = 3 => "200" in picker
            }


            return view;
        }


        /**
         * ViewHolder for this listview.
         */
        private static class ViewHolder {
            private RadioButton radioButtonInListView1;
            private TextView textInListView1;
            private ImageButton imageButtonInListView1;

            private RadioButton radioButtonInListView2;
            private TextView textInListView2;
            private ImageButton imageButtonInListView2;

            private RadioButton radioButtonInListView3;
            private TextView textInListView3;
            private ImageButton imageButtonInListView3;

            private RadioButton radioButtonInListView4;
            private TextView textInListView4;
            private ImageButton imageButtonInListView4;

            /**
             * Group that keeps the three options mutually exclusive when check is called.
             */
            private RadioGroup radioGroup;
        }
    }

    @Override
    public void onError(int error_id) {
        // Logs the error code as at least two uppercase hex digits; 10 becomes "0A".
        Log.e(TAG, "error: " + String.format("%02X", error_id));

        // Opens the error sheet only when none is already showing, so repeated errors do not stack
        // sheets.
        if (!ErrorActivity.dialogPresenting)
            ErrorActivity.showErrorBottomSheet(error_id, this);
    }

    @Override
    public void onEEPROMdataChanged() {

    }

    @Override
    public void onExecuterdataChanged() {

    }

}
