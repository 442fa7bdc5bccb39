/*
 * Callback contract with three events: EEPROM data changed, executer data changed, and an error
 * with an integer code.
 */
package com.alnenix.icarusblueplus.interfaces;

/**
 * Receiver of the data events of MainActivity's receive path. The screen in the foreground sets
 * itself as MainActivity.onReceiveddatahandler.
 */
public interface BluetoothDataObject {
    void onEEPROMdataChanged();

    void onExecuterdataChanged();

    void onError(int error);
}
