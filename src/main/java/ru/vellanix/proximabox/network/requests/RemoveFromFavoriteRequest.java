/*
 * Removes one item from favorites by passing this request's service and the item id to
 * FavoritesProvider. The provider's result is returned unchanged, with no status check in this
 * class.
 */
package ru.vellanix.proximabox.network.requests;

import ru.vellanix.proximabox.model.SimpleResponse;
import ru.vellanix.proximabox.network.IServerApi2;
import ru.vellanix.proximabox.providers.FavoritesProvider;

public final class RemoveFromFavoriteRequest
        extends RetrofitSpiceRequest<SimpleResponse, IServerApi2> {

    private final String mId;

    public RemoveFromFavoriteRequest(String id) {
        super(SimpleResponse.class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());
        mId = id;
    }

    @Override
    public SimpleResponse loadDataFromNetwork() throws Exception {
        return FavoritesProvider.getInstance()
                .removeFromFavorites(getService(), mId);
    }
}
