/*
 * Process-wide, lazily created hub that the SDK reaches through getInstance(). The constructor
 * builds the module provider, service facade, session, log configurator and report sender once,
 * and caches the EventDispatcher and PinningSettings singletons; the matching getters return those
 * same objects. getNetworkModule turns a NetworkType into one of three backend singletons, and
 * KandyModuleProvider calls it on every module lookup. Provisioning, access and global settings
 * are not cached but are fetched from their own singletons on each call.
 */
package com.ixroto.kandy.core;

import com.ixroto.kandy.analytics.ReportSender;
import com.ixroto.kandy.api.IKandyGlobalSettings;
import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.chat.media.EventDispatcher;
import com.ixroto.kandy.chat.media.KandySession;
import com.ixroto.kandy.core.modules.KandyModules;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.access.KandyAccess;
import com.ixroto.kandy.provisioning.ProvisioningService;
import com.ixroto.kandy.network.NetworkType;
import com.ixroto.kandy.registry.ServiceRegistry;
import com.ixroto.kandy.service.ServiceProvider2;
import com.ixroto.kandy.sdk.core.CoreServices;
import com.ixroto.kandy.http.pinning.PinningSettings;
import com.ixroto.kandy.http.pinning.SettingsProvider;

public class KandyCore {

	private static final String TAG = KandyCore.class.getSimpleName();

	private static KandyCore instance = null;

	private KandyModuleProvider modules;
	private KandyServicesImpl services;
	private KandySession registry;
    private EventDispatcher sessionManager;
    private KandyLog logger;
	private PinningSettings settingsManager;
	private ReportSender statsCollector;

	private KandyCore() {
		// This runs before the KandyLog below is created. If no sink has been installed yet, the
		// message is dropped, as it also is at the default ERROR level.
		KandyLog.d(TAG, "initialize " + TAG);
		modules = new KandyModuleProvider();
		services = new KandyServicesImpl();
		registry = new KandySession();
		sessionManager = EventDispatcher.getInstance();
		settingsManager = PinningSettings.getInstance();
		// Constructing KandyLog installs an AndroidLogger as the shared static sink, replacing any
		// sink set earlier through setLogger.
		logger = new KandyLog();
		statsCollector = new ReportSender();
	}

	/**
	 * Being synchronized makes the null check and the creation atomic, so concurrent first calls
	 * still share one instance.
	 */
	public static synchronized KandyCore getInstance() {
		if (instance == null) {
			instance = new KandyCore();
		}
		return instance;
	}

	public KandyModules getNetworkModule(NetworkType networkType) {
		KandyModules modules = null;
		// A null networkType throws NullPointerException at the switch, FRING throws
		// UnsupportedOperationException, and any value the switch does not cover leaves the result
		// null. For example, KandyBuildConfig.callNetworkType is ROUTE, so call lookups get
		// ServiceProvider2.
		switch (networkType) {
		case ROUTE:
			modules = ServiceProvider2.getInstance();
			break;
		case KANDY:
			modules = ServiceRegistry.getInstance();
			break;
		case SPIDER:
			modules = CoreServices.getInstance();
			break;
		case FRING:
			throw new UnsupportedOperationException();
		}
		return modules;
	}

	public KandyModuleProvider getModules() {
		return modules;
	}

	public KandyServicesImpl getServices() {
		return services;
	}

	public IKandyProvisioning getProvisioning() {
		return ProvisioningService.getInstance();
	}

	public IKandyAccess getAccess() {
		return KandyAccess.getInstance();
	}

	public KandySession getRegistry() {
		return registry;
	}

	public EventDispatcher getSessionManager() {
		return sessionManager;
	}

	public IKandyGlobalSettings getGlobalSettings() {
		return AnalyticsManager.getInstance();
	}

	public SettingsProvider getSettingsManager() {
		return settingsManager;
	}

	public KandyLog getLogger() {
		return logger;
	}

	public ReportSender getStatsCollector() {
		return statsCollector;
	}
}
