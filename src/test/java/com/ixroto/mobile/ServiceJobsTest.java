/*
 * Exercises the services that a ServiceProvider hands out, against a local call server. User "ann"
 * is signed in through the package, and "bob" is a TestPeer subscribed to the same server who
 * sends and receives the other side. Each test turns a Recorder into the listener interface it
 * needs, then waits on recorded callback names, reading a callback's arguments from index 1 of the
 * returned array. Setup must start the server, subscribe bob, obtain the provider, configure and
 * register in that order. Teardown unregisters and waits for it before closing bob and stopping
 * the server. Tests that change the Configuration singleton put it back afterwards.
 */
package com.ixroto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.ixroto.mobile.api.services.addressbook.AddressBookApplicationListener;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.ServiceProvider;
import com.ixroto.mobile.impl.services.call.AudioDevice;
import com.ixroto.mobile.impl.services.im.IncomingIM;
import com.ixroto.mobile.impl.services.sdkmanager.SdkManager;
import com.ixroto.mobile.impl.utilities.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.callserver.CallServer;

/** The services ServiceProvider hands out, for "ann" (the package) with "bob" (a TestPeer) as peer. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * Started fresh in each setUp and stopped last in tearDown.
     */
    private CallServer server;
    private TestPeer bob;
    /**
     * The harness creates this singleton once per JVM by reflection but rebinds the Android
     * services for every test.
     */
    private ServiceProvider provider;
    /**
     * Kept so tearDown can unregister with the same listener and wait for its unregisterSucceeded.
     */
    private MobileHarness.Registration registration;

    @Before
    public void setUp() throws Exception {
        server = CallServer.start();
        bob = new TestPeer(server, "bob", "pw").subscribe();
        provider = MobileHarness.serviceProviderBehindCheck();
        MobileHarness.configure(server, "ann", "secret");
        // Configuration must already point at this server, because register connects with those
        // settings and returns on registerSucceeded or on any error.
        registration = MobileHarness.register(provider);
    }

    @After
    public void tearDown() throws Exception {
        // The unregister has to reach a running server, so the peer and the server are only closed
        // after unregisterSucceeded is recorded.
        provider.getRegistrationService().unRegisterFromServer(registration);
        MobileHarness.await("unregistered", () -> registration.events.contains("unregisterSucceeded"));
        bob.close();
        server.stop();
    }

    /** A call's audio routes: speaker chosen, a plugged headset listed and chosen. */
    @Test
    public void audioRoutesOfACall() throws Exception {
        CallServiceInterface calls = provider.getCallService();
        Recorder listener = new Recorder();
        // One recorder serves as both the service's and the call's listener, so every call event
        // lands in the same record.
        calls.setCallApplication(listener.as(CallApplicationListener.class));
        OutgoingCallInterface call = calls.createOutgoingCall("bob", listener.as(CallApplicationListener.class));
        call.establishAudioCall();
        listener.await("establishCallSucceeded");
        // Routes appear only some time after the call is established, so the test polls until the
        // list is no longer null.
        MobileHarness.await("audio routes", () -> calls.getAvailableAudioRoutes() != null);
        assertEquals(List.of("Speaker"), types(calls.getAvailableAudioRoutes()));

        // Before any headset, the single route is Speaker, at index 0.
        calls.setActiveAudioRoute(calls.getAvailableAudioRoutes().get(0));
        Object[] changed = listener.await("audioRouteChanged");
        assertEquals("Speaker", ((AudioDevice) changed[1]).deviceType);
        // The event's third argument is null for this change.
        assertNull(changed[2]);
        assertEquals("Speaker", calls.getActiveAudioRoute().deviceType);

        // Android's headset-plug broadcast with state 1 and microphone 1 reports a wired headset
        // with a microphone plugged in.
        Globals.applicationContext.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        MobileHarness.await("headset", () -> types(calls.getAvailableAudioRoutes()).contains("Headphone"));
        // Index 1 because Speaker stays first once Headphone is added.
        AudioDevice headset = calls.getAvailableAudioRoutes().get(1);
        calls.setActiveAudioRoute(headset);
        // The second audioRouteChanged, the first having been the switch to Speaker.
        changed = listener.await("audioRouteChanged", 2);
        assertEquals("Headphone", ((AudioDevice) changed[1]).deviceType);
        assertEquals("Headphone", calls.getActiveAudioRoute().deviceType);
        call.endCall(); // the last call's end releases the routes
        listener.await("endCallSucceeded");
        // With no call left, the available routes go back to null.
        assertNull(calls.getAvailableAudioRoutes());
    }

    /**
     * Reduces devices to their deviceType strings so whole lists compare with assertEquals.
     */
    private static List<String> types(List<AudioDevice> devices) {
        List<String> types = new ArrayList<>();
        for (AudioDevice d : devices) {
            types.add(d.deviceType);
        }
        return types;
    }

    /** An IM from ann reaches bob and ann hears it was sent; bob's IM reaches ann; an unknown recipient fails. */
    @Test
    public void instantMessagesBothWays() throws Exception {
        ImServiceInterface ims = provider.getIMService();
        Recorder listener = new Recorder();
        ims.setIMApplication(listener.as(ImApplicationListener.class));
        // Message first, recipient second.
        OutgoingImInterface im = ims.createOutGoingIM("hello bob", "bob");
        im.send();
        // The success callback carries the very OutgoingImInterface that was sent.
        assertSame(im, listener.await("sendSucceeded")[1]);
        // bob.next takes bob's next notification of the given type as JSON; the text sits under
        // imnotificationParams.message.
        assertEquals("hello bob", bob.next("IM").getAsJsonObject("imnotificationParams").get("message").getAsString());

        // bob sends through the server's REST side, and the server pushes it to ann as an incoming
        // IM.
        bob.request("POST", "instantmessage", "{\"imRequest\":{\"toUrl\":\"ann\",\"type\":\"A2\",\"message\":\"hi ann\",\"charset\":\"UTF-8\"}}");
        IncomingIM incoming = (IncomingIM) listener.await("incomingIM")[1];
        assertEquals("hi ann", incoming.getMessage());
        assertEquals("bob", incoming.getFromAddress());

        // The server knows no user "nobody", so this send is expected to fail with 404.
        OutgoingImInterface lost = ims.createOutGoingIM("anyone?", "nobody");
        lost.send();
        Object[] failure = listener.await("sendFailure");
        assertSame(lost, failure[1]);
        assertEquals(404, ((MobileError) failure[2]).getErrorCode());

        // An answer whose connection drops before its end fails the send, though its first line reads as success.
        Configuration.getInstance().setRestServerPort(MobileHarness.cutOffServer("{\"imResponse\":{\"statusCode\":0,\"messageId\":\"m1\"}}"));
        OutgoingImInterface cut = ims.createOutGoingIM("still there?", "bob");
        cut.send();
        // The second sendFailure, the first being the one for "nobody".
        Object[] cutFailure = listener.await("sendFailure", 2);
        // The real port is restored before any assertion, so tearDown's unregister still reaches
        // the server if an assertion fails.
        Configuration.getInstance().setRestServerPort(server.restPort());
        assertSame(cut, cutFailure[1]);
        assertEquals(Constants.ErrorCodes.BAD_REQUEST_FAILURE, ((MobileError) cutFailure[2]).getErrorCode()); // as every exception
    }

    /** Ann watches bob and herself: bob's change and her own status arrive, until she stops watching. */
    @Test
    public void presenceWatchAndStop() throws Exception {
        PresenceServiceInterface presence = provider.getPresenceService();
        Recorder listener = new Recorder();
        presence.setPresenceApplicationListener(listener.as(PresenceApplicationListener.class));
        // Ann watches herself as well as bob, so her own status changes come back as events.
        presence.startWatch(List.of("bob", "ann"));
        assertEquals(List.of("bob", "ann"), listener.await("startWatchSucceeded")[1]);
        listener.await("onPresenceStateChanged", 2); // the watch's first states
        bob.request("POST", "presence", "{\"presenceRequest\":{\"status\":\"open\",\"activity\":\"busy\"}}");
        // bob's open and busy map to BUSY_ONLINE, the third state event after the two initial
        // ones.
        assertPresence(listener.await("onPresenceStateChanged", 3), "bob", Constants.PresenceStates.BUSY_ONLINE);
        presence.changePresenceStatus(Constants.PresenceStates.ON_THE_PHONE, "in a call");
        // Ann's own change is the fourth event, arriving only because she watches herself.
        assertPresence(listener.await("onPresenceStateChanged", 4), "ann", Constants.PresenceStates.ON_THE_PHONE);

        presence.stopWatch(List.of("bob", "ann"));
        assertEquals(List.of("bob", "ann"), listener.await("stopWatchSucceeded")[1]);
        // server.watching(watcher, watched) is polled until the server has dropped both watches,
        // so the next change cannot trigger a watch update.
        MobileHarness.await("watch stopped", () -> !server.watching("ann", "bob") && !server.watching("ann", "ann"));
        bob.request("POST", "presence", "{\"presenceRequest\":{\"status\":\"closed\",\"activity\":\"away\"}}");
        // Only this explicit retrieve should report bob's closed, away state.
        presence.retrievePresence("bob");
        listener.await("retrieveSucceeded");
        // The retrieve's answer, with no watch update before it.
        assertPresence(listener.await("onPresenceStateChanged", 5), "bob", Constants.PresenceStates.AWAY_OFFLINE);
        // Exactly five: the change posted after stopWatch produced no event of its own.
        assertEquals(5, listener.count("onPresenceStateChanged"));
    }

    private static void assertPresence(Object[] call, String name, Constants.PresenceStates state) throws Exception {
        assertEquals(name, ((PresenceInterface) call[1]).getContactName());
        // Recorder.field reads the named field from the object, here the state the event carries.
        assertEquals(state, Recorder.field(call[1], "state"));
    }

    /** The personal address book and a directory search that finds bob; a search without a type fails. */
    @Test
    public void addressBookAndDirectory() throws Exception {
        AddressBookServiceInterface book = provider.getAddressBookServiceService();
        Recorder listener = new Recorder();
        book.setAddressBookApplicationListener(listener.as(AddressBookApplicationListener.class));
        // Seeds ann's server-side book with a single entry before retrieving it.
        server.addAddressBookEntry("ann", Map.of("nickname", "Bobby", "primaryContact", "bob", "friendStatus", true));
        book.retrieve();
        List<?> contacts = (List<?>) listener.await("retrieveSucceed")[1];
        assertEquals(1, contacts.size());
        // The server's nickname appears in the field nickName, and friendStatus appears in friend.
        assertEquals("Bobby", Recorder.field(contacts.get(0), "nickName"));
        assertEquals(true, Recorder.field(contacts.get(0), "friend"));

        // bob's last name is Builder, so the lowercase "build" is expected to find him.
        server.setUserDetails("bob", "Bob", "Builder", "555", "bob@example.org");
        book.searchDirectory("build", Constants.AddressBookSearchType.SEARCHTYPE_LASTNAME);
        Object[] found = listener.await("searchDirectorySucceed");
        // The success callback carries the hit count first and the list of hits second.
        assertEquals(1, found[1]);
        assertEquals("bob", Recorder.field(((List<?>) found[2]).get(0), "primaryContact"));

        book.searchDirectory("bob", null);
        // A null search type fails with 4006.
        assertEquals(4006, ((MobileError) listener.await("searchDirectoryFailure")[1]).getErrorCode());
        // No success was reported alongside that failure, so the count stays at the one earlier
        // search.
        assertTrue(listener.count("searchDirectorySucceed") == 1);
    }

    /** A pushed call notification reaches the call listener as an incoming call; malformed pushes are refused. */
    @Test
    public void pushedCallReachesTheCallListener() throws Exception {
        CallServiceInterface calls = provider.getCallService();
        Recorder listener = new Recorder();
        calls.setCallApplication(listener.as(CallApplicationListener.class));
        // The push goes straight to the event service with no server round trip; sessionData
        // becomes the call id and callerName the caller's name.
        provider.getEventService().receivePushNotification("{\"notificationMessage\":{\"eventType\":\"call\",\"statusCode\":0,"
                + "\"sessionParams\":{\"sessionData\":\"pushed-1\",\"sdp\":\"\"},\"callDispositionParams\":{\"actions\":\"reject\"},"
                + "\"callNotificationParams\":{\"callerDisplayNumber\":\"bob\",\"callerName\":\"Bob\",\"calleeDisplayNumber\":\"ann\"}}}");
        IncomingCallInterface call = (IncomingCallInterface) listener.await("incomingCall")[1];
        assertEquals("pushed-1", call.getCallId());
        assertEquals("Bob", call.getCallerName());
        call.ignoreCall();
        listener.await("ignoreSucceed");

        // Not JSON, no eventType, and a nonzero statusCode: each must throw MobileException with
        // 4006 at once, and fail runs only if the call returns normally.
        for (String refused : new String[] {"not json", "{\"notificationMessage\":{\"statusCode\":0}}",
                "{\"notificationMessage\":{\"eventType\":\"call\",\"statusCode\":42}}"}) {
            try {
                provider.getEventService().receivePushNotification(refused);
                fail(refused);
            } catch (MobileException e) {
                assertEquals(4006, e.getErrorCode());
            }
        }
    }

    /** A configured TURN server and codec preference shape the offer the callee gets. */
    @Test
    public void configuredIceServerAndCodecsShapeTheOffer() throws Exception {
        Configuration configuration = Configuration.getInstance();
        ICEServers iceServers = new ICEServers();
        iceServers.addICEServer("turn:127.0.0.2:3478", "ann", "turn-secret");
        configuration.setICEServers(iceServers);
        // PCMU before Opus for audio, and VP8 alone for video.
        configuration.setPreferredCodecSet(new CodecSet(new CodecSet.AudioCodecType[] {CodecSet.AudioCodecType.AC_PCMU,
                CodecSet.AudioCodecType.AC_OPUS}, new CodecSet.VideoCodecType[] {CodecSet.VideoCodecType.VC_VP8}));
        // The finally block resets both settings on the singleton, which outlives this test.
        try {
            CallServiceInterface calls = provider.getCallService();
            Recorder listener = new Recorder();
            calls.setCallApplication(listener.as(CallApplicationListener.class));
            OutgoingCallInterface call = calls.createOutgoingCall("bob", listener.as(CallApplicationListener.class));
            call.establishAudioCall();
            listener.await("establishCallSucceeded");
            // bob receives the call notification, and the offer's SDP is under sessionParams.sdp.
            String sdp = bob.next("call").getAsJsonObject("sessionParams").get("sdp").getAsString();
            assertTrue(sdp, sdp.contains(" 127.0.0.2 ") && sdp.contains("typ relay"));
            // Cuts out the m=audio line, up to its CRLF.
            String audio = sdp.substring(sdp.indexOf("m=audio"), sdp.indexOf("\r\n", sdp.indexOf("m=audio")));
            // Payload 0, the static PCMU type, must come first, then 111, then any others.
            assertTrue(audio, audio.matches("m=audio \\d+ \\S+ 0 111( \\d+)*"));
            call.endCall();
            listener.await("endCallSucceeded");
        } finally {
            configuration.setICEServers(null);
            configuration.setPreferredCodecSet(new CodecSet());
        }
    }

    /** The application's background and foreground events reach the "application" topic's receivers. */
    @Test
    public void backgroundAndForegroundReachTheApplicationReceivers() {
        List<String> events = new CopyOnWriteArrayList<>();
        // Records the eventType of each notification published on the "application" topic.
        MessageReceiver receiver = new MessageReceiver("application") {
            @Override
            public void handleNotification(NotificationData data) {
                events.add(data.getDataString("eventType"));
            }
        };
        // Subscribed before the events are raised, and unsubscribed in finally so the receiver
        // does not carry over into later tests.
        receiver.subscribe();
        try {
            SdkManager.getInstance().handleEvent(Constants.SDKEvents.EVENT_BACKGROUND);
            SdkManager.getInstance().handleEvent(Constants.SDKEvents.EVENT_FOREGROUND);
            // Delivery takes some time, so the test pumps until both events are recorded.
            MobileHarness.await("application events", () -> events.size() >= 2);
            // The names and their order must match the calls: background first, then foreground.
            assertEquals(List.of("enteredBackGround", "comesForeGround"), events);
        } finally {
            receiver.unsubscribe();
        }
    }
}
