/*
 * Drives the button and output settings screens through Host against a SimulatedReceiver, then
 * reads the receiver's EEPROM bytes to see what the app wrote. Most tests also press control
 * buttons and check the outputs the receiver switched on. Each UI helper advances the clock after
 * acting, so posted work runs before the next step. The per-button slots traced below hold 2 bytes
 * for an icon, 1 byte for functions, and 4 bytes for an output mask, interlock mask or timer. The
 * last test fills the send queue directly, with no UI, to check how EEPROM writes are split into
 * frames.
 */
package com.alnenix.icarusblueplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.RadioGroup;

import com.alnenix.icarusblueplus.Gridview.Icons;
import com.alnenix.icarusblueplus.Gridview.ImageItem;
import com.alnenix.icarusblueplus.activity.ButtonSettingsActivity;
import com.alnenix.icarusblueplus.activity.InterlockSettingsActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.MainActivity.AddressOffset;
import com.alnenix.icarusblueplus.activity.OutputSettingsActivity;
import com.alnenix.icarusblueplus.activity.TimerSettingsActivity;
import com.alnenix.icarusblueplus.functions.AsyncBluetoothSendTask;
import com.alnenix.icarusblueplus.functions.BluetoothQueueCommand;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.other.ConnectUITimer;

import org.junit.Test;

import java.util.Arrays;

import receiver.SimulatedReceiver;

/** The button configuration job: icons, behaviour, outputs, interlocks, hiding, timers, button grids. */
public class ButtonConfigTest extends AppTest {
    /**
     * The stored entry and the simulated receiver use this same address, so the app connects to
     * the simulated device.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    /**
     * Set only by connect. It stays null in tests that never connect, and none of those use it.
     */
    private SimulatedReceiver receiver;

    /** Connects from the start; PLC app identifier 1 is the basic configuration. */
    private MainActivity connect(int plcAppIdentifier) {
        // Uses the default EEPROM image when the test does not need special bytes.
        return connect(plcAppIdentifier, SimulatedReceiver.defaultEeprom());
    }

    private MainActivity connect(int plcAppIdentifier, byte[] eeprom) {
        // Stored before start so the app has a receiver to look for when it comes up.
        host.storeReceiver("Boat", ADDRESS);
        receiver = new SimulatedReceiver(ADDRESS, "Receiver", eeprom).inRange();
        // Written into the Executer module's registers before the app starts, so the app reads it
        // while loading. The tests expect identifier 0 to leave the per-button settings disabled.
        receiver.registers(MainActivity.Module.Executer.getValue())[MainActivity.Executer.PLCAppIdentifier.getValue()] = (byte) plcAppIdentifier;
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        // Polls in 100 ms steps, at most 120 times (12 s), and stops as soon as loading is flagged
        // done. If it never finishes, the loop just ends and later assertions fail.
        for (int t = 0; t < 120 && !ConnectUITimer.configLoading_done; t++) {
            host.advance(100);
        }
        // An extra 300 ms so the screens built after loading can settle.
        host.advance(300);
        return (MainActivity) host.current();
    }

    private void menu(int title) {
        // host.menu returns false when no item has that title, so the assert turns a missing item
        // into a failure.
        assertTrue(host.menu(app.getString(title)));
        host.advance(300);
    }

    private void click(String text) {
        // The screen dump is the failure message, so a missed click shows what was visible.
        assertTrue(host.screen(), host.click(text));
        host.advance(300);
    }

    private void click(int text) {
        click(app.getString(text));
    }

    /**
     * Sends a touch down and then a touch up, because these views react to touch events rather
     * than click.
     */
    private void tap(String id) {
        host.touch(id, true);
        host.touch(id, false);
        host.advance(300);
    }

    private void back(int times) {
        for (int i = 0; i < times; i++) {
            host.back();
            host.advance(300);
        }
    }

    private void openButtonSettings(int button) {
        menu(R.string.main_nav_output_settings);
        // Settings buttons are numbered from 1 in their view ids.
        tap("settingsButton" + button);
        assertEquals(ButtonSettingsActivity.class, host.current().getClass());
    }

    private int eeprom(AddressOffset offset, int at, int width) {
        // Reads width bytes at the section offset plus at. For example,
        // eeprom(ButtonActivateAddressOffset, 4, 4) reads button 2's 4-byte output mask.
        return Functions.ArrayToInteger(receiver.eeprom(), width, offset.getValue() + at);
    }

    /** Presses and releases a control button; returns the outputs switched on while it was held. */
    private int press(int button) {
        // The outputs are sampled 200 ms into the hold, before release, so momentary outputs are
        // still on.
        host.touch("control_button" + button, true);
        host.advance(200);
        int outputs = receiver.outputs();
        host.touch("control_button" + button, false);
        host.advance(200);
        return outputs;
    }

    private void pickIcon(int button, int icon, int action) {
        tap("iconButton" + button);
        GridView grid = host.current().findViewById(R.id.gridView);
        // Expects the picker to offer 127 icons, indices 0 to 126.
        assertEquals(127, grid.getCount());
        // With the default EEPROM, button n shows icon n − 1. This checks that the picker marks
        // the button's current icon.
        assertTrue(((ImageItem) grid.getItemAtPosition(button - 1)).getState());
        // The position passed is one above the icon index: picking 40 passes 41, and icon 40 is
        // what gets stored.
        assertTrue(host.pick("gridView", icon + 1));
        click(action);
    }

    @Test
    public void iconPickerSavesTheIconOfTwoButtonsAndCancelLeavesIt() {
        byte[] eeprom = SimulatedReceiver.defaultEeprom();
        // Offset 14 is button 8's 2-byte slot. The value written equals the icon count, one past
        // the last index, so no image exists for it.
        Functions.NumberToArray(eeprom, Icons.ImageIDs.length, 2, AddressOffset.IconButtonAddressOffset.getValue() + 14);
        MainActivity main = connect(0, eeprom);
        assertTrue(host.screen(), host.screen().contains("[image ic_img_not_available]")); // button 8: no such icon
        menu(R.string.main_nav_output_settings);
        assertTrue(host.screen(), host.screen().contains("[image ic_img_not_available]"));
        assertFalse(main.findViewById(R.id.settingsButton1).isEnabled()); // advanced configuration
        // Button 2 gets icon 40 and button 5 gets 126, the last index. Button 1 picks 9 but
        // cancels, so it keeps icon 0.
        pickIcon(2, 40, R.string.action_save);
        pickIcon(5, 126, R.string.action_save);
        pickIcon(1, 9, R.string.action_cancel);

        assertEquals(Arrays.asList(0, 40, 126), Arrays.asList(eeprom(AddressOffset.IconButtonAddressOffset, 0, 2),
                eeprom(AddressOffset.IconButtonAddressOffset, 2, 2), eeprom(AddressOffset.IconButtonAddressOffset, 8, 2)));
        // The settings icon buttons are indexed from 0, so index 1 is button 2.
        assertEquals(Icons.ImageIDs[40], MainActivity.buttons.get_settings_icon_button(1).get_IconButton());
        // The control screen is built from the saved icons, so it must show the same values; index
        // 4 is button 5.
        menu(R.string.main_nav_control);
        assertEquals(Icons.ImageIDs[0], MainActivity.buttons.get_control_button(0).get_IconButton());
        assertEquals(Icons.ImageIDs[40], MainActivity.buttons.get_control_button(1).get_IconButton());
        assertEquals(Icons.ImageIDs[126], MainActivity.buttons.get_control_button(4).get_IconButton());
    }

    @Test
    public void behaviourMakesTwoButtonsSwitchesThatStayOnAfterRelease() {
        byte[] eeprom = SimulatedReceiver.defaultEeprom();
        // 0x0C is 0x04 | 0x08 in button 3's byte, the two bits the behaviour options write.
        eeprom[AddressOffset.ButtonFunctionsAddressOffset.getValue() + 2] = 0x0C;
        connect(1, eeprom);
        for (int button : new int[]{2, 6}) {
            openButtonSettings(button);
            click(R.string.button_settings_button_behavior);
            // Per the checks below, this option writes 0x08 into the button's function byte.
            click(R.string.button_behavior_radio_button_3);
            // The first back leaves the behaviour list and the second leaves button settings.
            back(2);
        }
        openButtonSettings(3); // both behaviour bits set: neither option is shown as chosen
        click(R.string.button_settings_button_behavior);
        // -1 is RadioGroup's id for "nothing checked".
        assertEquals(-1, ((RadioGroup) host.current().findViewById(R.id.listview_row_radiobutton)).getCheckedRadioButtonId());
        back(2);
        assertEquals(0x08, eeprom(AddressOffset.ButtonFunctionsAddressOffset, 1, 1));
        assertEquals(0x08, eeprom(AddressOffset.ButtonFunctionsAddressOffset, 5, 1));
        // Button 1 was not touched and keeps the default 0x04.
        assertEquals(0x04, eeprom(AddressOffset.ButtonFunctionsAddressOffset, 0, 1));

        menu(R.string.main_nav_control);
        // With switch behaviour a press toggles. Button 2 turns output 2 on (bit 1), button 6 adds
        // output 6 (bit 5), and button 2 again clears bit 1, leaving 1 << 5.
        press(2);
        assertEquals(1 << 1, receiver.outputs());
        press(6);
        assertEquals(1 << 1 | 1 << 5, receiver.outputs());
        press(2);
        assertEquals(1 << 5, receiver.outputs());
    }

    @Test
    public void outputSelectionSetsTheOutputMaskOfTwoButtons() {
        connect(1);
        openButtonSettings(1);
        click(R.string.button_settings_output_selection);
        // Button 1's default mask already holds output 1, so adding output 3 gives 0b101.
        click("Output 3");
        back(2);
        openButtonSettings(2);
        click(R.string.button_settings_output_selection);
        // Button 2 starts with output 2: clicking it clears it and output 4 is added, giving
        // 0b1000.
        click("Output 2");
        click("Output 4");
        back(2);
        assertEquals(0b101, eeprom(AddressOffset.ButtonActivateAddressOffset, 0, 4));
        assertEquals(0b1000, eeprom(AddressOffset.ButtonActivateAddressOffset, 4, 4));

        menu(R.string.main_nav_control);
        // The default momentary behaviour means each output is on only while its button is held.
        assertEquals(0b101, press(1));
        assertEquals(0b1000, press(2));
    }

    @Test
    public void interlocksAreKeptSymmetricAndASwitchTurnsItsInterlockedSwitchOff() {
        byte[] eeprom = SimulatedReceiver.defaultEeprom();
        // Buttons 1 to 3 get function byte 0x08, the switch behaviour from the test above.
        Arrays.fill(eeprom, AddressOffset.ButtonFunctionsAddressOffset.getValue(), AddressOffset.ButtonFunctionsAddressOffset.getValue() + 3, (byte) 0x08);
        connect(1, eeprom);
        openButtonSettings(1);
        click(R.string.button_settings_interlock_settings);
        // Interlocks button 1 with buttons 2 and 3.
        click("Button 2");
        click("Button 3");
        back(2);
        openButtonSettings(3);
        click(R.string.button_settings_interlock_settings);
        assertTrue(InterlockSettingsActivity.array[0]); // set from button 1's side
        // This unchecks button 1 from button 3's side. The masks below show that button 1 also
        // lost its bit for button 3: 0b010 for button 1, 0b001 for button 2, 0 for button 3.
        click("Button 1");
        back(2);
        assertEquals(0b010, eeprom(AddressOffset.ButtonInterlockAddressOffset, 0, 4));
        assertEquals(0b001, eeprom(AddressOffset.ButtonInterlockAddressOffset, 4, 4));
        assertEquals(0, eeprom(AddressOffset.ButtonInterlockAddressOffset, 8, 4));

        menu(R.string.main_nav_control);
        // Button 1 turns output 1 on, then button 2 switches it off through the interlock (0b010).
        // Button 3 has no interlock, so it adds its output (0b110).
        press(1);
        press(2);
        assertEquals(0b010, receiver.outputs());
        press(3);
        assertEquals(0b110, receiver.outputs());
    }

    @Test
    public void hidingTwoButtonsSetsTheirMaskBitsAndHidesThemOnTheControlScreen() {
        MainActivity main = connect(1);
        for (int button : new int[]{3, 5}) {
            openButtonSettings(button);
            // switch1 on the button settings screen hides the button, so one back returns to the
            // grid.
            tap("switch1");
            back(1);
        }
        // Bits 2 and 4 are buttons 3 and 5: 0b10100.
        assertEquals(0b10100, eeprom(AddressOffset.HideButtonAddressOffset, 0, 4));
        menu(R.string.main_nav_control);
        assertFalse(main.findViewById(R.id.control_button3).isShown());
        assertFalse(main.findViewById(R.id.control_button5).isShown());
        assertTrue(main.findViewById(R.id.control_button4).isShown());
    }

    private void setTimer(int output, int function, int hours, int minutes, int seconds, int tenths) {
        menu(R.string.main_nav_outputs);
        // List rows read as the label text followed by the output number.
        click(app.getString(R.string.output_settings_text_in_listview) + " " + output);
        assertEquals(TimerSettingsActivity.class, host.current().getClass());
        click(function);
        assertTrue(host.set("numberPicker_Hours", hours));
        assertTrue(host.set("numberPicker_Minutes", minutes));
        assertTrue(host.set("numberPicker_Seconds", seconds));
        // The tenths picker's value is one above the tenths wanted, so 3 tenths is set as 4.
        assertTrue(host.set("numberPicker_miliSeconds", tenths + 1));
        back(1);
    }

    @Test
    public void outputsListSetsTheTimersOfTwoOutputsAndHidesOne() {
        byte[] eeprom = SimulatedReceiver.defaultEeprom();
        // 0x07 puts 0x01 and 0x02, the two timer bits, on top of the default 0x04 for output 4.
        eeprom[AddressOffset.ButtonFunctionsAddressOffset.getValue() + 3] = 0x07;
        MainActivity main = connect(1, eeprom);
        // The device manager reloads the receivers from the database: what was read must stay.
        menu(R.string.main_nav_device_manager);
        menu(R.string.main_nav_outputs);
        click(app.getString(R.string.output_settings_text_in_listview) + " 4"); // both timer bits set: no option
        assertEquals(-1, ((RadioGroup) host.current().findViewById(R.id.listview_row_radiobutton_timer)).getCheckedRadioButtonId());
        back(1);
        setTimer(2, R.string.timer_settings_output_on_delay, 1, 2, 5, 3);
        setTimer(6, R.string.timer_settings_output_off_delay, 0, 0, 30, 0);
        menu(R.string.main_nav_outputs);
        // A long press opens OutputSettingsActivity instead of the timer screen.
        assertTrue(host.hold(app.getString(R.string.output_settings_text_in_listview) + " 4"));
        assertEquals(OutputSettingsActivity.class, host.current().getClass());
        tap("switch1");
        back(1);

        // An on-delay sets 0x01 beside the default 0x04, giving 0x05. An off-delay sets 0x02,
        // giving 0x06.
        assertEquals(0x05, eeprom(AddressOffset.ButtonFunctionsAddressOffset, 1, 1));
        // Timer values are in tenths of a second: 1 h 2 min 5.3 s is 36000 + 1200 + 50 + 3 =
        // 37253. Output 6's 30 s is 300, at slot 20 (5 × 4).
        assertEquals(36000 + 1200 + 50 + 3, eeprom(AddressOffset.ButtonTimerValueAddressOffset, 4, 4));
        assertEquals(0x06, eeprom(AddressOffset.ButtonFunctionsAddressOffset, 5, 1));
        assertEquals(300, eeprom(AddressOffset.ButtonTimerValueAddressOffset, 20, 4));
        // Bit 3 is output 4.
        assertEquals(0b1000, eeprom(AddressOffset.HideButtonAddressOffset, 0, 4));
        menu(R.string.main_nav_control);
        assertFalse(main.findViewById(R.id.control_button4).isShown());
        assertEquals(1 << 1, press(2));
    }

    @Test
    public void buttonGridListOpensThePreviewOfEachGrid() {
        // No simulated receiver exists, so the app stays unconnected; a fixed 3 s wait replaces
        // the loading poll.
        host.storeReceiver("Boat", ADDRESS);
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        host.advance(3000);
        menu(R.string.main_nav_button_grid);
        int[] options = {R.string.choose_button_grid_option_2, R.string.choose_button_grid_option_3,
                R.string.choose_button_grid_option_4, R.string.choose_button_grid_option_5};
        for (int i = 0; i < options.length; i++) {
            click(options[i]);
            // Option i opens the preview titled with grid number i + 2.
            assertTrue(host.screen(), host.screen().contains("Preview Grid " + (i + 2)));
            back(1);
        }
    }

    @Test
    public void eepromWritesSplitAtThe128BytePageAndEqualValuesAreNotSent() {
        // Builds a receiver entry directly, without UI or connection.
        int position = MainActivity.receivers.add_Receiver();
        for (int blob = 0; blob < 6; blob++) {
            // Gives the entry six 3000-byte blobs so each write has stored bytes to compare
            // against.
            MainActivity.receivers.get_Receiver(position).set_blob(new byte[3000], blob);
        }
        MainActivity.ConnectedDevicePosition = position;
        MainActivity.DeviceConnected_flg = true;
        // Not started, so the frames stay in its queue.
        MainActivity.asyncBluetoothSendTask = new AsyncBluetoothSendTask();
        try {
            // 16 bytes at 120 cross the 128-byte page, so they become 8 bytes at 120 and 8 bytes
            // at 128.
            Functions.send_write_EEPROM_array(120, new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
            // 0x01020304 at 126 is written as bytes 1, 2, 3, 4, and it splits into 126–127 and
            // 128–129.
            Functions.send_write_EEPROM(126, 4, 0x01020304);
            // Neither this write nor the next adds a frame. Per the expected string, their values
            // match what the stored blob holds.
            Functions.send_write_EEPROM(200, 4, 0);
            Functions.send_write_EEPROM_array(96, new byte[32]);
            StringBuilder frames = new StringBuilder();
            for (BluetoothQueueCommand c : MainActivity.asyncBluetoothSendTask.commandList) {
                // Reads each frame's 4-byte address at byte 11, its length at byte 5, and its data
                // from byte 15.
                frames.append(Functions.ArrayToInteger(c.send_data, 4, 11)).append(':')
                        .append(Arrays.toString(Arrays.copyOfRange(c.send_data, 15, 15 + c.send_data[5]))).append(' ');
            }
            assertEquals("120:[1, 2, 3, 4, 5, 6, 7, 8] 128:[9, 10, 11, 12, 13, 14, 15, 16] 126:[1, 2] 128:[3, 4] ", frames.toString());
        } finally {
            // Resets the static connection state even on failure, so later tests start
            // disconnected.
            MainActivity.DeviceConnected_flg = false;
            MainActivity.ConnectedDevicePosition = -1;
        }
    }
}
