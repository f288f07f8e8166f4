/*
 * Runs purchase and cancel requests through the SpiceManager and publishes each success as a
 * Transaction. Rented items are fetched on demand, cached, and pushed through a relay that carries
 * either a value or an error; a purchase or invalidateCache resets the cache and refetches.
 */
package ru.vellanix.proximabox.providers.billing;

import com.jakewharton.rxrelay2.PublishRelay;
import com.octo.android.robospice.SpiceManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.network.requests.GetDataRequest;
import ru.vellanix.proximabox.network.requests.RemoveSubscriptionRequest;
import ru.vellanix.proximabox.network.requests.RentRequest;
import ru.vellanix.proximabox.utility.SpiceUtils;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

public final class ProximaBillingProvider implements BillingProvider {

    public ProximaBillingProvider(SpiceManager spiceManager) {
        mSpiceManager = spiceManager;
    }

    private final SpiceManager mSpiceManager;

    /**
     * Holds the in-flight fetch; updateRentalItems starts a new fetch only when this reports no
     * subscription.
     */
    private final SubscriptionDisposer mUpdatePurchasesSubscription = new SubscriptionDisposer();
    private final PublishRelay<Transaction> mTransactionRelay = PublishRelay.create();
    private final PublishRelay<RentalItems> mRentalItemsRelay = PublishRelay.create();

    /**
     * Read inside defer and written by the fetch callback on other threads; NO_COLLECTION means
     * nothing is cached.
     */
    private volatile Item mCachedRentalItems = NO_COLLECTION;

    @Override
    public Completable purchase(String catalogId, String contentId) {
        final RentRequest request = new RentRequest(catalogId, contentId);
        return SpiceUtils.execute(mSpiceManager, request)
            .ignoreElement()
            .doOnComplete(this::invalidateCacheAndUpdate)
            .doOnComplete(() -> mTransactionRelay.accept(new Transaction(catalogId, true, contentId)));
    }

    @Override
    public Completable cancelSubscription(String id) {
        final RemoveSubscriptionRequest request = new RemoveSubscriptionRequest(id);
        return SpiceUtils.execute(mSpiceManager, request)
            .ignoreElement()
            .doOnComplete(() -> mTransactionRelay.accept(new Transaction(id, false)));
    }

    @Override
    public Flowable<Item> rentalItemsCollection() {
        final Observable<Item> srcChanges =
            mRentalItemsRelay
                .serialize()
                .switchMap(v -> v.error == null ?
                    Observable.just(v.item) :
                    Observable.error(v.error));
        // A valid cached value is emitted first, then live updates; with no valid cache the
        // deferred part only triggers a fetch and completes empty, so the first item comes from
        // the relay.
        return cachedRentalItems()
            .concatWith(srcChanges)
            .toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public Flowable<Transaction> transactionStateChanged() {
        return mTransactionRelay
            .serialize()
            .toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public void invalidateCache() {
        invalidateCacheAndUpdate();
    }

    private Observable<Item> cachedRentalItems() {
        return Observable.defer(() -> {
            final Item cachedRentalItems = mCachedRentalItems;
            // A lifetime of zero is treated the same as having no cache.
            if (cachedRentalItems == NO_COLLECTION || cachedRentalItems.getAvailableLifeTimeMs() == 0) {
                updateRentalItems();
                return Observable.empty();
            }
            return Observable.just(cachedRentalItems);
        });
    }

    private void invalidateCacheAndUpdate() {
        mCachedRentalItems = NO_COLLECTION;

        mRentalItemsRelay.accept(new RentalItems(NO_COLLECTION, null));
        updateRentalItems();
    }

    private void updateRentalItems() {
        if (!mUpdatePurchasesSubscription.isSubscribed()) {
            final Disposable subscription =
                rentalItemsSrc()
                    .map(value -> {
                        // The cache is filled before the value is relayed, so a subscriber
                        // arriving after the relay emission still gets it through
                        // cachedRentalItems.
                        mCachedRentalItems = value;
                        return value;
                    })
                    .map(value -> new RentalItems(value, null))
                    .onErrorReturn(e -> new RentalItems(null, e))
                    .subscribe(
                        mRentalItemsRelay::accept,
                        RxObserver::onError);
            mUpdatePurchasesSubscription.set(subscription);
        }
    }

    private Single<Item> rentalItemsSrc() {
        return SpiceUtils.execute(
            mSpiceManager,
            new GetDataRequest(
                ItemRequest.createAliasRentalItems(),
                null));
    }

    /**
     * A null error means item is the result; otherwise rentalItemsCollection turns error into an
     * error for its subscribers.
     */
    private static final class RentalItems {
        final Item item;
        final Throwable error;

        public RentalItems(Item item, Throwable error) {
            this.item = item;
            this.error = error;
        }
    }
}
