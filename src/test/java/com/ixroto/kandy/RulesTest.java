/*
 * Checks the request, response and event rules the job tests rely on, each against a fresh
 * KandyHarness started before and stopped after every test. One test runs a local HTTP server that
 * records each request's raw path and query and picks its reply from the last path segment: a
 * number becomes the HTTP status, "fails" returns an error envelope, and anything else returns a
 * success envelope. The get helper turns HttpExecutor's callbacks into one comparable string. The
 * other tests give MessageParser raw frames and the push service crafted intents, and check which
 * become events and which are refused.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.chat.media.BaseEvent;
import com.ixroto.kandy.chat.media.EventType;
import com.ixroto.kandy.core.services.common.UrlBuilder;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.response.BaseRequest;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.socket.MessageParser;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Rules the jobs rest on: request URL and query, the response envelope and its error codes, event parsing. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Harness for the current test; its events list collects the global events the SDK raises,
     * checked after the error status codes.
     */
    private KandyHarness h;

    @Before
    public void setUp() throws Exception {
        h = KandyHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** Sends a GET through HttpExecutor and waits for its outcome: "ok {result}" or "failed code message". */
    private static String get(String base, String path, QueryParams params) {
        // Copy-on-write because the callback may fire off the test thread while await polls the
        // list from the test thread.
        List<String> out = new CopyOnWriteArrayList<>();
        // One of the two overrides is expected per request; only the first recorded outcome is
        // returned, so a later second callback would not change the result.
        HttpExecutor.get(base, path, params, null, new BaseRequest(null) {
            @Override public void parseResponse(JSONObject result) { out.add("ok " + result); }
            @Override public void onFailure(int code, String message) { out.add("failed " + code + " " + message); }
        });
        // Blocks until an outcome arrives; if none comes, the harness fails with the label naming
        // the path.
        KandyHarness.await("answer to " + path, () -> !out.isEmpty());
        return out.get(0);
    }

    @Test
    public void requestsCarryTheKeyAndTheEnvelopeDecidesTheOutcome() throws Exception {
        // Raw path and raw query of every request that reaches the server, in order; the raw forms
        // keep the percent-encoding so the regex can check it.
        List<String> seen = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            seen.add(x.getRequestURI().getRawPath() + "?" + x.getRequestURI().getRawQuery());
            // Everything up to the last slash is stripped: "v1.2/419" gives "419", sent as HTTP
            // 419 with a success body, while "v1.2/fails" gets HTTP 200 and the status-7 envelope.
            String last = x.getRequestURI().getPath().replaceAll(".*/", "");
            int http = last.matches("\\d+") ? Integer.parseInt(last) : 200;
            // On HTTP 200 the envelope's status decides the outcome: 0 hands result to
            // parseResponse, and 7 becomes onFailure(7, "bad").
            byte[] body = (last.equals("fails") ? "{\"status\":7,\"message\":\"bad\"}" : "{\"status\":0,\"result\":{\"n\":1}}")
                    .getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(http, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            String path = new UrlBuilder().appendVersion().appendUsers().appendCalls().appendAck().build();
            // The regex below shows the query order: key first, then q with the space form-encoded
            // as + and the ampersand as %26, then client_timestamp added last.
            QueryParams params = RequestFactory.createParams("tok");
            params.add("q", "a b&c");
            assertEquals("ok {\"n\":1}", get(base, path, params));
            assertTrue(seen.get(0), seen.get(0).matches("/v1\\.2/users/calls/ack\\?key=tok&q=a\\+b%26c&client_timestamp=\\d+"));

            assertEquals("failed 7 bad", get(base, "v1.2/fails", RequestFactory.createParams("tok")));
            // With a null token the request never reaches the server, so seen stays at two
            // entries, and it fails locally with 510.
            assertEquals("failed 510 invalid access token", get(base, "v1.2/nokey", RequestFactory.createParams(null)));
            assertEquals(2, seen.size());

            // Cleared so that only the events raised by the three status codes below are compared.
            h.events.list.clear();
            // Each of 403, 419 and 426 fails with the HTTP status as its code even though the body
            // reports success, and each raises one global event, in the order invalidUser,
            // sessionExpired, sdkNotSupported.
            for (int code : new int[] {403, 419, 426}) {
                assertTrue(get(base, "v1.2/" + code, RequestFactory.createParams("tok")).startsWith("failed " + code));
            }
            assertEquals(List.of("invalidUser", "sessionExpired", "sdkNotSupported"), h.events.list);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void websocketFramesBecomeEvents() {
        // A pong frame parses to a list whose first event is PONG.
        assertEquals(EventType.PONG, MessageParser.parse("{\"message_type\":\"pong\"}").get(0).getEventType());
        // A notification with pushType "0" wraps the chat message; the parser maps messageType
        // "chat" to CHAT_MESSAGE and keeps its UUID and destination.
        ArrayList<IKandyEvent> chat = MessageParser.parse("{\"message_type\":\"notification\",\"pushType\":\"0\",\"message\":"
                + "{\"UUID\":\"5f1c2b7e-0000-4000-8000-000000000001\",\"messageType\":\"chat\",\"timestamp\":5,"
                + "\"destination\":\"ann@lorvonia.test\",\"sender\":{\"full_user_id\":\"bob@lorvonia.test\"},"
                + "\"contentType\":\"text\",\"message\":{\"text\":\"hi\"}}}");
        assertEquals(EventType.CHAT_MESSAGE, chat.get(0).getEventType());
        assertEquals("5f1c2b7e-0000-4000-8000-000000000001", chat.get(0).getUUID().toString());
        assertEquals("ann@lorvonia.test", ((BaseEvent) chat.get(0)).getDestinationUser());
        // A well-formed notification with an unrecognised messageType yields an UNKNOWN event, not
        // null; only malformed frames give null.
        assertEquals(EventType.FETCH_PENDING_MESSAGES, MessageParser.parse("{\"message_type\":\"notification\",\"pushType\":\"0\","
                + "\"message\":{\"UUID\":\"5f1c2b7e-0000-4000-8000-000000000002\",\"messageType\":\"goFetch\"}}").get(0).getEventType());
        assertEquals(EventType.UNKNOWN, MessageParser.parse("{\"message_type\":\"notification\",\"pushType\":\"0\","
                + "\"message\":{\"UUID\":\"5f1c2b7e-0000-4000-8000-000000000003\",\"messageType\":\"later\"}}").get(0).getEventType());
        // Not from the server: no UUID, no pushType, no message_type, not JSON.
        assertNull(MessageParser.parse("{\"message_type\":\"notification\",\"pushType\":\"0\",\"message\":{\"messageType\":\"chat\"}}"));
        assertNull(MessageParser.parse("{\"message_type\":\"notification\",\"message\":{\"UUID\":\"x\"}}"));
        assertNull(MessageParser.parse("{\"type\":\"pong\"}"));
        assertNull(MessageParser.parse("pong"));
    }

    @Test
    public void pushIntentsNotFromTheServerAreRefused() {
        // An intent without a message extra, or with one that is not JSON, is refused with 511;
        // JSON lacking a server notification's fields is refused with 1005.
        assertEquals(511, push(new Intent().putExtra("other", "x")));
        assertEquals(511, push(new Intent().putExtra("message", "not json")));
        assertEquals(1005, push(new Intent().putExtra("message", "{\"messageType\":\"chat\"}")));
    }

    private static int push(Intent intent) {
        // Result records the code and the done flag; await polls until handlePushNotification
        // reports.
        KandyHarness.Result r = new KandyHarness.Result();
        Kandy.getServices().getPushService().handlePushNotification(RuntimeEnvironment.getApplication(), intent, r);
        KandyHarness.await("refusal", () -> r.done);
        return r.code;
    }
}
