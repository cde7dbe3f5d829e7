package com.ixroto.kandy.c.c.o.provisioning;

import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.c.c.o.parsers.ProvisionRequest;

/**
 * Provisioning calls against the server. Each method reports through the listener it is given,
 * except sendProvisionRequest, which takes none. validateCode pairs the code with a device ID and
 * a user access token.
 */
public interface ProvisioningService {

    void provisionUser(String deviceNativeId, KandyProvsionResponseListener listener);

    void requestValidation(KandyValidationMethoud method, String deviceName, String deviceFamily,
                           String deviceOsVersion, KandyResponseListener listener);

    void deactivateDevice(KandyResponseListener listener);

    void sendProvisionRequest(String provisionURL, String distributorCode, ProvisionRequest provisionRequest);

    void validateCode(String validationCode, String kandyDeviceID, String userAccessToken, KandyValidationResponseListener listener);

    void getProvisionInfo(String provisionURL, String distributorCode, KandyProvisionInfoResponseListener listener);
}
