/*
 * Signals a canceled transfer as an IOException, so code that handles I/O failures also catches
 * it.
 */
package com.ixroto.kandy.api.utils;

/**
 * Thrown when a data transfer is canceled while it runs.
 */
public class KandyTransferDataCanceledException extends java.io.IOException {

    public KandyTransferDataCanceledException(String message) {
        super(message);
    }
}
