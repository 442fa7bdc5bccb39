/*
 * Runs a background worker that sends queued Bluetooth commands one at a time. addToQueue appends
 * a command and releases the semaphore, and doInBackground waits on it. The worker then drains the
 * list front to back, sending the head only while the device is connected and Send_Package_cnt
 * equals Receive_Package_cnt; on disconnect it empties the list. stopAsyncTask cancels the task
 * and releases the semaphore so that a waiting worker wakes and sees the cancel.
 */
package com.alnenix.icarusblueplus.functions;

import android.os.AsyncTask;
import android.util.Log;

import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.interfaces.BluetoothSendTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

public class AsyncBluetoothSendTask extends AsyncTask<String, Integer, Integer> {

    /** Callers add while the worker reads and removes, so every access is synchronized. */
    public List<BluetoothQueueCommand> commandList = Collections.synchronizedList(new ArrayList<>());

    private final String TAG = AsyncBluetoothSendTask.class.getSimpleName();
    /**
     * Starts with one permit and gains one for each addToQueue call, so the worker may pass
     * acquire with an empty list and simply loop back to wait.
     */
    private final Semaphore lock = new Semaphore(1);
    private int sendID = 0;

    public int addToQueue(byte[] send_Data, BluetoothSendTask bluetoothSendTask) {
        BluetoothQueueCommand bluetoothQueueCommand = new BluetoothQueueCommand();
        bluetoothQueueCommand.send_data = send_Data;
        bluetoothQueueCommand.bluetoothSendTask
                = bluetoothSendTask;
        commandList.add(bluetoothQueueCommand);
        // IDs run from 1 to 100000. At sendID 99999 this returns 100000, then the check below
        // resets the counter to 0, so the next command gets 1.
        bluetoothQueueCommand.sendID = ++sendID;
        Log.d(TAG, "addToQueue()" + "    sendID: " + bluetoothQueueCommand.sendID + " Send_Package_cnt: " + MainActivity.Send_Package_cnt + " Receive_Package_cnt: " + MainActivity.Receive_Package_cnt);
        lock.release();

        if (sendID > 99999) {
            sendID = 0;
        }
        return bluetoothQueueCommand.sendID;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.d(TAG, "onCancelled()");
    }

    public void stopAsyncTask() {
        cancel(true);
        lock.release();
    }


    @Override
    protected Integer doInBackground(String... string) {
        try {
            do {
                lock.acquire();

                while (commandList.size() > 0) {
                    if (MainActivity.DeviceConnected_flg) {
                        // While the counters differ, the inner loop spins without waiting until
                        // they match or the connection drops.
                        if (MainActivity.Send_Package_cnt == MainActivity.Receive_Package_cnt) {
                            // A command that fails is dropped, so the worker goes on with the next one.
                            try {
                                BluetoothQueueCommand bluetoothQueueCommand = commandList.get(0);
                                // EEPROM write: recompute the CRC over the EEPROM image with the new data applied
                                if (bluetoothQueueCommand.send_data[0] == 'V') {
                                    byte length = (byte) (bluetoothQueueCommand.send_data.length - 15);
                                    // Works on a copy, so the stored EEPROM image stays unchanged
                                    // while the CRC is computed over the image as it would be
                                    // after the write.
                                    byte[] out_data = Arrays.copyOf(MainActivity.receivers.get_Receiver(MainActivity.ConnectedDevicePosition).get_blob(MainActivity.Module.Eeprom.getValue()).getBlob_array(), MainActivity.receivers.get_Receiver(MainActivity.ConnectedDevicePosition).get_blob(MainActivity.Module.Eeprom.getValue()).getBlob_array().length);

                                    int address = Functions.ArrayToInteger(bluetoothQueueCommand.send_data, 4, 11);

                                    for (int i = 0; i < length; i++) {
                                        out_data[address + i] = bluetoothQueueCommand.send_data[15 + i];
                                    }

                                    byte[] CRC = Functions.calculatecrc32(out_data, 0, MainActivity.AddressOffset.EEPROMCRC32Offset.getValue());

                                    // The four CRC bytes overwrite positions 7 to 10 of the
                                    // command before it is sent.
                                    bluetoothQueueCommand.send_data[7] = CRC[0];
                                    bluetoothQueueCommand.send_data[8] = CRC[1];
                                    bluetoothQueueCommand.send_data[9] = CRC[2];
                                    bluetoothQueueCommand.send_data[10] = CRC[3];
                                }

                                Functions.send_cmd(bluetoothQueueCommand.send_data);

                                if(bluetoothQueueCommand.bluetoothSendTask != null){
                                    // Runs on the worker thread, right after the send and before
                                    // the command leaves the list.
                                    bluetoothQueueCommand.bluetoothSendTask.onSendTaskFinished(bluetoothQueueCommand.sendID);
                                }

                                Log.d(TAG, "sending task finished"+"    sendID: " + bluetoothQueueCommand.sendID + " Send_Package_cnt: " + MainActivity.Send_Package_cnt + " Receive_Package_cnt: " + MainActivity.Receive_Package_cnt);
                                // The head is removed only after sending, so it stays first until
                                // it has either gone out or failed.
                                commandList.remove(0);
                                if (MainActivity.asyncContext != null) {
                                    MainActivity.asyncContext = null;
                                }
                            } catch (RuntimeException e) {
                                Log.e(TAG, e.toString());
                                commandList.remove(0);
                            }
                        }
                    } else {
                        commandList.clear();
                    }
                }
            } while (!isCancelled());
            Log.d(TAG, "isCancelled()");
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }

        Log.d(TAG, "doInBackground");
        return 0;
    }
}
