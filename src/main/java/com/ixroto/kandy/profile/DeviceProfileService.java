package com.ixroto.kandy.profile;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.profile.IKandyProfileService;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

/**
 * Consists of methods to manage the device's profile information.
 */
public class DeviceProfileService implements IKandyProfileService {	
	private static final String TAG = DeviceProfileService.class.getSimpleName();

	/**
	 * Created lazily in getInstance and never reset, so every caller shares the same service
	 * object for the life of the class.
	 */
	private static DeviceProfileService instance = null;

	/**
	 * Instantiates a new instance of the device profile service.
	 */
	private DeviceProfileService() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * Gets access to instance of the DeviceProfileService object
	 * @return an instance of DeviceProfileService.
	 */
	public synchronized static DeviceProfileService getInstance() {
		// getInstance is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new DeviceProfileService();
		}
		return instance;
	}

	/** Gets the list of device profiles associated with the user.
	 * 
	 * @param kandyRespListener Response callback.
	 */	
	@Override
	public void getUserDeviceProfiles(KandyDeviceProfileResponseListener kandyRespListener) {
		// The profile module is looked up through KandyCore on every call instead of being stored
		// in a field. The listener is passed on unchanged.
		KandyCore.getInstance().getModules().getProfileModule().getUserDeviceProfiles(kandyRespListener);
	}

	/** Modifies the configuration of a device profile.
	 * 
	 * @param kandyDeviceProfileParams KandyDeviceProfileParams.
	 * @param kandyRespListener Response callback.
	 */	
	@Override
	public void updateDeviceProfile(
			KandyDeviceProfileParams kandyDeviceProfileParams,
			KandyResponseListener kandyRespListener) {
		KandyCore.getInstance().getModules().getProfileModule().updateDeviceProfile(kandyDeviceProfileParams, kandyRespListener);
	}

}
