package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.calls.service.CallActivityRecord;
import com.ixroto.kandy.calls.service.CallType;
import com.ixroto.mobile.api.services.call.CallInterface;

import java.util.Date;

/**
 * Represents a Call
 *
 * A call can be either sip or PSTN.
 * Sip call also can either be video or voice call.
 * 
 */
public interface IKandyCall {

    /**
     * Get the call ID.
     *
     * @return The call ID
     */
    public String getCallId();

    /**
     * Get the call type.
     *
     * @return The call type
     */
    public CallType getCallType();

    /**
     * Get the callee.
     * @return The callee
     */
    public KandyRecord getCallee();

    /**
     * When was call closed
     * @return null if call is still active otherwise return when call ended
     */
    Date getEndTime();

    /**
     * Returns true if this is a video call.
     *
     * @return True if this is a video call
     */
    public boolean isVideoCall();

    /**
     * Returns true if the user is receiving video.
     *
     * @return True if the user is receiving video
     */
    public boolean isReceivingVideo();

    /**
     * Returns true if the user is sending video.
     *
     * @return True if the is sending video
     */
    public boolean isSendingVideo();

    /**
     * Returns true if the user can receive video.
     *
     * @return True if the user can receive video
     */
    public boolean canReceiveVideo();


    /**
     * Returns true if the call started with video
     * @return True if the call started with video
     */
    boolean isCallStartedWithVideo();

    /**
     * Determines whether the call is audio only
     * (no video).
     *
     * @return True if this is an audio only call
     */
    public boolean isAudioOnlyCall() ;


    /**
     * Get the call state.
     *
     * @return The state of the call
     */
    public KandyCallState getCallState() ;

    /**
     * Get the call activity record.
     *
     * @return The activity record of the call
     */
    public CallActivityRecord getCallActivityRecord();

    /**
     * Set the video view where local video will be played.
     *
     * @param localVideoView The container that'll hold the view where video will be played
     */
    public void setLocalVideoView(KandyView localVideoView) ;

    /**
     * Set the video view where remote video will be played.
     *
     * @param remoteVideoView The container that'll hold the view where video will be played
     */
    public void setRemoteVideoView(KandyView remoteVideoView) ;

    /**
     * Get the view where the remote video will be played.
     *
     * @return The view were the remote video will be played
     */
    public KandyView getRemoteVideoView() ;

    /**
     * Get the view where the local video will be played.
     *
     * @return The view were the local video will be played
     */
    public KandyView getLocalVideoView();

    /**
     * Returns true if this is an incoming call.
     *
     * @return True if this is an incoming call
     */
    public boolean isIncomingCall() ;

    /**
     * Mutes the outgoing audio of the call.
     *
     * @param completionCallback
     *          Will be called once the call finished
     */
    public void mute(final KandyCallResponseListener completionCallback) ;

    /**
     * Sends unmute request
     *
     * @param completionCallback
     *          Will be called once the call finished
     */
    public void unmute(final KandyCallResponseListener completionCallback) ;

    /**
     * Puts the call on hold.
     *
     * @param completionCallback
     *          Will be called once the call finished
     */
    public void hold(final KandyCallResponseListener completionCallback);

    /**
     * Get the other participant's hold state.
     *
     * @return True if the other participant is on hold
     */
    public boolean isOtherParticipantOnHold() ;

    /**
     * Get the current mute state of the call.
     *
     * @return True if the call is muted
     */
    public boolean isMute() ;

    /**
     * Get the current hold state of the call.
     *
     * @return True if the call is on hold
     */
    public boolean isOnHold() ;

    /**
     * Sets the call service to resume the call if it's on hold.
     *
     * @param completionCallback
     *          Will be called once the call finished
     */
    public void unhold(final KandyCallResponseListener completionCallback);

    /**
     * Send DTMF to the call
     *
     * @param dTMFTone
     *          The DTMF tone digit
     */
    public void sendDTMF(final char dTMFTone);

    /**
     * Terminates the call.
     *
     * @param completionCallback
     *          Will be called once the call finished
     */
    public void hangup(final KandyCallResponseListener completionCallback) ;

    /**
     * Get the call duration (after the call was connected)
     * @return The number of seconds that have passed since the call was connected
     */
    long getDuration();

    /**
     * Get the call duration (after the call was connected) as a string.
     * @return The call duration (after the call was connected)
     */
    String getDurationString();

    /**
     * Return the date when call was created
     * @return return date object
     */
    Date getStartTime();

    /**
     * Returns the reason why a call was terminated.
     * @return  A class containing the reason for a call's termination.
     */
    KandyCallTerminationReason getTerminationReason() ;


    /**
     * Returns the current camera recourse which is captured for video
     * @return CameraInfo current recourse in use
     */
    public KandyCameraInfo getCameraForVideo();

    /**
     * Switches camera for capturing video
     *
     * @param cameraInfo
     */
    public void switchCamera(KandyCameraInfo cameraInfo);

    /**
     * Switches camera for capturing video
     *
     * @param source
     */
    public void switchCamera(CallInterface.ImageSource source);

    /**
     * Start video sharing on the call.
     *
     * @param completionCallback
     *          Will be called once the call finished
     */
    public void startVideoSharing(final KandyCallResponseListener completionCallback);

    /**
     * Stop video sharing on the call.
     *
     * @param completionCallback
     */
    public void stopVideoSharing(final KandyCallResponseListener completionCallback);

    /**
     * Transfer call to third party.
     *
     * @param dialedNumber (Phone number or sip uri)
     * @param completionCallback
     *          Will be called once the call finished
     */
    public void transfer(String dialedNumber, final KandyCallResponseListener completionCallback);

    /**
     * Get call's RTP statistics data
     *
     * @param completionCallback
     */
    public void getRTPStatistics(KandyCallRTPStatisticsListener completionCallback);

    /**
     * Return the not combined caller uri with server ip beyond @
     * @return simple uri (without ip of server!)
     */
    String getVia();
}
