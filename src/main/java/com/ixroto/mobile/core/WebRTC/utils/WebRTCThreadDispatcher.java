/*
 * Lazily created dispatcher shared across the WebRTC code. getInstance is synchronized, so
 * concurrent first calls still yield one instance.
 */
package com.ixroto.mobile.core.WebRTC.utils;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * The dispatcher shared by the WebRTC observers; tasks run on the SDK worker thread.
 */
public class WebRTCThreadDispatcher extends ThreadDispatcher {

    private static WebRTCThreadDispatcher instance;

    /**
     * Private, so getInstance is the only way to obtain the dispatcher.
     */
    private WebRTCThreadDispatcher() {
    }

    public static synchronized WebRTCThreadDispatcher getInstance() {
        if (instance == null) {
            instance = new WebRTCThreadDispatcher();
        }
        return instance;
    }
}
