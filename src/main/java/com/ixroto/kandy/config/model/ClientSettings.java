package com.ixroto.kandy.config.model;

/**
 * Contains client configuration settings.
 * 
 * <br>
 */
public class ClientSettings {
    /**
     * This class is a plain holder with no validation, and values are stored exactly as given.
     * Unset ints read as 0 and booleans as false, not -1 as in SpidrConfiguration, so 0 cannot be
     * told apart from a value that was never set.
     */
    private boolean enabled;
    /**
     * May be null; it is stored and returned without checks.
     */
    private String token;
    private int maxRetries;
    private int heartbeatIntervalSeconds;
    private int sessionTimeoutSeconds;
    private int reconnectDelaySeconds;
    private int timeoutSeconds;
    private boolean backgroundEnabled;
    private String host;
    private int port;
    private boolean secure;
    private int reconnectionIntervalMaxSeconds;

    /**
     * @param timeoutSeconds
     *            the timeoutSeconds to set
     */
    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * @param token
     *            the token to set
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @param enabled
     *            the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * @param maxRetries
     *            the maxRetries to set
     */
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * @param backgroundEnabled
     *            the backgroundEnabled to set
     */
    public void setBackgroundEnabled(boolean backgroundEnabled) {
        this.backgroundEnabled = backgroundEnabled;
    }

    /**
     * @return the timeoutSeconds
     */
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * @param heartbeatIntervalSeconds
     *            the heartbeatIntervalSeconds to set
     */
    public void setHeartbeatIntervalSeconds(int heartbeatIntervalSeconds) {
        this.heartbeatIntervalSeconds = heartbeatIntervalSeconds;
    }

    /**
     * @return the backgroundEnabled
     */
    public boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    /**
     * @param reconnectDelaySeconds
     *            the reconnectDelaySeconds to set
     */
    public void setReconnectDelaySeconds(int reconnectDelaySeconds) {
        this.reconnectDelaySeconds = reconnectDelaySeconds;
    }

    /**
     * @return the maxRetries
     */
    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * @param sessionTimeoutSeconds
     *            the sessionTimeoutSeconds to set
     */
    public void setSessionTimeoutSeconds(int sessionTimeoutSeconds) {
        this.sessionTimeoutSeconds = sessionTimeoutSeconds;
    }

    /**
     * @return the heartbeatIntervalSeconds
     */
    public int getHeartbeatIntervalSeconds() {
        return heartbeatIntervalSeconds;
    }

    /** The web socket server host (push_configuration data_server_url). */
    public void setDataServerUrl(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setDataServerPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    /** Whether the web socket uses TLS (wss). */
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean isSecure() {
        return secure;
    }

    /** The shortest ping interval, in seconds; the socket reads it as getMaxRetries(). */
    public void setKeepAliveIntervalMin(int seconds) {
        setMaxRetries(seconds);
    }

    /** The longest ping interval, in seconds; the socket reads it as getHeartbeatIntervalSeconds(). */
    public void setKeepAliveIntervalMax(int seconds) {
        setHeartbeatIntervalSeconds(seconds);
    }

    public void setReconnectionIntervalMin(int seconds) {
        setReconnectDelaySeconds(seconds);
    }

    public void setReconnectionIntervalMax(int seconds) {
        this.reconnectionIntervalMaxSeconds = seconds;
    }
}
