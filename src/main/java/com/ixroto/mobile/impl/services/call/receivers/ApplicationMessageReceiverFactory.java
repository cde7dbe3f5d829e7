/*
 * Caches one ApplicationMessageReceiver per topic name in a static map and builds it on the first
 * request for that topic.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import java.util.HashMap;

/**
 * Gives the application message receiver of a topic. CallService and CallMeService both ask for
 * the "application" receiver; they share one, so each event is handled once.
 */
public class ApplicationMessageReceiverFactory {

    /**
     * Entries are never removed, so a receiver, once built, lives as long as the class is loaded.
     */
    private static final HashMap<String, ApplicationMessageReceiver> receivers = new HashMap<String, ApplicationMessageReceiver>();

    private ApplicationMessageReceiverFactory() {
    }

    /**
     * Synchronized so that two services asking at the same moment get the same receiver rather
     * than two.
     */
    public static synchronized ApplicationMessageReceiver createApplicationMessageReceiver(String topicName) {
        ApplicationMessageReceiver receiver = receivers.get(topicName);
        if (receiver == null) {
            receiver = new ApplicationMessageReceiver(topicName);
            receivers.put(topicName, receiver);
        }
        return receiver;
    }
}
