package com.ixroto.kandy.access;

import com.ixroto.kandy.api.access.IKandyAccess;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.registration.RegistrationManager;

/**
 * Singleton facade over the core access module. Every method looks the module up again through
 * KandyCore instead of keeping a reference to it.
 */
public class KandyAccess implements IKandyAccess{

    private static final String TAG = KandyAccess.class.getSimpleName();

    private static KandyAccess instance=null;
    
    private KandyAccess() {
    	KandyLog.d(TAG, "initialize " + TAG);
	}
    
    /**
     * Creates the single instance lazily. The method is synchronized so that concurrent first
     * callers cannot each build their own instance.
     */
    public synchronized static KandyAccess getInstance(){
        if(instance == null){
        	instance = new KandyAccess();
        }
        return instance;
    }

    /**
     * Get current connection state
     *
     * @return the current connection status
     */
    @Override
    public KandyConnectionState getConnectionState() {
    	KandyConnectionState connectionState = KandyConnectionState.DISCONNECTED;
        // When no RegistrationManager exists, the core is never queried and the reported state is
        // DISCONNECTED.
        if(RegistrationManager.getExistingInstance()!=null){
        	connectionState = KandyCore.getInstance().getModules().getAccessModule().getConnectionState();
        }
        return connectionState;
    }

    /**
     * Goes to sleep
     */
    @Override
    public void goToSleep(){
		KandyCore.getInstance().getModules().getAccessModule().disconnect();
    }

    /**
     * Login. For more details about Login and success login
     *
     * @param user          User record
     * @param password      Password
     * @return notification will be received in the listener
     * @param loginListener Login listener to get notification about login completion
     */
    @Override
    public void login(final KandyRecord user, final String password, final KandyLoginResponseListener loginListener) {
    	// The full flow: configuration from the Kandy server, then the connect controller's login.
    	// Token login goes through loginWithUserId in the other overload.
    	KandyCore.getInstance().getModules().getAccessModule().reloginWithRecord(user, password, null, loginListener);
    }


    /**
     * Logout.
     *
     * @param logoutListener Logout listener to get notification about logout completion
     * @return notification will be received in the listener
     */
    @Override
    public void logout(final KandyLogoutResponseListener logoutListener) {
    	KandyCore.getInstance().getModules().getAccessModule().logout(logoutListener);
    }

    /**
     * Add Kandy Connect listener.
     *
     * @param listener Kandy Connect notification listener
     */
    @Override
    public void registerNotificationListener(final KandyConnectServiceNotificationListener listener) {
    	KandyCore.getInstance().getModules().getAccessModule().addNotificationListener(listener);
    }

    /**
     * Remove Kandy Connect listener
     *
     * @param listener Kandy Connect notification listener
     */
    @Override
    public void unregisterNotificationListener(final KandyConnectServiceNotificationListener listener) {
    	KandyCore.getInstance().getModules().getAccessModule().removeNotificationListener(listener);
    }
	
	/**
     * Login. For more details about Login and success login
     *
     * @param userAccessToken The token of the user
     * @param loginListener Login listener to get notification about login completion
     * @return notification will be received in the listener
     */
    @Override
    public void login(final String userAccessToken, final KandyLoginResponseListener loginListener){
    	// Same listener type as the password login, but this call goes to a different module
    	// method.
    	KandyCore.getInstance().getModules().getAccessModule().loginWithUserId(userAccessToken, loginListener);
    }
	
}
