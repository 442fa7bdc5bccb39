package com.alnenix.icarusblueplus.Buttons;

import android.view.View;
import android.widget.ImageButton;

public class SettingsSettingsButton extends com.alnenix.icarusblueplus.Buttons.Button {
    private final String TAG = SettingsSettingsButton.class.getSimpleName();

    /**
     * The listener does nothing. Setting it still makes the view clickable even if its layout did
     * not.
     */
    View.OnClickListener settingsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void set_Button(final ImageButton button_in)
    {
        super.set_Button(button_in);
        button_in.setOnClickListener(settingsButtonListener);
    }
}
