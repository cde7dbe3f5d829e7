package com.ixroto.kandy.api.access;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * This interface specifies the remote communication function.<BR>
 * It allows the SDK to login, logout, get the connection state and
 * receive events from the remote server.
 *
 */
public interface IKandyAccess {

    /**
     * The function allows the user login with Kandy account or external account (if the account exists on
     * the server). If the loginInputData's <code>Domain</code> is <b>null</b>, by default it takes the login
     * info from the logged in domain.<BR>
     *
     * @param loginInputData Input login information {@link KandyRecord#setDomain(String) Domain}<br>
     *					It should be set to <b>null</b> to take the logged in domain. <br>
     * @param password       Password for the Kandy account
     * @param listener       Response listener from the server
     */
    public void login(KandyRecord loginInputData, String password, KandyLoginResponseListener listener);

    /**
     * The function allows the user login with a <code>KANDY TOKEN</code>.<BR>
     *
     * @param kandyToken Token from the server
     * @param listener   Response listener from the server
     */
    public void login(String kandyToken, KandyLoginResponseListener listener);


    /**
     * Logout from the Kandy account
     *
     * @param listener Response listener from the server
     */
    void logout(KandyLogoutResponseListener listener);

    /**
     * Observe the remote event from the server
     *
     * @param listener Event listener from the server
     */
    public void registerNotificationListener(KandyConnectServiceNotificationListener listener);

    /**
     * Remove the event handler
     *
     * @param listener Event listener to remove
     */
    void unregisterNotificationListener(KandyConnectServiceNotificationListener listener);

    /**
     * Get current connection state
     *
     * @return Connection state {@link KandyConnectionState}
     */
    public KandyConnectionState getConnectionState();

    /**
     * Use to force to go to sleep instead of letting SDK check the network state.
     */
    public void goToSleep();

}
