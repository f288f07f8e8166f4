/*
 * Adapts two item lists to DiffUtil. List sizes treat a null list as empty, and item identity is
 * left to a typed subclass hook. Content equality uses null-safe equals, and the new item itself
 * is handed back as the change payload.
 */
package ru.vellanix.proximabox.widget.recyclerview;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * DiffUtil.Callback for comparing two lists of items.
 * @param <T> the type of item
 */
public abstract class ListDiffCallback<T> extends DiffUtil.Callback {

    private final List<T> mOldItems;
    private final List<T> mNewItems;

    public ListDiffCallback(final List<T> oldItems, final List<T> newItems) {
        mOldItems = oldItems;
        mNewItems = newItems;
    }

    @Override
    public final int getOldListSize() {
        // A null list counts as size 0, so DiffUtil never asks for its positions; an old list [a,
        // b] with a null new list yields two removals.
        return mOldItems == null ? 0 : mOldItems.size();
    }

    @Override
    public final int getNewListSize() {
        return mNewItems == null ? 0 : mNewItems.size();
    }

    @Override
    public final boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
        return areItemsTheSame(mOldItems.get(oldItemPosition), mNewItems.get(newItemPosition));
    }

    @SuppressWarnings("WeakerAccess")
    public abstract boolean areItemsTheSame(final T oldItem, final T newItem);

    @Override
    public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
        return ObjectsCompat.equals(mOldItems.get(oldItemPosition), mNewItems.get(newItemPosition));
    }

    @Nullable
    @Override
    public Object getChangePayload(final int oldItemPosition, final int newItemPosition) {
        // The payload is the new item, so a payload-aware bind receives the updated item itself
        // rather than a description of what changed.
        return mNewItems.get(newItemPosition);
    }
}
