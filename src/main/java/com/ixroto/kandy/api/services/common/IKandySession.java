/*
 * Holds the session's domain and user and a UTC timestamp correction as a long, and accepts the
 * server configuration as JSON.
 */
package com.ixroto.kandy.api.services.common;

import org.json.JSONObject;

/**
 * The current session: domain, user, server clock offset and server configuration.
 */
public interface IKandySession {

    IKandyDomain getKandyDomain();

    IKandyUser getKandyUser();

    long getUTCTimestampCorrection();

    void setServerConfiguration(JSONObject config);
}
