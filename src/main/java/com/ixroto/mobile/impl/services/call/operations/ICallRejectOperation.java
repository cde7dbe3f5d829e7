/*
 * Rejects a ringing incoming call. executeWithHandler ends and disposes the call locally with
 * status code 9902, and sendRestToServer sends a reject request whose response is read under
 * callDispositionResponse. The application listener is told of the outcome through the call's
 * thread dispatcher. The constructor takes an IncomingCall, which isValidOperation and both
 * callbacks rely on when they cast call back.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public class ICallRejectOperation extends Operation {
    public ICallRejectOperation(IncomingCall call) {
        super(call);
        TAG = "ICallRejectOperation";
        operationDescription = "Incoming Call Reject Operation";
        operationID = "incomingCallReject";
        allowedCallStates.add(CallState.Type.RINGING);
    }

    @Override
    protected void callFailOperationCallBack(final MobileError error) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().rejectCallFailed((IncomingCall) call, error);
            }
        });
    }

    @Override
    protected void callSuccessOperationCallBack() {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().rejectCallSuccedded((IncomingCall) call);
            }
        });
    }

    @Override
    protected void executeWithHandler(OperationInterface operationInterface) {
        // The call is ended and disposed locally here, apart from the outcome of the server
        // request.
        call.setCallState(CallState.Type.ENDED, "Rejected by local user", 9902);
        call.dispose();
        operationInterface.onFinish();
    }

    @Override
    protected boolean isValidOperation() {
        // Needs both the RINGING state and the call's canBeReject flag; a ringing call with
        // canBeReject false cannot be rejected.
        return allowedCallStates.contains(call.getCallState().getType()) && ((IncomingCall )call).canBeReject;
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        RestResponseHandler restHanadler = new RestResponseHandler("callDispositionResponse", "CallRejectResponseHandler") {
            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallRejectRequestToServer failed because of : " + error.getErrorMessage());
                // A failed reject request is logged and passed on as an operation failure.
                operationInterface.onFail(error);
            }

            @Override
            public void onFinish(RestResponse restResponse) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendICallRejectRequestToServer sent successfully.");
                operationInterface.onFinish();
            }
        };

        RequestAdapterFactory.createRequestAdapter().sendRejectCallRequest((IncomingCall) call, restHanadler);
    }
}
