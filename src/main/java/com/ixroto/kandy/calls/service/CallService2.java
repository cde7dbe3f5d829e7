package com.ixroto.kandy.calls.service;

import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.calls.internal.SdpListener;

/**
 * Contract for placing, querying and ending calls. Methods returning void report their results
 * only through the listener they are given.
 */
public interface CallService2 {

    public IKandyOutgoingCall makeCall(KandyRecord caller, KandyRecord callee);

    public IKandyOutgoingCall makeVoipCall(KandyRecord caller, KandyRecord callee,
            KandyOutgingVoipCallOptions mediaOptions);

    /**
     * Unlike the other make methods, the destination is a plain string rather than a KandyRecord.
     */
    public IKandyOutgoingCall makePstnCall(KandyRecord caller, String destination,
            KandyOutgoingPSTNCallOptions mediaOptions);

    public void setNotificationListener(KandyCallServiceNotificationListener listener);

    public void setVideoOrientation(KandyVideoCallImageOrientation orientation);

    public void fetchCallInfo(String callId, KandyResponseListener listener);

    /**
     * The SDP answer comes back through the listener, not as a return value.
     */
    public void requestSdp(String contentId, String sdpOffer, SdpListener listener);

    /**
     * Removes the call notification listener.
     *
     * @param listener
     *            KandyCallServiceNotificationListener
     * @see {@link #setNotificationListener(KandyCallServiceNotificationListener) }
     */
    public void removeNotificationListener(KandyCallServiceNotificationListener listener);

    /**
     * The outcome of ending the call is reported to the response listener.
     */
    public void terminateCall(String callId, KandyResponseListener responseListener);

    public boolean isReady();

    public boolean isEnabled();

    public KandyCallSettings getCallSettings();

}
