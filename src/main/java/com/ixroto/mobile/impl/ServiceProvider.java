/*
 * Acts as the entry point of the implementation layer. A single ServiceProvider is created lazily:
 * creating it stores the application context in Globals, starts the SdkManager notification
 * process, sets Config.loginType to NORMAL, and then checks the bundled native peer-connection
 * library file against a stored MD5 hash before the provider is handed out. Each getter only logs
 * at trace level and returns the lazily created singleton of the matching service class, so the
 * provider keeps no service objects of its own.
 */
package com.ixroto.mobile.impl;

import android.content.Context;

import com.ixroto.mobile.api.ServiceProviderInterface;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.event.EventServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.Constants.LoginType;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.services.addressbook.AddressBookService;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.calllog.CallLogService;
import com.ixroto.mobile.impl.services.event.EventService;
import com.ixroto.mobile.impl.services.im.IMService;
import com.ixroto.mobile.impl.services.presence.PresenceService;
import com.ixroto.mobile.impl.services.registration.RegistrationService;
import com.ixroto.mobile.impl.services.sdkmanager.SdkManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.Helpers;

/**
 * 
 *	The ServiceProvider is responsible for creating and providing an access to service instances  this is the singleton for the impl layer.
 *	
 */
public class ServiceProvider implements ServiceProviderInterface {
	private static final String TAG = "ServiceProvider";

	/**
	 * Cached provider. A failed library check resets it to null, so the next getInstance call runs
	 * the whole setup again.
	 */
	private static ServiceProvider instance;

	private SdkManager sdkManager;

	/**
	 * Private, so getInstance is the only way in. It stores the context in Globals first, then
	 * fetches SdkManager and starts its notification process.
	 */
	private ServiceProvider(Context context) {
		Globals.applicationContext = context;
		sdkManager = SdkManager.getInstance();
		// Runs on each constructor call. That includes retries after a failed hash check, because
		// the check comes after construction.
		sdkManager.startNotificationProcess();
	}

	/**
	 * Returns the singleton {@link ServiceProvider}, creating it on the first
	 * call and verifying the hash of the native library.
	 * 
	 * @param context application context
	 * @return the service provider instance
	 */
	public static ServiceProvider getInstance(Context context) {
		if (instance == null)
		{
			instance = new ServiceProvider(context);
			// Assigned right after construction and before the hash check, so it is set even when
			// the check then fails.
			Config.loginType = LoginType.NORMAL;

			LogManager.log(LogLevel.INFO, TAG, "initialized service provider ver:" + instance.getVersion());

			//[Security] SO hashing check++
			String libDir = context.getApplicationInfo().nativeLibraryDir;
			// Hashes the library file in the app's native library directory, i.e.
			// <nativeLibraryDir>/libjingle_peerconnection_so.so; the comparison below ignores
			// letter case.
			String nativeLibraryHash = Helpers.calculateMD5Hash(libDir + "/libjingle_peerconnection_so.so");
			if(!Config.nativeLibraryHash.equalsIgnoreCase(nativeLibraryHash))
			{
			  // Clearing the field before throwing keeps a rejected provider from being returned
			  // by later calls; the RuntimeException propagates to the caller of getInstance.
			  instance = null;
			  throw new RuntimeException("so file is not matched. Please be sure that you are using the correct and unmodified file.");
			}
			//[Security] SO hashing check--
		}
		return instance;
	}

	/**
	 * Each service getter below logs at trace level and delegates to that service's static
	 * getInstance, so repeated calls hand back whatever instance the service class keeps rather
	 * than a new object per call.
	 */
	@Override
	public AddressBookServiceInterface getAddressBookServiceService() {

		LogManager.log(LogLevel.TRACE, TAG, "getAddressBookServiceService");

		return AddressBookService.getInstance();
	}

	@Override
	public CallLogServiceInterface getCallLogService() {
		LogManager.log(LogLevel.TRACE, TAG, "getCallLogService");

		return CallLogService.getInstance();
	}

	@Override
	public CallServiceInterface getCallService() {
		LogManager.log(LogLevel.TRACE, TAG, "getCallService");

		return CallService.getInstance();
	}

	@Override
	public EventServiceInterface getEventService() {

		LogManager.log(LogLevel.TRACE, TAG, "getEventService");

		return EventService.getInstance();
	}

	@Override
	public ImServiceInterface getIMService() {
		LogManager.log(LogLevel.TRACE, TAG, "getIMService");
		return IMService.getInstance();
	}

	@Override
	public PresenceServiceInterface getPresenceService() {
		LogManager.log(LogLevel.TRACE, TAG, "getPresenceService");

		return PresenceService.getInstance();
	}

	@Override
	public RegistrationServiceInterface getRegistrationService() {
		LogManager.log(LogLevel.TRACE, TAG, "getRegistrationService");

		return RegistrationService.getInstance();
	}

	@Override
	public String getVersion() {
		return "4.0.0.1b";
	}
}
