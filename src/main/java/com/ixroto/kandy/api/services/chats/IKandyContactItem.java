/*
 * Adds to a file item the two values a contact card shows: the display name and the image as a
 * Bitmap.
 */
package com.ixroto.kandy.api.services.chats;

import android.graphics.Bitmap;

/**
 * Contact card (vCard file) with the contact's display name and image.
 */
public interface IKandyContactItem extends IKandyFileItem {

    public String getContactDisplayName();
    public Bitmap getContactImage();
}
