package com.ixroto.kandy.api;

import android.content.Context;

import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.services.IKandyServices;
import com.ixroto.kandy.api.services.common.IKandySession;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.chat.media.EventDispatcher;
import com.ixroto.kandy.core.settings.AnalyticsManager;
import com.ixroto.kandy.platform.device.DeviceInfoProvider;
import com.ixroto.kandy.http.pinning.PinningSettings;
import com.ixroto.kandy.socket.SocketManager;

public class Kandy {
	/**
	 * The Constant TAG.
	 */
	private static final String TAG = Kandy.class.getSimpleName();

	/**
	 * This member holds the latest Instance of the Kandy SDK
	 */
	private static Kandy sInstance = null;

	/**
	 * Null until initialize() stores the application context.
	 */
	private static Context sContext;

	/**
	 * Instantiates a new Kandy.
	 */
	private Kandy() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

    /**
     * Gets the current SDK version.
     *
     * @return string representation of SDK version
     */
    public static String getVersion()
    {
        // Must stay equal to the client_sw_version sent by SocketManager and to the banner logged
        // in initialize().
        return "1.6.160";
    }

	public static Context getApplicationContext() {
		return sContext;
	}

	public static IKandyServices getServices() {
		return KandyCore.getInstance().getServices();
	}

	public static KandyLog getKandyLog() {
		return KandyCore.getInstance().getLogger();
	}

	public static IKandySession getSession() {
		return KandyCore.getInstance().getRegistry();
	}

	public static IKandyAccess getAccess() {
		return KandyCore.getInstance().getAccess();
	}

	public static IKandyGlobalSettings getGlobalSettings() {
		return KandyCore.getInstance().getGlobalSettings();
	}

    public static IKandyProvisioning getProvisioning() {
        return KandyCore.getInstance().getProvisioning();
    }

	/**
	 * This static method is used as the Singleton of the Kandy SDK
	 *
	 * @return the object of type Kandy
	 */
	public synchronized static Kandy getInstance() {
		// Created lazily and synchronized. The static accessors work without this instance.
		if (sInstance == null) {
			sInstance = new Kandy();
		}

		return sInstance;
	}

	/**
	 * This method is used in order to initialize the Kandy SDK data for use
	 *
	 * @param context The application context.
	 * @param apiKey apiKey which used to identify domain;
	 * @param secret apiSecret is needed to use with apiKey;
	 */
	public static void initialize(Context context, String apiKey, String secret) {
		sContext = context;
        String clientSDKVer = KandyCore.getInstance().getModules().getConnectionManager().getServiceManager().getSdkVersion();
        KandyLog.d(TAG, "Kandy: ####################################");
        KandyLog.d(TAG, "Kandy: #### SDK version: 1.6.160(399)    ##");
        KandyLog.d(TAG, "Kandy: #### SDK environment: " + com.ixroto.kandy.config.KandyBuildConfig.environment.toString() + "  ##");
        KandyLog.d(TAG, "Kandy: #### Mobile SDK version: " + clientSDKVer + " ##");
        KandyLog.d(TAG, "Kandy: ####################################");
        // The API key is logged, but the secret never is.
        KandyLog.d(TAG, "initialize: ApiKey: " + apiKey);
        KandyDomain kandyDomain = new KandyDomain();
        kandyDomain.setApiKey(apiKey);
        kandyDomain.setApiSecret(secret);
        // The domain is registered before init() wires up the listeners.
        KandyCore.getInstance().getRegistry().setDomain(kandyDomain);
        init();
	}

	private static void init() {
		// The session manager receives both socket and network events through this one dispatcher.
		EventDispatcher mediationCallback = KandyCore.getInstance().getSessionManager();
		
		//register event dispatcher to socket events
		KandyCore.getInstance().getModules().getSocketManager().addListener(mediationCallback);
		//register event dispatcher to network state
		KandyCore.getInstance().getModules().getNetworkMonitor().addListener(mediationCallback);
		//register event dispatcher to pushed events
		KandyCore.getInstance().getModules().getPushModule().setPushHandler(mediationCallback);
		
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        // The event store is handed to SocketManager only when power saving is off at this moment;
        // otherwise this call leaves it unset.
        if (!analyticsManager.isPowerSaverEnable()) {
            SocketManager.getInstance().setEventStore(mediationCallback);
        }

        // Copied into the registry because SocketManager reads it from there as device_native_id
        // when it builds the socket URI.
        DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.getInstance();
        String nativeDeviceId = deviceInfoProvider.getDeviceInfo().getNativeDeviceId();
        KandyCore.getInstance().getRegistry().getDeviceInfo().setNativeDeviceId(nativeDeviceId);
        
        PinningSettings.getInstance().init();
	}
}
