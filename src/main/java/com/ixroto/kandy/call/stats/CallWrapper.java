/*
 * Gives callers one stable call object whose underlying call can be swapped. It starts around
 * either a push-notified call or an engine call, and setCall later puts an engine call in place.
 * Every interface method forwards to whichever call is current at that moment, so results can
 * change once setCall has run. The fromCallEngine and pendingReplace flags track that swap, and
 * the label set by setLabel is what getUniqueId returns.
 */
package com.ixroto.kandy.call.stats;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallRTPStatisticsListener;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.calls.service.CallActivityRecord;
import com.ixroto.kandy.calls.service.CallType;
import com.ixroto.kandy.call.impl.KandyCallImpl;
import com.ixroto.kandy.call.push.PushCall;
import com.ixroto.mobile.api.services.call.CallInterface;

import java.util.Date;

/**
 * Implements both the incoming and outgoing interfaces so either kind of call can be held. The
 * direction-specific methods cast the wrapped call and throw ClassCastException if it does not
 * implement the interface they need.
 */
public class CallWrapper implements IKandyIncomingCall, IKandyOutgoingCall {

    private static final String TAG = CallWrapper.class.getSimpleName();
    /**
     * False while the wrapped call is a PushCall; true once an engine call is in place, whether it
     * was given to the constructor or to setCall.
     */
    private boolean fromCallEngine;
    /**
     * Set from outside through setPendingReplace; setCall and the engine-call constructor clear
     * it, and the push constructor leaves it at its default of false.
     */
    private boolean pendingReplace;
    /**
     * Not final: setCall replaces it, and each delegating method reads it when it runs, so each
     * one reaches whichever call is current.
     */
    private IKandyCall call;
    /**
     * Null until setLabel runs, so getUniqueId returns null before then.
     */
    private String label;

    public CallWrapper(PushCall call) {
        this.call = call;
        fromCallEngine = false;
    }

    public CallWrapper(KandyCallImpl call) {
        this.call = call;
        pendingReplace = false;
        fromCallEngine = true;
    }

    /**
     * Returns the current wrapped call, which is a PushCall if the wrapper was built from one and
     * setCall has not yet run.
     */
    public IKandyCall getCall() {
        return call;
    }

    /**
     * The wrapper keeps its identity while its contents change, so anyone holding this wrapper
     * reaches the new engine call from now on. call must be non-null, since its callee is read for
     * the log line.
     */
    public void setCall(KandyCallImpl call) {
        KandyLog.d(TAG, "setCall:  " + call.getCallee());
        this.call = call;
        fromCallEngine = true;
        pendingReplace = false;

    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPendingReplace(boolean pendingReplace) {
        this.pendingReplace = pendingReplace;
    }

    @Override
    public void accept(boolean receiveVideoIfOffered, KandyCallResponseListener listener) {
        ((IKandyIncomingCall) call).accept(receiveVideoIfOffered, listener);
    }

    /**
     * Returns the label from setLabel rather than the call id, so it stays the same when setCall
     * swaps the underlying call.
     */
    public String getUniqueId() {
        return label;
    }

    public boolean isPendingReplace() {
        return pendingReplace;
    }

    @Override
    public boolean canReceiveVideo() {
        return call.canReceiveVideo();
    }

    public boolean isFromCallEngine() {
        return fromCallEngine;
    }

    /**
     * A push call has no engine call id until the engine call replaces it.
     */
    public boolean isSpidrCallIdUnavailable() {
        return !fromCallEngine;
    }

    @Override
    public void establish(KandyCallResponseListener kandyCallResponseListener) {
        ((IKandyOutgoingCall) call).establish(kandyCallResponseListener);
    }

    @Override
    public CallActivityRecord getCallActivityRecord() {
        return call.getCallActivityRecord();
    }

    /**
     * Read from whichever call is current, so the value may change after setCall swaps in the
     * engine call.
     */
    @Override
    public String getCallId() {
        return call.getCallId();
    }

    @Override
    public KandyCallState getCallState() {
        return call.getCallState();
    }

    @Override
    public CallType getCallType() {
        return call.getCallType();
    }

    @Override
    public KandyRecord getCallee() {
        return call.getCallee();
    }

    @Override
    public KandyCameraInfo getCameraForVideo() {
        return call.getCameraForVideo();
    }

    @Override
    public long getDuration() {
        return call.getDuration();
    }

    @Override
    public String getDurationString() {
        return call.getDurationString();
    }

    @Override
    public Date getEndTime() {
        return call.getEndTime();
    }

    @Override
    public KandyView getLocalVideoView() {
        return call.getLocalVideoView();
    }

    @Override
    public void getRTPStatistics(KandyCallRTPStatisticsListener listener) {
        call.getRTPStatistics(listener);
    }

    @Override
    public KandyView getRemoteVideoView() {
        return call.getRemoteVideoView();
    }

    @Override
    public Date getStartTime() {
        return call.getStartTime();
    }

    @Override
    public KandyCallTerminationReason getTerminationReason() {
        return call.getTerminationReason();
    }

    @Override
    public String getVia() {
        return call.getVia();
    }

    @Override
    public void hangup(KandyCallResponseListener responseListener) {
        call.hangup(responseListener);
    }

    @Override
    public void hold(KandyCallResponseListener responseListener) {
        call.hold(responseListener);
    }

    @Override
    public void ignore(KandyCallResponseListener responseListener) {
        ((IKandyIncomingCall) call).ignore(responseListener);

    }

    @Override
    public boolean isAudioOnlyCall() {
        return call.isAudioOnlyCall();
    }

    @Override
    public boolean isCallStartedWithVideo() {
        return call.isCallStartedWithVideo();
    }

    @Override
    public boolean isIncomingCall() {
        return call.isIncomingCall();
    }

    @Override
    public boolean isMute() {
        return call.isMute();
    }

    @Override
    public boolean isOnHold() {
        return call.isOnHold();
    }

    @Override
    public boolean isOtherParticipantOnHold() {
        return call.isOtherParticipantOnHold();
    }

    @Override
    public boolean isReceivingVideo() {
        return call.isReceivingVideo();
    }

    @Override
    public boolean isSendingVideo() {
        return call.isSendingVideo();
    }

    @Override
    public boolean isVideoCall() {
        return call.isVideoCall();
    }

    @Override
    public void mute(KandyCallResponseListener responseListener) {
        call.mute(responseListener);
    }

    @Override
    public void reject(KandyCallResponseListener responseListener) {
        ((IKandyIncomingCall) call).reject(responseListener);
    }

    @Override
    public void sendDTMF(char toneCode) {
        call.sendDTMF(toneCode);
    }

    @Override
    public void setLocalVideoView(KandyView kandyView) {
        call.setLocalVideoView(kandyView);
    }

    @Override
    public void setRemoteVideoView(KandyView kandyView) {
        call.setRemoteVideoView(kandyView);
    }

    @Override
    public void startVideoSharing(KandyCallResponseListener responseListener) {
        call.startVideoSharing(responseListener);
    }

    @Override
    public void stopVideoSharing(KandyCallResponseListener responseListener) {

        call.stopVideoSharing(responseListener);
    }

    @Override
    public void switchCamera(KandyCameraInfo kandyCameraInfo) {
        call.switchCamera(kandyCameraInfo);
    }

    @Override
    public void switchCamera(CallInterface.ImageSource imageSource) {
        call.switchCamera(imageSource);
    }

    @Override
    public void transfer(String callee, KandyCallResponseListener responseListener) {
        call.transfer(callee, responseListener);
    }

    @Override
    public void unhold(KandyCallResponseListener responseListener) {
        call.unhold(responseListener);
    }

    @Override
    public void unmute(KandyCallResponseListener responseListener) {
        call.unmute(responseListener);
    }

}
