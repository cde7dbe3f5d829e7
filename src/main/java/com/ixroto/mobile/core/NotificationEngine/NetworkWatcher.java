/*
 * Watches Android connectivity broadcasts and turns them into "internetConnectionEvent"
 * notifications. Each broadcast goes through onReceive, which decides whether the network was lost
 * or switched type. A loss records the time in a static field, disconnects the NotificationEngine
 * and publishes "disconnected". A switch publishes "connected". Both go through Publisher to the
 * topic that TopicMapper gives for that event type. Broadcasts arrive only between
 * registerNetworkWatcher and unregisterNetworkWatcher.
 */
package com.ixroto.mobile.core.NotificationEngine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.NetworkUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for listening to network connectivity changes and
 * trigger a network lost event when it loses its internet connection.
 */
public class NetworkWatcher extends BroadcastReceiver
{
    /**
     * Shared by every instance. It is stamped with System.currentTimeMillis() on each loss and
     * stays 0 until the first loss.
     */
    private static long disconnectedTime = 0;
    private static final String TAG = "Utils.NetworkWatcher";
    /**
     * Holds "initial" until the first connected broadcast is seen. After that it holds a
     * NetworkInfo type name or "disconnected".
     */
    private String lastKnownNetworkType = initial;
    private IntentFilter mNetworkStateChangedFilter;

    private static final String disconnected = "disconnected";
    private static final String initial = "initial";

    public NetworkWatcher()
    {
	LogManager.log(Constants.LogLevel.TRACE, TAG,"Network watcher is activated.");

	mNetworkStateChangedFilter = new IntentFilter();
	mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Returns 0 while NetworkUtility reports the network available. Otherwise it returns the
     * milliseconds since the last recorded loss: a loss stamped at 1000 read at 4000 gives 3000. A
     * null NetworkUtility instance also takes the elapsed-time branch.
     */
    public static long getDisconnectedTime()
    {
	if (NetworkUtility.getInstance() != null && NetworkUtility.getInstance().isNetworkAvailable())
	{
	    return 0;
	}
	else
	{
	    return System.currentTimeMillis() - disconnectedTime;
	}
    }

    /**
     * There is no check for an existing disconnected state, so every loss report re-stamps the
     * time and publishes again.
     */
    private void networkLostTrigger()
    {
	LogManager.log(Constants.LogLevel.INFO, TAG, String.format("Network Changed from(%s) to(%s) ", lastKnownNetworkType, disconnected));
	lastKnownNetworkType = disconnected;
	disconnectedTime = System.currentTimeMillis();

	if (null != NotificationEngine.getInstance())
	{
	    NotificationEngine.getInstance().disconnect();
	}
	else
	{
	    LogManager.log(Constants.LogLevel.ERROR, TAG,"Could not communicate with NotificationEngine.");
	}

	try
	{
	    JSONObject jsonObject = new JSONObject();
	    JSONObject jsonMessageObject = new JSONObject();
	    jsonMessageObject.put("eventType", "internetConnectionEvent");
	    jsonMessageObject.put("internetConnectionEvent", disconnected);
	    jsonObject.put("notificationMessage", jsonMessageObject);

	    String topicName = TopicMapper.getInstance().getTopicNameForEventType("internetConnectionEvent");
	    NotificationData data = new NotificationData(jsonObject);

	    // Throws MobileException when no service binder is set. It is caught below, after the
	    // state and time above have already been updated.
	    Publisher.publishMessage(topicName, data);
	}
	catch (JSONException | MobileException e)
	{
	    e.printStackTrace();
	}
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
	LogManager.log(Constants.LogLevel.TRACE, TAG,String.format("Received action : %s", intent.getAction()));

	// With a default of false, a broadcast that lacks this extra is examined further instead of
	// being counted as a loss.
	boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
	if (noConnectivity)
	{
	    networkLostTrigger();
	}
	else
	{
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (null != cm)
	    {
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// A missing active network is handled the same way as an explicit no-connectivity report.
		if(null == activeNetwork)
        {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "No active network! Connectivity manager reported with null active network.");
            networkLostTrigger();
        }
		else
		{
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            // If the broadcast carries no NetworkInfo extra, it changes nothing.
            if (null != networkInfo)
            {
                String activeNetworkType = networkInfo.getTypeName();
                String triggeredNetworkType = activeNetwork.getTypeName();

                // Acts only when the type in the broadcast equals the active network's type and
                // the active network is connected. Any other combination is ignored.
                if (activeNetworkType.equals(triggeredNetworkType) && activeNetwork.isConnected())
                {
                    // Example: last type "WIFI", new type "MOBILE" publishes "connected". After a
                    // loss the last type is "disconnected", so reconnecting to "WIFI" also
                    // publishes. The same type twice does not.
                    if (!lastKnownNetworkType.equals(initial) &&
                        !lastKnownNetworkType.equals(triggeredNetworkType))
                    {
                        LogManager.log(Constants.LogLevel.INFO, TAG, String.format("Network Changed from(%s) to(%s) ", lastKnownNetworkType, triggeredNetworkType));
                        lastKnownNetworkType = triggeredNetworkType;

                        try
                        {
                            JSONObject jsonObject = new JSONObject();
                            JSONObject jsonMessageObject = new JSONObject();
                            jsonMessageObject.put("eventType", "internetConnectionEvent");
                            jsonMessageObject.put("internetConnectionEvent", "connected");
                            jsonObject.put("notificationMessage", jsonMessageObject);

                            String topicName = TopicMapper.getInstance().getTopicNameForEventType("internetConnectionEvent");
                            NotificationData data = new NotificationData(jsonObject);

                            Publisher.publishMessage(topicName, data);
                        }
                        catch (JSONException | MobileException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // This check runs after the publish block, so the very first type is recorded
                    // without sending any event.
                    if (lastKnownNetworkType.equals(initial))
                    {
                        LogManager.log(Constants.LogLevel.INFO, TAG, String.format("Network type obtained as (%s)", triggeredNetworkType));
                        lastKnownNetworkType = triggeredNetworkType;
                    }
                }
            }
        }
    }
	else
    {
        // A missing ConnectivityManager is treated as a loss.
        LogManager.log(Constants.LogLevel.ERROR, TAG, "Can not communicate with ConnectivityManager!");
        networkLostTrigger();
    }
    }
    }

    /**
     * Globals.applicationContext must be set before this call. The filter only admits
     * CONNECTIVITY_ACTION.
     */
    public void registerNetworkWatcher()
    {
	Globals.applicationContext.registerReceiver(this, mNetworkStateChangedFilter);
    }

    public void unregisterNetworkWatcher()
    {
	// Android throws IllegalArgumentException for a receiver that is not registered, so
	// unregistering twice only logs an error.
	try
	{
	    Globals.applicationContext.unregisterReceiver(this);
	}
	catch (java.lang.IllegalArgumentException e)
	{
	    LogManager.log(Constants.LogLevel.ERROR, TAG,"NetworkWatcher receiver is not registered ");
	}
    }

}
