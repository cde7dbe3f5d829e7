/*
 * Result callback for one negotiation step: onSuccess with any SDP produced, or onFail with the
 * error.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Receives the outcome of a WebRTCCall offer, answer or rollback step.
 */
public interface WebRTCHandler {

    /**
     * @param sdp the resulting local SDP; may be null for steps that make none
     */
    void onSuccess(String sdp);

    void onFail(MobileError error);
}
