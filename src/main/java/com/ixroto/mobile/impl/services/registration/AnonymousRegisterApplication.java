/*
 * Implements the registration listener callbacks for anonymous registration by handing each one to
 * RegistrationThreadDispatcher as a task, so no callback does its work on the caller's thread.
 * Most tasks only log the event together with its state or error text. Registration success and
 * failure also build a small JSON notification and send it through
 * NotificationEngine.notificationServiceBinder as a broadcast, which is the only effect other code
 * can observe. The single instance is created when the class loads and is reached through
 * getInstance.
 */
package com.ixroto.mobile.impl.services.registration;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;

public class AnonymousRegisterApplication implements RegistrationApplicationListener {

	/*
	 * Singleton Class
	 */
	private AnonymousRegisterApplication() {
	}

	/**
	 * Created eagerly during class initialization; the private constructor keeps this the only
	 * instance, so every caller of getInstance shares it and its dispatcher.
	 */
	private static AnonymousRegisterApplication instance = new AnonymousRegisterApplication();
	/**
	 * Fetched once when the singleton is constructed, so every callback queues on the same
	 * dispatcher.
	 */
	private RegistrationThreadDispatcher threadDispatcher = RegistrationThreadDispatcher.getInstance();

	public static AnonymousRegisterApplication getInstance() {
		return instance;
	}

	private static final String TAG = "AnonymousRegisterApplication";

	@Override
	public void notificationSocketConnected() {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Socket Connected");
			}
		});

	}

	@Override
	public void notificationSocketConnecting() {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Socket Connecting");
			}
		});

	}

	@Override
	public void notificationSocketDisconnected() {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Socket Disconnected");
			}
		});

	}

	@Override
	public void notificationSocketFailedWithError(final MobileError error) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Notification Socket Failed Error is " + error.getErrorMessage());
			}
		});

	}

	@Override
	public void registerFailed(final MobileError error) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Registration was failed :: " + error.getErrorMessage());
				// Broadcast the registration failure
				JsonObject mainConfig = new JsonObject();
	            // The broadcast body is
	            // {"notificationMessage":{"eventType":"registerFailure","errorMessage":text,"errorCode":code}};
	            // the error text and code are read inside the task, when it runs.
	            JsonObject registrationData = new JsonObject();
	            registrationData.addProperty("eventType", "registerFailure");
	            registrationData.addProperty("errorMessage", error.getErrorMessage());
	            // The int code is boxed so Gson stores it as a JSON number, not a string.
	            registrationData.addProperty("errorCode", Integer.valueOf(error.getErrorCode()));
	            mainConfig.add("notificationMessage", registrationData);
	            NotificationEngine.notificationServiceBinder.sendBroadCastMessage(mainConfig.toString());
			}
		});

	}

	@Override
	public void registerSucceeded() {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous Registration was succeeded");
				// Broadcast the registration success
				JsonObject mainConfig = new JsonObject();
	            // Success carries only the eventType, giving
	            // {"notificationMessage":{"eventType":"registerSuccess"}} with no error fields.
	            JsonObject registrationData = new JsonObject();
	            registrationData.addProperty("eventType", "registerSuccess");
	            mainConfig.add("notificationMessage", registrationData);
	            NotificationEngine.notificationServiceBinder.sendBroadCastMessage(mainConfig.toString());
			}
		});
	}

	@Override
	public void registrationStateChanged(final Constants.RegistrationStates state) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				// String.valueOf turns a null state into the text null instead of throwing.
				LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous RegistrationState changed to :: " + String.valueOf(state));
			}
		});

	}

	@Override
	public void renewRegistrationFailed(MobileError error) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				// Unlike the other failure callbacks, this message does not include the error
				// text, because the error is never read here.
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Renew registration was failed");
			}
		});

	}

	@Override
	public void unregisterFailed(final MobileError error) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Deregistration was failed :: " + error.getErrorMessage());
			}
		});
	}

	@Override
	public void unregisterSucceeded() {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous Deregistration was succeeded");
			}
		});

	}

}
