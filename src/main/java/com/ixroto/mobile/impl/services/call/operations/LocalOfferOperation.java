/*
 * Base for operations that send a locally created offer to the server and then wait for the remote
 * answer. The executor starts such an operation in CREATING_OFFER and calls sendRestToServer with
 * localOfferSDP. It then waits for respondCallUpdate and passes the answer to setIncomingAnswer,
 * and on failure it may call webRTCRollback.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public abstract class  LocalOfferOperation extends Operation {
    /**
     * Not set in this class. It must hold the offer before the executor calls sendRestToServer,
     * and setIncomingAnswer passes it to setLocalOffer again.
     */
    String localOfferSDP;

    protected LocalOfferOperation(Call theCall) {
        super(theCall);
        this.initialExecutorState = ExecutorStates.CREATING_OFFER;
        TAG = "LocalOfferOperation";
    }

    @Override
    protected boolean isValidOperation() {
        // Validity depends only on the call states in allowedCallStates, and this constructor adds
        // none.
        return this.allowedCallStates.contains(call.getCallState().getType());
    }

    @Override
    protected void sendRestToServer(final OperationInterface thisOperationInterface) {
        RequestAdapterFactory.createRequestAdapter().sendStartCallUpdateRequest(call,
                this.localOfferSDP,
                new RestResponseHandler("callControlResponse",
                        "CallUpdateResponseHandler") {
                    @Override
                    public void onFail(MobileError error) {
                        thisOperationInterface.onFail(error);
                    }

                    @Override
                    public void onFinish(RestResponse response) {
                        // A successful reply does not finish the operation. The executor then
                        // starts waiting for respondCallUpdate.
                        thisOperationInterface.onFinish();
                    }
                });
    }

    protected void setIncomingAnswer(final String remoteSDPStr, final WebRTCHandler webRTCHandler){
        LogManager.log(Constants.LogLevel.INFO,TAG,"Setting incoming answer");
        // The local offer is applied before the remote answer. If setLocalOffer fails,
        // incomingAnswer is never called and the failure goes straight to webRTCHandler.
        call.getWebRTCCall().setLocalOffer(localOfferSDP, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                call.getWebRTCCall().incomingAnswer(remoteSDPStr, false, webRTCHandler);
            }

            @Override
            public void onFail(MobileError error) {
                webRTCHandler.onFail(error);
            }
        });

    }

    @Override
    protected void webRTCRollback(WebRTCHandler webRTCHandler) {
        // Rolls WebRTC back with the call's preferred local audio and video flags, not the current
        // media state.
        call.getWebRTCCall().rollback(call.preferedMediaState.localAudio,
                call.preferedMediaState.localVideo, webRTCHandler);
    }
}
