/*
 * Outer object Gson fills from a call control response body; the inner response carries the status
 * code and session data.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.google.gson.annotations.Expose;

/**
 * Gson model of a call control response body: {"callControlResponse":{"statusCode":0,
 * "sessionData":"..."}}.
 */
public class CallControlWrapper {

    @Expose
    private CallControlResponse callControlResponse;

    /**
     * Null when the body has no callControlResponse key, as Gson leaves absent fields unset.
     */
    public CallControlResponse getCallControlResponse() {
        return callControlResponse;
    }
}
