package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

//@formatter:off

/**
 * An interface for device profile service
 *
 */
public interface IKandyProfileService {

    /**
     *
     * Retrieves the device profiles
     *
     * @param responseListener
     *            Called when the response is received or an error occurs
     */
    void getUserDeviceProfiles (final KandyDeviceProfileResponseListener responseListener);

    /**
     * Updates the device profiles
     *
     * @param params
     *            A {@link KandyDeviceProfileParams} object with all necessary device
     *            information
     * @param responseListener
     *            Called when the response is received or an error occurs
     */
    void updateDeviceProfile(final KandyDeviceProfileParams params, final KandyResponseListener responseListener);
}
