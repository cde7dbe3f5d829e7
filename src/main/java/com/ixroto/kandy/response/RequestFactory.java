/*
 * Supplies the access token for a request and wraps a token into query parameters. The token is
 * looked up in the KandyCore registry, which holds both the domain and the user; RequestType picks
 * one. The parameter helpers all build a fresh QueryParams with a single "key" entry.
 */
package com.ixroto.kandy.response;

import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.http.QueryParams;

/**
 * Builds the authentication part of Kandy REST requests: the access token of the session (the
 * user's after login, the domain's for domain requests) sent as the "key" query parameter.
 */
public class RequestFactory {

    public enum RequestType {
        USER,
        DOMAIN
    }

    /**
     * @return the user or domain access token of the session, null when none is known
     */
    public static String getAccessToken(RequestType type) {
        // Only DOMAIN selects the domain token; USER, and also a null type, read the user's token.
        if (type == RequestType.DOMAIN) {
            return KandyCore.getInstance().getRegistry().getDomain().getAccessToken();
        }
        return KandyCore.getInstance().getRegistry().getUser().getAccessToken();
    }

    /** Same as {@link #getAccessToken(RequestType)}. */
    public static String getRequestPath(RequestType type) {
        // Delegates straight to getAccessToken, so it returns the token itself, not a path.
        return getAccessToken(type);
    }

    /** Same as {@link #getAccessToken(RequestType)}; empty when the session has no token. */
    public static String getSessionType(RequestType type) {
        return getAccessToken(type);
    }

    /**
     * @return new query parameters holding "key" = the given token
     */
    public static QueryParams createParams(String token) {
        QueryParams params = new QueryParams();
        // A new QueryParams is made on every call, so a caller can add entries without touching
        // other requests.
        params.add("key", token);
        return params;
    }

    /** Same as {@link #createParams(String)}. */
    public static QueryParams createQueryParams(String token) {
        // Delegates to createParams, so its result is identical.
        return createParams(token);
    }

    /** Same as {@link #createParams(String)}. */
    public static QueryParams createQuery(String token) {
        return createParams(token);
    }
}
