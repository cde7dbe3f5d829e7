package com.ixroto.mobile.impl.services.call.models;

import com.a.a.a.a;

/**
 * Gson model of a call control response body: {"callControlResponse":{"statusCode":0,
 * "sessionData":"..."}}.
 */
public class CallControlWrapper {

    @a
    private CallControlResponse callControlResponse;

    public CallControlResponse getCallControlResponse() {
        return callControlResponse;
    }
}
