/*
 * Contract of the tariff screen. The View shows the progress, error, success and content states,
 * the Presenter reacts to the apply button, and the Model gives a stream of StateNotification
 * values and starts the billing action.
 */
package ru.vellanix.proximabox.screens.tariff;

import io.reactivex.Flowable;

import ru.vellanix.proximabox.mvp.presenter.BasePresenter;
import ru.vellanix.proximabox.mvp.view.BaseView;

interface TariffContract {

    interface View extends BaseView<Presenter> {

        void showProgress();

        void showError(String text);

        void showSuccess(boolean isActivation);

        void showContent(String title, String description, String buttonText);
    }

    @SuppressWarnings("unused")
    interface Presenter extends BasePresenter {

        void onApplyButtonClick();
    }

    interface Model {

        Flowable<StateNotification> stateNotifications();

        /**
         * Starts the purchase or cancellation chosen when the model was created.
         */
        void toggleTariff();
    }
}
