/*
 * Bound Android service whose binder keeps two periodic jobs going: renewing the registration
 * subscription, and renewing a presence watch for a shared list of contacts. Registration renewal
 * is a Handler chain in which each renewal reposts itself for half the subscription's expire time
 * and sends a resubscribe request only while registered and with a network. Presence watching
 * sends a watch request, and on success a background thread re-sends it some time before each
 * expiry. Watch and stop results become presenceListener JSON events fed to
 * NotificationEngine.onMessageReceived, the same path that server notifications take. onDestroy
 * cancels the pending renewal and stops the watch thread.
 */
package com.ixroto.mobile.impl.services.registration;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.registration.requestadapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.NetworkUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralRenewalAndroidService extends Service {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Service on Bind...");
		return registrationServiceBinder;
	}

	@Override
	public void onCreate() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Service created...");
		// The Handler binds to the thread that runs onCreate, so renewal runnables run there;
		// renewRegistrationAfterDelay needs this to have run first.
		renewRegHandler = new Handler();

	}

	@Override
	public void onDestroy() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Service stoped...");
		// Drops the one pending renewal so the chain stops; a renewal that is already running is
		// not affected.
		renewRegHandler.removeCallbacks(renewRunnable);

		if ((renewPresenceWatchThread != null) && renewPresenceWatchThread.isAlive()) {
			// Clearing the flag and interrupting both end the watch loop; an interrupt during its
			// sleep goes through its catch block, which also posts a start-failure event.
			watchingRunThread = false;
			renewPresenceWatchThread.interrupt();
		}

	}

	/*
	 * On Service Started
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Service started...");
		return 1;
	}

	public class ServiceBinder extends Binder {

		private RegistrationService registrationService;
		/**
		 * Seconds the watch thread sleeps between renewals; the field gets a new object on each
		 * successful watch and is volatile so the running thread sees the replacement.
		 */
		private volatile AtomicInteger waitTime;
		/**
		 * Contacts currently watched, kept free of duplicates by addContactList; renewals and most
		 * watch results report this whole list rather than the list in the request.
		 */
		private List<String> renewContactList = new ArrayList<String>();
		/**
		 * List from the latest stop call that got past execute; the stop response reports this
		 * list, not necessarily its own request's list.
		 */
		private List<String> tempStopContactList;

		private void addContactList(List<String> contact) {

			for (String string : contact) {
				if (!renewContactList.contains(string)) {
					renewContactList.add(string);
				}
			}
		}

		/**
		 * Builds {"notificationMessage":{"eventType":"presenceListener","presenceEvent":"started"
		 * or "startFailed","presenceEventError":error,"presenceEventData":[contacts]}} and injects
		 * it as if it had been received; a null contactList gives an empty array, and JSON errors
		 * are only logged.
		 */
		private void createStartWatchingMessage(boolean success, List<String> contactList, String error) {

			JSONObject mainObject = new JSONObject();
			JSONObject innerObject = new JSONObject();

			try {
				innerObject.put("eventType", "presenceListener");

				String infValue = "";
				if (success) {
					infValue = "started";
				} else {

					infValue = "startFailed";
				}

				innerObject.put("presenceEvent", infValue);
				innerObject.put("presenceEventError", error);
				innerObject.put("presenceEventData", new JSONArray());
				if (contactList != null) {
					for (String single : contactList) {
						innerObject.getJSONArray("presenceEventData").put(single);
					}
				}

				mainObject.put("notificationMessage", innerObject);

				NotificationEngine.getInstance().onMessageReceived(mainObject.toString());

			} catch (JSONException e) {

				LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
			}
		}

		/**
		 * Same event shape as createStartWatchingMessage with presenceEvent "stopped" or
		 * "stopFailed", but contactList must not be null because it is iterated without a check.
		 */
		private void createStopWatchingMessage(boolean success, List<String> contactList, String error) {

			JSONObject mainObject = new JSONObject();
			JSONObject innerObject = new JSONObject();

			try {
				innerObject.put("eventType", "presenceListener");

				String infValue = "";
				if (success) {
					infValue = "stopped";
				} else {

					infValue = "stopFailed";
				}

				innerObject.put("presenceEvent", infValue);
				innerObject.put("presenceEventError", error);
				innerObject.put("presenceEventData", new JSONArray());
				for (String single : contactList) {
					innerObject.getJSONArray("presenceEventData").put(single);
				}

				mainObject.put("notificationMessage", innerObject);

				NotificationEngine.getInstance().onMessageReceived(mainObject.toString());

			} catch (JSONException e) {

				LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
			}
		}

		private List<String> getContactList() {
			return renewContactList;
		}

		private RestPostRequest getRestPostRequest(String action, List<String> contactList) {

			RestPostRequest restPostRequest = null;
			JSONObject jsonRequest = new JSONObject();
			JSONObject jsonPresenceWatcherRequest = new JSONObject();

			JSONArray jsonUserArray = new JSONArray();

			// A stop with no contacts yields null, and callers then send nothing.
			if (("stopwatch").equals(action) && ((contactList == null) || (contactList.size() == 0))) {

			} else {

				// A null list means renew everything, so the whole current watch list is sent; the
				// watch thread uses this path.
				if (contactList == null) {

					for (String contact : getContactList()) {

						jsonUserArray.put(contact);
					}

				} else {

					for (String contact : contactList) {

						jsonUserArray.put(contact);
					}
				}

				try {

					jsonPresenceWatcherRequest.put("action", action);
					jsonPresenceWatcherRequest.put("userList", jsonUserArray);

					jsonRequest.put("presenceWatcherRequest", jsonPresenceWatcherRequest);

				} catch (JSONException e) {
					// Returns the still-null request, so a JSON failure is handled like the
					// empty-stop case.
					return restPostRequest;
				}

				// The body {"presenceWatcherRequest":{"action":action,"userList":[...]}} is posted
				// to the user's presenceWatcher resource, with the URL built from Config.
				String url = Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/user/" + Config.userName
						+ "/presenceWatcher";

				restPostRequest = new RestPostRequest(jsonRequest, url);
			}

			return restPostRequest;

		}

		protected GeneralRenewalAndroidService getService() {
			return GeneralRenewalAndroidService.this;
		}

		private void removeContactList(List<String> contact) {

			for (String string : contact) {
				if (renewContactList.contains(string)) {
					renewContactList.remove(string);
				}
			}
		}

		protected void renewRegistration(SubscriptionParametersInterface subscriptionParameters) {

			// The next renewal is scheduled first, so the chain keeps going even when this turn
			// sends nothing because the state is not REGISTERED or no network is available;
			// registrationService must already be set through setRegistrationService.
			renewRegistrationAfterDelay(subscriptionParameters);

			if (registrationService.getRegistrationState().equals(Constants.RegistrationStates.REGISTERED)
					&& NetworkUtility.getInstance().isNetworkAvailable()) {

				RequestAdapterFactory.createRequestAdapter().sendReSubscriptionRequest(subscriptionParameters,
						new RestResponseHandler("subscribeResponse", "RenewRegistationResponseHandler") {

							@Override
							public void onFail(final MobileError error) {

								LogManager.log(Constants.LogLevel.WARNING, TAG,
										"Renew registration failed. " + error.getErrorCode() + " - " + error.getErrorMessage());
								// retry
								if (error.getErrorCode() == 39) {
									RegistrationService.getInstance().setRegistrationState(null, Constants.RegistrationStates.DEREGISTERED);
									RegistrationService.getInstance().registerToServer(Config.subscriptionParameters,
											RegistrationService.getInstance().getRegistrationListener());
								} else if (error.getErrorCode() != Constants.ErrorCodes.BAD_REQUEST_FAILURE) {
									registrationService.threadDispatcher.dispatchCallback(new Runnable() {
										@Override
										public void run() {
											registrationService.getRegistrationListener().registerFailed(error);
										}
									});
								}
							}

							@Override
							public void onFinish(RestResponse response) {

								LogManager.log(Constants.LogLevel.INFO, TAG, "on Finish call " + response.getReasonPhrase());
								try {
									String subscriptionJSONString = response.getResponseBody();
									SubscriptionWrapper subscription = new SubscriptionWrapper(subscriptionJSONString);
									Config.notificationChannel = subscription.getNotificationChannel();
									// The channel ID is the text after the last slash, so a
									// channel ending in /abc gives abc; with no slash the whole
									// channel is used.
									Config.notificationChannelID = Config.notificationChannel.substring(Config.notificationChannel
											.lastIndexOf('/') + 1);

									LogManager.log(Constants.LogLevel.INFO, TAG, "resubscribe() :: Resubscribe Success!!");
									NotificationEngine instance = NotificationEngine.getInstance();
									if (!instance.isConnected()) {
										instance.connect();
									}

									LogManager.log(Constants.LogLevel.INFO, TAG, "Renewregister request is successfully sent");

								} catch (JSONException e) {
									LogManager.log(Constants.LogLevel.ERROR, TAG, "Malformed JSON " + e.getMessage());

								}
							}
						});
			}

		}

		protected void renewRegistrationAfterDelay(final SubscriptionParametersInterface subscriptionParameters) {

			// Integer half of the expire time in seconds: an expire time of 3601 gives 1800, which
			// is posted as 1800000 ms.
			long renewDelay = (subscriptionParameters.getExpireTime() / 2);
			LogManager.log(Constants.LogLevel.TRACE, TAG, "renew time : " + renewDelay);

			// Stored so that the error-39 path in renewRegistration can register again with the
			// same parameters.
			Config.subscriptionParameters = subscriptionParameters;

			// Removing the previous runnable keeps at most one renewal pending, even when renewal
			// is started again from outside the chain.
			if (renewRunnable != null) {
				renewRegHandler.removeCallbacks(renewRunnable);

			}
			renewRunnable = new Runnable() {
				@Override
				public void run() {
					renewRegistration(subscriptionParameters);
				}
			};

			renewRegHandler.postDelayed(renewRunnable, renewDelay * 1000);
		}

		protected void setRegistrationService(RegistrationService registrationService) {
			this.registrationService = registrationService;
		}

		protected void startWatchingPresence(List<String> contactList) {

			RestPostRequest restPostRequest = getRestPostRequest("watch", contactList);
			if (restPostRequest != null) {
				try {

					RestManager.getInstance().execute(restPostRequest,
							new RestResponseHandler("presenceWatcherResponse", "PresenceWatcherResponseHandler") {
								@Override
								public void onFail(MobileError error) {
									createStartWatchingMessage(false, getContactList(), "Start watching failed :: "
											+ error.getErrorMessage());
								}

								@Override
								public void onFinish(RestResponse response) {

									try {
										JSONObject jsonObject = new JSONObject(response.getResponseBody());
										if (jsonObject.getJSONObject("presenceWatcherResponse").getInt("statusCode") == 0) {
											int watch_exp = jsonObject.getJSONObject("presenceWatcherResponse").getInt("expiryValue");
											// The thread renews 600 seconds before expiry: an
											// expiryValue of 3600 makes it sleep 3000 seconds.
											watch_exp = watch_exp - 600;
											// The success event and the error events in this
											// handler carry the whole watch list, not only the
											// contacts just requested.
											createStartWatchingMessage(true, getContactList(), "");
											startWatchingThread(watch_exp);
										} else {
											createStartWatchingMessage(false, getContactList(), "Start watching failed :: "
													+ response.getReasonPhrase());
										}
									} catch (JSONException e) {
										createStartWatchingMessage(false, getContactList(), "Start watching failed :: "
												+ e.getMessage());
									}
								}
							});
					// Contacts are added once execute returns without throwing, whatever the
					// response later says; if execute throws, the catch reports only the requested
					// list.
					addContactList(contactList);
				} catch (Exception e) {
					createStartWatchingMessage(false, contactList, e.getMessage());
				}
			}

		}

		private void startWatchingThread(int waitingTime) {

			// A fresh AtomicInteger replaces the field instead of updating the old one; the loop
			// calls get on whichever object the field holds at each sleep.
			waitTime = new AtomicInteger(waitingTime);

			// A running renewal thread is kept and reads the new wait time on its next pass.
			if ((renewPresenceWatchThread != null) && renewPresenceWatchThread.isAlive() && watchingRunThread) {
				return;
			}

			// Otherwise renewPresenceWatchThread is replaced with a new thread.
			renewPresenceWatchThread = new Thread(new Runnable() {
				@Override
				public void run() {
					watchingRunThread = true;
					while (watchingRunThread && !renewPresenceWatchThread.isInterrupted()) {
						try {
							// The wait is read on each pass, so a renewal response that replaced
							// waitTime sets the length of the next sleep.
							TimeUnit.SECONDS.sleep(waitTime.get());
							if (!renewPresenceWatchThread.isInterrupted()) {
								// An empty watch list, for example after every contact was
								// stopped, falls through to the break and ends the thread.
								if (getContactList().size() != 0) {

									RestPostRequest restPostRequest = getRestPostRequest("watch", null);

									if (restPostRequest != null) {

										// execute the request
										RestManager.getInstance().execute(restPostRequest,
												new RestResponseHandler("presenceWatcherResponse",
														"PresenceWatcherResponseHandler") {
													// A failed renewal sends no event and leaves
													// waitTime unchanged, so the next attempt follows
													// the previous interval.
													@Override
													public void onFail(MobileError error) {

													}

													@Override
													public void onFinish(RestResponse response) {
														try {
															JSONObject jsonObject = new JSONObject(response.getResponseBody());
															if (jsonObject.getJSONObject("presenceWatcherResponse").getInt(
																	"statusCode") == 0) {
																int renewTime = jsonObject.getJSONObject("presenceWatcherResponse")
																		.getInt("expiryValue");
																// Same 600-second margin as the first watch; a
																// non-zero statusCode changes nothing.
																waitTime = new AtomicInteger((renewTime) - 600);
																createStartWatchingMessage(true, getContactList(), "");
															}
														} catch (JSONException e) {
															createStartWatchingMessage(false, getContactList(),
																	"Start watching failed :: " + response.getReasonPhrase());
														}
													}
												});
										// Skips the break below and starts the next sleep at once.
										continue;
									} else {
										createStartWatchingMessage(false, getContactList(),
												"General Renewal Service failed :: RestPostRequest is null");
									}
								}
							}
						} catch (Exception e) {
							// Interrupts from onDestroy and errors thrown during this pass both
							// land here; they are logged as an interrupt and reported as a start
							// failure carrying the whole list.
							LogManager.log(Constants.LogLevel.ERROR, TAG, "Thread interrupted!");
							createStartWatchingMessage(false, getContactList(), "Start watching failed :: " + e.getMessage());
						}
						// Renewal ends once interrupted, no contact is watched or the request could not be built
						break;
					}
				}
			});

			renewPresenceWatchThread.setName("com.ixroto.mobile.renewPWThread");

			renewPresenceWatchThread.start();

		}

		protected void stopWatchingPresence(final List<String> contactList) {

			// A null or empty list yields no request, so the call does nothing.
			RestPostRequest restPostRequest = getRestPostRequest("stopwatch", contactList);

			if (restPostRequest != null) {

				try {

					RestManager.getInstance().execute(restPostRequest,
							new RestResponseHandler("presenceWatcherResponse", "PresenceWatcherResponseHandler") {
								// A failed stop response sends no event; stopFailed is reported
								// only when execute itself throws.
								@Override
								public void onFail(MobileError error) {
								}

								@Override
								public void onFinish(RestResponse response) {

									createStopWatchingMessage(true, tempStopContactList, "");
								}
							});

					// The contacts leave the watch list as soon as the request is handed off, so
					// the next renewal leaves them out even if the stop fails.
					removeContactList(contactList);

					tempStopContactList = contactList;

				} catch (Exception e) {

					createStopWatchingMessage(false, contactList, e.getMessage());
				}
			}
		}
	}

	// PRIVATE MEMBERS

	private Runnable renewRunnable;

	/**
	 * Shared by startWatchingThread and onDestroy; replaced only when no live, running thread
	 * exists.
	 */
	private Thread renewPresenceWatchThread;

	private Handler renewRegHandler;

	/**
	 * Set true by the watch thread when it starts and false by onDestroy; the loop checks it
	 * before each pass.
	 */
	protected volatile boolean watchingRunThread;

	/**
	 * One binder for the service's lifetime, returned to every bind, so all clients share the same
	 * watch list and renewal state.
	 */
	private final IBinder registrationServiceBinder = new ServiceBinder();

	// PRIVATE MEMBERS

	// TAGS AND CONSTANTS
	private static final String TAG = "RegistrationAndroidService";
	// TAGS AND CONSTANTS

}
