/*
 * Configures up to eight control buttons, eight outputs and two inputs from the connected device's
 * EEPROM and IO values, then streams the pressed-button state back over Bluetooth while it is in
 * the foreground. onResume and window-focus gain write status bits to the BLE module and start a
 * java.util.Timer. Every 20 ms the timer posts to the UI Handler, which packs the buttons into one
 * byte, sends it, refreshes the buttons and updates the battery-voltage app-bar items. onPause and
 * focus loss write zeroes and stop the timer. All device access goes through static MainActivity
 * state, and DeviceConnected_flg gates every device read and write.
 */
package com.alnenix.icarusblueplus.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alnenix.icarusblueplus.Gridview.Icons;
import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.ErrorActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;
import com.alnenix.icarusblueplus.interfaces.IOnFocusListenable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ControlscreenFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */

public class ControlscreenFragment extends  Fragment  implements BluetoothDataObject, IOnFocusListenable {
    private final String TAG = ControlscreenFragment.class.getSimpleName();

    private TextView debugTextView;
    /**
     * onButtonPressed forwards only while this is non-null, and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;
    private MenuItem VoltageMenuItem;
    private MenuItem UnderVoltageIconItem;
    private View InOutput_view;
    private View InOutputView_spacer;
    private View Seperator;
    private Menu menu;
    /**
     * Taken from bit 0 of BatterySettings; when true, the timer task blocks the buttons while the
     * voltage is below BattUnderVoltageLevel.
     */
    private Boolean BlockFunction_active = false;
    private Boolean HapticFeedback = false;
    private Boolean DebugModeActive = false;
    /**
     * Display mode: 0 means no voltage display, 1 shows voltage and icon only while undervoltage,
     * 2 always shows the voltage and the icon only while undervoltage; onCreateOptionsMenu sets it
     * from BatterySettings bits 2 and 3.
     */
    private Byte ShowBattVoltage = 0;
    /**
     * In volts after scaling in onResume: a raw EEPROM value above 10 is divided by 10, so 115
     * becomes 11.5.
     */
    private double BattUnderVoltageLevel = 0;
    private int BatterySettings = 0;
    private int NumInputs = 0;
    private int NumOutputs = 0;
    /**
     * Number of buttons the device offers, clamped to at most 8 in onCreateView; buttons at or
     * above this index are hidden.
     */
    private int AvailableAppButtons = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the timer task posts its work there so views can be changed.
     */
    final Handler handler = new Handler();
    /**
     * Null means stopped; startTimer and stoptimertask use this null check so a second start
     * cannot create a parallel timer.
     */
    private Timer BTsendTimer;
    private TimerTask BTsendTimerTask;
    private boolean sendMessageToggle = false;


    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // On focus gain the second status byte becomes 0x03, the same bits onResume sets; focus
        // loss writes zeroes and stops the timer, but only while a device is connected.
        if (hasFocus) {
            if (MainActivity.DeviceConnected_flg) {
                Functions.send_write_multi(MainActivity.Module.BLE.getValue(), MainActivity.BLE.Status.getValue(), 2, new byte[]{0, 0x03});
                // start
                startTimer();
            }
        } else {
            if (MainActivity.DeviceConnected_flg) {
                Functions.send_write_multi(MainActivity.Module.BLE.getValue(), MainActivity.BLE.Status.getValue(), 2, new byte[]{0, 0});
                // stop
                stoptimertask();
            }
        }

        Log.d(TAG, "onWindowFocusChanged    hasFocus = "+hasFocus);
    }

    public ControlscreenFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        Log.d(TAG, "MainActivity.WantedDisconnect = false");
        // Clears the static disconnect flag each time the fragment is created.
        MainActivity.WantedDisconnect = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        // With the handler cleared, MainActivity no longer routes data and error callbacks here
        // while paused; onResume sets it back.
        MainActivity.onReceiveddatahandler = null;
        if (MainActivity.DeviceConnected_flg){
            Functions.send_write_multi(MainActivity.Module.BLE.getValue(), MainActivity.BLE.Status.getValue(), 2, new byte[]{0,0});
        }
        // Called even when no device is connected; it does nothing if the timer is already null.
        stoptimertask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_controlscreen_1, container, false);

        // Each button, output and input view is registered with MainActivity's shared collections
        // along with its id, and the loops below then address them by index: 0–7 for buttons and
        // outputs, 0–1 for inputs.
        debugTextView = view.findViewById(R.id.controlscreen_debug);

        // control buttons
        MainActivity.buttons.set_control_button(this.getActivity(), view.findViewById(R.id.control_button1),R.id.control_button1);
        MainActivity.buttons.set_control_button(this.getActivity(), view.findViewById(R.id.control_button2),R.id.control_button2);
        MainActivity.buttons.set_control_button(this.getActivity(), view.findViewById(R.id.control_button3),R.id.control_button3);
        MainActivity.buttons.set_control_button(this.getActivity(), view.findViewById(R.id.control_button4),R.id.control_button4);
        MainActivity.buttons.set_control_button(this.getActivity(), view.findViewById(R.id.control_button5),R.id.control_button5);
        MainActivity.buttons.set_control_button(this.getActivity(), view.findViewById(R.id.control_button6),R.id.control_button6);
        MainActivity.buttons.set_control_button(this.getActivity(), view.findViewById(R.id.control_button7),R.id.control_button7);
        MainActivity.buttons.set_control_button(this.getActivity(), view.findViewById(R.id.control_button8),R.id.control_button8);
        //output
        MainActivity.outputs.set_Control_Output(this.getActivity(), view.findViewById(R.id.control_output_1),R.id.control_output_1);
        MainActivity.outputs.set_Control_Output(this.getActivity(), view.findViewById(R.id.control_output_2),R.id.control_output_2);
        MainActivity.outputs.set_Control_Output(this.getActivity(), view.findViewById(R.id.control_output_3),R.id.control_output_3);
        MainActivity.outputs.set_Control_Output(this.getActivity(), view.findViewById(R.id.control_output_4),R.id.control_output_4);
        MainActivity.outputs.set_Control_Output(this.getActivity(), view.findViewById(R.id.control_output_5),R.id.control_output_5);
        MainActivity.outputs.set_Control_Output(this.getActivity(), view.findViewById(R.id.control_output_6),R.id.control_output_6);
        MainActivity.outputs.set_Control_Output(this.getActivity(), view.findViewById(R.id.control_output_7),R.id.control_output_7);
        MainActivity.outputs.set_Control_Output(this.getActivity(), view.findViewById(R.id.control_output_8),R.id.control_output_8);
        // These three views are shown or hidden below from the input and output counts.
        InOutput_view = view.findViewById(R.id.NumOutIn_view);
        InOutputView_spacer = view.findViewById(R.id.InOutputView_spacer);
        Seperator = view.findViewById(R.id.seperator);

        // input
        MainActivity.inputs.set_Control_Input(this.getActivity(), view.findViewById(R.id.control_input_1),R.id.control_input_1);
        MainActivity.inputs.set_Control_Input(this.getActivity(), view.findViewById(R.id.control_input_2),R.id.control_input_2);

        // All device-based configuration is skipped when disconnected, so the layout keeps its
        // inflated defaults.
        if (MainActivity.DeviceConnected_flg) {
            // 16 bytes hold eight 2-byte icon indices, one per button.
            byte[] ArrayBuild = MainActivity.receivers.readArray(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.IconButtonAddressOffset.getValue(), 16);
            int IconButtonID = 0;
            // Button i reads the two bytes at offset i*2, so button 3 uses bytes 6 and 7. An index
            // inside Icons.ImageIDs selects that icon, and any other value shows the not-available
            // drawable.
            for (int i = 0; i < 8; i++) {
                // read icon ofset
                IconButtonID = Functions.ArrayToInteger(ArrayBuild, 2 , (i * 2));
                // check if not out of bounce
                if (IconButtonID >= 0 && IconButtonID < Icons.ImageIDs.length) {
                    MainActivity.buttons.get_control_button(i).set_IconButton(IconButtonID);
                } else {
                    MainActivity.buttons.get_control_button(i).set_IconButton_ID(R.drawable.ic_img_not_available);
                }
            }
            /// check if eeprom version is at least 2 (these versions store the number of control-buttons)
            int EepromVer = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(),
                    MainActivity.AddressOffset.EepromVersionAddressOffset.getValue(), 2);
            // Devices with EEPROM version below 2 do not store a button count, so all 8 buttons
            // are treated as available.
            if (EepromVer >= 2) {
                AvailableAppButtons = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(),
                        MainActivity.AddressOffset.AvailableAppButtonsAddressOffset.getValue(), 1);
                // Caps the stored count at the 8 slots the layout has, so a stored 12 becomes 8.
                if (AvailableAppButtons > 8) AvailableAppButtons = 8;
            } else {
                AvailableAppButtons = 8;
            }

            // A 4-byte bitmask in which bit i set hides button i.
            int hiddenbutton = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.HideButtonAddressOffset.getValue(), 4);
            for (int i = 0; i < 8; i++) {
                // A button is hidden if its mask bit is set or its index exceeds the available
                // count; with AvailableAppButtons 5 and mask 0b10, buttons 0, 2, 3 and 4 stay
                // visible.
                if(Functions.checkBitPos(hiddenbutton, i) || i >= AvailableAppButtons) {
                    MainActivity.buttons.get_control_button(i).set_Button_Visable(false);
                } else {
                    MainActivity.buttons.get_control_button(i).set_Button_Visable(true);
                }
            }

            //get the number of inputs and outputs configured in the device
            NumInputs = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.IO.getValue(),
                    MainActivity.IO.NumInputs.getValue(), 1);
            // Only two input slots exist; NumInputs 1 shows input 0 and removes input 1, and any
            // value of 2 or more shows both.
            for (int i = 0; i < 2; i++) {
                if (i >= NumInputs) {
                    MainActivity.inputs.get_Input(i).set_InputVisable(View.GONE);
                } else {
                    MainActivity.inputs.get_Input(i).set_InputVisable(View.VISIBLE);
                }
            }

            NumOutputs = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.IO.getValue(),
                    MainActivity.IO.NumOutputs.getValue(), 1);
            // Same rule for the eight output slots: NumOutputs 3 shows outputs 0–2 and removes the
            // rest.
            for (int i = 0; i < 8; i++) {
                if (i >= NumOutputs) {
                    MainActivity.outputs.get_Output(i).set_Output_Visable(View.GONE);
                } else {
                    MainActivity.outputs.get_Output(i).set_Output_Visable(View.VISIBLE);
                }
            }

            // The separator is needed only when both inputs and outputs are present.
            if (NumInputs == 0 || NumOutputs == 0) {
                Seperator.setVisibility( View.GONE);
            } else {
                Seperator.setVisibility( View.VISIBLE);
            }

            // The whole in/out panel and its spacer go away only when there are neither inputs nor
            // outputs.
            if (NumInputs == 0 && NumOutputs == 0) {
                InOutput_view.setVisibility( View.GONE);
                InOutputView_spacer.setVisibility(View.GONE);
            } else {
                InOutput_view.setVisibility( View.VISIBLE);
                InOutputView_spacer.setVisibility(View.VISIBLE);
            }

        }
        // create app bar
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * register this fragment as MainActivity.onReceiveddatahandler
     * read BatterySettings, BlockFunction_active and BattUnderVoltageLevel
     * and apply the haptic feedback setting to the control buttons
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Registers for MainActivity callbacks (onError and the data-changed hooks); onPause
        // removes this registration.
        MainActivity.onReceiveddatahandler = this;
        if (MainActivity.DeviceConnected_flg){
            // Bits 0 and 1 of the second byte are set, giving {0, 0x03}, the same value written on
            // focus gain.
            byte[] bytearraytemp = new byte[]{0,0};
            bytearraytemp[1] |= (1 << 0);
            bytearraytemp[1] |= (1 << 1);
            Functions.send_write_multi(MainActivity.Module.BLE.getValue(), MainActivity.BLE.Status.getValue(), 2, bytearraytemp);

            BatterySettings = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.BatterySettingsAddressOffset.getValue(),1);
            // A 2-byte raw level above 10 is scaled by 1/10 (125 becomes 12.5 V); values of 10 or
            // less are used unchanged.
            BattUnderVoltageLevel = MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.BatteryUnderVoltageAddressOffset.getValue(),2);
            if (BattUnderVoltageLevel > 10 ) {BattUnderVoltageLevel = BattUnderVoltageLevel/10;}
            BlockFunction_active = Functions.checkBitPos(BatterySettings, 0);

            // Boolean.valueOf yields true only for "true", ignoring case, so a missing setting
            // falls back to "false".
            HapticFeedback = Boolean.valueOf( Functions.readSharedSetting(getActivity(), SettingsFragment.settingName_hapticfeedback, "false"));
            Log.d(TAG, "Habtic feedback = "+ HapticFeedback);
            for (int i = 0; i < 8; i++){
                MainActivity.buttons.get_control_button(i).set_HapticFeedback(HapticFeedback);
            }
            // Started after the battery and haptic settings are read, and the first tick comes 50
            // ms later.
            startTimer();
        }
    }

    /**
     * create the app bar with the battery voltage items
     * @param menu
     * @param inflater
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both battery items start hidden; the mode checks below decide which become visible.
        inflater.inflate(R.menu.batteryvoltage, menu);
        this.menu = menu;
        VoltageMenuItem = menu.findItem(R.id.nav_batt_voltage);
        VoltageMenuItem.setVisible(false);
        UnderVoltageIconItem = menu.findItem(R.id.nav_batt_undervoltage);
        UnderVoltageIconItem.setVisible(false);
        // BatterySettings is filled only in onResume, so if the menu is built before that read the
        // bits are 0 and no mode is set here. If bits 2 and 3 are both set, bit 3 wins because it
        // is checked last.
        if (Functions.checkBitPos(BatterySettings, 2) ) {
            ShowBattVoltage = 1;
            VoltageMenuItem.setVisible(false);
            UnderVoltageIconItem.setVisible(false);
        }
        // Mode 2 keeps the voltage item permanently visible; the undervoltage icon is toggled by
        // the timer task.
        if (Functions.checkBitPos(BatterySettings, 3) ) {
            ShowBattVoltage = 2;
            VoltageMenuItem.setVisible(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "     onDestroyView()");
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so no callback reaches a detached activity.
        mListener = null;
    }


    /**
     * Start timer
     */
    public void startTimer() {
        // A second call while the timer runs is ignored, so repeated focus and resume events do
        // not stack timers.
        if (BTsendTimer == null) {
            //set a new Timer
            BTsendTimer = new Timer();

            //initialize the BTsendTimerTask's job
            initializeTimerTask();

            //schedule the timer, after the first 50ms the TimerTask will run every 20ms
            BTsendTimer.schedule(BTsendTimerTask, 50, 20);
            Log.d(TAG, "Start BTsendTimer");
        }
    }

    /**
     * Stop timer,
     */
    public void stoptimertask() {
        //stop the BTsendTimer, if it's not already null
        if (BTsendTimer != null) {
            // A cancelled java.util.Timer cannot be scheduled again, so the field is nulled and
            // startTimer then builds a fresh Timer.
            BTsendTimer.cancel();
            BTsendTimer = null;
            Log.d(TAG, "Stop BTsendTimer");
        }
    }


    /**
     * Timer task sends the pressed state of the 8 buttons as one byte
     * and updates the buttons and the battery voltage display
     */
    public void initializeTimerTask() {

        // A new TimerTask is built for every start because a TimerTask cannot be scheduled twice.
        // run executes on the Timer's background thread, so it only posts the real work to the
        // Handler.
        BTsendTimerTask = new TimerTask() {
            public void run() {
                //use a handler to run on the UI thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Re-checked on every tick because the connection can drop between ticks.
                        if (MainActivity.DeviceConnected_flg) {
                            //data builder

                            byte[] bytearraytemp = new byte[]{0, 0, 0, 0, 0, 0x03};
                            // Bit i is set when button i is pressed, so buttons 0 and 2 give 0x05.
                            // The mask goes into byte 3 of the six-byte frame, whose last byte is
                            // 0x03.
                            byte tempbyte = 0;
                            if (MainActivity.buttons.get_control_button(0).button_pressed) {
                                tempbyte |= (1 << 0);
                            }
                            if (MainActivity.buttons.get_control_button(1).button_pressed) {
                                tempbyte |= (1 << 1);
                            }
                            if (MainActivity.buttons.get_control_button(2).button_pressed) {
                                tempbyte |= (1 << 2);
                            }
                            if (MainActivity.buttons.get_control_button(3).button_pressed) {
                                tempbyte |= (1 << 3);
                            }
                            if (MainActivity.buttons.get_control_button(4).button_pressed) {
                                tempbyte |= (1 << 4);
                            }
                            if (MainActivity.buttons.get_control_button(5).button_pressed) {
                                tempbyte |= (1 << 5);
                            }
                            if (MainActivity.buttons.get_control_button(6).button_pressed) {
                                tempbyte |= (1 << 6);
                            }
                            if (MainActivity.buttons.get_control_button(7).button_pressed) {
                                tempbyte |= (1 << 7);
                            }
                            bytearraytemp[3] = tempbyte;
                            // A frame is sent only when the send and receive counters are equal.
                            // Otherwise the tick skips sending, but the button refresh and voltage
                            // checks below still run.
                            if (MainActivity.Send_Package_cnt == MainActivity.Receive_Package_cnt) {
                                Log.d( TAG, "Controlscreen: "+" Send_Package_cnt: "+MainActivity.Send_Package_cnt+ " Receive_Package_cnt "+ MainActivity.Receive_Package_cnt);
                                Functions.send_read_write_mapped(0, bytearraytemp);
                            }

                            // The buttons are refreshed on every tick, whether or not a frame was
                            // sent.
                            for (int i = 0; i < 8; i++) {
                                MainActivity.buttons.get_control_button(i).updateButton();
                            }
                            //check and update to the latest battery voltage
                            if ((VoltageMenuItem != null) && (ShowBattVoltage > 0)) {
                                // get battery voltage
                                double battvotage = (double) MainActivity.bluetoothdata.get_module(MainActivity.Module.IO.getValue()).get_variable(MainActivity.IO.BatterijSpanning.getValue()).shortValue/1000;
                                // The IO variable is divided by 1000 in double arithmetic, since
                                // the cast applies to shortValue before the division, so 12345
                                // reads as 12.345 V. In mode 1 both items appear below the level
                                // and a reading of exactly 0 is ignored.
                                if (ShowBattVoltage == 1) {
                                    if (battvotage < BattUnderVoltageLevel && battvotage != 0) {
                                        if (!VoltageMenuItem.isVisible()) {
                                            VoltageMenuItem.setVisible(true);
                                            UnderVoltageIconItem.setVisible(true);
                                        }
                                        // Rounds to one decimal, then left-pads to four
                                        // characters: 9.87 becomes " 9.9" and 12.34 becomes
                                        // "12.3". The decimal separator follows the default
                                        // locale.
                                        String volt = String.format("%.1f", (battvotage));
                                        volt = String.format("%4s", volt);
                                        VoltageMenuItem.setTitle(volt +" V");
                                    } else {
                                        // The items hide again only above level + 0.5 V; with
                                        // level 11.5 they appear at 11.4 and stay until the
                                        // voltage exceeds 12.0.
                                        if (battvotage > (BattUnderVoltageLevel + 0.5)) {
                                            if (VoltageMenuItem.isVisible()) {
                                                VoltageMenuItem.setVisible(false);
                                                UnderVoltageIconItem.setVisible(false);
                                            }
                                        }
                                    }
                                } else if (ShowBattVoltage == 2) {
                                    // In mode 2 only the icon follows the undervoltage test, with
                                    // the same 0.5 V hysteresis, while the voltage title is
                                    // refreshed on every tick.
                                    if (battvotage < BattUnderVoltageLevel && battvotage != 0) {
                                        if (!UnderVoltageIconItem.isVisible()) {
                                            UnderVoltageIconItem.setVisible(true);
                                        }
                                    } else {
                                        if (battvotage > (BattUnderVoltageLevel + 0.5)) {
                                            if (UnderVoltageIconItem.isVisible()) {
                                                UnderVoltageIconItem.setVisible(false);
                                            }
                                        }
                                    }
                                    String volt = String.format("%.1f", (battvotage));
                                    volt = String.format("%4s", volt);
                                    VoltageMenuItem.setTitle(volt +" V");
                                }
                                //check voltage and active/deactive undervoltage block
                                if (ShowBattVoltage == 1 || ShowBattVoltage == 2) {
                                    // The block works only when bit 0 of BatterySettings is set.
                                    // It has no hysteresis and no zero exclusion, so a 0 V reading
                                    // blocks the buttons.
                                    if (BlockFunction_active) {
                                        if (battvotage < BattUnderVoltageLevel) {
                                            MainActivity.buttons.set_Undervoltage_block(true);
                                        } else {
                                            MainActivity.buttons.set_Undervoltage_block(false);
                                        }
                                    }
                                }

                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onError(int error){
        // The error code is logged as at least two hex digits, so 10 prints as "0A".
        Log.e(TAG, "error: "+String.format("%02X", error));
        // No new error sheet is opened while one is already being presented.
        if (!ErrorActivity.dialogPresenting) {
            ErrorActivity.showErrorBottomSheet(error,this.getActivity());
        }
    }

    /**
     * This screen ignores executer data changes; its buttons are refreshed by the timer instead.
     */
    @Override
    public void onExecuterdataChanged() {
        //Do Nothing
    }

    /**
     * EEPROM changes are not reapplied here; the EEPROM configuration is read only in onCreateView
     * and onResume.
     */
    @Override
    public void onEEPROMdataChanged() {
        //Do Nothing
    }
}
