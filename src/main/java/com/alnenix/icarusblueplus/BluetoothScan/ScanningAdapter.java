package com.alnenix.icarusblueplus.BluetoothScan;

public interface ScanningAdapter {
    void startScanning(String[] serviceUuids);

    void stopScanning();
}
