/*
 * Holds one receiver's in-memory record: its row id, description, MAC address, timestamp, two byte
 * counters and an ordered list of module blobs. Blobs are found either by list position or by a
 * module name that maps to a position, from executer at 0 to mapped at 5. That order matches the
 * order in which the database helper reads the module columns. set_blob inserts a copied array,
 * while the update_blob overloads replace contents in place.
 */
package com.alnenix.icarusblueplus.Database;

import java.util.ArrayList;
import java.util.Arrays;

public class Receiver {
    public int id = 0;

    public byte AppWriteCounter = 0;
    public byte ReceiverWriteCounter = 0;

    public String description = "";
    public String mac_address = "";
    public String time_stamp = "";

    private ArrayList<Blob> blob_list = new ArrayList<>();

    private final String TAG = Receiver.class.getSimpleName();

    public int getID() {
        return this.id;
    }

    public byte getReceiverWriteCounter() { return this.ReceiverWriteCounter; }

    public byte getAppWriteCounter() {return this.AppWriteCounter; }

    public String getTimeStamp() {
        return this.time_stamp;
    }


    public String getDescription() {
        return description;
    }

    public String getMACaddress() {
        return mac_address;
    }

    public void set_description(String in) {this.description = in;}

    public void set_macaddress(String in) {this.mac_address = in;}

    public void set_id(int in) {this.id = in;}

    /**
     * Throws IndexOutOfBoundsException for any position not yet filled by set_blob.
     */
    public Blob get_blob(int index) {
        return blob_list.get(index);
    }

    /**
     * Any unknown name falls back to position 0, so it returns the executer blob; for example "io"
     * maps to 2.
     */
    public Blob get_blob(String type) {
        int value;
        switch (type) {
            case "executer":
                value = 0;
                break;
            case "eeprom":
                value = 1;
                break;
            case "io":
                value = 2;
                break;
            case "ble":
                value = 3;
                break;
            case "error":
                value = 4;
                break;
            case "mapped":
                value = 5;
                break;
            default:
                value = 0;
                break;
        }

        return blob_list.get(value);
    }


    /**
     * Inserts rather than replaces, shifting later blobs, and index must lie between 0 and the
     * current size. The array is copied, so later changes to the caller's array do not reach this
     * receiver.
     */
    public void set_blob(byte[] blob_array, int index) {
        Blob bl = new Blob();
        bl.setBlob_array(Arrays.copyOf(blob_array, blob_array.length));
        this.blob_list.add(index, bl);
    }

    /**
     * Stores the given array itself, not a copy, so the caller and this blob share it afterwards.
     */
    public void update_blob(byte[] blob_array, int index) {
        Blob blob = get_blob(index);
        blob.setBlob_array(blob_array);
    }

    public void update_blob(byte[] blob_array, final String type) {
        int value;
        switch (type) {
            case "executer":
                value = 0;
                break;
            case "eeprom":
                value = 1;
                break;
            case "io":
                value = 2;
                break;
            case "ble":
                value = 3;
                break;
            case "error":
                value = 4;
                break;
            case "mapped":
                value = 5;
                break;
            default:
                value = 0;
                break;
        }

        Blob blob = get_blob(value);

        blob.setBlob_array(blob_array);
    }

    /**
     * Replaces the Blob object at an index that must already exist.
     */
    public void update_blob(int index, Blob blob) {
        this.blob_list.set(index, blob);
    }

    public void set_timestamp(String in) {
        this.time_stamp = in;
    }
}
