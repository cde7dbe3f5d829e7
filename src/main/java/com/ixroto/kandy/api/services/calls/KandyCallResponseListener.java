/*
 * Does not extend KandyBaseResponseListener: both outcomes pass the call, and a failure also
 * passes a code and a message.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * Result of a request on a call. The call passed back may be null when no call could be made.
 */
public interface KandyCallResponseListener {

    void onRequestSucceeded(IKandyCall call);

    void onRequestFailed(IKandyCall call, int responseCode, String err);
}
