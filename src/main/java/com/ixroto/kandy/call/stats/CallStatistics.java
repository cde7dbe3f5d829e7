/*
 * Turns successive snapshots of WebRTC call statistics into running audio quality figures for one
 * call. Each update scans the reports, keeps cumulative packet, byte, jitter, delay and address
 * values, and derives per-interval packet deltas from the previous snapshot. When new packets have
 * arrived, the interval loss ratio and the latency figures feed an R value, which is mapped to a
 * MOS score. Exponential averages of jitter, delay and MOS are then advanced, and toJson reports
 * the cumulative counts together with those averages. Interval values depend on the prior call, so
 * snapshots must be fed in time order.
 */
package com.ixroto.kandy.call.stats;

import com.ixroto.kandy.api.services.calls.IKandyCallStatistics;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.calls.service.StatisticRecord;
import com.ixroto.mobile.impl.services.call.CallStatistic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.StatsReport;

/**
 * Call statistics.
 *
 */
public class CallStatistics implements IKandyCallStatistics {
    private static final String logTag = CallStatistics.class.getSimpleName();
    /**
     * Cumulative packets received as of the last snapshot that showed growth; the next snapshot's
     * count minus this gives the interval count.
     */
    private int receivedPackets = 0;
    private String rawData;
    private int receivedPacketsLost = 0;
    /**
     * Deltas since the previous update; both feed the loss ratio in updateMos.
     */
    private int intervalReceivedPackets = 0;
    private int intervalReceivedPacketsLost = 0;
    private int sentPackets = 0;
    private int jitter = 0;
    private int averageLatency = 0;
    private int receivedBytes = 0;
    private int sentBytes = 0;
    private int weightedAverageJitter = 0;
    private int weightedAverageLatency = 0;
    /**
     * mos is the score for the latest interval with new packets; averageMos is its smoothed
     * running value, which is what toJson reports.
     */
    private float mos = 0;
    private float averageMos = 0;
    private float packetLossPercentage;
    private String localClientIp;
    private String remoteClientIp;
    private List<StatisticRecord> statistics = new ArrayList<StatisticRecord>();
    /**
     * Only calculateRValue synchronizes on this object in this class.
     */
    private Object lock = new Object();

    /**
     * CallStatistics - constructor.
     */
    public CallStatistics() {
        super();
        averageMos = 0.0f;
        mos = 0.0f;
        packetLossPercentage = 0.0f;
    }

    /**
     * Creates call statistics from the given stats container.
     *
     * @param kandyNativeCallStatContainer stats container from core.
     * @return call statistics
     */
    public static CallStatistics fromStatistics(CallStatistic[] kandyNativeCallStatContainer) {
        // A fresh instance has zero cumulative counts, so after this single update the interval
        // counts equal the full counts and each weighted average equals its first sample.
        CallStatistics callStats = new CallStatistics();
        callStats.update(kandyNativeCallStatContainer);
        return callStats;
    }

    /**
     * updateWeightedAverages.
     *
     */
    private void updateWeightedAverages() {
        // Exponential average giving the new sample weight 0.1, truncated to int; a zero average
        // counts as unset and takes the sample as is. Example: average 40 and jitter 60 give 36 +
        // 6 = 42.
        weightedAverageJitter =
                (int) (weightedAverageJitter == 0 ? jitter : weightedAverageJitter * 0.9 + jitter
                                * 0.1);
        weightedAverageLatency =
                (int) (weightedAverageLatency == 0 ? averageLatency : weightedAverageLatency * 0.9
                        + averageLatency * 0.1);
        // Same smoothing for MOS, kept as float so nothing is truncated.
        if (averageMos == 0) {
            averageMos = mos;
        } else {
            averageMos = (float) (averageMos * 0.9 + mos * 0.1);
        }
    }

    /**
     * updateMOS.
     *
     */
    private void updateMos() {
        // Both early branches hinge on a zero received count, which would divide by zero below;
        // they only log, leaving mos and the loss ratio at their earlier values.
        if (intervalReceivedPackets == 0 && intervalReceivedPacketsLost == 0) {
            KandyLog.d(logTag, "updateMOS:  no packeges received or lost no reason to calculate");
        } else if (intervalReceivedPackets == 0) {
            KandyLog.d(logTag, "updateMOS:  no packeges received no reason to calculate");
        } else {
            // The ratio is lost over received, not over the total, so it can pass 1 when more
            // packets are lost than received, hence the cap. Example: 5 lost and 100 received give
            // 0.05.
            packetLossPercentage = (float) intervalReceivedPacketsLost / intervalReceivedPackets;
            if (packetLossPercentage > 1) {
                KandyLog.d(logTag,
                        "calculateMOS:  mPacketLossPercentage > 1 changed to mPacketLossPercentage = 1");
                packetLossPercentage = 1;
            }
            calculateMos();
        }
    }

    /**
     * calculateMOS.
     *
     */
    private void calculateMos() {
        float rValue = calculateRValue();
        // Cubic mapping from R to MOS. Example: R 88.2 gives 1 + 3.087 + about 0.205, roughly
        // 4.29.
        float originalMos = (float) (1 + 0.035 * rValue + 0.000007 * rValue * (rValue - 60)
                * (100 - rValue));
        float returnMos = originalMos;
        // A result above 5 is outside the MOS scale and is replaced by 1, with only a log entry.
        if (originalMos > 5) {
            KandyLog.d(
                    logTag,
                    "calcMOS: Problematic MOS, changing it to 1. OriginalMOS - " + originalMos
                            + ", RValue - " + rValue + ", packetLossPercentage - "
                            + String.format("%3f", packetLossPercentage) + ", avarageLatency - "
                            + averageLatency + ", jitter - " + jitter);
            returnMos = 1;
        }
        mos = returnMos;
    }

    /**
     * Calculate R value.
     *
     */
    private float calculateRValue() {
        synchronized (lock) {
            // Jitter counts twice, plus a fixed 10 ms. Example: delay 100 and jitter 20 give 150.
            float effectiveLatency = averageLatency + jitter * 2 + 10;
            float rValue;
            float r = 0.0f;
            // Below 160 each 40 ms costs one point; from 160 on, each 10 ms beyond 120 costs one.
            // Example: 150 gives 93.2 - 3.75 = 89.45, and 200 gives 93.2 - 8 = 85.2.
            if (effectiveLatency < 160) {
                r = (float) (93.2 - (effectiveLatency / 40));
            } else {
                r = (float) (93.2 - ((effectiveLatency - 120) / 10));
            }
            // The clamp is applied before the loss penalty, so the returned value can still drop
            // below 0, down to -25 at full loss.
            if (r < 0) {
                r = 0;
            }
            // Loss costs up to 25 points; a ratio of 0.05 takes 89.45 to 88.2.
            rValue = r - packetLossPercentage * 25;
            return rValue;
        }
    }

    /**
     * Updates the statistics from the given stats container.
     *
     * @param statistics stats container from core.
     */
    public void update(CallStatistic[] statistics) {
        // isNewData starts true, so a snapshot with no packetsReceived value still recomputes MOS
        // from the previous interval counts.
        boolean foundAudioOutputLevel = false;
        StringBuffer temporryRrawData = new StringBuffer();
        boolean isNewData = true;
        for (CallStatistic stat : statistics) {
            temporryRrawData.append(stat.toString());
            // Records are appended on every call and this class never removes them, so the list
            // holds every report of every snapshot.
            this.statistics.add(new StatisticRecord(
                    stat.id, stat.timestamp, stat.type, stat.values));
            // Receive reports are read until one carrying audioOutputLevel is found. The flag only
            // stops later reports, so the rest of that report's values are still read, and receive
            // reports before it are read too, each overwriting the same fields.
            if (stat.id.startsWith("ssrc") && stat.id.endsWith("recv") && !foundAudioOutputLevel) {
                KandyLog.d(logTag, "update:  found ssrc_XXXXXXXXX_recv");
                for (StatsReport.Value val : stat.values) {
                    if (val.name.equals("audioOutputLevel")) {
                        foundAudioOutputLevel = true;
                        KandyLog.d(logTag,
                                "update:  found ssrc_XXXXXXXXX_recv with audioOutputLevel, what we need");
                    } else if (val.name.equals("packetsReceived")) {
                        // Integer.parseInt and Integer.valueOf throw NumberFormatException on text
                        // that is not a whole number or is beyond the int range, and the exception
                        // leaves update with only some fields changed.
                        intervalReceivedPackets = Integer.parseInt(val.value) - receivedPackets;
                        // A count that did not grow marks the snapshot as stale and keeps the old
                        // cumulative count, so the next delta is taken from the same base.
                        if (intervalReceivedPackets <= 0) {
                            isNewData = false;
                            KandyLog.d(logTag, "update:  no packet Received");
                        } else {
                            receivedPackets = Integer.parseInt(val.value);
                        }
                    } else if (val.name.equals("packetsLost")) {
                        // Unlike the received count, the lost count is taken over on every
                        // snapshot, even one without growth.
                        intervalReceivedPacketsLost = Integer.parseInt(val.value)
                                - receivedPacketsLost;
                        receivedPacketsLost = Integer.valueOf(val.value);
                    } else if (val.name.equals("googJitterBufferMs")) {
                        jitter = Integer.valueOf(val.value);
                    } else if (val.name.equals("googCurrentDelayMs")) {
                        averageLatency = Integer.valueOf(val.value);
                    }
                }
            }
            // Send totals and addresses come only from the connection report with this exact id
            // and type; when none is present, these fields keep their earlier values.
            if (stat.id.equals("Conn-audio-1-0") && stat.type.equals("googCandidatePair")) {
                for (StatsReport.Value val : stat.values) {
                    if (val.name.equals("packetsSent")) {
                        sentPackets = Integer.parseInt(val.value);
                    } else if (val.name.equals("bytesSent")) {
                        sentBytes = Integer.valueOf(val.value);
                    } else if (val.name.equals("bytesReceived")) {
                        receivedBytes = Integer.valueOf(val.value);
                    } else if (val.name.equals("googLocalAddress")) {
                        localClientIp = val.value.split(":")[0];
                    } else if (val.name.equals("googRemoteAddress")) {
                        remoteClientIp = val.value.split(":")[0];
                    }
                }
            }
        }
        // Raw text is replaced, not appended, so it reflects only the latest snapshot.
        rawData = temporryRrawData.toString();
        if (isNewData) {
            updateMos();
        }
        // Runs even for a stale snapshot, so the averages keep moving toward the last jitter,
        // delay and MOS values.
        updateWeightedAverages();
    }

    /*
     * @see com.ixroto.kandy.api.services.calls.IKandyCallStatistics#
     * getAllStatistics()
     */
    @Override
    public List<StatisticRecord> getAllStatistics() {
        // Returns the field itself, so the caller sees later additions to the list.
        return this.statistics;
    }

    /*
     * @see
     * com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getAverageLatency
     * ()
     */
    @Override
    public int getAverageLatency() {
        return averageLatency;
    }

    /*
     * @see
     * com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getItervalReceivedPackets
     * ()
     */
    @Override
    public int getItervalReceivedPackets() {
        return intervalReceivedPackets;
    }

    /*
     * @see
     * com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getItervalReceivedPacketsLost
     * ()
     */
    @Override
    public int getItervalReceivedPacketsLost() {
        return intervalReceivedPacketsLost;
    }

    /*
     * @see com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getJitter()
     */
    @Override
    public int getJitter() {
        return jitter;
    }

    /*
     * @see
     * com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getLocalClientIP()
     */
    @Override
    public String getLocalClientIP() {
        return localClientIp;
    }

    /*
     * @see com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getMOS()
     */
    @Override
    public float getMOS() {
        // The latest interval score; toJson uses averageMos instead.
        return mos;
    }

    /*
     * @see com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getRawData()
     */
    @Override
    public String getRawData() {
        return rawData;
    }

    /*
     * @see
     * com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getReceivedBytes()
     */
    @Override
    public int getReceivedBytes() {
        return receivedBytes;
    }

    /*
     * @see
     * com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getReceivedPackets()
     */
    @Override
    public int getReceivedPackets() {
        return receivedPackets;
    }

    /*
     * @see
     * com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getReceivedPacketsLost
     * ()
     */
    @Override
    public int getReceivedPacketsLost() {
        return receivedPacketsLost;
    }

    /*
     * @see
     * com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getRemoteClientIP
     * ()
     */
    @Override
    public String getRemoteClientIP() {
        return remoteClientIp;
    }

    /*
     * @see com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getSentBytes()
     */
    @Override
    public int getSentBytes() {
        return sentBytes;
    }

    /*
     * @see
     * com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getWeightedAverageJitter
     * ()
     */
    @Override
    public int getWeightedAverageJitter() {
        return weightedAverageJitter;
    }

    /*
     * @see
     * com.ixroto.kandy.api.services.calls.IKandyCallStatistics#getWeightedAverageLatency
     * ()
     */
    @Override
    public int getWeightedAverageLatency() {
        return weightedAverageLatency;
    }

    /*
     * @see com.ixroto.kandy.api.services.calls.IKandyCallStatistics#toJson()
     */
    @Override
    public JSONObject toJson() {
        JSONObject audio = new JSONObject();

        // Each key is put in its own try block, so a failure on one is logged and the remaining
        // keys are still written.
        try {
            audio.put("packets_lost", this.receivedPacketsLost);
        } catch (JSONException e) {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            audio.put("packets_received", this.receivedPackets);
        } catch (JSONException e) {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            audio.put("packets_sent", this.sentPackets);
        } catch (JSONException e) {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            // The delay and jitter keys carry the weighted averages, not the latest values.
            audio.put("call_delay_ms", this.weightedAverageLatency);
        } catch (JSONException e) {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            audio.put("jitter_buffer_ms", this.weightedAverageJitter);
        } catch (JSONException e) {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            audio.put("bytes_received", this.receivedBytes);
        } catch (JSONException e) {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            audio.put("bytes_sent", this.sentBytes);
        } catch (JSONException e) {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            audio.put("average_call_mos", this.averageMos);
        } catch (JSONException e) {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            audio.put("local_client_ip", this.localClientIp);
        } catch (JSONException e) {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            audio.put("remote_client_ip", this.remoteClientIp);
        } catch (JSONException e) {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }
        JSONObject stats = new JSONObject();
        // No video figures are gathered, so the video object is sent empty.
        JSONObject video = new JSONObject();
        try {
            stats.put("audio", audio);
        } catch (JSONException e) {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            stats.put("video", video);
        } catch (JSONException e) {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }
        return stats;
    }

    /*
     * @see com.ixroto.kandy.api.services.calls.IKandyCallStatistics#initFromJson(org.json.JSONObject)
     */
    @Override
    public void initFromJson(JSONObject statisticsObject) {
    }
}
