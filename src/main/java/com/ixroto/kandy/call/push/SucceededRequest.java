package com.ixroto.kandy.call.push;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.response.BaseRequest;

import org.json.JSONObject;

/**
 * Reports success to a {@link KandyResponseListener} when a response arrives.
 */
class SucceededRequest extends BaseRequest {
    /**
     * Must be set before a response arrives, because parseResponse calls it without a null check.
     */
    KandyResponseListener listener;

    protected SucceededRequest() {
        super(null);
    }

    @Override
    public void parseResponse(JSONObject response) {
        listener.onRequestSucceded();
    }
}
