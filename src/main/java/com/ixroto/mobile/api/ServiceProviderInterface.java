package com.ixroto.mobile.api;

import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.event.EventServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;

/**
 * ServiceProviderInterface object. Gives access to the Service objects.
 *
 */
public interface ServiceProviderInterface {
	
	/**
	 * Method returns Registration service object.
	 * 
	 * @return RegistrationServiceInterface
	 */
	RegistrationServiceInterface getRegistrationService();
	
	/**
	 * Method returns Call service object.
	 * 
	 * @return CallServiceInterface
	 */
	CallServiceInterface getCallService();
	
	/**
	 * Method returns IM service object.
	 * 
	 * @return ImServiceInterface
	 */
	ImServiceInterface getIMService();
	
	/**
	 * Method returns Call Log service object
	 *
	 * @return CallLogServiceInterface
	 */
	CallLogServiceInterface getCallLogService();
	
	/**
	 * Method returns AddressBook service object
	 * 
	 * @return AddressBookServiceInterface 
	 */
	AddressBookServiceInterface getAddressBookServiceService();
	
	/**
	 * Method returns Presence service object
	 * 
	 * @return PresenceServiceInterface
	 */
	PresenceServiceInterface getPresenceService();
	
	/**
	 * Method return Event service object
	 * 
	 * @return EventServiceInterface
	 */
	EventServiceInterface getEventService();
	
	/**
	 * Return the Mobile SDK library version
	 * 
	 * @return Mobile SDK library version
	 */
	String getVersion();
}
