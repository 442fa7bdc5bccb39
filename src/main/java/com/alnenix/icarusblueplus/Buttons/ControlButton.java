/*
 * A control button that tracks press state from raw touch events instead of clicks. Attaching a
 * view installs a touch listener. It sets button_pressed on touch down and can vibrate then. It
 * clears the flag on up or cancel, or when the finger moves outside the button. Redrawing is left
 * to updateButton.
 */
package com.alnenix.icarusblueplus.Buttons;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class ControlButton extends com.alnenix.icarusblueplus.Buttons.Button {
    private final String TAG = ControlButton.class.getSimpleName();
    private Rect Button_rect;

    public View.OnTouchListener controlButtonListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // haptic_feedback must be set before the first touch. A null value throws on
                    // unboxing, and the catch skips the rest of the down handling.
                    if(haptic_feedback==true) {
                        Vibrator mVibrator = ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE));
                        mVibrator.vibrate(50);
                    }

                    // The view's bounds are saved in parent coordinates at touch down, so later
                    // moves can be tested against them.
                    Button_rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                    button_pressed=true;

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Release the button once the finger slides outside its bounds
                    if(!Button_rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        button_pressed=false;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    button_pressed=false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    v.performClick();
                    button_pressed=false;
                    break;
                }
            }
            }
            catch (Exception e){
                Log.e(TAG, "Line: " + Thread.currentThread().getStackTrace()[2].getLineNumber()+ "    info: " + e.getMessage());
            }

            // Returning false leaves the event unconsumed, so the ImageButton's own touch handling
            // still runs.
            return false;
        } };

    @Override
     public void set_Button(final ImageButton button_in)
    {
        super.set_Button(button_in);
        button_in.setOnTouchListener(controlButtonListener);
    }
}
