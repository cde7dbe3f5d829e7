/*
 * Gives the IM service one lazily built ThreadDispatcher that is created on the first getInstance
 * and then shared.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Shared dispatcher of the IM service: background work goes to the shared worker thread, callbacks and
 * notifications to the main thread (see ThreadDispatcher).
 */
public class IMServiceThreadDispatcher extends ThreadDispatcher {

    private static IMServiceThreadDispatcher instance = null;

    private IMServiceThreadDispatcher() {
        super();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two dispatchers.
     */
    public static synchronized IMServiceThreadDispatcher getInstance() {
        if (instance == null) {
            instance = new IMServiceThreadDispatcher();
        }
        return instance;
    }
}
