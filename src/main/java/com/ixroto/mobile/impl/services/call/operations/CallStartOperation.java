/*
 * Starts an outgoing call by building a local WebRTC offer, posting it to the server and reporting
 * the outcome to the application listener. executeWithHandler sets DIALING and creates the offer
 * inside a task given to ThreadManager.dispatchToApp, storing the result in localOfferSDP.
 * sendRestToServer posts that offer and takes the call id from the response, so it depends on the
 * offer step having succeeded first. The login type in Config chooses both the request kind and
 * the JSON key the response is read under. Only an INITIAL call is accepted.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallStartOperation extends Operation {
    /**
     * CST_VIDEO is the only type that turns on local video; CST_AUDIO and CST_AUDIO_ONLY differ
     * only in the audio-only flag passed to initialize.
     */
    public enum CallStartTypes {
        CST_AUDIO_ONLY,
        CST_VIDEO,
        CST_AUDIO
    }

    /**
     * Set only by the offer callback in executeWithHandler and read by sendRestToServer; it stays
     * null if offer creation never succeeded.
     */
    private String localOfferSDP;
    private CallStartTypes callType;
    private Map<String,String> customParameters;

    public CallStartOperation(Call call, CallStartTypes callType, Map<String, String> customParameters){
        super(call);
        TAG="CallStartOperation";
        this.callType = callType;
        this.customParameters = customParameters;
        // Preferred media is fixed at construction: audio is always on and video only for
        // CST_VIDEO, so CST_AUDIO gives audio true and video false.
        this.call.preferedMediaState.localAudio = true;
        this.call.preferedMediaState.localVideo = (callType == CallStartTypes.CST_VIDEO);
        allowedCallStates.add(CallState.Type.INITIAL);
    }

    @Override
    public void callFailOperationCallBack(final MobileError error) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "establish call failed: " + error.getErrorCode() + " desc:" + error.getErrorMessage());
        // The failed call is ended with status code 9901, the code EndCallOperation checks before
        // it sends an end-call request to the server.
        call.setCallState(CallState.Type.ENDED, error.getErrorMessage(), 9901);
        call.dispose();
        call.getThreadDispatcher().dispatchCallback(new Runnable() {
            @Override
            public void run() {
                call.getCallApplicationListener().establishCallFailed((OutgoingCall)call, error);
            }
        });
    }

    @Override
    public void callSuccessOperationCallBack() {
        // If the call is already ENDED when the start succeeds, its id is removed from the
        // CallService blacklist instead of reporting success to the application.
        if (call.getCallState().getType() == CallState.Type.ENDED) {
            CallService.getInstance().removeFromBlacklist(call.getCallId());
        } else {
            call.getThreadDispatcher().dispatchCallback(new Runnable() {
                @Override
                public void run() {
                    call.getCallApplicationListener().establishCallSucceeded((OutgoingCall) call);
                }
            });
        }
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        call.setCallState(CallState.Type.DIALING);
        ThreadManager.getInstance().dispatchToApp(new Runnable() {
            @Override
            public void run() {
                call.getWebRTCCall().initialize(callType == CallStartTypes.CST_VIDEO, callType == CallStartTypes.CST_AUDIO_ONLY, call.getLocalVideoView(), call.getRemoteVideoView());

                call.getWebRTCCall().createAndSetOutgoingOffer(true, callType == CallStartTypes.CST_VIDEO, false, new WebRTCHandler() {

                    @Override
                    public void onSuccess(String localSDP) {
                        localOfferSDP = localSDP;
                        LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing offer succeed with sdp : " + localSDP);
                        operationInterface.onFinish();
                    }

                    @Override
                    public void onFail(MobileError error) {
                        operationInterface.onFail(error);
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
                    }
                });
            }
        });
    }

    @Override
    protected boolean isValidOperation() {
        return allowedCallStates.contains(call.getCallState().getType());
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        final String responseKey;
        // Anonymous logins read the response under callMeResponse, all others under
        // callControlResponse.
        if (Config.loginType == Constants.LoginType.ANONYMOUS) {
            responseKey = "callMeResponse";
        } else {
            responseKey =   "callControlResponse";
        }
        RestResponseHandler restHandler = new RestResponseHandler(responseKey, "CallStartResponse") {

            @Override
            public void onFinish(RestResponse restResponse) {
                JSONObject json = null;
                try {
                    json = new JSONObject(restResponse.getResponseBody());
                    // The call id comes from responseKey.sessionData, e.g. a callControlResponse
                    // object with sessionData abc yields call id abc; the operation finishes only
                    // if setCallId accepts it.
                    String callOId = json.getJSONObject(responseKey).getString("sessionData");
                    if(call.setCallId(callOId)) {
                        operationInterface.onFinish();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks the response key or sessionData, fails the
                    // operation with VALIDITY_FAILURE.
                    MobileError error = new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, "Response body cannot be parsed");
                    operationInterface.onFail(error);
                }
            }

            @Override
            public void onFail(MobileError mobileError) {
                operationInterface.onFail(mobileError);
            }
        };

        if(Config.loginType == Constants.LoginType.ANONYMOUS) {
            // The call is cast to AnonymousCall or OutgoingCall by login type, so the Call given
            // to the constructor must be the matching subclass; custom parameters are sent only
            // for non-anonymous calls.
            RequestAdapterFactory.createRequestAdapter().sendAnonymCallRequest((AnonymousCall) call, localOfferSDP,  restHandler);
        }
        else {
            RequestAdapterFactory.createRequestAdapter().sendOutGoingCallRequest((OutgoingCall) call, localOfferSDP, customParameters,  restHandler);
        }
    }

}
