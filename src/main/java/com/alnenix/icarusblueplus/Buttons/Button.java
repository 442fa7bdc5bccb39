/*
 * Holds the state of one ImageButton wrapper and draws it: the icon resource, the pressed and echo
 * flags, and an under-voltage flag. Buttons fills the public fields and calls set_Button, which
 * subclasses override to attach their listeners. updateButton then picks a background from the
 * flags.
 */
package com.alnenix.icarusblueplus.Buttons;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.alnenix.icarusblueplus.Gridview.Icons;
import com.alnenix.icarusblueplus.R;

public class Button {
    private final String TAG = Button.class.getSimpleName();

    protected ImageButton button;
    public int buttonNumber;
    public int buttonID;
    public int button_imageID;
    public Boolean button_hide;
    public Boolean button_pressed;
    public Boolean button_pressed_echo;
    public Boolean under_voltage_block;
    public Boolean safety_function;
    public Boolean haptic_feedback;
    public Context mContext;
    public  Button()
    {
    }

    /**
     * An index outside Icons.ImageIDs throws before button_imageID is assigned, so the field keeps
     * its old value while the view shows ic_na.
     */
    public void set_IconButton(int icon_id_int)
    {try {
        this.button_imageID = Icons.ImageIDs[icon_id_int];
        button.setImageResource(button_imageID);
         }
         catch (Exception e) {
             button.setImageResource(R.drawable.ic_na);
         }
     }
    /**
     * Unlike set_IconButton, this does not update button_imageID, so get_IconButton still returns
     * the earlier value.
     */
    public void set_IconButton_ID(int button_imageID)
    { try{
        button.setImageResource(button_imageID);
        }catch (OutOfMemoryError e){
            button.setImageResource(R.drawable.ic_na);
        }
    }
    public int get_IconButton()
    {
        return button_imageID;
    }
    public void set_Button(final ImageButton button_in)
    {
        this.button=button_in;
    }
    public ImageButton get_Button()
    {
        return button;
    }
    public void set_HapticFeedback(Boolean haptic)
    {
        haptic_feedback=haptic;
    }
    /**
     * button_pressed, button_pressed_echo and under_voltage_block must be non-null, because
     * comparing a null Boolean unboxes it and throws. Example: pressed false and echo true gets
     * notpressed_received, and both true fall through to pressed_received.
     */
    public void updateButton ()
    {
        if ( (button_pressed==false) && (button_pressed_echo==false))
            button.setBackgroundResource(R.drawable.button_border_notpressed_notreceived);
        else if ( (button_pressed==true) && (button_pressed_echo==false))
            button.setBackgroundResource(R.drawable.button_border_pressed_notreceived);
        else if ( (button_pressed==false) )
            button.setBackgroundResource(R.drawable.button_border_notpressed_received);
        else button.setBackgroundResource(R.drawable.button_border_pressed_received);

        // Applied after the state background, so this border replaces it whatever the other flags
        // are.
        if(under_voltage_block == true)
        {
            button.setBackgroundResource(R.drawable.button_border_undervoltage);
        }
    }

    public void set_Button_Visable(boolean visable)
    {
        if(visable==true)
            button.setVisibility(View.VISIBLE);
        else button.setVisibility(View.INVISIBLE);
    }

    public void set_Button_Enabled(Boolean enabled)
    {
        button.setEnabled(enabled);
    }
}
