/*
 * Holds the SDK's settings as public static fields shared across the process, and derives server
 * addresses and the TURN credential decision from them. getNotificationUrl picks a WebSocket or
 * long-polling address based on notificationType. A missing WebSocket host or port is filled from
 * the REST host or from the REST port plus one. requestTurnCredential scans the configured ICE
 * servers, and SubscriptionParameters reads its result when it builds a subscribe request.
 */
package com.ixroto.mobile.impl.utilities;

import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.VideoResolution;

import java.security.cert.Certificate;

/**
 * Configuration class to hold various configuration parameters.
 * 
 */
public class Config {
	
	private static final String TAG = "Config";
	public static final String MOBILE_SDK_VERSION = "4.0.0.1b";
	/**
	 * Sent as pollingTimer in the subscribe request, but only when long polling is the
	 * notification type.
	 */
	public static final int longPollingTime = 30;

	public static String restServerIp;
	public static int restServerPort;
	public static String webSocketServerIp;
	public static int webSocketServerPort;
	public static String notificationChannel;
	public static boolean securedWSProtocol;
	public static boolean requestHttpProtocol;
	public static String defaultICEUsername;
	public static String defaultICEPassword;
	public static String notificationChannelID;
	public static boolean DTLS;
	
	public static ICEServers ICEServers;
	/**
	 * Default subscription settings; its service list stays null until setServices is called with
	 * a non-null array.
	 */
	public static SubscriptionParametersInterface subscriptionParameters = new SubscriptionParameters();
	public static Constants.LoginType loginType = Constants.LoginType.NORMAL;
	public static Constants.NotificationType notificationType = Constants.NotificationType.WebSocket;
	public static Constants.LogLevel logLevel = Constants.LogLevel.TRACE;
	public static CodecSet preferredCodecSet = new CodecSet();
	public static LoggingInterface log;
	public static VideoResolution videoResoultion;
	public static int dtmfToneDuration = 600;
	public static int ICECollectionTimeout = 0;
	public static int defaultCameraMode = 1;
	public static String[] supportedCallFeatures;
	public static Certificate serverCertificate;
	public static String userName;
	public static String password;
	public static String nativeLibraryHash = "c3cb6047d7fdc1042bc915e7e1859491";
	public static boolean isAudit = false;
	public static int auditFrequence = 60;
	public static String kandyToken;
	public static String kandyVersion = "none";
	public static String fps;
	public static Constants.CertificateValues certificateValues;
	public static OrientationMode orientationMode;
	public static boolean rtcpmuxEnabled = true;
	
	
	
	
	
	/**
	 * Host and port only, with no scheme: restServerIp "host" and restServerPort 8080 give
	 * "host:8080", which the long-polling branch prefixes with getUrlPrefix.
	 */
	public static String getBaseUrl() {
		return restServerIp + ":" + restServerPort;
	}

	public static String getNotificationUrl() {
		String notificationURL = null;
		String webSocketURL = "ws://";
		if (notificationType.equals(Constants.NotificationType.WebSocket)) {
			if (securedWSProtocol) {
				webSocketURL = "wss://";
				LogManager
						.log(Constants.LogLevel.TRACE, TAG, "wss selected");
			}
			if (webSocketServerIp == null && webSocketServerPort == 0) {
				// web socket server and port are null the default case:
				notificationURL = webSocketURL + restServerIp + ":"
						+ (restServerPort + 1) + notificationChannel;
			} else if (webSocketServerIp == null && webSocketServerPort != 0) {
				// web socket IP is null but server port is not
				notificationURL = webSocketURL + restServerIp + ":"
						+ webSocketServerPort + notificationChannel;
			} else if (webSocketServerIp != null && webSocketServerPort == 0) {
				// web socket server IP is not null, but server port is
				notificationURL = webSocketURL + webSocketServerIp + ":"
						+ (restServerPort + 1) + notificationChannel;
			} else {
				// web socket server IP and port are not null. The normal
				// non-default use case:
				notificationURL = webSocketURL + webSocketServerIp + ":"
						+ webSocketServerPort + notificationChannel;
			}
		} else if (notificationType.equals(Constants.NotificationType.LongPolling)) {
			// Scheme follows requestHttpProtocol, as for REST requests.
			notificationURL = Config.getUrlPrefix() + Config.getBaseUrl()
					+ Config.notificationChannel;
		} else {
			// Any other type leaves notificationURL null, and null is what the caller receives.
			LogManager
					.log(Constants.LogLevel.ERROR, TAG, "Unkonown notification type");
		}
		return notificationURL;
	}

	/**
	 * HTTPS is the default, and only requestHttpProtocol set to true switches to plain HTTP.
	 */
	public static String getUrlPrefix() {
		String urlPrefix = "https://";
		if (requestHttpProtocol) {
			urlPrefix = "http://";
		}
		return urlPrefix;
	}

	/**
	 * Returns true at the first ICE server whose URL starts with turn: or turns: and whose
	 * username and password are both empty, meaning the credentials must be fetched from the
	 * server. It returns false when ICEServers is null or no server matches; for example,
	 * "turn:relay" with "" and "" gives true, but the same URL with a username gives false.
	 */
	public static boolean requestTurnCredential() {
		boolean turnCredentialAvailable = false;
		if (ICEServers != null) {
			for (ICEServers.ICEServer iceServer : ICEServers.getIceServers()) {
				if ((iceServer.getUrl().startsWith("turn:") || iceServer.getUrl().startsWith("turns:"))
						&& iceServer.getUsername().equals("")
						&& iceServer.getPassword().equals("")) {
					// no username and password, go to server to receive them
					turnCredentialAvailable = true;
					break;
				}
			}
		}
		return turnCredentialAvailable;
	}
}
