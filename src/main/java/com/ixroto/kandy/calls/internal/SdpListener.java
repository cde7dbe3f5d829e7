package com.ixroto.kandy.calls.internal;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Receives the SDP of a call fetched from the server.
 */
public interface SdpListener extends KandyBaseResponseListener {

    /**
     * @param isCrypto whether the SDP is to be used as given (the server's use_sdp flag)
     * @param sdp the SDP, may be null
     */
    void onRequestSuccess(boolean isCrypto, String sdp);
}
