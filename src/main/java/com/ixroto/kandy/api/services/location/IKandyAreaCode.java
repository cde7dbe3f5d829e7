/*
 * Three strings: the country code and the country's long and short names.
 */
package com.ixroto.kandy.api.services.location;

/**
 * The country of the device's network, as the server reports it.
 */
public interface IKandyAreaCode {

    String getCountryCode();

    String getCountryNameLong();

    String getCountryNameShort();
}
