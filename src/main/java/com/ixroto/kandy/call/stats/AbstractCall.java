/*
 * Holds the state of one call behind the incoming and outgoing call interfaces, and turns that
 * state into a call-history snapshot. Setup runs through initCall, which fixes the local party,
 * the single remote party and the INITIAL state. It then goes through setTypeByCallee, which may
 * replace the callee with a normalized phone-number record. Timing and outcome fields are filled
 * in through setters while the call runs. createActivityRecord copies them into a
 * CallActivityRecordImpl, which getCallActivityRecord hands out.
 */
package com.ixroto.kandy.call.stats;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.calls.service.CallActivityRecord;
import com.ixroto.kandy.calls.service.CallParty;
import com.ixroto.kandy.calls.service.CallSession;
import com.ixroto.kandy.calls.service.CallType;
import com.ixroto.kandy.engine.call.core.impl.CallPartyImpl;
import com.ixroto.mobile.api.utilities.Configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The class is abstract, so interface methods that are not defined here, such as hangup or accept,
 * must come from subclasses; this class supplies only the stored fields with their getters and
 * setters.
 */
public abstract class AbstractCall implements IKandyCall, IKandyIncomingCall, IKandyOutgoingCall {

    private static final String TAG = AbstractCall.class.getSimpleName();

    protected String callId;
    protected boolean missed;
    protected boolean forwarded;
    protected boolean transferred;
    protected KandyCallTerminationReason terminationReason;
    protected boolean videoCall;
    protected boolean incoming;
    protected boolean audioOnly;
    protected long duration;
    protected String via;
    /**
     * Kept apart from duration and never derived from it here; each is set by its own setter, and
     * both are copied unchanged into the activity record.
     */
    protected String durationString;
    protected Date startTime;
    protected Date endTime;
    protected boolean startedWithVideo;
    protected KandyView localVideoView;
    protected KandyView remoteVideoView;
    protected KandyRecord remoteRecord;
    /**
     * Set by initCall and possibly replaced by setTypeByCallee with a normalized record, so it can
     * differ from the record the call was created with.
     */
    protected KandyRecord callee;
    protected List<CallParty> parties;
    protected CallParty localParty;
    protected List<KandyRecord> callees;
    protected CallSession session;
    protected CallType callType;
    protected KandyCallState callState;

    /**
     * Null until createActivityRecord runs, so getCallActivityRecord returns null before then;
     * each later run replaces it with a fresh snapshot.
     */
    protected CallActivityRecordImpl activityRecord;

    public void setMissed(boolean missed) {
        this.missed = missed;
    }



    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }




    /**
     * Takes a snapshot, so later changes to this call's fields do not reach a record already
     * built. It must therefore run after start time, end time, duration and the missed, forwarded
     * and transferred flags are final. The callees list is handed over as the same reference. Call
     * id, call state and termination reason are not part of the record.
     */
    public void createActivityRecord() {
        KandyLog.d(TAG, "createActivityRecord: ");
        CallActivityRecordImpl kandyCallActivityRecord = new CallActivityRecordImpl();

        kandyCallActivityRecord.setTotalRecords(callees);
        kandyCallActivityRecord.setCalleeRecord(callee);
        kandyCallActivityRecord.setStartTime(startTime);
        kandyCallActivityRecord.setDuration(duration);
        kandyCallActivityRecord.setDurationString(durationString);
        kandyCallActivityRecord.setEndTime(endTime);
        kandyCallActivityRecord.setMissed(missed);
        kandyCallActivityRecord.setForwarded(forwarded);
        kandyCallActivityRecord.setTransferred(transferred);
        kandyCallActivityRecord.setIncomingCall(incoming);
        kandyCallActivityRecord.setVia(via);
        kandyCallActivityRecord.setCallType(callType);
        kandyCallActivityRecord.setStartedWithVideo(startedWithVideo);
        kandyCallActivityRecord.setAudioOnly(audioOnly);
        // The record counts a call as video if either flag is set: with videoCall false and
        // startedWithVideo true, the record's isVideoCall returns true while this call's
        // isVideoCall still returns false.
        kandyCallActivityRecord.setVideoCall(videoCall || startedWithVideo);

        KandyLog.d(TAG, "createActivityRecord: created: " + kandyCallActivityRecord);
        activityRecord = kandyCallActivityRecord;
    }


    public void setDuration(long duration) {
        this.duration = duration;

    }

    public void setCallState(KandyCallState callState) {
        this.callState = callState;
    }

    public void setTerminationReason(KandyCallTerminationReason terminationReason) {
        this.terminationReason = terminationReason;
    }


    /**
     * Must run before setTypeByCallee, since it assigns callee directly and would otherwise
     * overwrite the normalized record.
     */
    protected void initCall(KandyRecord callee) {
        KandyLog.d(TAG, "init: callee: " + callee);

        KandyRecord kandyRecord;

        try {
            kandyRecord = new KandyRecord(Configuration.getInstance().getUsername(), KandyRecordType.CONTACT);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
            // If the configured username is rejected, setup still continues, but the local party
            // wraps a null record.
            kandyRecord = null;
        }

        localParty = new CallPartyImpl(kandyRecord);
        this.callee = callee;

        // Holds exactly one party, the remote callee; the local party is kept apart in localParty.
        parties = new ArrayList<>(1);

        CallPartyImpl party = new CallPartyImpl(callee);
        parties.add(party);
        callState = KandyCallState.INITIAL;
    }

    /**
     * callee must be non-null because its URI is read. A URI containing "kandyIn", or a true
     * isGSMcall, selects type IN; the callee's user name is then normalized and a new record built
     * from it replaces this.callee. Any other case gives VOIP and leaves callee as it was.
     */
    protected void setTypeByCallee(KandyRecord callee, boolean isGSMcall) {
        KandyLog.d(TAG, "setTypeByCallee:  callee: " + callee + " isPSTNCall: " + isGSMcall);
        boolean destinationIsPhoneNumber = callee.getUri().contains("kandyIn")
                || isGSMcall;
        callType = CallType.VOIP;

        if (destinationIsPhoneNumber) {
            KandyLog.d(TAG, "setTypeByCallee:  isIncomingPSTNcall");
            callType = CallType.IN;

            try {
                String destination = KandyRecord.normalize(callee.getUserName());
                this.callee = new KandyRecord(destination);

            } catch (KandyIllegalArgumentException iae) {
                KandyLog.e(TAG, "setTypeByCallee:  " + iae.getLocalizedMessage(), iae);
            }

        } else {
            KandyLog.d(TAG, "setTypeByCallee:  isVOIPcall");
            callType = CallType.VOIP;
        }

    }



    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public CallActivityRecord getCallActivityRecord() {
        return activityRecord;
    }

    @Override
    public String getCallId() {
        return callId;
    }

    @Override
    public KandyCallState getCallState() {
        return callState;
    }

    @Override
    public CallType getCallType() {
        return callType;
    }

    @Override
    public KandyRecord getCallee() {
        return callee;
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
    public Date getEndTime() {
        return endTime;
    }

    @Override
    public KandyView getLocalVideoView() {
        return localVideoView;
    }

    @Override
    public KandyView getRemoteVideoView() {
        return remoteVideoView;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public KandyCallTerminationReason getTerminationReason() {
        return terminationReason;
    }

    @Override
    public String getVia() {
        return via;
    }

    @Override
    public boolean isAudioOnlyCall() {
        return audioOnly;
    }

    @Override
    public boolean isCallStartedWithVideo() {
        return startedWithVideo;
    }

    @Override
    public boolean isIncomingCall() {
        return incoming;
    }

    @Override
    public boolean isVideoCall() {
        return videoCall;
    }

    @Override
    public void setLocalVideoView(KandyView view) {
        localVideoView = view;

    }

    @Override
    public void setRemoteVideoView(KandyView view) {
        remoteVideoView = view;
    }

}
