/*
 * Checks the events service as A against messages really exchanged: B sends two texts through a
 * KandyPeer REST session, A sends one through the chat service, and B creates a group with A and
 * posts a fourth. The test then reads the conversation summary, pulls conversations with their
 * latest messages, pages through history, and finally pulls pending events and marks them
 * received. Pulled messages never come back through the pull callbacks; they reach the chat
 * listener heard, registered in setUp, and the test reads its received list, telling history from
 * pending by isHistoryEvent.
 */
package com.ixroto.kandy;

import static com.ixroto.kandy.KandyPeer.A;
import static com.ixroto.kandy.KandyPeer.B;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.events.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Conversations, conversations with messages, history and pending events of A (the SDK), built from what A and B exchanged. */
@RunWith(RobolectricTestRunner.class)
public class KandyEventsJobTest {
    private KandyHarness h;
    /**
     * One chat listener receives every pulled message and is cleared between stages so each stage
     * reads only its own messages.
     */
    private final KandyChatJobTest.Chats heard = new KandyChatJobTest.Chats();

    @Before
    public void setUp() throws Exception {
        h = KandyPeer.startAsAnn();
        Kandy.getServices().getChatService().registerNotificationListener(heard);
    }

    @After
    public void tearDown() {
        Kandy.getServices().getChatService().unregisterNotificationListener(heard);
        h.stop();
    }

    @Test
    public void conversationsHistoryAndPendingEvents() throws Exception {
        KandyPeer b = KandyPeer.login(h.sdkServer, B);
        // The returned ids let the pending stage find B's messages among what it hears.
        String one = b.send(A, false, "text", KandyPeer.text("one")), two = b.send(A, false, "text", KandyPeer.text("two"));
        KandyHarness.Result sent = new KandyHarness.Result();
        Kandy.getServices().getChatService().sendChat(new KandyChatMessage(new KandyRecord(B), "three"), sent);
        KandyHarness.await("sent", () -> sent.done);
        // A group with A as member; its group_id is the destination of the send with the group
        // flag set to true.
        JSONObject group = b.json("POST", "users/chatgroups", new JSONObject().put("group_name", "Pair").put("members", new JSONArray().put(A)));
        String inGroup = b.send(group.getString("group_id"), true, "text", KandyPeer.text("four"));
        IKandyEventsService events = Kandy.getServices().getEventsService();

        Conversations all = new Conversations();
        events.getAllConversations(all);
        KandyHarness.await("conversations", () -> all.list != null || all.error != null);
        // Two conversations: the single one with B, holding one, two and three, and the group.
        assertEquals(2, all.sum.getTotalNumberOfConversations());
        assertEquals(1, all.sum.getNumberOfGroupConversations());
        assertEquals(1, all.sum.getNumberOfSingleConversations());
        // The single conversation comes first and the group second, and the test depends on this
        // order.
        assertEquals(B, all.list.get(0).getConversationKandyRecord().getUri());
        assertEquals(KandyConversationType.SINGLE, all.list.get(0).getConversationType());
        assertEquals(KandyRecordType.GROUP, all.list.get(1).getConversationKandyRecord().getType());
        assertEquals(KandyConversationType.GROUP, all.list.get(1).getConversationType());

        // With their messages: the latest of each conversation reaches the chat listener as history.
        Conversations latest = new Conversations();
        // Page size 1 delivers only the latest message of each conversation, three for B and four
        // for the group, as history events; hasMore is true because older messages remain.
        events.pullAllConversationsWithMessages(1, 0, true, latest);
        KandyHarness.await("with messages", () -> latest.list != null || latest.error != null);
        assertEquals(2, latest.list.size());
        assertEquals(2, latest.sum.getTotalNumberOfConversations());
        assertTrue(latest.hasMore);
        assertTrue(history().contains("three") && history().contains("four"));

        // History of the conversation with B, one page and then the whole.
        heard.received.clear();
        History page = new History(), whole = new History();
        // Two per page from offset 0 yields the two latest, two and three, leaving one unread, so
        // hasMore is true.
        events.pullHistoryEvents(new KandyRecord(B), 2, 0, true, page);
        KandyHarness.await("page", () -> page.done);
        assertTrue(page.hasMore);
        assertEquals(Set.of("two", "three"), history());
        // Ten per page covers all three messages, so hasMore turns false; the listener was not
        // cleared in between, and the set shows one added to two and three.
        events.pullHistoryEvents(new KandyRecord(B), 10, 0, true, whole);
        KandyHarness.await("whole", () -> whole.done);
        assertFalse(whole.hasMore);
        assertEquals(Set.of("one", "two", "three"), history());
        History none = new History();
        // A null conversation fails with 511, asserted without waiting, so that failure is
        // reported before the call returns.
        events.pullHistoryEvents(null, 10, 0, true, none);
        assertEquals(511, none.code);

        // Pending events: what B sent waits for A until marked received.
        heard.received.clear();
        KandyHarness.Result pulled = new KandyHarness.Result();
        // The wait ends only once the pull has answered and B's two direct messages and the group
        // message have all reached the listener.
        events.pullPendingEvents(pulled);
        KandyHarness.await("pending", () -> pulled.done && heard.count(one) > 0 && heard.count(two) > 0 && heard.count(inGroup) > 0);
        // Pending events arrive as live messages, not as history.
        assertFalse(heard.await(one).isHistoryEvent());
        KandyHarness.Result marked = new KandyHarness.Result();
        // Marks received everything the listener heard since it was cleared.
        Kandy.getServices().getChatService().markAsReceived(new ArrayList<>(heard.received), marked);
        KandyHarness.await("marked", () -> marked.done);
        assertEquals(null, marked.error);
        // B's pending chatRemoteAck events, read over its REST session, show what marking received
        // sent back.
        assertTrue(b.pending("chatRemoteAck").size() == 2);
    }

    /** The texts of the history events the chat listener heard. */
    private Set<String> history() {
        // Skips pending messages so history stages count only what a history pull delivered.
        Set<String> s = new HashSet<>();
        for (IKandyMessage m : heard.received) if (m.isHistoryEvent()) s.add(m.getMediaItem().getMessage());
        return s;
    }

    /**
     * The plain callback stores summary and list; the paged one records hasMore and delegates.
     * Neither sets done, so waiters poll for list or error instead.
     */
    static class Conversations extends KandyHarness.Result implements KandyAllConversationsListener, KandyAllConverstionWithMessagesListener {
        volatile IKandySumOfConversation sum;
        volatile ArrayList<IKandyConversation> list;
        volatile boolean hasMore;

        @Override public void onResponseSucceded(IKandySumOfConversation s, ArrayList<IKandyConversation> l) { sum = s; list = l; }
        @Override public void onResponseSucceded(boolean more, IKandySumOfConversation s, ArrayList<IKandyConversation> l) { hasMore = more; onResponseSucceded(s, l); }
    }

    /**
     * The success callback carries only hasMore and sets done; the messages themselves go to the
     * chat listener.
     */
    static class History extends KandyHarness.Result implements KandyPullHistoryEventsListner {
        volatile boolean hasMore;

        @Override public void onResponseSucceded(boolean more) { hasMore = more; done = true; }
    }
}
