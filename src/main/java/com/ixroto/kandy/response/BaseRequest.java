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
}
