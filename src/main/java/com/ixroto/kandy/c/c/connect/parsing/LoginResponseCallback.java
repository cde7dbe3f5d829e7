/*
 * Extends the login listener with a callback that also receives the parsed login configuration,
 * not only the success signal.
 */
package com.ixroto.kandy.c.c.connect.parsing;

import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.config.model.LoginConfiguration;

/**
 * Listener of a Kandy login request: gets the login configuration the server returned.
 */
public interface LoginResponseCallback extends KandyLoginResponseListener {

    void onConfigurationReceived(LoginConfiguration configuration);
}
