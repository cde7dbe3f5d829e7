/*
 * Holds one process-wide reporter that keeps pending incoming events keyed by record and posts
 * analytics to the backend. getInstance creates the single instance on first use.
 * registerPendingEvent fills the map, and getReportedSessionId, getPendingEvent and
 * clearPendingEvents read it or empty it. sendAnalyticsReport checks a CallAnalyticsReport and
 * posts its JSON to the analytics endpoint. sendQualityAnalytics posts a JSON object built by the
 * caller to the call-report endpoint, with the call id and reporter as query parameters; both
 * sends need a user access token from RequestFactory, run asynchronously at low priority, and
 * report code 400 to the listener when a local check fails.
 */
package com.ixroto.kandy.analytics;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.chat.media.EventDispatcher;
import com.ixroto.kandy.http.CancelableExecutor;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.network.HttpMethod;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.ResponseRequest;
import com.ixroto.kandy.core.services.common.UrlBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Sends analytics reports and keeps pending events.
 */
public class AnalyticsReporter {

	protected final static String TAG = AnalyticsReporter.class.getSimpleName();

	/**
	 * Pending events by record.
	 */
	private Map<KandyRecord, IKandyEvent> pendingEvents;

	/**
	 * The instance of this reporter.
	 */
	private static AnalyticsReporter instance = null;

	/**
	 * Private constructor.
	 */
	private AnalyticsReporter() {
		pendingEvents = new HashMap<KandyRecord, IKandyEvent>();
		KandyLog.d(TAG, "KandyAnalyticsReporter: ");
	}

	/**
	 * Returns the instance of this reporter.
	 * 
	 * @return The instance of this reporter.
	 */
	public synchronized static AnalyticsReporter getInstance() {
		// Synchronized so two threads calling at once cannot each build an instance; after the
		// first call every caller gets the same object and so shares the same pending-event map.
		if (instance == null) {
			instance = new AnalyticsReporter();
		}
		return instance;
	}

	/**
	 * Returns the session id of the event stored under this record, looked up through
	 * EventDispatcher, or null when no event is stored under the key.
	 */
	public String getReportedSessionId(KandyRecord key) {

		String toReturn = null;
		IKandyEvent event = pendingEvents.get(key);

		if (event != null) {
			KandyLog.d(TAG, "getReportedSessionId:  ");

			toReturn = EventDispatcher.getSessionIdFor(event);
		}
		return toReturn;
	}

	/**
	 * Register pending event. This event will be filed for later analytics
	 * report.
	 */
	public void registerPendingEvent(KandyRecord recordId, IKandyEvent event) {
		// A second registration for an equal record replaces the earlier event, so the map keeps
		// at most one event per record.
		this.pendingEvents.put(recordId, event);

		KandyLog.d(TAG, "registerPendingEvent:  " + pendingEvents.size());
	}

	/**
	 * Send analytics report to backend.
	 * 
	 * @param report
	 *            The analytics report for sending.
	 * @param listener
	 *            The KandyResponseListener for listening to response.
	 */
	public void sendAnalyticsReport(CallAnalyticsReport report,
			KandyResponseListener listener) {

		// Checks run in a fixed order (report, access token, type, action, timestamp, device id)
		// and stop at the first failure, which reaches the listener as code 400 with no request
		// made; a null listener only means that callback is skipped.
		if (report == null) {
			KandyLog.e(TAG, "sendAnalyticsReport:  report: " + report);
			if (null != listener) {
				listener.onRequestFailed(400, " invalid report");
			}
			return;
		}

		String accessToken = RequestFactory
				.getAccessToken(RequestFactory.RequestType.USER);

		if (null == accessToken) {
			KandyLog.e(TAG, "sendAnalyticsReport:  invalid accessToken");
			if (null != listener) {
				listener.onRequestFailed(400, " invalid accessToken");
			}
			return;
		}

		// The query parameters carry the access token; they are built before the report fields are
		// checked, so a later failing check just drops them.
		QueryParams params = RequestFactory
				.createParams(accessToken);

		if (report.getReportType() == null) {
			KandyLog.e(TAG, "sendAnalyticsReport:  invalid reportType: "
					+ report.getReportType());
			if (null != listener) {
				listener.onRequestFailed(400,
						" invalid report type");
			}
			return;
		}

		if (report.getClientAction() == null) {
			KandyLog.e(TAG, "sendAnalyticsReport:  invalid reporter: "
					+ report.getClientAction());
			if (null != listener) {
				listener.onRequestFailed(400,
						" invalid client action");
			}
			return;
		}

		// The constructor stamps the current time, so this rejects only a timestamp below zero;
		// zero itself passes.
		if (report.getClientTimestamp() < 0) {
			KandyLog.e(TAG, "sendAnalyticsReport:  invalid reporter: "
					+ report.getClientTimestamp());
			if (null != listener) {
				listener.onRequestFailed(400,
						" invalid client timestamp");
			}
			return;
		}

		if (report.getDeviceId() == null) {
			KandyLog.e(TAG, "sendAnalyticsReport:  invalid reporter: "
					+ report.getDeviceId());
			if (null != listener) {
				listener.onRequestFailed(400, " invalid device id");
			}
			return;
		}

		// The body is the report's toJson output, and ResponseRequest turns the HTTP result into
		// listener calls, so success or failure arrives later on the listener rather than as a
		// return value.
		HttpExecutor.executeAsync(
				CancelableExecutor.Priority.LOW_PRIORITY, HttpMethod.POST,
				getHostUrl(), getAnalyticsUrl(), params,
				report.toJson(), new ResponseRequest(listener));

	}

	public void sendQualityAnalytics(String callId, String reporter,
			JSONObject report, KandyResponseListener listener) {

		KandyLog.d(TAG, "sendQualityAnalytics: report: " + report.toString());

		String accessToken = RequestFactory
				.getAccessToken(RequestFactory.RequestType.USER);

		// Unlike sendAnalyticsReport, the JSON body is not checked here; only the token, call id
		// and reporter are.
		if (null == accessToken) {
			KandyLog.e(TAG, "callReport:  invalid accessToken");
			if (null != listener) {
				listener.onRequestFailed(400, " invalid accessToken");
			}
			return;
		}

		QueryParams params = RequestFactory
				.createParams(accessToken);

		if (callId == null) {
			KandyLog.e(TAG, "callReport:  invalid callId: " + callId);
			if (null != listener) {
				listener.onRequestFailed(400, " invalid callId");
			}
			return;
		}

		if (reporter == null) {
			KandyLog.e(TAG, "callReport:  invalid reporter: " + reporter);
			if (null != listener) {
				listener.onRequestFailed(400, " invalid reporter");
			}
			return;
		}

		// The call id and reporter go into the query string next to the access token, not into the
		// JSON body.
		params.add("call_id", callId);
		params.add("reporter", reporter);

		HttpExecutor
				.executeAsync(CancelableExecutor.Priority.LOW_PRIORITY,
						HttpMethod.POST, getHostUrl(),
						getCallReportUrl(), params, report,
						new ResponseRequest(listener));
	}

	/**
     * <p>Retrieve the host of analytics reporter module.</p>
     *
     * @return The host of analytics reporter module
     */
	public String getHostUrl() {
		// The host is read from AnalyticsManager on every call, so a changed setting applies to
		// the next send.
		return AnalyticsManager.getInstance().getKandyHostURL();
	}

	/**
	 * Retrieve the URL of API that should be used for reporting.
	 * 
	 * @return The URL of API that should be used for reporting.
	 */
	public String getCallReportUrl() {
		UrlBuilder builder = new UrlBuilder();
		// Same path as getAnalyticsUrl with the call-report segment added before endPath;
		// sendQualityAnalytics posts here.
		builder.appendBasePath().appendAnalyticsPath().appendCallReportPath().endPath();
		return builder.build();
	}

	/**
     * <p>Retrieve the URL of the request endpoint of analytics reporter module.</p>
     *
     * @return The URL of the request endpoint of analytics service.
     */
	public String getAnalyticsUrl() {
		UrlBuilder builder = new UrlBuilder();
		builder.appendBasePath().appendAnalyticsPath().endPath();
		return builder.build();
	}
	
	public IKandyEvent getPendingEvent() {
		// Returns the first non-null event met while iterating the map; HashMap gives no order, so
		// with several entries which one comes back is not defined. Returns null when the map is
		// empty.
		Set<KandyRecord> keys = pendingEvents.keySet();
		IKandyEvent events = null;
		for (KandyRecord key : keys) {
			events = pendingEvents.get(key);
			if (null != events)
				return events;
		}
		return null;
	}
	
	public void clearPendingEvents(){
		if(pendingEvents != null){
			pendingEvents.clear();
		}
	}

}
