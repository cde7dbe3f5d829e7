/*
 * Builds REST subscription URLs that embed the user name and switch path on the login type, then
 * delegates each request to the shared RequestAdapter senders. Subscribe posts to the base URL,
 * while resubscribe and unsubscribe append an id as a further path segment.
 */
package com.ixroto.mobile.impl.services.registration.requestadapters;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

public class SPiDRRequestAdapter extends RequestAdapter{

	@Override
	public void sendSubscriptionRequest(SubscriptionParametersInterface subscriptionParameters, RestResponseHandler restResponseHandler) {
		super.sendSubscriptionRequestToServer(getBaseRequestUrl(), subscriptionParameters, restResponseHandler);
	}

	@Override
	public void sendReSubscriptionRequest(SubscriptionParametersInterface subscriptionParameters, RestResponseHandler restResponseHandler) {
		// The id appended here is Config.notificationChannelID, so it must already be set by the
		// time a resubscription is sent.
		super.sendReSubscriptionRequestToServer(getBaseRequestUrl() + "/" + Config.notificationChannelID, subscriptionParameters, restResponseHandler);
	}

	@Override
	public void sendUnSubscriptionRequest(String subscriptionId, RestResponseHandler restResponseHandler) {
   		// With a base URL ending in "/subscription" and id "abc", the DELETE goes to
   		// ".../subscription/abc".
   		super.sendUnSubscriptionRequestToServer(getBaseRequestUrl() + "/" + subscriptionId, restResponseHandler);
	}

    @Override
    protected String getBaseRequestUrl() {

        // Only ANONYMOUS switches the path segment to "anonymous"; any other login type, including
        // null, takes the "user" path, e.g. prefix plus base URL plus
        // "/rest/version/1/user/alice/subscription".
        return (Constants.LoginType.ANONYMOUS == Config.loginType) ? (Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/anonymous/" + Config.userName + "/subscription")
                :(Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/user/" + Config.userName + "/subscription");
    }
}
