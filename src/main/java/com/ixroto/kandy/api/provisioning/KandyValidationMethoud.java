/*
 * Two delivery channels for the validation code: a text message or a voice call.
 */
package com.ixroto.kandy.api.provisioning;

/**
 * How the validation code is delivered to the destination.
 */
public enum KandyValidationMethoud {
    SMS,
    CALL
}
