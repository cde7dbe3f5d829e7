package com.ixroto.kandy.api.services.common;

import android.text.TextUtils;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.storage.PreferenceStore;

/**
 * Holds the domain settings in memory. Only the name is also written to the preferences, so it is
 * the only value that outlives this instance.
 */
public class KandyDomain implements IKandyDomain {

    private static final String TAG = KandyDomain.class.getSimpleName();
    private String apiKey = null;
    private String apiSecret = null;
    private String accessToken = null;
    private String name = null;
    private String imageURL = null;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @return API Key of the domain
     */
    @Override
    public String getApiKey() {
        return apiKey;
    }

    /**
     * @return API Secret of the domain
     */
    @Override
    public String getApiSecret() {
        return apiSecret;
    }

    /**
     * @return imageURl URl of the logo image of the domain
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * @return Domain Name, from memory if set, else from the stored preferences
     */
    @Override
    public String getName() {

        String retVal = null;
        // A null or empty name falls back to the stored "domainName" preference. The default
        // passed to that lookup is the in-memory value, which is null or empty at this point.
        if (!TextUtils.isEmpty(name)) {
            KandyLog.d(TAG, "getName: from cache");
            retVal = name;
        } else {
            KandyLog.d(TAG, "getName: from SP");
            retVal = PreferenceStore.getInstance().getString("domainName", name);
        }

        return retVal;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /*
     * Also stores a non-empty name in the preferences.
     */
    public void setName(String name) {
        this.name = name;

        // A null or empty name clears the in-memory value but leaves the stored one as it is.
        // After that, getName still returns the last non-empty name that was stored.
        if (!TextUtils.isEmpty(name)) {
            KandyLog.d(TAG, "setName: name: " + name);
            PreferenceStore.getInstance().putString("domainName", name);
        }
    }
}
