/*
 * Holds the HTTP mechanics that every subscription adapter shares, while subclasses choose only
 * the URLs. A subscription is a POST of the parameters' own JSON, a resubscription is a PUT of a
 * body built here, and an unsubscription is a DELETE with no body. Each send goes through the
 * RestManager singleton, and an exception caught while sending is turned into a VALIDITY_FAILURE
 * MobileError passed to the handler's onFail.
 */
package com.ixroto.mobile.impl.services.registration.requestadapters;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.core.RestManager.RestDeleteRequest;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestPutRequest;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.LocalizationUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RequestAdapter {
	
	protected void sendSubscriptionRequestToServer(String serviceUrl, SubscriptionParametersInterface subscriptionParameters, RestResponseHandler restResponseHandler){
		 
		try {
			// The body is whatever the parameters object produces; nothing is added or checked
			// here.
			JSONObject jSub = subscriptionParameters.getJsonObject();
			RestPostRequest restPostRequest = new RestPostRequest(jSub,serviceUrl);
			RestManager.getInstance().execute(restPostRequest,restResponseHandler);
		} catch (Exception e) {
			// Any exception, from building the JSON or from execute, reaches the handler as onFail
			// with the exception's message, so callers get a single failure path.
			restResponseHandler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE,e.getMessage()));
		}
	}
	
	protected void sendReSubscriptionRequestToServer(String serviceUrl, SubscriptionParametersInterface subscriptionParameters, RestResponseHandler restResponseHandler){
		
		// The resulting body looks like
		// {"subscribeRequest":{"expires":n,"service":[...],"localization":...,"notificationType":...}}.
		JSONObject json = new JSONObject();
		JSONObject jSub = new JSONObject();
		JSONArray jService = new JSONArray();

		for (String service : subscriptionParameters.getServices()) {
			jService.put(service);
		}
		try {
			jSub.put("expires", subscriptionParameters.getExpireTime());

			jSub.put("service",jService );

			jSub.put("localization", LocalizationUtility.getDefaultLocalization());
			jSub.put("notificationType", subscriptionParameters.getNotificationType().toString());
            // The polling timer depends on the global Config.notificationType, not on the type
            // taken from subscriptionParameters, and is fixed at 30 when it applies.
            if (Config.notificationType.equals(Constants.NotificationType.LongPolling))
                jSub.put("pollingTimer", 30);
			json.put("subscribeRequest", jSub);

			// Sent as a PUT even though the local variable is named for a POST.
			RestPutRequest restPostRequest = new RestPutRequest(json,serviceUrl);
			RestManager.getInstance().execute(restPostRequest,restResponseHandler);
		} catch (Exception e) {
			restResponseHandler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE,e.getMessage()));
		}
	}

		/**
		 * The DELETE carries only the URL, so the subscription id must already be part of
		 * serviceUrl.
		 */
		protected void sendUnSubscriptionRequestToServer(String serviceUrl, RestResponseHandler restResponseHandler) {
			RestDeleteRequest restDeleteRequest = new RestDeleteRequest(serviceUrl);
			try{
				RestManager.getInstance().execute(restDeleteRequest,restResponseHandler);
 } catch (Exception e) {
			restResponseHandler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE,e.getMessage()));
		}
	}

    protected abstract String getBaseRequestUrl();

    public abstract void sendSubscriptionRequest(SubscriptionParametersInterface subscriptionParameters, RestResponseHandler restResponseHandler);

    public abstract void sendReSubscriptionRequest(SubscriptionParametersInterface subscriptionParameters, RestResponseHandler restResponseHandler);

    public abstract void sendUnSubscriptionRequest(String subscriptionId, RestResponseHandler restResponseHandler);

}
