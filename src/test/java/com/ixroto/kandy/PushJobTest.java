/*
 * Checks the push service with user A logged in. Enabling push stores the registration token for
 * A's SDK device on the SDK server, and disabling clears it. handlePushNotification takes a chat
 * event from an Intent and passes it to the chat listeners. The device id is read from KandyCore's
 * registry, so the test can ask the server which token it holds for that device. The test logs out
 * at the end; stop in tearDown logs out again only if the state is not DISCONNECTED.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.core.KandyCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Push enable and disable reach the server; a pushed chat event reaches the chat listener. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private KandyHarness h;

    @Before
    public void setUp() throws Exception {
        h = KandyHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void enableDisableAndHandleAPushedChat() throws Exception {
        h.login("ann@lorvonia.test");
        // The device id exists only after login, so it is read here.
        String device = KandyCore.getInstance().getRegistry().getDevice().getKandyDeviceId();
        KandyHarness.Result enabled = new KandyHarness.Result();
        Kandy.getServices().getPushService().enablePushNotification("reg-ann-1", enabled);
        KandyHarness.await("enabled", () -> enabled.done);
        assertNull(enabled.error);
        assertEquals("reg-ann-1", h.sdkServer.pushToken(device));

        // Records the UUIDs of the chats the listener receives.
        List<String> chats = new CopyOnWriteArrayList<>();
        KandyChatServiceNotificationListener chatListener = new KandyChatServiceNotificationListener() {
            @Override public void onChatReceived(IKandyMessage m, KandyRecordType t) { chats.add(m.getUUID().toString()); }
            @Override public void onChatDelivered(KandyDeliveryAck a) { }
            @Override public void onChatMediaAutoDownloadProgress(IKandyMessage m, IKandyTransferProgress p) { }
            @Override public void onChatMediaAutoDownloadSucceded(IKandyMessage m, Uri u) { }
            @Override public void onChatMediaAutoDownloadFailed(IKandyMessage m, int c, String e) { }
        };
        Kandy.getServices().getChatService().registerNotificationListener(chatListener);
        String uuid = java.util.UUID.randomUUID().toString();
        // The event carries a UUID, type, timestamp, destination, a sender object with
        // full_user_id, contentType and message text.
        JSONObject chat = new JSONObject().put("UUID", uuid).put("messageType", "chat").put("timestamp", System.currentTimeMillis())
                .put("destination", "ann@lorvonia.test").put("sender", new JSONObject().put("full_user_id", "bob@lorvonia.test"))
                .put("contentType", "text").put("message", new JSONObject().put("text", "hello ann"));
        // The event travels as a JSON string in the "message" extra, alongside a "pushType" extra.
        Intent intent = new Intent().putExtra("message", chat.toString()).putExtra("pushType", "2");
        KandyHarness.Result handled = new KandyHarness.Result();
        Kandy.getServices().getPushService().handlePushNotification(RuntimeEnvironment.getApplication(), intent, handled);
        KandyHarness.await("handled", () -> handled.done);
        // The listener is unregistered before the asserts, so a failing assert does not leave it
        // registered.
        Kandy.getServices().getChatService().unregisterNotificationListener(chatListener);
        assertNull(handled.error);
        // Comparing with a one-element list fails on a missing chat and on a duplicate delivery
        // alike.
        assertEquals(List.of(uuid), chats);
        // An event of a type the SDK does not know is only marked received; the push is still handled.
        JSONObject later = new JSONObject().put("UUID", java.util.UUID.randomUUID().toString()).put("messageType", "later");
        KandyHarness.Result skipped = new KandyHarness.Result();
        // This intent carries no pushType extra; handling must still succeed.
        Kandy.getServices().getPushService().handlePushNotification(RuntimeEnvironment.getApplication(),
                new Intent().putExtra("message", later.toString()), skipped);
        KandyHarness.await("unknown event handled", () -> skipped.done);
        assertNull(skipped.error);

        KandyHarness.Result disabled = new KandyHarness.Result();
        Kandy.getServices().getPushService().disablePushNotification(disabled);
        KandyHarness.await("disabled", () -> disabled.done);
        assertNull(disabled.error);
        // Disabling leaves an empty token on the server rather than none.
        assertEquals("", h.sdkServer.pushToken(device));
        h.logout();
    }
}
