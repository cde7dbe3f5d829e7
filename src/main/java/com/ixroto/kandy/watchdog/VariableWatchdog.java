/*
 * Adapts the base watchdog's ping interval to how reliable the connection is. Starting at the slow
 * value, every third consecutive successful ping raises the interval by a growing step until it
 * reaches the fast value, where it locks; a failed ping locks it and may step it back down, never
 * below the starting value. While in a call, a success sets the interval to 5000 ms instead, and
 * pings are skipped while paused.
 */
package com.ixroto.kandy.watchdog;

import com.ixroto.kandy.alarm.Scheduler;
import com.ixroto.kandy.http.WebSocketConnection;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 * A watchdog which has a variable ping interval between the server and the client.
 *
 */
public class VariableWatchdog extends WatchdogBase {

    private static final String TAG2 = VariableWatchdog.class.getSimpleName();

    /**
     * Once set, successes stop changing the interval; nothing in this class clears it.
     */
    private boolean locked;

    private int interval;

    private final int maxSuccesses = 3; // # of insequence successes to increase the interval
    private final int maxFails = 3; // # of insequence errors to decrease the interval

    private int successCount; // consecutive success counter
    private int failCount; // consecutive error counter
    int max; // maximum ping interval
    int min; // initial ping interval
    /**
     * Step size: starts at 10000 ms and after each uncapped increase becomes equal to the new
     * interval, so the interval doubles.
     */
    int maxIncreased; // Dynamically increases after each success.

    public VariableWatchdog(WebSocketConnection connection, Scheduler scheduler, IKandyEvent event,
            int slow, int fast) {
        super(connection, scheduler, event);
        KandyLog.d(TAG2,"watch dog creation");
        interval = slow;
        maxIncreased = 10 * 1000;
        max = fast;
        min = interval;
        locked = false;
    }

    private void onConnectionError() {
        if (locked)
            return;

        failCount++;
        if (failCount >= maxFails) {
            lockInterval();
        } else
            KandyLog.v(TAG2,"VariableWatchdog: onConnectionError: FailsCounter=" + failCount);
    }

    private void lockInterval() {
        locked = true;
        // Decreases only if the result stays at or above the starting interval, e.g. 50000 minus a
        // 10000 step with min 30000 gives 40000.
        if (interval - maxIncreased >= min) {
            interval -= maxIncreased;
            KandyLog.v(TAG2,"VariableWatchdog: lockInterval: FailsCounter=" + failCount
                    + " . Decreasing interval to " + interval);
        } else
            KandyLog.v(TAG2,"VariableWatchdog: lockInterval: FailsCounter="
                    + failCount + " .  but current interval(" + interval + ") can not be decreased below the minimum");

                failCount = 0;

    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.watchdog.WatchdogBase#getCurrentPingInterval()
     */
    @Override
    protected int getCurrentPingInterval() {
        KandyLog.d(TAG2,"getCurrentPingInterval: " + interval);
        return interval;
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.watchdog.WatchdogBase#runPinger()
     */
    @Override
    public synchronized void runPinger() {
        KandyLog.d(TAG2,"Watchdog: runPinger");
        if(paused) {
            KandyLog.w(TAG2,"Watchdog: runPinger: WD is paused. Not sending Ping..");
            return;
        }
        super.runPinger();
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.watchdog.WatchdogBase#onPingSuccess()
     */
    @Override
    protected void onPingSuccess() {
        KandyLog.v(TAG2,"VariableWatchdog: onPingSuccess:");
        if(inCall) {
            KandyLog.v(TAG2,"VariableWatchdog: Ping Success: Watchdog is in call status the interval wont change");
            // Applied when the interval is next read, as by the base resume; counters and lock are
            // left alone.
            interval = 5000;
        } else if(!locked ) {
            KandyLog.v(TAG2,"VariableWatchdog: SuccessCounter");
            successCount++;
            if (successCount >= maxSuccesses) {
                failCount = 0;
                if (interval == max) {
                    KandyLog.v(TAG2,"VariableWatchdog: Maximum has succeeded locking on " + interval);
                    locked = true;
                } else {
                    // Trace with slow 30000 and fast 120000: the third success gives 40000 (step
                    // 40000), two more give 80000 (step 80000), two more cap at 120000, and two
                    // more lock. The count restarts at 1, so each later increase needs only two
                    // further successes.
                    if ((interval + maxIncreased) >= max)
                        interval = max;
                    else {
                        interval += maxIncreased;
                        maxIncreased = interval;
                    }
                    KandyLog.v(TAG2,"VariableWatchdog: SuccessCounter=" + successCount
                            + " . Increasing interval to " + interval);

                    // After an increase of the interval wait maxSuccesses to increase again
                    successCount = 1;
                    // Reschedules the repeating ping at the new interval through the scheduler.
                    schedulePing(interval);
                }
            } else {
                KandyLog.v(TAG2,"VariableWatchdog: SuccessCounter=" + successCount);
            }
        } else
            KandyLog.v(TAG2,"VariableWatchdog: onPingSuccess: Watchdog is locked. current interval=" + interval);
        super.onPingSuccess();
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.watchdog.WatchdogBase#onPingFailed()
     */
    @Override
    protected void onPingFailed() {
        KandyLog.w(TAG2,"VariableWatchdog: onPingFailed: Locking ..");
        // Locking and any step down happen before the base notifies observers and listeners of the
        // failure.
        lockInterval();
        onConnectionError();
        super.onPingFailed();
    }

}
