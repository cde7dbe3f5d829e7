/*
 * Plays a second user of the CallServer. The constructor builds a basic Authorization header from
 * the user and password. subscribe posts a subscription over REST and opens a WebSocket to the
 * notificationChannel path given in the reply, and each message on it is queued. next drains that
 * queue for one event type while idling the main looper, and request sends any REST call under
 * /rest/version/1/user/<user>/. subscribe must come before next, since only the channel fills the
 * queue, and close shuts the channel.
 */
package com.ixroto.mobile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.callserver.CallServer;

/**
 * The other party of a job: a second user of the stand-in call server, driven by the test over the
 * server's REST requests and notification channel (the package under test holds one user per process).
 */
public final class TestPeer {

    private final CallServer server;
    private final String user;
    private final String authorization;
    /**
     * Unbounded and filled from the WebSocket client's thread. next throws away entries of other
     * event types, so they are gone for later calls.
     */
    private final BlockingQueue<JsonObject> notifications = new LinkedBlockingQueue<>();
    /**
     * Stays null until subscribe, which is why close checks for it.
     */
    private WebSocketClient channel;

    public TestPeer(CallServer server, String user, String password) {
        this.server = server;
        this.user = user;
        // The header is the word "basic" followed by the Base64 of user:password in UTF-8. For bob
        // and pw, the encoded text is bob:pw.
        this.authorization = "basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** Subscribes for every service and opens the notification channel. */
    public TestPeer subscribe() throws Exception {
        JsonObject reply = request("POST", "subscription", "{\"subscribeRequest\":{\"expires\":3600,"
                + "\"service\":[\"call\",\"IM\",\"Presence\"],\"notificationType\":\"WebSocket\"}}");
        // The path is read from subscribeResponse.subscriptionParams.notificationChannel and
        // appended right after the port, so it must begin with a slash.
        String path = reply.getAsJsonObject("subscribeResponse").getAsJsonObject("subscriptionParams")
                .get("notificationChannel").getAsString();
        channel = new WebSocketClient(new URI("ws://127.0.0.1:" + server.webSocketPort() + path)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) {
                // Only the inner notificationMessage object is queued, and its eventType is what
                // next matches on.
                notifications.add(JsonParser.parseString(message).getAsJsonObject().getAsJsonObject("notificationMessage"));
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        // Waits up to five seconds for the socket to open before subscribe returns.
        channel.connectBlocking(5, TimeUnit.SECONDS);
        return this;
    }

    /** Waits for the next notification of the given event type, skipping others. */
    public JsonObject next(String eventType) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Polls for 10 ms at a time, so the looper below is idled about every 10 ms even when
            // nothing arrives.
            JsonObject n = notifications.poll(10, TimeUnit.MILLISECONDS);
            // Idling lets the package's main-thread work run while bob waits, such as ann's side
            // of a call.
            shadowOf(Looper.getMainLooper()).idle(); // the device's main-thread work goes on meanwhile
            if (n != null && eventType.equals(n.get("eventType").getAsString())) {
                return n;
            }
        }
        // assertNotNull with null always fails with this message. The return below only satisfies
        // the compiler.
        assertNotNull("no " + eventType + " notification for " + user, null);
        return null;
    }

    /** Sends a REST request under this user's base path and returns the parsed reply. */
    public JsonObject request(String method, String path, String body) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.restPort() + "/rest/version/1/user/" + user + "/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", authorization);
        connection.setRequestProperty("Content-Type", "application/json");
        // With a null body, nothing is written and no output stream is opened.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and above, the error stream is read, so failure replies are also parsed
        // and must be JSON objects too.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return JsonParser.parseString(bytes.toString(StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void close() throws InterruptedException {
        if (channel != null) {
            // closeBlocking waits until the close handshake finishes, so the server has seen bob
            // leave before tearDown stops it.
            channel.closeBlocking();
        }
    }
}
