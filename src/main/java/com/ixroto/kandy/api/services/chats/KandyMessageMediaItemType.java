/*
 * Lower-casing a name gives the content type string; for example, IMAGE gives image.
 */
package com.ixroto.kandy.api.services.chats;

/**
 * Type of the media item a message carries; the lower-case name is the server content type.
 */
public enum KandyMessageMediaItemType {
    TEXT,
    IMAGE,
    VIDEO,
    AUDIO,
    CONTACT,
    FILE,
    LOCATION,
    CUSTOM,
    UNKNOWN
}
