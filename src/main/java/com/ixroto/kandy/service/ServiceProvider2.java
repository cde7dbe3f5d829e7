/*
 * Acts as a module registry that hands out only two services: the connection controller, backed by
 * ConnectionManager, and the call service, backed by the CallServiceImpl singleton. Every other
 * getter throws UnsupportedOperationException, so code given this provider as its KandyModules can
 * use connection and call features only. The provider itself is a lazily built singleton holding
 * no state, and each getter resolves its target on every call rather than caching it.
 */
package com.ixroto.kandy.service;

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
import com.ixroto.kandy.network.service.manager.CallServiceImpl;
import com.ixroto.kandy.connection.manager.ConnectionManager;

public class ServiceProvider2 implements KandyModules {

    private static final String TAG = ServiceProvider2.class.getSimpleName();
    /**
     * Created on the first getInstance call and stays null until then.
     */
    private static ServiceProvider2 instance = null;

    private ServiceProvider2() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized on the class, so concurrent first calls still build a single instance.
     */
    public synchronized static ServiceProvider2 getInstance() {
        if (instance == null) {
            instance = new ServiceProvider2();
        }
        return instance;
    }

    @Override
    public ConnectServiceController getService(){
       // Nothing is cached here; the result is whatever ConnectionManager.getInstance() returns at
       // each call.
       return  ConnectionManager.getInstance();
    }

    @Override
    public ProvisioningService getProvisioningService() {
        // Throws an unchecked exception instead of returning null, so a caller asking this
        // provider for provisioning fails at once rather than later on a null reference; the same
        // holds for each getter below except getCallService.
        throw new UnsupportedOperationException();
    }

    @Override
    public CallService2 getCallService(){
        // Hands out the CallServiceImpl singleton, so every caller shares its single
        // KandyCallSettings object.
        return    CallServiceImpl.getInstance();
    }

    @Override
    public ChatService getChatService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public GroupService getGroupService() {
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
    public IKandyBillingService getBillingService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PresenceNotifier getPresenceNotifier() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConversationRequests getConversationRequests() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PushRegistrar getPushRegistrar() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyLocationService getLocationService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyAddressBookService getContactService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKandyProfileService getAccountService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AudioService getAudioService() {
        throw new UnsupportedOperationException();
    }
}
