/*
 * Runs the app against a simulated receiver and checks each job from both sides: the receiver's
 * EEPROM, outputs and registers, and what the app shows. The helper connect stores the receiver,
 * builds the simulated one at the same address, accepts the disclaimer and lets 12 seconds pass,
 * which leaves the app on the control screen. appEeprom and every receiver call need connect to
 * have run first. The cancel test builds its receiver inline because it never reaches the control
 * screen.
 */
package com.alnenix.icarusblueplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.MainActivity.AddressOffset;
import com.alnenix.icarusblueplus.fragment.ControlscreenFragment;
import com.alnenix.icarusblueplus.fragment.SettingsFragment;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.other.ConnectUITimer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import receiver.SimulatedReceiver;

/** The receiver's jobs: connect and load the configuration, the control screen, device errors. */
public class ReceiverTest extends AppTest {
    /**
     * The same address is stored on the phone, given to the simulated receiver and used as the
     * database key in the first test, so all three must stay equal.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    private SimulatedReceiver receiver;

    private Activity connect(byte[] eeprom) {
        host.storeReceiver("Boat", ADDRESS);
        receiver = new SimulatedReceiver(ADDRESS, "Receiver", eeprom).inRange();
        // The battery is set before the app starts, so the first reading is already 12.6 V. The 12
        // seconds below are a fixed wait, not a poll.
        receiver.setBatteryMillivolts(12600);
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        host.advance(12000);
        return host.current();
    }

    private byte[] appEeprom() {
        // Reads the app's own copy of the EEPROM blob of the receiver at ConnectedDevicePosition,
        // so it can be compared byte for byte with the receiver's.
        return MainActivity.receivers.get_Receiver(MainActivity.ConnectedDevicePosition).get_blob(MainActivity.Module.Eeprom.getValue()).getBlob_array();
    }

    @Test
    public void startWithTheStoredReceiverInRangeLoadsItsConfigurationAndOpensTheControlScreen() {
        byte[] eeprom = SimulatedReceiver.defaultEeprom();
        eeprom[AddressOffset.HideButtonAddressOffset.getValue() + 3] = 0x02; // hides button 2
        // Only this byte differs from the default EEPROM, so button 3 staying visible shows that
        // the value reaches button 2 alone.
        MainActivity main = (MainActivity) connect(eeprom);

        assertTrue(ConnectUITimer.configLoading_done);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ControlscreenFragment);
        // Only the first 2100 bytes are compared. Arrays.copyOf pads a shorter array with zeros,
        // so arrays of different length still compare on that prefix.
        assertArrayEquals(Arrays.copyOf(receiver.eeprom(), 2100), Arrays.copyOf(appEeprom(), 2100));
        assertFalse(main.findViewById(R.id.control_button2).isShown());
        assertTrue(main.findViewById(R.id.control_button3).isShown());
        // The database holds the configuration: the next start finds the CRC equal and skips the pages.
        assertArrayEquals(Arrays.copyOf(receiver.eeprom(), 2100), Arrays.copyOf(MainActivity.db.getBlobArray(ADDRESS, 1), 2100));
    }

    @Test
    public void cancellingTheProgressDialogStopsTheConnect() {
        host.storeReceiver("Boat", ADDRESS);
        new SimulatedReceiver(ADDRESS, "Receiver").inRange();
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        String cancel = app.getString(R.string.progressDialog_cofiguration_btn_neg);
        // When the dialog appears depends on the app's timers, so this polls every 100 ms, for at
        // most 100 rounds (10 seconds), until the cancel text is on screen.
        for (int t = 0; t < 100 && !host.screen().contains(cancel); t++) {
            host.advance(100);
        }
        assertTrue(host.screen(), host.click(cancel));
        // Six seconds pass after the cancel so that any step still queued would show. The asserts
        // then find no finished load, no connection and no lost-connection toast.
        host.advance(6000);

        assertFalse(ConnectUITimer.configLoading_done);
        assertFalse(MainActivity.DeviceConnected_flg);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.main_connection_lost)));
    }

    @Test
    public void pressingAButtonSwitchesItsOutputsAndReleasingClearsThem() {
        Functions.saveSharedSetting(app, SettingsFragment.settingName_hapticfeedback, "true");
        Activity main = connect(SimulatedReceiver.defaultEeprom());
        // Bit 1 set lights input 2: bit n-1 stands for input n, as control_input_2 being pressed
        // shows.
        receiver.setInputs(0b10);

        host.touch("control_button3", true);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        host.advance(300);
        // Pressing button 3 sets output bit 2 (1 << 2 = 4), the same n-1 numbering. The 300 ms
        // pass first so the change reaches the receiver.
        assertEquals(1 << 2, receiver.outputs());
        assertTrue(main.findViewById(R.id.control_output_3).isPressed());
        assertFalse(main.findViewById(R.id.control_output_1).isPressed());
        assertTrue(main.findViewById(R.id.control_input_2).isPressed());
        assertEquals(R.drawable.button_border_pressed_received, background(main, R.id.control_button3));

        host.touch("control_button3", false);
        host.advance(300);
        assertEquals(0, receiver.outputs());
        assertFalse(main.findViewById(R.id.control_output_3).isPressed());
        assertEquals(R.drawable.button_border_notpressed_notreceived, background(main, R.id.control_button3));
    }

    @Test
    public void batteryVoltageShowsInTheAppBarWithTheUndervoltageWarningBelowTheLevel() {
        byte[] eeprom = SimulatedReceiver.defaultEeprom();
        // SettingsTest reads back the same 0x09 after choosing these two options on the battery
        // screen.
        eeprom[AddressOffset.BatterySettingsAddressOffset.getValue()] = 0b1001; // always show, block functions
        Activity main = connect(eeprom);

        receiver.setBatteryMillivolts(8400);
        host.advance(500);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        MenuItem voltage = toolbar.getMenu().findItem(R.id.nav_batt_voltage);
        // 8400 mV reads " 8.4 V" with a leading space and 12600 mV reads "12.6 V", so the title
        // keeps one width for one and two digits.
        assertEquals(" 8.4 V", String.valueOf(voltage.getTitle()));
        assertTrue(toolbar.getMenu().findItem(R.id.nav_batt_undervoltage).isVisible());
        // With functions blocked, button 1 takes the undervoltage border while the voltage is
        // under the level.
        assertEquals(R.drawable.button_border_undervoltage, background(main, R.id.control_button1));

        receiver.setBatteryMillivolts(12600);
        host.advance(500);
        assertEquals("12.6 V", String.valueOf(voltage.getTitle()));
        assertFalse(toolbar.getMenu().findItem(R.id.nav_batt_undervoltage).isVisible());
    }

    @Test
    public void aDeviceErrorOpensTheErrorSheetAndItsClearButtonClearsIt() {
        connect(SimulatedReceiver.defaultEeprom());
        receiver.raiseError(0xC05);
        host.advance(300);
        assertTrue(host.screen(), host.screen().contains("0xC05"));

        host.click(app.getString(R.string.action_clear));
        host.advance(500);
        // Clear has to reach the receiver: its Error module's Status register goes back to 0.
        assertEquals(0, receiver.registers(MainActivity.Module.Error.getValue())[MainActivity.Error.Status.getValue()]);
    }

    private static int background(Activity main, int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
