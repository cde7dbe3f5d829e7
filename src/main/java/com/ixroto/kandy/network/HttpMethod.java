/*
 * Lists the four HTTP verbs a Kandy REST request can use.
 */
package com.ixroto.kandy.network;

/**
 * HTTP method of a Kandy REST request.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
