/*
 * Routes callbacks and notifications to the main thread, and tasks to the worker thread, through
 * the shared ThreadManager.
 */
package com.ixroto.mobile.impl.utilities.concurency;

public class ThreadDispatcher {
    protected ThreadManager threadManager;

    public ThreadDispatcher() {
        threadManager = ThreadManager.getInstance();
    }

    /**
     * Runs the callback inline when the caller is already on the main thread.
     */
    public void dispatchCallback(Runnable callback) {
        threadManager.dispatchToApp(callback);
    }

    public void dispatchNotification(Runnable notification) {
        threadManager.dispatchToApp(notification);
    }

    public void dispatchTask(Runnable task) {
        threadManager.dispatch(task);
    }
}
