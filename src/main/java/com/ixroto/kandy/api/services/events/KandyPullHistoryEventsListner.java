/*
 * Success carries only the hasMore flag, because the events themselves reach other listeners;
 * failure uses the inherited callback.
 */
package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Told when the history events were dispatched; hasMore tells whether more remain on the server.
 */
public interface KandyPullHistoryEventsListner extends KandyBaseResponseListener {

    public void onResponseSucceded(boolean hasMore);
}
