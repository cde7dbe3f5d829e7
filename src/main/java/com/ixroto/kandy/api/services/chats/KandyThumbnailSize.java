/*
 * MEDIUM is the only constant, so the parameter sent is always the string MEDIUM.
 */
package com.ixroto.kandy.api.services.chats;

/**
 * Size of a thumbnail requested from the server; toString() is sent as thumbnail_size.
 */
public enum KandyThumbnailSize {
    MEDIUM
}
