/*
 * Builds the subscription URLs for the Config-driven gateway path and hands each request to the
 * shared RequestAdapter senders. Each URL starts from getBaseRequestUrl, and every URL carries the
 * token from Config.kandyToken as the "key" query parameter.
 */
package com.ixroto.mobile.impl.services.registration.requestadapters;

import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

public class KandyRequestAdapter extends RequestAdapter{
	
	private static final String KANDY_QUERY_KEY = "?key=";
	private static final String KANDY_SUBSCRIPTION_ID = "&subscription_id=";
	private static final String KANDY_REST_SERVICE_BASE = "/users/gateway/subscriptions";
	private static final String KANDY_SUBSCRIPTION = "/subscription";

	@Override
	public void sendSubscriptionRequest(SubscriptionParametersInterface subscriptionParameters, RestResponseHandler restResponseHandler) {
		// With restServerIp "h", kandyVersion "v" and token "t" this posts to the URL prefix plus
		// "h/v/users/gateway/subscriptions?key=t".
		super.sendSubscriptionRequestToServer(getBaseRequestUrl() + getKandyQueryKey(), subscriptionParameters, restResponseHandler);
	}

	@Override
	public void sendReSubscriptionRequest(SubscriptionParametersInterface subscriptionParameters, RestResponseHandler restResponseHandler) {
		// The subscription id is read from Config.notificationChannelID at call time, not passed
		// in, so it must already hold the channel id from the earlier subscription.
		super.sendReSubscriptionRequestToServer(getBaseRequestUrl() + KANDY_SUBSCRIPTION + getKandyQueryKey() + KANDY_SUBSCRIPTION_ID + Config.notificationChannelID,
				subscriptionParameters, restResponseHandler);
	}

	@Override
	public void sendUnSubscriptionRequest(String subscriptionId, RestResponseHandler restResponseHandler) {
		// Unlike resubscription, the id here comes from the caller, giving for example
		// ".../subscriptions/subscription?key=t&subscription_id=abc".
		super.sendUnSubscriptionRequestToServer(getBaseRequestUrl() + KANDY_SUBSCRIPTION + getKandyQueryKey() + KANDY_SUBSCRIPTION_ID + subscriptionId, restResponseHandler);
	}
	
	@Override
	protected String getBaseRequestUrl() {
		// Recomputed on every call, so Config changes made between requests take effect on the
		// next one.
		return Config.getUrlPrefix() + Config.restServerIp + "/" + Config.kandyVersion + KANDY_REST_SERVICE_BASE;
	}
	
	private String getKandyQueryKey() {
		return KANDY_QUERY_KEY + Config.kandyToken;
	}
}
