package com.ixroto.kandy.c.c.connect.control;

import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.config.model.ClientConfigurator;

/**
 * Simple interface for controlling the connection to the Kandy cloud
 * 
 */
public interface ConnectServiceController {

    /**
     * Ends the current connection to the Kandy cloud.
     * 
     */
    public void disconnect();

    /**
     * Resumes the last known session.
     * 
     * @param listener
     *            - The {@link KandyResponseListener} to notify on the result of
     *            this operation.
     */
    public void resumeSession(KandyResponseListener listener);

    /**
     * Sets up a connection to the Kandy cloud.
     * 
     * @param userId
     *            - The user ID on the Kandy server.
     * @param listener
     *            - The {@link KandyLoginResponseListener} to notify on the
     *            result of this operation.
     */
    public void loginWithUserId(final String userId, final KandyLoginResponseListener listener);

    /**
     * Sets up a connection to the Kandy cloud using a {@link KandyRecord}
     * 
     * @param record - {@link KandyRecord} device credentials
     * @param listener - The {@link KandyLoginResponseListener} to notify on the
     *            result of this operation.
     */
    public void reloginWithRecord(final KandyRecord record, String password, String sessionId, 
            final KandyLoginResponseListener listener);

    /**
     * Sets up a connection to the Kandy cloud using a {@link KandyRecord}
     * 
     * @param record - {@link KandyRecord} device credentials
     * @param user - The user ID on the Kandy server.
     * @param password - user credentials
     * @param listener - The {@link KandyLoginResponseListener} to notify on the
     *            result of this operation.
     */
    public void login(KandyRecord record, String user, String password, KandyLoginResponseListener listener);

    /**
     * Ends the current connection to the Kandy cloud.
     * 
     * @param listener - The {@link KandyLogoutResponseListener} to notify on the
     *            result of this operation.
     */
    public void logout(KandyLogoutResponseListener listener);
    
    /**
     * Access to the ServiceManager inside this Controller.
     * 
     * @return - the {@link ClientConfigurator}
     */
    ClientConfigurator getServiceManager();
    
    /**
     * Returns the current connection state
     * 
     * @return - the connection state of the service
     */
    KandyConnectionState getConnectionState();
    
    /**
     * Adds a {@link KandyConnectServiceNotificationListener}
     * 
     * @param listener - the {@link KandyConnectServiceNotificationListener} to add
     */
    void addNotificationListener(KandyConnectServiceNotificationListener listener);
    
    /**
     * Removes a {@link KandyConnectServiceNotificationListener}
     * 
     * @param listener - the {@link KandyConnectServiceNotificationListener} to remove
     */
    void removeNotificationListener(KandyConnectServiceNotificationListener listener);
}
