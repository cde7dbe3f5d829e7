/*
 * Single entry point for a batch of parsed events, with the listener that should hear the outcome;
 * onResult forwards to it unchanged.
 */
package com.ixroto.kandy.chat.media;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.ArrayList;

/**
 * Receiver of the events parsed from the websocket, a push or a pull.
 */
public interface Callback {

    /**
     * Implementations receive the whole batch in one call, together with the response listener of
     * the request that produced it.
     */
    void handleEvents(ArrayList<IKandyEvent> events, KandyResponseListener listener);

    /** Same as {@link #handleEvents}. */
    default void onResult(ArrayList<IKandyEvent> events, KandyResponseListener listener) {
        handleEvents(events, listener);
    }
}
