package com.ixroto.kandy.registry;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.KandyModules;
import com.ixroto.kandy.core.services.account.api.AccountService;
import com.ixroto.kandy.core.services.addressbook.api.AddressBookService;
import com.ixroto.kandy.core.services.audio.api.AudioDeviceService;
import com.ixroto.kandy.core.services.call.api.CallService;
import com.ixroto.kandy.chat.api.ChatService;
import com.ixroto.kandy.conference.api.ConferenceApi;
import com.ixroto.kandy.core.services.connection.api.ConnectionService;
import com.ixroto.kandy.core.services.contact.api.ContactService;
import com.ixroto.kandy.events.request.ConversationRequests;
import com.ixroto.kandy.groups.service.GroupService;
import com.ixroto.kandy.c.c.media.MediaService;
import com.ixroto.kandy.c.c.media.MediaTransferManager;
import com.ixroto.kandy.core.services.notification.api.NotificationService;
import com.ixroto.kandy.core.services.presence.api.PresenceNotifier;
import com.ixroto.kandy.c.c.o.provisioning.ProvisioningService;
import com.ixroto.kandy.c.c.m.push.PushRegistrar;
import com.ixroto.kandy.call.push.AddressBookServiceImpl;
import com.ixroto.kandy.call.push.AudioDeviceServiceImpl;
import com.ixroto.kandy.call.push.BillingServiceImpl;
import com.ixroto.kandy.call.push.CallServiceImpl;
import com.ixroto.kandy.call.push.ChatEventHandler;
import com.ixroto.kandy.call.push.ChatMessageSender;
import com.ixroto.kandy.call.push.ConferenceService;
import com.ixroto.kandy.call.push.ConnectionApiWrapper;
import com.ixroto.kandy.call.push.DeviceProfileService;
import com.ixroto.kandy.call.push.GroupServiceImpl;
import com.ixroto.kandy.call.push.LocationService;
import com.ixroto.kandy.call.push.PresenceService2;
import com.ixroto.kandy.call.push.ProvisioningApiWrapper;
import com.ixroto.kandy.call.push.PushService;

/**
 * This class represents registry of common services for the SDK.
 */
public class ServiceRegistry implements KandyModules {

    /**
     * Each getter returns the shared instance from that implementation's getInstance on every
     * call. The registry keeps no references to services.
     */
    private static final String TAG = ServiceRegistry.class.getSimpleName();

    private static ServiceRegistry instance = null;

    private ServiceRegistry() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Method for get instance of class.
     *
     * @return instance of class
     */
    public static synchronized ServiceRegistry getInstance() {
        // Synchronized, so concurrent first calls create only one registry.
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    /**
     * The getter names come from KandyModules. The returned object is whatever the class on each
     * return line provides, so the return type, not the method name, shows what a caller gets.
     */
    @Override
    public ConnectionService getCallService() {
        return ConnectionApiWrapper.getInstance();
    }

    @Override
    public ProvisioningService getPresenceService() {
        return ProvisioningApiWrapper.getInstance();
    }

    @Override
    public CallService getMessagingService() {
        return CallServiceImpl.getInstance();
    }

    @Override
    public AddressBookService getChatService() {
        return AddressBookServiceImpl.getInstance();
    }

    @Override
    public PresenceNotifier getProfileService() {
        return PresenceService2.getInstance();
    }

    @Override
    public ChatService getFileService() {
        return ChatMessageSender.getInstance();
    }

    @Override
    public ConversationRequests getGroupService() {
        return ChatEventHandler.getInstance();
    }

    @Override
    public NotificationService getNotificationService() {
        return LocationService.getInstance();
    }

    @Override
    public PushRegistrar getSubscriptionService() {
        return PushService.getInstance();
    }

    @Override
    public GroupService getLocationService() {
        return GroupServiceImpl.getInstance();
    }

    @Override
    public AccountService getAccountService() {
        return DeviceProfileService.getInstance();
    }

    @Override
    public ContactService getContactService() {
        return BillingServiceImpl.getInstance();
    }

    @Override
    public MediaService getSettingsService() {
        return MediaTransferManager.getInstance();
    }

    @Override
    public ConferenceApi getCapabilityService() {
        return ConferenceService.getInstance();
    }

    @Override
    public AudioDeviceService getConferenceService() {
        return AudioDeviceServiceImpl.getInstance();
    }

}
