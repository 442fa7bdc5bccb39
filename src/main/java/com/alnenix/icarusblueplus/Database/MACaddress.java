/*
 * Wraps one mutable string, initially empty, through a getter and setter; the setter stores the
 * given reference directly.
 */
package com.alnenix.icarusblueplus.Database;

import android.content.Context;

public class MACaddress {
    private final String TAG = MACaddress.class.getSimpleName();
    public String MACaddress = "";
    public Context mContext;

    public void setMACaddress(String in) {
        this.MACaddress = in;
    }

    public String getMACaddress() {
        return this.MACaddress;
    }
}
