/*
 * Wraps one Android Button as an output control whose pressed state, text colour, text and
 * visibility can be changed. set_Output and set_Output_Context must be called first, because the
 * other methods use the stored button and context without checking them. The public number and
 * resource ID fields are left for callers to fill in.
 */
package com.alnenix.icarusblueplus.Outputs;

import android.content.Context;
import android.widget.Button;

import com.alnenix.icarusblueplus.R;

public class Output {
  private final String TAG = Output.class.getSimpleName();
  protected Button output;
  public int buttonID; // Button Resource ID
  public int outputNumber; // Outputs IO number
  public int output_imageID; // Outputs image resource ID
  public Context mContext;

  public void set_Output(Button button) {
    this.output = button;
  }

  public void set_Output_Context(Context _context) {
    this.mContext = _context;
  }

  public Button get_Output() {
    return output;
  }

  /**
   * Pressed state and text colour change together: true gives colorPrimary and false gives
   * ButtonBorderColor. A null nState throws when it is unboxed.
   */
  public void set_Output_Active(Boolean nState) {
    output.setPressed(nState);
    // change colours to selected states here
    if (nState) {
      output.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
    } else {
      output.setTextColor(mContext.getResources().getColor(R.color.ButtonBorderColor));
    }
  }

  public void setOutputText(String _myText) {
    output.setText(_myText);
  }

  public void set_Output_Visable(int _mVisable) {
    output.setVisibility(_mVisable);
  }
}
