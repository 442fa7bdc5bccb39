/*
 * Single-method callback that receives the id of the command that was sent.
 */
package com.alnenix.icarusblueplus.interfaces;

/**
 * Called by AsyncBluetoothSendTask on its worker thread once the command with this id is sent.
 */
public interface BluetoothSendTask {
    void onSendTaskFinished(int sendID);
}
