/*
 * Callback contract for topic receivers; each published message is delivered as NotificationData.
 */
package com.ixroto.mobile.core.NotificationEngine;

/**
 * A receiver of notifications for a topic. Publisher calls handleNotification for every message
 * published to a topic the receiver is listed under.
 */
public interface NotificationEngineInterface
{
	void handleNotification(NotificationData notificationData);
}
