/*
 * Keeps one CallMessageReceiver per topic name and builds it on the first request; later requests
 * for that topic get the same object, so every caller shares one receiver.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import java.util.HashMap;

/**
 * Gives the call message receiver of a topic. CallService and CallMeService both ask for the
 * "spidr_call" receiver; they share one, so each call notification is handled once.
 */
public class CallMessageReceiverFactory {

    private static final HashMap<String, CallMessageReceiver> receivers = new HashMap<String, CallMessageReceiver>();

    private CallMessageReceiverFactory() {
    }

    /**
     * Synchronized so that two first requests for one topic cannot each build and store a
     * receiver.
     */
    public static synchronized CallMessageReceiver createCallMessageReceiver(String topicName) {
        CallMessageReceiver receiver = receivers.get(topicName);
        if (receiver == null) {
            receiver = new CallMessageReceiver(topicName);
            receivers.put(topicName, receiver);
        }
        return receiver;
    }
}
