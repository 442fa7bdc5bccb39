/*
 * Shows the settings menu for one device button. Four rows open sub-screens for that button, and a
 * fifth row toggles whether the button is hidden. The hide flags of all buttons form one EEPROM
 * value of length 4, read in onResume and written back in onPause, with one bit per button at
 * position Buttonnumber - 1. onResume closes the screen when no device is connected, and the
 * button number from the intent is passed on to each sub-screen.
 */
package com.alnenix.icarusblueplus.activity;

import static com.alnenix.icarusblueplus.activity.ErrorActivity.dialogPresenting;
import static com.alnenix.icarusblueplus.activity.MainActivity.ConnectedDevicePosition;
import static com.alnenix.icarusblueplus.activity.MainActivity.DarkTheme_Active;
import static com.alnenix.icarusblueplus.activity.MainActivity.Language_active;
import static com.alnenix.icarusblueplus.activity.MainActivity.iconList;
import static com.alnenix.icarusblueplus.activity.MainActivity.onReceiveddatahandler;
import static com.alnenix.icarusblueplus.activity.MainActivity.receivers;
import static com.alnenix.icarusblueplus.functions.Functions.checkBitPos;
import static com.alnenix.icarusblueplus.functions.Functions.clearBitPos;
import static com.alnenix.icarusblueplus.functions.Functions.send_write_EEPROM;
import static com.alnenix.icarusblueplus.functions.Functions.setBitPos;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.Gridview.GritViewActivity;
import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.MainActivity.AddressOffset;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

import java.util.Locale;

public class ButtonSettingsActivity extends MyBaseActivity implements BluetoothDataObject{

    private final String TAG = ButtonSettingsActivity.class.getSimpleName();
    private ButtonSettingsListAdapter mButtonSettingsListAdapter = null;
    private ListView mlistView1;
    /**
     * These fields are static so the static adapter can use them. HideButtonSelection_Active holds
     * every button's hide bit, so although this screen changes only one bit, the whole value is
     * written back.
     */
    public static int Buttonnumber = 0, HideButtonSelection_Active = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views use
        // it.
        if (DarkTheme_Active) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        if (!Locale.getDefault().getLanguage().equals(Language_active)) {
            Locale locale = new Locale(Language_active);
            Configuration configuration = new Configuration();
            Locale.setDefault(locale);
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        Buttonnumber = intent.getIntExtra("buttonNr", 0);

        // The title shows the 1-based button number, for example the toolbar title followed by "
        // 3" for button 3.
        getSupportActionBar().setTitle(getResources().getString(R.string.button_settings_toolbar_title) + " " + Buttonnumber);
        mButtonSettingsListAdapter = new ButtonSettingsListAdapter(getLayoutInflater());

        mlistView1 = findViewById(R.id.buttonsettingslistView1);
        mlistView1.setAdapter(mButtonSettingsListAdapter);


        mlistView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Rows 0 to 3 each open a sub-screen with the same buttonNr, so the child works on
                // the same button. Row 4 has no branch because its switch handles its own changes.
                if (position == 0) {
                    final Intent intent = new Intent(getApplicationContext(), ButtonBehaviorActivity.class);
                    intent.putExtra("buttonNr", Buttonnumber);
                    startActivity(intent);
                } else if (position == 1) {
                    final Intent intent = new Intent(getApplicationContext(), GritViewActivity.class);
                    intent.putExtra("buttonNr", Buttonnumber);
                    startActivity(intent);
                } else if (position == 2) {
                    final Intent intent = new Intent(getApplicationContext(), OutputSelectionActivity.class);
                    intent.putExtra("buttonNr", Buttonnumber);
                    startActivity(intent);
                } else if (position == 3) {
                    final Intent intent = new Intent(getApplicationContext(), InterlockSettingsActivity.class);
                    intent.putExtra("buttonNr", Buttonnumber);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        onReceiveddatahandler = ButtonSettingsActivity.this;

        // The screen finishes when disconnected, including when it returns from a sub-screen after
        // the device was lost, so it never reads or writes without a device.
        if (MainActivity.DeviceConnected_flg) {
            HideButtonSelection_Active = receivers.readNumber(ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), AddressOffset.HideButtonAddressOffset.getValue(),4);
        } else {
            finish();
        }

        Log.d(TAG, "onResume()  iconList: " + iconList.size());
    }

    @Override
    public void onPause() {
        super.onPause();
        onReceiveddatahandler = null;

        // Opening a sub-screen also pauses this one, so a switch change is sent before the child
        // screen opens.
        if (MainActivity.DeviceConnected_flg) {
            send_write_EEPROM(AddressOffset.HideButtonAddressOffset.getValue(), 4, HideButtonSelection_Active);

        }

        Log.d(TAG, "HideButtonSelection_Active: " + HideButtonSelection_Active);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

    private static class ButtonSettingsListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private View.OnTouchListener listener = null;

        ButtonSettingsListAdapter(LayoutInflater Inflater) {
            mInflater = Inflater;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // The five rows are the four navigation rows plus the hide switch.
            return 5;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, final ViewGroup parent) {

            // A fresh holder and a freshly inflated row are made on every call, with the layout
            // chosen by position: an image row for 0 to 3 and a switch row for 4.
            final ViewHolder mViewHolder = new ViewHolder();

            if (position != 4) {

                convertView = mInflater.inflate(R.layout.listview_row_image, parent, false);

                mViewHolder.textInListView = convertView.findViewById(R.id.title3);
                mViewHolder.imageInListView = convertView.findViewById(R.id.imageView);
                convertView.setTag(mViewHolder);

            } else if (position == 4) {

                convertView = mInflater.inflate(R.layout.listview_row_switch, parent, false);

                mViewHolder.textInListView = convertView.findViewById(R.id.title2);
                mViewHolder.switchCompat = convertView.findViewById(R.id.switch1);
                convertView.setTag(mViewHolder);


            }

            if (position == 0) {

                mViewHolder.textInListView.setText(R.string.button_settings_button_behavior);

            } else if (position == 1) {

                mViewHolder.textInListView.setText(R.string.button_settings_button_icon);


            } else if (position == 2) {

                mViewHolder.textInListView.setText(R.string.button_settings_output_selection);


            } else if (position == 3) {

                mViewHolder.textInListView.setText(R.string.button_settings_interlock_settings);

            } else if (position == 4) {

                mViewHolder.textInListView.setText(R.string.button_settings_hide_button);

                // For example, button 3 tests bit 2. The switch is checked before its listener is
                // attached, so setting the initial state does not toggle the bit.
                if (checkBitPos(HideButtonSelection_Active, Buttonnumber - 1)) {
                    mViewHolder.switchCompat.setChecked(true);
                }

                mViewHolder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Toggling changes only the in-memory value; onPause sends it to the
                        // device.
                        if (isChecked) {

                            HideButtonSelection_Active = setBitPos(HideButtonSelection_Active, Buttonnumber -1);

                        } else {

                            HideButtonSelection_Active = clearBitPos(HideButtonSelection_Active, Buttonnumber -1);

                        }
                    }
                });

            }

            if (listener != null) {
                convertView.setOnTouchListener(listener);
            }

            return convertView;
        }

        private static class ViewHolder {
            private TextView textInListView;
            private ImageView imageInListView;
            private SwitchCompat switchCompat;
        }
    }

    @Override
    public void onEEPROMdataChanged() {
    }

    @Override
    public void onExecuterdataChanged() {
    }

    @Override
    public void onError(int ID) {

        // The ID is logged as at least two uppercase hex digits, for example 10 as "0A".
        Log.e(TAG, "error: " + String.format("%02X", ID));

        // The bottom sheet opens only when no error dialog is already showing, so a second error
        // while one is open is only logged.
        if(dialogPresenting == false) {
            ErrorActivity.showErrorBottomSheet(ID, ButtonSettingsActivity.this);
        }

    }

}
