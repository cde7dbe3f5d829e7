/*
 * Plain holder of one address book entry that is built empty and then filled through its setters.
 * Each setter overwrites one field with no check or conversion. Until a field is set, text fields
 * are null, entryId is 0 and friend is false.
 */
package com.ixroto.mobile.impl.services.addressbook;

import com.ixroto.mobile.api.services.addressbook.ContactInterface;

/**
 * One address book or directory entry, filled by AddressBookWrapper from the server's entry
 * fields (entryId, nickname, primaryContact, firstName, lastName, friendStatus, photoUrl,
 * emailAddress, homePhone, mobilePhone, businessPhone as work phone, fax, pager).
 */
public class Contact implements ContactInterface {

    /**
     * Server entry id; 0 is also the value of a contact whose id was never set, so 0 alone does
     * not tell the two apart.
     */
    private int entryId;

    private String nickName;

    private String primaryContact;

    private String firstName;

    private String lastName;

    /**
     * Boolean form of the entry's friendStatus, set by whatever fills the contact; it stays false
     * if never set.
     */
    private boolean friend;

    private String photoUrl;

    private String emailAddress;

    private String homePhone;

    private String mobilePhone;

    private String workPhone;

    private String fax;

    private String pager;

    /**
     * Takes no arguments because the fields arrive one at a time through the setters rather than
     * all at once.
     */
    public Contact() {
    }

    public void setEntryId(int entryId) {
        this.entryId = entryId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPrimaryContact(String primaryContact) {
        this.primaryContact = primaryContact;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setPager(String pager) {
        this.pager = pager;
    }
}
