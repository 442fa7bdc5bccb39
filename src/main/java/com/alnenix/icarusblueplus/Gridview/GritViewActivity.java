/*
 * Lets the user pick an icon for one numbered button from a grid and writes the choice to the
 * connected device's EEPROM. onCreate applies the app language, reads the button's current
 * two-byte icon number from the shared receivers store and hands it to the adapter so it starts
 * marked. Item clicks move the single marked state, save encodes the number into two bytes and
 * sends it to the same address, and cancel just closes. While resumed, the activity registers
 * itself as MainActivity's data handler so that device errors raise an error sheet.
 */
package com.alnenix.icarusblueplus.Gridview;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.ErrorActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.MyBaseActivity;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

import java.util.Locale;

public class GritViewActivity extends MyBaseActivity implements BluetoothDataObject
 {
     private final String TAG = GritViewActivity.class.getSimpleName();

     private int buttonNumber = 0;
     private int selectedIconNumber = 0;

     private GridView gridView;
     private GridViewAdapter gridAdapter;
     private Button Gridview_Cancel_Btn;
     private Button Gridview_Save_Btn;

     @Override
     protected void onCreate(Bundle savedInstanceState) {

         // The locale is switched before super.onCreate and setContentView so that the layout and
         // toolbar title are read in the chosen language.
         if( !Locale.getDefault().getLanguage().equals(MainActivity.Language_active)) {

             Locale myLocale = new Locale(MainActivity.Language_active);

             Locale.setDefault(myLocale);
             Configuration config = new Configuration();
             config.locale = myLocale;
             getBaseContext().getResources().updateConfiguration(config,
                     getBaseContext().getResources().getDisplayMetrics());
         }

         super.onCreate(savedInstanceState);
         setContentView(R.layout.gridview);

         Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

         setSupportActionBar(myToolbar);

         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setTitle(getResources().getString(R.string.choose_icon_toolbar_title));

         // Buttons are counted from 1; a missing extra gives 0.
         buttonNumber = getIntent().getIntExtra("buttonNr", 0);

         Gridview_Cancel_Btn = (Button) findViewById(R.id.cancel_button);
         Gridview_Save_Btn = (Button) findViewById(R.id.save_button);

         // Each button owns two bytes after the icon offset, so button 3 maps to offset + 4 and
         // button 1 to the offset itself.
         int address = (buttonNumber - 1) * 2 + MainActivity.AddressOffset.IconButtonAddressOffset.getValue();
         selectedIconNumber = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), address, 2);

         gridView = (GridView) findViewById(R.id.gridView);
         gridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, MainActivity.iconList, selectedIconNumber);
         gridView.setAdapter(gridAdapter);
         // setSelection only scrolls the grid to the current icon; the marked look comes from the
         // number passed to the adapter.
         gridView.setSelection(selectedIconNumber);

         Gridview_Cancel_Btn.setOnClickListener(gridView_cancel_listener);
         Gridview_Save_Btn.setOnClickListener(gridView_save_listener);

         gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
         {
             public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                 selectedIconNumber = position;

                 // The state is cleared in both the adapter items and the shared iconList, so only
                 // the clicked entry stays marked once notifyDataSetChanged redraws the grid.
                 for(int i = 0; i< gridAdapter.getCount(); i++){
                     gridAdapter.getItem(i).setState(false);
                     MainActivity.iconList.get(i).setState(false);
                 }

                 gridAdapter.getItem(position).setState(true);
                 gridAdapter.notifyDataSetChanged();

                 Log.d(TAG, "          OnItemClickListener: " + position);
             }
         });


         Log.d(TAG, "          onCreate      selectedIconNumber: " + selectedIconNumber);
     }
     public boolean onSupportNavigateUp()
     {
         finish();
         onBackPressed();
         return true;
     }

     @Override
     public void onResume() {
         super.onResume();
         // While in the foreground, this activity receives the device callbacks below instead of
         // whichever screen registered before.
         MainActivity.onReceiveddatahandler = this;
     }

     @Override
     public void onPause() {
         super.onPause();
         MainActivity.onReceiveddatahandler = null;      // prevent multiple callbacks
     }

     View.OnClickListener gridView_cancel_listener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {

             GritViewActivity.this.finish();

         }
     };

     View.OnClickListener gridView_save_listener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {

             byte[] newIcon = new byte[2];

             // The icon number is packed into two bytes, the same width that onCreate reads back
             // from this address.
             Functions.NumberToArray(newIcon, selectedIconNumber, 2, 0);

             int address = (buttonNumber - 1) * 2 + MainActivity.AddressOffset.IconButtonAddressOffset.getValue();

             // The write is sent only while a device is connected; the activity closes in either
             // case, so a save without a connection drops the choice.
             if( MainActivity.DeviceConnected_flg)
             {
                 Functions.send_write_EEPROM_array(address, newIcon);
             }

             GritViewActivity.this.finish();
        }
     };


     @Override
     public void onDestroy()
     {
         getWindow().setSoftInputMode(
                 WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

         Log.d(TAG, "          onDestroy");
         Runtime.getRuntime().gc();
         System.gc();

         super.onDestroy();

         Log.d(TAG, "iconList: " + MainActivity.iconList.size() );

     }

     @Override
     public void onError(int error) {

         // The error code is logged as two-digit hex, and a new sheet opens only when none is
         // already presenting, so repeated errors do not stack.
         Log.e(TAG,"error: " + String.format("%02X",error));

         if( !ErrorActivity.dialogPresenting ) {
             ErrorActivity.showErrorBottomSheet(error, GritViewActivity.this);
         }

     }

     /**
      * Executer and EEPROM updates need no handling on this screen.
      */
     @Override
     public void onExecuterdataChanged() {
     }

     @Override
     public void onEEPROMdataChanged() {
     }
}
