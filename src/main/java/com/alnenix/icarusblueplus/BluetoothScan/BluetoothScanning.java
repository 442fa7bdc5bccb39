/*
 * Picks a scanning implementation by platform version and forwards start and stop calls to it. The
 * LE adapter is created in the constructor only on Lollipop (API 21) and later.
 */
package com.alnenix.icarusblueplus.BluetoothScan;

import android.os.Build;

public class BluetoothScanning implements ScanningAdapter {
    private ScanningAdapter mScanningAdapter;

    public BluetoothScanning() {
        if (isNewerAPI()) {
            mScanningAdapter = new BluetoothLEScanAdapter();
        }
    }

    private boolean isNewerAPI() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void startScanning(String[] serviceUuids) {
        mScanningAdapter.startScanning(serviceUuids);
    }

    @Override
    public void stopScanning() {
        mScanningAdapter.stopScanning();
    }
}
