/*
 * Extends the image item, so videos also carry size, orientation and location.
 */
package com.ixroto.kandy.api.services.chats;

/**
 * Video file: an image item with a duration in ms.
 */
public interface IKandyVideoItem extends IKandyImageItem {

    public long getDuration();
    public void setDuration(long duration);
}
