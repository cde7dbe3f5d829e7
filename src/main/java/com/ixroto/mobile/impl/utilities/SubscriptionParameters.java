/*
 * Holds subscription settings (expiry, service names and notification type) and turns them into
 * the JSON body of a subscribe request. Config keeps a shared instance. getJsonObject reads the
 * stored fields together with Config values at call time, so setServices and setNotificationType
 * must be called before it.
 */
package com.ixroto.mobile.impl.utilities;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionParameters implements SubscriptionParametersInterface {
	private int expireTime;
	private List<String> services;
	private Constants.NotificationType notificationType;

	@Override
	public int getExpireTime() {
		return expireTime;
	}
	
	@Override
	public JSONObject getJsonObject() throws JSONException {
		JSONObject parameters = new JSONObject();
		JSONObject subscribeRequest = new JSONObject();

		JSONArray services = new JSONArray();
		for (String serviceName : this.getServices()) {
			services.put(serviceName);
		}
		subscribeRequest.put("expires", this.getExpireTime());
		subscribeRequest.put("service", services);
		subscribeRequest.put("localization", LocalizationUtility.getDefaultLocalization());
		subscribeRequest.put("notificationType", this.getNotificationType().toString());
		// pollingTimer is added only for long polling, using Config.longPollingTime, which is 30.
		if (this.getNotificationType().equals(Constants.NotificationType.LongPolling)) {
			subscribeRequest.put("pollingTimer", Config.longPollingTime);
		}
		// useTurn is written as the string "true", not a boolean, and only when a configured TURN
		// server has no credentials.
		if (Config.requestTurnCredential()) {
			// request Turn information from Server:
			subscribeRequest.put("useTurn", "true");
		}
		parameters.put("subscribeRequest", subscribeRequest);
		return parameters;
	}

	@Override
	public Constants.NotificationType getNotificationType() {
		return this.notificationType;
	}

	@Override
	public List<String> getServices() {
		return this.services;
	}

	@Override
	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}

	@Override
	public void setNotificationType(Constants.NotificationType notificationType) {
		this.notificationType = notificationType;
	}

	@Override
	public void setServices(Constants.SubscribeServices[] services) {
		// A null array leaves the current list untouched. Otherwise the list is rebuilt, keeping
		// first occurrences in their original order, so A, B, A gives [A, B].
		if (services != null) {
			this.services = new ArrayList<String>();
			for (Constants.SubscribeServices service : services) {
				if (!this.services.contains(service.toString())) {
					this.services.add(service.toString());
				}
			}
		}
	}

	@Override
	public String toString() {
		return "SubscriptionParameters [expireTime=" + expireTime
				+ ", services=" + services + ", notificationType="
				+ notificationType + "]";
	}
}
