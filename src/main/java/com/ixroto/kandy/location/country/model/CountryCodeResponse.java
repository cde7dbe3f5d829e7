package com.ixroto.kandy.location.country.model;

import com.ixroto.kandy.api.services.location.IKandyAreaCode;

/**
 * Represents the country details of the client location.
 *
 */
public class CountryCodeResponse implements IKandyAreaCode {

	/**
	 * The values are stored exactly as given, with no null or format checks, so any of them may be
	 * null if the caller passed null.
	 */
	private String countryCode;
    private String countryNameShort;
    private String countryNameLong;
    
    /**
     * Constructor which will set {@code countryCode}, {@code countryNameShort}, {@code countryNameLong}.
     *
     */
    public CountryCodeResponse(String countryCode, String countryNameShort, String countryNameLong) {
        this.countryCode = countryCode;
        this.countryNameShort = countryNameShort;
        this.countryNameLong = countryNameLong;
	}
    
    /**
     * Gets the Client location country code
     * @return The country code
     */
	@Override
	public String getCountryCode() {
		return countryCode;
	}

	/**
     * Gets the Client location long country name
     * @return The country name
     */
	@Override
	public String getCountryNameLong() {
		return countryNameLong;
	}

	/**
     * Gets the Client location short country name
     * @return The country name
     */
	@Override
	public String getCountryNameShort() {
		return countryNameShort;
	}

	/**
	 * All three fields are included, e.g. "CountryCodeResponse [countryCode=X, countryNameShort=Y,
	 * countryNameLong=Z]". A null field prints as "null".
	 */
	@Override
	public String toString() {
		return "CountryCodeResponse [countryCode=" + countryCode
				+ ", countryNameShort=" + countryNameShort
				+ ", countryNameLong=" + countryNameLong + "]";
	}
}
