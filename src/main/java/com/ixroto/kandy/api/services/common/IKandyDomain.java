/*
 * Exposes the domain's name and its API key and secret strings.
 */
package com.ixroto.kandy.api.services.common;

/**
 * The Kandy domain the application belongs to.
 */
public interface IKandyDomain {

    String getApiKey();

    String getApiSecret();

    String getName();
}
