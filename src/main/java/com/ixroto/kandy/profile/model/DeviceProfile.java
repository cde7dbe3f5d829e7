/*
 * Holds one device's Kandy id and display name, exposed read-only through IKandyDeviceProfile and
 * filled through the setters. Either field may be null when the server omitted it.
 */
package com.ixroto.kandy.profile.model;

import com.ixroto.kandy.api.services.profile.IKandyDeviceProfile;

public class DeviceProfile implements IKandyDeviceProfile {

    private String displayName;
    private String kandyDeviceId;

    public void setDeviceDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setKandyDeviceId(String kandyDeviceId) {
        this.kandyDeviceId = kandyDeviceId;
    }


    //**********************
    //* IKandyDeviceProfile
    //**********************

    @Override
    public String getDeviceDisplayName() {
        return displayName;
    }

    @Override
    public String getKandyDeviceId() {
        return kandyDeviceId;
    }
}
