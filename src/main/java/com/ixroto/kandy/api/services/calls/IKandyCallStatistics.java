package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.chat.media.JsonSerializable;
import com.ixroto.kandy.calls.service.StatisticRecord;

import java.util.List;

/**
 * RTP statistics for one call, as handed to the getRTPStatistics listener. The getIterval counters
 * cover only the current interval, while the other packet and byte counts are totals, all held as
 * int. The raw data stays available next to the parsed StatisticRecord list, and the whole object
 * is JsonSerializable.
 */
public interface IKandyCallStatistics extends JsonSerializable {

    /**
     * Get RTP statistic data in raw format
     * @return RTP statistic raw format
     */
    public String getRawData();


    /**
     * Get RTP statistic data
     * @return list of the sampled statistics
     */
    public List<StatisticRecord> getAllStatistics();


    /**
     * Voice quality measured by MOS (Mean Opinion Score)
     * @return MOS score
     */
    public float getMOS();

    /**
     * Average latency
     * @return packet latency
     */
    public int getAverageLatency();

    /**
     * Weighted average latency
     * @return weighted packet latency
     */
    public int getWeightedAverageLatency();

    /**
     * Average jitter
     * @return packet jitter
     */
    public int getJitter();

    /**
     * Weighted average jitter
     * @return weighted packet jitter
     */
    public int getWeightedAverageJitter();

    /**
     * Total packets received
     * @return  total number of RTP packets received
     */
    int getReceivedPackets();

    /**
     * Total packets lost
     * @return  total number of RTP packets that were lost
     */
    int getReceivedPacketsLost();

    /**
     * Packets received in the current interval
     * @return  interval total number of RTP packets received
     */
    int getItervalReceivedPackets();

    /**
     * Packets lost in the current interval
     * @return  interval total number of RTP packets lost
     */
    int getItervalReceivedPacketsLost();

    /**
     * Total bytes received
     * @return total received bytes
     */
    int getReceivedBytes();

    /**
     * Total sent bytes
     * @return total sent bytes
     */
    int getSentBytes();

    /**
     * Local IP address on which socket was bind
     * @return  local IP address
     */
    public String getLocalClientIP();

    /**
     * Remote IP to which socket was connect
     * @return remote IP address
     */
    public String getRemoteClientIP();
}
