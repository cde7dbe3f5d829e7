package com.ixroto.kandy.api.services.common;

/**
 * This is the default implementation of the `IKandyUser` interface. It supports all information that relates to the user.
 */
public class KandyUser implements IKandyUser {

    /**
     * Every field starts as null, and no setter checks its argument, so null and empty strings are
     * stored exactly as given.
     */
    private String accessToken;

    private String user;

    private String password;

    private String userId;

    private String kandyDeviceId;

    private String nativeDeviceId;

    private String mFirstName;

    private String mLastName;

    private String mEmail;

    private String mPhoneNumber;

    private String mVirtualPhoneNumber;

    private String mCountryCode;

    private String pushGCMRegistrationId;

    /**
     * @return The user's access token.
     */
    public String getAccessToken() {
        // This getter is not part of IKandyUser, so code that holds only the interface type cannot
        // read the token.
        return accessToken;
    }

    /**
     * @return The country code associated with the user.
     */
    @Override
    public String getCountryCode() {
        return mCountryCode;
    }

    /**
     * @return The e-mail address associated with the user.
     */
    @Override
    public String getEmail() {
        return mEmail;
    }

    /**
     * @return The first name associated with the user.
     */
    @Override
    public String getFirstName() {
        return mFirstName;
    }

    /**
     * @return The device ID assigned by Kandy.
     */
    @Override
    public String getKandyDeviceId() {
        return kandyDeviceId;
    }

    /**
     * @return The last name associated with the user.
     */
    @Override
    public String getLastName() {
        return mLastName;
    }

    /**
     * @return The native device ID.
     */
    @Override
    public String getNativeDeviceId() {
        return nativeDeviceId;
    }

    /**
     * @return The user password.
     */
    @Override
    public String getPassword() {
        return password;
    }

    /**
     * @return The phone number associated with the user.
     */
    @Override
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * @return The Google Cloud Messaging (GCM) registration ID.
     */
    @Override
    public String getPushGCMRegistrationId() {
        return pushGCMRegistrationId;
    }

    /**
     * @return The user name that is used when logging in to the Kandy SDK.
     */
    @Override
    public String getUser() {
        // The login name is kept separately from getUserId. Each has its own field and setter.
        return user;
    }

    /**
     * @return The user ID.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * @return The virtual phone number of the user.
     */
    @Override
    public String getVirtualPhoneNumber() {
        return mVirtualPhoneNumber;
    }

    /**
     * Sets the user access token.
     *
     * @param accessToken
     *            The user's access token.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Sets the country code associated with the user.
     *
     * @param countryCode
     *            The country code associated with the user.
     */
    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    /**
     * Sets the e-mail address associated with the user.
     *
     * @param email
     *            The e-mail address associated with the user.
     */
    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * Sets the first name associated with the user.
     *
     * @param firstName
     *            The first name associated with the user.
     */
    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    /**
     * Sets the device ID assigned by Kandy.
     *
     * @param deviceId
     *            The device ID assigned by Kandy.
     */
    public void setKandyDeviceId(String deviceId) {
        // This writes kandyDeviceId. setNativeDeviceId takes a parameter with the same name but
        // writes nativeDeviceId.
        this.kandyDeviceId = deviceId;
    }

    /**
     * Sets the last name associated with the user.
     *
     * @param lastName
     *            The last name associated with the user.
     */
    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    /**
     * Sets the native device ID.
     *
     * @param deviceId
     *            The native device ID.
     */
    public void setNativeDeviceId(String deviceId) {
        this.nativeDeviceId = deviceId;
    }

    /**
     * Sets the user password.
     *
     * @param password
     *            The user password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Sets the phone number associated with the user.
     *
     * @param phoneNumber
     *            The phone number associated with the user.
     */
    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    /**
     * Sets the Google Cloud Messaging (GCM) registration ID.
     *
     * @param registrationId
     *            The Google Cloud Messaging (GCM) registration ID.
     */
    public void setPushGCMRegistrationId(String registrationId) {
        this.pushGCMRegistrationId = registrationId;
    }

    /**
     * Sets the user name that is used when logging in to the Kandy SDK.
     *
     * @param user
     *            The user name that is used when logging in to the Kandy SDK.
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Sets the user ID.
     *
     * @param userId
     *            The user ID.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Sets the virtual phone number of the user.
     *
     * @param virtualPhoneNumber
     *            The virtual phone number of the user.
     */
    public void setVirtualPhoneNumber(String virtualPhoneNumber) {
        mVirtualPhoneNumber = virtualPhoneNumber;
    }
}
