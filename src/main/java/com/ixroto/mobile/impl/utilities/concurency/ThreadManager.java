/*
 * Lazily creates one process-wide worker thread and a Handler on the main looper. Each dispatch
 * method runs its block inline when the caller is already on the target thread, and otherwise
 * posts it to that thread's queue. The worker thread is recognised only by its thread name, and
 * the main thread by comparing loopers.
 */
package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    private static final String        WORKER_THREAD_NAME = "com.ixroto.mobile.workerThread";
    private static ThreadManager       instance           = null;
    private WorkerThread               workerThread;
    private Handler                    appHandler;

    private ThreadManager() {
        workerThread = new WorkerThread(WORKER_THREAD_NAME);
        appHandler = new Handler(Looper.getMainLooper());
        workerThread.start();
    }

    /**
     * Synchronized so that concurrent first calls still build just one instance and start one
     * worker thread.
     */
    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public void dispatch(Runnable block) {
        if (isCurrentWorkerThread()) {
            block.run();
        } else {
            // This can block the caller until the worker thread has created its Handler.
            workerThread.dispatchTask(block);
        }
    }

    public void dispatchToApp(Runnable block) {

        if (isCurrentAppThread()) {
            block.run();
        } else {
            // Posted blocks run later, in posting order, on the main looper.
            appHandler.post(block);
        }
    }

    public String getCurrentThreadName() {
        return Thread.currentThread().getName();
    }

    public boolean isCurrentAppThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    public boolean isCurrentWorkerThread() {
        return (getCurrentThreadName().equals(WORKER_THREAD_NAME));
    }

    public Looper myLooper() {
        return workerThread.myLooper;
    }
}
