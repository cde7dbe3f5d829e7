/*
 * Immutable value object carrying the domain access token returned by sign-up.
 */
package com.ixroto.kandy.core.modules.provisioning.responses;

/**
 * Result of the provisioning sign-up: the domain access token the provisioning requests use.
 */
public class SignUpResponse {

    private final String domainAccessToken;

    /**
     * The token is stored as passed; a null token is not rejected here.
     */
    public SignUpResponse(String domainAccessToken) {
        this.domainAccessToken = domainAccessToken;
    }

    public String getDomainAccessToken() {
        return domainAccessToken;
    }
}
