/*
 * Single-contact result callback: success passes one IKandyContact, and failure passes the
 * inherited code and message.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Receives the contact a request returned.
 */
public interface KandyContactListener extends KandyBaseResponseListener {

    public void onRequestSucceded(IKandyContact contact);
}
