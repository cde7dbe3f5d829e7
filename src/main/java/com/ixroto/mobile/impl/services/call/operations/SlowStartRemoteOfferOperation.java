/*
 * Responds to a slow-start call update from the server by building a new local offer and returning
 * it, then brings the hold states in line with the remote mute flag. executeWithHandler copies the
 * preferred video setting into the media state, resets the peer connection, and creates and sets
 * an offer. That offer keeps the current audio and is flagged when the call is held locally.
 * sendRestToServer returns the SDP as the response to the call update. Success and failure both
 * lead to updateStates, so the call state is brought in line whatever the outcome. Validity is
 * judged by the executor's state, not the call's.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class SlowStartRemoteOfferOperation extends LocalOfferOperation {

    public SlowStartRemoteOfferOperation(Call call) {
        super(call);
        operationDescription = "Slow Start Remote Offer Operation";
        operationID = "slowStartOffer";
        TAG = "SlowStartRemoteOfferOperation";
    }

    /**
     * Shared end step for both outcomes; it only updates the call state and notifies no listener.
     */
    private void finishOperation() {
        updateStates();
    }

    /**
     * Maps the remote mute flag onto hold states. When muted, IN_CALL becomes REMOTELY_HELD and
     * ON_HOLD becomes ON_DOUBLE_HOLD. When not muted, these two steps are reversed. Any other
     * state, such as DIALING, is left as it is, and the resulting state is logged in every case.
     */
    private void updateStates() {
        if (call.getWebRTCCall().getMediaState().remoteMute) {
            if (call.getCallState().getType() == CallState.Type.IN_CALL) {
                call.setCallState(CallState.Type.REMOTELY_HELD);
            } else if (call.getCallState().getType() == CallState.Type.ON_HOLD) {
                call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
            }
        } else {
            if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD) {
                call.setCallState(CallState.Type.IN_CALL);
            } else if (call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD) {
                call.setCallState(CallState.Type.ON_HOLD);
            }
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG,
                "Call state change to : " + call.getCallState().getType());
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {
        finishOperation();
    }

    @Override
    public void callSuccessOperationCallBack() {
        finishOperation();
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        MediaState mediaState = call.getMediaState();
        // Copies the preferred video setting, which the accept and video start/stop operations
        // maintain, so that the offer below uses it rather than the last negotiated value.
        mediaState.localVideo = call.preferedMediaState.localVideo;
        // Resets the peer connection first, so the offer is then created on the reset connection.
        call.getWebRTCCall().resetPeerConnection();

        // The third argument is true only for ON_HOLD or ON_DOUBLE_HOLD, the locally held states.
        // IN_CALL and REMOTELY_HELD pass false, as the unhold and video operations do.
        call.getWebRTCCall().createAndSetOutgoingOffer(mediaState.localAudio, mediaState.localVideo,
                call.getCallState().getType() == CallState.Type.ON_HOLD || call.getCallState()
                        .getType() == CallState.Type.ON_DOUBLE_HOLD, new WebRTCHandler() {
                    @Override
                    public void onFail(MobileError mobileError) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG,
                                "Creating outgoing offer for slowStart failed");
                        operationInterface.onFail(mobileError);
                    }

                    @Override
                    public void onSuccess(String sdp) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG,
                                "Creating outgoing offer for slowStart succeeded");
                        localOfferSDP = sdp;
                        operationInterface.onFinish();
                    }
        });
    }

    @Override
    protected boolean isValidOperation() {
        // Accepted while the executor is idle or in its offer-creating state. allowedCallStates is
        // left empty here, because the call state is not checked.
        return call.getOperationExecutor().getExecuterState() == ExecutorStates.IDLE ||
               call.getOperationExecutor().getExecuterState() == ExecutorStates.CREATING_OFFER;
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        RestResponseHandler handler =
                new RestResponseHandler("callControlResponse",
                        "SlowStartCallUpdateResponseHandler") {
                    @Override
                    public void onFail(MobileError mobileError) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG,
                                "sendSlowStartRespondCallUpdateToServer failed because of : " +
                                        mobileError.getErrorMessage());
                        operationInterface.onFail(mobileError);
                    }

                    @Override
                    public void onFinish(RestResponse restResponse) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG,
                                "sendSlowStartRespondCallUpdateToServer sent successfully.");
                        operationInterface.onFinish();
                    }
                };
        // The offer is sent as the response to the server's call update, not as a new update
        // request.
        RequestAdapterFactory.createRequestAdapter()
                .sendRespondCallUpdateRequest(call, localOfferSDP, handler);
    }
}
