/*
 * Carries free-form string pairs and a push title, not a file.
 */
package com.ixroto.kandy.api.services.chats;

import java.util.Map;

/**
 * User defined key/value data with the text shown in a push notification.
 */
public interface IKandyCustomItem extends IKandyMediaItem {

    public Map<String, String> getCustomData();
    public String getPushTitle();
}
