/*
 * Applies a remote answer SDP to the call's WebRTC session while the call is still being set up.
 * The constructor fixes the call states in which the operation is accepted, and isValidOperation
 * checks the current state against that set. executeWithHandler moves the call to IN_CALL and
 * hands the SDP to the WebRTC layer. sendRestToServer completes at once without any server
 * request, and both result callbacks only log.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class AnswerOperation extends Operation {

    /**
     * Answer SDP received from the remote side; it is also written to the error log if applying it
     * fails.
     */
    private String remoteAnswerSDP;

    public AnswerOperation(Call call, String answerSDP) {
        super(call);
        TAG = "AnswerOperation";
        allowedCallStates.add(CallState.Type.DIALING);
        allowedCallStates.add(CallState.Type.RINGING);
        allowedCallStates.add(CallState.Type.ANSWERING);
        allowedCallStates.add(CallState.Type.SESSION_PROGRESS);
        allowedCallStates.add(CallState.Type.JOINING);
        this.remoteAnswerSDP = answerSDP;
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, " failed with error : " + error.getErrorMessage());
    }

    @Override
    public void callSuccessOperationCallBack() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "finished succcessfully");
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // The call is marked IN_CALL before the answer is applied, not after the WebRTC layer
        // confirms it.
        call.setCallState(CallState.Type.IN_CALL);
        call.getWebRTCCall().incomingAnswer(remoteAnswerSDP, false, new WebRTCHandler() {

            @Override
            public void onSuccess(String localSDP) {
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Incoming Answer sdp can not be set because of error : " + error.getErrorMessage() + "\n Ending call. SDP : " + remoteAnswerSDP);
                // A rejected answer disposes the call before the failure is passed to the
                // operation interface.
                call.dispose();
                operationInterface.onFail(error);
            }
        });
    }

    @Override
    protected boolean isValidOperation() {
        return allowedCallStates.contains(call.getCallState().getType());
    }

    @Override
    protected void sendRestToServer(OperationInterface operationInterface) {
        operationInterface.onFinish(); //empty operation
    }

}
