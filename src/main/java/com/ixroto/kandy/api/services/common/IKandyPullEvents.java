/*
 * One request whose listener reports only success or failure; the pulled events themselves go to
 * other listeners.
 */
package com.ixroto.kandy.api.services.common;

/**
 * Pulls the pending events from the server and dispatches them to the registered listeners.
 */
public interface IKandyPullEvents {

    public void pullEvents(KandyResponseListener responseListener);
}
