package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 *
 * The functionality of this server is process provisioning related logic such as verification of users and/or devices, user/device activation, deactivation.
 * Kandy Provisioning flow can be shortly described as:
 *  1)Request provision code
 *  2)Provide provision code and validate
 *  3)Deactivate account
 *
 */
public interface IKandyProvisioning {

    /**
     * Return provision info for specified user,
     *
     * @param loginName the user to search for
     * @param domain    the user's domain
     * @param listener  Response listener from the server
     */
    void getUserProvisionInfo(String loginName, String domain, KandyProvisionInfoResponseListener listener);

    /**
     * The function allows the user to get the extra details of the existing user.
     *
     * @param loginName  Kandy account
     * @param listener   Response listener from the server
     */
    public void getUserDetails(String loginName, KandyProvsionResponseListener listener);

    /**
     * Request validation code via specified method
     * <Li>Validation with this API may require account provision</li>
     *
     * @param verificationMethod Validation method {@link KandyValidationMethoud}
     * @param deviceName         a string representing the device
     * @param loginName          Kandy account
     * @param listener           Response listener from the server
     */
    void requestCode(KandyValidationMethoud verificationMethod, String deviceName, String loginName,
                        KandyResponseListener listener);

    /**
     * Request validation code via specified method
     * <Li>Validation with this API may require account provision</li>
     *
     * @param verificationMethod Validation method {@link KandyValidationMethoud}
     * @param deviceName         Device name is defined by user
     * @param loginName          Kandy account
     * @param domain
     * @param listener           Response listener from the server
     */
    void requestCode(KandyValidationMethoud verificationMethod, String deviceName, String loginName,
                        String domain, KandyResponseListener listener);

    /**
     * This api is used to validate code and provision the user account
     *
     * @param deviceName
     * @param code
     * @param domain
     * @param listener
     */
    void validateAndProvision(String deviceName, String code, String domain, final KandyValidationResponseListener listener);
    /**
     * Deactivate the account,
     *
     * @param deactivateResponseListener  Response listener from the server
     */
    void deactivate(KandyResponseListener deactivateResponseListener);




}
