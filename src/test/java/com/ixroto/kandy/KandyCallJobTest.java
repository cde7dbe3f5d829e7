/*
 * Tests the SDK's call service on device A, with a CallPeer acting as B, C or a trunk on the call
 * server that KandyHarness starts. setUp logs A in, takes the call service and registers Events,
 * which logs each notification by name for the tests to poll. tearDown undoes those steps in the
 * reverse order. request and ok turn each listener-style call request into a blocking answer.
 * phoneState reaches private SDK fields by reflection to fake a native phone call. Each test
 * drives both ends and waits on notifications or the call servers' records before it asserts.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.audio.IKandyAudioDevice;
import com.ixroto.kandy.api.services.audio.IKandyAudioService;
import com.ixroto.kandy.api.services.audio.KandyAudioDeviceType;
import com.ixroto.kandy.api.services.audio.KandyAudioServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.calls.IKandyCallStatistics;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.utils.KandyError;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.call.spidr.service.impl.CallManager;
import com.ixroto.kandy.telephony.TelephonyHelper;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Calls through Kandy's call service. The device is ann (A); bob (B) is driven over the call server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KandyCallJobTest {
    /**
     * A is the account the SDK logs in as; B is the CallPeer account that calls A or is called by
     * it.
     */
    static final String A = "ann@lorvonia.test", B = "bob@lorvonia.test";
    /** An offer as a remote client sends it: audio with DTMF events, and video. */
    static final String OFFER = "v=0\r\no=- 7 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 RTP/SAVPF 111 126\r\nc=IN IP4 127.0.0.1\r\na=ice-ufrag:peer\r\na=ice-pwd:peerpeerpeerpeerpeerpeer\r\n"
            + "a=mid:audio\r\na=sendrecv\r\na=rtcp-mux\r\na=rtpmap:111 opus/48000/2\r\na=rtpmap:126 telephone-event/8000\r\n"
            + "m=video 9 RTP/SAVPF 100\r\nc=IN IP4 127.0.0.1\r\na=mid:video\r\na=sendrecv\r\na=rtcp-mux\r\na=rtpmap:100 VP8/90000\r\n";

    /**
     * One Events instance lives as long as the test; setUp registers it and tearDown unregisters
     * it, so it hears only this test's calls.
     */
    final Events events = new Events();
    /**
     * Filled by setUp; h.callServer and h.sdkServer are the two servers the peers and assertions
     * talk to.
     */
    KandyHarness h;
    IKandyCallService calls;
    CallPeer bob;

    /** What A's call notification listener heard. */
    static class Events implements KandyCallServiceNotificationListener {
        /**
         * Callbacks append from SDK threads while the test thread reads, hence the copy-on-write
         * list; entries are plain tags such as a state name, "incoming" or "missed".
         */
        final List<String> log = new CopyOnWriteArrayList<>();
        /**
         * Volatile so that the test thread's polling sees the call an SDK thread stored; a later
         * incoming call replaces it.
         */
        volatile IKandyIncomingCall incoming;
        @Override public void onIncomingCall(IKandyIncomingCall call) { incoming = call; log.add("incoming"); }
        /**
         * Each state change adds its enum name, so the log can hold the same state more than once
         * over several calls.
         */
        @Override public void onCallStateChanged(KandyCallState state, IKandyCall call) { log.add(state.name()); }
        @Override public void onVideoStateChanged(IKandyCall call, boolean receiving, boolean sending) { log.add("video " + receiving + " " + sending); }
        @Override public void onMissedCall(KandyMissedCallMessage m) { log.add("missed"); }
        @Override public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage m) { log.add("voicemail"); }
        @Override public void onGSMCallIncoming(IKandyCall call, String number) { log.add("gsm incoming"); }
        @Override public void onGSMCallConnected(IKandyCall call, String number) { log.add("gsm connected"); }
        @Override public void onGSMCallDisconnected(IKandyCall call, String number) { log.add("gsm disconnected"); }
        /**
         * Passes as soon as the state's name appears anywhere in the log, including an entry from
         * an earlier call in the same test, because only pushedCall clears the log.
         */
        void await(KandyCallState state) { KandyHarness.await(state.name(), () -> log.contains(state.name())); }
    }

    /** Runs a call request and returns its answer, "ok" or "code error" (asked again while the engine is busy with another operation). */
    static String request(String what, Consumer<KandyCallResponseListener> op) {
        // One-element array so the anonymous listener can write the answer that this method reads.
        String[] r = new String[1];
        // Deadline for retries only; each single attempt still waits through KandyHarness.await.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Cleared before each attempt so the await below waits for this attempt's answer, not
            // the previous failure.
            r[0] = null;
            op.accept(new KandyCallResponseListener() {
                @Override public void onRequestSucceeded(IKandyCall call) { r[0] = "ok"; }
                @Override public void onRequestFailed(IKandyCall call, int code, String err) { r[0] = code + " " + err; }
            });
            // Waits until one of the listener's two methods has set r[0]; a success gives "ok", a
            // failure gives for example "404 ...".
            KandyHarness.await(what, () -> r[0] != null);
        } while (r[0].startsWith("10 ") && System.currentTimeMillis() < end);
        return r[0];
    }

    static void ok(String what, Consumer<KandyCallResponseListener> op) {
        // The label doubles as the assertion message, so a failure shows which request failed and
        // the full "code error" text.
        assertEquals(what, "ok", request(what, op));
    }

    @Before
    public void setUp() throws Exception {
        // KandyHarness.start must come before login and the service lookup, since both use the SDK
        // it sets up.
        h = KandyHarness.start();
        h.login(A);
        calls = Kandy.getServices().getCallService();
        calls.registerNotificationListener(events);
        // B only logs in to the call server here; the tests decide whether B calls or is called.
        bob = new CallPeer(h.callServer, B, "bob-pass");
    }

    @After
    public void tearDown() throws Exception {
        calls.unregisterNotificationListener(events);
        bob.close();
        h.logout();
        h.stop();
    }

    /** Sets the native phone's call state on the telephony managers the SDK holds (its singletons keep the host of the test that made them). */
    static void phoneState(int state) throws Exception {
        // Reads the private gsmListener of the CallManager singleton and then its
        // telephonyManager; both are found by field name, so renaming either field breaks this
        // helper.
        Object gsm = field(CallManager.getInstance(), "gsmListener");
        // Both TelephonyManager instances get the same state, so the call listener and
        // TelephonyHelper see the same phone state.
        for (Object phone : new Object[] {field(gsm, "telephonyManager"), field(TelephonyHelper.getInstance(), "telephonyManager")}) {
            // Robolectric's shadow sets the state and the caller's number that listeners read; the
            // number is fixed for every state.
            shadowOf((TelephonyManager) phone).setCallState(state, "15550199999");
        }
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so a field declared in a
     * superclass throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        // setAccessible lets the test read a private field; the value comes back as Object for the
        // caller to cast.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** B's call to A: the session id of B's leg. */
    String bobCallsAnn() {
        // JsonPrimitive turns OFFER into a quoted JSON string with its CR LF escaped, so the SDP
        // survives inside the callStart body.
        JsonObject r = bob.control("POST", null, "callStart\",\"from\":\"" + B + "\",\"to\":\"" + A + "\",\"sdp\":" + new JsonPrimitive(OFFER));
        // The session id comes from the reply's callControlResponse.sessionData; tests later pass
        // it to DELETE to end B's leg.
        return r.getAsJsonObject("callControlResponse").get("sessionData").getAsString();
    }

    /**
     * Walks one outgoing VoIP call from A to B through establish, answer, every in-call request,
     * hang-up and the resulting history record and quality report.
     */
    @Test
    public void voipCallAnsweredByTheCalleeThenHoldMuteVideoDtmfStatisticsAndHangUp() throws Exception {
        assertFalse(calls.isInCall());
        // START_CALL_WITHOUT_VIDEO makes the call start audio-only; video is turned on later with
        // startVideoSharing.
        IKandyOutgoingCall call = calls.createVoipCall(new KandyRecord(A), new KandyRecord(B), KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO);
        KandyView local = new KandyView(RuntimeEnvironment.getApplication(), null), remote = new KandyView(RuntimeEnvironment.getApplication(), null);
        call.setLocalVideoView(local);
        call.setRemoteVideoView(remote);
        // A's establish must succeed before B can see the "call" notification that it answers on
        // the next line.
        ok("establish", call::establish);
        // B waits for the call's arrival notification and answers the offer it carries.
        bob.answer(bob.await("call"));
        events.await(KandyCallState.TALKING);
        assertTrue(calls.isInCall());
        assertEquals(KandyCallState.TALKING, call.getCallState());

        // Each ok waits for the request's answer before the next one, since request retries only
        // code 10 answers.
        ok("hold", call::hold);
        assertTrue(call.isOnHold());
        // A's hold reaches B as a startCallUpdate on B's side.
        bob.await("startCallUpdate");
        ok("unhold", call::unhold);
        assertFalse(call.isOnHold());
        ok("mute", call::mute);
        assertTrue(call.isMute());
        ok("unmute", call::unmute);
        assertFalse(call.isMute());
        // The views given to the placeholder call are the engine call's.
        assertSame(local, call.getLocalVideoView());
        assertSame(remote, call.getRemoteVideoView());
        ok("video start", call::startVideoSharing);
        // Sending video turns on after the request's answer, so the flag is polled instead of read
        // once.
        KandyHarness.await("sending video", call::isSendingVideo);
        call.switchCamera(KandyCameraInfo.FACING_BACK);
        // Camera switches take effect after the call returns, hence the poll for each facing.
        KandyHarness.await("back camera", () -> call.getCameraForVideo() == KandyCameraInfo.FACING_BACK);
        call.switchCamera(KandyCameraInfo.FACING_FRONT);
        KandyHarness.await("front camera", () -> call.getCameraForVideo() == KandyCameraInfo.FACING_FRONT);
        ok("video stop", call::stopVideoSharing);
        KandyHarness.await("video stopped", () -> !call.isSendingVideo());
        call.sendDTMF('5');
        IKandyCallStatistics[] stats = new IKandyCallStatistics[1];
        // Statistics come back through a callback; the array lets the lambda store them for the
        // poll below.
        call.getRTPStatistics(s -> stats[0] = s);
        KandyHarness.await("statistics", () -> stats[0] != null);
        assertFalse(stats[0].getAllStatistics().isEmpty());

        // A's hang-up shows on B's side as callEnd; both the TERMINATED state and isInCall are
        // then awaited, as disposal comes later.
        ok("hang-up", call::hangup);
        bob.await("callEnd");
        events.await(KandyCallState.TERMINATED);
        KandyHarness.await("call disposed", () -> !calls.isInCall());
        assertNotNull(call.getTerminationReason());
        // The ended call's record reads back.
        com.ixroto.kandy.calls.service.CallActivityRecord record = call.getCallActivityRecord();
        assertEquals(B, record.getCalleeRecord().getUri());
        // Duration in milliseconds must equal end minus start; for a start at 1000 and an end at
        // 4500 it reads 3500.
        assertEquals(record.getEndTime().getTime() - record.getStartTime().getTime(), record.getDuration());
        // A placed this call and B answered it, so the record is neither incoming nor missed.
        assertFalse(record.isIncomingCall() || record.isMissed());
        // The ended call's quality report reaches the SDK server.
        KandyHarness.await("quality report", () -> h.sdkServer.reports().stream().anyMatch(r -> r.contains("call_statistics") && r.contains(B)));
    }

    /**
     * B calls A, A answers and puts the call on hold, then transfers it to C; A's call ends while
     * B and C stay connected until B hangs up.
     */
    @Test
    public void answeredCallIsTransferredToAThirdParty() throws Exception {
        // C gets a peer of its own so it can answer the transferred call; it is closed at the end
        // of this test.
        CallPeer carol = new CallPeer(h.callServer, "carol@lorvonia.test", "carol-pass");
        String leg = bobCallsAnn();
        KandyHarness.await("incoming call", () -> events.incoming != null);
        IKandyIncomingCall call = events.incoming;
        // accept(false, ...) answers without video.
        ok("accept", l -> call.accept(false, l));
        events.await(KandyCallState.TALKING);
        ok("hold", call::hold); // once the engine is done answering
        // B is put through to C, and A's call ends (the engine reports the end before the transfer's success,
        // so the call is gone by then and the transfer listener is not told).
        call.transfer("carol@lorvonia.test", null);
        carol.answer(carol.await("call"));
        events.await(KandyCallState.TERMINATED);
        KandyHarness.await("call disposed", () -> !calls.isInCall());
        // B's leg is renegotiated toward C, which B sees as a startCallUpdate.
        bob.await("startCallUpdate");
        // Deleting B's leg by its session id ends the call between B and C, which C sees as
        // callEnd.
        bob.control("DELETE", leg, null);
        carol.await("callEnd");
        carol.close();
    }

    /**
     * B calls A and A answers; while in the call, a faked native phone call goes through its three
     * states; then B ends the call.
     */
    @Test
    public void incomingCallIsAcceptedAndEndedByTheCaller() throws Exception {
        String leg = bobCallsAnn();
        KandyHarness.await("incoming call", () -> events.incoming != null);
        IKandyIncomingCall call = events.incoming;
        assertTrue(call.isIncomingCall());
        // On an incoming call, getCallee holds the remote party, B.
        assertEquals(B, call.getCallee().getUri());
        ok("accept", l -> call.accept(false, l));
        // A's accept reaches B as sessionComplete before A reports TALKING.
        bob.await("sessionComplete");
        events.await(KandyCallState.TALKING);
        assertTrue(calls.isInCall());
        // A native phone call meanwhile: its three states reach the listener, and isInGSMCall follows it.
        assertFalse(calls.isInGSMCall());
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        // isInGSMCall is checked right after RINGING is set, with no wait.
        assertTrue(calls.isInGSMCall());
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK);
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        KandyHarness.await("GSM call states", () -> events.log.containsAll(List.of("gsm incoming", "gsm connected", "gsm disconnected")));
        assertFalse(calls.isInGSMCall());
        // B ends the call from its side by deleting its leg; A must reach TERMINATED and then
        // dispose of the call.
        bob.control("DELETE", leg, null);
        events.await(KandyCallState.TERMINATED);
        KandyHarness.await("call disposed", () -> !calls.isInCall());
    }

    /**
     * Each row gives a prefix and the PSTN option to use; a trunk peer logs in as prefix + number,
     * so establish only succeeds if the SDK dials that prefixed number.
     */
    @Test
    public void pstnAndSipTrunkCallsDialTheNumbersTheirPrefixesMake() throws Exception {
        String number = "15550100002";
        Object[][] cases = {{"71", null}, {"7173", KandyOutgoingPSTNCallOptions.BLOCKED}, {"72", null}};
        for (Object[] c : cases) {
            CallPeer trunk = new CallPeer(h.callServer, c[0] + number + "@lorvonia.test", "trunk");
            // Only the "72" row takes the SIP trunk branch; its options cell is unused.
            IKandyOutgoingCall call = c[0].equals("72")
                    ? calls.createSIPTrunkCall(new KandyRecord(A), new KandyRecord(number + "@lorvonia.test"))
                    : calls.createPSTNCall(new KandyRecord(A), number, (KandyOutgoingPSTNCallOptions) c[1]);
            ok("establish " + c[0], call::establish);
            trunk.await("call");
            // The call is hung up before the trunk answers, so the trunk sees callCancel rather
            // than callEnd.
            ok("hang-up " + c[0], call::hangup);
            trunk.await("callCancel");
            KandyHarness.await("call disposed", () -> !calls.isInCall());
            // Closing the trunk each round keeps one trunk logged in at a time for the next
            // prefix.
            trunk.close();
        }
    }

    /**
     * Camera settings round-trip, a null camera mode throws, rotation leaves the orientation mode
     * at USES_NONE, and calls with no callee, an empty number or an unknown callee fail.
     */
    @Test
    public void callSettingsCameraOrientationAndRequestsThatCannotBeMade() throws Exception {
        KandyCallSettings settings = calls.getSettings();
        settings.setCameraMode(KandyCameraInfo.FACING_BACK);
        // The setting is read back through a fresh getSettings, not the held object, so the change
        // must reach the service.
        assertEquals(KandyCameraInfo.FACING_BACK, calls.getSettings().getCameraMode());
        settings.setCameraMode(KandyCameraInfo.FACING_FRONT);
        assertEquals(KandyCameraInfo.FACING_FRONT, calls.getSettings().getCameraMode());
        assertThrows(KandyIllegalArgumentException.class, () -> settings.setCameraMode(null));
        calls.rotateCameraOrientationToPosition(KandyVideoCallImageOrientation.LANDSCAPE_LEFT);
        assertEquals(OrientationMode.CAMERA_ORIENTATION_USES_NONE, Configuration.getInstance().getOrientationMode());

        // No callee, no number: no call.
        assertNull(calls.createVoipCall(new KandyRecord(A), null, KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL));
        assertNull(calls.createPSTNCall(new KandyRecord(A), "", null));
        assertNull(calls.createSIPTrunkCall(new KandyRecord(A), null));
        // A callee the call server does not know: the establish request fails and the call is gone.
        IKandyOutgoingCall nobody = calls.createVoipCall(new KandyRecord(A), new KandyRecord("nobody@lorvonia.test"), KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL);
        // An unknown callee is only found out at establish; the answer starts with the code 404,
        // and the call is then disposed.
        assertTrue(request("establish to nobody", nobody::establish).startsWith("404"));
        KandyHarness.await("call disposed", () -> !calls.isInCall());
    }

    /**
     * During a call on a host with telephony, lists the audio devices, routes to the speaker, and
     * checks that Bluetooth and null are each refused with error 60001.
     */
    @Test
    public void audioDevicesAreListedAndSetWithRouteChangeNotifications() throws Exception {
        IKandyAudioService audio = Kandy.getServices().getAudioService();
        List<String> routes = new CopyOnWriteArrayList<>();
        KandyAudioServiceNotificationListener listener = new KandyAudioServiceNotificationListener() {
            @Override public void onAudioRouteChanged(IKandyAudioDevice device, KandyError error) {
                // Each route change is logged as the device type's name, or as "error " plus the
                // code when the change fails.
                routes.add(error != null ? "error " + error.getErrorCode() : device.getType().name());
            }
            @Override public void onAvailableAudioRoutesChanged(java.util.ArrayList<IKandyAudioDevice> devices) { routes.add("available " + devices.size()); }
        };
        audio.registerNotificationListener(listener);
        // A phone host (earpiece and speaker); the engine routes audio while it has a call.
        shadowOf(Globals.applicationContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        String leg = bobCallsAnn();
        KandyHarness.await("incoming call", () -> events.incoming != null);
        // The call has to be in TALKING before devices are read, since the engine routes audio
        // only during a call.
        ok("accept", l -> events.incoming.accept(false, l));
        events.await(KandyCallState.TALKING);
        try {
            List<KandyAudioDeviceType> types = new java.util.ArrayList<>();
            audio.getAvailableAudioDevices().forEach(d -> types.add(d.getType()));
            // Joining the types into the message shows which devices were found when the assertion
            // fails.
            assertTrue(types.toString(), types.containsAll(List.of(KandyAudioDeviceType.EARPIECE, KandyAudioDeviceType.SPEAKER)));
            audio.setAudioDevice(KandyAudioDeviceType.SPEAKER);
            KandyHarness.await("speaker", () -> routes.contains("SPEAKER"));
            assertEquals(KandyAudioDeviceType.SPEAKER, audio.getActiveAudioDevice().getType());
            audio.setAudioDevice(KandyAudioDeviceType.BLUETOOTH);
            audio.setAudioDevice(null);
            // Exactly two refusals are expected, one for BLUETOOTH and one for null; the speaker
            // route stays active.
            KandyHarness.await("two refusals", () -> routes.stream().filter(r -> r.equals("error 60001")).count() == 2);
            assertTrue(audio.getActiveAudioDevice().isActive());
        } finally {
            audio.unregisterNotificationListener(listener);
            bob.control("DELETE", leg, null);
            KandyHarness.await("call disposed", () -> !calls.isInCall());
        }
    }

    /**
     * Three offer paths from the SDK server: an offer acked over the socket and replaced by the
     * engine's call, two pushed offers (one rejected, one accepted before the engine's call
     * arrives), and an offer withdrawn by its caller, which becomes a missed call.
     */
    @Test
    public void callsOfferedByTheSdkServerAreAckedOrRejectedThereAnsweredOnTheCallServerOrMissed() throws Exception {
        // A fetches the offered call's SDP through calls/ack; then the engine's call takes the offered call's place.
        h.sdkServer.offerCall(A, B, "offer-1", null);
        KandyHarness.await("calls/ack", () -> h.sdkServer.wasAcked("offer-1"));
        String leg = bobCallsAnn();
        KandyHarness.await("incoming call", () -> events.incoming != null);
        ok("accept", l -> events.incoming.accept(false, l));
        events.await(KandyCallState.TALKING);
        bob.control("DELETE", leg, null);
        KandyHarness.await("call disposed", () -> !calls.isInCall());

        // Pushed (passive) calls ring at once: one is rejected through calls/reject; another is accepted, and the
        // engine's call, arriving while it is answered, is taken up and answered.
        IKandyIncomingCall rejected = pushedCall("offer-3");
        // pushedCall has cleared the log, so the TERMINATED awaited below belongs to this rejected
        // call.
        ok("reject", rejected::reject);
        assertTrue(h.sdkServer.wasRejected("offer-3"));
        events.await(KandyCallState.TERMINATED);
        KandyHarness.await("call disposed", () -> !calls.isInCall());
        IKandyIncomingCall accepted = pushedCall("offer-4");
        ok("accept", l -> accepted.accept(false, l));
        // Right after accept the call is ANSWERING, because the engine's call has not arrived yet;
        // bobCallsAnn then brings it, and it is answered.
        assertEquals(KandyCallState.ANSWERING, accepted.getCallState());
        leg = bobCallsAnn();
        events.await(KandyCallState.TALKING);
        bob.control("DELETE", leg, null);
        KandyHarness.await("call disposed", () -> !calls.isInCall());

        // An offered call its caller gives up is a missed call, and ends the call waiting for it.
        h.sdkServer.offerCall(A, B, "offer-2", null);
        // Waits for both the ack and a live call, so that the cancel finds a call to end.
        KandyHarness.await("calls/ack", () -> h.sdkServer.wasAcked("offer-2") && calls.isInCall());
        h.sdkServer.cancelOffer("offer-2");
        KandyHarness.await("missed call", () -> events.log.contains("missed"));
        KandyHarness.await("call disposed", () -> !calls.isInCall());
    }

    /** A call the SDK server offers to A, reaching A as a push (as the push service's host hands it on). */
    IKandyIncomingCall pushedCall(String id) {
        events.incoming = null;
        events.log.clear();
        // The push has type "2" and a random UUID, so each push is distinct; its call_id, source
        // and destination name the offer that follows.
        Intent push = new Intent().putExtra("pushType", "2").putExtra("message", "{\"UUID\":\"" + java.util.UUID.randomUUID()
                + "\",\"messageType\":\"incomingCall\",\"call_id\":\"" + id + "\",\"source\":\"" + B + "\",\"destination\":\"" + A + "\"}");
        Kandy.getServices().getPushService().handlePushNotification(RuntimeEnvironment.getApplication(), push, null);
        // The same offer is also sent over the socket; the SDK must match it with the pushed call
        // and only ack it.
        h.sdkServer.offerCall(A, B, id, null);
        KandyHarness.await("pushed call", () -> events.incoming != null);
        assertEquals(id, events.incoming.getCallId());
        // A pushed call starts ringing without the socket offer; the await checks that RINGING
        // appears.
        events.await(KandyCallState.RINGING);
        // The offer also reaches A over the socket; while the pushed call rings that copy is passed over (A only asks
        // calls/ack for it). Had it come after the pushed call ended, it would have become a call of its own.
        KandyHarness.await("socket offer passed over", () -> h.sdkServer.wasAcked(id));
        return events.incoming;
    }

    /**
     * A DID associates once, conflicts when associated again, disassociates once, and is not found
     * the second time; an empty DID or a logged-out user fails before any request is sent.
     */
    @Test
    public void didsAreAssociatedOnceAndDisassociated() throws Exception {
        // A null error means success; didRequest returns the listener's error text.
        assertEquals(null, didRequest(r -> calls.associateDID("+1 555 0100 777", r)));
        // The same digits written without plus or spaces get a 409, so the service treats them as
        // the DID already associated.
        assertTrue(didRequest(r -> calls.associateDID("15550100777", r)).startsWith("409"));
        assertEquals(null, didRequest(r -> calls.disassociateDID("15550100777", r)));
        assertTrue(didRequest(r -> calls.disassociateDID("15550100777", r)).startsWith("404"));
        // The empty DID is refused locally with code 60001 and the operation name in the message.
        assertEquals("60001 associateDID:  missing DID", didRequest(r -> calls.associateDID("", r)));
        // Logged out: no user token, nothing is sent.
        h.logout();
        assertEquals("60001 associateDID:  invalid accessToken", didRequest(r -> calls.associateDID("15550100777", r)));
        // Logs A back in so the unregistering and logout in tearDown run on a live session.
        h.login(A);
    }

    /**
     * Blocks until the request's listener marks it done, then returns its error text, or null when
     * it succeeded.
     */
    static String didRequest(Consumer<KandyHarness.Result> op) {
        KandyHarness.Result r = new KandyHarness.Result();
        op.accept(r);
        KandyHarness.await("DID request", () -> r.done);
        return r.error;
    }

    /**
     * A rejected call makes B see sessionFail with status 603; an ignored call only has to be
     * disposed, and B's side is not checked.
     */
    @Test
    public void incomingCallsAreRejectedOrIgnored() throws Exception {
        bobCallsAnn();
        KandyHarness.await("incoming call", () -> events.incoming != null);
        ok("reject", events.incoming::reject);
        JsonObject refused = bob.await("sessionFail");
        assertEquals("603", refused.getAsJsonObject("sessionParams").get("statusCode").getAsString());
        KandyHarness.await("call disposed", () -> !calls.isInCall());

        // Clears the previous call so the await below waits for the second call's arrival.
        events.incoming = null;
        bobCallsAnn();
        KandyHarness.await("second incoming call", () -> events.incoming != null);
        ok("ignore", events.incoming::ignore);
        KandyHarness.await("call disposed", () -> !calls.isInCall());
    }
}
