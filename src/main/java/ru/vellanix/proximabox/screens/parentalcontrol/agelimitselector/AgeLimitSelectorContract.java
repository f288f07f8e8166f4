/*
 * Declares the contracts of the age-limit selector. The model exposes a stream of AgeLimitsData
 * and reacts to lifecycle start and stop, the presenter handles item clicks, the view renders
 * states and runs actors, and the item factory turns age limits into list items with matching ids.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.agelimitselector;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.Flowable;

import java.util.List;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.AgeLimit;
import ru.vellanix.proximabox.mvp.presenter.BasePresenter;
import ru.vellanix.proximabox.mvp.view.BaseView;

interface AgeLimitSelectorContract {

    interface Model extends LifecycleObserver {

        void forceUpdate();

        Flowable<AgeLimitsData> ageLimitsData();

        /**
         * These annotations let the model be added as a lifecycle observer, so start and stop run
         * on the host's ON_START and ON_STOP.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void start();

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void stop();
    }

    interface Presenter extends BasePresenter {

        void onItemClick(@NonNull ListItem item);
    }

    interface View extends BaseView<AgeLimitSelectorContract.Presenter> {

        void setTitle(@NonNull String title);

        void setItems(@NonNull List<ListItem> items);

        void showContent();

        void showProgress();

        void showError(@NonNull String message);

        void executeActor(@NonNull Actor actor);
    }

    interface ItemFactory {

        List<ListItem> createItems(@NonNull List<AgeLimit> ageLimitList);

        /**
         * The id returned here must equal the ListItem id made by createItems, because click
         * handling finds the chosen limit by comparing the two.
         */
        String getId(@NonNull AgeLimit ageLimit);
    }
}
