/*
 * Represents one call of the lower call layer behind the Kandy call API, and also receives that
 * layer's callbacks as its CallApplicationListener. Request methods such as accept, establish,
 * hold, mute or transfer store the caller's KandyCallResponseListener in a field for that
 * operation and forward the request. The matching succeed or failed callback calls that listener
 * once and clears the field. Accept and establish steps also send analytics reports about whatever
 * call CallManager holds as current, when analytics are enabled. Views, times and flags inherited
 * from AbstractCall are set by the constructors and the view setters, and are read by establish,
 * accept and hangup.
 */
package com.ixroto.kandy.call.impl;

import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.analytics.CallAnalyticsReport;
import com.ixroto.kandy.analytics.DurationFormatter;
import com.ixroto.kandy.analytics.ReportFactory;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyCallStatistics;
import com.ixroto.kandy.api.services.calls.KandyCallRTPStatisticsListener;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.call.spidr.service.impl.CallManager;
import com.ixroto.kandy.call.stats.AbstractCall;
import com.ixroto.kandy.call.stats.CallStatistics;
import com.ixroto.kandy.call.stats.CallWrapper;
import com.ixroto.kandy.calls.service.CallSession;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.services.call.RTPStatisticsHandler;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.services.call.AudioDevice;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.CallStatistic;

import java.util.ArrayList;
import java.util.Date;

/**
 * Fields such as callId, incoming, session, callState, missed, startedWithVideo, audioOnly,
 * startTime, endTime and the two video views are inherited from AbstractCall and are written
 * directly here.
 */
public class KandyCallImpl extends AbstractCall implements CallApplicationListener {

    private static final String TAG = KandyCallImpl.class.getSimpleName();

    /*
     * **************************************************
     * ******************* FIELDS ***********************
     * **************************************************
     */

    // For incoming or outgoing
    private CallInterface callInterface;

    // For incoming
    private IncomingCallInterface incomingCallInterface;

    // For outgoing
    private OutgoingCallInterface outgoingCallInterface;

    /**
     * Pending listeners, one per asynchronous operation. A request stores its listener, and the
     * matching callback calls it and sets it back to null. Starting the same operation again
     * before its callback arrives replaces the earlier listener, which is then never called.
     */
    private KandyCallResponseListener endCallListener;
    private KandyCallResponseListener holdCallListener;
    private KandyCallResponseListener unHoldCallListener;
    private KandyCallResponseListener videoStartListener;
    private KandyCallResponseListener videoStopListener;
    private KandyCallResponseListener muteCallListener;
    private KandyCallResponseListener unMuteCallListener;
    private KandyCallResponseListener acceptCallListener;
    private KandyCallResponseListener rejectCallListener;
    private KandyCallResponseListener ignoreCallListener;
    private KandyCallResponseListener establishCallListener;
    private KandyCallResponseListener transferCallListener;

    /**
     * Stays null until the first RTP report reaches a non-null statistics listener. Later reports
     * update this same object, and getStatistics returns it.
     */
    private CallStatistics statistics;


    /*
     * **************************************************
     * *************** CONSTRUCTORS *********************
     * **************************************************
     */

    /**
     * Constructor for the incoming call scenario
     */
    public KandyCallImpl(KandyRecord currentUser, IncomingCallInterface incomingCallInterface) {
        // AbstractCall init call
        initCall(currentUser);

        // Both fields refer to the same object. outgoingCallInterface stays null, so establish on
        // an incoming call fails with code 400.
        this.callInterface = incomingCallInterface;
        this.incomingCallInterface = incomingCallInterface;

        this.callId = incomingCallInterface.getCallId();
        this.incoming = true;
        // A new incoming call starts as ringing and awaiting the user's answer. It counts as
        // missed until accept clears that flag.
        this.session = CallSession.PENDING_USER_ANSWER;
        this.callState = KandyCallState.RINGING;
        this.missed = true;
        this.statistics = null;

        // The second argument is the PSTN flag; the third constructor passes the message's isPSTN
        // value in the same position.
        setTypeByCallee(currentUser, false);
    }

    /**
     * Constructor for the outgoing call scenario
     */
    public KandyCallImpl(KandyRecord currentUser, OutgoingCallInterface outgoingCallInterface,
                         KandyOutgingVoipCallOptions mediaState) {
        // AbstractCall init call
        initCall(currentUser);

        this.callInterface = outgoingCallInterface;
        this.outgoingCallInterface = outgoingCallInterface;

        // Only START_CALL_WITH_VIDEO sets startedWithVideo, and only AUDIO_ONLY_CALL sets
        // audioOnly. Any other option, including null, leaves both false, so establish then calls
        // establishCall(false).
        this.startedWithVideo = KandyOutgingVoipCallOptions.START_CALL_WITH_VIDEO.equals(mediaState);
        this.audioOnly = KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL.equals(mediaState);
        this.statistics = null;
    }

    /**
     * Constructor using a KandyIncomingCallMessage
     *
     * @param incomingCallMessage the incoming call message, which is needed to create the
     *                            KandyCall
     */
    public KandyCallImpl(KandyIncomingCallMessage incomingCallMessage) {
       // No call interface is attached and initCall is not run, so callInterface stays null. The
       // null-checked methods (hangup, getRTPStatistics, the video queries, switchCamera and the
       // view setters) are the ones that tolerate that.
       this.callee = incomingCallMessage.getSource();
       this.callId = incomingCallMessage.getCallId();
       // Starts in INITIAL, unlike the interface-based incoming constructor, which starts in
       // RINGING.
       this.callState = KandyCallState.INITIAL;
       this.startedWithVideo = incomingCallMessage.isVideo();
       this.incoming = true;
       this.statistics = null;
       setTypeByCallee(callee, incomingCallMessage.isPSTN());
    }

    /**
     * Send analytics report.
     *
     * @param currentCall the current call
     * @param clientAction the client action
     */
    public void sendAnalyticsReport(CallWrapper currentCall, CallAnalyticsReport.ClientAction clientAction) {
        // The report is built by ReportFactory from the given wrapper. Its outcome is only logged
        // and never reaches the code that triggered it.
        KandyLog.d(TAG, "prepareAndSendReportData:  ");

        CallAnalyticsReport report = ReportFactory.createFromCall(currentCall, clientAction);

        AnalyticsReporter.getInstance().sendAnalyticsReport(report, new KandyResponseListener() {

            @Override
            public void onRequestSucceded() {
                KandyLog.d(TAG, "prepareAndSendReportData:sendAnalyticsReport:onRequestSucceded:  ");
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.w(TAG, "prepareAndSendReportData:sendAnalyticsReport:onRequestFailed:  error: " + err
                        + " responseCode: " + responseCode);
            }
        });
    }

    @Override
    public void incomingCall(IncomingCallInterface callInterface) {
    }

    @Override
    public void accept(boolean isVideoEnabled, KandyCallResponseListener listener) {
        KandyLog.d(TAG, "accept: isVideoEnabled: " + isVideoEnabled + " callId: "
                + incomingCallInterface.getCallId());
        // Missed is cleared as soon as the user accepts, before the result is known, so a call
        // whose accept later fails is still not counted as missed.
        setMissed(false);

        this.acceptCallListener = listener;
        // Views stored earlier through the setters are handed to the call before acceptCall, so
        // they are already attached when the call is accepted.
        callInterface.setLocalVideoView(localVideoView);
        callInterface.setRemoteVideoView(remoteVideoView);
        incomingCallInterface.acceptCall(isVideoEnabled);

        // Send report data
        if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
            // The cast requires CallManager's current call to be a CallWrapper, otherwise it
            // throws ClassCastException. That call may be a different object from this one.
            CallWrapper currentCall = (CallWrapper) CallManager.getInstance().getCurrentCall();
            sendAnalyticsReport(currentCall, CallAnalyticsReport.ClientAction.ACCEPT_CALL);
        }

    }

    @Override
    public void acceptCallSucceed(IncomingCallInterface callInterface) {
        KandyLog.d(TAG, "acceptCallSucceed:  ");
        if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
            CallWrapper currentCall = (CallWrapper) CallManager.getInstance().getCurrentCall();
            sendAnalyticsReport(currentCall, CallAnalyticsReport.ClientAction.ACCEPT_CALL_SUCCESS);
        }

        // Clearing the field means a repeated success callback does not notify the caller twice.
        if (acceptCallListener != null) {
            acceptCallListener.onRequestSucceeded(this);
            acceptCallListener = null;
        }
    }

    @Override
    public void acceptCallFailed(IncomingCallInterface callInterface, MobileError error) {
        KandyLog.d(TAG, "acceptCallFailed:  ");
        if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
            CallWrapper currentCall = (CallWrapper) CallManager.getInstance().getCurrentCall();
            sendAnalyticsReport(currentCall, CallAnalyticsReport.ClientAction.ACCEPT_CALL_FAIL);

        }
        if (acceptCallListener != null) {
            // The failure passes null as the call, while the reject, ignore, hold and similar
            // failures pass this object.
            acceptCallListener.onRequestFailed(null, error.getErrorCode(), error.getErrorMessage());
            acceptCallListener = null;
        }
    }

    @Override
    public void reject(KandyCallResponseListener listener) {
        KandyLog.d(TAG, "reject: callId: " + incomingCallInterface.getCallId());
        // Both reject and ignore keep the call marked as missed; only accept clears the flag.
        setMissed(true);

        this.rejectCallListener = listener;
        incomingCallInterface.rejectCall();
    }

    @Override
    public void rejectCallSuccedded(IncomingCallInterface callInterface) {
        if (rejectCallListener != null) {
            rejectCallListener.onRequestSucceeded(this);
            rejectCallListener = null;
        }
    }

    @Override
    public void rejectCallFailed(IncomingCallInterface callInterface, MobileError error) {
        if (rejectCallListener != null) {
            rejectCallListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            rejectCallListener = null;
        }
    }

    @Override
    public void ignore(KandyCallResponseListener listener) {
        KandyLog.d(TAG, "ignore: callId: " + incomingCallInterface.getCallId());
        setMissed(true);

        this.ignoreCallListener = listener;
        incomingCallInterface.ignoreCall();
    }

    @Override
    public void ignoreSucceed(IncomingCallInterface callInterface) {
        if (ignoreCallListener != null) {
            ignoreCallListener.onRequestSucceeded(this);
            ignoreCallListener = null;
        }
    }

    @Override
    public void ignoreFailed(IncomingCallInterface callInterface, MobileError error) {
        if (ignoreCallListener != null) {
            ignoreCallListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            ignoreCallListener = null;
        }
    }

    @Override
    public void establish(KandyCallResponseListener listener) {
        KandyLog.d(TAG, "establish:  callId: "
                + (outgoingCallInterface != null ? outgoingCallInterface.getCallId() : null));

        // With no outgoing interface, the listener, if one is given, gets code 400 and the method
        // returns without sending anything.
        if (outgoingCallInterface == null) {
            KandyLog.e(TAG, "establish:  invalid OutgoingCallInterface");
            if (listener != null) {
                listener.onRequestFailed(null, 400, " invalid OutgoingCallInterface");
                return;
            }
        }

        // The establish report is sent before the video views are checked, so it goes out even
        // when establish then fails for a missing view.
        if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
            CallWrapper currentCall = (CallWrapper) CallManager.getInstance().getCurrentCall();
            sendAnalyticsReport(currentCall, CallAnalyticsReport.ClientAction.ESTABLISH_CALL);
        }

        // Both views are required only for a call started with video; audio and plain calls may
        // establish without them.
        if (startedWithVideo) {
            // Validate the video views
            if (localVideoView == null) {
                KandyLog.e(TAG, "establish:  invalid localVideoView");
                if (listener != null) {
                    listener.onRequestFailed(null, 400, " invalid localVideoView");
                    return;
                }
            }

            if (remoteVideoView == null) {
                KandyLog.e(TAG, "establish:  invalid remoteVideoView");
                if (listener != null) {
                    listener.onRequestFailed(null, 400, " invalid remoteVideoView");
                    return;
                }
            }
        }

        // The listener is stored only after all checks pass, so an early synchronous failure
        // leaves nothing pending for establishCallFailed.
        this.establishCallListener = listener;

        // set the view in the established call
        if (localVideoView != null) {
            outgoingCallInterface.setLocalVideoView(localVideoView);
        }
        if (remoteVideoView != null) {
            outgoingCallInterface.setRemoteVideoView(remoteVideoView);
        }

        // audioOnly takes precedence. AUDIO_ONLY_CALL calls establishAudioCall,
        // START_CALL_WITH_VIDEO calls establishCall(true), and any other option calls
        // establishCall(false).
        if (audioOnly) {
            outgoingCallInterface.establishAudioCall();
        } else {
            outgoingCallInterface.establishCall(startedWithVideo);
        }
    }

    @Override
    public void establishCallSucceeded(OutgoingCallInterface callInterface) {
        // On success the listener is told before the analytics report is sent, the reverse of the
        // order in establishCallFailed.
        if (establishCallListener != null) {
            establishCallListener.onRequestSucceeded(this);
            establishCallListener = null;
        }

        if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
            CallWrapper currentCall = (CallWrapper) CallManager.getInstance().getCurrentCall();
            sendAnalyticsReport(currentCall, CallAnalyticsReport.ClientAction.ESTABLISH_CALL_SUCCESS);
        }
    }

    @Override
    public void establishCallFailed(OutgoingCallInterface callInterface, MobileError error) {
        // Reported before the listener is told, since the listener's failure path disposes the current call.
        if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
            CallWrapper currentCall = (CallWrapper) CallManager.getInstance().getCurrentCall();
            sendAnalyticsReport(currentCall, CallAnalyticsReport.ClientAction.ESTABLISH_CALL_FAIL);
        }

        if (establishCallListener != null) {
            establishCallListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            establishCallListener = null;
        }
    }

    @Override
    public void endCallSucceeded(CallInterface callInterface) {
        if (endCallListener != null) {
            endCallListener.onRequestSucceeded(this);
            endCallListener = null;
        }
    }

    @Override
    public void endCallFailed(CallInterface callInterface, MobileError error) {
        if (endCallListener != null) {
            // Like acceptCallFailed, this passes null instead of this call.
            endCallListener.onRequestFailed(null, error.getErrorCode(), error.getErrorMessage());
            endCallListener = null;
        }

    }

    @Override
    public KandyCameraInfo getCameraForVideo() {
        // Position 1 maps to the front camera. 0 and every other value map to the back camera, so
        // for example 2 gives FACING_BACK.
        int currentCameraPosition = callInterface.getMediaState().captureDevicePosition;
        KandyCameraInfo cameraInfo;

        if (currentCameraPosition == 0) {
            cameraInfo = KandyCameraInfo.FACING_BACK;
        } else if (currentCameraPosition == 1) {
            cameraInfo = KandyCameraInfo.FACING_FRONT;
        } else {
            cameraInfo = KandyCameraInfo.FACING_BACK;
        }

        return cameraInfo;

    }

    @Override
    public void getRTPStatistics(final KandyCallRTPStatisticsListener listener) {
        if (callInterface != null) {
            KandyLog.d(TAG, "getRTPStatistics: on thread: " + Thread.currentThread().getName()
                    + " thread id: " + Thread.currentThread().getId());
            // The handler receives the lower layer's report. Thread names are logged both here and
            // on delivery so the requesting and delivering threads can be compared.
            RTPStatisticsHandler statisticsHandler = new RTPStatisticsHandler() {

                @Override
                public void onReportReceived(CallStatistic[] callStatistics) {
                    KandyLog.d(TAG, "getRTPStatistics:onReportReceived: on thread: " + Thread.currentThread().getName()
                            + " thread id: " + Thread.currentThread().getId());

                    // A null report is dropped, and the listener is not called for that request.
                    if (callStatistics == null) {
                        KandyLog.w(TAG, "onReportReceived:  callStatistics is null");
                        return;
                    }

                    StringBuffer sb = new StringBuffer();

                    for (CallStatistic statistic : callStatistics) {
                        sb.append(statistic.toString());
                    }

                    // Statistics are built and the listener called only when a listener was given.
                    // Without one, the report is only written to the log.
                    if (listener != null) {
                        // The first report creates the object and later reports update it in
                        // place, so the instance handed to the listener is the same one
                        // getStatistics returns.
                        if (statistics == null) {
                            statistics = CallStatistics.fromStatistics(callStatistics);
                        } else {
                            statistics.update(callStatistics);
                        }

                        listener.onKandyCallRTPStatisticsReceived(statistics);

                        sb.append("Avarage Call Latensy: " + statistics.getWeightedAverageLatency());
                        sb.append("Avarage Call Jitter: " + statistics.getWeightedAverageJitter());
                    }

                    KandyLog.d(TAG, "onReportReceived: statistics: " + sb);
                }
            };

            callInterface.getRTPStatistics(statisticsHandler);
        } else {
            KandyLog.d(TAG, "getRTPStatistics: mSpidrCall is null");
        }

    }

    /**
     * Error and audio-route callbacks are only logged; they do not complete any pending listener.
     */
    @Override
    public void errorReceived(MobileError error) {
        KandyLog.d(TAG, "errorReceived: error: " + error);
    }

    @Override
    public void errorReceived(CallInterface callInterface, MobileError error) {
        KandyLog.d(TAG, "errorReceived: callInterface: " + callInterface + " error: " + error);
    }

    @Override
    public void audioRouteChanged(AudioDevice audioDevice, MobileError mobileErr) {
        KandyLog.d(TAG, "audioRouteChanged:  AudioDevice: " + audioDevice + " MobileError: " + mobileErr);
    }

    @Override
    public void availableAudioRoutesChanged(ArrayList<AudioDevice> audioDeviceList) {
        KandyLog.d(TAG, "availableAudioRoutesChanged:  AudioDevice list: " + audioDeviceList);
    }

    /*
     * ******************************************************
     * ************** The following methods have
     * ******************* duration calculation
     * ******************************************************
     */

    @Override
    public void hangup(KandyCallResponseListener listener) {
        KandyLog.d(TAG, "hangup: callId: " + (callInterface != null ? callInterface.getCallId() : null));

        // Same guard as in establish: the listener, if given, gets code 400 and the method
        // returns.
        if (callInterface == null) {
            KandyLog.e(TAG, "establish:  invalid CallInterface");
            if (listener != null) {
                listener.onRequestFailed(null, 400, " invalid CallInterface");
                return;
            }
        }

        try {
            // Set call duration
            if (startTime != null && endTime == null) {
                setEndTime(new Date(System.currentTimeMillis()));
                setDuration(endTime.getTime() - startTime.getTime());
                setDurationString(DurationFormatter.format(startTime.getTime()));

                createActivityRecord();
            }

            // Success is reported to the listener as soon as endCall returns, not through
            // endCallSucceeded. A MobileException from endCall becomes code 501.
            callInterface.endCall();

            if (listener != null) {
                listener.onRequestSucceeded(this);
            }
        } catch (MobileException e) {
            KandyLog.e(TAG, "hangup:  " + e.getLocalizedMessage(), e);
            if (listener != null) {
                listener.onRequestFailed(null, 501, e.getLocalizedMessage());
            }
        }
    }

    /*
     * *************************************************
     * ************** The presenter methods *******************
     * *************************************************
     */
    @Override
    public boolean isReceivingVideo() {
        boolean isReceivingVideo;

        // Returns false when there is no call interface or it has no media state yet;
        // isSendingVideo follows the same rule for local video.
        if (callInterface != null && callInterface.getMediaState() != null) {
            isReceivingVideo = callInterface.getMediaState().remoteVideo;
        } else {
            KandyLog.w(TAG, "isReceivingVideo:  mSpidrCall == null OR mSpidrCall.getMediaState() == null");
            isReceivingVideo = false;
        }

        return isReceivingVideo;
    }

    @Override
    public boolean isSendingVideo() {
        boolean isSendingVideo;

        if (callInterface != null && callInterface.getMediaState() != null) {
            isSendingVideo = callInterface.getMediaState().localVideo;
        } else {
            KandyLog.w(TAG, "isSendingVideo:  mSpidrCall == null OR mSpidrCall.getMediaState() == null");
            isSendingVideo = false;
        }

        return isSendingVideo;
    }

    @Override
    public void startVideoSharing(KandyCallResponseListener listner) {
        KandyLog.d(TAG, "startVideoSharing: callId: " + callInterface.getCallId());
        // The start and stop callbacks resolve this listener with CallManager's current call
        // rather than this object.
        videoStartListener = listner;

        callInterface.videoStart();
    }


    @Override
    public void stopVideoSharing(KandyCallResponseListener listner) {
        KandyLog.d(TAG, "stopVideoSharing: callId: " + callInterface.getCallId());
        videoStopListener = listner;

        callInterface.videoStop();
        // After video stops, the current mute state is sent to the call again so that audio stays
        // as muted or unmuted as it was.
        if (isMute()) {
            callInterface.mute();
        } else {
            callInterface.unMute();
        }
    }

    @Override
    public void switchCamera(KandyCameraInfo camera) {
        KandyLog.d(TAG, "switchCamera: camera: " + camera);
        if (callInterface != null) {
            try {
                // Failures to switch are only logged; the caller gets no result either way.
                callInterface.switchCameraToPosition(camera.toValue());
            } catch (MobileException e) {
                KandyLog.e(TAG, "switchCamera:  " + e.getLocalizedMessage(), e);
            }
        }

    }

    @Override
    public void switchCamera(CallInterface.ImageSource imageSource) {
        KandyLog.d(TAG, "switchCamera: imageSource: " + imageSource);
        if (callInterface != null) {
            try {
                callInterface.switchCameraToPosition(imageSource);
            } catch (MobileException e) {
                KandyLog.e(TAG, "switchCamera:  " + e.getLocalizedMessage(), e);
            }
        }

    }

    @Override
    public void videoStartSucceed(CallInterface callInterface) {
        if (videoStartListener != null) {
            // The call passed to the listener is CallManager's current one, which may differ from
            // this object, unlike the hold and mute callbacks that pass this.
            IKandyCall currentCall = CallManager.getInstance().getCurrentCall();
            videoStartListener.onRequestSucceeded(currentCall);
            videoStartListener = null;
        }


    }

    @Override
    public void videoStartFailed(CallInterface callInterface, MobileError error) {
        if (videoStartListener != null) {
            IKandyCall currentCall = CallManager.getInstance().getCurrentCall();
            videoStartListener.onRequestFailed(currentCall, error.getErrorCode(), error
                    .getErrorMessage());
            videoStartListener = null;
        }
    }

    @Override
    public void videoStopSucceed(CallInterface callInterface) {
        if (videoStopListener != null) {
            IKandyCall currentCall = CallManager.getInstance().getCurrentCall();
            videoStopListener.onRequestSucceeded(currentCall);
            videoStopListener = null;
        }


    }

    @Override
    public void videoStopFailed(CallInterface callInterface, MobileError error) {
        if (videoStopListener != null) {
            IKandyCall currentCall = CallManager.getInstance().getCurrentCall();
            videoStopListener.onRequestFailed(currentCall, error.getErrorCode(), error
                    .getErrorMessage());
            videoStopListener = null;
        }


    }

    @Override
    public void hold(KandyCallResponseListener listner) {
        KandyLog.d(TAG, "hold: callId: " + callInterface.getCallId());
        // hold, unhold, mute, unmute and transfer each overwrite their listener field. Two holds
        // issued before the first completes therefore notify only the second listener.
        this.holdCallListener = listner;
        callInterface.holdCall();
    }

    @Override
    public void holdCallSucceed(CallInterface callInterface) {
        if (holdCallListener != null) {
            holdCallListener.onRequestSucceeded(this);
            holdCallListener = null;
        }
    }

    @Override
    public void holdCallFailed(CallInterface callInterface, MobileError error) {
        if (holdCallListener != null) {
            holdCallListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            holdCallListener = null;
        }
    }

    @Override
    public void unhold(KandyCallResponseListener listner) {
        KandyLog.d(TAG, "unHold: callId: " + callInterface.getCallId());
        this.unHoldCallListener = listner;
        callInterface.unHoldCall();
    }

    @Override
    public void unHoldCallSucceed(CallInterface callInterface) {
        if (unHoldCallListener != null) {
            unHoldCallListener.onRequestSucceeded(this);
            unHoldCallListener = null;
        }
    }

    @Override
    public void unHoldCallFailed(CallInterface callInterface, MobileError error) {
        if (unHoldCallListener != null) {
            unHoldCallListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            unHoldCallListener = null;
        }
    }

    @Override
    public void mute(KandyCallResponseListener listner) {
        KandyLog.d(TAG, "mute: callId: " + callInterface.getCallId());
        this.muteCallListener = listner;
        callInterface.mute();
    }

    @Override
    public void muteCallSucceed(CallInterface callInterface) {
        if (muteCallListener != null) {
            muteCallListener.onRequestSucceeded(this);
            muteCallListener = null;
        }
    }

    @Override
    public void muteCallFailed(CallInterface callInterface, MobileError error) {
        if (muteCallListener != null) {
            muteCallListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            muteCallListener = null;
        }
    }

    @Override
    public void unmute(KandyCallResponseListener listner) {
        KandyLog.d(TAG, "unmute: callId: " + callInterface.getCallId());
        this.unMuteCallListener = listner;
        callInterface.unMute();
    }

    @Override
    public void sendDTMF(char tone) {
        // Tones have no listener and no completion callback.
        KandyLog.d(TAG, "sendDTMF: tone: " + tone);
        callInterface.sendDTMF(tone);
    }

    @Override
    public void unMuteCallSucceed(CallInterface callInterface) {
        if (unMuteCallListener != null) {
            unMuteCallListener.onRequestSucceeded(this);
            unMuteCallListener = null;
        }
    }

    @Override
    public void unMuteCallFailed(CallInterface callInterface, MobileError error) {
        if (unMuteCallListener != null) {
            unMuteCallListener.onRequestFailed(this, error.getErrorCode(), error.getErrorMessage());
            unMuteCallListener = null;
        }
    }

    @Override
    public void transfer(String targetUserId, KandyCallResponseListener listner) {
        KandyLog.d(TAG, "transefer: callId: " + callInterface.getCallId());
        this.transferCallListener = listner;
        callInterface.transferCall(targetUserId);
    }

    @Override
    public void transferCallSucceed(CallInterface callInterface) {
        if (transferCallListener != null) {
            transferCallListener.onRequestSucceeded(this);
            transferCallListener = null;
        }
    }

    @Override
    public void transferCallFailed(CallInterface callInterface, MobileError error) {
        if (transferCallListener != null) {
            transferCallListener.onRequestFailed(this, error.getErrorCode(),
                    error.getErrorMessage());
            transferCallListener = null;
        }
    }

    /**
     * Media, join, progress and call-state notifications are ignored, so the callState field set
     * by the constructors is not updated here.
     */
    @Override
    public void mediaStatusChanged(CallInterface callInterface, MediaState mediaState) {
    }

    @Override
    public void joinSucceeded(CallInterface callInterface) {
    }

    @Override
    public void notifyCallProgressChange(CallInterface callInterface) {
    }

    @Override
    public void joinFailed(CallInterface callInterface, MobileError error) {
    }

    @Override
    public void callStatusChanged(CallInterface callInterface, CallState callState) {
    }

    /**
     * Returns null until an RTP report has been received with a listener attached.
     */
    public IKandyCallStatistics getStatistics() {
        return this.statistics;
    }

    @Override
    public boolean isMute() {
        return callInterface.isMute();
    }


    @Override
    public boolean canReceiveVideo() {
        return callInterface.canReceiveVideo();
    }

    @Override
    public boolean isOnHold() {
        // ON_DOUBLE_HOLD makes both this method and isOtherParticipantOnHold true. ON_HOLD makes
        // only this one true, and REMOTELY_HELD only the other.
        return CallState.Type.ON_HOLD.equals(callInterface.getCallState().getType())
                || CallState.Type.ON_DOUBLE_HOLD.equals(callInterface.getCallState().getType());
    }

    @Override
    public boolean isOtherParticipantOnHold() {
        return CallState.Type.REMOTELY_HELD.equals(callInterface.getCallState().getType())
                || CallState.Type.ON_DOUBLE_HOLD.equals(callInterface.getCallState().getType());
    }

    @Override
    public void setLocalVideoView(KandyView view) {
        // The view is stored for later use by accept or establish. If a call interface already
        // exists, it is applied to it immediately as well.
        super.setLocalVideoView(view);
        if (callInterface != null) { // reflect if already created the spidr call
            callInterface.setLocalVideoView(view);
        }
    }

    @Override
    public void setRemoteVideoView(KandyView view) {
        super.setRemoteVideoView(view);
        if (callInterface != null) { // reflect if already created the spidr call
            callInterface.setRemoteVideoView(view);
        }
    }
}
