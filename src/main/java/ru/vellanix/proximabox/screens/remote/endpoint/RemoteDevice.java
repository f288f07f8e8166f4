/*
 * A remote device as the endpoint tracks it: an id that also serves as the message recipient, a
 * string stored as platform, and a local active flag that SocketEndpoint updates. Each send method
 * builds nested maps with SocketEndpoint.json and passes them to the shared endpoint, which adds
 * the "to" field and queues them on its executor. Only delete is addressed to "server" instead of
 * to the device itself.
 */
package ru.vellanix.proximabox.screens.remote.endpoint;

import java.util.Map;

import ru.vellanix.proximabox.model.Image;

/**
 * Remote control device reachable through the socket endpoint
 */
public class RemoteDevice {

    private final String mId;
    private final String mPlatform;
    /**
     * Local flag only; SocketEndpoint sets it from ping replies and online or offline events, and
     * nothing here sends it.
     */
    private boolean mActive;
    private final SocketEndpoint mEndpoint;

    public RemoteDevice(final String id,
                        final String platform,
                        final SocketEndpoint endpoint) {
        mId = id;
        mPlatform = platform;
        mEndpoint = endpoint;
    }

    public void setActive(final boolean active) {
        mActive = active;
    }

    public boolean isActive() {
        return mActive;
    }

    public void sendEvent(final String event) {
        final Map<String, Object> data = SocketEndpoint.json("event", event);
        send(data);
    }

    /**
     * Produces {event: "watch", data: {id, title, image, allow_seek, allow_pause}}; title and
     * image are left out when null, while both allow flags are always present.
     */
    public void sendWatch(final String assetId,
                          final String title,
                          final Image image,
                          final boolean canSeek,
                          final boolean canPause) {
        final Map<String, Object> data = SocketEndpoint.json("id", assetId);

        if (title != null) {
            data.put("title", title);
        }

        if (image != null) {
            data.put("image", image);
        }

        data.put("allow_seek", canSeek);

        data.put("allow_pause", canPause);

        final Map<String, Object> container = SocketEndpoint.json(
                "event", "watch",
                "data", data);

        send(container);
    }

    /**
     * The take_res payload carries the id, context and position exactly as given, nulls included.
     */
    public void sendTakeResponse(final String assetId,
                                 final String context,
                                 final long positionMs) {
        final Map<String, Object> data = SocketEndpoint.json(
                "id", assetId,
                "context", context,
                "pos", positionMs);

        final Map<String, Object> container = SocketEndpoint.json(
                "event", "take_res",
                "data", data);

        send(container);
    }

    /**
     * Asks the server to delete this device by id; the endpoint's device map is not changed here.
     */
    public void delete() {
        final Map<String,Object> data = SocketEndpoint.json(
                "event", "del",
                "id", mId);
        mEndpoint.send(data, "server");
    }

    public void send(final Map<String,Object> data) {
        mEndpoint.send(data, mId);
    }

    public String getId() {
        return mId;
    }

    public String getPlatform() {
        return mPlatform;
    }

    @Override
    public String toString() {
        return "{id='" + mId + "\', active='" + isActive() + "\'}";
    }
}
