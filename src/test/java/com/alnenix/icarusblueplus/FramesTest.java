/*
 * Checks the frame rules the receiver's jobs depend on. frame() builds a frame the way the tests
 * expect a reply to look: byte 0 is 0x0d, bytes 1–2 hold a CRC over byte 3 to the end, byte 3 is
 * the counter, byte 4 is the payload length, and the payload follows. Frames go straight into
 * MainActivity.onFrameReceived, while the send side runs through the real queue task and
 * Functions.
 */
package com.alnenix.icarusblueplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.activity.UartService;
import com.alnenix.icarusblueplus.functions.AsyncBluetoothSendTask;
import com.alnenix.icarusblueplus.functions.Functions;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The frame rules that the receiver's jobs rest on: CRC, counter match, resend. */
public class FramesTest extends AppTest {

    private static byte[] frame(int counter, int... payload) {
        byte[] frame = new byte[5 + payload.length];
        frame[0] = 0x0d;
        frame[3] = (byte) counter;
        frame[4] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[5 + i] = (byte) payload[i];
        }
        // The CRC is computed last because it covers the counter, the length and the payload.
        byte[] crc = Functions.calculatecrc16(frame, 3, frame.length);
        frame[1] = crc[0];
        frame[2] = crc[1];
        return frame;
    }

    @Test
    public void aReplyCountsOnlyWithItsCrcRightAndItsDataLandsInTheReceiversEeprom() {
        host.storeReceiver("Boat", "C0:FF:EE:00:00:01");
        MainActivity.receivers.getAllReceiversFromDB(app);
        MainActivity.ConnectedDevicePosition = 0;
        MainActivity.Receive_Package_cnt = 0;
        MainActivity.messageReceived = false;
        byte[] reply = frame(5, 'U', 2, 0, 0, 0x01, 0x2c, 0x12, 0x34); // 2 bytes at 300

        byte[] corrupt = reply.clone();
        // Flipping one payload bit breaks the CRC. The frame must then be ignored: the counter
        // stays 0 and no message is flagged.
        corrupt[7] ^= 1;
        MainActivity.onFrameReceived(corrupt);
        assertEquals(0, MainActivity.Receive_Package_cnt);
        assertFalse(MainActivity.messageReceived);

        MainActivity.onFrameReceived(reply);
        // A valid reply sets the receive counter to the frame's counter, 5.
        assertEquals(5, MainActivity.Receive_Package_cnt);
        assertTrue(MainActivity.messageReceived);
        // The data lands both in memory and in the stored blob in the database.
        assertEquals(0x1234, MainActivity.receivers.readNumber(0, MainActivity.Module.Eeprom.getValue(), 300, 2));
        assertEquals(0x1234, Functions.ArrayToInteger(MainActivity.db.getBlobArray("C0:FF:EE:00:00:01", 1), 2, 300));
    }

    @Test
    public void theSendQueueWaitsForTheReplyToTheFrameBefore() throws Exception {
        MainActivity.Send_Package_cnt = MainActivity.Receive_Package_cnt = 0;
        MainActivity.mService = Robolectric.setupService(UartService.class);
        MainActivity.DeviceConnected_flg = true;
        MainActivity.asyncBluetoothSendTask = new AsyncBluetoothSendTask();
        // Runs the queue on a real pool thread, so the sleeps give it time to send.
        MainActivity.asyncBluetoothSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        try {
            Functions.send_read_multi(2, 0, 2);
            Functions.send_read_multi(0, 48, 1);
            Thread.sleep(300);
            // Two reads are queued, but only the first goes out until a reply arrives.
            assertEquals(1, MainActivity.Send_Package_cnt);
            assertArrayEquals(new byte[]{'R', 2, 0, 2}, Arrays.copyOfRange(Functions.sendArrayCopy, 5, 9));

            // A reply with counter 1, matching the first send, releases the second read, and the
            // send counter moves to 2.
            MainActivity.onFrameReceived(frame(1, 'R', 2, 0, 2, 2, 8));
            Thread.sleep(300);
            assertEquals(2, MainActivity.Send_Package_cnt);
            assertArrayEquals(new byte[]{'R', 0, 48, 1}, Arrays.copyOfRange(Functions.sendArrayCopy, 5, 9));
        } finally {
            // Stops the queue thread so it does not outlive the test.
            MainActivity.asyncBluetoothSendTask.stopAsyncTask();
            MainActivity.DeviceConnected_flg = false;
        }
    }

    @Test
    public void aResentFrameCarriesTheNewCounterUnderAFreshCrc() {
        MainActivity.Send_Package_cnt = 126;
        Functions.send_cmd(new byte[]{'R', 2, 0, 2});
        // The send raises the counter from 126 to 127 and stores it in byte 3.
        assertEquals(127, Functions.sendArrayCopy[3]);

        Functions.resendLatestMessage(false);
        // The resend moves the counter past 127 to 0, and the test expects the CRC to be
        // recomputed over the new counter.
        assertEquals(0, MainActivity.Send_Package_cnt);
        byte[] resent = Functions.sendArrayCopy;
        assertEquals(0, resent[3]);
        assertArrayEquals(Functions.calculatecrc16(resent, 3, resent.length), Arrays.copyOfRange(resent, 1, 3));
    }
}
