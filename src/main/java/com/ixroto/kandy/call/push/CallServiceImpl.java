/*
 * Server-side call operations: rejecting a call, associating and disassociating a DID, and
 * fetching the SDP for a call through forwardACK. Each gets the user access token, fails early
 * through the listener when it or a required argument is missing, then sends a request through
 * HttpExecutor to a path built with UrlBuilder. Creating calls, isInCall, getSettings, camera
 * rotation and missed-call handling throw UnsupportedOperationException, so callers must use
 * another call service for them; isInGSMCall alone answers from TelephonyHelper.
 */
package com.ixroto.kandy.call.push;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.calls.base.BaseCallNotifier;
import com.ixroto.kandy.calls.internal.SdpListener;
import com.ixroto.kandy.calls.internal.SdpResponseHandler;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.RequestFactory.RequestType;
import com.ixroto.kandy.response.ResponseRequest;
import com.ixroto.kandy.core.services.common.UrlBuilder;
import com.ixroto.kandy.telephony.TelephonyHelper;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;

/**
 * Call service backed by the Kandy server; calls cannot be placed from here.
 * <p> </p>
 * This class is intended to be used internally.
 */
public class CallServiceImpl extends BaseCallNotifier{

    // Constants
    private static final String TAG = CallServiceImpl.class.getSimpleName();

    // Instance
    private static CallServiceImpl instance = null;

    /* Private constructor to prevent creation of instances*/
    private CallServiceImpl() {
        KandyLog.d(TAG,"initialize "+TAG);
    }

    /**
     * Singleton method for a {@code CallServiceImpl} instace
     *
     * @return an instance of {@code CallServiceImpl} object.
     */
    public static synchronized CallServiceImpl getInstance() {
        // Lazily creates the one instance; synchronized so that concurrent first calls share it.
        if (instance == null) {
            instance = new CallServiceImpl();
        }

        return instance;
    }

    /**
     * Calls cannot be placed from this service. createSIPTrunkCall, createVoipCall and createPSTNCall all throw
     * UnsupportedOperationException.
     */
    @Override
    public IKandyOutgoingCall createSIPTrunkCall(KandyRecord fromUser, KandyRecord toUser) {
        throw new UnsupportedOperationException();
    }

    /**
     * @return the path used to reject a call
     */
    private String getRejectCallUrl() {

        UrlBuilder strBuilder = new UrlBuilder();

        strBuilder
                .appendVersion()
                .appendUsers()
                .appendCalls()
                .appendReject();

        return strBuilder.build();
    }

    private String getAssociateDidUrl() {

        UrlBuilder strBuilder = new UrlBuilder();

        // Segments are version, users, dids, users, associate, in that order; users appears twice.
        strBuilder
                .appendVersion()
                .appendUsers()
                .appendDids()
                .appendUsers()
                .appendAssociate();

        return strBuilder.build();
    }

    private String getDisassociateDidUrl() {

        UrlBuilder strBuilder = new UrlBuilder();

        // Same shape as the associate path, ending in disassociate instead.
        strBuilder
                .appendVersion()
                .appendUsers()
                .appendDids()
                .appendUsers()
                .appendDisassociate();

        return strBuilder.build();
    }

    @Override
    public IKandyOutgoingCall createVoipCall(KandyRecord fromUser, KandyRecord toUser, KandyOutgingVoipCallOptions options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyOutgoingCall createPSTNCall(KandyRecord fromUser, String phoneNumber, KandyOutgoingPSTNCallOptions options) {
        throw new UnsupportedOperationException();
    }

    public void rejectCall(final IKandyCall call, final KandyCallResponseListener listener) {
        // The token is checked before the call, so with no token a null call is still passed to
        // onRequestFailed.
        String token = RequestFactory.getAccessToken(RequestType.USER);
        if (token == null) {
            KandyLog.e(TAG, "rejectKandyCall:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(call, 60001, "rejectKandyCall:  missing accessToken");
            }
            return;
        } else if (call == null || TextUtils.isEmpty(call.getCallId())) {
            KandyLog.e(TAG, "rejectKandyCall:  missing Active call or call Id");
            if (listener != null) {
                listener.onRequestFailed(call, 60001, "rejectKandyCall:  missing call Id");
            }
            return;
        }

        QueryParams params = RequestFactory.createQueryParams(token);
        params.add("call_id", call.getCallId());

        // The plain response listener is wrapped so that each outcome is reported to the caller
        // together with the call it concerns.
        HttpExecutor.delete(getHostUrl(), getRejectCallUrl(), params, null, new ResponseRequest(new KandyResponseListener() {

            @Override
            public void onRequestFailed(int errorCode,String errorMsg) {
                KandyLog.e(TAG, "rejectKandyCall: " + errorMsg);
                if (listener != null) {
                    listener.onRequestFailed(call, errorCode, errorMsg);
                }
            }

            @Override
            public void onRequestSucceded() {
                if (listener != null) {
                    listener.onRequestSucceeded(call);
                }
            }

        }));
    }

    @Override
    public void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation orientation) {
        KandyLog.d(TAG, "rotateCameraOrientationToPosition: orientation: " + orientation);
        // Logs the requested orientation before throwing, so the attempt still shows in the log.
        throw new UnsupportedOperationException();
    }

    @Override
    public void associateDID(String did, KandyResponseListener listener) {
        KandyLog.d(TAG, "associateDID: " + did);
        // The token is checked before the DID, so with both missing the token failure is the one
        // reported.
        String token = RequestFactory.getAccessToken(RequestType.USER);

        if (token == null) {
            KandyLog.e(TAG, "associateDID:  invalid accessToken");
            listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT,"associateDID:  invalid accessToken");
            return;
        }

        // Both a null and an empty DID count as missing.
        if (TextUtils.isEmpty(did)){
            KandyLog.e(TAG, "associateDID:  missing DID");
            listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT,"associateDID:  missing DID");
            return;
        }

        QueryParams params = RequestFactory.createQueryParams(token);
        params.add("did", did);

        // The DID goes as a query parameter on a POST with no body.
        HttpExecutor.post(getHostUrl(), getAssociateDidUrl(), params, null, new ResponseRequest(listener));
    }

    @Override
    public void forwardACK(String callId, String uniqueId, SdpListener listener) {
        KandyLog.d(TAG, "forwardACK call_id: " + callId);
        String token = RequestFactory.getAccessToken(RequestType.USER);

        if (token == null) {
            KandyLog.e(TAG, "forwardACK:  invalid accessToken");
            if (listener != null) {
                // A missing token here is reported with 400, unlike the 510 used elsewhere.
                listener.onRequestFailed(400, " invalid accessToken");
            }
            return;
        }

        QueryParams params = RequestFactory.createQueryParams(token);

        // With a null call id neither call_id nor unique_id is sent, and the request carries only
        // the token.
        if (callId != null) {
            params.add("call_id", callId);
            // An empty unique id falls back to the call id; for example callId "c1" with uniqueId
            // "" sends unique_id=c1.
            params.add("unique_id", TextUtils.isEmpty(uniqueId) ? callId : uniqueId);
        }

        // SdpResponseHandler reads the response and reports to the SdpListener.
        HttpExecutor.get(getHostUrl(), getForwardAckUrl(), params, null, new SdpResponseHandler(listener));
    }

    public String getHostUrl() {
        return AnalyticsManager.getInstance().getKandyHostURL();
    }

    @Override
    public void disassociateDID(String did, KandyResponseListener listener) {
        KandyLog.d(TAG, "disassociateDID: " + did);
        String token = RequestFactory.getAccessToken(RequestType.USER);

        if (token == null) {
            KandyLog.e(TAG, "disassociateDID:  invalid accessToken");
            // Fails like associateDID: token first, then DID, each with ERROR_ILLEGAL_ARGUMENT.
            listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT,"disassociateDID:  invalid accessToken");
            return;
        }

        if (TextUtils.isEmpty(did)){
            KandyLog.e(TAG, "disassociateDID:  missing DID");
            listener.onRequestFailed(KandyErrorCodes.ERROR_ILLEGAL_ARGUMENT,"disassociateDID:  missing DID");
            return;
        }

        QueryParams params = RequestFactory.createQueryParams(token);
        params.add("did", did);

        // Sent as a POST like associate; only the final path segment differs.
        HttpExecutor.post(getHostUrl(), getDisassociateDidUrl(), params, null, new ResponseRequest(listener));
    }

    @Override
    public boolean isInCall() {
        // Kandy call state is not tracked here; only device GSM calls can be queried, through
        // isInGSMCall.
        throw new UnsupportedOperationException();
    }

    /**
     * A GSM call is in progress when TelephonyHelper reports a call on the device.
     */
    @Override
    public boolean isInGSMCall() {
        return TelephonyHelper.getInstance().isInCall();
    }

    @Override
    public KandyCallSettings getSettings() {
        KandyLog.d(TAG, "getSettings");
        throw new UnsupportedOperationException();
    }

    /**
     * This path is used by forwardACK to fetch the SDP for a call.
     */
    public String getForwardAckUrl() {

        UrlBuilder strBuilder = new UrlBuilder();

        strBuilder
                .appendVersion()
                .appendUsers()
                .appendCalls()
                .appendAck();

        return strBuilder.build();
    }

    @Override
    public void onMissedCall(KandyMissedCallMessage kandyMissedCallMessage) {
        // Missed-call messages are not handled by this service and always throw.
        throw new UnsupportedOperationException();
    }

}
