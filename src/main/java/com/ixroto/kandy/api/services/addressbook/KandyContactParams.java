package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.chat.media.KandyContact;

/**
 * Contact to add to the personal address book: set its display name, numbers, emails and data,
 * then toJson gives the request body {"contact":{...}}.
 */
public class KandyContactParams extends KandyContact {
}
