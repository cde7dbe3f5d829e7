/*
 * Receives events on the notification engine's "registration" topic and turns each eventType into
 * calls on the RegistrationService singleton or its renewal service binder. It recognizes
 * anonymous register and unregister requests, connector results, network and web socket changes,
 * renewal binder commands and a "gone" event, and ignores other event types. Listener callbacks
 * are posted through the same RegistrationThreadDispatcher the service uses, and each one reads
 * the service's stored listener when it runs.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.util.ArrayList;
import java.util.HashMap;

public class Registration_MessageReceiver extends MessageReceiver{
	private static final String TAG = "Registration_MessageReceiver";

	private RegistrationThreadDispatcher threadDispatcher;
	
	public Registration_MessageReceiver(String topicName){
		super(topicName);
		threadDispatcher = RegistrationThreadDispatcher.getInstance();
	}
	
	/**
	 * Handle the registration, unregistration and other events from Notification engine.
	 * 
	 */
	@Override
	public void handleNotification(NotificationData data) {
		
		RegistrationService registrationService = RegistrationService.getInstance();
		LogManager.log(Constants.LogLevel.TRACE,TAG,"started handleNotification");
		
		String eventType = data.getDataString("eventType");
		

		
		LogManager.log(Constants.LogLevel.INFO,TAG,"Event Type is " +  eventType);
		if("registerAnonym".equals(eventType)){
			LogManager.log(Constants.LogLevel.INFO, TAG,"Anonymous registration event received");

			// Anonymous registration uses fixed parameters: the CallMe service only, an expire
			// time of 3600 and WebSocket notification, with the AnonymousRegisterApplication
			// singleton as listener.
			SubscriptionParameters subscriptionParams = new SubscriptionParameters();
			
			subscriptionParams.setServices(new Constants.SubscribeServices[]{Constants.SubscribeServices.CallMe});
			subscriptionParams.setExpireTime(3600);
			subscriptionParams.setNotificationType(Constants.NotificationType.WebSocket);

			registrationService.registerToServer(subscriptionParams, AnonymousRegisterApplication.getInstance());

		}else if("unregisterAnonym".equals(eventType)){
			registrationService.unRegisterFromServer(AnonymousRegisterApplication.getInstance());
		} else if("connectorResult".equals(eventType)) {
			// The result must be a Boolean, since a missing one throws on unboxing; only true
			// completes the registration, and null is passed so the service's stored listener is
			// used.
			boolean response = (Boolean) data.getData("result");
			RegistrationService registrationServiceInstance = RegistrationService.getInstance();
			if(response){
				registrationServiceInstance.changeStateAfterRegistrationSucceeded(null);
			}
		} else if("internetConnectionEvent".equals(eventType)) {
			String wifiStates = data.getDataString("internetConnectionEvent");
			// On reconnect, renewal happens only if the renewal service is already bound.
			if(wifiStates.equals("connected")) {
				if(RegistrationService.generalRenewalServiceBinder!=null){
					RegistrationService.generalRenewalServiceBinder.renewRegistration(Config.subscriptionParameters);
				}
			}
		} else if("webSocketEvent".equals(eventType)) {
			if(data.getDataString("webSocketEvent").equals("connected")) {
				// A socket connect while a request is pending completes the registration, but the
				// socket-connected callback is queued in every state.
				if(RegistrationService.getInstance().getRegistrationState() == Constants.RegistrationStates.REGISTER_REQUEST_SENT){
					RegistrationService.getInstance().changeStateAfterRegistrationSucceeded(null);
				}
				threadDispatcher.dispatchCallback(new Runnable() {
					
					@Override
					public void run() {
						// The listener is fetched when the callback runs, and registerToServer has
						// left it non-null.
						RegistrationService.getInstance().getRegistrationListener().notificationSocketConnected();					
					}
				});
			} else if(data.getDataString("webSocketEvent").equals("disconnected")) {
				threadDispatcher.dispatchCallback(new Runnable() {
					
					@Override
					public void run() {
						RegistrationService.getInstance().getRegistrationListener().notificationSocketDisconnected();					
					}
				});
			} else if(data.getDataString("webSocketEvent").equals("failed")) {
				threadDispatcher.dispatchCallback(new Runnable() {
					
					@Override
					public void run() {
						RegistrationService.getInstance().getRegistrationListener().notificationSocketFailedWithError(new MobileError(Constants.ErrorCodes.NETWORK_FAILURE,"Websocket failed"));					
					}
				});
			}
		} else if ("renewalServiceBinder".equals(eventType)) {
			if(data.getDataString("eventData").equals("unbind")){
				// Unbinds the shared connection held in RegistrationService.
				Globals.applicationContext.unbindService(RegistrationService.generalRenewalServiceConnection);
			} else if(data.getDataString("eventData").equals("startPresence") 
					||data.getDataString("eventData").equals("stopPresence")) {
				if(RegistrationService.generalRenewalServiceBinder != null){
					ArrayList<String> list = new ArrayList<String>();
					try {
						// Each entry is expected to be a map with an "eventKey" string.
						ArrayList eventDataList = (ArrayList) data.getData("eventDataList");
						for(int i=0;i<eventDataList.size();i++){
							list.add((String)((HashMap) eventDataList.get(i)).get("eventKey"));
						}
					} catch (Exception e) { 
						// malformed event data: keep the keys collected so far
					}
					// Each entry's "eventKey" is collected, so entries with keys a and b give [a,
					// b], and that list is sent to stop or start watching.
					if (data.getDataString("eventData").equals("stopPresence")) {
						RegistrationService.generalRenewalServiceBinder.stopWatchingPresence(list);
					} else {
						RegistrationService.generalRenewalServiceBinder.startWatchingPresence(list);
					}
				} else {
					LogManager.log(Constants.LogLevel.INFO, TAG,"failed to startwatching over binder");
				}
					
			}
		} else if("gone".equals(eventType)) {
			NotificationEngine notificationEngine = NotificationEngine.getInstance();
			notificationEngine.disconnect();
			
			/*
			 * Changing the registration state to deregistered and try to register again.
			 */
			RegistrationService.getInstance().setRegistrationState(null, Constants.RegistrationStates.DEREGISTERED);
			RegistrationService.getInstance().registerToServer(Config.subscriptionParameters, RegistrationService.getInstance().getRegistrationListener());
		}
	}
}
