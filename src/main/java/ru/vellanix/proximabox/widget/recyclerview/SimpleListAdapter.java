package ru.vellanix.proximabox.widget.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.proximabox.utility.function.Action;

/**
 * Adapter implementation that takes care about protected methods of DiffUtil and binds ViewHolder only with
 * one method - {@link #onBindViewHolder(RecyclerView.ViewHolder, Object, int)}
 * <p>
 * Can perform items refreshing in background.
 * <p>
 * NOTE: This approach may not work properly with complicated adapter structure
 *
 * @param <T>  item type
 * @param <VH> ViewHolder type
 */
public abstract class SimpleListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * This same list is handed to the helper as oldItems and changed in place. getItemCount and
     * binds see the new items only once the diff is dispatched.
     */
    private final List<T> mItems = new ArrayList<>();
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private boolean mAsyncItemSetting;

    /**
     * In async mode the diff runs off the main thread, and the list changes later on the main
     * thread.
     */
    public SimpleListAdapter(boolean isAsyncItemSetting) {
        mAsyncItemSetting = isAsyncItemSetting;
    }

    public SimpleListAdapter() {
        this(false);
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        final T item = mItems.get(position);
        onBindViewHolder(holder, item, position);
    }

    @Override
    public final int getItemCount() {
        return mItems.size();
    }

    /**
     * bind view holder
     */
    protected abstract void onBindViewHolder(@NonNull VH holder, T item, int position);

    /**
     * Get item by index
     */
    protected T getItem(int index) {
        return mItems.get(index);
    }

    /**
     * Compare items
     */
    protected abstract boolean areItemsSame(final T oldItem, final T newItem);

    /**
     * Update items in adapter
     *
     * @param newItems an updated list of items
     */
    public final void setItems(List<T> newItems) {
        // Passing null empties the adapter.
        if (mAsyncItemSetting) {
            // A later call cancels a pending async update, so the latest list wins.
            RecyclerViewAdapterHelper.setAdapterItemsAsync(this, mItems, newItems, this::areItemsSame, mDisposable);
        } else {
            RecyclerViewAdapterHelper.setAdapterItems(this, mItems, newItems, this::areItemsSame);
        }
    }

    /**
     * Update items in adapter
     *
     * @param newItems    an updated list of items
     * @param doOnSuccess call on main thread after updating
     */
    public final void setItems(List<T> newItems, Action doOnSuccess) {
        if (mAsyncItemSetting) {
            RecyclerViewAdapterHelper.setAdapterItemsAsync(this, mItems, newItems, this::areItemsSame,
                    mDisposable, doOnSuccess);
        } else {
            // doOnSuccess runs after the adapter is notified. In async mode the helper runs it on
            // the main thread.
            RecyclerViewAdapterHelper.setAdapterItems(this, mItems, newItems, this::areItemsSame);

            if (doOnSuccess != null) {
                doOnSuccess.run();
            }
        }
    }
}
