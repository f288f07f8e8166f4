/*
 * Keeps one ItemsProvider for the current collection (channels, channel categories or a menu list)
 * and turns its pages and autoupdate errors into ItemsNotification values held in a BehaviorRelay,
 * which the presenter observes. Each load* call first publishes an empty list with both directions
 * pending, then replaces the provider and requests the first page. Next and prev paging share one
 * subscription, so only one page request is in flight at a time. The kind of the last failure is
 * kept in mErrorType so that retry() repeats that step. While a target id is set, received pages
 * are not published; more pages are requested until the target appears or no pages remain.
 */
package ru.vellanix.proximabox.screens.player.tvguide;

import androidx.core.util.ObjectsCompat;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.octo.android.robospice.SpiceManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.providers.ServerTimeProvider;
import ru.vellanix.proximabox.providers.items.Items;
import ru.vellanix.proximabox.providers.items.ItemsProvider;
import ru.vellanix.proximabox.utility.Lists;
import ru.vellanix.proximabox.utility.function.Function;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class TvGuideModel implements TvGuideContract.Model {

    /**
     * Error kinds stored in mErrorType. retry() repeats paging for ERROR_PREV and ERROR_NEXT, and
     * forces a provider update for any other non-NONE value.
     */
    private static final int ERROR_NONE = 0;
    private static final int ERROR_NEXT = 1;
    private static final int ERROR_PREV = 2;
    private static final int ERROR_AUTOUPDATE = 3;

    private final SpiceManager mSpiceManager;
    /**
     * Holds the latest notification, so new subscribers get the current state at once, and
     * publishItemNotification can build each update on the previous one.
     */
    private final BehaviorRelay<ItemsNotification> mItemsNotificationRelay = BehaviorRelay.create();
    private final SubscriptionDisposer mItemsSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mAutoupdateErrorsSubscription = new SubscriptionDisposer();
    /**
     * Shared by next and prev paging. While it is subscribed, further loadNextItems/loadPrevItems
     * calls do nothing.
     */
    private final SubscriptionDisposer mNextPrevSubscription = new SubscriptionDisposer();

    // Набор элементов был обновлен с ошибкой, например, нет соединения с сетью.
    // Для повторной загрузки (показать следующие/предыдущие сообщения или обновить).
    private int mErrorType = ERROR_NONE;

    /**
     * Id that must be present in the loaded window before items are published. Null means every
     * page is published as it arrives. Set by loadChannels/loadChannelCategories and cleared once
     * found or when paging is exhausted.
     */
    private String mTargetId;

    // Признак того, что идет загрузка следующих данных для того,
    // чтобы найти mTargetId. В противном случае идет поиск предыдущих данных.
    private boolean mReverseTargetIdSearch = false;
    private ItemsProvider mItemsProvider;
    // Идентификатор текущего набора данных для коллекции.
    private String mItemsCollectionId;

    /**
     * Seeds the relay with a default notification (hasNext/hasPrev true, no error) before any
     * provider exists.
     */
    public TvGuideModel(final SpiceManager spiceManager) {
        mSpiceManager = spiceManager;
        publishItemNotification(builder -> builder);
    }

    @Override
    public void start() {
        // Null until a load* method has run; otherwise reattaches the same provider after stop().
        if (mItemsProvider != null) {
            activateProvider(mItemsProvider);
        }
    }

    @Override
    public void stop() {
        // The provider and the paging subscription are kept, so start() can resume with the same
        // collection.
        mItemsSubscription.dispose();
        mAutoupdateErrorsSubscription.dispose();
        if (mItemsProvider != null) {
            mItemsProvider.disableAutouptate();
        }
    }

    @Override
    public void loadNextItems() {
        if (!mNextPrevSubscription.isSubscribed() && mItemsProvider != null) {
            // The emitted value is ignored: new pages reach this class through provider.items() in
            // subscribeItems. This subscription only marks the request as in flight and routes its
            // error.
            final Disposable subscription = mItemsProvider.next()
                    .subscribe(RxObserver::ignore, this::onGetNextItemsError);
            mNextPrevSubscription.set(subscription);
        }
    }

    @Override
    public void loadPrevItems() {
        if (!mNextPrevSubscription.isSubscribed() && mItemsProvider != null) {
            final Disposable subscription = mItemsProvider.prev()
                    .subscribe(RxObserver::ignore, this::onGetPrevItemError);
            mNextPrevSubscription.set(subscription);
        }
    }

    @Override
    public void loadChannels(final String targetId) {
        mTargetId = targetId;
        mErrorType = ERROR_NONE;
        // The empty list with both directions pending makes the presenter show progress instead of
        // the previous collection.
        publishItemNotification(b -> b.hasPrevItems(true).error(null).hasNextItems(true).items(Collections.emptyList()));
        final ItemRequest request = ItemRequest.createAliasChannelsList();
        mItemsCollectionId = request.getId();
        // setProvider cancels old paging and releases the old provider before loadNextItems asks
        // for the first page.
        setProvider(new ItemsProvider(mSpiceManager, request));
        loadNextItems();
    }

    @Override
    public void loadChannelCategories(final String targetId) {
        mTargetId = targetId;
        mErrorType = ERROR_NONE;
        publishItemNotification(b -> b.hasPrevItems(true).error(null).hasNextItems(true).items(Collections.emptyList()));
        final ItemRequest request = ItemRequest.createAliasChannelsCategories();
        mItemsCollectionId = request.getId();
        setProvider(new ItemsProvider(mSpiceManager, request));
        loadNextItems();
    }

    @Override
    public void loadItems(final String parentId, final Long orderId, final String context) {
        // Menu lists never search for a target, so every page is published.
        mTargetId = null;
        mErrorType = ERROR_NONE;
        publishItemNotification(b -> b.hasPrevItems(true).error(null).hasNextItems(true).items(Collections.emptyList()));
        final ItemRequest request = ItemRequest.createAliasMenuList(parentId, context).toBuilder()
                .itemOrder(orderId)
                .build();
        mItemsCollectionId = request.getId();
        setProvider(new ItemsProvider(mSpiceManager, request));
        loadNextItems();
    }

    @Override
    public void retry() {
        // Nothing to repeat when no failure was recorded or no provider exists.
        if (mItemsProvider == null || mErrorType == ERROR_NONE) {
            return;
        }
        final int errorType = mErrorType;
        // The error is cleared and published before retrying, so the view leaves the placeholder;
        // a new failure sets it again.
        mErrorType = ERROR_NONE;
        publishItemNotification(b -> b.error(null));
        if (errorType == ERROR_PREV) {
            loadPrevItems();
        } else if (errorType == ERROR_NEXT) {
            loadNextItems();
        } else {
            // Reached only for ERROR_AUTOUPDATE.
            mItemsProvider.forceUpdate();
        }
    }

    @Override
    @SuppressWarnings({"PMD.SimplifiableIfStatement"})
    public String getCurrentItemId(final List<Item> items) {
        // Both bounds are strict. With start 100 and finish 200, now = 150 matches, but now = 100
        // or 200 does not. Returns null when no item contains now.
        final long now = ServerTimeProvider.now();
        final Item item = Lists.search(items, (item1) -> item1.getStart() < now && now < item1.getFinish());
        return item == null ? null : item.getId();
    }

    @Override
    public Flowable<ItemsNotification> itemsNotification() {
        // A slow consumer receives only the newest notification.
        return mItemsNotificationRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public String getItemsCollectionId() {
        return mItemsCollectionId;
    }

    @Override
    public void setOrderIdInActiveWindow(final Long orderId) {
        if (mItemsProvider != null) {
            mItemsProvider.setOrderIdInWindow(orderId);
        }
    }

    private void setProvider(final ItemsProvider provider) {
        // Passing the current provider again does not release it.
        if (mItemsProvider != null && mItemsProvider != provider) {
            mItemsProvider.release();
        }

        // Cancels paging on the old provider, so its error cannot mark the new collection as
        // ERROR_NEXT/ERROR_PREV. It also frees the isSubscribed guard for the next loadNextItems.
        mNextPrevSubscription.dispose();
        mItemsProvider = provider;
        activateProvider(provider);
    }

    private void activateProvider(final ItemsProvider provider) {
        // Uses the field. Both callers make it equal to the parameter first.
        mItemsProvider.enableAutoupdate();
        subscribeAutoupdateErrors(provider);
        subscribeItems(provider);
    }

    private void subscribeItems(final ItemsProvider provider) {
        // Pages are delivered on the main thread, where onItemsReceived reads and changes the
        // target-search state.
        final Disposable subscription = provider.items()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemsReceived, RxObserver::onError);
        mItemsSubscription.set(subscription);
    }

    private void subscribeAutoupdateErrors(final ItemsProvider provider) {
        final Disposable subscription = provider.updateErrors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAutoupdateError, RxObserver::onError);
        mAutoupdateErrorsSubscription.set(subscription);
    }

    /**
     * Returns true when another page was requested instead of publishing. The search alternates
     * direction. Example: target missing, hasNext true, flag false: it loads next and sets the
     * flag. If that page still lacks the target, it loads prev even if hasNext is true, and clears
     * the flag. Dispose comes first because loading is a no-op while a request is in flight. If
     * neither direction has pages, it returns false.
     */
    private boolean loadTargetItemIfNeeded(final String targetId, final Items items) {
        final boolean hasNextItems = items.isHasNext();
        if (hasNextItems || items.isHasPrev()) {
            final boolean targetLoaded =
                    Lists.contains(items.getItems(), targetItem -> ObjectsCompat.equals(targetItem.getId(), targetId));
            if (!targetLoaded) {
                if (hasNextItems && !mReverseTargetIdSearch) {
                    mNextPrevSubscription.dispose();
                    loadNextItems();
                    mReverseTargetIdSearch = true;
                } else {
                    mNextPrevSubscription.dispose();
                    loadPrevItems();
                    mReverseTargetIdSearch = false;
                }
                return true;
            }
        }
        return false;
    }

    private void onItemsReceived(final Items items) {
        if (mTargetId != null) {
            // While the search continues, nothing is published, so the presenter keeps its
            // progress state.
            if (loadTargetItemIfNeeded(mTargetId, items)) {
                return;
            }
            mTargetId = null;
        }

        publishItemNotification(b -> b.hasNextItems(items.isHasNext())
                .hasPrevItems(items.isHasPrev())
                .items(items.getItems()));
    }

    private void onAutoupdateError(final Throwable exception) {
        // The NO_ERROR sentinel is matched by identity. It clears only an autoupdate error;
        // next/prev errors stay retryable. When it clears an autoupdate error, it publishes a
        // notification without the error.
        if (exception == ItemsProvider.NO_ERROR) {
            if (mErrorType == ERROR_AUTOUPDATE) {
                mErrorType = ERROR_NONE;
                publishItemNotification(b -> b.error(null));
            }
        } else {
            // Any other error replaces a pending next/prev error, so retry() will force an update.
            mErrorType = ERROR_AUTOUPDATE;
            publishItemNotification(b -> b.error(exception));
        }
    }

    private void onGetNextItemsError(final Throwable exception) {
        // retry() will call loadNextItems again.
        mErrorType = ERROR_NEXT;
        publishItemNotification(b -> b.error(exception));
    }

    private void onGetPrevItemError(final Throwable exception) {
        // retry() will call loadPrevItems again.
        mErrorType = ERROR_PREV;
        publishItemNotification(b -> b.error(exception));
    }

    private void publishItemNotification(
            final Function<ItemsNotification.Builder, ItemsNotification.Builder> buildFunction) {
        // Starts from the previous notification, so each call changes only the fields its function
        // sets. For example, an error publish keeps the last items.
        ItemsNotification notification = mItemsNotificationRelay.getValue();
        final ItemsNotification.Builder builder = notification == null
                ? ItemsNotification.builder().hasNextItems(true).hasPrevItems(true)
                : notification.toBuilder();
        notification = buildFunction.apply(builder).build();
        mItemsNotificationRelay.accept(notification);
    }
}
