/*
 * Runs a Bluetooth LE scan limited to given service UUIDs and reports matches and losses to
 * MainActivity's listener. startScanning clears the shared MainActivity.bluetoothScanResultList,
 * builds one filter per UUID and low-latency settings, then starts the scanner with the one
 * ScanCallback kept in a field. stopScanning passes that same callback back to stop the scan. The
 * callback reads the shared list to skip known addresses, then calls itemAddedToList or
 * removeItemFromList. Start and stop do nothing unless MainActivity.mBluetoothAdapter exists and
 * is enabled.
 */
package com.alnenix.icarusblueplus.BluetoothScan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import com.alnenix.icarusblueplus.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class BluetoothLEScanAdapter implements ScanningAdapter {
    private final String TAG = BluetoothLEScanAdapter.class.getSimpleName();

    BluetoothLeScanner bluetoothLeScanner;

    ScanCallback mCallback;

    public BluetoothLEScanAdapter() {
        // The scanner can be null while Bluetooth is off, so startScanning fetches it again before
        // use.
        bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        mCallback = new ScanCallback();

    }

    @Override
    public void startScanning(final String[] serviceUuids) {
        // A null or empty array starts no scan, so an unfiltered scan is never started from here.
        if (serviceUuids == null || serviceUuids.length == 0)
            return;

        if (bluetoothLeScanner == null)
            bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();

        if (MainActivity.mBluetoothAdapter != null && MainActivity.mBluetoothAdapter.isEnabled())
            if (bluetoothLeScanner != null) {
                Log.d(TAG, "startScanning()");

                // Clearing first means every address counts as new again, so the callback's
                // duplicate check starts from an empty list.
                MainActivity.bluetoothScanResultList.clear();

                List<ScanFilter> scanFilters = createScanFilterList(serviceUuids);
                ScanSettings scanSettings = createScanSettings();

                bluetoothLeScanner.startScan(scanFilters, scanSettings, mCallback);
            }
    }

    /**
     * Makes one filter per UUID, and the scanner reports a result that matches any of them. A
     * string that is not a valid UUID makes ParcelUuid.fromString throw, so startScanning ends
     * before the scan starts.
     */
    private List<ScanFilter> createScanFilterList(String[] serviceUuids) {
        List<ScanFilter> filters = new ArrayList<>();

        for (String uuid : serviceUuids) {
            ScanFilter scanFilter = new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString(uuid))
                    .build();
            filters.add(scanFilter);
        }

        return filters;
    }

    private ScanSettings createScanSettings() {
        ScanSettings result;

        // setCallbackType needs API 23, so older versions keep the builder's default callback
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            result = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .build();
        else
            result = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
        return result;
    }

    @Override
    public void stopScanning() {
        Log.d(TAG, "stopScanning()");
        if (MainActivity.mBluetoothAdapter != null && MainActivity.mBluetoothAdapter.isEnabled())
            if (bluetoothLeScanner != null)
                bluetoothLeScanner.stopScan(mCallback);
    }

    public class ScanCallback extends android.bluetooth.le.ScanCallback {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);

            Log.e(TAG, "onScanFailed() errorCode: " + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            if (result == null)
                return;

            // Repeat hits for an address already in the list are dropped.
            if (isAlreadyAdded(result.getDevice()) && (callbackType == ScanSettings.CALLBACK_TYPE_FIRST_MATCH || callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES)) {
                return;
            }

            // The check is true when no listed result has this address. A lost report for a device
            // that was never listed is dropped, and one for a listed device goes on to removal.
            if (isAlreadyRemoved(result.getDevice()) && (callbackType == ScanSettings.CALLBACK_TYPE_MATCH_LOST)) {
                Log.d(TAG, "isAlreadyRemoved");
                return;
            }

            // With no listener set, results that pass the checks above are discarded.
            if(MainActivity.bluetoothScanItemFound!=null) {
                if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
                    MainActivity.bluetoothScanItemFound.itemAddedToList(result);
                }
                // All matches and first match both add. One value reaches only one branch.
                if (callbackType == ScanSettings.CALLBACK_TYPE_FIRST_MATCH) {
                    MainActivity.bluetoothScanItemFound.itemAddedToList(result);
                } else if (callbackType == ScanSettings.CALLBACK_TYPE_MATCH_LOST) {
                    MainActivity.bluetoothScanItemFound.removeItemFromList(result);
                }
            }


        }

        /**
         * Compares by address string, the same key isAlreadyAdded uses, and returns false as soon
         * as a listed result has the address.
         */
        private boolean isAlreadyRemoved(BluetoothDevice device) {
            for (ScanResult scanResult : MainActivity.bluetoothScanResultList) {
                if (scanResult.getDevice().getAddress().equals(device.getAddress())) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Linear scan of the shared list, so each callback costs one pass over every result found
         * so far.
         */
        private boolean isAlreadyAdded(BluetoothDevice device) {
            for (ScanResult scanResult : MainActivity.bluetoothScanResultList) {
                if (scanResult.getDevice().getAddress().equals(device.getAddress())) {
                    return true;
                }
            }

            return false;
        }
    }
}
