/*
 * Fixed table that maps notification event types to topic names, built once inside a singleton
 * created on first use. NotificationEngine.onMessageReceived and NetworkWatcher look up the topic
 * here before calling Publisher. An event type with no entry has no topic.
 */
package com.ixroto.mobile.core.NotificationEngine;

import java.util.HashMap;

public class TopicMapper
{
	private static TopicMapper instance;
	private HashMap<String, String> eventTypeList;
	
	/**
	 * Several event types share one topic. For example, "ringing" and "callEnd" both reach
	 * "spidr_call" subscribers, who must read eventType to tell them apart.
	 */
	private TopicMapper()
	{
		eventTypeList = new HashMap<String, String>();
	
		addEventTypeToTopicList("call", "spidr_call");
		addEventTypeToTopicList("respondCallUpdate", "spidr_call");
        addEventTypeToTopicList("startCallUpdate", "spidr_call");
		addEventTypeToTopicList("callCancel", "spidr_call");
        addEventTypeToTopicList("callEnd", "spidr_call");
        addEventTypeToTopicList("ringing", "spidr_call");
		addEventTypeToTopicList("sessionComplete", "spidr_call");
		addEventTypeToTopicList("sessionProgress", "spidr_call");
		addEventTypeToTopicList("sessionFail", "spidr_call");
		// NotificationEngine.onConnected sends this event, so call subscribers also hear about
		// each new connection.
		addEventTypeToTopicList("activeNetworkChanged", "spidr_call");

		addEventTypeToTopicList("IM", "spidr_im");
		addEventTypeToTopicList("IMResponse", "spidr_im");

		addEventTypeToTopicList("presenceWatcher", "spidr_presence");
		addEventTypeToTopicList("presenceListener", "spidr_presence");

		addEventTypeToTopicList("registerAnonym", "registration");
		addEventTypeToTopicList("unregisterAnonym", "registration");
		
		addEventTypeToTopicList("enteredBackGround", "application");
		addEventTypeToTopicList("comesForeGround", "application");
        addEventTypeToTopicList("notificationServiceStarted", "application");

		addEventTypeToTopicList("registerFailure", "spidr_call");
		addEventTypeToTopicList("registerSuccess", "spidr_call");
		addEventTypeToTopicList("unregisterFailure", "spidr_call");
		addEventTypeToTopicList("unregisterSuccess", "spidr_call");
		addEventTypeToTopicList("connectorResult", "registration");
		// Connection events from the engine and the NetworkWatcher events on the next line both
		// reach "registration" subscribers.
		addEventTypeToTopicList("webSocketEvent", "registration");
		addEventTypeToTopicList("internetConnectionEvent", "registration");
		addEventTypeToTopicList("renewalServiceBinder", "registration");
		addEventTypeToTopicList("gone", "registration");
		
		addEventTypeToTopicList("spidrPushMessage", "spidr_push_notification");
	}

	private void addEventTypeToTopicList(String eventType,String topicName)
	{
		// A repeated eventType replaces the earlier topic, so the last call wins.
		eventTypeList.put(eventType, topicName);
	}
	
	public static TopicMapper getInstance()
	{
		if (null == instance)
		{
			instance = new TopicMapper();
		}
		return instance;
	}
	
	public String getTopicNameForEventType(String eventType)
	{
		// Returns null for an unknown or null eventType, because HashMap allows a lookup with a
		// null key.
		return eventTypeList.get(eventType);
	}
}
