package com.ixroto.mobile.api.utilities;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface which provides various actions to perform on subscriptions
 * 
 */
public interface SubscriptionParametersInterface
{

	/**
	 * Returns a list of all active services.
	 * 
	 * @return List<String> Object
	 */
	public List<String> getServices();

	/**
	 * Get the current expire time for subscriptions that will be made in seconds.
	 *
	 * @return subscription expire time in seconds
	 */
	public int getExpireTime();

	/**
	 * Returns the Type of Notification Set.
	 * 
	 * @return Type of notification
	 */
	public Constants.NotificationType getNotificationType();

	/**
	 * Set fields for JSONObject structure.
	 * 
	 * @throws JSONException while generating JSONObject structure for
	 *             SubscribeParameters
	 */
	public JSONObject getJsonObject() throws JSONException;

	/**
	 * Sets the Type of Notification to set
	 * 
	 * @param type 
	 */
	public void setNotificationType(Constants.NotificationType type);

	/**
	 * Sets the Services to subscribe
	 * 
	 * @param services
	 */
	public void setServices(Constants.SubscribeServices[] services);

	/**
	 * Sets the expire time 
	 * 
	 * @param newValue
	 */
	public void setExpireTime(int newValue);

}
