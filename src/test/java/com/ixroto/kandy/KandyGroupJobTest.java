/*
 * Tests the SDK's group service as A, the group's creator, while B, a KandyPeer on the SDK server,
 * acts from the other side. call turns each group request into a blocking result, and Result
 * stores what the listener returned. Heard and the chat test's Chats log A's group and chat
 * notifications for the test thread to poll. b.pending reads the notifications B received, so each
 * step is checked on both sides.
 */
package com.ixroto.kandy;

import static com.ixroto.kandy.KandyPeer.A;
import static com.ixroto.kandy.KandyPeer.B;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.groups.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Groups made and run by A (the SDK) with B and C (peers over the SDK server stand-in). */
@RunWith(RobolectricTestRunner.class)
public class KandyGroupJobTest {
    /**
     * C has no peer; it is only added to and removed from the group as a participant.
     */
    private static final String C = "carol@lorvonia.test";
    private KandyHarness h;
    private KandyPeer b;
    private IKandyGroupService groups;
    /**
     * Registered in setUp and unregistered in tearDown, so it logs only this test's group
     * notifications.
     */
    private final Heard heard = new Heard();
    /**
     * Group messages reach A through the chat service, so its listener is registered alongside the
     * group one.
     */
    private final KandyChatJobTest.Chats chats = new KandyChatJobTest.Chats();

    @Before
    public void setUp() throws Exception {
        // Starts the harness with A logged in; B then logs into the same SDK server.
        h = KandyPeer.startAsAnn();
        b = KandyPeer.login(h.sdkServer, B);
        groups = Kandy.getServices().getGroupService();
        groups.registerNotificationListener(heard);
        Kandy.getServices().getChatService().registerNotificationListener(chats);
    }

    @After
    public void tearDown() {
        groups.unregisterNotificationListener(heard);
        Kandy.getServices().getChatService().unregisterNotificationListener(chats);
        h.stop();
    }

    @Test
    public void aRunsAGroupWithBAndC() throws Exception {
        KandyGroupParams params = new KandyGroupParams();
        params.setGroupName("Team");
        KandyGroup g = call(l -> groups.createGroup(params, l));
        KandyRecord id = g.getGroupId();
        assertEquals(KandyRecordType.GROUP, id.getType());
        assertEquals("Team", g.getGroupName());
        assertTrue(g.getSelfParticipant().isAdmin());

        List<KandyRecord> bc = records(B, C), onlyB = records(B), onlyC = records(C);
        g = call(l -> groups.addParticipants(id, bc, l));
        // Three participants: A as creator plus the two added.
        assertEquals(3, g.getGroupParticipants().size());
        // B's first pending invite must name A as the inviter.
        JSONObject invite = b.pending("chatGroupInvite").get(0);
        assertEquals(A, invite.getString("inviter"));
        KandyHarness.await("joined", () -> heard.joined.size() >= 1);
        // One joined notification carries both invitees, B and C.
        assertEquals(2, heard.joined.get(0).getInvitees().size());

        Result mine = new Result();
        groups.getMyGroups(mine);
        KandyHarness.await("my groups", () -> mine.done);
        // getMyGroups answers through the list callback, so it is awaited directly instead of
        // through call.
        assertEquals(1, mine.groups.size());
        assertEquals(id.getUri(), mine.groups.get(0).getGroupId().getUri());

        call(l -> groups.updateGroupName(id, "Team 2", l));
        assertEquals("Team 2", call(l -> groups.getGroupById(id, l)).getGroupName());
        // B's update notification carries the new name in its group_name field.
        assertEquals("Team 2", b.pending("chatGroupUpdate").get(0).getString("group_name"));
        KandyHarness.await("updated", () -> heard.updated.size() >= 1);
        assertEquals("Team 2", heard.updated.get(0).getGroupParams().getGroupName());

        // The image is uploaded, set, downloaded whole and as a thumbnail, then removed.
        File png = KandyPeer.file("group/team.png", 48);
        g = call(l -> groups.updateGroupImage(id, Uri.fromFile(png), l));
        assertNotNull(g.getImage().getServerUUID());
        KandyChatJobTest.Progress full = new KandyChatJobTest.Progress(), thumb = new KandyChatJobTest.Progress();
        groups.downloadGroupImage(id, full);
        groups.downloadGroupImageThumbnail(id, KandyThumbnailSize.MEDIUM, thumb);
        KandyHarness.await("group image", () -> full.uri != null && thumb.uri != null);
        // The full download must match the uploaded file byte for byte.
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(full.uri.getPath()).toPath()));
        assertTrue(KandyPeer.isThumbnail(new File(thumb.uri.getPath())));
        g = call(l -> groups.removeGroupImage(id, l));
        // Either no image remains or it has no server UUID.
        assertTrue(g.getImage() == null || g.getImage().getServerUUID() == null);
        // An image that another client sets with no name still downloads as a thumbnail.
        String bare = b.upload(Files.readAllBytes(png.toPath()), "image/png");
        b.json("PUT", "users/chatgroups/chatgroup", new JSONObject().put("group_id", id.getUri())
                .put("group_image", new JSONObject().put("content_uuid", bare)));
        KandyChatJobTest.Progress bareThumb = new KandyChatJobTest.Progress();
        groups.downloadGroupImageThumbnail(id, KandyThumbnailSize.MEDIUM, bareThumb);
        KandyHarness.await("thumbnail of a nameless image", () -> bareThumb.uri != null);
        assertTrue(KandyPeer.isThumbnail(new File(bareThumb.uri.getPath())));

        KandyRecord bob = new KandyRecord(B);
        // Each mute or unmute returns the updated group, and the flag is read from it.
        assertTrue(call(l -> groups.muteParticipants(id, onlyB, l)).isParticipantMuted(bob));
        assertFalse(call(l -> groups.unmuteParticipants(id, onlyB, l)).isParticipantMuted(bob));
        assertTrue(call(l -> groups.muteGroup(id, l)).isGroupMuted());
        assertFalse(call(l -> groups.unmuteGroup(id, l)).isGroupMuted());

        // Group messages both ways.
        String fromB = b.send(id.getUri(), true, "text", KandyPeer.text("hi team"));
        IKandyMessage m = chats.await(fromB);
        assertEquals(KandyRecordType.GROUP, m.getRecipient().getType());
        assertEquals(B, m.getSender().getUri());
        Result sent = new Result();
        Kandy.getServices().getChatService().sendChat(new KandyChatMessage(id, "hello all"), sent);
        KandyHarness.await("group message", () -> sent.done);
        // B's copy of A's message arrives as groupChat with the group id and the text.
        JSONObject got = b.pending("groupChat").get(0);
        assertEquals(id.getUri(), got.getString("group_id"));
        assertEquals("hello all", got.getJSONObject("message").getString("text"));

        call(l -> groups.removeParticipants(id, onlyC, l));
        KandyHarness.await("kicked", () -> heard.kicked.size() >= 1);
        // The kicked notification names C as the one removed.
        assertEquals(C, heard.kicked.get(0).getBooted().get(0).getUri());
        // B leaves through the SDK server directly, which A hears as a left notification naming B.
        b.json("POST", "users/chatgroups/chatgroup/leave", null, "group_id", id.getUri());
        KandyHarness.await("left", () -> heard.left.size() >= 1);
        assertEquals(B, heard.left.get(0).getLeaver().getUri());

        Result left = new Result();
        groups.leaveGroup(id, left);
        KandyHarness.await("leave", () -> left.done);
        assertNull(left.error);
        Result unknown = new Result();
        groups.getGroupById(id, unknown);
        KandyHarness.await("unknown group", () -> unknown.done);
        // Once A has left, the group is unknown to A and getGroupById fails with 404.
        assertEquals(404, unknown.code);
    }

    /**
     * A destroys a group it shares with B; B gets a delete notification naming A, A hears the
     * group destroyed, and a second destroy fails with 404.
     */
    @Test
    public void destroyedGroupIsGoneForEveryMember() throws Exception {
        KandyGroupParams params = new KandyGroupParams();
        params.setGroupName("Short lived");
        KandyRecord id = call(l -> groups.createGroup(params, l)).getGroupId();
        List<KandyRecord> onlyB = records(B);
        call(l -> groups.addParticipants(id, onlyB, l));
        Result destroyed = new Result(), again = new Result();
        groups.destroyGroup(id, destroyed);
        KandyHarness.await("destroy", () -> destroyed.done);
        assertNull(destroyed.error);
        assertEquals(A, b.pending("chatGroupDelete").get(0).getString("eraser"));
        KandyHarness.await("destroyed", () -> heard.destroyed.size() >= 1);
        assertEquals(id.getUri(), heard.destroyed.get(0).getGroupId().getUri());
        groups.destroyGroup(id, again);
        KandyHarness.await("destroy again", () -> again.done);
        assertEquals(404, again.code);
    }

    /**
     * Builds records for the ids in order; Arrays.asList gives a fixed-size list backed by the
     * array.
     */
    private static List<KandyRecord> records(String... ids) throws Exception {
        KandyRecord[] r = new KandyRecord[ids.length];
        for (int i = 0; i < ids.length; i++) r[i] = new KandyRecord(ids[i]);
        return Arrays.asList(r);
    }

    /** Runs a group request and answers its group (failing on an error). */
    private static KandyGroup call(Consumer<KandyGroupResponseListener> request) {
        Result r = new Result();
        request.accept(r);
        KandyHarness.await("group request", () -> r.done);
        if (r.error != null) throw new AssertionError(r.error);
        return r.group;
    }

    /**
     * One class serves both single-group and group-list requests; the done, error and code fields
     * come from KandyHarness.Result.
     */
    static class Result extends KandyHarness.Result implements KandyGroupResponseListener, KandyGroupsResponseListener {
        volatile KandyGroup group;
        volatile List<KandyGroup> groups;

        /**
         * done is set after the value, so a reader that sees done also sees the group.
         */
        @Override public void onRequestSucceded(KandyGroup g) { group = g; done = true; }
        @Override public void onRequestSucceded(List<KandyGroup> l) { groups = l; done = true; }
    }

    /**
     * Each list collects one kind of group notification in arrival order; copy-on-write lists let
     * callbacks add while the test reads.
     */
    static class Heard implements KandyGroupServiceNotificationListener {
        final List<IKandyGroupDestroyed> destroyed = new CopyOnWriteArrayList<>();
        final List<IKandyGroupUpdated> updated = new CopyOnWriteArrayList<>();
        final List<IKandyGroupParticipantJoined> joined = new CopyOnWriteArrayList<>();
        final List<IKandyGroupParticipantKicked> kicked = new CopyOnWriteArrayList<>();
        final List<IKandyGroupParticipantLeft> left = new CopyOnWriteArrayList<>();

        @Override public void onGroupDestroyed(IKandyGroupDestroyed m) { destroyed.add(m); }
        @Override public void onGroupUpdated(IKandyGroupUpdated m) { updated.add(m); }
        @Override public void onParticipantJoined(IKandyGroupParticipantJoined m) { joined.add(m); }
        @Override public void onParticipantKicked(IKandyGroupParticipantKicked m) { kicked.add(m); }
        @Override public void onParticipantLeft(IKandyGroupParticipantLeft m) { left.add(m); }
    }
}
