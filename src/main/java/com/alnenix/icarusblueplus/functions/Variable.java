/*
 * Plain record of one module variable: name, address, storage width, and a value held as a short.
 */
package com.alnenix.icarusblueplus.functions;

/**
 * One variable of a module in MainActivity.bluetoothdata, keyed by name and address.
 */
public class Variable {
    public enum Variable_type {Byte, Short, Int}

    public String Name;
    public int Address;
    public Variable_type Type;
    public short shortValue;
}
