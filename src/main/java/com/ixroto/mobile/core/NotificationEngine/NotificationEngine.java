package com.ixroto.mobile.core.NotificationEngine;

import android.content.Intent;
import android.content.ServiceConnection;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.longpolling.LongpollingComponent;
import com.ixroto.mobile.core.NotificationEngine.push.PushMessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.websocket.WebsocketComponent;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the push notification connection state and listens to incoming push
 * notification messages
 * 
 */
public class NotificationEngine
{

	private static final String TAG = "NotificationManager.NotificationEngine";
	private static NotificationEngine instance;
	private HashMap<String, ArrayList<NotificationEngineInterface>> receivers;
	private PushMessageReceiver pushMessageReceiver;
	/**
	 * Stays null when Config.notificationType is neither WebSocket nor LongPolling; connect,
	 * disconnect and isConnected then throw NullPointerException.
	 */
	NotificationComponentInterface notificationComponent;
	public static ServiceConnection notificationServiceConnection;
	public static Intent notificationServiceIntent;
	/**
	 * Publisher refuses to publish while this binder is null.
	 */
	public static NotificationAndroidService.ServiceBinder notificationServiceBinder;

	private NotificationEngine()
	{
        if (Config.notificationType == Constants.NotificationType.WebSocket)
        {
            notificationComponent = new WebsocketComponent(this);
        }
        else if (Config.notificationType == Constants.NotificationType.LongPolling)
        {
            notificationComponent = new LongpollingComponent(this);
        }
        // Uses the same topic name that TopicMapper assigns to "spidrPushMessage".
        pushMessageReceiver = new PushMessageReceiver("spidr_push_notification");
		setReceivers(new HashMap<String, ArrayList<NotificationEngineInterface>>());
	}

	/**
	 * Returns notificationManager instance.
	 * 
	 * @return notification manager instance
	 */
	public synchronized static NotificationEngine getInstance()
	{
		if (instance == null)
		{
			instance = new NotificationEngine();
		}
		return instance;
	}

	private NotificationData getNotificationData(String data)
			throws JSONException
	{
		JSONObject json = new JSONObject(data);

		NotificationData notificationData = new NotificationData(json);
		return notificationData;
	}

	/**
	 * Resets the singleton instance.
	 */
	public static void reset()
	{
		// Throws NullPointerException if no instance exists. Receivers registered on the old
		// instance are dropped; the next getInstance builds a new engine with an empty map.
		instance.receivers = null;
		instance = null;
	}


	/**
	 * Set the singleton instance.
	 */
	public static void setInstance(NotificationEngine object)
	{
		instance = object;
		// Replaces the given engine's receivers with an empty map, discarding any it already had.
		instance.receivers = new HashMap<String, ArrayList<NotificationEngineInterface>>();
	}

	/**
	 * Add a receiver to the MessageList of Notification Engine.
	 * @param topicName 
	 * 			topic the receiver is added under
	 * @param receiver 
	 * 			object of the class will be added to the message list
	 */
	public void addReceiverToMessageList(String topicName, NotificationEngineInterface receiver)
	{
		// Duplicates are kept, so a receiver added twice under one topic gets every message twice.
		if(receivers.containsKey(topicName))
			receivers.get(topicName).add(receiver);
		else
		{
			ArrayList<NotificationEngineInterface> tempList = new ArrayList<NotificationEngineInterface>();
			tempList.add(receiver);
			receivers.put(topicName, tempList);
		}
	}

	/**
	 * Connects the notification component and subscribes to push messages.
	 * 
	 */
	public void connect()
	{
		LogManager.log(Constants.LogLevel.INFO,TAG, "connect() :: Method invoked");
		// The transport connects before the push subscription is made.
		notificationComponent.connect();
		pushMessageReceiver.subscribe();
	}

	/**
	 * Disconnects the notification component and unsubscribes from push messages.
	 * 
	 */
	public void disconnect()
	{
		LogManager.log(Constants.LogLevel.INFO,TAG, "disconnect() :: Method invoked");
		notificationComponent.disconnect();
		if (null != pushMessageReceiver)
		{
		  pushMessageReceiver.unsubscribe();
		}
	}
	
	/**
	 * Returns application hash map of receivers
	 * 
	 * @return Hash map of type string and notification manager interface
	 */
	public HashMap<String, ArrayList<NotificationEngineInterface>> getReceivers()
	{
		return receivers;
	}

	/**
	 * Returns whether the notification component is connected or disconnected
	 * 
	 * @return notification component connection state
	 */
	public boolean isConnected()
	{
		LogManager.log(Constants.LogLevel.TRACE,TAG, "isConnected called");
		return notificationComponent.isConnected();
	}

	/**
	 * Publishes two events in order: webSocketEvent "connected" to the registration topic, then
	 * activeNetworkChanged to the spidr_call topic.
	 */
	public void onConnected()
	{
		//Adding data to NotificationData Object
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonMessageObject = new JSONObject();
		try
		{
			jsonMessageObject.put("eventType", "webSocketEvent");
			jsonMessageObject.put("result", true);
			jsonMessageObject.put("webSocketEvent","connected");
			jsonObject.put("notificationMessage", jsonMessageObject);
			onMessageReceived(jsonObject.toString());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		} 
		
		try 
		{
			jsonObject = new JSONObject();
			jsonMessageObject = new JSONObject();
			
			jsonMessageObject.put("eventType", "activeNetworkChanged");
			jsonMessageObject.put("activeNetworkChanged", "networkChanged");
			jsonObject.put("notificationMessage", jsonMessageObject);
			
			onMessageReceived(jsonObject.toString());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	public void onDisconnected()
	{
		//Adding data to NotificationData Object
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonMessageObject = new JSONObject();
		try
		{
			jsonMessageObject.put("eventType", "webSocketEvent");
			jsonMessageObject.put("result", true);
			jsonMessageObject.put("webSocketEvent","disconnected");
			jsonObject.put("notificationMessage", jsonMessageObject);

			String data = jsonObject.toString(); 
			NotificationEngine.getInstance().onMessageReceived(data);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	public void onFailedWithError(Exception error)
	{
		//Adding data to NotificationData Object
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonMessageObject = new JSONObject();
		try
		{
			jsonMessageObject.put("eventType", "webSocketEvent");
			jsonMessageObject.put("result", true);
			jsonMessageObject.put("errorMessage", error.getLocalizedMessage());
			jsonMessageObject.put("webSocketEvent","failed");
			jsonObject.put("notificationMessage", jsonMessageObject);

			String data = jsonObject.toString(); 
			NotificationEngine.getInstance().onMessageReceived(data);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parses the message, maps its eventType to a topic and delivers it to that topic's receivers
	 * on the calling thread. Malformed JSON, an unmapped eventType and a missing service binder
	 * are each logged, and the message is dropped.
	 */
	public void onMessageReceived(String responseMessage)
	{
		LogManager.log(Constants.LogLevel.INFO,TAG, "onMessageReceived : " + responseMessage);

		try
		{
			NotificationData notificationData = getNotificationData(responseMessage);
			String eventType  = notificationData.getDataString("eventType");
			// A missing eventType looks up null and finds no topic.
			String topicName = TopicMapper.getInstance().getTopicNameForEventType(eventType);
			if (null != topicName)
			{
				try
				{
					Publisher.publishMessage(topicName, notificationData);
				}
				catch (MobileException e)
				{
					LogManager.log(Constants.LogLevel.ERROR, TAG, "Notification service does not exist. Did you forget to add " +
							"'com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService' to application manifest?");
					return;
				}
				
				LogManager.log(Constants.LogLevel.INFO,TAG, "broadcast sent with Topic name : " + topicName);
			}
			else
			{
				LogManager.log(Constants.LogLevel.ERROR,TAG, "TopicName not found for given EventType");
			}
		}
		catch (JSONException e)
		{
			LogManager.log(Constants.LogLevel.ERROR,TAG, "error in parsing received notification message : " + e.getMessage());
		}
	}
	
	/**
	 * Removes a receiver from the message list of the given topic.
	 * 
	 * @param topicName The key entry in list to be searched for
	 * @param receiver the notification manager interface to be removed
	 */	
	public void removeReceiverFromMessageList(String topicName, NotificationEngineInterface receiver)
	{
		// Removes one occurrence only; an emptied list stays in the map under its topic.
		if(receivers.containsKey(topicName))
			receivers.get(topicName).remove(receiver);
		else 
			LogManager.log(Constants.LogLevel.ERROR,TAG, "Topic Not Found..\nCould not be removed!!");
	}
	
	/**
	 * Sets the receivers HashMap with the given key and values.
	 * 
	 * @param recieverList hash map of all receivers
	 */	
	public void setReceivers(
			HashMap<String, ArrayList<NotificationEngineInterface>> recieverList)
	{
		// Keeps the given map itself, so later changes to it by the caller are seen here.
		this.receivers = recieverList;
	}
}
