package com.ixroto.kandy.provisioning;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.c.c.o.parsers.ProvisionRequest;
import com.ixroto.kandy.core.modules.provisioning.responses.SignUpResponse;

/**
 * Handles the Kandy provisioning process: validation code requests, validation, user details and deactivation.
 */

public class ProvisioningService implements IKandyProvisioning{

    private static final String TAG = ProvisioningService.class
		    .getSimpleName();

    private static ProvisioningService instance = null;
	
    private ProvisioningService(){
    	KandyLog.d(TAG, "initialize "+TAG);
    }
	
    public synchronized static ProvisioningService getInstance(){
        if(instance == null){
        	instance = new ProvisioningService();
        }
        return instance;
    }
    
    /**
     * A missing apiKey, a null apiSecret or an empty userId is rejected with code 511 before any
     * request is sent. With a null listener, these failures go unreported.
     */
    @Override
    public void getUserDetails(final String userId,final KandyProvsionResponseListener listener) {
        final String apiKey = Kandy.getSession().getKandyDomain().getApiKey();
        if(apiKey==null||TextUtils.isEmpty(apiKey)){
            if(listener!=null){
                listener.onRequestFailed(511, "invalid apiKey: "+apiKey);
            }
            return;
        }

        final String apiSecret = Kandy.getSession().getKandyDomain().getApiSecret();
        if(apiSecret==null){
            if(listener!=null){
                listener.onRequestFailed(511, "invalid apiSecret: "+apiSecret);
            }
            return;
        }

        if(userId==null || TextUtils.isEmpty(userId)){
            if(listener!=null){
                listener.onRequestFailed(511, "invalid email Address: "+userId);
            }
            return;
        }

        // The details lookup runs only after sign-up succeeds. A sign-up failure reaches the
        // listener with a "Signup failed: " prefix, and the lookup never starts.
        KandyCore.getInstance().getModules().getProvisioningModule().signUp(apiKey, apiSecret, new ProvisionRequest() {

            @Override
            public void onRequestFailed(
				    int responseCode, 
				    String err) {
               if(listener!=null){
                   listener.onRequestFailed(responseCode,"Signup failed: "+err);
               }
            }

            @Override
            public void onSignUpSucceeded(
				    SignUpResponse response) {
               
                KandyCore.getInstance().getModules().getProvisioningModule().getUserDetails(userId, listener);
            }
        });
    }
    /**
     * Signup. For more details about signup and provisioning process
     * @param destination Phone number that needs to be validated
     * @param twoLetterISOCountryCode Two letter ISO country code
     * @param listener Provisioning listener to get notification about signup completion
     */
    @Override
    public void requestCode(
    		final KandyValidationMethoud validationMethoud,
		    final String destination,
		    final String twoLetterISOCountryCode,
		    final KandyResponseListener listener){
    	KandyLog.d(TAG, "signup: phoneNumber: "+destination+" twoLetterISOCountryCode: "+twoLetterISOCountryCode);
    	// Behaves like the full overload with no caller phone prefix, so no prefix check or
    	// padding takes place.
    	requestCode(validationMethoud, destination, twoLetterISOCountryCode, null, listener);
    }

    /**
     * Signup. For more details about signup and provisioning process
     * @param destination Phone number that needs to be validated
     * @param twoLetterISOCountryCode Two letter ISO country code
     * @param callerPhonePrefix caller phone prefix
     * @param listener Provisioning listener to get notification about signup completion
     */
    @Override
    public void requestCode(
    		final KandyValidationMethoud validationMethoud,
		    final String destination,
		    final String twoLetterISOCountryCode,
		    String callerPhonePrefix,
		    final KandyResponseListener listener){
    	KandyLog.d(TAG, "signup: phoneNumber: "+destination+" twoLetterISOCountryCode: "+twoLetterISOCountryCode+" callerPhonePRefix: "+callerPhonePrefix);


    	//verify apiKey
    	final String apiKey = Kandy.getSession().getKandyDomain().getApiKey();
	    // The checks run in this order and stop at the first failure. Each reports 511 with the
	    // offending value in the message.
	    if(apiKey==null || TextUtils.isEmpty(apiKey)){
		    if(listener!=null){
			    listener.onRequestFailed(511, "invalid apiKey: "+apiKey);
		    }
		    return;
	    }
	
	    final String apiSecret = Kandy.getSession().getKandyDomain().getApiSecret();
	    if(apiSecret==null){
		    if(listener!=null){
			    listener.onRequestFailed(511, "invalid apiSecret: "+apiSecret);
		    }
		    return;
	    }
	
	    if(destination==null || TextUtils.isEmpty(destination)){
		    if(listener!=null){
			    listener.onRequestFailed(511, "invalid phone number: "+destination);
		    }
		    return;
	    }
	
	    if(twoLetterISOCountryCode==null || TextUtils.isEmpty(twoLetterISOCountryCode)){
		    if(listener!=null){
			    listener.onRequestFailed(511, "invalid two letter ISO country code: "+twoLetterISOCountryCode);
		    }
		    return;
	    }
	
	    if(validationMethoud==null){
		    if(listener!=null){
			    listener.onRequestFailed(511, "invalid validation methoud: "+validationMethoud);
		    }
		    return;
	    }
    	
	    //verify caller phone prefix has only digits and length is 6.
	    if(callerPhonePrefix!=null){
		    int len = callerPhonePrefix.length();
		    // The "+" needs at least one digit, so an empty prefix is rejected here as well.
		    if(!callerPhonePrefix.matches("[0-9]+")){
			    KandyLog.w(TAG, "requestCode: invalid paramater callerPhonePrefix: "+callerPhonePrefix);
			    if(listener!=null){
				    listener.onRequestFailed(511, "Invalid caller phone prefix: "+callerPhonePrefix);
			    }
			    return;
		    }else if(len > 6){
			    KandyLog.w(TAG, "requestCode: invalid paramater callerPhonePrefix: "+callerPhonePrefix);
			    if(listener!=null){
				    listener.onRequestFailed(511, "Invalid caller phone prefix: "+callerPhonePrefix);
			    }
			    return;
		    }else if(len < 6){
			    //add zero end up to 6 digits
			    int differenceCount = 6 - len;
			    // A short prefix is padded on the right with zeros up to six digits, so "12"
			    // becomes "120000".
			    for(int i=0; i<differenceCount; i++){
				    callerPhonePrefix += "0";
			    }
		    }
	    }
    	
	    // This final copy is required because callerPhonePrefix is reassigned above, and the
	    // anonymous callback can only capture final or effectively final locals.
	    final String paddedPrefix = callerPhonePrefix;
        // The code request is sent only after sign-up succeeds. Otherwise the listener gets the
        // sign-up error.
        KandyCore.getInstance().getModules().getProvisioningModule().signUp(apiKey, apiSecret, new ProvisionRequest() {

            @Override
            public void onRequestFailed(
				    int responseCode, 
				    String err) {
               if(listener!=null){
                   listener.onRequestFailed(responseCode,"Signup failed: "+err);
               }
            }

            @Override
            public void onSignUpSucceeded(
				    SignUpResponse response) {
               
                KandyCore.getInstance().getModules().getProvisioningModule().requestCode(validationMethoud,destination, twoLetterISOCountryCode, paddedPrefix, listener);
            }
        });
    }

    /**
     * When using SMS validation method, SMS with the code will be sent to phone number that was provided in the signup method
     * @param phoneNumber Phone number that needs to be validated
     * @param validationCode Validation code we received via SMS
     * @param twoLetterCountryCode Two letter ISO country code
     * @param listener Provisioning listener to get notification about validation completion
     */

    @Override
    public void validateAndProvision(
    		final String phoneNumber,
		    final String validationCode,
		    final String twoLetterCountryCode,
		    final KandyValidationResponseListener listener){
        // There is no local validation here; all arguments go straight to the module.
        KandyLog.d(TAG, "validation: phoneNumber: "+phoneNumber+" twoLetterISOCountryCode: "+twoLetterCountryCode);
        KandyCore.getInstance().getModules().getProvisioningModule().validateAndProvision(phoneNumber, validationCode, twoLetterCountryCode, listener);
    }

    @Override
    public void deactivate(final KandyResponseListener listener) {
        // Deactivation continues whether logout succeeds or fails, so a failed logout does not
        // block it.
        KandyCore.getInstance().getModules().getAccessModule().logout(new KandyLogoutResponseListener() {
            @Override
            public void onLogoutSucceeded() {
                KandyLog.d(TAG, "onLogoutSucceeded: ");
                notifyDeactivated(listener);
            }

            @Override
            public void onRequestFailed(
				    int responseCode, 
				    String err) {
                KandyLog.d(TAG, "onRequestFailed: responseCode: "+responseCode + " err: "+err );
                notifyDeactivated(listener);
            }

            private void notifyDeactivated(KandyResponseListener listener) {
                // The cached login configuration is cleared before the module deactivates, on both logout
                // outcomes.
                KandyCore.getInstance().getRegistry().setServerConfiguration(null);
                KandyCore.getInstance().getModules().getProvisioningModule().deactivate(listener);
            }
        });
    }

	@Override
	public void getUserProvisionInfo(
				String twoLetterISOCountryCode,
				String destination,
				KandyProvisionInfoResponseListener listener) {
		// The country code comes before the destination here, which is the reverse of the order in
		// requestCode.
		KandyLog.d(TAG,"getUserProvisionInfo()");
		KandyCore.getInstance().getModules().getProvisioningModule().getUserProvisionInfo(twoLetterISOCountryCode, destination, listener);
		
	}
    
}
