/*
 * A settings-screen button whose click opens ButtonSettingsActivity for the button it stands for.
 */
package com.alnenix.icarusblueplus.Buttons;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.alnenix.icarusblueplus.activity.ButtonSettingsActivity;

public class SettingsSettingsButton extends com.alnenix.icarusblueplus.Buttons.Button {
    private final String TAG = SettingsSettingsButton.class.getSimpleName();

    /**
     * Opens the settings of this button (behaviour, icon, outputs, interlocks, hide) with its
     * 1-based position as buttonNr.
     */
    View.OnClickListener settingsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mContext and buttonNumber come from Buttons.set_settings_settings_button. A reused
            // wrapper keeps the buttonNumber from its creation, so the extra stays the same across
            // rebinding.
            Intent nextScreen = new Intent(mContext, ButtonSettingsActivity.class);
            nextScreen.putExtra("buttonNr", buttonNumber);
            mContext.startActivity(nextScreen);
        }
    };

    @Override
    public void set_Button(final ImageButton button_in)
    {
        // The listener goes on each view passed in, so rebinding to a new ImageButton moves the
        // click handling with it.
        super.set_Button(button_in);
        button_in.setOnClickListener(settingsButtonListener);
    }
}
