/*
 * Ends a call locally and, when the status code calls for it, also tells the server.
 * executeWithHandler applies the end state and disposes the call unless it is already ENDED or
 * still INITIAL. sendRestToServer sends an end-call request only when the status code is 9901, the
 * code CallStartOperation sets on failure. Application callbacks fire only when
 * shouldTriggerCallback is true.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class EndCallOperation extends Operation {
    /**
     * State applied when ending; a null argument becomes ENDED with a placeholder reason text and
     * status code 9900.
     */
    private CallState endCallState;
    private boolean shouldTriggerCallback;

    public EndCallOperation(Call call, CallState endState, boolean shouldTriggerCallback) {
        super(call);
        TAG = "EndCallOperation";
        operationID = "endCall";
        operationDescription = "endCallOperation";
        endCallState = endState;
        if (endState == null) {
            endCallState = new CallState(CallState.Type.ENDED, "Reason not provided", 9900);
        }
        this.shouldTriggerCallback = shouldTriggerCallback;
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        if (shouldTriggerCallback) {
            call.getThreadDispatcher().dispatchCallback(new Runnable() {
                @Override
                public void run() {
                    call.getCallApplicationListener().endCallFailed(call, error);
                }
            });
        }
    }

    @Override
    public void callSuccessOperationCallBack() {
        if (shouldTriggerCallback) {
            call.getThreadDispatcher().dispatchCallback(new Runnable() {
                @Override
                public void run() {
                    call.getCallApplicationListener().endCallSucceeded(call);
                }
            });
        }
    }

    @Override
    protected void executeWithHandler(OperationInterface operationInterface) {
        // Ending is refused for a call that has not started (INITIAL) or is already ENDED, e.g. a
        // second end request fails with VALIDITY_FAILURE.
        if (call.getCallState().getType() != CallState.Type.ENDED && call.getCallState().getType() != CallState.Type.INITIAL) {
            call.setCallState(endCallState);
            call.dispose();
            operationInterface.onFinish();
        } else {
            operationInterface.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, "EndCall is not available in call state: " + call.getCallState().getType()));
        }
    }

    @Override
    protected boolean isValidOperation() {
        // Valid when the call has an id, or when the executor is not sending REST; only a call
        // with no id while a request is in flight is rejected.
        return (call.getCallId() != null || call.getOperationExecutor().getExecuterState() != ExecutorStates.SENDING_REST);
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        // Only status code 9901 leads to a server request; any other code finishes the operation
        // at once.
        if (call.getCallState().getStatusCode() != 9901) {
            operationInterface.onFinish();
        }
        else {
            RequestAdapterFactory.createRequestAdapter().sendEndCallRequest(call, new RestResponseHandler("callControlResponse", "CallEndResponseHandler") {

                @Override
                public void onFinish(RestResponse restResponse) {
                    operationInterface.onFinish();
                }

                @Override
                public void onFail(MobileError mobileError) {
                    LogManager.log(Constants.LogLevel.INFO, TAG, "EndCall failed with reason: " + mobileError.getErrorCode());
                    // A failed end request is logged and still finishes the operation, so a server
                    // error does not fail it.
                    operationInterface.onFinish();
                }
            });
        }
    }
}
