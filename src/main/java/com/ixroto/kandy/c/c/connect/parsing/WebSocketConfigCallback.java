/*
 * Declares the callback that receives the client settings parsed from the web socket push
 * configuration.
 */
package com.ixroto.kandy.c.c.connect.parsing;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.config.model.ClientSettings;

/**
 * Listener of the web socket (push_configuration) settings.
 */
public interface WebSocketConfigCallback extends KandyBaseResponseListener {

    void onWebSocketConfigurationReceived(ClientSettings settings);
}
