package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresenceService implements PresenceServiceInterface {
	private static final String TAG = "PresenceService";
	public static enum RESPONSE_MODE {
		update, retrieve;
	}

	/**
	 * Activity values as the server sends them; "open" is compared with the status, not the
	 * activity.
	 */
	private static final String unknownActivityString = "unknown";
	private static final String awayActivityString = "away";
	private static final String lunchActivityString = "lunch";
	private static final String onThePhoneActivityString = "on-the-phone";
	private static final String vacationActivityString = "vacation";
	private static final String busyActivityString = "busy";
	private static final String openActivityString = "open";
	
	private static PresenceService instance;

	private PresenceApplicationListener presenceApplicationListener;
	private Presence_MessageReceiver presenceMessageReceiver;
	private PresenceServiceThreadDispatcher threadDispatcher;

	/**
	 * Builds {"presenceRequest":{"status","activity","note"}}; note is left out when the state has
	 * none.
	 */
	private JSONObject createJsonObject(Constants.PresenceStates presenceState)
			throws JSONException {
		JSONObject json = new JSONObject();

		JSONObject jsonSub = new JSONObject();
		jsonSub.put("status", presenceState.getStatus());
		jsonSub.put("activity", presenceState.getActivity());
		if (presenceState.getNote() != null) {
			jsonSub.put("note", presenceState.getNote());	
		}
		json.put("presenceRequest", jsonSub);
		return json;
	}

	/**
	 * Subscribes to presence notifications as soon as the service is first obtained.
	 */
	private PresenceService() {
		presenceMessageReceiver = new Presence_MessageReceiver(
				"spidr_presence");

		presenceMessageReceiver.subscribe();

		threadDispatcher = PresenceServiceThreadDispatcher.getInstance();
		
	}

	/**
	 * Created lazily on the first call.
	 */
	public static PresenceService getInstance() {
		if (instance == null) {
			instance = new PresenceService();
			
			LogManager.log(Constants.LogLevel.INFO, TAG, "service is initialized");
		}

		return instance;
	}

	/**
	 * Runs on the callback thread; the listener is read when the callback runs. Without a
	 * listener, the failure is only logged.
	 */
	private void retrieveFailed(final MobileError error) {
		if (presenceApplicationListener == null) {
			LogManager
					.log(Constants.LogLevel.ERROR,
							TAG,
					"Presence application Listener is null",
					new NullPointerException());
			return;
		}
		threadDispatcher.dispatchCallback(new Runnable() {
			@Override
			public void run() {
				presenceApplicationListener.retrieveFailed(error);
			}
		});
	}

	/**
	 * The changePresenceStatus provides a way to change the current users
	 * status. It takes the presence status as parameter. A user can submit a
	 * Note saying it's meeting in room etc. Failures are only logged.
	 * 
	 * @param presenceState
	 *            - Status of the presence.
	 * 
	 * @param note
	 *            - Note to attach to the presence, if not empty.
	 */
	@Override
	public void changePresenceStatus(final Constants.PresenceStates presenceState, final String note)
			throws MobileException {
		// The listener is never told the result: onFinish ignores the body, and failures are only
		// logged.
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				String url = Config.getUrlPrefix() + Config.getBaseUrl()
						+ "/rest/version/1/user/"
						+ Config.userName
						+ "/presence/";

				RestResponseHandler responseHandler = new RestResponseHandler(
						"presenceResponse",
						"PresenceResponseHandler") {
					@Override
					public void onFail(MobileError error) {
						LogManager
								.log(Constants.LogLevel.ERROR,
										TAG,
										"changePresenceStatus() :: Failed to change presence ::"
												+ error.getErrorCode() + " - "
												+ error.getErrorMessage());
					}
					@Override
					public void onFinish(RestResponse response) {
					}
				};

				try {
					// A null or empty note leaves whatever note the state already holds. The state
					// constants are shared, so a note set by an earlier call is sent again.
					if ((note != null) && (note.length() != 0))
						presenceState.setNote(note);
					RestPostRequest postRequest = new RestPostRequest(
							createJsonObject(presenceState), url);

					getRestManager().execute(postRequest, responseHandler);
				} catch (Exception e) {
					LogManager.log(Constants.LogLevel.ERROR, TAG,
							"Failed to change presence. " + e.getMessage());
				}
			}
		});
	}

	protected PresenceApplicationListener getPresenceApplicationListener() {
		return presenceApplicationListener;
	}

	/**
	 * @return RestManager - REST Manager helper method used to access the
	 *         instance of the REST Manager.
	 */
	public RestManager getRestManager() {
		return RestManager.getInstance();
	}

	/**
	 * @param contactList
	 *            - The list of contacts used to populate the userList.
	 * @param functionName
	 *            - The action for the presence watcher request.
	 * @return RestPostRequest - The RestPostRequest used to determine the
	 *         presence of any contacts in the contactList, or null if the
	 *         request body cannot be built.
	 */
	protected RestPostRequest getRestPostRequestForPresence(
			List<String> contactList, String functionName) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonSubObject = new JSONObject();
		JSONArray userList = new JSONArray();
		for (String contact : contactList) {
			userList.put(contact);
		}
		RestPostRequest _retVal = null;

		try {
			jsonSubObject
					.put("action", functionName);
			jsonSubObject.put("userList",
					userList);
			jsonObject.put("presenceWatcherRequest",
					jsonSubObject);
		} catch (JSONException e) {
			// Null tells the caller to send nothing.
			return _retVal;
		}
		String getURL = Config.getUrlPrefix() + Config.getBaseUrl()
				+ "/rest/version/1/user/" + Config.userName
				+ "/presenceWatcher";
		_retVal = new RestPostRequest(jsonObject, getURL);
		return _retVal;
	}

	/**
	 * Status "open" selects the online variants; any other status, null included, selects the
	 * offline ones. An unrecognised activity maps to CONNECTED online and UNAVAILABLE offline. For
	 * example, status "open" with activity "busy" gives BUSY_ONLINE, and any other status with
	 * "busy" gives BUSY.
	 */
	protected Constants.PresenceStates getStateByActivityAndStatusAndNote(String activity,
			String status, String note) {
		Constants.PresenceStates presenceState;
		if (openActivityString.equals(status)) {
			if (unknownActivityString.equals(activity))
				presenceState = Constants.PresenceStates.CONNECTED;
			else if (awayActivityString.equals(activity))
				presenceState = Constants.PresenceStates.AWAY;
			else if (lunchActivityString.equals(activity))
				presenceState = Constants.PresenceStates.OUT_TO_LUNCH;
			else if (onThePhoneActivityString.equals(activity))
				presenceState = Constants.PresenceStates.ON_THE_PHONE;
			else if (vacationActivityString.equals(activity))
				presenceState = Constants.PresenceStates.ON_VACATION_ONLINE;
			else if (busyActivityString.equals(activity))
				presenceState = Constants.PresenceStates.BUSY_ONLINE;
			else
				presenceState = Constants.PresenceStates.CONNECTED;
		} else {
			if (unknownActivityString.equals(activity))
				presenceState = Constants.PresenceStates.UNAVAILABLE;
			else if (awayActivityString.equals(activity))
				presenceState = Constants.PresenceStates.AWAY_OFFLINE;
			else if (lunchActivityString.equals(activity))
				presenceState = Constants.PresenceStates.OUT_TO_LUNCH_OFFLINE;
			else if (onThePhoneActivityString.equals(activity))
				presenceState = Constants.PresenceStates.ON_THE_PHONE_OFFLINE;
			else if (vacationActivityString.equals(activity))
				presenceState = Constants.PresenceStates.ON_VACATION;
			else if (busyActivityString.equals(activity))
				presenceState = Constants.PresenceStates.BUSY;
			else
				presenceState = Constants.PresenceStates.UNAVAILABLE;
		}
		// A null note keeps any note already set on the shared state.
		if (note != null)
			presenceState.setNote(note);
		return presenceState;
	}

	/**
	 * The retrievePresence is an overloaded method used to get presence info of
	 * a single contact.
	 * 
	 * @param contactId
	 *            - user name for which presences has to be retrieved.
	 */
	@Override
	public void retrievePresence(String contactId) {
		// Wraps the single id in a list and delegates.
		List<String> contactIdList = new ArrayList<String>();
		contactIdList.add(contactId);
		retrievePresence(contactIdList);
	}

	/**
	 * The retrievePresence is an overloaded method used to get presence info of
	 * a set of contacts.
	 * 
	 * @param contactIdList
	 *            - List of contact name for which presences has to be
	 *            retrieved.
	 */
	@Override
	public void retrievePresence(final List<String> contactIdList) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				RestResponseHandler _rrh = new RestResponseHandler(
						"presenceWatcherResponse",
						"PresenceWatcherResponseHandler") {
					@Override
					public void onFail(MobileError error) {
						retrieveFailed(error);
					}

					@Override
					public void onFinish(RestResponse r) {
						// Without a listener, the response is only logged and no callback is made.
						if (presenceApplicationListener == null) {
							LogManager
									.log(Constants.LogLevel.ERROR,
											TAG,
									"Presence application Listener is null",
									new NullPointerException());
							return;
						}
						JSONObject jsonResponse;
						try {
							jsonResponse = new JSONObject(r.getResponseBody())
									.getJSONObject("presenceWatcherResponse");

							int statusCode = jsonResponse
									.getInt("statusCode");
							// Only statusCode 0 counts as success; the response carries no
							// presence data to read.
							if (statusCode == 0) {
								threadDispatcher
										.dispatchTask(new Runnable() {

											@Override
											public void run() {
												presenceApplicationListener
														.retrieveSucceeded();
											}
										});
							} else {
								retrieveFailed(new MobileError(
										Constants.ErrorCodes.INTERNAL_SERVER_FAILURE,
										"Retrieve presence failed"));
							}
						} catch (JSONException e) {
							retrieveFailed(new MobileError(
									Constants.ErrorCodes.INTERNAL_SERVER_FAILURE, "Retrieve presence failed"
											+ " :: " + e.getMessage()));
						}
					}
				};
				RestPostRequest _prr = getRestPostRequestForPresence(
						contactIdList, "get");
				// If the body could not be built, nothing is sent and no callback is made.
				if (_prr != null)
					try {
						getRestManager().execute(_prr, _rrh);
					} catch (Exception e) {
						retrieveFailed(new MobileError(
								Constants.ErrorCodes.INTERNAL_SERVER_FAILURE,
								"Retrieve presence failed"
										+ " :: " + e.getMessage()));
					}
			}
		});
	}
	
	/**
	 * This method is used to register the listener which is notified of the
	 * results of presence retrieve and watch requests.
	 */
	@Override
	public void setPresenceApplicationListener(PresenceApplicationListener presenceApplicationListener) {
		this.presenceApplicationListener = presenceApplicationListener;
	}

	/**
	 * The startWatch allows the developer to start watching presence of contact
	 * list.
	 * 
	 * @param contactIdList
	 *            - Contact list of users for which developer need to watch
	 *            presences
	 */
	@Override
	public void startWatch(final List<String> contactIdList) {
		// Sends no REST request; the watch list goes out as a broadcast through the notification
		// service binder. For example, ids a and b give
		// {"notificationMessage":{"eventType":"renewalServiceBinder","eventData":"startPresence","eventDataList":[{"eventKey":"a"},{"eventKey":"b"}]}}.
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				JSONObject finalJson = new JSONObject();
				JSONObject notificationJsonObject = new JSONObject();

				try {
					notificationJsonObject
							.put("eventType",
									"renewalServiceBinder");
					notificationJsonObject
							.put("eventData",
									"startPresence");
					notificationJsonObject.put(
							"eventDataList",
							new JSONArray());
					JSONObject eventObject = null;
					for (String contactId : contactIdList) {
						eventObject = new JSONObject();
						eventObject
								.put("eventKey",
										contactId);
						notificationJsonObject
								.getJSONArray(
										"eventDataList")
								.put(eventObject);
					}
					finalJson
							.put("notificationMessage",
									notificationJsonObject);
					NotificationEngine.notificationServiceBinder
							.sendBroadCastMessage(finalJson.toString());
					// Success means only that the broadcast was sent, not that the server accepted
					// the watch.
					threadDispatcher.dispatchCallback(new Runnable() {
						
						@Override
						public void run() {
							presenceApplicationListener
									.startWatchSucceeded(contactIdList);
							
						}
					});
					
				} catch (final JSONException e) {
					threadDispatcher.dispatchCallback(new Runnable() {
						
						@Override
						public void run() {
							presenceApplicationListener.startWatchFailed(
									new MobileError(Constants.ErrorCodes.MESSAGE_PARSE_FAILURE,e.getMessage()),
									contactIdList);
							
						}
					});
					
				}
			}
		});
	}
	
	/**
	 * The stopWatch allow the developer to stop watching the continuous update
	 * of the presence information.
	 * 
	 * @param contactIdList
	 *            - Contact list of the users for which developer want stop
	 *            getting presences responses.
	 */
	@Override
	public void stopWatch(final List<String> contactIdList) {
		// Same broadcast as startWatch with eventData "stopPresence". The renewal service answers
		// through the presence receiver (stopWatchSucceeded or stopWatchFailed).
		threadDispatcher.dispatchTask(new Runnable() {
			
			@Override
			public void run() {
				JSONObject finalJson = new JSONObject();
				JSONObject notificationJsonObject = new JSONObject();

				try {
					notificationJsonObject
							.put("eventType",
									"renewalServiceBinder");
					notificationJsonObject
							.put("eventData",
									"stopPresence");
					notificationJsonObject.put(
							"eventDataList",
							new JSONArray());
					for (String contactId : contactIdList) {
						notificationJsonObject
								.getJSONArray(
										"eventDataList")
								.put(new JSONObject().put("eventKey", contactId));
					}
					finalJson
							.put("notificationMessage",
									notificationJsonObject);
					NotificationEngine.notificationServiceBinder
							.sendBroadCastMessage(finalJson.toString());
				} catch (final JSONException e) {
					threadDispatcher.dispatchCallback(new Runnable() {

						@Override
						public void run() {
							presenceApplicationListener.stopWatchFailed(new MobileError(Constants.ErrorCodes.MESSAGE_PARSE_FAILURE,e.getMessage()),
									contactIdList);
							
						}
					});
				}
			}
		});
	}
}
