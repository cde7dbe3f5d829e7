/*
 * Turns a REST response into one callback: onFinish when the JSON object named by the
 * constructor's key carries statusCode 0, 1 or 2, and onFail with a MobileError for a null body,
 * unparsable JSON or any other status. Subclasses supply both callbacks and may set requestBody,
 * which is read only for the error log. parseException lets callers report a thrown exception
 * through the same onFail path.
 */
package com.ixroto.mobile.core.RestManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RestResponseHandler {
	private String responseBodyName;
	private String TAG;
	protected String requestBody;
	/**
	 * These are the JSON keys passed as response_body_name; parseRestResponse reads only the
	 * top-level object stored under the chosen key.
	 */
	public static final String presenceResponseBodyName = "presenceResponse";
	public static final String presenceWatcherResponseBodyName = "presenceWatcherResponse";
	public static final String subscriptionResponseBodyName = "subscribeResponse";
	public static final String addressBookResponseBodyName = "addressBookResponse";
	public static final String imResponseBodyName = "imResponse";
	public static final String callControlResponseBodyName = "callControlResponse";
	public static final String callDispositionResponseBodyName = "callDispositionResponse";
	public static final String callMeResponseBodyName = "callMeResponse";
	
	public RestResponseHandler(String response_body_name, String tag)
	{
		responseBodyName = response_body_name;
		TAG = tag;
	}
	
	public void parseException(Exception ex)
	{
		onFail(new MobileError(Constants.ErrorCodes.BAD_REQUEST_FAILURE, 
				"Rest response threw exception : " + ex.getMessage()));
	}
	
	public void parseRestResponse(RestResponse restResponse)
	{
		try {
			
            if (restResponse.getResponseBody() == null)
            {
                onFail(new MobileError(Constants.ErrorCodes.NULL_POINTER_FAILURE, "Response body is null"));;
            }
            
            else
            {
			
	           // Throws JSONException when the body is not JSON, lacks the key, or has a
	           // non-integer statusCode. For example, with responseBodyName imResponse,
	           // {"imResponse":{"statusCode":3}} yields 3 and goes to onFail.
	           JSONObject json = new JSONObject(restResponse.getResponseBody()).getJSONObject(responseBodyName);
		       int statusCode = json.getInt("statusCode");
		   
		       // status codes 0, 1 and 2 mean the request was handled
		       if(statusCode !=  0 
		               && statusCode !=  1 
		               && statusCode !=  2)
		       {
			      LogManager.log(LogLevel.ERROR, TAG, "Request Status Code " + statusCode +
		               " Resp : " + restResponse.getResponseBody()+ ", ReqBody:" + requestBody);
			      // The server statusCode becomes the error code and the HTTP reason phrase
			      // becomes the message.
			      MobileError error = new MobileError(statusCode, restResponse.getReasonPhrase());
			      if(json.has("retryAfter"))
			      {
				     // retryAfter may be a JSON number or a string. Parsing with an English-locale
				     // format reads "2.5" as 2.5 whatever the device locale, and a parse failure
				     // leaves retryAfter at 0.
				     String ra = String.valueOf(json.get("retryAfter"));
				     NumberFormat format = DecimalFormat.getInstance(Locale.ENGLISH);
				     Number number = 0;
				     error.retryAfter = 0;
				     try{
					       number =  ra != null ? format.parse(ra) : 0;
					       error.retryAfter = number.doubleValue();
				         }
				     catch (ParseException e) 
				         {
				          LogManager.log(LogLevel.ERROR, "Session Params", "retry after value of response could not be parsed : " + ra);
				         }
			         }	
			     onFail(error);
		       }
		   
		       else
		       {
			      LogManager.log(LogLevel.INFO, TAG, "Request is successfully sent");
			      onFinish(restResponse);
		       }
            }
	      }
	      catch (JSONException e) 
	      {
		        // Every JSON failure, including a wrong statusCode type, ends here as
		        // VALIDITY_FAILURE after the raw body is logged.
		        LogManager.log(LogLevel.ERROR, TAG, "Response : " + restResponse.getResponseBody());
		        onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, "Response body cannot be parsed"));
	      }
       }
	
	public abstract void onFinish(RestResponse response);
	public abstract void onFail(MobileError err);
}
