/*
 * Holds the rent screen's state in a BehaviorRelay and runs a purchase through BillingProvider.
 * The relay starts at STATE_IDLE with the given types, so a new subscriber gets the current state
 * at once. rent() moves the state to in progress, and the purchase result moves it to success or
 * error. Each update is built from the previous notification by publishNotification.
 */
package ru.vellanix.proximabox.screens.rent;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

import ru.vellanix.proximabox.model.TransactionType;
import ru.vellanix.proximabox.providers.billing.BillingProvider;
import ru.vellanix.proximabox.utility.function.Function;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

public final class RentModel implements RentContract.Model {

    private final SubscriptionDisposer mPurchaseSubscription = new SubscriptionDisposer();

    /**
     * Never empty after the constructor, which publishNotification relies on when it calls
     * getValue().
     */
    private final BehaviorRelay<StateNotification> mStateRelay = BehaviorRelay.create();

    private final BillingProvider mBillingProvider;
    private final String mContentId;

    public RentModel(final BillingProvider billingProvider, final List<TransactionType> types, final String contentId) {
        mBillingProvider = billingProvider;
        StateNotification initial = new StateNotification(StateNotification.STATE_IDLE, types, null);
        mStateRelay.accept(initial);
        mContentId = contentId;
    }

    @Override
    public Flowable<StateNotification> stateNotifications() {
        // With LATEST, a subscriber that falls behind gets only the newest state, not the backlog.
        return mStateRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public void rent(final String transactionTypeId) {
        // A call made while mPurchaseSubscription reports a subscription does nothing, so no
        // second purchase starts then.
        if (!mPurchaseSubscription.isSubscribed()) {
            // Moves to STATE_RENT_IN_PROGRESS and clears any earlier error before the purchase
            // starts, so no stale error is shown.
            publishNotification((builder) -> builder.state(StateNotification.STATE_RENT_IN_PROGRESS).error(null));
            Disposable subscription = mBillingProvider.purchase(transactionTypeId, mContentId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSuccessPurchase, this::onPurchaseError);
            mPurchaseSubscription.set(subscription);
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    private void onSuccessPurchase() {
        publishNotification((builder) -> builder.state(StateNotification.STATE_SUCCESS_RENT));
    }

    private void onPurchaseError(final Throwable t) {
        publishNotification((builder) -> builder.state(StateNotification.STATE_ERROR).error(t));
    }

    private void publishNotification(final Function<StateNotification.Builder, StateNotification.Builder> mutator) {
        // Each update copies the current state and changes only what the mutator sets; for
        // example, the STATE_ERROR update keeps the types from the initial state.
        StateNotification state = mutator.apply(mStateRelay.getValue().toBuilder()).build();
        mStateRelay.accept(state);
    }
}
