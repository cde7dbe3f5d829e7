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

}
