/*
 * Drives the chat and cloud storage services end to end under Robolectric. Side A works through
 * the SDK service objects, while B, logged into the same harness server, sends, uploads, marks
 * messages and reads its queues directly. Each test gets a fresh harness, peer and registered
 * listener, and teardown unregisters the listener before stopping the harness. Asynchronous
 * results land in the small listener classes at the bottom, whose fields are volatile.
 * KandyHarness.await polls a condition on those fields until it holds, and Chats records what A
 * hears so a test can wait for a message by its UUID.
 */
package com.ixroto.kandy;

import static com.ixroto.kandy.KandyPeer.A;
import static com.ixroto.kandy.KandyPeer.B;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.net.Uri;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.*;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.storage.IKandyCloudStorageService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Chat between A (the SDK) and B (a peer over the SDK server stand-in). */
@RunWith(RobolectricTestRunner.class)
public class KandyChatJobTest {
    /**
     * Owns the server that B logs into; it is stopped after every test.
     */
    private KandyHarness h;
    private KandyPeer b;
    private IKandyChatService chat;
    /**
     * JUnit builds a new test instance per test, so this listener starts each test with empty
     * collections.
     */
    private final Chats heard = new Chats();

    @Before
    public void setUp() throws Exception {
        // A's side must start first, because B's login needs the server this call creates.
        h = KandyPeer.startAsAnn();
        b = KandyPeer.login(h.sdkServer, B);
        chat = Kandy.getServices().getChatService();
        // Registered before any test step, so messages pushed over the socket are captured from
        // the start.
        chat.registerNotificationListener(heard);
    }

    @After
    public void tearDown() {
        chat.unregisterNotificationListener(heard);
        h.stop();
    }

    @Test
    public void aSendsEachKindOfMessageAndBGetsTheContent() throws Exception {
        Location where = new Location("gps");
        where.setLatitude(32.08);
        where.setLongitude(34.78);
        Map<String, String> custom = new HashMap<>();
        custom.put("order", "42");
        File png = KandyPeer.file("out/pic.png", 40), mp3 = KandyPeer.file("out/a.mp3", 3000),
                mp4 = KandyPeer.file("out/v.mp4", 5000), txt = KandyPeer.file("out/f.txt", 7000),
                vcf = KandyPeer.file("out/c.vcf", 200);
        IKandyMediaItem[] items = {KandyMessageBuilder.createText("hello"), KandyMessageBuilder.createLocation("here", where),
                KandyMessageBuilder.createContact("card", Uri.fromFile(vcf)), KandyMessageBuilder.createCustom(custom, "title", "application/x-order"),
                KandyMessageBuilder.createImage("pic", Uri.fromFile(png)), KandyMessageBuilder.createAudio("song", Uri.fromFile(mp3)),
                KandyMessageBuilder.createVideo("clip", Uri.fromFile(mp4)), KandyMessageBuilder.createFile("doc", Uri.fromFile(txt))};
        for (IKandyMediaItem item : items) {
            Upload r = new Upload();
            chat.sendChat(new KandyChatMessage(new KandyRecord(B), item), r);
            // Each send is awaited before the next, so B's pending list holds the items in this
            // order, and the index checks below rely on that order.
            KandyHarness.await("send " + item.getMediaItemType(), () -> r.done);
            assertEquals(null, r.error);
            // Only items that are IKandyFileItem must report an upload progress of 100. For the
            // others, last must never reach 100.
            assertEquals(item instanceof IKandyFileItem, r.last == 100);
        }
        List<JSONObject> got = b.pending("chat");
        // One pending chat is expected for each item sent.
        assertEquals(8, got.size());
        String[] types = {"text", "location", "contact", "custom", "image", "audio", "video", "file"};
        for (int i = 0; i < 8; i++) {
            assertEquals(types[i], got.get(i).getString("contentType"));
            assertEquals(A, got.get(i).getJSONObject("sender").getString("full_user_id"));
        }
        assertEquals("hello", got.get(0).getJSONObject("message").getString("text"));
        assertEquals(34.78, got.get(1).getJSONObject("message").getDouble("location_longitude"), 1e-9);
        assertEquals("42", got.get(3).getJSONObject("message").getJSONObject("user_defined").getString("order"));
        // files and at are parallel arrays: files[i] is the upload behind got.get(at[i]). For
        // example, vcf is at index 2 (contact) and png is at 4 (image).
        File[] files = {vcf, png, mp3, mp4, txt};
        int[] at = {2, 4, 5, 6, 7};
        for (int i = 0; i < files.length; i++) {
            String uuid = got.get(at[i]).getJSONObject("message").getString("content_uuid");
            // false asks for the stored content itself; the call below passes true to get the
            // thumbnail instead.
            assertArrayEquals(Files.readAllBytes(files[i].toPath()), b.content(uuid, false));
        }
        // The thumbnail bytes are written to a file next to the png so KandyPeer.isThumbnail can
        // inspect them.
        File thumb = new File(png.getParent(), "thumb");
        Files.write(thumb.toPath(), b.content(got.get(4).getJSONObject("message").getString("content_uuid"), true));
        assertTrue(KandyPeer.isThumbnail(thumb));

        // Checked errors: no message, a message without content, an SMS that is not text.
        KandyHarness.Result none = new KandyHarness.Result(), empty = new KandyHarness.Result(), sms = new KandyHarness.Result();
        // These results are not awaited, so their codes are expected to be set by the time each
        // call returns.
        chat.sendChat(null, none);
        chat.sendChat(new KandyChatMessage(new KandyRecord(B), (IKandyMediaItem) null), empty);
        KandySMSMessage notText = new KandySMSMessage("15550100002", "A", "x");
        notText.setMediaItem(items[1]);
        chat.sendSMS(notText, sms);
        assertEquals(511, none.code);
        assertEquals(511, empty.code);
        assertEquals(40000, sms.code);
        // B's pending list is read again and must still hold eight, so none of the rejected sends
        // reached B.
        assertTrue(b.pending("chat").size() == 8);
    }

    @Test
    public void smsReachesTheNumbersUserOrIsSent() throws Exception {
        KandyHarness.Result toB = new KandyHarness.Result(), out = new KandyHarness.Result();
        chat.sendSMS(new KandySMSMessage("+1 555 010 0002", "Ann", "call me"), toB);
        chat.sendSMS(new KandySMSMessage("15559999999", "Ann", "hi there"), out);
        // Both sends run at once; the condition waits for both results.
        KandyHarness.await("sms", () -> toB.done && out.done);
        assertEquals(null, toB.error);
        assertEquals(null, out.error);
        List<JSONObject> got = b.pending("chat");
        assertEquals(1, got.size());
        assertEquals("call me", got.get(0).getJSONObject("message").getString("text"));
        // Only the second message is expected in the server's outgoing SMS list.
        assertEquals(1, h.sdkServer.sentSms().size());
        assertTrue(h.sdkServer.sentSms().get(0).contains("hi there"));
    }

    @Test
    public void bsMessagesReachAOverSocketAndPullAndAreAckedBothWays() throws Exception {
        // send returns the message UUID, which is then used to look the message up in heard.
        String uuid = b.send(A, false, "text", KandyPeer.text("hi ann"));
        IKandyMessage m = heard.await(uuid);
        assertEquals(B, m.getSender().getUri());
        assertEquals("hi ann", m.getMediaItem().getMessage());
        assertTrue(m.isIncoming());

        // Not yet marked received, so a pull brings it again; once marked, B gets the ack and a pull brings nothing.
        KandyHarness.Result pulled = new KandyHarness.Result(), marked = new KandyHarness.Result(), again = new KandyHarness.Result();
        // The count already includes the copy pushed over the socket, so the pull must raise it,
        // for example from 1 to 2.
        int before = heard.count(uuid);
        chat.pullEvents(pulled);
        KandyHarness.await("pull", () -> pulled.done && heard.count(uuid) > before);
        chat.markAsReceived(m, marked);
        KandyHarness.await("mark", () -> marked.done);
        assertEquals(null, marked.error);
        // Marking must give B exactly one chatRemoteAck, naming the same message UUID.
        List<JSONObject> acks = b.pending("chatRemoteAck");
        assertEquals(1, acks.size());
        assertEquals(uuid, acks.get(0).getString("message_UUID"));
        int after = heard.count(uuid);
        chat.pullEvents(again);
        KandyHarness.await("pull again", () -> again.done);
        // After the mark, a second pull must not deliver the message again, so the count stays
        // where it was.
        assertEquals(after, heard.count(uuid));

        // A's message marked received by B: A hears the delivery ack.
        KandyHarness.Result sent = new KandyHarness.Result();
        chat.sendChat(new KandyChatMessage(new KandyRecord(B), "got it"), sent);
        KandyHarness.await("send", () -> sent.done);
        // B marks A's message as received, and that mark must reach A through onChatDelivered.
        b.received(b.pending("chat"));
        KandyHarness.await("ack", () -> heard.acks.size() >= 1);

        KandyHarness.Result noEvents = new KandyHarness.Result();
        // An empty list is rejected with code 400, which is read without awaiting.
        chat.markAsReceived(new ArrayList<>(), noEvents);
        assertEquals(400, noEvents.code);
    }

    @Test
    public void mediaFromBIsDownloadedByPolicyAndOnDemandAndCanBeCancelled() throws Exception {
        File root = new File(android.os.Environment.getExternalStorageDirectory(), "in");
        // Every path asserted below is built as root/<sender>/<media type>/..., for example
        // root/B/image/pic.png.
        chat.getSettings().setDownloadMediaPath(root);
        byte[] image = Files.readAllBytes(KandyPeer.file("src/pic.png", 64).toPath());
        byte[] big = Files.readAllBytes(KandyPeer.file("src/big.txt", 200_000).toPath());
        JSONObject pic = new JSONObject().put("mimeType", "image/png").put("content_uuid", b.upload(image, "image/png"))
                .put("file_extension", "png").put("content_name", "pic.png").put("file_length_bytes", image.length);

        // The default policy (Wi-Fi) refuses the automatic download on the mobile network; the thumbnail still comes.
        IKandyMessage picture = heard.await(b.send(A, false, "image", pic));
        KandyHarness.await("policy", () -> heard.failed.size() >= 1);
        IKandyFileItem item = (IKandyFileItem) picture.getMediaItem();
        File thumb = new File(item.getLocalThumbnailUri().getPath());
        assertTrue(thumb.getPath().startsWith(new File(root, B + "/image/thumbnail").getPath()));
        assertTrue(KandyPeer.isThumbnail(thumb));

        // On demand: the media with progress, and a thumbnail of the size asked.
        Progress full = new Progress();
        chat.downloadMedia(picture, full);
        KandyHarness.await("download", () -> full.uri != null || full.error != null);
        // The on-demand download must match the uploaded bytes, report progress of 100 and be
        // named after content_name.
        assertArrayEquals(image, Files.readAllBytes(new File(full.uri.getPath()).toPath()));
        assertEquals(100, full.last);
        assertEquals(new File(root, B + "/image/pic.png").getPath(), full.uri.getPath());
        Progress small = new Progress();
        // The thumbnail is deleted first, so a nonzero length afterwards shows the thumbnail
        // download rewrote the same path.
        thumb.delete();
        chat.downloadMediaThumbnail(picture, KandyThumbnailSize.MEDIUM, small);
        KandyHarness.await("thumbnail", () -> small.uri != null || small.error != null);
        assertTrue(thumb.length() > 0);

        // With the policy widened the file comes by itself.
        chat.getSettings().setAutoDownloadMediaConnectionType(ConnectionType.ALL);
        String bigUuid = b.send(A, false, "file", new JSONObject().put("mimeType", "text/plain").put("content_uuid", b.upload(big, "text/plain"))
                .put("file_extension", "txt").put("content_name", "big.txt"));
        // The auto-download is seen through onChatMediaAutoDownloadSucceded, which Chats keys by
        // message UUID.
        KandyHarness.await("auto download", () -> heard.downloaded.containsKey(bigUuid));
        File bigFile = new File(heard.downloaded.get(bigUuid).getPath());
        assertArrayEquals(big, Files.readAllBytes(bigFile.toPath()));

        // A transfer cancelled while it runs: the cancel succeeds, the download fails as cancelled and leaves no file.
        IKandyMessage bigMessage = heard.await(bigUuid);
        KandyHarness.Result marked = new KandyHarness.Result();
        chat.markAsReceived(new ArrayList<>(List.of(picture, bigMessage)), marked);
        KandyHarness.await("marked", () -> marked.done);
        // The auto-downloaded copy is deleted, so the final exists check can only see a file the
        // cancelled download left behind.
        bigFile.delete();
        Progress cancelled = new Progress() {
            @Override public void onProgressUpdate(IKandyTransferProgress p) {
                super.onProgressUpdate(p);
                // The anonymous Progress cancels on the first IN_PROGRESS update. The done check
                // stops further cancel requests once the cancel listener has answered.
                if (p.getState() == KandyTransferState.IN_PROGRESS && !cancel.done) chat.cancelMediaTransfer(bigMessage, cancel);
            }
        };
        chat.downloadMedia(bigMessage, cancelled);
        KandyHarness.await("cancel", () -> cancelled.error != null);
        assertTrue(cancelled.cancel.done && cancelled.cancel.error == null);
        // The interrupted download must fail with 70001. A cancel sent after the transfer has
        // ended fails on the cancel listener with 70000.
        assertEquals(70001, cancelled.code);
        assertFalse(bigFile.exists());
        Progress late = new Progress();
        chat.cancelMediaTransfer(bigMessage, late.cancel);
        assertEquals(70000, late.cancel.code);
    }

    @Test
    public void cloudStorageUploadsDownloadsAndCancels() throws Exception {
        IKandyCloudStorageService storage = Kandy.getServices().geCloudStorageService();
        File png = KandyPeer.file("cloud/pic.png", 50);
        byte[] image = Files.readAllBytes(png.toPath());
        IKandyFileItem item = KandyMessageBuilder.createImage("pic", Uri.fromFile(png));
        Upload up = new Upload();
        storage.uploadMedia(item, up);
        KandyHarness.await("upload", () -> up.done);
        assertEquals(null, up.error);
        assertEquals(100, up.last);
        // The upload sets the item's server UUID, through which B reads back identical bytes.
        assertArrayEquals(image, b.content(item.getServerUUID().toString(), false));

        // Both land on the item's local file: first the thumbnail, then the media over it.
        png.delete();
        Progress thumb = new Progress(), full = new Progress();
        storage.downloadMediaThumbnail(item, KandyThumbnailSize.MEDIUM, thumb);
        KandyHarness.await("thumbnail", () -> thumb.uri != null || thumb.error != null);
        assertTrue(KandyPeer.isThumbnail(png));
        storage.downloadMedia(item, full);
        KandyHarness.await("download", () -> full.uri != null || full.error != null);
        assertArrayEquals(image, Files.readAllBytes(png.toPath()));

        // An upload cancelled while it runs fails, and the server keeps nothing.
        IKandyFileItem big = KandyMessageBuilder.createFile("big", Uri.fromFile(KandyPeer.file("cloud/big.txt", 300_000)));
        // A separate Cancel is used here, because Upload, unlike Progress, carries no cancel
        // listener.
        Cancel cancel = new Cancel();
        Upload cancelled = new Upload() {
            @Override public void onProgressUpdate(IKandyTransferProgress p) {
                super.onProgressUpdate(p);
                // Every progress update asks for a cancel until the cancel listener has answered.
                if (!cancel.done) storage.cancelMediaTransfer(big, cancel);
            }
        };
        storage.uploadMedia(big, cancelled);
        KandyHarness.await("cancelled upload", () -> cancelled.done);
        assertTrue(cancel.done && cancel.error == null);
        assertTrue(cancelled.error != null);
        assertEquals(KandyTransferState.FAILED, big.getTransferProgress().getState());
        // After the cancel, the item's state must be FAILED, and reading its UUID from the server
        // must return an "unknown content" answer rather than stored bytes.
        assertTrue(new String(b.content(big.getServerUUID().toString(), false)).contains("unknown content"));
    }

    /** What A's chat listener heard. */
    static class Chats implements KandyChatServiceNotificationListener {
        final List<IKandyMessage> received = new CopyOnWriteArrayList<>();
        final List<KandyDeliveryAck> acks = new CopyOnWriteArrayList<>();
        final Map<String, Uri> downloaded = new ConcurrentHashMap<>();
        final List<String> failed = new CopyOnWriteArrayList<>();

        @Override public void onChatReceived(IKandyMessage m, KandyRecordType type) { received.add(m); }

        /**
         * Counts every delivery of the UUID, so a copy pushed over the socket and a copy from a
         * pull count separately.
         */
        int count(String uuid) {
            int n = 0;
            for (IKandyMessage m : received) if (m.getUUID().toString().equals(uuid)) n++;
            return n;
        }

        /** The first message heard with this UUID. */
        IKandyMessage await(String uuid) {
            // Blocks until at least one copy has arrived, so the loop below then finds a match.
            KandyHarness.await("message " + uuid, () -> count(uuid) > 0);
            for (IKandyMessage m : received) if (m.getUUID().toString().equals(uuid)) return m;
            return null;
        }
        @Override public void onChatDelivered(KandyDeliveryAck ack) { acks.add(ack); }
        /**
         * Auto-download progress is ignored; only the outcome is recorded.
         */
        @Override public void onChatMediaAutoDownloadProgress(IKandyMessage m, IKandyTransferProgress p) { }
        @Override public void onChatMediaAutoDownloadSucceded(IKandyMessage m, Uri uri) { downloaded.put(m.getUUID().toString(), uri); }
        /**
         * Stores the code and text joined by a space; the tests only check how many entries there
         * are.
         */
        @Override public void onChatMediaAutoDownloadFailed(IKandyMessage m, int code, String err) { failed.add(code + " " + err); }
    }

    /** A send listener that also hears upload progress. */
    static class Upload extends KandyHarness.Result implements KandyUploadProgressListener {
        /**
         * Starts at -1, so a value of 100 proves an update actually arrived.
         */
        volatile int last = -1;

        @Override public void onProgressUpdate(IKandyTransferProgress p) { last = p.getProgress(); }
    }

    /** A download listener, with a cancel listener beside it. */
    static class Progress implements KandyResponseProgressListener {
        /**
         * volatile because the service's callbacks write these fields while await conditions read
         * them on the test thread.
         */
        volatile Uri uri;
        volatile String error;
        volatile int code, last = -1;
        /**
         * Each Progress carries its own Cancel, so the cancelling override and the late cancel can
         * each use one without extra wiring.
         */
        final Cancel cancel = new Cancel();

        @Override public void onProgressUpdate(IKandyTransferProgress p) { last = p.getProgress(); }
        @Override public void onRequestSucceded(Uri u) { uri = u; }
        /**
         * error is non-null only after a failure, which lets await conditions treat it as the end
         * of a failed request.
         */
        @Override public void onRequestFailed(int c, String e) { code = c; error = c + " " + e; }
    }

    /**
     * Sets done on success and on failure alike, so callers check error or code to tell which
     * happened.
     */
    static class Cancel implements KandyResponseCancelListener {
        volatile boolean done;
        volatile String error;
        volatile int code;

        @Override public void onCancelSucceded() { done = true; }
        @Override public void onRequestFailed(int c, String e) { code = c; error = e; done = true; }
    }
}
