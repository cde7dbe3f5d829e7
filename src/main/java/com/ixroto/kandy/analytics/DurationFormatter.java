/*
 * Measures elapsed time against the system clock on every call and renders it as a clock string.
 */
package com.ixroto.kandy.analytics;

import java.util.Locale;

/**
 * Formats the time a call has lasted.
 */
public class DurationFormatter {

    /**
     * Returns the time elapsed from the given start (milliseconds since the epoch) until now, as
     * HH:MM:SS.
     */
    public static String format(long startTime) {
        // A start time in the future would give negative time, so it is clamped to zero, and
        // partial seconds are dropped.
        long seconds = Math.max(0, (System.currentTimeMillis() - startTime) / 1000);
        // Example: 3,725 s gives 01:02:05. Hours never wrap, so 90,000 s gives 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
