/*
 * Spaces out reconnect attempts: each scheduleReconnectAttempt call picks a delay from the retry
 * count and replaces any pending task. Later it calls onReconnectAttempt on the timer's thread, or
 * it calls onReconnectAborted and restarts the count once the schedule runs out.
 */
package com.ixroto.kandy.socket;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.Timer;
import java.util.TimerTask;

public class ReconnectManager
{
    /**
     * Tag used for logging
     */
    private static final String TAG = ReconnectManager.class.getSimpleName();

    private static final int[] RETRY_DELAYS = { 50, 1 * 1000, 2 * 60 * 1000, 2 * 60 * 1000, 2 * 60 * 1000, 2 * 60 * 1000, 2 * 60 * 1000 };

    private int retryCount;

    private Timer timer = new Timer();

    private TimerTask reconnectTask;

    private int getNextDelay()
    {
        // Counts 0 and 1 wait 50 ms, 2 to 60 wait 1 s, 61 to 65 wait 2 min, and 66 or more return
        // -1, so the 67th call without a reset aborts.
        return (retryCount < 2) ? RETRY_DELAYS[0] :
                (retryCount <= 60) ? RETRY_DELAYS[1] :
                (retryCount == 61) ? RETRY_DELAYS[2] :
                (retryCount == 62) ? RETRY_DELAYS[3] :
                (retryCount == 63) ? RETRY_DELAYS[4] :
                (retryCount == 64) ? RETRY_DELAYS[5] :
                (retryCount == 65) ? RETRY_DELAYS[5] : -1;
    }

    public void resetRetryCounter()
    {
        KandyLog.d(TAG, "resetRetryCounter:  ");
        retryCount = 0;
    }

    public void scheduleReconnectAttempt(final ReconnectListener listener)
    {
        KandyLog.d(TAG, "scheduleReconnectAttempt:  ");
        // A null listener does nothing, and the count does not advance.
        if(listener != null)
        {
            final int delayTimeMillis = getNextDelay();
            if (delayTimeMillis < 0)
            {
                retryCount = 0;
                listener.onReconnectAborted();
            }
            else
            {
                retryCount++;
                if (reconnectTask != null)
                {
                    // Cancelling keeps at most one attempt pending at a time.
                    reconnectTask.cancel();
                }
                reconnectTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Cleared on firing, so a later call does not try to cancel a task that
                        // has already run.
                        reconnectTask = null;
                        listener.onReconnectAttempt();
                    }
                };
                timer.schedule(reconnectTask, delayTimeMillis);
            }
        }
    }

}
