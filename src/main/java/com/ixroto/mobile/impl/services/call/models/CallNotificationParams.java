/*
 * Immutable holder of three display strings from a call notification. The call message receiver
 * copies them, unchecked, onto a new IncomingCall as caller address, caller name and callee
 * address, so a missing value arrives there as null.
 */
package com.ixroto.mobile.impl.services.call.models;

/**
 * The callNotificationParams entry of a call notification: who calls and who is called, as the
 * server displays them. Any of the values may be null when the entry lacks it.
 */
public class CallNotificationParams {

    private String callerDisplayNumber;

    private String callerName;

    private String calleeDisplayNumber;

    public CallNotificationParams(String callerDisplayNumber, String callerName, String calleeDisplayNumber) {
        this.callerDisplayNumber = callerDisplayNumber;
        this.callerName = callerName;
        this.calleeDisplayNumber = calleeDisplayNumber;
    }

    public String getCallerDisplayNumber() {
        return callerDisplayNumber;
    }

    public String getCallerName() {
        return callerName;
    }

    public String getCalleeDisplayNumber() {
        return calleeDisplayNumber;
    }
}
