/*
 * Keeps one process-wide registration state machine and drives it from client calls, REST replies
 * and notification events. registerToServer moves onto the dispatcher's task thread, validates the
 * parameters and, only from DEREGISTERED, sends a subscription request. A successful reply stores
 * channel data in Config, binds the renewal Android service and connects the notification engine.
 * The move to REGISTERED is left to changeStateAfterRegistrationSucceeded, which
 * Registration_MessageReceiver calls. Deregistration changes the state and tells the listener
 * before the unsubscribe request is sent. Listener callbacks and state notifications are posted
 * through RegistrationThreadDispatcher, and static fields share the renewal service binding with
 * the message receiver.
 */
package com.ixroto.mobile.impl.services.registration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NetworkWatcher;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.registration.requestadapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;

/**
 * Implementation for {@link RegistrationServiceInterface}
 * 
 * @see RegistrationServiceInterface
 */
public class RegistrationService implements RegistrationServiceInterface {
	

	private static final String TAG="RegistrationService";
	/**
	 * Set when the renewal service connects and read directly by Registration_MessageReceiver to
	 * renew, watch presence or unbind; it stays null until onServiceConnected has run.
	 */
	public static GeneralRenewalAndroidService.ServiceBinder generalRenewalServiceBinder; 
	/**
	 * Built once by initialRenewealService on the first registerToServer call; bindRenewealService
	 * needs it set.
	 */
	public static Intent generalRenewalServiceIntent;
	/**
	 * Created lazily and reused for both bind and unbind, so both act on the same connection
	 * object; the timeout runnable sets it back to null if the service never connects.
	 */
	public static ServiceConnection generalRenewalServiceConnection;
	/**
	 * registerToServer always stores a non-null listener here, a no-op one when given null.
	 */
	private RegistrationApplicationListener registrationListener;
	// flag to stop multiple initialization of the renewal service.
	private boolean renewealServiceInitialized = false;
	private static RegistrationService instance;
	/**
	 * In this class it is changed only through setRegistrationState, which notifies a listener on
	 * a real change.
	 */
	Constants.RegistrationStates registrationState = Constants.RegistrationStates.DEREGISTERED;
	/**
	 * Created on the first registerToServer call; the register and unregister watcher methods
	 * dereference it, so they expect that call to have happened.
	 */
	private NetworkWatcher networkWatcher;
	
	protected RegistrationThreadDispatcher threadDispatcher;

	/**
	 * Default constructor. This is declared as private, to implement as a singleton
	 */
	private RegistrationService(){
		// Subscribing to the "registration" topic as soon as the singleton is built lets events
		// such as connectorResult and webSocketEvent reach Registration_MessageReceiver.
		registrationMessageReceiver = new Registration_MessageReceiver("registration");
		registrationMessageReceiver.subscribe();
		LogManager.log(Constants.LogLevel.INFO,TAG,"RegistrationMessageReceiver subscribed");
		threadDispatcher = RegistrationThreadDispatcher.getInstance();
	}
	
	/**
	 * Can be called to get the instance of RegistrationService. This is a
	 * synchronized method, to synchronize 'instance' variable, for multi-thread operations.
	 * 
	 * @return 'instance' object of RegistrationService
	 */
	public synchronized static RegistrationService getInstance(){
		// Because the getter is synchronized, concurrent first calls create only one instance.
		if(instance == null)
			instance = new RegistrationService();
		
		return instance;
	}
	

	private Registration_MessageReceiver registrationMessageReceiver;
	
	/**
	 * Rolls the state back to REGISTERED, queues unregisterFailed when a listener is given, and
	 * broadcasts {"notificationMessage":{"eventType":"unregisterFailure"}} through the
	 * notification service binder, which must already be non-null.
	 */
	private void changeStateAfterDeregistrationFailed(final RegistrationApplicationListener listener, final MobileError error) {
		setRegistrationState(listener, Constants.RegistrationStates.REGISTERED);
		
		if(listener != null) {
			threadDispatcher.dispatchCallback(new Runnable() {
				
				@Override
				public void run() {
					listener.unregisterFailed(error);					
				}
			});
		}

		// Broadcasting the unregister failure event.
		JsonObject jObject = new JsonObject();
		JsonObject jData = new JsonObject();			                    				
		jData.addProperty("eventType", "unregisterFailure");
		jObject.add("notificationMessage",jData);

		NotificationEngine.notificationServiceBinder.sendBroadCastMessage(jObject.toString());
	}

	/**
	 * Uses the stored listener rather than a passed one, so both the DEREGISTERED state change and
	 * registerFailed reach the listener from the last registerToServer call.
	 */
	private void changeStateAfterRegistrationFailed(final MobileError error ) {	
		final RegistrationApplicationListener listener = getRegistrationListener();
		setRegistrationState (listener, Constants.RegistrationStates.DEREGISTERED);
		
		if(listener!=null){
			threadDispatcher.dispatchCallback(new Runnable() {
				
				@Override
				public void run() {
					listener.registerFailed(error);

				}
			});
		}
	}
	
	/**
	 * With no service binder yet, the engine's own connect is called; with one, the binder's
	 * connectToSpidr is called instead.
	 */
	private  void connectToSpidr(){
		if(NotificationEngine.notificationServiceBinder == null){
			NotificationEngine.getInstance().connect();
		}else {
			NotificationEngine.notificationServiceBinder.connectToSpidr();
		}
	}
	
	/**
	 * Maps a response code to a MobileException carrying the response body; 401, 403, 404, 405,
	 * 400, 600 and 51 each get a specific error code, and any other code becomes
	 * INTERNAL_SERVER_FAILURE. For example, 404 and 400 both give BAD_REQUEST_FAILURE. The
	 * exception is returned, not thrown.
	 */
	private MobileException createExceptionWithResponseCode(int responseCode,String responseBody) throws MobileException{
		MobileException mobileException = null;
		
		switch(responseCode){
			case 401:
				mobileException = new MobileException(Constants.ErrorCodes.AUTHENTICATION_FAILURE,responseBody);
				break;
			case 403:
				mobileException = new MobileException(Constants.ErrorCodes.AUTHORIZATION_FAILURE,responseBody);
				break;
			case 404:
				mobileException = new MobileException(Constants.ErrorCodes.BAD_REQUEST_FAILURE,responseBody);
				break;
			case 405:
				mobileException = new MobileException(Constants.ErrorCodes.NOT_ALLOWED_METHOD_FAILURE, responseBody);
				break;
			case 400:
				mobileException = new MobileException(Constants.ErrorCodes.BAD_REQUEST_FAILURE, responseBody);
				break;
			case 600:
				mobileException = new MobileException(Constants.ErrorCodes.SECURITY_FAILURE, responseBody);
				break;
			case 51:
				mobileException = new MobileException(Constants.ErrorCodes.REMOTE_SERVER_BUSY, responseBody);
				break;
			default:
				mobileException = new MobileException(Constants.ErrorCodes.INTERNAL_SERVER_FAILURE, responseBody);
				break;
		}
		
		return mobileException;
	}
	

	/**
	 * Tears down locally first: the network watcher is unregistered, the state becomes
	 * DEREGISTERED with unregisterSucceeded queued, and the renewal service is unbound, all before
	 * the unsubscribe request leaves. The request's outcome is only logged, so a failed request
	 * leaves the state at DEREGISTERED.
	 */
	private void deregisterClient(String key, final RegistrationApplicationListener listener)
	{
		
		// Calling unregisterNetworkWatcher 
		unregisterNetworkWatcher();
		LogManager.log(Constants.LogLevel.INFO,TAG,"Registration.RegistrationService - logout() :: Logout was successful!!");
        changeStateAfterDeregistrationSucceeded(listener);
        unbindRenewealService();
        RequestAdapterFactory.createRequestAdapter().sendUnSubscriptionRequest(key, new RestResponseHandler("subscribeResponse","UnregisterResponseHandler") {
			
			@Override
			public void onFinish(RestResponse response) {
				LogManager.log(Constants.LogLevel.INFO,TAG,"Unregister request finished");
				
			}
			
			@Override
			public void onFail(MobileError error) {
				LogManager.log(Constants.LogLevel.INFO,TAG,"Unregister request failed. " + error.getErrorCode() +" - " + error.getErrorMessage());
			}
		});
	}
	
	private Context getContext()
	{
	    // Globals.applicationContext must be set before any bind or unbind goes through this.
	    return Globals.applicationContext;
	}	

	/**
	 * Returns the shared connection and builds it on first use. A 4000 ms timer is posted at
	 * creation; if onServiceConnected has not cancelled it by then, it clears the static
	 * connection and logs a manifest hint, so the next call builds a fresh connection.
	 */
	private ServiceConnection getRegistrationServiceConnection(){
		if(generalRenewalServiceConnection ==  null ){
			LogManager.log(Constants.LogLevel.INFO,TAG,"ServiceConnection creating");
			// new Handler() attaches to the calling thread's Looper, so the thread that first
			// builds the connection needs one.
			final Handler handler = new Handler();
			final Runnable timeoutRunnable = new Runnable() {
				
				@Override
				public void run() {
					generalRenewalServiceConnection = null;
					LogManager.log(Constants.LogLevel.ERROR, TAG, "Renewal service could not launched. Did you forget to add 'com.ixroto.mobile.impl.services.registration.GeneralRenewalAndroidService' to application manifest?");
				}
			};
			handler.postDelayed(timeoutRunnable, 4000L);
			generalRenewalServiceConnection = new ServiceConnection() {

				
				@Override
				public void onServiceConnected(ComponentName className,final IBinder service) {
					handler.removeCallbacks(timeoutRunnable);
					// The binder setup runs on the dispatcher's task thread rather than the main
					// thread that delivers onServiceConnected.
					threadDispatcher.dispatchTask(new Runnable() {
						
						@Override
						public void run() {
							LogManager.log(Constants.LogLevel.INFO,TAG,"ServiceConnection connected");
							generalRenewalServiceBinder = (GeneralRenewalAndroidService.ServiceBinder)service;
							// The binder gets this service and is immediately asked to renew with
							// the parameters registerClient stored in Config.
							generalRenewalServiceBinder.setRegistrationService(RegistrationService.this);
							generalRenewalServiceBinder.renewRegistration(Config.subscriptionParameters);							
						}
					});
				}

				
				@Override
				public void onServiceDisconnected(ComponentName className) {
					LogManager.log(Constants.LogLevel.TRACE, TAG, "ServiceConnection disconnected");

				}
			};
		
		}
		return generalRenewalServiceConnection;
			
	}
	
	/**
	  * Creates registration request and sends it to the server. Based on the
	  * response given by the server, sends back messages to moved the mobile client state
	  *
	  * @param subscriptionParameters  A {@link SubscriptionParametersInterface} parameters 
	  * that can be used to control auto renewal and manipulate service behaviour.
	  * @param regAppListener an object that implements the {@link RegistrationApplicationListener}
	  * interface, which is given for listening events from client.
	  */
	private void registerClient(final SubscriptionParametersInterface subscriptionParameters, final RegistrationApplicationListener regAppListener)
	{
		// The parameters are stored globally before sending because the renewal binder and
		// Registration_MessageReceiver read them from Config.
		Config.notificationType = subscriptionParameters.getNotificationType();
		Config.subscriptionParameters = subscriptionParameters;


		// The state-change notification goes to the listener argument, so no notification is sent
		// when that argument is null.
		setRegistrationState(regAppListener,Constants.RegistrationStates.REGISTER_REQUEST_SENT);
		RequestAdapterFactory.createRequestAdapter().sendSubscriptionRequest(subscriptionParameters, new RestResponseHandler("subscribeResponse","RegistationResponseHandler") {

			@Override
			public void onFinish(RestResponse response) {
				SubscriptionWrapper statusResponse;
				// Drops a late reply if the state moved on meanwhile, for instance to DEREGISTERED
				// after unRegisterFromServer, so that the reply does not carry on a cancelled
				// registration.
				if (registrationState != Constants.RegistrationStates.REGISTER_REQUEST_SENT) {
					LogManager.log(Constants.LogLevel.WARNING, TAG,
							"State is not suitable. Stopping registration success operations");
					return;
				}
				int httpResponseCode = response.getResponseCode();
				try {
					String responsebody = response.getResponseBody();
					statusResponse = new SubscriptionWrapper(responsebody);
					statusResponse
							.getTurnCredentials(responsebody);
					// Status codes 0 and 2 count as success; any other, say 1, fails with that
					// code, the HTTP reason phrase and the server's retry-after value.
					if (statusResponse.getStatusCode() != 2
							&& statusResponse.getStatusCode() != 0) {
						LogManager.log(Constants.LogLevel.ERROR,TAG,"Registration Failed. Return Code :: " + statusResponse.getStatusCode()+" HTTTCode : "+httpResponseCode);
						LogManager.log(Constants.LogLevel.ERROR,TAG,"failed cause : " + response.getResponseBody());
						MobileError mobileError =  new MobileError(statusResponse.getStatusCode(), response.getReasonPhrase());
						mobileError.retryAfter = statusResponse
								.getRetryAfter();
						changeStateAfterRegistrationFailed(mobileError);
						return;
					}
				} catch (JSONException e) {
					LogManager.log(Constants.LogLevel.ERROR,TAG,"Malformed JSON " + e.getMessage());
					changeStateAfterRegistrationFailed(new MobileError(Constants.ErrorCodes.SYSTEM_FAILURE,e.getMessage()));
					return;
				}
				
				// The state stays REGISTER_REQUEST_SENT here; it becomes REGISTERED when
				// Registration_MessageReceiver sees connectorResult true or a web socket connect.
				registerNetworkWatcher();
				Config.subscriptionParameters.setExpireTime(statusResponse.getExpires());
				Config.notificationChannel = statusResponse.getNotificationChannel();
				// The id is the text after the last '/', so "x/y/abc" gives "abc"; a channel with
				// no '/' makes lastIndexOf return -1, and the id is the whole string.
				Config.notificationChannelID = Config.notificationChannel.substring(Config.notificationChannel.lastIndexOf('/')+1);
				LogManager.log(Constants.LogLevel.INFO,TAG,"subscribe() :: Registration Success!!");
				bindRenewealService();
				connectToSpidr();
			}

			@Override
			public void onFail( MobileError error) {
				changeStateAfterRegistrationFailed(error);
			}
		});
	}

	/**
	 * Resets this RegistrationService, to initial state.
	 */
	
	public static void reset(){
		// Only drops the reference: the next getInstance builds an instance with fresh state and a
		// new receiver subscription, while static fields such as the renewal binder keep their
		// values.
		instance = null;
		
	}
	

	/**
	 * Validates given SubscriptionParametersInterface.
	 */
	private void validateSubscriptionParameters(final SubscriptionParametersInterface params) throws MobileException{
		// Any failure throws VALIDITY_FAILURE naming the field: an expire time of 0 or less, a
		// null notification type, or a service list that is null, empty or holds a null. The
		// checks run in that order, so an expire time of 0 fails before the type is looked at.
		int expires = params.getExpireTime();
		Constants.NotificationType notificationType = params.getNotificationType();
		List<String> services = params.getServices();
		
		if(expires <= 0)throw new MobileException(Constants.ErrorCodes.VALIDITY_FAILURE, "ExpireTime");
		if(notificationType == null)throw new MobileException(Constants.ErrorCodes.VALIDITY_FAILURE, "Notification Type");
		if(services == null || services.size() == 0 || services.contains(null))throw new MobileException(Constants.ErrorCodes.VALIDITY_FAILURE, "Service list");
	}
	
	protected void bindRenewealService(){
		// BIND_AUTO_CREATE starts the service if needed; generalRenewalServiceIntent must already
		// have been built by initialRenewealService.
		getContext().bindService(generalRenewalServiceIntent, getRegistrationServiceConnection(), Context.BIND_AUTO_CREATE);
	}
	
	/*
	 * Change registration state after de-registration
	 */
	protected void changeStateAfterDeregistrationSucceeded(final RegistrationApplicationListener registrationApplicationListener) {
		setRegistrationState(registrationApplicationListener, Constants.RegistrationStates.DEREGISTERED);

		if (null != registrationApplicationListener) {
			
			threadDispatcher.dispatchCallback(new Runnable() {
				
				@Override
				public void run() {
					registrationApplicationListener.unregisterSucceeded();
				}
			});
		}

		// Disconnects only a connected engine, then feeds a local unregisterSuccess message to the
		// engine's onMessageReceived, whereas the failure path broadcasts through the service
		// binder.
		NotificationEngine notificationService = NotificationEngine.getInstance();
		
		if(notificationService.isConnected()){
			notificationService.disconnect();
		}
		
		JsonObject jObject = new JsonObject();
		JsonObject jData = new JsonObject();
		jData.addProperty("eventType", "unregisterSuccess");
		jObject.add(
				"notificationMessage",
				jData);

		NotificationEngine.getInstance().onMessageReceived(jObject.toString());
	}
	
	protected void changeStateAfterRegistrationSucceeded(final RegistrationApplicationListener regApplicationListener) {

				
		RegistrationApplicationListener regAppListener = regApplicationListener;
		
		// Falls back to the stored listener when given null, which is how
		// Registration_MessageReceiver calls it. registerSucceeded is queued even when the state
		// was already REGISTERED; only the state notification depends on a change.
		if(regAppListener == null ) {
			regAppListener = this.registrationListener;
		}
		
		setRegistrationState(regAppListener,Constants.RegistrationStates.REGISTERED);

		if(null != regAppListener){
			final RegistrationApplicationListener listener = regAppListener;
			
			threadDispatcher.dispatchCallback(new Runnable() {
				
				@Override
				public void run() {
					listener.registerSucceeded();
				}
			});
		}
	}
	
	/**
	 * Used to create subscription parameters
	 * 
	 * @return The instance of {@link SubscriptionParametersInterface}
	 */
	@Override
	public SubscriptionParametersInterface createSubscriptionParameters() {
		return new SubscriptionParameters();
	}
	
	/**
	  * Sends the unsubscription request for the current subscription and
	  * moves the mobile client state to deregistered.
	  *
	  * @param listener an object that implements the {@link RegistrationApplicationListener}
	  * listening events from client.
	  */
	protected void deregisterClient(final RegistrationApplicationListener listener){
		// The key is the channel id stored in Config.
		deregisterClient(this.getSubscriptionId(),listener);
	}
	
	/** 
	 * 
	 * Can be called to terminate registration, when exit application or reinstall application.
	 * @deprecated use {@link RegistrationService#unRegisterFromServer(RegistrationApplicationListener)} 
	 */
	@Override
	@Deprecated
	public void forceUnregisterFromServer(){
		// With no listener passed, nothing is reported back.
		unRegisterFromServer(null);
	}

	protected RegistrationApplicationListener getRegistrationListener(){
		return registrationListener;
	}
	
	/**
	 * Can be called to get the current RegistrationState of the services
	 * 
	 * @return the current {@link com.ixroto.mobile.api.utilities.Constants.RegistrationStates}
	 */
	@Override
	public Constants.RegistrationStates getRegistrationState(){
		return registrationState;
	}

	/**
	 * Can be called to get all the services, which are query for the presence
	 * 
	 * @return List<string> services.
	 */
	@Override
	public List<String> getServiceTypes() {
		// Reads the parameters last stored in Config by registerClient.
		return  Config.subscriptionParameters.getServices();
	}
	
	/* non-Javadoc
	 * @see com.ixroto.mobile.api.services.registration.RegistrationServiceInterface#getSubscriptionId()
	 */
	@Override
	public String getSubscriptionId() {
		// Set in registerClient from the channel in the registration reply.
		return Config.notificationChannelID;
	}
	
	protected void initialRenewealService(){
		generalRenewalServiceIntent = new Intent(getContext(), GeneralRenewalAndroidService.class);
		
	}
	
	protected void initializeNetworkWatcher() {
		this.networkWatcher = new NetworkWatcher();		
	}
	
	public void registerNetworkWatcher(){
		networkWatcher.registerNetworkWatcher();
	}
	
	/* non-Javadoc
	 * @see com.ixroto.mobile.api.services.registration.RegistrationServiceInterface#registerToServer(com.ixroto.mobile.api.utilities.SubscriptionParametersInterface, com.ixroto.mobile.api.services.registration.RegistrationApplicationListener)
	 */
	@Override
	public void registerToServer(final SubscriptionParametersInterface subsParams,final RegistrationApplicationListener regAppListener) {
		// All work runs on the dispatcher's task thread, so the caller returns at once and every
		// outcome arrives through the listener.
		threadDispatcher.dispatchTask(new Runnable() {
			
			@Override
			public void run() {
				// Inside the Runnable, getClass() is the anonymous class, whose enclosing method
				// is registerToServer, so that name is logged.
				LogManager.logInvocation(TAG, getClass().getName(), getClass().getEnclosingMethod().getName());
				if(networkWatcher == null) {
					initializeNetworkWatcher();
				}
				// The flag keeps the renewal intent from being rebuilt on later registrations.
				if(!renewealServiceInitialized) {
					renewealServiceInitialized = true;
					initialRenewealService();
				}
				// The stored listener is replaced on every call, even when the call is then
				// rejected as already registered or in progress.
				registrationListener = regAppListener;
				if(registrationListener == null){
					registrationListener = new NoOpRegistrationApplicationListener();
				}
				try {
					validateSubscriptionParameters(subsParams);
				} catch (final MobileException exception) {
					LogManager.log(Constants.LogLevel.ERROR,TAG,exception.getMessage());
					threadDispatcher.dispatchCallback(new Runnable(){
						@Override
						public void run(){
							RegistrationService.this.registrationListener.registerFailed(new MobileError(exception.getErrorCode(),exception.getLocalizedMessage()));
						}
					});
					return;
				}
				
				// Only DEREGISTERED sends a request; REGISTERED, REGISTER_REQUEST_SENT and any
				// other state each answer registerFailed with NOT_ALLOWED_METHOD_FAILURE and a
				// message naming the reason.
				switch (registrationState) {
				case DEREGISTERED:
					// Passes the raw argument, which may be null, not the stored listener.
					registerClient(subsParams,regAppListener);
					break;
				case REGISTERED:
					threadDispatcher.dispatchCallback(new Runnable(){
							@Override
							public void run(){
								RegistrationService.this.registrationListener.registerFailed(new MobileError(Constants.ErrorCodes.NOT_ALLOWED_METHOD_FAILURE,"Already registered"));
						}
					});
					break;
				case REGISTER_REQUEST_SENT:
					threadDispatcher.dispatchCallback(new Runnable(){
							@Override
							public void run(){
							RegistrationService.this.registrationListener.registerFailed(new MobileError(Constants.ErrorCodes.NOT_ALLOWED_METHOD_FAILURE,"Registration in progress"));
						}
					});
					break;
				default:
					threadDispatcher.dispatchCallback(new Runnable(){
							@Override
							public void run(){
							RegistrationService.this.registrationListener.registerFailed(new MobileError(Constants.ErrorCodes.NOT_ALLOWED_METHOD_FAILURE,"Deregistration in progress"));
						}
					});
					break;
				}
				
			}
		});
	}
	
	protected void setRegistrationListener(RegistrationApplicationListener listener) {
		this.registrationListener = listener;
	}

	/**
	 * Notifies only on an actual change and only when a listener is given: REGISTERED to
	 * REGISTERED sends nothing, and a null listener updates the state silently. Notifications go
	 * through dispatchNotification, not dispatchCallback.
	 */
	protected void setRegistrationState(RegistrationApplicationListener listener,final Constants.RegistrationStates newState){
		if(registrationState != newState){
			registrationState = newState;
			if(listener != null){
				final RegistrationApplicationListener regAppListener = listener;
				threadDispatcher.dispatchNotification(new Runnable() {
					
					@Override
					public void run() {
						regAppListener.registrationStateChanged(newState);
					}
				});
			}
		}
	}
	
	/**
	 * Can be called, unregister the termination of registration to the server.
	 * 
	 * 
	 * @param regAppListener
	 *            , an object that implements the {@link RegistrationApplicationListener} interface, which is give for
	 *            listening events from client.
	 */
	@Override
	public void unRegisterFromServer(final RegistrationApplicationListener regAppListener) {
		// getClass() here is the service class itself, which has no enclosing method, so the fixed
		// fallback name is logged.
		final Method caller = getClass().getEnclosingMethod();
		LogManager.logInvocation(TAG, getClass().getName(), caller!=null?caller.getName():"deregisterClient");
		// Unlike registerToServer, this runs on the caller's thread, and any state other than
		// DEREGISTERED, including REGISTER_REQUEST_SENT, goes straight to deregistration.
		switch (registrationState) {
		case DEREGISTERED:
			if(regAppListener != null){
				threadDispatcher.dispatchCallback(new Runnable(){
						@Override
						public void run(){
							regAppListener.unregisterFailed(new MobileError(Constants.ErrorCodes.NOT_ALLOWED_METHOD_FAILURE,"Already unregistered"));
					}
				});
			}
			break;
		default:
			deregisterClient(regAppListener);
			break;
		}
		
	}

	
			
	/** 
	 * Can be called to unsubscribe the termination of registration to the server.
	 * 
	 * @param key , unique identification of registration.
	 * @param listener, an object that implements the {@link RegistrationApplicationListener} interface, which is give for
	 *            listening events from client.
	 *@throws MobileException
	 */
	@Override
	public void unRegisterFromServer(String key, final RegistrationApplicationListener listener) throws MobileException{
		final Method caller = getClass().getEnclosingMethod();
		LogManager.logInvocation(TAG, getClass().getName(), caller!=null?caller.getName():"unRegisterFromServer");
		// The key is not passed on; deregistration uses the id stored in Config.
		unRegisterFromServer(listener);
	}
	
	protected void  unbindRenewealService() {
		// Unbinding a connection that Android does not hold as bound throws
		// IllegalArgumentException, which is caught and logged.
		ServiceConnection serviceConnection = getRegistrationServiceConnection();
		try{
			getContext().unbindService(serviceConnection);
		}catch(IllegalArgumentException e){
			LogManager.log(Constants.LogLevel.ERROR, TAG,"Renewal Service is not binded" + e);
		}
	}
	
	/*
	 * Unregisters the network watcher.
	 */
	public void unregisterNetworkWatcher(){
		// Like registerNetworkWatcher, this expects the watcher created by the first
		// registerToServer call.
		networkWatcher.unregisterNetworkWatcher();
	}
	
	
	
}
