package com.ixroto.kandy.c.c.o.provisioning;

import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.c.c.o.parsers.ProvisionRequest;

/**
 * Provisioning calls against the server. Each method reports through the listener it is given;
 * signUp reports through its ProvisionRequest and comes before the other calls.
 */
public interface ProvisioningService {

    void getUserDetails(String userId, KandyProvsionResponseListener listener);

    void requestCode(KandyValidationMethoud method, String destination, String twoLetterISOCountryCode,
                     String callerPhonePrefix, KandyResponseListener listener);

    void deactivate(KandyResponseListener listener);

    void signUp(String apiKey, String apiSecret, ProvisionRequest provisionRequest);

    void validateAndProvision(String phoneNumber, String validationCode, String twoLetterISOCountryCode, KandyValidationResponseListener listener);

    void getUserProvisionInfo(String twoLetterISOCountryCode, String destination, KandyProvisionInfoResponseListener listener);
}
