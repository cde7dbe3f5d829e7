/*
 * Fixed build-time settings held in static fields: the environment, a version string, the starting
 * log level, and for each service area the backend type that KandyCore.getNetworkModule should
 * resolve. Only logLevel can be changed.
 */
package com.ixroto.kandy.config;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.network.NetworkType;

public class KandyBuildConfig {

	public enum Environment {
		PRODUCTION,
		DEVELOPMENT
	}

	public static final Environment environment;
	public static final String version;
	public static int logLevel;

	public static final NetworkType eventsNetworkType;
	public static final NetworkType accountNetworkType;
	public static final NetworkType contactNetworkType;
	public static final NetworkType messagingNetworkType;
	public static final NetworkType presenceNetworkType;
	public static final NetworkType groupNetworkType;
	public static final NetworkType callNetworkType;
	public static final NetworkType mediaNetworkType;
	public static final NetworkType locationNetworkType;
	public static final NetworkType storageNetworkType;
	public static final NetworkType settingsNetworkType;
	public static final NetworkType profileNetworkType;
	public static final NetworkType conferenceNetworkType;
	public static final NetworkType billingNetworkType;

	static {
		environment = Environment.PRODUCTION;
		// readVersion switches on environment, so environment must be assigned first; if it were
		// still null, the switch would throw a NullPointerException. Every case yields the same
		// prefix.
		version = readVersion();
		// KandyLog reads this value once, during its own class initialization. Level.ERROR is a
		// compile-time constant, so referencing it here does not trigger that initialization.
		logLevel = KandyLog.Level.ERROR;
		// Types
		callNetworkType = NetworkType.ROUTE;
		// Account, like call above, uses ROUTE, which KandyCore maps to ServiceProvider2. Every
		// area below uses KANDY, which maps to ServiceRegistry.
		accountNetworkType = NetworkType.ROUTE;
		contactNetworkType = NetworkType.KANDY;
		presenceNetworkType = NetworkType.KANDY;
		messagingNetworkType = NetworkType.KANDY;
		groupNetworkType = NetworkType.KANDY;
		mediaNetworkType = NetworkType.KANDY;
		locationNetworkType = NetworkType.KANDY;
		storageNetworkType = NetworkType.KANDY;
		settingsNetworkType = NetworkType.KANDY;
        eventsNetworkType = NetworkType.KANDY;
        profileNetworkType = NetworkType.KANDY;
		conferenceNetworkType = NetworkType.KANDY;
        billingNetworkType = NetworkType.KANDY;
    }

	private static String readVersion() {
		String prefix;
		switch (environment) {
			case DEVELOPMENT:
			case PRODUCTION:
			default:
				prefix = "v1.2";
				break;
		}
		return prefix;
	}

}
