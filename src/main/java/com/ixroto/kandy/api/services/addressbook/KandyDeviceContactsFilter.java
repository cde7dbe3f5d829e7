/*
 * Restricts a device contacts query to all contacts, or to those with a phone number, marked
 * favorite, or with an email.
 */
package com.ixroto.kandy.api.services.addressbook;

/**
 * Filters of the device contacts query.
 */
public enum KandyDeviceContactsFilter {
    ALL,
    HAS_PHONE_NUMBER,
    IS_FAVORITE,
    HAS_EMAIL_ADDRESS
}
