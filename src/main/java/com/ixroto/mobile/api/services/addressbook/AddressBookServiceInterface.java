/*
 * Address book service. retrieve and searchDirectory hand their results to the listener set
 * through setAddressBookApplicationListener instead of returning them. Both may throw
 * MobileException.
 */
package com.ixroto.mobile.api.services.addressbook;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * Reads the user's personal address book and searches the directory. Results arrive through the
 * AddressBookApplicationListener, which must be set first.
 */
public interface AddressBookServiceInterface {

	void retrieve() throws MobileException;

	void searchDirectory(String criteria, Constants.AddressBookSearchType searchType) throws MobileException;

	void setAddressBookApplicationListener(AddressBookApplicationListener addressBookApplicationListener);
}
