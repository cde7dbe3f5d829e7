/*
 * Turns local video off during an established call by creating a new outgoing offer without video
 * and with the current audio setting. The SDP is stored in localOfferSDP for the inherited sending
 * and answer steps. Success clears video in the preferred media state, which later slow-start
 * remote offers read. It then tells the application on its callback thread. Failure passes the
 * error to the listener.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class VideoStopLocalOfferOperation extends LocalOfferOperation {

    public VideoStopLocalOfferOperation(Call call) {
        super(call);
        operationDescription = "Video Stop Local Offer Operation";
        operationID = "videoStop";
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        TAG = "VideoStopLocalOfferOperation";
    }


    @Override
    public void callFailOperationCallBack(final MobileError error) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().videoStopFailed(call, error);
            }
        }, call);
    }

    @Override
    public void callSuccessOperationCallBack() {
        // Cleared only after success, so if stopping fails, a later slow-start remote offer still
        // includes video.
        call.preferedMediaState.localVideo = false;
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().videoStopSucceed(call);
            }
        }, call);

    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // Audio keeps its live value while video is forced off. The third argument is false, as
        // for a call not held locally.
        call.getWebRTCCall().createOutgoingOffer(call.getMediaState().localAudio, false, false,
                new WebRTCHandler() {
                    @Override
                    public void onFail(MobileError mobileError) {
                        operationInterface.onFail(mobileError);
                        LogManager.log(Constants.LogLevel.ERROR, TAG,
                                "Creating outgoing offer failed");
                    }

                    @Override
                    public void onSuccess(String sdp) {
                        // Kept for the inherited step that sends the offer to the server.
                        localOfferSDP = sdp;
                        LogManager.log(Constants.LogLevel.INFO, TAG,
                                "Creating outgoing offer succeed with sdp : " + sdp);
                        operationInterface.onFinish();
                    }
                });
    }

    @Override
    protected boolean isValidOperation() {
        // Valid only in IN_CALL or REMOTELY_HELD and only while local video is on, so stopping
        // video that is already off is rejected.
        return allowedCallStates.contains(call.getCallState().getType()) &&
        call.getMediaState().localVideo;
    }
}
