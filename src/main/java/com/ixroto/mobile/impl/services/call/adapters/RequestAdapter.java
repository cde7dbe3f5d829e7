/*
 * Defines the call operations that a backend adapter must supply, plus shared helpers that turn
 * each operation into a JSON request body. Each helper wraps the body in a PUT, POST or DELETE
 * from RestRequestFactory and executes it on the RestManager singleton with the caller's handler.
 * Subclasses only build the target URL from getBaseRequestUrl and delegate to the matching
 * protected overload. Exceptions raised inside a helper's try block go to handler.onFail instead
 * of being thrown. The error code is VALIDITY_FAILURE, except in the audit helper, which keeps a
 * MobileException's own code.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestDeleteRequest;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestPutRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses implement each public abstract method by building a URL and calling the protected
 * overload of the same name. The two call-update operations call sendCallUpdateRequest instead.
 */
public abstract class RequestAdapter {

	/**
	 * Root URL that the operation paths are appended to. Both subclasses rebuild it from Config on
	 * every call.
	 */
	protected abstract String getBaseRequestUrl();
	
	/**
	 * Request method specific for accepting of an incoming call.
	 * 
	 * @param call
	 * @param sdp
	 * @param handler
	 */
	public abstract void sendAcceptCallRequest(IncomingCall call, String sdp, RestResponseHandler handler);

	/**
	 * Sends the local SDP as a callAnswer inside callControlRequest via PUT, so the URL must name
	 * the existing session.
	 */
	protected void sendAcceptCallRequest(String requestUrl, IncomingCall call, String sdp, RestResponseHandler handler) {		
		try {
			JSONObject callRequest = new JSONObject();

			JSONObject request = new JSONObject();
			request.put("sdp", sdp);
			request.put("type", "callAnswer");

			callRequest.put("callControlRequest", request);
			
			RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(callRequest, requestUrl);
			RestManager.getInstance().execute(restRequest, handler);

		} catch (Exception e) {
			
			// JSON or request-creation errors become a VALIDITY_FAILURE on the handler, so the
			// caller learns of failures only through the handler.
			handler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, e.getMessage()));
		}
	}

	/**
	 * Request method specific for creation a call to an anonymous user.
	 * 
	 * @param call
	 * @param sdp
	 * @param handler
	 */
	public abstract void sendAnonymCallRequest(AnonymousCall call, String sdp, RestResponseHandler handler);

	/**
	 * Builds a callMeRequest, rather than a callControlRequest, and POSTs it. It starts a call
	 * from an anonymous placeholder identity to the terminator address and includes the configured
	 * notification channel id.
	 */
	protected void sendAnonymCallRequest(String requestUrl, AnonymousCall call, String sdp, RestResponseHandler handler) {
		JSONObject callRequest = new JSONObject();
		JSONObject request = new JSONObject();
		
		// This runs before the try block, so an exception from the call object here reaches the
		// caller rather than handler.onFail.
		String remote = "sip:" + call.getTerminatorAddress();

		try {
			request.put("type", "callStart");
			request.put("from", call.getCallerName() + "<sip:anonymous@invalid.net>");
			request.put("to", remote);
			request.put("sdp", sdp);
			request.put("notifyChannelId",
					Config.notificationChannelID);
			
			callRequest.put("callMeRequest", request);
			
			RestPostRequest restRequest = RestRequestFactory.createRestPostRequest(callRequest, requestUrl);
			RestManager.getInstance().execute(restRequest, handler);
		}
		catch (Exception e) {
			
			handler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, e.getMessage()));
		}
	}

	/**
	 * Request method specific for auditing of a call.
	 * 
	 * @param call
	 * @param handler
	 */
	public abstract void sendAuditCallRequest(Call call, RestResponseHandler handler);

	/**
	 * An audit carries no SDP, only type audit, sent as a PUT to the session URL.
	 */
	protected void sendAuditCallRequest(final String requestUrl, final RestResponseHandler handler) {
		try {
			JSONObject callRequest = new JSONObject();

			JSONObject request = new JSONObject();
			request.put("type", "audit");

			callRequest.put("callControlRequest", request);
			
			RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(callRequest, requestUrl);
			RestManager.getInstance().execute(restRequest, handler);
		}
		catch (Exception e) {
			
			// Unlike the other helpers, this one keeps a MobileException's own error code; only
			// other exceptions map to VALIDITY_FAILURE.
			if (e instanceof MobileException) {
				MobileException mobileException = (MobileException) e;
				handler.onFail(new MobileError(mobileException.getErrorCode(), e.getMessage()));
			}
			else {
				
				handler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, e.getMessage()));
			}
		}
	}

	/**
	 * Start and respond updates share this helper. The type is written verbatim into the body;
	 * both subclasses pass startCallUpdate or respondCallUpdate.
	 */
	protected void sendCallUpdateRequest(String type, String requestUrl, String sdp, RestResponseHandler handler) {
		try {
			JSONObject callRequest = new JSONObject();
			JSONObject request = new JSONObject();
			request.put("type", type);
			request.put("sdp", sdp);
			
			callRequest.put("callControlRequest", request);
			
			RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(callRequest, requestUrl);
			RestManager.getInstance().execute(restRequest, handler);
		}
		catch (Exception e) {
			
			handler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, e.getMessage()));
		}
	}

	/**
	 * Request method specific for ending of the current call.
	 * Sent to both incoming and outgoing calls.
	 * 
	 * @param call
	 * @param handler
	 */
	public abstract void sendEndCallRequest(Call call, RestResponseHandler handler);

	/**
	 * Ending a call sends a DELETE with no body, so the URL alone identifies the session.
	 */
	protected void sendEndCallRequest(String requestUrl, RestResponseHandler handler) {
		try {
			RestDeleteRequest request = RestRequestFactory.createRestDeleteRequest(requestUrl);
			RestManager.getInstance().execute(request, handler);
		}
		catch (Exception e) {
			
			handler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, e.getMessage()));
		}
	}

	/**
	 * Request method specific for joining two calls.
	 *
	 * @param call
	 * @param handler
	 */
	public abstract void sendJoinCallRequest(JoinCall call, String sdp, RestResponseHandler handler);

	/**
	 * Joins two sessions by POSTing getFirstCall and getSecondCall as firstSessionData and
	 * secondSessionData, along with a new SDP. The URL is the collection endpoint, not a session.
	 */
	protected void sendJoinCallRequest(String requestUrl, JoinCall call, String sdp, RestResponseHandler handler) {		
		try {
			JSONObject callRequest = new JSONObject();

			JSONObject request = new JSONObject();
			request.put("firstSessionData", call.getFirstCall());
			request.put("secondSessionData", call.getSecondCall());
			request.put("sdp", sdp);
			request.put("type", "join");

			callRequest.put("callControlRequest", request);
			
			RestPostRequest restRequest = RestRequestFactory.createRestPostRequest(callRequest, requestUrl);
			RestManager.getInstance().execute(restRequest, handler);

		} catch (Exception e) {
			
			handler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, e.getMessage()));
		}
	}

	/**
	 * Request method specific for initiating calls to both known and anonymous users.
	 * 
	 * @param call
	 * @param sdp
	 * @param customParams
	 * @param handler
	 */
	public abstract void sendOutGoingCallRequest(OutgoingCall call, String sdp, Map<String, String> customParams, RestResponseHandler handler);
	
	protected void sendOutGoingCallRequest(String requestUrl, OutgoingCall call, String sdp, Map<String, String> customParams, RestResponseHandler handler) {
		String to = "<"
				+ "sip:"
				+ call.getTerminatorAddress() + ">";

		String from;
		if (call.getOriginatorAddress() != null) {
			from = call.getOriginatorAddress() + "<sip:"
					+ Configuration.getInstance().getUsername() + ">";
		}
		else if (call.getCallerName() != null){
			from = call.getCallerName() + "<sip:anonymous@invalid.net>";
		}
		else {
			from = "<sip:anonymous@invalid.net>";
		}

		try {
			JSONObject request = new JSONObject();
			request.put("type", "callStart");
			request.put("from", from);
			request.put("to", to);

			// A null map leaves out customParameters, but an empty map still adds an empty array.
			// Each entry becomes a name/value object, in the map's own iteration order.
			if (customParams != null) {
				JSONArray customParametersObjectArray = new JSONArray();
				for (String key : customParams.keySet()) {
					JSONObject customParametersObject = new JSONObject();
					customParametersObject.put("name", key);
					customParametersObject.put("value", customParams.get(key));
					customParametersObjectArray.put(customParametersObject);
				}
				request.put("customParameters", customParametersObjectArray);
			}

			request.put("sdp", sdp);

			// The supported array is added only when at least one feature is configured, with the
			// features copied in array order.
			String[] supportedCallFeatures = Config.supportedCallFeatures;
			if (supportedCallFeatures != null && supportedCallFeatures.length>0) {
				JSONArray supportedFeatureList = new JSONArray();
				int len = supportedCallFeatures.length;
				for (int index = 0; index < len; ++index) {
					supportedFeatureList.put(supportedCallFeatures[index]);
				}
				request.put("supported", supportedFeatureList);
			}

			JSONObject callRequest = new JSONObject();
			callRequest.put("callControlRequest", request);
			
			RestPostRequest restRequest = RestRequestFactory.createRestPostRequest(callRequest, requestUrl);
			RestManager.getInstance().execute(restRequest, handler);
		}
		catch (Exception e) {
			
			handler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, e.getMessage()));
		}
	}

	/**
	 * Request method specific for transferring of a call to the given remote party.
	 * 
	 * @param call
	 * @param remoteID
	 * @param handler
	 */
	public abstract void sendTransferRequest(Call call, String remoteID, RestResponseHandler handler);

	/**
	 * A transfer is a PUT to the session URL, with the target given as a sip: address. The outer
	 * object is named request here, but it plays the callRequest role from the other helpers.
	 */
	protected void sendTransferRequest(String requestUrl, String remoteID, RestResponseHandler handler) {
		try {
			JSONObject referObject = new JSONObject();
			referObject.put("type", "transfer");
			referObject.put("address", "sip:" + remoteID);

			JSONObject request = new JSONObject();
			request.put("callControlRequest", referObject);
			
			RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(request, requestUrl);
			RestManager.getInstance().execute(restRequest, handler);

		} catch (Exception e) {
			
			handler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, e.getMessage()));
		}
	}

	/**
	 * Builds a refer from the configured user name to the contact, both prefixed with sip:, and
	 * sends it as a PUT to the given URL.
	 */
	protected void sendReferRequest(String requestUrl, String contactAddress, RestResponseHandler handler) {
		try {
			JSONObject callRequest = new JSONObject();

			JSONObject request = new JSONObject();
			request.put("type", "refer");
			request.put("from", "sip:" + Config.userName);
			request.put("to", "sip:" + contactAddress);

			callRequest.put("callControlRequest", request);
			
			RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(callRequest, requestUrl);
			RestManager.getInstance().execute(restRequest, handler);

		} catch (Exception e) {
			
			handler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, e.getMessage()));
		}
	}

	/**
	 * Request method specific for ending/rejecting of an incoming call.
	 * 
	 * @param call
	 * @param handler
	 */
	public abstract void sendRejectCallRequest(IncomingCall call, RestResponseHandler handler);
	
	/**
	 * The POST body holds callDispositionRequest with action reject and the call id in
	 * sessionData, so the URL need not name the session.
	 */
	protected void sendRejectCallRequest(String requestUrl, IncomingCall call, RestResponseHandler handler) {
		try {
			JSONObject callDispositionRequest = new JSONObject();

			JSONObject request = new JSONObject();
			request.put("action", "reject");
			request.put("sessionData", call.getCallId());
			callDispositionRequest.put("callDispositionRequest",
					request);
			
			RestPostRequest restRequest = RestRequestFactory.createRestPostRequest(callDispositionRequest, requestUrl);
			RestManager.getInstance().execute(restRequest, handler);

		} catch (Exception e) {
			
			handler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, e.getMessage()));
		}
	}

	/**
	 * Request method specific for rejecting a call update (responds with status code 491).
	 * 
	 * @param call
	 * @param sdp
	 * @param handler
	 */
	public abstract void sendRejectCallUpdateRequest(Call call, String sdp, RestResponseHandler handler);
	
	/**
	 * The status is stored as the string "491", not as a number. The whole body is logged at TRACE
	 * level before the PUT is sent.
	 */
	protected void sendRejectCallUpdateRequest(String requestUrl, String sdp, RestResponseHandler handler) {
		try {
			JSONObject callRequest = new JSONObject();

			JSONObject request = new JSONObject();
			request.put("type", "respondCallUpdate");
			request.put("statusCode", String.valueOf(491));
			request.put("sdp", sdp);

			callRequest.put("callControlRequest", request);

			LogManager.log(Constants.LogLevel.TRACE, "RejectRequest", 
					callRequest.toString());

			RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(callRequest, requestUrl);
			RestManager.getInstance().execute(restRequest, handler);
		}
		catch (Exception e) {
			
			handler.onFail(new MobileError(Constants.ErrorCodes.VALIDITY_FAILURE, e.getMessage()));
		}
	}

	/**
	 * Request method specific for responding to a call update.
	 * 
	 * @param call
	 * @param sdp
	 * @param handler
	 */
	public abstract void sendRespondCallUpdateRequest(Call call, String sdp, RestResponseHandler handler);

	/**
	 * Request method specific for starting a call update on an ongoing call.
	 * 
	 * @param call
	 * @param sdp
	 * @param handler
	 */
	public abstract void sendStartCallUpdateRequest(Call call, String sdp, RestResponseHandler handler);
}
