/*
 * Loads one Item from the server, picking the favorites, overlooked or general items endpoint from
 * the request id. RequestUtility turns each response into either data or an exception. On an
 * access-denied error it re-authorizes through GetAuthRequest.getAuthData and repeats the same
 * call once. Each successful load then passes through onItemLoaded, which updates the server time
 * and marks favorites and overlooked state on the returned data before it reaches the caller.
 */
package ru.vellanix.proximabox.network.requests;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.response.ItemResponse;
import ru.vellanix.proximabox.network.IServerApi2;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.network.exceptions.AccessDeniedException;
import ru.vellanix.proximabox.providers.FavoritesProvider;
import ru.vellanix.proximabox.providers.OverlookedProvider;
import ru.vellanix.proximabox.providers.ServerTimeProvider;
import ru.vellanix.proximabox.utility.Common;

public final class GetDataRequest extends RetrofitSpiceRequest<Item, IServerApi2> {

    /**
     * Holds the id, context and field, action and button selectors that decide which endpoint is
     * called and with which arguments.
     */
    private final ItemRequest mItemRequest;
    /**
     * Null when no extras were given. Otherwise it is a map from Common.nonNullsHashMap that
     * loadDataFromNetwork later writes the common query into, so it must accept puts.
     */
    private final Map<String, String> mExtraParameters;

    public GetDataRequest(ItemRequest item) {
        this(item, null);
    }

    public GetDataRequest(ItemRequest item, Map<String, String> extraParameters) {
        super(Item.class, IServerApi2.class);
        setRetryPolicy(new AppRetryPolicy());

        mItemRequest = item;
        mExtraParameters = extraParameters == null ? null : Common.nonNullsHashMap(extraParameters);
    }

    @Override
    public Item loadDataFromNetwork() throws Exception {
        final Map<String, String> queryMap;
        // Without extras, the shared common map is passed as is. With extras, the common entries
        // are added on top, so a key present in both keeps the common value: an extra "lang" is
        // replaced by a common "lang".
        if (mExtraParameters == null) {
            queryMap = RequestDataManager.getUnmodifiableCommonQueryMap();
        } else {
            queryMap = mExtraParameters;
            queryMap.putAll(RequestDataManager.getUnmodifiableCommonQueryMap());
        }

        ItemResponse response = loadDataFromNetwork(queryMap);
        Exception e = RequestUtility.getExceptionIfExist(response);
        if (e == null) {
            onItemLoaded(response.getData());
            return response.getData();
        }

        // on access denial, re-authorize and try once more
        if (e instanceof AccessDeniedException &&
                GetAuthRequest.getAuthData(getService()).getStatus() == 200) {
            // The same queryMap is reused, so the retry sends identical parameters after
            // re-authorization.
            response = loadDataFromNetwork(queryMap);
            e = RequestUtility.getExceptionIfExist(response);
            if (e == null) {
                onItemLoaded(response.getData());
                return response.getData();
            }
        }
        // Reached when the first error was not an access denial, when re-auth did not return 200,
        // or when the retry also failed. In the last case the retry's exception is the one thrown.
        throw e;
    }

    private ItemResponse loadDataFromNetwork(Map<String, String> queryMap) throws IOException {
        String id = mItemRequest.getId();
        String context = mItemRequest.getContext();
        String itemFields = mItemRequest.getItemFields();
        String itemActions = mItemRequest.getItemActions();
        String itemButtons = mItemRequest.getItemButtons();

        // equalsIgnoreCase returns false for a null id, so a request without an id falls through
        // to the general items endpoint. "Favorites" and "FAVORITES" both match here.
        if ("favorites".equalsIgnoreCase(id)) {
            return execute(getService()
                    .favoriteItems(context, itemFields, itemActions, itemButtons, queryMap));
        } else if ("overlooked".equalsIgnoreCase(id)) {
            return execute(getService()
                    .overlookedItems(context, itemFields, itemActions, itemButtons, queryMap));
        } else {
            // Only the general endpoint takes the container-level selectors and the order, left
            // and right values. The boxed values may be null.
            String fields = mItemRequest.getFields();
            String actions = mItemRequest.getActions();
            String buttons = mItemRequest.getButtons();
            Long order = mItemRequest.getItemOrder();
            Integer left = mItemRequest.getItemLeft();
            Integer right = mItemRequest.getItemRight();
            return execute(getService()
                    .items(id, context, fields, itemFields, actions, itemActions, buttons,
                            itemButtons, order, left, right, queryMap));
        }
    }

    private void onItemLoaded(Item data) {
        final IServerApi2 service = getService();

        ServerTimeProvider.getInstance().setTime(service);

        // The favorites list from this response is stored, blocking, before getFavorites runs, so
        // the list read next reflects this response.
        if ("favorites".equalsIgnoreCase(data.getId())) {
            FavoritesProvider.getInstance().setFavoritesBlocking(data);
        }

        final String[] favorites = FavoritesProvider.getInstance()
                .getFavorites(service);
        // A null favorites array is passed on as a null list rather than an empty one.
        FavoritesProvider.transform(data, favorites == null ? null : Arrays.asList(favorites));

        final OverlookedProvider op = OverlookedProvider.getInstance();
        OverlookedProvider.transform(data, op.getOverlookedInfo(service));
    }
}
