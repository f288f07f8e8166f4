/*
 * Holds the child items of one tape row and binds each one to a BaseItemView that ItemFactory
 * makes for the item's type. On top of AutoUpdatableAdapter3 it keys each child by its item id,
 * supplies a lifetime and a network request per key, and swaps in fresh items when onNewDataItem
 * delivers them. While updates are enabled, a child whose update gets scheduled is first bound
 * only by its bounds. Stable ids are carried over between setItems calls for items with the same
 * id.
 */
package ru.vellanix.proximabox.screens.home.item;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.request.SpiceRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.network.requests.GetDataRequest;
import ru.vellanix.proximabox.update.v2.AutoUpdatableAdapter3;
import ru.vellanix.proximabox.update.v2.PartialUpdatable;
import ru.vellanix.proximabox.widget.item.BaseItemView;
import ru.vellanix.proximabox.widget.item.ItemFactory;

final class PreviewUpdatableTapeAdapter extends AutoUpdatableAdapter3<PreviewUpdatableTapeAdapter.InternalViewHolder> implements PartialUpdatable {

    private final ArrayList<ItemHolder> mData = new ArrayList<>();
    /**
     * When false, onBindViewHolder always binds fully and schedules nothing.
     */
    private boolean mUpdateEnabled = true;

    public PreviewUpdatableTapeAdapter() {
        super(true);
    }

    public void enableAutoUpdate() {
        // Rebinding everything when updates are turned back on lets onBindViewHolder schedule
        // updates for the children now shown; an empty list needs no refresh.
        if (!mUpdateEnabled) {
            mUpdateEnabled = true;
            if (getItemCount() > 0) {
                notifyDataSetChanged();
            }
        }
    }

    public void disableAutoUpdate() {
        mUpdateEnabled = false;
    }

    public void setItems(@Nullable Item[] items) {
        boolean hasItems = items != null && items.length > 0;

        Map<String, Long> hashToIdMap = new HashMap<>();
        // Old pairs of item id and stable id seed the map, so getUniqueId can see ids already
        // given out. Example: with old [A→5, B→6] and new [B, C], the map holds A→5 and B→6 when B
        // and C are looked up.
        if (hasItems && mData.size() > 0) {
            // Заполняем из уже имеющихся
            for (int i = 0; i < mData.size(); i++) {
                ItemHolder holder = mData.get(i);
                hashToIdMap.put(holder.item.getId(), holder.id);
            }
        }

        mData.clear();

        if (hasItems) {
            mData.ensureCapacity(items.length);
            for (Item item : items) {
                long id = item.getUniqueId(hashToIdMap, -1L);
                // Storing the result lets a later item with the same id in this array find it in
                // the map.
                hashToIdMap.put(item.getId(), id);
                mData.add(new ItemHolder(item, id));
            }
        }

        // Null or empty input leaves the list empty; either way every child is rebound.
        hashToIdMap.clear();
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @NonNull
    public final Item[] getCurrentItemsArray() {
        // Copies the items in display order into a new array, so later changes to mData don't
        // alter the result.
        Item[] items = new Item[mData.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = mData.get(i).item;
        }
        return items;
    }

    @Override
    public void updateOnlyContains(Collection<String> itemIds) {
        // Schedules every id it is given, without checking that the id belongs to this adapter.
        for (String id : itemIds) {
            scheduleUpdateImmediate(id);
        }
    }

    @Override
    public void onViewRecycled(InternalViewHolder holder) {
        super.onViewRecycled(holder);
        // Lets the child view release its binding before the view is reused.
        holder.unbind();
    }

    @Override
    public InternalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the Item.Type ordinal stored by ItemHolder, so indexing values() maps it
        // back to the type.
        BaseItemView view = ItemFactory.makeView(parent.getContext(), Item.Type.values()[viewType]);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new InternalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InternalViewHolder holder, int position) {
        final Item item = mData.get(position).item;
        // When updates are on and scheduleUpdate returns true, the child shows only its bounds
        // until onNewDataItem replaces the item and notifies this position; otherwise the child is
        // bound fully.
        if (mUpdateEnabled && scheduleUpdate(item.getId(), 0)) {
            holder.bindOnlyBounds(item);
        } else {
            holder.bind(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).type;
    }

    @Override
    public long getItemId(int position) {
        return hasStableIds() ? mData.get(position).id : RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    protected Object getDataItemKey(int position) {
        // Children are keyed by their id string; the methods below match keys in the same way.
        return mData.get(position).item.getId();
    }

    @Override
    protected long getDataItemLifeTimeMs(Object key) {
        for (ItemHolder holder : mData) {
            if (holder.item.getId().equals(key)) {
                return holder.item.getAvailableLifeTimeMs();
            }
        }
        return -1;
    }

    @Override
    protected SpiceRequest<Item> makeSpiceRequest(Object key) {
        // Builds a short list item request from the item's id and context; returns null when the
        // key is no longer in the list.
        for (ItemHolder holder : mData) {
            if (holder.item.getId().equals(key)) {
                ItemRequest itemRequest = ItemRequest.createAliasShortListItem(holder.item.getId(), holder.item.getContext());
                return new GetDataRequest(itemRequest);
            }
        }
        return null;
    }

    @Override
    protected boolean onNewDataItem(Object key, Item data) {
        if (key == null) {
            return false;
        }

        boolean updated = false;
        // Every holder with this id is replaced, and it keeps its stable id so the list sees the
        // same entry. The key is passed as the change payload, and the view type is recomputed
        // from the new item. Returns whether any position changed.
        for (int i = 0; i < mData.size(); i++) {
            final ItemHolder holder = mData.get(i);
            if (key.equals(holder.item.getId())) {
                mData.set(i, new ItemHolder(data, holder.id));
                notifyItemChanged(i, key);
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Passes bind, bindOnlyBounds and unbind on to the view when it is a BaseItemView; any other
     * view is left alone.
     */
    protected static final class InternalViewHolder extends RecyclerView.ViewHolder {

        public InternalViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(Item item) {
            View view = itemView;
            if (view instanceof BaseItemView) {
                ((BaseItemView) view).bind(item);
            }
        }

        public void bindOnlyBounds(Item item) {
            View view = itemView;
            if (view instanceof BaseItemView) {
                ((BaseItemView) view).bindOnlyBounds(item);
            }
        }

        public void unbind() {
            View view = itemView;
            if (view instanceof BaseItemView) {
                ((BaseItemView) view).unbind();
            }
        }
    }

    private static final class ItemHolder {

        public final Item item;
        public final long id;
        /**
         * Type ordinal cached at creation and used as the RecyclerView view type.
         */
        public final int type;

        public ItemHolder(@NonNull Item item, long id) {
            this.item = item;
            this.id = id;
            this.type = item.getType().ordinal();
        }
    }
}
