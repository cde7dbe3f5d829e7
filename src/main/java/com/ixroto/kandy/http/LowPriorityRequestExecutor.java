/*
 * Lazily created singleton holding one single-threaded executor for low-priority work.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pool of the low-priority requests (analytics reports), kept apart from the request pool so
 * they never delay user requests.
 */
public class LowPriorityRequestExecutor {

    private static final String TAG = LowPriorityRequestExecutor.class.getSimpleName();
    private static LowPriorityRequestExecutor instance = null;

    private final ExecutorService executor;

    private LowPriorityRequestExecutor() {
        KandyLog.d(TAG, "initialize " + TAG);
        // One worker thread, so submitted tasks run one at a time in submission order, and a slow
        // report delays the ones queued after it.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Synchronized, so concurrent first calls share one executor.
     */
    public static synchronized LowPriorityRequestExecutor getInstance() {
        if (instance == null) {
            instance = new LowPriorityRequestExecutor();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
