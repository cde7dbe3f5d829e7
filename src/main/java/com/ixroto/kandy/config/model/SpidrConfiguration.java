package com.ixroto.kandy.config.model;

import android.text.TextUtils;

import com.ixroto.mobile.api.utilities.CodecSet;

import java.util.List;

/**
 * Holds configuration data.
 * 
 * <br>
 */
public class SpidrConfiguration {

    /**
     * Unset fields hold -1 for ports and counts, false for flags and null for references.
     * disconnectTimeoutSeconds and iceCollectionTimeout start at 0. ClientConfigurator applies the
     * subscription expire time and ICE collection timeout only when they are positive, so a 0 sent
     * by the server behaves as unset.
     */
    private String restServerAddress;

    // Rest server port
    private int restServerPort = -1;

    // Server address for the web sockets
    private String webSocketServerAddress;

    // Web sockets server port
    private int webSocketServerPort = -1;

    // Enable/disable a secured socket
    private boolean webSocketSecure = false;

    // ICE Server Address
    private String iceServerAddress;

    // ICE Server port
    private int iceServerPort = -1;

    // ICE servers
    private List<String> iceServers;

    // Subscription expire time
    private int subscriptionExpireTimeSeconds = -1;

    // Use DTLS
    private boolean useDtls = false;

    // Version of REST API
    private String restApiVersion;

    // Protocol to be used for REST API requests
    private String restProtocol;

    // Audit enabled
    private boolean auditEnabled = false;

    /**
     * -1 until set, and ClientConfigurator forwards it only while audit is enabled.
     */
    private int auditPacketFrequency = -1;

    /**
     * Null when the response has no preferred_audio_codec_list array. When present, it may wrap a
     * null array or one containing null entries.
     */
    private CodecSet preferredCodecSet;

    private boolean disconnectOnIdle = false;

    private int disconnectTimeoutSeconds;
    
    /**
     * Null when the key is missing or any entry failed to parse.
     */
    private List<String> supportedCallFeatures; 
    
    /**
     * 0 is treated as unset by ClientConfigurator.
     */
    private int iceCollectionTimeout;
    
    /**
     * Boxed so that null can mean not received. The setter always stores a non-null value, so once
     * set it cannot return to null through this class.
     */
    private Boolean rtcpMuxEnabled;

    /**
     * @param restServerPort
     *            the restServerPort to set
     */
    public void setRestServerPort(int restServerPort) {
        this.restServerPort = restServerPort;
    }

    /**
     * @param preferredCodecSet
     *            the preferredCodecSet to set
     */
    public void setPreferredCodecSet(CodecSet preferredCodecSet) {
        this.preferredCodecSet = preferredCodecSet;
    }

    /**
     * @param restServerAddress
     *            the restServerAddress to set
     */
    public void setRestServerAddress(String restServerAddress) {
        this.restServerAddress = restServerAddress;
    }

    /**
     * @param iceServers
     *            the iceServers to set
     */
    public void setIceServers(List<String> iceServers) {
        this.iceServers = iceServers;
    }

    /**
     * @param webSocketSecure
     *            the webSocketSecure to set
     */
    public void setWebSocketSecure(boolean webSocketSecure) {
        this.webSocketSecure = webSocketSecure;
    }

    /**
     * @return the webSocketSecure
     */
    public boolean isWebSocketSecure() {
        return webSocketSecure;
    }

    /**
     * @param webSocketServerPort
     *            the webSocketServerPort to set
     */
    public void setWebSocketServerPort(int webSocketServerPort) {
        this.webSocketServerPort = webSocketServerPort;
    }

    /**
     * @param restApiVersion
     *            the restApiVersion to set
     */
    public void setRestApiVersion(String restApiVersion) {
        // An empty string is stored as null, so getRestApiVersion never returns "".
        if (TextUtils.isEmpty(restApiVersion)) {
            this.restApiVersion = null;
        } else {
            this.restApiVersion = restApiVersion;
        }
    }
    
    /**
     * @param supportedCallFeatures
     *            the supportedCallFeatures to set
     */
    public void setSupportedCallFeatures(List<String> supportedCallFeatures) {
        this.supportedCallFeatures = supportedCallFeatures;
    }

    /**
     * @param useDtls
     *            the use_DTLS to set
     */
    public void setUseDtls(boolean useDtls) {
        this.useDtls = useDtls;
    }

    /**
     * @param iceServerPort
     *            the iceServerPort to set
     */
    public void setIceServerPort(int iceServerPort) {
        this.iceServerPort = iceServerPort;
    }

    /**
     * @param webSocketServerAddress
     *            the webSocketServerAddress to set
     */
    public void setWebSocketServerAddress(String webSocketServerAddress) {
        this.webSocketServerAddress = webSocketServerAddress;
    }

    /**
     * @param auditEnabled
     *            the auditEnabled to set
     */
    public void setAuditEnabled(boolean auditEnabled) {
        this.auditEnabled = auditEnabled;
    }

    /**
     * @return the restServerAddress
     */
    public String getRestServerAddress() {
        return restServerAddress;
    }

    /**
     * @return the restServerPort
     */
    public int getRestServerPort() {
        return restServerPort;
    }

    /**
     * @param subscriptionExpireTimeSeconds
     *            the subscriptionExpireTimeSeconds to set
     */
    public void setSubscriptionExpireTimeSeconds(int subscriptionExpireTimeSeconds) {
        this.subscriptionExpireTimeSeconds = subscriptionExpireTimeSeconds;
    }
    
    /**
     * @param iceServerAddress
     *            the iceServerAddress to set
     */
    public void setIceServerAddress(String iceServerAddress) {
        this.iceServerAddress = iceServerAddress;
    }

    /**
     * @param disconnectOnIdle
     *            the disconnectOnIdle to set
     */
    public void setDisconnectOnIdle(boolean disconnectOnIdle) {
        this.disconnectOnIdle = disconnectOnIdle;
    }

    /**
     * @return the restApiVersion
     */
    public String getRestApiVersion() {
        return restApiVersion;
    }

    /**
     * @param auditPacketFrequency
     *            the auditPacketFrequency to set
     */
    public void setAuditPacketFrequency(int auditPacketFrequency) {
        this.auditPacketFrequency = auditPacketFrequency;
    }

    /**
     * @param restProtocol
     *            the restProtocol to set
     */
    public void setRestProtocol(String restProtocol) {
        this.restProtocol = restProtocol;
    }
    
    public void setRtcpMuxEnabled(boolean rtcpMuxEnabled) {
        this.rtcpMuxEnabled = rtcpMuxEnabled;
    }
    
    /**
     * @return the webSocketServerAddress
     */
    public String getWebSocketServerAddress() {
        return webSocketServerAddress;
    }

    /**
     * @param serverCertificate
     *            the server_certificate to set
     */
    public void setServerCertificate(String serverCertificate) {
        this.serverCertificate = serverCertificate;
    }

    private String serverCertificate;

    /**
     * @param disconnectTimeoutSeconds
     *            the disconnectTimeoutSeconds to set
     */
    public void setDisconnectTimeoutSeconds(int disconnectTimeoutSeconds) {
        this.disconnectTimeoutSeconds = disconnectTimeoutSeconds;
    }

    /**
     * @return the webSocketServerPort
     */
    public int getWebSocketServerPort() {
        return webSocketServerPort;
    }
    
    public void setIceCollectionTimeout(int iceCollectionTimeout) {
        this.iceCollectionTimeout = iceCollectionTimeout;
    }

    /**
     * @return the iceServerAddress
     */
    public String getIceServerAddress() {
        return iceServerAddress;
    }

    /**
     * @return the iceServerPort
     */
    public int getIceServerPort() {
        return iceServerPort;
    }

    /**
     * @return the subscriptionExpireTimeSeconds
     */
    public int getSubscriptionExpireTimeSeconds() {
        // -1 means not supplied, and ClientConfigurator ignores any value not above zero.
        return subscriptionExpireTimeSeconds;
    }

    /**
     * @return the restProtocol
     */
    public String getRestProtocol() {
        return restProtocol;
    }

    /**
     * @return the useDtls
     */
    public boolean isUseDtls() {
        return useDtls;
    }

    /**
     * @return the auditEnabled
     */
    public boolean isAuditEnabled() {
        return auditEnabled;
    }

    /**
     * @return the auditPacketFrequency
     */
    public int getAuditPacketFrequency() {
        return auditPacketFrequency;
    }

    /**
     * @return the preferredCodecSet
     */
    public CodecSet getPreferredCodecSet() {
        return preferredCodecSet;
    }

    /**
     * @return the iceServers
     */
    public List<String> getIceServers() {
        return iceServers;
    }

    /**
     * @return the supported call features
     */
    public List<String> getSupportedCallFeatures() {
        return supportedCallFeatures;
    }

    /**
     * @return the iceCollectionTimeout
     */
    public int getIceCollectionTimeout() {
        return iceCollectionTimeout;
    }

    public Boolean getRtcpMuxEnabled() {
        return rtcpMuxEnabled;
    }

}
