/*
 * Declares the three roles of the pin-code screen. The model is lifecycle-aware and exposes item
 * data and pin-operation state as streams. The view takes display commands. The presenter receives
 * user input. State flows from the model's streams through the presenter to the view, and input
 * flows back from the view through the presenter into the model.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.pincode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.Flowable;

import java.util.List;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.mvp.presenter.BasePresenter;
import ru.vellanix.proximabox.mvp.view.BaseView;

interface PinCodeContract {

    /**
     * As a LifecycleObserver, start() and stop() run on ON_START and ON_STOP once the model is
     * added to a lifecycle.
     */
    interface Model extends LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void start();

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void stop();

        /**
         * Reloads the item, for example after a load error.
         */
        void forceUpdate();

        Flowable<ItemData> itemData();

        /**
         * Emits the state of the latest pin operation: idle, in progress, success or error.
         */
        Flowable<PinOperationState> pinOpertionState();

        /**
         * Only stores the pin. Nothing is sent until an action runs.
         */
        void setPinCode(String pinCode);

        /**
         * Returns true when the model handles the action itself. False leaves the action to the
         * caller.
         */
        boolean processAction(Action action);

    }

    interface View extends BaseView<Presenter> {

        void showProgress();
        void showPlaceholder(Placeholder placeholder);
        void showPinInput();

        void setTitle(String title);
        void setSubtitle(String title);
        void setButtons(List<ActionButton> buttons);

        void showError(String error);

        /**
         * Runs an actor, which the presenter also uses to close the screen.
         */
        void executeActor(Actor actor);

    }

    interface Presenter extends BasePresenter {

        void onPinCodeChanged(String pinCode);

        void onPlaceholderButtonClick();

        void onActionButtonClick(ActionButton actionButton);

    }
}
