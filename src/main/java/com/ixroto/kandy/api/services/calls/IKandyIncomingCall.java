package com.ixroto.kandy.api.services.calls;

/**
 * A call offered to this device.
 */
public interface IKandyIncomingCall extends IKandyCall {

    /**
     * Answers the call, receiving video if the other side offers it and the flag is set.
     */
    public void accept(boolean receiveVideoIfOffered, KandyCallResponseListener listener);

    /**
     * Declines the call; the caller is told.
     */
    public void reject(KandyCallResponseListener listener);

    /**
     * Stops ringing locally without answering or declining.
     */
    public void ignore(KandyCallResponseListener listener);
}
