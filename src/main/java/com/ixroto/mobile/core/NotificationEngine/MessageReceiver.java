/*
 * Base class for topic subscribers. It stores its topic, and subscribe and unsubscribe register it
 * with the NotificationEngine singleton or remove it.
 */
package com.ixroto.mobile.core.NotificationEngine;

/**
 * Base of the topic receivers. The constructor only keeps the topic name, so a receiver can be
 * built while NotificationEngine itself is being constructed; subscribe and unsubscribe add it to
 * and remove it from the engine's receiver list for that topic. A receiver stands in the list once,
 * however often it subscribes, so each message reaches it once.
 */
public abstract class MessageReceiver implements NotificationEngineInterface
{
	private final String topicName;

	private boolean subscribed = false;

	public MessageReceiver(String topicName)
	{
		this.topicName = topicName;
	}

	public synchronized void subscribe()
	{
		// The flag turns repeated subscribe calls into no-ops, and synchronized keeps two threads
		// from both passing the check.
		if (subscribed)
			return;
		subscribed = true;
		NotificationEngine.getInstance().addReceiverToMessageList(topicName, this);
	}

	public synchronized void unsubscribe()
	{
		// Unsubscribing while not subscribed does nothing, so the engine is never asked to remove
		// a receiver it lacks.
		if (!subscribed)
			return;
		subscribed = false;
		NotificationEngine.getInstance().removeReceiverFromMessageList(topicName, this);
	}
}
