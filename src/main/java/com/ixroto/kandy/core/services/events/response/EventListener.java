/*
 * Single-method callback that receives a batch of parsed events.
 */
package com.ixroto.kandy.core.services.events.response;

import com.ixroto.kandy.api.services.chats.IKandyEvent;

import java.util.ArrayList;

/**
 * Receives the events parsed from a server response.
 */
public interface EventListener {

    public void dispatchEvents(ArrayList<IKandyEvent> events);
}
