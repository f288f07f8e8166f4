/*
 * Adapter for the age-limit rows. It creates one ItemViewHolder per row and binds each with the
 * same click callback. That callback maps a holder click back to the ListItem at the holder's
 * current position and passes it to the registered listener.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.agelimitselector;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.widget.recyclerview.SimpleListAdapter;

final class ListAdapter extends SimpleListAdapter<ListItem, ItemViewHolder> {

    @Nullable
    private ItemClickListener mItemClickListener;

    public void setItemClickListener(@Nullable ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull ItemViewHolder holder, ListItem item, int position) {
        holder.bind(item, this::onHolderClick);
    }

    @Override
    protected boolean areItemsSame(@NonNull ListItem item1, @NonNull ListItem item2) {
        // Rows count as the same entry when their ids match, even if the title or active state has
        // changed.
        return ObjectsCompat.equals(item1.getId(), item2.getId());
    }

    private void onHolderClick(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // The adapter position is -1 while a holder is being removed, so both bounds are checked
        // before getItem; with no listener set, clicks are dropped.
        if (mItemClickListener != null && position > -1 && position < getItemCount()) {
            mItemClickListener.onItemClick(getItem(position));
        }
    }

    interface ItemClickListener {
        void onItemClick(ListItem item);
    }
}
