/*
 * Holds the service URL and the header list shared by all request types, and builds the default
 * header set used by their shorter constructors. getDefaultHeaders reads Config on each call, so
 * the credentials and base URL are the ones in effect when the request object is created.
 */
package com.ixroto.mobile.core.RestManager;

import android.util.Base64;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.impl.utilities.Config;

/**
 * This class represents a Rest Request.
 */
public abstract class RestRequest {
    /**
     * serviceUrl.
     */
    protected String serviceUrl;

    /**
     * messageHeader.
     */
    protected RestHeader messageHeader;

    private static final String TAG = "RestManager.RestHeader";

    /**
     * This method is to get Default Headers.
     *
     * @return default headers
     */
    protected static RestHeader getDefaultHeaders() {
        RestHeader restHeaders;
        String host = Config.getBaseUrl();
        restHeaders = new RestHeader();
        restHeaders.addHeaderItem("Host", host);
        restHeaders.addHeaderItem("Connection", "keep-alive");
        restHeaders.addHeaderItem("Accept", "application/json");
        // For any login type other than ANONYMOUS, an Authorization header carries "basic " plus
        // the Base64 of user name, colon and password. NO_WRAP keeps the encoding on one line, so
        // "u" and "p" give "basic dTpw".
        if (!Constants.LoginType.ANONYMOUS.equals(Config.loginType)) {
            byte[] baseCode = Base64.encode((Config.userName + ":" + Config.password)
                    .getBytes(), Base64.NO_WRAP);
            String auth = ("basic " + new String(baseCode)).trim();
            restHeaders.addHeaderItem("Authorization", auth);
        }
        restHeaders.addHeaderItem("Content-Type", "application/json");
        restHeaders.addHeaderItem("Accept-Encoding", "gzip,deflate,sdch");
        restHeaders.addHeaderItem("Accept-Language",
                "tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4,de;q=0.2");
        return restHeaders;
    }

    /**
     * This method is to get messageHeader.
     *
     * @return messageHeader
     */
    public RestHeader getMessageHeader() {
        return messageHeader;
    }

    /**
     * This method is to get serviceUrl.
     *
     * @return serviceUrl
     */
    public String getServiceUrl() {
        return serviceUrl;
    }
}
