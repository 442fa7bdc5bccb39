/*
 * Holds one module's byte array; the setter keeps the caller's array reference, so writes through
 * either side are shared.
 */
package com.alnenix.icarusblueplus.Database;

import android.content.Context;

public class Blob {

    private final String TAG = Blob.class.getSimpleName();
    public Context mContext;
    private byte[] blob_array;

    public void setBlob_array(byte[] blob_array) {
        this.blob_array = blob_array;
    }

    public byte[] getBlob_array() {
        return blob_array;
    }
}
