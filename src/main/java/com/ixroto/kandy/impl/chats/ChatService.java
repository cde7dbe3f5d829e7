/*
 * Exposes the chat API as a lazily created singleton that holds no state of its own and forwards
 * each request to a module looked up from KandyCore on every call. Media, settings, sending and
 * listener methods go to the chat module, while marking events received and pulling events go to
 * the events module. Only the markAsReceived overloads check their input, and on bad input they
 * report failure to the listener with code 400 instead of calling a module. Results reach callers
 * through the listener passed in, except for getSettings, which returns its value directly.
 */
package com.ixroto.kandy.impl.chats;

import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Singleton that delegates the chat API to the chat and events modules.
 *
 * @see IKandyChatService
 *
 */
public class ChatService implements IKandyChatService {

    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static ChatService instance = null;

    private static final String TAG = ChatService.class.getSimpleName();

    private ChatService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized on the class so that concurrent first calls create only one instance.
     */
    public synchronized static ChatService getInstance() {
        if (null == instance) {
            instance = new ChatService();
        }
        return instance;
    }

    @Override
    public void cancelMediaTransfer(IKandyMessage event, KandyResponseCancelListener responseListener) {
        KandyCore.getInstance().getModules().getChatModule().cancelMediaTransfer(event, responseListener);
    }

    @Override
    public void downloadMedia(IKandyMessage event, final KandyResponseProgressListener responseListener) {
        // The chat module call takes an extra flag, which is always true from this entry point.
        KandyCore.getInstance().getModules().getChatModule().downloadMedia(event, true, responseListener);
    }

    @Override
    public void downloadMediaThumbnail(IKandyMessage event, KandyThumbnailSize thumbnailSize, final KandyResponseProgressListener responseListener) {
        KandyCore.getInstance().getModules().getChatModule().downloadThumbnail(event, thumbnailSize, responseListener);
    }

    @Override
    public KandyChatSettings getSettings() {
        return KandyCore.getInstance().getModules().getChatModule().getSettings();
    }

    @Override
    public void markAsReceived(IKandyEvent event, KandyResponseListener responseListener) {

        // The null check runs before any module call, and responseListener must be non-null
        // because it is invoked directly on this path.
        if (event == null) {
            KandyLog.e(TAG, "markAsReceived:  invalid event (null)");
            responseListener.onRequestFailed(400, "invalid event (null)");
        } else {
            // An event is marked received by deleting it, by its UUID, in the events module.
            KandyCore.getInstance().getModules().getEventsModule().deleteMessage(event.getUUID(), responseListener);
        }
    }

    @Override
    public void markAsReceived(ArrayList<IKandyEvent> events, KandyResponseListener responseListener) {

        // Null and empty lists are both rejected with 400, so the events module is never called
        // with an empty batch.
        if (events == null || events.isEmpty()) {
            KandyLog.e(TAG, "markAsReceived: invalid events ");
            responseListener.onRequestFailed(400, "invalid events");

        } else {
            // Collects one UUID per event in list order, so a batch of three events becomes one
            // deleteMessages call with three UUIDs; a null element in the list would fail on
            // getUUID.
            ArrayList<UUID> eventsUUID = new ArrayList<UUID>(events.size());

            for (IKandyEvent event : events) {
                eventsUUID.add(event.getUUID());
            }

            KandyCore.getInstance().getModules().getEventsModule().deleteMessages(eventsUUID, responseListener);
        }
    }

    @Override
    public void pullEvents(final KandyResponseListener responseListener) {
        // Issues the same events-module sync call as EventsService.pullPendingEvents.
        KandyCore.getInstance().getModules().getEventsModule().syncEvents(responseListener);
    }

    @Override
    public void registerNotificationListener(KandyChatServiceNotificationListener notificationListener) {
        KandyCore.getInstance().getModules().getChatModule().addNotificationListener(notificationListener);
    }

    @Override
    public void sendChat(KandyChatMessage kandyChatMessage, KandyResponseListener responseListener) {
        KandyCore.getInstance().getModules().getChatModule().sendMessage(kandyChatMessage, responseListener);
    }

    @Override
    public void sendSMS(KandySMSMessage kandySMSMessage, KandyResponseListener responseListener) {
        KandyCore.getInstance().getModules().getChatModule().sendSms(kandySMSMessage, responseListener);
    }

    @Override
    public void unregisterNotificationListener(KandyChatServiceNotificationListener notificationListener) {
        KandyCore.getInstance().getModules().getChatModule().removeNotificationListener(notificationListener);
    }
}
