/*
 * Receives the result of a statistics request as raw WebRTC StatsReport entries.
 */
package com.ixroto.mobile.core.WebRTC;

import org.webrtc.StatsReport;

/**
 * Receives the statistics asked for with WebRTCCall.getRTPStatistics.
 */
public interface WebRTCStatisticsHandler {

    void onReportReceived(StatsReport[] reports);
}
