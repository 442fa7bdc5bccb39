package receiver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alnenix.icarusblueplus.R;
import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.MainActivity.AddressOffset;
import com.alnenix.icarusblueplus.activity.UartService;
import com.alnenix.icarusblueplus.functions.Functions;
import com.alnenix.icarusblueplus.functions.Variable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the receiver device: a Bluetooth LE receiver that the app reaches only through
 * Robolectric's Bluetooth shadows, as it would reach a real one. While in range it advertises to
 * the app's active LE scans; it accepts a GATT connection, offers the UART service, lets itself be
 * bonded while in pairing mode (as the user accepting the system's pairing prompt would), and
 * answers each frame written to RX with a notification on TX, built from its own memory: register
 * memory per module, an EEPROM image with its CRC-32, and the mapped tables the app configures.
 * The reply layouts are the ones written down at the top of MainActivity's receive path.
 */
public final class SimulatedReceiver {
    private static final int ADVERTISING_MS = 100, CONNECT_MS = 50, REPLY_MS = 20;
    private static final MainActivity.Module EEPROM = MainActivity.Module.Eeprom,
            IO = MainActivity.Module.IO, BLE = MainActivity.Module.BLE, ERROR = MainActivity.Module.Error;

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String address;
    private final BluetoothDevice device;
    private final BluetoothGattService uart = new BluetoothGattService(UartService.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UartService.RX_CHAR_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UartService.TX_CHAR_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

    /** Register memory of the executer, IO, BLE and error modules; module 1 is the EEPROM image. */
    private final byte[][] registers = new byte[5][256];
    private final byte[] eeprom, factory;
    /** Per mapped table: its index variables and its value variables, as (module, variable) pairs. */
    private final HashMap<Integer, byte[][]> tables = new HashMap<>();
    private boolean inRange, pairing;
    private int pressedBefore;
    private Link link;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                // Each result carries a fixed signal strength of -60 dBm. A real Android LE scan
                // instead reports, in each ScanResult, the RSSI measured for the advertisement
                // actually received.
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, SystemClock.elapsedRealtimeNanos());
                for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
                    if (scan.scanCallback() != null && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                        // Every matching scan is called with CALLBACK_TYPE_ALL_MATCHES, and the
                        // scan's ScanSettings, such as its callback type or report delay, are
                        // never consulted. Android instead delivers results with the callback type
                        // and batching that the scan was started with.
                        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                }
            }
            handler.postDelayed(this, ADVERTISING_MS);
        }
    };

    public SimulatedReceiver(String address, String name) {
        this(address, name, defaultEeprom());
    }

    /** A receiver whose EEPROM starts as (and factory-resets to) a copy of this image. */
    public SimulatedReceiver(String address, String name, byte[] eeprom) {
        this.address = address;
        this.eeprom = eeprom.clone();
        seal(this.eeprom);
        factory = this.eeprom.clone();
        registers[EEPROM.getValue()] = this.eeprom;
        put(IO, MainActivity.IO.NumInputs.getValue(), 1, 2);
        put(IO, MainActivity.IO.NumOutputs.getValue(), 1, 8);
        tx.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(rx);
        uart.addCharacteristic(tx);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // Called on the app's thread inside connectGatt; the link comes up later on the main thread.
        shadowOf(device).setGattConnectionInterceptor(gatt -> handler.postDelayed(() -> connected(gatt), CONNECT_MS));
    }

    /**
     * A new receiver's EEPROM: version 2, 8 buttons with icons 0..7, each a momentary button
     * switching output i+1, battery monitoring off with undervoltage level 9.0 V, and its CRC-32.
     */
    public static byte[] defaultEeprom() {
        byte[] e = new byte[3000];
        Functions.NumberToArray(e, 2, 2, AddressOffset.EepromVersionAddressOffset.getValue());
        e[AddressOffset.AvailableAppButtonsAddressOffset.getValue()] = 8;
        e[AddressOffset.BatterySettingsAddressOffset.getValue()] = 0;
        Functions.NumberToArray(e, 90, 2, AddressOffset.BatteryUnderVoltageAddressOffset.getValue());
        for (int i = 0; i < 8; i++) {
            Functions.NumberToArray(e, i, 2, AddressOffset.IconButtonAddressOffset.getValue() + 2 * i);
            e[AddressOffset.ButtonFunctionsAddressOffset.getValue() + i] = 1 << 2;
            Functions.NumberToArray(e, 1 << i, 4, AddressOffset.ButtonActivateAddressOffset.getValue() + 4 * i);
        }
        seal(e);
        return e;
    }

    /** Starts advertising: it shows up in every LE scan the app runs while in range. */
    public SimulatedReceiver inRange() {
        if (!inRange) {
            inRange = true;
            handler.post(advertise);
        }
        return this;
    }

    /** Stops advertising and loses the link. */
    public SimulatedReceiver outOfRange() {
        inRange = false;
        handler.removeCallbacks(advertise);
        disconnect();
        return this;
    }

    public SimulatedReceiver pairingMode(boolean on) {
        pairing = on;
        return this;
    }

    /** The live EEPROM image (also module 1's registers). */
    public byte[] eeprom() {
        return eeprom;
    }

    /** The live register memory of a module (MainActivity.Module numbers). */
    public byte[] registers(int module) {
        return registers[module];
    }

    /** The active outputs mask (IO.Output). */
    public int outputs() {
        return get(IO, MainActivity.IO.Output.getValue(), 4);
    }

    public void setBatteryMillivolts(int millivolts) {
        put(IO, MainActivity.IO.BatterijSpanning.getValue(), 2, millivolts);
    }

    public void setInputs(int bits) {
        put(IO, MainActivity.IO.Inputs.getValue(), 4, bits);
    }

    public void raiseError(int code) {
        put(ERROR, MainActivity.Error.Status.getValue(), 1, 1);
        put(ERROR, MainActivity.Error.ActiveError.getValue(), 2, code);
    }

    /** Drops the link: the app's GATT callback gets STATE_DISCONNECTED. */
    public void disconnect() {
        if (link != null) {
            shadowOf(link.gatt).notifyDisconnection(address);
        }
    }

    // ---------------- Radio ----------------

    /**
     * Flags; manufacturer data (company 0xFFFF, 3 reserved bytes, the marker "ICP", or "PAR" in
     * pairing mode, at bytes 10-12, the address at 13-18, the brand id at 19-20); the UART
     * service's UUID; the name.
     */
    private byte[] advertisement() {
        byte[] name = device.getName().getBytes();
        byte[] a = new byte[41 + name.length];
        a[0] = 2;
        a[1] = 0x01;
        a[2] = 0x06;
        a[3] = 17;
        a[4] = (byte) 0xFF;
        a[5] = a[6] = (byte) 0xFF;
        System.arraycopy((pairing ? "PAR" : "ICP").getBytes(), 0, a, 10, 3);
        for (int i = 0; i < 6; i++) {
            a[13 + i] = (byte) Integer.parseInt(address.substring(3 * i, 3 * i + 2), 16);
        }
        Functions.NumberToArray(a, Integer.parseInt(app.getString(R.string.app_brand_id)), 2, 19);
        a[21] = 17;
        a[22] = 0x07;
        UUID uuid = UartService.RX_SERVICE_UUID;
        for (int i = 0; i < 8; i++) {
            a[23 + i] = (byte) (uuid.getLeastSignificantBits() >>> (8 * i));
            a[31 + i] = (byte) (uuid.getMostSignificantBits() >>> (8 * i));
        }
        a[39] = (byte) (name.length + 1);
        a[40] = 0x09;
        System.arraycopy(name, 0, a, 41, name.length);
        return a;
    }

    /** The app's connectGatt reaches the receiver: the link comes up if it is in range. */
    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        if (!inRange || shadow.isClosed()) {
            return;
        }
        link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        shadow.addDiscoverableService(uart);
        shadow.allowCharacteristicNotification(tx);
        shadow.notifyConnection(address);
        if (pairing && device.getBondState() == BluetoothDevice.BOND_NONE) {
            handler.postDelayed(() -> bond(BluetoothDevice.BOND_BONDING), 200);
            handler.postDelayed(() -> bond(BluetoothDevice.BOND_BONDED), 1500);
        }
    }

    /** The pairing the user accepts: the device's bond state moves on, and the system tells the apps. */
    private void bond(int state) {
        int previous = device.getBondState();
        shadowOf(device).setBondState(state);
        if (state == BluetoothDevice.BOND_BONDED) {
            // Bonded with this phone, so the phone may remove the bond again.
            shadowOf(device).setCreatedBond(true);
            Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
            bonded.add(device);
            shadowOf(adapter).setBondedDevices(bonded);
            // Pairing done: the receiver leaves pairing mode.
            pairing = false;
        }
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state).putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
    }

    /**
     * The receiver's end of one GATT connection: sits between the shadow gatt and the app's
     * callback, passing every event on, and takes the frames written to RX.
     */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback appCallback;
        private volatile boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback appCallback) {
            this.gatt = gatt;
            this.appCallback = appCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.post(() -> dropped(this));
            }
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            appCallback.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getCharacteristic() == tx) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        // On the app's sending thread: the frame is answered later, on the main thread.
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic == rx) {
                byte[] frame = characteristic.getValue().clone();
                handler.postDelayed(() -> receive(this, frame), REPLY_MS);
            }
            appCallback.onCharacteristicWrite(g, characteristic, status);
        }
    }

    /** Link lost: the app's buttons count as released. */
    private void dropped(Link lost) {
        if (link == lost) {
            link = null;
            put(BLE, MainActivity.BLE.AppInput.getValue(), 4, 0);
            cycle();
        }
    }

    private void receive(Link from, byte[] frame) {
        byte[] crc = Functions.calculatecrc16(frame, 3, frame.length);
        if (from != link || frame.length < 6 || frame[0] != 0x0d || frame[1] != crc[0] || frame[2] != crc[1]) {
            return;
        }
        byte[] payload = answer(Arrays.copyOfRange(frame, 5, frame.length));
        if (payload == null || !from.notifying) {
            return;
        }
        byte[] reply = new byte[5 + payload.length];
        reply[0] = 0x0d;
        reply[3] = frame[3];
        reply[4] = (byte) payload.length;
        System.arraycopy(payload, 0, reply, 5, payload.length);
        crc = Functions.calculatecrc16(reply, 3, reply.length);
        reply[1] = crc[0];
        reply[2] = crc[1];
        tx.setValue(reply);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            from.appCallback.onCharacteristicChanged(from.gatt, tx, reply);
        } else {
            from.appCallback.onCharacteristicChanged(from.gatt, tx);
        }
    }

    // ---------------- Memory ----------------

    /** The reply payload to a request payload, or null for a request it does not know. */
    private byte[] answer(byte[] p) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (p[0]) {
            case 'R':
            case 'W': {
                int module = p[1], at = p[2] & 0xff, length = p[3] & 0xff;
                if (p[0] == 'W') {
                    write(module, at, Arrays.copyOfRange(p, 4, 4 + length));
                }
                out.write(p, 0, 4);
                out.write(registers[module], at, length);
                break;
            }
            case 'U':
            case 'V': {
                int length = p[5] & 0xff, at = Functions.ArrayToInteger(p, 4, 11);
                if (p[0] == 'V') {
                    System.arraycopy(p, 15, eeprom, at, length);
                    seal(eeprom);
                }
                out.write(p[0]);
                out.write(length);
                out.write(p, 11, 4);
                out.write(eeprom, at, length);
                break;
            }
            case 'C': {
                int table = p[2] & 0xff, indexPairs = p[4] & 0xff;
                byte[] values = Arrays.copyOfRange(p, 6 + 2 * indexPairs, p.length);
                tables.put(table, new byte[][]{Arrays.copyOfRange(p, 5, 5 + 2 * indexPairs), values});
                out.write('C');
                out.write(table);
                out.write(values.length / 2);
                out.write(values, 0, values.length);
                break;
            }
            case 'c': {
                byte[][] table = tables.get(p[2] & 0xff);
                if (table == null) {
                    return null;
                }
                int from = 4;
                for (int i = 0; i + 1 < table[0].length; i += 2) {
                    int width = width(table[0][i], table[0][i + 1]);
                    System.arraycopy(p, from, registers[table[0][i]], table[0][i + 1] & 0xff, width);
                    from += width;
                }
                cycle();
                ByteArrayOutputStream values = new ByteArrayOutputStream();
                for (int i = 0; i + 1 < table[1].length; i += 2) {
                    values.write(registers[table[1][i]], table[1][i + 1] & 0xff, width(table[1][i], table[1][i + 1]));
                }
                out.write('c');
                out.write(p[2]);
                out.write(values.size());
                out.write(values.toByteArray(), 0, values.size());
                break;
            }
            default:
                return null;
        }
        return out.toByteArray();
    }

    /** A register write, and what the receiver does on it. */
    private void write(int module, int at, byte[] data) {
        System.arraycopy(data, 0, registers[module], at, data.length);
        if (module == EEPROM.getValue()) {
            seal(eeprom);
        } else if (module == ERROR.getValue() && at == MainActivity.Error.Status.getValue() && (data[0] & 0x80) != 0) {
            put(ERROR, MainActivity.Error.Status.getValue(), 1, 0);
            put(ERROR, MainActivity.Error.ActiveError.getValue(), 2, 0);
        } else if (module == BLE.getValue() && at == MainActivity.BLE.FactoryReset.getValue()) {
            if (data[0] == 1) {
                System.arraycopy(factory, 0, eeprom, 0, eeprom.length);
            }
            put(BLE, MainActivity.BLE.FactoryResetResult.getValue(), 1, data[0] == 1 ? 0x80 : 0);
        }
    }

    /**
     * The receiver's cycle: the app's button bits (BLE.AppInput) through each button's behaviour
     * and interlocks give the buttons that are on, and their output masks the active outputs.
     */
    private void cycle() {
        int pressed = get(BLE, MainActivity.BLE.AppInput.getValue(), 4) & 0xff;
        int was = get(BLE, MainActivity.BLE.ButtonSwitchState.getValue(), 4), on = 0, active = 0;
        for (int i = 0; i < 8; i++) {
            int function = eeprom[AddressOffset.ButtonFunctionsAddressOffset.getValue() + i];
            boolean down = (pressed >> i & 1) != 0, pressEdge = down && (pressedBefore >> i & 1) == 0;
            // A switch toggles on each new press; a held push button stays on until released, or
            // until an interlocked button turns it off.
            if ((function & 1 << 3) != 0 ? ((was >> i & 1) != 0) != pressEdge : (function & 1 << 2) != 0 && (pressEdge || down && (was >> i & 1) != 0)) {
                on |= 1 << i;
            }
        }
        int turnedOn = on & ~was;
        for (int i = 0; i < 8; i++) {
            if ((turnedOn >> i & 1) != 0) {
                on &= ~(Functions.ArrayToInteger(eeprom, 4, AddressOffset.ButtonInterlockAddressOffset.getValue() + 4 * i) & ~(1 << i));
            }
        }
        for (int i = 0; i < 8; i++) {
            if ((on >> i & 1) != 0) {
                active |= Functions.ArrayToInteger(eeprom, 4, AddressOffset.ButtonActivateAddressOffset.getValue() + 4 * i);
            }
        }
        pressedBefore = pressed;
        put(BLE, MainActivity.BLE.ButtonSwitchState.getValue(), 4, on);
        put(BLE, MainActivity.BLE.AppOutput.getValue(), 4, active);
        put(IO, MainActivity.IO.Output.getValue(), 4, active);
    }

    /** A mapped variable's width, from its type in the app's register map. */
    private static int width(int module, int variable) {
        Variable.Variable_type type = MainActivity.bluetoothdata.get_module(module).get_variable(variable & 0xff).Type;
        return type == Variable.Variable_type.Byte ? 1 : type == Variable.Variable_type.Short ? 2 : 4;
    }

    private int get(MainActivity.Module module, int at, int width) {
        return Functions.ArrayToInteger(registers[module.getValue()], width, at);
    }

    private void put(MainActivity.Module module, int at, int width, int value) {
        Functions.NumberToArray(registers[module.getValue()], value, width, at);
    }

    /** Keeps the CRC-32 at EEPROMCRC32Offset true to the bytes before it. */
    private static void seal(byte[] image) {
        int at = AddressOffset.EEPROMCRC32Offset.getValue();
        System.arraycopy(Functions.calculatecrc32(image, 0, at), 0, image, at, 4);
    }
}
