/*
 * Hands out RestResponseHandlers from one static slot. An empty slot gets a new handler with empty
 * callbacks, and that handler is also stored. A filled slot, whether set by setRestResponseHandler
 * or by that earlier creation, is returned and cleared, so calls with no setter in between
 * alternate between creating and handing back.
 */
package com.ixroto.mobile.core.RestManager;

import com.ixroto.mobile.api.utilities.MobileError;

public class RestResponseHandlerFactory {
	
	private static RestResponseHandler restResponseHandler;
	private static RestResponseHandler tmpRestResponseHandler;
	
	public static RestResponseHandler createRestResponseHandler(String response_body_name, String tag)
	{
		if (restResponseHandler == null) {
			restResponseHandler=new RestResponseHandler(response_body_name, tag) {
				
				@Override
				public void onFinish(RestResponse response) {
				}
				
				@Override
				public void onFail(MobileError err) {
				}
			};
			return restResponseHandler;
		}
		else {
			tmpRestResponseHandler = restResponseHandler;
			restResponseHandler = null;
			return tmpRestResponseHandler;
		}
		}
	
	public static void setRestResponseHandler(RestResponseHandler resthandler)
	{
		restResponseHandler = resthandler;
	}
}
