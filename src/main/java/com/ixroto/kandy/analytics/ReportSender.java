/*
 * Sends queued analytics reports one at a time through AnalyticsReporter. Callers add reports
 * through getReportQueue and start sending with sendNextReport. Each success starts the next send,
 * while a failed report goes back to the tail and no further send starts until sendNextReport is
 * called again.
 */
package com.ixroto.kandy.analytics;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ReportSender {

	private static final String TAG = ReportSender.class.getSimpleName();
	private ConcurrentLinkedQueue<CallAnalyticsReport> reportQueue;

	public ReportSender() {
		reportQueue = new ConcurrentLinkedQueue<>();
	}

	public void sendNextReport() {

		if (reportQueue.isEmpty()) {
			KandyLog.d(TAG, "sendReports:  queue is empty");
			return;
		}

		final CallAnalyticsReport report = reportQueue.poll();

		KandyLog.d(TAG, "sendReports: report: " + report.toJson());

		AnalyticsReporter.getInstance().sendAnalyticsReport(report,
				new KandyResponseListener() {

					@Override
					public void onRequestFailed(int responseCode, String err) {
						KandyLog.e(TAG, "sendAnalyticsReport: onRequestFailed: reportType: "
								+ report.getReportType()
								+ " clientAction: "
								+ report.getClientAction()
								+ " error: "
								+ err + " responseCode: " + responseCode);
						// Adding the report again keeps it for a later attempt, with its original
						// timestamp unchanged.
						reportQueue.add(report);
					}

					@Override
					public void onRequestSucceded() {
						KandyLog.d(TAG, "onRequestSucceded:  report sent, type: "
								+ report.getReportType()
								+ " clientAction: "
								+ report.getClientAction()
								+ " timestamp: "
								+ report.getClientTimestamp());
						sendNextReport();
					}
				});

	}

	public ConcurrentLinkedQueue<CallAnalyticsReport> getReportQueue() {
		return reportQueue;
	}

}
