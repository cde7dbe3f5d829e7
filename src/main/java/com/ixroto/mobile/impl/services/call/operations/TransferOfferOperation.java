/*
 * Transfers an established call to another party by sending the server a transfer request naming
 * the callee. There is no local media work: executeWithHandler finishes at once, and
 * sendRestToServer makes the request and disposes the WebRTC call after a successful response. An
 * answer passed to setIncomingAnswer is not applied. It disposes the call and reports the transfer
 * as successful. Failures go to the application's transferCallFailed, with a system-failure error
 * filled in when none is given.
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

public class TransferOfferOperation extends LocalOfferOperation {

    /**
     * Hides the inherited TAG field, so this value is used only by code written in this class.
     */
    private final String TAG = "TransferLocalOfferOperation";

    private String callee;

    public TransferOfferOperation(Call call, String callee) {
        super(call);
        this.callee = callee;
        operationDescription = "Transfer Local Offer Operation";
        operationID = "Transfer";
        // Raises the waiting timeout from the base default of 32 to 150.
        waitingTimeoutValue = 150;
        // The transfer is allowed in IN_CALL and in any of the hold states.
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        allowedCallStates.add(CallState.Type.ON_HOLD);
        allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
    }

    @Override
    public void callFailOperationCallBack(MobileError currentMobileError) {
        // Fills in a system-failure error when the error is null, so the listener always receives
        // an error object.
        final MobileError error = currentMobileError == null ?
                new MobileError(Constants.ErrorCodes.SYSTEM_FAILURE, "Transfer session failed") : currentMobileError;

        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().transferCallFailed(call, error);
            }
        }, call);
    }

    @Override
    public void callSuccessOperationCallBack() {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().transferCallSucceed(call);
            }
        }, call);
    }

    @Override
    protected void executeWithHandler(OperationInterface operationInterface) {
        // A transfer needs no new offer, so the local step ends at once and goes straight to the
        // server request.
        operationInterface.onFinish();
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        RequestAdapterFactory.createRequestAdapter().sendTransferRequest(call, callee,
                new RestResponseHandler("callControlResponse", "TransferOperationHandler") {
                    @Override
                    public void onFail(MobileError mobileError) {
                        operationInterface.onFail(mobileError);
                    }

                    @Override
                    public void onFinish(RestResponse restResponse) {
                        LogManager.log(Constants.LogLevel.INFO, TAG,
                                "Call transfer response success. Stopping local media.");
                        // onFinish runs before the WebRTC call is disposed, so whatever it
                        // triggers runs while local media is still active.
                        operationInterface.onFinish();
                        call.getWebRTCCall().dispose();
                    }
                });
    }

    @Override
    protected void setIncomingAnswer(String remoteSDPStr, WebRTCHandler webRTCHandler) {
        call.dispose();
        callSuccessOperationCallBack();
    }
}
