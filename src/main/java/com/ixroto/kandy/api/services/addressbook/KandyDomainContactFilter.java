/*
 * Chosen once per search; each constant names one field, except ALL.
 */
package com.ixroto.kandy.api.services.addressbook;

/**
 * Field a domain directory search matches: any, phone number, first and last name, or user id.
 */
public enum KandyDomainContactFilter {
    ALL,
    PHONE,
    FIRST_AND_LAST_NAME,
    USER_ID
}
