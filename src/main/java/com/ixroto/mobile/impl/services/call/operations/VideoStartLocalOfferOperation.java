/*
 * Turns local video on during an established call by creating a new outgoing offer with video
 * enabled and the current audio setting. The SDP is stored in localOfferSDP for the inherited
 * sending and answer steps. Success sets video in the preferred media state, which the slow-start
 * remote offer reads for later offers. It then tells the application on its callback thread.
 * Failure passes the error to the listener.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class VideoStartLocalOfferOperation extends LocalOfferOperation {

    public VideoStartLocalOfferOperation(Call call) {
        super(call);
        operationDescription = "Video Start Local Offer Operation";
        operationID = "videoStart";
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        TAG = "VideoStartLocalOfferOperation";
    }



    @Override
    public void callFailOperationCallBack(final MobileError error) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().videoStartFailed(call, error);
            }
        }, call);
    }

    @Override
    public void callSuccessOperationCallBack() {
        // Changed only after the whole operation succeeds, so a failed start leaves the preference
        // as it was.
        call.preferedMediaState.localVideo = true;
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().videoStartSucceed(call);
            }
        }, call);
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // Audio keeps its live value while video is forced on. The third argument is false, as for
        // a call not held locally.
        call.getWebRTCCall().createOutgoingOffer(call.getMediaState().localAudio, true, false,
                new WebRTCHandler() {
            @Override
            public void onFail(MobileError mobileError) {
                operationInterface.onFail(mobileError);
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
            }

            @Override
            public void onSuccess(String sdp) {
                localOfferSDP = sdp;
                LogManager.log(Constants.LogLevel.INFO, TAG,
                        "Creating outgoing offer succeed with sdp : " + sdp);
                operationInterface.onFinish();
            }
                });
    }

    @Override
    protected boolean isValidOperation() {
        // Valid only in IN_CALL or REMOTELY_HELD and only while local video is off, so a second
        // start request is rejected.
        return allowedCallStates.contains(call.getCallState().getType()) &&
                !call.getMediaState().localVideo;
    }
}
