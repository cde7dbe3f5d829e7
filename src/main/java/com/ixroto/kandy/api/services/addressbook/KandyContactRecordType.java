package com.ixroto.kandy.api.services.addressbook;

/**
 * This enum specifies the contact record type.
 *
 */
public enum KandyContactRecordType {

    /**
     * The contact number's type is unknown
     */
    UNKNOWN(0),

    /**
     * The contact number's type is mobile
     */
    MOBILE(1),

    /**
     * The contact number's type is work
     */
    WORK(2),

    /**
     * The contact number's type is fax work
     */
    FAX_WORK(3),

    /**
     * The contact number's type is fax home
     */
    FAX_HOME(4),

    /**
     * The contact number's type is other
     */
    OTHER(5),

    /**
     * The contact number's type is callback
     */
    CALLBACK(6),

    /**
     * The contact number's type is car
     */
    CAR(7),

    /**
     * The contact number's type is work mobile
     */
    WORK_MOBILE(8),

    /**
     * The contact number's type is work pager
     */
    WORK_PAGER(9),

    /**
     * The contact number's type is home.
     */
    HOME(10);

    /**
     * Numeric code kept apart from ordinal(). getValue stays 0..10 even if the constants are
     * reordered.
     */
    private int mValue;

    private KandyContactRecordType(int value) {
        mValue = value;
    }

    /**
     * Null or unmatched input gives UNKNOWN. Matching is whole-string and case-insensitive with no
     * trimming: "WORK MOBILE" gives WORK_MOBILE, but "Mobile " gives UNKNOWN. No input string
     * yields CALLBACK.
     */
    public static KandyContactRecordType fromString(String type) {
        KandyContactRecordType result = KandyContactRecordType.UNKNOWN;
        if (type == null) {
            return result;
        }

        // Labels differ from constant names: "fax home" maps to FAX_HOME, but "FAX_HOME" maps to
        // UNKNOWN.
        if ("Work".equalsIgnoreCase(type)) {
            result = KandyContactRecordType.WORK;
        } else if ("Home".equalsIgnoreCase(type)) {
            result = KandyContactRecordType.HOME;
        } else if ("Car".equalsIgnoreCase(type)) {
            result = KandyContactRecordType.CAR;
        } else if ("Mobile".equalsIgnoreCase(type)) {
            result = KandyContactRecordType.MOBILE;
        } else if ("Other".equalsIgnoreCase(type)) {
            result = KandyContactRecordType.OTHER;
        } else if ("Work mobile".equalsIgnoreCase(type)) {
            result = KandyContactRecordType.WORK_MOBILE;

        } else if ("Work pager".equalsIgnoreCase(type)) {
            result = KandyContactRecordType.WORK_PAGER;

        } else if ("Work pager".equalsIgnoreCase(type)) {
            result = KandyContactRecordType.WORK_PAGER;

        } else if ("fax home".equalsIgnoreCase(type)) {
            result = KandyContactRecordType.FAX_HOME;
        } else if ("fax work".equalsIgnoreCase(type)) {
            result = KandyContactRecordType.FAX_WORK;
        }

        return result;
    }

    public int getValue() {
        return mValue;
    }
}
