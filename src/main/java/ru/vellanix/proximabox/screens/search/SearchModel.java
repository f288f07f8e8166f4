/*
 * Holds the search state for one screen and publishes it as SearchResult values through a relay
 * that replays its latest value to new subscribers. A query shorter than two characters gives an
 * empty list and no provider. A longer query replaces the provider, emits a loading result (null
 * items, null error) and requests a page. start and stop attach and detach the current provider's
 * item stream, error stream and autoupdate. Errors are remembered by source, so retrySearch can
 * choose between repeating the page load and forcing an update.
 */
package ru.vellanix.proximabox.screens.search;

import androidx.core.util.ObjectsCompat;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.octo.android.robospice.SpiceManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.providers.items.Items;
import ru.vellanix.proximabox.providers.items.ItemsProvider;
import ru.vellanix.proximabox.utility.rxjava.RxObserver;
import ru.vellanix.proximabox.utility.rxjava.SubscriptionDisposer;

final class SearchModel implements SearchContract.Model {
    /**
     * The source of the last error shown: none, a page load through next(), or the provider's
     * autoupdate. retrySearch branches on it.
     */
    private static final int ERROR_NONE = 0;
    private static final int ERROR_NEXT = 1;
    private static final int ERROR_AUTOUPDATE = 2;
    /**
     * Queries shorter than this clear the results instead of searching. For example, "a" (length
     * 1) gives an empty list.
     */
    private static final int MIN_QUERY_LENGTH = 2;
    private final SpiceManager mSpiceManager;
    private final String mContext;
    /**
     * Separate disposers let the page load, the item stream and the autoupdate error stream be
     * cancelled independently.
     */
    private final SubscriptionDisposer mItemsLoadingSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mItemsSubscription = new SubscriptionDisposer();
    private final SubscriptionDisposer mAutoupdateErrorsSubscription = new SubscriptionDisposer();
    private final BehaviorRelay<SearchResult> mSearchResultRelay;
    private ItemsProvider mItemsProvider;
    private int mErrorType;
    private String mQuery;

    public SearchModel(SpiceManager spiceManager, String context) {
        // Starts with an empty list and no error, so a subscriber that arrives before any query
        // sees empty results rather than progress.
        mSearchResultRelay = BehaviorRelay.createDefault(new SearchResult(Collections.emptyList(), null));
        mErrorType = ERROR_NONE;
        mSpiceManager = spiceManager;
        mContext = context;
    }

    @Override
    public void start() {
        // Does nothing until a query of at least two characters has created a provider.
        final ItemsProvider itemsProvider = mItemsProvider;

        if (itemsProvider != null) {
            activateProvider(itemsProvider);
        }
    }

    @Override
    public void stop() {
        mItemsSubscription.dispose();
        mAutoupdateErrorsSubscription.dispose();

        final ItemsProvider itemsProvider = mItemsProvider;

        if (itemsProvider != null) {
            // Autoupdate stays off while stopped; start turns it back on through activateProvider.
            itemsProvider.disableAutouptate();
        }
    }

    @Override
    public void retrySearch() {
        final ItemsProvider itemsProvider = mItemsProvider;

        if (itemsProvider != null) {
            final int errorType = mErrorType;
            // With no recorded error there is nothing to retry.
            if (errorType == ERROR_NONE) {
                return;
            }
            mErrorType = ERROR_NONE;
            // Emits the loading state first so the view shows progress during the retry.
            mSearchResultRelay.accept(new SearchResult(null, null));

            // If last emitted error caused by manual load we retry request
            // If it was autoupdate failed just restart it
            if (errorType == ERROR_NEXT) {
                loadItemsItems();
            } else if (errorType == ERROR_AUTOUPDATE) {
                itemsProvider.forceUpdate();
            }
        }
    }

    @Override
    public void searchItemsByQuery(String query) {
        // Repeating the stored query is ignored, so the same text arriving twice sends no new
        // request.
        if (!ObjectsCompat.equals(query, mQuery)) {
            mErrorType = ERROR_NONE;
            mQuery = query;

            // query must not be null here, since length() is called on it.
            if (query.length() < MIN_QUERY_LENGTH) {
                mSearchResultRelay.accept(new SearchResult(Collections.emptyList(), null));
                setProvider(null);
            } else {
                mSearchResultRelay.accept(new SearchResult(null, null));
                // setProvider releases the old provider and cancels its subscriptions before the
                // new one is activated and its page requested.
                setProvider(createItemProvider(query));
                loadItemsItems();
            }
        }
    }

    @Override
    public Flowable<SearchResult> searchResults() {
        return mSearchResultRelay.toFlowable(BackpressureStrategy.LATEST);
    }

    public void loadItemsItems() {
        // Skipped while the loading disposer reports a subscription, so overlapping calls start no
        // second load.
        if (!mItemsLoadingSubscription.isSubscribed()) {
            final ItemsProvider itemsProvider = mItemsProvider;

            if (itemsProvider != null) {
                // Values from next() are ignored here and the screen is updated through
                // onItemsReceived. A failure is recorded as ERROR_NEXT.
                final Disposable disposable = itemsProvider.next().onTerminateDetach().subscribe(RxObserver::ignore, this::onLoadingItemsError);
                mItemsLoadingSubscription.set(disposable);
            }
        }
    }

    private ItemsProvider createItemProvider(String query) {
        final ItemRequest request = ItemRequest.createAliasSearch(mContext);

        final Map<String, String> params = new HashMap<>();
        params.put("text", query);
        params.put("st", "film,serial,channel,count");

        return new ItemsProvider(mSpiceManager, request, params);
    }

    private void setProvider(ItemsProvider provider) {
        final ItemsProvider itemsProvider = mItemsProvider;

        // The old provider is released only if it is a different instance, so passing the current
        // provider again keeps it alive.
        if (itemsProvider != null && itemsProvider != provider) {
            itemsProvider.release();
        }

        // All three subscriptions are cancelled before the swap, so callbacks from the old
        // provider cannot overwrite the new state.
        mItemsLoadingSubscription.dispose();
        mAutoupdateErrorsSubscription.dispose();
        mItemsSubscription.dispose();

        mItemsProvider = provider;

        if (mItemsProvider != null) {
            activateProvider(provider);
        }
    }

    private void activateProvider(ItemsProvider provider) {
        // Reads the field rather than the parameter, so mItemsProvider must already hold provider;
        // both callers ensure this.
        mItemsProvider.enableAutoupdate();
        subscribeAutoupdateErrors(provider);
        subscribeItems(provider);
    }

    private void subscribeItems(ItemsProvider provider) {
        final Disposable disposable = provider.items()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemsReceived, RxObserver::onError);
        mItemsSubscription.set(disposable);
    }

    private void subscribeAutoupdateErrors(ItemsProvider provider) {
        final Disposable disposable = provider.updateErrors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAutoupdateError, RxObserver::onError);
        mAutoupdateErrorsSubscription.set(disposable);
    }

    private void onItemsReceived(Items items) {
        final List<Item> list = items.getItems();

        // Skips a null list, and an empty list whose hasNext and hasPrev are both true. Any other
        // list is published as results, for example an empty list with hasNext false.
        if (list == null || (list.isEmpty() && items.isHasNext() && items.isHasPrev())) {
            return;
        }

        mSearchResultRelay.accept(new SearchResult(list, null));
    }

    private void onAutoupdateError(Throwable e) {
        // NO_ERROR is a sentinel compared by identity. It clears only an autoupdate error and
        // leaves a page-load error for retrySearch.
        if (e == ItemsProvider.NO_ERROR) {
            if (mErrorType == ERROR_AUTOUPDATE) {
                mErrorType = ERROR_NONE;
            }
        } else {
            mErrorType = ERROR_AUTOUPDATE;
            mSearchResultRelay.accept(new SearchResult(null, e));
        }
    }

    private void onLoadingItemsError(Throwable e) {
        // Marks a page-load failure, so retrySearch calls loadItemsItems again.
        mErrorType = ERROR_NEXT;
        mSearchResultRelay.accept(new SearchResult(null, e));
    }
}
