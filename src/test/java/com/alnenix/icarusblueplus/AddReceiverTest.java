/*
 * Robolectric tests that drive the app through the host and app fields inherited from AppTest.
 * SimulatedReceiver objects appear in range, some of them in pairing mode. Each test starts the
 * app, accepts the disclaimer, advances simulated time, and checks screen text, stored settings,
 * the database and MainActivity statics. Together the tests cover the first-use flow through
 * onboarding, naming, bonding and reconnecting, which devices get listed, the 24-receiver limit,
 * and the path taken when the location permission is missing.
 */
package com.alnenix.icarusblueplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.alnenix.icarusblueplus.activity.AddReceiverActivity;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.other.ConnectUITimer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import receiver.SimulatedReceiver;

/** Adding a receiver: onboarding, the list of receivers in pairing mode, naming, pairing and storing. */
public class AddReceiverTest extends AppTest {
    /**
     * Address of the receiver being added; the other receivers in these tests use other addresses
     * under the same prefix.
     */
    private static final String NEW = "C0:FF:EE:00:00:01";

    /** From the start on a new phone to the control screen of the paired receiver; the next start connects to it. */
    @Test
    public void newReceiverIsPairedStoredAndConnectedAgainOnTheNextStart() {
        SimulatedReceiver receiver = new SimulatedReceiver(NEW, "Receiver").pairingMode(true).inRange();
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        // No user_first_time setting is stored yet, so after this wait the onboarding screen is
        // showing.
        host.advance(3000);
        host.click(app.getString(R.string.onboarding_finish));
        // The check reads with "true" as the default, so it fails if the finish button saved
        // nothing.
        assertEquals("false", Functions.readSharedSetting(app, "user_first_time", "true"));
        host.advance(1000);
        // The row is picked by its advertised name, and the typed text fills the name dialog.
        host.click("Receiver");
        host.type("Boat");
        host.click(app.getString(R.string.bottomsheet_rename_alertdialog_pos_btn));
        // Enough simulated time for the connect, bond and configuration load that the assertions
        // below check.
        host.advance(6000);

        assertEquals(BluetoothDevice.BOND_BONDED, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(NEW).getBondState());
        assertEquals("Boat", MainActivity.db.getAllReceivers().get(0).getDescription());
        assertTrue(ConnectUITimer.configLoading_done && MainActivity.DeviceConnected_flg);
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.main_nav_control)));
        // Bonded, the receiver has left pairing mode: the device manager finds it in range and connects to it.
        host.menu(app.getString(R.string.main_nav_device_manager));
        host.advance(300);
        // Disconnecting first lets the test see the stored receiver reported as within reach
        // before it connects again.
        host.click(app.getString(R.string.device_manager_action_disconnect));
        host.advance(1000);
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.device_manager_connection_status_within_reach)));
        host.click(app.getString(R.string.device_manager_action_connect));
        host.advance(5000);
        assertTrue(MainActivity.DeviceConnected_flg);

        // Resets the statics that would otherwise persist across starts, so on the next start only
        // the stored database can bring the receiver back.
        host.close();
        receiver.disconnect();
        MainActivity.db = null;
        MainActivity.receivers.clear();
        MainActivity.ConnectedDeviceAddress = "";
        ConnectUITimer.configLoading_done = false;
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        host.advance(5000);
        assertTrue(ConnectUITimer.configLoading_done && MainActivity.DeviceConnected_flg);
        // The second start connects to the stored address without any click.
        assertEquals(NEW, MainActivity.ConnectedDeviceAddress);
    }

    /** Only new receivers in pairing mode are listed, and a receiver cannot be added without a name. */
    @Test
    public void listHoldsNewReceiversInPairingModeOnlyAndANameIsRequired() {
        // A stored receiver in pairing mode and a new receiver not in pairing mode must both be
        // left out; only NEW meets both conditions.
        host.storeReceiver("Van", "C0:FF:EE:00:00:03");
        new SimulatedReceiver(NEW, "New").pairingMode(true).inRange();
        new SimulatedReceiver("C0:FF:EE:00:00:02", "Normal").inRange();
        new SimulatedReceiver("C0:FF:EE:00:00:03", "Stored").pairingMode(true).inRange();
        // Marks onboarding as done, so adding opens the scan list directly.
        Functions.saveSharedSetting(app, "user_first_time", "false");
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        host.advance(4000);
        host.menu(app.getString(R.string.main_nav_device_manager));
        host.advance(300);
        host.menu(app.getString(R.string.main_action_add));
        host.advance(1000);

        String screen = host.screen();
        // NEW is matched by its address, while Normal and Stored are matched by their names.
        assertTrue(screen, screen.contains(NEW) && !screen.contains("Normal") && !screen.contains("Stored"));
        host.click("New");
        // Save starts disabled while the field is empty, and typing a name enables it.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        host.type("Boat");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    /** At 24 stored receivers the add screen only says so and closes. */
    @Test
    public void addScreenStopsAtTheReceiverLimit() {
        // Fills the store up to the limit; the last address byte runs from 00 to 17 in hex.
        for (int i = 0; i < 24; i++) {
            host.storeReceiver("R" + i, String.format("C0:FF:EE:00:01:%02X", i));
        }
        new SimulatedReceiver(NEW, "New").pairingMode(true).inRange();
        Functions.saveSharedSetting(app, "user_first_time", "false");
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        host.advance(3000);
        host.menu(app.getString(R.string.main_action_add));
        assertTrue(host.screen().contains(app.getString(R.string.add_receiver_max_devices_title)));

        // Dismissing the limit notice closes the add screen and returns to MainActivity.
        host.click(app.getString(R.string.add_receiver_max_devices_neg_btn));
        host.advance(100);
        assertEquals(MainActivity.class, host.current().getClass());
    }

    /** Without the location permission the prompt leads to the app's page in the system settings. */
    @Test
    public void missingLocationPermissionLeadsToTheSystemSettings() {
        host.storeReceiver("Van", "C0:FF:EE:00:00:03");
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        host.advance(3000);
        // The permission is denied only after the first start, so it is the add screen's check
        // that finds it missing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Functions.saveSharedSetting(app, "user_first_time", "false");
        host.menu(app.getString(R.string.main_action_add));
        assertEquals(AddReceiverActivity.class, host.current().getClass());
        assertTrue(host.screen().contains(app.getString(R.string.error_location_disabled)));

        host.click(app.getString(R.string.action_enable));
        // In this prompt it is the negative button that leads to the system settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks only the intent action, not which app's page it opens.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
