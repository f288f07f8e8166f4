/*
 * Defines the contract between the TV screen's view, presenter and model. The view shows progress,
 * a placeholder or the collection list, and runs actors. The presenter receives back, forward,
 * click, focus, anchor and edge-scroll events that TvFragment forwards from its adapter. The model
 * loads collections, publishes them through collectionsNotification, and as a LifecycleObserver
 * has start and stop bound to ON_START and ON_STOP.
 */
package ru.vellanix.proximabox.screens.tv;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.Flowable;

import java.util.List;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.mvp.presenter.BasePresenter;
import ru.vellanix.proximabox.mvp.view.BaseView;
import ru.vellanix.proximabox.screens.tv.list.entity.ListItem;

interface TvContract {

    interface View extends BaseView<Presenter> {

        void showProgress();

        void showPlaceholder(Placeholder placeholder);

        /**
         * isExpanded makes TvFragment call expandContent or collapseContent on a container
         * activity, and it always moves focus into the grid.
         */
        void showContent(List<CollectionListItem> items, boolean isExpanded);

        void executeActor(Actor actor);

    }

    interface Presenter extends BasePresenter {

        /**
         * TvFragment calls this for back, escape or left only when the first collection holds
         * focus in expanded content and the grid cannot scroll back.
         */
        void onBackPressed();

        /**
         * Raised when right is first pressed while an item of the last collection holds focus.
         */
        void onForwardClick(String collectionId, ListItem selectedItem);

        void onItemClick(String collectionId, ListItem item);

        void onItemFocusChanged(String collectionId, ListItem item, boolean hasFocus);

        void onPlaceholderButtonClick();

        void onAnchorItemChanged(String collectionId, ListItem anchorItem);

        /**
         * Forwarded from the adapter when the progress item at a collection's start or end is
         * reached.
         */
        void onScrollToStartProgressItem(String collectionId);

        void onScrollToEndProgressItem(String collectionId);
    }

    interface Model extends LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void start();

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void stop();

        void popLastItemsCollection();

        void loadItems(String collectionId, String anchorItemId);

        /**
         * Retries to load items that failed to load.
         */
        void retry();

        void popAndLoadItems(int deep, String collectionId, String anchorItemId);

        Flowable<CollectionsNotification> collectionsNotification();

        void loadNextItems(String lastCollectionId);

        void loadPrevItems(String firstCollectionId);

        void setOrderIdInActiveWindow(String lastCollectionId, Long orderId);

        void setCollectionAutoupdateEnabled(String lastCollectionId, boolean enabled);
    }
}
