/*
 * Stores one push-handler callback received through PushRegistrar for subclasses to read back; a
 * later call replaces the earlier callback.
 */
package com.ixroto.kandy.listener;

import com.ixroto.kandy.chat.media.Callback;
import com.ixroto.kandy.c.c.m.push.PushRegistrar;

public abstract class ListenerHolder implements PushRegistrar {

    private Callback listener;

    public Callback getListener() {
        return listener;
    }

    @Override
    public void setPushHandler(Callback listener) {
        this.listener = listener;
    }
}
