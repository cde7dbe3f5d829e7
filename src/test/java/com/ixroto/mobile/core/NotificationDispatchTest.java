/*
 * Checks under Robolectric that NotificationEngine parses each incoming JSON message and hands it
 * only to the MessageReceivers subscribed to its event type's topic. One receiver per topic
 * records what it gets in its own list. The test subscribes them all, feeds text straight into
 * onMessageReceived, then checks each list's contents and size. The receivers are unsubscribed in
 * finally, so they do not linger after a failed assertion.
 */
package com.ixroto.mobile.core;

import static org.junit.Assert.assertEquals;

import com.ixroto.mobile.MobileHarness;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The notification engine hands each message, parsed, to the receivers of its event type's topic only. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDispatchTest {

    @Test
    public void messagesReachTheReceiversOfTheirTopic() throws Exception {
        // The test waits until the notification service binder is set before it feeds any message
        // in.
        MobileHarness.serviceProviderBehindCheck();
        MobileHarness.await("notification service", () -> NotificationEngine.notificationServiceBinder != null);
        Map<String, List<NotificationData>> received = new HashMap<>();
        List<MessageReceiver> receivers = new ArrayList<>();
        for (String topic : new String[] {"spidr_call", "spidr_im", "spidr_presence", "application"}) {
            received.put(topic, new ArrayList<>());
            // topic is captured per loop pass, so each receiver adds only to its own topic's list.
            receivers.add(new MessageReceiver(topic) {
                @Override
                public void handleNotification(NotificationData data) {
                    received.get(topic).add(data);
                }
            });
        }
        receivers.forEach(MessageReceiver::subscribe);
        try {
            NotificationEngine engine = NotificationEngine.getInstance();
            // sessionFail, IMResponse, presenceListener and comesForeGround are expected on
            // spidr_call, spidr_im, spidr_presence and application, and noSuchEvent should reach
            // no one. Every message carries the sessionParams and presenceEventData fields that
            // the checks below read.
            for (String type : new String[] {"sessionFail", "IMResponse", "presenceListener", "comesForeGround", "noSuchEvent"}) {
                engine.onMessageReceived("{\"notificationMessage\":{\"eventType\":\"" + type + "\",\"statusCode\":\"0\","
                        + "\"presenceEvent\":\"started\",\"sessionParams\":{\"sessionData\":\"unknown-call\"},\"presenceEventData\":[{\"eventKey\":\"x\"}]}}");
            }
            // A second IM message, making two on spidr_im, whose list mixes a string with an
            // object.
            engine.onMessageReceived("{\"notificationMessage\":{\"eventType\":\"IM\",\"list\":[\"a plain string\",{\"k\":1}]}}");
            // Text that is not JSON must be dropped without throwing and without reaching any
            // receiver.
            engine.onMessageReceived("not json");

            assertEquals("sessionFail", received.get("spidr_call").get(0).getDataString("eventType"));
            assertEquals("unknown-call", received.get("spidr_call").get(0).getSubDataString("sessionParams", "sessionData"));
            assertEquals("IMResponse", received.get("spidr_im").get(0).getDataString("eventType"));
            // Array elements: strings stay strings, objects become maps.
            assertEquals(List.of("a plain string", Map.of("k", 1)), received.get("spidr_im").get(1).getData("list"));
            NotificationData presence = received.get("spidr_presence").get(0);
            // presenceEventData arrives as a list of maps, so the unchecked cast reads eventKey
            // from its first element.
            assertEquals("x", ((List<Map<?, ?>>) presence.getData("presenceEventData")).get(0).get("eventKey"));
            assertEquals("comesForeGround", received.get("application").get(0).getDataString("eventType"));
            assertEquals(2, received.get("spidr_im").size());
            for (String topic : new String[] {"spidr_call", "spidr_presence", "application"}) {
                assertEquals(1, received.get(topic).size()); // nothing for the unknown type or the non-JSON text
            }
        } finally {
            receivers.forEach(MessageReceiver::unsubscribe);
        }
    }
}
