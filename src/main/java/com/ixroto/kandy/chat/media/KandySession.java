/*
 * Holds one session's state: the user, the domain, the device-to-server clock offset and the
 * server configuration JSON. User and domain start as empty objects, while the configuration stays
 * null until setServerConfiguration is called. Several getters expose the same user or domain
 * instance.
 */
package com.ixroto.kandy.chat.media;

import com.ixroto.kandy.api.services.common.IKandyDomain;
import com.ixroto.kandy.api.services.common.IKandySession;
import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyUser;

import org.json.JSONObject;

public class KandySession implements IKandySession {
    private static final String TAG = KandySession.class.getSimpleName();
    private KandyUser user = new KandyUser();
    private KandyDomain domain = new KandyDomain();
    /**
     * Zero until setServerTimestamp runs.
     */
    private long timestampCorrection;
    
    private JSONObject serverConfiguration;
    
    // responsible for setting the difference between device time and server response time
    public void setServerTimestamp(long serverTimestamp) {
        long currentTimestamp = System.currentTimeMillis();
        // A positive result means the device clock is ahead of the server. For example, a device
        // time of 1,000,500 and a server time of 1,000,000 give 500, and device time minus 500
        // gives server time.
        timestampCorrection = currentTimestamp - serverTimestamp;
    }

    public void setDomain(KandyDomain domain) {
        // The object is stored as given, so a null argument makes the domain getters return null.
        this.domain = domain;
    }

    public void setUser(KandyUser user) {
        this.user = user;
    }

    public KandyUser getUser() {
        return user;
    }

    public KandyDomain getDomain() {
        return domain;
    }

    /**
     * The user also carries the device and session data (device ids, push registration id), so
     * getSession, getDevice, getDeviceInfo and getUserInfo all return it.
     */
    public KandyUser getSession() {
        return user;
    }

    public KandyUser getDevice() {
        return user;
    }

    public KandyUser getDeviceInfo() {
        return user;
    }

    public KandyUser getUserInfo() {
        return user;
    }

    /**
     * Returns the same domain instance as getDomain and getKandyDomain.
     */
    public KandyDomain getDomainInfo() {
        return domain;
    }

    public JSONObject getServerConfiguration() {
        return serverConfiguration;
    }

    @Override
    public IKandyDomain getKandyDomain() {
        return getDomain();
    }

    @Override
    public IKandyUser getKandyUser() {
        return getUser();
    }

    @Override
    public long getUTCTimestampCorrection() {
        return timestampCorrection;
    }

    @Override
    public void setServerConfiguration(JSONObject config) {
        serverConfiguration = config;
    }
    
    
}
