/*
 * Represents a call that exists only on the push path: either an incoming call built from a push
 * message, or an outgoing call whose setup is handed to CallManager. reject, ignore and hangup all
 * end in the private terminateCall, which records the reason, marks the call TERMINATED, reports
 * that to CallManager and then disposes the call there. accept only asks the core module's call
 * service to forward an acknowledgment for this callId, while establish picks the CallManager
 * creation method by callType. For outgoing PSTN calls, setPstnOptions must run before establish,
 * since nothing else fills those options.
 */
package com.ixroto.kandy.call.push;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyCallRTPStatisticsListener;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.calls.internal.SdpListener;
import com.ixroto.kandy.call.impl.KandyCallImpl;
import com.ixroto.kandy.call.spidr.service.impl.CallManager;

/**
 * Call created from a push notification, or for an outgoing call on the push path. Media, hold,
 * mute, DTMF and transfer are no-ops here: getters return false or null and listeners are never
 * called. Every termination goes through CallManager.
 */
public class PushCall extends KandyCallImpl {

    protected static final String TAG = PushCall.class.getSimpleName();

    /**
     * Stays null unless setPstnOptions is called; establish passes it as is to createPstnCallAsync
     * for PSTN calls.
     */
    private KandyOutgoingPSTNCallOptions pstnOptions;

    /**
     * Set only by the outgoing constructor; on a call built from a push message it stays null, and
     * establish hands that null to createVoipCallAsync.
     */
    private KandyOutgingVoipCallOptions voipOptions;

    public PushCall(KandyIncomingCallMessage event) {
        super(event);
    }

    /**
     * The callee record and options go to the super constructor, and remoteRecord is assigned
     * after super returns, so it holds from regardless of what the super constructor set.
     */
    public PushCall(KandyRecord from, KandyRecord to, KandyOutgingVoipCallOptions options) {
        super(to, null, options);
        this.remoteRecord = from;
        this.voipOptions = options;
    }

    /**
     * Sets the PSTN call options
     */
    public void setPstnOptions(KandyOutgoingPSTNCallOptions options) {
        this.pstnOptions = options;
    }

    @Override
    public void reject(final KandyCallResponseListener listener) {
        KandyLog.d(TAG, "reject: ");

        // Local termination waits for the service's success callback; on failure this code leaves
        // the call's state as it was and does not dispose it.
        CallServiceImpl.getInstance().rejectCall(this, new KandyCallResponseListener() {
            @Override
            public void onRequestFailed(IKandyCall call, int responseCode, String err) {
                KandyLog.e(TAG, "onRequestFailed:  responseCode: " + responseCode + " error: " + err);
                if (listener != null) {
                    listener.onRequestFailed(PushCall.this, responseCode, err);
                }
            }

            @Override
            public void onRequestSucceeded(IKandyCall call) {
                KandyLog.d(TAG, "onRequestSucceeded:  ");
                // Reject alone uses 9902; ignore and hangup share 9901 and differ only in message
                // text.
                KandyCallTerminationReason reason = new KandyCallTerminationReason(9902,
                        "Rejected by local user");
                // Terminated before the caller's listener runs, so that listener already sees a
                // TERMINATED, disposed call.
                terminateCall(reason);

                if (listener != null) {
                    listener.onRequestSucceeded(PushCall.this);
                }

            }
        });

    }

    @Override
    public void ignore(KandyCallResponseListener listener) {
        KandyLog.d(TAG, "ignore:  ");
        // Unlike reject, ignore sends no request; it terminates locally and reports success at
        // once whenever a listener is given.
        KandyCallTerminationReason reason = new KandyCallTerminationReason(9901,
                "Ended by local user");

        terminateCall(reason);

        if (listener != null) {
            listener.onRequestSucceeded(PushCall.this);
        }

    }

    @Override
    public void accept(boolean isVideoEnabled, final KandyCallResponseListener listener) {
        KandyLog.d(TAG, "accept: isVideoEnabled: " + isVideoEnabled + "\t" + this.callee);

        // The state moves to ANSWERING before the request goes out, and neither callback below
        // changes it.
        this.callState = KandyCallState.ANSWERING;
        String reportedSessionId = AnalyticsReporter.getInstance().getReportedSessionId(this.callee);
        // Only callId and the analytics session id are sent; neither callback uses the returned
        // isCrypto or sdp, and both report null as the call.
        KandyCore.getInstance().getModules().getCallService().forwardACK(callId, reportedSessionId, new
                SdpListener() {

                    @Override
                    public void onRequestSuccess(boolean isCrypto, String sdp) {
                        KandyLog.d(TAG, "accept: onRequestSuccess:  ");
                        if (listener != null) {
                            listener.onRequestSucceeded(null);
                        }
                    }

                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        KandyLog.e(TAG, "onRequestFailed:  " + err);
                        if (listener != null) {
                            listener.onRequestFailed(null, responseCode, err);
                        }
                    }
                });


    }

    @Override
    public boolean isMute() {
        //Not support the method
        return false;
    }

    @Override
    public void mute(KandyCallResponseListener listener) {
        //Not support the method
    }

    @Override
    public void unmute(KandyCallResponseListener listener) {
        //Not support the method
    }

    @Override
    public void sendDTMF(char tone) {
        //Not support the method
    }

    @Override
    public void hold(KandyCallResponseListener listener) {
        //Not support the method
    }

    @Override
    public void unhold(KandyCallResponseListener listener) {
        //Not support the method
    }

    @Override
    public boolean isReceivingVideo() {
        //Not support the method
        return false;
    }

    @Override
    public boolean isSendingVideo() {
        //Not support the method
        return false;
    }

    @Override
    public void startVideoSharing(KandyCallResponseListener listener) {
        //Not support the method
    }

    @Override
    public void stopVideoSharing(KandyCallResponseListener listener) {
        //Not support the method
    }

    @Override
    public boolean canReceiveVideo() {
        //Not support the method
        return false;
    }

    @Override
    public void switchCamera(KandyCameraInfo selectedCameraId) {
        //Not support the method
    }

    @Override
    public KandyCameraInfo getCameraForVideo() {
        //Not support the method
        return null;
    }

    @Override
    public void getRTPStatistics(KandyCallRTPStatisticsListener listener) {
        //Not support the method
    }

    @Override
    public void transfer(String transferTo, KandyCallResponseListener listener) {
        //Not support the method
    }

    @Override
    public boolean isOtherParticipantOnHold() {
        //Not support the method
        return false;
    }

    @Override
    public void hangup(KandyCallResponseListener listener) {
        KandyLog.d(TAG, "hangup:  ");
        KandyCallTerminationReason reason = new KandyCallTerminationReason(9901,
                "Reason not provided");

        // Same path as ignore: the reason code matches ignore's but the text differs, and success
        // is reported synchronously without any network request.
        terminateCall(reason);
        if (listener != null) {
            listener.onRequestSucceeded(this);
        }


    }

    private void terminateCall(KandyCallTerminationReason reason) {
        KandyLog.d(TAG, "handleCallTermination: callTerminationReason: " + reason);
        // Reason and state are set before CallManager is notified, so a listener that reads the
        // call inside onCallStateChanged sees TERMINATED and this reason; disposeCall runs only
        // after that notification.
        this.terminationReason = reason;
        this.callState = KandyCallState.TERMINATED;

        CallManager.getInstance().onCallStateChanged(KandyCallState.TERMINATED, this);
        CallManager.getInstance().disposeCall(this);

    }

    @Override
    public boolean isOnHold() {
        //Not support the method
        return false;
    }

    /**
     * Establishes through CallManager according to callType. Success is passed through
     * unchanged.
     */
    @Override
    public void establish(final KandyCallResponseListener listener) {
        KandyLog.d(TAG, "establish: ");

        // Wraps the caller's listener so that a failed setup is cleaned up before the caller hears
        // about it.
        KandyCallResponseListener responseListener = new KandyCallResponseListener() {

            @Override
            public void onRequestSucceeded(IKandyCall call) {
                KandyLog.d(TAG, "onRequestSucceeded:  ");
                if (listener != null) {
                    listener.onRequestSucceeded(call);
                }

            }

            @Override
            public void onRequestFailed(IKandyCall call,
                                        int responseCode,
                                        String error) {
                KandyLog.e(TAG, "onRequestFailed:  kandy call establish finished finish call");

                // Unlike terminateCall, this path sets no TERMINATED state and sends no
                // onCallStateChanged; it only stores the server's code and text as the reason and
                // disposes the call.
                KandyCallTerminationReason terminationReason =
                        new KandyCallTerminationReason(responseCode, error);
                setTerminationReason(terminationReason);

                CallManager.getInstance().disposeCall(PushCall.this);
                if (listener != null) {
                    listener.onRequestFailed(call, responseCode, error);
                }

            }
        };

        // callType comes from the superclass; any type other than these three falls to the empty
        // default, and then neither listener callback ever runs.
        switch (callType) {
            case VOIP:
                CallManager.getInstance().createVoipCallAsync(this.remoteRecord, this.callee, responseListener, this.voipOptions);
                break;
            case SIP_TRUNK:
                CallManager.getInstance().createSipTrunkCallAsync(this.remoteRecord, this.callee, responseListener);
                break;
            case PSTN:
                // PSTN setup takes only the callee's URI string, plus pstnOptions as set by
                // setPstnOptions.
                CallManager.getInstance().createPstnCallAsync(this.remoteRecord, this.callee.getUri(), pstnOptions, responseListener);
                break;
            default: break;
        }

    }
}
