/*
 * A mutable holder for an email address and its KandyContactRecordType, optionally tied to a
 * KandyRecord that is handed to the parent record. Setters can change both fields after
 * construction. toString renders the pair for display.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * This class specifies an email contact record.
 *
 */
public class KandyEmailContactRecord extends KandyContactRecord {

    private String mAddress;
    private KandyContactRecordType mType;


    /**
     * No record is passed here, so the parent's no-argument constructor runs implicitly.
     */
    public KandyEmailContactRecord(String address, KandyContactRecordType type) {
        mAddress = address;
        mType = type;
    }

    /**
     * Create instance of KandyEmailContactRecord
     *
     * @param address
     * @param type
     * @param record
     */
    public KandyEmailContactRecord(String address, KandyContactRecordType type, KandyRecord record) {
        super(record);
        mAddress = address;
        mType = type;
    }

    public String getAddress() {
        return mAddress;
    }

    public KandyContactRecordType getType() {
        return mType;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public void setType(KandyContactRecordType type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        // For example, address "addr" with type WORK gives "addr [WORK]". A null field prints as
        // "null".
        return mAddress + " [" + mType + "]";
    }


}
