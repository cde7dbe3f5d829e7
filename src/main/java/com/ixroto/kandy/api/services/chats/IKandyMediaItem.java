/*
 * Common contract of every message content type. It extends JsonSerializable so each item can be
 * written to JSON, and setAdditionalData is the only setter it exposes.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.chat.media.JsonSerializable;

import org.json.JSONObject;

/**
 * Content of a message: its type, text, MIME type, additional data, size and whether it is
 * transferred as a file.
 */
public interface IKandyMediaItem extends JsonSerializable {

    public KandyMessageMediaItemType getMediaItemType();
    public String getMessage();
    public String getMimeType();
    public JSONObject getAdditionalData();
    public void setAdditionalData(JSONObject additionalData);
    public boolean isTransferable();
    public long getMediaSize();
}
