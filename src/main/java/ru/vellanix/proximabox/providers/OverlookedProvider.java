/*
 * Caches the server's per-item viewing info by id and applies it to item trees as item progress
 * and action positions. The cache expires after two minutes, is refreshed under the lock on mData,
 * and is handed out as a copy; reset forces the next read to reload. transform is static and uses
 * only the map passed to it.
 */
package ru.vellanix.proximabox.providers;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.ButtonInfo;
import ru.vellanix.proximabox.model.EventInfo;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.OverlookedInfo;
import ru.vellanix.proximabox.model.OverlookedResponse;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.network.IServerApi2;
import ru.vellanix.proximabox.utility.Utility;

public enum OverlookedProvider {

    INSTANCE;

    private static final String TAG = OverlookedProvider.class.getSimpleName();
    private static final long EXPIRATION_TIME_MS = TimeUnit.MINUTES.toMillis(2);
    /**
     * Maps an item id to its info and is guarded by its own monitor.
     */
    private final Map<String, OverlookedInfo> mData;
    private volatile long mLoadingTimeMs;

    private OverlookedProvider() {
        mData = new HashMap<>();
    }

    public Map<String, OverlookedInfo> getOverlookedInfo(IServerApi2 api) {
        Map<String, OverlookedInfo> info = null;
        synchronized (mData) {
            final long loadingTime = mLoadingTimeMs;
            final boolean needLoad = ((SystemClock.elapsedRealtime() - loadingTime > EXPIRATION_TIME_MS) || (loadingTime == 0));
            if (needLoad) {
                try {
                    final Map<String, String> query = RequestDataManager.getUnmodifiableCommonQueryMap();
                    OverlookedResponse response = api.overlookedInfo(query).execute().body();
                    OverlookedInfo[] data = response.getData();
                    // The entries are built in a separate map, so a failure while reading the
                    // response leaves the old cache and its time stamp untouched. When ids are
                    // duplicated, the later entry wins.
                    final Map<String, OverlookedInfo> loaded = new HashMap<>();
                    for (OverlookedInfo overlookedInfo : data) {
                        loaded.put(overlookedInfo.getId(), overlookedInfo);
                    }
                    mLoadingTimeMs = SystemClock.elapsedRealtime();
                    mData.clear();
                    mData.putAll(loaded);
                    // A copy is returned, so callers can neither mutate the cache nor see later
                    // refreshes.
                    info = new HashMap<>(mData);
                } catch (Throwable e) {
                    // errors are ignored, null is returned
                }
            }
            else {
                info = new HashMap<>(mData);
            }
        }
        return info;
    }

    public static void transform(final Item data, Map<String, OverlookedInfo> overlooked) {
        if(data == null || overlooked == null) {
            return;
        }

        OverlookedInfo overlookedInfo = null;
        // TV items never get progress, and no item info is passed on to their actions.
        if(data.getType() != Item.Type.ITEM_TV) {
            overlookedInfo = overlooked.get(data.getId());
        }
        if(overlookedInfo != null) {
            data.setProgress(overlookedInfo.getProgress());
        }

        // Actions and buttons of the current item are handled the same way; the Action overload
        // below does the work.
        EventInfo[] events = data.getActions();
        for(EventInfo event : events) {
            Action action = event.getAction();
            transform(action, overlooked, overlookedInfo);
        }

        ButtonInfo[] buttons = data.getButtons();
        for(ButtonInfo button : buttons) {
            Action action = button.getAction();
            transform(action, overlooked, overlookedInfo);
        }

        Item[] subItems = data.getItems();
        for(final Item subItem : subItems) {
            transform(subItem, overlooked);
        }
    }

    /**
     * Sets the action's position from the info for the id in its parameters. When that id matches
     * the enclosing item's info, that info is reused; otherwise, including when the item had none,
     * the map is consulted. Null actions, missing parameters and TV-type parameters are skipped,
     * and no match leaves the position unchanged.
     */
    private static void transform(Action action, Map<String, OverlookedInfo> overlooked, OverlookedInfo overlookedInfo) {
        final Parameters parameters = action == null ? null : action.getParams();
        if(parameters != null && parameters.getType() != Item.Type.ITEM_TV) {
            final boolean updateRequired = overlookedInfo == null || !Utility.equalsObjects(overlookedInfo.getId(), parameters.getId());
            final OverlookedInfo targetInfo = updateRequired ? overlooked.get(parameters.getId()) : overlookedInfo;
            if (targetInfo != null) {
                parameters.setPosition(targetInfo.getPosition());
            }
        }
    }

    public void reset() {
        // Only the stamp is cleared; the entries stay in memory, but the next read fetches again
        // and returns null if that fetch fails.
        mLoadingTimeMs = 0;
    }

    public static OverlookedProvider getInstance() {
        return INSTANCE;
    }
}
