/*
 * Accepts a ringing incoming call by producing a local offer, where the other operations here
 * answer an offer. executeWithHandler records the chosen media in the preferred media state and
 * marks the call as answering. It then initializes the WebRTC call and creates and sets an
 * outgoing offer, keeping its SDP in localOfferSDP. sendRestToServer sends that SDP with the
 * accept request, so it relies on executeWithHandler having succeeded first. On success the call
 * moves to IN_CALL and the application is told on its callback thread. On failure the whole call
 * is disposed.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class SlowStartAcceptOperation extends LocalOfferOperation {

    /**
     * Requested video setting; it is written to the preferred media state and passed to both
     * initialization and offer creation.
     */
    Boolean videoEnabled;

    public SlowStartAcceptOperation(final Call call, Boolean isVideoEnabled) {
        super(call);
        TAG = "SlowStartCallAcceptOperation";
        operationDescription = "SlowStart Call Accept Operation";
        operationID = "slowStartCallAccept";
        videoEnabled = isVideoEnabled;
        // RINGING is the only state added here, since accepting applies to an incoming call that
        // has not been answered yet.
        allowedCallStates.add(CallState.Type.RINGING);
    }

    @Override
    protected void callFailOperationCallBack(MobileError mobileError) {
        // Disposes the call instead of returning it to RINGING, even though executeWithHandler has
        // already moved it to ANSWERING.
        call.dispose();
    }

    @Override
    protected void callSuccessOperationCallBack() {
        call.setCallState(CallState.Type.IN_CALL);
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                // The cast assumes the call given to the constructor is an IncomingCall, as the
                // accept request below does too.
                call.getCallApplicationListener().acceptCallSucceed(((IncomingCall) call));
            }
        }, call);
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // Audio is always requested when accepting, while video follows the constructor flag.
        // Later offers read these preferred values.
        call.preferedMediaState.localAudio = true;
        call.preferedMediaState.localVideo = videoEnabled;
        call.setCallState(CallState.Type.ANSWERING);
        // The WebRTC call is initialized with the local and remote video views before the offer is
        // created, because the offer is the first media step for this call.
        call.getWebRTCCall().initialize(videoEnabled, false, call.getLocalVideoView(),
                call.getRemoteVideoView());
        call.getWebRTCCall().createAndSetOutgoingOffer(true, videoEnabled, false,
                new WebRTCHandler() {
                    @Override
                    public void onFail(MobileError mobileError) {
                        operationInterface.onFail(mobileError);
                    }

                    @Override
                    public void onSuccess(String sdp) {
                        // Kept so that sendRestToServer can attach this SDP to the accept request.
                        localOfferSDP = sdp;
                        operationInterface.onFinish();
                    }
                });
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        RestResponseHandler handler =
                new RestResponseHandler("callControlResponse",
                        "SlowStartCallAnswerResponseHandler") {
                    @Override
                    public void onFail(MobileError mobileError) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG,
                                "SlowStartCallAnswerRequestToServer failed because of : " +
                                        mobileError.getErrorMessage());
                        operationInterface.onFail(mobileError);
                    }

                    @Override
                    public void onFinish(RestResponse restResponse) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG,
                                "SlowStartCallAnswerRequestToServer sent successfully.");
                        operationInterface.onFinish();
                    }
                };
        // The accept request carries the local offer SDP, so it can only succeed after
        // executeWithHandler has filled localOfferSDP.
        RequestAdapterFactory.createRequestAdapter()
                              .sendAcceptCallRequest(((IncomingCall) call), localOfferSDP, handler);
    }
}
