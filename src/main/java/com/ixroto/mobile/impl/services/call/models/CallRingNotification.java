package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

import java.util.HashMap;

/**
 * A call-ring notification, filled once from NotificationData in the constructor; it does no
 * validation, so every field holds whatever the data supplied.
 */
public class CallRingNotification {

    public CallRingNotification(NotificationData notificationData) {
        // An "initializing" entry without a later "initialized" in the TRACE log means one of the
        // reads below threw.
        LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");

        // This int status code is the top-level one; sessionParams keeps its own status code as a
        // string, defaulting to "0".
        setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
        setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
        setEventId(notificationData.getDataString(EVENT_ID_KEY));
        setNotificationChannelId(notificationData
                .getDataString(NOTIFICATION_CHANNEL_ID_KEY));
        // active and time are kept as strings exactly as read; nothing here parses them.
        setActive(notificationData.getDataString(ACTIVE_KEY));
        setTime(notificationData.getDataString(TIME_KEY));
        // Requires a non-null sessionParams map of String to Object; a null map throws
        // NullPointerException inside SessionParams, and non-String values under its keys throw
        // ClassCastException.
        setSessionParams(new SessionParams((HashMap<String, Object>) notificationData
                .getData(SESSION_PARAM_KEY)));
        LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized");

    }

    private static final String TAG = "CallRingNotification";

    private static final String STATUS_CODE_KEY = "statusCode";

    private static final String EVENT_TYPE_KEY = "eventType";

    private static final String EVENT_ID_KEY = "eventId";

    private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";

    private static final String ACTIVE_KEY = "active";

    private static final String TIME_KEY = "time";

    private static final String SESSION_PARAM_KEY = "sessionParams";

    private int statusCode;

    private String eventType;

    private String eventId;

    private String notificationChannelId;

    private String active;

    private String time;

    /**
     * Set by the constructor on every path; it becomes null only through setSessionParams(null).
     */
    private SessionParams sessionParams;

    /**
     * Gets the active.
     * 
     * @return the active
     */
    public String getActive() {
        return active;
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
