/*
 * Keeps a process-wide cache of favorite item ids and uses a list of ids to rewrite "fav" actions
 * in item trees. The cache is refreshed from the server when it is older than two minutes or was
 * never loaded. setFavoritesBlocking fills it directly, and it is patched locally after successful
 * add or remove calls. Every cache read and write holds the lock on mData, while transform is
 * static and works only on the list it is given.
 */
package ru.vellanix.proximabox.providers;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.ButtonInfo;
import ru.vellanix.proximabox.model.EventInfo;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.model.SimpleResponse;
import ru.vellanix.proximabox.network.IServerApi2;

public enum FavoritesProvider {
    INSTANCE;

    private static final String TAG = FavoritesProvider.class.getSimpleName();
    private static final long EXPIRATION_TIME_MS = TimeUnit.MINUTES.toMillis(2);
    /**
     * Elapsed-realtime stamp of the last load; zero means the cache was never loaded or was reset.
     */
    private volatile long mLoadingTimeMs;
    private final Set<String> mData = new HashSet<>();

    public void setFavoritesBlocking(final Item data) {
        //nonnull
        synchronized (mData) {
            // Stamping the time makes the next getFavorites serve this set instead of fetching
            // again.
            mLoadingTimeMs = SystemClock.elapsedRealtime();
            mData.clear();
            // Only the ids of the item's direct children are stored, not those of deeper levels.
            for(final Item item : data.getItems()) {
                mData.add(item.getId());
            }
        }
    }

    public String[] getFavorites(IServerApi2 api) {
        String[] array = null;
        synchronized (mData) {
            final long loadingTime = mLoadingTimeMs;
            // For example, a load at 10,000 ms checked at 131,000 ms gives 121,000 > 120,000, so
            // the set is fetched again.
            final boolean needLoad = ((SystemClock.elapsedRealtime() - loadingTime > EXPIRATION_TIME_MS) || (loadingTime == 0));
            if (needLoad) {
                // The network call runs while the lock is held, so concurrent callers wait for it
                // instead of fetching twice.
                try {
                    final Map<String, String> query = RequestDataManager.getUnmodifiableCommonQueryMap();
                    String[] ids = api.favoriteIds(query).execute().body().getFavorites();
                    mLoadingTimeMs = SystemClock.elapsedRealtime();
                    mData.clear();
                    Collections.addAll(mData, ids);
                    // A new array is returned, so callers cannot change the cache through it.
                    array = mData.toArray(new String[mData.size()]);
                } catch (Throwable e) {
                    // errors are ignored, null is returned
                }
            }
            else {
                array = mData.toArray(new String[mData.size()]);
            }
        }
        return array;
    }

    public SimpleResponse addToFavorites(IServerApi2 api, String itemId) throws Exception {
        // A stale cache is refreshed first, so the local add below lands on current data.
        getFavorites(api);
        final Map<String, String> query = RequestDataManager.getUnmodifiableCommonQueryMap();
        final SimpleResponse response = api.favoriteAdd(itemId, query).execute().body();
        // The local set changes only when the server reports success; the network call itself runs
        // outside the lock.
        if(response.isOk()) {
            synchronized (mData) {
                mData.add(itemId);
            }
        }
        return response;
    }

    /**
     * Mirrors addToFavorites, removing the id locally after a successful server delete.
     */
    public SimpleResponse removeFromFavorites(IServerApi2 api, String itemId) throws Exception {
        getFavorites(api);
        final Map<String, String> query = RequestDataManager.getUnmodifiableCommonQueryMap();
        final SimpleResponse response = api.favoriteDel(itemId, query).execute().body();
        if(response.isOk()) {
            synchronized (mData) {
                mData.remove(itemId);
            }
        }
        return response;
    }

    /**
     * Walks the item and its sub-items depth first, replacing each "fav" event and button with one
     * whose action is fav_add or fav_del. Entries whose fav action cannot be mapped are dropped,
     * and all other entries keep their order.
     */
    public static void transform(Item item, List<String> favs) {
        if(item == null) {
            return;
        }
        List<EventInfo> events = new ArrayList<>();
        EventInfo[] actions = item.getActions();
        for(EventInfo event : actions) {
            Action action = event.getAction();
            String name = action == null ? null : action.getAction();
            if("fav".equals(name)) {
                Action a;
                if((a = transform(action, favs)) != null) {
                    // transform has already changed the action in place; the builder produces a
                    // new event that carries it.
                    event = event.toBuilder().action(a).build();
                    events.add(event);
                }
            } else {
                events.add(event);
            }
        }
        actions = events.toArray(new EventInfo[events.size()]);
        item.setActions(actions);
        List<ButtonInfo> buttons = new ArrayList<>();
        for(ButtonInfo button : item.getButtons()) {
            final Action action = button.getAction();
            final String name = action == null ? null : action.getAction();
            if("fav".equals(name)) {
                Action a;
                if((a = transform(action, favs)) != null) {
                    button = button.toBuilder().action(a).build();
                    buttons.add(button);
                }
            } else {
                buttons.add(button);
            }
        }
        item.setButtons(buttons.toArray(new ButtonInfo[buttons.size()]));
        Item[] items = item.getItems();
        for(final Item subItem : items) {
            transform(subItem, favs);
        }
    }

    /**
     * Returns null, which drops the entry, when favs is null or the action's id is empty.
     * Otherwise an id already in favs becomes fav_del and any other id becomes fav_add, and the
     * passed action object itself is modified.
     */
    private static Action transform(Action data, List<String> favs) {
        if(favs != null) {
            final Parameters parameters = data.getParams();
            final String id = parameters.getId();
            if(TextUtils.isEmpty(id)) {
                //mapping failed
                return null;
            }
            else {
                final boolean remove = favs.contains(id);
                if (remove) {
                    //unfav
                    data.setAction("fav_del");
                } else {
                    //fav
                    data.setAction("fav_add");
                }
                return data;
            }
        }
        return null;
    }

    public void reset() {
        // Zeroing the stamp makes the next getFavorites fetch from the server; the old ids stay in
        // memory until then.
        mLoadingTimeMs = 0;
    }

    public static FavoritesProvider getInstance() {
        return INSTANCE;
    }
}
