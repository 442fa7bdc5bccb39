/*
 * Defines the receivers table layout (the column names and the CREATE statement that the SQLite
 * helper runs) and manages a static list of Receiver records shared by every instance. Reads and
 * writes address a byte range inside one module blob of one receiver, chosen by list position.
 * updateNumber patches the in-memory blob and can then push that module to the database through
 * MainActivity.db, matching the row by the receiver's MAC address. getAllReceiversFromDB appends
 * rows instead of replacing them, so clear has to run first to avoid duplicates.
 */
package com.alnenix.icarusblueplus.Database;

import android.content.Context;
import android.util.Log;

import com.alnenix.icarusblueplus.activity.MainActivity;
import com.alnenix.icarusblueplus.functions.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

public class Receivers {

    private final String TAG = Receivers.class.getSimpleName();

    Timer SendTimer;
    private boolean Send_tmr_Running_flg = false;
    public static final String DATABASE_NAME = "icarus_blue_plus";
    public static final String RECEIVER_TABLE_NAME = "receivers";
    public static final String RECEIVER_COLUMN_ID = "_id";
    public static final String RECEIVER_COLUMN_DESCRIPTION = "description";
    public static final String RECEIVER_COLUMN_MAC_ADDRESS = "mac_address";
    public static final String RECEIVER_COLUMN_MODULE_0 = "executer";
    public static final String RECEIVER_COLUMN_MODULE_1 = "eeprom";
    public static final String RECEIVER_COLUMN_MODULE_2 = "io";
    public static final String RECEIVER_COLUMN_MODULE_3 = "ble";
    public static final String RECEIVER_COLUMN_MODULE_4 = "error";
    public static final String RECEIVER_COLUMN_MODULE_5 = "mapped";
    public static final String RECEIVER_COLUMN_DATE_TIME = "date_time";
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    public static final String CREATE_TABLE = "CREATE TABLE " + RECEIVER_TABLE_NAME + " ("
            + RECEIVER_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RECEIVER_COLUMN_DESCRIPTION + " TEXT, "
            + RECEIVER_COLUMN_MAC_ADDRESS + " TEXT, "
            + RECEIVER_COLUMN_MODULE_0 + " BLOB, "
            + RECEIVER_COLUMN_MODULE_1 + " BLOB, "
            + RECEIVER_COLUMN_MODULE_2 + " BLOB, "
            + RECEIVER_COLUMN_MODULE_3 + " BLOB, "
            + RECEIVER_COLUMN_MODULE_4 + " BLOB, "
            + RECEIVER_COLUMN_MODULE_5 + " BLOB, "
            + RECEIVER_COLUMN_DATE_TIME + " TEXT"
            + ")";

    /**
     * Static, so every Receivers instance, and the database helper through MainActivity.receivers,
     * sees the same list; the helper's index-based methods take their positions from this list.
     */
    public static ArrayList<Receiver> receiver_list = new ArrayList<Receiver>();

    /**
     * Decodes lenght bytes starting at startpos of the chosen module blob into an int via
     * Functions.ArrayToInteger, which sets the byte order and width limits.
     */
    public int readNumber(int receiver_index, int blob_index, int startpos, int lenght) {
        Blob blob = receiver_list.get(receiver_index).get_blob(blob_index);

        return Functions.ArrayToInteger(blob.getBlob_array(), lenght, startpos);
    }

    public byte[] readArray(int receiver_index, int blob_index, int startpos, int lenght) {
        byte[] read_array = new byte[lenght];
        Blob blob = receiver_list.get(receiver_index).get_blob(blob_index);
        byte[] byte_read = blob.getBlob_array();

        // Copies bytes startpos through startpos+lenght-1; for example startpos 4 and lenght 2
        // return bytes 4 and 5. A range past the blob's end throws ArrayIndexOutOfBoundsException.
        for (int i = startpos; i < startpos + lenght; i++) {
            read_array[i - startpos] = byte_read[i];
        }
        return read_array;
    }


    /**
     * Overwrites part of one module blob in memory and, when updateInDb is true, writes that whole
     * module column to the database row or rows with the receiver's MAC address.
     */
    public void updateNumber(int receiver_index, int blob_index, int startpos, byte[] send_array, boolean updateInDb) {
        Receiver receiver = receiver_list.get(receiver_index);
        Blob blob = receiver.get_blob(blob_index);

        Log.d(TAG, "send_array lenght: " + send_array.length + " startpos: " + startpos);

        // Writes straight into the stored array; for example startpos 10 with a 3-byte send_array
        // overwrites bytes 10, 11 and 12, so the blob must be at least startpos +
        // send_array.length long.
        for (int i = startpos; i < send_array.length + startpos; i++) {
            blob.getBlob_array()[i] = send_array[i - startpos];
        }

        // The blob was already changed in place above; this puts the same object back at its
        // position.
        receiver.update_blob(blob_index, blob);

        // Reads the stored copy of this module as it is in the database before any write below.
        String macAddress = MainActivity.receivers.get_Receiver(receiver_index).getMACaddress();
        byte[] source_array = MainActivity.db.getBlobArray(macAddress, blob_index);
        boolean updatedArraysAreEqual = Arrays.equals(send_array, source_array);

        // The saved bytes come from the receiver at MainActivity.ConnectedDevicePosition, not from
        // receiver_index, so both must refer to the same receiver for the patched blob to be the
        // one stored.
        if (updateInDb) {
            MainActivity.db.updateBlob(macAddress, blob_index);
        }


        StringBuilder sb = new StringBuilder();

        Log.d(TAG, "updateNumber" + "   receiver: " + receiver_index + " module: " + blob_index + " startpos: " + startpos + " data: " + sb.toString() + " savetoDB: " + updateInDb);
    }

    public Receiver get_Receiver(int index) {
        return receiver_list.get(index);
    }

    public int add_Receiver() {

        Receiver rec = new Receiver();


        receiver_list.add(rec);

        // Returns the new receiver's position, which is the last index of the list.
        return (receiver_list.size() - 1);
    }

    public void update_Receiver(String value, int index) {
        Receiver w = receiver_list.get(index);
        w.set_description(value);
        receiver_list.set(index, w);
    }

    public void delete_Receiver(int index) {
        receiver_list.remove(index);
        Log.d(TAG, "delete_Receiver() :" + index);
    }

    public int get_ReceiverCount() {
        return receiver_list.size();
    }

    /**
     * Rows come back ordered by _id ascending, so the appended receivers keep the table's
     * insertion order.
     */
    public void getAllReceiversFromDB(Context mContext) {
        receiver_list.addAll(MainActivity.db.getAllReceivers());
    }

    public void clear() {
        receiver_list.clear();
    }
}
