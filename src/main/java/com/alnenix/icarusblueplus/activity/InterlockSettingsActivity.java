/*
 * Edits which of eight buttons are interlocked with the button passed in the "buttonNr" extra,
 * working on a 32-byte EEPROM block that holds one 4-byte word per button. onResume reads the
 * block through MainActivity.receivers, splits it into eight words and copies the edited button's
 * bit positions into the static array that the list rows show and toggle. onPause folds the
 * checked rows back into the words in both directions, repacks the bytes and sends the block if a
 * device is connected. The nested adapter reads and writes the static fields directly.
 */
package com.alnenix.icarusblueplus.activity;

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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InterlockSettingsActivity extends MyBaseActivity implements BluetoothDataObject {
    /**
     * Shared with the static adapter: entry i is the checked state of row i, filled in onResume
     * and read back in onPause.
     */
    public static boolean[] array = {false, false, false, false, false, false, false, false, false};
    /**
     * Row labels are added in onResume and cleared in onPause, so each resume leaves exactly eight
     * entries for getView to read by position.
     */
    public static List<String> Gridlist_Array = new ArrayList<String>();
    public static int Buttonnumber = 0;
    /**
     * Zero-based index of the button being edited, Buttonnumber minus one; it picks the word to
     * read and the row that getView disables.
     */
    public static int ButtonIndex = 0;

    private TextView headerText;
    private InterlockButtonGridAdapter mInterlockButtonGridAdapter = null;
    private ListView listViewInterlockSettings;
    private TextView textView;

    private final String TAG = InterlockSettingsActivity.class.getSimpleName();

    private int buttonInterlock_1;
    private int buttonInterlock_2;
    private int buttonInterlock_3;
    private int buttonInterlock_4;
    private int buttonInterlock_5;
    private int buttonInterlock_6;
    private int buttonInterlock_7;
    private int buttonInterlock_8;

    private int[] buttonInterlock_array = {0,0,0,0,0,0,0,0};
    private byte[] buttonInterlock_bytearray = new byte[32];

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Theme and locale are applied before super.onCreate and setContentView so that the
        // inflated layout uses them.
        if(MainActivity.DarkTheme_Active){setTheme(R.style.DarkTheme);}

        // Only when the default language differs from MainActivity.Language_active are the default
        // locale and the resources configuration replaced, so the getString calls below return the
        // chosen language.
        if (!Locale.getDefault().getLanguage().equals(MainActivity.Language_active))
        {
            Locale locale = new Locale(MainActivity.Language_active);
            Configuration config = new Configuration();
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interlock_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.interlock_settings_toolbar_title);

        Intent intent = getIntent();
        Buttonnumber = intent.getIntExtra("buttonNr",0);

        headerText = findViewById(R.id.textView_interlock_settings);
        headerText.setText("Button " + Buttonnumber + " interlocked with:");
        headerText.setText(getResources().getString(R.string.interlock_settings_button)
                +" "
                + Buttonnumber
                +" "
                +getResources().getString(R.string.interlock_settings_interlocked_with) + ":");

        listViewInterlockSettings = findViewById(R.id.listView_interlock_settings);

        textView = findViewById(R.id.textView_interlock_settings );

        // The adapter gets the application context; the dialog it opens takes its context from the
        // clicked view instead.
        mInterlockButtonGridAdapter = new InterlockButtonGridAdapter(getLayoutInflater(), this.getApplicationContext());
        listViewInterlockSettings.setAdapter(mInterlockButtonGridAdapter);

    }

    public boolean onSupportNavigateUp() {
        onBackPressed();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receives the BluetoothDataObject callbacks while this screen is in front; onPause clears
        // the handler again.
        MainActivity.onReceiveddatahandler = this;
        Intent intent = getIntent();
        Buttonnumber = intent.getIntExtra("buttonNr",0);
        // buttonNr is expected from 1 to 8, because ButtonIndex indexes the eight entries of
        // buttonInterlock_array.
        ButtonIndex = Buttonnumber - 1;
        Log.d(TAG,"Buttonnumber: " +Buttonnumber);

        // The block is read again on every resume, so the rows always start from what readArray
        // returns now and not from earlier edits.
        buttonInterlock_bytearray = MainActivity.receivers.readArray(MainActivity.ConnectedDevicePosition,MainActivity.Module.Eeprom.getValue(),MainActivity.AddressOffset.ButtonInterlockAddressOffset.getValue(),32);

        for(int i = 0; i < 8; i++)
        {
            Gridlist_Array.add(getResources().getString(R.string.interlock_settings_button) + " " +(i+1));
            // Word i comes from bytes i*4 to i*4+3, so button 1 uses bytes 0 to 3 and button 8
            // uses bytes 28 to 31.
            buttonInterlock_array[i] = Functions.ArrayToInteger(buttonInterlock_bytearray,4,i*4);
        }

        for(int i = 0; i < 8; i++)
        {
            // Row i is checked when Functions.checkBitPos reports position i set in the edited
            // button's word; for button 3 the rows come from word 2.
            array[i] = Functions.checkBitPos(buttonInterlock_array[ButtonIndex],i);
        }

        for(int q = 0; q < 32; q++)
        {
            Log.d(TAG,"onResume() buttonInterlock_bytearray pos: "+ q + " "+ buttonInterlock_bytearray[q]);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.onReceiveddatahandler = null;

        // The edited button's word is rebuilt from zero, so rows that are left unchecked drop out
        // of it.
        buttonInterlock_array[ButtonIndex] = 0;

        // Interlocks are kept symmetric. A checked row i sets position i in the edited word and
        // position ButtonIndex in word i; an unchecked row clears position ButtonIndex in word i.
        // Example: editing button 3 (ButtonIndex 2) with rows 0 and 4 checked sets positions 0 and
        // 4 in word 2, sets position 2 in words 0 and 4, and clears position 2 in the remaining
        // words.
        for(int i = 0; i < 8; i++){
            if(array[i])
            {
                buttonInterlock_array[ButtonIndex] = Functions.setBitPos(buttonInterlock_array[ButtonIndex],i);
                buttonInterlock_array[i] = Functions.setBitPos(buttonInterlock_array[i],ButtonIndex);
            }
            else{
                buttonInterlock_array[i] = Functions.clearBitPos(buttonInterlock_array[i],ButtonIndex);
            }

        }

        // Each word is written back into four bytes at offset i*4, which gives the 32-byte block
        // the same layout that onResume read.
        for(int i = 0; i < 8; i++)
        {
            Functions.NumberToArray(buttonInterlock_bytearray,buttonInterlock_array[ButtonIndex],4,ButtonIndex * 4);
            Functions.NumberToArray(buttonInterlock_bytearray,buttonInterlock_array[i],4,i * 4);
        }

        // The block is sent only while a device is connected; otherwise this method writes nothing
        // to the EEPROM.
        if (MainActivity.DeviceConnected_flg)
        {
            Functions.send_write_EEPROM_array(MainActivity.AddressOffset.ButtonInterlockAddressOffset.getValue(),buttonInterlock_bytearray);
        }

        for(int q = 0; q < 32; q++)
        {
            Log.d(TAG,"onPause() buttonInterlock_bytearray pos: "+ q + " "+ buttonInterlock_bytearray[q]);
        }

        // Clearing the labels here keeps the next onResume from appending a second set of eight.
        Gridlist_Array.clear();
    }

    @Override
    public void onError(int errorcode){
        // The error code is logged as at least two uppercase hex digits.
        Log.e(TAG,"error: " + String.format("%02X", errorcode));

        // The error sheet is shown only when ErrorActivity is not already presenting one, so
        // repeated errors do not open a second sheet.
        if (ErrorActivity.dialogPresenting == false)
        {
            ErrorActivity.showErrorBottomSheet(errorcode, this);
        }
    }

    @Override
    public void onEEPROMdataChanged() { }

    @Override
    public void onExecuterdataChanged() { }

    /**
     * Draws eight rows from the outer class's static fields and writes row clicks straight into
     * array. Because the class is static, it holds no reference to the activity.
     */
    private static class InterlockButtonGridAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private Context context;

        private View.OnTouchListener listener = null;

        private ArrayList<String> selectedStrings = new ArrayList<>();

        InterlockButtonGridAdapter(LayoutInflater inflater, Context context) {
            mInflater = inflater;
            this.context = context;
        }

        public Object getItem(int position) {
            return position;
        }

        public int getCount() {
            return 8;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A row view is inflated only when no recycled view is passed in, and its child views
            // are cached in a ViewHolder set as the view's tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.listview_row_checkbox_imagebutton, parent, false);
                viewHolder.textInListView = view.findViewById(R.id.textbox_listview_row_checkbox);
                viewHolder.checkboxListView = view.findViewById(R.id.checkBox);
                viewHolder.imageButton = view.findViewById(R.id.imageButton_checkbox);
                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)view.getTag();
            }

            viewHolder.textInListView.setText(Gridlist_Array.get(position));
            viewHolder.checkboxListView.setChecked(array[position]);
            // Each visual state is set in both branches because a recycled view can carry the
            // state of another position; only row 0 shows the info button.
            if(position == 0)
            {
                viewHolder.imageButton.setImageResource(R.mipmap.ic_info);
            }
            if(position != 0)
            {
                viewHolder.imageButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                viewHolder.imageButton.setVisibility(View.VISIBLE);
            }

            // The edited button's own row is disabled so that a button cannot be interlocked with
            // itself.
            if(position == ButtonIndex)
            {
                viewHolder.textInListView.setEnabled(false);
                viewHolder.checkboxListView.setEnabled(false);
            }
            else
            {
                viewHolder.textInListView.setEnabled(true);
                viewHolder.checkboxListView.setEnabled(true);
            }

            if (listener != null)
            {
                view.setOnTouchListener(listener);
            }

            viewHolder.textInListView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {

                    // Tapping the label toggles the flag and calls notifyDataSetChanged so that
                    // getView redraws the checkbox with the new state.
                    if(array[position] == false)
                    {
                        array[position] = true;
                    }
                    else
                    {
                        array[position] = false;
                    }

                    notifyDataSetChanged();
                }
            });

            viewHolder.checkboxListView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The CheckBox already shows its new state after a click, so only the flag is
                    // toggled and no redraw is requested.
                    if(array[position] == false)
                    {
                        array[position] = true;
                    }
                    else
                    {
                        array[position] = false;
                    }
                }
            });

            viewHolder.imageButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The dialog is built on the clicked view's context, because an AlertDialog
                    // needs a window-backed context and not the application context held by the
                    // adapter.
                    final AlertDialog dialog = new AlertDialog.Builder(v.getContext()).create();
                    dialog.setTitle(R.string.interlock_settings_info_title);
                    dialog.setMessage(v.getContext().getString(R.string.interlock_settings_info_message));
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, v.getContext().getString(R.string.interlock_settings_info_neg_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            return view;
        }

        private static class ViewHolder {
            private TextView textInListView;
            private CheckBox checkboxListView;
            private ImageButton imageButton;
        }
    }
}
