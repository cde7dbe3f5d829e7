/*
 * Talks to the Kandy REST host about message events. It fetches pending device messages, pulls
 * conversation history and conversation lists, deletes delivered messages, sends wakeup events and
 * handles incoming ones. Each request method first reads the user access token from RequestFactory
 * and, where the endpoint needs it, the device ID from the core session. If either is missing, it
 * reports the failure to the listener and returns before any HTTP call. Responses that carry
 * events pass them to the inherited dispatchEvents before the caller's listener is told. One
 * lazily created instance is shared through getInstance.
 */
package com.ixroto.kandy.call.push;

import android.text.TextUtils;

import com.ixroto.kandy.access.KandyAccess;
import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.analytics.CallAnalyticsReport;
import com.ixroto.kandy.analytics.ReportFactory;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.services.events.IKandySumOfConversation;
import com.ixroto.kandy.api.services.events.KandyAllConversationsListener;
import com.ixroto.kandy.api.services.events.KandyAllConverstionWithMessagesListener;
import com.ixroto.kandy.api.services.events.KandyPullHistoryEventsListner;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.media.EventDispatcher;
import com.ixroto.kandy.events.BaseEventDispatcher;
import com.ixroto.kandy.messaging.events.PrivateEventItem;
import com.ixroto.kandy.core.services.events.model.ConversationCounts;
import com.ixroto.kandy.messaging.events.PrivateMessageEvent;
import com.ixroto.kandy.messaging.events.WakeupPrivateItem;
import com.ixroto.kandy.events.response.ConversationsResponseHandler;
import com.ixroto.kandy.events.response.MessagesListener;
import com.ixroto.kandy.events.response.MessagesResponseHandler;
import com.ixroto.kandy.events.response.MessagesWithConversationsListener;
import com.ixroto.kandy.events.response.PendingMessagesHandler;
import com.ixroto.kandy.response.RequestFactory;
import com.ixroto.kandy.response.ResponseRequest;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.http.HttpExecutor;
import com.ixroto.kandy.http.QueryParams;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;

public class ChatEventHandler extends BaseEventDispatcher {

    private static final String TAG = ChatEventHandler.class.getSimpleName();
    /**
     * Lazily created singleton. getInstance is synchronized, so concurrent first calls cannot
     * build two handlers and register the event sink twice.
     */
    private static ChatEventHandler instance = null;

    /**
     * Retrieve ChatEventHandler instance
     *
     * @return instance
     */
    public synchronized static ChatEventHandler getInstance() {
        if (instance == null)
            instance = new ChatEventHandler();
        return instance;
    }

    /**
     * instantiate ChatEventHandler object
     */
    private ChatEventHandler() {
        KandyLog.d(TAG, "initialize " + TAG);
        // Pulled, pending and history events go on to the dispatcher that hands them to the
        // services and their listeners.
        setEventSink(EventDispatcher.getInstance());
    }

    /**
     * Ask server for pending messages
     *
     * @param listener callback for list of messages
     */
    private void fetchPendingMessages(final KandyResponseListener listener, final MessagesListener callback) {
        // Takes two optional callbacks, and either or both may be null. listener only hears
        // success or failure, while callback also receives the events and the more-messages flag.
        // Each failure path below notifies whichever of the two is present.
        String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "getPendingMessages:  invalid accessToken");
            if (callback != null)
                callback.onRequestFailed(510, "invalid access token");
            if (listener != null)
                listener.onRequestFailed(510, "invalid access token");
            return;
        }

        String device_id = KandyCore
                .getInstance()
                .getRegistry()
                .getSession()
                .getKandyDeviceId();
        // The device ID is checked after the token. With both missing, the callers receive 510,
        // not 501.
        if (device_id == null) {
            KandyLog.e(TAG, "getPendingMessages:  invalid device ID");
            if (callback != null)
                callback.onRequestFailed(501, "invalid device ID");
            if (listener != null)
                listener.onRequestFailed(501, "invalid device ID");
            return;
        }

        // The current device time in epoch milliseconds is sent as client_timestamp, next to
        // device_id, on every pending-messages request.
        String timestamp = Long.toString(System.currentTimeMillis());
        final QueryParams params = RequestFactory.createQueryParams(accessToken);
        params.add("device_id", device_id);
        if (!TextUtils.isEmpty(timestamp)) {
            params.add("client_timestamp", timestamp);
        }

        // Handle the request result
        MessagesResponseHandler callbackHandler = new MessagesResponseHandler(new MessagesListener() {
            @Override
            public void onResponseSucceded(boolean hasMoreMessages, ArrayList<IKandyEvent> events) {

                // Events are handed to the sink before either callback runs. Code that reacts to
                // success therefore runs after the sink has been given the batch.
                dispatchEvents(events);

                if (listener != null)
                    listener.onRequestSucceded();
                if (callback != null)
                    callback.onResponseSucceded(hasMoreMessages, events);
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                if (listener != null)
                    listener.onRequestFailed(responseCode, err);
                if (callback != null)
                    callback.onRequestFailed(responseCode, err);
            }
        });
        // Sends the GET to the configured host and the versioned devices/messages path. The
        // outcome comes back through callbackHandler as the onResponseSucceded or onRequestFailed
        // calls above.
        HttpExecutor.get(getHostUrl(), getDevicesMessagesUrl(),
                params, null, callbackHandler);
    }

    /**
     * Get host url for REST API requests
     */
    private String getHostUrl() {
        // The host is read from AnalyticsManager on every request rather than kept in a field.
        return AnalyticsManager.getInstance().getKandyHostURL();
    }

    /**
     * Get device messages url path
     */
    private String getDevicesMessagesUrl() {
        // Every path is prefixed with KandyBuildConfig.version. This devices/messages path serves
        // both the pending-messages GET and the DELETE in deleteMessages.
        return KandyBuildConfig.version + "/devices/messages";
    }

    /**
     * Get conversation url path
     */
    private String getConversationUrl() {
        return KandyBuildConfig.version + "/users/messages/conversations/conversation";
    }

    /**
     * Get conversations url path
     */
    private String getConversationsUrl() {
        return KandyBuildConfig.version + "/users/messages/conversations";
    }

    /**
     * Get conversations wrapper url path
     */
    private String getConversationsWrapperUrl() {
        return KandyBuildConfig.version + "/users/messages/conversations/wrapper";
    }

    /**
     * Get events url path
     */
    private String getEventUrl() {
        return KandyBuildConfig.version + "/users/messages/event";
    }

    @Override
    public void getConversationsWithMessages(int numberOfRecordsToPull, long timestamp, boolean backwardChronology, final KandyAllConverstionWithMessagesListener listener) {
        // Pulls conversations together with their messages from the wrapper endpoint. No device ID
        // is needed here, only the user token.
        String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "pullAllConversationsWithMessages:  invalid accessToken");
            if (listener != null)
                listener.onRequestFailed(510, "invalid access token");
            return;
        }

        final QueryParams params = RequestFactory.createQueryParams(accessToken);
        // number_of_records and timestamp are sent only when positive, so 0 or a negative value
        // omits them. order is always sent: backwardChronology true gives order=backward, false
        // gives order=forward.
        if (numberOfRecordsToPull > 0)
            params.add("number_of_records", numberOfRecordsToPull);
        if (timestamp > 0)
            params.add("timestamp", Long.toString(timestamp));
        params.add("order", backwardChronology ? "backward" : "forward");

        // Handle the request result
        PendingMessagesHandler callback = new PendingMessagesHandler(true, new MessagesWithConversationsListener() {
            @Override
            public void onResponseSucceded(boolean hasMoreMessages,
                                           ArrayList<IKandyEvent> events,
                                           ConversationCounts sumOfConversation,
                                           ArrayList<IKandyConversation> conversations) {
                // Events in the response are dispatched first. The listener then gets the
                // more-messages flag, the conversation counts and the conversation list, but not
                // the events themselves.
                dispatchEvents(events);
                if (listener != null)
                    listener.onResponseSucceded(hasMoreMessages, sumOfConversation, conversations);
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                if (listener != null)
                    listener.onRequestFailed(responseCode, err);
            }
        });
        HttpExecutor.get(getHostUrl(), getConversationsWrapperUrl(),
                params, null, callback);
    }

    @Override
    public void pullHistory(KandyRecord kandyRecord, int numberOfRecordsToPull, long timestamp, boolean backwardChronology, final KandyPullHistoryEventsListner listener) {
        // The token is checked before the record. With both missing, the listener receives 510
        // rather than 511.
        String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "getEventsHistory:  invalid accessToken");
            if (listener != null)
                listener.onRequestFailed(510, "invalid access token");
            return;
        }

        if (kandyRecord == null) {
            KandyLog.d(TAG, "getEventsHistory:  invalid kandyRecord");
            if (listener != null)
                listener.onRequestFailed(511, "invalid kandyRecord");
            return;
        }

        final QueryParams params = RequestFactory.createQueryParams(accessToken);
        // A CONTACT record is addressed by its URI as a single conversation. Every other record
        // type is addressed by its user name as a group conversation.
        if (kandyRecord.getType() == KandyRecordType.CONTACT) {
            params.add("conversation_id", kandyRecord.getUri());
            params.add("conversation_type", "single");
        } else {
            params.add("conversation_id", kandyRecord.getUserName());
            params.add("conversation_type", "group");
        }
        // The paging rules match getConversationsWithMessages: count and timestamp are sent only
        // when positive, and order is always sent.
        if (numberOfRecordsToPull > 0)
            params.add("number_of_records", numberOfRecordsToPull);
        if (timestamp > 0)
            params.add("timestamp", Long.toString(timestamp));
        params.add("order", backwardChronology ? "backward" : "forward");

        // Handle the request result
        MessagesResponseHandler callback = new MessagesResponseHandler(true, new MessagesListener() {

            @Override
            public void onResponseSucceded(boolean hasMoreMessages, ArrayList<IKandyEvent> events) {
                // The listener only learns whether more records remain. The history itself reaches
                // the app through dispatchEvents.
                dispatchEvents(events);
                if (listener != null)
                    listener.onResponseSucceded(hasMoreMessages);
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                if (listener != null)
                    listener.onRequestFailed(responseCode, err);
            }
        });
        HttpExecutor.get(getHostUrl(), getConversationUrl(),
                params, null, callback);
    }

    /**
     * Posting a wakeup message to destination
     *
     * @param destination kandy destination
     * @param sessionId   session ID of call for the wakeup message
     * @param listener    response handler
     */
    public void sendWakeupEvent(KandyRecord destination, String sessionId, final KandyResponseListener listener) {
        KandyLog.d(TAG, "sendWakeupEvent:  destination = " + destination);

        // A null token yields 510 and a null destination yields 511, in that order, before
        // anything is built or sent.
        String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendWakeupEvent:  invalid accessToken");
            if (listener != null)
                listener.onRequestFailed(510, "invalid access token");
            return;
        }

        if (destination == null) {
            KandyLog.e(TAG, "sendWakeupEvent:  invalid destination");
            if (listener != null)
                listener.onRequestFailed(511, "invalid destination");
            return;
        }

        // The wakeup is a private message event whose item carries the call's session ID.
        // sessionId is passed through without a check. The event is serialized with toJson and
        // POSTed to the events path.
        WakeupPrivateItem privateItem = new WakeupPrivateItem();
        privateItem.setSessionId(sessionId);

        PrivateMessageEvent privateEvent = new PrivateMessageEvent(destination, privateItem);

        final QueryParams params = RequestFactory.createQueryParams(accessToken);
        HttpExecutor.post(getHostUrl(), getEventUrl(), params, privateEvent.toJson(), new ResponseRequest(listener));

        // With analytics reporting on, a PUSH report for the sent wakeup is issued right after the
        // POST, without waiting for the POST's result. The report's outcome is only logged and
        // never reaches the caller's listener.
        if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
            CallAnalyticsReport report = ReportFactory.createReport(CallAnalyticsReport.ReportType.PUSH,
                    CallAnalyticsReport.ClientAction.CALL_SEND_WAKEUP_MESSAGE, sessionId);
            AnalyticsReporter.getInstance().sendAnalyticsReport(report, new KandyResponseListener() {
                @Override
                public void onRequestFailed(int responseCode, String err) {
                    KandyLog.e(TAG, "KandyAnalyticsReporter.getInstance().sendAnalyticsReport: onRequestFailed: "
                            + " error: " + err + " reponseCode: " + responseCode);
                }

                @Override
                public void onRequestSucceded() {
                    KandyLog.d(TAG, "KandyAnalyticsReporter.getInstance().sendAnalyticsReport: onRequestSucceded:  ");
                }
            });
        }
    }

    @Override
    public void syncEvents(KandyResponseListener listener) {
        // Only the success-or-failure listener is passed. The fetched events go out through
        // dispatchEvents inside fetchPendingMessages.
        fetchPendingMessages(listener, null);
    }

    @Override
    public void getAllConversations(final KandyAllConversationsListener listener) {
        String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "getAllConversations:  invalid accessToken");
            if (listener != null)
                listener.onRequestFailed(510, "invalid access token");
            return;
        }

        // Only the token is sent. No device ID or paging parameters apply to the full conversation
        // list.
        final QueryParams params = RequestFactory.createQueryParams(accessToken);
        // Handle the request result
        ConversationsResponseHandler callback = new ConversationsResponseHandler(
                new KandyAllConversationsListener() {
                    @Override
                    public void onRequestFailed(int errorType, String errorMessage) {
                        if (listener != null)
                            listener.onRequestFailed(errorType, errorMessage);
                    }

                    @Override
                    public void onResponseSucceded(IKandySumOfConversation sumOfConversation, ArrayList<IKandyConversation> conversations) {
                        if (listener != null)
                            listener.onResponseSucceded(sumOfConversation, conversations);
                    }
                });
        HttpExecutor.get(getHostUrl(), getConversationsUrl(),
                params, null, callback);
    }

    /**
     * Process incoming private message event
     *
     * @param privateEvent private message event
     * @param listener     response handler
     */
    public void handlePrivateEvent(PrivateMessageEvent privateEvent, KandyResponseListener listener) {
        // A null event or a null message item is only logged, and the listener is not called. Of
        // the item's reasons, only WAKEUP is acted on, so any other reason also leaves the
        // listener uncalled.
        if (privateEvent == null)
            KandyLog.d(TAG, "handlePrivateEvent:  privateEvent = null");
        else {
            PrivateEventItem privateItem = privateEvent.getMessage();
            if (privateItem == null)
                KandyLog.d(TAG, "handlePrivateEvent:  privateItem = null");
            else
                switch (privateItem.getReason()) {
                    case WAKEUP: {
                        handleWakeupEvent(privateEvent, listener);
                        break;
                    }
                }
        }
    }

    @Override
    public void deleteMessages(ArrayList<UUID> idList, final KandyResponseListener listener) {
        // Validate the logged user
        String accessToken = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
        // Checks run in the order token, device ID, list. A logged-out caller with an empty list
        // gets 510, while a logged-in one gets 501.
        if (accessToken == null) {
            KandyLog.e(TAG, "sendAckMessages:  invalid accessToken");
            if (listener != null)
                listener.onRequestFailed(510, "invalid access token");
            return;
        }

        // Validate registered device
        String device_id = KandyCore.getInstance().getRegistry().getSession().getKandyDeviceId();
        if (device_id == null) {
            KandyLog.e(TAG, "sendAckMessages:  invalid device ID");
            if (listener != null)
                listener.onRequestFailed(501, "invalid device ID");
            return;
        }
        // Null and empty lists are both rejected before any request is built.
        if (idList == null || idList.size() < 1) {
            KandyLog.e(TAG, "sendAckMessages:  invalid messages ID");
            if (listener != null)
                listener.onRequestFailed(501, "invalid messages ID");
            return;
        }
        // Build the request
        JSONArray jsonArray = new JSONArray();
        for (UUID item : idList) {
            jsonArray.put(item.toString());
        }
        String request = jsonArray.toString();
        final QueryParams params = RequestFactory.createQueryParams(accessToken);
        params.add("device_id", device_id);
        params.add("messages", request);
        // Handle the request result
        ResponseRequest callback = new ResponseRequest(listener);
        // The DELETE reuses the devices/messages path. ResponseRequest reports the outcome to the
        // listener.
        HttpExecutor.delete(getHostUrl(), getDevicesMessagesUrl(),
                params, null, callback);
    }

    @Override
    public void deleteMessage(UUID eventId, final KandyResponseListener listener) {
        // Validate event uuid
        if (eventId == null) {
            // A null ID fails with 400 here, before deleteMessages runs its own checks. Any other
            // ID follows the same validation and request as a batch of one.
            KandyLog.e(TAG, "ackEvent:  invalid event uuid");
            if (listener != null)
                listener.onRequestFailed(400, "invalid event uuid (null)");
            return;
        }
        // Create the list
        ArrayList<UUID> ids = new ArrayList<UUID>(1);
        ids.add(eventId);
        // Delete as a single-item list
        deleteMessages(ids, listener);
    }

    /**
     * Process incoming wakeup event
     *
     * @param event    wakeup message event
     * @param listener response handler
     */
    public void handleWakeupEvent(PrivateMessageEvent event, final KandyResponseListener listener) {
        KandyLog.d(TAG, "handleWakeupEvent:  Wake up call message received " + event);
        // Connection state, user token and session ID are read once at the start. The receipt
        // report and the login below therefore share the same session ID.
        KandyConnectionState connectionState = KandyAccess.getInstance().getConnectionState();
        String user = RequestFactory.getAccessToken(RequestFactory.RequestType.USER);
        final String sessionID = EventDispatcher.getSessionIdFor(event);

        // With analytics on, the receipt report is added to the stats collector's queue rather
        // than sent. The event is also registered as pending under its sender. sendNextReport is
        // called later, once the app is found connected or the login succeeds.
        if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
            CallAnalyticsReport report = ReportFactory.createReport(CallAnalyticsReport.ReportType.PUSH,
                    CallAnalyticsReport.ClientAction.CALL_RECEIVE_WAKEUP_MESSAGE, sessionID);
            KandyCore.getInstance().getStatsCollector().getReportQueue().add(report);

            AnalyticsReporter.getInstance().registerPendingEvent(event.getSender(), event);
        }

        KandyLog.d(TAG, "handleWakeupEvent:  turn on kandy web socket");
        // Power saver is disabled on every wakeup, before the connection state is examined.
        AnalyticsManager.getInstance().setPowerSaverEnable(false);

        // Connected with a non-empty user token means no login is needed, so the listener succeeds
        // at once. If either condition fails, for example connected but with a null token, the
        // login branch runs.
        if (connectionState.equals(KandyConnectionState.CONNECTED) &&
                !TextUtils.isEmpty(user)) {
            if (AnalyticsManager.getInstance().isAnalyticsReportEnabled()) {
                KandyCore.getInstance().getStatsCollector().sendNextReport();
            }
            KandyLog.d(TAG, "handleWakeupEvent:  Wake up call message received stae is connected no action needed");
            if (listener != null)
                listener.onRequestSucceded();
        } else {
            KandyLog.e(TAG, "handleKandyMessage: media item is null ");
            // Reconnects by logging in again with the stored user's ID and password, passing the
            // wakeup's session ID. If no user is stored, the method returns without calling the
            // listener.
            IKandyUser kandyUser = Kandy.getSession().getKandyUser();
            if (kandyUser != null) {
                try {
                    KandyRecord kandyRecord = new KandyRecord(kandyUser.getUserId());
                    KandyLog.d(TAG, "handleWakeupEvent Application disconected try to connect");
                    KandyCore.getInstance().getModules().getAccess()
                            .login(kandyRecord, kandyUser.getPassword(), sessionID, new KandyLoginResponseListener() {
                                @Override
                                public void onLoginSucceeded() {
                                    KandyLog.d(TAG, "handleWakeupEvent Login succeeded, forward push event");
                                    // sendNextReport is called here without the analytics check
                                    // that the connected branch uses.
                                    KandyCore.getInstance().getStatsCollector().sendNextReport();
                                    if (listener != null)
                                        listener.onRequestSucceded();
                                }

                                @Override
                                public void onRequestFailed(int responseCode, String err) {
                                    KandyLog.e(TAG, "handleWakeupEvent Application is not connnected, push event cannot be handled");
                                    if (listener != null)
                                        listener.onRequestFailed(KandyErrorCodes.ERROR_NOT_CONNECTED, "Application is not connnected, Wake up call received, connect");
                                }
                            });
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e(TAG, "handleWakeupEvent Application is not connnected, push event cannot be handled");
                    if (listener != null)
                        listener.onRequestFailed(KandyErrorCodes.ERROR_NOT_CONNECTED, "Application is not connnected, Wake up call received, connect");
                }
            }
        }
    }
}
