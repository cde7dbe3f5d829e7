package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.AudioDevice;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.ArrayList;

/**
 * Callbacks the application implements to learn call outcomes. Most operations have a success and
 * failure pair, and every failure callback carries a MobileError. One errorReceived overload has
 * no call argument, so it can report errors without a call object. Media and call state changes
 * come through mediaStatusChanged and callStatusChanged, separately from the per-operation
 * results.
 */
public interface CallApplicationListener {
	
	/**
	 * This is the only callback that hands the application an IncomingCallInterface. Accepting,
	 * rejecting or ignoring that call is reported back through acceptCallSucceed or
	 * acceptCallFailed, rejectCallSuccedded or rejectCallFailed, and ignoreSucceed or
	 * ignoreFailed. Names must match these declarations exactly.
	 */
	void incomingCall(final IncomingCallInterface incomingCall); 
	
     /**
      * <p>This method notifies registered listener about failure.</p>
      * 
      * @param mobileError
      *            error object
      */
	void errorReceived(MobileError mobileError);
     
     /**
      * <p>This method notifies registered listener about failure.</p>
      * 
      * @param call
      *            call object
      * @param mobileError
      *            error object
      */
	void errorReceived(CallInterface call, MobileError mobileError);
	
     /**
      * <p>This method notifies registered listener about success.</p>
      * 
      * @param outgoingCall
      *            created
      */
     void establishCallSucceeded(OutgoingCallInterface outgoingCall);

     /**
      * <p>This method notifies registered listeners about failure.</p>
      * 
      * @param outgoingCall
      *            created
      * @param mobileError
      *            Object with error
      */
	void establishCallFailed(OutgoingCallInterface outgoingCall, MobileError mobileError);
	
     /**
      * <p>This method notifies registered listeners about success.</p>
      * 
      * @param call
      *            call object
      */
     void acceptCallSucceed(IncomingCallInterface call);

     /**
      * <p>This method notifies registered listeners about success.</p>
      * 
      * @param call
      *            call object
      */
	void rejectCallSuccedded(IncomingCallInterface call);
	
     /**
      * <p>This method notifies registered listeners about success.</p>
      * 
      * @param call
      *            call object
      */
     void joinSucceeded(CallInterface call);
     /**
      * <p>This method notifies registered listeners about failure</p>
      * 
      * @param call
      *            call object
      * @param mobileError
      *            Object with error
      */
	void joinFailed(CallInterface call, MobileError mobileError);
	
     /**
      * <p>This method notifies registered listeners about success</p>
      * 
      * @param call
      *            call object
      */
     void unHoldCallSucceed(CallInterface call);
     /**
      * <p>This method notifies registered listeners about failure</p>
      * 
      * @param call
      *            call object
      * @param mobileError
      *            Object with error
      */
	void unHoldCallFailed(CallInterface call, MobileError mobileError);

     /**
      * <p>This method notifies registered listeners about success</p>
      * 
      * @param call
      *            call object
      */
	void holdCallSucceed(CallInterface call);
	
     /**
      * <p>This method notifies registered listeners about failure</p>
      * 
      * @param call
      *            call object
      * @param mobileError
      *            Object with error
      */
	void holdCallFailed(CallInterface call, MobileError mobileError);
	
     /**
      * <p>This method notifies registered listeners about success</p>
      * 
      * @param call
      *            call object
      */
     void endCallSucceeded(CallInterface call);

     /**
      * <p>This method notifies registered listeners about failure</p>
      * 
      * @param call
      *            call object
      * @param mobileError
      *            Object with error
      */
	void endCallFailed(CallInterface call, MobileError mobileError);
	
     /**
      * <p>This method notifies registered listeners about success</p>
      * 
      * @param call
      *            call object
      */
     void muteCallSucceed(CallInterface call);
     /**
      * <p>This method notifies registered listeners about failure</p>
      * 
      * @param call
      *            call object
      * @param mobileError
      *            Object with error
      */
	void muteCallFailed(CallInterface call, MobileError mobileError);
	
     /**
      * <p>This method notifies registered listeners about success</p>
      * 
      * @param call
      *            call object
      */
     void unMuteCallSucceed(CallInterface call);
     /**
      * <p>This method notifies registered listeners about failure</p>
      * 
      * @param call
      *            call object
      * @param mobileError
      *            Object with error
      */
	void unMuteCallFailed(CallInterface call, MobileError mobileError);
	
     /**
      * <p>This method notifies registered listeners about success</p>
      * 
      * @param call
      *            call object
      */
	void videoStartSucceed(CallInterface call);
     /**
      * <p>This method notifies registered listeners about failure</p>
      * 
      * @param call
      *            call object
      * @param mobileError
      *            Object with error
      */
	void videoStartFailed(CallInterface call,
			MobileError mobileError);

     /**
      * <p>This method notifies registered listeners about success</p>
      * 
      * @param call
      *            call object
      */
	void videoStopSucceed(CallInterface call);

     /**
      * <p>This method notifies registered listeners about failure</p>
      * 
      * @param call
      *            call object
      * @param mobileError
      *            Object with error
      */
	void videoStopFailed(CallInterface call,
			MobileError mobileError);
     /**
      * <p>This method notifies registered listeners about success</p>
      * 
      * @param call
      *            call object
      */
	void transferCallSucceed(CallInterface call);
     /**
      * <p>This method notifies registered listeners about failure</p>
      * 
      * @param call
      *            call object
      * @param mobileError
      *            Object with error
      */
	void transferCallFailed(CallInterface call,
			MobileError mobileError);
     /**
      * <p>This method notifies registered listeners about failure</p>
      * 
      * @param call
      *            call object
      * @param mobileError
      *            Object with error
      */
	void acceptCallFailed(IncomingCallInterface call,
			MobileError mobileError);
     /**
      * <p>This method notifies registered listeners about failure</p>
      * 
      * @param call
      *            call object
      * @param mobileError
      *            Object with error
      */
	void rejectCallFailed(IncomingCallInterface call,
			MobileError mobileError);
	
     /**
      * <p>This method notifies registered listeners about success</p>
      * 
      * @param call
      *            call object
      */
	void ignoreSucceed(IncomingCallInterface call);
     /**
      * <p>This method notifies registered listeners about failure</p>
      * 
      * @param call
      *            call object
      * @param mobileError
      *            Object with error
      */
	void ignoreFailed(IncomingCallInterface call, MobileError mobileError);

     /**
      * <p>This method notifies registered listeners if the media status of the call is changed</p>
      * 
      * @param call
      *            call object
      * @param mediaState
      *            new media state
      */
	void mediaStatusChanged(CallInterface call,
			MediaState mediaState);
     /**
      * <p>This method notifies registered listeners if the call status is changed</p>
      * 
      * @param call
      *            call object
      * @param callState
      *            new call state
      */
	void callStatusChanged(CallInterface call,
			CallState callState);
	
     /**
      * <p>This method notifies registered listeners if call's progress is changed</p>
      * 
      * @param call
      *            call object
      */
	void notifyCallProgressChange(CallInterface call);
	

	/**
	 * Method to notify callback when audio route changed
	 * 
	 * @param audioDevice
	 *            - AudioRoute object
	 * @param error
	 *            - Error object
	 */
    void audioRouteChanged(AudioDevice audioDevice, MobileError error);
    
    /**
     * Reports the whole current set of audio devices as an ArrayList, not a single change. It
     * pairs with audioRouteChanged, which reports the one active device with an error object. It
     * also pairs with CallServiceInterface.getAvailableAudioRoutes, which returns the same element
     * type.
     */
    void availableAudioRoutesChanged(ArrayList<AudioDevice> audioDeviceslist);
	
}
