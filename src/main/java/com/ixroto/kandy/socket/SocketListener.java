/*
 * Callbacks for the socket lifecycle and for incoming event batches; SocketManager implements them
 * for its WebSocketClient and passes each one on to its own registered listeners.
 */
package com.ixroto.kandy.socket;

import com.ixroto.kandy.api.services.chats.IKandyEvent;

import java.util.ArrayList;

public interface SocketListener
{

    public void onSocketConnected();

    public void onSocketDisconnected(int code, String reason, boolean remote);

    public void onSocketFailedWithError(Exception error);

    public void onMessagesReceived(ArrayList<IKandyEvent> events);

}
