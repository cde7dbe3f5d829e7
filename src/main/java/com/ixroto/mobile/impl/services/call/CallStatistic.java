/*
 * Holds one WebRTC statistics report as public final fields (id, type, time and name/value pairs),
 * with a toString that prints the report on one line.
 */
package com.ixroto.mobile.impl.services.call;

import org.webrtc.StatsReport;

/**
 * One RTP statistics report of a call, copied from a WebRTC StatsReport.
 */
public class CallStatistic {

    public final String id;

    public final String type;

    /**
     * Time the report was taken, in milliseconds as WebRTC gives it.
     */
    public final double timestamp;

    /**
     * Stored as given, not copied, so later changes the caller makes to the array's elements show
     * here too.
     */
    public final StatsReport.Value[] values;

    public CallStatistic(String id, String type, double timestamp, StatsReport.Value[] values) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.values = values;
    }

    /**
     * For example "id: ssrc_1_recv, type: ssrc, timestamp: 1.0E12, values: [bytesReceived: 100, ]".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id: ").append(id)
                .append(", type: ").append(type)
                .append(", timestamp: ").append(timestamp)
                .append(", values: [");
        // A null array prints as "values: [] " rather than failing; every value, the last one
        // included, is followed by ", ".
        if (values != null) {
            for (StatsReport.Value value : values) {
                builder.append(value.name).append(": ").append(value.value).append(", ");
            }
        }
        builder.append("] ");
        return builder.toString();
    }
}
