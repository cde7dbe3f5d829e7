package com.ixroto.kandy.api.services.common;

/**
 * This interface supports user information
 */
public interface IKandyUser {

    /**
     * @return Phone number associated with user
     */
    String getPhoneNumber();

    /**
     * @return Email associated with user
     */
    String getEmail();

    /**
     * @return First name associated with user
     */
    String getFirstName();

    /**
     * @return Last name associated with user
     */
    String getLastName();

    /**
     * @return User ID bound to user
     **/
    String getUserId();

    /**
     * @return Username used when logging in to SDK
     **/
    String getUser();

    /**
     * @return Kandy Device ID
     **/
    String getKandyDeviceId();

    /**
     * @return Device ID provided by native application.
     **/
    String getNativeDeviceId();

    /**
     * @return User password
     **/
    String getPassword();

    /**
     * @return Virtual phone number of the user
     **/
    String getVirtualPhoneNumber();

    /**
     * @return Country Code
     **/
    String getCountryCode();

    /**
     * @return Push GCM Registration ID
     **/
    String getPushGCMRegistrationId();
}
