/*
 * Adapter for the horizontal list of collections; it binds each CollectionListItem into a
 * CollectionViewHolder, together with the index of the focused collection. It keeps its own copy
 * of the items, and DiffUtil computes every update, matching items by id. A change of the focused
 * index makes every item count as changed, so every bound holder recomputes its active state. One
 * shared Callbacks instance forwards holder events to the ItemActionListener, if one is set.
 */
package ru.vellanix.proximabox.screens.tv;

import android.view.ViewGroup;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.proximabox.screens.tv.list.entity.ListItem;

public class HorizontalListAdapter extends RecyclerView.Adapter<CollectionViewHolder> {

    private final List<CollectionListItem> mItems = new ArrayList<>();
    private ItemActionListener mItemActionListener;
    /**
     * Starts at 0, and any collection index of 0 or more counts as active against it.
     */
    private int mFocusedCollectionIndex;
    /**
     * Checks the listener on each event, so setItemActionListener can replace or clear it after
     * holders are bound.
     */
    private CollectionViewHolder.Callbacks mItemCallbacks = new CollectionViewHolder.Callbacks() {
        @Override
        public void onItemClick(String collectionId, ListItem item) {
            if (mItemActionListener != null) {
                mItemActionListener.onItemClick(collectionId, item);
            }
        }

        @Override
        public void onItemFocusChanged(String collectionId, ListItem item, boolean focused) {
            if (mItemActionListener != null) {
                mItemActionListener.onItemFocusChanged(collectionId, item, focused);
            }
        }

        @Override
        public void onScrollToStartProgressItem(String collectionId) {
            if (mItemActionListener != null) {
                mItemActionListener.onScrollToStartProgressItem(collectionId);
            }
        }

        @Override
        public void onScrollToEndProgressItem(String collectionId) {
            if (mItemActionListener != null) {
                mItemActionListener.onScrollToEndProgressItem(collectionId);
            }
        }

        @Override
        public void onAnchorItemChanged(String collectionId, ListItem anchor) {
            if (mItemActionListener != null) {
                mItemActionListener.onAnchorItemChanged(collectionId, anchor);
            }
        }
    };

    public void setItemActionListener(final ItemActionListener listener) {
        mItemActionListener = listener;
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new CollectionViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final CollectionViewHolder holder, final int position) {
        holder.bind(mItems.get(position), mFocusedCollectionIndex, mItemCallbacks);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onViewRecycled(final CollectionViewHolder holder) {
        super.onViewRecycled(holder);
        // Detaches the holder's listeners and empties its grid before the view is reused.
        holder.unbind();
    }

    public void setItems(final List<CollectionListItem> items) {
        // The diff must be computed while mItems still holds the old items; clearing first would
        // make the old list equal the new one. Passing the same focused index twice limits the
        // diff to real item changes.
        final DiffUtil.DiffResult diff = calcDiff(mItems, items, mFocusedCollectionIndex, mFocusedCollectionIndex);
        mItems.clear();
        // The items are copied, so later changes to the caller's list do not reach the adapter
        // until setItems is called again.
        mItems.addAll(items);
        diff.dispatchUpdatesTo(this);
    }

    public CollectionListItem getItem(final int position) {
        return mItems.get(position);
    }

    public void setFocusedCollectionIndex(final int index) {
        if (mFocusedCollectionIndex != index) {
            final int focusedCollectionIndex = mFocusedCollectionIndex;
            // mItems is both the old and the new list, so every id matches while contents differ;
            // with 5 collections, moving focus from 0 to 2 dispatches 5 change events.
            final DiffUtil.DiffResult diff = calcDiff(mItems, mItems, focusedCollectionIndex, index);
            // Updated before dispatching, so the rebinds that follow read the new index.
            mFocusedCollectionIndex = index;
            diff.dispatchUpdatesTo(this);
        }
    }

    private static DiffUtil.DiffResult calcDiff(final List<CollectionListItem> oldItems,
                                                final List<CollectionListItem> newItems,
                                                final int oldFocusedIndex,
                                                final int newFocusedIndex) {
        return DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
                // Identity is the collection id alone; two null ids count as the same item.
                return ObjectsCompat.equals(oldItems.get(oldItemPosition).getId(), newItems.get(newItemPosition).getId());
            }

            @Override
            public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
                // Different focused indexes make all contents differ, forcing a rebind even when
                // the item itself is equal.
                return ObjectsCompat.equals(oldItems.get(oldItemPosition), newItems.get(newItemPosition))
                        && oldFocusedIndex == newFocusedIndex;
            }
        });
    }

    public interface ItemActionListener {
        void onItemClick(String collectionId, ListItem item);

        void onItemFocusChanged(String collectionId, ListItem item, boolean focused);

        void onScrollToStartProgressItem(String collectionId);

        void onScrollToEndProgressItem(String collectionId);

        void onAnchorItemChanged(String collectionId, ListItem anchor);
    }
}
