/*
 * Maps MIME type strings to chat media item types, and to file extensions through the platform's
 * MimeTypeMap.
 */
package com.ixroto.kandy.chat.transfer;

import android.webkit.MimeTypeMap;

import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;

/**
 * This class used to help get information about mime type
 * 
 */
public class MimeTypes {

    public static final KandyMessageMediaItemType toMediaItemType(String mimeString) 
    {
        KandyMessageMediaItemType result;

        // Prefixes are tested in order and the first match wins. So "text/plain; charset=utf-8" is
        // TEXT, "text/x-vcard" is CONTACT through the contains check, and a vCard type under
        // "application/" is FILE because that prefix is tested first. Matching is case-sensitive,
        // so "Image/png" is UNKNOWN, as are null and anything unmatched such as "text/html".
        if(mimeString == null) 
        {
            result = KandyMessageMediaItemType.UNKNOWN;
        } else
        {
            if (mimeString.startsWith("location")) 
            {
                result = KandyMessageMediaItemType.LOCATION;
            } else if (mimeString.startsWith("image")) 
            {
                result = KandyMessageMediaItemType.IMAGE;
            } else if (mimeString.startsWith("video")) 
            {
                result = KandyMessageMediaItemType.VIDEO;
            } else if (mimeString.startsWith("audio")) 
            {
                result = KandyMessageMediaItemType.AUDIO;
            } else if (mimeString.startsWith("text/plain")) 
            {
                result = KandyMessageMediaItemType.TEXT;
            } else if (mimeString.startsWith("application")) 
            {
                result = KandyMessageMediaItemType.FILE;
            } else if (mimeString.contains("vcard"))
            {
                result = KandyMessageMediaItemType.CONTACT;
            } else // otherwise:
            {    
                result = KandyMessageMediaItemType.UNKNOWN;
            }
        }
        return result;
    }
    
    /**
     * Returns mime type string in file extension format
     * @param mimeType file mime type
     * @return file extension without the dot, e.g. "jpg"
     */
    public static final String mimeToExtension(String mimeType) 
    {
        String ext;
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Returns null when the platform knows no extension for the type.
        ext = mime.getExtensionFromMimeType(mimeType);
        
        return ext;
    } 
}
