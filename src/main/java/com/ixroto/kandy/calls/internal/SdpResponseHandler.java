/*
 * Parses the JSON reply to an SDP request into a use_sdp flag and an SDP string, and hands both to
 * the SdpListener given at construction.
 */
package com.ixroto.kandy.calls.internal;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a reply to an SDP request into exactly one onRequestSuccess call per parseResponse, whatever
 * the reply holds.
 */
public class SdpResponseHandler extends BaseRequest {

    private final static String TAG = SdpResponseHandler.class.getSimpleName();

    public SdpResponseHandler(SdpListener sdpListener) {
        super(sdpListener);
    }

    @Override
    public void parseResponse(JSONObject result) {

        KandyLog.d(TAG, "parseResponse: result: " + result);

        // A null reply reports false with no SDP.
        if (result == null) {
            ((SdpListener) listener).onRequestSuccess(false, null);
            return;
        }

        String sdp = null;
        boolean useSdp = false;

        try {
            sdp = result.getString("sdp");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        // Each key is read on its own, so a reply holding only use_sdp true still reports true
        // with a null SDP.
        try {
            useSdp = result.getBoolean("use_sdp");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        ((SdpListener) listener).onRequestSuccess(useSdp, sdp);
    }
}
