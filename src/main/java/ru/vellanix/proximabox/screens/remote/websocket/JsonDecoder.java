package ru.vellanix.proximabox.screens.remote.websocket;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import javax.websocket.DecodeException;
import javax.websocket.Decoder;
import javax.websocket.EndpointConfig;

import ru.vellanix.proximabox.model.RemoteItem;

/**
 * Turns each incoming JSON text frame into a RemoteItem. A frame that is not valid JSON is
 * reported to the endpoint's @OnError as a DecodeException.
 */
public final class JsonDecoder implements Decoder.Text<RemoteItem> {

    private final Gson mGson = new Gson();

    @Override
    public RemoteItem decode(final String s) throws DecodeException {
        try {
            return mGson.fromJson(s, RemoteItem.class);
        } catch (JsonParseException e) {
            throw new DecodeException(s, e.getMessage(), e);
        }
    }

    @Override
    public boolean willDecode(final String s) {
        return s != null;
    }

    @Override
    public void init(final EndpointConfig config) {
    }

    @Override
    public void destroy() {
    }
}
