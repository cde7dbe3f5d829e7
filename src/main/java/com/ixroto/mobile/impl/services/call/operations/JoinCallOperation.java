/*
 * Joins an existing session by creating a local WebRTC offer and sending it to the server in a
 * join request. The executor first checks isValidOperation and then calls executeWithHandler. That
 * method initializes the WebRTC call on the app thread and keeps the new offer SDP in
 * localOfferSDP. Only after its onFinish does the executor call sendRestToServer, which sends that
 * SDP and stores the session data from the reply as the call ID. The application listener gets
 * joinSucceeded or joinFailed through the call's thread dispatcher.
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
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.models.CallControlWrapper;
import com.ixroto.mobile.impl.utilities.JsonParser;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

public class JoinCallOperation extends Operation {

    /**
     * Set in the offer callback of executeWithHandler and read by sendRestToServer. The executor
     * reaches sendRestToServer only from onFinish, and onFinish runs only after this field has
     * been set.
     */
    private String localOfferSDP;

    public JoinCallOperation(Call theCall) {
        super(theCall);
        TAG = "JoinCallOperation";
        // Only a call still in INITIAL may join. executeWithHandler moves the call to JOINING,
        // which is not INITIAL.
        this.allowedCallStates.add(CallState.Type.INITIAL);
    }

    @Override
    protected void callFailOperationCallBack(final MobileError error) {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().joinFailed(call, error);
            }
        });
    }

    @Override
    protected void callSuccessOperationCallBack() {
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().joinSucceeded(call);
            }
        });
    }

    @Override
    protected void executeWithHandler(final OperationInterface thiOperationInterface) {
        call.setCallState(CallState.Type.JOINING);
        // WebRTC setup and offer creation run on the app thread, and the handler callbacks drive
        // the executor from there.
        ThreadManager.getInstance().dispatchToApp(new Runnable() {
            @Override
            public void run() {
                call.getWebRTCCall().initialize(false, false, call.getLocalVideoView(), call.getRemoteVideoView());

                call.getWebRTCCall().createAndSetOutgoingOffer(true, false, false,
                        new WebRTCHandler() {
                            @Override
                            public void onFail(MobileError error) {
                                thiOperationInterface.onFail(error);
                                LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
                            }

                            @Override
                            public void onSuccess(String sdp) {
                                // This must be stored before onFinish, because onFinish makes the
                                // executor call sendRestToServer, which reads this field.
                                localOfferSDP = sdp;
                                LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + sdp);
                                thiOperationInterface.onFinish();
                            }
                        });
            }
        });
    }

    @Override
    protected boolean isValidOperation() {
        return this.allowedCallStates.contains(call.getCallState().getType());
    }

    @Override
    protected void sendRestToServer(final OperationInterface thisOperationInterface) {
        // The cast needs the call to be a JoinCall; any other Call subtype throws
        // ClassCastException here.
        RequestAdapterFactory.createRequestAdapter().sendJoinCallRequest((JoinCall) call,
                this.localOfferSDP,
                new RestResponseHandler("callControlResponse",
                        "JoinCallStartResponse") {
                    @Override
                    public void onFail(MobileError error) {
                        thisOperationInterface.onFail(error);
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "SendingCallUpdate to server fail");
                    }

                    @Override
                    public void onFinish(RestResponse response) {
                        CallControlWrapper controlWrapper = JsonParser.getFromJSON(response.getResponseBody(),
                                CallControlWrapper.class);
                        // The session data in the reply becomes the call ID. This is not a
                        // LocalOfferOperation, so onFinish makes the executor finish the operation
                        // with a null error, which ends in joinSucceeded.
                        call.setCallId(controlWrapper.getCallControlResponse().getSessionData());
                        thisOperationInterface.onFinish();

                    }
                });
    }
}
