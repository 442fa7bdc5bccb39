/*
 * Shows a three-row settings list for one button, whose number arrives in the "buttonNr" intent
 * extra. The first two rows open ButtonBehaviorActivity and TimerSettingsActivity for that same
 * button, and the third is a switch that sets or clears the button's bit in a static hide mask.
 * onResume registers this activity as MainActivity's data handler and, while a device is
 * connected, reads the mask from EEPROM with a size argument of 4. onPause unregisters the
 * activity and writes the mask back. The static list adapter reads and changes the mask and the
 * button number through the outer class's static fields.
 */
package com.alnenix.icarusblueplus.activity;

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

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

import java.util.Locale;

public class OutputSettingsActivity extends MyBaseActivity implements BluetoothDataObject
{
    private final String                            TAG                         = OutputSettingsActivity.class.getSimpleName();

    private ListView                                mlistView2;
    private OutputSettingsListAdapter               mOutputSettingsListAdapter  = null;
    private TextView                                mSubtitle2;
    /**
     * Hide mask with one bit per button, where button n uses bit n - 1; for example, button 3 uses
     * bit 2. It is static so the static adapter's switch listener can update it.
     */
    public static int                               HideButtonSelection_Active;
    /**
     * Set from the intent in onCreate, defaulting to 0 when the extra is missing. It is passed on
     * to both child screens and used for the bit position.
     */
    public static int                               Buttonnumber;

    @Override
    protected void onCreate (final Bundle savedInstanceState)
    {
        // The theme is chosen before super.onCreate and setContentView, so the inflated layout
        // picks up the right style.
        if (MainActivity.DarkTheme_Active)
            setTheme(R.style.DarkTheme);
        else
            setTheme(R.style.LightTheme);

        // The language is only switched when the default differs from the chosen one. This happens
        // before setContentView, so the string resources resolve in that language.
        if (!Locale.getDefault().getLanguage().equals(MainActivity.Language_active))
        {
            Locale locale = new Locale(MainActivity.Language_active);
            Configuration config = new Configuration();
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_output_settings);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Buttonnumber = getIntent().getIntExtra("buttonNr", 0);
        getSupportActionBar().setTitle(getResources().getString(R.string.output_settings_toolbar_title) + " " + Buttonnumber);
        mOutputSettingsListAdapter = new OutputSettingsListAdapter(getLayoutInflater());
        mlistView2 = findViewById(R.id.outputsettingslistView);
        mSubtitle2 = findViewById(R.id.outputsettingstextView);
        mSubtitle2.setText(R.string.output_settings_subtitle);
        mlistView2.setAdapter(mOutputSettingsListAdapter);
        mlistView2.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                // Positions match the adapter's row order. Position 2 is the switch row, which its
                // own listener handles, so a tap there does nothing here.
                if (pos ==0)
                {
                    final Intent intent = new Intent(getApplicationContext(), ButtonBehaviorActivity.class);
                    intent.putExtra("buttonNr", Buttonnumber);
                    startActivity(intent);
                }
                else if (pos ==1)
                {
                    final Intent intent = new Intent(getApplicationContext(), TimerSettingsActivity.class);
                    intent.putExtra("buttonNr", Buttonnumber);
                    startActivity(intent);
                }
            }
        });

    }
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Routes MainActivity's data and error callbacks to this screen while it is in the
        // foreground.
        MainActivity.onReceiveddatahandler = OutputSettingsActivity.this;
        if (MainActivity.DeviceConnected_flg)
        {
            // Refreshes the mask from the connected device each time the activity resumes, so the
            // switch reflects the device's stored value.
            HideButtonSelection_Active = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.HideButtonAddressOffset.getValue(),4);
        }
        else      // connection lost
        {
            // With no device connected, the screen closes instead of editing a mask that cannot be
            // read or saved.
            finish();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregistered first, so callbacks stop reaching a paused activity.
        MainActivity.onReceiveddatahandler = null;
        if (MainActivity.DeviceConnected_flg)
        {
            // Writes the whole mask back on every pause while connected, whether or not the switch
            // changed. Toggling the switch only changes the value in memory.
            Functions.send_write_EEPROM(MainActivity.AddressOffset.HideButtonAddressOffset.getValue(), 4, HideButtonSelection_Active);
        }
        Log.d(TAG, "HideButtonSelection_Active: " + HideButtonSelection_Active);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

    @Override
    public void onExecuterdataChanged()
    {

    }

    @Override
    public void onEEPROMdataChanged()
    {
    }
    @Override
    public void onError(int errorcode)
    {
        // The code is logged as at least two hex digits; for example, 10 becomes "0A".
        Log.e(TAG,"error: " + String.format("%02X", errorcode));
        // Shows at most one error sheet at a time, based on ErrorActivity's static flag.
        if (!ErrorActivity.dialogPresenting)
            ErrorActivity.showErrorBottomSheet(errorcode, OutputSettingsActivity.this);
    }

    /**
     * Static nested adapter with no reference to the activity, so it reaches the mask and the
     * button number only through static fields.
     */
    private static class OutputSettingsListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        OutputSettingsListAdapter(LayoutInflater inflater)
        {
            mInflater = inflater;
        }

        @Override
        public int getCount()
        {
            // Two fixed rows and the hide switch; the click handler relies on exactly these
            // positions.
            return 3;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Each call makes a new holder and inflates a fresh row without reusing convertView.
            // Because the rows use two different layouts, a recycled view could otherwise carry
            // the wrong layout into a row.
            final ViewHolder holder = new ViewHolder();

            if (position == 0)
            {
                convertView = mInflater.inflate(R.layout.listview_row_image, parent, false);
                holder.textInListView = (TextView) convertView.findViewById(R.id.title3);
                holder.imageInListView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.textInListView.setText(R.string.button_settings_button_behavior);
                convertView.setTag(holder);
            }
            else if (position == 1)
            {
                convertView = mInflater.inflate(R.layout.listview_row_image, parent, false);
                holder.textInListView = (TextView) convertView.findViewById(R.id.title3);
                holder.imageInListView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.textInListView.setText(R.string.timer_settings_toolbar_title);
                convertView.setTag(holder);
            }
            else
            {
                // The hide switch toggles this button's bit (n - 1) of the mask that onPause writes.
                convertView = mInflater.inflate(R.layout.listview_row_switch, parent, false);
                holder.textInListView = (TextView) convertView.findViewById(R.id.title2);
                holder.switchCompat = (SwitchCompat) convertView.findViewById(R.id.switch1);
                holder.textInListView.setText(R.string.button_settings_hide_button);
                // The initial switch state comes from the mask as it stands when the row is built.
                // For button 1 that is bit 0.
                holder.switchCompat.setChecked(Functions.checkBitPos(HideButtonSelection_Active, Buttonnumber - 1));
                holder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // Only the in-memory mask changes here; the device is updated later by the
                        // write in onPause.
                        HideButtonSelection_Active = isChecked ? Functions.setBitPos(HideButtonSelection_Active, Buttonnumber - 1)
                                : Functions.clearBitPos(HideButtonSelection_Active, Buttonnumber - 1);
                    }
                });
                convertView.setTag(holder);
            }
            return convertView;
        }

        private static class ViewHolder
        {
            private ImageView imageInListView;
            private SwitchCompat switchCompat;
            private TextView textInListView;
        }
    }


}
