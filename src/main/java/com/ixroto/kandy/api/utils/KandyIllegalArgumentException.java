/*
 * Checked exception for an invalid argument, so callers must catch or declare it.
 */
package com.ixroto.kandy.api.utils;

/**
 * Thrown when an argument given to the SDK is not valid.
 */
public class KandyIllegalArgumentException extends Exception {

    public KandyIllegalArgumentException(String message) {
        super(message);
    }
}
