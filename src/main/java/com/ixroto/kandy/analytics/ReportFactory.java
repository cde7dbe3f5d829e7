/*
 * Builds CallAnalyticsReport objects from an incoming call event, from a live call, or from a bare
 * type, action and call id. Each report's user id is the current session user's id. Each method
 * logs the report's JSON, which runs toJson with its session and device lookups before the report
 * is returned.
 */
package com.ixroto.kandy.analytics;

import android.text.TextUtils;

import com.ixroto.kandy.analytics.CallAnalyticsReport.ClientAction;
import com.ixroto.kandy.analytics.CallAnalyticsReport.ReportType;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.call.stats.CallWrapper;
import com.ixroto.kandy.chat.media.PushType;

public class ReportFactory {

	private static final String TAG = ReportFactory.class.getSimpleName();

	public static CallAnalyticsReport createFromEvent(IKandyEvent event,
			ReportType reportType, ClientAction clientAction) {
		CallAnalyticsReport report;

		String destination = null;
		KandyRecord source = null;
		String callId = null;
		String pushType = null;
		boolean isSDP = false;

		// A null event yields a report with no call id, source, destination or push type, and with
		// isSDP false.
		if (event != null) {
			// A non-null event must be a KandyIncomingCallMessage; any other implementation makes
			// this cast throw ClassCastException.
			KandyIncomingCallMessage message = (KandyIncomingCallMessage) event;
			destination = message.getDestination().getUri();
			source = message.getSource();

			// Prefers the session id of the pending event that AnalyticsReporter holds for the
			// source record, and falls back to the message's own call id when that is null or
			// empty.
			callId = AnalyticsReporter.getInstance().getReportedSessionId(
					source);
			if (TextUtils.isEmpty(callId)) {
				callId = message.getCallId();
			}

			PushType p = message.getPushType();
			if (p != null) {
				pushType = p.name();
			}

			isSDP = message.getSDP() != null;
		}

		report = new CallAnalyticsReport(reportType, clientAction, Kandy
				.getSession().getKandyUser().getUserId(), callId);

		report.setDestinationUserId(destination);
		report.setSourceUserId(source != null ? source.getUri() : null);
		report.setPushType(pushType);
		report.setSdp(isSDP);

		KandyLog.d(TAG, "createReport:  report: " + report.toJson());

		return report;
	}

	public static CallAnalyticsReport createFromCall(CallWrapper call,
			ClientAction clientAction) {
		CallAnalyticsReport report;

		KandyLog.d(TAG, "createReport:  call: " + call.getCallType()
				+ " clientAction: " + clientAction);

		ReportType type = ReportType.CALL;

		String destination = null;
		String source = null;

		// For an incoming call the callee URI is the source and the local user is the destination;
		// for an outgoing call the two are swapped.
		if (call.isIncomingCall()) {
			source = call.getCallee().getUri();
			destination = Kandy.getSession().getKandyUser().getUserId();
		} else {
			source = Kandy.getSession().getKandyUser().getUserId();
			destination = call.getCallee().getUri();
		}

		String callId = call.getUniqueId();

		KandyCallTerminationReason terminationReason = call
				.getTerminationReason();

		report = new CallAnalyticsReport(type, clientAction, Kandy
				.getSession().getKandyUser().getUserId(), callId);

		report.setDestinationUserId(destination);
		report.setSourceUserId(source);
		report.setTerminationReason(terminationReason);
		report.setCallState(call.getCallState().name());

		// The spidr call id is added only when the call reports it as available.
		if (!call.isSpidrCallIdUnavailable()) {
			report.setSpidrCallId(call.getCallId());
		}

		KandyLog.d(TAG, "createReport:  report: " + report.toJson());

		return report;
	}

	public static CallAnalyticsReport createReport(ReportType type,
			ClientAction clientAction, String callId) {
		CallAnalyticsReport report;

		report = new CallAnalyticsReport(type, clientAction, Kandy.getSession()
				.getKandyUser().getUserId(), callId);

		KandyLog.d(TAG, "createReport:  report: " + report.toJson());

		return report;
	}

}
