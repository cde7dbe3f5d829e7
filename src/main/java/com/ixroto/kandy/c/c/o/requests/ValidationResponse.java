/*
 * Holder that ValidationResponseParser fills with the fields of a validation reply and hands to
 * the listener. The interface getters expose domain name, user, user id and password. The access
 * token and device id can be set here but have no getter in this class.
 */
package com.ixroto.kandy.c.c.o.requests;

import com.ixroto.kandy.api.provisioning.IKandyValidationResponse;

public class ValidationResponse implements IKandyValidationResponse {

    private String accessToken;

    private String userId;

    private String userPassword;

    private String kandyDeviceId;

    /**
     * user holds the reply's user_id, while userId holds full_user_id, as the parser assigns them.
     */
    private String user;

    private String domainName;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setKandyDeviceId(String kandyDeviceId) {
        this.kandyDeviceId = kandyDeviceId;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    @Override
    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getUserPassword() {
        return userPassword;
    }
}
