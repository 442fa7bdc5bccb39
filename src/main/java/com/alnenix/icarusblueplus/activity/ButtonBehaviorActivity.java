/*
 * Lets the user choose one of two behaviors for a single device button and stores that choice as
 * bits 2 and 3 of the button's function value in the device EEPROM. onCreate takes the button
 * number from the intent and shows a one-row list. onResume reads the button's value through
 * receivers and derives ButtonBehavior from it. The adapter's labels and radio buttons rewrite
 * both bits and redraw the row, and onPause sends the value back when a device is connected. The
 * activity and its static adapter share state only through the static fields, which the adapter
 * reads and writes directly.
 */
package com.alnenix.icarusblueplus.activity;

import static com.alnenix.icarusblueplus.activity.ErrorActivity.dialogPresenting;
import static com.alnenix.icarusblueplus.activity.MainActivity.ConnectedDevicePosition;
import static com.alnenix.icarusblueplus.activity.MainActivity.DeviceConnected_flg;
import static com.alnenix.icarusblueplus.activity.MainActivity.Language_active;
import static com.alnenix.icarusblueplus.activity.MainActivity.onReceiveddatahandler;
import static com.alnenix.icarusblueplus.activity.MainActivity.receivers;
import static com.alnenix.icarusblueplus.functions.Functions.checkBitPos;
import static com.alnenix.icarusblueplus.functions.Functions.clearBitPos;
import static com.alnenix.icarusblueplus.functions.Functions.send_write_EEPROM;
import static com.alnenix.icarusblueplus.functions.Functions.setBitPos;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.MainActivity.AddressOffset;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

import java.util.Locale;

/**
 * As a BluetoothDataObject it registers itself as onReceiveddatahandler while resumed, so device
 * callbacks reach it only in the foreground, and of those only onError does anything.
 */
public class ButtonBehaviorActivity extends MyBaseActivity implements BluetoothDataObject{
    private final String TAG = ButtonBehaviorActivity.class.getSimpleName();

    /**
     * Static, and replaced with a new adapter on every onCreate.
     */
    public static ButtonBehaviorListAdapter mButtonBehaviorListAdapter = null;
    private ListView mlistView1;
    /**
     * Indexed by ButtonBehavior - 1, so behavior 1 maps to radiobutton1 and behavior 2 maps to
     * radiobutton2.
     */
    public static int[] RadioButtonIDs = new int[]{R.id.radiobutton1, R.id.radiobutton2};
    /**
     * ButtonBehavior is static, so it outlives this activity. onResume sets it from this button's
     * bits 2 and 3, and to 0 unless exactly one of them is set.
     */
    public static int ButtonFunctions_Active = 0, ButtonBehavior = 0, Buttonnumber = 0;
    public static boolean SafetyActive_bool = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The locale is switched before super.onCreate and setContentView, so the inflated layout
        // and toolbar title resolve strings in Language_active. It is skipped when the default
        // language already matches.
        if (!Locale.getDefault().getLanguage().equals(Language_active)) {
            Locale locale = new Locale(Language_active);
            Configuration configuration = new Configuration();
            Locale.setDefault(locale);
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_behavior);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.button_behavior_toolbar_title);

        Intent intent = getIntent();
        // Button numbers start at 1 and are used minus one as an address offset, so button 3 uses
        // ButtonFunctionsAddressOffset + 2.
        Buttonnumber = intent.getIntExtra("buttonNr", 0);

        mButtonBehaviorListAdapter = new ButtonBehaviorListAdapter(getLayoutInflater());

        mlistView1 = findViewById(R.id.Button_behavior_listView);
        mlistView1.setAdapter(mButtonBehaviorListAdapter);

        // onResume has not run yet, so the ButtonBehavior logged here is the static value left
        // over from the last time this screen was resumed.
        Log.d(TAG, "onCreate()  Button number: " + Buttonnumber + " ButtonBehavior: " + ButtonBehavior + " SafetyActive_bool: " + SafetyActive_bool);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume and cleared in onPause, so errors from the device are shown by
        // whichever screen is in front.
        onReceiveddatahandler = ButtonBehaviorActivity.this;

        // The value is re-read on every resume. The list is first laid out after onResume returns,
        // so the first getView sees the ButtonBehavior derived just below.
        ButtonFunctions_Active = receivers.readNumber(ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), AddressOffset.ButtonFunctionsAddressOffset.getValue() + (Buttonnumber -1) , 1);

        // Only bit 2 set gives behavior 1, and only bit 3 set gives behavior 2. If both or neither
        // are set, ButtonBehavior is 0 and no option is selected.
        ButtonBehavior = 0;
        if (checkBitPos(ButtonFunctions_Active, 2) && !checkBitPos(ButtonFunctions_Active, 3)) {
            ButtonBehavior = 1;
        }
        if(checkBitPos(ButtonFunctions_Active, 3) && !checkBitPos(ButtonFunctions_Active, 2)) {
            ButtonBehavior = 2;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When connected, the value is written to the same address, with the same length 1, as the
        // read in onResume. The write happens even if the user changed nothing.
        if (DeviceConnected_flg) {
            send_write_EEPROM(AddressOffset.ButtonFunctionsAddressOffset.getValue() + (Buttonnumber -1),1,ButtonFunctions_Active);
            Log.d(TAG, "onPause()   ButtonFunctions_Active: " + ButtonFunctions_Active + " EEPROMaddress: " + (AddressOffset.ButtonFunctionsAddressOffset.getValue() + (Buttonnumber -1)));
            Log.d(TAG, "onPause()   Button number: " + Buttonnumber + " ButtonBehavior: " + ButtonBehavior + " SafetyActive_bool: " + SafetyActive_bool);
        }
        // Cleared after the write so that a paused screen no longer receives callbacks.
        onReceiveddatahandler = null;
    }

    /**
     * Holds one row with two labeled radio options and an info button for each. The selection
     * state lives in the activity's static fields, not in the adapter.
     */
    private static class ButtonBehaviorListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private View.OnTouchListener listener = null;
        private int mSelectedPosition = 0;

        ButtonBehaviorListAdapter(LayoutInflater Inflater) {
            mInflater = Inflater;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // A single row carries both options.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, final ViewGroup parent) {

            ViewHolder mViewHolder;

            // A reused row's holder is taken from its tag, but row 0 is inflated again below, so
            // every holder field is reassigned to the new views.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            switch(position) {
                case 0: {

                    // Inflating anew on each call means every notifyDataSetChanged rebuilds the
                    // radio group from ButtonBehavior.
                    convertView = mInflater.inflate(R.layout.listview_row_buttonbehavior, parent, false);

                    mViewHolder.radioGroup = convertView.findViewById(R.id.listview_row_radiobutton);

                    // Clearing first leaves nothing selected when ButtonBehavior is 0, that is,
                    // when bits 2 and 3 are both set or both clear.
                    mViewHolder.radioGroup.clearCheck();

                    mViewHolder.textInListView1 = convertView.findViewById(R.id.textview_radiobutton1);
                    mViewHolder.radioButtonInListView1 = convertView.findViewById(R.id.radiobutton1);
                    mViewHolder.imageButtonInListView1 = convertView.findViewById(R.id.imageButton_radiobutton1);

                    mViewHolder.textInListView1.setText(R.string.button_behavior_radio_button_2);


                    mViewHolder.textInListView2 = convertView.findViewById(R.id.textview_radiobutton2);
                    mViewHolder.radioButtonInListView2 = convertView.findViewById(R.id.radiobutton2);
                    mViewHolder.imageButtonInListView2 = convertView.findViewById(R.id.imageButton_radiobutton2);

                    mViewHolder.textInListView2.setText(R.string.button_behavior_radio_button_3);

                    if (ButtonBehavior == 1 || ButtonBehavior == 2) {
                        // For example, with only bit 2 set onResume gives ButtonBehavior 1, so
                        // RadioButtonIDs[0] is checked and radiobutton1 appears selected.
                        mViewHolder.radioGroup.check(RadioButtonIDs[ButtonBehavior - 1]);
                    }

                    convertView.setTag(mViewHolder);
                }
                break;
            }

            if (position == 0) {

                // Each image button opens an AlertDialog, built from the clicked view's context,
                // whose only button dismisses it. Neither dialog changes any setting.
                mViewHolder.imageButtonInListView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();

                        dialog.setTitle(R.string.button_behavior_button_info_title);
                        dialog.setMessage(view.getContext().getString(R.string.button_behavior_button_info_message));

                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, view.getContext().getString(R.string.button_behavior_button_info_neg_btn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            });
                        dialog.show();
                    }
                });

                mViewHolder.imageButtonInListView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();

                        dialog.setTitle(R.string.button_behavior_switch_info_title);
                        dialog.setMessage(view.getContext().getString(R.string.button_behavior_switch_info_message));

                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, view.getContext().getString(R.string.button_behavior_switch_info_neg_btn),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                });
                        dialog.show();
                    }
                });

                // Tapping the first label selects behavior 1 by setting bit 2 and clearing bit 3,
                // then redraws so that radiobutton1 is checked. The change stays in memory until
                // onPause writes it.
                mViewHolder.textInListView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ButtonBehavior = 1;
                        ButtonFunctions_Active = setBitPos(ButtonFunctions_Active, 2);
                        ButtonFunctions_Active = clearBitPos(ButtonFunctions_Active,3);

                        notifyDataSetChanged();
                    }
                });

                // This mirrors the first option: bit 2 is cleared, bit 3 is set, and behavior 2 is
                // selected.
                mViewHolder.textInListView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ButtonBehavior = 2;
                        ButtonFunctions_Active = clearBitPos(ButtonFunctions_Active,2);
                        ButtonFunctions_Active = setBitPos(ButtonFunctions_Active, 3);

                        notifyDataSetChanged();

                    }
                });

                // The radio buttons repeat the label handlers, so tapping either the text or the
                // button leaves the same bits.
                mViewHolder.radioButtonInListView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ButtonBehavior = 1;
                        ButtonFunctions_Active = setBitPos(ButtonFunctions_Active, 2);
                        ButtonFunctions_Active = clearBitPos(ButtonFunctions_Active,3);

                        notifyDataSetChanged();

                    }
                });
                mViewHolder.radioButtonInListView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ButtonBehavior = 2;
                        ButtonFunctions_Active = clearBitPos(ButtonFunctions_Active,2);
                        ButtonFunctions_Active = setBitPos(ButtonFunctions_Active, 3);

                        notifyDataSetChanged();

                    }
                });

            }

            return convertView;
        }

        private static class ViewHolder {
            private RadioButton radioButtonInListView1, radioButtonInListView2;
            private ImageButton imageButtonInListView1, imageButtonInListView2;
            private RadioGroup radioGroup;
            private TextView textInListView1, textInListView2;
        }

        private Context context;

        View.OnClickListener settingsButton_1Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

    }

    /**
     * The screen does not react to incoming EEPROM or executer data; its value is read only in
     * onResume.
     */
    @Override
    public void onEEPROMdataChanged() {
    }

    @Override
    public void onExecuterdataChanged() {
    }

    @Override
    public void onError(int ID) {

        // The ID is logged as at least two uppercase hex digits, so 10 is logged as "0A".
        Log.e(TAG, "error: " + String.format("%02X", ID));

        // The bottom sheet opens only when no error dialog is already showing; otherwise the error
        // is only logged.
        if(dialogPresenting == false) {
            ErrorActivity.showErrorBottomSheet(ID, ButtonBehaviorActivity.this);
        }

    }

}
