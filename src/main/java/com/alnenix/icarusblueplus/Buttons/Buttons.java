/*
 * Keeps three lists of button wrappers, for control, icon-settings and settings-settings buttons,
 * and binds ImageButtons to them. Each set_* method reuses the wrapper with a matching buttonID or
 * appends a new one, then reattaches the view and resets its state. The get_* and flag methods
 * index by list position instead. Under-voltage and safety flags are set only on control buttons.
 */
package com.alnenix.icarusblueplus.Buttons;

import android.content.Context;
import android.widget.ImageButton;

import java.util.ArrayList;

public class Buttons {
    private final String TAG = Buttons.class.getSimpleName();

    public ArrayList<Button> Control_button_list = new ArrayList<Button>();
    private ArrayList<Button> Settings_icon_button_list = new ArrayList<Button>();
    private ArrayList<Button> Settings_settings_button_list = new ArrayList<Button>();

    /**
     * number is the 0-based list position, not buttonID. An index past the end throws
     * IndexOutOfBoundsException.
     */
    public Button get_control_button(int number)
    {
        return Control_button_list.get(number);
    }
    public Button set_control_button(final Context context, ImageButton entry, int button_Number)
    {
        Button temp_button=null;
        // Searching by buttonID means that binding the same ID again, for example after the screen
        // is rebuilt, reuses the wrapper and its buttonNumber instead of adding a duplicate.
        for (Button button : Control_button_list) {
            if(button_Number==button.buttonID){
                temp_button=button;
                break;
            }
        }
        if(temp_button==null) {
            temp_button = new ControlButton();
            Control_button_list.add(temp_button);
            // buttonNumber is the 1-based position at creation: the third new control button gets
            // 3. It stays the same when the wrapper is reused.
            Control_button_list.get(Control_button_list.size() - 1).buttonNumber =Control_button_list.size();
        }
                // The reset also runs for reused wrappers, so rebinding clears the pressed, echo,
                // under-voltage and safety flags and the icon ID. haptic_feedback is not set here
                // and stays null until set_HapticFeedback.
                temp_button.set_Button(entry);
                temp_button.button_pressed = false;
                temp_button.button_pressed_echo = false;
                temp_button.under_voltage_block = false;
                temp_button.safety_function = false;
                temp_button.button_imageID = 0;
                temp_button.buttonID = button_Number;
                temp_button.mContext = context;

        return temp_button;
    }

    public Button get_settings_icon_button(int number)
    {
        return Settings_icon_button_list.get(number);
    }
    public Button set_settings_icon_button(final Context context, ImageButton entry, int button_Number)
    {
        Button temp_button=null;
        for (Button button : Settings_icon_button_list) {
            if(button_Number==button.buttonID){
                temp_button=button;
                break;
            }
        }
        if(temp_button==null) {
            temp_button = new SettingsIconButton();
            Settings_icon_button_list.add(temp_button);
            Settings_icon_button_list.get(Settings_icon_button_list.size() - 1).buttonNumber = Settings_icon_button_list.size();
        }
        // Only the pressed flag, icon ID and button ID are set here. button_pressed_echo and
        // under_voltage_block stay null on a new settings wrapper.
        temp_button.set_Button(entry);
        temp_button.button_pressed = false;
        temp_button.button_imageID = 0;
        temp_button.buttonID = button_Number;
        temp_button.mContext = context;

        return temp_button;
    }

    public Button get_settings_settings_button(int number)
    {
        return Settings_settings_button_list.get(number);
    }
    public Button set_settings_settings_button(final Context context, ImageButton entry, int button_Number)
    {
        Button temp_button=null;
        for (Button button : Settings_settings_button_list) {
            if(button_Number==button.buttonID){
                temp_button=button;
                break;
            }
        }
        if(temp_button==null) {
            temp_button = new SettingsSettingsButton();
            Settings_settings_button_list.add(temp_button);
            Settings_settings_button_list.get(Settings_settings_button_list.size() - 1).buttonNumber = Settings_settings_button_list.size();
        }
        temp_button.set_Button(entry);
        temp_button.button_pressed = false;
        temp_button.button_imageID = 0;
        temp_button.buttonID = button_Number;
        temp_button.mContext = context;

        return temp_button;
    }

    /**
     * Only the flags change here. The borders change when updateButton is next called on each
     * button.
     */
    public void set_Undervoltage_block(boolean block)
    {
        for(int i=0;i<Control_button_list.size();i++) {
            if (block == true)
                Control_button_list.get(i).under_voltage_block = true;
            else Control_button_list.get(i).under_voltage_block = false;
        }
    }
    public boolean get_Undervoltage_block(int number)
    {
        return Control_button_list.get(number).under_voltage_block;
    }

    /**
     * Indexed by list position, like get_control_button.
     */
    public void set_Safety_function(int button)
    {
            Control_button_list.get(button).safety_function = true;
    }
    public void clear_Safety_function(int button)
    {
            Control_button_list.get(button).safety_function = false;
    }
}
