package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.operations.ICallAcceptOperation;
import com.ixroto.mobile.impl.services.call.operations.ICallRejectOperation;
import com.ixroto.mobile.impl.services.call.operations.SlowStartAcceptOperation;

/**
 * <p>
 * This class provides access to APIs to manage incoming calls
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
public class IncomingCall extends Call implements IncomingCallInterface
{
	private static final String TAG = "IncomingCall";
	/**
	 * Identifies actual caller name
	 */
	private String callerName;

	public Boolean canBeReject;

	/**
	 * Incoming call constructor
	 *
	 * @param callID
	 * 			  Call identifier
	 * @param remoteSDP
	 * 			  Remote SDP contents
	 * @param application
	 * 			  CallApplicationInterface instance
	 */
	public IncomingCall(String callID, String remoteSDP, CallApplicationListener application)
	{
		// The WebRTC call is created with this instance before the state and call ID are set
		// below.
		webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
		setCallApplicationInterface(application);
		this.remoteSDP = remoteSDP;
		setCallState(CallState.Type.INITIAL);
		setCallId(callID);
	}

	@Override
	public void acceptCall(final boolean videoEnabled)
	{
		// The accept runs later on the dispatcher's task thread. This method returns before any
		// operation has been queued.
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run()
			{
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Accepting call " + getCallId());

				// If SDP arrived with the call, it is answered directly. A null or empty SDP takes
				// the slow-start accept path instead.
				if ((remoteSDP != null) && !remoteSDP.equals("")) {
					ICallAcceptOperation operation = new ICallAcceptOperation(IncomingCall.this, remoteSDP,
																videoEnabled);
					operationExecutor.addOperationToQueue(operation);

				} else {
					SlowStartAcceptOperation operation = new SlowStartAcceptOperation(IncomingCall.this, videoEnabled);
					operationExecutor.addOperationToQueue(operation);
				}
			}
		});
	}

	/**
	 * Gets the caller name.
	 *
	 * @return Name of the caller if it could be identified, else returns null.
	 */
	@Override
	public String getCallerName()
	{
		return callerName;
	}

	@Override
	public void ignoreCall()
	{
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run()
			{
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Ignoring call " + getCallId());

				// update state to ENDED
				setCallState(CallState.Type.ENDED, CallState.REASON_IGNORED_BY_LOCAL, CallState.IGNORED_BY_LOCAL);

				// The state is set to ENDED before dispose. The ignoreSucceed callback is queued
				// afterwards and receives this already disposed call.
				dispose();

				// invoke ignoreSucceed callback
				threadDispatcher.dispatchCallback(new Runnable() {
					@Override
					public void run()
					{
						callApplicationInterface.ignoreSucceed(IncomingCall.this);
					}
				});
			}
		});
	}

	@Override
	public void rejectCall()
	{
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run()
			{
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Rejecting call " + getCallId());

				// Unlike ignore, reject is not ended locally. The state change and callback are
				// left to the queued operation.
				ICallRejectOperation operation = new ICallRejectOperation(IncomingCall.this);
				operationExecutor.addOperationToQueue(operation);
			}
		});
	}

	/**
	 * Sets caller name on Incoming call.
	 *
	 * @param callerName
	 *            the name of the caller.
	 */
	@Override
	public void setCallerName(String callerName)
	{
		this.callerName = callerName;
	}
}
