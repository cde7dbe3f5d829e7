package com.ixroto.kandy.api.services.location;

/**
 * Status of a reported location; its name is sent as "location_status". The code names no
 * constant, so none is declared.
 */
public enum KandyLocationStatus {
    ;
}
