package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.DefaultLogUtility;

import java.io.File;
import java.security.cert.Certificate;

/**
 * Stores the configuration of the Kandy services, such as information to connect to the Kandy REST
 * server, event subscription parameters, and more.
 */
public class Configuration
{
	/**
	 * Created on first use. Every getter and setter reads or writes static fields of Config, so
	 * all state is process-wide no matter which instance is used.
	 */
	private static Configuration instance = null;
	
	/**
	 * The DefaultLogUtility object is created only for its side effects and is not kept.
	 */
	private Configuration()
	{
		// Initializes the log.
		new DefaultLogUtility();
	}

	/**
	 *  Returns proper instance of this class.
	 *  
	 *  @return Configuration
	 */
	public static Configuration getInstance()
	{
		// A new instance is made only on the first call; later calls return the same object.
		if (instance == null)
		{
			instance = new Configuration();
		}
		return instance;
	}
	
	/**
	 * Gets the report audit frequency time, in seconds.
	 * 
	 * @return int The audit frequency time, in seconds.
	 */	
	public int getAuditFrequence()
	{
		// None of the setters in this class validate their input, so zero, negative or null values
		// come back here exactly as they were stored.
		return Config.auditFrequence;
	}
	
	/**
	 * Gets the camera mode configured for the device.
	 * 
	 *  @return int The camera mode.
	 */
	public int getDefaultCameraMode()
	{
		// Camera mode is a plain int with no range check here.
		return Config.defaultCameraMode;
	}
	
	/**
	 * Gets the default password of the STUN/TURN servers.
	 * 
	 *  @return String The password of the STUN/TURN server.
	 */
	public String getDefaultICEPassword()
	{
		return Config.defaultICEPassword;
	}
	
	/**
	 * Gets the default username of the STUN/TURN servers.
	 * 
	 *  @return String The username of the STUN/TURN server.
	 */
	public String getDefaultICEUsername()
	{
		return Config.defaultICEUsername;
	}
	
	/**
	 * Gets the DTMF tone duration set for the device.
	 * 
	 *  @return int DTMF tone duration, in milliseconds.
	 */
	public int getDtmfToneDuration()
	{
		return Config.dtmfToneDuration;
	}
	
	/**
	 * Gets the value of the report frames per second parameter. For example 24, 25, 29.97, 30, 60, 100, 1000, and so on.
	 *  
	 * @return String The frames per second value.
	 */
	public String getFps()
	{
		// Kept as a String so fractional rates such as 29.97 can be stored unchanged.
		return Config.fps;
	}
	
	/**
	 * Gets the time that the ICE collects server reflexive candidate data, in milliseconds.
	 * 
	 * @return int The ICE collection timeout, in milliseconds.
	 */
	public int getICECollectionTimeout()
	{
		// Value is in milliseconds, unlike the audit frequency, which is in seconds.
		return Config.ICECollectionTimeout;
	}

    /**
	 * This method will get the configured ICE server Objects
	 *
     * @return ICEServers object
     */
    public ICEServers getICEServers() {
        // Returns the stored ICEServers object itself, so servers added to it later are visible to
        // every reader.
        return Config.ICEServers;
    }
	
	/**
	 * Gets the key of the user's authentication token.
	 *  
	 * @return String The user authentication token key.
	 */
	public String getKandyToken()
	{
		return Config.kandyToken;
	}
	
	/**
	 * Gets the Kandy REST API version set in the {@link Configuration#setKandyVersion(String)} API.
	 * 
	 * @return String The Kandy REST API version.
	 */
	public String getKandyVersion() 
	{
		return Config.kandyVersion;
	}
	
	/**
	 * Gets the video resolution set for the device.
	 * 
	 *  @return VideoResolution Video Resolution associated with current configuration.
	 */
	public VideoResolution getVideoResolution()
	{
		// Reads the field under its existing spelling in Config.
		return Config.videoResoultion;
	}
	
	/**
	 * Gets the logging verbose level, which is used to filter out excess logs by the toolkit. For example if you set
	 * the level to "WARNING", only log messages with a level that is higher than warning is shown.
	 * 
	 * @return LogLevel The log level.
	 */
	public Constants.LogLevel getLogLevel()
	{
		return Config.logLevel;
	}
	
	/**
	 * Gets the logger interface configured using {@link Configuration#setLogger(LoggingInterface)}.
	 * 
	 * @return LoggingInterface The configured logging interface.
	 */
	public LoggingInterface getLogger()
	{
		return Config.log;
	}
	
	/**
	 * This gets the configured Notification type for subscribed services.
	 */
	public Constants.NotificationType getNotificationType()
	{
		// Reads Config.notificationType directly, not the type held by the subscription parameters
		// object.
		return Config.notificationType;
	}
	
	/**
	 * Gets the orientation mode set using {@link Configuration#setOrientationMode(OrientationMode)}.
	 * 
	 * @return OrientationMode The current orientation mode of the device.
	 */
	public OrientationMode getOrientationMode()
	{
		return Config.orientationMode;
	}
	
	/**
	 * Gets the password that is configured for the local account and is used for authentication.
	 * 
	 * @return String The password of the local account.
	 */
	public String getPassword() 
	{
		return Config.password;
	}
	
	/**
	 * Gets an instance of the Codecs set returning the codecs set
	 * using: {@link Configuration#setPreferredCodecSet(CodecSet)}
	 * 
	 * @return CodecSet Codecs set by the client application for
	 *         voice/video calls.
	 */
	public CodecSet getPreferredCodecSet() 
	{
		return Config.preferredCodecSet;
	}
	
	/**
	 * Get preference to force the HTTP protocol for the REST API.
	 *
	 * @return boolean Flag indicating if request the HTTP protocol.
	 */
	public boolean getRequestHttpProtocol()
	{
		return Config.requestHttpProtocol;
	}

	/**
	 * Gets the Kandy REST server IP address.
	 * 
	 * @return String The Kandy REST server IP address, or the Kandy proxy IP address.
	 */
	public String getRestServerIp() {
		return Config.restServerIp;
	}
	
	/**
	 * Gets the Kandy REST server port number.
	 * 
	 * @return int The Kandy REST server port number.
	 */
	public int getRestServerPort() 
	{
		return Config.restServerPort;
	}
	
	/**
	 *	Gets a configuration flag indicating if SDK uses a secure protocol for web socket communication.
	 *
	 *  @return boolean flag indicating if SDK uses a secure protocol.
	 */
	public boolean getSecuredWSProtocol()
	{
		return Config.securedWSProtocol;
	}
	
	/**
	 * Gets the Certificate value set through the {@link Configuration#setServerCertificate(Certificate)} method.
	 * 
	 * @return Certificate The Certificate.
	 */
	public Certificate getServerCertificate()
	{
		return Config.serverCertificate;
	}
	
	/**
	 * Gets the current expire time for subscriptions that will be made in seconds.
	 *
	 * @return subscription expire time in seconds
	 */
	public int getSubscriptionExpireTime()
	{
		// Reads through the subscription parameters object rather than a plain field; this class
		// has no matching setter.
		return Config.subscriptionParameters.getExpireTime();
	}
	
	/**
	 * Gets The call features that this client supports. 
	 */
	public String[] getSupportedCallFeatures()
	{
		return Config.supportedCallFeatures;
	}
	
	/**
	 * Gets the username of the local or logged in account.
	 * 
	 * @return String The username.
	 */
	public String getUsername() 
	{
		return Config.userName;
	}
	
	/**
	 * Gets the WebSocket server port number.
	 * 
	 * @return int The WebSocket server port number.
	 */
	public int getWebSocketServerPort()
	{
		return Config.webSocketServerPort;
	}
	
	/**
	 * Gets the WebSocket server IP address.
	 * 
	 * @return String The WebSocket server IP address, or the REST server IP address if none is set.
	 */
	public String getWebSocketServerIp()
	{
		// Falls back to the REST server IP only when no WebSocket IP is set. An empty string
		// counts as set and is returned as is.
		return Config.webSocketServerIp != null ? Config.webSocketServerIp : Config.restServerIp;
	}

	/**
	 * Gets the configured flag indicating if the audit process is used to report log file status.
	 * 
	 * @return boolean The configured flag indicating report log file status.
	 */
	public boolean isAuditEnabled()
	{
		return Config.isAudit;
	}
	
	/**
	 * Indicates whether or not DTLS is active.
	 */
	public boolean isDTLS() 
	{
		return Config.DTLS;
	}

	/**
	 * Indicates if RTCP multiplexing is used.
	 *
	 * @return boolean true if RTCP multiplexing is enabled, false otherwise.
	 */
	public boolean isRTCPMuxEnabled()
	{
		return Config.rtcpmuxEnabled;
	}

	/**
	 * This method tells the audit process to report log file status.
	 * 
	 * @param isEnabled Boolean True to enable report audit mode, otherwise false to disable the mode.
	 */
	public void setAuditEnabled(boolean isEnabled)
	{
		Config.isAudit = isEnabled;
	}
	
	/**
	 * This method tells the audit process to get the report audit frequency time in seconds.
	 * 
	 * @param timeInSeconds int The audit frequency time, in seconds.
	 */
	public void setAuditFrequence(int timeInSeconds)
	{
		// Seconds. The value is stored without a range check, so zero or negative values reach the
		// audit process unchanged.
		Config.auditFrequence = timeInSeconds;
	}
	
	/**
	 * This method sets the SSL certificate to send messages to the server.
	 * 
	 * @param storeType The certificate store type
	 * @param storePassword Password for the certificate file
	 * @param keyStoreFile Pointer to the file containing the certificates
	 * @param keyPassword Password of the file
	 */
	public void setCertificateDetails(String storeType, String storePassword, File keyStoreFile, String keyPassword)
	{
		// Each call replaces the whole certificate holder, so all four values must be passed
		// together; values from an earlier call are not merged in.
		Config.certificateValues = new Constants.CertificateValues();
		
		Config.certificateValues.STORE_TYPE = storeType;
		Config.certificateValues.STORE_PASSWORD = storePassword;
		Config.certificateValues.KEY_STORE_FILE = keyStoreFile;
		Config.certificateValues.KEY_PASSWORD = keyPassword;
	}
	
	/**
	 * This method sets whether DTLS is used.
	 * 
	 * @param isDTLSActive TRUE to set it to be used.
	 */
	public void setDTLS(boolean isDTLSActive)
	{
		Config.DTLS = isDTLSActive;
	}
	
	/**
	 * Sets the default camera mode.
	 * 
	 * @param cameraMode int The supported camera mode.
	 */
	public void setDefaultCameraMode(int cameraMode)
	{
		// Stored as given; any int is accepted.
		Config.defaultCameraMode = cameraMode;
	}
	
	/**
	 * Sets the default DTMF Tone duration.
	 * 
	 * @param dtmfToneDuration DTMF tone duration, in milliseconds.
	 */
	public void setDtmfToneDuration(int dtmfToneDuration)
	{
		Config.dtmfToneDuration = dtmfToneDuration;
	}
	
	/**
	 * Sets the frequency of the data captured from the local peer connection.
	 * 
	 * @param fps Any Frequency might be set, the most commonly used are: 24, 25, 29.97, 30, 60, 100, 1000.
	 */
	public void setFps(String fps)
	{
		Config.fps = fps;
	}
	
	/**
	 * This method sets the ICE server collection timeout value, which is the period of time that
	 * the Kandy SDK waits for, in milliseconds.
	 * 
	 * @param ICECollectionTimeout int The ICE server collection timeout, in milliseconds.
	 */
	public void setICECollectionTimeout(int ICECollectionTimeout)
	{
		// Milliseconds. Stored without a bounds check.
		Config.ICECollectionTimeout = ICECollectionTimeout;
	}

    /**
     * This method sets ICE server
     *
     * @param ICEServers
     * @see ICEServers
     */
    public void setICEServers(ICEServers ICEServers) {
        // Stored by reference; later addICEServer calls on the same object change the configured
        // servers.
        Config.ICEServers = ICEServers;
    }
	
	/**
	 * Sets the token value used to authenticate the user with
	 * the Kandy REST server.
	 * 
	 * @param kandyToken The user authentication token key.
	 */
	public void setKandyToken(String kandyToken)
	{
		Config.kandyToken = kandyToken;
	}
	
	/**
	 * Sets the version of the Kandy REST API to use.
	 * 
	 * @param kandyVersion The Kandy REST API version.
	 */
	public void setKandyVersion(String kandyVersion) 
	{
		Config.kandyVersion = kandyVersion;
	}
	
	/**
	 * Sets the log level, which is used to filter out excess logs in the Kandy SDK.
	 * 
	 * @param logLevel The log level.
	 */
	public void setLogLevel(Constants.LogLevel logLevel)
	{
		Config.logLevel = logLevel;
	}
	
	/**
	 * Sets the logger interface that logs all Kandy activities that match the specified verbose level.
	 * 
	 * @param logger The logging interface.
	 */
	public void setLogger(LoggingInterface logger)
	{
		Config.log = logger;
	}
	
	/**
	 * This sets the Notification type to be used for services such as IM and Presence.
	 */
	public void setNotificationType(Constants.NotificationType notificationType)
	{
		// Sets only Config.notificationType; the subscription parameters object keeps its own
		// type.
		Config.notificationType = notificationType;
	}
	
	/**
	 * This method sets the orientation mode of the device.
	 * 
	 * @param mode OrientationMode The type of orientation mode to associate with the device.
	 */
	public void setOrientationMode(OrientationMode mode) 
	{
		Config.orientationMode = mode;
	}
	
	/**
	 * Sets the password that is used to authenticate the user.
	 * 
	 * @param password The password of the local account.
	 */
	public void setPassword(String password)
	{
		Config.password = password;
	}
	
	/**
	 * This method sets the preferred codecs in the order of priority.
	 * 
	 * @param codecSet CodecSet.
	 */
	public void setPreferredCodecSet(CodecSet codecSet) 
	{
		// Stored by reference, so later setAudioCodecs or setVideoCodecs calls on the same
		// CodecSet change the configured preference.
		Config.preferredCodecSet = codecSet;
	}
	
	/**
	 * Sets if RTCP multiplexing is used.
	 *
	 * @deprecated
	 */
	@Deprecated
	public void setRTCPMuxEnabled(boolean enable) 
	{
		// Although deprecated, this still writes the flag that isRTCPMuxEnabled returns.
		Config.rtcpmuxEnabled = enable;
	}
	
	/**
	 * Set preference to force the HTTP protocol for REST API.
	 *
	 * @param requestProtocolHttp true, otherwise false
	 */
	public void setRequestHttpProtocol(boolean requestProtocolHttp)
	{
		Config.requestHttpProtocol = requestProtocolHttp;
	}

	/**
	 * Sets the Kandy REST server IP address.
	 * 
	 * @param restServerIp String The Kandy REST server IP address, or the Kandy proxy IP address.
	 */
	public void setRestServerIp(String restServerIp)
	{
		// Also serves as the WebSocket address while no WebSocket IP is set.
		Config.restServerIp = restServerIp;
	}
	
	/**
	 * Sets Kandy REST server port number.
	 * 
	 * @param restServerPort int The Kandy REST server port number.
	 */
	public void setRestServerPort(int restServerPort)
	{
		Config.restServerPort = restServerPort;
	}
	
	/**
	 * Sets a configuration flag indicating if SDK uses a secure protocol for web socket communication.
	 *  
	 * @param protocol boolean flag indicating if SDK uses a secure protocol.
	 */
	public void setSecuredWSProtocol(boolean protocol)
	{
		Config.securedWSProtocol = protocol;
	}

	/**
	 * Sets the Certificate 
	 * 
	 * @param serverCertificate Certificate.
	 */
	public void setServerCertificate(Certificate serverCertificate)
	{
		Config.serverCertificate = serverCertificate;
	}


	/**
	 * Sets supported call features for this client
	 */
	public void setSupportedCallFeatures(String[] supportedCallFeatures)
	{
		// The array is stored as passed, not copied.
		Config.supportedCallFeatures = supportedCallFeatures;
	}

	/**
	 * Sets the username that is used to authenticate the user.
	 * @param username The username of the local account.
	 */
	public void setUsername(String username)
	{
		Config.userName = username;
	}
	
	/**
	 * Sets the video resolution for the local and remote video calls. 
	 * 
	 * @param videoResolution VideoResolution The type of resolution for the video call.
	 */
	public void setVideoResolution(VideoResolution videoResolution)
	{
		Config.videoResoultion = videoResolution;
	}
	
	/**
	 * Sets the WebSocket server IP address.
	 * 
	 * @param webSocketServerIp String The WebSocket server IP address.
	 */
	public void setWebSocketServerIp(String webSocketServerIp)
	{
		// Passing null restores the fallback to the REST server IP in getWebSocketServerIp.
		Config.webSocketServerIp = webSocketServerIp;
	}
	
	/**
	 * Sets WebSocket server port number.
	 * 
	 * @param webSocketServerPort int The WebSocket server port number.
	 */
	public void setWebSocketServerPort(int webSocketServerPort)
	{
		Config.webSocketServerPort = webSocketServerPort;
	}

}
