/*
 * Declares no constants, so valueOf throws IllegalArgumentException for every name and every
 * property is skipped.
 */
package com.ixroto.kandy.api.services.billing;

/**
 * Name of a billing package property, matched with valueOf against the server's "name". The code
 * names no constant, so none is declared; properties with a name not listed here are skipped.
 */
public enum KandyBillingPackagePropertyName {
    ;
}
