package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.CallState;

import java.beans.PropertyChangeListener;

/**
 * Shared base of IncomingCallInterface and OutgoingCallInterface. Operations such as mute,
 * holdCall, videoStart and transferCall return void. Their results come back only as
 * CallApplicationListener callbacks, like muteCallSucceed or muteCallFailed. Only endCall and
 * switchCameraToPosition declare MobileException.
 */
public interface CallInterface {

	/**
	 * Gets the call id of the specified call.
	 * 
	 * @return String - the call ID.
	 * 
	 */
	String getCallId();

	/**
	 * Gets a the call status of a the specified call.
	 * 
	 * @return CallState - the call status
	 */
	CallState getCallState();

	/**
	 * Gets a status of the media (audio and video) associated to a call.
	 * 
	 * @return MediaState - the media state
	 */
	MediaState getMediaState();

	/**
	 * Gets the caller's address of this call.
	 * 
	 * @return String - the caller address
	 */

	String getCallerAddress();



	/**
	 * Gets the other party's address that is associated to this call.
	 * 
	 * @return String - the other party address
	 */
	String getCalleeAddress();

	/**
	 * Method requests RTP statistics for the given handler.
	 * 
	 * @param handler
	 *            - RTPStatisticsHandler
	 */
	void getRTPStatistics(RTPStatisticsHandler handler);

	/**
	 * Ends the call.
	 * 
	 * @throws MobileException - thrown when the call fails to end
	 */
	void endCall() throws MobileException;

	/**
	 * Method to enable Voice call
	 * 
	 * @param enable
	 *            - enable/disable voice
	 */
	void setVoiceEnabled( boolean enable);

	/**
	 * This method allows the transfer of an active call from one party to
	 * another.
	 * 
	 * @param phoneNumber - The phone number to be transferred to during call transfer
	 */
	void transferCall(String phoneNumber);
	
	/**
	 * Adds a property change listener for the given key.
	 * 
	 * @param key
	 *            - the key of the property to listen to
	 * @param listener
	 *            - the listener
	 */
	void addPropertyChangeListener(Constants.ChangeListenerKey key, PropertyChangeListener listener);


	/**
	 * Joins this call with the specified call.
	 * 
	 * @param calleeCall
	 *            - Call object to join the current call with.
	 * @param localVideoView
	 *            - local video view
	 * @param remoteVideoView
	 *            - remote video view
	 */
	void join(CallInterface calleeCall, VideoView localVideoView,
			VideoView remoteVideoView);

	/**
	 * Mutes the media associated with the call.
	 *
	 */
	void mute();
	
	/**
	 * Un-mutes the call media.
	 *
	 */
	void unMute();
	
	/**
	 * Holds the call.
	 *
	 */
	void holdCall();
	
	/**
	 * Unholds the call.
	 *
	 */
	void unHoldCall();

	/**
	 * Returns the mute state of the call.
	 * 
	 * @return boolean - true if the call is muted, false for
	 *         unmuted
	 */
	boolean isMute();
	
	/**
	 * The same VideoView type is also passed to join. Here the local view is set on its own.
	 */
	void setLocalVideoView(VideoView vv);

	/**
	 * This sets the remote side's view separately from the local one.
	 */
	void setRemoteVideoView(VideoView vv);



	/**
	 * Switches the camera to the given position.
	 * 
	 * @param position
	 *            - int - requested camera position
	 * @throws MobileException
	 */
	void switchCameraToPosition( int position ) throws MobileException;

	/**
	 * Switches the camera to the given image source.
	 * 
	 * @param imagesource
	 *            - ImageSource - requested image source
	 * @throws MobileException
	 */
	void switchCameraToPosition(CallInterface.ImageSource imagesource) throws MobileException;
	


	/**
	 * Method to start sending video
	 * 
	 */
	void videoStart();
	
	/**
	 * Method to stop sending video
	 * 
	 */
	void videoStop();
	
	/**
	 * Method to allow or prohibit video for this call.
	 * 
	 * @param videoEnabled - set true to allow sending of video
	 */
	void setVideoEnabled(boolean videoEnabled);
	
	/**
	 * Method returns permitted, or not permitted video sending state of this call
	 * 
	 * @return boolean - true/false if sending of it is permitted
	 */
	boolean isVideoEnabled();


	/**
	 * Returns whether it is possible to send video to the Remote Party.
	 * 
	 * @return true if can send video; otherwise, false.
	 */
	boolean canSendVideo();
	
	/**Method returns whether it is possible to receive video from the Remote Party.
	 * 
	 * @return true if can receive video; otherwise, false.
	 */
	boolean canReceiveVideo();

	/**
	 * Method returns permitted or not permitted voice calls
	 * 
	 * @return boolean - is voice call enabled
	 */
	boolean isVoiceEnabled();
	
	/**
	 * Returns an indication of whether remote party is sending video from its end
	 * 
	 * @return boolean - true if remote party is Sending video, false otherwise
	 */
	boolean isReceivingVideo();
	
	/**
	 * Returns true if this call is sending video
	 * 
	 * @return boolean - true if video is being sent from local end,
	 * false otherwise
	 */
	boolean isSendingVideo();
	
	/**
	 * IncomingCallInterface exposes the matching getCallerName. This setter is on every call,
	 * outgoing ones included.
	 */
	void setCallerName(String callerName);

	/**
	 * Sends a DTMF digit.
	 * 
	 * @param digit - the DTMF digit
	 * @return boolean
	 */
	boolean sendDTMF(char digit);

	/**
	 * Image source for user defined camera frames.
	 */
    abstract class ImageSource extends org.webrtc.ImageSource {
        /**
         * width and height go to org.webrtc.ImageSource unchanged. This class applies no checks of
         * its own.
         */
        public ImageSource(int width, int height) {
            super(width, height);
        }

        /**
         * This only delegates to the superclass. Declaring it here makes it part of this API type.
         */
        @Override
        public void dispose() {
            super.dispose();
        }

        /**
         * The byte array is forwarded as received. Its expected layout is whatever
         * org.webrtc.ImageSource requires.
         */
        @Override
        public void sendImage(byte[] ori) {
            super.sendImage(ori);
        }
    }
}
