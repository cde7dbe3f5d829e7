/*
 * Gives callers one shared KandyModules registry that exposes only registration control, calls and
 * presence, each obtained from its own singleton or provider each time it is requested. Every
 * other module getter throws UnsupportedOperationException, so callers must not ask this registry
 * for those modules. The only state held is the lazily created instance itself, and nothing
 * returned here is cached.
 */
package com.ixroto.kandy.sdk.core;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.core.modules.KandyModules;
import com.ixroto.kandy.calls.service.CallService2;
import com.ixroto.kandy.chat.api.ChatService;
import com.ixroto.kandy.conference.api.ConferenceApi;
import com.ixroto.kandy.c.c.connect.control.ConnectServiceController;
import com.ixroto.kandy.events.request.ConversationRequests;
import com.ixroto.kandy.groups.service.GroupService;
import com.ixroto.kandy.c.c.media.MediaService;
import com.ixroto.kandy.internal.services.audio.api.AudioService;
import com.ixroto.kandy.presence.PresenceNotifier;
import com.ixroto.kandy.c.c.o.provisioning.ProvisioningService;
import com.ixroto.kandy.c.c.m.push.PushRegistrar;
import com.ixroto.kandy.sdk.core.spidr.call.CallServiceProvider;
import com.ixroto.kandy.presence2.PresenceManager;
import com.ixroto.kandy.registration.RegistrationManager;

/**
 * Singleton module registry; only connection, call and presence services are available here.
 */
public class CoreServices implements KandyModules {
    /**
     * Tag used for the log line written when the instance is created.
     */
    private static final String TAG = CoreServices.class.getSimpleName();
    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static CoreServices instance = null;

    /**
     * Private so that getInstance is the only way to create an object, which keeps the debug log
     * to one line for the single creation.
     */
    private CoreServices() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized so that two threads making the first call together cannot both see null and
     * build two instances; every later call returns the same object.
     */
    public static synchronized CoreServices getInstance() {
        if(instance == null)
            instance = new CoreServices();
        return instance;
    }

    @Override
    public ConnectServiceController getService() {
        // Connection control is served by the RegistrationManager singleton, which this registry
        // neither creates nor stores.
        return RegistrationManager.getInstance();
    }

    @Override
    public IKandyAddressBookService getContactService() {
        // Throwing instead of returning null makes a request for an unavailable module fail at the
        // call site rather than later on use.
        throw new UnsupportedOperationException();
    }

    @Override
    public CallService2 getCallService() {
        // Looked up from CallServiceProvider on each call, so this registry returns whatever call
        // service the provider currently holds.
        return CallServiceProvider.getCallService();
    }

    @Override
    public ProvisioningService getProvisioningService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PresenceNotifier getPresenceNotifier() {
        // Presence notifications come from the PresenceManager singleton.
        return PresenceManager.getInstance();
    }

    @Override
    public ChatService getChatService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConversationRequests getConversationRequests() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyLocationService getLocationService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PushRegistrar getPushRegistrar() {
        throw new UnsupportedOperationException();
    }

    @Override
    public GroupService getGroupService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyBillingService getBillingService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AudioService getAudioService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MediaService getMediaService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConferenceApi getConferenceApi() {
        throw new UnsupportedOperationException();
    }

	@Override
	public IKandyProfileService getAccountService() {
		throw new UnsupportedOperationException();
	}
}
