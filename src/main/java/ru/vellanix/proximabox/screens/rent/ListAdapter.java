/*
 * Adapter for the rent list: each row is bound to a ListItem with a shared click callback, and
 * clicks become item callbacks on the listener set here.
 */
package ru.vellanix.proximabox.screens.rent;

import android.view.ViewGroup;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.widget.recyclerview.SimpleListAdapter;

public final class ListAdapter extends SimpleListAdapter<ListItem, RentVariantViewHolder> {

    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ListItem item);
    }

    public void setItemClickListener(final OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public RentVariantViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new RentVariantViewHolder(parent);
    }

    @Override
    protected void onBindViewHolder(final RentVariantViewHolder holder, final ListItem item, final int position) {
        // The callback receives the holder, not the item, so the position is looked up when the
        // row is clicked rather than when it was bound.
        holder.bind(item, (this::onHolderClick));
    }

    @Override
    public void onViewRecycled(final RentVariantViewHolder holder) {
        super.onViewRecycled(holder);
        holder.unbind();
    }

    @Override
    protected boolean areItemsSame(final ListItem oldItem, final ListItem newItem) {
        // Rows with the same id count as the same item even if the title changed;
        // ObjectsCompat.equals also treats two null ids as equal.
        return ObjectsCompat.equals(oldItem.getId(), newItem.getId());
    }

    @Override
    public ListItem getItem(final int position) {
        return super.getItem(position);
    }

    private void onHolderClick(final RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // NO_POSITION is -1, so this accepts 0 to getItemCount() - 1; a click on a holder that is
        // being removed or not yet laid out reports -1 and is ignored.
        if (position > RecyclerView.NO_POSITION && position < getItemCount()) {
            OnItemClickListener listener = mItemClickListener;
            if (listener != null) {
                listener.onItemClick(getItem(position));
            }
        }
    }
}
