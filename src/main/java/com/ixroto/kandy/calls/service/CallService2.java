/*
 * Declares the call operations offered to the app. These cover creating outgoing SIP-trunk, VoIP
 * and PSTN calls, and registering or removing call notification listeners. They also cover
 * rotating the video image orientation, associating and disassociating a DID, and forwarding an
 * acknowledgement for a call. The remaining methods report whether a call or a GSM call is active
 * and return the current settings.
 */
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

public interface CallService2 {

    /**
     * Takes no media options, unlike the VoIP and PSTN variants.
     */
    public IKandyOutgoingCall createSIPTrunkCall(KandyRecord caller, KandyRecord callee);

    public IKandyOutgoingCall createVoipCall(KandyRecord caller, KandyRecord callee,
            KandyOutgingVoipCallOptions mediaOptions);

    /**
     * Unlike the other create methods, the destination is a plain string rather than a KandyRecord.
     */
    public IKandyOutgoingCall createPSTNCall(KandyRecord caller, String destination,
            KandyOutgoingPSTNCallOptions mediaOptions);

    /**
     * Pairs with unregisterNotificationListener, which takes the same listener back.
     */
    public void registerNotificationListener(KandyCallServiceNotificationListener listener);

    public void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation orientation);

    public void associateDID(String did, KandyResponseListener listener);

    /**
     * Reports through an SdpListener, the same listener type that SdpResponseHandler feeds with a
     * use_sdp flag and an SDP string.
     */
    public void forwardACK(String callId, String uniqueId, SdpListener listener);

    /**
     * Removes the call notification listener.
     *
     * @param listener
     *            KandyCallServiceNotificationListener
     * @see {@link #registerNotificationListener(KandyCallServiceNotificationListener) }
     */
    public void unregisterNotificationListener(KandyCallServiceNotificationListener listener);

    /**
     * The outcome of disassociating the DID is reported to the response listener.
     */
    public void disassociateDID(String did, KandyResponseListener responseListener);

    public boolean isInCall();

    public boolean isInGSMCall();

    public KandyCallSettings getSettings();

}
