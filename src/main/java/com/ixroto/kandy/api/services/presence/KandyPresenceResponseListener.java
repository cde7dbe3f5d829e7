/*
 * Declares the success callback of a presence lookup, which splits the records asked about into
 * the presences found and an absentee list of records that have none.
 */
package com.ixroto.kandy.api.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * Receives the presences found and the records whose presence is unavailable.
 */
public interface KandyPresenceResponseListener extends KandyBaseResponseListener {

    public void onRequestSucceed(ArrayList<IKandyPresence> presences, ArrayList<KandyRecord> absenteeList);
}
