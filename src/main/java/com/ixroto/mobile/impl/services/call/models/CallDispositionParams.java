/*
 * Immutable pair of strings taken from an incoming call notification and kept for the call message
 * receiver.
 */
package com.ixroto.mobile.impl.services.call.models;

/**
 * The callDispositionParams entry of an incoming call notification: the session the disposition
 * applies to and the disposition actions the server offers for it (for example "reject").
 */
public class CallDispositionParams {

    private String sessionData;

    /**
     * Raw action text, not a list: the receiver looks for "reject" as a substring, so any action
     * text containing it counts.
     */
    private String actions;

    public CallDispositionParams(String sessionData, String actions) {
        this.sessionData = sessionData;
        this.actions = actions;
    }

    public String getSessionData() {
        return sessionData;
    }

    public String getActions() {
        return actions;
    }
}
