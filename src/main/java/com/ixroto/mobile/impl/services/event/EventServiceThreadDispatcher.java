/*
 * Gives the event service one lazily built ThreadDispatcher that is created on the first
 * getInstance and reused after that.
 */
package com.ixroto.mobile.impl.services.event;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Shared dispatcher of the event service: background work goes to the shared worker thread, callbacks and
 * notifications to the main thread (see ThreadDispatcher).
 */
public class EventServiceThreadDispatcher extends ThreadDispatcher {

    private static EventServiceThreadDispatcher instance = null;

    private EventServiceThreadDispatcher() {
        super();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two dispatchers.
     */
    public static synchronized EventServiceThreadDispatcher getInstance() {
        if (instance == null) {
            instance = new EventServiceThreadDispatcher();
        }
        return instance;
    }
}
