/*
 * Renegotiates media for an established or held call by creating a new local offer, either a
 * regular one from the preferred media state or an ICE restart offer. The created SDP is stored in
 * the inherited localOfferSDP and the operation is then finished. Both result callbacks only log,
 * so this class does not notify the application listener.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class CallUpdateOperation extends LocalOfferOperation {
    /**
     * Chosen at construction; true selects createOfferForIceRestart, false a regular offer built
     * from preferedMediaState.
     */
    private boolean shouldRestartIce = false;

    public CallUpdateOperation(Call call, boolean restartIce) {
        super(call);
        operationDescription = "IP change Local Offer Operation";
        operationID = "IPChange";
        // Accepted in IN_CALL and the three hold states listed here, not in any call setup state.
        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
        allowedCallStates.add(CallState.Type.ON_HOLD);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        this.shouldRestartIce  = restartIce;
        TAG = "CallUpdateOperation";
    }

    @Override
    protected void callFailOperationCallBack( final MobileError error) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "Setting modified outgoing offer failed because of " + error);
    }

    @Override
    protected void callSuccessOperationCallBack() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting modified outgoing offer succeed");
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        WebRTCHandler webRTCHandler = new WebRTCHandler() {

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Setting modified SDP failed because : " + error.getErrorMessage());
                operationInterface.onFail(error);
            }

            @Override
            public void onSuccess(String localSDP) {
                localOfferSDP = localSDP;
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Setting modified sdp succeed, sdp : " + localSDP);
                operationInterface.onFinish();
            }
        };
        if(shouldRestartIce) {
            call.getWebRTCCall().createOfferForIceRestart(webRTCHandler);
        } else {
            // The regular path reuses the current preferred audio and video flags, so an update
            // keeps the media the call last asked for.
            call.getWebRTCCall().createAndSetOutgoingOffer(call.preferedMediaState.localAudio, call.preferedMediaState.localVideo, false, webRTCHandler);
        }
    }
}
