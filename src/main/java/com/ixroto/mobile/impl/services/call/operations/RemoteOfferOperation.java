/*
 * Applies an offer received from the remote side and answers it. executeWithHandler passes the
 * remote SDP to WebRTC with the preferred local audio and video flags and keeps the answer it
 * produces. The executor then sends that answer through sendRestToServer. updateStates moves the
 * call between held states from the remote mute flag, once after the offer is applied and again
 * when the operation ends. The application listener is not notified by this class. When the
 * executor is busy it calls sendRejectRequestToServer instead of running the operation.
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
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class RemoteOfferOperation extends Operation {

    String remoteOfferSDP;
    String localAnswerSDP;
    /**
     * Compared by addOperationToQueue to spot a repeat of the remote offer already queued, which
     * is ignored rather than rejected.
     */
    String notificationID;

    public RemoteOfferOperation( Call theCall, String remoteSDP, String notificationID) {
        super(theCall);
        this.operationID = "remoteOfferOperation";
        this.operationDescription = "Remote Offer";
        this.initialExecutorState = ExecutorStates.SETTING_REMOTE_OFFER;
        TAG = "RemoteOfferOperation";
        remoteOfferSDP = remoteSDP;
        this.notificationID = notificationID;

    }

    private void finishOperation() {
       updateStates();
    }

    /**
     * Maps the remote mute flag onto the hold states. Muted moves IN_CALL to REMOTELY_HELD and
     * ON_HOLD to ON_DOUBLE_HOLD, and unmuted reverses both. Other states are left as they are, so
     * a second call with the same flag changes nothing; for example, REMOTELY_HELD stays
     * REMOTELY_HELD while still muted.
     */
    private void updateStates() {
        if (call.getWebRTCCall().getMediaState().remoteMute){
            if(call.getCallState().getType() == CallState.Type.IN_CALL){
                call.setCallState(CallState.Type.REMOTELY_HELD);
            } else if(call.getCallState().getType() == CallState.Type.ON_HOLD){
                call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
            }
        } else {
            if(call.getCallState().getType() == CallState.Type.REMOTELY_HELD){
                call.setCallState(CallState.Type.IN_CALL);
            } else if(call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD){
                call.setCallState(CallState.Type.ON_HOLD);
            }
        }
        LogManager.log(Constants.LogLevel.TRACE,TAG,"Call state change to : " + call.getCallState().getType());
    }


    /**
     * Failure and success both only re-run updateStates. A failed remote offer is not reported to
     * the application, and the call state follows whatever media state WebRTC then holds.
     */
    @Override
    public void callFailOperationCallBack(MobileError error) {
       finishOperation();
    }

    @Override
    public void callSuccessOperationCallBack() {
        finishOperation();
    }



    @Override
    protected void executeWithHandler(final OperationInterface thisOperationInterface) {
        call.getWebRTCCall().incomingOffer(
                remoteOfferSDP,
                call.preferedMediaState.localAudio,
                call.preferedMediaState.localVideo,
                new WebRTCHandler() {
                    @Override
                    public void onFail(MobileError error) {
                        thisOperationInterface.onFail(error);
                    }

                    @Override
                    public void onSuccess(String sdp) {
                        // Stored before onFinish, which makes the executor call sendRestToServer
                        // with this answer.
                        localAnswerSDP = sdp;
                       // The hold state is updated as soon as the offer is applied, before the
                       // server has received the answer.
                       updateStates();
                        thisOperationInterface.onFinish();
                    }
                });

    }


    @Override
    protected boolean isValidOperation() {
        // Valid only while the executor is IDLE or still CREATING_OFFER. When the executor starts
        // the next queued operation it has just set IDLE, so a remote offer queued behind a local
        // offer passes.
        return call.getOperationExecutor().getExecuterState() == ExecutorStates.IDLE ||
                call.getOperationExecutor().getExecuterState() == ExecutorStates.CREATING_OFFER;
    }

    /**
     * Rejects this remote offer on the server when another operation is in progress.
     */
    protected void sendRejectRequestToServer() {

        // Results are only logged. This operation is not queued or finished, and the server gets
        // the rejected offer's SDP.
        RestResponseHandler responseHandler = new RestResponseHandler("callControlResponse",
                "RemoteOfferRejectHandler") {
            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.TRACE,TAG,
                        "Glare conditions RespondCallUpdate failed because of " + error.getErrorCode() + " - "
                                + error.getErrorMessage());
            }

            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(Constants.LogLevel.TRACE,TAG,
                        "Glare conditions RespondCallUpdate sent successfully.");
            }
        };
        RequestAdapterFactory.createRequestAdapter().sendRejectCallUpdateRequest(call, this.remoteOfferSDP, responseHandler);
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        RestResponseHandler responseHandler = new RestResponseHandler("callControlResponse",
                "CallUpdateResponseHandler"){
            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.TRACE,TAG,
                        "sendRespondCallUpdateToServer failed because of : "+error.getErrorMessage());
                operationInterface.onFail(error);
            }

            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(Constants.LogLevel.TRACE,TAG,
                        "sendRespondCallUpdateToServer sent successfully.");
                operationInterface.onFinish();
            }
        };
        // Sends the local answer. Success lets the executor finish the operation. Failure takes
        // the no-rollback path, which retries after retryAfter seconds when that value is
        // non-zero.
        RequestAdapterFactory.createRequestAdapter().sendRespondCallUpdateRequest(call, this.localAnswerSDP, responseHandler);
    }
}
