/*
 * Runs tasks on a fixed-size thread pool and records each task's Future under a UUID, so the task
 * can be canceled later by that UUID. execute wraps the task so it removes its own entry when
 * done, and cancel removes the entry when cancellation succeeds. execute, cancel, addFuture and
 * removeFuture all synchronize on this instance.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CancelableExecutor {

    private static final String             TAG = CancelableExecutor.class.getSimpleName();

    // Pending cancelable tasks, keyed by message uuid.
    private HashMap<UUID, Future<?>>        futures;
    private ExecutorService executor;

    public CancelableExecutor(int nThreads) {
        // At most nThreads tasks run at once; later submissions wait in the pool's queue.
        executor = Executors.newFixedThreadPool(nThreads);
        futures = new HashMap<>();
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public enum Priority {
        MASTER,
        LOW_PRIORITY;
    }

    /**
     * Called both from cancel and from the finished task itself, so a missing entry is expected
     * and only logged.
     */
    public synchronized void removeFuture(UUID uuid) {
        Future<?> ret = futures.remove(uuid);
        if (ret != null) {
            KandyLog.d(TAG, "cancel:remove(): removed message uuid: " + uuid.toString());
        } else {
            KandyLog.d(TAG, "cancel:remove() message: " + uuid.toString() + " already canceled or completed");
        }
    }


    public synchronized void cancel(UUID uuid, KandyResponseCancelListener listener) {
        KandyLog.d(TAG, "cancel:cancel() message uuid: " + uuid.toString());

        // Null means the UUID was never registered, has already finished or was already canceled;
        // the listener gets a failure in all three cases.
        Future<?> future = futures.get(uuid);

        if (future == null) {
            KandyLog.d(TAG, "cancel:cancel() Future instance is null, task already completed or canceled");

            if (listener != null) {
                listener.onRequestFailed(KandyErrorCodes.ERROR_FAILED_TO_CANCEL_DOWNLOAD_TASK,
                        "Task already canceled or completed");
            }
        } else {
            // cancel(true) interrupts a running task and returns false once the task has completed
            // or been canceled. A task canceled before it starts never reaches its wrapper's
            // removeFuture call, so the entry is removed here.
            if (future.cancel(true)) {
                removeFuture(uuid);
                KandyLog.d(TAG, "cancel(): succeeded for message: " + uuid.toString());
                if (listener != null) {
                    listener.onCancelSucceded();
                }
            } else {
                KandyLog.d(TAG, "cancel(): failed for message: "
                        + uuid.toString() + " Cann't complete the cancel task");
                if (listener != null) {
                    listener.onRequestFailed(KandyErrorCodes.ERROR_FAILED_TO_CANCEL_DOWNLOAD_TASK,
                            "Cann't complete the cancel download task");
                }
            }
        }
    }

    public synchronized void execute(final UUID uuid, final Runnable runnable) {

        Runnable cancelableRunnable = new Runnable() {

            @Override
            public void run() {
                runnable.run();
                KandyLog.d(TAG, "cancelableExecute(): run: on Thread: "
                        + Thread.currentThread().getId() + " For message: " + uuid.toString());
                removeFuture(uuid);
            }
        };

        Future<?> future = executor.submit(cancelableRunnable);
        // The task's removeFuture waits on this same lock until execute returns, so it can't run
        // before the entry is added. A repeated UUID replaces the earlier Future.
        addFuture(uuid, future);
    }

    public synchronized void addFuture(UUID uuid, Future<?> future) {
        KandyLog.d(TAG, "cancel:add() uuid: " + uuid.toString());
        futures.put(uuid, future);
    }

    public boolean isPending(UUID uuid) {
        // A null UUID returns false without touching the map.
        return uuid != null && futures.get(uuid) != null;
    }
}
