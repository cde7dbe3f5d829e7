/*
 * Single callback that carries a call's RTP statistics as an IKandyCallStatistics.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * Receives the RTP statistics of a call.
 */
public interface KandyCallRTPStatisticsListener {

    void onKandyCallRTPStatisticsReceived(IKandyCallStatistics statistics);
}
