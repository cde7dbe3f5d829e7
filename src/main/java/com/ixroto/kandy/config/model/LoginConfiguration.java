package com.ixroto.kandy.config.model;

import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyUser;

import org.json.JSONObject;

/**
 * Holds the login configuration
 * 
 */
public class LoginConfiguration {
    /**
     * The domain must be set before ClientConfigurator.setSpidrConfiguration runs, since that call
     * reads getDomain().getAccessToken() through the registry without a null check.
     */
    private KandyDomain domain;
    private KandyUser user;
    private KandyFeatureFlags featureFlags;
    private ClientSettings settings;
    private SpidrConfiguration spidrConfiguration;
    /**
     * Stored and returned by reference, so changes made through getJson() show up here too.
     */
    private JSONObject json;

    /**
     * @return the domain
     */
    public KandyDomain getDomain() {
        return domain;
    }

    /**
     * @param domain
     *            the domain to set
     */
    public void setDomain(KandyDomain domain) {
        this.domain = domain;
    }

    /**
     * @param user
     *            the user to set
     */
    public void setUser(KandyUser user) {
        this.user = user;
    }

    /**
     * @param featureFlags
     *            the fetureFlags to set
     */
    public void setFeatureFlags(KandyFeatureFlags featureFlags) {
        this.featureFlags = featureFlags;
    }

    /**
     * @param settings
     *            the settings to set
     */
    public void setSettings(ClientSettings settings) {
        this.settings = settings;
    }

    /**
     * @param spidrConfiguration
     *            the spidrConfiguration to set
     */
    public void setSpidrConfiguration(SpidrConfiguration spidrConfiguration) {
        this.spidrConfiguration = spidrConfiguration;
    }

    /**
     * @param json
     *            the json to set
     */
    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * @return the user
     */
    public KandyUser getUser() {
        return user;
    }

    /**
     * @return the spidrConfiguration
     */
    public SpidrConfiguration getSpidrConfiguration() {
        return spidrConfiguration;
    }

    /**
     * @return the settings
     */
    public ClientSettings getSettings() {
        return settings;
    }

    /**
     * @return the json
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * @return the fetureFlags
     */
    public KandyFeatureFlags getFeatureFlags() {
        return featureFlags;
    }

}
