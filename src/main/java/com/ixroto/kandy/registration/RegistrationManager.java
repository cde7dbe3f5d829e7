/*
 * Drives login and logout against the mobile registration service and turns its callbacks into
 * Kandy connection notifications and listener results. A lazily created singleton holds the
 * registration service and one ClientConfigurator. Login writes the user's URI and password into
 * that configuration and then registers. It keeps the login listener until registerSucceeded or
 * registerFailed answers, and either one clears it. Socket and registration callbacks are logged
 * and forwarded to the inherited dispatcher. When analytics reporting is enabled, they also
 * produce reports typed by any pending event. Logout forces unregistration and reports success at
 * once.
 */
package com.ixroto.kandy.registration;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.analytics.CallAnalyticsReport;
import com.ixroto.kandy.analytics.ReportFactory;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.c.c.connect.ConnectNotificationDispatcher;
import com.ixroto.kandy.call.spidr.service.impl.CallManager;
import com.ixroto.kandy.chat.media.EventDispatcher;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.config.model.ClientConfigurator;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.ServiceProvider;

public class RegistrationManager extends ConnectNotificationDispatcher
		implements RegistrationApplicationListener {

	// ////////////////////////////////////////////////
	// Constants
	// ///////////////////////////////////////////////

	private static final String TAG = RegistrationManager.class.getSimpleName();

	private static final String SPIDR_CONFIG_PATH = KandyBuildConfig.version
			+ "/domains/configurations/communications/spidr";

	// ////////////////////////////////////////////////
	// Variables
	// ///////////////////////////////////////////////

	private static RegistrationManager instance;

	/**
	 * Holds the login callback only between a registerToServer call and its outcome; it is set to
	 * null right after being invoked, so one login gets at most one result.
	 */
	private KandyLoginResponseListener loginListener;
	/**
	 * Read by the unregister callbacks and set to null after each use.
	 */
	private KandyLogoutResponseListener logoutListener;

	private RegistrationServiceInterface registrationService;

	/** Parameter for the SDK configuration */
	private ClientConfigurator parameters;

	/**
	 * Reached only through getInstance; the registration service is fetched once here and reused
	 * by every later call.
	 */
	private RegistrationManager() {
		KandyLog.d(TAG, "initialize " + TAG);
		this.registrationService = ServiceProvider.getInstance(
				Kandy.getApplicationContext()).getRegistrationService();
		this.parameters = new ClientConfigurator();
	}

	public static synchronized RegistrationManager getInstance() {
		if (instance == null) {
			instance = new RegistrationManager();
		}
		return instance;
	}

	/**
	 * Unlike getInstance this never creates the manager, so it returns null until getInstance has
	 * run.
	 */
	public static synchronized RegistrationManager getExistingInstance() {
		return instance;
	}

	@Override
	public KandyConnectionState getConnectionState() {
		// The state is read fresh from the service on each call rather than cached; for example,
		// REGISTER_REQUEST_SENT is returned as CONNECTING.
		Constants.RegistrationStates registrationState = this.registrationService
				.getRegistrationState();

		return new ConnectionStateMapper(registrationState).toConnectionState();
	}

	@Override
	public void login(KandyRecord user, String password, String sessionId,
			KandyLoginResponseListener loginCallback) {
		// Analytics:
		CallAnalyticsReport.ReportType reportType = CallAnalyticsReport.ReportType.USER;

		KandyLog.d(TAG, "register: username: " + user);

		// we will use the given username as it is and assume that it is a full
		// SPIDR uri
		if (Constants.RegistrationStates.REGISTERED.equals(registrationService
				.getRegistrationState())) {

			// do not register again while already registered
			KandyLog.d(TAG, "register:  already registed");

			// This branch answers synchronously: no registration request or analytics report is
			// made, and loginListener keeps whatever it already held.
			loginCallback.onLoginSucceeded();
		} else {
			// Stored before registering so that registerSucceeded or registerFailed, arriving
			// through this listener interface, can reach this caller.
			this.loginListener = loginCallback;

			// just register in case everything is o.k.

			this.getServiceManager().getSdkConfiguration()
					.setUsername(user.getUri());

			this.getServiceManager().getSdkConfiguration()
					.setPassword(password);

			SubscriptionParametersInterface subscriptionParameter = this
					.getServiceManager().getSubscriptionParameters();

			// a session id marks a registration made for a call
			if (sessionId != null) {
				// Reports default to USER; for example, login(user, pw, "s1", cb) produces
				// CALL-typed reports carrying session id "s1".
				reportType = CallAnalyticsReport.ReportType.CALL;
			}

			try {
				// Passing this as the listener routes the outcome to registerSucceeded or
				// registerFailed; the REGISTER_SPIDR report is sent only if this call returns
				// without throwing.
				this.registrationService.registerToServer(
						subscriptionParameter, this);

				if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
					sendReport(ReportFactory.createReport(reportType,
							CallAnalyticsReport.ClientAction.REGISTER_SPIDR,
							sessionId));
				}

			} catch (MobileException e) {
				// A thrown MobileException becomes an immediate failure with response code 501 and
				// the exception's message.
				KandyLog.e(TAG, "register:  " + e.getLocalizedMessage(), e);

				// With a null callback, neither the failure report nor any callback happens;
				// loginListener was already set to that null value above.
				if (loginCallback != null) {
					if (AnalyticsManager.getInstance()
							.isAnalyticsReportEnabled()) {
						sendReport(ReportFactory
								.createReport(
										reportType,
										CallAnalyticsReport.ClientAction.REGISTER_SPIDR_FAIL,
										sessionId));
					}

					loginCallback.onRequestFailed(
							501,
							e.getLocalizedMessage());

					// Clearing here means a later registerFailed for the same attempt cannot
					// report to this caller a second time.
					loginListener = null;
				}
			}
		}
	}

	@Override
	public void loginWithUserId(String sesionId,
			KandyLoginResponseListener loginCallback) {

		throw new UnsupportedOperationException();
	}

	@Override
	public void logout(KandyLogoutResponseListener logoutCallback) {
		KandyLog.d(TAG, "forceUnregister: ");

		// Success is reported straight away, without waiting for unregisterSucceeded. A null
		// callback is accepted, which disconnect depends on.
		this.registrationService.forceUnregisterFromServer();
		if (logoutCallback != null) {
			logoutCallback.onLogoutSucceeded();
		}
	}


	@Override
	public void resumeSession(KandyResponseListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ClientConfigurator getServiceManager() {
		// The same configurator instance is returned every time, so changes made through it apply
		// to the next login.
		return this.parameters;
	}

	@Override
	public void reloginWithRecord(KandyRecord user, String password,
			String sessionId, KandyLoginResponseListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void disconnect() {
		// disconnect can be called without args.
		logout(null);
	}

	// ////////////////////////////////////////////////////////
	// Implement Connect Dispatching Functions
	// ///////////////////////////////////////////////////////

	@Override
	public void notificationSocketConnected() {
		KandyLog.d(TAG, "notificationSocketConnected: ");
		// Listeners are notified first; the SPIDR_CONNECTED report is built and sent afterwards,
		// and only when reporting is enabled.
		super.onSocketConnected();
		// Analytics:
		if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
			sendReport(buildReport(CallAnalyticsReport.ClientAction.SPIDR_CONNECTED));
		}
	}

	@Override
	public void notificationSocketConnecting() {
		KandyLog.d(TAG, "notificationSocketConnecting: ");
		super.onSocketConnecting();
	}

	@Override
	public void notificationSocketDisconnected() {
		KandyLog.d(TAG, "notificationSocketDisconnected: ");
		super.onSocketDisconnected();

		if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
			// The report is built at disconnect time, so it carries the pending event's type and
			// session id from that moment, even though it is sent later.
			CallAnalyticsReport r = buildReport(CallAnalyticsReport.ClientAction.SPIDR_DISCONNECTED);
			// Put the report without sending for later use:
			KandyCore.getInstance().getStatsCollector().getReportQueue().add(r);
		}
	}

	@Override
	public void notificationSocketFailedWithError(MobileError error) {
		KandyLog.e(TAG, "notificationSocketFailedWithError: " + error);
		// Only the error message is forwarded to the dispatcher; the error code is not passed on.
		super.onSocketFailedWithError(error.getErrorMessage());
		// Analytics:
		if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
			sendReport(buildReport(CallAnalyticsReport.ClientAction.SPIDR_CONNECTION_FAILED));
		}
	}

	// ////////////////////////////////////////////////////////
	// Implement RegistrationServicesListener Interface
	// ///////////////////////////////////////////////////////

	@Override
	public void onInvalidUser(String error) {
		KandyLog.e(TAG, "onGotInvalidUser: error: " + error);

		super.onInvalidUser(error);
	}

	@Override
	public void onSDKNotSupported(String error) {
		KandyLog.e(TAG, "onSDKNotSupported: error: " + error);

		super.onSDKNotSupported(error);
	}

	@Override
	public void onSessionExpired(String error) {
		KandyLog.e(TAG, "onSessionExpired: error: " + error);

		super.onSessionExpired(error);
	}

	@Override
	public void registerFailed(MobileError mobileError) {
		KandyLog.e(TAG, "registerFailed: error: " + mobileError);

		// these error codes report an invalid user
		if (mobileError.getErrorCode() == 4002
				|| mobileError.getErrorCode() == 4001) {
			// This notification fires in addition to the login failure below, so a caller may
			// receive both for one registration attempt.
			super.onInvalidUser(mobileError.getErrorMessage());
		}

		if (loginListener != null) {
			// The service's own code and message are passed through, unlike the fixed 501 used
			// when registerToServer throws.
			loginListener.onRequestFailed(mobileError.getErrorCode(),
					mobileError.getErrorMessage());
			loginListener = null;
		}
		// Analytics:
		if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
			sendReport(buildReport(CallAnalyticsReport.ClientAction.REGISTER_SPIDR_FAIL));
		}
	}

	@Override
	public void registerSucceeded() {
		KandyLog.d(TAG, "registerSucceeded: ");
		// the call manager's constructor registers it for the engine's incoming calls
		CallManager.getInstance();

		// Success clears loginListener, so a later registerSucceeded does not call this login
		// callback again.
		if (loginListener != null) {
			loginListener.onLoginSucceeded();
			loginListener = null;
		}
		// Analytics:
		if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
			sendReport(buildReport(CallAnalyticsReport.ClientAction.REGISTER_SPIDR_SUCCESS));
		}
	}

	@Override
	public void registrationStateChanged(
			Constants.RegistrationStates registrationStateChanged) {
		// Every state change is mapped before dispatch; for example, DEREGISTER_REQUEST_SENT
		// reaches listeners as DISCONNECTING.
		KandyLog.d(TAG, "registrationStateChanged: state: "
				+ registrationStateChanged);

		// notify all listeners that connection state has changed
		super.onConnectionStateChanged(new ConnectionStateMapper(
				registrationStateChanged).toConnectionState());
	}

	@Override
	public void renewRegistrationFailed(MobileError mobileError) {
		// A renewal failure is only logged; no listener, dispatcher notification or analytics
		// report follows.
		KandyLog.e(TAG, "renewRegistrationFailed: error: " + mobileError);
	}

	@Override
	public void unregisterFailed(MobileError mobileError) {
		KandyLog.e(TAG, "unregisterFailed: error: " + mobileError);

		// The failure's code and message are passed on, and the listener is cleared so it receives
		// at most one result.
		if (logoutListener != null) {
			logoutListener.onRequestFailed(mobileError.getErrorCode(),
					mobileError.getErrorMessage());
			logoutListener = null;
		}
	}

	@Override
	public void unregisterSucceeded() {
		KandyLog.d(TAG, "unregisterSucceeded: ");

		if (logoutListener != null) {
			logoutListener.onLogoutSucceeded();
			logoutListener = null;
		}
	}

	// ////////////////////////////////////////////////////////
	// Private Functions
	// ///////////////////////////////////////////////////////
	/**
	 * 
	 * @param action - the client action to report
	 * @return report typed after the pending event, if there is one.
	 */
	private CallAnalyticsReport buildReport(
			CallAnalyticsReport.ClientAction action) {

		// Defaults used when no event is pending: a USER report with a null session id.
		CallAnalyticsReport.ReportType reportType = CallAnalyticsReport.ReportType.USER;
		String sessionId = null;
		IKandyEvent event = AnalyticsReporter.getInstance().getPendingEvent();

		if (event != null) {
			// With a pending event, the report type follows that event's type and the session id
			// is looked up for that event, so a connection change during a call is reported
			// against the call.
			reportType = CallAnalyticsReport.ReportType.fromEventType(event
					.getEventType());

			sessionId = EventDispatcher.getSessionIdFor(event);
		}

		return ReportFactory.createReport(reportType, action, sessionId);
	}

	/**
	 * Send a new analytics report.
	 * 
	 * @param report
	 *            the report to send.
	 */
	private void sendReport(CallAnalyticsReport report) {
		// Send report
		AnalyticsReporter.getInstance().sendAnalyticsReport(report,
				new KandyResponseListener() {

					// The outcome of sending is only logged; a failed report never reaches login
					// or logout callers.
					@Override
					public void onRequestSucceded() {
						KandyLog.d(TAG,
								"prepareAndSendReportData:sendAnalyticsReport:onRequestSucceded:  ");
					}

					@Override
					public void onRequestFailed(int responseCode,
							String err) {
						KandyLog.e(
								TAG,
								"prepareAndSendReportData:sendAnalyticsReport:onRequestFailed:  error: "
										+ err
										+ " responseCode: " + responseCode);
					}
				});
	}
}
