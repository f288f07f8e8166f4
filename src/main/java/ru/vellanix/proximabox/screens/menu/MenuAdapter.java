/*
 * Holds the menu's items for a RecyclerView and turns taps into position callbacks. setItems
 * copies the given array and appends a settings entry when the app state asks for one and none is
 * present. It then either diffs against the current list by item id or does a full refresh. Each
 * holder is built with a callback that goes back through onHolderClickListener to the
 * OnItemClickListener, which gets the holder's position at the time of the click.
 */
package ru.vellanix.proximabox.screens.menu;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.vellanix.proximabox.ProximaApplication;
import ru.vellanix.proximabox.SystemHelper;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.utility.Lists;
import ru.vellanix.proximabox.utility.Utility;
import ru.vellanix.proximabox.utility.function.Predicate;

public final class MenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

    /**
     * Backing list owned by this adapter. setItems refills it in place and never reassigns it.
     */
    private final ArrayList<Item> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public MenuAdapter(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return MenuItemViewHolder.create(parent, this::onHolderClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
        holder.bind(mData.get(position));
    }

    @Override
    public void onViewRecycled(@NonNull MenuItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears selection so that a reused view does not show as selected for a different item.
        holder.itemView.setSelected(false);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public int findPositionById(String itemId) {
        return findPositionById(itemId, mData);
    }

    public int findPositionByCondition(Predicate<Item> predicate) {
        return Lists.indexOf(mData, predicate);
    }

    public Item getItem(int position) {
        return mData.get(position);
    }

    public void setItems(Context context, Item[] data) {
        final boolean hasData = (data != null && data.length > 0);
        final ArrayList<Item> connections = new ArrayList<>();
        if (hasData) {
            connections.ensureCapacity(data.length);
            Collections.addAll(connections, data);
        }
        // The settings entry goes at the end, at most once. It is skipped when the incoming data
        // already holds an item of type SETTINGS.
        if ((SystemHelper.isAdded() || ProximaApplication.isCategoryHome()) && !hasSettings(connections)) {
            connections.add(Item.createSettingsItem(context));
        }

        final DiffUtil.DiffResult diffResult;
        // If either list is empty there is nothing to match, so the code falls back to
        // notifyDataSetChanged. For example, old [a, b] and new [] gives a full refresh.
        if (connections.size() > 0 && mData.size() > 0) {
            // The diff reads mData as the old list, so it must run before mData is cleared below.
            diffResult = diff(connections, mData);
        } else {
            diffResult = null;
        }

        mData.clear();
        mData.ensureCapacity(connections.size());
        mData.addAll(connections);

        // Updates are dispatched only after mData holds the new items, because RecyclerView reads
        // the adapter during dispatch.
        if (diffResult == null) {
            notifyDataSetChanged();
        } else {
            diffResult.dispatchUpdatesTo(this);
        }
    }

    /**
     * Returns the first index whose id equals itemId, or -1 when none does, which includes an
     * empty list.
     */
    private static int findPositionById(String itemId, List<Item> items) {
        final int count = items.size();
        for (int i = 0; i < count; i++) {
            if (items.get(i).getId().equals(itemId)) {
                return i;
            }
        }
        return -1;
    }

    private void onItemClick(int adapterPosition) {
        // Clicks are dropped when the holder no longer maps to an item, for example after it was
        // removed, and also when no listener was given.
        if (adapterPosition != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(adapterPosition);
        }
    }

    private static boolean hasSettings(List<Item> data) {
        for (Item item : data) {
            if (item.getType().equals(Item.Type.SETTINGS)) {
                return true;
            }
        }
        return false;
    }

    private void onHolderClickListener(@NonNull RecyclerView.ViewHolder holder) {
        // The position is read at click time, so an item moved by a diff reports its current
        // index.
        onItemClick(holder.getAdapterPosition());
    }

    private static DiffUtil.DiffResult diff(List<Item> newItems, List<Item> oldItems) {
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
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return true;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                final Item left = oldItems.get(oldItemPosition);
                final Item right = newItems.get(newItemPosition);
                return Utility.equalsObjects(left.getId(), right.getId());
            }

            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                return newItems.get(newItemPosition);
            }
        });
    }
}
