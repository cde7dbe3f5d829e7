package com.ixroto.kandy.socket;

/**
 * Listener of the reconnect schedule.
 */
public interface ReconnectListener {

    /** Time to try to connect again. */
    void onReconnectAttempt();

    /** All reconnect attempts are used up. */
    void onReconnectAborted();
}
