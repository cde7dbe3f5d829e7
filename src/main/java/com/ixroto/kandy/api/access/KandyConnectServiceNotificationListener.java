package com.ixroto.kandy.api.access;

import org.json.JSONObject;

/**
 * This interface specifies the remote events listener.
 *
 */
public interface KandyConnectServiceNotificationListener {

    /**
     * Is called when the user login's session is expired
     *
     * @param call_id The URI of a call
     */
    public void onSessionExpired(String call_id);

    /**
     * Is called when the user is not valid
     *
     * @param call_id The URI of a call
     */
    public void onInvalidUser(String call_id);

    /**
     * Is called when the connecting state is changed
     *
     * @param newState The connection state
     */
    public void onConnectionStateChanged(KandyConnectionState newState);

    /**
     * Is called when we receive new configuration parameters from the
     * server
     *
     * @param configuration Contains raw configuration in the form of JSON file
     */
    void onServerConfigurationReceived(JSONObject configuration);

    /**
     * Is called when the socket is connecting
     */
    public void onSocketConnecting();

    /**
     * Is called when the socket is connected
     */
    public void onSocketConnected();

    /**
     * Is called when the socket is disconnected
     */
    public void onSocketDisconnected();

    /**
     * Use invalid certificate. Need accept the certificate.
     *
     * @param crt_subject The certificate subject
     */
    public void onCertificateError(String crt_subject);

    /**
     * Is called when the socket fails with an error.
     *
     * @param nickName The error description
     */
    void onSocketFailedWithError(String nickName);

    /**
     * Is called when the SDK is not supported.
     *
     * @param reason The reason
     */
    void onSDKNotSupported(String reason);
}
