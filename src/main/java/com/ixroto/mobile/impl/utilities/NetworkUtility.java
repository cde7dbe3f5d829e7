/*
 * A lazily created singleton that reports whether the device has a connected active network,
 * asking the ConnectivityManager from Globals.applicationContext afresh on each call.
 */
package com.ixroto.mobile.impl.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtility {
	private static NetworkUtility instance;

	private NetworkUtility() {
	}

	private ConnectivityManager getConnectivityManager() {
		ConnectivityManager cm = (ConnectivityManager) Globals.applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm;
	}

	public static NetworkUtility getInstance() {
		if (instance == null) {
			instance = new NetworkUtility();
		}
		return instance;
	}

	/**
	 * Replaces the shared instance, so the next getInstance returns it; passing null makes
	 * getInstance build a new one.
	 */
	public static void setInstance(NetworkUtility instance) {
		NetworkUtility.instance = instance;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = getConnectivityManager();
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network (null info) and a network that is not connected both give false.
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
