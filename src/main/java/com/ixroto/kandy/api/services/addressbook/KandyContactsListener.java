/*
 * List result callback for contact queries: success passes the contacts as IKandyContact, and
 * failure passes the inherited response code and message.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.List;

/**
 * Receives the contacts a request returned.
 */
public interface KandyContactsListener extends KandyBaseResponseListener {

    public void onRequestSucceded(List<IKandyContact> contacts);
}
