/*
 * Receives PeerConnection events, moves each onto the WebRTCThreadDispatcher, logs it and forwards
 * stream changes to the attached WebRTCCall. It also decides when ICE gathering is far enough
 * along: waitUntilICEGatheringComplete stores a callback and arms a timer for half the configured
 * timeout. iceTimeout then finishes at once or, if an ICE server has a username but the local SDP
 * lacks a relay line, waits another half or until a candidate adds one. A COMPLETE gathering state
 * also finishes it. setWebRTCCall must precede gathering, since iceTimeout and onIceCandidate use
 * the call without a null check.
 */
package com.ixroto.mobile.core.WebRTC;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.ICEServers.ICEServer;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCThreadDispatcher;
import com.ixroto.mobile.impl.utilities.Config;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.IceConnectionState;
import org.webrtc.PeerConnection.IceGatheringState;
import org.webrtc.PeerConnection.SignalingState;

public class PCObserver implements PeerConnection.Observer {

	// Logging Tag
	private String TAG = "WebRTC.PCObserver :: ";
	/**
	 * True only during iceTimeout's extra wait; while it is set, onIceCandidate tests each new
	 * candidate for a relay line.
	 */
	private boolean sendAfterGatheringFirstRelay = false;
	private WebRTCCall webRTCCall;
	private WebRTCThreadDispatcher tDispatcher;
	private PeerConnection.IceGatheringState iceGatheringState;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the constructor must
	 * run on a thread that has one. It carries both delayed timers.
	 */
	private Handler iceCollectionHandler;
	/**
	 * Holds the callback for the current wait. It is nulled after it runs, so a later
	 * completeICECollection finds nothing to call, and a new wait replaces one that has not yet
	 * run.
	 */
	private ICECompletionCallback iceGatheringCompletion = null;

	public PCObserver() {
		iceGatheringCompletion = null;
		iceGatheringState = PeerConnection.IceGatheringState.NEW;
		tDispatcher = WebRTCThreadDispatcher.getInstance();
		sendAfterGatheringFirstRelay = false;
		iceCollectionHandler = new Handler();
	}

	/**
	 * Runs on the dispatcher. removeCallbacksAndMessages(null) cancels every pending timer on the
	 * handler so a late timeout cannot start another pass; then the callback is invoked and
	 * cleared.
	 */
	private void completeICECollection() {
		tDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				sendAfterGatheringFirstRelay = false;
				if (iceCollectionHandler != null) {
					iceCollectionHandler.removeCallbacksAndMessages(null);
				}
				if (iceGatheringCompletion != null) {
					iceGatheringCompletion.onComplete();
					iceGatheringCompletion = null;
				}
			}
		});
	}

	private void iceTimeout() {
		boolean hasCredentials = false;
		Configuration config = Configuration.getInstance();
		config.getICEServers();
		// The loop stops at the first ICE server with a non-empty username.
		for (ICEServer server : Config.ICEServers.getIceServers()) {
			String username = server.getUsername();
			if (username.length() > 0) {
				hasCredentials = true;
				break;
			}
		}
		// With TURN credentials and no relay candidate yet, wait a bit longer for one
		if (hasCredentials
				&& !Utils.isSdpHasRelayLine(webRTCCall.getLocalDescription().description)) {
			// From here onIceCandidate may end the wait early, and the timer below ends it at the
			// latest. An ICECollectionTimeout of 10 gives 5000 ms here after the first 5000 ms, 10
			// s in all.
			sendAfterGatheringFirstRelay = true;
			iceCollectionHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					completeICECollection();
				}
			}, (Config.ICECollectionTimeout * 1000) / 2);
		} else {
			completeICECollection();
		}
	}

	protected IceGatheringState getICeGatheringState() {
		return iceGatheringState;
	}

	@Override
	public void onAddStream(final MediaStream stream) {
		tDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				if (webRTCCall != null) {
					LogManager
							.log(LogLevel.INFO,
									TAG,
									"New stream added with v:"
											+ stream.videoTracks.size()
											+ " a:" + stream.audioTracks.size());
					webRTCCall.onAddStream(stream);
				} else {
					LogManager.log(LogLevel.ERROR, TAG,
							"onAddStream WebRTCCall Object is null");
				}
			}
		});
	}

	@Override
	public void onDataChannel(final DataChannel dc) {
		tDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				String message = "Program doesn't use data channels, but got: "
						+ dc.label() + " anyway!";
				LogManager.log(LogLevel.WARNING, TAG, message);
			}
		});
	}

	@Override
	public void onIceCandidate(final IceCandidate ice) {
		tDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(LogLevel.INFO, TAG, "New ICE Candidate: " + ice);
				if (sendAfterGatheringFirstRelay) {
					// Splices the candidate text into a copy of the local SDP beside its a=mid
					// line, only for the relay check; the call's local description is left as it
					// is.
					String SDPWithICE = webRTCCall.getLocalDescription().description;
					SDPWithICE = SDPWithICE.replaceAll("a=mid:" + ice.sdpMid
							+ "\r\\n", "a=mid:" + ice.sdpMid + "\\r\\n" + ice.sdp
							+ "\\r\\n");
					if (Utils.isSdpHasRelayLine(SDPWithICE)) {
						completeICECollection();
					}
				}
			}
		});
	}

	@Override
	public void onIceConnectionChange(final IceConnectionState newstate) {
		tDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(LogLevel.WARNING, TAG,
						"Ice Connection State Changed to "
								+ String.valueOf(newstate));
			}
		});
	}

	@Override
	public void onIceGatheringChange(final IceGatheringState newstate) {
		// The state is stored before dispatching, so getICeGatheringState sees it immediately
		// rather than after the queued task runs.
		iceGatheringState = newstate;
		tDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(LogLevel.INFO, TAG,
						"Ice Gathering State Changed to "
								+ String.valueOf(newstate));
				// COMPLETE ends collection even with timers still pending, but only when a call is
				// attached.
				if (newstate == IceGatheringState.COMPLETE) {
					if (webRTCCall != null) {
						LogManager.log(LogLevel.INFO, TAG,
								"Ice Gathering completed");
						completeICECollection();
					} else {
						LogManager.log(LogLevel.ERROR, TAG,
								"onIceGatheringChange WebRTCCall Object is null");
					}
				}
			}
		});
	}

	@Override
	public void onRemoveStream(final MediaStream stream) {
		tDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				if (webRTCCall != null) {
					webRTCCall.onRemoveStream(stream);
				} else {
					LogManager.log(LogLevel.ERROR, TAG,
							"onRemoveStream WebRTCCall Object is null");
				}
			}
		});
	}

	@Override
	public void onRenegotiationNeeded() {
		tDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager
						.log(LogLevel.WARNING, TAG, "Renogatiation is needed");
			}
		});
	}

	@Override
	public void onSignalingChange(final SignalingState newstate) {
		tDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(LogLevel.WARNING, TAG,
						"Signaling State Changed to "
								+ String.valueOf(newstate));
			}
		});
	}

	public void setWebRTCCall(WebRTCCall call) {
		webRTCCall = call;
	}

	protected void waitUntilICEGatheringComplete(
			ICECompletionCallback completion) {
		iceGatheringCompletion = completion;
		// With a timeout of zero or less no timer is armed, so only the COMPLETE gathering state
		// runs the callback. Integer division makes a timeout of 3 give 1500 ms.
		if (Config.ICECollectionTimeout > 0) {
			iceCollectionHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					iceTimeout();
				}
			}, (Config.ICECollectionTimeout * 1000) / 2);
		}
	}
}
