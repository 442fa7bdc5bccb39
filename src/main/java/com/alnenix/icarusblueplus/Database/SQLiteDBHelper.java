/*
 * Persists receivers in one SQLite table whose layout comes from Receivers.CREATE_TABLE: one row
 * per receiver, holding a description, a MAC address, six module blob columns and a text
 * timestamp. Several methods do not take the data to save as arguments. Instead they read it from
 * the shared list through MainActivity.receivers, either at a given list position or at
 * MainActivity.ConnectedDevicePosition, so that list must be loaded and in step with the table
 * before they run. Blob reads and writes select the row by MAC address, while whole-receiver
 * updates and id-based deletes use the _id stored in the Receiver. Module indexes 0 to 5 map to
 * the columns executer, eeprom, io, ble, error and mapped.
 */
package com.alnenix.icarusblueplus.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.alnenix.icarusblueplus.activity.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SQLiteDBHelper extends SQLiteOpenHelper {

    private final String TAG = Blob.class.getSimpleName();
    Context SQLitecontext;
    private Context mContext;

    public static final String DATABASE_NAME = "icarus_blue_plus";
    public static final String RECEIVER_TABLE_NAME = "receivers";
    private static final int DATABASE_VERSION = 1;

    /**
     * Opens the database under the shared name at version 1; the context is kept for the error
     * toast in getAllReceivers.
     */
    public SQLiteDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()");
        // Creates the receivers table from the layout defined in Receivers, so the column
        // constants used by both classes name the same columns.
        db.execSQL(Receivers.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, and every stored receiver with it, then recreates
        // the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + RECEIVER_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Adds a row for a new receiver with the given text fields and returns the new _id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public long insertReceiver(String descriptionString, String macAddressString) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        Date currentTime = Calendar.getInstance().getTime();

        // One zero-filled 255-byte array is put into all six module columns, so each module starts
        // as 255 zero bytes.
        byte[] byte_array = new byte[255];

        ContentValues values = new ContentValues();

        values.put(Receivers.RECEIVER_COLUMN_DESCRIPTION, descriptionString);
        values.put(Receivers.RECEIVER_COLUMN_MAC_ADDRESS, macAddressString);

        values.put(Receivers.RECEIVER_COLUMN_MODULE_0, byte_array);
        values.put(Receivers.RECEIVER_COLUMN_MODULE_1, byte_array);
        values.put(Receivers.RECEIVER_COLUMN_MODULE_2, byte_array);
        values.put(Receivers.RECEIVER_COLUMN_MODULE_3, byte_array);
        values.put(Receivers.RECEIVER_COLUMN_MODULE_4, byte_array);
        values.put(Receivers.RECEIVER_COLUMN_MODULE_5, byte_array);

        // The timestamp is stored as the text of Date.toString() for the moment of insertion.
        values.put(Receivers.RECEIVER_COLUMN_DATE_TIME, currentTime.toString());

        // insert row
        long id = db.insert(RECEIVER_TABLE_NAME, null, values);

        // close db connection
        db.close();

        // return receivers id
        return id;
    }

    /**
     * Inserts the receiver at list position index in MainActivity.receivers, taking its
     * description and MAC address; each module column starts as 65535 zero bytes here, unlike the
     * 255 bytes of the other overload.
     */
    public long insertReceiver(int index) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        Date currentTime = Calendar.getInstance().getTime();

        byte[] byte_array = new byte[65535];

        ContentValues values = new ContentValues();

        values.put(Receivers.RECEIVER_COLUMN_DESCRIPTION, MainActivity.receivers.get_Receiver(index).getDescription());
        values.put(Receivers.RECEIVER_COLUMN_MAC_ADDRESS, MainActivity.receivers.get_Receiver(index).getMACaddress());

        values.put(Receivers.RECEIVER_COLUMN_MODULE_0, byte_array);
        values.put(Receivers.RECEIVER_COLUMN_MODULE_0, byte_array);
        values.put(Receivers.RECEIVER_COLUMN_MODULE_1, byte_array);
        values.put(Receivers.RECEIVER_COLUMN_MODULE_2, byte_array);
        values.put(Receivers.RECEIVER_COLUMN_MODULE_3, byte_array);
        values.put(Receivers.RECEIVER_COLUMN_MODULE_4, byte_array);
        values.put(Receivers.RECEIVER_COLUMN_MODULE_5, byte_array);

        values.put(Receivers.RECEIVER_COLUMN_DATE_TIME, currentTime.toString());

        // insert row
        long id = db.insert(RECEIVER_TABLE_NAME, null, values);

        // close db connection
        db.close();

        // return receivers id
        return id;
    }

    /**
     * Saves the description currently held by the in-memory receiver at index, finding the row by
     * that receiver's id. A receiver made by add_Receiver keeps id 0 until set_id is called, and
     * AUTOINCREMENT ids start at 1, so such a receiver matches no row.
     */
    public void updateReceiverName(int index, String updateDescriptionString) {

        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        Date currentTime = Calendar.getInstance().getTime();

        ContentValues values = new ContentValues();

        values.put(Receivers.RECEIVER_COLUMN_DESCRIPTION, MainActivity.receivers.get_Receiver(index).getDescription());

        db.update(RECEIVER_TABLE_NAME, values, Receivers.RECEIVER_COLUMN_ID + " = ?", new String[]{String.valueOf(MainActivity.receivers.get_Receiver(index).getID())});
        db.close();
    }


    /**
     * Rewrites the row whose _id equals the in-memory receiver's id, using its current
     * description, MAC address, six blobs and a fresh timestamp.
     */
    public void updateReceiver(int index) {

        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        Date currentTime = Calendar.getInstance().getTime();

        ContentValues values = new ContentValues();

        values.put(Receivers.RECEIVER_COLUMN_DESCRIPTION, MainActivity.receivers.get_Receiver(index).getDescription());
        values.put(Receivers.RECEIVER_COLUMN_MAC_ADDRESS, MainActivity.receivers.get_Receiver(index).getMACaddress());

        // Blob positions 0 to 5 must all exist in the receiver, otherwise get_blob throws
        // IndexOutOfBoundsException before anything is written.
        values.put(Receivers.RECEIVER_COLUMN_MODULE_0, MainActivity.receivers.get_Receiver(index).get_blob(0).getBlob_array());
        values.put(Receivers.RECEIVER_COLUMN_MODULE_1, MainActivity.receivers.get_Receiver(index).get_blob(1).getBlob_array());
        values.put(Receivers.RECEIVER_COLUMN_MODULE_2, MainActivity.receivers.get_Receiver(index).get_blob(2).getBlob_array());
        values.put(Receivers.RECEIVER_COLUMN_MODULE_3, MainActivity.receivers.get_Receiver(index).get_blob(3).getBlob_array());
        values.put(Receivers.RECEIVER_COLUMN_MODULE_4, MainActivity.receivers.get_Receiver(index).get_blob(4).getBlob_array());
        values.put(Receivers.RECEIVER_COLUMN_MODULE_5, MainActivity.receivers.get_Receiver(index).get_blob(5).getBlob_array());
        values.put(Receivers.RECEIVER_COLUMN_DATE_TIME, currentTime.toString());

        db.update(RECEIVER_TABLE_NAME, values, Receivers.RECEIVER_COLUMN_ID + " = ?", new String[]{String.valueOf(MainActivity.receivers.get_Receiver(index).getID())});
        db.close();
    }

    /**
     * moduleName serves both as the column name and as the key for Receiver.get_blob(String), so
     * it must be one of the six module column names. The bytes come from the receiver at
     * MainActivity.ConnectedDevicePosition, not from one looked up by macAddressString.
     */
    public void updateBlob(String macAddressString, String moduleName) {

        // get writable database
        SQLiteDatabase db = this.getWritableDatabase();

        Date currentTime = Calendar.getInstance().getTime();

        ContentValues values = new ContentValues();

        values.put(moduleName, MainActivity.receivers.get_Receiver(MainActivity.ConnectedDevicePosition).get_blob(moduleName).getBlob_array());

        // updating row
        db.update(RECEIVER_TABLE_NAME, values, Receivers.RECEIVER_COLUMN_MAC_ADDRESS + "=?", new String[]{macAddressString});

        db.close();
    }

    /**
     * Performs the same write as the name-based overload but picks the column from the index, in
     * the same order as Receiver blob positions; for example moduleIndex 2 writes blob 2 into
     * column io.
     */
    public void updateBlob(final String macAddressString, final int moduleIndex) {

        final String columnName;

        switch (moduleIndex) {
            case 0:
                columnName = Receivers.RECEIVER_COLUMN_MODULE_0;
                break;
            case 1:
                columnName = Receivers.RECEIVER_COLUMN_MODULE_1;
                break;
            case 2:
                columnName = Receivers.RECEIVER_COLUMN_MODULE_2;
                break;
            case 3:
                columnName = Receivers.RECEIVER_COLUMN_MODULE_3;
                break;
            case 4:
                columnName = Receivers.RECEIVER_COLUMN_MODULE_4;
                break;
            case 5:
                columnName = Receivers.RECEIVER_COLUMN_MODULE_5;
                break;
            default:
                columnName = "";
                break;
        }

        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        Date currentTime = Calendar.getInstance().getTime();

        ContentValues values = new ContentValues();

        // Every row whose MAC address equals macAddressString receives these same bytes.
        values.put(columnName, MainActivity.receivers.
                get_Receiver(MainActivity.ConnectedDevicePosition).
                get_blob(moduleIndex).getBlob_array());

        // updating row
        db.update(RECEIVER_TABLE_NAME, values, Receivers.RECEIVER_COLUMN_MAC_ADDRESS + "=?", new String[]{macAddressString});
        Log.d(TAG, "updateBlob()");
        db.close();
    }


    /**
     * Builds a fresh Receiver for every row, ordered by _id ascending, giving each one six blobs
     * in column order so that Receiver positions 0 to 5 match the module columns.
     */
    public List<Receiver> getAllReceivers() {

        List<Receiver> receivers = new ArrayList<>();
        Receiver receiver;

        try {

            String selectQuery = "SELECT  * FROM " + Receivers.RECEIVER_TABLE_NAME + " ORDER BY " + MainActivity.receivers.RECEIVER_COLUMN_ID + " ASC";
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    receiver = new Receiver();

                    receiver.set_id(cursor.getInt(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_ID)));
                    receiver.set_description(cursor.getString(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_DESCRIPTION)));
                    receiver.set_macaddress(cursor.getString(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MAC_ADDRESS)));

                    // set_blob inserts at each position in turn, so these six calls must stay in
                    // order 0 to 5 on a new Receiver, otherwise the insert index would exceed the
                    // list size.
                    receiver.set_blob(cursor.getBlob(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MODULE_0)), 0);
                    receiver.set_blob(cursor.getBlob(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MODULE_1)), 1);
                    receiver.set_blob(cursor.getBlob(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MODULE_2)), 2);
                    receiver.set_blob(cursor.getBlob(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MODULE_3)), 3);
                    receiver.set_blob(cursor.getBlob(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MODULE_4)), 4);
                    receiver.set_blob(cursor.getBlob(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MODULE_5)), 5);
                    receiver.set_timestamp(cursor.getString(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_DATE_TIME)));
                    // adding to receivers list
                    receivers.add(receiver);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            // Any exception while reading shows a long toast, and the method still returns the
            // receivers fully read before the failure, possibly none.
            Toast.makeText(mContext, "Not able to read the database, please reinstall the app", Toast.LENGTH_LONG).show();
        }
        return receivers;
    }

    /**
     * Loads one module column, named by moduleName, from the first row with this MAC address into
     * the in-memory receiver at MainActivity.ConnectedDevicePosition, replacing that blob's array
     * with the cursor's bytes.
     */
    public void getBlob(String macAddress, String moduleName) {

        // open db connectie
        SQLiteDatabase db = getReadableDatabase();

        Cursor cc = db.query(Receivers.RECEIVER_TABLE_NAME, new String[]{moduleName}, Receivers.RECEIVER_COLUMN_MAC_ADDRESS + "=?", new String[]{macAddress}, null, null, null);

        if (cc != null)
            cc.moveToFirst();
        // When no row matches, moveToFirst leaves the cursor without a current row and getBlob(0)
        // throws.
        MainActivity.receivers.get_Receiver(MainActivity.ConnectedDevicePosition).update_blob(cc.getBlob(0), moduleName);

        cc.close();
    }

    /**
     * Returns the named module column from the first row with this MAC address without touching
     * the in-memory list.
     */
    public byte[] getBlobArray(String macAddress, String moduleName) {

        // open db connectie
        SQLiteDatabase db = getReadableDatabase();

        Cursor cc = db.query(Receivers.RECEIVER_TABLE_NAME, new String[]{moduleName}, Receivers.RECEIVER_COLUMN_MAC_ADDRESS + "=?", new String[]{macAddress}, null, null, null);

        if (cc != null)
            cc.moveToFirst();
        byte[] blob_array = cc.getBlob(0);

        cc.close();

        return blob_array;
    }


    /**
     * Index form of getBlobArray, mapping 0 to 5 to the module columns in the same order as
     * updateBlob; updateNumber uses it to read the stored bytes before its optional save.
     */
    public byte[] getBlobArray(String macAddress, final int moduleIndex) {

        // open db connectie
        SQLiteDatabase db = getReadableDatabase();


        final String columnName;

        switch (moduleIndex) {
            case 0:
                columnName = Receivers.RECEIVER_COLUMN_MODULE_0;
                break;
            case 1:
                columnName = Receivers.RECEIVER_COLUMN_MODULE_1;
                break;
            case 2:
                columnName = Receivers.RECEIVER_COLUMN_MODULE_2;
                break;
            case 3:
                columnName = Receivers.RECEIVER_COLUMN_MODULE_3;
                break;
            case 4:
                columnName = Receivers.RECEIVER_COLUMN_MODULE_4;
                break;
            case 5:
                columnName = Receivers.RECEIVER_COLUMN_MODULE_5;
                break;
            default:
                columnName = "";
                break;
        }

        Cursor cc = db.query(Receivers.RECEIVER_TABLE_NAME, new String[]{columnName}, Receivers.RECEIVER_COLUMN_MAC_ADDRESS + "=?", new String[]{macAddress}, null, null, null);

        if (cc != null)
            cc.moveToFirst();
        byte[] blob_array = cc.getBlob(0);

        cc.close();

        return blob_array;
    }


    /**
     * Reads the row with the given _id into a new Receiver with all six blobs; a missing id makes
     * the column reads throw because the cursor has no row.
     */
    public Receiver getReceiver(long id) {

        // get readable database as we are not inserting anything
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(Receivers.RECEIVER_TABLE_NAME,
                new String[]{Receivers.RECEIVER_COLUMN_ID,
                        Receivers.RECEIVER_COLUMN_DESCRIPTION,
                        Receivers.RECEIVER_COLUMN_MAC_ADDRESS,
                        Receivers.RECEIVER_COLUMN_MODULE_0,
                        Receivers.RECEIVER_COLUMN_MODULE_1,
                        Receivers.RECEIVER_COLUMN_MODULE_2,
                        Receivers.RECEIVER_COLUMN_MODULE_3,
                        Receivers.RECEIVER_COLUMN_MODULE_4,
                        Receivers.RECEIVER_COLUMN_MODULE_5,
                        Receivers.RECEIVER_COLUMN_DATE_TIME}, Receivers.RECEIVER_COLUMN_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        // prepare receivers object
        Receiver receiver = new Receiver();

        receiver.set_id(cursor.getInt(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_ID)));
        receiver.set_description(cursor.getString(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_DESCRIPTION)));
        receiver.set_macaddress(cursor.getString(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MAC_ADDRESS)));
        receiver.set_blob(cursor.getBlob(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MODULE_0)), 0);
        receiver.set_blob(cursor.getBlob(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MODULE_1)), 1);
        receiver.set_blob(cursor.getBlob(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MODULE_2)), 2);
        receiver.set_blob(cursor.getBlob(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MODULE_3)), 3);
        receiver.set_blob(cursor.getBlob(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MODULE_4)), 4);
        receiver.set_blob(cursor.getBlob(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_MODULE_5)), 5);
        receiver.set_timestamp(cursor.getString(cursor.getColumnIndex(Receivers.RECEIVER_COLUMN_DATE_TIME)));

        cursor.close();

        return receiver;
    }

    /**
     * Deletes by the receiver's stored id; an id that matches no row leaves the table unchanged.
     */
    public void deleteReceiver(Receiver receiver) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(RECEIVER_TABLE_NAME, Receivers.RECEIVER_COLUMN_ID + " = ?",
                new String[]{String.valueOf(receiver.getID())});
        db.close();
    }

    /**
     * index is a position in the unsorted query result, not an _id: the cursor moves to that row
     * and the row's _id is used for the delete. Positions beyond the row count delete nothing.
     */
    public void deleteReceiver(int index) {
        Log.d(TAG, "deleteReceiver:" + index);
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.query(RECEIVER_TABLE_NAME, null, null, null, null, null, null);
        if (c.moveToPosition(index)) {
            db.delete(RECEIVER_TABLE_NAME, Receivers.RECEIVER_COLUMN_ID + "=?",
                    new String[]{c.getString(c.getColumnIndex(Receivers.RECEIVER_COLUMN_ID))});
        }
        c.close();
        db.close();
    }

    /**
     * Counts rows by loading them all into a cursor and reading its size.
     */
    public int getReceiverCount() {
        String countQuery = "SELECT  * FROM " + RECEIVER_TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    /**
     * Resets the AUTOINCREMENT counter for the receivers table, so the next insert takes one more
     * than the largest remaining _id, or 1 when the table is empty. A failing statement is
     * ignored.
     */
    public void reindexDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            db.execSQL("UPDATE SQLITE_SEQUENCE SET seq = 0 WHERE NAME = '" + SQLiteDBHelper.RECEIVER_TABLE_NAME + "'");
        } catch (SQLException e) {
        }
    }

}
