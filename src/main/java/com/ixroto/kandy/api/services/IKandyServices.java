package com.ixroto.kandy.api.services;

import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.audio.IKandyAudioService;
import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.events.IKandyEventsService;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.mpv.IKandyMultiPartyConferenceService;
import com.ixroto.kandy.api.services.presence.IKandyPresenceService;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.api.storage.IKandyCloudStorageService;

/**
 * The Kandy services entry. It allows Kandy application to get specified
 * service. <BR>
 *
 */

public interface IKandyServices {

    /**
     * To get Kandy audioService
     *
     * @return KandyAudioService instance
     * @see IKandyAudioService
     */
    IKandyAudioService getAudioService();

    /**
     * To get Kandy callService
     *
     * @return KandyCallService instance
     * @see IKandyCallService
     */
    IKandyCallService getCallService();

    /**
     * To get Kandy presenceService
     *
     * @return KandyPresenceService instance
     * @see IKandyPresenceService
     */
    IKandyPresenceService getPresenceService();

    /**
     * To get Kandy addressBookService
     *
     * @return KandyAddressBookService instance
     * @see IKandyAddressBookService
     */
    IKandyAddressBookService getAddressBookService();

    /**
     * To get Kandy profileService
     *
     * @return KandyProfileService instance
     * @see IKandyProfileService
     */
    IKandyProfileService getProfileService();

    /**
     * To get Kandy groupService
     *
     * @return KandyGroupService instance
     * @see IKandyGroupService
     */
    IKandyGroupService getGroupService();

    /**
     * To get Kandy eventsService
     *
     * @return KandyEventsService instance
     * @see IKandyEventsService
     */
    IKandyEventsService getEventsService();

    /**
     * To get Kandy chatService
     *
     * @return KandyChatService instance
     * @see IKandyChatService
     */
    IKandyChatService getChatService();

    /**
     * To get Kandy locationService
     *
     * @return KandyLocationService instance
     * @see IKandyLocationService
     */
    IKandyLocationService getLocationService();

    /**
     * To get Kandy cloudStorageService
     *
     * @return KandyCloudStorageService instance
     * @see IKandyCloudStorageService
     */
    IKandyCloudStorageService geCloudStorageService();

    /**
     * To get Kandy multiPartyConferenceService
     *
     * @return KandyMultiPartyConferenceService instance
     * @see IKandyMultiPartyConferenceService
     */
    IKandyMultiPartyConferenceService getMultiPartyConferenceService();

    /**
     * To get Kandy pushService
     *
     * @return KandyPushService instance
     * @see IKandyPushService
     */
    IKandyPushService getPushService();

    /**
     * To get Kandy billingService
     *
     * @return KandyBillingService instance
     * @see IKandyBillingService
     */
    IKandyBillingService getBillingService();

}
