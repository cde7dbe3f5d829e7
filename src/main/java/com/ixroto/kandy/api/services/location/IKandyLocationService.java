/*
 * Three separate requests: country info through a response listener, the current location through
 * KandyCurrentLocationListener, and a location report with a no-data listener.
 */
package com.ixroto.kandy.api.services.location;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;

/**
 * Location service: the device's country, its current location and location reports.
 */
public interface IKandyLocationService {

    void getCountryInfo(KandyCountryInfoResponseListener listener);

    /**
     * The only method here that declares KandyIllegalArgumentException.
     */
    void getCurrentLocation(KandyCurrentLocationListener listener) throws KandyIllegalArgumentException;

    void reportLocation(KandyLocationParams params, KandyResponseListener listener);
}
