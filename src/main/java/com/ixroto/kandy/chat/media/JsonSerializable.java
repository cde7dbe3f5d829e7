/*
 * Two-way mapping between an object and its server JSON form.
 */
package com.ixroto.kandy.chat.media;

import org.json.JSONObject;

/**
 * Object that is read from and written to the JSON the server exchanges.
 */
public interface JsonSerializable {

    void initFromJson(JSONObject data);

    JSONObject toJson();
}
