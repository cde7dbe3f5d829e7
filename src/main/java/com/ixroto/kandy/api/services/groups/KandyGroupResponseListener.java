/*
 * Used by most group service calls; success passes the resulting KandyGroup.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Receives the group a request returned, or the failure.
 */
public interface KandyGroupResponseListener extends KandyBaseResponseListener {

    public void onRequestSucceded(KandyGroup group);
}
