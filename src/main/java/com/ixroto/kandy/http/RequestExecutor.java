/*
 * Lazily creates one process-wide CancelableExecutor with three threads and forwards submission,
 * cancellation and pending checks to it. Every caller therefore shares one UUID map and one pool.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

public class RequestExecutor {

    private static final String TAG = RequestExecutor.class.getSimpleName();
    private static RequestExecutor instance = null;

    private CancelableExecutor executor;

    private RequestExecutor() {
        KandyLog.d(TAG, "initialize " + TAG);
        executor = new CancelableExecutor(3);
    }

    /**
     * Synchronized on the class, so two first callers can't each build an instance with its own
     * thread pool.
     */
    public static synchronized RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }

    public void cancel(UUID uuid, KandyResponseCancelListener listener) {
        executor.cancel(uuid, listener);
    }

    public void execute(UUID uuid, Runnable cancelableRunnable) {
        executor.execute(uuid, cancelableRunnable);
    }

    public boolean isPending(UUID uuid) {
        return executor.isPending(uuid);
    }

    public ExecutorService getExecutor() {
        return executor.getExecutor();
    }

}
