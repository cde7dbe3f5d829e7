package com.ixroto.kandy.network.service.manager;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyAnsweredByAnotherDeviceCallMessage;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.analytics.CallAnalyticsReport;
import com.ixroto.kandy.analytics.CallAnalyticsReport.ClientAction;
import com.ixroto.kandy.analytics.CallAnalyticsReport.ReportType;
import com.ixroto.kandy.analytics.ReportFactory;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.chat.media.PushType;
import com.ixroto.kandy.calls.internal.SdpListener;
import com.ixroto.kandy.calls.service.CallService2;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.RequestFactory.RequestType;
import com.ixroto.kandy.network.NetworkType;
import com.ixroto.kandy.call.push.PushCall;
import com.ixroto.kandy.call.spidr.service.impl.CallManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * Handles the communication between the call module and the application to
 * manage calls.
 * <p>Supplies all call-service-related information to the application.
 *
 */
public class CallServiceImpl implements KandyCallServiceNotificationListener, CallService2 {
    /**
     * This facade owns no call logic. The SPIDER module handles call control, video and most call
     * notifications. The KANDY module handles SDP, termination, call info, the enabled flag and
     * voicemail.
     */
    private static final String TAG = CallServiceImpl.class.getSimpleName();
    private static CallServiceImpl instance = null;
    /**
     * Built once in the constructor. getSettings() returns this same object, so a caller's
     * changes are seen by every other caller.
     */
    private KandyCallSettings callSettings;

    /**
     * Initialize CallService
     */
    private CallServiceImpl() {
        KandyLog.d(TAG, "initialize " + TAG);
        callSettings = new KandyCallSettings();
    }

    /**
     * Returns the CallService singleton instance
     *
     * @return CallService
     */
    public synchronized static CallServiceImpl getInstance() {
        if (instance == null) {
            instance = new CallServiceImpl();
        }
        return instance;
    }

    /**
     * Returns whether a call service is available or not.
     *
     * @return whether the call service is ready
     */
    @Override
    public boolean isInCall() {
        // The call state comes from SPIDER, while isInGSMCall() asks KANDY. The two can differ.
        return KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getCallService()
                .isInCall();
    }

    /**
     * Notify whether callService is Enabled or not.
     */
    @Override
    public boolean isInGSMCall() {
        return KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getCallService()
                .isInGSMCall();
    }

    /**
     * Sets a call notification listener. This mechanism allows your application
     * to receive call notifications from call service module.
     *
     * @see #removeNotificationListener
     */
    @Override
    public void registerNotificationListener(KandyCallServiceNotificationListener listener) {
        // Registered on both modules so the listener hears events from either.
        // unregisterNotificationListener must undo both.
        KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getCallService()
                .registerNotificationListener(listener);

        KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getCallService()
                .registerNotificationListener(listener);
    }

    /**
     * Removes a call notification listener from the service module. This method
     * stops the listener from receiving notifications related to call service.
     */
    @Override
    public void unregisterNotificationListener(KandyCallServiceNotificationListener listener) {
        // Mirrors registerNotificationListener: the listener is removed from both modules.
        KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getCallService()
                .unregisterNotificationListener(listener);

        KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getCallService()
                .unregisterNotificationListener(listener);

    }

    /**
     * Returns the set of configurations
     *
     * @return KandyCallSettings An object that includes some of the set calling configurations
     */
    @Override
    public KandyCallSettings getSettings() {
        return callSettings;
    }

    /**
     * Makes call to the <code>target</code>.
     */
    @Override
    public IKandyOutgoingCall createSIPTrunkCall(KandyRecord remoteRecord, KandyRecord target) {
        return KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getCallService()
                .createSIPTrunkCall(remoteRecord, target);
    }

    @Override
    public IKandyOutgoingCall createVoipCall(KandyRecord remoteRecord, KandyRecord target, KandyOutgingVoipCallOptions options) {
        return KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getCallService()
                .createVoipCall(remoteRecord, target, options);
    }

    @Override
    public IKandyOutgoingCall createPSTNCall(KandyRecord remoteRecord,
                                           String target,
                                           KandyOutgoingPSTNCallOptions pstnOptions) {
        return KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getCallService()
                .createPSTNCall(remoteRecord, target, pstnOptions);
    }

    /**
     * Set video call image orientation.
     *
     * @param orientation KandyVideoCallImageOrientation
     */
    @Override
    public void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation orientation) {
        KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getCallService()
                .rotateCameraOrientationToPosition(orientation);
    }

    /**
     * Request SDP from call network module
     *
     * @param callId    ID of the call we want SDP for
     * @param reportSid reported session id
     * @param listener  listener to notify success - on success SDP given in {@link SdpListener#onRequestSuccess(boolean, String)}
     */
    @Override
    public void forwardACK(String callId, String reportSid, SdpListener listener) {
        KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getCallService()
                .forwardACK(callId, reportSid, listener);
    }

    /**
     * Construct call that already was handle in another device call
     *
     * @param event KandyAnsweredByAnotherDeviceCallMessage that was handle on another device.
     */
    public void handleAnsweredByAnotherDevice(KandyAnsweredByAnotherDeviceCallMessage event) {
        // The cast throws ClassCastException if the SPIDER module returns anything but a
        // CallManager.
        CallManager spiderCallService = (CallManager) KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getCallService();
        spiderCallService.onCallAnsweredByOtherDevice(event);
    }

    /**
     * Disassociate a DID from the user
     *
     * @param callId   the DID to disassociate
     * @param listener callback listener to notify for success
     */
    @Override
    public void disassociateDID(String callId, KandyResponseListener listener) {
        KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getCallService()
                .disassociateDID(callId, listener);
    }

    /**
     * Each notification is forwarded by casting the module's call service to
     * KandyCallServiceNotificationListener. A module that does not implement it throws
     * ClassCastException.
     */
    @Override
    public void onIncomingCall(IKandyIncomingCall call) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance()
                .getNetworkModule(NetworkType.SPIDER).getCallService()).onIncomingCall(call);
    }

    @Override
    public void onCallStateChanged(KandyCallState newState, IKandyCall call) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance()
                .getNetworkModule(NetworkType.SPIDER).getCallService())
                .onCallStateChanged(newState, call);
    }

    @Override
    public void onMissedCall(KandyMissedCallMessage call) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance()
                .getNetworkModule(NetworkType.SPIDER).getCallService()).onMissedCall(call);
    }

    /**
     * Voicemail is forwarded to KANDY, unlike the other call notifications.
     */
    @Override
    public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage event) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance()
                .getNetworkModule(NetworkType.KANDY).getCallService()).onWaitingVoiceMailCall(event);
    }

    @Override
    public void onGSMCallIncoming(IKandyCall call, String number) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance()
                .getNetworkModule(NetworkType.SPIDER).getCallService()).onGSMCallIncoming(call, number);
    }

    @Override
    public void onGSMCallConnected(IKandyCall call, String number) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance()
                .getNetworkModule(NetworkType.SPIDER).getCallService()).onGSMCallConnected(call, number);
    }

    @Override
    public void onGSMCallDisconnected(IKandyCall call, String number) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance()
                .getNetworkModule(NetworkType.SPIDER).getCallService()).onGSMCallDisconnected(call, number);
    }

    @Override
    public void onVideoStateChanged(IKandyCall call, boolean receivingOther, boolean sendingSelf) {
        ((KandyCallServiceNotificationListener) KandyCore.getInstance()
                .getNetworkModule(NetworkType.SPIDER).getCallService())
                .onVideoStateChanged(call, receivingOther, sendingSelf);
    }

    /**
     * Send report about call event
     *
     * @param event        {@link com.ixroto.kandy.api.services.common.KandyIncomingCallMessage} that we use to report
     * @param clientAction ClientAction - event that we want to notify about
     */
    private void reportCallEvent(KandyIncomingCallMessage event, ClientAction clientAction) {
        // Fire-and-forget: neither outcome is passed to a caller, and a failure is only logged as
        // a warning.
        KandyLog.d(TAG, "prepareAndSendReportData:  ");

        CallAnalyticsReport kandyEvent =
                ReportFactory.createFromEvent(event,
                        ReportType.CALL,
                        clientAction);

        AnalyticsReporter.getInstance().sendAnalyticsReport(kandyEvent, new KandyResponseListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.w(TAG, "prepareAndSendReportData:sendAnalyticsReport:onRequestFailed:  error: " + err + " responseCode: " + responseCode);

            }

            @Override
            public void onRequestSucceded() {
                KandyLog.d(TAG, "prepareAndSendReportData:sendAnalyticsReport:onRequestSucceded:  ");

            }
        });
    }

    /**
     * Handle received call request -  check if forward request need is need and send it to forward if it need.
     *
     * @param event    KandyIncomingCallMessage representing the incoming event we should handle
     * @param listener callback listener to notify for success.
     */
    private void handleCall(KandyIncomingCallMessage event, KandyResponseListener listener) {

        // A new PushCall is built for every event, whether passive or active.
        PushCall kandyCall = new PushCall(event);

        if (event.getPushType() == PushType.PASSIVE_PUSH) {
            KandyLog.d(TAG, "handleCall:  We are in PASSIVE PUSH call with: " + kandyCall.getCallee());
            // In passive push the call is handed over without SDP, and the listener is never
            // called on this path.
            CallManager.getInstance().onPassiveIncomingCall(kandyCall);

        } else {
            // Active Push
            KandyLog.d(TAG, "handleCall:  We are in Active Push with: " + kandyCall.getCallee());
            // The call is registered with CallManager before any SDP is applied, whether the
            // SDP is in the payload or fetched.
            CallManager.getInstance().onActiveIncomingCall(kandyCall);

            String sdp = event.getSDP();

            // A null or empty SDP means it must be fetched. The listener's outcome is then decided
            // in forwardCallWithSdp's callbacks.
            if (TextUtils.isEmpty(sdp)) {
                //Need to request SDP
                forwardCallWithSdp(event, listener);
            } else {
                KandyLog.d(TAG, "handleCall:  we have SDP no need to forward call, SDP: " + sdp);
                try {
                    // SDP carried in the payload is always applied with isCrypto true.
                    CallManager.getInstance().receivePushNotification(true, event.getSDP());

                    if (listener != null) {
                        listener.onRequestSucceded();
                    }
                } catch (MobileException mobileException) {
                    KandyLog.e(TAG, "receivePushNotification MobileException: " + mobileException.getLocalizedMessage(), mobileException);

                    if (listener != null) {
                        // 501 reports a MobileException from applying SDP, here and in
                        // forwardCallWithSdp.
                        listener.onRequestFailed(501,
                                mobileException.getLocalizedMessage());
                    }
                }

            }
        }


    }

    /**
     * Request SDP and in success forward the call to spider call service
     *
     * @param event    KandyIncomingCallMessage representing the incoming event we should handle
     * @param listener callback listener to notify for success.
     */
    private void forwardCallWithSdp(KandyIncomingCallMessage event, final KandyResponseListener listener) {
        // The session id is looked up by the event source, as in PushCall.accept() where it is
        // looked up by the callee.
        String reportedSessionId = AnalyticsReporter.getInstance().getReportedSessionId(event.getSource());
        forwardACK(event.getCallId(), reportedSessionId, new SdpListener() {

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed: responseCode: " + responseCode + " err: " + err);
                if (listener != null) {
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onRequestSuccess(boolean isCrypto, String sdp) {
                KandyLog.d(TAG, "onRequestSuccess: SDP: " + sdp);

                CallManager spiderCallService = (CallManager) KandyCore.getInstance().getNetworkModule(NetworkType.SPIDER).getCallService();

                try {
                    // Uses the crypto flag from the SDP response, not the fixed true used for
                    // payload SDP.
                    spiderCallService.receivePushNotification(isCrypto, sdp);
                } catch (MobileException mobileException) {
                    KandyLog.e(TAG, "receivePushNotification MobileException: " + mobileException.getLocalizedMessage(), mobileException);

                    if (listener != null) {
                        listener.onRequestFailed(501,
                                mobileException.getLocalizedMessage());
                    }
                    // Returns early so the listener is not also told of success.
                    return;
                }

                if (listener != null) {
                    listener.onRequestSucceded();
                }

            }
        });
    }

    /**
     * Associate a DID with the user
     *
     * @param incomingCallId the DID to associate
     * @param listener       callback listener to notify for success.
     */
    @Override
    public void associateDID(String incomingCallId, KandyResponseListener listener) {
        KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getCallService().associateDID(incomingCallId, listener);
    }

    /**
     * Handle call notification from kandy push even or notify listener.
     *
     * @param event    KandyIncomingCallMessage representing the incoming event we should handle
     * @param listener callback listener to notify for success.
     */
    public void handleReceivedNotification(final KandyIncomingCallMessage event,
                                           final KandyResponseListener listener) {
        KandyLog.d(TAG, "handleReceivedNotification: incomingCall: " + event);

        // Connected with a user session type: report and handle at once. Otherwise log in again
        // with the stored user, then handle. Every failure goes to the listener as 1004.
        KandyConnectionState state = Kandy.getAccess().getConnectionState();
        String sessionType = RequestFactory.getSessionType(RequestType.USER);

        if (!state.equals(KandyConnectionState.CONNECTED) || TextUtils.isEmpty(sessionType)) {
            IKandyUser kandyUser = Kandy.getSession().getKandyUser();

            if (kandyUser != null) {
                try {
                    if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
                        //This is different incoming call we want to sendPushReceivedEvent
                        CallAnalyticsReport kandyEvent =
                                ReportFactory.createFromEvent(event,
                                        ReportType.CALL,
                                        ClientAction.PUSH_RECEIVED);

                        // While disconnected the PUSH_RECEIVED report is queued, not sent. It is
                        // flushed once login succeeds.
                        KandyCore.getInstance().getStatsCollector().getReportQueue().add(kandyEvent);
                    }

                    // A KandyIllegalArgumentException thrown anywhere in this try, including here,
                    // ends in the 1004 failure below.
                    KandyRecord kandyRecord = new KandyRecord(kandyUser.getUserId());
                    KandyLog.d(TAG, "handlePushNotification Application disconected try to connect");

                    String reportedSessionId = AnalyticsReporter.getInstance().getReportedSessionId
                            (event.getSource());
                    KandyCore.getInstance().getModules().getConnectService().reloginWithRecord(kandyRecord, kandyUser.getPassword(), reportedSessionId, new KandyLoginResponseListener() {
                        @Override
                        public void onLoginSucceeded() {
                            KandyLog.d(TAG, "handlePushNotification Login succeeded, forward push event");
                            // Flushed before handleCall, so the queued push-received report is
                            // sent ahead of anything the call produces.
                            KandyCore.getInstance().getStatsCollector().sendNextReport();
                            //Forward the push notification
                            handleCall(event, listener);

                        }

                        @Override
                        public void onRequestFailed(int responseCode, String err) {
                            KandyLog.e(TAG, "handlePushNotification Application is not connnected, push event cannot be handled");
                            if (listener != null) {
                                // The same 1004 code and message cover a failed login, an invalid
                                // user and a missing user, so callers cannot tell them apart.
                                listener.onRequestFailed(KandyErrorCodes.ERROR_NOT_CONNECTED, "Application is not connnected, push event cannot be handled");
                            }
                        }

                    });

                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e(TAG, "handlePushNotification Application is not connnected, push event cannot be handled");
                    if (listener != null) {
                        listener.onRequestFailed(KandyErrorCodes.ERROR_NOT_CONNECTED, "Application is not connnected, push event cannot be handled");
                    }

                }

            } else {
                KandyLog.e(TAG, "handlePushNotification Application is not connnected, push event cannot be handled");
                if (listener != null) {
                    listener.onRequestFailed(KandyErrorCodes.ERROR_NOT_CONNECTED, "Application is not connnected, push event cannot be handled");
                }

            }

        } else {

            // When connected, the report is sent straight away instead of queued.
            if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
                //This is different incoming call we want to sendPushReceivedEvent
                KandyLog.d(TAG, "handleReceivedNotification:  different incoming call will report push receivced event");
                reportCallEvent(event, ClientAction.PUSH_RECEIVED);
            }

            //Forward the push notification
            handleCall(event, listener);
        }


    }
}
