/*
 * Turns the model's item data and pin state into view calls, and turns action-button clicks into
 * model actions or actors. start() subscribes to the latest pair of item data and pin state, and
 * stop() disposes that subscription and any pending click lookup. Each state change selects one
 * screen: progress, an error placeholder, pin input or an error message. On success it runs the
 * protected actor followed by a close. A click is matched back to the item's ButtonInfo by id.
 * Actions the model does not handle become actors that also close the screen.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.pincode;

import com.octo.android.robospice.persistence.exception.SpiceException;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.actors.CloseActor;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.ButtonInfo;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.network.exceptions.ApiActionException;
import ru.vellanix.proximabox.utility.PlaceholderFactory;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class PinCodePresenter implements PinCodeContract.Presenter {

    private final SubscriptionDisposer mButtonClickSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mModelStateSubscription = new SubscriptionDisposer();

    private final PinCodeContract.View mView;
    private final PinCodeContract.Model mModel;
    private final PlaceholderFactory mPlaceholderFactory;
    private final ActionButtonsFactory mButtonsFactory;

    public PinCodePresenter(PinCodeContract.View view, PinCodeContract.Model model, PlaceholderFactory placeholderFactory, ActionButtonsFactory buttonsFactory) {
        mView = view;
        mModel = model;
        mPlaceholderFactory = placeholderFactory;
        mButtonsFactory = buttonsFactory;
    }

    @Override
    public void start() {
        subscribeModelState();
    }

    @Override
    public void stop() {
        mButtonClickSubscription.dispose();
        mModelStateSubscription.dispose();
    }

    @Override
    public void onPinCodeChanged(String pinCode) {
        mModel.setPinCode(pinCode);
    }

    @Override
    public void onPlaceholderButtonClick() {
        mModel.forceUpdate();
    }

    @Override
    public void onActionButtonClick(ActionButton actionButton) {
        final String buttonId = actionButton.getId();

        // firstElement takes the current item data, or waits for the first if none exists yet.
        // Without an item the click is dropped. Otherwise the first button whose factory id equals
        // the clicked id is used.
        final Disposable buttonClickSubscription = mModel.itemData()
                .firstElement()
                .filter((itemData) -> itemData.getItem() != null)
                .flatMapObservable((itemData) -> Observable.fromArray(itemData.getItem().getButtons()))
                .filter((item) -> buttonId.equals(mButtonsFactory.getId(item)))
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onButtonClick, RxObserver::onError);
        // Stored so stop() can dispose a lookup that is still waiting.
        mButtonClickSubscription.set(buttonClickSubscription);
    }

    private void onButtonClick(ButtonInfo buttonInfo) {
        final Action action = buttonInfo.getAction();
        // Returning early skips the close below, so the screen stays open after a model-handled
        // action.
        if (action == null || mModel.processAction(action)) {
            return; // No action or model handled action
        }

        Actor actor = ActorFactory.createActor(action);
        // Example: a non-close actor A becomes A followed by close. An actor that already closes
        // is run alone.
        if (!(actor instanceof CloseActor)) {
            actor = ActorFactory.concat(actor, ActorFactory.createCloseActor());
        }
        mView.executeActor(actor);
    }

    private void subscribeModelState() {
        // combineLatest emits only after both streams have emitted. Pin state starts idle, so the
        // first emission waits for item data.
        Disposable modelStateSubscription = Flowable.combineLatest(mModel.itemData(), mModel.pinOpertionState(), ModelState::new)
                .subscribe(this::onModelStateChanged, RxObserver::onError);
        mModelStateSubscription.set(modelStateSubscription);
    }

    private void onModelStateChanged(ModelState modelState) {
        final Item item = modelState.itemData.getItem();
        final Throwable itemDataError = modelState.itemData.getError();
        // Neither item nor error means the load is still running.
        if (item == null && itemDataError == null) {
            mView.showProgress();
        } else if (itemDataError != null) {
            mView.showPlaceholder(mPlaceholderFactory.create(itemDataError));
        } else {
            final int pinOperationType = modelState.pinOperationState.getType();
            // While in progress, only the progress view shows. Title and buttons are not
            // refreshed.
            if (pinOperationType == PinOperationState.TYPE_IN_PROGRESS) {
                mView.showProgress();
                return;
            }
            mView.setTitle(item.getTitle());
            mView.setSubtitle(item.getSubtitle());
            mView.setButtons(mButtonsFactory.createActionButtons(item.getButtons()));

            if (pinOperationType == PinOperationState.TYPE_IDLE) {
                mView.showPinInput();
                return;
            }
            if (pinOperationType == PinOperationState.TYPE_ERROR) {
                // Error text comes from getErrorMessage, so API errors keep the server message.
                final String errorMessage = getErrorMessage(  modelState.pinOperationState.getError());
                mView.showError(errorMessage);
                return;
            }
            // Pin validated, execute actors
            if (pinOperationType == PinOperationState.TYPE_SUCCESS) {
                // Dispose model state subscription
                mModelStateSubscription.dispose();
                // With the subscription gone, no later emission can run the actor a second time.
                final Actor protectedByPinActor = modelState.pinOperationState.getProtectedByPinActor();
                final Actor actor;
                if (protectedByPinActor != null && !(protectedByPinActor instanceof CloseActor)) {
                    actor = ActorFactory.concat(protectedByPinActor, ActorFactory.createCloseActor());
                } else {
                    // A missing actor, or one that already closes, still ends with exactly one
                    // close.
                    actor = ActorFactory.createCloseActor();
                }
                mView.executeActor(actor);
            }
        }
    }

    private String getErrorMessage(Throwable t) {
        // A SpiceException is unwrapped one level. An ApiActionException shows its own message,
        // and any other error uses the placeholder text built for it.
        if (t instanceof SpiceException) {
            t = t.getCause();
        }
        if (t instanceof ApiActionException) {
            return t.getMessage();
        } else {
            Placeholder placeholder = mPlaceholderFactory.create(t);
            return placeholder.getText();
        }
    }

    /**
     * Pairs one item-data value with one pin state, so the handler sees both together.
     */
    private static final class ModelState {

        final ItemData itemData;
        final PinOperationState pinOperationState;

        public ModelState(ItemData itemData, PinOperationState pinOperationState) {
            this.itemData = itemData;
            this.pinOperationState = pinOperationState;
        }
    }
}
