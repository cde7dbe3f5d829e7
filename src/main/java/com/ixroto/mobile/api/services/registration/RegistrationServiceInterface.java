package com.ixroto.mobile.api.services.registration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.List;

/**
 * Results of register and unregister go to the listener passed in each call. One
 * unRegisterFromServer overload takes the subscription id, as returned by getSubscriptionId.
 * forceUnregisterFromServer takes no listener, so it returns no callback through this signature.
 * createSubscriptionParameters builds the type that registerToServer accepts.
 */
public interface RegistrationServiceInterface {

	/**
	 * <p>Registers to the server.</p>
	 * 
	 * @param params
	 *            Valid subscription params.
	 * @param registrationApplicationListener
	 *            the listener
	 */
	void registerToServer(
			SubscriptionParametersInterface params,
			RegistrationApplicationListener registrationApplicationListener)
			throws MobileException;
	
	/**
	 * <p>Unregisters from the server.</p>
	 *
	 * @param subscriptionId
	 *            the subscription id
	 * @param applicationListener
	 *            the listener
	 */
	void unRegisterFromServer(
			String subscriptionId,
			final RegistrationApplicationListener applicationListener)
			throws MobileException;
	
	/**
	 * <p>Unregisters from the server.</p>
	 * 
	 * @param applicationListener
	 *            the listener
	 */
	void unRegisterFromServer(
			final RegistrationApplicationListener applicationListener)
			throws MobileException;
	
	/**
	 * Returns the current registration state.
	 *
	 * @return the registration state
	 */
	Constants.RegistrationStates getRegistrationState();
	
	/**
	 * Returns list of service types included to list of services to register.<br/>
	 * 
	 * @return List of service types.
	 */
	List<String> getServiceTypes();
	
	/**
	 * <p>Forces unregistration from the server.</p>
	 */
	void forceUnregisterFromServer();
	
	/**
	 * <p>Creates the Subscription parameters to be used for subsequent registration.</p>
	 * 
	 * @return the subscription parameters
	 */
	SubscriptionParametersInterface createSubscriptionParameters();
	
	/**
	 * Gets the subscription id of the current registration.
	 * 
	 * @return the subscriptionId
	 */
	String getSubscriptionId();	
	
}
