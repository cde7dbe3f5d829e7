package com.ixroto.kandy.call.stats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.calls.service.CallActivityRecord;
import com.ixroto.kandy.calls.service.CallType;

import java.util.Date;
import java.util.List;

/**
 * <code>KandyCallActivityRecord</code> holds all the information that is related to the call
 * (origin, start time, end time, etc).
 */
public class CallActivityRecordImpl implements CallActivityRecord {

    /** Whether this is an audio only call. */
    protected boolean audioOnly;

    /**
     * Only audioOnly is protected. Subclasses can reach the other fields only through the setters.
     */
    private boolean incomingCall;
    /** The total kandy records of this call. */
    private List<KandyRecord> totalRecords;
    /** Callee information of the call. */
    private KandyRecord calleeRecord;
    /** Type of the call. */
    private CallType callType;
    /** Time when the call started. */
    private Date startTime;
    /** Time when the call ended. */
    private Date endTime;
    /** Duration of the call. */
    private long duration;
    /** Duration of time that the <code>call</code> was active */
    private String durationString;
    /** Via part of the call. */
    private String via;
    /** Whether the call was started with video. */
    private boolean startedWithVideo;
    /** Whether the call was missed. */
    private boolean missed;
    /** true if this call was forwarded false otherwise */
    private boolean forwarded;
    /** true if this call was transferred false otherwise */
    private boolean transferred;
    /** Whether this call is a video call. */
    private boolean videoCall;

    /**
     * Sets duration
     * 
     * @param duration
     */

    public void setDuration(long duration) {
        // Stored as given. Nothing ties it to startTime, endTime or durationString, so these can
        // disagree.
        this.duration = duration;
    }

    /**
     * Sets callee information
     * 
     * @param recipient
     */
    public void setCalleeRecord(KandyRecord recipient) {
        calleeRecord = recipient;
    }

    /**
     * Sets call type
     *
     * @param type
     */
    public void setCallType(CallType type) {
        callType = type;
    }

    /**
     * Sets duration of time that the <code>call</code> was active
     *
     * @param durationString
     */
    public void setDurationString(String durationString) {
        // Kept separately from the numeric duration. Neither one is derived from the other.
        this.durationString = durationString;
    }

    /**
     * Sets start time
     * 
     * @param startTime
     */
    public void setStartTime(Date startTime) {
        // The Date reference itself is stored, so later changes to the passed Date show up here.
        this.startTime = startTime;
    }

    /**
     * Sets kandy records
     *
     * @param kandyRecords
     */
    public void setTotalRecords(List<KandyRecord> kandyRecords) {
        // The list reference itself is stored, so later changes to the caller's list show up in
        // this record.
        this.totalRecords = kandyRecords;
    }

    /**
     * Whether the call was started with video.
     * 
     * @param startedWithVideo
     */
    public void setStartedWithVideo(boolean startedWithVideo) {
        this.startedWithVideo = startedWithVideo;
    }

    /**
     * Sets via part
     *
     * @param via
     */
    public void setVia(String via) {
        this.via = via;
    }

    /**
     * Sets end time
     *
     * @param endTime
     */
    public void setEndTime(Date endTime) {
        // The Date reference itself is stored, so later changes to the passed Date show up here.
        this.endTime = endTime;
    }

    /**
     * Sets audio only call
     *
     * @param audioOnly
     */
    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    /**
     * Sets incoming call
     *
     * @param incoming
     */
    public void setIncomingCall(boolean incoming) {
        incomingCall = incoming;
    }

    /**
     * Sets missed call
     *
     * @param missed
     */
    public void setMissed(boolean missed) {

        this.missed = missed;

    }

    /**
     * Sets forwarded call
     *
     * @param forwarded
     */
    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    /**
     * Sets transferred call
     *
     * @param transferred
     */
    public void setTransferred(boolean transferred) {
        this.transferred = transferred;
    }

    /**
     * Sets video call
     *
     * @param videoCall
     */
    public void setVideoCall(boolean videoCall) {
        // AbstractCall passes videoCall OR startedWithVideo, so this can be true for a call that
        // is no longer video.
        this.videoCall = videoCall;
    }


    @Override
    public List<KandyRecord> getTotalRecords() {
        return totalRecords;
    }

    @Override
    public KandyRecord getCalleeRecord() {
        return calleeRecord;
    }

    @Override
    public CallType getCallType() {
        return callType;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public Date getEndTime() {
        return endTime;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getDurationString() {
        return durationString;
    }

    @Override
    public String getVia() {
        return via;
    }

    @Override
    public boolean isStartedWithVideo() {
        return startedWithVideo;
    }

    @Override
    public boolean isAudioOnlyCall() {
        return audioOnly;
    }

    @Override
    public boolean isIncomingCall() {
        return incomingCall;
    }

    @Override
    public boolean isMissed() {
        return missed;
    }

    @Override
    public boolean isForwarded() {
        return forwarded;
    }

    @Override
    public boolean isTransferred() {
        return transferred;
    }

    @Override
    public boolean isVideoCall() {
        return videoCall;
    }

    @Override
    public String toString() {
        // Prints every field. Null dates, records and lists appear as the text null instead of
        // throwing.
        return "KandyCallActivityRecord [totalKandyRecords=" + this.totalRecords + ", calleeRecord="
                + this.calleeRecord + ", type=" + this.callType + ", startTime=" + this.startTime
                + ", endTime=" + this.endTime + ", duration=" + this.duration
                + ", durationString=" + this.durationString + ", via=" + this.via
                + ", isStartedWithVideo=" + this.startedWithVideo + ", isAudioOnlyCall="
                + this.audioOnly + ", isIncomingCall=" + this.incomingCall + ", isMissed="
                + this.missed + ", isForwarded=" + this.forwarded + ", isTransferred="
                + this.transferred + ", isVideoCall=" + this.videoCall + "]";
    }
}
