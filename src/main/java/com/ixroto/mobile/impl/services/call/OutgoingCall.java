package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.operations.CallStartOperation;

import java.util.Map;

/**
 * <p>
 * This class provides access to APIs to manage outgoing calls
 * </p>
 *
 * <p>
 * <b>Notes:</b>
 * <ul>
 * <li>This class is not meant to be instantiated by an application directly.</li>
 * <li>The reference must be maintained by an application till the life cycle of the call.</li>
 * </ul>
 * </p>
 */
public class OutgoingCall extends Call implements OutgoingCallInterface
{
	private static final String TAG = "OutgoingCall";

	/**
	 * Address of the originator.
	 */
	private String originatorAddress;

	/**
	 * Terminator address that is the address to which the call has to be started.
	 */
	private String terminatorAddress;

	/**
	 * Outgoing call constructor
	 *
	 * @param originatorAddress
	 * 			  Originator address
	 * @param terminatorAddress
	 * 			  Terminator address
	 * @param application
	 * 			  CallApplicationInterface instance
	 */
	protected OutgoingCall(String originatorAddress, String terminatorAddress, CallApplicationListener application)
	{
		this.originatorAddress = originatorAddress;
		this.terminatorAddress = terminatorAddress;
		this.callApplicationInterface = application;
		this.webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);

		setCallState(CallState.Type.INITIAL);
	}

	/**
	 * Sets outgoing audio call for starting the call
	 *
	 * @see CallApplicationListener#establishCallFailed
	 */
	private void establishAudioCall(final Map<String, String> customParameters)
	{
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run()
			{
				// Only a call still in INITIAL may be established. A second establish, or one made
				// after any state change, fails with 4005 and disposes this call.
				if (getCallState().getType() != CallState.Type.INITIAL)
				{
					MobileError error = new MobileError(Constants.ErrorCodes.NOT_ALLOWED_METHOD_FAILURE,
							"establish call is not allowed when the current call state is " +
									getCallState().getType());

					establishCallFailed(error);
				}
				else
				{
					// Audio only call with a single media line
					createOutgoingCall(false, true, customParameters);
				}
			}
		});
	}

	/**
	 * Sends new outgoing call and sets preferMediaState
	 *
	 * @param videoEnabled
	 * 			  Boolean flag which specifies whether the call needs to be enabled with video
	 * @see CallApplicationListener#establishCallFailed
	 */
	private void establishCall(final boolean videoEnabled, final Map<String, String> customParameters)
	{
		// The preferred media is recorded on the caller's thread before dispatch. It stays set
		// even when the state check below rejects the request.
		preferedMediaState.localAudio = true;
		preferedMediaState.localVideo = videoEnabled;

		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run()
			{
				if (getCallState().getType() != CallState.Type.INITIAL)
				{
					MobileError error = new MobileError(Constants.ErrorCodes.NOT_ALLOWED_METHOD_FAILURE,
							"establish call is not allowed when the current call state is " +
									getCallState().getType());

					establishCallFailed(error);
				}
				else
				{
					// Single media line is not used for this call
					createOutgoingCall(videoEnabled, false, customParameters);
				}
			}
		});
	}

	/**
	 * Calls establishCallFailed callback method to application
	 *
	 * @param error
	 * 			  MobileError instance
	 * @see CallApplicationListener#establishCallFailed
	 */
	private void establishCallFailed(final MobileError error)
	{
		// The failure callback is only queued here, and dispose runs immediately after. The
		// listener therefore receives a call that has already been disposed.
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run()
			{
				callApplicationInterface.establishCallFailed(OutgoingCall.this, error);
			}
		}, this);

		dispose();
	}

	/**
	 * Helper method to add establish call operation to the queue
	 *
	 * @param videoEnabled
	 * 			  Boolean flag which specifies whether the call needs to be enabled with video
	 * @param singleMLine
	 * 			  Boolean flag which specifies whether the singleMLine flag needs to be enabled while establishing call
	 * @param customParameters
	 * 			  User defined custom parameter for call start operation
	 */
	protected void createOutgoingCall(boolean videoEnabled, boolean singleMLine, Map<String, String> customParameters)
	{
		// singleMLine takes precedence over videoEnabled: (true, any) gives CST_AUDIO_ONLY,
		// (false, true) gives CST_VIDEO, and (false, false) gives CST_AUDIO.
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Establishing call " + getCallId());

		// create and add operation to the queue.
		CallStartOperation operation = new CallStartOperation(this,
				singleMLine ? CallStartOperation.CallStartTypes.CST_AUDIO_ONLY :
						(videoEnabled ? CallStartOperation.CallStartTypes.CST_VIDEO :
								CallStartOperation.CallStartTypes.CST_AUDIO),
				customParameters);

		operationExecutor.addOperationToQueue(operation);
	}

	@Override
	public void establishAudioCall()
	{
		// The public audio-only entry passes null custom parameters. Unlike establishCall, it
		// leaves preferedMediaState untouched.
		establishAudioCall(null);
	}

	@Override
	public void establishCall(boolean videoEnabled)
	{
		// The public entry passes null custom parameters to the private overload.
		establishCall(videoEnabled, null);
	}

	/**
	 * Gets the originator address of the call.
	 *
	 * @return Originator address of the call.
	 */
	public String getOriginatorAddress()
	{
		return originatorAddress;
	}

	/**
	 * Gets the terminator address.
	 *
	 * @return Terminator address.
	 */
	public String getTerminatorAddress()
	{
		return terminatorAddress;
	}
}
