/*
 * Accepts a ringing incoming call by applying the remote offer to a freshly initialized WebRTC
 * call, keeping the generated answer in localAnswerSDP and sending it to the server with an accept
 * request. The call moves to ANSWERING while the answer is built, and to IN_CALL only in the
 * success callback. sendRestToServer reads localAnswerSDP, so it relies on the offer step having
 * succeeded first.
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

public class ICallAcceptOperation extends RemoteOfferOperation {
    /**
     * Requested local video; it sets preferedMediaState.localVideo and the first initialize flag.
     */
    Boolean videoEnabled;

    public ICallAcceptOperation(Call call, String remoteSDP, Boolean videoEnabled)
    {
        super(call, remoteSDP,null);
        operationDescription = "Incoming Call Accept Operation";
        operationID = "incomingCallAccept";
        this.videoEnabled = videoEnabled;
        allowedCallStates.add(CallState.Type.RINGING);
        TAG = "ICallAcceptOperation";
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        // On failure the call is only disposed; no application listener is notified from this
        // class.
        call.dispose();
    }

    @Override
    public void callSuccessOperationCallBack() {
        call.setCallState(CallState.Type.IN_CALL);
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().acceptCallSucceed((IncomingCall) call);
            }
        },call);
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        call.preferedMediaState.localAudio = true;
        call.preferedMediaState.localVideo = videoEnabled;
        call.setCallState(CallState.Type.ANSWERING);
        // The second initialize argument is the inverse of canReceiveVideo, e.g. a call that
        // cannot receive video passes true.
        call.getWebRTCCall().initialize(videoEnabled,!call.canReceiveVideo(),call.getLocalVideoView(), call.getRemoteVideoView());
        call.getWebRTCCall().incomingOffer(remoteOfferSDP, call.preferedMediaState.localAudio, call.preferedMediaState.localVideo, new WebRTCHandler() {
            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
            }

            @Override
            public void onSuccess(String localSDP) {
                localAnswerSDP = localSDP;
                operationInterface.onFinish();
            }
        });
    }

    @Override
    protected boolean isValidOperation() {
        // Valid only while RINGING, and video may be requested only if the call can receive it:
        // videoEnabled true with canReceiveVideo false is rejected.
        return allowedCallStates.contains(call.getCallState().getType()) && (!videoEnabled || call.canReceiveVideo());
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        RestResponseHandler restHanadler = new RestResponseHandler("callControlResponse", "ICallAnswerResponseHandler") {

            @Override
            public void onFail(MobileError error) {
                // Server failures are logged at TRACE and passed on as operation failures, unlike
                // EndCallOperation, which finishes anyway.
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallAnswerRequestToServer failed because of : " + error.getErrorMessage());
                operationInterface.onFail(error);
            }

            @Override
            public void onFinish(RestResponse restResponse) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallAnswerRequestToServer sent successfully.");
                operationInterface.onFinish();
            }
        };

        RequestAdapterFactory.createRequestAdapter().sendAcceptCallRequest((IncomingCall) call, localAnswerSDP, restHanadler);
    }
}
