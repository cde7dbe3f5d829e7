// Stand-in for the WebRTC engine's PeerConnection: pure Java, no media. It writes and reads SDP text (CRLF
// line ends) so the project's signalling runs: offers carry m=audio, and m=video when video is asked for or a
// local video track is present; answers mirror the media of the remote offer. It keeps the signalling state,
// gathers host (and TURN relay) candidates into the local description when that is set, reports remote
// streams and counts statistics from the time the call is connected. Each call does its work at once (as the
// engine's proxy runs it on the signaling thread while the caller waits); the SdpObserver results are then
// posted and come afterwards from the signaling thread, as the engine posts them. Other callbacks come at once.
package org.webrtc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {

    public static class IceServer {
        final String uri;
        final String username;
        final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, CLOSED
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum TcpCandidatePolicy {
        ENABLED
    }

    public enum BundlePolicy {
        BALANCED
    }

    public enum RtcpMuxPolicy {
        NEGOTIATE
    }

    public enum IceTransportsType {
        ALL
    }

    public static class RTCConfiguration {
        final List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.NEGOTIATE;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private static final String CRLF = "\r\n";
    private static final String ALPHANUMERIC =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final String[] AUDIO_CODEC_LINES = {
            "a=rtpmap:111 opus/48000/2", "a=fmtp:111 minptime=10; useinbandfec=1",
            "a=rtpmap:103 ISAC/16000", "a=rtpmap:9 G722/8000", "a=rtpmap:102 ILBC/8000",
            "a=rtpmap:0 PCMU/8000", "a=rtpmap:8 PCMA/8000", "a=rtpmap:126 telephone-event/8000",
            "a=maxptime:60"};
    private static final String[] VIDEO_CODEC_LINES = {
            "a=rtpmap:100 VP8/90000", "a=rtcp-fb:100 ccm fir", "a=rtcp-fb:100 nack",
            "a=rtcp-fb:100 nack pli", "a=rtcp-fb:100 goog-remb",
            "a=rtpmap:107 H264/90000", "a=rtcp-fb:107 ccm fir", "a=rtcp-fb:107 nack",
            "a=rtcp-fb:107 nack pli", "a=rtcp-fb:107 goog-remb",
            "a=fmtp:107 profile-level-id=42e01f;level-asymmetry-allowed=1;packetization-mode=1",
            "a=rtpmap:116 red/90000", "a=rtpmap:117 ulpfec/90000",
            "a=rtpmap:96 rtx/90000", "a=fmtp:96 apt=100"};
    private static final List<String> AUDIO_CODECS = Arrays.asList(
            "opus", "isac", "g722", "ilbc", "pcmu", "pcma", "cn", "telephone-event");
    private static final List<String> VIDEO_CODECS = Arrays.asList("vp8", "h264", "red", "ulpfec", "rtx");
    private static final Map<String, String> STATIC_PAYLOADS = new HashMap<String, String>();

    static {
        STATIC_PAYLOADS.put("0", "PCMU/8000");
        STATIC_PAYLOADS.put("8", "PCMA/8000");
        STATIC_PAYLOADS.put("9", "G722/8000");
        STATIC_PAYLOADS.put("13", "CN/8000");
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    /** The engine's signaling thread, shared by every peer connection, on which the SdpObserver results come. */
    private static final ExecutorService SIGNALING_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "webrtc-signaling");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Read once for the whole class and used for every host candidate and address, whereas the
     * library gathers host candidates on each usable network interface.
     */
    private static final String HOST_ADDRESS = hostAddress();

    private final List<IceServer> iceServers;
    private final boolean dtls;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private final Map<MediaStreamTrack, Long> ssrcs = new HashMap<MediaStreamTrack, Long>();
    private final Map<String, String> cryptoKeys = new HashMap<String, String>();
    private final Map<String, Integer> ports = new HashMap<String, Integer>();
    private final long sessionId = Math.abs(RANDOM.nextLong() % 1000000000000000000L);
    private final String cname = randomString(16);
    /**
     * Random bytes rather than the digest of a certificate, and no DTLS handshake ever takes
     * place. The library's fingerprint is the digest of its own certificate.
     */
    private final String fingerprint = randomFingerprint();
    private long sessionVersion = 1;
    private String iceUfrag = randomString(16);
    private String icePwd = randomString(24);
    private String gatheredUfrag;

    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private MediaStream remoteStream;
    private long connectedMillis;

    PeerConnection(List<IceServer> iceServers, boolean dtls, Observer observer) {
        this.iceServers = iceServers == null ? Collections.<IceServer>emptyList() : iceServers;
        this.dtls = dtls;
        this.observer = observer;
    }

    // ==========================================================================================
    // == Engine API
    // ==========================================================================================

    public synchronized boolean addStream(MediaStream stream) {
        if (signalingState == SignalingState.CLOSED || localStreams.contains(stream)) {
            return false;
        }
        localStreams.add(stream);
        observer.onRenegotiationNeeded();
        return true;
    }

    public synchronized void removeStream(MediaStream stream) {
        if (localStreams.remove(stream)) {
            observer.onRenegotiationNeeded();
        }
    }

    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState == SignalingState.CLOSED) {
            post(() -> sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed."));
            return;
        }
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, buildOffer(constraints));
        post(() -> sdpObserver.onCreateSuccess(offer));
    }

    public synchronized void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || (signalingState != SignalingState.HAVE_REMOTE_OFFER
                && signalingState != SignalingState.HAVE_LOCAL_PRANSWER)) {
            post(() -> sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription."));
            return;
        }
        SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER,
                buildAnswer(remoteDescription.description, constraints));
        post(() -> sdpObserver.onCreateSuccess(answer));
    }

    /**
     * Stores the description with the gathered candidates in it. Gathering (GATHERING, the candidates,
     * COMPLETE) runs before onSetSuccess whenever the description has ICE credentials not gathered yet.
     */
    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        String error = check(sdp, true);
        if (error != null) {
            post(() -> sdpObserver.onSetFailure(error));
            return;
        }
        localDescription = sdp;
        changeSignalingState(nextState(true, sdp.type));
        String ufrag = attribute(sdp.description, "a=ice-ufrag:");
        if (ufrag != null && !ufrag.equals(gatheredUfrag)) {
            gather(sdp, ufrag);
        } else {
            localDescription = new SessionDescription(sdp.type, withCandidates(sdp.description));
        }
        post(sdpObserver::onSetSuccess);
        connectIfNegotiated();
    }

    /** Stores the description and reports the streams it brings (onAddStream / onRemoveStream) before onSetSuccess. */
    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        String error = check(sdp, false);
        if (error != null) {
            post(() -> sdpObserver.onSetFailure(error));
            return;
        }
        remoteDescription = sdp;
        changeSignalingState(nextState(false, sdp.type));
        updateRemoteStream();
        post(sdpObserver::onSetSuccess);
        connectIfNegotiated();
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public synchronized SignalingState signalingState() {
        return signalingState;
    }

    public synchronized DTMFSender createDTMFSender(AudioTrack track) {
        return new DTMFSender(this, track);
    }

    /** Reports for every negotiated sending and receiving m-section; the track filter is not applied. */
    public synchronized boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        statsObserver.onComplete(buildStats());
        return true;
    }

    public synchronized void dispose() {
        if (signalingState == SignalingState.CLOSED) {
            return;
        }
        changeSignalingState(SignalingState.CLOSED);
        iceConnectionState = IceConnectionState.CLOSED;
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
        localStreams.clear();
        remoteStream = null;
    }

    private static void post(Runnable result) {
        SIGNALING_THREAD.execute(result);
    }

    /** DTMF needs the track in a local stream, a sending audio m-section and telephone-event from the remote side. */
    synchronized boolean canInsertDtmf(AudioTrack track) {
        if (signalingState == SignalingState.CLOSED || localDescription == null || remoteDescription == null
                || !localAudioTracks().contains(track)) {
            return false;
        }
        Section local = firstSection(sections(localDescription.description), "audio");
        Section remote = firstSection(sections(remoteDescription.description), "audio");
        if (local == null || remote == null || local.rejected() || !sends(local.direction())) {
            return false;
        }
        for (String codec : remote.codecs().values()) {
            if (codec.toLowerCase(Locale.US).startsWith("telephone-event/")) {
                return true;
            }
        }
        return false;
    }

    // ==========================================================================================
    // == Signalling state
    // ==========================================================================================

    private String check(SessionDescription sdp, boolean local) {
        if (sdp == null || sdp.description == null) {
            return "SessionDescription is NULL.";
        }
        if (signalingState == SignalingState.CLOSED) {
            return "Called when PeerConnection is closed.";
        }
        if (!sdp.description.startsWith("v=") || sections(sdp.description).isEmpty()) {
            return "Failed to parse SessionDescription. " + sdp.description;
        }
        if (nextState(local, sdp.type) == null) {
            return "Failed to set " + (local ? "local " : "remote ") + sdp.type.name().toLowerCase(Locale.US)
                    + " sdp: Called in wrong state: " + signalingState;
        }
        return null;
    }

    /** The state a description of this side and type leads to, or null when it is not allowed now. */
    private SignalingState nextState(boolean local, SessionDescription.Type type) {
        SignalingState ownOffer = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        SignalingState otherOffer = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        SignalingState ownPrAnswer = local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER;
        if (type == SessionDescription.Type.OFFER) {
            return signalingState == SignalingState.STABLE || signalingState == ownOffer ? ownOffer : null;
        }
        if (signalingState != otherOffer && signalingState != ownPrAnswer) {
            return null;
        }
        return type == SessionDescription.Type.PRANSWER ? ownPrAnswer : SignalingState.STABLE;
    }

    private void changeSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    /** Once both sides are set and stable the connection counts as up, and statistics count from then. */
    private void connectIfNegotiated() {
        if (signalingState == SignalingState.STABLE && localDescription != null && remoteDescription != null
                && iceConnectionState == IceConnectionState.NEW) {
            // No connectivity checks run: CHECKING and CONNECTED are reported back to back inside
            // the set call. The library reaches CONNECTED only once its ICE checks succeed, later
            // and from its own thread.
            iceConnectionState = IceConnectionState.CHECKING;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            iceConnectionState = IceConnectionState.CONNECTED;
            connectedMillis = System.currentTimeMillis();
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    // ==========================================================================================
    // == SDP writing
    // ==========================================================================================

    private String buildOffer(MediaConstraints constraints) {
        boolean receiveAudio = MediaConstraints.isTrue(constraints, "OfferToReceiveAudio", true);
        boolean receiveVideo = MediaConstraints.isTrue(constraints, "OfferToReceiveVideo", false);
        if (MediaConstraints.isTrue(constraints, "IceRestart", false)) {
            iceUfrag = randomString(16);
            icePwd = randomString(24);
        }
        AudioTrack audioTrack = first(localAudioTracks());
        VideoTrack videoTrack = first(localVideoTracks());

        // m-sections keep the order and mids they were negotiated with; new ones follow.
        List<String[]> media = new ArrayList<String[]>();
        if (localDescription != null) {
            for (Section section : sections(localDescription.description)) {
                if (section.kind.equals("audio") || section.kind.equals("video")) {
                    media.add(new String[]{section.kind, section.mid()});
                }
            }
        }
        if (!hasKind(media, "audio") && (audioTrack != null || receiveAudio)) {
            media.add(new String[]{"audio", "audio"});
        }
        if (!hasKind(media, "video") && (videoTrack != null || receiveVideo)) {
            media.add(new String[]{"video", "video"});
        }

        List<String> mids = new ArrayList<String>();
        for (String[] m : media) {
            mids.add(m[1]);
        }
        StringBuilder sdp = session(mids);
        for (String[] m : media) {
            boolean audio = m[0].equals("audio");
            MediaStreamTrack track = audio ? audioTrack : videoTrack;
            List<String> codecLines = Arrays.asList(audio ? AUDIO_CODEC_LINES : VIDEO_CODEC_LINES);
            List<String> crypto = new ArrayList<String>();
            if (!dtls) {
                if (audio) {
                    crypto.add("a=crypto:0 AES_CM_128_HMAC_SHA1_32 inline:" + cryptoKey(m[1], "0"));
                }
                crypto.add("a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:" + cryptoKey(m[1], "1"));
            }
            String direction = direction(track != null, audio ? receiveAudio : receiveVideo);
            section(sdp, m[0], m[1], dtls ? "UDP/TLS/RTP/SAVPF" : "RTP/SAVPF", payloads(codecLines), direction,
                    true, dtls ? "actpass" : null, crypto, codecLines, sends(direction) ? track : null);
        }
        sessionVersion++;
        return withCandidates(sdp.toString());
    }

    /** Mirrors the offer's m-sections in order, with the codecs both sides have and the offer's payload types. */
    private String buildAnswer(String offer, MediaConstraints constraints) {
        boolean receiveAudio = MediaConstraints.isTrue(constraints, "OfferToReceiveAudio", true);
        boolean receiveVideo = MediaConstraints.isTrue(constraints, "OfferToReceiveVideo", false);
        AudioTrack audioTrack = first(localAudioTracks());
        VideoTrack videoTrack = first(localVideoTracks());
        List<Section> offered = sections(offer);
        boolean remoteFingerprint = offer.contains("a=fingerprint:");
        String bundle = attribute(offer, "a=group:BUNDLE ");

        List<String> bundled = new ArrayList<String>();
        StringBuilder body = new StringBuilder();
        for (Section remote : offered) {
            boolean audio = remote.kind.equals("audio");
            boolean video = remote.kind.equals("video");
            MediaStreamTrack track = audio ? audioTrack : video ? videoTrack : null;
            boolean wanted = audio ? (audioTrack != null || receiveAudio) : video && (videoTrack != null || receiveVideo);

            List<String> codecLines = new ArrayList<String>();
            for (Map.Entry<String, String> codec : remote.codecs().entrySet()) {
                String name = codec.getValue().split("/")[0].toLowerCase(Locale.US);
                if ((audio ? AUDIO_CODECS : VIDEO_CODECS).contains(name)) {
                    codecLines.add("a=rtpmap:" + codec.getKey() + " " + codec.getValue());
                    for (String line : remote.lines) {
                        if (line.startsWith("a=fmtp:" + codec.getKey() + " ")
                                || line.startsWith("a=rtcp-fb:" + codec.getKey() + " ")) {
                            codecLines.add(line);
                        }
                    }
                }
            }
            if (remote.rejected() || !wanted || codecLines.isEmpty()) {
                body.append("m=").append(remote.kind).append(" 0 ").append(remote.proto);
                for (String format : remote.formats) {
                    body.append(' ').append(format);
                }
                body.append(CRLF).append("c=IN IP4 0.0.0.0").append(CRLF)
                        .append("a=mid:").append(remote.mid()).append(CRLF)
                        .append("a=inactive").append(CRLF);
                continue;
            }
            if (bundle != null && Arrays.asList(bundle.split(" ")).contains(remote.mid())) {
                bundled.add(remote.mid());
            }
            String remoteDirection = remote.direction();
            String direction = direction(track != null && receives(remoteDirection), sends(remoteDirection));
            boolean useDtls = dtls && remoteFingerprint;
            List<String> crypto = new ArrayList<String>();
            // SDES: the offer's AES_CM_128_HMAC_SHA1_80 entry, else its AES_CM_128_HMAC_SHA1_32 one.
            for (String suite : useDtls ? new String[0]
                    : new String[]{" AES_CM_128_HMAC_SHA1_80 ", " AES_CM_128_HMAC_SHA1_32 "}) {
                for (String line : remote.lines) {
                    if (crypto.isEmpty() && line.startsWith("a=crypto:") && line.contains(suite)) {
                        String tag = line.substring("a=crypto:".length(), line.indexOf(' '));
                        crypto.add("a=crypto:" + tag + suite + "inline:" + cryptoKey(remote.mid(), tag));
                    }
                }
            }
            String setup = null;
            if (useDtls) {
                String remoteSetup = attribute(offer, "a=setup:");
                setup = "active".equals(remoteSetup) ? "passive" : "active";
            }
            section(body, remote.kind, remote.mid(), remote.proto, payloads(codecLines), direction,
                    remote.lines.contains("a=rtcp-mux"), setup, crypto, codecLines, sends(direction) ? track : null);
        }
        sessionVersion++;
        return withCandidates(session(bundle == null ? Collections.<String>emptyList() : bundled) + body.toString());
    }

    private StringBuilder session(List<String> bundledMids) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0").append(CRLF)
                .append("o=- ").append(sessionId).append(' ').append(sessionVersion).append(" IN IP4 127.0.0.1").append(CRLF)
                .append("s=-").append(CRLF)
                .append("t=0 0").append(CRLF);
        if (!bundledMids.isEmpty()) {
            sdp.append("a=group:BUNDLE");
            for (String mid : bundledMids) {
                sdp.append(' ').append(mid);
            }
            sdp.append(CRLF);
        }
        sdp.append("a=msid-semantic: WMS");
        for (MediaStream stream : localStreams) {
            sdp.append(' ').append(stream.label);
        }
        return sdp.append(CRLF);
    }

    private void section(StringBuilder sdp, String kind, String mid, String proto, List<String> payloads,
            String direction, boolean rtcpMux, String setup, List<String> crypto, List<String> codecLines,
            MediaStreamTrack sendingTrack) {
        sdp.append("m=").append(kind).append(" 9 ").append(proto);
        for (String payload : payloads) {
            sdp.append(' ').append(payload);
        }
        sdp.append(CRLF)
                .append("c=IN IP4 0.0.0.0").append(CRLF)
                .append("a=rtcp:9 IN IP4 0.0.0.0").append(CRLF)
                .append("a=ice-ufrag:").append(iceUfrag).append(CRLF)
                .append("a=ice-pwd:").append(icePwd).append(CRLF);
        if (setup != null) {
            sdp.append("a=fingerprint:sha-256 ").append(fingerprint).append(CRLF)
                    .append("a=setup:").append(setup).append(CRLF);
        }
        sdp.append("a=mid:").append(mid).append(CRLF)
                .append("a=").append(direction).append(CRLF);
        if (rtcpMux) {
            sdp.append("a=rtcp-mux").append(CRLF);
        }
        for (String line : crypto) {
            sdp.append(line).append(CRLF);
        }
        for (String line : codecLines) {
            sdp.append(line).append(CRLF);
        }
        if (sendingTrack != null) {
            long ssrc = ssrc(sendingTrack);
            String label = streamLabel(sendingTrack);
            sdp.append("a=ssrc:").append(ssrc).append(" cname:").append(cname).append(CRLF)
                    .append("a=ssrc:").append(ssrc).append(" msid:").append(label).append(' ').append(sendingTrack.id).append(CRLF)
                    .append("a=ssrc:").append(ssrc).append(" mslabel:").append(label).append(CRLF)
                    .append("a=ssrc:").append(ssrc).append(" label:").append(sendingTrack.id).append(CRLF);
        }
    }

    // ==========================================================================================
    // == ICE
    // ==========================================================================================

    private void gather(SessionDescription sdp, String ufrag) {
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        for (Section section : sections(sdp.description)) {
            if (!section.rejected()) {
                for (String candidate : candidates(section)) {
                    observer.onIceCandidate(new IceCandidate(section.mid(), candidate));
                }
            }
        }
        gatheredUfrag = ufrag;
        localDescription = new SessionDescription(sdp.type, withCandidates(sdp.description));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    /** Candidate lines (without "a=") of one m-section: a host candidate, and a relay one per TURN server with credentials. */
    private List<String> candidates(Section section) {
        List<String> lines = new ArrayList<String>();
        // The port is drawn at random and no socket is bound to it, unlike the library, where
        // every candidate is an open socket.
        int port = port(section.mid());
        String foundation = String.valueOf(Math.abs((HOST_ADDRESS + "udp").hashCode()));
        lines.add("candidate:" + foundation + " 1 udp 2122260223 " + HOST_ADDRESS + " " + port + " typ host generation 0");
        boolean rtcpMux = section.lines.contains("a=rtcp-mux");
        if (!rtcpMux) {
            lines.add("candidate:" + foundation + " 2 udp 2122260222 " + HOST_ADDRESS + " " + (port + 1) + " typ host generation 0");
        }
        // TURN servers are never contacted and STUN servers are ignored. The relay candidate takes
        // the host from the URI and a made-up port. The library allocates a relay on the server,
        // reports the address the server returns, and gathers server-reflexive candidates through
        // STUN.
        for (IceServer server : iceServers) {
            if ((server.uri.startsWith("turn:") || server.uri.startsWith("turns:"))
                    && server.username != null && server.username.length() > 0) {
                String address = server.uri.substring(server.uri.indexOf(':') + 1).split("\\?")[0].split(":")[0];
                String relayFoundation = String.valueOf(Math.abs((address + "relay").hashCode()));
                lines.add("candidate:" + relayFoundation + " 1 udp 41885439 " + address + " " + (port + 2)
                        + " typ relay raddr " + HOST_ADDRESS + " rport " + port + " generation 0");
            }
        }
        return lines;
    }

    /**
     * With the description's ICE credentials gathered, each accepted m-section without candidates gets them,
     * and its port and connection address become the host candidate's.
     */
    private String withCandidates(String sdp) {
        String ufrag = attribute(sdp, "a=ice-ufrag:");
        if (gatheredUfrag == null || !gatheredUfrag.equals(ufrag)) {
            return sdp;
        }
        StringBuilder out = new StringBuilder();
        for (String line : sessionLines(sdp)) {
            out.append(line).append(CRLF);
        }
        for (Section section : sections(sdp)) {
            boolean add = !section.rejected() && !section.text().contains("a=candidate:");
            int port = port(section.mid());
            String mLine = "m=" + section.kind + " " + section.port + " " + section.proto;
            if (add && section.port.equals("9")) {
                mLine = "m=" + section.kind + " " + port + " " + section.proto;
            }
            for (String format : section.formats) {
                mLine += " " + format;
            }
            out.append(mLine).append(CRLF);
            boolean candidatesWritten = false;
            for (String line : section.lines) {
                if (add && line.equals("c=IN IP4 0.0.0.0")) {
                    line = "c=IN IP4 " + HOST_ADDRESS;
                } else if (add && line.equals("a=rtcp:9 IN IP4 0.0.0.0")) {
                    line = "a=rtcp:" + (section.lines.contains("a=rtcp-mux") ? port : port + 1) + " IN IP4 " + HOST_ADDRESS;
                }
                out.append(line).append(CRLF);
                if (add && !candidatesWritten && line.startsWith("a=rtcp:")) {
                    for (String candidate : candidates(section)) {
                        out.append("a=").append(candidate).append(CRLF);
                    }
                    candidatesWritten = true;
                }
            }
            if (add && !candidatesWritten) {
                for (String candidate : candidates(section)) {
                    out.append("a=").append(candidate).append(CRLF);
                }
            }
        }
        return out.toString();
    }

    private int port(String mid) {
        Integer port = ports.get(mid);
        if (port == null) {
            port = 30000 + 4 * RANDOM.nextInt(7000);
            ports.put(mid, port);
        }
        return port;
    }

    // ==========================================================================================
    // == Remote streams
    // ==========================================================================================

    private void updateRemoteStream() {
        // Only one remote stream is kept, labelled from the first sending section, with at most
        // one audio and one video track. The library makes a stream for each remote stream label.
        String label = null;
        String audioId = null;
        String videoId = null;
        for (Section section : sections(remoteDescription.description)) {
            boolean audio = section.kind.equals("audio");
            if (section.rejected() || !sends(section.direction()) || !(audio || section.kind.equals("video"))) {
                continue;
            }
            String[] msid = section.msid();
            if (label == null) {
                label = msid != null ? msid[0] : "default";
            }
            String id = msid != null && msid.length > 1 ? msid[1] : label + (audio ? "a0" : "v0");
            if (audio && audioId == null) {
                audioId = id;
            } else if (!audio && videoId == null) {
                videoId = id;
            }
        }
        if (remoteStream != null && (label == null || !remoteStream.label.equals(label))) {
            MediaStream removed = remoteStream;
            remoteStream = null;
            observer.onRemoveStream(removed);
        }
        if (label == null) {
            return;
        }
        boolean added = remoteStream == null;
        if (added) {
            remoteStream = new MediaStream(label);
        }
        if (audioId == null) {
            remoteStream.audioTracks.clear();
        } else if (remoteStream.audioTracks.isEmpty()) {
            remoteStream.addTrack(new AudioTrack(audioId));
        }
        if (videoId == null) {
            remoteStream.videoTracks.clear();
        } else if (remoteStream.videoTracks.isEmpty()) {
            remoteStream.addTrack(new VideoTrack(videoId, null));
        }
        if (added) {
            observer.onAddStream(remoteStream);
        }
    }

    // ==========================================================================================
    // == Statistics
    // ==========================================================================================

    private StatsReport[] buildStats() {
        // No media flows, so every figure is worked out from the time since connection and from
        // fixed values, where the library reports measured traffic.
        List<StatsReport> reports = new ArrayList<StatsReport>();
        if (localDescription == null || signalingState == SignalingState.CLOSED) {
            return new StatsReport[0];
        }
        long now = System.currentTimeMillis();
        long elapsed = connectedMillis == 0 ? 0 : now - connectedMillis;
        List<Section> remoteSections = remoteDescription == null
                ? Collections.<Section>emptyList() : sections(remoteDescription.description);
        long bytesSent = 0;
        long bytesReceived = 0;
        long packetsSent = 0;
        boolean video = false;
        String remoteAddress = "0.0.0.0:0";
        for (Section local : sections(localDescription.description)) {
            boolean audio = local.kind.equals("audio");
            if (local.rejected() || !(audio || local.kind.equals("video"))) {
                continue;
            }
            video |= !audio;
            String codec = local.codecs().isEmpty() ? "" : local.codecs().values().iterator().next().split("/")[0];
            String transport = "Channel-" + local.mid() + "-1";
            // 50 packets a second of 100 bytes for audio, 100 packets a second of 1000 bytes for video.
            long packets = audio ? elapsed / 20 : elapsed / 10;
            long bytes = packets * (audio ? 100 : 1000);
            MediaStreamTrack track = audio ? first(localAudioTracks()) : first(localVideoTracks());
            if (track != null && sends(local.direction())) {
                long ssrc = ssrc(track);
                List<StatsReport.Value> values = values("ssrc", String.valueOf(ssrc), "googTrackId", track.id,
                        "mediaType", local.kind, "googCodecName", codec, "transportId", transport,
                        "bytesSent", String.valueOf(bytes), "packetsSent", String.valueOf(packets), "packetsLost", "0");
                if (audio) {
                    values.addAll(values("audioInputLevel", track.enabled() ? "3000" : "0"));
                } else {
                    VideoCapturerAndroid capturer = ((VideoTrack) track).source.capturer;
                    values.addAll(values("googFrameWidthSent", String.valueOf(capturer.width()),
                            "googFrameHeightSent", String.valueOf(capturer.height()),
                            "googFrameRateSent", String.valueOf(capturer.fps()),
                            "framesEncoded", String.valueOf(capturer.framesCaptured()), "googAvgEncodeMs", "5"));
                }
                reports.add(report("ssrc_" + ssrc + "_send", "ssrc", now, values));
                bytesSent += bytes;
                packetsSent += packets;
            }
            Section remote = section(remoteSections, local.mid(), local.kind);
            if (remote != null && !remote.rejected() && sends(remote.direction()) && receives(local.direction())) {
                String ssrc = remote.ssrc() == null ? "0" : remote.ssrc();
                String[] msid = remote.msid();
                String trackId = msid != null && msid.length > 1 ? msid[1] : (msid != null ? msid[0] : "default") + (audio ? "a0" : "v0");
                List<StatsReport.Value> values = values("ssrc", ssrc, "googTrackId", trackId, "mediaType", local.kind,
                        "googCodecName", codec, "transportId", transport, "bytesReceived", String.valueOf(bytes),
                        "packetsReceived", String.valueOf(packets), "packetsLost", "0");
                if (audio) {
                    values.addAll(values("audioOutputLevel", "3000", "googJitterBufferMs", "20", "googCurrentDelayMs", "60"));
                } else {
                    values.addAll(values("googFrameWidthReceived", "640", "googFrameHeightReceived", "480",
                            "googFrameRateReceived", "30", "googFrameRateDecoded", "30", "googDecodeMs", "3"));
                }
                reports.add(report("ssrc_" + ssrc + "_recv", "ssrc", now, values));
                bytesReceived += bytes;
                if (audio) {
                    String ip = remote.connectionAddress() != null ? remote.connectionAddress()
                            : attribute(remoteDescription.description, "c=IN IP4 ");
                    remoteAddress = (ip == null ? "0.0.0.0" : ip) + ":" + remote.port;
                }
            }
        }
        if (video) {
            reports.add(report("bweforvideo", "VideoBwe", now, values("googAvailableSendBandwidth", "300000",
                    "googAvailableReceiveBandwidth", "300000", "googTargetEncBitrate", "300000",
                    "googActualEncBitrate", elapsed == 0 ? "0" : "80000", "googTransmitBitrate", elapsed == 0 ? "0" : "80000")));
        }
        Section localAudio = firstSection(sections(localDescription.description), "audio");
        String localAddress = HOST_ADDRESS + ":" + (localAudio == null ? "0" : localAudio.port);
        reports.add(report("Conn-audio-1-0", "googCandidatePair", now, values(
                "googActiveConnection", String.valueOf(iceConnectionState == IceConnectionState.CONNECTED),
                "bytesSent", String.valueOf(bytesSent), "bytesReceived", String.valueOf(bytesReceived),
                "packetsSent", String.valueOf(packetsSent), "googLocalAddress", localAddress,
                "googLocalCandidateType", "local", "googRemoteAddress", remoteAddress,
                "googRemoteCandidateType", "local", "googTransportType", "udp", "packetsDiscardedOnSend", "0")));
        return reports.toArray(new StatsReport[0]);
    }

    private static List<StatsReport.Value> values(String... namesAndValues) {
        List<StatsReport.Value> values = new ArrayList<StatsReport.Value>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.add(new StatsReport.Value(namesAndValues[i], namesAndValues[i + 1]));
        }
        return values;
    }

    private static StatsReport report(String id, String type, long timestamp, List<StatsReport.Value> values) {
        return new StatsReport(id, type, timestamp, values.toArray(new StatsReport.Value[0]));
    }

    // ==========================================================================================
    // == Helpers
    // ==========================================================================================

    private List<AudioTrack> localAudioTracks() {
        List<AudioTrack> tracks = new ArrayList<AudioTrack>();
        for (MediaStream stream : localStreams) {
            tracks.addAll(stream.audioTracks);
        }
        return tracks;
    }

    private List<VideoTrack> localVideoTracks() {
        List<VideoTrack> tracks = new ArrayList<VideoTrack>();
        for (MediaStream stream : localStreams) {
            tracks.addAll(stream.videoTracks);
        }
        return tracks;
    }

    private String streamLabel(MediaStreamTrack track) {
        for (MediaStream stream : localStreams) {
            if (stream.audioTracks.contains(track) || stream.videoTracks.contains(track)) {
                return stream.label;
            }
        }
        return "default";
    }

    private long ssrc(MediaStreamTrack track) {
        Long ssrc = ssrcs.get(track);
        if (ssrc == null) {
            ssrc = 1 + (RANDOM.nextLong() & 0xFFFFFFFFL) % 0xFFFFFFFEL;
            ssrcs.put(track, ssrc);
        }
        return ssrc;
    }

    private String cryptoKey(String mid, String tag) {
        String key = cryptoKeys.get(mid + " " + tag);
        if (key == null) {
            byte[] bytes = new byte[30];
            RANDOM.nextBytes(bytes);
            key = Base64.getEncoder().encodeToString(bytes);
            cryptoKeys.put(mid + " " + tag, key);
        }
        return key;
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static boolean hasKind(List<String[]> media, String kind) {
        for (String[] m : media) {
            if (m[0].equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> payloads(List<String> codecLines) {
        List<String> payloads = new ArrayList<String>();
        for (String line : codecLines) {
            if (line.startsWith("a=rtpmap:")) {
                payloads.add(line.substring("a=rtpmap:".length(), line.indexOf(' ')));
            }
        }
        return payloads;
    }

    private static String direction(boolean send, boolean receive) {
        return send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
    }

    private static boolean sends(String direction) {
        return direction.equals("sendrecv") || direction.equals("sendonly");
    }

    private static boolean receives(String direction) {
        return direction.equals("sendrecv") || direction.equals("recvonly");
    }

    private static String attribute(String sdp, String prefix) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length()).trim();
            }
        }
        return null;
    }

    private static Section firstSection(List<Section> sections, String kind) {
        for (Section section : sections) {
            if (section.kind.equals(kind)) {
                return section;
            }
        }
        return null;
    }

    /** The section with this mid, else the first of this kind. */
    private static Section section(List<Section> sections, String mid, String kind) {
        for (Section section : sections) {
            if (section.mid().equals(mid) && section.kind.equals(kind)) {
                return section;
            }
        }
        return firstSection(sections, kind);
    }

    private static List<String> sessionLines(String sdp) {
        List<String> lines = new ArrayList<String>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                break;
            }
            lines.add(line);
        }
        return lines;
    }

    private static List<Section> sections(String sdp) {
        List<Section> sections = new ArrayList<Section>();
        Section current = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                current = new Section(line);
                sections.add(current);
            } else if (current != null && line.length() > 0) {
                current.lines.add(line);
            }
        }
        return sections;
    }

    private static String randomString(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return text.toString();
    }

    private static String randomFingerprint() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            text.append(i == 0 ? "" : ":").append(String.format(Locale.US, "%02X", RANDOM.nextInt(256)));
        }
        return text.toString();
    }

    /** The first up, non-loopback IPv4 address of the device, else 127.0.0.1. */
    private static String hostAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces to read: the loopback address below
        }
        return "127.0.0.1";
    }

    /** One m-section of an SDP text: its m-line and the lines under it. */
    private static final class Section {
        final String kind;
        final String port;
        final String proto;
        final List<String> formats = new ArrayList<String>();
        final List<String> lines = new ArrayList<String>();

        Section(String mLine) {
            String[] parts = mLine.substring(2).trim().split(" +");
            kind = parts[0];
            port = parts.length > 1 ? parts[1] : "0";
            proto = parts.length > 2 ? parts[2] : "RTP/AVP";
            for (int i = 3; i < parts.length; i++) {
                formats.add(parts[i]);
            }
        }

        boolean rejected() {
            return port.equals("0");
        }

        String mid() {
            String mid = value("a=mid:");
            return mid != null ? mid : kind;
        }

        String direction() {
            for (String line : lines) {
                if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly")
                        || line.equals("a=inactive")) {
                    return line.substring(2);
                }
            }
            return "sendrecv";
        }

        /** Payload type to encoding ("opus/48000/2"), in m-line order; static types need no rtpmap. */
        Map<String, String> codecs() {
            Map<String, String> codecs = new LinkedHashMap<String, String>();
            for (String format : formats) {
                String rtpmap = value("a=rtpmap:" + format + " ");
                if (rtpmap == null) {
                    rtpmap = STATIC_PAYLOADS.get(format);
                }
                if (rtpmap != null) {
                    codecs.put(format, rtpmap);
                }
            }
            return codecs;
        }

        String ssrc() {
            String ssrc = value("a=ssrc:");
            return ssrc == null ? null : ssrc.split(" ")[0];
        }

        /** Stream label and track id from "a=ssrc:N msid:LABEL TRACK", "a=msid:LABEL TRACK" or "a=ssrc:N mslabel:LABEL". */
        String[] msid() {
            for (String line : lines) {
                if (line.startsWith("a=ssrc:") && line.contains(" msid:")) {
                    return line.substring(line.indexOf(" msid:") + 6).trim().split(" ");
                }
                if (line.startsWith("a=msid:")) {
                    return line.substring(7).trim().split(" ");
                }
            }
            for (String line : lines) {
                if (line.startsWith("a=ssrc:") && line.contains(" mslabel:")) {
                    return new String[]{line.substring(line.indexOf(" mslabel:") + 9).trim()};
                }
            }
            return null;
        }

        String connectionAddress() {
            String connection = value("c=IN IP4 ");
            return connection == null ? null : connection.split("/")[0];
        }

        String text() {
            StringBuilder text = new StringBuilder();
            for (String line : lines) {
                text.append(line).append(CRLF);
            }
            return text.toString();
        }

        private String value(String prefix) {
            for (String line : lines) {
                if (line.startsWith(prefix)) {
                    return line.substring(prefix.length()).trim();
                }
            }
            return null;
        }
    }
}
