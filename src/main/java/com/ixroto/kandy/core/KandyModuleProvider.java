package com.ixroto.kandy.core;

import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.core.modules.KandyModules;
import com.ixroto.kandy.core.modules.billing.api.BillingModule;
import com.ixroto.kandy.core.modules.calls.service.CallModule;
import com.ixroto.kandy.conference.api.ConferenceApi;
import com.ixroto.kandy.c.c.connect.control.ConnectServiceController;
import com.ixroto.kandy.core.modules.contacts.provisioning.ContactModule;
import com.ixroto.kandy.core.modules.events.api.EventsModule;
import com.ixroto.kandy.core.modules.groups.api.GroupModule;
import com.ixroto.kandy.core.modules.location.api.LocationModule;
import com.ixroto.kandy.events.request.ConversationRequests;
import com.ixroto.kandy.core.modules.messaging.api.MessagingModule;
import com.ixroto.kandy.core.modules.presence.api.PresenceNotifier;
import com.ixroto.kandy.c.c.media.MediaService;
import com.ixroto.kandy.c.c.m.push.PushRegistrar;
import com.ixroto.kandy.core.modules.state.service.PresenceStateModule;
import com.ixroto.kandy.core.modules.storage.api.StorageModule;

/**
 * Resolves each module on every call, with no caching: it looks up the backend for that area's
 * type in KandyBuildConfig, then asks that backend for the module. With the current config,
 * account and call modules come from ServiceProvider2 and the rest from ServiceRegistry. Every
 * call goes through KandyCore.getInstance(), so none of these getters may run while KandyCore is
 * still being constructed.
 */
public class KandyModuleProvider implements KandyModules {

	@Override
	public ConnectServiceController getAccountModule() {
		// Account routing follows accountNetworkType, currently ROUTE.
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.accountNetworkType).getAccountModule();
	}

	@Override
	public ContactModule getContactModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.groupNetworkType).getContactModule();
	}

	@Override
	public CallModule getCallModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.callNetworkType).getCallModule();
	}

	@Override
	public MessagingModule getMessagingModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.messagingNetworkType).getMessagingModule();
	}

	@Override
	public PresenceNotifier getPresenceModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.contactNetworkType).getPresenceModule();
	}

	@Override
	public GroupModule getGroupModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.presenceNetworkType).getGroupModule();
	}

	@Override
	public ConversationRequests getMediaModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.mediaNetworkType).getMediaModule();
	}

	@Override
	public LocationModule getLocationModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.locationNetworkType).getLocationModule();
	}

	@Override
	public PushRegistrar getSettingsModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.settingsNetworkType).getSettingsModule();
	}

	@Override
	public PresenceStateModule getPresenceStateModule() {
		// Shares presenceNetworkType with getGroupModule, so changing that type moves both.
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.presenceNetworkType).getPresenceStateModule();
	}

	@Override
	public StorageModule getStorageModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.storageNetworkType).getStorageModule();
	}

	@Override
	public EventsModule getEventsModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.eventsNetworkType).getEventsModule();
	}

	@Override
	public MediaService getProfileModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.profileNetworkType).getProfileModule();
	}

	@Override
	public ConferenceApi getConferenceModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.conferenceNetworkType).getConferenceModule();
	}

	@Override
	public BillingModule getBillingModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.billingNetworkType).getBillingModule();
	}
}
