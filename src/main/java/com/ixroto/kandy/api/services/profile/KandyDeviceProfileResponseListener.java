/*
 * Declares the success callback that hands over the list of the user's device profiles.
 */
package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * Receives the user's device profiles.
 */
public interface KandyDeviceProfileResponseListener extends KandyBaseResponseListener {

    public void onRequestSuccess(ArrayList<IKandyDeviceProfile> deviceProfiles);
}
