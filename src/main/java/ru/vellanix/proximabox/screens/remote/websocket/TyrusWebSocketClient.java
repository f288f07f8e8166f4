/*
 * Connects to a WebSocket server through a Tyrus ClientManager and forwards its events to one
 * OnSocketEventListener. connect() closes any open session, waits in connectToServer and then
 * calls the listener's onOpen. Tyrus then delivers decoded RemoteItem messages, errors and closes
 * to the annotated callbacks, which pass them on. mSession holds the current session: connect()
 * and onOpen set it and onClose clears it, while send() and disconnect() act on it under
 * SESSION_LOCK. The reconnect handler lets the listener decide whether Tyrus reconnects after a
 * drop or a failed attempt.
 */
package ru.vellanix.proximabox.screens.remote.websocket;

import java.net.URI;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;

import org.glassfish.tyrus.client.ClientManager;

import ru.vellanix.proximabox.model.RemoteItem;
import ru.vellanix.proximabox.screens.remote.endpoint.OnSocketEventListener;
import ru.vellanix.proximabox.screens.remote.endpoint.SocketClient;

@ClientEndpoint(decoders = JsonDecoder.class)
public class TyrusWebSocketClient implements SocketClient {

    @Deprecated
    private static final String JDK_CLIENT_CONTAINER_CLASSNAME = "org.glassfish.tyrus.container.jdk.client.JdkClientContainer";

    /**
     * Zero-length array used only as a monitor, so send() and disconnect() never run against the
     * session at the same time.
     */
    private final byte[] SESSION_LOCK = new byte[0];
    private final ClientManager mClientManager;

    /**
     * Volatile because Tyrus callbacks can run on other threads; each reader copies it to a local
     * so the null check and the call use the same listener.
     */
    private volatile OnSocketEventListener mListener;
    private volatile Session mSession;

    public TyrusWebSocketClient() {
        mClientManager = ClientManager.createClient();
        // The reconnect handler is asked on every disconnect and failed connect; the shared
        // container setting lets ClientManagers in the same process share one Tyrus container.
        mClientManager.getProperties().put("org.glassfish.tyrus.client.ClientManager.ReconnectHandler", makeReconnectHandler());
        mClientManager.getProperties().put("org.glassfish.tyrus.client.sharedContainer", true);
    }

    @Override
    public void setOnSocketEventListener(final OnSocketEventListener listener) {
        mListener = listener;
    }

    @Override
    public void send(final String message) {
        synchronized (SESSION_LOCK) {
            Session session = mSession;
            // With no open session the message is dropped without an error.
            if (isConnected(session)) {
                session.getAsyncRemote().sendText(message);
            }
        }
    }

    @Override
    public void connect(final String url) {
        // This keeps a repeated connect() from leaving the previous session open.
        disconnect();
        try {
            // connectToServer returns once the handshake is done; a malformed url (URI.create
            // throws) or a failed handshake lands in the catch, where it is printed and onOpen is
            // not called.
            mSession = mClientManager.connectToServer(this, URI.create(url));
            OnSocketEventListener listener = mListener;
            if (listener != null) {
                listener.onOpen();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnect() {
        synchronized (SESSION_LOCK) {
            Session session = mSession;
            if (isConnected(session)) {
                try {
                    session.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isConnected() {
        return isConnected(mSession);
    }

    private boolean isConnected(final Session session) {
        return session != null && session.isOpen();
    }

    @OnOpen
    public void onOpen(final Session session) {
        // Also called when Tyrus reconnects, so the new session replaces the closed one.
        mSession = session;
    }

    @OnClose
    public void onClose(final Session session, final CloseReason closeReason) {
        // Clearing mSession makes isConnected() false before the listener is told. Only the
        // current session is cleared; a late close of an older session leaves it alone.
        if (mSession == session) {
            mSession = null;
        }
        OnSocketEventListener listener = mListener;
        if (listener != null) {
            listener.onClose(closeReason);
        }
    }

    @OnMessage
    public void onMessage(final RemoteItem remoteItem) {
        OnSocketEventListener listener = mListener;
        if (listener != null) {
            listener.onMessage(remoteItem);
        }
    }

    @OnError
    public void onError(Throwable error) {
        OnSocketEventListener listener = mListener;
        if (listener != null) {
            listener.onError(error);
        }
    }

    private ClientManager.ReconnectHandler makeReconnectHandler() {
        return new ClientManager.ReconnectHandler() {
            @Override
            public boolean onDisconnect(CloseReason closeReason) {
                OnSocketEventListener listener = mListener;
                // Returning true asks Tyrus to reconnect; with no listener set it never does.
                return listener != null && listener.onDisconnect(closeReason);
            }

            @Override
            public boolean onConnectFailure(Exception exception) {
                OnSocketEventListener listener = mListener;
                return listener != null && listener.onConnectionFailure(exception);
            }
        };
    }
}
