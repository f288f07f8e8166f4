package ru.vellanix.proximabox.network.requests;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.listener.RequestListener;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.MediaTrack;
import ru.vellanix.proximabox.model.Parameters;

/**
 * Starts requests whose classes stay inside this package.
 */
public final class DataRequestHelper {

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private DataRequestHelper() {
        throw new UnsupportedOperationException(
                "This is a utility class and cannot be instantiated");
    }

    /**
     * Asks for the item that holds the remote-control server address.
     */
    public static void getWsAddress(SpiceManager spiceManager, RequestListener<Item> listener) {
        spiceManager.execute(new WebSocketAddressRequest(), listener);
    }

    /**
     * Resolves the play parameters into a track, loading an external source when they name one.
     */
    public static void getMediaTrack(SpiceManager spiceManager, RequestListener<MediaTrack> listener,
                                     Parameters parameters) {
        spiceManager.execute(new GetMediaTrackRequest(parameters), listener);
    }
}
