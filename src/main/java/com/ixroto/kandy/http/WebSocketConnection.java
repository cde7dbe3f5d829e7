/*
 * Sends one JSON message over an open connection.
 */
package com.ixroto.kandy.http;

import org.json.JSONObject;

import java.io.IOException;

/**
 * An open connection messages are sent on as JSON text.
 */
public interface WebSocketConnection {

    void send(JSONObject data) throws IOException;
}
