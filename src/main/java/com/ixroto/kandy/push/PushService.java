package com.ixroto.kandy.push;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.push.IKandyPushService;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

/**
 * This class is used to manage push notifications.
 */
public class PushService implements IKandyPushService {
	private static final String TAG = PushService.class.getSimpleName();

	/**
	 * Created lazily in getInstance and never cleared, so the first caller's instance serves every
	 * later caller.
	 */
	private static PushService instance = null;
	
	/**
	 * Instantiates a new instance of the PushService object.
	 */
	private PushService() {		
		KandyLog.d(TAG, "initialize " + TAG);
	}
	
	/**
	 * Gets access to instance of the Push service object
	 * @return an instance of PushService
	 */
	public synchronized static PushService getInstance() {
		// Creating under the class lock keeps two threads from each building their own
		// PushService.
		if (instance == null) {
			instance = new PushService();
		}
		return instance;
	}

	/** 
	 * Enables push notification on this device.
	 * 
	 * @param googleCloudMessagingID the push registration ID of this device.
	 * @param kandyRespListener Response callback.
	 */	
	@Override
	public void enablePushNotification(String googleCloudMessagingID, KandyResponseListener kandyRespListener) {
		// The registration ID and the listener go to the push module as given. This class holds no
		// push state of its own.
		KandyCore.getInstance().getModules().getPushModule().requestPushToken(googleCloudMessagingID, kandyRespListener);
	}

	/** 
	 * Disables push notification on this device.
	 * 
	 * @param kandyRespListener Response callback.
	 */	
	@Override
	public void disablePushNotification(KandyResponseListener kandyRespListener) {
		KandyCore.getInstance().getModules().getPushModule().unregister(kandyRespListener);
	}

	/**
	 * Handles a received push notification.
	 * 
	 * @param context the context
	 * @param intent the intent carrying the notification
	 * @param kandyRespListener Response callback.
	 */
	@Override
	public void handlePushNotification(Context context, Intent intent, KandyResponseListener kandyRespListener) {
		// The context and intent go straight to the push module. The outcome reaches the caller
		// only through kandyRespListener.
		KandyCore.getInstance().getModules().getPushModule().register(context, intent, kandyRespListener);
	}
}
