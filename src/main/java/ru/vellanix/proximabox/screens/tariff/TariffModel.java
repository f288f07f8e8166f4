/*
 * Runs one billing action for a tariff id and reports its progress through a BehaviorRelay of
 * StateNotification. The direction is fixed in the constructor: an active transaction is
 * cancelled, otherwise it is purchased. toggleTariff publishes IN_PROGRESS, starts the Completable
 * and keeps its Disposable. The callbacks publish SUCCESS or ERROR, each built from the previous
 * value with toBuilder.
 */
package ru.vellanix.proximabox.screens.tariff;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import ru.vellanix.proximabox.providers.billing.BillingProvider;
import ru.vellanix.proximabox.utility.function.Function;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

public final class TariffModel implements TariffContract.Model {

    /**
     * Holds the running billing call. isSubscribed stops a second call from starting while one is
     * already held.
     */
    private final SubscriptionDisposer mTaggleActionSubscription;
    private final BehaviorRelay<StateNotification> mStateRelay;

    private final BillingProvider mBillingProvider;
    private final String mId;
    private final boolean mIsTransactionActive;

    public TariffModel(BillingProvider billingProvider, String id, boolean isTransactionActive) {
        super();
        mTaggleActionSubscription = new SubscriptionDisposer();
        mStateRelay = BehaviorRelay.create();
        mBillingProvider = billingProvider;
        final StateNotification stateNotification =
                new StateNotification(StateNotification.STATE_IDLE, null);
        // Seeding IDLE means getValue in publishNotification never returns null, and new
        // subscribers get a state right away.
        mStateRelay.accept(stateNotification);
        mId = id;
        mIsTransactionActive = isTransactionActive;
    }

    @Override
    public Flowable<StateNotification> stateNotifications() {
        // With LATEST, a slow subscriber skips stale states and still gets the newest one.
        return mStateRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public void toggleTariff() {
        if (!mTaggleActionSubscription.isSubscribed()) {
            // Clearing the error drops any error left by an earlier failed attempt.
            publishNotification(builder -> builder
                    .state(StateNotification.STATE_IN_PROGRESS)
                    .error(null));
            final Completable purchaseCompletable;
            if (mIsTransactionActive) {
                purchaseCompletable = mBillingProvider.cancelSubscription(mId);
            } else {
                purchaseCompletable = mBillingProvider.purchase(mId, null);
            }
            // Results are handled on the main thread; which thread the billing work runs on is up
            // to BillingProvider.
            final Disposable disposable = purchaseCompletable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSuccessPurchase, this::onPurchaseError);
            mTaggleActionSubscription.set(disposable);
        }
    }

    private void onSuccessPurchase() {
        // The flag is set in the constructor, so every success from this model reports the same
        // direction.
        final int createState = mIsTransactionActive ? StateNotification.STATE_SUCCESS_DISACTIVATION
                : StateNotification.STATE_SUCCESS_ACTIVATION;
        // Only the state changes. The error stays null because toggleTariff cleared it before the
        // call.
        publishNotification(builder -> builder.state(createState));
    }

    private void onPurchaseError(Throwable error) {
        publishNotification(builder -> builder.state(StateNotification.STATE_ERROR)
                .error(error));
    }

    private void publishNotification(Function<StateNotification.StateNotificationBuilder, StateNotification.StateNotificationBuilder> mapper) {
        // Example: last value {IN_PROGRESS, null} and a mapper of state(ERROR).error(e) produce
        // {ERROR, e}. Fields the mapper does not touch keep their previous values.
        final StateNotification lastNotification = mStateRelay.getValue();
        final StateNotification newNotification = mapper.apply(lastNotification.toBuilder())
                .build();
        mStateRelay.accept(newNotification);
    }
}
