package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;

/**
 * Call service notification listener
 *
 */
public interface KandyCallServiceNotificationListener extends KandyGSMCallServiceNotificationListener {

    /**
     * Incoming call
     * @param incomingCall call
     */
    void onIncomingCall(final IKandyIncomingCall incomingCall);

    /**
     * Call state changed.
     *
     * @param callState
     *            Incoming call state
     * @param call
     *            Current call information
     */
    void onCallStateChanged(final KandyCallState callState, final IKandyCall call);

    /**
     * Video state has changed.
     *
     * @param call
     *            Call information
     * @param isStartingVideo
     *            Whether video is starting (true) or stopping (false)
     * @param isThisDeviceInitiator
     *            Whether video was started/stopped by this device (true) or
     *            the remote user (false)
     */
     void onVideoStateChanged(IKandyCall call, boolean isStartingVideo, boolean isThisDeviceInitiator);


    /**
     * Missed call notification.
     * @param missedCallMessage Missed call data if
     *         Kandy has detected a new missed call.
     */
    void onMissedCall(KandyMissedCallMessage missedCallMessage);


    /**
     * A voice mail was recorded and needs to be retrieved.
     * @param waitingVoiceMailMessage A WaitingVoiceMailMessage containing details about the new voice mail.
     */
    void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage waitingVoiceMailMessage);

}
