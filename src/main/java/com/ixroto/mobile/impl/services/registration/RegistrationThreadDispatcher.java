/*
 * Gives the registration service one lazily built ThreadDispatcher that is created on the first
 * getInstance and reused afterwards.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Shared dispatcher of the registration service: background work goes to the shared worker thread, callbacks and
 * notifications to the main thread (see ThreadDispatcher).
 */
public class RegistrationThreadDispatcher extends ThreadDispatcher {

    private static RegistrationThreadDispatcher instance = null;

    private RegistrationThreadDispatcher() {
        super();
    }

    /**
     * Synchronized so that two threads making the first call cannot each create a dispatcher.
     */
    public static synchronized RegistrationThreadDispatcher getInstance() {
        if (instance == null) {
            instance = new RegistrationThreadDispatcher();
        }
        return instance;
    }
}
