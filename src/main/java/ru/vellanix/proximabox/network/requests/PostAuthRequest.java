/*
 * Posts caller-supplied auth parameters, merged with the standard auth query map, to the given
 * URL. On status 200 it clears the cached server time, favorites and overlooked state and
 * invalidates the billing cache, the same reset GetAuthRequest performs. Any other status returns
 * the response with the caches untouched.
 */
package ru.vellanix.proximabox.network.requests;

import java.util.Map;

import ru.vellanix.proximabox.ProximaApplication;
import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.AuthResponse;
import ru.vellanix.proximabox.network.IServerApi2;
import ru.vellanix.proximabox.providers.FavoritesProvider;
import ru.vellanix.proximabox.providers.OverlookedProvider;
import ru.vellanix.proximabox.providers.ServerTimeProvider;
import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.utility.Common;

public final class PostAuthRequest extends RetrofitSpiceRequest<AuthResponse, IServerApi2> {

    private final String mUrl;
    private final Map<String, String> mAuthParams;

    public PostAuthRequest(String url, Map<String, String> authParams) {
        super(AuthResponse.class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());
        mUrl = url;
        mAuthParams = Common.nonNullsHashMap(authParams);
    }

    @Override
    public AuthResponse loadDataFromNetwork() throws Exception {
        // The auth map is added after the caller's entries, so on a shared key the standard value
        // wins. Because the merge writes into the field, those entries stay in it after the
        // request runs.
        mAuthParams.putAll(RequestDataManager.createAuthQueryMap());
        final AuthResponse response = execute(getService().postAuthData(mUrl, mAuthParams));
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
