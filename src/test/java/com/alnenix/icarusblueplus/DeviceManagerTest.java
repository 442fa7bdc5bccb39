/*
 * Drives the device manager screen with stored receivers, some made reachable by SimulatedReceiver
 * and one bonded through Robolectric's Bluetooth shadows. One test checks that restarting a scan
 * gives it a full period. The other takes a receiver through connect, disconnect, rename and
 * removal, checking the flags, the database and the bond state along the way.
 */
package com.alnenix.icarusblueplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.ViewGroup;

import com.alnenix.icarusblueplus.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import receiver.SimulatedReceiver;

/** The device manager: stored receivers, in range or not; connect, disconnect, rename, delete. */
public class DeviceManagerTest extends AppTest {
    private static final String BOAT = "C0:FF:EE:00:00:01";

    @Test
    public void aScanStartedAgainRunsItsWholePeriod() {
        host.storeReceiver("Boat", BOAT);
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        host.advance(3000);
        String scanning = app.getString(R.string.device_manager_refreshing);
        assertTrue(host.screen(), host.screen().contains(scanning));
        // 30 s of the first 60 s scan pass before it is restarted.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        host.leaveAndReturn(); // stops the scan, then starts a new one of 60 s
        // 70 s after the first start the screen still shows scanning, so the restart began a new
        // 60 s period.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertTrue(host.screen(), host.screen().contains(scanning));
        // 60 s into the second scan it has ended and the subtitle is back.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.device_manager_subtitle)));
    }

    @Test
    public void storedReceiversAreConnectedDisconnectedRenamedAndDeleted() {
        // Only the first address is simulated, so the second receiver stays out of range.
        host.storeReceiver("Boat", BOAT).storeReceiver("Van", "C0:FF:EE:00:00:02");
        new SimulatedReceiver(BOAT, "R").inRange();
        // Paired by this phone earlier.
        BluetoothDevice boat = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BOAT);
        // Marks the receiver as already bonded, so removal at the end can be checked to unbond it.
        shadowOf(boat).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(boat).setCreatedBond(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(boat));
        host.start().click(app.getString(R.string.disclaimer_positiveBtn));
        host.advance(3000);
        String inRange = app.getString(R.string.device_manager_connection_status_within_reach);
        String notInRange = app.getString(R.string.device_manager_connection_status_not_available);
        // (?s) lets . match newlines, so this checks both rows with their statuses, in that order.
        assertTrue(host.screen(), host.screen().matches("(?s).*Boat\\s+" + inRange + ".*Van\\s+" + notInRange + ".*"));

        host.click(app.getString(R.string.device_manager_action_connect));
        host.advance(5000);
        assertTrue(MainActivity.DeviceConnected_flg);
        assertEquals(BOAT, MainActivity.ConnectedDeviceAddress);
        // Reopens the device manager, since connecting leaves it.
        host.menu(app.getString(R.string.main_nav_device_manager));
        host.advance(300);
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.device_manager_connection_status_connected)));

        host.click(app.getString(R.string.device_manager_action_disconnect));
        host.advance(1000);
        assertFalse(MainActivity.DeviceConnected_flg);
        assertTrue(host.screen(), host.screen().matches("(?s).*Boat\\s+" + inRange + ".*"));

        // A long press on the row opens the bottom sheet with rename and remove.
        longPressRow(0);
        host.click(app.getString(R.string.bottomsheet_rename));
        host.type("Yacht");
        host.click(app.getString(R.string.bottomsheet_rename_alertdialog_pos_btn));
        host.advance(300);
        // Checks that the new name reached the database, not only the screen.
        assertEquals("Yacht", MainActivity.db.getAllReceivers().get(0).getDescription());
        assertTrue(host.screen().contains("Yacht"));

        longPressRow(0);
        host.click(app.getString(R.string.bottomsheet_unpair_remove));
        host.advance(300);
        // Only the second receiver remains, and the removed one is no longer bonded.
        assertEquals(1, MainActivity.db.getReceiverCount());
        assertFalse(host.screen().contains("Yacht"));
        assertEquals(BluetoothDevice.BOND_NONE, boat.getBondState());
    }

    private void longPressRow(int row) {
        ViewGroup list = host.current().findViewById(R.id.my_recycler_view);
        // The row index counts the rows the RecyclerView has laid out.
        list.getChildAt(row).performLongClick();
        host.advance(100);
    }
}
