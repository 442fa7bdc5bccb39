/*
 * Guards access to the home screen with a password stored in the connected receiver's EEPROM.
 * checkPasswordEnabled reads the length byte at the password offset to tell whether a password is
 * set. showPasswordDialog reads the stored bytes and asks for the password. On an exact match it
 * sets the shared passwordCorrect flag and loads the home fragment, and a wrong entry opens a
 * second message dialog instead. Both methods do nothing unless MainActivity reports a connected
 * device.
 */
package com.alnenix.icarusblueplus.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.MainActivity;

import java.nio.charset.StandardCharsets;

public class PasswordDialog {
    public final static String TAG = PasswordDialog.class.getSimpleName();
    /**
     * Static flag that persists across calls. Only a matching entry sets it true, and only the
     * negative button sets it false.
     */
    public static Boolean passwordCorrect = false;

    /**
     * The dialog does not block, so the returned value is the flag as it stood when this call
     * ended. The outcome of this dialog shows up later, through the flag and loadHomeFragment.
     */
    public static boolean showPasswordDialog(MainActivity mActivity) {
        if (MainActivity.DeviceConnected_flg) {
            final MainActivity mainActivity = mActivity;
            // Sixteen bytes from the password offset: byte 0 holds the length and the remaining
            // bytes hold the password.
            final byte[] tmpByteArray = MainActivity.receivers.readArray(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.PasswordAddressOffset.getValue(), 16);
            final byte passwordLength = tmpByteArray[0];
            // Java bytes are signed, so a length above 127 reads as negative. Like zero, it shows
            // no dialog and leaves the flag unchanged.
            if (passwordLength > 0) {
                StringBuilder builder = new StringBuilder();
                // The bound i + 1 < 16 caps the count at 15, so a stored length of 20 still yields
                // at most 15 bytes. A length of 4 whose checked bytes are non-zero gives a builder
                // length of 4.
                for (int i = 0; i < passwordLength && i + 1 < tmpByteArray.length; i++) {
                    if (tmpByteArray[i] != 0) {
                        builder.append((char) tmpByteArray[i + 1]);
                    }
                }
                // The loop counts the stored bytes; they are decoded as the UTF-8 that the password screen writes.
                final String ReceivedPassword = new String(tmpByteArray, 1, builder.length(), StandardCharsets.UTF_8);
                View dialogView = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_enterpassword, null, false);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
                dialogBuilder.setView(dialogView);
                final EditText PasswordEntered = (EditText) dialogView.findViewById(R.id.enter_password);
                dialogBuilder.setTitle(R.string.password_settings_password_activate_title);
                dialogBuilder.setMessage(R.string.password_settings_password_activate_message);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(R.string.password_settings_password_activate_posBtn,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The comparison is exact and case-sensitive against the decoded
                                // stored bytes.
                                if (ReceivedPassword.equals(PasswordEntered.getText().toString())) {
                                    passwordCorrect = true;
                                    mainActivity.loadHomeFragment();
                                } else {
                                    AlertDialog.Builder builder2 = new AlertDialog.Builder(mainActivity);
                                    builder2.setMessage(R.string.password_settings_password_incorrect_message);
                                    builder2.setTitle(R.string.password_settings_password_incorrect_title);
                                    builder2.setCancelable(true);
                                    builder2.setPositiveButton(
                                            R.string.password_settings_password_incorrect_posBtn,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog2, int id) {
                                                    // Hides the soft keyboard before closing the
                                                    // message. The password dialog has already closed
                                                    // from its positive button, so another attempt needs
                                                    // a new call.
                                                    mainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                                    dialog2.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder2.create();
                                    alert.show();
                                }
                            }
                        });
                dialogBuilder.setNegativeButton(R.string.password_settings_password_activate_negBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling clears the flag, so later calls return false until a correct
                        // entry is made.
                        passwordCorrect = false;
                    }
                });
                dialogBuilder.create().show();
            }
        }
        return passwordCorrect;
    }

    /**
     * Reads one byte at the same offset that showPasswordDialog treats as the length, and any
     * positive value means a password is set. Returns false when no device is connected.
     */
    public static boolean checkPasswordEnabled() {
        Boolean passwordEnabled = false;
        if (MainActivity.DeviceConnected_flg) {
            if (MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.PasswordAddressOffset.getValue(), 1) > 0) {
                passwordEnabled = true;
            }
        }
        return passwordEnabled;
    }

}
