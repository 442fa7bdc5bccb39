/*
 * Wraps one Button as an input whose pressed look and text colour follow an active flag, with
 * colours looked up through the stored Context; inputNumber and buttonID are only held here for
 * callers.
 */
package com.alnenix.icarusblueplus.Inputs;

import android.content.Context;
import android.widget.Button;

import com.alnenix.icarusblueplus.R;

/**
 * Call set_Input and set_Input_Context first. set_InputActive and set_InputVisable use both
 * without null checks.
 */
public class Input  {
    protected Button input;
    public Context mContext;
    public int inputNumber;
    public int buttonID;

    private final String TAG = Input.class.getSimpleName();

    public void set_Input(Button input){ this.input = input; }
    /**
     * Active shows the button pressed with the primary colour, inactive unpressed with the border
     * colour; a null Boolean fails when unboxed.
     */
    public void set_InputActive(Boolean active){
        input.setPressed(active);
        if( active){
            input.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        }else{
            input.setTextColor(mContext.getResources().getColor(R.color.ButtonBorderColor));
        }
    }
    public void set_Input_Context(Context context){
        mContext = context;
    }
    public void set_InputVisable(int visibilty){
        input.setVisibility(visibilty);
    }

}
