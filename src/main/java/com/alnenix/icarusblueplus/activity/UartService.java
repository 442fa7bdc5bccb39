/*
 * Runs one BLE GATT client for the receiver's UART service. MainActivity binds to it, calls
 * initialize once, then calls connect with a device address. After that the platform's callback
 * thread drives the link: on connect it asks for a larger MTU, and discovery, notification
 * enabling and frame writes follow. Incoming TX notifications are copied and posted to the main
 * thread. mBluetoothGatt is the one shared handle, and every method that may race a disconnect
 * reads it once into a local. A dropped link always ends with that gatt closed and both static
 * flags cleared.
 */
package com.alnenix.icarusblueplus.activity;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Bound service holding the GATT client of the receiver's UART service. Frames are written to the
 * RX characteristic and come back as notifications of the TX characteristic. Every GATT event is
 * handed to MainActivity on the main thread (onGattConnected, onGattServicesDiscovered,
 * onGattDisconnected, onFrameReceived).
 */
public class UartService extends Service {
    private final static String TAG = UartService.class.getSimpleName();

    /**
     * The service and its two characteristics: RX is the one the phone writes in
     * writeRXCharacteristic, and TX is the one the receiver notifies on, which deliverFrame
     * filters for.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The descriptor that enableTXNotification writes with ENABLE_NOTIFICATION_VALUE so the
     * receiver starts sending TX notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Frames reach 148 bytes ('V' writes of a 128-byte page), far above the default 23-byte MTU.
     */
    public static final int MTU_SIZE = 247;

    /**
     * Both are written on the GATT callback thread. MtuChanged turns true on any onMtuChanged
     * reply, whatever size or status it reports, and RxConnected turns true on STATE_CONNECTED.
     * Both go back to false only on STATE_DISCONNECTED.
     */
    public static boolean MtuChanged = false;
    public static boolean RxConnected = false;

    private final IBinder mBinder = new LocalBinder();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Volatile because worker threads, the callback thread and the main thread all read or replace
     * it; it is null whenever no client is open.
     */
    private volatile BluetoothGatt mBluetoothGatt;

    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding the last client closes the gatt directly, without going through disconnect and
        // its callback.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Must succeed before connect, which returns false while the adapter is null; gives false when
     * the system has no Bluetooth manager or adapter.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    // The callbacks may run inside connectGatt, before mBluetoothGatt is assigned, so they only use
    // their own gatt argument.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange status: " + status + " newState: " + newState);
            // Stored before the new state is checked, so it also carries the error status of
            // attempts that end in STATE_DISCONNECTED.
            MainActivity.bluetoothConnectionStatus = status;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                RxConnected = true;
                MainActivity.temp_bluetoothGatt = gatt;
                // Posted so that MainActivity handles the connection on the main thread; the
                // lambda captures the gatt argument, not the field.
                mMainHandler.post(() -> MainActivity.onGattConnected(gatt));
                // From M up ConnectConfigTimer step 15 starts the service discovery after the bond
                // check; below M it starts here once the MTU exchange is done.
                if (!gatt.requestMtu(MTU_SIZE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Reached only below M when requestMtu could not be started, because then no
                    // onMtuChanged will arrive to start discovery.
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                RxConnected = false;
                MtuChanged = false;
                // Closing here frees the client whether the link dropped or disconnect() ended it,
                // so callers never need close after disconnect.
                gatt.close();
                // A newer connect may already have put its own gatt in the field; only the
                // instance that dropped is cleared, so the new connection is kept.
                if (mBluetoothGatt == gatt) {
                    mBluetoothGatt = null;
                }
                mMainHandler.post(() -> MainActivity.onGattDisconnected(gatt));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d(TAG, "onMtuChanged mtu: " + mtu + " status: " + status);
            MtuChanged = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // False both for a failed discovery and for a device without the UART service, so
            // MainActivity cannot tell these two cases apart.
            final boolean rxServiceFound = status == BluetoothGatt.GATT_SUCCESS && gatt.getService(RX_SERVICE_UUID) != null;
            Log.d(TAG, "onServicesDiscovered status: " + status + " rxServiceFound: " + rxServiceFound);
            mMainHandler.post(() -> MainActivity.onGattServicesDiscovered(rxServiceFound));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // This overload reads the value from the characteristic; the one below gets it as an
            // argument on newer platform versions. Both end in deliverFrame.
            deliverFrame(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            deliverFrame(characteristic, value);
        }
    };

    // Copied, because the characteristic's value array may be reused by the next notification
    // before the main thread handles this one.
    private void deliverFrame(BluetoothGattCharacteristic characteristic, byte[] value) {
        // Only TX notifications that carry a value are passed on; anything else is dropped without
        // a log.
        if (TX_CHAR_UUID.equals(characteristic.getUuid()) && value != null) {
            final byte[] frame = value.clone();
            mMainHandler.post(() -> MainActivity.onFrameReceived(frame));
        }
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Any earlier client is closed first, so at most one gatt is open at a time.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // From M up the LE transport is requested explicitly. autoConnect is false in both
        // branches, so one direct attempt is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        }
        Log.d(TAG, "Trying to create a new connection to " + address);
        // True only means the attempt was started; the outcome arrives later in
        // onConnectionStateChange.
        return mBluetoothGatt != null;
    }

    // The disconnect is reported through onConnectionStateChange, which also closes the gatt.
    public void disconnect() {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        BluetoothGatt gatt = mBluetoothGatt;
        // The field is cleared before closing, so other threads stop picking up this handle as
        // early as possible.
        mBluetoothGatt = null;
        if (gatt != null) {
            gatt.close();
        }
    }

    // Both run on worker threads (ConnectConfigTimer, AsyncBluetoothSendTask) while the link may
    // drop, so they work on one local copy of the gatt.
    public void enableTXNotification() {
        BluetoothGatt gatt = mBluetoothGatt;
        // Returns without effect when nothing is connected or discovery has not finished, because
        // getCharacteristic then yields null.
        BluetoothGattCharacteristic txChar = getCharacteristic(gatt, TX_CHAR_UUID);
        if (txChar == null) {
            return;
        }
        // Two steps are needed: setCharacteristicNotification only turns on local delivery, and
        // the CCCD write asks the receiver to send.
        gatt.setCharacteristicNotification(txChar, true);
        BluetoothGattDescriptor descriptor = txChar.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Asynchronous, and its result is not checked here.
            gatt.writeDescriptor(descriptor);
        }
    }

    public void writeRXCharacteristic(byte[] value) {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic rxChar = getCharacteristic(gatt, RX_CHAR_UUID);
        if (rxChar == null) {
            return;
        }
        rxChar.setValue(value);
        // The result only tells whether the write was started, and it is only logged, so callers
        // get no feedback.
        boolean status = gatt.writeCharacteristic(rxChar);
        Log.d(TAG, "write RX characteristic status: " + status);
    }

    private BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID uuid) {
        // Null at any step gives null and an error log naming the wanted UUID: no gatt, service
        // not yet discovered, or characteristic absent.
        BluetoothGattService rxService = gatt == null ? null : gatt.getService(RX_SERVICE_UUID);
        BluetoothGattCharacteristic characteristic = rxService == null ? null : rxService.getCharacteristic(uuid);
        if (characteristic == null) {
            Log.e(TAG, "UART characteristic not found: " + uuid);
        }
        return characteristic;
    }
}
