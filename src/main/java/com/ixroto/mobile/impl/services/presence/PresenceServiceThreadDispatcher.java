/*
 * Gives the presence service one lazily built ThreadDispatcher that is created on the first
 * getInstance and reused afterwards.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Shared dispatcher of the presence service: background work goes to the shared worker thread, callbacks and
 * notifications to the main thread (see ThreadDispatcher).
 */
public class PresenceServiceThreadDispatcher extends ThreadDispatcher {

    private static PresenceServiceThreadDispatcher instance = null;

    private PresenceServiceThreadDispatcher() {
        super();
    }

    /**
     * Synchronized so that two threads making the first call cannot each create a dispatcher.
     */
    public static synchronized PresenceServiceThreadDispatcher getInstance() {
        if (instance == null) {
            instance = new PresenceServiceThreadDispatcher();
        }
        return instance;
    }
}
