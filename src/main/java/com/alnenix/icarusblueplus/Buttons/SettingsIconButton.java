/*
 * A settings-screen button whose click opens GritViewActivity for its slot, passing its 1-based
 * buttonNumber as the buttonNr extra.
 */
package com.alnenix.icarusblueplus.Buttons;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.alnenix.icarusblueplus.Gridview.GritViewActivity;

public class SettingsIconButton extends com.alnenix.icarusblueplus.Buttons.Button {
    private final String TAG = SettingsIconButton.class.getSimpleName();

    protected View.OnClickListener iconButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent nextScreen = new Intent(mContext, GritViewActivity.class);
            nextScreen.putExtra("buttonNr", buttonNumber);
            // The screen opens without a transition animation. mContext must be set before the
            // first click, which Buttons does when binding.
            nextScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mContext.startActivity(nextScreen);
        }
    };

    @Override
     public void set_Button(final ImageButton button_in)
    {
        super.set_Button(button_in);
        button_in.setOnClickListener(iconButtonListener);
    }

}
