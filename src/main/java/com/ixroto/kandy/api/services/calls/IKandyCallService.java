package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Kandy Call Service
 *
 */
public interface IKandyCallService {

    /**
     * Registers a listener for notifications
     *
     * @param listener
     *          The notification listener object
     */
    public void registerNotificationListener(KandyCallServiceNotificationListener listener);


    /**
     * Removes a notification listener previously registered
     *
     * @param listener
     *          The notification listener object
     */
    public void unregisterNotificationListener(KandyCallServiceNotificationListener listener);



    /**
     * Initiates a VoIP call to a Kandy user.
     *
     * @param fromUser The user initiating the call
     * @param toUser The callee
     * @param options The call options
     * @return The created outgoing call object
     */
    IKandyOutgoingCall createVoipCall(KandyRecord fromUser, KandyRecord toUser, KandyOutgingVoipCallOptions options);


    /**
     * Initiates a PSTN call.
     *
     * @param from The user initiating the call
     * @param to The callee
     * @param options The call options
     * @return The created outgoing call object
     */
    IKandyOutgoingCall createPSTNCall(KandyRecord from, String to, KandyOutgoingPSTNCallOptions options);


     /**
     * Returns whether there is currently a VoIP/PSTN call ongoing
     *
     * @return True if this device is currently engaged in a VoIP/PSTN call, false otherwise
     */
     boolean isInCall();

    /**
     * Initiates a SIP trunk call to a Kandy user.
     *
     * @param fromUser The user initiating the call
     * @param toUser The callee
     * @return The created outgoing call object
     */
    IKandyOutgoingCall createSIPTrunkCall(KandyRecord fromUser, KandyRecord toUser);





    /**
     * Reports a GSM call on the device. This is separate from isInCall, which covers VoIP/PSTN
     * calls.
     */
    boolean isInGSMCall();

    /**
     * Associates a number with the current user.
     *
     * @param newNumber
     * @param completionCallback
     */
    void associateDID(String newNumber, KandyResponseListener completionCallback);

    /**
     * Reverse of associateDID: removes a number from the current user. There is no return value;
     * the outcome arrives through completionCallback.
     */
    void disassociateDID(String oldNumber, KandyResponseListener completionCallback);




    /**
     *  Update device orientation for correct camera rotation.
     *
     *  @param orientation - Enum values
    */
    void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation orientation);


    /**
     * Returns settings related to call service
     * @return Settings instance
     */
    public KandyCallSettings getSettings();
}
