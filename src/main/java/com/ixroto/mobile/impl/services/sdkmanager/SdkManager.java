/*
 * Binds the SDK to its Android notification service and forwards application life-cycle events to
 * it as JSON broadcasts. startNotificationProcess binds through one shared ServiceConnection kept
 * on NotificationEngine. Once the service connects, its binder is stored there too and a
 * service-started message is sent. handleEvent wraps background and foreground events in the same
 * {"notificationMessage":{"eventType":...}} shape and sends them through that binder. The
 * engineConnected flag gates both binding and unbinding, so stopNotificationProcess, also reached
 * through freeResources, unbinds only after a start.
 */
package com.ixroto.mobile.impl.services.sdkmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.NotificationAndroidService;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.ImplementationConstants;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * SdkManager class to manage functionality of SDK based on application states.
 * 
 */
public class SdkManager {
	private static final String TAG = "SdkManager";
	private static SdkManager instance;
	private ThreadDispatcher threadDispatcher;

	/**
	 * Set to true by the bind call in startNotificationProcess and again in onServiceConnected,
	 * and cleared only by stopNotificationProcess; it stops a second bindService while one is
	 * outstanding.
	 */
	private boolean engineConnected = false;
	/**
	 * Runs only on the first getInstance call, and Globals.applicationContext must already be set
	 * because the service intent is built from it here.
	 */
	private SdkManager() {
		NotificationEngine.notificationServiceIntent = new Intent(
				Globals.applicationContext, NotificationAndroidService.class);
		threadDispatcher = new ThreadDispatcher();
	}

	/**
	 * Getting a singleton instance
	 * 
	 * @return the shared SdkManager instance
	 */
	public static SdkManager getInstance() {
		// Created lazily on first use; later calls return the same object, with its
		// engineConnected state.
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	/**
	 * Creating a ServiceConnection which will be responsible to create binder
	 * 
	 * @return the shared notification service connection
	 */
	private ServiceConnection getNotificationServiceConnection() {

		// Built once and kept on NotificationEngine, so unbindService receives the same object
		// that bindService was given.
		if (NotificationEngine.notificationServiceConnection == null) {
			NotificationEngine.notificationServiceConnection = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName className,
						final IBinder service) {
					// Storing the binder and sending the start message are handed to the
					// dispatcher instead of running directly in the callback.
					threadDispatcher.dispatchTask(new Runnable() {

						@Override
						public void run() {
							NotificationEngine.notificationServiceBinder = (NotificationAndroidService.ServiceBinder) service;

							JsonObject object = new JsonObject();
							JsonObject child = new JsonObject();

							child.addProperty("eventType",
									ImplementationConstants.EventType.EVENT_NOTIFICATION_SERVICE_STARTED);
							object.add("notificationMessage", child);
							NotificationEngine.notificationServiceBinder
									.sendBroadCastMessage(object.toString());
							engineConnected = true;
						}
					});
				}

				@Override
				public void onServiceDisconnected(ComponentName arg0) {

				}
			};
		}
		return NotificationEngine.notificationServiceConnection;
	}

	/**
	 * Free up resources
	 */
	public void freeResources() {
		stopNotificationProcess();
	}

	/**
	 * Handling native events
	 * 
	 * @param event
	 */
	public void handleEvent(Constants.SDKEvents event) {
		JsonObject object = new JsonObject();
		JsonObject child = new JsonObject();

		// Any other event leaves child empty, so the message sent carries no eventType.
		switch (event) {
		case EVENT_BACKGROUND:
			child.addProperty("eventType",
					ImplementationConstants.EventType.EVENT_BACKGROUND);
			break;

		case EVENT_FOREGROUND:
			child.addProperty("eventType",
					ImplementationConstants.EventType.EVENT_FOREGROUND);
			break;
		}

		// An event that arrives before the service has connected is logged and dropped, not
		// queued.
		if (NotificationEngine.notificationServiceBinder == null) {
			LogManager
					.log(Constants.LogLevel.ERROR, TAG,
							"NotificationServiceBinder was null");
		} else {
			object.add("notificationMessage", child);
			NotificationEngine.notificationServiceBinder
					.sendBroadCastMessage(object.toString());
		}
	}

	public void startNotificationProcess() {
		if (!engineConnected)
		{
			Globals.applicationContext.bindService(
					NotificationEngine.notificationServiceIntent, 
					getNotificationServiceConnection(), Context.BIND_AUTO_CREATE);
			// Set as soon as the bind request is made, before onServiceConnected runs, so a
			// repeated start does not bind twice.
			engineConnected = true;
		}
		
	}

	public void stopNotificationProcess() {
		// Android rejects unbinding a connection that is not currently bound, so this does nothing
		// unless startNotificationProcess has bound the service.
		if (!engineConnected) {
			return;
		}
		Globals.applicationContext
				.unbindService(getNotificationServiceConnection());
		engineConnected = false;
		LogManager
				.log(Constants.LogLevel.INFO,
						TAG,
						"Android Service - Notification service was successfully unbinded");

	}
}
