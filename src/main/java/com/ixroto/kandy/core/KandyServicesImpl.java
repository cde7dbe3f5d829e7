/*
 * Implements the public IKandyServices facade by returning, for each service interface, the shared
 * instance of one fixed implementation class. Unlike KandyModuleProvider, nothing here consults
 * KandyBuildConfig or KandyCore.getNetworkModule, so the class behind each interface is set only
 * by the imports and getters in this class. The object holds no state; KandyCore creates one and
 * exposes it through getServices().
 */
package com.ixroto.kandy.core;

import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.addressbook.KandyAddressBookService;
import com.ixroto.kandy.api.services.audio.IKandyAudioService;
import com.ixroto.kandy.api.services.audio.KandyAudioService;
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
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.conference2.ConferenceService;
import com.ixroto.kandy.billing.BillingService;
import com.ixroto.kandy.call.CallService2;
import com.ixroto.kandy.impl.chats.ChatService;
import com.ixroto.kandy.impl.chats.GroupService;
import com.ixroto.kandy.impl.events.EventsService;
import com.ixroto.kandy.impl.location.LocationService;
import com.ixroto.kandy.impl.presence.PresenceService2;
import com.ixroto.kandy.profile.DeviceProfileService;
import com.ixroto.kandy.push.PushService;
import com.ixroto.kandy.storage2.CloudStorageService;

public class KandyServicesImpl implements IKandyServices {

	private static final String TAG = KandyServicesImpl.class.getSimpleName();

	public KandyServicesImpl() {
		// KandyCore builds this object before its own KandyLog. On first start, this debug line
		// reaches a sink only if one was already installed, and only when the level is DEBUG or
		// higher.
		KandyLog.d(TAG, "initialize " + TAG);
	}

	@Override
	public IKandyCloudStorageService geCloudStorageService() {
		return CloudStorageService.getInstance();
	}

	@Override
	public IKandyAddressBookService getAddressBookService() {
		return KandyAddressBookService.getInstance();
	}

	@Override
	public IKandyAudioService getAudioService() {
		return KandyAudioService.getInstance();
	}

	@Override
	public IKandyBillingService getBillingService() {
		return BillingService.getInstance();
	}

	@Override
	public IKandyCallService getCallService() {
		// This CallService2 is the com.ixroto.kandy.call class, distinct from the calls.service
		// CallService2 that KandyModuleProvider returns. ChatService and GroupService below
		// likewise come from impl.chats rather than from the chat and groups packages used there.
		return CallService2.getInstance();
	}

	@Override
	public IKandyChatService getChatService() {
		return ChatService.getInstance();
	}

	@Override
	public IKandyEventsService getEventsService() {
		return EventsService.getInstance();
	}

	@Override
	public IKandyGroupService getGroupService() {
		return GroupService.getInstance();
	}

	@Override
	public IKandyLocationService getLocationService() {
		return LocationService.getInstance();
	}

	@Override
	public IKandyMultiPartyConferenceService getMultiPartyConferenceService() {
		return ConferenceService.getInstance();
	}

	@Override
	public IKandyPresenceService getPresenceService() {
		return PresenceService2.getInstance();
	}

	@Override
	public IKandyProfileService getProfileService() {
		return DeviceProfileService.getInstance();
	}

	@Override
	public IKandyPushService getPushService() {
		// PushService backs IKandyPushService, whose enable, disable and handle calls each report
		// their result through a KandyResponseListener.
		return PushService.getInstance();
	}
}
