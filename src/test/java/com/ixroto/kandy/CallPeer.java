package com.ixroto.kandy;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixroto.mobile.MobileHarness;
import com.ixroto.mobile.TestPeer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.callserver.CallServer;

/**
 * The other party of a kandy call job: a user of the call server stand-in that answers call updates
 * (hold, video) as a client would, and whose notifications the test awaits while A's looper runs.
 */
final class CallPeer {
    final TestPeer rest;
    final List<JsonObject> heard = new CopyOnWriteArrayList<>();
    private final WebSocketClient channel;

    CallPeer(CallServer server, String user, String password) throws Exception {
        rest = new TestPeer(server, user, password);
        JsonObject reply = rest.request("POST", "subscription", "{\"subscribeRequest\":{\"expires\":3600,"
                + "\"service\":[\"call\"],\"notificationType\":\"WebSocket\"}}");
        String path = reply.getAsJsonObject("subscribeResponse").getAsJsonObject("subscriptionParams")
                .get("notificationChannel").getAsString();
        channel = new WebSocketClient(new URI("ws://127.0.0.1:" + server.webSocketPort() + path)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) {
                JsonObject n = JsonParser.parseString(message).getAsJsonObject().getAsJsonObject("notificationMessage");
                heard.add(n);
                if ("startCallUpdate".equals(n.get("eventType").getAsString())) {
                    String sdp = sdp(n).replace("a=sendonly", "a=\u0000").replace("a=recvonly", "a=sendonly").replace("a=\u0000", "a=recvonly");
                    control("PUT", session(n), "respondCallUpdate\",\"statusCode\":\"0\",\"sdp\":" + new JsonPrimitive(sdp));
                }
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        channel.connectBlocking(5, TimeUnit.SECONDS);
    }

    static String sdp(JsonObject n) {
        return n.getAsJsonObject("sessionParams").get("sdp").getAsString();
    }

    static String session(JsonObject n) {
        return n.getAsJsonObject("sessionParams").get("sessionData").getAsString();
    }

    /** A callControl request on a call session: type (and further fields) as raw JSON text after "type":". */
    JsonObject control(String method, String leg, String type) {
        try {
            return rest.request(method, "callControl" + (leg == null ? "" : "/callSessions/" + leg),
                    type == null ? null : "{\"callControlRequest\":{\"type\":\"" + type + "}}");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits, running A's main looper, for the first notification of this type not yet taken. */
    JsonObject await(String eventType) {
        JsonObject[] found = new JsonObject[1];
        MobileHarness.await(eventType + " at the peer", () -> {
            for (JsonObject n : heard) {
                if (eventType.equals(n.get("eventType").getAsString()) && heard.remove(n)) {
                    found[0] = n;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Answers an offered call with the offer's own media. */
    void answer(JsonObject call) {
        control("PUT", session(call), "callAnswer\",\"sdp\":" + new JsonPrimitive(sdp(call)));
    }

    void close() throws InterruptedException {
        channel.closeBlocking();
    }
}
