/*
 * Callbacks for the two address book operations. A retrieve of the personal book ends in
 * retrieveSucceed or retrieveFailure, and a directory search ends in searchDirectorySucceed or
 * searchDirectoryFailure. Failures carry a MobileError.
 */
package com.ixroto.mobile.api.services.addressbook;

import com.ixroto.mobile.api.utilities.MobileError;

import java.util.List;

/**
 * Receives the results of AddressBookServiceInterface requests, each with a success and a failure
 * callback.
 */
public interface AddressBookApplicationListener {

	void retrieveSucceed(List<ContactInterface> contactList);

	void retrieveFailure(MobileError error);

	/**
	 * @param count the number of entries the directory returned
	 * @param contactList the entries
	 */
	void searchDirectorySucceed(int count, List<ContactInterface> contactList);

	void searchDirectoryFailure(MobileError error);
}
