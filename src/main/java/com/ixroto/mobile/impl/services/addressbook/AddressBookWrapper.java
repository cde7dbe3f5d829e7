/*
 * Turns a parsed REST response body into a contact list and handles two shapes. The address book
 * shape is addressBookResponse holding addressBookEntries; the directory search shape is directory
 * holding directoryItems and returnedDirectoryCount. The constructor picks the shape, the matching
 * wrap method checks statusCode, and getContactsFromArray builds Contact objects field by field.
 * Callers then read getContacts and getDirectoryCount, where a null list means no usable result.
 */
package com.ixroto.mobile.impl.services.addressbook;

import android.util.Log;

import com.ixroto.mobile.api.services.addressbook.ContactInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All parsing happens in the constructor, and the getters only return what it stored, so nothing
 * changes a wrapper after creation.
 */
public class AddressBookWrapper
{

	private List<ContactInterface> contactList = null;
	private int directoryCount = 0;
	private static final String addressBookResponse = "addressBookResponse";
	private static final String addressBookEntries 	= "addressBookEntries";
	private static final String directory 			= "directory";
	private static final String returnedDirectoryCount 	= "returnedDirectoryCount";
	private static final String directoryItems 	= "directoryItems";
 	private static final String statusCode 		= "statusCode";
	private static final String entryId 			= "entryId";

	private static final String nickname 			= "nickname";
	private static final String primaryContact 		= "primaryContact";
	private static final String firstName 			= "firstName";
	private static final String lastName 			= "lastName";
	private static final String friendStatus 		= "friendStatus";
	private static final String photoUrl 			= "photoUrl";
	private static final String emailAddress 		= "emailAddress";
	private static final String homePhone 			= "homePhone";
	private static final String mobilePhone 		= "mobilePhone";
	private static final String businessPhone 		= "businessPhone";
	private static final String fax 				= "fax";
	private static final String pager 				= "pager";

	public AddressBookWrapper(JSONObject jsonObject)
	{
		
		// addressBookResponse is tried first, and directory only when that key is absent or not an
		// object. If neither is present, the list stays null and the count stays 0.
		JSONObject jsonAddressbook = jsonObject.optJSONObject(addressBookResponse);
		if(jsonAddressbook != null)
		{
			wrapAddressBookResponse(jsonAddressbook);
		}
		else
		{
			JSONObject jsonDirectory = jsonObject.optJSONObject(directory);
			if(jsonDirectory != null)
			{
				wrapDirectoryResponse(jsonDirectory);
			}
		}
		
		
	}
	
	private void getContactsFromArray(JSONArray jsonArray)
	{
		if (jsonArray != null)
		{
			contactList = new ArrayList<ContactInterface>();
			for (int i = 0; i < jsonArray.length(); i++)
			{

				// One non-object element discards the whole list. For example, an array of three
				// entries whose second is a string yields null rather than two contacts.
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject == null)
				{
					contactList = null;
					return;
				}

				// Missing keys become defaults rather than nulls: optString gives an empty string,
				// optInt gives 0 and optBoolean gives false.
				Contact contact = new Contact();
				contact.setEntryId(jsonObject.optInt(entryId));
				contact.setNickName(jsonObject.optString(nickname));
				contact.setPrimaryContact(jsonObject.optString(primaryContact));
				contact.setFirstName(jsonObject.optString(firstName));
				Log.i("firstname : ", jsonObject.optString(firstName));
				contact.setLastName(jsonObject.optString(lastName));
				contact.setFriend(jsonObject.optBoolean(friendStatus));
				contact.setPhotoUrl(jsonObject.optString(photoUrl));
				contact.setEmailAddress(jsonObject.optString(emailAddress));
				contact.setHomePhone(jsonObject.optString(homePhone));
				contact.setMobilePhone(jsonObject.optString(mobilePhone));
				contact.setWorkPhone(jsonObject.optString(businessPhone));
				contact.setFax(jsonObject.optString(fax));
				contact.setPager(jsonObject.optString(pager));

				contactList.add(contact);

			}
		}
	}
	
	private void wrapAddressBookResponse(JSONObject jsonObject)
	{
		
		// A missing statusCode falls back to -1, so only an explicit 0 lets the entries be read.
		int statusCodeAddressbook = jsonObject.optInt(statusCode, -1);
		
		if(statusCodeAddressbook == 0)
		{
			getContactsFromArray(jsonObject.optJSONArray(addressBookEntries));
		}
		
	}
	
	
	private void wrapDirectoryResponse(JSONObject jsonObject)
	{
		int statusCodeAddressbook = jsonObject.optInt(statusCode, -1);
		// Read before the status check, so the count is kept even when statusCode is non-zero and
		// the list stays null.
		directoryCount = jsonObject.optInt(returnedDirectoryCount, 0);
		
		if(statusCodeAddressbook == 0)
		{
			getContactsFromArray(jsonObject.optJSONArray(directoryItems));
		}
		
	}
	
	public List<ContactInterface> getContacts()
	{
		return contactList;
	}
	
	public int getDirectoryCount()
	{
		return directoryCount;
	}
}
