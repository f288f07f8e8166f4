/*
 * Adapter for the search results list. It creates one holder per row, binds each holder with a
 * click callback, and turns a holder click back into the ListItem at that position for an outside
 * listener.
 */
package ru.vellanix.proximabox.screens.search;

import android.view.ViewGroup;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.widget.recyclerview.SimpleListAdapter;

final class ListAdapter extends SimpleListAdapter<ListItem, ListItemViewHolder> {

    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListItemViewHolder(parent);
    }

    @Override
    protected void onBindViewHolder(ListItemViewHolder holder, ListItem item, int position) {
        // Each bind passes a new callback that resolves the clicked holder's current position.
        holder.bind(item, holder1 -> ListAdapter.this.onHolderClick(holder1));
    }

    @Override
    public void onViewRecycled(ListItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the holder's listener stops a recycled view from reporting clicks for its old
        // row.
        holder.unbind();
    }

    @Override
    protected boolean areItemsSame(ListItem oldItem, ListItem newItem) {
        // Rows count as the same item when their ids are equal, even if their titles differ.
        return ObjectsCompat.equals(oldItem.getId(), newItem.getId());
    }

    private void onHolderClick(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // getAdapterPosition returns -1 while a row is being removed or laid out, and such clicks
        // are ignored.
        if (position > -1 && position < getItemCount()) {
            OnItemClickListener listener = mItemClickListener;
            if (listener != null) {
                listener.onItemClick(getItem(position));
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ListItem item);
    }
}
