/*
 * MVP contract of the rent screen. The view shows items, progress, an error or success; the
 * presenter receives row clicks. The model publishes StateNotification updates and runs a rent,
 * and the item factory converts between transaction types and list rows.
 */
package ru.vellanix.proximabox.screens.rent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.Flowable;

import java.util.List;

import ru.vellanix.proximabox.model.TransactionType;
import ru.vellanix.proximabox.mvp.presenter.BasePresenter;
import ru.vellanix.proximabox.mvp.view.BaseView;

interface RentContract {

    interface View extends BaseView<Presenter> {
        void showItems(String title, String description, List<ListItem> items);
        void showProgress();
        void showError(String message);
        void showSuccess();
    }

    interface Presenter extends BasePresenter {
        void onItemClick(final ListItem listItem);
    }

    interface Model extends LifecycleObserver {
        Flowable<StateNotification> stateNotifications();
        void rent(final String transactionTypeId);

        /**
         * As a LifecycleObserver, start() and stop() run on ON_START and ON_STOP of whatever
         * lifecycle the model is added to.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void start();

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void stop();
    }

    interface ItemFactory {
        List<ListItem> createItems(final List<TransactionType> types);
        String getTransactionTypeId(final ListItem item);
    }
}
