/*
 * Lets the user check which of eight outputs are selected for the button given in the "buttonNr"
 * extra; the selection is stored as a 4-byte number in the EEPROM. onCreate computes that button's
 * address, reads the number once through MainActivity.receivers and copies its bit positions into
 * the static array that the rows show. Row clicks toggle that array through the nested adapter.
 * onPause packs the checked rows back into a number and sends it when a device is connected.
 * Because the read happens only in onCreate, edits survive a pause and resume of the same screen
 * instance.
 */
package com.alnenix.icarusblueplus.activity;

import android.app.AlertDialog;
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

import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

import java.util.ArrayList;
import java.util.Locale;

public class OutputSelectionActivity extends MyBaseActivity implements BluetoothDataObject {
    /**
     * Shared with the static adapter: entry i is the checked state of output row i, and the
     * array's length also sets the row count.
     */
    public static boolean[] array = {false, false, false, false, false, false, false, false};
    /**
     * Button number from the intent extra; the info dialog text uses it as well.
     */
    public static int Buttonnumber = 0;

    /**
     * EEPROM address of this button's 4-byte selection number, computed in onCreate and reused by
     * onPause.
     */
    public int OutputSelectionAddress = 0;
    public int OutputSelection_Active = 0;

    private TextView subtitle;
    private ListView listViewButtonGrid;
    private final String TAG = OutputSelectionActivity.class.getSimpleName();
    private OutputButtonGridAdapter mButtonGridAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and locale are set before super.onCreate so that the inflated layout and its
        // strings use them.
        if(MainActivity.DarkTheme_Active){setTheme(R.style.DarkTheme);}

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
        setContentView(R.layout.activity_output_selection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.output_selection_toolbar_title);

        Intent intent = getIntent();
        Buttonnumber = intent.getIntExtra("buttonNr",0);

        listViewButtonGrid = findViewById(R.id.listView_output_selection);

        subtitle = findViewById(R.id.textView_output_selection);
        subtitle.setText(R.string.output_selection_subtitle );

        mButtonGridAdapter = new OutputButtonGridAdapter(getLayoutInflater(), this.getApplicationContext());
        listViewButtonGrid.setAdapter(mButtonGridAdapter);


        // Each button has a 4-byte slot after ButtonActivateAddressOffset: button 1 is at the
        // offset and button 3 is at the offset plus 8. Buttonnumber is expected to start at 1,
        // since 0 would give the offset minus 4.
        OutputSelectionAddress = MainActivity.AddressOffset.ButtonActivateAddressOffset.getValue() + ((Buttonnumber - 1) * 4);
        OutputSelection_Active = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition,MainActivity.Module.Eeprom.getValue(),OutputSelectionAddress,4);


        // Row i is checked when Functions.checkBitPos reports position i set in the stored number.
        for(int i = 0; i < array.length; i++)
        {
            array[i] = Functions.checkBitPos(OutputSelection_Active,i);
        }

        MainActivity.onReceiveddatahandler = this;

    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause clears the handler, so it is set again each time the screen returns.
        MainActivity.onReceiveddatahandler = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.onReceiveddatahandler = null;

        // The number is rebuilt from zero, so unchecked rows end up cleared. Example: with rows 0
        // and 2 checked, setBitPos runs only for positions 0 and 2.
        OutputSelection_Active = 0;

        for(int i = 0; i < array.length; i++)
        {
            if(array[i]==true)
            {
                OutputSelection_Active = Functions.setBitPos(OutputSelection_Active,i);
            }
        }

        // The number is sent only while a device is connected; otherwise it is just logged.
        if (MainActivity.DeviceConnected_flg)
        {
            Functions.send_write_EEPROM(OutputSelectionAddress, 4,OutputSelection_Active);
        }


        Log.d(TAG,"OutputSelection_Active: "+OutputSelection_Active + "OutputSelectionAddress: "+OutputSelectionAddress);
    }

    @Override
    public void onError(int errorcode){
        Log.e(TAG,"error: " + String.format("%02X", errorcode));

        // The error sheet opens only when ErrorActivity is not already presenting one.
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
     * Builds one row per entry of the static array and toggles that entry on clicks. Because the
     * class is static, it reads the outer class's statics and keeps no reference to the activity.
     */
    private static class OutputButtonGridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        private View.OnTouchListener listener = null;

        private ArrayList<String> selectedStrings = new ArrayList<>();

        OutputButtonGridAdapter(LayoutInflater inflater, Context context) {
            mInflater = inflater;
            this.context = context;
        }

        public Object getItem(int position) {
            return position;
        }

        public int getCount() {
            return array.length;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A new row view is inflated only when no recycled one is passed in, and its child
            // views are cached in the ViewHolder tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_row_checkbox_imagebutton, parent, false);
                viewHolder.textInListView = convertView.findViewById(R.id.textbox_listview_row_checkbox);
                viewHolder.checkboxListView = convertView.findViewById(R.id.checkBox);
                viewHolder.imageButton = convertView.findViewById(R.id.imageButton_checkbox);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // The label is the localized output text followed by the one-based row number, so row
            // 0 reads as output 1.
            viewHolder.textInListView.setText(R.string.output_selection_output_checkbox);
            viewHolder.textInListView.append(" "+ (position + 1));

            viewHolder.checkboxListView.setChecked(array[position]);
            viewHolder.imageButton.setImageResource(R.mipmap.ic_info);
            // Visibility is set in both branches because recycled views keep their last state;
            // only row 0 shows the info button.
            if(position != 0)
            {
                viewHolder.imageButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                viewHolder.imageButton.setVisibility(View.VISIBLE);
            }

            if (listener != null) {
                convertView.setOnTouchListener(listener);
            }

            viewHolder.textInListView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Tapping the label toggles the flag and redraws the rows so that the checkbox
                    // shows the new value.
                    array[position] = !array[position];
                    notifyDataSetChanged();
                }
            });

            viewHolder.checkboxListView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The CheckBox has already toggled itself, so only the flag changes and no
                    // redraw is needed.
                    array[position] = !array[position];
                }
            });

            viewHolder.imageButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The message is part 1, the button number and part 2 joined by spaces; for
                    // button 3 it is part 1, then " 3 ", then part 2.
                    String s = context.getString(R.string.output_selection_info_message_part1) + " " + String.valueOf(Buttonnumber) + " " + context.getString(R.string.output_selection_info_message_part2);
                    // The dialog is built on the clicked view's context, while its strings come
                    // from the application context held by the adapter.
                    final AlertDialog dialog = new AlertDialog.Builder(v.getContext()).create();
                    dialog.setTitle(context.getString(R.string.output_selection_info_title));
                    dialog.setMessage(s);
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.output_selection_info__neg_btn), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            return convertView;
        }

        private static class ViewHolder
        {
            private TextView textInListView;
            private CheckBox checkboxListView;
            private ImageButton imageButton;
        }
    }
}
