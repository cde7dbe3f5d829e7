package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.operations.JoinCallOperation;

/**
 * This call merges the two calls named by their IDs. The join operation is queued as soon as the
 * object is constructed.
 */
public class JoinCall extends Call
{
	/**
	 * TAG string
	 */
	private static final String TAG = "JoinCall";

	/**
	 * Stores the first Call ID
	 */
	private String firstCall;

	/**
	 * fromAddress is not set by the constructor and stays null until setFromAddress is called.
	 */
	private String fromAddress;

	/**
	 * Stores the second Call ID
	 */
	private String secondCall;

	/**
	 * referUrl is not set by the constructor and stays null until setReferUrl is called.
	 */
	private String referUrl;

	/**
	 * Call constructor called when calls needs to be merged
	 *
	 * @param firstCall
	 * 			  ID of the first call
	 * @param secondCall
	 * 			  ID of the second call
	 * @param localVideoView
	 * 			  The local video view on which the local video needs to be shown
	 * @param remoteVideoView
	 * 			  The remote video view on which the remote video needs to be displayed
	 * @param callApplicationInterface
	 * 			  CallApplicationInterface instance
	 */
	public JoinCall(String firstCall, String secondCall, VideoView localVideoView, VideoView remoteVideoView,
					CallApplicationListener callApplicationInterface)
	{
		this.setFirstCall(firstCall);
		this.setSecondCall(secondCall);
		this.localVideoView = localVideoView;
		this.remoteVideoView = remoteVideoView;
		this.callApplicationInterface = callApplicationInterface;
		this.webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
		setCallState(CallState.Type.INITIAL);
		// initialize runs last because it queues a JoinCallOperation holding this call. The IDs,
		// views, listener, WebRTC call and INITIAL state are all assigned before it.
		initialize();
	}

	/**
	 * Adds JoinCallOperation to the queue
	 */
	private void initialize()
	{
		JoinCallOperation operation = new JoinCallOperation(this);
		operationExecutor.addOperationToQueue(operation);
	}

	/**
	 * Gets the first call ID.
	 *
	 * @return First Call ID.
	 */
	public String getFirstCall()
	{
		return firstCall;
	}

	public String getFromAddress()
	{
		return fromAddress;
	}

	/**
	 * Gets the refer URL.
	 *
	 * @return The refer URL.
	 */
	public String getReferUrl()
	{
		return referUrl;
	}

	/**
	 * Gets the second call ID.
	 *
	 * @return Second Call ID.
	 */
	public String getSecondCall()
	{
		return secondCall;
	}

	/**
	 * Sets the first call ID.
	 *
	 * @param firstCall
	 * 			 First call ID to be setup on the merge
	 */
	public void setFirstCall(String firstCall)
	{
		this.firstCall = firstCall;
	}

	public void setFromAddress(String fromAddress)
	{
		this.fromAddress = fromAddress;
	}

	/**
	 * Sets the refer URL.
	 *
	 * @param referUrl
	 * 			 The refer URL to be setup on making the Merge call.
	 */
	public void setReferUrl(String referUrl)
	{
		this.referUrl = referUrl;
	}

	/**
	 * Sets the second call ID
	 *
	 * @param secondCall
	 *			 Second call ID to be setup on the merge
	 */
	public void setSecondCall(String secondCall)
	{
		this.secondCall = secondCall;
	}
}
