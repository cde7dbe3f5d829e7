/*
 * Names the backends that a set of network modules can be aimed at.
 */
package com.ixroto.kandy.network;

/**
 * Backend a module set talks to (see KandyCore.getNetworkModule).
 */
public enum NetworkType {
    /** Routes each request to the Kandy or SPiDR backend. */
    ROUTE,
    KANDY,
    SPIDER,
    FRING
}
