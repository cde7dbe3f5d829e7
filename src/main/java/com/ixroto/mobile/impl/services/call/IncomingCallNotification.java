package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.services.call.models.CallDispositionParams;
import com.ixroto.mobile.impl.services.call.models.CallNotificationParams;
import com.ixroto.mobile.impl.services.call.models.SessionParams;

import java.util.HashMap;

/**
 * Represents the incoming call notification received on a channel.
 */
public class IncomingCallNotification
{
	/**
	 * These are the field names in the notification data. The nested keys are read under their
	 * parent key through getSubDataString.
	 */
	private static final String ACTIONS_KEY = "actions";

	private static final String ACTIVE_KEY = "active";

	private static final String CALLEE_DISPLAY_NUMBER_KEY = "calleeDisplayNumber";

	private static final String CALLER_DISPLAY_NUMBER_KEY = "callerDisplayNumber";

	private static final String CALLER_NAME_KEY = "callerName";

	private static final String CALL_DISPOSITION_PARAM_KEY = "callDispositionParams";

	private static final String CALL_NOTIFICATIONS_PARAM_KEY = "callNotificationParams";

	private static final String EVENT_ID_KEY = "eventId";

	private static final String EVENT_TYPE_KEY = "eventType";

	private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";

	private static final String SESSION_DATA_KEY = "sessionData";

	private static final String SESSION_PARAM_KEY = "sessionParams";

	private static final String STATUS_CODE_KEY = "statusCode";

	private static final String TIME_KEY = "time";

	/**
	 * active and time are kept as the raw strings received and are not parsed.
	 */
	private String active;

	private CallDispositionParams callDispositionParams;

	private CallNotificationParams callNotificationParams;

	private String eventId;

	private String eventType;

	private String notificationChannelId;

	private SessionParams sessionParams;

	private int statusCode;

	private String time;

	/**
	 * Constructor.
	 */
	public IncomingCallNotification(NotificationData data)
	{
		super();

		// Each top-level field is read by its key straight into the matching setter. Only the
		// nested objects below are wrapped into model classes.
		setStatusCode(data.getDataInt(STATUS_CODE_KEY));
		setEventType(data.getDataString(EVENT_TYPE_KEY));
		setEventId(data.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(data.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		setActive(data.getDataString(ACTIVE_KEY));
		setTime(data.getDataString(TIME_KEY));
		// The argument order is caller display number, caller name, then callee display number.
		// All three are Strings, so a reordered constructor would still compile and silently swap
		// the values.
		setCallNotificationParams(
				new CallNotificationParams(
						data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_DISPLAY_NUMBER_KEY),
						data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY),
						data.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLEE_DISPLAY_NUMBER_KEY))
				);
		// The argument order is session data first, then actions. Both are Strings, so a swap
		// would not be caught by the compiler.
		setCallDispositionParams(new CallDispositionParams(
				data.getSubDataString(CALL_DISPOSITION_PARAM_KEY, SESSION_DATA_KEY),
				data.getSubDataString(CALL_DISPOSITION_PARAM_KEY, ACTIONS_KEY))
		);
		// The raw cast throws ClassCastException if the value under sessionParams is not a
		// HashMap. A null value passes the cast and reaches SessionParams as null.
		setSessionParams(new SessionParams((HashMap) data.getData(SESSION_PARAM_KEY)));
	}

	/**
	 * Get the active value.
	 *
	 * @return active The active value.
	 */
	public String getActive()
	{
		return active;
	}

	/**
	 * Get the call disposition params.
	 *
	 * @return callDispositionParams The call disposition params.
	 */
	public CallDispositionParams getCallDispositionParams()
	{
		return callDispositionParams;
	}

	/**
	 * Get the call notification params.
	 *
	 * @return callNotificationParams The call notification params.
	 */
	public CallNotificationParams getCallNotificationParams()
	{
		return callNotificationParams;
	}

	/**
	 * Get the event ID.
	 *
	 * @return eventId The event ID.
	 */
	public String getEventId()
	{
		return eventId;
	}

	/**
	 * Get the event type.
	 *
	 * @return eventType The event type.
	 */
	public String getEventType()
	{
		return eventType;
	}

	/**
	 * Get the notification channel ID.
	 *
	 * @return notificationChannelId The notification channel ID.
	 */
	public String getNotificationChannelId()
	{
		return notificationChannelId;
	}

	/**
	 * Get the session params.
	 *
	 * @return sessionParams The session params.
	 */
	public SessionParams getSessionParams()
	{
		return sessionParams;
	}

	/**
	 * Get the status code.
	 *
	 * @return statusCode The status code.
	 */
	public int getStatusCode()
	{
		return statusCode;
	}

	/**
	 * Get the time value.
	 *
	 * @return time The time value.
	 */
	public String getTime()
	{
		return time;
	}

	/**
	 * Set the active value.
	 *
	 * @param active The active value.
	 */
	public void setActive(String active)
	{
		this.active = active;
	}

	/**
	 * Set the call disposition params.
	 *
	 * @param callDispositionParams The call disposition params.
	 */
	public void setCallDispositionParams(CallDispositionParams callDispositionParams)
	{
		this.callDispositionParams = callDispositionParams;
	}

	/**
	 * Set the call notification params.
	 *
	 * @param callNotificationParams The call notification params.
	 */
	public void setCallNotificationParams(CallNotificationParams callNotificationParams)
	{
		this.callNotificationParams = callNotificationParams;
	}

	/**
	 * Set the event ID.
	 *
	 * @param eventID The event ID.
	 */
	public void setEventId(String eventID)
	{
		eventId = eventID;
	}

	/**
	 * Set the event type.
	 *
	 * @param eventType The event type.
	 */
	public void setEventType(String eventType)
	{
		this.eventType = eventType;
	}

	/**
	 * Set the notification channel ID.
	 *
	 * @param notificationChannelId The notification channel ID.
	 */
	public void setNotificationChannelId(String notificationChannelId)
	{
		this.notificationChannelId = notificationChannelId;
	}

	/**
	 * Set the session params.
	 *
	 * @param sessionParams The session params.
	 */
	public void setSessionParams(SessionParams sessionParams)
	{
		this.sessionParams = sessionParams;
	}

	/**
	 * Set the status code.
	 *
	 * @param statusCode The status code.
	 */
	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	/**
	 * Set the time value.
	 *
	 * @param time The time value.
	 */
	public void setTime(String time)
	{
		this.time = time;
	}
}
