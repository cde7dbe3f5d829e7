/*
 * Serves as one central lookup for the SDK's service roles. Each getter declared by KandyModules
 * returns the result of getInstance() on a concrete implementation class, and the registry stores
 * none of those objects itself. Callers reach the registry through the synchronized getInstance(),
 * which creates it lazily on the first call. Afterwards every getter call goes straight to the
 * implementation's own getInstance(). No getter depends on another, so they can be called in any
 * order.
 */
package com.ixroto.kandy.registry;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.core.modules.KandyModules;
import com.ixroto.kandy.c.c.connect.control.ConnectServiceController;
import com.ixroto.kandy.calls.service.CallService2;
import com.ixroto.kandy.chat.api.ChatService;
import com.ixroto.kandy.conference.api.ConferenceApi;
import com.ixroto.kandy.events.request.ConversationRequests;
import com.ixroto.kandy.groups.service.GroupService;
import com.ixroto.kandy.c.c.media.MediaService;
import com.ixroto.kandy.c.c.media.MediaTransferManager;
import com.ixroto.kandy.internal.services.audio.api.AudioService;
import com.ixroto.kandy.presence.PresenceNotifier;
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

    private static final String TAG = ServiceRegistry.class.getSimpleName();

    /**
     * Stays null until the first getInstance() call and is never reset after that, so the registry
     * lives as long as its class stays loaded.
     */
    private static ServiceRegistry instance = null;

    private ServiceRegistry() {
        // Logs only once, because the constructor is private and runs only from getInstance()
        // while instance is still null.
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Method for get instance of class.
     *
     * @return instance of class
     */
    public static synchronized ServiceRegistry getInstance() {
        // This check runs inside a static synchronized method, so two threads making the first
        // call at the same time cannot each build their own registry.
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    /**
     * The getter names come from KandyModules; each returns the KANDY implementation of its role.
     */
    @Override
    public ConnectServiceController getService() {
        // Nothing is cached here, so callers always get what ConnectionApiWrapper.getInstance()
        // returns at the moment of the call.
        return ConnectionApiWrapper.getInstance();
    }

    @Override
    public ProvisioningService getProvisioningService() {
        return ProvisioningApiWrapper.getInstance();
    }

    @Override
    public CallService2 getCallService() {
        return CallServiceImpl.getInstance();
    }

    @Override
    public IKandyAddressBookService getContactService() {
        // The name says contacts, but the return type is the address-book interface, backed by
        // AddressBookServiceImpl.
        return AddressBookServiceImpl.getInstance();
    }

    @Override
    public PresenceNotifier getPresenceNotifier() {
        return PresenceService2.getInstance();
    }

    @Override
    public ChatService getChatService() {
        return ChatMessageSender.getInstance();
    }

    @Override
    public ConversationRequests getConversationRequests() {
        // Conversation requests come from ChatEventHandler, a different class from the
        // ChatMessageSender returned by getChatService().
        return ChatEventHandler.getInstance();
    }

    @Override
    public IKandyLocationService getLocationService() {
        return LocationService.getInstance();
    }

    @Override
    public PushRegistrar getPushRegistrar() {
        return PushService.getInstance();
    }

    @Override
    public GroupService getGroupService() {
        return GroupServiceImpl.getInstance();
    }

    @Override
    public IKandyProfileService getAccountService() {
        // The name says account, but the return type is the profile interface, backed by
        // DeviceProfileService.
        return DeviceProfileService.getInstance();
    }

    @Override
    public IKandyBillingService getBillingService() {
        return BillingServiceImpl.getInstance();
    }

    @Override
    public MediaService getMediaService() {
        // The media role uses MediaTransferManager, which is imported from a different package
        // than the other implementations.
        return MediaTransferManager.getInstance();
    }

    @Override
    public ConferenceApi getConferenceApi() {
        return ConferenceService.getInstance();
    }

    @Override
    public AudioService getAudioService() {
        // The audio role is backed by AudioDeviceServiceImpl, which is imported alongside most of
        // the other implementation classes.
        return AudioDeviceServiceImpl.getInstance();
    }

}
