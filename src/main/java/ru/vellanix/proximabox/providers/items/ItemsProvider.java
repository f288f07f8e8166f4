/*
 * Keeps a paged list of items fetched through a SpiceManager and publishes each new snapshot
 * through a behavior relay. next() and prev() register waiting emitters and start a page load
 * anchored on the tail or head order id; the fetched page is merged into the stored list and the
 * emitters are completed. A full refresh re-requests the page around the pinned order id and
 * replaces the whole list. It runs when the response's available lifetime runs out, on forceUpdate
 * or reload, or when a single item comes back not found. While autoupdate is on, a periodic check
 * re-fetches items whose lifetime reached zero, but only inside a window around the pinned order
 * id. The snapshot is read and written under a lock on the relay, each emitter list is guarded by
 * itself, and the refresh timer state is guarded by the timer disposer.
 */
package ru.vellanix.proximabox.providers.items;

import androidx.core.util.ObjectsCompat;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Publisher;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.network.exceptions.ApiException;
import ru.vellanix.proximabox.network.requests.GetDataRequest;
import ru.vellanix.proximabox.providers.ServerTimeProvider;
import ru.vellanix.proximabox.utility.Lists;
import ru.vellanix.proximabox.utility.SpiceUtils;
import ru.vellanix.proximabox.utility.Utility;
import ru.vellanix.proximabox.utility.rxjava.RxMaybe;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

public class ItemsProvider {
    /**
     * Pushed on updateErrors by forceUpdate to mark that the previous error is cleared, so
     * subscribers should compare against it by reference.
     */
    public static final Throwable NO_ERROR = new Throwable();
    /**
     * Number of extra attempts a full refresh gets after a non-404 failure, each after
     * RETRY_DELAY_MS, which makes three requests at most.
     */
    private static final int RETRIES = 2;
    private static final long ITEM_EXPIRATION_CHECK_PERIOD_MS = 2_000L;
    private static final long RETRY_DELAY_MS = 5_000L;
    /**
     * Marks that no full refresh is scheduled; real values are server-time milliseconds.
     */
    private static final long NO_TIME = -1L;
    private static final int DEFAULT_ITEMS_PER_REQUEST = 50;
    private static final int DEFAULT_UPDATABLE_WINDOW_SIZE = 50;

    /**
     * Per-item refresh subscriptions keyed by item id, guarded by locking the map itself; an entry
     * with an active subscription stops a second request for the same id.
     */
    private final Map<String, SubscriptionDisposer> mItemUpdateSubscriptions = new HashMap<>(DEFAULT_ITEMS_PER_REQUEST);
    /**
     * Always holds a snapshot from the constructor on, so getValue() here is never null; each
     * read-modify-write happens under synchronized(mItemsRelay).
     */
    private final BehaviorRelay<Items> mItemsRelay = BehaviorRelay.create();
    private final BehaviorRelay<Throwable> mAutoupdateErrorsRelay = BehaviorRelay.create();
    private final SubscriptionDisposer mGetNextSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mGetPrevSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mItemsUpdateTimerSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mItemsUpdateSubscription = new SubscriptionDisposer();
    private final SpiceManager mSpiceManager;
    private final ItemRequest mItemsRequest;
    private final ItemRequest mItemRequest;
    private final int mItemsPerRequest = DEFAULT_ITEMS_PER_REQUEST;
    /**
     * With the default of 50 this is 25, so the refresh window covers about 25 items on each side
     * of the pinned item.
     */
    private final int mUpdatableWindowHalfSize = DEFAULT_UPDATABLE_WINDOW_SIZE / 2;
    private final SubscriptionDisposer mItemExpirationCheckSubscription = new SubscriptionDisposer();
    /**
     * Emitters of next() calls still waiting; a page load or full refresh completes or fails all
     * of them at once and then clears the list.
     */
    private final List<CompletableEmitter> mGetNextEmitters = new LinkedList<>();
    private final List<CompletableEmitter> mGetPrevEmitters = new LinkedList<>();

    /**
     * Server time at which the next full refresh is due, or NO_TIME; an earlier time always
     * replaces a later one.
     */
    private volatile long mItemsUpdateTimeMs = NO_TIME;
    /**
     * False while a next-page request is in flight and set true when its result is merged;
     * loadNext uses it to avoid starting a second request.
     */
    private volatile boolean mNextItemsLoaded;
    private volatile boolean mPrevItemsLoaded;
    private volatile boolean mAutoupdateEnabled;
    /**
     * Order id to keep centered; null means refreshes use the default request and the per-item
     * expiry check does nothing.
     */
    private volatile Long mOrderIdInWindow;
    private Map<String, String> mRequestExtraParameters;

    public ItemsProvider(final SpiceManager spiceManager, final ItemRequest itemRequest) {
        this(spiceManager, itemRequest, null);
    }

    public ItemsProvider(final SpiceManager spiceManager,
                         final ItemRequest itemRequest,
                         final Map<String, String> requestExtraParameters) {

        this.mSpiceManager = spiceManager;

        // Add initial next and previous parameters of request
        mItemsRequest = itemRequest
                .toBuilder()
                .itemLeft(mItemsPerRequest)
                .itemRight(mItemsPerRequest)
                .build();

        // Copied and wrapped, so later changes to the caller's map do not affect requests; null is
        // kept and passed as-is to every request.
        mRequestExtraParameters = requestExtraParameters == null
                ? null
                : Collections.unmodifiableMap(new HashMap<>(requestExtraParameters));

        // Request used for single-item refreshes, carrying the item-level fields, actions and
        // buttons of the given request.
        mItemRequest = itemRequest
                .toBuilder()
                .fields(itemRequest.getItemFields())
                .actions(itemRequest.getItemActions())
                .buttons(itemRequest.getItemButtons())
                .build();

        // Starts with an empty list and both directions open, so the first next() or prev() sends
        // the default request with 50 items on each side.
        final List<Item> items = Collections.emptyList();
        mItemsRelay.accept(new Items(null, items, true, true));
    }

    public Flowable<Items> items() {
        // LATEST keeps only the newest snapshot for a slow consumer; serialize is applied because
        // accept is called from several threads.
        return mItemsRelay.toFlowable(BackpressureStrategy.LATEST).serialize();
    }

    /**
     * Sends last error that occured during items autoupdate
     */
    public Flowable<Throwable> updateErrors() {
        return mAutoupdateErrorsRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * Return observable that completes when next page of items are loaded.
     */
    public Completable next() {
        // Deferred so each subscription gets its own emitter, added before loadNext so a fast
        // result can still reach it. If a load is already running, this emitter simply waits for
        // that load's result. Disposing removes it from the list.
        return Completable.defer(() -> Completable.create(emitter -> {
            addSynchronized(mGetNextEmitters, emitter);
            emitter.setCancellable(() -> removeSynchronized(mGetNextEmitters, emitter));
            loadNext();
        }));
    }

    /**
     * Return observable that completes when previous page of items are loaded.
     */
    public Completable prev() {
        return Completable.defer(() -> Completable.create(emitter -> {
            addSynchronized(mGetPrevEmitters, emitter);
            emitter.setCancellable(() -> removeSynchronized(mGetPrevEmitters, emitter));
            loadPrev();
        }));
    }

    /**
     * See {@link Item#getAvailableLifeTimeMs()}
     */
    public void enableAutoupdate() {
        // Shares the lock with scheduleItemsExpirationIfNeeded so the enabled flag and the timer
        // cannot change in between.
        synchronized(mItemsUpdateTimerSubscription) {
            if (!mAutoupdateEnabled) {
                mAutoupdateEnabled = true;
                // Picks up a refresh time recorded while autoupdate was off; a time already passed
                // gives delay 0, so the refresh starts at once. Example: due at 10000, now 12000,
                // delay max(0, -2000) = 0.
                if (mItemsUpdateTimeMs != NO_TIME) {
                    final long now = ServerTimeProvider.now();
                    final long delay = Math.max(0L, mItemsUpdateTimeMs - now);
                    startDelayedAutoupdate(delay);
                }
                subscribeItemExpirationCheck();
            }
        }
    }

    /**
     * Disables autoupdate
     */
    public void disableAutouptate() {
        synchronized(mItemsUpdateTimerSubscription) {
            if (mAutoupdateEnabled) {
                mAutoupdateEnabled = false;
                mItemsUpdateTimerSubscription.dispose();
                mItemExpirationCheckSubscription.dispose();
            }
        }
    }

    /**
     * Evicts items and loads them again from server
     */
    public void reload() {
        // Subscribers see an empty list while the new page is fetched.
        final List<Item> items = Collections.emptyList();
        mItemsRelay.accept(new Items(null, items, true, true));
        forceUpdate();

    }

    /**
     * Loads items again from server
     */
    public void forceUpdate() {
        // Clears any error shown from a previous autoupdate before starting the refresh.
        mAutoupdateErrorsRelay.accept(NO_ERROR);
        onItemsExpired();
    }

    /**
     * Sets order id what must be used when updating items to keeps items from specified orderId
     * position in the center of items list
     */
    public void setOrderIdInWindow(final Long orderId) {
        // Read by the next full refresh and by each expiry check.
        mOrderIdInWindow = orderId;
    }

    /**
     * Does not allow make any more requests to server
     */
    public void release() {
        // Stops the refresh timer and expiry checks first, then every request subscription.
        disableAutouptate();
        synchronized(mItemUpdateSubscriptions) {
            cancelUpdateSubscriptions(mItemUpdateSubscriptions);
        }
        mGetNextSubscription.dispose();
        mGetPrevSubscription.dispose();
        mItemsUpdateSubscription.dispose();

        final List<Item> items = Collections.emptyList();
        // Both flags false, so nextItemsRequst produces no request for later next() or prev()
        // calls.
        mItemsRelay.accept(new Items(null, items, false, false));
        // fireOnError only logs a CancellationException and then clears the lists, so the waiting
        // callers get neither completion nor error.
        final CancellationException error = new CancellationException();

        fireOnError(mGetNextEmitters, error);
        fireOnError(mGetPrevEmitters, error);
    }

    private void loadNext() {
        synchronized(this.mGetNextSubscription) {
            // A load is still in flight, so this call's emitter waits for it instead of starting
            // another request.
            if (mGetNextSubscription.isSubscribed() && !mNextItemsLoaded) {
                return;
            }

            // A running full refresh completes the waiting emitters in onItemsAutoupdated, so no
            // page request is needed.
            if (mItemsUpdateSubscription.isSubscribed()) {
                // Do not perform next request until items updating proceed
                return;
            }

            // Reset before the new subscription is stored, so overlapping calls see a load in
            // progress.
            mNextItemsLoaded = false;
            // When there is nothing further to load the Maybe is empty: no request is sent, the
            // merge step is skipped, and the emitters still complete. Emitters are notified on the
            // main thread.
            mGetNextSubscription.set(nextItemsRequst(false)
                .subscribeOn(Schedulers.computation())
                .flatMapSingle(this::executeRequest)
                .observeOn(Schedulers.computation())
                .doOnSuccess(items -> {
                    synchronized(mItemsRelay) {
                        final Items storedItems = mItemsRelay.getValue();
                        final List<Item> mergedItems = merge(storedItems.getItems(), items.getItems());
                        // An empty stored list means this is the first page, so its response item
                        // and its own left-end flag become the snapshot's header and prev flag.
                        // Otherwise the stored ones are kept and only hasNext follows the new
                        // page.
                        final boolean empty = storedItems.getItems().isEmpty();
                        final boolean hasNext = !items.isRightEnd();
                        final boolean hasPrev = empty ? !items.isLeftEnd(): storedItems.isHasPrev();
                        final Item item = empty ? items : storedItems.getItem();
                        final Items updatedItems = storedItems
                                .toBuilder()
                                .item(item)
                                .items(mergedItems)
                                .hasNext(hasNext)
                                .hasPrev(hasPrev)
                                .build();

                        mNextItemsLoaded = true;
                        mItemsRelay.accept(updatedItems);
                        // Only moves the refresh time earlier, never later.
                        scheduleItemsExpirationIfNeeded(items);
                    }
                })
                .ignoreElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> fireOnSuccess(mGetNextEmitters), error -> fireOnError(mGetNextEmitters, error)));
        }
    }

    private void loadPrev() {
        synchronized(this.mGetPrevSubscription) {
            if (mGetPrevSubscription.isSubscribed() && !mPrevItemsLoaded) {
                return;
            }

            if (mItemsUpdateSubscription.isSubscribed()) {
                // Do not perform prev request until items updating proceed
                return;
            }

            mPrevItemsLoaded = false;
            mGetPrevSubscription.set(nextItemsRequst(true)
                .subscribeOn(Schedulers.computation())
                .flatMapSingle(this::executeRequest)
                .observeOn(Schedulers.computation())
                .doOnSuccess(items -> {
                    synchronized(mItemsRelay) {
                        final Items storedItems = mItemsRelay.getValue();
                        // Add previous items before current
                        final List<Item> mergedItems = merge(items.getItems(), storedItems.getItems());
                        final boolean empty = storedItems.getItems().isEmpty();
                        // Mirror of loadNext: prev only sets hasPrev unless this is the first
                        // page.
                        final boolean hasNext = empty ? !items.isRightEnd() : storedItems.isHasNext();
                        final boolean hasPrev = !items.isLeftEnd();
                        final Item item = empty ? items : storedItems.getItem();
                        final Items updatedItems = storedItems
                                .toBuilder()
                                .item(item)
                                .items(mergedItems)
                                .hasNext(hasNext)
                                .hasPrev(hasPrev)
                                .build();

                        mPrevItemsLoaded = true;
                        mItemsRelay.accept(updatedItems);
                        scheduleItemsExpirationIfNeeded(items);
                    }
                })
                .ignoreElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> fireOnSuccess(mGetPrevEmitters), error -> fireOnError(mGetPrevEmitters, error)));
        }
    }

    /**
     * Deferred so the anchor is read from the snapshot current at subscription time, under the
     * relay lock.
     */
    private Maybe<ItemRequest> nextItemsRequst(final boolean prev) {
        return Maybe.defer(() -> {
            synchronized(mItemsRelay) {
                final Items itemsContainer = mItemsRelay.getValue();
                final List<Item> items = itemsContainer.getItems();
                ItemRequest itemRequest = null;
                if (items.isEmpty()) {
                    // Only first request
                    final boolean hasNext = itemsContainer.isHasNext() && !prev;
                    final boolean hasPrev = itemsContainer.isHasPrev() && prev;
                    itemRequest = hasNext | hasPrev ? mItemsRequest: null;

                } else {
                    // Prev have lower indexes, next - higher
                    final Item item = prev ? Lists.head(items) : Lists.tail(items);
                    final Long orderId = item.getOrderId();
                    final ItemRequest.Builder builder = mItemsRequest.toBuilder().itemOrder(orderId);

                    if (prev) {
                        builder.itemLeft(mItemsPerRequest).itemRight(0);

                    } else {
                        builder.itemLeft(0).itemRight(mItemsPerRequest);
                    }

                    itemRequest = builder.build();
                }

                // A null request becomes an empty Maybe.
                return RxMaybe.emptyIfNull(itemRequest);
            }
        });
    }

    private void subscribeItemExpirationCheck() {
        // Errors from the check are swallowed so the interval keeps running until autoupdate is
        // disabled.
        final Disposable subscription = Observable
                .interval(ITEM_EXPIRATION_CHECK_PERIOD_MS, TimeUnit.MILLISECONDS)
                .doOnNext(e -> updateInvalidatedItems())
                .subscribe(RxObserver::ignore, RxObserver::ignore);

        mItemExpirationCheckSubscription.set(subscription);
    }

    private void updateInvalidatedItems() {
        // The volatile field is read once so the whole check uses one value.
        final Long orderId = mOrderIdInWindow;

        if (orderId != null) {
            synchronized(mItemsRelay) {
                final Items items = mItemsRelay.getValue();
                final List<Item> array = items.getItems();
                final int itemIndex = Lists.indexOf(array, (item) -> ObjectsCompat.equals(item.getOrderId(), orderId));
                final int count = array.size();
                // Example: pinned item at index 30 with half size 25 gives left 5 and right 55,
                // clipped to the list size; the loop below treats end as exclusive.
                final int left = itemIndex - mUpdatableWindowHalfSize;
                final int right = itemIndex + mUpdatableWindowHalfSize;

                final int start = Math.max(0, left);
                final int end = Math.min(count, right);

                // Lock order is relay, then map, the same as in onItemsAutoupdated.
                synchronized(mItemUpdateSubscriptions) {
                    for(int i = start; i < end; ++i) {
                        final Item item = array.get(i);
                        updateItemIfNeeded(item, mItemUpdateSubscriptions);
                    }
                }
            }
        }
    }

    private void updateItemIfNeeded(final Item item, final Map<String, SubscriptionDisposer> subscriptions) {
        final long availableLifeTimeMs = item.getAvailableLifeTimeMs();

        // Only items whose lifetime has run out exactly to zero are refreshed; negative lifetimes
        // are left alone.
        if (availableLifeTimeMs == 0) {
            final String itemId = item.getId();
            SubscriptionDisposer subscription = subscriptions.get(itemId);

            // The disposer for an id is reused; an active request for the same id is never
            // duplicated.
            if ((subscription == null) || !subscription.isSubscribed()) {
                if (subscription == null) {
                    subscription = new SubscriptionDisposer();
                }
                subscription.set(updateItem(itemId));
                subscriptions.put(itemId, subscription);
            }
        }
    }

    private Disposable updateItem(final String itemId) {
        return executeRequest(mItemRequest.toBuilder().id(itemId).build())
                .observeOn(Schedulers.computation())
                .subscribe((Item item) -> {
                    onItemUpdated(item);
                },
                (Throwable error) -> {
                    onItemUpdateError(itemId, error);
                });
    }

    private void onItemUpdated(final Item item) {
        synchronized(mItemUpdateSubscriptions) {
            final String itemId = item.getId();
            // The entry is removed first, so a later check can refresh the item again.
            mItemUpdateSubscriptions.remove(itemId);
        }

        synchronized(mItemsRelay) {
            final Items items = mItemsRelay.getValue();
            final List<Item> array = new ArrayList<>(items.getItems());
            // The fresh item takes the old item's order id and index, so its position and sort
            // order stay the same. If the item is gone, for example after a full refresh, nothing
            // is emitted.
            final boolean successed = Lists.replaceByCondition(array,
                    (it) -> ObjectsCompat.equals(it.getId(), item.getId()),
                    (it) -> setMissedFields(item, it));

            if (successed) {
                final Items updatedItems = items
                        .toBuilder()
                        .items(array)
                        .build();

                mItemsRelay.accept(updatedItems);
            }
        }
    }

    private void onItemUpdateError(final String itemId, final Throwable error) {
        synchronized (mItemUpdateSubscriptions) {
            mItemUpdateSubscriptions.remove(itemId);
        }

        // Other errors are dropped. The map entry was removed, so the item is tried again on a
        // later check while its lifetime stays zero.
        if (isNotFoundException(error)) {
            // Item not found - probably it already has expired. Let's reupdate all items.
            onItemsExpired();
        }
    }

    private static void cancelUpdateSubscriptions(final Map<String, SubscriptionDisposer> subscriptions) {
        for(SubscriptionDisposer subscription: subscriptions.values()) {
            subscription.dispose();
        }

        subscriptions.clear();
    }
    /**
     * With an anchor the page is requested as 50 items on each side of that order id.
     */
    private ItemRequest itemsRequest(final Long orderIdInWindow) {
        return orderIdInWindow == null
                ? mItemsRequest
                : mItemsRequest
                    .toBuilder()
                    .itemOrder(orderIdInWindow)
                    .itemLeft(mItemsPerRequest)
                    .itemRight(mItemsPerRequest)
                    .build();
    }

    private void onItemsExpired() {
        // Starting from complete() makes the page-load disposal run on the computation thread at
        // subscription time, before the request. retryWhen re-runs the whole chain, and
        // Single.defer re-reads the pinned order id on every attempt.
        final Disposable autoupdateSubscription = Completable.complete()
                .observeOn(Schedulers.computation())
                .doOnComplete(mGetNextSubscription::dispose)
                .doOnComplete(mGetPrevSubscription::dispose)
                .andThen(Single.defer(() -> executeRequest(itemsRequest(mOrderIdInWindow))))
                .observeOn(Schedulers.computation())
                .retryWhen(ItemsProvider::shouldRetry)
                .subscribe(this::onItemsAutoupdated, this::onItemAutoupdateError);

        // Stored so loadNext and loadPrev skip their own requests while the refresh is running.
        mItemsUpdateSubscription.set(autoupdateSubscription);
    }

    /**
     * retryWhen creates a fresh counter for each refresh. A 404 fails at once. Otherwise attempts
     * 0 and 1 retry after 5 s, and the third failure reaches onItemAutoupdateError.
     */
    private static Publisher<?> shouldRetry(final Flowable<Throwable> source) {
        final AtomicInteger attemptNumber = new AtomicInteger();
        return source
                .switchMap((error) -> !isNotFoundException(error)
                    ? Flowable.just(error)
                    : Flowable.error(error))
                .switchMap((error) -> attemptNumber.getAndIncrement() < RETRIES
                    ? Flowable.just(error)
                    : Flowable.error(error))
                .flatMap((error) -> Flowable.timer(RETRY_DELAY_MS, TimeUnit.MILLISECONDS));
    }

    private static boolean isNotFoundException(Throwable error) {
        // Unwraps one level of SpiceException to reach the API error.
        if (error instanceof SpiceException) {
            error = error.getCause();
        }

        if (error instanceof ApiException) {
            final ru.vellanix.proximabox.model.Error errorObject = ((ApiException)error).getError();
            // Checks the error code in the API error body, not a transport status.
            if ((errorObject != null) && (errorObject.getCode() == HttpURLConnection.HTTP_NOT_FOUND)) {
                return true;
            }
        }

        return false;
    }

    private void onItemsAutoupdated(final Item item) {
        synchronized (mItemsRelay) {
            // The fetched page replaces the list entirely, and both flags come from the new page.
            final Items updatedItems =  mItemsRelay
                .getValue()
                .toBuilder()
                .item(item)
                .items(Lists.from(item.getItems()))
                .hasNext(!item.isRightEnd())
                .hasPrev(!item.isLeftEnd())
                .build();

            mItemsRelay.accept(updatedItems);
            synchronized (mItemUpdateSubscriptions) {
                // Per-item refreshes for the old list are abandoned.
                cancelUpdateSubscriptions(mItemUpdateSubscriptions);
            }

            // The new page answers any pending next() or prev() calls.
            fireOnSuccess(mGetNextEmitters);
            fireOnSuccess(mGetPrevEmitters);
            // Cleared first so the new page's lifetime is always scheduled, even if it is later
            // than the old time.
            mItemsUpdateTimeMs = NO_TIME;
            scheduleItemsExpirationIfNeeded(item);
        }
    }

    private void onItemAutoupdateError(final Throwable error) {
        // No timer is restarted here, so automatic refreshes stop until a later page or
        // forceUpdate schedules one.
        mItemsUpdateTimeMs = NO_TIME;
        fireOnError(mGetNextEmitters, error);
        fireOnError(mGetPrevEmitters, error);
        mAutoupdateErrorsRelay.accept(error);
    }

    private void scheduleItemsExpirationIfNeeded(final Item items) {
        final long expirationTimeMs = items.getAvailableLifeTimeMs();

        // If available life time is less than zero, then renew disabled
        if (expirationTimeMs < 0) {
            return;
        }

        // Example: scheduled at 100000, now 50000, lifetime 30000 gives 80000, which is earlier
        // and so replaces the old time with a 30000 ms timer.
        final long updateTimeMs = ServerTimeProvider.now() + expirationTimeMs;

        synchronized(mItemsUpdateTimerSubscription) {
            final boolean changed = (mItemsUpdateTimeMs == NO_TIME) || (updateTimeMs < mItemsUpdateTimeMs);

            if (changed) {
                mItemsUpdateTimeMs = updateTimeMs;
                if (mAutoupdateEnabled) {
                    // The delay is the lifetime itself, which equals updateTimeMs minus now.
                    startDelayedAutoupdate(expirationTimeMs);
                }
            }
        }
    }

    private void startDelayedAutoupdate(long expirationTimeMs) {
        // Timer errors go to RxObserver.onError, and the refresh is not called.
        final Disposable timerSubscription = Completable.timer(expirationTimeMs, TimeUnit.MILLISECONDS)
                .subscribe(() -> onItemsExpired(), (e) -> RxObserver.onError(e));

        mItemsUpdateTimerSubscription.set(timerSubscription);
    }

    private Single<Item> executeRequest(final ItemRequest itemRequest) {
        return SpiceUtils.execute(mSpiceManager, new GetDataRequest(itemRequest, mRequestExtraParameters));
    }

    /**
     * The stored list goes first, so stored copies win. Duplicates by id, then by order id, keep
     * the first one seen, and the result is re-sorted. blockingGet returns at once because the
     * sources are in memory.
     */
    private static List<Item> merge(final List<Item> from, final Item[] sourceArray) {
        return Observable.fromIterable(from)
                .concatWith(Observable.fromArray(sourceArray))
                .distinct(Item::getId)
                .distinct(Item::getOrderId)
                .toSortedList(Item.ORDER_COMPARATOR)
                .blockingGet();
    }

    private static List<Item> merge(final Item[] sourceArray, final List<Item> from) {
        return Observable.fromArray(sourceArray)
                .concatWith(Observable.fromIterable(from))
                .distinct(Item::getId)
                .distinct(Item::getOrderId)
                .toSortedList(Item.ORDER_COMPARATOR)
                .blockingGet();
    }

    private static <T> void addSynchronized(final Collection<T> collection, final T item) {
        synchronized(collection) {
            collection.add(item);
        }
    }

    private static <T> void removeSynchronized(final Collection<T> collection, final T item) {
        synchronized(collection) {
            collection.remove(item);
        }
    }

    private static void fireOnSuccess(final List<CompletableEmitter> emiters) {
        synchronized(emiters) {
            // Iterates over a copy because completing an emitter runs its cancellable, which
            // removes it from this same list.
            for (final CompletableEmitter emitter : new ArrayList<>(emiters)) {
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }

            emiters.clear();
        }
    }

    private static void fireOnError(final List<CompletableEmitter> emitters, final Throwable error) {
        synchronized(emitters) {
            for (final CompletableEmitter emitter : new ArrayList<>(emitters)) {
                if (!emitter.isDisposed()) {
                    // CancellationException comes from release and is only logged, never
                    // delivered.
                    if (error instanceof CancellationException) {
                        // It's ok. Do nothing
                        Utility.printStacktraceIfDebugBuild(error);

                    } else {
                        emitter.onError(error);
                    }
                }
            }

            emitters.clear();
        }
    }

    /**
     * The fresh item from the server is changed in place and returned.
     */
    private static Item setMissedFields(final Item to, final Item from) {
        to.setOrderId(from.getOrderId());
        to.setItemIndex(from.getItemIndex());
        return to;
    }
}
