/*
 * Declares the model, view and presenter roles for item-collection screens. The model publishes
 * notifications and pages through items, the presenter turns them into view calls, and the view
 * renders them and reports user actions back.
 */
package ru.vellanix.proximabox.screens.itemcollection;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.Flowable;

import java.util.List;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.mvp.presenter.BasePresenter;
import ru.vellanix.proximabox.mvp.view.BaseView;

/**
 * Общий контракт модели, отображения и презентера коллекций элементов.
 */
public interface ItemCollectionContract {

    interface Model extends LifecycleObserver    {
        Flowable<ItemsNotification> itemsNotification();
        void loadNextItems();
        void loadPrevItems();
        /**
         * When the model is registered as a lifecycle observer, start and stop follow the owner's
         * ON_START and ON_STOP events.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void start();
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void stop();
        void forceUpdate();
        void retry();
        void setOrderIdInActiveWindow(Long orderId);
    }

    /**
     * P ties each view to a presenter for the same item type.
     */
    interface View<T, P extends Presenter<T>> extends BaseView<P> {
        void executeActor(Actor actor);
        void showPlaceholder(Placeholder placeholder);
        void showProgress();
        void showContent(List<T> items);
        void setSelectedItemPosition(int position);
    }

    /**
     * The presenter receives the view's clicks, scrolls to edge progress items and anchor changes.
     */
    interface Presenter<T> extends BasePresenter {
        void onItemClick(T item);
        void onPlaceholderButtonClick();
        void onScrollToStartProgressItem();
        void onScrollToEndProgressItem();
        void onAnchorItemChanged(T item);
    }
}
