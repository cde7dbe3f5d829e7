package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.connection.manager.ConnectionManager;
import com.ixroto.mobile.api.utilities.Configuration;

/**
 * Call settings
 *
 */
public class KandyCallSettings {

    /**
     * Default camera mode
     * @return camera mode
     */
    private KandyCameraInfo getDefaultCameraMode(){
        // Fallback used by getCameraMode whenever the configuration gives no usable mode.
        return KandyCameraInfo.FACING_FRONT;
    }



    /**
     * Get a camera mode for creating video call
     * @return Camera mode if it was found or default mode
     */
    public KandyCameraInfo getCameraMode(){
        // Stays null, and so falls back to front-facing, when there is no configuration or when
        // the stored int maps to no KandyCameraInfo.
        KandyCameraInfo mode = null;
        Configuration c = ConnectionManager.getInstance().getServiceManager().getSdkConfiguration();

        if (null != c) {
            mode = KandyCameraInfo.fromInt(c.getDefaultCameraMode());
        }

        return mode != null ? mode : getDefaultCameraMode();
    }


    /**
     * Set a camera mode which will be used in video call
     * @param newMode camera mode to be set
     */
    public void setCameraMode(KandyCameraInfo newMode) throws KandyIllegalArgumentException {
        if (null == newMode){
            throw new KandyIllegalArgumentException("Invalid argument");
        }
        Configuration c = ConnectionManager.getInstance().getServiceManager().getSdkConfiguration();
        // Without a configuration the new mode is dropped without error, so getCameraMode keeps
        // returning the default.
        if (null != c){
            c.setDefaultCameraMode(newMode.toValue());
        }
    }
}
