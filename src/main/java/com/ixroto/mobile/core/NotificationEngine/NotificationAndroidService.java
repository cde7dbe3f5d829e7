/*
 * Android service that exposes the NotificationEngine singleton through its binder. Each binder
 * method forwards to NotificationEngine.getInstance(), which creates the engine on first use.
 * Publisher reads the subscriber map through this binder once
 * NotificationEngine.notificationServiceBinder holds it. Destroying the service disconnects the
 * engine if it is connected.
 */
package com.ixroto.mobile.core.NotificationEngine;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Background service giving access to the notification engine. Its binder
 * lets clients connect the engine, pass messages to it and subscribe or
 * unsubscribe receivers for message topics.
 *
 */
public class NotificationAndroidService extends Service
{
    private static final String TAG = "NotificationAndroidServiceComponent";
    /**
     * One binder instance is created per service and handed to every client that binds.
     */
    private final IBinder notificationServiceBinder = new ServiceBinder();

    public class ServiceBinder extends Binder
    {
        public void connectToSpidr()
        {
            NotificationEngine.getInstance().connect();
        }

        public HashMap<String, ArrayList<NotificationEngineInterface>> getReceiverList()
        {
            // Returns the engine's own map rather than a copy, so Publisher sees subscriptions as
            // they change.
            return NotificationEngine.getInstance().getReceivers();
        }

        public void sendBroadCastMessage(String message)
        {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Binder-sendBroadCastMessage is called");
            // The message must be a JSON string with a "notificationMessage" object. The engine
            // parses it, maps its eventType to a topic and publishes it, or logs an error if it
            // cannot.
            NotificationEngine.getInstance().onMessageReceived(message);
        }

        public void subscribeToMessageList(String topic, NotificationEngineInterface object)
        {
            // No duplicate check is made, so a receiver subscribed twice to one topic is notified
            // twice per message.
            NotificationEngine.getInstance().addReceiverToMessageList(topic, object);
        }

        public void unsubscribeFromMessageList(String topic, NotificationEngineInterface object)
        {
            // Removes one occurrence of the receiver. An unknown topic is only logged.
            NotificationEngine.getInstance().removeReceiverFromMessageList(topic, object);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "onBind method is called");
        return notificationServiceBinder;
    }

    @Override
    public void onCreate()
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "onCreate is called");
    }

    @Override
    public void onDestroy()
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "onDestroy method is called");

        // if app is trying to exit, then perform graceful disconnect process
        if (NotificationEngine.getInstance().isConnected())
        {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Sending disconnect request to the notification engine");
            NotificationEngine.getInstance().disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "onStart command is called");
        // ask the OS to restart the service if it gets killed
        return START_STICKY;
    }
}
