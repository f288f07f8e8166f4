/*
 * Connects the search view and model. Typed text is deduplicated, throttled and passed to the
 * model as a query. Each model SearchResult is mapped off the main thread into a UiState that
 * selects progress, results or a placeholder. A click looks up the item by id in the model's
 * results and runs the actor for its OK event. start subscribes to the text and the results; stop
 * disposes those and any pending item lookup.
 */
package ru.vellanix.proximabox.screens.search;

import androidx.core.util.ObjectsCompat;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.EventInfo;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.utility.PlaceholderFactory;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class SearchPresenter implements SearchContract.Presenter {
    /**
     * At most one query per 1500 ms: the first text passes at once, and later edits within the
     * window collapse into the latest one.
     */
    private static final int THROTTLE_TIME_MS = 1500;
    private final SubscriptionDisposer mSearchTextSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mUiStateSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mOpenScreenSubscription = new SubscriptionDisposer();
    private final SearchContract.View mView;
    private final SearchContract.Model mModel;
    private final SearchContract.ItemFactory mItemFactory;
    private final PlaceholderFactory mPlaceholderFactory;

    public SearchPresenter(
            SearchContract.View view,
            SearchContract.Model model,
            SearchContract.ItemFactory itemFactory,
            PlaceholderFactory placeholderFactory) {
        mView = view;
        mModel = model;
        mItemFactory = itemFactory;
        mPlaceholderFactory = placeholderFactory;
    }

    @Override
    public void start() {
        subscribeSearchText();
        subscribeUiState();
    }

    @Override
    public void stop() {
        mSearchTextSubscription.dispose();
        mUiStateSubscription.dispose();
        mOpenScreenSubscription.dispose();
    }

    @Override
    public void onPlaceholderButtonClick() {
        // The model picks what to retry from the source of its last error, and does nothing when
        // there is none.
        mModel.retrySearch();
    }

    @Override
    public void onItemClick(ListItem listItem) {
        // The lookup's disposable is stored so stop can cancel a lookup that has not finished.
        final Disposable disposable = getItem(listItem.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemClick, RxObserver::onError);
        mOpenScreenSubscription.set(disposable);
    }

    private void subscribeSearchText() {
        // distinctUntilChanged drops repeats of the same text before throttling, so only real
        // changes use up a throttle window.
        final Disposable disposable = mView.searchText()
                .distinctUntilChanged()
                .throttleLatest(THROTTLE_TIME_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mModel::searchItemsByQuery, RxObserver::onError);
        mSearchTextSubscription.set(disposable);
    }

    private void subscribeUiState() {
        // buildUiState runs on the computation scheduler; only the view calls are moved back to
        // the main thread.
        final Disposable disposable = mModel.searchResults()
                .observeOn(Schedulers.computation())
                .map(this::buildUiState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUiStateChanged, RxObserver::onError);
        mUiStateSubscription.set(disposable);
    }

    private UiState buildUiState(SearchResult result) {
        final Throwable error = result.getError();

        // An error takes priority over items: any result that carries an error becomes a
        // placeholder.
        if (error != null) {
            final Placeholder placeholder = mPlaceholderFactory.create(error);
            return new UiState(UiState.PLACEHOLDER, null, placeholder);
        }

        final List<Item> items = result.getItems();

        // Null items without an error is the model's loading state, for example SearchResult(null,
        // null) after a new query.
        if (items == null) {
            return new UiState(UiState.PROGRESS, null, null);
        }

        // An empty list still counts as RESULTS, not a placeholder.
        final List<ListItem> listItems = mItemFactory.createItems(items);

        return new UiState(UiState.RESULTS, listItems, null);
    }

    private void onUiStateChanged(UiState uiState) {
        switch (uiState.state) {
            case UiState.PROGRESS:
                mView.showProgress();
                break;
            case UiState.RESULTS:
                mView.showSearchResults(uiState.items);
                break;
            case UiState.PLACEHOLDER:
                mView.showPlaceholder(uiState.placeholder);
                break;
            default:
                // Unreachable as long as buildUiState produces only the three states above.
                throw new AssertionError();
        }
    }

    private void onItemClick(Item item) {
        final EventInfo event = EventInfo.getEventForAction(EventInfo.EVENT_NAME_OK, item.getActions());
        // Items without an OK event do nothing when clicked.
        if (event != null) {
            mView.executeActor(ActorFactory.createActor(event.getAction()));
        }
    }

    private Maybe<Item> getItem(String id) {
        // The relay replays its latest value, so the current results are searched first. Results
        // with null items are skipped. firstElement finishes at the first item with this id; if
        // nothing matches, it keeps waiting on later results.
        return mModel.searchResults()
                .filter(result -> result.getItems() != null)
                .observeOn(Schedulers.computation())
                .flatMapIterable(SearchResult::getItems)
                .filter(item -> ObjectsCompat.equals(item.getId(), id))
                .firstElement();
    }

    /**
     * Lombok generates a constructor taking state, items and placeholder in field order, plus
     * getters.
     */
    @Data
    private static class UiState {
        /**
         * Only RESULTS sets items and only PLACEHOLDER sets placeholder; the unused field is null.
         */
        private static final int RESULTS = 0;
        private static final int PROGRESS = 1;
        private static final int PLACEHOLDER = 2;
        private final int state;
        private final List<ListItem> items;
        private final Placeholder placeholder;
    }
}
