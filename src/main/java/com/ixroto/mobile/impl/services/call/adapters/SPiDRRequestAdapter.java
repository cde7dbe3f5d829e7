/*
 * Builds REST URLs for call operations under a versioned user or anonymous path, and lets the
 * RequestAdapter helpers build and send each request. The base is rebuilt from Config for each
 * request, so a change of login type or user name applies to the next call. Operations on an
 * existing session go to /callControl/callSessions/<call id>. New outgoing and join calls post to
 * /callControl, rejects to /calldisposition and anonymous calls to /callMe.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

public class SPiDRRequestAdapter extends RequestAdapter{

	private static String TAG = "SPiDRRequestAdapter";
	
	private static final String REST_SERVICE_BASE = "/rest/version/1/user/";
	private static final String REST_SERVICE_BASE_ANONYMOUS = "/rest/version/1/anonymous/";
	
	@Override
	protected String getBaseRequestUrl() {
		
		String urlBase;
		// Anonymous login selects the anonymous path, and any other login type uses the user path.
		// For example, user name u1 with a non-anonymous login gives prefix + base URL +
		// /rest/version/1/user/u1.
		if (Constants.LoginType.ANONYMOUS == Config.loginType)
			urlBase = Config.getUrlPrefix() + Config.getBaseUrl()
					+ REST_SERVICE_BASE_ANONYMOUS + Config.userName;
		else
			urlBase = Config.getUrlPrefix() + Config.getBaseUrl()
					+ REST_SERVICE_BASE + Config.userName;

		return urlBase;
	}

	@Override
	public void sendAcceptCallRequest(IncomingCall call, String sdp, RestResponseHandler handler) {
		// Call id 42 gives base + /callControl/callSessions/42. Audit, end, both call updates,
		// reject update and transfer build this same URL.
		String requestUrl = getBaseRequestUrl()
				+ "/callControl"
				+ "/callSessions/" + call.getCallId();

		// Sends an accept call request.
		super.sendAcceptCallRequest(requestUrl, call, sdp, handler);
	}

	@Override
	public void sendAnonymCallRequest(AnonymousCall call, String sdp, RestResponseHandler handler) {
		// Unlike the other adapter, this one does send anonymous call requests, to base + /callMe.
		String requestUrl = getBaseRequestUrl()
				+ "/callMe";

		// Sends an anonymous call request.
		super.sendAnonymCallRequest(requestUrl, call, sdp, handler);
	}

	@Override
	public void sendAuditCallRequest(Call call, RestResponseHandler handler) {
		String requestUrl = getBaseRequestUrl()
				+ "/callControl"
				+ "/callSessions/" + call.getCallId();

		// Sends an audit request.
		super.sendAuditCallRequest(requestUrl, handler);
	}

	@Override
	public void sendEndCallRequest(Call call, RestResponseHandler handler) {
		String requestUrl = getBaseRequestUrl()
				+ "/callControl"
				+ "/callSessions/" + call.getCallId();
		
		// Send end call request.
		super.sendEndCallRequest(requestUrl, handler);
	}
	
	@Override
	public void sendJoinCallRequest(JoinCall call, String sdp, RestResponseHandler handler) {
		// No session id is added, because joining creates a new session; the ids of the two joined
		// sessions travel in the body.
		String requestUrl = getBaseRequestUrl() + "/callControl";
		
		// Send join call request.
		super.sendJoinCallRequest(requestUrl, call, sdp, handler);
		
	}

	@Override
	public void sendOutGoingCallRequest(OutgoingCall outCall, String sdp, Map<String, String> customParams, RestResponseHandler handler) {
		String requestUrl = getBaseRequestUrl() + "/callControl";

		// Sends an out going call request.
		super.sendOutGoingCallRequest(requestUrl, outCall, sdp, customParams, handler);
	}

	@Override
	public void sendRejectCallRequest(IncomingCall call, RestResponseHandler handler) {
		// Rejects leave the call id out of the URL; the superclass puts it in the body as
		// sessionData.
		String requestUrl = getBaseRequestUrl()
				+ "/calldisposition";

		// Sends a reject call request.
		super.sendRejectCallRequest(requestUrl, call, handler);
	}

	@Override
	public void sendRejectCallUpdateRequest(Call call, String sdp, RestResponseHandler handler) {
		String requestUrl = getBaseRequestUrl()
				+ "/callControl"
				+ "/callSessions/" + call.getCallId();

		super.sendRejectCallUpdateRequest(requestUrl, sdp, handler);
	}

	@Override
	public void sendRespondCallUpdateRequest(Call call, String sdp, RestResponseHandler handler) {
		String requestURL = getBaseRequestUrl() + "/callControl"
				+ "/callSessions/" + call.getCallId();

		// Start and respond updates share the session URL and differ only in the type string
		// passed here.
		super.sendCallUpdateRequest("respondCallUpdate", requestURL, sdp, handler);
		
	}

	@Override
	public void sendStartCallUpdateRequest(Call call, String sdp, RestResponseHandler handler) {
		String requestURL = getBaseRequestUrl() + "/callControl"
				+ "/callSessions/" + call.getCallId();

		super.sendCallUpdateRequest("startCallUpdate", requestURL, sdp, handler);

	}

	@Override
	public void sendTransferRequest(Call call, String remoteID, RestResponseHandler handler) {
		String requestUrl = getBaseRequestUrl()
				+ "/callControl"
				+ "/callSessions/" + call.getCallId();

		// Sends a transfer request.
		super.sendTransferRequest(requestUrl, remoteID, handler);
	}
}
