package com.ixroto.mobile.core.NotificationEngine;

/**
 * Base of the topic receivers. The constructor only keeps the topic name, so a receiver can be
 * built while NotificationEngine itself is being constructed; subscribe and unsubscribe add it to
 * and remove it from the engine's receiver list for that topic.
 */
public abstract class MessageReceiver implements NotificationEngineInterface
{
	private final String topicName;

	public MessageReceiver(String topicName)
	{
		this.topicName = topicName;
	}

	public void subscribe()
	{
		NotificationEngine.getInstance().addReceiverToMessageList(topicName, this);
	}

	public void unsubscribe()
	{
		NotificationEngine.getInstance().removeReceiverFromMessageList(topicName, this);
	}
}
