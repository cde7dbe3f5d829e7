/*
 * Contract between NotificationEngine and its transport component: connection control plus
 * callbacks for connection changes, incoming messages and errors.
 */
package com.ixroto.mobile.core.NotificationEngine;

import com.ixroto.mobile.api.utilities.exception.MobileException;

public interface NotificationComponentInterface
{
	public boolean isConnected();
	public void connect();
	public void disconnect();
	public void onConnected();
	public void onDisconnected();
	public void onMessageReceived(String data);
	public void onErrorReceived(MobileException ex);
}
