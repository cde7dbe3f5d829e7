/*
 * Keeps one lazily built dispatcher for the address book service, so every address book task
 * shares the threads its ThreadDispatcher base provides.
 */
package com.ixroto.mobile.impl.services.addressbook;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Shared dispatcher of the address book service: background work goes to the shared worker thread, callbacks and
 * notifications to the main thread (see ThreadDispatcher).
 */
public class ABServiceThreadDispatcher extends ThreadDispatcher {

    private static ABServiceThreadDispatcher instance = null;

    private ABServiceThreadDispatcher() {
        super();
    }

    /**
     * Synchronized so that two first calls on different threads cannot each build a dispatcher;
     * every later call returns the stored one.
     */
    public static synchronized ABServiceThreadDispatcher getInstance() {
        if (instance == null) {
            instance = new ABServiceThreadDispatcher();
        }
        return instance;
    }
}
