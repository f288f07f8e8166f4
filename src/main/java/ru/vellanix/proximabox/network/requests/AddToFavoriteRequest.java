package ru.vellanix.proximabox.network.requests;

import ru.vellanix.proximabox.model.SimpleResponse;
import ru.vellanix.proximabox.network.IServerApi2;
import ru.vellanix.proximabox.providers.FavoritesProvider;

/**
 * Addition goes through FavoritesProvider, which is handed this request's service, so its cached
 * favourites follow the server.
 */
public final class AddToFavoriteRequest
        extends RetrofitSpiceRequest<SimpleResponse, IServerApi2> {

    private final String mId;

    public AddToFavoriteRequest(String id) {
        super(SimpleResponse.class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());
        mId = id;
    }

    @Override
    public SimpleResponse loadDataFromNetwork() throws Exception {
        return FavoritesProvider.getInstance()
                .addToFavorites(getService(), mId);
    }
}
