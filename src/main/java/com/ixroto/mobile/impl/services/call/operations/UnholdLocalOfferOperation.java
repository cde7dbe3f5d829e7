/*
 * Takes a locally held call off hold by creating a new outgoing offer with the audio and video
 * chosen by the caller. executeWithHandler stores the SDP in localOfferSDP. Sending the offer and
 * applying the answer are inherited from LocalOfferOperation. On success the hold state steps down
 * one level and the application is told on its callback thread. On failure the listener receives
 * the error.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class UnholdLocalOfferOperation extends LocalOfferOperation {

    boolean audio;

    boolean video;

    public UnholdLocalOfferOperation(Call call, boolean audioEnabled, boolean videoEnabled) {
        super(call);
        audio = audioEnabled;
        video = videoEnabled;
        operationDescription = "UnHold Local Offer Operation";
        operationID = "unHold";
        // Only locally held states are listed, because REMOTELY_HELD has no local hold to release.
        allowedCallStates.add(CallState.Type.ON_HOLD);
        allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
        TAG = "UnholdLocalOfferOperation";
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().unHoldCallFailed(call, error);
            }
        }, call);
    }

    @Override
    public void callSuccessOperationCallBack() {

        // ON_DOUBLE_HOLD becomes REMOTELY_HELD because the remote hold remains, and ON_HOLD
        // becomes IN_CALL. Any other state is left as it is, but success is still reported.
        if (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD) {
            call.setCallState(CallState.Type.REMOTELY_HELD);
        } else if (call.getCallState().getType() == CallState.Type.ON_HOLD) {
            call.setCallState(CallState.Type.IN_CALL);
        }

        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().unHoldCallSucceed(call);
            }
        }, call);
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // The third argument is false, which is what the slow-start remote offer passes for a call
        // that is not held locally.
        call.getWebRTCCall().createOutgoingOffer(audio, video, false,
                new WebRTCHandler() {
            @Override
            public void onFail(MobileError mobileError) {
                operationInterface.onFail(mobileError);
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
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
}
