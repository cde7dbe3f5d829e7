/*
 * Builds the REST URLs for call operations against a gateway path and hands each URL, with the
 * call data, to the shared RequestAdapter helpers that build and send the request. Every URL
 * starts from getBaseRequestUrl, which reads Config each time it runs. Every URL also carries the
 * configured token as a key query parameter. Operations on an existing call add the call id as a
 * session_id query parameter. Starting, joining and rejecting calls go to fixed paths that carry
 * only the key.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

public class KandyRequestAdapter extends RequestAdapter {
	
	/**
	 * These URL fragments are joined in a fixed order. The key fragment must come before
	 * KANDY_SESSION_ID, because that fragment starts with & and is only valid after the ?key=
	 * parameter.
	 */
	private static final String KANDY_REST_SERVICE_BASE = "/users/gateway/";
	private static final String KANDY_CALLS = "calls";
	private static final String KANDY_CALL = "/call";
	private static final String KANDY_CALL_DISPOSITION = "calldisposition";
	private static final String KANDY_QUERY_KEY = "?key=";
	private static final String KANDY_SESSION_ID = "&session_id=";
	
	/**
	 * Returns "?key=" followed by Config.kandyToken as it is at call time. It must be the first
	 * query part appended to a path.
	 */
	private String getKandyQueryKey() {
		return KANDY_QUERY_KEY + Config.kandyToken;
	}

	@Override
	protected String getBaseRequestUrl() {
		// The result is prefix + server host + "/" + version + /users/gateway/. It ends in a
		// slash, so callers append "calls" or "calldisposition" without adding one.
		String urlBase = Config.getUrlPrefix()
				+ Config.restServerIp
				+ "/"
				+ Config.kandyVersion
				+ KANDY_REST_SERVICE_BASE;
		return urlBase;
	}

	@Override
	public void sendAcceptCallRequest(IncomingCall call, String sdp,
			RestResponseHandler handler) {
		
		// For call id 42 this gives base + calls/call?key=<token>&session_id=42. Audit, end, both
		// call updates, reject update and transfer below build the same URL.
		String requestUrl = getBaseRequestUrl() + KANDY_CALLS
				+ KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId();
		// Sends an accept call request.
		super.sendAcceptCallRequest(requestUrl, call, sdp, handler);
	}

	@Override
	public void sendAnonymCallRequest(AnonymousCall call, String sdp,
			RestResponseHandler handler) {
		// No request is sent for anonymous calls.
	}

	@Override
	public void sendAuditCallRequest(Call call, RestResponseHandler handler) {
		String requestUrl = getBaseRequestUrl() + KANDY_CALLS
				+ KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId();
		// Sends an audit request.
		super.sendAuditCallRequest(requestUrl, handler);
	}

	@Override
	public void sendEndCallRequest(Call call, RestResponseHandler handler) {
		String requestUrl = getBaseRequestUrl() + KANDY_CALLS
				+ KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId();
		// Sends an end call request.
		super.sendEndCallRequest(requestUrl, handler);
	}

	@Override
	public void sendJoinCallRequest(JoinCall call, String sdp,
			RestResponseHandler handler) {
		// Join and outgoing requests start a new session, so no session_id is appended: base +
		// calls?key=<token>.
		String requestUrl = getBaseRequestUrl() + KANDY_CALLS + getKandyQueryKey();
		// Sends a join call request.
		super.sendJoinCallRequest(requestUrl, call, sdp, handler);		
	}

	@Override
	public void sendOutGoingCallRequest(OutgoingCall call, String sdp,	Map<String, String> customParams,
			RestResponseHandler handler) {
		String requestUrl = getBaseRequestUrl() + KANDY_CALLS + getKandyQueryKey();
		// Sends an out going call request.
		super.sendOutGoingCallRequest(requestUrl, call, sdp, customParams, handler);
	}

	@Override
	public void sendRejectCallRequest(IncomingCall call,
			RestResponseHandler handler) {
		// The URL is base + calldisposition?key=<token>, with no session id. The call id goes in
		// the request body that the superclass builds.
		String requestUrl = getBaseRequestUrl() + KANDY_CALL_DISPOSITION + getKandyQueryKey();
		// Sends a reject call request.
		super.sendRejectCallRequest(requestUrl, call, handler);
	}

	@Override
	public void sendRejectCallUpdateRequest(Call call, String sdp,
			RestResponseHandler handler) {
		String requestUrl = getBaseRequestUrl() + KANDY_CALLS
				+ KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId();
		// The superclass sets the 491 status itself, so only the URL and SDP are passed.
		super.sendRejectCallUpdateRequest(requestUrl, sdp, handler);
	}

	@Override
	public void sendRespondCallUpdateRequest(Call call, String sdp,
			RestResponseHandler handler) {
		String requestUrl = getBaseRequestUrl() + KANDY_CALLS
				+ KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId();
		// This string becomes the "type" field of the PUT body. Respond and start updates share
		// one URL and differ only in this value.
		super.sendCallUpdateRequest("respondCallUpdate", requestUrl, sdp, handler);		
	}

	@Override
	public void sendStartCallUpdateRequest(Call call, String sdp,
			RestResponseHandler handler) {
		String requestUrl = getBaseRequestUrl() + KANDY_CALLS
				+ KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId();
		super.sendCallUpdateRequest("startCallUpdate", requestUrl, sdp, handler);		
	}

	@Override
	public void sendTransferRequest(Call call, String remoteID,
			RestResponseHandler handler) {
		String requestUrl = getBaseRequestUrl() + KANDY_CALLS
				+ KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId();
		// Sends a transfer request.
		super.sendTransferRequest(requestUrl, remoteID, handler);		
	}
}
