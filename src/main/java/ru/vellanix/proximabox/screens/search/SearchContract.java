/*
 * Defines the roles on the search screen and how they talk.
 */
package ru.vellanix.proximabox.screens.search;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.mvp.presenter.BasePresenter;
import ru.vellanix.proximabox.mvp.view.BaseView;

interface SearchContract {

    interface Presenter extends BasePresenter {

        void onItemClick(ListItem item);

        void onPlaceholderButtonClick();
    }

    interface View extends BaseView<Presenter> {

        /**
         * The presenter reads the typed text from this stream.
         */
        Observable<String> searchText();

        void showProgress();

        void showPlaceholder(Placeholder placeholder);

        void showSearchResults(List<ListItem> items);

        void executeActor(Actor actor);
    }

    interface Model extends LifecycleObserver {

        /**
         * The presenter takes results from this stream, and the calls below feed it.
         */
        Flowable<SearchResult> searchResults();

        void searchItemsByQuery(String searchText);

        void retrySearch();

        /**
         * Once the model is registered as a lifecycle observer, these annotations tie start and
         * stop to the host's ON_START and ON_STOP.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void start();

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void stop();
    }

    interface ItemFactory {
        List<ListItem> createItems(List<Item> items);
    }
}
