/*
 * Drives the call service end to end against a local call server. The device is registered as one
 * user, and test peers act as the other parties over that server's REST interface and
 * notifications. Peers send call control requests with TestPeer.request and read notifications
 * with next, while Media gives each peer a real WebRTC session that makes and applies SDP. The
 * server, the device's registration and the peers sit in static fields shared by all tests in the
 * class. signIn and peer create them lazily, and they are torn down once after the class. Listener
 * records every callback the call service makes, and tests wait on those records by name.
 */
package com.ixroto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.RegistrationStates;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.ServiceProvider;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallMeService;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.services.call.CallStatistic;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.callserver.CallServer;

/** Calls between the device (user A) and test peers on the stand-in call server. */
@RunWith(RobolectricTestRunner.class)
public class CallJobTest {

    /**
     * Created on first use by startServer and stopped in tearDown; all tests share the one
     * instance.
     */
    private static CallServer server;
    /**
     * True once the device user has registered in this class; unregister clears it so the next
     * signIn registers again.
     */
    private static boolean annRegistered;
    /**
     * Peers by user name, created once and reused across tests so each user keeps a single
     * subscription.
     */
    private static final Map<String, TestPeer> peers = new ConcurrentHashMap<>();
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty recorder.
     */
    private final Listener rec = new Listener();
    /**
     * Set by answeredCall from the call notification; remoteUpdate sends the peer's own offers on
     * this session.
     */
    private String peerSession; // the peer's session of the last answeredCall

    /** The call service of "ann", registered once for the class on its own stand-in server. */
    private CallServiceInterface signIn() throws Exception {
        ServiceProvider provider = MobileHarness.serviceProviderBehindCheck();
        startServer();
        if (!annRegistered) {
            // Any earlier registration, such as the anonymous guest's, is dropped first, so the
            // register that follows uses the server and credentials set by configure.
            unregister();
            MobileHarness.configure(server, "ann", "secret");
            annRegistered = true;
            // Calls are only made after registration has succeeded; the register result lists its
            // callbacks by name.
            assertTrue(MobileHarness.register(provider).events.contains("registerSucceeded"));
        }
        CallServiceInterface calls = provider.getCallService();
        // Set on every signIn because rec is a new recorder for each test.
        calls.setCallApplication(rec.listener);
        return calls;
    }

    private static void startServer() {
        if (server == null) {
            server = CallServer.start();
        }
    }

    private static TestPeer peer(String user) throws Exception {
        TestPeer peer = peers.get(user);
        if (peer == null) {
            // Subscribed before being stored so the peer gets notifications from its first call;
            // the password is the user name plus "pw".
            peer = new TestPeer(server, user, user + "pw").subscribe();
            peers.put(user, peer);
        }
        return peer;
    }

    private static void unregister() throws Exception {
        RegistrationServiceInterface registration = MobileHarness.serviceProviderBehindCheck().getRegistrationService();
        // Only asks to unregister when not already DEREGISTERED, then waits for that state; the
        // flag is cleared in both cases.
        if (registration.getRegistrationState() != RegistrationStates.DEREGISTERED) {
            registration.unRegisterFromServer(new MobileHarness.Registration());
            MobileHarness.await("unregistered", () -> registration.getRegistrationState() == RegistrationStates.DEREGISTERED);
        }
        annRegistered = false;
    }

    /** Leaves the device unregistered, as the other job tests expect to find it. */
    @AfterClass
    public static void tearDown() throws Exception {
        // Runs once after all tests, closing every peer and then the server.
        unregister();
        for (TestPeer peer : peers.values()) {
            peer.close();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void outgoingCallRingsIsAnsweredAndEnds() throws Exception {
        CallServiceInterface calls = signIn();
        TestPeer bob = peer("bob");
        Media bobMedia = new Media();

        // The audio call sends a call notification to the peer, and the device reports RINGING
        // before any answer.
        OutgoingCallInterface call = calls.createOutgoingCall("bob", rec.listener);
        call.establishAudioCall();
        JsonObject offer = bob.next("call");
        rec.await("state RINGING");
        // The peer answers with SDP made from the offer; the device then reports IN_CALL and
        // establishCallSucceeded.
        control(bob, offer, "callAnswer", bobMedia.answer(sdp(offer)));
        rec.await("state IN_CALL");
        assertTrue(rec.has("establishCallSucceeded"));

        call.endCall();
        rec.await("endCallSucceeded");
        // endCall leaves the call ENDED, and the peer receives callEnd.
        assertEquals(CallState.Type.ENDED, call.getCallState().getType());
        bob.next("callEnd");

        // bob rejects the next call: it fails on ann's side with his reason.
        OutgoingCallInterface rejected = calls.createOutgoingCall("bob", rec.listener);
        rejected.establishAudioCall();
        String id = session(bob.next("call"));
        // The peer rejects through calldisposition with the session id from its call notification;
        // the device's call ends with status code 603.
        bob.request("POST", "calldisposition", "{\"callDispositionRequest\":{\"action\":\"reject\",\"sessionData\":\"" + id + "\"}}");
        MobileHarness.await("rejected", () -> rejected.getCallState().getType() == CallState.Type.ENDED);
        assertEquals(603, rejected.getCallState().getStatusCode());

        // The other form of createOutgoingCall, to a user the server does not know: establishing fails.
        created(calls, "ann", "nobody").establishCall(false);
        rec.await("establishCallFailed");
        // args keeps the arguments of the latest callback of each name, so index 1 here is the
        // MobileError.
        assertEquals(404, ((MobileError) rec.args.get("establishCallFailed")[1]).getErrorCode());
    }

    @Test
    public void incomingCallIsAcceptedRejectedAndIgnored() throws Exception {
        signIn();
        TestPeer bob = peer("bob");
        Media bobMedia = new Media();

        // callAnn returns the peer's session id, used later to end the call with DELETE.
        String id = callAnn(bob, bobMedia.offer());
        rec.await("incomingCall");
        IncomingCallInterface call = (IncomingCallInterface) rec.args.get("incomingCall")[0];
        // The caller name is the display part of the from field: "Bob<sip:bob>" gives "Bob".
        assertEquals("Bob", call.getCallerName());
        // The call is accepted only once it is RINGING.
        MobileHarness.await("ringing", () -> call.getCallState().getType() == CallState.Type.RINGING);
        // Accepting sends sessionComplete to the peer with the device's answer, which the peer
        // applies.
        call.acceptCall(false);
        bobMedia.answered(sdp(bob.next("sessionComplete")));
        rec.await("acceptCallSucceed");
        rec.await("state IN_CALL");
        // The peer ends its session with DELETE and the device reports ENDED.
        bob.request("DELETE", "callControl/callSessions/" + id, null);
        rec.await("state ENDED");

        // A call without SDP (slow start): ann's answer carries her offer, and bob's answer comes back as an update.
        rec.events.clear();
        id = callAnn(bob, "");
        rec.await("incomingCall");
        ((IncomingCallInterface) rec.args.get("incomingCall")[0]).acceptCall(false);
        JsonObject complete = bob.next("sessionComplete");
        // A fresh Media is needed because the previous one already holds a finished session and
        // cannot answer a new offer.
        bobMedia = new Media();
        control(bob, complete, "respondCallUpdate", bobMedia.answer(sdp(complete)));
        rec.await("acceptCallSucceed");
        rec.await("state IN_CALL");
        bob.request("DELETE", "callControl/callSessions/" + id, null);
        rec.await("state ENDED");

        // bob gives up before ann answers.
        rec.events.clear();
        id = callAnn(bob, new Media().offer());
        rec.await("incomingCall");
        // Ended before the device accepts; the device still reports ENDED.
        bob.request("DELETE", "callControl/callSessions/" + id, null);
        rec.await("state ENDED");

        rec.events.clear();
        callAnn(bob, new Media().offer());
        rec.await("incomingCall");
        ((IncomingCallInterface) rec.args.get("incomingCall")[0]).rejectCall();
        rec.await("rejectCallSuccedded");
        // rejectCall sends sessionFail to the peer with status code 603.
        assertEquals("603", bob.next("sessionFail").getAsJsonObject("sessionParams").get("statusCode").getAsString());

        rec.events.clear();
        id = callAnn(bob, new Media().offer());
        rec.await("incomingCall");
        IncomingCallInterface ignored = (IncomingCallInterface) rec.args.get("incomingCall")[0];
        // ignoreCall leaves the device's call ENDED; the peer then ends its own session with
        // DELETE.
        ignored.ignoreCall();
        rec.await("ignoreSucceed");
        assertEquals(CallState.Type.ENDED, ignored.getCallState().getType());
        bob.request("DELETE", "callControl/callSessions/" + id, null);
    }

    @Test
    public void inCallControlsHoldMuteDtmfVideoCameraAndStatistics() throws Exception {
        CallServiceInterface calls = signIn();
        TestPeer bob = peer("bob");
        Media bobMedia = new Media();
        // answeredCall also sets peerSession, used below for the peer's own updates.
        CallInterface call = answeredCall(calls, "bob", bobMedia);

        // Hold, unhold and each video change send startCallUpdate with a new offer; the peer
        // answers with respondCallUpdate and the matching succeed callback fires.
        call.holdCall();
        JsonObject update = bob.next("startCallUpdate");
        control(bob, update, "respondCallUpdate", bobMedia.answer(sdp(update)));
        rec.await("holdCallSucceed");
        assertEquals(CallState.Type.ON_HOLD, call.getCallState().getType());
        call.unHoldCall();
        update = bob.next("startCallUpdate");
        control(bob, update, "respondCallUpdate", bobMedia.answer(sdp(update)));
        rec.await("unHoldCallSucceed");
        assertEquals(CallState.Type.IN_CALL, call.getCallState().getType());
        // bob refuses the next hold: it fails and the call goes on as it was.
        call.holdCall();
        // A respondCallUpdate with status 488 and no SDP refuses the hold: holdCallFailed carries
        // 488 and the call stays IN_CALL.
        bob.request("PUT", "callControl/callSessions/" + session(bob.next("startCallUpdate")),
                "{\"callControlRequest\":{\"type\":\"respondCallUpdate\",\"statusCode\":\"488\"}}");
        rec.await("holdCallFailed");
        assertEquals(488, ((MobileError) rec.args.get("holdCallFailed")[1]).getErrorCode());
        assertEquals(CallState.Type.IN_CALL, call.getCallState().getType());
        // Waits for local audio to be on again after the refused hold before going on.
        MobileHarness.await("audio back", () -> call.getMediaState().localAudio);

        // bob holds and unholds: ann answers his offers and follows his hold.
        remoteUpdate(bob, bobMedia, peerSession, false);
        MobileHarness.await("remotely held", () -> call.getCallState().getType() == CallState.Type.REMOTELY_HELD);
        remoteUpdate(bob, bobMedia, peerSession, true);
        MobileHarness.await("no longer held", () -> call.getCallState().getType() == CallState.Type.IN_CALL);

        call.mute();
        rec.await("muteCallSucceed");
        assertTrue(call.isMute());
        call.unMute();
        rec.await("unMuteCallSucceed");
        // sendDTMF reports at once through its return value; here it is true for the digit 5 in an
        // active call.
        assertTrue(call.sendDTMF('5'));

        call.videoStart();
        update = bob.next("startCallUpdate");
        control(bob, update, "respondCallUpdate", bobMedia.answer(sdp(update)));
        rec.await("videoStartSucceed");
        assertTrue(call.getMediaState().localVideo);
        // Flips between positions 0 and 1 with 1 - position: 0 becomes 1 and 1 becomes 0.
        int position = call.getMediaState().captureDevicePosition;
        call.switchCameraToPosition(1 - position);
        MobileHarness.await("camera switched", () -> call.getMediaState().captureDevicePosition == 1 - position);

        // Setting the views tags them LocalVideoView and RemoteVideoView, which the wait below
        // checks.
        VideoView local = new VideoView(RuntimeEnvironment.getApplication(), null);
        VideoView remote = new VideoView(RuntimeEnvironment.getApplication(), null);
        call.setLocalVideoView(local);
        call.setRemoteVideoView(remote);
        MobileHarness.await("views set", () -> "LocalVideoView".equals(local.getTAG()) && "RemoteVideoView".equals(remote.getTAG()));

        // Frames from an image source reach the video the call sends.
        CallInterface.ImageSource frames = new CallInterface.ImageSource(640, 480) {
            // Left empty because the test pushes frames itself with sendImage.
            @Override public void startCapture() { }
        };
        call.switchCameraToPosition(frames);
        // The image capturer is set asynchronously, so frames are only sent once it exists.
        MobileHarness.await("image capturer", () -> frames.imageCapturer != null);
        // Each buffer is one 640 by 480 frame at 1.5 bytes per pixel: 640 * 480 * 3 / 2 = 460800
        // bytes.
        frames.sendImage(new byte[640 * 480 * 3 / 2]);
        frames.sendImage(new byte[640 * 480 * 3 / 2]);
        List<String> stats = new CopyOnWriteArrayList<>();
        // Reports arrive asynchronously; the two frames sent above show up as framesEncoded: 2 in
        // a report's text.
        call.getRTPStatistics(reports -> {
            for (CallStatistic report : reports) {
                stats.add(report.toString());
            }
        });
        MobileHarness.await("statistics", () -> !stats.isEmpty());
        assertTrue(stats.toString(), stats.toString().contains("framesEncoded: 2,"));

        call.videoStop();
        update = bob.next("startCallUpdate");
        control(bob, update, "respondCallUpdate", bobMedia.answer(sdp(update)));
        rec.await("videoStopSucceed");
        // After videoStop the local video is off.
        assertTrue(!call.getMediaState().localVideo);
        call.endCall();
        bob.next("callEnd");
    }

    @Test
    public void callsAreJoinedAndTransferred() throws Exception {
        CallServiceInterface calls = signIn();
        TestPeer bob = peer("bob");
        TestPeer cid = peer("cid");
        CallInterface toBob = answeredCall(calls, "bob", new Media());
        CallInterface toCid = answeredCall(calls, "cid", new Media());
        // The two null arguments are passed as they stand; joinSucceeded hands over the new joined
        // call as its first argument.
        toBob.join(toCid, null, null);
        rec.await("joinSucceeded");
        CallInterface joined = (CallInterface) rec.args.get("joinSucceeded")[0];
        MobileHarness.await("joined call in call", () -> joined.getCallState().getType() == CallState.Type.IN_CALL);
        // Ending the joined call sends callEnd to both peers.
        joined.endCall();
        bob.next("callEnd");
        cid.next("callEnd");
        toBob.endCall(); // the calls joined into the new one are the application's to end
        toCid.endCall();
        MobileHarness.await("joined calls ended", () -> toBob.getCallState().getType() == CallState.Type.ENDED
                && toCid.getCallState().getType() == CallState.Type.ENDED);

        // ann transfers bob to cid: cid is called from bob and answers, and ann's call is done.
        Media bobMedia = new Media();
        CallInterface call = answeredCall(calls, "bob", bobMedia);
        call.transferCall("nobody"); // a user the server does not know: the call stays
        rec.await("transferCallFailed");
        assertEquals(404, ((MobileError) rec.args.get("transferCallFailed")[1]).getErrorCode());
        assertEquals(CallState.Type.IN_CALL, call.getCallState().getType());
        // The server calls the second peer; when it answers, the device gets transferCallSucceed
        // and its call ENDED.
        call.transferCall("cid");
        JsonObject offer = cid.next("call");
        control(cid, offer, "callAnswer", new Media().answer(sdp(offer)));
        rec.await("transferCallSucceed");
        rec.await("state ENDED");
        // The transferred peer gets a startCallUpdate for its new leg and answers it with the same
        // Media that holds its session.
        JsonObject update = bob.next("startCallUpdate");
        control(bob, update, "respondCallUpdate", bobMedia.answer(sdp(update)));
    }

    @Test
    public void anonymousCallRegistersForTheCallAndUnregistersAtItsEnd() throws Exception {
        startServer();
        TestPeer bob = peer("bob");
        unregister(); // one user per process: the anonymous caller instead of ann
        // Configured as the guest user for the anonymous call instead of the registered device
        // user.
        MobileHarness.configure(server, "guest", "");
        try {
            // Singleton; the finally block sets loginType back to NORMAL and resets it, so later
            // tests get a normal login and a fresh service.
            CallMeService callMe = CallMeService.getInstance();
            callMe.setCallApplication(rec.listener);
            OutgoingCallInterface call = created(callMe, "Guest", "bob");
            call.establishAudioCall();
            JsonObject offer = bob.next("call");
            // The caller shows up as "anonymous" with the caller name given to createOutgoingCall.
            assertEquals("anonymous", offer.getAsJsonObject("callNotificationParams").get("callerDisplayNumber").getAsString());
            assertEquals("Guest", offer.getAsJsonObject("callNotificationParams").get("callerName").getAsString());
            Media bobMedia = new Media();
            control(bob, offer, "callAnswer", bobMedia.answer(sdp(offer)));
            rec.await("state IN_CALL");
            call.endCall();
            rec.await("endCallSucceeded");
            bob.next("callEnd");
            RegistrationServiceInterface registration = MobileHarness.serviceProviderBehindCheck().getRegistrationService();
            // Nothing here unregisters; the service does so once the call ends, so the test only
            // waits for DEREGISTERED.
            MobileHarness.await("unregistered", () -> registration.getRegistrationState() == RegistrationStates.DEREGISTERED);

            // The blocking form, to a user the server does not know: registered again, the call fails and unregisters.
            rec.events.clear();
            callMe.createOutgoingCall("Guest", "nobody", rec.listener).establishAudioCall();
            rec.await("establishCallFailed");
            assertEquals(404, ((MobileError) rec.args.get("establishCallFailed")[1]).getErrorCode());
            MobileHarness.await("unregistered", () -> registration.getRegistrationState() == RegistrationStates.DEREGISTERED);
        } finally {
            Config.loginType = Constants.LoginType.NORMAL;
            CallMeService.reset();
        }
    }

    // ---- helpers ----

    private static String sdp(JsonObject notification) {
        // The SDP carried in a notification's sessionParams.
        return notification.getAsJsonObject("sessionParams").get("sdp").getAsString();
    }

    private static String session(JsonObject notification) {
        // The session id in sessionParams.sessionData, used in callControl/callSessions/<id>
        // paths.
        return notification.getAsJsonObject("sessionParams").get("sessionData").getAsString();
    }

    /** A call from ann that the peer has answered, in call with its answer applied. */
    private OutgoingCallInterface answeredCall(CallServiceInterface calls, String user, Media media) throws Exception {
        TestPeer peer = peer(user);
        OutgoingCallInterface call = calls.createOutgoingCall(user, rec.listener);
        call.establishCall(false);
        // The device calls the peer, and the session of that call notification is kept in
        // peerSession.
        JsonObject offer = peer.next("call");
        peerSession = session(offer);
        control(peer, offer, "callAnswer", media.answer(sdp(offer)));
        // Waits for IN_CALL and for the call's operation executor to be IDLE, so no operation is
        // still running when the test starts its own; the Object cast makes String.valueOf compare
        // the state by its string form.
        MobileHarness.await("answer applied", () -> call.getCallState().getType() == CallState.Type.IN_CALL
                && "IDLE".equals(String.valueOf((Object) ((Call) call).getOperationExecutor().getExecuterState())));
        // Cleared so the caller's awaits only see callbacks from after the answer.
        rec.events.clear();
        return call;
    }

    /** A call made by the createOutgoingCall that reports through OutgoingCallCreateInterface. */
    private OutgoingCallInterface created(CallServiceInterface calls, String caller, String callee) {
        // callCreated may come later; callCreationFailed records nothing, so a failure shows up as
        // the await timing out.
        List<OutgoingCallInterface> created = new CopyOnWriteArrayList<>();
        calls.createOutgoingCall(caller, callee, rec.listener, new OutgoingCallCreateInterface() {
            @Override public void callCreated(OutgoingCallInterface outgoingCall) { created.add(outgoingCall); }
            @Override public void callCreationFailed(MobileError error) { }
        });
        MobileHarness.await("call created", () -> !created.isEmpty());
        return created.get(0);
    }

    /** The peer sends an offer (sendonly when it holds) on its session and applies ann's answer. */
    private static void remoteUpdate(TestPeer peer, Media media, String session, boolean receive) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("type", "startCallUpdate");
        // With receive false the offer only sends, which the device treats as the peer holding the
        // call.
        request.addProperty("sdp", media.offer(receive));
        JsonObject body = new JsonObject();
        body.add("callControlRequest", request);
        peer.request("PUT", "callControl/callSessions/" + session, body.toString());
        // The device answers through respondCallUpdate, and the peer applies that answer.
        media.answered(sdp(peer.next("respondCallUpdate")));
    }

    /** The peer calls ann with an offer; returns the peer's session id. */
    private static String callAnn(TestPeer peer, String offer) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("type", "callStart");
        // The display name in from is what the device reports as the caller name.
        request.addProperty("from", "Bob<sip:bob>");
        request.addProperty("to", "sip:ann");
        request.addProperty("sdp", offer);
        JsonObject body = new JsonObject();
        body.add("callControlRequest", request);
        // The server's reply carries the new session id in callControlResponse.sessionData.
        return peer.request("POST", "callControl", body.toString()).getAsJsonObject("callControlResponse")
                .get("sessionData").getAsString();
    }

    /** The peer's PUT callControl/callSessions/<id> of the session a notification names. */
    private static void control(TestPeer peer, JsonObject notification, String type, String sdp) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("type", type);
        request.addProperty("sdp", sdp);
        JsonObject body = new JsonObject();
        body.add("callControlRequest", request);
        JsonObject reply = peer.request("PUT", "callControl/callSessions/" + session(notification), body.toString());
        // A statusCode of 0 in the reply means the server accepted the request.
        assertEquals(0, reply.getAsJsonObject("callControlResponse").get("statusCode").getAsInt());
    }

    /** Records a CallApplicationListener's callbacks by name (callStatusChanged as "state TYPE") with their arguments. */
    static final class Listener {
        final List<String> events = new CopyOnWriteArrayList<>();
        final Map<String, Object[]> args = new ConcurrentHashMap<>();
        /**
         * A dynamic proxy implements every callback of the interface, so none have to be written
         * out; each is recorded and returns null.
         */
        final CallApplicationListener listener = (CallApplicationListener) Proxy.newProxyInstance(
                CallApplicationListener.class.getClassLoader(), new Class<?>[] {CallApplicationListener.class}, this::invoke);

        private Object invoke(Object proxy, Method method, Object[] a) {
            switch (method.getName()) {
                // equals, hashCode and toString are answered by object identity instead of being
                // recorded as callbacks.
                case "equals": return proxy == a[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "recorder";
                default: break;
            }
            // callStatusChanged's second argument is the CallState, recorded as "state " plus its
            // type, for example "state IN_CALL", so tests can wait for one state.
            String name = method.getName().equals("callStatusChanged")
                    ? "state " + ((CallState) a[1]).getType() : method.getName();
            // args keeps only the latest arguments per name, while events keeps every callback in
            // order, duplicates included.
            args.put(name, a);
            events.add(name);
            return null;
        }

        boolean has(String event) {
            return events.contains(event);
        }

        void await(String event) {
            // The label includes the events seen so far, so a timeout shows what did arrive.
            MobileHarness.await(event + " in " + events, () -> events.contains(event));
        }
    }

    /** A peer's media, made by the WebRTC stand-in: one session with an audio track. */
    static final class Media implements SdpObserver {
        private final PeerConnection connection;
        private final BlockingQueue<String> results = new LinkedBlockingQueue<>(); // created SDP, "" when set, "!error"

        Media() {
            PeerConnectionFactory factory = new PeerConnectionFactory();
            // No ICE servers, and an observer whose callbacks all return null; only the SDP
            // exchange matters here.
            connection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()),
                    new MediaConstraints(), (PeerConnection.Observer) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[] {PeerConnection.Observer.class}, (p, m, a) -> null));
            MediaStream stream = factory.createLocalMediaStream("peer");
            // One audio track, so offers and answers carry an audio section.
            stream.addTrack(factory.createAudioTrack("peera0", factory.createAudioSource(new MediaConstraints())));
            connection.addStream(stream);
        }

        /** Takes an offer and returns the answer, both set. */
        String answer(String offer) throws InterruptedException {
            // Each SdpObserver result is taken in order: set the remote offer, create the answer,
            // then set it as the local description.
            connection.setRemoteDescription(this, new SessionDescription(SessionDescription.Type.OFFER, offer));
            result();
            connection.createAnswer(this, new MediaConstraints());
            connection.setLocalDescription(this, new SessionDescription(SessionDescription.Type.ANSWER, result()));
            result();
            return connection.getLocalDescription().description;
        }

        /** A new offer, set as the local description. */
        String offer() throws InterruptedException {
            return offer(true);
        }

        /** A new offer that receives audio or (on hold) only sends, set as the local description. */
        String offer(boolean receive) throws InterruptedException {
            MediaConstraints constraints = new MediaConstraints();
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", String.valueOf(receive)));
            connection.createOffer(this, constraints);
            connection.setLocalDescription(this, new SessionDescription(SessionDescription.Type.OFFER, result()));
            result();
            return connection.getLocalDescription().description;
        }

        void answered(String answer) throws InterruptedException {
            connection.setRemoteDescription(this, new SessionDescription(SessionDescription.Type.ANSWER, answer));
            result();
        }

        private String result() throws InterruptedException {
            // Waits up to five seconds; a timeout (null) or an error entry starting with "!" fails
            // the assertion showing the result.
            String result = results.poll(5, TimeUnit.SECONDS);
            assertTrue("media: " + result, result != null && !result.startsWith("!"));
            return result;
        }

        @Override public void onCreateSuccess(SessionDescription description) { results.add(description.description); }
        @Override public void onSetSuccess() { results.add(""); }
        @Override public void onCreateFailure(String error) { results.add("!" + error); }
        @Override public void onSetFailure(String error) { results.add("!" + error); }
    }
}
