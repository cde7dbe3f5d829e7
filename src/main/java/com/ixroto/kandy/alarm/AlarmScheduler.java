/*
 * Runs a caller's task repeatedly by two paths at once: an AlarmManager repeating alarm whose
 * broadcast, limited to this app's package, reaches the inner receiver, and a java.util.Timer on
 * its own thread. The constructor builds the pending intent for the given action and registers the
 * receiver, so each instance should end with destroy. schedule stores the task in a field the
 * receiver reads, then arms both the alarm and the timer; cancel stops both but leaves the
 * receiver registered, so schedule can be called again.
 */
package com.ixroto.kandy.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A ${@link Scheduler} implementation. Uses android's ${@link AlarmManager}
 *
 */
public class AlarmScheduler implements Scheduler {
    private static final String TAG = AlarmScheduler.class.getSimpleName();

    private AlarmManager alarmManager;

    private PendingIntent pendingIntent;

    /**
     * Inner-class instance, so it reads this scheduler's task field; registered in the constructor
     * and unregistered only by destroy.
     */
    private AlarmReceiver receiver = new AlarmReceiver();

    /**
     * Set by schedule and run by the receiver on each alarm broadcast; null until the first
     * schedule.
     */
    private Runnable task;

    private Timer timer;

    public AlarmScheduler(String action) {
        this.alarmManager = (AlarmManager) Kandy.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);

        if(pendingIntent == null) {
            // Android 12+ requires a mutability flag; the broadcast stays inside this app.
            pendingIntent = PendingIntent.getBroadcast(Kandy.getApplicationContext(), 0,
                    new Intent(action).setPackage(Kandy.getApplicationContext().getPackageName()),
                    PendingIntent.FLAG_IMMUTABLE);
        }
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(action);

        // Android 13+ requires the export flag for a receiver of app broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Kandy.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            Kandy.getApplicationContext().registerReceiver(receiver, intentFilter);
        }
    }

    private void startTimer(final Runnable runnable, long interval) {
        // Cancels any previous timer first so repeated schedule calls leave a single timer
        // running. With interval 10000 the first run comes after 10 s and then every 10 s, with
        // fixed-rate catch-up if a run is delayed.
        cancelTimer();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                KandyLog.e(TAG, "AlarmScheduler: Timer scheduleAtFixedRate repeatsInterval = " + interval);
                runnable.run();
            }
        }, interval, interval);
    }

    private void cancelTimer(){
        KandyLog.d(TAG, "cancelTimer: ");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void cancel() {
        // Stops both repeat sources; the receiver stays registered and task stays set until
        // destroy or the next schedule.
        alarmManager.cancel(pendingIntent);
        cancelTimer();
    }

    @Override
    public void schedule(Runnable runnable, long repeatsInterval) {
        KandyLog.d(TAG, "schedule: runnanle: " + runnable + " repeatsInterval: " + repeatsInterval);
        // Stored before arming the alarm, because the first trigger time is now and the receiver
        // reads this field; the timer then runs the same task on its own after one full interval.
        task = runnable;
        /**
         * AlarmManager.ELAPSED_REALTIME_WAKEUP
         * AlarmSchedule Type Elapsed Realtime Wakeup with repeating time, using the SystemClock.elapsedRealtime()
         * as the time reference, in which a repeating alarm should be delivered.
         */
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 0, repeatsInterval, pendingIntent);
        startTimer(runnable, repeatsInterval);
    }

    @Override
    public void destroy() {
        if (receiver != null) {
            try {
                // Android throws IllegalArgumentException when the receiver is not registered, as
                // on a second destroy; it is only logged.
                Kandy.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e){
                KandyLog.e(TAG, "destroy:  " + e.getLocalizedMessage() , e);
            }
        }
    }

    public class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            KandyLog.d(TAG, "onReceive: context: " + context + " intent: " + intent);
            // Guards a broadcast that arrives with no task stored, such as one delivered before
            // schedule.
            if (task == null) {
                KandyLog.w(TAG, "TaskToRun is null. This can only occur after the process has died.");
                return;
            }
            task.run();
        }

    }

}
