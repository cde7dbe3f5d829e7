/*
 * Base of KandyUploadProgressListener, which adds progress updates to it.
 */
package com.ixroto.kandy.api.services.common;

/**
 * Listener of a request whose success carries no data.
 */
public interface KandyResponseListener extends KandyBaseResponseListener {

    void onRequestSucceded();
}
