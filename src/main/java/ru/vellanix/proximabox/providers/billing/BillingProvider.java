/*
 * Defines billing operations as Rx streams: buying and cancelling, the rented-items collection,
 * transaction events, and a cache reset.
 */
package ru.vellanix.proximabox.providers.billing;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import ru.vellanix.proximabox.model.Item;

public interface BillingProvider {
    Item NO_COLLECTION = new Item();

    Completable purchase(String catalogId, String contentId);

    Completable cancelSubscription(String id);

    Flowable<Item> rentalItemsCollection();

    Flowable<Transaction> transactionStateChanged();

    void invalidateCache();
}
