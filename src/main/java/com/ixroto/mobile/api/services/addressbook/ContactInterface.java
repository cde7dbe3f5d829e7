package com.ixroto.mobile.api.services.addressbook;

/**
 * A contact returned by an address book retrieve or a directory search.
 */
public interface ContactInterface {
}
