/*
 * Loads the profile item list for an id and context through an items provider built from an
 * alias-profile request, and hands that provider to the base items model. On start it forces a
 * fresh load and subscribes to parental control age-restriction changes; each change reloads the
 * list on the main thread. stop disposes that subscription before the base model stops.
 */
package ru.vellanix.proximabox.screens.profile;

import com.octo.android.robospice.SpiceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.providers.items.ItemsProvider;
import ru.vellanix.proximabox.providers.parentalcontrol.ParentalControlProvider;
import ru.vellanix.proximabox.screens.itemcollection.SimpleItemsModel;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class ProfileModel extends SimpleItemsModel {

    private final SubscriptionDisposer mAgeRestrictionsSubscription = new SubscriptionDisposer();
    private final ParentalControlProvider mParentalControlProvider;

    public ProfileModel(final SpiceManager spiceManager, final String id, final String context, final ParentalControlProvider parentalControlProvider) {
        super(createProvider(spiceManager, id, context), null);
        mParentalControlProvider = parentalControlProvider;
    }

    private static ItemsProvider createProvider(final SpiceManager spiceManager, final String id, final String context) {
        final ItemRequest request = ItemRequest.createAliasProfile(id, context);
        return new ItemsProvider(spiceManager, request);
    }

    @Override
    public void start() {
        super.start();
        // A refresh is forced on every start, not only the first one, and the age-restriction
        // subscription begins only after that refresh.
        forceUpdate();
        subscribeAgeRestrictionsChanges();
    }

    @Override
    public void stop() {
        // Disposing first means no age-restriction event can trigger a reload once the base model
        // has stopped.
        mAgeRestrictionsSubscription.dispose();
        super.stop();
    }

    private void subscribeAgeRestrictionsChanges() {
        final Disposable disposable = mParentalControlProvider.ageRestrictionsChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> reload(), RxObserver::onError);
        // Keeping the subscription in the disposer lets stop cancel it. Each start creates a new
        // subscription, so start and stop are expected to alternate.
        mAgeRestrictionsSubscription.set(disposable);
    }
}
