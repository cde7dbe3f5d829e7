package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.mobile.MobileHarness;
import com.ixroto.mobile.TestPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.callserver.CallServer;
import standin.sdkserver.SdkServer;

/** K5: calls through Kandy's call service; the device is ann (A), bob (B) is driven over the call server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KandyCallJobTest {
    static final String A = "ann@lorvonia.test", B = "bob@lorvonia.test";
    static CallServer callServer;
    static SdkServer sdkServer;
    static Events events = new Events();

    /** What A's call notification listener heard, and a one-shot response listener. */
    static class Events implements KandyCallServiceNotificationListener, KandyCallResponseListener {
        final List<String> log = new CopyOnWriteArrayList<>();
        volatile IKandyIncomingCall incoming;
        @Override public void onIncomingCall(IKandyIncomingCall call) { incoming = call; log.add("incoming"); }
        @Override public void onCallStateChanged(KandyCallState state, IKandyCall call) { log.add(state.name()); }
        @Override public void onVideoStateChanged(IKandyCall call, boolean receiving, boolean sending) { log.add("video " + receiving + " " + sending); }
        @Override public void onMissedCall(KandyMissedCallMessage m) { log.add("missed"); }
        @Override public void onWaitingVoiceMailCall(KandyWaitingVoiceMailMessage m) { log.add("voicemail"); }
        @Override public void onGSMCallIncoming(IKandyCall call, String number) { log.add("gsm incoming"); }
        @Override public void onGSMCallConnected(IKandyCall call, String number) { log.add("gsm connected"); }
        @Override public void onGSMCallDisconnected(IKandyCall call, String number) { log.add("gsm disconnected"); }
        @Override public void onRequestSucceeded(IKandyCall call) { log.add("ok"); }
        @Override public void onRequestFailed(IKandyCall call, int code, String err) { log.add("failed " + code); }
        /** Runs a call request and waits for its answer, which must be success (again while the engine is busy with another operation). */
        void request(String what, java.util.function.Consumer<KandyCallResponseListener> op) {
            String[] r = new String[1];
            long end = System.currentTimeMillis() + 10000;
            do {
                r[0] = null;
                op.accept(new KandyCallResponseListener() {
                    @Override public void onRequestSucceeded(IKandyCall call) { r[0] = "ok"; }
                    @Override public void onRequestFailed(IKandyCall call, int code, String err) { r[0] = code + " " + err; }
                });
                MobileHarness.await(what, () -> r[0] != null);
            } while (r[0].startsWith("10 ") && System.currentTimeMillis() < end);
            assertEquals(what, "ok", r[0]);
        }
        void await(String what) { MobileHarness.await(what, () -> log.contains(what)); }
    }

    static IKandyCallService login() throws Exception {
        if (callServer == null) {
            callServer = CallServer.start();
            sdkServer = SdkServer.start(callServer.restPort(), callServer.webSocketPort());
        }
        MobileHarness.serviceProviderBehindCheck();
        Kandy.initialize(RuntimeEnvironment.getApplication(), sdkServer.getApiKey(), sdkServer.getApiSecret());
        Kandy.getGlobalSettings().setKandyHostURL(sdkServer.getHostUrl());
        MobileHarness.configure(callServer, A, "ann-pass");
        final String[] r = new String[1];
        Kandy.getAccess().login(new KandyRecord(A), "ann-pass", new KandyLoginResponseListener() {
            public void onLoginSucceeded() { r[0] = "ok"; }
            public void onRequestFailed(int c, String e) { r[0] = c + " " + e; }
        });
        MobileHarness.await("login", () -> r[0] != null);
        assertEquals("ok", r[0]);
        IKandyCallService calls = Kandy.getServices().getCallService();
        calls.registerNotificationListener(events);
        events.log.clear();
        return calls;
    }

    @Test
    public void voipCallIsAnsweredByTheCalleeAndHungUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; Kandy.getKandyLog().setLogLevel(5);
        IKandyCallService calls = login();
        CallPeer bob = new CallPeer(callServer, B, "bob-pass");
        IKandyOutgoingCall call = calls.createVoipCall(new KandyRecord(A), new KandyRecord(B), KandyOutgingVoipCallOptions.START_CALL_WITHOUT_VIDEO);
        assertNotNull(call);
        call.establish(events);
        bob.answer(bob.await("call"));
        events.await(KandyCallState.TALKING.name());
        assertTrue(calls.isInCall());
        events.request("hold", call::hold);
        assertTrue(call.isOnHold());
        bob.await("startCallUpdate");
        events.request("unhold", call::unhold);
        assertFalse(call.isOnHold());
        events.request("mute", call::mute);
        assertTrue(call.isMute());
        events.request("unmute", call::unmute);
        assertFalse(call.isMute());
        call.hangup(events);
        bob.await("callEnd");
        events.await(KandyCallState.TERMINATED.name());
        System.out.println("EVENTS " + events.log);
        MobileHarness.await("call disposed", () -> !calls.isInCall());
        System.out.println("EVENTS " + events.log);
        bob.close();
    }
}
