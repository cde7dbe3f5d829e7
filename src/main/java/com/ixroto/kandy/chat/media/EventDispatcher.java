package com.ixroto.kandy.chat.media;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyAnsweredByAnotherDeviceCallMessage;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyWaitingVoiceMailMessage;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvite;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.media2.ChatMessage;
import com.ixroto.kandy.messaging.events.PrivateMessageEvent;
import com.ixroto.kandy.messaging.events.WakeupPrivateItem;
import com.ixroto.kandy.messaging.events.PrivateEventItem;
import com.ixroto.kandy.events.request.WakeupReason;
import com.ixroto.kandy.socket.SocketManager;
import com.ixroto.kandy.socket.SocketListener;
import com.ixroto.kandy.network.NetworkChangeListener;
import com.ixroto.kandy.network.service.manager.CallServiceImpl;
import com.ixroto.kandy.call.push.ChatEventHandler;
import com.ixroto.kandy.call.push.ChatMessageSender;
import com.ixroto.kandy.call.push.ConferenceService;
import com.ixroto.kandy.call.push.GroupServiceImpl;

import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Routes incoming events by EventType to the chat, group, call, conference and event services. One
 * instance per process is available through getInstance.
 */
public class EventDispatcher implements Callback, SocketListener, NetworkChangeListener {
	/** Instance used as singleton var. Should be accessable from Singleton method. */
	private static EventDispatcher instance = null;
	/** Tag used for log messages */
	private static final String TAG = EventDispatcher.class.getSimpleName();

	// Singleton methods
	public static synchronized EventDispatcher getInstance() {
		// getInstance is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new EventDispatcher();
		}
		
		return instance;
	}
	
	/**
     * Receiving event session id. Based on event type function is done in 
     * different ways.
     * @param event event is used for determine event type and based on event 
     * type function implementation change
     * @return String parameter which represents session id
     */
    public static String getSessionIdFor(IKandyEvent event) {
        // For a private wakeup message the session id comes from the message itself. Every other
        // event uses its own getSessionId. The casts assume PRIVATE events are PrivateMessageEvent
        // and WAKEUP messages are WakeupPrivateItem; any other class throws ClassCastException.
        String sessionId;
        switch (event.getEventType()) {
            case PRIVATE:
                PrivateMessageEvent privateEvent = (PrivateMessageEvent) event;
                PrivateEventItem message = privateEvent.getMessage();
                sessionId = WakeupReason.WAKEUP == message.getReason() ? 
                        ((WakeupPrivateItem) message).getSessionId() : privateEvent.getSessionId();
                break;
            default:
                sessionId = event.getSessionId();
        }
        return sessionId;
    }

	/* PRIVATE CONSTRUCTOR */
	private EventDispatcher() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * verify if the events should be handled
	 * 
	 * @param event
	 *            to check for current user
	 * 
	 * @return true if the event should be handled
	 */
	private boolean shouldHandle(IKandyEvent event) {
		// History events are accepted without the BaseEvent or destination checks below.
		if (event.isHistoryEvent()) {
			KandyLog.d(TAG, "Handle history event: " + event);
		} else if (!(event instanceof BaseEvent)) {
			KandyLog.d(TAG, "Unhandled event implementation: " + event);
			return false;
		} else {
			final IKandyUser kandyUser = Kandy.getSession().getKandyUser();
			// With no logged-in user id, or no destination on the event, the event is accepted.
			if (kandyUser != null
					&& kandyUser.getUserId() != null) {
				final BaseEvent baseEvent = (BaseEvent) event;
				String destination = baseEvent.getDestinationUser();
				if (destination != null
						&& !kandyUser.getUserId().equals(destination)) {
					KandyLog.e(TAG, "currentUserEvent: destination " + destination
							+ " differs from current user "
							+ kandyUser.getUserId()
							+ " ignore event");

					return false;
				}
			}
		}

		return true;
	}

	/**
	 * uses event type to determine which module should process the event and
	 * then pass to dedicated module
	 * 
	 * @param events
	 *            the events to dispatch
	 * @param responseListener
	 *            listener notified when all events were dispatched
	 */
	@Override
	public void handleEvents(final ArrayList<IKandyEvent> events,
			KandyResponseListener responseListener) {
		KandyLog.d(TAG, "handleEvent: events: " + events);
		// The services are cast to their implementation classes. A different implementation throws
		// ClassCastException here, before any event is read.
		final ChatMessageSender messageService = (ChatMessageSender) KandyCore
				.getInstance().getModules().getChatService();
		final GroupServiceImpl groupService = (GroupServiceImpl) KandyCore
				.getInstance().getModules().getGroupService();
		final ChatEventHandler eventHandler = (ChatEventHandler) KandyCore
				.getInstance().getModules().getEventService();
		final CallServiceImpl callService = (CallServiceImpl) KandyCore
				.getInstance().getModules().getCallService();
		// Events are handled in list order. FETCH_PENDING_MESSAGES, INCOMING_CALL and
		// PRIVATE return at once: later events in the list are not dispatched and
		// onRequestSucceded is not called here. INCOMING_CALL and PRIVATE pass the listener on to
		// their handler instead.
		for (IKandyEvent event : events) {

			if (shouldHandle(event)) {
				switch (event.getEventType()) {
				case FETCH_PENDING_MESSAGES:
				    // For go fetch requests
				    eventHandler.syncEvents(null);
				    return;
				case CHAT_MESSAGE:
				case GROUP_CHAT_MESSAGE:
					// Both one-to-one and group chat messages must be ChatMessage instances.
					messageService.handleIncoming((ChatMessage) event);
					break;
				case CHAT_MESSAGE_DELIVERED:
					messageService
							.onChatDelivered((KandyDeliveryAck) event);
					break;
				case GROUP_CHAT_GROUP_INVITE_MESSAGE:
					groupService
							.onParticipantJoined((IKandyGroupParticipantJoined) event);
					break;
				case INCOMING_CALL:
				    callService.handleReceivedNotification((KandyIncomingCallMessage) event, responseListener);
					return;
				case MISSED_CALL:
					callService
							.onMissedCall((KandyMissedCallMessage) event);
					break;
				case CALL_ANSWERED_FROM_OTHER_DEVICE:
					callService
							.handleAnsweredByAnotherDevice((KandyAnsweredByAnotherDeviceCallMessage) event);
					break;
				case WAITING_VOICE_MAIL:
					callService
							.onWaitingVoiceMailCall((KandyWaitingVoiceMailMessage) event);
					break;
				case GROUP_CHAT_GROUP_BOOT_MESSAGE:
					groupService
							.onParticipantKicked((IKandyGroupParticipantKicked) event);
					break;
				case GROUP_CHAT_GROUP_LEAVE_MESSAGE:
					groupService
							.onParticipantLeft((IKandyGroupParticipantLeft) event);
					break;
				case GROUP_CHAT_GROUP_UPDATE_MESSAGE:
					groupService
							.onGroupUpdated((IKandyGroupUpdated) event);
					break;
				case GROUP_CHAT_GROUP_DESTROYED_MESSAGE:
					groupService
							.onGroupDestroyed((IKandyGroupDestroyed) event);
					break;
				case PONG:
					SocketManager.getInstance().getConnection().onPingReply();
					break;
				case UNKNOWN:
					//will be cleared from the server list
					event.markAsReceived(null);
					break;
				case CONFERENCE_INVITE:
                    ConferenceService service = (ConferenceService) KandyCore.getInstance()
                            .getModules().getConferenceService();
                    service.onInviteRecieved((KandyMultiPartyConferenceInvite) event);
                    break;
				case PRIVATE:
				    eventHandler.handlePrivateEvent((PrivateMessageEvent) event, responseListener);
				    return;
				// Reached by types without a case here, such as PING. They are logged and then
				// skipped.
				default:
					KandyLog.e(TAG,
							"handleEvent: should be handled. somthing went wrong for event type: "
									+ event.getEventType());
					break;
				}
			} else {
				KandyLog.w(TAG, "handleEvent: skip event: " + event);
			}
		}

		// Reached only when no event returned early. An empty list, or events skipped by
		// shouldHandle, still count as success.
		if (responseListener != null)
			responseListener.onRequestSucceded();
	}

	/**
	 * The socket is open again: the events sent while it was closed are pulled, as for a goFetch.
	 */
	@Override
	public void onSocketConnected() {
		KandyLog.d(TAG, "onSocketConnected: pull pending events");
		KandyCore.getInstance().getModules().getEventService().syncEvents(null);
	}

	@Override
	public void onSocketDisconnected(int code, String reason, boolean remote) {
		KandyLog.d(TAG, "onSocketDisconnected: code: " + code + " reason: " + reason);
	}

	@Override
	public void onSocketFailedWithError(Exception error) {
		KandyLog.d(TAG, "onSocketFailedWithError: " + error);
	}

	/**
	 * The socket's events already reach handleEvents as its event store.
	 */
	@Override
	public void onMessagesReceived(ArrayList<IKandyEvent> events) {
		KandyLog.d(TAG, "onMessagesReceived: " + events);
	}

	/**
	 * The socket reconnects by itself, and onSocketConnected then pulls what was missed.
	 */
	@Override
	public void onConnectivityChange(NetworkInfo networkInfo) {
		KandyLog.d(TAG, "onConnectivityChange: " + networkInfo);
	}
}
