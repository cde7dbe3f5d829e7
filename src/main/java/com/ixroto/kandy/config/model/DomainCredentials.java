package com.ixroto.kandy.config.model;

/**
 * This class holds the domain credentials
 * 
 */
public class DomainCredentials {
    /**
     * Filled by ConfigurationResponseParser.parseResponse. The token and name are null when
     * missing. spidrConfiguration and featureFlags stay null when the response has no
     * spidr_configuration.
     */
    private String accessToken;
    private String domainName;
    private SpidrConfiguration spidrConfiguration;
    private KandyFeatureFlags featureFlags;

    /**
     * @param featureFlags
     *            the featureFlags to set
     */
    public void setFeatureFlags(KandyFeatureFlags featureFlags) {
        this.featureFlags = featureFlags;
    }

    /**
     * @param spidrConfiguration
     *            the spidrConfiguration to set
     */
    public void setSpidrConfiguration(SpidrConfiguration spidrConfiguration) {
        this.spidrConfiguration = spidrConfiguration;
    }

    /**
     * @param domainName
     *            the domainName to set
     */
    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /**
     * @param accessToken
     *            the accessToken to set
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

}
