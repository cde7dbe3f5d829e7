/*
 * Exposes the user-credit query through a lazily created singleton that forwards each request to
 * the billing module held by KandyCore, so the result reaches the caller only through the given
 * listener.
 */
package com.ixroto.kandy.billing;

import com.ixroto.kandy.api.services.billing.IKandyBillingService;
import com.ixroto.kandy.api.services.billing.KandyUserCreditResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

public class BillingService implements IKandyBillingService{
	
	    private static final String TAG = BillingService.class
			    .getSimpleName();
	
	    private static BillingService instance = null;
	
	    private BillingService(){
	    	KandyLog.d(TAG, "initialize "+TAG);
	    }
	
	    /**
	     * Synchronized so concurrent first calls cannot both see null and build two instances.
	     */
	    public synchronized static BillingService getInstance(){
	        if(instance == null){
	        	instance = new BillingService();
	        }
	        return instance;
	    }

    @Override
    public void getUserCredit(
		    KandyUserCreditResponseListener listener) {
    	KandyCore.getInstance().getModules().getBillingModule().getUserCredit(listener);
    }
}
