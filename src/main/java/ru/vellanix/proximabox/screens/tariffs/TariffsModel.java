/*
 * Supplies the tariff items for one parent. The base SimpleItemsModel loads them through an
 * ItemsProvider built on a tariff request. This class also reloads them whenever the billing
 * provider reports a transaction state change. start runs the base start, forces an update and
 * then subscribes to billing, and stop disposes the billing subscription before the base stop.
 */
package ru.vellanix.proximabox.screens.tariffs;

import com.octo.android.robospice.SpiceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.providers.billing.BillingProvider;
import ru.vellanix.proximabox.providers.items.ItemsProvider;
import ru.vellanix.proximabox.screens.itemcollection.SimpleItemsModel;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class TariffsModel extends SimpleItemsModel {

    private final BillingProvider mBillingProvider;
    private final SubscriptionDisposer mTransactionsSubscription = new SubscriptionDisposer();

    public TariffsModel(SpiceManager spiceManager,
                        BillingProvider billingProvider,
                        String parentId,
                        String parentContext) {

        // A static helper builds the provider because it has to be passed to super before any
        // field of this class is set.
        super(createProvider(spiceManager, parentId, parentContext), null);

        mBillingProvider = billingProvider;
    }

    private static ItemsProvider createProvider(SpiceManager spiceManager,
                                                String parentId,
                                                String parentContext) {

        ItemRequest request = ItemRequest.createAliasTariffs(parentId, parentContext);
        return new ItemsProvider(spiceManager, request);
    }

    @Override
    public void start() {
        super.start();
        // A load is forced on each start.
        forceUpdate();
        subscribeTransactions();
    }

    @Override
    public void stop() {
        // Billing updates stop before the base model stops, so they cannot trigger a reload on a
        // stopped model.
        mTransactionsSubscription.dispose();
        super.stop();
    }

    private void subscribeTransactions() {
        Disposable subscription = mBillingProvider.transactionStateChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        transaction -> reload(),
                        RxObserver::onError
                );
        mTransactionsSubscription.set(subscription);
    }
}
