package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

import java.util.HashMap;

/**
 * A call-end notification: the same top-level fields as the other call notifications, plus
 * optional caller and callee display data read from the nested callNotificationParams entry.
 */
public class CallEndNotification {

    /**
     * Instantiates a new call end notification.
     * 
     * @param notificationData
     *            the notification data
     */
    public CallEndNotification(NotificationData notificationData) {
        // The TRACE entries bracket construction; a missing "initialized" after "initializing"
        // means one of the reads threw.
        LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");

        // Read as an int, apart from the string status code inside sessionParams.
        setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
        setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
        setEventId(notificationData.getDataString(EVENT_ID_KEY));
        setNotificationChannelId(notificationData
                .getDataString(NOTIFICATION_CHANNEL_ID_KEY));
        setActive(notificationData.getDataString(ACTIVE_KEY));
        setTime(notificationData.getDataString(TIME_KEY));
        // The callNotificationParams entry is optional: when absent, callNotificationParams stays
        // null and only a warning is logged, so readers of the getter must handle null.
        if (notificationData
                .existsData(CALL_NOTIFICATIONS_PARAM_KEY)) {
            // Arguments go as caller display number, caller name, callee display number, each read
            // from inside callNotificationParams; keep this order in step with the
            // CallNotificationParams constructor.
            setCallNotificationParams(new CallNotificationParams(
                    notificationData.getSubDataString(
                            CALL_NOTIFICATIONS_PARAM_KEY,
                            CALLER_DISPLAY_NUMBER_KEY),
                    notificationData.getSubDataString(
                            CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY),
                    notificationData.getSubDataString(
                            CALL_NOTIFICATIONS_PARAM_KEY,
                            CALLEE_DISPLAY_NUMBER_KEY)));
        } else {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "call notifications data not found");
        }
        // Unlike callNotificationParams, sessionParams has no presence check: a null map here
        // makes SessionParams throw NullPointerException and fails the whole construction.
        setSessionParams(new SessionParams((HashMap<String, Object>) notificationData
                .getData(SESSION_PARAM_KEY)));
        LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized");
    }

    private static final String TAG = "CallEndNotification";

    private static final String STATUS_CODE_KEY = "statusCode";

    private static final String EVENT_TYPE_KEY = "eventType";

    private static final String EVENT_ID_KEY = "eventId";

    private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";

    private static final String ACTIVE_KEY = "active";

    private static final String TIME_KEY = "time";

    private static final String SESSION_PARAM_KEY = "sessionParams";

    private static final String CALL_NOTIFICATIONS_PARAM_KEY = "callNotificationParams";

    private static final String CALLER_DISPLAY_NUMBER_KEY = "callerDisplayNumber";

    private static final String CALLER_NAME_KEY = "callerName";

    private static final String CALLEE_DISPLAY_NUMBER_KEY = "calleeDisplayNumber";

    private int statusCode;

    private String eventType;

    private String eventId;

    private String notificationChannelId;

    private String active;

    private String time;

    private SessionParams sessionParams;

    private CallNotificationParams callNotificationParams;

    /**
     * Gets the active.
     * 
     * @return the active
     */
    public String getActive() {
        return active;
    }

    public CallNotificationParams getCallNotificationParams() {
        // Null when the notification carried no callNotificationParams entry.
        return callNotificationParams;
    }

    /**
     * Gets the event id.
     * 
     * @return the eventId
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * Gets the event type.
     * 
     * @return the eventType
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * Gets the notification channel id.
     * 
     * @return the notificationChannelId
     */
    public String getNotificationChannelId() {
        return notificationChannelId;
    }

    /**
     * Gets the reason text.
     * 
     * @return the reasonText
     */
    public String getReasonText() {
        // sessionParams is always set by the constructor, so this throws NullPointerException only
        // after setSessionParams(null); a missing reasonText arrives here as "".
        return sessionParams.getReasonText();
    }

    /**
     * Gets the session params.
     * 
     * @return the sessionParams
     */
    public SessionParams getSessionParams() {
        return sessionParams;
    }

    /**
     * Gets the status code.
     * 
     * @return the statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Gets the time.
     * 
     * @return the time
     */
    public String getTime() {
        return time;
    }

    /**
     * Sets the active.
     * 
     * @param active
     *            the active to set
     */
    public void setActive(String active) {
        this.active = active;
    }

    public void setCallNotificationParams(
            CallNotificationParams callNotificationParams) {
        this.callNotificationParams = callNotificationParams;
    }

    /**
     * Sets the event id.
     * 
     * @param eventId
     *            the eventId to set
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Sets the event type.
     * 
     * @param eventType
     *            the eventType to set
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Sets the notification channel id.
     * 
     * @param notificationChannelId
     *            the notificationChannelId to set
     */
    public void setNotificationChannelId(String notificationChannelId) {
        this.notificationChannelId = notificationChannelId;
    }

    /**
     * Sets the session params.
     * 
     * @param sessionParams
     *            the sessionParams to set
     */
    public void setSessionParams(SessionParams sessionParams) {
        this.sessionParams = sessionParams;
    }

    /**
     * Sets the status code.
     * 
     * @param statusCode
     *            the statusCode to set
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Sets the time.
     * 
     * @param time
     *            the time to set
     */
    public void setTime(String time) {
        this.time = time;
    }

}
