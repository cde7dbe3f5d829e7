/*
 * Alarm scheduler set aside for socket pings. Its fixed action string keeps its alarms apart from
 * those of other schedulers.
 */
package com.ixroto.kandy.transport.watchdog;

import com.ixroto.kandy.alarm.AlarmScheduler;

/**
 * The scheduler of the web socket pings: an alarm scheduler on its own broadcast action.
 */
public class PingScheduler extends AlarmScheduler {

    private static final String ACTION = "com.ixroto.kandy.transport.watchdog.PING";

    public PingScheduler() {
        super(ACTION);
    }
}
