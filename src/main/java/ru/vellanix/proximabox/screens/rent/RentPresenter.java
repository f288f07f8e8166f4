/*
 * Drives the rent screen. The model's state notifications are mapped to a small UiState value on a
 * computation thread, and the view renders that value on the Android main thread. start opens this
 * subscription and stop disposes it, so the view gets updates only between the two calls. A click
 * on an item is turned back into a transaction type id and passed to the model, whose later
 * notifications move the screen through progress, success or error.
 */
package ru.vellanix.proximabox.screens.rent;

import com.octo.android.robospice.persistence.exception.SpiceException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

import ru.vellanix.proximabox.network.exceptions.ApiActionException;
import ru.vellanix.proximabox.utility.PlaceholderFactory;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class RentPresenter implements RentContract.Presenter {

    /**
     * Holds the state-stream subscription from start until stop.
     */
    private final SubscriptionDisposer mUiStateSubscription = new SubscriptionDisposer();

    private final RentContract.View mView;
    private final RentContract.Model mModel;
    private final RentContract.ItemFactory mItemFactory;
    private final PlaceholderFactory mPlaceholderFactory;
    private final String mTitle;
    private final String mDescrition;

    public RentPresenter(RentContract.View view,
                         RentContract.Model model,
                         RentContract.ItemFactory itemFactory,
                         PlaceholderFactory placeholderFactory,
                         String title,
                         String description) {

        mView = view;
        mModel = model;
        mItemFactory = itemFactory;
        mPlaceholderFactory = placeholderFactory;
        mTitle = title;
        mDescrition = description;
    }

    @Override
    public void start() {
        subscribeUiState();
    }

    @Override
    public void stop() {
        mUiStateSubscription.dispose();
    }

    @Override
    public void onItemClick(ListItem item) {
        // The item factory alone maps a ListItem back to its transaction type id, and the
        // presenter passes the id on without inspecting it.
        String transactionTypeId = mItemFactory.getTransactionTypeId(item);
        mModel.rent(transactionTypeId);
    }

    private void subscribeUiState() {
        // The first observeOn moves item building off the main thread, and the second brings the
        // result back so every View call runs on the main thread. An error, including the
        // AssertionError for an unknown state, ends the stream and goes to RxObserver::onError.
        Disposable disposable = mModel.stateNotifications()
                .observeOn(Schedulers.computation())
                .map(this::buildUiState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUiStateChanged, RxObserver::onError);

        mUiStateSubscription.set(disposable);
    }

    /**
     * Maps each state code to what the screen shows. For example, STATE_RENT_IN_PROGRESS (2) falls
     * through to the same PROGRESS state as loading, with an empty list and no message.
     */
    private UiState buildUiState(StateNotification stateNotification) {
        switch (stateNotification.getState()) {
            case StateNotification.STATE_LOADING_TRANSACTIONS:
            case StateNotification.STATE_RENT_IN_PROGRESS: {
                return new UiState(UiState.PROGRESS, Collections.emptyList(), null);
            }
            case StateNotification.STATE_IDLE: {
                List<ListItem> items = mItemFactory.createItems(stateNotification.getTransactionTypes());
                return new UiState(UiState.CONTENT, items, null);
            }
            case StateNotification.STATE_SUCCESS_RENT: {
                return new UiState(UiState.SUCCESS, Collections.emptyList(), null);
            }
            case StateNotification.STATE_ERROR: {
                String errorMessage = getErrorMessage(stateNotification.getError());
                return new UiState(UiState.ERROR, Collections.emptyList(), errorMessage);
            }
            default: {
                throw new AssertionError();
            }
        }
    }

    /**
     * The title and description from the constructor are shown only together with the items of a
     * CONTENT state.
     */
    private void onUiStateChanged(UiState uiState) {
        switch (uiState.type) {
            case UiState.PROGRESS: {
                mView.showProgress();
                break;
            }
            case UiState.CONTENT: {
                mView.showItems(mTitle, mDescrition, uiState.items);
                break;
            }
            case UiState.SUCCESS:{
                mView.showSuccess();
                break;
            }
            case UiState.ERROR: {
                mView.showError(uiState.errorMessage);
                break;
            }
            default: {
                throw new AssertionError();
            }
        }
    }

    /**
     * A SpiceException is unwrapped one level to its cause. An ApiActionException supplies its own
     * message, and any other error gets text from the placeholder factory. For example, a
     * SpiceException wrapping an ApiActionException yields the inner message.
     */
    private String getErrorMessage(Throwable e) {
        if (e instanceof SpiceException) {
            e = e.getCause();
        }
        if (e instanceof ApiActionException) {
            return e.getMessage();
        } else {
            return mPlaceholderFactory.create(e).getText();
        }
    }

    /**
     * Immutable value passed from the computation thread to the main thread. items is empty unless
     * type is CONTENT, and errorMessage is null unless type is ERROR.
     */
    private static final class UiState {

        static final int PROGRESS = 0;
        static final int CONTENT = 1;
        static final int SUCCESS = 2;
        static final int ERROR = 3;

        final int type;
        final List<ListItem> items;
        final String errorMessage;

        public UiState(int type, List<ListItem> items, String errorMessage) {
            this.type = type;
            this.items = items;
            this.errorMessage = errorMessage;
        }
    }
}
