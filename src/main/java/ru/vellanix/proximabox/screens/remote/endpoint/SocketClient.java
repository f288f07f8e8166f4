/*
 * Transport contract: connect to a URL, send string data, report connection state, and deliver
 * events to its listener.
 */
package ru.vellanix.proximabox.screens.remote.endpoint;

public interface SocketClient {
    void setOnSocketEventListener(OnSocketEventListener onSocketEventListener);

    void connect(String url);

    void send(String data);

    boolean isConnected();

    void disconnect();
}
