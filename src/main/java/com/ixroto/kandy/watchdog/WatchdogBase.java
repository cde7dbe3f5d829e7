package com.ixroto.kandy.watchdog;

import com.ixroto.kandy.alarm.Scheduler;
import com.ixroto.kandy.http.WebSocketConnection;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.utils.KandyLog;

import java.io.IOException;
import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

/**
 * Base ping implementation. Supports ${@link Observer} interface.
 * To add an observer use the  ${@link #addObserver} method.
 *
 */
public abstract class WatchdogBase extends Observable implements Watchdog {
    private static final String TAG = WatchdogBase.class.getSimpleName();

    protected Scheduler handler;

        protected boolean inCall = false;
    private int pingInterval = 10 * 1000;
    private boolean gotPingReply = false; // Was ping reply good.
    private long pingStartTime = 0;

    protected boolean paused; //Watch dog is paused.

    private boolean pingRetried = false; // Did this watchdog round get retried after previous failure

    private WebSocketConnection connection;
    private IKandyEvent pingEvent;

    private Object lock = new Object(); // Used to wait for the ping reply

    private Set<WatchdogListener> listeners;

    /**
     * Handed to the scheduler. It calls runPinger() by dynamic dispatch, so a subclass override
     * such as the paused check applies.
     */
    private Runnable pingTask = new Runnable() {

        @Override
        public void run() {
            KandyLog.d(TAG, "Scheduled Ping execution");
            runPinger();
        }
    };

    /**
     * @param connection The connection layer.
     * @param handler the ${@link Scheduler} implementation that will be used to handle timed queries
     * @param event The ${@link PingEvent} that will be sent.
     */
    public WatchdogBase(WebSocketConnection connection, Scheduler handler, IKandyEvent event) {
        super();
        this.pingEvent = event;
        this.connection = connection;
        this.handler = handler;
        // The watchdog starts paused, and only resume() starts pinging.
        paused = true;
    }

    private void cancelScheduledPing() {
        KandyLog.d(TAG, "cancelScheduledPing: ");
        handler.cancel();
    }

    /**
     * Runs on a thread started by runPinger(). In the worst case two attempts each wait
     * pingInterval (10000 ms) before onPingFailed(), about 20 s in all.
     */
    private void sendPing() throws IOException {
        KandyLog.d(TAG, "watchdogPing: Sending ping...  mPingtime=" + pingStartTime);

        gotPingReply = false; // Was ping reply good.

        // Set only when zero and cleared by onPingReply(). A retry therefore keeps the first
        // attempt's start, and the logged delay spans both attempts.
        if (pingStartTime == 0) {
            pingStartTime = System.currentTimeMillis();
        }

        try {
            connection.send(pingEvent.toJson());
        } catch (Exception e1) {
            KandyLog.e(TAG, "watchdogPing:  " + e1.getLocalizedMessage() , e1);
            pingRetried = false; // Reset retried
            onPingFailed();
            return;
        }
        synchronized (lock) {
            try {
                KandyLog.d(TAG, "watchdogPing: Waiting " + pingInterval + " ms for ping reply...");
                // do not wait if we have received response during sending
                if (!gotPingReply)
                    lock.wait(pingInterval);
            } catch (InterruptedException e) {
                KandyLog.e(TAG, "watchdogPing:  " + e.getLocalizedMessage() , e);
                e.printStackTrace();
            }
        }

        // pause() sets paused before waking this thread, so a ping cut short by pause reports
        // neither success nor failure.
        if (paused) {
                KandyLog.d(TAG, "watchdogPing: Watchdog is paused ignoring the result("
                        + gotPingReply + ") of the ping");
            return;
        }

        if (gotPingReply) {
            KandyLog.d(TAG, "watchdogPing: GotPingReply=" + gotPingReply);
            pingRetried = false; // Reset retried
            onPingSuccess();
        } else {
            // pingRetried limits the recursion to one retry and is reset on either outcome.
            if (!pingRetried) { // This is the first try of this ping
                KandyLog.d(TAG, "watchdogPing: Ping #1 failed. Pinging #2...");
                pingRetried = true; // Retry is done
                sendPing();
            } else { // This is the second try of this ping so fail the ping
                KandyLog.d(TAG, "WatchdogBase: Ping #2 failed. Notifying..");
                pingRetried = false; // Reset retried
                onPingFailed();
            }

        }
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.watchdog.Watchdog#resume()
     */
    @Override
    public synchronized void resume() {
        KandyLog.d(TAG, "resume: ");
        paused = false;
        // pingInterval is only the reply timeout and is always 10000 ms. The gap between pings
        // comes from getCurrentPingInterval().
        pingInterval = 10 * 1000;
        schedulePing(getCurrentPingInterval());
    }

    protected void schedulePing(int pingInterval) {
        KandyLog.d(TAG, "schedulePing: pingInterval: " + pingInterval);
        handler.schedule(pingTask, pingInterval);
        KandyLog.d(TAG, "schedulePing: pingInterval: " +
                "scheduled next ping in " + String.valueOf(pingInterval)
                + "ms");
    }

    @Override
    public void addListener(WatchdogListener listener) {
        // The set is created on first add, and a listener already present is not added twice.
        if (listeners == null)
            listeners = new HashSet<WatchdogListener>();
        listeners.add(listener);
    }

    /**
     * The result is set under the lock before notify, so the waiting sender reads it after waking.
     * notify wakes a single waiter.
     */
    protected void releasePingWait(boolean result) {
        KandyLog.d(TAG, "releasePingWait: gotPingReply: " + result);
        synchronized (lock) {
            gotPingReply = result;
            // If Timeout received stop waiting.
            lock.notify();
        }
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.watchdog.Watchdog#destroy()
     */
    @Override
    public void destroy() {
        KandyLog.d(TAG, "destroy: ");
        // pause() runs first, so scheduling stops and any waiting sender is released before the
        // scheduler is torn down.
        pause();
        handler.destroy();

    }

    @Override
    public void removeListener(WatchdogListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.watchdog.Watchdog#onPingReply()
     */
    @Override
    public synchronized void onPingReply() {
        KandyLog.d(TAG, "onPingReply: ");
        // pingStartTime is 0 when no ping timing is pending. The wait is released with true either
        // way.
        if (pingStartTime != 0) {
            KandyLog.d(TAG, "post: Received ping reply after "
                    + (System.currentTimeMillis() - pingStartTime) + " ms, notifying... ");
            this.pingStartTime = 0;
        } else
            KandyLog.d(TAG, "post: WatchdogBase: Received ping reply mPingtime = 0 , notifying... ");
        releasePingWait(true);
    }

    /**
     * The current interval between pings.
     *
     * @return Ping interval in milliseconds
     */
    protected abstract int getCurrentPingInterval();

    /**
     * Each call starts a new thread, so the caller is not blocked during the reply wait.
     */
    public synchronized void runPinger() {
        Thread t = new Thread() {

            @Override
            public void run() {
                try {
                    sendPing();
                } catch (IOException e) {
                    KandyLog.e(TAG, "run:  " + e.getLocalizedMessage() , e);
                    e.printStackTrace();
                }
            }
        };
        t.setName(TAG + "_" + t.getId());
        t.start();
    }

    protected void onPingSuccess() {
        KandyLog.d(TAG, "onPingSuccess: ");
        if (listeners != null) {
            for (WatchdogListener listener : listeners) {
                listener.onPingSuccess();
            }
        }
    }

    protected void onPingFailed() {
        KandyLog.e(TAG, "onPingFailed: ");
        // notifyObservers does nothing unless setChanged was called first.
        setChanged(); // Mark that Observable state changed
        notifyObservers(); // Fire event to the Observers
        if (listeners != null) {
            for (WatchdogListener listener : listeners) {
                listener.onPingFailed();
            }
        }
    }

    public synchronized void pause() {
        KandyLog.d(TAG, "pause: ");
        // paused is set and scheduling cancelled before the waiting sender is released. The sender
        // then drops its result and no new ping is queued.
        paused = true;
        inCall = false;
        cancelScheduledPing();
        releasePingWait(false);
    }
}
