/*
 * Single-method callback that a fragment implements to be told about focus changes.
 */
package com.alnenix.icarusblueplus.interfaces;

/**
 * Lets a fragment receive its activity's window focus changes.
 */
public interface IOnFocusListenable {
    void onWindowFocusChanged(boolean hasFocus);
}
