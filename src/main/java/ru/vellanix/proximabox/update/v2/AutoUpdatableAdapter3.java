package ru.vellanix.proximabox.update.v2;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;

/**
 * Адаптер, который автоматически обновляет данные, добавленные или изменившиеся во внешнем источнике данных.
 * Наследник обязан корректно реализовать все публичные методы RecyclerView.Adapter.
 */
@SuppressWarnings("unused")
public abstract class AutoUpdatableAdapter3<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private static final String TAG = "AutoUpdatableAdapter3";

    /**
     * Задержка между onRequestFailure и повторной отправкой запроса
     */
    private static final int REQUEST_TIMEOUT_ON_FAILURE_MS = 5000;
    /**
     * Если время жизни элемента меньше этого значения, scheduleUpdate возвращает true
     */
    private static final int BINDING_ANIMATION_TIME_SHIFT_MS = 1500;

    /**
     * Set only while at least one RecyclerView is attached; requests run only then.
     */
    private SpiceManager mSpiceManager;
    /**
     * At most one request per key; an entry means the key is queued or in flight, and it is
     * removed on success, failure, recycle or data reset.
     */
    private final Map<Object, SpiceRequest<Item>> mPendingRequestsMap = new HashMap<>();
    /**
     * Keys whose immediate update was asked for while detached; their next scheduleUpdate queues
     * with zero delay.
     */
    private final Set<Object> mKeysRequiresImmediateUpdate = new HashSet<>();
    /**
     * Teardown runs only when the last attached RecyclerView detaches.
     */
    private int mAttachedRecyclerViewCount = 0;
    private final UpdateScheduler mScheduler = new UpdateScheduler() {

        @Override
        protected void onDelayedEvent(Object key) {
            // Events whose request was removed in the meantime are skipped.
            if (mSpiceManager != null) {
                SpiceRequest<Item> request = mPendingRequestsMap.get(key);
                if (request != null) {
                    log("onDelayedEvent: " + key);
                    // The listener holds the adapter weakly, so a slow request does not keep a
                    // discarded adapter alive.
                    WeakReference<AutoUpdatableAdapter3> weakThis = new WeakReference<>(AutoUpdatableAdapter3.this);
                    mSpiceManager.execute(request, makeRequestListener(key, weakThis));
                }
            }
        }
    };

    public AutoUpdatableAdapter3(boolean hasStableIds) {
        setHasStableIds(hasStableIds);
        // Only a full data set change cancels everything; range notifications leave pending
        // requests alone.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                cancelRequests();
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mAttachedRecyclerViewCount++;
        // The first attached RecyclerView's context supplies the manager, which later ones reuse.
        if (mSpiceManager == null) {
            mSpiceManager = ApiRetrofitSpiceService.getSpiceManager(recyclerView.getContext());
        }
        mScheduler.attach();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mAttachedRecyclerViewCount--;
        if (mAttachedRecyclerViewCount == 0) {
            cancelRequests();
            mSpiceManager = null;
            mScheduler.detach();
        }
    }

    @Override
    public void onViewRecycled(T holder) {
        int position = holder.getAdapterPosition();
        // A holder without a position cannot be mapped to a key, so its request is kept.
        if (position == RecyclerView.NO_POSITION) return;
        if (holder.itemView.getLayoutParams() instanceof RecyclerView.LayoutParams) {
            if (!((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).viewNeedsUpdate()) {
                final Object key = getDataItemKey(position);
                log("onViewRecycled: " + key);
                cancelRequest(key);
            }
        }
    }

    protected SpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    /**
     * Отменяет все ожидающие запросы
     */
    private void cancelRequests() {
        int cancelled = 0;
        for (SpiceRequest<Item> request : mPendingRequestsMap.values()) {
            if (request != null) {
                cancelled++;
                request.cancel();
            }
        }
        log("cancelRequests: " + cancelled);
        // dequeueAll follows so that no queued event fires for a removed key.
        mPendingRequestsMap.clear();
        mScheduler.dequeueAll();
    }

    /**
     * Отменяет запрос (если есть) для ключа
     *
     * @param key ключ
     */
    private void cancelRequest(Object key) {
        // Dequeue first so a delayed send cannot start after the request is cancelled.
        mScheduler.dequeue(key);

        SpiceRequest<Item> request = mPendingRequestsMap.get(key);
        if (request != null) {
            log("cancelRequest: " + key);
            request.cancel();
            mPendingRequestsMap.remove(key);
        }
    }

    /**
     * Запросить немедленное обновление ключа, текущий запрос для этого ключа будет отменён
     *
     * @param key ключ
     */
    protected void scheduleUpdateImmediate(Object key) {
        SpiceRequest<Item> existingRequest = mPendingRequestsMap.get(key);
        // A pending request is replaced only while the item still has lifetime left; an expired
        // one is already due and is kept.
        if (existingRequest == null || getDataItemLifeTimeMs(key) > 0) {
            // без вызова cancelRequest запрос будет выполнен когда придет время
            cancelRequest(key);
            if (mScheduler.isDetached()) {
                // запомним что не обновились
                mKeysRequiresImmediateUpdate.add(key);
            } else {
                // If makeSpiceRequest returns null, nothing is queued and no map entry remains.
                SpiceRequest<Item> request = makeSpiceRequest(key);
                if (request != null) {
                    log("scheduleUpdateImmediate: " + key);
                    mPendingRequestsMap.put(key, request);
                    // запрос отправляется через очередь планировщика
                    mScheduler.queue(key, 0);
                }
            }
        }
    }

    /**
     * Планирует обновление ключа через время жизни элемента плюс задержку
     *
     * @param key       ключ
     * @param delayTime задержка
     * @return true, если время жизни элемента меньше BINDING_ANIMATION_TIME_SHIFT_MS или ключ поставлен на немедленное обновление
     */
    protected boolean scheduleUpdate(Object key, int delayTime) {
        // если запрос уже был отправлен, то return
        SpiceRequest<Item> request = mPendingRequestsMap.get(key);
        long lifeTime = getDataItemLifeTimeMs(key);
        if (request != null) {
            // A pending key is not queued twice; the result still reports whether the item expires
            // within 1500 ms.
            return lifeTime < BINDING_ANIMATION_TIME_SHIFT_MS;
        } else {
            // A lifetime of -1 means the key is never scheduled.
            if (mScheduler.isDetached() || lifeTime == -1) {
                // если передача событий не разрешена, то просто return
                return false;
            }

            request = makeSpiceRequest(key);
            if (request == null) {
                return false;
            }
            // The entry must exist before queuing, otherwise onDelayedEvent finds no request.
            mPendingRequestsMap.put(key, request);

            // The immediate flag is used up once.
            if (mKeysRequiresImmediateUpdate.contains(key)) {
                // ключи, ожидающие немедленного обновления, обновляем без задержки
                mKeysRequiresImmediateUpdate.remove(key);
                log("scheduleUpdate: " + key + " immediate");
                mScheduler.queue(key, 0);
                return true;
            } else {
                // у элемента еще есть время, но обновление нужно запустить
                long shifted = lifeTime + delayTime;
                log("scheduleUpdate: " + key + " on " + shifted);
                mScheduler.queue(key, shifted);
                return lifeTime < BINDING_ANIMATION_TIME_SHIFT_MS;
            }
        }
    }

    private void onRequestFailure(Object key, SpiceException spiceException) {
        log("onRequestFailure: " + key + " " + spiceException.getMessage());
        // Cancellations are not retried; cancelRequest itself produces them.
        if (!(spiceException instanceof RequestCancelledException)) {
            // Clearing the flag makes the retry wait the failure delay rather than zero.
            mKeysRequiresImmediateUpdate.remove(key);
            // Without removing the entry, scheduleUpdate would see a pending request and queue no
            // retry.
            cancelRequest(key);
            // повторяем запрос
            scheduleUpdate(key, REQUEST_TIMEOUT_ON_FAILURE_MS);
        }
    }

    private void onRequestSuccess(Object key, Item item) {
        log("onRequestSuccess: " + key);
        mKeysRequiresImmediateUpdate.remove(key);
        // The entry is removed before onNewDataItem, so the subclass can schedule the next update
        // for this key.
        cancelRequest(key);
        onNewDataItem(key, item);
    }

    /**
     * Static so the listener holds no strong reference to the adapter.
     */
    private static RequestListener<Item> makeRequestListener(Object key, WeakReference<AutoUpdatableAdapter3> weakThis) {
        return new RequestListener<Item>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                AutoUpdatableAdapter3 adapter = weakThis.get();
                if (adapter != null) {
                    adapter.onRequestFailure(key, spiceException);
                }
            }

            @Override
            public void onRequestSuccess(Item dataItem) {
                AutoUpdatableAdapter3 adapter = weakThis.get();
                if (adapter != null) {
                    adapter.onRequestSuccess(key, dataItem);
                }
            }
        };
    }

    private static void log(String message) {
    }

    /**
     * @param key ключ
     * @return запрос для ключа или null
     */
    protected abstract SpiceRequest<Item> makeSpiceRequest(Object key);

    /**
     * @param position позиция
     * @return ключ для идентификации запроса
     */
    protected abstract Object getDataItemKey(int position);

    /**
     * -1 disables scheduling for the key; 0 or less marks it expired for scheduleUpdateImmediate.
     */
    protected abstract long getDataItemLifeTimeMs(Object key);

    /**
     * Будет вызвано при успешном получении данных для ключа.
     */
    protected abstract boolean onNewDataItem(Object key, Item item);

}
