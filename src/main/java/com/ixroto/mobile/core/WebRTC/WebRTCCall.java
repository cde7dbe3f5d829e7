/*
 * Wraps one PeerConnection for a call: it builds and changes the local media stream's audio and
 * video tracks, runs SDP offer/answer exchanges through SDPObserver callbacks, and reports each
 * outcome to a WebRTCHandler as either the local SDP or a MobileError. Media changes go through
 * updateMediaStream into createMediaStreams. getMediaState recomputes the audio/video flags from
 * the tracks and both SDPs and pushes them to webRTCCallInterface on every call. Before an
 * outgoing or ICE-restart offer, the current local SDP and track flags are copied into
 * rollbackInfo; the rollback methods use that copy according to the signaling state, and a
 * successfully applied answer clears it. The disposed flag turns most operations into no-ops, and
 * resetPeerConnection disposes and then rebuilds the peer connection inside the same object.
 * initialize, or an incoming offer, must create localMediaStream before offers, rollback or the
 * setters read it.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.report.ReportParser;
import com.ixroto.mobile.core.WebRTC.sdp.SDPAdaptor;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import org.webrtc.AudioTrack;
import org.webrtc.DTMFSender;
import org.webrtc.ImageSource;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.SignalingState;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * Implements StatsObserver so that getRTPStatistics can pass this object to getStats and receive
 * the report in onComplete.
 */
public class WebRTCCall implements StatsObserver {

    private static final String TAG = "WebRTC.WebRTCCall";
    private PeerConnection peerConnection;
    /**
     * Read only by the log message in incomingAnswer.
     */
    private String callId = "";        // Current call ID
    /**
     * Camera position passed to createVideoTrack whenever no imageSource is set, and reported as
     * captureDevicePosition in the media state.
     */
    private int currentCameraPosition = Config.defaultCameraMode;    // Current camera position

    /**
     * Observer of the peer connection events.
     */
    protected PCObserver observer;
    /**
     * Set by dispose and cleared again by resetPeerConnection. Most methods and SDP callbacks
     * check it so they do nothing on a disposed peer connection.
     */
    private boolean disposed;
    /**
     * Rebuilt by createOffer, createOfferForIceRestart and incomingOffer. The protected
     * createOffer and createAnswer hand whatever was built last to the peer connection.
     */
    private MediaConstraints mediaConstraints;
    /**
     * Created lazily by sendDTMF on the first audio track. Disposed whenever createMediaStreams
     * runs, so the next tone gets a sender for the stream as it stands then.
     */
    private DTMFSender dtmfSender;
    private MediaStream localMediaStream;
    private MediaStream remoteMediaStream;

    /**
     * Set by initialize and forced to false by setVideoEnabled. Passed to
     * Utils.createMediaConstraints on every rebuild of the constraints.
     */
    private boolean useSingleMLine;
    private VideoView localVideoView;
    private VideoView remoteVideoView;

    private VideoRenderer localVideoRenderer;
    private VideoRenderer remoteVideoRenderer;
    /**
     * When non-null, new local video tracks are built from this source instead of the camera at
     * currentCameraPosition.
     */
    private ImageSource imageSource;
    private WebRTCCallInterface webRTCCallInterface;

    /**
     * SDP text this class last applied as the remote description: the rewritten offer or the
     * received answer. getRemoteDescription substitutes it for the peer connection's own text.
     */
    private String remoteSDPString;
    /**
     * Copy of the local SDP and the track flags, taken by saveRollbackInfo before an offer.
     * rollback(handler) reads it; it is cleared after an answer is applied and at the end of every
     * rollback path that reads it.
     */
    private WebRTCRollbackInfo rollbackInfo;

    /**
     * Stored by createOffer. When true, incomingOffer turns both audio and video off.
     * rollback(boolean, boolean) resets it in the stable-state path.
     */
    protected boolean onHoldWA;

    /**
     * Single pending statistics request; onComplete delivers the report to it once and then clears
     * it.
     */
    private WebRTCStatisticsHandler rtpStatisticsHandler = null;

    /**
     * WebRTCCall Constructor
     *
     * @param peerConnection Peer Connection used by the call
     */
    @SuppressWarnings("hiding")
    protected WebRTCCall(PeerConnection peerConnection, WebRTCCallInterface webRTCCallInterface) {

        this.webRTCCallInterface = webRTCCallInterface;
        this.peerConnection = peerConnection;
        this.onHoldWA = false;
    }

    private void clearRollbackInfo() {

        rollbackInfo = null;
    }

    /**
     * Creates the local media stream if needed and adds or removes its video track as requested
     */
    private MediaStream createMediaStreams(boolean set, boolean enableVideo) {

        // Any DTMF sender is dropped before the tracks change, so sendDTMF builds a new one
        // against the resulting audio track.
        if (dtmfSender != null) {
            dtmfSender.dispose();
            dtmfSender = null;
        }

        // The first call creates the stream and attaches it to the peer connection; later calls
        // reuse that same stream.
        if (localMediaStream == null) {
            localMediaStream = WebRTCCallManager.getInstance().createMediaStream(set);
            peerConnection.addStream(localMediaStream);
        }

        // setAudioEnabled toggles only the first audio track and also triggers a getMediaState
        // notification.
        setAudioEnabled(set);
        // The stream is left alone when video is wanted and a track exists, or when video is
        // unwanted and none exists. Every other combination rebuilds the video part below.
        if (enableVideo && localMediaStream.videoTracks.size() > 0) {

            // Video track already present

        } else if (!enableVideo && localMediaStream.videoTracks.size() == 0) {

            // No video track and none requested

        } else {

            // removeVideoTracks detaches and reattaches the stream itself. The stream is then
            // detached again so the new track is added while it is off the peer connection; it is
            // reattached after the change.
            removeVideoTracks();
            peerConnection.removeStream(localMediaStream);

            if (enableVideo) {

                // A configured image source takes priority over the camera.
                if (imageSource != null) {

                    localMediaStream.addTrack(WebRTCCallManager.getInstance().createVideoTrack(imageSource));

                } else {

                    localMediaStream.addTrack(WebRTCCallManager.getInstance().createVideoTrack(
                            currentCameraPosition));
                }
            } else {

                // Removing video resets the local view and stops the capture sources, so the
                // camera or image source does not keep running without a track.
                if (localVideoView != null) {
                    localVideoView.resetVideoRenderer();
                }

                WebRTCCallManager.getInstance().stopVideoSources();
            }

            peerConnection.addStream(localMediaStream);

            // A local renderer is attached only when the first video track is enabled and a local
            // view exists; otherwise the new track has no local preview.
            if (localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks.getFirst().enabled() && localVideoView != null) {

                VideoTrack videoTrack = localMediaStream.videoTracks.getFirst();
                localVideoRenderer = localVideoView.getVideoRenderer();
                videoTrack.addRenderer(localVideoRenderer);
            }
        }
        return localMediaStream;
    }

    /**
     * @param audioEnabled boolean value indicating wither audio is enabled or not
     * @param videoEnabled boolean value indicating wither video is enabled or not
     * @param handler      WebRTCHandler instance to update offer(SDP) creation
     */
    private void createOffer(final boolean audioEnabled, final boolean videoEnabled, final boolean onHoldWA, boolean wantExactSDP, final WebRTCHandler handler) {

        SDPObserver sdpObserver;
        // A disposed call returns here without calling the handler, so the caller gets neither
        // onSuccess nor onFail.
        if (disposed) {
            return;
        }
        // Kept for incomingOffer, which disables all local media while this flag is set.
        this.onHoldWA = onHoldWA;
        mediaConstraints = Utils.createMediaConstraints(videoEnabled, useSingleMLine);
        // The copy is taken before updateMediaStream changes the tracks, so rollback restores the
        // state from before this offer. It reads localMediaStream, which must already exist.
        saveRollbackInfo();
        int updateMediaStatus = updateMediaStream(audioEnabled, videoEnabled);
        if (updateMediaStatus != 0) {

            // A status of 1 is reported as a video failure; any other nonzero value is reported as
            // an audio failure.
            handler.onFail(new MobileError(Constants.ErrorCodes.WEBRTC_FAILURE, (updateMediaStatus == 1 ? "Video" : "Audio") + " Stream cannot be updated."));
            return;
        }

        sdpObserver = new SDPObserver() {

            @Override
            public void onCompletion(boolean isSuccess) {

                // disposed is checked again here because dispose can run between the request and
                // its completion.
                if (isSuccess && !WebRTCCall.this.disposed) {

                    handler.onSuccess(getCreatedLocalSDP());

                } else {

                    handler.onFail(new MobileError(
                            Constants.ErrorCodes.WEBRTC_FAILURE,
                            "Offer SDP can not be created."));
                }
            }

        };

        // wantExactSDP is true from createAndSetOutgoingOffer and false from createOutgoingOffer.
        sdpObserver.createOfferToWebRTCCall(this, wantExactSDP);
    }

    private void processInitialOffer(final String receivedSDPDescription, final WebRTCHandler handler) {

        SDPAdaptor SDPAdaptor = new SDPAdaptor();
        // Codec preferences are applied first, and this rewritten text is what gets set on the
        // peer connection and stored in remoteSDPString.
        final String sdp = SDPAdaptor.setPreferredCodecs(receivedSDPDescription, null);
        SessionDescription remoteOffer = new SessionDescription(
                SessionDescription.Type.OFFER,
                sdp);

        // Two-stage observer driven by step: step 0 handles the result of setting the remote
        // offer, and step 1 handles the result of the answer.
        new SDPObserver() {
            @Override
            public void onCompletion(boolean isSuccess) {

                if (step == 0) {
                    step++;
                    if (isSuccess) {
                        LogManager.log(LogLevel.TRACE, TAG, "Incoming offer is set");
                        // The rewritten offer is stored so that getRemoteDescription and
                        // getMediaState see this text.
                        remoteSDPString = sdp;
                        // step is already 1, so the next completion this observer receives is
                        // handled as the answer result.
                        createAnswerToWebRTCCall(WebRTCCall.this);
                    } else {

                        handler.onFail(new MobileError(
                                Constants.ErrorCodes.WEBRTC_FAILURE,
                                "Incoming offer can not be set."));

                    }
                } else if (step == 1) {
                    step++;
                    if (isSuccess) {
                        handler.onSuccess(WebRTCCall.this.getLocalSDP());
                        logSDPs();
                    } else {

                        handler.onFail(new MobileError(
                                Constants.ErrorCodes.WEBRTC_FAILURE,
                                "Error while creating or setting answer"));

                    }
                }
            }
        }.setRemoteSDP(this, remoteOffer);
    }

    private void processMidCallOffer(final String receivedSDPDescription, final WebRTCHandler handler) {

        // Reinitialize Peer Connection if RTCP-MUX mode is switched
        if (peerConnection.getRemoteDescription().description.contains("a=rtcp-mux") !=
                receivedSDPDescription.contains("a=rtcp-mux")) {
            // The presence of "a=rtcp-mux" in the current remote description is compared with the
            // new offer. For example, an old description with the line and a new offer without it
            // gives true != false, so the peer connection is rebuilt before the offer is
            // processed.
            LogManager.log(LogLevel.TRACE, TAG, "Incoming offer is not suitable : " +
                    receivedSDPDescription);
            resetPeerConnection();
        }

        SDPAdaptor sdpAdaptor = new SDPAdaptor();
        // The offer is first adjusted against the current local SDP by Utils.mungeSDP, read from
        // the peer connection as it is after any reset above. Codec preferences are applied
        // afterwards.
        final String sdp = sdpAdaptor.setPreferredCodecs(Utils.mungeSDP(
                getLocalSDP(),
                receivedSDPDescription), null);
        final SessionDescription remoteOffer = new SessionDescription(
                SessionDescription.Type.OFFER,
                sdp);
        // The first attempt goes through createAnswerWithWorkaround. On failure, the peer
        // connection is reset and a plain createAnswer is tried once.
        SDPObserver sdpObserver = new SDPObserver() {
            @Override
            public void onCompletion(boolean isSuccess) {
                if (isSuccess) {
                    LogManager.log(LogLevel.TRACE, TAG, "Answer created and set to offer");

                    remoteSDPString = sdp;
                    String localSDP = WebRTCCall.this.getLocalSDP();
                    // When the remote side holds the call this way, the answer returned to the
                    // handler has its IP values zeroed by Utils.changeIPValuesToZeroForHold. The
                    // SDP already set on the peer connection is not changed.
                    if (isRemotelyHeldByRFC2543()) {

                        localSDP = Utils.changeIPValuesToZeroForHold(localSDP);
                    }

                    handler.onSuccess(localSDP);

                } else {
                    // Reset the peer connection and try to create the answer again

                    LogManager.log(LogLevel.WARNING, TAG, "Incoming offer is not suitable, resetting peer connection");
                    resetPeerConnection();

                    // Keeps the outer observer so that a successful retry runs the same success
                    // path, including storing remoteSDPString and the hold check.
                    final SDPObserver sdpObserver = this;
                    SDPObserver sdpObserver1 = new SDPObserver() {
                        @Override
                        public void onCompletion(boolean isSuccess) {

                            if (isSuccess) {

                                sdpObserver.onCompletion(isSuccess);
                            } else {

                                // A second failure is final; there is no further retry.
                                handler.onFail(new MobileError(
                                        Constants.ErrorCodes.WEBRTC_FAILURE,
                                        "Answer can not be created or set to offer"));
                            }
                        }
                    };
                    sdpObserver1.createAnswer(WebRTCCall.this, remoteOffer);
                }
            }
        };
        sdpObserver.createAnswerWithWorkaround(this, remoteOffer);
    }

    private void removeVideoTracks() {

        // The stream is taken off the peer connection while its video tracks are removed, and put
        // back at the end.
        peerConnection.removeStream(localMediaStream);
        while (!localMediaStream.videoTracks.isEmpty()) {

            // Each removed track is disposed and the local view reset. The loop runs until
            // videoTracks is empty, so every video track goes, not just the first.
            VideoTrack localVideoTrack = localMediaStream.videoTracks.getFirst();
            localMediaStream.removeTrack(localVideoTrack);
            localVideoTrack.dispose();

            if (localVideoView != null) {

                localVideoView.resetVideoRenderer();
            }
        }
        peerConnection.addStream(localMediaStream);
    }

    private void saveRollbackInfo() {

        // localSDP may be null before any negotiation. videoAdded records whether a video track
        // exists, and videoEnabled whether the first one is enabled: one disabled video track
        // gives videoAdded true and videoEnabled false.
        rollbackInfo = new WebRTCRollbackInfo();
        rollbackInfo.localSDP = getLocalSDP();
        rollbackInfo.audioEnabled = localMediaStream.audioTracks.size() > 0 && localMediaStream.audioTracks.getFirst().enabled();
        rollbackInfo.videoAdded = localMediaStream.videoTracks.size() > 0;
        rollbackInfo.videoEnabled = localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks.getFirst().enabled();

    }

    /**
     * Media stream are activated within the PeerConnection.
     *
     * @param isAudioEnabled activate audio on Peer Connection
     * @param isVideoEnabled activate video on Peer Connection
     * @return value representing errorCode category in case of Audio/Video
     */
    private int updateMediaStream(final boolean isAudioEnabled, final boolean isVideoEnabled) {

        // createMediaStreams adds or removes the video track. The loops then force every track's
        // enabled flag to the requested values, including tracks that already existed.
        MediaStream localCallStream = createMediaStreams(isAudioEnabled, isVideoEnabled);
        for (AudioTrack audioTrack : localCallStream.audioTracks) {
            audioTrack.setEnabled(isAudioEnabled);
        }
        for (VideoTrack videoTrack : localCallStream.videoTracks) {
            videoTrack.setEnabled(isVideoEnabled);
        }
        // Sends another media-state notification once the tracks are final, after the one fired
        // inside setAudioEnabled.
        getMediaState();
        return 0;
    }

    /**
     * Creates an offer and sets it as the local description
     *
     * @param isAudioEnabled audio flag for enable/disable audio track
     * @param isVideoEnabled video flag for enable/disable video tracks
     * @param onHoldWA       To deliver the workaround for OnHold workaround
     * @param webRTCHandler  CreateOffer callback
     */
    public void createAndSetOutgoingOffer(boolean isAudioEnabled, boolean isVideoEnabled, boolean onHoldWA, WebRTCHandler webRTCHandler) {

        createOffer(isAudioEnabled, isVideoEnabled, onHoldWA, true, webRTCHandler);
    }

    /**
     * Creates the answer of WebRTCCall
     *
     * @param observer SDPObserver
     * @see SDPObserver
     */
    protected void createAnswer(SDPObserver observer) {
        if (disposed) {
            return;
        }
        // Uses the constraints from the last createOffer, createOfferForIceRestart or
        // incomingOffer. On a disposed call the observer is never notified.
        peerConnection.createAnswer(observer, mediaConstraints);
    }

    /**
     * Creates the offer of WebRTCCall
     *
     * @param observer SDPObserver
     * @see SDPObserver
     */
    protected void createOffer(SDPObserver observer) {
        if (disposed) {
            return;
        }
        // Same as createAnswer: the last built constraints are used, and a disposed call returns
        // without notifying the observer.
        peerConnection.createOffer(observer, mediaConstraints);
    }

    /**
     * Creates an offer for ice restart
     *
     * @param handler WebRTCHandler instance
     */
    public void createOfferForIceRestart(final WebRTCHandler handler) {
        if (disposed) {
            return;
        }

        // Video is taken as on only when the first local video track exists and is enabled.
        boolean isVideoEnabled = (localMediaStream != null && localMediaStream.videoTracks.size() > 0
                && localMediaStream.videoTracks.getFirst().enabled());
        mediaConstraints = Utils.createMediaConstraints(isVideoEnabled, useSingleMLine);

        // The IceRestart pair is added to freshly built constraints and stays in the field until
        // the next rebuild, so a createAnswer before then also carries it.
        MediaConstraints.KeyValuePair iceRestartPair = new MediaConstraints.KeyValuePair(
                "IceRestart", "true");
        mediaConstraints.optional.add(iceRestartPair);

        // Unlike an ordinary offer, the tracks are not changed here. The copy still needs
        // localMediaStream to exist.
        saveRollbackInfo();

        new SDPObserver() {
            @Override
            public void onCompletion(boolean isSuccess) {
                if (isSuccess && !WebRTCCall.this.disposed) {

                    handler.onSuccess(getCreatedLocalSDP());
                } else {

                    handler.onFail(
                            new MobileError(Constants.ErrorCodes.WEBRTC_FAILURE,
                                    "Ice restart offer SDP can not be created."));
                }
            }
        }.createOfferToWebRTCCall(this, true);
    }

    /**
     * @param isAudioEnabled boolean value indicating whether audio is enabled or not
     * @param isVideoEnabled boolean value indicating whether video is enabled or not
     * @param onHoldWA       To deliver the workaround for OnHold workaround
     * @param webRTCHandler  WebRTCHandler instance to update success or fail on callback
     */
    public void createOutgoingOffer(boolean isAudioEnabled, boolean isVideoEnabled, boolean onHoldWA, WebRTCHandler webRTCHandler) {

        createOffer(isAudioEnabled, isVideoEnabled, onHoldWA, false, webRTCHandler);
    }

    /**
     * Cleans all the allocated resources for the WebRTC call.
     */
    public void dispose() {

        // A second dispose only logs a warning.
        if (disposed) {
            LogManager.log(LogLevel.WARNING, TAG, "WebRTC Call already disposed.");
            return;
        }

        // Final statistics are requested through ReportParser before the peer connection is
        // disposed. Because a separate observer is used, this does not reach onComplete or any
        // pending rtpStatisticsHandler.
        peerConnection.getStats(new ReportParser(), null);
        // Set before the teardown so that callbacks arriving from here on take their disposed
        // branches.
        disposed = true;
        LogManager.log(LogLevel.TRACE, TAG, "Releasing allocated resources");

        if (dtmfSender != null) {

            dtmfSender.dispose();
            dtmfSender = null;
            LogManager.log(LogLevel.TRACE, TAG, "DTMF sender is disposed");

        }

        if (localMediaStream != null) {

            // Renderers are detached from the local video tracks. The tracks themselves are
            // released only through the stream references dropped below and the peer connection
            // dispose.
            for (VideoTrack videoTrack : localMediaStream.videoTracks) {

                if (localVideoView != null) {
                    localVideoView.resetVideoRenderer();
                }

                videoTrack.removeRenderer(localVideoRenderer);
            }
        }
        // The views and streams are nulled, but localVideoRenderer and remoteVideoRenderer keep
        // their references.
        localMediaStream = null;
        localVideoView = null;
        remoteVideoView = null;
        remoteMediaStream = null;
        // The peer connection field keeps pointing at the disposed connection until
        // resetPeerConnection replaces it.
        peerConnection.dispose();

        LogManager.log(LogLevel.INFO, TAG, "Allocated resources for WebRTC Call " +
                "are disposed ");

    }

    /**
     * Returns local session description of WebRTCCall
     *
     * @return SessionDescription returns local session description
     * @see SessionDescription
     */
    protected SessionDescription getLocalDescription() {
        // Returns null after dispose, or when no local description has been set yet.
        return (disposed) ? null : peerConnection.getLocalDescription();
    }

    /**
     * Returns local SDP of WebRTCCall
     *
     * @return SDP returns local SDP
     * @see SessionDescription
     */
    public String getLocalSDP() {
        String sdpText = null;
        if (!disposed) {
            SessionDescription localSessionDescription = peerConnection.getLocalDescription();
            // Null when the call is disposed or no local description exists yet.
            sdpText = (localSessionDescription != null) ? localSessionDescription.description : null;
        }

        return sdpText;
    }

    /**
     * Returns media constraints of WebRTCCall
     *
     * @return MediaConstraints returns media constraints of WebRTCCall
     * @see MediaConstraints
     */
    public MediaConstraints getMediaConstraints() {
        return mediaConstraints;
    }

    /**
     * Returns constraint state of Web RTC call
     *
     * @return WebRTCMediaState the media state describing audio/video and occupied remote/local capturer position for the WebRTC call
     * @see WebRTCMediaState
     */
    public WebRTCMediaState getMediaState() {

        WebRTCMediaState currentWebRTCState = new WebRTCMediaState();
        // Local audio counts as on only if the first audio track exists and is enabled.
        currentWebRTCState.localAudio = (localMediaStream != null && localMediaStream.audioTracks.size() > 0 && localMediaStream.audioTracks.getFirst().enabled());
        String local = getLocalSDP();
        // A missing local SDP is passed to the parser as an empty string.
        SDPLevel localMediaLevelInfo = SDPParser.getVideoMediaLevel(local == null ? "" : local);
        // Local video needs an enabled first video track plus a local video section whose
        // direction is sendrecv or sendonly. An enabled track under recvonly gives false.
        currentWebRTCState.localVideo = (localMediaLevelInfo != null && localMediaStream != null && localMediaStream.videoTracks.size() > 0
                && localMediaStream.videoTracks.getFirst().enabled() &&
                (localMediaLevelInfo.direction.equals("sendrecv") ||
                        localMediaLevelInfo.direction.equals("sendonly")));

        currentWebRTCState.remoteVideo = false;
        // This is the overridden remote description, so it reflects remoteSDPString when that is
        // set.
        SessionDescription remoteOffer = getRemoteDescription();

        if (remoteOffer != null) {

            SDPLevel remoteMediaLevelInfo = SDPParser.getVideoMediaLevel(remoteOffer.description);
            // Remote video needs a remote stream with a video track and a remote video direction
            // of sendrecv or sendonly. The remote track's enabled flag is not consulted.
            currentWebRTCState.remoteVideo = (remoteMediaLevelInfo != null && remoteMediaStream != null && remoteMediaStream.videoTracks.size() > 0 &&
                    (remoteMediaLevelInfo.direction.equals("sendrecv") ||
                            remoteMediaLevelInfo.direction.equals("sendonly")));
        }

        if (remoteOffer == null) {

            currentWebRTCState.remoteMute = false;
        } else {

            SDPLevel remoteAudioLevel = SDPParser.getAudioMediaLevel(remoteOffer.description);
            // remoteMute starts true whenever remote text exists. It is cleared only when the
            // audio port is non-empty and nonzero, the direction is neither inactive nor sendonly,
            // and the IP is not 0.0.0.0. For example, port "0" or direction "inactive" leaves it
            // true. A non-numeric port makes Integer.parseInt throw NumberFormatException.
            currentWebRTCState.remoteMute = (remoteOffer.description != null);
            if (!remoteAudioLevel.port.equals("") && Integer.parseInt(remoteAudioLevel.port) != 0 &&
                    !remoteAudioLevel.direction.equals("inactive") &&
                    !remoteAudioLevel.direction.equals("sendonly") &&
                    !remoteAudioLevel.ip.equals("0.0.0.0")) {
                currentWebRTCState.remoteMute = false;
            }
        }

        currentWebRTCState.captureDevicePosition = currentCameraPosition;
        // Every call notifies the interface, so a single updateMediaStream can send several
        // notifications.
        webRTCCallInterface.webRTCMediaStateChanged(currentWebRTCState);

        return currentWebRTCState;
    }

    public void getRTPStatistics(WebRTCStatisticsHandler handler) {
        if (disposed) {
            // A disposed call receives an empty report array immediately, without touching the
            // peer connection.
            handler.onReportReceived(new StatsReport[0]);
            return;
        }

        // Only one request is held at a time. A second call before onComplete replaces the first
        // handler, which then gets no report.
        rtpStatisticsHandler = handler;

        peerConnection.getStats(this, null);
    }

    /**
     * Returns the remote description of WebRTCCall
     *
     * @return SessionDescription remote description of WebRTCCall
     * @see SessionDescription
     */
    protected SessionDescription getRemoteDescription() {

        if (disposed) {
            return null;
        }

        // The peer connection's type is kept but its text is replaced by remoteSDPString, and only
        // when both are present. After resetPeerConnection the new connection has no remote
        // description, so this returns null even though remoteSDPString is still set.
        SessionDescription description = peerConnection.getRemoteDescription();
        if (remoteSDPString != null && description != null) {
            description = new SessionDescription(description.type, remoteSDPString);
        }

        return description;
    }

    /**
     * Returns whether active video track or not
     *
     * @return boolean whether active video track or not
     */
    protected boolean hasActiveVideoTrack() {

        // True only when the first local video track exists and is enabled.
        return (localMediaStream != null && localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks.getFirst().enabled());
    }

    /**
     * @param answer    String value for the call answer
     * @param earlyMode boolean value for early mode
     * @param handler   WebRTCHandler
     */
    public void incomingAnswer(String answer, final boolean earlyMode, final WebRTCHandler handler) {

        LogManager.log(LogLevel.TRACE, TAG, "Answer came. Setting Remote Description! callId is " + callId);

        boolean shouldDoSSRCWorkaround;

        // The SSRC of the video section in the current remote description is compared with that of
        // the answer. With no remote description, the parser receives null.
        SessionDescription video = getRemoteDescription();
        String remoteDescription = SDPParser.getVideoMediaLevel(
                (video == null ? null : video.description)).ssrc;

        String newDescription = SDPParser.getVideoMediaLevel(answer).ssrc;

        // The workaround is skipped only when both SSRCs are equal and non-empty. "" and ""
        // applies it, "1234" and "1234" skips it, and "" and "1234" applies it.
        if (newDescription.equals(remoteDescription) &&
                (!remoteDescription.equals("") || !newDescription.equals(""))) {

            shouldDoSSRCWorkaround = false;
        } else {

            shouldDoSSRCWorkaround = true;
        }

        // An early-mode answer is applied as a provisional answer (PRANSWER); otherwise as a final
        // ANSWER.
        final SessionDescription.Type answerType =
                (earlyMode) ?
                        SessionDescription.Type.PRANSWER :
                        SessionDescription.Type.ANSWER;

        final SessionDescription answerDescription =
                new SessionDescription(
                        answerType,
                        answer);

        SDPObserver sdpObserver = new SDPObserver() {
            @Override
            public void onCompletion(boolean success) {

                LogManager.log(LogLevel.TRACE, TAG, "Answer is set successfully");
                if (success) {
                    // Once the answer is applied, the copy taken before the offer is discarded.
                    clearRollbackInfo();

                    // The answer text is stored exactly as received, for getRemoteDescription and
                    // getMediaState.
                    remoteSDPString = answerDescription.description;
                    handler.onSuccess(WebRTCCall.this.getLocalSDP());
                } else {

                    handler.onFail(
                            new MobileError(
                                    Constants.ErrorCodes.WEBRTC_FAILURE,
                                    answerType + " can not be set"));
                }
            }
        };

        if (shouldDoSSRCWorkaround) {
            LogManager.log(LogLevel.INFO, TAG,
                    "Remote stream SSRC is changed " + remoteDescription + " to " + newDescription +
                            ", applying SSRC work around!");
            // A changed SSRC goes through the workaround path instead of a direct set.
            sdpObserver.setRemoteSDPOfWebRTCCallWithWorkaround(this, answerDescription);
            return;
        }

        LogManager.log(LogLevel.INFO, TAG, "Remote stream SSRC is not changed " + remoteDescription + ", setting remote SDP directly.");
        sdpObserver.setRemoteSDP(this, answerDescription);
    }

    /**
     * Creates an answer SDP after receiving an offer, which can be initial offer from remote party or a mid call offer
     *
     * @param offer         Incoming offer string
     * @param audioEnabled  Whether audio will be enabled or not.
     * @param videoEnabled  Whether video will be enabled or not.
     * @param webRTCHandler WebRTCHandler instance to get success/Error callback for incoming offer
     */
    public void incomingOffer(final String offer, boolean audioEnabled, boolean videoEnabled, final WebRTCHandler webRTCHandler) {

        // As in createOffer, a disposed call returns without calling the handler.
        if (disposed) {

            return;
        }

        // Constraints are built from the requested video flag before the hold override below
        // changes that flag.
        mediaConstraints = Utils.createMediaConstraints(videoEnabled, useSingleMLine);
        if (onHoldWA) {
            // With onHoldWA set, video is turned off and audio is then copied from it, so both end
            // up false.
            videoEnabled = false;
            audioEnabled = videoEnabled;
        }
        int rCode = updateMediaStream(audioEnabled, videoEnabled);
        if (rCode != 0) {

            webRTCHandler.onFail(new MobileError(Constants.ErrorCodes.WEBRTC_FAILURE,
                    rCode == 1 ? "Video" : "Audio Stream cannot be updated."));
            return;
        }

        // An existing local description means a negotiation has already happened, so the offer is
        // treated as mid-call; otherwise it is the initial offer.
        if (peerConnection.getLocalDescription() != null) {

            processMidCallOffer(offer, webRTCHandler);
        } else {

            processInitialOffer(offer, webRTCHandler);
        }
    }

    /**
     * Initialize the WebRTC by updating the media Stream and attach local/remote video views to it
     *
     * @param isVideoEnabled    Video flag for enabling video
     * @param useSingleMLine    Single mLine flag
     * @param localVideoView    Local Video View
     * @param remoteVideoView   Remote Video View
     */
    public void initialize(boolean isVideoEnabled, boolean useSingleMLine, VideoView localVideoView, VideoView remoteVideoView) {

        // The views are stored before updateMediaStream so that a new video track can attach the
        // local renderer. Audio is always enabled here.
        this.useSingleMLine = useSingleMLine;
        this.localVideoView = localVideoView;
        this.remoteVideoView = remoteVideoView;
        updateMediaStream(true, isVideoEnabled);
    }

    /**
     * Processes the Media stream that is added to the Peer Connection
     *
     * @param stream MediaStream object
     * @see MediaStream
     */
    protected void onAddStream(MediaStream stream) {
        LogManager.log(LogLevel.TRACE, TAG, "Adding Stream a:" + stream.audioTracks.size() + " v:" + stream.videoTracks.size() + " VideoView : " + remoteVideoView);
        // The stream is stored even when it has no tracks, before that case is logged and
        // rejected.
        remoteMediaStream = stream;
        if (stream.audioTracks.size() < 1 && stream.videoTracks.size() < 1) {
            LogManager.log(LogLevel.ERROR, TAG, "Weird-looking stream: " + stream);
            return;
        }
        if (stream.videoTracks.size() > 0) {
            // Reapplying the stored remote view detaches any earlier renderer and attaches one to
            // the new stream's first video track.
            setRemoteVideoView(remoteVideoView);
        }
    }

    /**
     * Calls when call statistics is completed
     *
     * @param report array of StatsReport
     */
    @Override
    public void onComplete(StatsReport[] report) {

        // The report is delivered once and the handler cleared. Reports that arrive with no
        // pending handler are dropped.
        if (rtpStatisticsHandler != null) {

            rtpStatisticsHandler.onReportReceived(report);
            rtpStatisticsHandler = null;
        }
    }

    /**
     * This method will be called for removing the stream from WebRTCCall notifying instance that remote party stops capturing local media
     *
     * @param stream Media Stream
     */
    public void onRemoveStream(MediaStream stream) {
        LogManager.log(LogLevel.WARNING, TAG, "Remote peer removed its media stream");
        remoteMediaStream = null;
        // With the renderer reference gone, the next setRemoteVideoView skips its detach step.
        remoteVideoRenderer = null;
    }

    public void resetPeerConnection() {

        // Video presence is read before dispose nulls localMediaStream, which must therefore be
        // non-null here.
        boolean isVideoEnabled = (localMediaStream.videoTracks.size() > 0);
        // The old observer is unlinked from this call before its peer connection is disposed.
        observer.setWebRTCCall(null);
        dispose();
        LogManager.log(LogLevel.INFO, TAG, "Creating new peer connection");
        // Clearing the flag lets this same object continue with the new peer connection.
        disposed = false;
        observer = new PCObserver();
        peerConnection = WebRTCCallManager.getInstance().createPeerConnection(observer);
        observer.setWebRTCCall(this);
        // localMediaStream is null after dispose, so a new stream is created and added to the new
        // connection with audio on. The views that dispose nulled stay null, so no local renderer
        // is attached until setLocalVideoView runs again.
        updateMediaStream(true, isVideoEnabled);
    }

    /**
     * Used for rolling back the state of webRTC
     * @param handler WebRTCHandler to send callback notifying the states
     */
    public void rollback(final WebRTCHandler handler) {

        LogManager.log(LogLevel.WARNING, TAG, "Starting to rollback WebRTCCall");

        final SessionDescription remoteSDP = getRemoteDescription();
        // Without a remote description there is nothing to restore, and the handler is not called.
        if (remoteSDP == null) {

            LogManager.log(LogLevel.WARNING, TAG, "Can not perform rollback operation since remoteSDP is null");
            return;
        }

        // With a local offer pending, the tracks are restored from rollbackInfo, the old local SDP
        // is set again as an offer, and the remote SDP is then reapplied as the answer.
        if (peerConnection.signalingState() == SignalingState.HAVE_LOCAL_OFFER) {
            if (rollbackInfo.audioEnabled != localMediaStream.audioTracks.getFirst().enabled()) {
                // setAudioEnabled returns the result of the track's setEnabled, and false fails
                // the rollback.
                if (!setAudioEnabled(rollbackInfo.audioEnabled)) {
                    handler.onFail(
                            new MobileError(
                                    Constants.ErrorCodes.WEBRTC_FAILURE,
                                    "Audio rollback failure"));
                    clearRollbackInfo();
                    return;
                }
            }
            // When video track presence differs from the copy, updateMediaStream adds or removes
            // the track to match.
            if (rollbackInfo.videoAdded != localMediaStream.videoTracks.size() > 0) {
                if (updateMediaStream(rollbackInfo.audioEnabled, rollbackInfo.videoAdded) != 0) {
                    handler.onFail(
                            new MobileError(
                                    Constants.ErrorCodes.WEBRTC_FAILURE,
                                    "Media Stream rollback failure"));
                    clearRollbackInfo();
                    return;
                }
            }
            // The enabled flag is restored only when it still differs after the track presence has
            // been fixed.
            if (rollbackInfo.videoEnabled != (localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks.getFirst().enabled())
                    && !setVideoEnabled(rollbackInfo.videoEnabled)) {
                handler.onFail(
                        new MobileError(
                                Constants.ErrorCodes.WEBRTC_FAILURE,
                                "Video rollback failure"));
                clearRollbackInfo();
                return;
            }
            // step 0 handles the result of setting the old local offer; step 1 handles the result
            // of reapplying the remote SDP.
            new SDPObserver() {
                @Override
                public void onCompletion(boolean isSuccess) {
                    if (step == 0) {
                        step++;
                        if (!isSuccess) {
                            LogManager.log(LogLevel.ERROR, TAG, "Rollback cannot be done, because previous local SDP can not be set");
                            handler.onFail(
                                    new MobileError(
                                            Constants.ErrorCodes.WEBRTC_FAILURE,
                                            "Previous local SDP can not be set"));
                            clearRollbackInfo();
                            return;
                        }
                        // The stored remote text is reapplied as an ANSWER through the workaround
                        // path, which closes the offer/answer exchange.
                        setRemoteSDPOfWebRTCCallWithWorkaround(WebRTCCall.this, new SessionDescription(SessionDescription.Type.ANSWER, remoteSDP.description));
                    } else if (step == 1) {
                        step++;
                        if (!isSuccess) {
                            LogManager.log(LogLevel.ERROR, TAG, "Rollback cannot be done, because remote answer cannot be set");
                            handler.onFail(new MobileError(Constants.ErrorCodes.WEBRTC_FAILURE, "Remote answer cannot be set"));
                        } else {
                            handler.onSuccess(WebRTCCall.this.getLocalSDP());
                        }
                        clearRollbackInfo();
                    }
                }
            }.setLocalSDP(WebRTCCall.this,
                    new SessionDescription(SessionDescription.Type.OFFER, rollbackInfo.localSDP));
        } else if (peerConnection.signalingState() == SignalingState.HAVE_REMOTE_OFFER) {

            // With a remote offer pending, the current local SDP is set as the answer.
            new SDPObserver() {
                @Override
                public void onCompletion(boolean isSuccess) {
                    if (!isSuccess) {
                        LogManager.log(LogLevel.ERROR, TAG, "Rollback cannot be done, because local answer cannot be set");
                        handler.onFail(new MobileError(Constants.ErrorCodes.WEBRTC_FAILURE, "Local answer cannot be set"));
                    } else {
                        handler.onSuccess(WebRTCCall.this.getLocalSDP());
                    }
                    clearRollbackInfo();
                }
            }.setLocalSDP(WebRTCCall.this,
                    new SessionDescription(SessionDescription.Type.ANSWER, getLocalSDP()));
        } else {

            // In any other signaling state there is nothing to undo, and the current local SDP is
            // reported as success.
            handler.onSuccess(getLocalSDP());
            clearRollbackInfo();
        }
    }

    /**
     * Rolling back media state of local state
     * @param audioEnabled Audio Enable status to be rolledback (ignored for remote state)
     * @param videoEnabled Video Enable status to be rolledback (ignored for remote state)
     * @param handler WebRTCHandler to send callback notifying the states
     */
    public void rollback(boolean audioEnabled, boolean videoEnabled, WebRTCHandler handler) {

        if (peerConnection.signalingState() ==
                SignalingState.HAVE_LOCAL_OFFER) {
            // With a local offer pending, the state is not restored; a new offer is created and
            // set with the given flags instead.
            createAndSetOutgoingOffer(audioEnabled, videoEnabled, onHoldWA, handler);
        } else {
            if (rollbackInfo != null && peerConnection.signalingState() == SignalingState.STABLE) {
                // The offer was created but never set (hold): only its media change and the hold
                // workaround are to be undone, or the call would stay silent.
                onHoldWA = false;
                updateMediaStream(audioEnabled, videoEnabled);
            }
            // Both the stable path and the remote-offer path end in the state-based rollback.
            rollback(handler);
        }
    }

    /**
     * @param tone character for the tone
     * @return boolean value
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean sendDTMF(char tone) {

        boolean isDTMFInserted;

        if (dtmfSender == null) {
            // The sender needs an audio track; without one the tone is refused before any sender
            // is created.
            if (localMediaStream == null || localMediaStream.audioTracks == null || localMediaStream.audioTracks.size() <= 0) {

                LogManager.log(LogLevel.ERROR, TAG, "Tone " + tone + " can not be inserted. Local audio track is not available");
                return false;
            }

            // The sender is bound to the first audio track and reused for later tones until
            // createMediaStreams or dispose drops it.
            dtmfSender = peerConnection.createDTMFSender(localMediaStream.audioTracks.get(0));
        }

        if (dtmfSender.canInsertDTMF()) {

            int DTMFToneDuration = Configuration.getInstance().getDtmfToneDuration();
            // The tone duration comes from Configuration, and the gap between tones is 50
            // milliseconds.
            isDTMFInserted = dtmfSender.insertDTMF(Character.toString(tone), DTMFToneDuration, 50);

            if (isDTMFInserted) {

                LogManager.log(LogLevel.TRACE, TAG, "Tone " + tone + " is successfully inserted");
            } else {

                LogManager.log(LogLevel.ERROR, TAG, "Tone " + tone + " can not be inserted");
            }
        } else {

            LogManager.log(LogLevel.ERROR, TAG, "Tone " + tone + " can not be inserted. DTMFSender is not able to send");
            isDTMFInserted = false;
        }

        return isDTMFInserted;
    }

    /**
     * @param enable Value to indicate whether audio enabled/disabled flag is enabled or not
     */
    public boolean setAudioEnabled(boolean enable) {

        boolean changed = false;

        // Only the first audio track is toggled, and false is returned when there is none.
        // localMediaStream must already exist.
        if (localMediaStream.audioTracks.size() > 0) {

            changed = localMediaStream.audioTracks.getFirst().setEnabled(enable);
        }

        getMediaState();
        return changed;
    }

    /**
     * @param callId String ID of the call
     */
    public void setCallId(String callId) {

        this.callId = callId;
    }

    /**
     * Changes the current capture device
     *
     * @param captureDevice The capturer to be selected for capture the media
     * @throws MobileException
     * @see ImageSource
     */
    public void setCurrentCaptureDevice(ImageSource captureDevice) throws MobileException {

        // The current video tracks are removed before the source is swapped, so the track built
        // below uses the new source.
        removeVideoTracks();
        if (imageSource != null) {

            // The previous image source's capture is stopped before it is replaced.
            WebRTCCallManager.getInstance().stopVideoSources();
            imageSource = null;
        }

        imageSource = captureDevice;
        LogManager.log(LogLevel.INFO, TAG, "Setting current camera to image capturer");
        // Audio keeps its current state and video is forced on. Since no video track remains,
        // createMediaStreams builds one from the new imageSource.
        updateMediaStream((localMediaStream.audioTracks.size() > 0 && localMediaStream.audioTracks.getFirst().enabled()), true);
        getMediaState();
    }

    /**
     * Sets the current capture device position
     *
     * @param position The position that needs to be set
     * @throws MobileException
     */
    public void setCurrentCaptureDevicePosition(int position) throws MobileException {

        WebRTCMediaState webRTCState = getMediaState();
        // Nothing happens unless local video is live according to getMediaState and the position
        // actually changes.
        if (webRTCState.localVideo && position != currentCameraPosition) {

            LogManager.log(LogLevel.INFO, TAG, "Setting current camera to specified position " + position);
            // The flags are read before removeVideoTracks, which would otherwise make video read
            // as off.
            boolean audioEnabled = localMediaStream.audioTracks.size() > 0 && localMediaStream.audioTracks.getFirst().enabled();
            boolean videoEnabled = localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks.getFirst().enabled();
            removeVideoTracks();

            if (imageSource != null) {

                // Dropping the image source makes createMediaStreams use the camera at the new
                // position.
                WebRTCCallManager.getInstance().stopVideoSources();
                imageSource = null;
            }

            currentCameraPosition = position;
            // localVideo being true implied an enabled video track, so videoEnabled is true here
            // and a new camera track is built.
            updateMediaStream(audioEnabled, videoEnabled);
            getMediaState();
        }
    }

    /**
     * Sets the local SessionDescription on the peer connection and notifies the given observer
     *
     * @param observer SDPObserver
     * @param sdp      local SDP
     * @see SessionDescription
     */
    protected void setLocalDescription(SDPObserver observer, SessionDescription sdp) {
        if (disposed) {
            return;
        }
        // A disposed call returns without notifying the observer.
        peerConnection.setLocalDescription(observer, sdp);
    }

    /**
     * Sets the local offer to the peer connection.
     *
     * @param offer         {@link String offer SDP}.
     * @param webRTCHandler A {@link WebRTCHandler}.
     */
    public void setLocalOffer(String offer, final WebRTCHandler webRTCHandler) {

        // The offer text is set as given, with no rollback copy and no change to the tracks.
        SessionDescription localOffer = new SessionDescription(
                SessionDescription.Type.OFFER,
                offer);

        SDPObserver sdpObserver = new SDPObserver() {

            @Override
            public void onCompletion(boolean isSuccess) {

                if (isSuccess && !WebRTCCall.this.disposed) {

                    webRTCHandler.onSuccess(WebRTCCall.this.getLocalSDP());
                } else {

                    webRTCHandler.onFail(
                            new MobileError(
                                    Constants.ErrorCodes.WEBRTC_FAILURE,
                                    "Local Offer SDP can not be set."));
                }
            }
        };
        sdpObserver.setLocalSDP(this, localOffer);
    }

    /**
     * Sets the local view
     *
     * @param localView {@link VideoView}
     */
    public void setLocalVideoView(VideoView localView) {

        LogManager.log(LogLevel.TRACE, TAG, "Changing local video view");
        // The new view is stored before the old renderer is detached, so the resetVideoRenderer
        // call below acts on the new view, not the previous one.
        localVideoView = localView;

        if (localVideoRenderer != null && localMediaStream != null && localMediaStream.videoTracks.size() > 0) {

            localMediaStream.videoTracks.getFirst().removeRenderer(localVideoRenderer);
            if (localVideoView != null) {

                localVideoView.resetVideoRenderer();
            }

        }

        if (localView == null) {

            LogManager.log(LogLevel.WARNING, TAG, "Since null local view supplied renderer removed");
        } else {

            // Only the local preview is mirrored.
            localVideoView.setMirror(true);
            if (localMediaStream != null && localMediaStream.videoTracks.size() > 0) {

                // A renderer is attached only when a local video track already exists; otherwise
                // createMediaStreams attaches one when a track is added.
                localVideoRenderer = localVideoView.getVideoRenderer();
                localMediaStream.videoTracks.getFirst().addRenderer(localVideoRenderer);
            }

            localVideoView.setTAG("LocalVideoView");

        }

    }

    /**
     * Sets the remote SessionDescription on the peer connection from the app thread
     *
     * @param observer SDPObserver
     * @param sdp      {@link SessionDescription remote SDP}
     */
    protected void setRemoteDescription(final SDPObserver observer, final SessionDescription sdp) {

        if (disposed) {

            return;
        }

        // The set runs on the app thread, so it completes after this method returns. disposed is
        // checked only before dispatching.
        ThreadManager.getInstance().dispatchToApp(new Runnable() {

            @Override
            public void run() {

                peerConnection.setRemoteDescription(observer, sdp);
            }
        });
    }

    /**
     * Sets the remote video view
     *
     * @param remoteView value for setting remote video view
     */
    public void setRemoteVideoView(VideoView remoteView) {

        LogManager.log(LogLevel.TRACE, TAG, "Changing remote video view");
        // The old renderer is detached and the current view reset before the new view is stored.
        if (remoteVideoRenderer != null && remoteMediaStream != null && remoteMediaStream.videoTracks.size() > 0) {

            remoteMediaStream.videoTracks.getFirst().removeRenderer(remoteVideoRenderer);
            if (remoteVideoView != null) {

                remoteVideoView.resetVideoRenderer();
            }
        }

        remoteVideoView = remoteView;

        if (remoteView == null) {

            LogManager.log(LogLevel.WARNING, TAG, "Since null remote view supplied renderer removed");
        } else {

            if (remoteMediaStream != null && remoteMediaStream.videoTracks.size() > 0) {

                // The new view's renderer is reset before it is attached to the first remote video
                // track.
                remoteVideoView.resetVideoRenderer();
                remoteVideoRenderer = remoteVideoView.getVideoRenderer();
                remoteMediaStream.videoTracks.getFirst().addRenderer(remoteVideoRenderer);
            }
            remoteVideoView.setTAG("RemoteVideoView");
        }
    }

    /**
     * @param enable Value to indicate whether video enabled/disabled
     * @return True if video track update is enabled
     */
    public boolean setVideoEnabled(boolean enable) {

        // Clearing this means every later constraint rebuild uses single m-line off, even if
        // initialize asked for it.
        useSingleMLine = false;
        boolean changed = false;
        if (localMediaStream.videoTracks.size() > 0) {

            // Only the first video track is toggled, and false is returned when there is none.
            changed = localMediaStream.videoTracks.getFirst().setEnabled(enable);
        }

        getMediaState();
        return changed;
    }
}
