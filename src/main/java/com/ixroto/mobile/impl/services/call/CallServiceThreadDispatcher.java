/*
 * Keeps one lazily built dispatcher shared by all the call code. Adds a callback overload that
 * logs which call a callback belongs to and then passes the callback on unchanged.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Shared dispatcher of the call services, the calls and their operations: background work goes
 * to the shared worker thread, callbacks and notifications to the main thread (see
 * ThreadDispatcher).
 */
public class CallServiceThreadDispatcher extends ThreadDispatcher {

    private static final String TAG = "CallServiceThreadDispatcher";

    private static CallServiceThreadDispatcher instance = null;

    private CallServiceThreadDispatcher() {
        super();
    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized CallServiceThreadDispatcher getInstance() {
        if (instance == null) {
            instance = new CallServiceThreadDispatcher();
        }
        return instance;
    }

    /**
     * Sends a listener callback that belongs to the given call to the main thread. The call only
     * names the callback in the trace log; the callback runs like any other.
     */
    public void dispatchCallback(Runnable callback, Call call) {
        // A null call is accepted and logs "null" as the id; getCallId is reached only for a
        // non-null call.
        LogManager.log(Constants.LogLevel.TRACE, TAG,
                "Dispatching callback for call " + (call != null ? call.getCallId() : null));
        dispatchCallback(callback);
    }
}
