/*
 * Declares the three roles of the description screen and what each may call on the others. The
 * presenter receives user events and pushes display data into the view. The model exposes its
 * whole state as one stream of ItemsNotification values and accepts requests for paging, retries
 * and external events. Because the model is a LifecycleObserver, registering it with a lifecycle
 * drives its start and stop calls.
 */
package ru.vellanix.proximabox.screens.description;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.Flowable;

import java.util.List;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.Image;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.mvp.presenter.BasePresenter;
import ru.vellanix.proximabox.mvp.view.BaseView;
import ru.vellanix.proximabox.screens.overview.entity.ListItem;

interface DescriptionContract {

    /**
     * The presenter type is fixed through BaseView, so setPresenter accepts only this contract's
     * Presenter.
     */
    interface View extends BaseView<Presenter> {
        void setTitle(String title, boolean secondSerieAllowed);
        void setAdditionalTitle(String additionalTitle);
        void setSubtitle(String subtitle);
        void setAdditionalSubtitle(String video2D3D4K);
        void setLogo(Image logo);
        void setDescription1(String description, boolean clipped);
        void setDescription2(String description);
        void setPosition(String position);
        void setAgeRestriction(String ageRestriction);
        void setImage(Image image);
        void setButtons(List<ActionButton> buttons);
        void setItems(List<ListItem> items);
        /**
         * Returns a display string and does not change the screen.
         */
        String formatRentTime(long rentEndTime);
        void showPlaceholder(Placeholder placeholder);
        void showContent();
        void showProgress();

        void showExpandedDescription(String description);
        void executeActor(Actor actor);
    }

    interface Model extends LifecycleObserver {
        /**
         * Called on ON_START once the model is registered as an observer of a lifecycle. Callers
         * need not invoke it directly.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void start();

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void stop();

        /**
         * Each emission is a complete snapshot of the screen's data, not a delta.
         */
        Flowable<ItemsNotification> itemsNotification();

        void retry();

        void loadNextChildItems();

        void loadPrevChildItems();

        /**
         * The order id is a Long, so it may be null.
         */
        void setOrderIdInActiveWindow(Long orderId);

        void onEvent(String event, Bundle data);
    }

    interface Presenter extends BasePresenter {
        void onActionButtonClick(ActionButton button);
        void onExpandDescription1Click();
        void onExpandDescription2Click();
        void onItemClick(ListItem item);
        void onScrollToStartProgressItem();
        void onScrollToEndProgressItem();

        /**
         * Reports which list item is now the reference point for the list position.
         */
        void onAnchorItemChanged(ListItem item);

        void onBackPressed();
        void onPlaceholderButtonClick();
    }
}
