/*
 * Receives the call statistics report as an array of CallStatistic entries.
 */
package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.impl.services.call.CallStatistic;

/**
 * Receives the RTP statistics asked for with CallInterface.getRTPStatistics.
 */
public interface RTPStatisticsHandler {

	void onReportReceived(CallStatistic[] callStatistics);
}
