/*
 * Puts a call on hold by creating a new local offer through the WebRTC call and saving it in the
 * inherited localOfferSDP. Only IN_CALL and REMOTELY_HELD calls are accepted. The call state
 * changes only in the success callback, which then notifies the application listener through the
 * call's thread dispatcher.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class HoldLocalOfferOperation extends LocalOfferOperation {

    public HoldLocalOfferOperation(Call call) {
        super(call);
        operationDescription = "Hold Local Offer Operation";
        operationID = "hold";
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        TAG = "HoldLocalOfferOperation";
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().holdCallFailed(call, error);
            }
        }, call);
    }


    @Override
    public void callSuccessOperationCallBack() {
        // A call already held by the remote side becomes ON_DOUBLE_HOLD; an IN_CALL one becomes
        // ON_HOLD.
        if (call.getCallState().getType() == CallState.Type.REMOTELY_HELD) {
            call.setCallState(CallState.Type.ON_DOUBLE_HOLD);
        } else {
            call.setCallState(CallState.Type.ON_HOLD);
        }
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().holdCallSucceed(call);
            }
        }, call);
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // Unlike CallUpdateOperation, this uses createOutgoingOffer rather than
        // createAndSetOutgoingOffer, with fixed flags instead of preferedMediaState.
        call.getWebRTCCall().createOutgoingOffer(false, false, true, new WebRTCHandler() {

            @Override
            public void onSuccess(String localSDP) {
                localOfferSDP = localSDP;
                LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + localSDP);
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                // Nothing in this class changes the call state when offer creation fails; only
                // holdCallFailed is dispatched.
                operationInterface.onFail(error);
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
            }

        });
    }
}
