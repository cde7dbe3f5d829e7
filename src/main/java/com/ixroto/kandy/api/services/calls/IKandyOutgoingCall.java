package com.ixroto.kandy.api.services.calls;

/**
 * A call placed by this device. Creating it starts nothing; the call is started by establish.
 */
public interface IKandyOutgoingCall extends IKandyCall {

    /**
     * Starts the call. The listener hears whether the call could be started.
     */
    public void establish(KandyCallResponseListener listener);
}
