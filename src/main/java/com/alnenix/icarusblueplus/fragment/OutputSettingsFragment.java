/*
 * Shows the output settings screen: eight settings buttons and eight icon buttons whose wrapper
 * objects live in MainActivity.buttons. onCreateView binds each ImageButton to its wrapper by
 * resource id. While a device is connected, onResume reads the PLC application identifier to
 * decide whether the settings buttons are enabled, then loads each icon button's image from EEPROM
 * data. onEEPROMdataChanged repeats the icon load when new EEPROM data arrives. The fragment is
 * MainActivity.onReceiveddatahandler only between onResume and onPause, and errors go to
 * ErrorActivity's bottom sheet unless one is already open.
 */
package com.alnenix.icarusblueplus.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alnenix.icarusblueplus.Gridview.Icons;
import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.ErrorActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

public class OutputSettingsFragment extends Fragment implements BluetoothDataObject {
    private final String TAG = OutputSettingsFragment.class.getSimpleName();
    /**
     * Set in onResume: true only when the PLC application identifier reads 1.
     */
    private Boolean basicConfig = false;
    private Integer GeneralSettings = 0;


    BottomSheetDialog errorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View inflatedView = inflater.inflate(R.layout.fragment_outputsettings, container, false);

        //only the setting buttons should be instantiated here
        MainActivity.buttons.set_settings_settings_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.settingsButton1), R.id.settingsButton1);
        MainActivity.buttons.set_settings_settings_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.settingsButton2), R.id.settingsButton2);
        MainActivity.buttons.set_settings_settings_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.settingsButton3), R.id.settingsButton3);
        MainActivity.buttons.set_settings_settings_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.settingsButton4), R.id.settingsButton4);
        MainActivity.buttons.set_settings_settings_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.settingsButton5), R.id.settingsButton5);
        MainActivity.buttons.set_settings_settings_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.settingsButton6), R.id.settingsButton6);
        MainActivity.buttons.set_settings_settings_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.settingsButton7), R.id.settingsButton7);
        MainActivity.buttons.set_settings_settings_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.settingsButton8), R.id.settingsButton8);
        // The icon buttons are bound the same way. Afterwards, onResume and onEEPROMdataChanged
        // reach both kinds of buttons by index 0 to 7 through MainActivity.buttons rather than
        // through these views.
        MainActivity.buttons.set_settings_icon_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.iconButton1), R.id.iconButton1);
        MainActivity.buttons.set_settings_icon_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.iconButton2), R.id.iconButton2);
        MainActivity.buttons.set_settings_icon_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.iconButton3), R.id.iconButton3);
        MainActivity.buttons.set_settings_icon_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.iconButton4), R.id.iconButton4);
        MainActivity.buttons.set_settings_icon_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.iconButton5), R.id.iconButton5);
        MainActivity.buttons.set_settings_icon_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.iconButton6), R.id.iconButton6);
        MainActivity.buttons.set_settings_icon_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.iconButton7), R.id.iconButton7);
        MainActivity.buttons.set_settings_icon_button(getActivity(), (ImageButton) inflatedView.findViewById(R.id.iconButton8), R.id.iconButton8);

        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only onResume registers this fragment, so data callbacks start once it is in the
        // foreground and stop when onPause clears the field.
        MainActivity.onReceiveddatahandler = this;
        //check if basic or advanced config = configurationScreen
        if (MainActivity.DeviceConnected_flg) {
            // Reads the PLCAppIdentifier value with a size of 1. Only the value 1 selects the
            // basic configuration; any other value, such as 0 or 2, selects the advanced one.
            int config_flg = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Executer.getValue(), MainActivity.Executer.PLCAppIdentifier.getValue(), 1);
            if (config_flg == 1) {
                basicConfig = true;
            } else {
                basicConfig = false;
            }


            // While connected, each resume sets all eight settings buttons one way or the other.
            // Basic configuration enables them at full opacity, and advanced configuration
            // disables them and draws them at half opacity. When not connected, the previous state
            // is left as it was.
            if (basicConfig) {
                for (int i = 0; i < 8; i++) {
                    MainActivity.buttons.get_settings_settings_button(i).set_Button_Enabled(true);
                    MainActivity.buttons.get_settings_settings_button(i).get_Button().setAlpha(1f);
                }
                Log.d(TAG, "basic config active!!!");
            } else {
                for (int i = 0; i < 8; i++) {
                    MainActivity.buttons.get_settings_settings_button(i).set_Button_Enabled(false);
                    MainActivity.buttons.get_settings_settings_button(i).get_Button().setAlpha(0.5f);
                }
                Log.d(TAG, "advanced config active!!!");
            }

            //get all icons classes
            byte[] temparray = MainActivity.receivers.readArray(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.IconButtonAddressOffset.getValue(), 16);

            //get the values for the buttons
            for (int i = 0; i < 8; i++) {
                // The 16 bytes hold eight 2-byte icon IDs, and button i decodes the pair starting
                // at byte i * 2, so button 3 uses bytes 6 and 7. An ID is used only when it falls
                // within Icons.ImageIDs; negative or too-large IDs show the not-available image
                // instead.
                int image_ID = Functions.ArrayToInteger(temparray, 2, i * 2);
                if (image_ID >= 0 && image_ID < Icons.ImageIDs.length) {
                    MainActivity.buttons.get_settings_icon_button(i).set_IconButton(image_ID);
                } else {
                    // Unlike set_IconButton, which gets an index checked against Icons.ImageIDs,
                    // set_IconButton_ID is given a drawable resource directly.
                    MainActivity.buttons.get_settings_icon_button(i).set_IconButton_ID(R.drawable.ic_img_not_available);
                }
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the shared handler stops EEPROM and error callbacks while paused.
        MainActivity.onReceiveddatahandler = null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "     onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach()");
    }

    /**
     * Executer data changes do not update this screen; the configuration mode is read only in
     * onResume.
     */
    @Override
    public void onExecuterdataChanged() {
    }

    @Override
    public void onEEPROMdataChanged() {

        // Uses the same decoding as onResume, so both copies must change together. Unlike
        // onResume, it leaves the settings buttons' enabled state untouched.
        if (MainActivity.DeviceConnected_flg) {
            //get all IconButtons classes
            byte[] temparray_ibutton = MainActivity.receivers.readArray(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.IconButtonAddressOffset.getValue(), 16);

            //get the icon values for the buttons
            for (int i = 0; i < 8; i++) {
                int image_ID = Functions.ArrayToInteger(temparray_ibutton, 2, i * 2); //start on index i set with step 2
                if (image_ID >= 0 && image_ID < Icons.ImageIDs.length) {
                    MainActivity.buttons.get_settings_icon_button(i).set_IconButton(image_ID);
                } else {
                    MainActivity.buttons.get_settings_icon_button(i).set_IconButton_ID(R.drawable.ic_img_not_available);
                }
            }
        }
    }

    @Override
    public void onError(final int error) {
        // The error code is logged as at least two uppercase hex digits.
        Log.e(TAG, "error: " + String.format("%02X", error));
        //is the error dialog presenting at this moment?

            if (!ErrorActivity.dialogPresenting) {   // not showing --> execute
                // The dialogPresenting check keeps a burst of errors from opening several bottom
                // sheets.
                ErrorActivity.showErrorBottomSheet(error, getActivity());
            }

    }
}
