/*
 * Describes one registered device of the user by its Kandy device id and display name.
 */
package com.ixroto.kandy.api.services.profile;

/**
 * A device registered for the user: its Kandy device id and display name.
 */
public interface IKandyDeviceProfile {

    public String getDeviceDisplayName();
    public String getKandyDeviceId();
}
