/*
 * List form of KandyGroupResponseListener, used by getMyGroups; failure comes through the
 * inherited onRequestFailed.
 */
package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.List;

/**
 * Receives the list of groups a request returned, or the failure.
 */
public interface KandyGroupsResponseListener extends KandyBaseResponseListener {

    public void onRequestSucceded(List<KandyGroup> groups);
}
