/*
 * Contract for a connection keep-alive. Callers start it with resume, pass it onPingReply when the
 * answer comes and end it with destroy; listeners hear the outcome of each ping.
 */
package com.ixroto.kandy.watchdog;

/**
 * Keeps a connection alive: pings it at intervals and tells its listeners whether the ping was
 * answered.
 */
public interface Watchdog {

    /** Starts (or restarts) pinging. */
    void resume();

    /** Stops pinging for good. */
    void destroy();

    void addListener(WatchdogListener listener);

    void removeListener(WatchdogListener listener);

    /** The reply to the last ping arrived. */
    void onPingReply();
}
