/*
 * Callbacks a socket client raises on open, incoming message, error, disconnect, connection
 * failure and close; disconnect and failure return a boolean to the caller.
 */
package ru.vellanix.proximabox.screens.remote.endpoint;

import javax.websocket.CloseReason;

import ru.vellanix.proximabox.model.RemoteItem;

public interface OnSocketEventListener {
    void onOpen();
    void onMessage(RemoteItem message);
    void onError(Throwable t);
    boolean onDisconnect(javax.websocket.CloseReason reason);
    boolean onConnectionFailure(Exception ex);
    void onClose(CloseReason reason);
}
