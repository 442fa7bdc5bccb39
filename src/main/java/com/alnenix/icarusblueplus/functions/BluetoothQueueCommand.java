/*
 * Plain holder for one queued frame: its raw bytes, the callback to notify, and the id passed back
 * to that callback.
 */
package com.alnenix.icarusblueplus.functions;

import com.alnenix.icarusblueplus.interfaces.BluetoothSendTask;

/**
 * One frame waiting in AsyncBluetoothSendTask's queue, with the callback to notify once sent.
 */
public class BluetoothQueueCommand {
    public byte[] send_data;
    public BluetoothSendTask bluetoothSendTask;
    public int sendID;
}
