/*
 * Exercises the settings screens against a simulated receiver on an 800 dp high screen. Where it
 * can, each test checks a change twice: in the receiver's EEPROM through eeprom, and in the app's
 * copy of blob 1 through blob. receiver() builds the simulated receiver lazily, so a test can edit
 * its EEPROM before connect() stores the matching address and waits for the configuration to load.
 * The helpers menu, open, click and tap each let a fixed time pass after acting, so the next step
 * sees the screen that the action led to.
 */
package com.alnenix.icarusblueplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.util.TypedValue;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.PasswordSettingsActivity;
import com.alnenix.icarusblueplus.activity.RSSIActivity;
import com.alnenix.icarusblueplus.activity.StartupActivity;
import com.alnenix.icarusblueplus.fragment.OutputSettingsFragment;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.other.ConnectUITimer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import receiver.SimulatedReceiver;

/** The settings jobs: factory reset, password, battery monitoring, RSSI, language, haptic feedback, dark theme. */
@Config(qualifiers = "h800dp")
public class SettingsTest extends AppTest {
    private static final String ADDR = "C0:FF:EE:00:00:01";
    /**
     * At this offset the EEPROM holds the password's length in bytes, and the encoded text follows
     * from the next byte on.
     */
    private static final int PASSWORD = MainActivity.AddressOffset.PasswordAddressOffset.getValue();
    private SimulatedReceiver receiver;

    /**
     * Built once per test and reused, so changes a test makes before connect() are still there
     * when the app reads them. The Executer register is set before any connect.
     */
    private SimulatedReceiver receiver() {
        if (receiver == null) {
            receiver = new SimulatedReceiver(ADDR, "R").inRange();
            receiver.registers(MainActivity.Module.Executer.getValue())[MainActivity.Executer.PLCAppIdentifier.getValue()] = 1;
        }
        return receiver;
    }

    /** A stored receiver in basic configuration, connected from the start: the control screen. */
    private void connect() {
        host.storeReceiver("Boat", ADDR);
        receiver();
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        // Waits up to 30 × 500 ms, 15 seconds, for the configuration load, then one more 500 ms so
        // the control screen settles. The assert fails the test if no connection came of it.
        for (int t = 0; t < 30 && !ConnectUITimer.configLoading_done; t++) {
            host.advance(500);
        }
        host.advance(500);
        assertTrue(MainActivity.DeviceConnected_flg);
    }

    private void menu(int title) {
        host.menu(app.getString(title));
        host.advance(300);
    }

    private void open(int settingsRow) {
        menu(R.string.main_nav_settings);
        host.click(app.getString(settingsRow));
        host.advance(300);
    }

    private void click(int text) {
        host.click(app.getString(text));
        host.advance(300);
    }

    /**
     * Clicks a view inside the row-th child of the list directly, without the text search
     * Host.click does. getChildAt counts from the first row on screen, not from the adapter's
     * first item.
     */
    private void tap(int list, int row, int view) {
        ((ListView) host.current().findViewById(list)).getChildAt(row).findViewById(view).performClick();
        host.advance(100);
    }

    private boolean shows(int text) {
        return host.screen().contains(app.getString(text));
    }

    private int eeprom(int at, int width) {
        // Reads a width-byte number at offset at from the receiver's EEPROM, while blob reads the
        // same place in the app's copy, so device and app can be compared.
        return Functions.ArrayToInteger(receiver.eeprom(), width, at);
    }

    private int blob(int at, int width) {
        return MainActivity.receivers.readNumber(MainActivity.ConnectedDevicePosition, 1, at, width);
    }

    /** A text in the given language. */
    private String in(String language, int id) {
        // Changes a copy of the configuration, so the string resolves in that language while the
        // app's own locale stays as it is.
        Configuration c = new Configuration(app.getResources().getConfiguration());
        c.setLocale(new Locale(language));
        return app.createConfigurationContext(c).getString(id);
    }

    @Test
    public void factoryResetBringsBackTheDefaults() {
        // Writing 120 into the second of the two bytes and reading 120 back as a two-byte number
        // means the level is stored high byte first.
        receiver().eeprom()[MainActivity.AddressOffset.BatteryUnderVoltageAddressOffset.getValue() + 1] = 120;
        connect();
        assertEquals(120, blob(MainActivity.AddressOffset.BatteryUnderVoltageAddressOffset.getValue(), 2));
        open(R.string.settings_factory_reset);
        click(R.string.settings_factory_reset_pos_btn);
        // The resetting message must show at once, and the result only after the 4 seconds that
        // follow.
        assertTrue(host.screen(), shows(R.string.settings_factory_reset_resetting_message));
        host.advance(4000);
        assertTrue(host.screen(), shows(R.string.settings_factory_reset_resetting_result_pos));
        // 90 is the default level in tenths of a volt, the same 9.0 that the battery screen shows
        // in the range test. Both the device and the app's copy must be back to it.
        assertEquals(90, eeprom(MainActivity.AddressOffset.BatteryUnderVoltageAddressOffset.getValue(), 2));
        assertEquals(90, blob(MainActivity.AddressOffset.BatteryUnderVoltageAddressOffset.getValue(), 2));
    }

    @Test
    public void factoryResetFailureIsReported() {
        connect();
        open(R.string.settings_factory_reset);
        click(R.string.settings_factory_reset_pos_btn);
        // The result register is written after the reset was confirmed, so the app finds this
        // value within the 1.5 seconds that pass next and must report failure.
        receiver.registers(MainActivity.Module.BLE.getValue())[MainActivity.BLE.FactoryResetResult.getValue()] = 0x40;
        host.advance(1500);
        assertTrue(host.screen(), shows(R.string.settings_factory_reset_resetting_result_neg));
    }

    @Test
    public void passwordIsSetAskedForAndRemoved() {
        connect();
        open(R.string.settings_password_settings);
        assertEquals(PasswordSettingsActivity.class, host.current().getClass());
        // Host.type fills the first empty field, so the two calls fill the new password and then
        // its repeat.
        host.type("abc");
        host.type("abc");
        tap(R.id.listViewPasswordSettings, 0, R.id.checkBox);
        menu(R.string.action_save);
        click(R.string.password_settings_PasswordSaved_PosBtn);
        // "abc" is stored as length 3 followed by its three bytes.
        assertEquals(3, receiver.eeprom()[PASSWORD]);
        assertEquals("abc", new String(receiver.eeprom(), PASSWORD + 1, 3));
        // The check box on row 0 is what sets 0x02 in the password settings byte.
        assertEquals(0x02, eeprom(MainActivity.AddressOffset.PasswordSettingsAddressOffset.getValue(), 1));

        // Back on the main screen, output settings now asks for the password. The wrong "abd" must
        // be refused before the right one opens OutputSettingsFragment.
        host.back();
        menu(R.string.main_nav_output_settings);
        host.type("abd");
        click(R.string.password_settings_password_activate_posBtn);
        assertTrue(host.screen(), shows(R.string.password_settings_password_incorrect_message));
        click(R.string.password_settings_password_incorrect_posBtn);
        menu(R.string.main_nav_output_settings);
        host.type("abc");
        click(R.string.password_settings_password_activate_posBtn);
        assertTrue(MainActivity.mainActivity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof OutputSettingsFragment);

        open(R.string.settings_password_settings);
        // A stored password is asked for again before it can be changed. The log check below makes
        // sure the entered text never reaches the activity's log.
        host.type("abc");
        click(R.string.password_settings_password_activate_posBtn);
        assertFalse(ShadowLog.getLogsForTag("PasswordSettingsActivity").stream().anyMatch(l -> l.msg.contains("abc")));
        // After the check the empty fields are filled in order: the current password, then the new
        // one and its repeat.
        host.type("abc");
        host.type("xy");
        host.type("xy");
        menu(R.string.action_save);
        assertTrue(host.screen(), shows(R.string.password_settings_PasswordChanged_Message));
        // The length byte is read back as the length, so "xy" must be stored with length 2.
        assertEquals("xy", new String(receiver.eeprom(), PASSWORD + 1, receiver.eeprom()[PASSWORD]));
        click(R.string.password_settings_PasswordChanged_PosBtn);
        host.back();

        open(R.string.settings_password_settings);
        host.type("xy");
        click(R.string.password_settings_password_activate_posBtn);
        // Only one field is filled this time. Saving still reports a change, but it writes length
        // 0, so no password is kept.
        host.type("xy");
        menu(R.string.action_save);
        assertTrue(host.screen(), shows(R.string.password_settings_PasswordChanged_Message));
        assertEquals(0, receiver.eeprom()[PASSWORD]);
    }

    @Test
    public void batteryMonitoringIsWrittenAndTheControlScreenFollows() {
        connect();
        // 11000 mV lies under the 11.5 V level set below, so the control screen must block
        // functions once the settings are saved.
        receiver.setBatteryMillivolts(11000);
        open(R.string.settings_battery_monitoring);
        click(R.string.battery_monitoring_show_always);
        host.type("11.5");
        click(R.string.battery_monitoring_block_functions_undervoltage_title);
        host.back();
        host.advance(500);
        // Leaving the screen writes the settings: 0x09 for show always plus block functions, and
        // 11.5 V as 115 tenths.
        assertEquals(0x09, eeprom(MainActivity.AddressOffset.BatterySettingsAddressOffset.getValue(), 1));
        assertEquals(115, eeprom(MainActivity.AddressOffset.BatteryUnderVoltageAddressOffset.getValue(), 2));
        menu(R.string.main_nav_control);
        host.advance(1000);
        assertTrue(host.screen(), host.screen().contains("11.0 V"));
        // Button 0 is blocked because 11.0 V is under 11.5 V.
        assertTrue(MainActivity.buttons.get_Undervoltage_block(0));
    }

    @Test
    public void undervoltageOutsideItsRangeIsRefused() {
        connect();
        open(R.string.settings_battery_monitoring);
        EditText level = host.current().findViewById(R.id.Battery_Monitoring_Undervoltage_Textview);
        // Each refused entry leaves the field at its last accepted level, 9.0: 28.1 is above the
        // highest level, 0 is below the range, 12.55 has two decimals, and 115 is read as volts,
        // not tenths.
        for (String refused : new String[]{"28.1", "0", "12.55", "115"}) {
            host.type(refused);
            assertEquals(refused, "9.0", level.getText().toString());
        }
        host.type("28");
        level.setText(""); // an emptied field keeps the last level
        host.back();
        host.advance(500);
        // 28 is accepted and stored as 280 tenths, so 28.0 V is the top of the range.
        assertEquals(280, eeprom(MainActivity.AddressOffset.BatteryUnderVoltageAddressOffset.getValue(), 2));
    }

    @Test
    public void rssiSettingsAreReadAndWritten() {
        // Bytes 17 to 19 are preset before the connect, so the RSSI screen can show them: 17 as
        // the receiver value and 19 as the hysteresis.
        receiver().eeprom()[17] = 60;
        receiver.eeprom()[18] = 50;
        receiver.eeprom()[19] = 5;
        connect();
        menu(R.string.main_nav_settings);
        host.click("RSSI");
        assertEquals(RSSIActivity.class, host.current().getClass());
        host.back(); // left before its first read: nothing is written
        host.advance(500);
        // Still 60 proves that leaving before the first read wrote nothing.
        assertEquals(60, receiver.eeprom()[17]);
        host.click("RSSI");
        host.advance(500);
        EditText rx = host.current().findViewById(R.id.value_receiver_rssi);
        EditText hysteresis = host.current().findViewById(R.id.value_hysterese);
        assertEquals("60", rx.getText().toString());
        rx.setText("70");
        host.click(app.getString(R.string.rssi_write_eeprom));
        host.advance(500);
        // The write button stores the field at once, before the screen is left.
        assertEquals(70, receiver.eeprom()[17]);
        // Sliding the seek bar updates the hysteresis field. Leaving the screen writes byte 19
        // while 17 and 18 keep their values.
        assertTrue(host.set("hysterese_seekBar", 3));
        assertEquals("3", hysteresis.getText().toString());
        host.back();
        host.advance(500);
        assertEquals(70, receiver.eeprom()[17]);
        assertEquals(50, receiver.eeprom()[18]);
        assertEquals(3, receiver.eeprom()[19]);
    }

    /** The link drops on the RSSI screen: leaving it sends nothing and the app goes on. */
    @Test
    public void losingTheLinkResetsTheConnectedState() {
        connect();
        menu(R.string.main_nav_settings);
        host.click("RSSI");
        host.advance(500);
        // The link drops while the RSSI screen is open. The app must clear its connected flag and
        // address and show the lost-connection toast.
        receiver.disconnect();
        host.advance(300);
        assertFalse(MainActivity.DeviceConnected_flg);
        assertEquals("", MainActivity.ConnectedDeviceAddress);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.main_connection_lost)));
        host.back();
        host.advance(500);
        assertEquals(MainActivity.class, host.current().getClass());
    }

    @Test
    public void passwordHoldsAtMostFifteenCharacters() {
        connect();
        open(R.string.settings_password_settings);
        // Sixteen characters are one too many and are refused with a message. Fifteen are stored
        // with length byte 15.
        host.type("0123456789abcdef");
        host.type("0123456789abcdef");
        menu(R.string.action_save);
        assertTrue(host.screen(), shows(R.string.password_settings_PasswordToManyChars_Message));
        click(R.string.password_settings_PasswordToManyChars_PosBtn);
        host.type("0123456789abcde");
        host.type("0123456789abcde");
        menu(R.string.action_save);
        assertEquals(15, receiver.eeprom()[PASSWORD]);
        assertEquals("0123456789abcde", new String(receiver.eeprom(), PASSWORD + 1, 15));
        // The length byte counts the encoded bytes: seven e-acutes take fourteen, eight too many.
        EditText next = host.current().findViewById(R.id.newPassword_text);
        EditText repeat = host.current().findViewById(R.id.repeatNewPassword_text);
        // Each é takes two bytes in UTF-8: seven give 14, which fits, and eight give 16, which is
        // too many although that is only eight characters.
        String seven = "\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9";
        // The fields are set directly because both already hold text, and Host.type would only
        // overwrite the last one.
        next.setText(seven);
        repeat.setText(seven);
        menu(R.string.action_save);
        assertEquals(14, receiver.eeprom()[PASSWORD]);
        assertEquals(seven, new String(receiver.eeprom(), PASSWORD + 1, 14, StandardCharsets.UTF_8));
        next.setText(seven + "\u00e9");
        repeat.setText(seven + "\u00e9");
        menu(R.string.action_save);
        assertTrue(host.screen(), shows(R.string.password_settings_PasswordToManyChars_Message));
        click(R.string.password_settings_PasswordToManyChars_PosBtn);
        host.back();
        open(R.string.settings_password_settings);
        // The stored bytes decode back to the seven é's, so this password is accepted and the
        // password screen stays open.
        host.type(seven);
        click(R.string.password_settings_password_activate_posBtn);
        assertEquals(PasswordSettingsActivity.class, host.current().getClass());
    }

    @Test
    public void chosenLanguageRestartsTheApp() {
        connect();
        open(R.string.settings_change_language);
        assertTrue(host.screen(), shows(R.string.change_language_portugues)); // all six languages are listed
        click(R.string.change_language_dutch);
        click(R.string.change_language_alertdialog_btn_pos);
        // Confirming the language restarts the app at StartupActivity, where the disclaimer now
        // shows in Dutch.
        assertEquals(StartupActivity.class, host.current().getClass());
        host.click(in("nl", R.string.disclaimer_positiveBtn));
        host.advance(3000);
        // The main screen's control entry must appear in Dutch too.
        assertTrue(host.screen(), host.screen().contains(in("nl", R.string.main_nav_control)));
    }

    @Test
    @Config(qualifiers = "de")
    public void firstRunFollowsThePhonesLanguage() {
        host.start();
        // On the first run the phone's language is saved, here German, and the disclaimer follows
        // it.
        assertEquals("de", Functions.readSharedSetting(app, MainActivity.savedLanguage, ""));
        assertTrue(host.screen(), host.screen().contains(in("de", R.string.disclaimer_positiveBtn)));
    }

    @Test
    @Config(qualifiers = "fr")
    public void otherPhoneLanguagesFallBackToEnglish() {
        host.start();
        // French is not offered, so English is saved instead.
        assertEquals("en", Functions.readSharedSetting(app, MainActivity.savedLanguage, ""));
    }

    @Test
    public void hapticFeedbackAndDarkThemeSwitches() {
        connect();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        host.touch("control_button1", true);
        host.touch("control_button1", false);
        // With haptic feedback off, a press vibrates for 0 ms. After the switch on row 1 turns it
        // on, the press vibrates for 50 ms.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        menu(R.string.main_nav_settings);
        tap(R.id.listView2, 1, R.id.switch1);
        menu(R.string.main_nav_control);
        host.touch("control_button1", true);
        host.touch("control_button1", false);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());

        menu(R.string.main_nav_settings);
        TypedValue light = new TypedValue();
        // Each tap on the row 2 switch flips the theme: the first makes it dark, the second light.
        // The battery screen is opened each time because a newly made activity shows the theme in
        // force.
        for (boolean lightTheme : new boolean[]{false, true}) {
            tap(R.id.listView2, 2, R.id.switch1);
            click(R.string.settings_battery_monitoring);
            host.current().getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
            assertEquals(lightTheme, light.data != 0);
            host.back();
            host.advance(300);
        }
        tap(R.id.listView2, 2, R.id.switch1); // dark: the add screen's views are made in it
        menu(R.string.main_nav_device_manager);
        host.menu(app.getString(R.string.main_action_add));
        host.advance(300);
        // In the dark theme the header text is light, so its red channel is above 128.
        assertTrue(Color.red(((TextView) host.current().findViewById(R.id.textHeader)).getCurrentTextColor()) > 128);
    }
}
