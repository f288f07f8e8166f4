/*
 * Keeps the state of a description screen: one item, its child list and whether the item is
 * rented. Two ItemsProvider instances load the item and the list, and the billing provider reports
 * rentals and transactions. All results and errors are merged into one ItemsNotification held in a
 * BehaviorRelay. Each update copies the last notification and changes only some fields, so every
 * emission carries the full current state. start attaches the subscriptions and enables
 * autoupdate, and it triggers the first loads only on the first call. stop detaches the
 * subscriptions, and retry restarts whichever source failed.
 */
package ru.vellanix.proximabox.screens.description;

import android.os.Bundle;

import androidx.core.util.ObjectsCompat;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.octo.android.robospice.SpiceManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import ru.vellanix.proximabox.HomeActivity;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.ButtonInfo;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.providers.billing.BillingProvider;
import ru.vellanix.proximabox.providers.items.Items;
import ru.vellanix.proximabox.providers.items.ItemsProvider;
import ru.vellanix.proximabox.utility.function.Function;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class DescriptionModel implements DescriptionContract.Model {

    /**
     * These codes are stored in mChildItemsErrorType. Next and prev failures set 1 and 2, and an
     * autoupdate failure sets 3. Only code 3 is reset automatically, when autoupdate recovers.
     */
    private static final int ERROR_NONE = 0;
    private static final int ERROR_NEXT = 1;
    private static final int ERROR_PREV = 2;
    private static final int ERROR_AUTOUPDATE = 3;

    /**
     * Holds the latest notification and replays it to each new subscriber. As a relay it never
     * terminates, so one source's error does not end the stream.
     */
    private final BehaviorRelay<ItemsNotification> mItemsNotificationRelay = BehaviorRelay.create();
    private final ItemsProvider mItemProvider;
    private final ItemsProvider mChildItemsProvider;
    private final BillingProvider mBillingProvider;
    /**
     * One disposer per stream, so each can be disposed or checked for an active subscription
     * independently.
     */
    private final SubscriptionDisposer mPurchasableItemSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mItemAutoupdateErrorsSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mChildItemsSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mChildItemsAutoupdateErrorsSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mChildItemsNextPrevSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mTransactionSubscription = new SubscriptionDisposer();

    /**
     * Holds the last value from the item provider's updateErrors, including the NO_ERROR sentinel.
     * retry forces an item update whenever any value has been received.
     */
    private Throwable mItemUpdateError;
    private int mChildItemsErrorType = ERROR_NONE;
    /**
     * True only until the first start, so a restart after stop relies on autoupdate instead of
     * forcing loads again.
     */
    private boolean mLoadItemsOnStart = true;

    public DescriptionModel(SpiceManager spiceManager, BillingProvider billingProvider, String alias, String aliasOfParent) {
        mItemProvider = new ItemsProvider(spiceManager, ItemRequest.createAliasItem(alias, aliasOfParent));
        mChildItemsProvider = new ItemsProvider(spiceManager, ItemRequest.createAliasList(alias, aliasOfParent));
        mBillingProvider = billingProvider;
        // Seeds the relay so subscribers get a notification immediately. With no prior value, the
        // builder defaults both hasNext and hasPrev to true.
        publishItemsNotification(builder -> builder);
    }

    @Override
    public void start() {
        // Subscribers are attached before autoupdate is enabled and loads are forced, so they are
        // in place when the providers start producing.
        subscribePurchasableItem();
        subscribeItemAutoupdateErrors();
        mItemProvider.enableAutoupdate();

        subscribeChildItems();
        subscribeChildItemsAutoupdateErrors();
        mChildItemsProvider.enableAutoupdate();

        if(mLoadItemsOnStart) {
            mLoadItemsOnStart = false;
            mItemProvider.forceUpdate();
            //Initial load items
            loadNextChildItems();
        }

        subscribeTransactions();
    }

    @Override
    public void stop() {
        // The next/prev subscription is not disposed, so a page request in flight continues across
        // stop.
        mTransactionSubscription.dispose();
        mPurchasableItemSubscription.dispose();
        mItemAutoupdateErrorsSubscription.dispose();
        mItemProvider.disableAutouptate();

        mChildItemsSubscription.dispose();
        mChildItemsAutoupdateErrorsSubscription.dispose();
        mChildItemsProvider.disableAutouptate();
    }

    @Override
    public void loadNextChildItems() {
        // Allows only one next or prev request at a time. A call made while one is still
        // subscribed is dropped, not queued.
        if(!mChildItemsNextPrevSubscription.isSubscribed()) {
            Disposable disposable = mChildItemsProvider.next()
                    .onTerminateDetach()
                    .subscribe(RxObserver::ignore, this::onGetNextChildItemsError);
            mChildItemsNextPrevSubscription.set(disposable);
        }
    }

    @Override
    public void loadPrevChildItems() {
        if(!mChildItemsNextPrevSubscription.isSubscribed()) {
            Disposable disposable = mChildItemsProvider.prev()
                    .onTerminateDetach()
                    .subscribe(RxObserver::ignore, this::onGetPrevChildItemsError);
            mChildItemsNextPrevSubscription.set(disposable);
        }
    }

    @Override
    public void retry() {
        // Clear any errors
        publishItemsNotification(builder -> builder.error(null));
        // Restart autoupdate
        if(mItemUpdateError != null) {
            // If item's autoupdate loop was terminated due to error, force an update of the item.
            mItemUpdateError = null;
            mItemProvider.forceUpdate();
        }
        // Paging itself is guarded only by mChildItemsNextPrevSubscription, so this reset clears
        // only the recorded error kind.
        mChildItemsErrorType = ERROR_NONE;
        // If error has occurred during loading of next or prev child items, then just reset
        // next/prev flags. Doing so allows next/prev loading.
        mChildItemsErrorType = ERROR_NONE;
        // Start update child items
        mChildItemsProvider.forceUpdate();

        // Try to resubscribe purchasable items subscription if they were not subscribed event
        // when activity has started
        if(!mPurchasableItemSubscription.isSubscribed()) {
            subscribePurchasableItem();
        }
    }

    @Override
    public Flowable<ItemsNotification> itemsNotification() {
        // With LATEST, a slow consumer skips intermediate states and receives only the newest
        // snapshot.
        return mItemsNotificationRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public void setOrderIdInActiveWindow(Long orderId) {
        mChildItemsProvider.setOrderIdInWindow(orderId);
    }

    @Override
    public void onEvent(String key, Bundle data) {
        // key must be non-null. Only "added" and "removed" have an effect, and any other key is
        // ignored.
        if(key.equals("added") || key.equals("removed")) {
            // Appropriate item was added/removed so item provider should updated
            // corresponding related item
            mItemProvider.forceUpdate();
            if(data != null) {
                // The optional "ids" string list is forwarded to HomeActivity only when both the
                // bundle and the list are present.
                ArrayList<String> ids = data.getStringArrayList("ids");
                if(ids != null) {
                    HomeActivity.updateIds(ids);
                }
            }
        }
    }

    private void subscribePurchasableItem() {
        Disposable disposable = mItemProvider.items()
                .switchMap(this::purchasableItem)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPurchasableItemReceived, this::onPurchasableItemReceiveError);
        mPurchasableItemSubscription.set(disposable);
    }

    /**
     * Selects one of three results. With no item, both fields are null. If the play button asks
     * for a rent check, the result comes from the billing rental collection. Otherwise the item is
     * reported as not purchased.
     */
    private Flowable<PurchasableItem> purchasableItem(Items items) {
        Item parent = items.getItem();
        if(parent == null) {
            return Flowable.just(new PurchasableItem(null, null));
        } else if(shouldCheckRentalStatus(parent)) {
            return mBillingProvider
                    .rentalItemsCollection()
                    .observeOn(Schedulers.computation())
                    .map(collection -> buildPurchasableItem(parent, collection));
        } else {
            return Flowable.just(new PurchasableItem(parent, false));
        }
    }

    private void onPurchasableItemReceived(PurchasableItem result) {
        // Both fields are overwritten, so a null item here clears the item in the notification.
        publishItemsNotification(b -> b.isPurchasedTvod(result.isPurchasedTvod).item(result.item));
    }

    private void onPurchasableItemReceiveError(Throwable e) {
        // This ends the subscription, and only retry subscribes again.
        publishItemsNotification(b -> b.error(e));
    }

    private void subscribeItemAutoupdateErrors() {
        Disposable disposable = mItemProvider.updateErrors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemAutoupdateError, RxObserver::onError);
        mItemAutoupdateErrorsSubscription.set(disposable);
    }

    private void onItemAutoupdateError(Throwable e) {
        mItemUpdateError = e;
        // NO_ERROR signals recovery. It is recorded but not published, so an error already shown
        // stays until retry clears it.
        if(e != ItemsProvider.NO_ERROR) {
            publishItemsNotification(b -> b.error(e));
        }
    }

    private void subscribeTransactions() {
        // Any transaction state change reloads the item
        Disposable disposable = mBillingProvider.transactionStateChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(transaction -> mItemProvider.reload(), RxObserver::onError);
        mTransactionSubscription.set(disposable);
    }

    private void subscribeChildItems() {
        Disposable disposable = mChildItemsProvider.items()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChildItemsReceived, RxObserver::onError);
        mChildItemsSubscription.set(disposable);
    }

    private void onChildItemsReceived(Items items) {
        // A child list whose parent item is null is dropped without publishing.
        if(items.getItem() != null) {
            publishItemsNotification(b -> b
                    .childItems(items.getItems())
                    .hasPrevChildItems(items.isHasPrev())
                    .hasNextChildItems(items.isHasNext())
            );
        }
    }

    private void subscribeChildItemsAutoupdateErrors() {
        Disposable disposable = mChildItemsProvider.updateErrors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChildItemsAutoupdateError, RxObserver::onError);
        mChildItemsAutoupdateErrorsSubscription.set(disposable);
    }

    private void onChildItemsAutoupdateError(Throwable e) {
        if(e == ItemsProvider.NO_ERROR) {
            // If previous error was due to autoupdate, then reset error type
            if(mChildItemsErrorType == ERROR_AUTOUPDATE) {
                mChildItemsErrorType = ERROR_NONE;
            }
        } else {
            mChildItemsErrorType = ERROR_AUTOUPDATE;
            publishItemsNotification(b -> b.error(e));
        }
    }

    private void onGetNextChildItemsError(Throwable e) {
        mChildItemsErrorType = ERROR_NEXT;
        publishItemsNotification(b -> b.error(e));
    }

    private void onGetPrevChildItemsError(Throwable e) {
        mChildItemsErrorType = ERROR_PREV;
        publishItemsNotification(b -> b.error(e));
    }

    private void publishItemsNotification(Function<ItemsNotification.Builder, ItemsNotification.Builder> builderChanger) {
        // After the constructor's seed this is never null, so the else branch copies the previous
        // state.
        ItemsNotification notification = mItemsNotificationRelay.getValue();
        ItemsNotification.Builder builder;
        if(notification == null) {
            builder = ItemsNotification.builder().hasNextChildItems(true).hasPrevChildItems(true);
        } else {
            builder = notification.toBuilder();
        }
        // The changer receives the copy and returns the builder to use. For example, b ->
        // b.error(e) keeps the child items and the flags and replaces only the error.
        builder = builderChanger.apply(builder);
        // Publish notification
        mItemsNotificationRelay.accept(builder.build());
    }

    private boolean shouldCheckRentalStatus(Item parent) {
        // The rent check applies only when a button named "play" exists and its action parameters
        // have isCheckRent set. A missing action or parameters counts as no check.
        ButtonInfo buttonInfo = ButtonInfo.getButtonByName(parent.getButtons(), "play");
        if(buttonInfo == null) {
            return false;
        }
        Action action = buttonInfo.getAction();
        Parameters params = action == null ? null : action.getParams();
        return params == null ? false : params.isCheckRent();
    }

    private static PurchasableItem buildPurchasableItem(Item parent, Item rentalCollection) {
        // NO_COLLECTION gives a null purchase flag, which means rental status is unknown, not
        // false.
        if (rentalCollection == BillingProvider.NO_COLLECTION) {
            return new PurchasableItem(parent, null);
        }

        String id = parent.getId();

        // Searches linearly for the first collection entry with the parent's id.
        // ObjectsCompat.equals tolerates null ids, and blockingFirst(null) yields null when
        // nothing matches.
        Item rentalParent = Observable.fromArray(rentalCollection.getItems())
                .filter(i -> ObjectsCompat.equals(i.getId(), id))
                .blockingFirst(null);

        if (rentalParent == null) {
            return new PurchasableItem(parent, false);
        }

        // Mutates the parent in place, copying the rent end time from the matching rental entry.
        parent.setRentEndTime(rentalParent.getRentEndTime());
        return new PurchasableItem(parent, true);
    }

    /**
     * Pairs an item with a three-state flag: true means rented, false means not rented, and null
     * means unknown or no item.
     */
    private static class PurchasableItem {

        final Item item;
        final Boolean isPurchasedTvod;

        public PurchasableItem(Item item, Boolean isPurchasedTvod) {
            this.item = item;
            this.isPurchasedTvod = isPurchasedTvod;
        }
    }
}
