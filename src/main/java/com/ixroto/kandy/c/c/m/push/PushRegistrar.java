package com.ixroto.kandy.c.c.m.push;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.chat.media.Callback;

/**
 * Class type used to handle the registration of Push Services
 *
 */
public interface PushRegistrar {

    /**
     * Registers for push notifications.
     * 
     * @param context - the context to use for the registration
     * @param intent - the intent to use for the registration
     * @param listener - notification of whether the registration was successful
     */
    void register(Context context, Intent intent, KandyResponseListener listener);

    /**
     * Unregisters the device from push notifications
     * 
     * @param listener - notification of whether the unregistration was successful
     */
    void unregister(KandyResponseListener listener);

    /**
     * Sets the push handler callback
     * 
     * @param handler - the callback to use
     */
    void setPushHandler(final Callback handler);

    /**
     * Request a push token
     *
     * @param senderId
     *            The sender ID to be used for the push notifications.
     * @param listener
     *            - notification of whether the receiving of the push token was successful
     */
    void requestPushToken(String senderId, KandyResponseListener listener);
}
