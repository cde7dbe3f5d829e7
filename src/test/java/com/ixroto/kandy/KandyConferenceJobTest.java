/*
 * Exercises the multi-party conference service as user A, logged into the SDK against the SDK
 * server the harness starts. Each test gets a fresh harness and login in setUp, and tearDown logs
 * out and stops it. Requests answer through listener objects whose callbacks fill fields and then
 * set a done flag, which the harness's await polls. The second test plays B directly over REST
 * through peer, so A learns of B's room only as an incoming invite notification.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceNotificationListener;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceService;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateAndInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceCreateListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceFailedInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvite;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInviteListener;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoom;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceSuccessfullInvitees;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Multi-party conference rooms through Kandy's service. The device is ann (A); bob (B) is driven over the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KandyConferenceJobTest {
    /**
     * A is the user the SDK logs in as; B is an invitee in the first test and the room creator in
     * the second.
     */
    static final String A = "ann@lorvonia.test", B = "bob@lorvonia.test";
    KandyHarness h;
    /**
     * Fetched in setUp after the login, from the same Kandy.getServices() the harness set up.
     */
    IKandyMultiPartyConferenceService conferences;

    /** Records what a conference request answered. */
    static class Answer implements KandyMultiPartyConferenceCreateListener, KandyMultiPartyConferenceCreateAndInviteListener, KandyMultiPartyConferenceInviteListener {
        /**
         * Volatile because a callback may write these fields on another thread while await polls
         * from the test thread; every callback sets done last, so the other fields are already
         * written once a waiter sees it.
         */
        volatile boolean done;
        volatile String error;
        volatile KandyMultiPartyConferenceRoom room;
        volatile KandyMultiPartyConferenceSuccessfullInvitees invited;
        volatile KandyMultiPartyConferenceFailedInvitees failed;
        /**
         * The one-argument form answers createRoom, the three-argument form answers
         * createRoomAndInvite and the two-argument form answers invite, so only the fields of the
         * matching request get filled.
         */
        @Override public void onRequestSuceeded(KandyMultiPartyConferenceRoom r) { room = r; done = true; }
        @Override public void onRequestSuceeded(KandyMultiPartyConferenceRoom r, KandyMultiPartyConferenceSuccessfullInvitees s, KandyMultiPartyConferenceFailedInvitees f) { room = r; invited = s; failed = f; done = true; }
        @Override public void onRequestSuceeded(KandyMultiPartyConferenceSuccessfullInvitees s, KandyMultiPartyConferenceFailedInvitees f) { invited = s; failed = f; done = true; }
        /**
         * Code and text are joined with a space, e.g. 510 and "invalid access token" give "510
         * invalid access token", the exact form the assertions compare.
         */
        @Override public void onRequestFailed(int code, String err) { error = code + " " + err; done = true; }
        /**
         * Returns this so a request's wait and its assertion can chain, as in
         * noRoom.await(...).error.
         */
        Answer await(String what) { KandyHarness.await(what, () -> done); return this; }
    }

    /**
     * Pairs with an anonymous Result whose instance initializer issues the service call with
     * itself as listener, so the request is already under way when this starts polling.
     */
    static KandyHarness.Result await(String what, KandyHarness.Result r) {
        KandyHarness.await(what, () -> r.done);
        return r;
    }

    /**
     * One KandyRecord per user, in argument order, all passed as chat invitees; the constructor's
     * other two arguments get null.
     */
    static KandyMultiPartyConferenceInvitees byChat(String... users) throws Exception {
        ArrayList<KandyRecord> records = new ArrayList<>();
        for (String u : users) records.add(new KandyRecord(u));
        return new KandyMultiPartyConferenceInvitees(records, null, null);
    }

    /** A REST request of another user to the SDK server stand-in; returns the "result". */
    JsonObject peer(String method, String path, String body) throws Exception {
        // Paths are relative to the server's v1.2 root, e.g. "users/conferences/rooms?key=T"
        // becomes hostUrl + "/v1.2/users/conferences/rooms?key=T".
        HttpURLConnection c = (HttpURLConnection) new URL(h.sdkServer.getHostUrl() + "/v1.2/" + path).openConnection();
        c.setRequestMethod(method);
        // Only a non-null body switches the connection to output and sends JSON; a null body sends
        // nothing.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Responses with status 400 or above carry their body on the error stream, so reading it
        // there keeps the JSON envelope available for the status check instead of getInputStream
        // throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) { in.transferTo(bytes); }
        JsonObject answer = JsonParser.parseString(bytes.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        // A status of 0 marks success; the whole answer is the assertion message so a failure
        // shows what came back.
        assertEquals(answer.toString(), 0, answer.get("status").getAsInt());
        // Callers get only the "result" object and read fields such as user_access_token from it.
        return answer.getAsJsonObject("result");
    }

    @Before
    public void setUp() throws Exception {
        // The service must be looked up after this login so it serves the session of A.
        h = KandyHarness.start();
        h.login(A);
        conferences = Kandy.getServices().getMultiPartyConferenceService();
    }

    @After
    public void tearDown() {
        // Runs even though the test logged out and in again, because the test restores A's login
        // at its end.
        h.logout();
        h.stop();
    }

    @Test
    public void roomCreatedWithInviteesJoinedLeftAndDestroyed() throws Exception {
        Answer created = new Answer();
        // One invite is meant to succeed (B) and one to fail with 404 (the nobody address) within
        // the same create, so both the invited and failed lists are checked.
        conferences.createRoomAndInvite(byChat(B, "nobody@lorvonia.test"), created);
        created.await("room created");
        assertEquals(null, created.error);
        // This id drives every later step, including the calls after destruction.
        String id = created.room.getConferenceId();
        assertNotNull(id);
        assertNotNull(created.room.getRoomPinCode());
        assertEquals(B, created.invited.getInviteByChat().get(0).getUri());
        assertEquals("nobody@lorvonia.test", created.failed.getInviteByChat().get(0).getDesination().getUri());
        assertEquals(404, created.failed.getInviteByChat().get(0).getErrorCode());

        Answer invited = new Answer();
        // Inviting into an existing room answers the two-argument callback, so only
        // invited.invited is filled and room stays null.
        conferences.invite(id, byChat("carol@lorvonia.test"), invited);
        invited.await("invite");
        assertEquals("carol@lorvonia.test", invited.invited.getInviteByChat().get(0).getUri());

        // Join, leave and destroy each block in await, so each finishes before the next starts.
        assertEquals(null, await("join", new KandyHarness.Result() {{ conferences.join(id, "Ann", this); }}).error);
        assertEquals(null, await("leave", new KandyHarness.Result() {{ conferences.leave(id, this); }}).error);
        assertEquals(null, await("destroy", new KandyHarness.Result() {{ conferences.destroyRoom(id, this); }}).error);
        // The room is gone: joining it fails; a room id is needed to invite.
        assertTrue(await("join a destroyed room", new KandyHarness.Result() {{ conferences.join(id, "Ann", this); }}).error != null);
        Answer noRoom = new Answer();
        // An empty id is refused with code 510 and the text "room id can not be null", seen here
        // as "510 room id can not be null".
        conferences.invite("", byChat(B), noRoom);
        assertEquals("510 room id can not be null", noRoom.await("invite without a room").error);

        Answer plain = new Answer();
        // Without invitees the one-argument callback answers, which still carries a room with an
        // id.
        conferences.createRoom(plain);
        assertNotNull(plain.await("room without invitees").room.getConferenceId());
        // Logged out: no user token, nothing is sent.
        h.logout();
        // With no user token the service answers 510 "invalid access token" itself, before
        // anything reaches the server.
        Answer loggedOut = new Answer();
        conferences.createRoom(loggedOut);
        assertEquals("510 invalid access token", loggedOut.await("room while logged out").error);
        // Restores the login so tearDown's logout meets the same state setUp left.
        h.login(A);
    }

    @Test
    public void inviteeIsNotifiedOfTheRoom() throws Exception {
        // Copy-on-write because the notification may add from a callback thread while the test
        // thread polls isEmpty and reads index 0.
        List<KandyMultiPartyConferenceInvite> invites = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The listener interface has a single method taking the invite, so a method reference that
        // adds it to the list suffices.
        IKandyMultiPartyConferenceNotificationListener listener = invites::add;
        conferences.registerNotificationListener(listener);
        // The finally block unregisters the listener even if an assertion fails.
        try {
            // B logs in over REST with the server's API key and B's harness password; the result
            // carries B's user_access_token.
            JsonObject login = peer("POST", "domains/users/accesstokens?key=" + h.sdkServer.getApiKey(),
                    "{\"user_id\":\"" + B + "\",\"user_password\":\"" + KandyHarness.password(B) + "\"}");
            // B creates the room with A as chat invitee straight on the server, so the SDK sees it
            // only through the invite notification.
            JsonObject room = peer("POST", "users/conferences/rooms?key=" + login.get("user_access_token").getAsString(),
                    "{\"invitees\":{\"invite_by_chat\":[{\"invitee\":\"" + A + "\"}]}}");
            // The conference_id under conference_details is what the invite A receives must name.
            String id = room.getAsJsonObject("conference_details").get("conference_id").getAsString();
            KandyHarness.await("invite", () -> !invites.isEmpty());
            KandyMultiPartyConferenceInvite invite = invites.get(0);
            assertEquals(id, invite.getRoom().getConferenceId());
            assertEquals(B, invite.getSender().getUri());
            assertEquals(A, invite.getDestination().getUri());
            // A joins B's room using only the id from the invite.
            assertEquals(null, await("join", new KandyHarness.Result() {{ conferences.join(id, "Ann", this); }}).error);
        } finally {
            conferences.unregisterNotificationListener(listener);
        }
    }
}
