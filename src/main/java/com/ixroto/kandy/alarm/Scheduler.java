package com.ixroto.kandy.alarm;

/**
 * Runs a task repeatedly at a fixed interval until cancelled.
 */
public interface Scheduler {

    /**
     * Runs the runnable every repeatsInterval ms, replacing any task scheduled before.
     */
    void schedule(Runnable runnable, long repeatsInterval);

    /** Stops the scheduled task; it can be scheduled again. */
    void cancel();

    /** Stops the scheduled task and releases the scheduler for good. */
    void destroy();
}
