package ru.vellanix.proximabox.widget.recyclerview;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.vellanix.proximabox.utility.function.Action;
import ru.vellanix.proximabox.utility.function.BiPredicate;

public final class RecyclerViewAdapterHelper {

    private RecyclerViewAdapterHelper() {
        throw new AssertionError();
    }

    /**
     * Set items to adapter
     *
     * @param adapter         adapter
     * @param oldItems        old items
     * @param newItems        new items
     * @param areItemsSame    calls on items compare
     */
    public static <T> void setAdapterItems(final RecyclerView.Adapter<?> adapter,
                                           final List<T> oldItems,
                                           final List<T> newItems,
                                           final BiPredicate<T, T> areItemsSame) {
        // compare new items with old items and get diff result
        final DiffUtil.DiffResult diffResult = diff(oldItems, newItems, areItemsSame);

        // update old items
        oldItems.clear();
        // oldItems is cleared only after the diff, because the callback reads this same list
        // object. A null newItems leaves it empty, as the diff expects.
        if (newItems != null) {
            oldItems.addAll(newItems);
        }
        // notify adapter about updating
        diffResult.dispatchUpdatesTo(adapter);
    }

    /**
     * Set items to adapter
     *
     * @param adapter       adapter
     * @param oldItems      old items
     * @param newItems      new items
     * @param areItemsSame  calls on items compare
     * @param disposable    Disposable collector to cancel task
     */
    public static <T> void setAdapterItemsAsync(final RecyclerView.Adapter<?> adapter,
                                                final List<T> oldItems,
                                                final List<T> newItems,
                                                final BiPredicate<T, T> areItemsSame,
                                                final CompositeDisposable disposable) {
        setAdapterItemsAsync(adapter, oldItems, newItems, areItemsSame, disposable, null);
    }

    /**
     * Set items to adapter
     *
     * @param adapter       adapter
     * @param oldItems      old items
     * @param newItems      new items
     * @param areItemsSame  calls on items compare
     * @param disposable    Disposable collector to cancel task
     * @param doOnSuccess   call on main thread
     */
    public static <T> void setAdapterItemsAsync(final RecyclerView.Adapter<?> adapter,
                                                final List<T> oldItems,
                                                final List<T> newItems,
                                                final BiPredicate<T, T> areItemsSame,
                                                final CompositeDisposable disposable,
                                                final Action doOnSuccess) {
        // Cancels a diff still pending from an earlier call, so only the latest list is applied.
        disposable.clear();

        // The diff reads oldItems on the computation scheduler. oldItems must stay unchanged until
        // the success handler replaces it on the main thread.
        disposable.add(Single.fromCallable(() -> diff(oldItems, newItems, areItemsSame))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(diffResult -> {
                    // Removes the finished subscription so the collector does not grow across
                    // calls.
                    disposable.clear();

                    // update old items on main thread
                    oldItems.clear();
                    if (newItems != null) {
                        oldItems.addAll(newItems);
                    }

                    // Dispatched after oldItems holds the new contents, so the adapter reports the
                    // new size during notifications.
                    diffResult.dispatchUpdatesTo(adapter);

                    if (doOnSuccess != null) {
                        doOnSuccess.run();
                    }
                }));
    }

    private static <T> DiffUtil.DiffResult diff(final List<T> oldItems,
                                                     final List<T> newItems,
                                                     final BiPredicate<T, T> areItemsSame) {
        // Only item identity is delegated to the predicate. Content equality and the payload come
        // from ListDiffCallback.
        return DiffUtil.calculateDiff(new ListDiffCallback<T>(oldItems, newItems) {
            @Override
            public boolean areItemsTheSame(T oldItem, T newItem) {
                return areItemsSame.test(oldItem, newItem);
            }
        });
    }
}
