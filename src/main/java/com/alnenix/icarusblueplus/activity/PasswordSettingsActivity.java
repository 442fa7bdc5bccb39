/*
 * Shows and edits the password and the two permission bits stored in the connected device's
 * EEPROM. onCreate reads a 16-byte password block and a one-byte settings value through
 * MainActivity.receivers. It shows the old-password field only when a password is stored, and it
 * fills the static flags that the adapter's two checkbox rows read and change. Pressing save
 * checks the new and repeat fields, rebuilds the block as a length byte followed by the password
 * bytes, and writes that block and the settings byte back when a device is connected. While
 * resumed, the activity is MainActivity's received-data handler, so write confirmations and errors
 * arrive here.
 */
package com.alnenix.icarusblueplus.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.interfaces.BluetoothDataObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("ConstantConditions")
public class PasswordSettingsActivity extends MyBaseActivity implements BluetoothDataObject {

    private final String TAG = PasswordSettingsActivity.class.getSimpleName();

    private ListView listViewPasswordSettings;
    private PasswordSettingsAdapter mPasswordSettingsAdapter = null;

    private TextView passwordSettings_title;
    private TextView oldPassword_title;
    private TextView newPassword_title;
    private TextView repeatNewPassword_title;

    private EditText oldPassword_edittext;
    private EditText newPassword_edittext;
    private EditText repeatPassword_edittext;

    private TextInputLayout oldPassword_counter;

    /**
     * Kept current by the three TextWatchers below; the save path reads the EditTexts directly
     * instead.
     */
    private String OldPassword = "";
    private String NewPassword = "";
    private String RepeatPassword = "";
    /**
     * The stored password as decoded in onCreate; an empty string means no password is stored,
     * which hides the old-password inputs.
     */
    private String ReceivedPassword = "";

    /**
     * EEPROM image of the password: index 0 is the length in bytes and the password bytes start at
     * index 1. Sixteen bytes are requested, which leaves room for at most 15 password bytes.
     */
    private byte[] Password_array = null;

    /**
     * Mirrors Password_array[0]; a byte, so a length field above 127 reads back negative.
     */
    private byte PasswordLenght = 0;
    /**
     * Set once in onCreate from the stored length and never changed afterwards. It picks the save
     * branch: false sets a first password, true requires the old one.
     */
    private boolean Password_Enabled = false;

    /**
     * Static so the static nested adapter can read and change it. Bit 0x01 is pairing a new device
     * and bit 0x02 is changing settings. For example, 0x03 turns both on and 0x02 only the
     * settings bit.
     */
    public static byte PasswordSettings;
    public static boolean ChangingSettings_Enabled;
    public static boolean PairingDevice_Enabled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        if (MainActivity.DarkTheme_Active) {
            setTheme(R.style.DarkTheme);
        }

        // Switches the default locale and resource configuration to the language chosen in
        // MainActivity before the layout is inflated, so the string resources below resolve in
        // that language.
        if (!Locale.getDefault().getLanguage().equals(MainActivity.Language_active)) {
            String current = MainActivity.Language_active;
            Locale locale = new Locale(current);
            Configuration config = new Configuration();
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        super.onCreate(savedInstanceState);

        // Used only to count the stored characters; its length sets how many bytes are decoded
        // into ReceivedPassword.
        StringBuilder text = new StringBuilder();

        setContentView(R.layout.activity_password_settings);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.password_settings_toolbar_title);

        oldPassword_title = findViewById(R.id.oldPassword_title);
        newPassword_title = findViewById(R.id.newPassword_title);
        repeatNewPassword_title = findViewById(R.id.repeatNewPassword_title);

        oldPassword_edittext = findViewById(R.id.oldPassword_text);
        newPassword_edittext = findViewById(R.id.newPassword_text);
        repeatPassword_edittext = findViewById(R.id.repeatNewPassword_text);

        oldPassword_counter = findViewById(R.id.oldPassword_text_counter);

        oldPassword_title.setText(R.string.password_settings_old_password_title);
        newPassword_title.setText(R.string.password_settings_new_password_title);
        repeatNewPassword_title.setText(R.string.password_settings_repeat_new_password_title);




        mPasswordSettingsAdapter = new PasswordSettingsAdapter(getLayoutInflater(), getApplicationContext());
        listViewPasswordSettings = findViewById(R.id.listViewPasswordSettings);
        listViewPasswordSettings.setAdapter(mPasswordSettingsAdapter);

        // Reads 16 bytes at the password offset of the EEPROM module of the connected device, then
        // 1 byte for the settings bits.
        Password_array = MainActivity.receivers.readArray(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.PasswordAddressOffset.getValue(), 16);
        PasswordSettings = (byte) MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, MainActivity.Module.Eeprom.getValue(), MainActivity.AddressOffset.PasswordSettingsAddressOffset.getValue(), 1);


        // first byte holds the password length, the characters follow
        PasswordLenght = Password_array[0];
        // Bounded by both the stored length and the array size. With 16 bytes and a length byte of
        // 20, the loop stops after i = 14, because i + 1 must stay below 16.
        for (int i = 0; i < PasswordLenght && i + 1 < Password_array.length; i++) {
            if (Password_array[i] != 0)
                text.append((char) Password_array[i + 1]);
        }
        // The loop counts the stored bytes; they are decoded as the UTF-8 that the password screen writes.
        ReceivedPassword = new String(Password_array, 1, text.length(), StandardCharsets.UTF_8);
        // Logs the raw length byte, not the decoded string.
        Log.d(TAG, "Password Length: " + Password_array[0]);

        // Any positive length byte counts as a stored password; 0 or a negative byte value does
        // not.
        Password_Enabled = PasswordLenght > 0;
        // Splits the settings byte into the two checkbox flags. For 0x02, changing settings is on
        // and pairing is off.
        ChangingSettings_Enabled = (PasswordSettings & 0x02) > 0;
        PairingDevice_Enabled = (PasswordSettings & 0x01) > 0;

        // The old-password title, input and counter are shown together only when a stored password
        // was decoded.
        if (!ReceivedPassword.equals("")) {
            oldPassword_title.setVisibility(View.VISIBLE);
            oldPassword_edittext.setVisibility(View.VISIBLE);
            oldPassword_counter.setVisibility(View.VISIBLE);

        } else {
            oldPassword_title.setVisibility(View.GONE);
            oldPassword_edittext.setVisibility(View.GONE);
            oldPassword_counter.setVisibility(View.GONE);
        }


        oldPassword_edittext.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }

            public void afterTextChanged(Editable c) {

                OldPassword = oldPassword_edittext.getText().toString();

                // Enables the new-password input once the typed old password equals the stored
                // one. This watcher only ever enables it.
                if (ReceivedPassword.equals(OldPassword)) {
                    newPassword_edittext.setEnabled(true);
                }
            }
        });

        newPassword_edittext.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                }

            public void afterTextChanged(Editable c) {
                NewPassword = newPassword_edittext.getText().toString();
            }
        });

        repeatPassword_edittext.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }

            public void afterTextChanged(Editable c) {
                RepeatPassword = repeatPassword_edittext.getText().toString();
            }

        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering in onResume and clearing in onPause routes device callbacks
        // (onExecuterdataChanged, onError) to this screen only while it is in the foreground.
        MainActivity.onReceiveddatahandler = this;
    }

    @Override
    public void onPause() {
        super.onPause();

        MainActivity.onReceiveddatahandler = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the save_settings item handled below.
        getMenuInflater().inflate(R.menu.passwordsettings, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();


        // Save path. The keyboard is hidden first, then exactly one dialog is shown for the
        // outcome, and afterwards the inputs are cleared and the settings byte is sent.
        if (id == R.id.save_settings) {
            Handler handler = new Handler();

            //*hide Keyboard*
            Functions.hideKeyboard(this);

            // No password stored yet: the new and repeat fields must match and be 1 to 15 bytes
            // long; no old password is asked for.
            if (!Password_Enabled) {

                String Pwd = newPassword_edittext.getText().toString();
                String RptPwd = repeatPassword_edittext.getText().toString();
                if (Pwd.equals(RptPwd)) {
                    // The limit counts encoded bytes, not characters, because that is what fits
                    // after the length byte. Under Android's default UTF-8, 15 ASCII characters
                    // pass, but 8 characters of 2 bytes each make 16 and are rejected.
                    if (Pwd.getBytes().length > 15) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle(R.string.password_settings_PasswordToManyChars_Title);
                        dialog.setMessage(R.string.password_settings_PasswordToManyChars_Message);
                        dialog.setCancelable(true);
                        dialog.setPositiveButton(
                                R.string.password_settings_PasswordToManyChars_PosBtn,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        getWindow().setSoftInputMode(
                                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert11 = dialog.create();
                        alert11.show();
                    }
                    else  if (Pwd.length() == 0) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle(R.string.password_settings_PasswordNOChars_Title);
                        dialog.setMessage(R.string.password_settings_PasswordNOChars_Message);
                        dialog.setCancelable(true);
                        dialog.setPositiveButton(
                                R.string.password_settings_PasswordNOChars_PosBtn,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        getWindow().setSoftInputMode(
                                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert11 = dialog.create();
                        alert11.show();
                    }
                    else {
                        // first byte holds the length in bytes, the encoded characters start at index 1
                        byte[] utf8Bytes = Pwd.getBytes();
                        // The byte count (1 to 15 here) fits a signed byte. For example, "abc"
                        // makes the block start 3, 'a', 'b', 'c'.
                        Password_array[0] = (byte)utf8Bytes.length;
                        PasswordLenght = Password_array[0];
                        for (int i = 0; i < PasswordLenght; i++) {
                            Password_array[i + 1] = utf8Bytes[i];
                        }

                        // The block is only sent over Bluetooth when a device is connected; the
                        // saved dialog is shown either way.
                        if (MainActivity.DeviceConnected_flg) {
                            Functions.send_write_EEPROM_array(MainActivity.AddressOffset.PasswordAddressOffset.getValue(), Password_array);
                        }

                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle(R.string.password_settings_PasswordSaved_Title);
                        dialog.setMessage(R.string.password_settings_PasswordSaved_Message);
                        dialog.setCancelable(true);
                        dialog.setPositiveButton(
                                R.string.password_settings_PasswordSaved_PosBtn,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        getWindow().setSoftInputMode(
                                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert11 = dialog.create();
                        alert11.show();
                    }
                }
                else {
                    // New and repeat fields differ, so nothing is written to the block.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage(R.string.password_settings_PasswordNotSame_Message);
                    dialog.setTitle(R.string.password_settings_PasswordNotSame_Title);
                    dialog.setCancelable(true);
                    dialog.setPositiveButton(
                            R.string.password_settings_PasswordNotSame_PosBtn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    getWindow().setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert11 = dialog.create();
                    alert11.show();
                }

            }
            else {
                // A password is stored, so the typed old password must equal ReceivedPassword
                // before anything changes.
                String Old = oldPassword_edittext.getText().toString();

                if (ReceivedPassword.equals(Old)) {
                    String Pwd = newPassword_edittext.getText().toString();
                    String RptPwd = repeatPassword_edittext.getText().toString();
                    if (Pwd.equals(RptPwd)) {
                        // Unlike the first-time path, an empty new password passes here, which
                        // writes a length of 0.
                        if (Pwd.getBytes().length <= 15) {
                            // The whole 16-byte block is zeroed, then the new password is stored
                            // in it as when one is first set; an empty one leaves the length 0.
                            for (int i = 0; i < Password_array.length; i++) {
                                // Clears any bytes of a longer previous password, so only the new
                                // length and bytes remain.
                                Password_array[i] = 0;
                            }
                            byte[] utf8Bytes = Pwd.getBytes();
                            Password_array[0] = (byte) utf8Bytes.length;
                            for (int i = 0; i < utf8Bytes.length; i++) {
                                Password_array[i + 1] = utf8Bytes[i];
                            }

                            // As in the first-time path, the write only happens while connected,
                            // but the changed dialog appears regardless.
                            if (MainActivity.DeviceConnected_flg) {
                                Functions.send_write_EEPROM_array(MainActivity.AddressOffset.PasswordAddressOffset.getValue(), Password_array);
                            }

                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setMessage(R.string.password_settings_PasswordChanged_Message);
                            dialog.setTitle(R.string.password_settings_PasswordChanged_Title);
                            dialog.setCancelable(true);

                            dialog.setPositiveButton(
                                    R.string.password_settings_PasswordChanged_PosBtn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                            dialog.cancel();
                                        }
                                    }
                            );

                            AlertDialog alert11 = dialog.create();
                            alert11.show();
                        }
                        else {
                            // More than 15 bytes: the block is left untouched and the
                            // too-many-characters dialog is reused.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setTitle(R.string.password_settings_PasswordToManyChars_Title);
                            dialog.setMessage(R.string.password_settings_PasswordToManyChars_Message);
                            dialog.setCancelable(true);
                            dialog.setPositiveButton(
                                    R.string.password_settings_PasswordToManyChars_PosBtn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            getWindow().setSoftInputMode(
                                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert11 = dialog.create();
                            alert11.show();
                        }
                    }
                }
                else {

                    // *alertBox* Error old password do not match
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage(R.string.password_settings_WrongPassword_Message);
                    dialog.setTitle(R.string.password_settings_WrongPassword_Title);
                    dialog.setCancelable(true);
                    dialog.setPositiveButton(
                            R.string.password_settings_WrongPassword_PosBtn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    dialog.cancel();
                                }
                            }
                    );

                    AlertDialog alert11 = dialog.create();
                    alert11.show();
                }
            }

            // All three inputs are cleared after every save attempt, whichever dialog was shown,
            // so the user must retype them.
            oldPassword_edittext.getText().clear();
            newPassword_edittext.getText().clear();
            repeatPassword_edittext.getText().clear();

            // The settings byte, carrying any checkbox changes, is written on every save press
            // while connected, even when the password part was rejected.
            if(MainActivity.DeviceConnected_flg) {
                Functions.send_write_EEPROM(MainActivity.AddressOffset.PasswordSettingsAddressOffset.getValue(), 1, PasswordSettings);
            }
        }
        else if(id != R.id.save_settings){
            // Any menu item other than save closes the screen.
            finish();
        }
        // Returns the superclass result, so the item is also passed to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEEPROMdataChanged() {

    }

    @Override
    public void onExecuterdataChanged() {
        // Shown when the device reports a write via the executer callback, which follows the
        // EEPROM writes sent from save.
        Toast.makeText(getApplicationContext(), "Password settings saved!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(int errorCode) {
        // Logs the code as two-digit hex, so 10 is logged as "0A".
        Log.e(TAG, "error: " + String.format("%02X", errorCode));
        // The flag on ErrorActivity keeps a second error sheet from opening over one already
        // shown.
        if (!ErrorActivity.dialogPresenting) {
            ErrorActivity.showErrorBottomSheet(errorCode, PasswordSettingsActivity.this);
        }
    }


    /**
     * Builds the two checkbox rows. Because it is a static nested class, it shares state with the
     * activity only through the static PasswordSettings and flag fields.
     */
    private static class PasswordSettingsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context context;

        PasswordSettingsAdapter(LayoutInflater inflater, Context context) {
            mInflater = inflater;
            this.context = context;

        }

        /**
         * One holder per row; a row at position 0 fills only the changeSettings widgets, and a row
         * at position 1 fills only the pairingNewDevice widgets.
         */
        private static class ViewHolder {
            private TextView pairingNewDevice_textview;
            private CheckBox pairingNewDevice_checkbox;
            private ImageButton pairingNewDevice_imagebutton;

            private TextView changeSettings_textview;
            private CheckBox changeSettings_checkbox;
            private ImageButton changeSettings_imagebutton;
        }

        /**
         * When set, it is attached to each row returned from getView.
         */
        private View.OnTouchListener listener = null;

        public int getCount() {
            // Fixed at two rows: position 0 is changing settings and position 1 is pairing a new
            // device.
            return 2;
        }

        public Object getItem(int position) {
            // Items carry no data of their own; the position alone decides how a row is bound.
            return position;
        }

        private ArrayList<String> selectedStrings = new ArrayList<>();
        private boolean[] array = new boolean[]{false, false, false};

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Text, info button, checked state and listeners are bound only when a row is freshly
            // inflated; a recycled view is returned with whatever binding it already had.
            if (v == null) {
                final ViewHolder vh = new ViewHolder();

                v = mInflater.inflate(R.layout.listview_row_checkbox, parent, false);

                //Change settings checkbox
                if (position == 0) {
                    vh.changeSettings_checkbox = (CheckBox) v.findViewById(R.id.checkBox);
                    vh.changeSettings_textview = (TextView) v.findViewById(R.id.textbox_listview_row_checkbox);
                    vh.changeSettings_imagebutton = (ImageButton) v.findViewById(R.id.imageView_info_btn);

                    vh.changeSettings_textview.setText(R.string.password_settings_changing_settings_checkbox);
                    vh.changeSettings_imagebutton.setImageResource(R.mipmap.ic_info);
                    // The info button opens a dialog that explains the option and is dismissed
                    // with its single negative button.
                    vh.changeSettings_imagebutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
                            dialog.setTitle(R.string.password_settings_changing_settings_info_title);
                            dialog.setMessage(view.getContext().getString(R.string.password_settings_changing_settings_info_message));
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, view.getContext().getString(R.string.password_settings_changing_settings_info_neg_btn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });

                    // The initial state comes from the flags decoded in onCreate.
                    if (ChangingSettings_Enabled) {
                        vh.changeSettings_checkbox.setChecked(true);
                    } else {
                        vh.changeSettings_checkbox.setChecked(false);
                    }

                    // The listener is attached after setChecked, so setting the initial state does
                    // not rewrite PasswordSettings.
                    vh.changeSettings_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Sets only bit 0x02 and leaves the pairing bit: 0x01 becomes
                                // 0x03. Unchecking does the reverse: 0x03 & ~0x02 gives 0x01.
                                PasswordSettings |= 0x02;
                                ChangingSettings_Enabled = true;
                            } else {
                                PasswordSettings &= ~0x02;
                                ChangingSettings_Enabled = false;
                            }
                        }
                    });
                }

                //Pairing new device checkbox
                if (position == 1) {
                    // The same row layout and view ids as position 0, bound here to the pairing
                    // option.
                    vh.pairingNewDevice_checkbox = (CheckBox) v.findViewById(R.id.checkBox);
                    vh.pairingNewDevice_textview = (TextView) v.findViewById(R.id.textbox_listview_row_checkbox);
                    vh.pairingNewDevice_imagebutton = (ImageButton) v.findViewById(R.id.imageView_info_btn);

                    vh.pairingNewDevice_textview.setText(R.string.password_settings_pairing_new_device_checkbox);
                    vh.pairingNewDevice_imagebutton.setImageResource(R.mipmap.ic_info);
                    vh.pairingNewDevice_imagebutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog dialog = new AlertDialog.Builder(view.getContext()).create();
                            dialog.setTitle(R.string.password_settings_pairing_new_device_info_title);
                            dialog.setMessage(view.getContext().getString(R.string.password_settings_pairing_new_device_info_message));
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, view.getContext().getString(R.string.password_settings_pairing_new_device_info_neg_btn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });

                    if (PairingDevice_Enabled) {
                        vh.pairingNewDevice_checkbox.setChecked(true);
                    } else {
                        vh.pairingNewDevice_checkbox.setChecked(false);
                    }

                    vh.pairingNewDevice_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Sets only bit 0x01: 0x02 becomes 0x03. Unchecking gives 0x03 &
                                // ~0x01 = 0x02. The change reaches the device only when save is
                                // pressed.
                                PasswordSettings |= 0x01;
                                PairingDevice_Enabled = true;
                            } else {
                                PasswordSettings &= ~0x01;
                                PairingDevice_Enabled = false;
                            }
                        }
                    });
                }

                // The holder is stored on the view so a recycled view can get it back.
                v.setTag(vh);
            } else {
                // A recycled row is only fetched; none of its widgets or listeners are re-bound.
                ViewHolder vh = (ViewHolder) v.getTag();
            }


            if (listener != null)
                v.setOnTouchListener(listener);

            return v;
        }
    }
}
