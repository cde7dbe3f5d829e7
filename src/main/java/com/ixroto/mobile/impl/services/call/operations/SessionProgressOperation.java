/*
 * Applies a remote provisional answer SDP to the call's WebRTC session and, when that succeeds,
 * moves the call into the session-progress state. The constructor stores the SDP and builds a
 * default success state, which setSuccessState can replace before the operation runs.
 * executeWithHandler passes the SDP to incomingAnswer. Both of its outcomes end with onFinish, so
 * a rejected SDP is only logged and never reported as a failure. sendRestToServer has no server
 * request to make and finishes at once. The operation applies only while the call is dialing,
 * ringing or already in session progress.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class SessionProgressOperation extends Operation {

    private String remotePRAnswerSDP;

    private CallState successState;

    public SessionProgressOperation(Call call, String sessionProgressSDP) {
        super(call);
        remotePRAnswerSDP = sessionProgressSDP;
        // Default state set on success; setSuccessState can swap it for another CallState before
        // execution.
        successState =
                new CallState(CallState.Type.SESSION_PROGRESS, "Reason not provided", 9900);
        TAG = "SessionProgressOperation";
        allowedCallStates.add(CallState.Type.DIALING);
        allowedCallStates.add(CallState.Type.RINGING);
        // Listing SESSION_PROGRESS lets a further provisional answer be applied while an earlier
        // one is already in effect.
        allowedCallStates.add(CallState.Type.SESSION_PROGRESS);
    }

    @Override
    public void callFailOperationCallBack(MobileError error) {
        LogManager.log(Constants.LogLevel.INFO, TAG,
                "failed with error : " + error.getErrorMessage());
    }

    @Override
    public void callSuccessOperationCallBack() {
        LogManager.log(Constants.LogLevel.INFO, TAG,
                "finished successfully");
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        call.getWebRTCCall().incomingAnswer(remotePRAnswerSDP, true, new WebRTCHandler() {
            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Incoming pranswer sdp can not be " +
                        "set because of error " + error.getErrorMessage() +
                        ". SDP is: " + remotePRAnswerSDP);
                // Calling onFinish instead of onFail lets the operation complete without changing
                // the call state, since only onSuccess sets it.
                operationInterface.onFinish();
            }

            @Override
            public void onSuccess(String sdp) {
                call.setCallState(successState);
                operationInterface.onFinish();
            }
        });
    }

    @Override
    protected boolean isValidOperation() {
        return allowedCallStates.contains(call.getCallState().getType());
    }

    @Override
    protected void sendRestToServer(OperationInterface operationInterface) {
        // A provisional answer needs no server request, so this step completes immediately.
        operationInterface.onFinish();
    }

    public void setSuccessState(CallState successState) {
        this.successState = successState;
    }
}
