package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * This class specifies a phone contact record.
 *
 */
public class KandyPhoneContactRecord extends KandyContactRecord {

    private String mNumber;
    private KandyContactRecordType mType;


    /**
     * The parameter is named address but is stored as the number. There is no super(record) call,
     * so the no-argument parent constructor runs.
     */
    public KandyPhoneContactRecord(String address, KandyContactRecordType type) {
        mNumber = address;
        mType = type;
    }

    /**
     * Create instance of KandyPhoneContactRecord
     *
     * @param number the phone number
     * @param type   is the {@link com.ixroto.kandy.api.services.addressbook.KandyContactRecordType type}
     * @param record
     */
    public KandyPhoneContactRecord(String number, KandyContactRecordType type, KandyRecord record) {
        super(record);
        mNumber = number;
        mType = type;
    }

    public String getNumber() {
        return mNumber;
    }

    public KandyContactRecordType getType() {
        return mType;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public void setType(KandyContactRecordType type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        // This prints the enum constant name, e.g. "555 [MOBILE]". A null number or type prints as
        // "null".
        return mNumber + " [" + mType + "]";
    }


}
