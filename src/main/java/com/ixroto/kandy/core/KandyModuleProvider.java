/*
 * Maps each service area to the module object that serves it, so other core code can ask for, say,
 * the call module without knowing which backend supplies it. Nothing is cached, so each lookup
 * returns whatever the backend singleton gives at that moment. Switching an area's type in
 * KandyBuildConfig redirects both its primary getter and every alias that delegates to it.
 * Provisioning, the socket manager and the network monitor sit outside this per-area routing.
 */
package com.ixroto.kandy.core;

import com.ixroto.kandy.api.services.addressbook.IKandyAddressBookService;
import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.location.IKandyLocationService;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.c.c.o.provisioning.ProvisioningService;
import com.ixroto.kandy.calls.service.CallService2;
import com.ixroto.kandy.chat.api.ChatService;
import com.ixroto.kandy.config.KandyBuildConfig;
import com.ixroto.kandy.conference.api.ConferenceApi;
import com.ixroto.kandy.c.c.connect.control.ConnectServiceController;
import com.ixroto.kandy.events.request.ConversationRequests;
import com.ixroto.kandy.groups.service.GroupService;
import com.ixroto.kandy.internal.services.audio.api.AudioService;
import com.ixroto.kandy.network.NetworkMonitor;
import com.ixroto.kandy.network.NetworkType;
import com.ixroto.kandy.presence.PresenceNotifier;
import com.ixroto.kandy.c.c.media.MediaService;
import com.ixroto.kandy.c.c.m.push.PushRegistrar;
import com.ixroto.kandy.socket.SocketManager;

/**
 * Resolves each module on every call, with no caching: it looks up the backend for that area's
 * type in KandyBuildConfig, then asks that backend for the module. With the current config,
 * account and call modules come from ServiceProvider2 and the rest from ServiceRegistry. The
 * getters after getBillingModule are the other names callers use for the same modules. Every
 * call goes through KandyCore.getInstance(), so none of these getters may run while KandyCore is
 * still being constructed.
 */
public class KandyModuleProvider {

	public ConnectServiceController getAccountModule() {
		// accountNetworkType (ROUTE) selects the backend, and its getService() result is the
		// account module. The six connection-related aliases further down all return this same
		// object.
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.accountNetworkType).getService();
	}

	public IKandyAddressBookService getContactModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.contactNetworkType).getContactService();
	}

	public CallService2 getCallModule() {
		// callNetworkType is ROUTE, so this resolves through ServiceProvider2. The CallService2
		// returned here is the calls.service class, not the call-package CallService2 that
		// KandyServicesImpl hands out.
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.callNetworkType).getCallService();
	}

	public ChatService getMessagingModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.messagingNetworkType).getChatService();
	}

	public PresenceNotifier getPresenceModule() {
		// The presence-state alias shares this lookup, so both follow presenceNetworkType.
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.presenceNetworkType).getPresenceNotifier();
	}

	public GroupService getGroupModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.groupNetworkType).getGroupService();
	}

	public AudioService getMediaModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.mediaNetworkType).getAudioService();
	}

	public IKandyLocationService getLocationModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.locationNetworkType).getLocationService();
	}

	public PushRegistrar getSettingsModule() {
		// The settings area is served by the backend's push registrar. getPushModule is an alias
		// for this getter, so push lookups also follow settingsNetworkType, since there is no
		// push-specific entry.
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.settingsNetworkType).getPushRegistrar();
	}

	public PresenceNotifier getPresenceStateModule() {
		return getPresenceModule();
	}

	public MediaService getStorageModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.storageNetworkType).getMediaService();
	}

	public ConversationRequests getEventsModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.eventsNetworkType).getConversationRequests();
	}

	public IKandyProfileService getProfileModule() {
		// The profile module is the backend's account service, selected by profileNetworkType
		// (KANDY). It can therefore come from a different backend than getAccountModule, which
		// uses ROUTE.
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.profileNetworkType).getAccountService();
	}

	public ConferenceApi getConferenceModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.conferenceNetworkType).getConferenceApi();
	}

	public IKandyBillingService getBillingModule() {
		return KandyCore.getInstance().getNetworkModule(KandyBuildConfig.billingNetworkType).getBillingService();
	}

	public ConnectServiceController getAccessModule() {
		return getAccountModule();
	}

	public ConnectServiceController getAccess() {
		return getAccountModule();
	}

	public ConnectServiceController getConnectService() {
		return getAccountModule();
	}

	public ConnectServiceController getConnectController() {
		return getAccountModule();
	}

	public ConnectServiceController getConnectionManager() {
		return getAccountModule();
	}

	public ConnectServiceController getNotificationListener() {
		return getAccountModule();
	}

	/**
	 * Provisioning has no entry in KandyBuildConfig; only the Kandy backend provides it.
	 */
	public ProvisioningService getProvisioningModule() {
		return KandyCore.getInstance().getNetworkModule(NetworkType.KANDY).getProvisioningService();
	}

	public CallService2 getCallService() {
		// Pure alias for getCallModule. Like the other aliases below it does no lookup of its own,
		// so changing the primary getter changes the alias too.
		return getCallModule();
	}

	public ChatService getChatModule() {
		return getMessagingModule();
	}

	public ChatService getChatService() {
		return getMessagingModule();
	}

	public GroupService getGroupService() {
		return getGroupModule();
	}

	public ConversationRequests getEventService() {
		return getEventsModule();
	}

	public ConferenceApi getConferenceService() {
		return getConferenceModule();
	}

	public PushRegistrar getPushModule() {
		return getSettingsModule();
	}

	public IKandyAddressBookService getAddressBookModule() {
		return getContactModule();
	}

	public AudioService getAudioModule() {
		return getMediaModule();
	}

	public MediaService getCloudStorageModule() {
		return getStorageModule();
	}

	public SocketManager getSocketManager() {
		// Unlike the module getters above, this and getNetworkMonitor return their own singletons
		// directly, without KandyCore or any NetworkType.
		return SocketManager.getInstance();
	}

	public NetworkMonitor getNetworkMonitor() {
		return NetworkMonitor.getInstance();
	}
}
