/*
 * Builds and updates the SDK Configuration object returned by Configuration.getInstance() from
 * server-supplied settings. The constructor sets the orientation mode, installs a LogForwarder as
 * the SDK logger and builds default subscription parameters: WebSocket notifications, the Call
 * service and a 3600-second expiry. setSpidrConfiguration copies a parsed SpidrConfiguration onto
 * that configuration object; some values are always written, others only when the parsed value is
 * positive or non-null. resetSdkConfiguration puts the connection fields back to empty values.
 * setClientSettings and the getters only store and return what they are given.
 */
package com.ixroto.kandy.config.model;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.sdk.logging.LogForwarder;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.impl.ServiceProvider;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.util.Iterator;
import java.util.List;

/**
 * This Class is the Kandy configuration wrapper. The class contains the SDK and
 * Kandy configuration.
 * 
 * <br>
 */
public class ClientConfigurator {
    private static final String TAG = ClientConfigurator.class.getSimpleName();

    private Configuration sdkConfiguration;
    private ClientSettings clientSettings;
    private SpidrConfiguration spidrConfiguration;
    private LoggingInterface logger;
    private SubscriptionParametersInterface subscriptionParameters;

    /**
     * Default subscription settings used by the constructor; setSpidrConfiguration never changes
     * these two, only the expiry.
     */
    private static final Constants.NotificationType notificationType = Constants.NotificationType.WebSocket;
    private static final Constants.SubscribeServices[] subscribeServices = { Constants.SubscribeServices.Call };

    /**
     * Constructor
     */
    public ClientConfigurator() {
        sdkConfiguration = Configuration.getInstance();
        sdkConfiguration.setOrientationMode(OrientationMode.CAMERA_ORIENTATION_USES_STATUS_BAR);

        logger = new LogForwarder();
        sdkConfiguration.setLogger(logger);

        // Set default Subscription parameters
        subscriptionParameters = new SubscriptionParameters();
        // 3600 seconds is the expiry used until setSpidrConfiguration supplies a positive
        // subscription_expire_time_seconds.
        subscriptionParameters.setExpireTime(3600);
        subscriptionParameters.setNotificationType(notificationType);
        subscriptionParameters.setServices(subscribeServices);

    }

    /**
     * @return the subscription parameters
     */
    public SubscriptionParametersInterface getSubscriptionParameters() {
        return subscriptionParameters;
    }

    /**
     * Set the client settings
     * 
     * @param clientSettings
     *            to be set
     */
    public void setClientSettings(ClientSettings clientSettings) {
        this.clientSettings = clientSettings;
    }

    /**
     * Set the spidr configuration to the SDK configuration.
     * 
     * @param spidrConfiguration
     *            the spidr configuration to be set.
     */
    public void setSpidrConfiguration(SpidrConfiguration spidrConfiguration) {
        KandyLog.d(TAG, "setConfiguration: data: " + spidrConfiguration);
        this.spidrConfiguration = spidrConfiguration;

        // Only a positive expiry replaces the current one; the parser's default of -1 for a
        // missing key keeps the current value (3600 unless changed earlier), while e.g. 600 from
        // the server becomes the new expiry.
        int expireTime = spidrConfiguration.getSubscriptionExpireTimeSeconds();
        if (expireTime > 0) {
            subscriptionParameters.setExpireTime(expireTime);
        }

        sdkConfiguration.setKandyVersion(spidrConfiguration.getRestApiVersion());
        // The token comes from the registry's domain, not from spidrConfiguration, so a domain
        // must be in the registry before this is called.
        sdkConfiguration.setKandyToken(KandyCore.getInstance().getRegistry().getDomain().getAccessToken());

        // Set Rest Server IP
        String ipAddress = spidrConfiguration.getRestServerAddress();
        sdkConfiguration.setRestServerIp(ipAddress);

        // Set Rest Server port
        int port = spidrConfiguration.getRestServerPort();
        sdkConfiguration.setRestServerPort(port);

        // Set WebSocket Server IP
        ipAddress = spidrConfiguration.getWebSocketServerAddress();
        sdkConfiguration.setWebSocketServerIp(ipAddress);

        // Set WebSocket Server port
        port = spidrConfiguration.getWebSocketServerPort();
        sdkConfiguration.setWebSocketServerPort(port);

        // Set WebSocket protocol (secure or not)
        boolean isSecured = spidrConfiguration.isWebSocketSecure();
        sdkConfiguration.setSecuredWSProtocol(isSecured);

        // Set ICE Server IP
        ipAddress = spidrConfiguration.getIceServerAddress();

        // Set ICE Server port
        port = spidrConfiguration.getIceServerPort();

        // Set ICE Servers list
        ICEServers iceServers = new ICEServers();
        List<String> ireServersList = spidrConfiguration.getIceServers();
        // A null or empty list still installs an empty ICEServers object, replacing any servers
        // set before.
        if (ireServersList != null && !ireServersList.isEmpty()) {
            for (String server : ireServersList) {
                iceServers.addICEServer(server);
            }
        }
        sdkConfiguration.setICEServers(iceServers);

        // Set Rest protocol HTTP/HTPPS
        String requestProtocol = spidrConfiguration.getRestProtocol();

        // SDK use http by default
        boolean isRequestProtocolHttp = true;
        // Only "https", in any case, selects HTTPS; null, "http" or any other value keeps the HTTP
        // default, e.g. "HTTPS" gives false and "ftp" gives true.
        if ((requestProtocol != null) && (requestProtocol.equalsIgnoreCase("https"))) {
            isRequestProtocolHttp = false;
        }
        sdkConfiguration.setRequestHttpProtocol(isRequestProtocolHttp);

        // Set Audit
        boolean auditEnabled = spidrConfiguration.isAuditEnabled();
        sdkConfiguration.setAuditEnabled(auditEnabled);
        // The frequency is pushed only when audit is on; otherwise the SDK keeps whatever
        // frequency it held before.
        if (auditEnabled) {
            int auditFrequence = spidrConfiguration.getAuditPacketFrequency();
            sdkConfiguration.setAuditFrequence(auditFrequence);
        }

        // Set DTLS
        boolean dtls = spidrConfiguration.isUseDtls();
        sdkConfiguration.setDTLS(dtls);

        // Preferred Audio Codec
        if (spidrConfiguration.getPreferredCodecSet() != null) {
            sdkConfiguration.setPreferredCodecSet(spidrConfiguration.getPreferredCodecSet());
        }

        List<String> supportedCallFeaturesList = spidrConfiguration.getSupportedCallFeatures();

        if (supportedCallFeaturesList != null && !supportedCallFeaturesList.isEmpty()) {
            for (Iterator<String> iterator = supportedCallFeaturesList.iterator(); iterator.hasNext();) {
                String feature = iterator.next();
                // Any feature whose name contains EARLY_MEDIA sets the SDK list to just that one
                // feature; other names are ignored, and when none match the SDK list is not
                // touched.
                if (feature.contains("EARLY_MEDIA")) {
                    sdkConfiguration.setSupportedCallFeatures(new String[] { Constants.SupportedCallFeatures.EARLY_MEDIA
                            .toString() });
                }
            }
        }

        // The parser leaves this at 0 when the key is missing, so only a positive timeout
        // overrides the SDK value.
        if (spidrConfiguration.getIceCollectionTimeout() > 0) {
            sdkConfiguration.setICECollectionTimeout(spidrConfiguration.getIceCollectionTimeout());
        }

        // A null Boolean means rtcp_mux_enabled was never set, and the SDK setting is left as it
        // was.
        if (spidrConfiguration.getRtcpMuxEnabled() != null) {
            sdkConfiguration.setRTCPMuxEnabled(spidrConfiguration.getRtcpMuxEnabled());
        }
    }

    /**
     * @return the clientSettings
     */
    public ClientSettings getClientSettings() {
        return clientSettings;
    }

    /**
     * @return the sdkConfiguration
     */
    public Configuration getSdkConfiguration() {
        return sdkConfiguration;
    }

    /**
     * Reset the sdk configuration, clear all sdkConfiguration fields.
     */
    public void resetSdkConfiguration() {
        // Clears credentials and connection settings to null, -1 or false and installs empty ICE
        // servers and an empty codec set; subscription parameters, the logger, the orientation
        // mode, call features, ICE timeout and RTCP mux are not reset.
        sdkConfiguration.setUsername(null);
        sdkConfiguration.setPassword(null);
        sdkConfiguration.setKandyVersion(null);
        sdkConfiguration.setKandyToken(null);
        sdkConfiguration.setRestServerIp(null);
        sdkConfiguration.setRestServerPort(-1);
        sdkConfiguration.setWebSocketServerIp(null);
        sdkConfiguration.setWebSocketServerPort(-1);
        sdkConfiguration.setSecuredWSProtocol(false);
        ICEServers iceServers = new ICEServers();
        sdkConfiguration.setICEServers(iceServers);

        sdkConfiguration.setRequestHttpProtocol(false);
        sdkConfiguration.setAuditEnabled(false);
        sdkConfiguration.setAuditFrequence(-1);
        sdkConfiguration.setDTLS(false);
        sdkConfiguration.setPreferredCodecSet(new CodecSet());
    }

    /**
     * @return the SDK version
     */
    public String getSdkVersion() {

        // Reads the version from the ServiceProvider for the application context rather than from
        // the configuration object.
        return ServiceProvider.getInstance(Kandy.getApplicationContext()).getVersion();
    }
}
