/*
 * Holds the item shown on the pin-code screen and runs pin operations through the parental control
 * provider, publishing both as replayed streams. The item either arrives ready-made or is loaded
 * by an ItemsProvider, whose item and error streams are merged into one ItemData. setPinCode only
 * stores the typed text, which is read when an action runs. Each operation drives the state relay
 * through in-progress to success or error. start and stop follow the lifecycle and subscribe to or
 * dispose the provider streams.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.pincode;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.octo.android.robospice.SpiceManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.actors.EmptyActor;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.providers.items.Items;
import ru.vellanix.proximabox.providers.items.ItemsProvider;
import ru.vellanix.proximabox.providers.parentalcontrol.ParentalControlProvider;
import ru.vellanix.proximabox.utility.function.Function;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class PinCodeModel implements PinCodeContract.Model {

    /**
     * Kept as separate holders so stop() can drop the item subscriptions while a running pin
     * operation stays subscribed.
     */
    private final SubscriptionDisposer mItemSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mItemUpdateErrorsSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mPinOperationSubscription = new SubscriptionDisposer();

    private final ParentalControlProvider mParentalControlProvider;
    /**
     * Null when the model was built from a ready item. start(), stop() and forceUpdate() check
     * this before using it.
     */
    private final ItemsProvider mItemProvider;

    private final Action mProtectedByPinAction;

    /**
     * Replays the latest value to each new subscriber. In id mode it starts empty, so itemData()
     * emits nothing until an item or an error arrives.
     */
    private final BehaviorRelay<ItemData> mItemDataRelay = BehaviorRelay.create();
    /**
     * Starts idle, so a combined stream can emit as soon as item data exists.
     */
    private final BehaviorRelay<PinOperationState> mPinOperationStateRelay = BehaviorRelay.createDefault(PinOperationState.idle());

    private String mPinCode = "";

    /**
     * Only the first start() forces a load. Each start() subscribes to items and update errors
     * again, as stop() disposes them.
     */
    private boolean mShouldLoadItemOnStart = true;

    /**
     * Loads nothing here. The first start() triggers the request.
     */
    public PinCodeModel(SpiceManager spiceManager, ParentalControlProvider parentalControlProvider, String itemId, String aliasPinCode, List<String> aliasPinCodeParams, Action protectedByPinAction) {
        mParentalControlProvider = parentalControlProvider;
        mItemProvider = new ItemsProvider(spiceManager, ItemRequest.createAliasPinCode(itemId, aliasPinCode, aliasPinCodeParams));
        mProtectedByPinAction = protectedByPinAction;
    }

    public PinCodeModel(ParentalControlProvider parentalControlProvider, Item item, Action protectedByPinAction) {
        mParentalControlProvider = parentalControlProvider;
        mItemProvider = null;
        // Published at once, so subscribers see the item without any load.
        mItemDataRelay.accept(ItemData.of(item));
        mProtectedByPinAction = protectedByPinAction;
    }

    @Override
    public void start() {
        if (mItemProvider != null) {
            mItemProvider.enableAutoupdate();
            if (mShouldLoadItemOnStart) {
                mShouldLoadItemOnStart = false;
                // Only the first start() forces a fetch. Later starts re-enable autoupdate and
                // subscribe again.
                mItemProvider.forceUpdate();
            }
            subscribeItem();
            subscribeUpdateError();
        }
    }

    @Override
    public void stop() {
        if (mItemProvider != null) {
            mItemProvider.disableAutouptate();
        }
        // These are disposed even without a provider. In that mode they were never set.
        mItemSubscription.dispose();
        mItemUpdateErrorsSubscription.dispose();
    }

    @Override
    public void forceUpdate() {
        if (mItemProvider != null) {
            mItemProvider.reload();
        }
    }

    @Override
    public Flowable<ItemData> itemData() {
        // LATEST keeps only the newest value for slow consumers. distinctUntilChanged relies on
        // ItemData equality, so an identical republish is not emitted again.
        return mItemDataRelay.toFlowable(BackpressureStrategy.LATEST).distinctUntilChanged();
    }

    @Override
    public Flowable<PinOperationState> pinOpertionState() {
        return mPinOperationStateRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public void setPinCode(String pinCode) {
        mPinCode = pinCode;
    }

    @Override
    public boolean processAction(Action action) {
        // getValue() is null while nothing has been published, and item is then null too.
        final ItemData itemData = mItemDataRelay.getValue();
        final Item item = itemData == null ? null : itemData.getItem();
        final String actionName = action.getAction();
        // Example: an action named "validate_pin" runs validatePin() and returns true. An unknown
        // name returns false and leaves the action to the caller.
        if ("pin_set".equals(actionName)) {
            setPinCode(item);
            return true;
        } else if ("pin_reset".equals(actionName)) {
            resetPinCode();
            return true;
        } else if ("pin_hard_reset".equals(actionName)) {
            hardResetPinCode();
            return true;
        } else if ("validate_pin".equals(actionName)) {
            validatePin();
            return true;
        } else {
            return false;
        }
    }

    private void setPinCode(Item item) {
        // With no item there is no age limit to send. Nothing runs, yet processAction still
        // reports the action as handled.
        if (item == null) {
            return;
        }
        final String ageLimit = item.getAgeLimit();
        final Completable processPinCode = mParentalControlProvider.setAgeRestrictions(ageLimit, mPinCode);
        processPinOperation(processPinCode);
    }

    private void resetPinCode() {
        final Completable processPinCode = mParentalControlProvider.resetAgeRestrictions(mPinCode);
        processPinOperation(processPinCode);
    }

    private void hardResetPinCode() {
        final Completable processPinCode = mParentalControlProvider.resetPinCode(mPinCode);
        processPinOperation(processPinCode);
    }

    private void validatePin() {
        final Completable processPinCode = mParentalControlProvider.validatePin(mPinCode);
        processPinOperation(processPinCode);
    }

    private void processPinOperation(Completable pinOperation) {
        // In-progress is pushed first on the main thread, then the operation runs, then success is
        // emitted. onErrorReturn turns any failure into an error state, so the relay only ever
        // receives values. The actor inside Single.just is built when this chain is assembled,
        // before the operation runs.
        Disposable pinOperationSubscription = Completable.fromAction(() -> mPinOperationStateRelay.accept(PinOperationState.inProgress()))
                .subscribeOn(AndroidSchedulers.mainThread())
                .andThen(pinOperation)
                .andThen(Single.just(PinOperationState.success(protectedByPinActor())))
                .onErrorReturn(PinOperationState::error)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mPinOperationStateRelay, RxObserver::onError);
        // Held so the running operation can be disposed along with its holder.
        mPinOperationSubscription.set(pinOperationSubscription);
    }

    private void subscribeItem() {
        Disposable itemSubscription = mItemProvider.items()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemsReceived, RxObserver::onError);
        mItemSubscription.set(itemSubscription);
    }

    private void onItemsReceived(Items items) {
        // Only the item changes. An error already stored in the current ItemData is kept by
        // publishItemData.
        publishItemData(builder -> builder.item(items.getItem()));
    }

    private void subscribeUpdateError() {
        Disposable updateErrorsSubscription = mItemProvider.updateErrors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemUpdateError, RxObserver::onError);
        mItemUpdateErrorsSubscription.set(updateErrorsSubscription);
    }

    private void onItemUpdateError(Throwable t) {
        // The NO_ERROR marker becomes null, which clears an earlier error while the stored item
        // stays.
        final Throwable error = t == ItemsProvider.NO_ERROR ? null : t;
        publishItemData(builder -> builder.error(error));
    }

    private void publishItemData(Function<ItemData.Builder, ItemData.Builder> modificator) {
        // Each update starts from the current value, so item and error updates merge. Example: an
        // error arriving before any item gives ItemData with the error set and the item null.
        final ItemData currentState = mItemDataRelay.getValue();
        final ItemData.Builder builder = currentState == null ? ItemData.builder() : currentState.toBuilder();
        mItemDataRelay.accept(modificator.apply(builder).build());
    }

    private Actor protectedByPinActor() {
        // With no protected action, success still carries an actor, an EmptyActor.
        return mProtectedByPinAction == null ? new EmptyActor(null) : ActorFactory.createActor(mProtectedByPinAction);
    }

}
