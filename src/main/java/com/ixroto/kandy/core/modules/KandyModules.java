/*
 * Single lookup point for every service module of one backend, so callers reach calls, chat,
 * groups, media, conference, billing, presence, push, location, profile, address book and audio
 * through one object. Implementations decide which roles they back; callers have to be ready for
 * the exception on an unsupported role. Each getter is independent of the others, so there is no
 * required order of calls between them.
 */
package com.ixroto.kandy.core.modules;

import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.c.c.connect.control.ConnectServiceController;
import com.ixroto.kandy.c.c.m.push.PushRegistrar;
import com.ixroto.kandy.c.c.media.MediaService;
import com.ixroto.kandy.c.c.o.provisioning.ProvisioningService;
import com.ixroto.kandy.calls.service.CallService2;
import com.ixroto.kandy.chat.api.ChatService;
import com.ixroto.kandy.conference.api.ConferenceApi;
import com.ixroto.kandy.events.request.ConversationRequests;
import com.ixroto.kandy.groups.service.GroupService;
import com.ixroto.kandy.internal.services.audio.api.AudioService;
import com.ixroto.kandy.presence.PresenceNotifier;

/**
 * The module set of one backend (see KandyCore.getNetworkModule). Each getter returns the module
 * of one role; a backend that lacks a role throws UnsupportedOperationException.
 */
public interface KandyModules {

    /** The connect (login, logout, connection state) service. */
    ConnectServiceController getService();

    /**
     * Provisioning module, used for sign-up and domain setup requests.
     */
    ProvisioningService getProvisioningService();

    /**
     * Call module of this backend.
     */
    CallService2 getCallService();

    ChatService getChatService();

    GroupService getGroupService();

    MediaService getMediaService();

    ConferenceApi getConferenceApi();

    IKandyBillingService getBillingService();

    PresenceNotifier getPresenceNotifier();

    ConversationRequests getConversationRequests();

    PushRegistrar getPushRegistrar();

    IKandyLocationService getLocationService();

    /** The device profile service. */
    IKandyProfileService getAccountService();

    /** The address book service. */
    IKandyAddressBookService getContactService();

    /**
     * Audio module of this backend.
     */
    AudioService getAudioService();
}
