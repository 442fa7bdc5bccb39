package com.alnenix.icarusblueplus.BluetoothScan;

import android.bluetooth.le.ScanResult;

/**
 * Receives the scan hits reported through MainActivity.bluetoothScanItemFound.
 */
public interface BluetoothScanItemFound {
    void itemAddedToList(ScanResult result);

    void removeItemFromList(ScanResult result);
}
