/*
 * Drives a single tariff screen. On start it subscribes to the model's state stream and maps each
 * StateNotification onto one view call. A click on the apply button asks the model to toggle the
 * tariff. The subscription is held in mUiStateSubscription, so start has to run before stop, and
 * stop disposes it so that no more view calls arrive. The title, description and button text are
 * fixed at construction and shown again every time the idle state comes back. Error text comes
 * either from the API exception's own message or from a placeholder built by PlaceholderFactory.
 */
package ru.vellanix.proximabox.screens.tariff;

import com.octo.android.robospice.persistence.exception.SpiceException;

import io.reactivex.disposables.Disposable;

import ru.vellanix.proximabox.network.exceptions.ApiActionException;
import ru.vellanix.proximabox.utility.PlaceholderFactory;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class TariffPresenter implements TariffContract.Presenter {

    private final TariffContract.View mView;
    private final TariffContract.Model mModel;
    private final PlaceholderFactory mPlaceholderFactory;
    private final String mTitle;
    private final String mDescrition;
    private final String mActionButtonTitle;

    /**
     * Holds the current state subscription; subscribeState sets it and stop disposes it.
     */
    private final SubscriptionDisposer mUiStateSubscription = new SubscriptionDisposer();

    public TariffPresenter(TariffContract.View view,
                           TariffContract.Model model,
                           PlaceholderFactory placeholderFactory,
                           String title, String description, String actionButtonTitle) {
        mView = view;
        mModel = model;
        mPlaceholderFactory = placeholderFactory;
        mTitle = title;
        mDescrition = description;
        mActionButtonTitle = actionButtonTitle;
    }

    @Override
    public void start() {
        subscribeState();
    }

    @Override
    public void stop() {
        mUiStateSubscription.dispose();
    }

    @Override
    public void onApplyButtonClick() {
        mModel.toggleTariff();
    }

    private void subscribeState() {
        // Stream errors go to RxObserver.onError, not to onStateChanged, so only STATE_ERROR
        // notifications reach showError.
        Disposable subscription = mModel.stateNotifications()
                .subscribe(this::onStateChanged, RxObserver::onError);

        mUiStateSubscription.set(subscription);
    }

    private void onStateChanged(StateNotification notification) {
        // States 0 to 4 (STATE_IDLE to STATE_ERROR) are the only accepted values; any other value
        // throws AssertionError, so a new state needs its own case here.
        switch (notification.getState()) {
            case StateNotification.STATE_IDLE:
                mView.showContent(mTitle, mDescrition, mActionButtonTitle);
                break;
            case StateNotification.STATE_IN_PROGRESS:
                mView.showProgress();
                break;
            case StateNotification.STATE_SUCCESS_ACTIVATION:
                // Both success states show the success view, differing only in the flag passed to
                // it.
                mView.showSuccess(true);
                break;
            case StateNotification.STATE_SUCCESS_DISACTIVATION:
                mView.showSuccess(false);
                break;
            case StateNotification.STATE_ERROR:
                String errorMessage = getErrorMessage(notification.getError());
                mView.showError(errorMessage);
                break;
            default:
                throw new AssertionError();
        }
    }

    private String getErrorMessage(Throwable throwable) {
        // A SpiceException is unwrapped one level to its cause; any other throwable is examined as
        // it is.
        Throwable caused = throwable instanceof SpiceException ?
                throwable.getCause()
                : throwable;

        // An ApiActionException gives its own message, and anything else gets its text from
        // PlaceholderFactory.create. Example: a SpiceException whose cause is an
        // ApiActionException shows that cause's message.
        return caused instanceof ApiActionException ?
                caused.getMessage()
                : mPlaceholderFactory.create(caused).getText();
    }
}
