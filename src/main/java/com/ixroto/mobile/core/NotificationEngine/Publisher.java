/*
 * Delivers a parsed notification synchronously to each receiver subscribed to a topic. The
 * subscriber map is reached through the service binder that NotificationEngine holds statically.
 */
package com.ixroto.mobile.core.NotificationEngine;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.ArrayList;
import java.util.HashMap;

public class Publisher
{
	private static final String TAG = "Publisher";

	public static void publishMessage(String topicName, NotificationData data) throws MobileException
	{
		// The binder is null until the notification service has been bound. Callers see this as a
		// MobileException.
		if (null == NotificationEngine.notificationServiceBinder)
		{
			throw new MobileException(Constants.ErrorCodes.NULL_POINTER_FAILURE, "Notification service does not exist. Did you forget to add 'com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService' to manifest file?");
		}
		
		HashMap <String, ArrayList<NotificationEngineInterface>> receivers = NotificationEngine.notificationServiceBinder.getReceiverList();
		// An unknown or null topic only logs an error, and no receiver is called.
		if (!receivers.containsKey(topicName))
		{
			LogManager.log(Constants.LogLevel.ERROR,TAG, "TopicName : " + topicName + " :: Not Found!!");
		}
		else
		{
			// Handlers run on the caller's thread in subscription order. The loop walks the live
			// list, so a handler must not change this topic's subscriptions during dispatch.
			for (NotificationEngineInterface nei : receivers.get(topicName))
			{
				nei.handleNotification(data);
			}
		}
	}

}
