/*
 * Fetches authentication data with the shared auth query map. When the server answers with status
 * 200, it clears the cached server time, favorites and overlooked state and invalidates the
 * billing cache. The work is done in the static getAuthData, which GetDataRequest also calls to
 * re-authorize.
 */
package ru.vellanix.proximabox.network.requests;

import java.io.IOException;

import ru.vellanix.proximabox.ProximaApplication;
import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.AuthResponse;
import ru.vellanix.proximabox.network.IServerApi2;
import ru.vellanix.proximabox.providers.FavoritesProvider;
import ru.vellanix.proximabox.providers.OverlookedProvider;
import ru.vellanix.proximabox.providers.ServerTimeProvider;
import ru.vellanix.proximabox.providers.appcomponts.Components;

public final class GetAuthRequest extends RetrofitSpiceRequest<AuthResponse, IServerApi2> {

    public GetAuthRequest() {
        super(AuthResponse.class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());
    }

    @Override
    public AuthResponse loadDataFromNetwork() throws Exception {
        return getAuthData(getService());
    }

    /**
     * Package-private and static, so another request can re-authorize with its own service. Any
     * status other than 200 returns the response untouched and leaves every cache as it was.
     */
    static AuthResponse getAuthData(IServerApi2 service) throws IOException {
        final AuthResponse response = execute(service.getAuthData(RequestDataManager.createAuthQueryMap()));
        if (response.getStatus() == 200) {
            ServerTimeProvider.getInstance().reset();
            FavoritesProvider.getInstance().reset();
            OverlookedProvider.getInstance().reset();
            //noinspection ConstantConditions
            Components.appComponents(ProximaApplication.getInstance()).billingProvider().invalidateCache();
        }

        return response;
    }
}
