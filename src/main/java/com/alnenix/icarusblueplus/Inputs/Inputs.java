package com.alnenix.icarusblueplus.Inputs;

import android.content.Context;
import android.widget.Button;

import java.util.ArrayList;

/**
 * The input indicators of the control screen, after the pattern of Buttons.set_control_button.
 */
public class Inputs {
    private ArrayList<Input> Control_input_list = new ArrayList<Input>();

    /**
     * The argument is a 0-based list index.
     */
    public Input get_Input(int number) {
        return Control_input_list.get(number);
    }

    /**
     * Reuses the entry with the same buttonID, otherwise appends a new one numbered 1-based.
     */
    public Input set_Control_Input(final Context context, Button entry, int input_ID) {
        Input temp_input = null;
        for (Input input : Control_input_list) {
            if (input_ID == input.buttonID) {
                temp_input = input;
                break;
            }
        }
        if (temp_input == null) {
            temp_input = new Input();
            Control_input_list.add(temp_input);
            temp_input.inputNumber = Control_input_list.size();
        }
        temp_input.set_Input(entry);
        temp_input.set_Input_Context(context);
        temp_input.buttonID = input_ID;

        return temp_input;
    }
}
