package com.alnenix.icarusblueplus.Outputs;

import android.content.Context;
import android.widget.Button;

import java.util.ArrayList;

/**
 * The output indicators of the control screen, after the pattern of Buttons.set_control_button.
 */
public class Outputs {
    private ArrayList<Output> Control_output_list = new ArrayList<Output>();

    /**
     * The argument is a 0-based list index.
     */
    public Output get_Output(int number) {
        return Control_output_list.get(number);
    }

    /**
     * Reuses the entry with the same buttonID, otherwise appends a new one numbered 1-based.
     */
    public Output set_Control_Output(final Context context, Button entry, int output_ID) {
        Output temp_output = null;
        for (Output output : Control_output_list) {
            if (output_ID == output.buttonID) {
                temp_output = output;
                break;
            }
        }
        if (temp_output == null) {
            temp_output = new Output();
            Control_output_list.add(temp_output);
            temp_output.outputNumber = Control_output_list.size();
        }
        temp_output.set_Output(entry);
        temp_output.set_Output_Context(context);
        temp_output.buttonID = output_ID;

        return temp_output;
    }
}
