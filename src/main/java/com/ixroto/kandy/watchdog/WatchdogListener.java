/*
 * Receives one callback per ping, telling whether it was answered.
 */
package com.ixroto.kandy.watchdog;

/**
 * Listener of the watchdog's ping results.
 */
public interface WatchdogListener {

    void onPingSuccess();

    void onPingFailed();
}
