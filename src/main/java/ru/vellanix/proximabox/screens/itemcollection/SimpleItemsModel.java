/*
 * Keeps the latest ItemsNotification in a BehaviorRelay and updates it by copying the current
 * value into a builder, so each publish changes only the fields it sets. start connects the
 * provider's items and autoupdate-error streams and, on the first start only, requests the next
 * page; stop disposes them and disables autoupdate. Next and prev loads share one subscription
 * slot and start only while it reports no subscription. Their failures and autoupdate failures are
 * recorded in mErrorType, so retry repeats the operation that failed.
 */
package ru.vellanix.proximabox.screens.itemcollection;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.providers.items.Items;
import ru.vellanix.proximabox.providers.items.ItemsProvider;
import ru.vellanix.proximabox.utility.Lists;
import ru.vellanix.proximabox.utility.function.Function;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

public class SimpleItemsModel implements ItemCollectionContract.Model {

    /**
     * Kind of the last recorded failure, which retry uses to choose what to repeat.
     */
    private static final int ERROR_NONE = 0;
    private static final int ERROR_NEXT = 1;
    private static final int ERROR_PREV = 2;
    private static final int ERROR_AUTOUPDATE = 3;

    /**
     * Replays the latest notification to each new subscriber and never terminates, so the
     * presenter can resubscribe after stop.
     */
    private final BehaviorRelay<ItemsNotification> mItemsNotificationRelay = BehaviorRelay.create();
    private final ItemsProvider mItemsProvider;
    private final SubscriptionDisposer mItemsSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mAutoupdateErrorsSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mNextPrevSubscription = new SubscriptionDisposer();

    private int mErrorType = ERROR_NONE;
    private boolean mGetNextOnStart = true;
    /**
     * Lets the next provider emission through even without a parent item.
     */
    private boolean mWasReload;

    public SimpleItemsModel(ItemsProvider itemsProvider, Item initialData) {
        // Runs before the provider is assigned; with null initialData the published state has a
        // null parent and both flags true, which the presenter shows as progress.
        publishInitialData(initialData);
        mItemsProvider = itemsProvider;
    }

    @Override
    public void start() {
        activateProvider(mItemsProvider);
        // Only the first start loads a page; later starts rely on the provider's items stream.
        if (mGetNextOnStart) {
            mGetNextOnStart = false;
            loadNextItems();
        }
    }

    @Override
    public void stop() {
        mItemsSubscription.dispose();
        mAutoupdateErrorsSubscription.dispose();
        if (mItemsProvider != null) {
            mItemsProvider.disableAutouptate();
        }
    }

    @Override
    public void forceUpdate() {
        mItemsProvider.forceUpdate();
    }

    protected void reload() {
        mWasReload = true;
        mItemsProvider.reload();
    }

    @Override
    public void loadNextItems() {
        if (!mNextPrevSubscription.isSubscribed() && mItemsProvider != null) {
            Disposable subscription = mItemsProvider.next()
                .subscribe(RxObserver::ignore, this::onGetNextItemsError);
            mNextPrevSubscription.set(subscription);
        }
    }

    @Override
    public void loadPrevItems() {
        if (!mNextPrevSubscription.isSubscribed() && mItemsProvider != null) {
            Disposable subscription = mItemsProvider.prev()
                .subscribe(RxObserver::ignore, this::onGetPrevItemError);
            mNextPrevSubscription.set(subscription);
        }
    }

    @Override
    public void retry() {
        if (mItemsProvider != null && mErrorType != ERROR_NONE) {
            // The old kind is copied before the reset, and clearing the error first lets the
            // presenter leave the error placeholder while the retry runs.
            int errorType = mErrorType;
            mErrorType = ERROR_NONE;
            publishItemNotification(builder -> builder.error(null));
            if (errorType == ERROR_PREV) {
                loadPrevItems();
            } else if (errorType == ERROR_NEXT) {
                loadNextItems();
            } else {
                // ERROR_AUTOUPDATE leads here, and is the only other kind that can be set.
                mItemsProvider.forceUpdate();
            }
        }
    }

    @Override
    public Flowable<ItemsNotification> itemsNotification() {
        // A slow consumer receives only the newest notification.
        return mItemsNotificationRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public void setOrderIdInActiveWindow(Long orderId) {
        mItemsProvider.setOrderIdInWindow(orderId);
    }

    /**
     * Создание потока сообщений для полученного провайдера.
     */
    private void activateProvider(ItemsProvider itemsProvider) {
        mItemsProvider.enableAutoupdate();
        subscribeAutoupdateErrors(itemsProvider);
        subscribeItems(itemsProvider);
    }

    private void subscribeItems(ItemsProvider itemsProvider) {
        Disposable subscription = itemsProvider.items()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onItemsReceived, RxObserver::onError);
        mItemsSubscription.set(subscription);
    }

    private void subscribeAutoupdateErrors(ItemsProvider itemsProvider) {
        Disposable subscription = itemsProvider.updateErrors()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onAutoupdateError, RxObserver::onError);
        mAutoupdateErrorsSubscription.set(subscription);
    }

    private void onItemsReceived(Items items) {
        // Emissions with no parent item are dropped unless a reload was requested.
        if (items.getItem() != null || mWasReload) {
            mWasReload = false;
            // The error field is copied unchanged, so a recorded error stays until retry or a
            // NO_ERROR signal clears it.
            publishItemNotification(builder -> builder
                .parentItem(items.getItem())
                .hasNextItems(items.isHasNext())
                .hasPrevItems(items.isHasPrev())
                .items(items.getItems()));
        }
    }

    private void onAutoupdateError(Throwable throwable) {
        // NO_ERROR is matched by identity and clears only an autoupdate error; next and prev
        // errors remain.
        if (throwable == ItemsProvider.NO_ERROR) {
            if (mErrorType == ERROR_AUTOUPDATE) {
                mErrorType = ERROR_NONE;
                publishItemNotification(b -> b.error(null));
            }
        } else {
            mErrorType = ERROR_AUTOUPDATE;
            publishItemNotification(b -> b.error(throwable));
        }
    }

    private void onGetNextItemsError(Throwable throwable) {
        mErrorType = ERROR_NEXT;
        publishItemNotification(b -> b.error(throwable));
    }

    private void onGetPrevItemError(Throwable throwable) {
        mErrorType = ERROR_PREV;
        publishItemNotification(b -> b.error(throwable));
    }

    private void publishInitialData(Item initialData) {
        publishItemNotification(builder -> {
            if (initialData != null) {
                builder
                    .parentItem(initialData)
                    .hasPrevItems(!initialData.isLeftEnd())
                    .hasNextItems(!initialData.isRightEnd())
                    .items(Lists.from(initialData.getItems()));
            }

            return builder;
        });
    }

    private void publishItemNotification(Function<ItemsNotification.Builder, ItemsNotification.Builder> modifier) {
        ItemsNotification currentState = mItemsNotificationRelay.getValue();
        // Only the first publish starts from defaults, with both paging flags true.
        ItemsNotification.Builder builder = currentState == null
            ? ItemsNotification.builder().hasNextItems(true).hasPrevItems(true)
            : currentState.toBuilder();
        mItemsNotificationRelay.accept(modifier.apply(builder).build());
    }
}
