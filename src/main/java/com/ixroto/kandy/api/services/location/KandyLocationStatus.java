/*
 * Three constants, one for each provider status. The chosen constant's name, for example
 * OUT_OF_SERVICE, is the exact string sent.
 */
package com.ixroto.kandy.api.services.location;

/**
 * Status of a reported location; its name is sent as "location_status". The values are those of
 * the location provider status the location listener is given (android.location.LocationProvider:
 * available, out of service, temporarily unavailable).
 */
public enum KandyLocationStatus {
    AVAILABLE,
    OUT_OF_SERVICE,
    TEMPORARILY_UNAVAILABLE
}
