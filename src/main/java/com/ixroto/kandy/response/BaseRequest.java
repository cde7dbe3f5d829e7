package com.ixroto.kandy.response;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import org.json.JSONObject;

public abstract class BaseRequest {


    protected KandyBaseResponseListener listener;

    public BaseRequest(KandyBaseResponseListener listener) {
        this.listener = listener;
    }

    public void onFailure(int errorCode, String message) {
        // With no listener, the failure is dropped without notice.
        if (listener != null) {
            listener.onRequestFailed(errorCode, message);
        }
    }

    public void onFailure(int responseCode, String responseMessage,
                          JSONObject jsonResponse) {
        // The JSON body of the failure is discarded; only the code and message are forwarded.
        onFailure(responseCode, responseMessage);
    }

    public abstract void parseResponse(JSONObject jsonObject);

    /** Same as {@link #onFailure(int, String)}. */
    public void onRequestFailed(int errorCode, String message) {
        onFailure(errorCode, message);
    }

    /** Same as {@link #onFailure(int, String)}. */
    public void notifyFailure(int errorCode, String message) {
        onFailure(errorCode, message);
    }

    /** Same as {@link #onFailure(int, String)}. */
    public void notifyError(int errorCode, String message) {
        onFailure(errorCode, message);
    }

    /** Same as {@link #onFailure(int, String, JSONObject)}. */
    public void onRequestFailedWithBody(int responseCode, String responseMessage, JSONObject jsonResponse) {
        onFailure(responseCode, responseMessage, jsonResponse);
    }

    /** Same as {@link #parseResponse(JSONObject)}: the "result" of a successful response. */
    public void onRequestSucceeded(JSONObject result) {
        parseResponse(result);
    }
}
