package com.ixroto.kandy.calls.service;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.Date;
import java.util.List;

/**
 * The record of a finished call, as kept in the call history.
 */
public interface CallActivityRecord {

    /** The kandy records of all the callees of the call. */
    List<KandyRecord> getTotalRecords();

    KandyRecord getCalleeRecord();

    CallType getCallType();

    Date getStartTime();

    Date getEndTime();

    /** Duration of the call, in milliseconds. */
    long getDuration();

    /** Duration of time that the call was active, as text. */
    String getDurationString();

    String getVia();

    boolean isStartedWithVideo();

    boolean isAudioOnlyCall();

    boolean isIncomingCall();

    boolean isMissed();

    boolean isForwarded();

    boolean isTransferred();

    boolean isVideoCall();
}
