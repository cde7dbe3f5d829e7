/*
 * Read-only view of the domain name, user name, user id and password a validation returns.
 */
package com.ixroto.kandy.api.provisioning;

/**
 * Credentials returned by a successful validation.
 */
public interface IKandyValidationResponse {

    String getDomainName();

    String getUser();

    String getUserId();

    String getUserPassword();
}
