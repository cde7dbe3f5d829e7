/*
 * Immutable holder for one statistics report: its id, timestamp, type and the engine's name-value
 * pairs, stored as passed in.
 */
package com.ixroto.kandy.calls.service;

import org.webrtc.StatsReport;

/**
 * One RTP statistics report of a call as received from the engine.
 */
public class StatisticRecord {

    private final String id;
    private final double timestamp;
    private final String type;
    private final StatsReport.Value[] values;

    public StatisticRecord(String id, double timestamp, String type, StatsReport.Value[] values) {
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        // The array reference is stored as given, so later changes to that array show through this
        // record.
        this.values = values;
    }
}
