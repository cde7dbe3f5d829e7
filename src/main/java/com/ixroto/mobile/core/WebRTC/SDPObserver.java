/*
 * Drives SDP offer/answer steps for a WebRTCCall and reports each outcome through the abstract
 * onCompletion. A created description is rewritten in onCreateSuccess, then either set as local or
 * only kept as text. onSetSuccess waits for ICE gathering through the call's PCObserver before
 * reporting success, so the kept SDP includes candidates. The createAnswer methods and
 * setRemoteSDPOfWebRTCCallWithWorkaround chain steps through an anonymous inner observer whose
 * step counter picks the next action on each onCompletion, passing the final result or first
 * failure to this observer. All four SdpObserver callbacks run their work on the
 * WebRTCThreadDispatcher.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.sdp.SDPAdaptor;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCThreadDispatcher;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescription.Type;

public abstract class SDPObserver implements SdpObserver
{
	private String TAG = "WebRTC.SDPObserver :: ";
	private WebRTCCall webRTCCall;
	private WebRTCThreadDispatcher tDispatcher;
	/**
	 * When true, the default, every created description is set as local. When false, it is set
	 * only if its m-line count differs from the current local SDP; otherwise it stays as
	 * codec-adapted text returned by getCreatedLocalSDP.
	 */
	private boolean setLocalOfferAutomatically = true;
	/**
	 * Holds the latest SDP text created, set or read back by this observer; it is logged on a set
	 * failure and returned by getCreatedLocalSDP.
	 */
	private String sdpString;

	/**
	 * Counts onCompletion calls in the chained inner observers. Each compares it with 0, 1 or 2
	 * and then increments it, even after a failure; every chain builds a new observer, so counting
	 * starts at 0.
	 */
	public int step = 0;
	
	private enum RemoteHoldState {
		REMOTELY_HOLD_NEW,
		REMOTELY_HOLD_OLD,
		REMOTELY_HOLD_NOT,
	}

	public abstract void onCompletion(boolean isSuccessful);

	protected SDPObserver() {
		tDispatcher = WebRTCThreadDispatcher.getInstance();
	}

	/**
	 * The result arrives in onCreateSuccess or onCreateFailure on this observer.
	 */
	protected void createOfferToWebRTCCall(WebRTCCall call, boolean setAutomatically)
	{
		setLocalOfferAutomatically = setAutomatically;
		webRTCCall = call;
		call.createOffer(SDPObserver.this);
	}

	protected boolean isRemotelyHeldByRFC2543()
	{
		return isRemotelyHeld() == RemoteHoldState.REMOTELY_HOLD_OLD;
	}

	private RemoteHoldState isRemotelyHeld()
	{
		SessionDescription sdp = webRTCCall.getRemoteDescription();
		if(sdp != null)
		{
			String sdpStr = sdp.description;
			List<SDPLevel> mediaList = SDPParser.getAllMediaLevels(sdpStr);
			for(SDPLevel level: mediaList)
			{
				if(!level.port.equals("") && Integer.parseInt(level.port) != 0 
						&& !level.direction.equals("inactive")&& !level.direction.equals("sendonly")
						&&  !level.ip.equals("0.0.0.0"))
					return RemoteHoldState.REMOTELY_HOLD_NOT;
			}
			
            for(SDPLevel level : mediaList)
            {
                if (!level.port.equals("") && Integer.parseInt(level.port) != 0
                        &&  !level.ip.equals("0.0.0.0"))
                    return RemoteHoldState.REMOTELY_HOLD_NEW ;
            }
            
			return RemoteHoldState.REMOTELY_HOLD_OLD;
		}
		else return RemoteHoldState.REMOTELY_HOLD_NOT;
	}
	
	protected void logSDPs() {
		String callInfo = "SDPs are negotiated, Local SDP : \n";
		String localSDP = webRTCCall.getLocalSDP() != null ? webRTCCall.getLocalSDP() : "";
		callInfo += localSDP;
		LogManager.log(Constants.LogLevel.TRACE, TAG, callInfo);
		String remoteSDP = "";
		SessionDescription sessDesc = webRTCCall.getRemoteDescription();
		
		if(sessDesc != null)
			remoteSDP = sessDesc.description;
		LogManager.log(Constants.LogLevel.TRACE, TAG, "\n--------------\nRemote SDP : \n" + remoteSDP);
	}
	
	protected String getCreatedLocalSDP()
	{
		return sdpString;
	}
	
	@Override
	public void onCreateFailure(final String SDPString) {
		tDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				String errorMessage = "SDP Creation Failure: " + SDPString;
				LogManager.log(LogLevel.ERROR, TAG, errorMessage);
				SDPObserver.this.onCompletion(false);
			}
		});
	}


	@Override
	public void onCreateSuccess(final SessionDescription origSdp) {
		tDispatcher.dispatchTask(new Runnable() {
			SessionDescription sessionDescription = origSdp;
			@Override
			public void run() {
				LogManager.log(LogLevel.INFO, TAG, "SDP Created Successfully");

				// With no call attached the task ends here and onCompletion is never called.
				if (webRTCCall != null) {
					SessionDescription remoteDescription = webRTCCall.getRemoteDescription();
					boolean localVideoTrackIsActive = webRTCCall.hasActiveVideoTrack();
					//Workaround
					if(webRTCCall.onHoldWA){
						String updated = sessionDescription.description.replaceAll("sendrecv", "sendonly");
						updated = updated.replaceAll("recvonly", "inactive");
						sessionDescription = new SessionDescription(sessionDescription.type, updated);
					}
					else if(webRTCCall.getLocalSDP() == null
							&& sessionDescription.type == Type.ANSWER && !localVideoTrackIsActive )
					{
						// First answer with no active local video: every sendonly in the SDP,
						// audio included, becomes inactive.
						String updated = sessionDescription.description.replaceAll("sendonly", "inactive");
						sessionDescription = new SessionDescription(sessionDescription.type, updated);
					}
					else if(remoteDescription != null && remoteDescription.description.contains("m=video")
							&& SDPParser.getVideoMediaLevel(remoteDescription.description).direction.equals("recvonly")
							&& !localVideoTrackIsActive)
					{
						// Remote video is recvonly and no local video is active, so only the text
						// after m=video is edited and audio lines before it keep their direction.
						String[] videoAudioTrack = sessionDescription.description.split("m=video");
						videoAudioTrack[1] = videoAudioTrack[1].replaceAll("sendonly", "inactive");
						sessionDescription = new SessionDescription(sessionDescription.type, videoAudioTrack[0] +"m=video"+videoAudioTrack[1]);
					}
					
					// Gives video the audio crypto key by replacing every occurrence of the video
					// key text, so both sections end up sharing one key.
					if(Utils.sdpContainsVideoMline(sessionDescription.description))
					{
						String audioCrpytoKey = SDPParser.getAudioMediaLevel(sessionDescription.description).cryptoKey;
						String videoCrpytoKey = SDPParser.getVideoMediaLevel(sessionDescription.description).cryptoKey;
						if(!videoCrpytoKey.equals(audioCrpytoKey)){
							// Escapes regex metacharacters so replaceAll matches the key
							// literally; a key ab+c becomes ab\+c.
							videoCrpytoKey = videoCrpytoKey.replaceAll("(?=[]\\[+&|!(){}^\"~*?:\\\\-])", "\\\\");
							String updated = sessionDescription.description.replaceAll(videoCrpytoKey, audioCrpytoKey);
							sessionDescription = new SessionDescription(sessionDescription.type, updated);
						}
					}
					String updated = Utils.removeCryptoZeroLines(sessionDescription.description);
					sessionDescription = new SessionDescription(sessionDescription.type, updated);
					updated = Utils.removeRTXCodec(sessionDescription.description);
					sessionDescription = new SessionDescription(sessionDescription.type, updated);
					
					if(!Config.rtcpmuxEnabled)
					{
						updated = Utils.disableRTCPMUX(sessionDescription.description);
						sessionDescription = new SessionDescription(sessionDescription.type, updated);
					}
					sdpString = sessionDescription.description;
					// nofQLineInNewSdp holds the count for the call's current local SDP and
					// nofQLineInExistingSdp the count for the SDP just built. localSDPExists is
					// true when they differ, for example 1 against 2.
					int nofQLineInNewSdp = SDPParser.getNumberOfMLines(webRTCCall.getLocalSDP());
					int nofQLineInExistingSdp = SDPParser.getNumberOfMLines(sdpString);
					
					boolean localSDPExists = nofQLineInNewSdp != nofQLineInExistingSdp;

					if (localSDPExists
							|| setLocalOfferAutomatically) {
						setLocalSDP(webRTCCall, sessionDescription);
					} else {
						// Not set on the peer connection: the text is only adapted against the
						// current local SDP, and success is reported at once.
						String preferedSDP = new SDPAdaptor()
								.setPreferredCodecs(sdpString,
										webRTCCall.getLocalSDP());
						sdpString = preferedSDP;
						onCompletion(true);
					}
				}
			}
		});
	}


	@Override
	public void onSetFailure(final String SDPString) {
		tDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {

				// sdpString is the last text this observer tried to set, so the log shows what was
				// rejected.
				String errorMessage = "SDP Set Failure: " + SDPString;
				SDPObserver sdpObserver = SDPObserver.this;
				LogManager.log(LogLevel.ERROR, TAG, errorMessage
						+ " SDP : \n" + sdpObserver.sdpString);
				SDPObserver.this.onCompletion(false);
			}
		});
	}


	@Override
	public void onSetSuccess() {
		tDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {

				// Once a local description exists and gathering is still running, success waits
				// until PCObserver ends the ICE wait. sdpString is then re-read so it carries the
				// gathered candidates.
				if (webRTCCall.observer.getICeGatheringState() != PeerConnection.IceGatheringState.COMPLETE
						&& webRTCCall.getLocalDescription() != null) {

					ICECompletionCallback completion = new ICECompletionCallback() {

						@Override
						public void onComplete() {
							sdpString = webRTCCall.getLocalDescription().description;
							onCompletion(true);
						}
					};
					webRTCCall.observer
							.waitUntilICEGatheringComplete(completion);
				} else {
					if (webRTCCall.getLocalDescription() != null) {
						sdpString = webRTCCall.getLocalDescription().description;
					}
					onCompletion(true);
				}
				
				// Called right away, whether or not the ICE wait is still pending.
				webRTCCall.getMediaState();
			}
		});
	}
	
	/**
	 * Runs three steps on one inner observer: set a copy rewritten by
	 * Utils.modifySDPToRemoveVideoTrack as OFFER, set the real offer, then create the answer and
	 * set it as local. Unqualified calls inside resolve to the inner observer, and only its last
	 * step or a failure reaches this observer.
	 */
	public void createAnswerWithWorkaround(WebRTCCall call,
			SessionDescription sessionDescription) {
		webRTCCall = call;
		String newSDP = Utils.modifySDPToRemoveVideoTrack(sessionDescription.description, true);
		SessionDescription modifiedDescription= new SessionDescription(Type.OFFER, newSDP);
		new SDPObserver() {
			
			public void onCompletion(boolean isSuccessful) {
				// Increment Step Variable as long as this method is called.
				// There are 3 location where this method is being called.
				if (step == 0) {
					if (isSuccessful) {
						LogManager.log(Constants.LogLevel.TRACE, TAG,
								"Remote media stream is dropped");
						setRemoteSDP(call, sessionDescription);
					} else {
						LogManager
								.log(Constants.LogLevel.ERROR,
										TAG,
										"Error occurred while trying to drop Remote media stream");
						SDPObserver.this.onCompletion(isSuccessful);
					}
				}
				else if (step == 1) {
					if (isSuccessful) {
						LogManager.log(Constants.LogLevel.TRACE, TAG, "Remote SDP is set");
						createAnswerToWebRTCCall(call);
					} else {
						LogManager.log(Constants.LogLevel.ERROR, TAG,
								"Error occurred while setting remote offer");
						SDPObserver.this.onCompletion(isSuccessful);
					}
				}
				else if (step == 2) {
					SDPObserver.this.onCompletion(isSuccessful);
					logSDPs();
				}
				step++;
			}
		}.setRemoteSDP(call, modifiedDescription);
	}

	public void createAnswerToWebRTCCall(WebRTCCall call) {
		webRTCCall = call;
		call.createAnswer(this);
	}
	
	/**
	 * Runs two steps on an inner observer: set the remote description, then create and set the
	 * local answer. This observer gets the answer's result or the remote-set failure.
	 */
	public void createAnswer(WebRTCCall call,
			SessionDescription sessionDescription) {
		webRTCCall = call;
		new SDPObserver() {
			public void onCompletion(boolean isSuccessful) {
				// Increment Step Variable as long as this method is called.
				// There are 2 location where this method is being called.
				if (step == 0) {
					if (isSuccessful) {
						LogManager.log(Constants.LogLevel.TRACE, TAG, "Remote SDP is set");
						createAnswerToWebRTCCall(call);
					} else {
						LogManager.log(Constants.LogLevel.ERROR, TAG,
								"Error occurred while setting remote offer");
						SDPObserver.this.onCompletion(isSuccessful);
					}
				}
				else if (step == 1) {
					SDPObserver.this.onCompletion(isSuccessful);
					logSDPs();
				}
				step++;
			}
		}.setRemoteSDP(call, sessionDescription);
	}
	
	/**
	 * Sets a copy rewritten by Utils.modifySDPToRemoveVideoTrack as PRANSWER, then the description
	 * as given. The parameter named SessionDescription does not hide the type in new expressions,
	 * which still build the class.
	 */
	public void setRemoteSDPOfWebRTCCallWithWorkaround(WebRTCCall call,SessionDescription SessionDescription){
	webRTCCall = call;
	String newSDP = Utils.modifySDPToRemoveVideoTrack(SessionDescription.description, true);
	final SessionDescription modifiedDescription= new SessionDescription(Type.PRANSWER, newSDP);
	new SDPObserver() {
		
		public void onCompletion(boolean isSuccessful) {
			// Increment Step Variable as long as this method is called.
						// There are 2 location where this method is being called.
						if (step == 0) {
							if (isSuccessful) {
								LogManager.log(Constants.LogLevel.TRACE, TAG,
										"Remote media stream is dropped");
								setRemoteSDP(call, SessionDescription);
							} else {
								LogManager
										.log(Constants.LogLevel.ERROR,
												TAG,
												"Error occurred while trying to drop Remote media stream");
								SDPObserver.this.onCompletion(isSuccessful);
							}
						}
						else if (step == 1) {
							SDPObserver.this.onCompletion(isSuccessful);
							logSDPs();
						}
						step++;
		}
	}.setRemoteSDP(call, modifiedDescription);
	
}
	
	/**
	 * Rewrites via SDPAdaptor.checkCyrptoForVideoLevel, keeps the text in sdpString and sets it as
	 * remote with its original type. The result comes to this observer's onSetSuccess or
	 * onSetFailure.
	 */
	public void setRemoteSDP(WebRTCCall call,
			SessionDescription SessionDescription) {
		webRTCCall = call;
		String modifiedSdp = new SDPAdaptor().checkCyrptoForVideoLevel(SessionDescription.description);
		SessionDescription sessDescription =  new SessionDescription(SessionDescription.type, modifiedSdp);
		sdpString = modifiedSdp;
		webRTCCall.setRemoteDescription(this, sessDescription);
	}
	
	/**
	 * Adapts the description with SDPAdaptor.setPreferredCodecs against the call's current local
	 * SDP before setting it as local.
	 */
	public void setLocalSDP(WebRTCCall call,
			SessionDescription SessionDescription) {
		webRTCCall = call;
		String updatedSDPString= new SDPAdaptor().setPreferredCodecs(SessionDescription.description, call.getLocalSDP());
		SessionDescription sessDescription =  new SessionDescription(SessionDescription.type, updatedSDPString);
		sdpString = sessDescription.description;
		call.setLocalDescription(this, sessDescription);
	}
}
